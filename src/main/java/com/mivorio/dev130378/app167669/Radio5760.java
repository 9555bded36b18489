/*
 * Shows a radio playlist as a list with play, pause and stop controls and drives a separately
 * bound audio service that does the playback. The playlist is either built straight from resource
 * arrays or, when expandable, loaded and expanded through the playlist manager service, whose
 * answers arrive as broadcasts handled by the playlist receiver; the audio receiver mirrors player
 * state back into the controls. Service binding and receiver registration start in onStart and are
 * undone in onStop. Track info is fetched by background metadata tasks started while preparing
 * dialog 3, applyTrackInfo fills the trackInfo fields shown by dialog 2, and those fields are
 * carried across recreation in the saved instance state.
 */
package com.mivorio.dev130378.app167669;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio5760 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 means the theme is not resolved yet; onCreate asks ActionBarHelper only while it is still
	 * -1.
	 */
	int themeIndex = -1;

	private static boolean firstRun = true;

	private static HomeAsUpHelper resourceHelper = new HomeAsUpHelper();


	/**
	 * Set when the track resources need the playlist manager to expand them; it decides whether
	 * onRestart reloads and onStop saves the playlist.
	 */
	private boolean playlistExpandable;
	/**
	 * Added to list row positions to get playlist indices in clicks and context menus; nothing in
	 * this class changes it from 0.
	 */
	private int listOffset;
	private PlaybackMode streamMode = PlaybackMode.STREAM;
	/**
	 * List scroll state from the saved instance, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Stops onStart and playTrack from binding a second time before serviceBound is set; onStop
	 * unbinds when either flag is set and clears both.
	 */
	private boolean bindRequested = false;
	/**
	 * Feature switches for the menus; with these initial values only the context-menu share entry
	 * is offered, as ringtone, notification, alarm and the share action provider stay off.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean autoPlay = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	private ServiceConnection audioConnection = new RadioServiceConnection(this);
	private ServiceConnection playlistConnection = new RadioCacheServiceConnection(this);
	/**
	 * Used by startTimeBlink and stopTimeBlink to blink the elapsed-time text while playback is
	 * paused.
	 */
	ControlsHelper controlsHelper = new ControlsHelper(new RadioBlinkRunnable(this));
	/**
	 * Posted one second ahead on the time view by refreshNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new RadioProgressUpdater(this);
	private Radio5760$AudioServiceReceiver audioReceiver;
	private Radio5760$SetRingtoneReceiver ringtoneReceiver;
	private Radio5760$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item; while it is null, showRefreshProgress
	 * only records the request in showProgressOnActionReady.
	 */
	private MenuItem refreshMenuItem;
	private boolean showProgressOnActionReady;
	private boolean needsRefreshAction;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;
	/**
	 * Looked up lazily. playTrack and onStop reset it to null, and a null reference is what makes
	 * refreshNowPlaying rewrite the title.
	 */
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	TextView currentTimeView;
	/**
	 * Last text passed to setTrackTitle, kept even when the view is missing; it is saved across
	 * recreation and compared with the no-track string by the audio receiver.
	 */
	String statusText;
	AudioService audioService;
	Playlist playlist;
	/**
	 * When set, refreshList starts track 0 on an idle service and then clears it; onCreate resets
	 * it to false.
	 */
	boolean needsSync;
	/**
	 * Item whose info was requested; set before showDialog(3), cleared when the result is handled
	 * or the asset cannot be opened, and saved so a recreated activity knows a lookup was running.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask2 trackInfoTask;
	/**
	 * Volatile so a write from another thread is seen; isNewHtml compares a stream URI with it to
	 * decide whether to fetch stream metadata again.
	 */
	volatile String lastMetadataHtml;
	/**
	 * True while the track info dialog is up; restored as true, it makes onCreate load the
	 * playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoImage;
	/**
	 * Scroll offset of the track info dialog, saved only while that dialog shows.
	 */
	int trackInfoScrollY;
	AudioCacheService audioCacheService;
	boolean bindingPending;
	private RadioCacheSyncTaskTwo metadataTask;
	TrackInfoTask bindCacheServiceTask;
	private View trackInfoView;

	/**
	 * Builds share text for an item: the title, then any of album, artist and year in brackets
	 * separated by commas, then the URI if the item asks for it to be shared; an untitled item
	 * falls back to its URI. For title "Song", no album, artist "Band" and year "1999" the
	 * argument to listening_to is "Song (Band, 1999)". A null item gives listening_to with an
	 * empty argument.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlayingText ="";
		if (item != null) {
			
			nowPlayingText = item.getTitle();
			if (nowPlayingText!=null&&nowPlayingText.length()>0) {
				// show detail in brackets
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album!=null&&album.length()>0;
				boolean hasArtist = artist!=null&&artist.length()>0;
				boolean hasYear = year!=null&&year.length()>0;
				// Of the seven combinations of the three flags, each present part after the first
				// gets a leading comma, so no stray comma or empty brackets appear.
				if (hasAlbum||hasArtist||hasYear) {
					StringBuilder temp = new StringBuilder();
					temp.append(nowPlayingText).append(" (");
					if (hasAlbum) {
						temp.append(album);
						if (hasArtist)
							temp.append(", ").append(artist);
						if (hasYear)
							temp.append(", ").append(year);
					} else {
						if (hasArtist) {
							temp.append(artist);
							if (hasYear)
								temp.append(", ").append(year);
						} else {
							if (hasYear)
								temp.append(year);
						}
					}
					temp.append(")");
					nowPlayingText = temp.toString();
				}
				
				// The URI is appended only for titled items; an untitled item already shows its
				// URI.
				if (item.shouldShareUri()) {
					if (nowPlayingText.length()>0)
						nowPlayingText = nowPlayingText + " ";
					nowPlayingText = nowPlayingText + item.getUri();
				}
			} else {
				String displayName = item.getUri();
				if (displayName!=null&&displayName.length()>0) 
					nowPlayingText = item.getUri();
				else
					nowPlayingText = "";
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
	 * so callers must pass one of the three types.
	 */
	private String getRingtoneTypeName(int type) {
		final String retval;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			retval = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			retval = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			retval = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return retval;
	}

	/**
	 * Sets the given track as ringtone, notification or alarm sound
	 * through SetRingtoneService.
	 */
	private void setAsSound(int trackIndex, int type) {
		// Each refusal below ends in a long toast and starts no service.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist!=null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex))
					item = playlist.getItem(trackIndex);
				if (item!=null) {
					// Live streams cannot be set as a sound.
					if (item.getSource().isLiveStream()) {
						
						CharSequence s = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
						Toast.makeText(this, s, Toast.LENGTH_LONG).show();
					} else {
						boolean ok = true;
						// Only the ringtone type is refused on devices without telephony;
						// notification and alarm sounds still go through.
						if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							ok = false;
						}
						if (ok) {
							// The service gets the item, the playlist folder and the type; its
							// result comes back as RINGTONE_SET or ERROR to the ringtone receiver.
							Intent localIntent = new Intent(this, SetRingtoneService.class);
							localIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", item);
							localIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							localIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", type);
							startService(localIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			CharSequence s = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, s, Toast.LENGTH_LONG).show();
		}

	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist; maxAgeMillis bounds how old the
	 * saved copy may be (one day from onCreate and onRestart, 0 when track info was showing). The
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.action.LOAD", null, this, Radio5760_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio5760_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, then
	 * scrolls back to the position stored by savePlaylistState. A null list view does nothing.
	 */
	void refreshList(ListView listView) {
		if (listView!=null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio5760);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// listIndex and listTop come from savePlaylistState and default to 0, the top of the
			// list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs!=null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// The flag is cleared only once both playlist and service exist, so later refreshes
			// keep checking until they do.
			if (needsSync) {
				if (playlist!=null&&audioService!=null) {
					boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
					if (audioService.isIdle()) {
						playTrack(0);
					} else if (audioService.isIdle() && !isSamePlaylist) {
						playTrack(0);
					}
					needsSync = false;
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// The pending item is written only while a lookup is running; on restore its presence
		// makes onCreate treat the info dialog as open.
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo",
					pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastMetadataHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog shows; otherwise the key is absent and
		// onCreate falls back to 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView
						.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", showProgressOnActionReady);
		outState.putBoolean("NeedRefreshAction", needsRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Stores list position and player state in the activity preferences so refreshList can
		// scroll back.
		savePlaylistState();
		configChanging = false;
	}

	/**
	 * Records the first visible row and its top pixel offset, the pair refreshList passes to
	 * setSelectionFromTop; a row 5 scrolled 12 pixels above the list top is stored as index 5, top
	 * -12, and an empty list stores top 0. Player state name and current index are added when a
	 * playlist exists.
	 */
	private void savePlaylistState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist!=null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService playService = this.audioService;
		
		// Cancels any running metadata lookup and drops the pending item and the service
		// reference.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;

		// Releases the album art drawables together with the view reference.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * False for null and for the string already in lastMetadataHtml, so a repeat request for the
	 * same stream reuses the shown info without a new fetch.
	 */
	boolean isNewHtml(String html) {
		return (html != null && !html.equals(lastMetadataHtml));
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * service gives for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// Row position plus listOffset gives the playlist index; negative results are ignored.
		int trackNo = position + listOffset;
		if (trackNo >= 0) {
			playTrack(trackNo);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * One Toast is reused, so a new message replaces the one showing instead of queueing; null or
	 * empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text!=null&&text.length()>0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Shows exactly one of play and pause: pause only when the caller reports playing and the
	 * service holds this screen's playlist, play otherwise. Buttons are looked up lazily and
	 * skipped if absent.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean reallyPlaying = isPlaying&&isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (reallyPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (reallyPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Applies the shuffle mode to this screen's playlist and to the service's playlist, which may
	 * be a different object, then stores it as PLAYLIST_MODE, which getPlaylistMode reads first. A
	 * null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist!=null)
			playlist.setPlaylistMode(mode);
		AudioService playService = audioService;
		Playlist plist = null;
		if (playService != null) {
			plist = playService.getPlaylist();
		}
		if (plist != null)
			plist.setPlaylistMode(mode);
		
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null&&msg.length()>0) {
			showToast(msg);
		}
	}
	
	/**
	 * Same pattern for repeat mode: the service, this playlist and the REPEAT_MODE preference are
	 * updated, then the optional toast shows.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		AudioService playService = audioService;
		if (playService != null) {
			playService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null&&msg.length()>0) {
			showToast(msg);
		}
	}

	/**
	 * Selects the track in this screen's playlist, hands the whole playlist to the service and
	 * sends the play action with the track index. The item comes from the list adapter, so the
	 * index must be a valid adapter position. If the service is not bound yet, a bind with the
	 * same intent is requested; otherwise refreshNowPlaying runs at once.
	 */
	void playTrack(int trackIndex) {
		if (playlist!=null)
			playlist.setCurrentIndex(trackIndex);
		AudioService playService = audioService;
		
			AudioItem itemClicked = (AudioItem) this.getListAdapter().getItem(trackIndex);
			if (itemClicked!=null) {
				if (playService!=null) {
				
					playService.setPlaylist(playlist);
					playService.prepare();
					playService.setAutoResume(false);
					Intent service = new Intent(playService.getPlayAction(),
							null, Radio5760.this,
							playService.getClass());
					service.putExtra(
							"com.mivorio.dev130378.app167669.extra.TRACK_INDEX",
							trackIndex);
					startService(service);
					// Clearing the title view reference makes refreshNowPlaying write the title
					// for the new track.
					trackTitleView = null;
					if (!serviceBound) {
						bindRequested = true;
						bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
					} else {
						refreshNowPlaying();
					}
				}
			}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		// Dialog 2 is the track info view: each optional field (artist, album, year, stream
		// status, description) shows its heading, divider and text only when its value is
		// non-empty, and hides all three otherwise.
		case 2:
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText!=null) {
						// A missing title shows a placeholder instead of hiding the row.
						if (trackInfoTitle != null&&trackInfoTitle.length()>0)
							titleText.setText(trackInfoTitle);
						else
							titleText.setText(getString(R.string.track_has_no_title));
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null&&trackInfoArtist.length()>0) {
						if (artistHeading!=null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine!=null)
							artistLine.setVisibility(View.VISIBLE);
						if (artistText!=null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading!=null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine!=null)
							artistLine.setVisibility(View.GONE);
						if (artistText!=null)
							artistText.setVisibility(View.GONE);
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null&&trackInfoAlbum.length()>0) {
						if (albumHeading!=null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine!=null)
							albumLine.setVisibility(View.VISIBLE);
						if (albumText!=null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading!=null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine!=null)
							albumLine.setVisibility(View.GONE);
						if (albumText!=null)
							albumText.setVisibility(View.GONE);
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear != null&&trackInfoYear.length()>0) {
						if (yearHeading!=null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine!=null)
							yearLine.setVisibility(View.VISIBLE);
						if (yearText!=null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading!=null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine!=null)
							yearLine.setVisibility(View.GONE);
						if (yearText!=null)
							yearText.setVisibility(View.GONE);
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null&&trackInfoShoutcast.length()>0) {
						if (shoutcastHeading!=null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine!=null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText!=null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading!=null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine!=null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText!=null)
							shoutcastText.setVisibility(View.GONE);
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null&&trackInfoDescription.length()>0) {
						if (descriptionHeading!=null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine!=null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText!=null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView!=null) {
								// Posted to the scroll view's queue, so it runs after this method
								// returns and the description text is set.
								scrollView.post(new RadioScrollRunnableTwo(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading!=null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine!=null)
							descriptionLine.setVisibility(View.GONE);
						if (descriptionText!=null)
							descriptionText.setVisibility(View.GONE);
					}
				}
			break;
		// Dialog 3 is the progress dialog, and preparing it starts the lookup for
		// pendingTrackItem: live streams go to MetadataTask4 by URI unless the URI equals
		// lastMetadataHtml, assets are opened as file descriptors from the playlist folder, and
		// other items go to MetadataTask2 by URI.
		case 3:
			final AudioItem item = pendingTrackItem;
			if (item!=null) {
				// track info comes from different source depending on what type of file it is
				if (item.getSource().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingTrackItem = item;
						RadioMediaListener listener = new RadioMediaListener(this, item);
						MetadataTask4 task = new MetadataTask4(listener);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					} else { // same html
						showTrackInfo(item, ShoutcastMetadata.empty());
					}
				} else {
					pendingTrackItem = item;
					RadioLoadCallback listener = new RadioLoadCallback(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						trackInfoTask = task;
						try {
							String filename = item.getUri();
							// The asset path is folder + "/" + uri; with no playlist the fixed
							// folder name is used, and an empty folder leaves the bare uri.
							String audioFolder = playlist != null ? playlist.getFolder() : "Radio5760/radio_playlist_167669_130378_5760";
							if (audioFolder!=null&&!"".equals(audioFolder))
								filename = audioFolder + "/" + filename;
							AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException ie) {
							// If the asset cannot be opened, lookup state is cleared and
							// RadioResetRunnable is posted instead of running the task.
							ie.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler!=null) {
								handler.post(new RadioResetRunnable(this, item));
							}
						} 
					} else {
						MetadataTask2 task = new MetadataTask2(listener);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler!=null) {
				handler.post(new RadioToastRunnable(this));
			}
			break;
		}
	}
	
	/**
	 * Marks the lookup as finished and hands the item and metadata to RadioPlaybackStarter on the
	 * UI handler; ShoutcastMetadata.empty() stands for no stream data.
	 */
	void showTrackInfo(AudioItem item, ShoutcastMetadata sm) {
		trackInfoTask = null;
		pendingTrackItem = null;
		Handler h = handler;
		if (h!=null) {
			h.post(new RadioPlaybackStarter(this, item, sm));
		}
	}

	/**
	 * Fills the track info fields from the item and, for real stream metadata, from the Shoutcast
	 * values. The empty singleton is compared by reference. With a song title, the title becomes
	 * item title, two line separators, then song title; the stream text lists online or offline,
	 * listener counts, peak, maximum and bitrate on separate lines. Artist, album and year are
	 * always cleared, so dialog 2 hides those rows.
	 */
	void applyTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline, any other value as online.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the service holds a playlist that isSameAs this screen's; receivers and
	 * controls use it to ignore playback of other playlists.
	 */
	final boolean isPlayingPlaylist() {
		boolean b = 
				audioService != null 
				&& playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
		return b;
	}

	/**
	 * A missing TelephonyManager counts as phone-capable; only PHONE_TYPE_NONE disables the
	 * ringtone choice.
	 */
	private boolean isPhoneCapable() {
		boolean isPhoneCapable;
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		isPhoneCapable = (phoneManager == null || phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return isPhoneCapable;
	}

	/**
	 * While the service is active, the text is its now-playing text in listening_to (unless it is
	 * the no-track placeholder) plus the current item's URI when it should be shared; otherwise
	 * the playlist's current item goes through getNowPlayingText. An empty result falls back to
	 * listening_to with the action bar title.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService!=null&&audioService.isActive()) {
			String trackTitle2 = audioService.getNowPlayingText();
			if (trackTitle2!=null&&trackTitle2.length()>0&&!trackTitle2.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, trackTitle2);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem!=null) {
				if (currentItem.shouldShareUri()) {
					if (nowPlaying.length()>0)
						nowPlaying = nowPlaying + " ";
					nowPlaying = nowPlaying + currentItem.getUri();
				}
			}
		} else {
			if (playlist!=null) {
				// -1 means the playlist has no current track.
				if (playlist.getCurrentIndex()!=-1) {
					AudioItem currentItem = playlist.getCurrentItem();
					nowPlaying = getNowPlayingText(currentItem);
				}
			}
		}
		if (nowPlaying.length()==0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	/**
	 * Puts the indeterminate spinner in the refresh action; before the menu exists the request is
	 * only remembered, and onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem!=null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressOnActionReady = false;
		} else {
			showProgressOnActionReady = true;
		}
	}

	/**
	 * Also clears the remembered request so a later menu build does not show the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showProgressOnActionReady = false;
	}

	/**
	 * Brings title, time and buttons in line with the service, only when the service holds this
	 * screen's playlist. The title is rewritten only while the title view reference is null. While
	 * playing, progressUpdater is posted one second out on the time view.
	 */
	final void refreshNowPlaying() {
		AudioService playService = audioService;
		if (playService != null) {
			if (isPlayingPlaylist()) {
				if (playService.isActive()) {
					if (trackTitleView == null) {
						String nowPlaying = playService.getNowPlayingText();
						setTrackTitle(nowPlaying);
					}
					int position = playService.getPosition();
					// A position of -1 shows as 0:00.
					if (position != -1) {
						setTimeText(TimeFormat.format(position));
					} else {
						setTimeText("0:00");
					}
					boolean isPlaying = playService.isPlaying();
					if (isPlaying) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressUpdater, 1000L);
						}
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayPauseButtons(playService.isPlaying());
			}
		}
	}

	/**
	 * Builds an empty automatic playlist, puts it in the manager's static current-playlist slot
	 * and asks the manager to expand it from the four track resource arrays and save it;
	 * PLAYLIST_EXPANDED then hands the result to the playlist receiver. If the builder returns
	 * null, the list is only redrawn with the old playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio5760_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio5760/radio_playlist_167669_130378_5760")
			.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (newPlaylist!=null) {
			Radio5760_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID", R.array.Radio5760_track_files);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio5760_track_titles);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio5760_track_descriptions);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio5760_track_types);
	
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio5760_playlist.json");
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The manager takes the playlist from its static slot, so setCurrentPlaylist runs before the
	 * service is started.
	 */
	final void savePlaylist() {
			Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.action.SAVE", null, this, 
					Radio5760_PlaylistManager.class);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio5760_playlist.json");
			Radio5760_PlaylistManager.setCurrentPlaylist(playlist);
			startService(intent);
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the track
	 * and state the service is currently on.
	 */
	void syncPlaylist(Playlist newPlaylist) {
		// Without a service or a new playlist nothing happens.
		if (audioService!=null&&newPlaylist!=null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist!=null) {
				Playlist.prepare();
				// When the service's playlist differs from this screen's but is the same list as
				// the new one, the service's current item is located in the new list; a service
				// playlist unrelated to the new one leaves the service untouched.
				if (!oldPlaylist.matches(playlist)) {
					if (!oldPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int currentTrackIndex = oldPlaylist.getCurrentIndex();
					// The old index is kept only if it still points at the service's current item;
					// otherwise the item is searched by identity, then by URI. If the service
					// plays an item at index 3 that the new list holds at index 5, the result is
					// 5.
					if (currentTrackIndex==-1||!AudioItem.isSameItem(oldPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem!=null) {
							currentTrackIndex = newPlaylist.indexOf(currentItem);
							if (currentTrackIndex==-1) {
								currentTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index of -1 leaves the new playlist's own current index.
					if (newPlaylist.isValidIndex(currentTrackIndex))
						newPlaylist.setCurrentIndex(currentTrackIndex);
				}
				// The player state is copied whenever the service had a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
		}
	}

	/**
	 * The stored preference comes first, then this playlist's mode, then the service's, then
	 * SEQUENTIAL. A stored name that PlaylistMode lacks makes valueOf throw
	 * IllegalArgumentException.
	 */
	final PlaylistMode getPlaylistMode() {
		String saved = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = saved != null ? PlaylistMode.valueOf(saved) : null;
		if (mode == null) {
			if (playlist!=null)
				mode = playlist.getPlaylistMode();
			else if (audioService!=null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}
	
	/**
	 * statusText is updated even when the view cannot be found, so it is what gets saved and
	 * compared.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void setTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Does nothing until the time view has been looked up; after that it stops blinking and makes
	 * the text visible again.
	 */
	void stopTimeBlink() {
		if (controlsHelper != null && currentTimeView != null) {
			controlsHelper.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The service plays no cached copies for this screen.
	 */
	static boolean usesAudioCache() {
		return false;
	}

	void startTimeBlink() {
		if (controlsHelper != null) {
			controlsHelper.startBlinking();
		}
	}

	/**
	 * Zeroes the seek bar, looked up lazily, and the time text.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restored once and then cleared so later resumes keep the current scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio5760_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		streamMode = PodcastPreferences.getPlaybackMode(this);
		// bindRequested prevents a second bind before serviceBound is set.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent service = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null,
					this, AudioService.class);
			service.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
			bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio5760$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio5760$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio5760$PlaylistManagerReceiver(this);
			if (playlistReceiver!=null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Updates the controls for a service that is already bound and holds this playlist.
		refreshNowPlaying();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio5760_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Both connections are unbound together because onStart binds them together.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			unbindService(playlistConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
			trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService playService = audioService;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// music controls
		final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.radio_controls);
			musicControlsStub.setInflatedId(-1); // need this if layout ids are
													// the same
			final View view = musicControlsStub.inflate();
			if (view == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
				if (trackTitle!=null) {
					// parseColor throws IllegalArgumentException on a bad string, and the view
					// then keeps its default color.
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			ActionBarHelper.setupHomeButton(supportActionBar, false, resourceHelper.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.applyTheme(this, supportActionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}

		boolean showingTrackInfo2;
		if (savedInstanceState != null) {
			boolean restoredShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A lookup still in progress counts as showing track info.
			showingTrackInfo2 = pendingTrackItem != null ? true : restoredShowingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			
			if (statusText!=null)
				setTrackTitle(statusText);
			
			showProgressOnActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady"); 
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			showingTrackInfo2 = false;
		}
		needsSync = false;
		if (!Radio5760_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio5760_track_types, R.array.Radio5760_track_files);
			if (playlistExpandable) {
				needsRefreshAction = true;
				// One day is 86,400,000 ms; it drops to 0 when track info was showing or pending.
				long maxAgeMillis = 1000L * 60L * 60L * 24L; // one day
				if (showingTrackInfo||showingTrackInfo2) {
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				playlist =  new PlaylistBuilder(this).setName("Radio5760/radio_playlist_167669_130378_5760")
				.setTracks(this, R.array.Radio5760_track_files, R.array.Radio5760_track_titles, R.array.Radio5760_track_descriptions, R.array.Radio5760_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				refreshList(listView);
			}
		} else {
			// After recreation the saved flags are kept; only a fresh start recomputes
			// expandability.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio5760_track_types,
						R.array.Radio5760_track_files);
				needsRefreshAction = playlistExpandable;
			}
			
			if (Radio5760_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} 
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		EulaChecker.showEula(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display!=null)
			displayRotation = display.getRotation();
	} 
	
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean retval = false;
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			trackIndex = trackIndex + listOffset;
			final int menuGroup = item.getGroupId();
			switch (menuGroup) {
			
			case 6: // track info
				retval = true;
				if (playlist!=null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem!=null) {
						audioItem.getSource().isLiveStream();
						// Stored first, because preparing dialog 3 starts the lookup for
						// pendingTrackItem.
						pendingTrackItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 1: // ringtone
				retval = true;
				if (ringtoneEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification sound
				retval = true;
				if (notificationEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm sound
				retval = true;
				if (alarmEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				retval = true;

				if (shareEnabled) {
					Intent shareIntent = null;
					
					if (playlist!=null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem!=null) {
							String nowPlaying = "";
							nowPlaying = getNowPlayingText(audioItem);
							if (nowPlaying.length()==0)
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent!=null)
						startActivity(shareIntent);
				}
				break;
			case 14: // play
				retval = true;
				playTrack(trackIndex);
				break;
			case 15: // prepare
				retval = true;
				playTrack(trackIndex);
				break;
			case 16: // continue
				retval = true;
				// Acts only when the service holds this playlist and the row is its current track.
				boolean canContinue = false;
				AudioService playService = audioService;
				if (playService!=null&&playlist!=null) {
					boolean isSamePlaylist = playlist.isSameAs(playService.getPlaylist());
					if (isSamePlaylist&&playlist.isCurrentIndex(trackIndex)) {
						canContinue = true;
					}
				}
				if (canContinue) {
					playService.prepare();
					playService.setAutoResume(false);
					Intent serviceIntent = new Intent(playService.getPauseAction(),
							null, Radio5760.this,
							playService.getClass());
					startService(serviceIntent);
				}
				break;
			case 17: // pause
				retval = true;
				boolean canPause = false;
				AudioService playService2 = audioService;
				if (playService2!=null&&playlist!=null) {
					boolean isSamePlaylist = playlist.isSameAs(playService2.getPlaylist());
					if (isSamePlaylist&&playlist.isCurrentIndex(trackIndex)){
						canPause = true;
					}
				}
				if (canPause) {
					playService2.prepare();
					playService2.setAutoResume(false);
					Intent serviceIntent = new Intent(playService2.getStopAction(),
							null, Radio5760.this,
							playService2.getClass());
					startService(serviceIntent);
				} 
				break;
			case 18: // reset
				retval = true;
				
				AudioService playService3 = audioService;
				if (playService3!=null&&playlist!=null) {
					boolean modifiedPlaylist = false;
					boolean isSamePlaylist = playlist.isSameAs(playService3.getPlaylist());
					// For the current track the service position is reset as well; for any other
					// row only the cached progress is cleared, and only with a bound cache
					// service.
					if (isSamePlaylist&&playlist.isCurrentIndex(trackIndex)) {
						playService3.prepare();
						playService3.setAutoResume(false);
						playService3.resetPosition();
						if (audioCacheService!=null) {
							audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
						}
						modifiedPlaylist = true;
					} else if (audioCacheService!=null) {
						audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
						modifiedPlaylist = true;
					}
					if (modifiedPlaylist) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				} 
				break;
			case 11: // cache and play
				retval = true;
				
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					// Only cacheable, non-live items are downloaded; without a bound cache service
					// the request goes out as a DOWNLOAD intent with AUTOPLAY true.
					if (audioItem!=null&&audioItem.isCacheable()&&!audioItem.getSource().isLiveStream()) {
						if (audioCacheService!=null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent localIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							localIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri()); 
							localIntent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
							startService(localIntent);
						}
					}
				}
				break;
			case 12: // download
				retval = true;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem!=null&&audioItem.isCacheable()&&!audioItem.getSource().isLiveStream()) {
						if (audioCacheService!=null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent localIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							localIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri()); 
							localIntent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
							startService(localIntent);
						}
					}
				}
				break;
			case 13: // uncache
				retval = true;
				
				// Needs the bound cache service; this case has no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem!=null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 19: // delete
				retval = true;
				
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());		
						} else {
							Intent localIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
							localIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri()); 
							startService(localIntent);
						}
					}
				}
				break;
			}
		}
		if (!retval) {
			retval = super.onContextItemSelected(item);
		}
		return retval;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			switch (id) {
			case R.id.play:
				AudioService playService = audioService;
				if (playService!=null) {
					
					playService.setPlaylist(playlist);
					playService.prepare();
					Intent service = new Intent(playService.getPlayAction(),
							null, Radio5760.this,
							playService.getClass());
					// Without a playlist the index defaults to 0.
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					service.putExtra(
							"com.mivorio.dev130378.app167669.extra.TRACK_INDEX",
							trackIndex);
					service.putExtra(
							"com.mivorio.dev130378.app167669.extra.PLAYER_TYPE",
							3);
					startService(service);
				}
				break;
			case R.id.pause:
				AudioService playService3 = audioService;
				if (playService3!=null) {
					Intent serviceIntent = new Intent(playService3.getPauseAction(),
							null, Radio5760.this,
							playService3.getClass());
					startService(serviceIntent);
				}
				break;
			case R.id.stop:
				AudioService playService2 = audioService;
				if (playService2!=null) {
					Intent service = new Intent(playService2.getStopAction(),
							null, Radio5760.this,
							playService2.getClass());
					startService(service);
				}
				break;
			case R.id.prev:
				boolean isPlayingPlaylist = isPlayingPlaylist();
				if (isPlayingPlaylist) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(),
							null, Radio5760.this,
							audioService.getClass());
					startService(serviceIntent);
				} else {
					if (playlist!=null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				boolean isPlayingPlaylist4 = isPlayingPlaylist();
				if (isPlayingPlaylist4) {
					Intent serviceIntent = new Intent(audioService.getNextAction(),
							null, Radio5760.this,
							audioService.getClass());
					startService(serviceIntent);
				} else {
					if (playlist!=null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.indicator_shuffle_box:
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; with no playlist it
				// starts from OFF.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				break;
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// share intent
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem!=null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider!=null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgressOnActionReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Unhandled items, and the shuffle items that return false, also reach ActionBarHelper and then
	 * super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			AudioService playService = audioService;
			if (playService!=null) {
				Intent serviceIntent = new Intent(playService.getStopAction(),
						null, Radio5760.this,
						playService.getClass());
				startService(serviceIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			savePlaylistState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist!=null) {
				AudioService currentService = audioService;
			}
			// This toast shows whether or not a playlist exists.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RadioCancelTaskListenerTwo(this));
			break;
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new RadioFlagClickListenerTwo(this))
				.setOnCancelListener(new RadioFlagCancelListenerTwo(this))
				.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + listOffset;
		if (playlist!=null) {
			if (playlist.isValidIndex(trackIndex)) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled) {
					/*
					 * No ringtone menu item shows when the device cannot
					 * make phone calls.
					 */
					if (isPhoneCapable()) {
						menu.add(1, info.position,
								0, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationEnabled) {
					menu.add(2, info.position,
							0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position,
							0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

}
