/*
 * Drives a radio station list screen: it builds or loads the station playlist, lists it, and
 * steers a bound audio service and cache service with start intents. onCreate chooses the playlist
 * path: either it builds the playlist from resource arrays, or the playlist manager loads and
 * expands it, with the manager's broadcasts handled by a separate receiver. onStart binds the
 * services and registers three receivers, and onStop saves, unbinds and unregisters them, so the
 * two must stay paired. Package-visible fields such as playlist, audioService, seekBar and
 * statusText are shared with those receivers, and the static helpers at the end expose private
 * behaviour to them.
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

public class Radio19139 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugLogging = true;

	/**
	 * File name the playlist manager saves to and loads from; the SAVE, LOAD and EXPAND intents
	 * all carry it.
	 */
	private static final String SAVED_PLAYLIST_FILENAME ="Radio19139_playlist.json";

	/**
	 * Name given to the playlist on both build paths. It is also the asset folder used when no
	 * playlist exists while a track's asset file is opened.
	 */
	private static final String PLAYLIST_NAME = "Radio19139/radio_playlist_167669_130378_19139";

	private static final String BUTTON_STYLE = "button_grid";

	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * Dialog ids passed to showDialog; id 0 is the DialogFactory dialog built in onCreateDialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int FETCHING_INFO_DIALOG = 3;

	/**
	 * Bundle keys under which onSaveInstanceState stores the track info state, which onCreate
	 * reads back.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y= "TrackInfoScrollY";

	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String LISTSTATE = "listState";

	private static final String STATUS_TEXT = "StatusText";

	private static final String LAST_HTML = "LastBad7Html";

	private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";

	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";

	/**
	 * Keys in the activity's own preferences. savePositionState writes all four, and
	 * restoreListState reads back only the list index and top.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";

	private static final String INTENT_EXTRA_TRACK_INDEX = "com.mivorio.dev130378.app167669.extra.TRACK_INDEX";
	private static final String INTENT_EXTRA_PLAYER_TYPE = "com.mivorio.dev130378.app167669.extra.PLAYER_TYPE";

	// Context menu groups.
	private static final int RINGTONE_ITEM_GROUP = 1;
	/**
	 * onContextItemSelected switches on these group ids, and the item id inside each group carries
	 * the row's list position.
	 */
	private static final int NOTIFICATION_ITEM_GROUP = 2;
	private static final int ALARM_ITEM_GROUP = 3;
	private static final int SHARE_ITEM_GROUP = 4;
	private static final int TRACK_INFO_ITEM_GROUP = 6;
	private static final int CACHE_ITEM_GROUP = 11;
	private static final int JUSTCACHE_ITEM_GROUP = 12;
	private static final int CANCEL_DOWNLOAD_ITEM_GROUP = 13;
	private static final int PLAY_ITEM_GROUP = 14;
	private static final int RESUME_ITEM_GROUP = 15;
	private static final int PAUSE_ITEM_GROUP = 16;
	private static final int STOP_ITEM_GROUP = 17;
	private static final int RESET_PROGRESS_GROUP = 18;
	private static final int DELETE_CACHED_ITEM_GROUP = 19;

	// Sound types handed to SetRingtoneService.
	private static final int RINGTONE_TYPE_RINGTONE = 1;
	private static final int RINGTONE_TYPE_NOTIFICATION = 2;
	private static final int RINGTONE_TYPE_ALARM = 4;

	/**
	 * Replaced in onStart with the playback mode from PodcastPreferences.
	 */
	private PlaybackMode sourceType = PlaybackMode.STREAM;

	// Receives status broadcasts from the playlist manager.
	private Radio19139$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Playlist shown in the list. It is replaced when the playlist manager reports a load or
	 * expand, and it is compared with the service's playlist to tell whether this screen is the
	 * active one.
	 */
	Playlist playlist;
	/**
	 * Copy of the title text. It is kept even when the title view is missing, so it can be saved
	 * and compared with the no_track string.
	 */
	String statusText;

	/**
	 * Scroll offset of the track info dialog, saved only while the dialog is showing.
	 */
	int trackInfoScrollY;

	/**
	 * Track info dialog values; onPrepareDialog hides each section whose value is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * onPrepareDialog fills the track info dialog only while this is true, and it survives
	 * recreation through the saved state.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose track info is being fetched. It is saved with the instance state so onCreate can
	 * tell that a fetch was pending.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task; onDestroy cancels it.
	 */
	TrackInfoTask2 infoTask;
	/**
	 * Volatile, so a write from any thread is visible to the others. It is compared with a live
	 * stream's URI to decide whether a new fetch is needed.
	 */
	volatile String lastInfoHtml;

	private View trackInfoView;

	/**
	 * True when the playlist resource arrays need expanding by the playlist manager; it gates
	 * saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * When set, restoreListState starts track 0 on an idle service and then clears the flag;
	 * onCreate resets it to false.
	 */
	boolean pendingSync;

	private boolean retainingInstance;
	/**
	 * List scroll state from onRestoreInstanceState; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * Refresh menu item while the options menu holds one. While it is null, a spinner request
	 * waits in startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	/**
	 * Added to list positions to form playlist indices in the click and context menu handlers.
	 */
	private int listOffset;

	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted to it
	 * run on the UI thread.
	 */
	private final Handler handler = new Handler();

	// Our GUI widgets.
	private TextView trackTitleView;
	private ImageView albumArtView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Package-visible so the audio receiver can move it. onStop nulls it, and the receiver looks
	 * it up again on a Stopped broadcast.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;

	TrackInfoTask pendingInfoTask;
	private TrackInfoTask2 infoLoadTask;

	// We keep a reference to our service for several purposes.
	AudioService audioService;

	// We receive status updates from it. Here we register as a broadcast
	// receiver for them.
	private Radio19139$AudioServiceReceiver audioServiceReceiver;

	// Receives results from the ringtone service.
	private Radio19139$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * bindRequested and bindStarted guard against binding twice; onStop unbinds when either is set
	 * and then clears both.
	 */
	boolean bindRequested = false;

	boolean unusedFlag = false;

	/**
	 * The first four flags gate the matching context menu entries and their handling.
	 * shareProviderEnabled chooses between a share action provider and removing the share item.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	private boolean shareProviderEnabled = false;

	/**
	 * One toast reused by showToast, so a new message replaces the one on screen instead of
	 * queueing.
	 */
	private Toast toast = null;
	private boolean bindStarted = false;

	/**
	 * -1 means the theme is not resolved yet; onCreate fetches the theme id only in that case.
	 */
	int themeId = -1;

	boolean cacheServiceBound;

	AudioCacheService cacheService;

	private ServiceConnection audioConnection = new Radio19139_AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new Radio19139_CacheServiceConnection(this);

	/**
	 * Its startBlinking and stopBlinking calls switch the elapsed time display between its paused
	 * and playing looks.
	 */
	ControlsHelper progressHelper =
		new ControlsHelper(new Radio19139_ProgressCallback(this));

	// Update our GUI with the current time/position info.
	Runnable positionUpdater = new Radio19139_PositionUpdater(this);

	/**
	 * Builds a plain-text ACTION_SEND intent. The text is the service's now-playing text plus the
	 * current item's URI when that item should be shared. If the service has no current track, or
	 * there is no service, the playlist's current item is formatted instead. If the text is still
	 * empty, listening_to is filled with the action bar station title.
	 */
	private Intent buildShareIntent() {
		String songText = "";

		if (audioService != null) {
			boolean isPlaying = false;

			if (audioService.hasCurrentTrack()) {
				isPlaying = true;
			}

			if (isPlaying) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 &&
						!title.equals(getString(R.string.no_track))) {
					songText = getString(R.string.listening_to, title);
				}
				AudioItem item = audioService.getCurrentItem();
				if (item != null && item.shouldShareUri()) {
					if (songText.length() > 0) {
						songText += " ";
					}
					songText += item.getUri();
				}
			} else if (playlist != null) {
				// An index of -1 means there is no current item, which leaves the text empty so
				// the station fallback applies.
				int index = playlist.getCurrentIndex();
				if (index != -1) {
					AudioItem item = playlist.getCurrentItem();
					songText = buildNowPlayingText(item);
				}
			}
		} else if (playlist != null) {
			int index = playlist.getCurrentIndex();
			if (index != -1) {
				AudioItem item = playlist.getCurrentItem();
				songText = buildNowPlayingText(item);
			}
		}

		if (songText.length() == 0) {
			String stationName = ActionBarHelper.getTitle(this, themeId);
			songText = getString(R.string.listening_to, stationName);
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, songText);

		Intent returnIntent = shareIntent;

		return returnIntent;
	}

	/**
	 * Ends a fetch: it clears the running task and the pending item, then posts the item and its
	 * metadata to the UI thread for display.
	 */
	void fetchTrackInfo(AudioItem item, ShoutcastMetadata md) {
		infoTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new Radio19139ApplyTrackRunnable(this, item, md));
		}
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Returns false for a null html; otherwise returns true when html differs from lastInfoHtml,
	 * including when lastInfoHtml is null.
	 */
	boolean isDifferentFromLastHtml(String html) {
		boolean isDifferent = false;

		if (html != null) {
			if (!html.equals(lastInfoHtml)) {
				isDifferent = true;
			}
		}

		return isDifferent;
	}

	/**
	 * Applies the repeat mode to the service and the local playlist and stores its name under
	 * REPEAT_MODE; commit writes the preference synchronously. A null or empty message shows no
	 * toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE",
						mode.name());
				ed.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Sets the shuffle mode on the local playlist and on the service's playlist, which may be a
	 * different object. It then stores the mode under PLAYLIST_MODE, the key that getPlaylistMode
	 * reads first.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist tmpList = null;
		if (audioService != null) {
			tmpList = audioService.getPlaylist();
		}
		if (tmpList != null) {
			tmpList.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE",
						mode.name());
				ed.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	// Tell our service to play a track.
	// Notice that this is where we also start the service.
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The adapter must already be set, because the item is read from it. Nothing is sent when
		// the item or the service is missing, although the playlist index above has already moved.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);

			audioService.prepare();
			audioService.setAutoResume(false);

			// startService keeps the service running beyond the binding, and TRACK_INDEX names the
			// track to play.
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra(INTENT_EXTRA_TRACK_INDEX, index);

			startService(intent);

			// Clearing the cached title view makes the next refreshNowPlaying push the service's
			// now-playing text to the title again.
			trackTitleView = null;

			// When no bind has been requested, this call binds with the play intent; otherwise it
			// only refreshes the display.
			if (!bindRequested) {
				// Establish a connection with the service.
				bindStarted = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				refreshNowPlaying();
			}
		}
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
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
	 * Shows exactly one of the two buttons: pause only when isActive is true and the service holds
	 * this playlist, and play otherwise.
	 */
	private void updatePlayPauseButtons(boolean isActive) {
		boolean playActive = false;

		if (isActive) {
			if (isPlaylistActive()) {
				playActive = true;
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Formats an item for sharing as listening_to around its title plus a bracketed tag title,
	 * album and artist. For title Morning, tag title Song and artist Band it gives Morning (Song,
	 * Band). A space and the URI follow when shouldShareUri is true. An untitled item falls back
	 * to its URI, or to an empty description.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";

		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String title = item.getTagTitle();
				String album = item.getAlbum();
				String artist = item.getArtist();

				boolean hasTitle = (title != null && title.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);

				if (hasTitle || hasAlbum || hasArtist) {
					description += " (";
					if (hasTitle) {
						description += title;

						if (hasAlbum) {
							description += ", " + album;
						}
						if (hasArtist) {
							description += ", " + artist;
						}
					} else if (hasAlbum) {
						description += album;

						if (hasArtist) {
							description += ", " + artist;
						}
					} else if (hasArtist) {
						description += artist;
					}

					description += ")";
				}

				if (item.shouldShareUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				description = item.getUri();
				if (description == null || description.length() <= 0) {
					description = "";
				} else {
					description = item.getUri();
				}
			}
		}

		text = getString(R.string.listening_to, description);

		return text;
	}

	/**
	 * Maps a RINGTONE_TYPE constant to its display string and throws IllegalArgumentException for
	 * any other value.
	 */
	private String getTypeName(int type) {
		String result;
		switch (type) {
		case RINGTONE_TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;

		case RINGTONE_TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;

		case RINGTONE_TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid, that the item is not a live stream, and, for ringtones, that isNotPhoneDevice is
	 * true. Each failure shows its own long toast. Otherwise SetRingtoneService receives the item,
	 * the playlist folder and the type. The ringtone receiver registered in onStart listens for
	 * its RINGTONE_SET and ERROR actions.
	 */
	private void setAsSound(int trackIndex, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						String fmt = getString(R.string.unable_to_set_live_stream,
								getTypeName(type));
						Toast.makeText(this, fmt, Toast.LENGTH_LONG).show();
					} else if (!isNotPhoneDevice() &&
							type == RINGTONE_TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		} else {
			String fmt = getString(R.string.unable_to_set_no_external_storage,
					getTypeName(type));
			Toast.makeText(this, fmt, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * statusText is set before the view lookup, so it stays current even when no title view
	 * exists.
	 */
	final void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void setTimeText(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Registers an empty, named playlist as the manager's current playlist and starts an EXPAND
	 * with the track resource arrays. The PLAYLIST_EXPANDED broadcast later reads the manager's
	 * current playlist back. The spinner starts now, and that broadcast or an ERROR_EXPANDING
	 * status hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio19139_PlaylistManager.class);
		Playlist tmpList = new PlaylistBuilder(this)
				.setName(PLAYLIST_NAME)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (tmpList != null) {
			Radio19139_PlaylistManager.setCurrentPlaylist(tmpList);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio19139_track_files);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio19139_track_titles);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio19139_track_descriptions);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio19139_track_types);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
					SAVED_PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// When no playlist could be built, the list is rebound to the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	/**
	 * The SAVE intent carries only the file name, so the playlist is handed to the manager through
	 * setCurrentPlaylist before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.action.SAVE",
				null, this, Radio19139_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
				SAVED_PLAYLIST_FILENAME);
		Radio19139_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Starts a LOAD of the saved file with the caller's age in milliseconds as MAX_AGE_MILLISECS.
	 * The manager receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts.
	 */
	private void loadPlaylist(long minTimeForNew) {
		Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.action.LOAD",
				null, this, Radio19139_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
				SAVED_PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS",
				minTimeForNew);
		startService(intent);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			// Play resends the whole playlist with its current index, or 0 when there is no
			// playlist. Prev and next go through the service only when it holds this playlist;
			// otherwise they just move the local cursor and redraw the list.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
			    	audioService.prepare();

					Intent intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
					intent.putExtra(INTENT_EXTRA_TRACK_INDEX,
						(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra(INTENT_EXTRA_PLAYER_TYPE, 3);

					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getNextAction(),
						null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The toggle starts from getPlaylistMode, so a stored preference wins over the
				// playlist's own mode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
				// starts from OFF.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is the list position that onCreateContextMenu stored, and listOffset turns it
	 * into a playlist index. Id -1 and unknown groups go to the superclass, and every known group
	 * returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;

		int position = item.getItemId();
		if (position != -1) {
			result = true;
			int trackIndex = listOffset + position;
			switch (item.getGroupId()) {
			case RINGTONE_ITEM_GROUP:
				if (ringtoneEnabled) {
					setAsSound(trackIndex, RINGTONE_TYPE_RINGTONE);
				}
				break;

			case NOTIFICATION_ITEM_GROUP:
				if (notificationEnabled) {
					setAsSound(trackIndex, RINGTONE_TYPE_NOTIFICATION);
				}
				break;

			case ALARM_ITEM_GROUP:
				if (alarmEnabled) {
					setAsSound(trackIndex, RINGTONE_TYPE_ALARM);
				}
				break;

			case SHARE_ITEM_GROUP:
				if (shareEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String songText = buildNowPlayingText(audioItem);
							if (songText.length() == 0) {
								String stationName = ActionBarHelper.getTitle(this,
										themeId);
								songText = getString(R.string.listening_to, stationName);
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, songText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case TRACK_INFO_ITEM_GROUP:
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						track.getSource().isLiveStream();
						// pendingItem must be set before showDialog, because onPrepareDialog for
						// FETCHING_INFO_DIALOG reads it to start the fetch.
						pendingItem = track;
						showDialog(FETCHING_INFO_DIALOG);
					}
				}
				break;

			case PLAY_ITEM_GROUP:
				playTrack(trackIndex);
				break;

			case RESUME_ITEM_GROUP:
				playTrack(trackIndex);
				break;

			case PAUSE_ITEM_GROUP:
				// Pause, stop and reset act on the service only when the chosen row is the current
				// track of the playlist the service holds.
				if (audioService != null && playlist != null) {
					boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					if (playlistActive) {
						audioService.prepare();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case STOP_ITEM_GROUP:
				if (audioService != null && playlist != null) {
					boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					if (playlistActive) {
						audioService.prepare();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			// Reset sets the cached progress for the row's URI to 0, and for the active track it
			// also resets the service's position. The list redraws whenever anything was reset.
			case RESET_PROGRESS_GROUP:
				if (audioService != null && playlist != null) {
					boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					boolean resetListPosition = false;
					if (playlistActive) {
						audioService.prepare();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getItemUri(trackIndex), 0);
						}
						resetListPosition = true;
					} else if (cacheService != null) {
						cacheService.setProgress(
								playlist.getItemUri(trackIndex), 0);
						resetListPosition = true;
					}
					if (resetListPosition) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case CANCEL_DOWNLOAD_ITEM_GROUP:
				if (playlist != null && cacheService != null) {
					AudioItem nameItem = playlist.getItem(trackIndex);
					if (nameItem != null) {
						cacheService.cancelDownload(nameItem.getUri());
					}
				}
				break;

			// Live streams and items that are not cacheable are skipped. The bound cache service
			// is used when present; otherwise AudioCacheService is started with a DOWNLOAD intent.
			// The last download argument and the AUTOPLAY extra are true here and false in
			// JUSTCACHE.
			case CACHE_ITEM_GROUP:
				if (playlist != null) {
					AudioItem cachedItem = playlist.getItem(trackIndex);
					if (cachedItem != null && cachedItem.isCacheable()) {
						if (!cachedItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(cachedItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI",
										cachedItem.getUri());
								intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;

			case JUSTCACHE_ITEM_GROUP:
				if (playlist != null) {
					AudioItem cachedItem = playlist.getItem(trackIndex);
					if (cachedItem != null && cachedItem.isCacheable()) {
						if (!cachedItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(cachedItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI",
										cachedItem.getUri());
								intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;

			// Deleting works for any item, with the same choice between the bound service and a
			// start intent.
			case DELETE_CACHED_ITEM_GROUP:
				if (playlist != null) {
					AudioItem cachedItem = playlist.getItem(trackIndex);
					if (cachedItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(cachedItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI",
									cachedItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize stuff from our layout XML.
		setContentView(R.layout.audio_list);

		// The controls stub is inflated with the radio controls layout; if inflation returns null,
		// the stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView text = (TextView)
						inflatedView.findViewById(R.id.track_title);
				if (text != null) {
					try {
						// parseColor throws IllegalArgumentException on a malformed string, in
						// which case the text keeps its default color.
						int color = Color.parseColor("#bebebe");
						text.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// Ignore.
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// The theme id is resolved only while it is still -1.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar tmpActionBar = getSupportActionBar();
		if (tmpActionBar != null) {
			ActionBarHelper.setupHomeButton(tmpActionBar, false,
					homeAsUpHelper.shouldUseHomeAsUp(this, BUTTON_STYLE));
			ActionBarHelper.applyTheme(this, tmpActionBar, themeId);
		}

		ListView listView = getListView();
		// Registering the list makes long presses call onCreateContextMenu.
		registerForContextMenu(listView);

		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7F333333);
		}

		boolean havePendingInfo = false;

		// State is restored before the playlist path is chosen, because havePendingInfo sets the
		// load age below.
		if (savedInstanceState != null) {
			// We are being restored.
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastInfoHtml = savedInstanceState.getString(LAST_HTML);
			pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			havePendingInfo = pendingItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.
					getBoolean(START_PROGRESS_WHEN_READY);

			needRefreshAction = savedInstanceState.
					getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.
					getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		pendingSync = false;

		// Create the playlist
		if (!Radio19139_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio19139_track_types,
					R.array.Radio19139_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || havePendingInfo ? 0 : 24 * 60 * 60 * 1000);
			} else {
				playlist = new PlaylistBuilder(this)
					.setName(PLAYLIST_NAME)
					.setTracks(this,
					  R.array.Radio19139_track_files,
					  R.array.Radio19139_track_titles,
					  R.array.Radio19139_track_descriptions,
					  R.array.Radio19139_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();

				restoreListState(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio19139_track_types,
						R.array.Radio19139_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio19139_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout topView = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityLifecycleHelper.onCreate(this, topView);

		EulaChecker.showEula(this);

	    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    if (display != null) {
	    	lastRotation = display.getRotation();
		}
	}

	/**
	 * menuInfo is cast to AdapterContextMenuInfo, as the registered list view supplies. Entries
	 * use the row position as their item id, and only valid rows get any entries. Track info is
	 * offered only for a non-null item, and the ringtone entry also requires isNotPhoneDevice.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = listOffset + info.position;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO_ITEM_GROUP, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isNotPhoneDevice()) {
				menu.add(RINGTONE_ITEM_GROUP, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(NOTIFICATION_ITEM_GROUP, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(ALARM_ITEM_GROUP, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(SHARE_ITEM_GROUP, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;

		case TRACK_INFO_DIALOG:
			// The view is kept in trackInfoView so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = LayoutInflater.from(this)
				.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
							new Radio19139_TrackInfoOkListener(this))
				.setOnCancelListener(new Radio19139_TrackInfoCancelListener(this))
				.create();
			break;

		case FETCHING_INFO_DIALOG:
			// The fetching dialog is an indeterminate spinner whose cancel listener receives the
			// activity.
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new MetadataCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate our menu XML resource.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// With the provider enabled, the share intent is built now, so it reflects the track
		// playing when the menu is created.
		if (shareProviderEnabled) {
			MenuItem foo = menu.findItem(R.id.share);
			if (foo != null) {
				ShareActionProvider provider = (ShareActionProvider)foo
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// A spinner requested before the menu existed is shown now through startProgressWhenReady.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService tmpService = audioService;

		// Make sure we don't leak references/memory.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (albumArtView != null) {
		    albumArtView.setImageDrawable(null);
		    albumArtView.setBackgroundDrawable(null);
		    albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v,
		int position, long id) {
	    // Negative indices are ignored, but the superclass still gets the click.
	    int trackIndex = listOffset + position;
	    if (trackIndex >= 0) {
			playTrack(trackIndex);
	    }
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
					null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		// The scroll position is saved first so restoreListState can return to it once the
		// expanded playlist is bound.
		case R.id.refresh:
			savePositionState();
			expandPlaylist();
			handled = true;
	        break;

		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;

		// The shuffle items leave handled false, so they also reach ActionBarHelper and the
		// superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
	        break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		// Shows the no_current_track toast whether or not a playlist exists.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService as = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			break;
		}

        // Unhandled items go to ActionBarHelper first and then to the superclass.
        if (!handled) {
        	handled = ActionBarHelper.handleOptionsItem(this, item);
        	if (!handled) {
        		handled = super.onOptionsItemSelected(item);
        	}
        }

		return handled;
	}

	@Override
	protected void onPause() {
		// The list position is saved every time the screen leaves the foreground.
		ActivityLifecycleHelper.onPause(this);

		super.onPause();
	    savePositionState();

		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case TRACK_INFO_DIALOG:
			// Nothing is filled unless showingTrackInfo is set. The artist, album, year, shoutcast
			// and description sections each hide their heading, rule and text when the value is
			// null or empty, and show the value otherwise. The title instead falls back to
			// track_has_no_title.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView text;
					text = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (text != null) {
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
							text.setText(getString(R.string.track_has_no_title));
						} else {
							text.setText(trackInfoTitle);
						}
					}
					View header = trackInfoView.findViewById(R.id.artist_heading);
					View ruler = trackInfoView.findViewById(R.id.artist_line);
					View view = trackInfoView.findViewById(R.id.artist_text);
					text = (TextView)view;
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (ruler != null) {
							ruler.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (ruler != null) {
							ruler.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					}
					header = trackInfoView.findViewById(R.id.album_heading);
					ruler = trackInfoView.findViewById(R.id.album_line);
					view = trackInfoView.findViewById(R.id.album_text);
					text = (TextView)view;
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (ruler != null) {
							ruler.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (ruler != null) {
							ruler.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					}
					header = trackInfoView.findViewById(R.id.year_heading);
					ruler = trackInfoView.findViewById(R.id.year_line);
					view = trackInfoView.findViewById(R.id.year_text);
					text = (TextView)view;
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (ruler != null) {
							ruler.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (ruler != null) {
							ruler.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					}
					header = trackInfoView.findViewById(R.id.shoutcast_heading);
					ruler = trackInfoView.findViewById(R.id.shoutcast_line);
					view = trackInfoView.findViewById(R.id.shoutcast_text);
					text = (TextView)view;
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (ruler != null) {
							ruler.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (ruler != null) {
							ruler.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					}
					header = trackInfoView.findViewById(R.id.description_heading);
					ruler = trackInfoView.findViewById(R.id.description_line);
					view = trackInfoView.findViewById(R.id.description_text);
					text = (TextView)view;
					if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (ruler != null) {
							ruler.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (ruler != null) {
							ruler.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							// The scroller runnable is posted, so it runs later on the UI thread,
							// after this preparation returns.
							ScrollView scroller = (ScrollView)trackInfoView.
									findViewById(R.id.scrollview);
							if (scroller != null) {
								scroller.post(new Radio19139_ScrollToBottomRunnable(this, scroller));
							}
						}
					}
				}
			}
			break;

		case FETCHING_INFO_DIALOG:
			// The fetcher depends on the item. Local assets are opened as file descriptors for
			// MetadataTask, and other non-live items go by URI to MetadataTask2. Live streams use
			// MetadataTask4 only when the URI differs from lastInfoHtml; otherwise empty metadata
			// is shown at once.
			AudioItem localItem = pendingItem;
			if (localItem != null) {
				if (!localItem.getSource().isLiveStream()) {
					pendingItem = localItem;
					MetadataListener listener =	new Radio19139_MetadataListener(this, localItem);
					if (localItem.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						infoTask = task;

						try {
							String fileName = localItem.getUri();
							// The asset path is folder/uri; for example, folder Stations and uri
							// a.mp3 give Stations/a.mp3. A null or empty folder leaves the uri
							// unchanged.
							String folder = (playlist != null) ? playlist.getFolder() : PLAYLIST_NAME;
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							task.execute(afd);
						} catch (IOException e1) {
							e1.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Radio19139_FailedRunnable(this, localItem));
							}
						}
					} else {
						MetadataTask2 task = new MetadataTask2(listener);
						infoTask = task;
						task.execute(localItem.getUri());
					}
				} else {
					if (isDifferentFromLastHtml(localItem.getUri())) {
						pendingItem = localItem;
						Radio19139_TrackInfoListener listener =
							new Radio19139_TrackInfoListener(this, localItem);
						MetadataTask4 task = new MetadataTask4(listener);
						infoTask = task;
						task.execute(localItem.getUri());
					} else {
						fetchTrackInfo(localItem, ShoutcastMetadata.empty());
					}
				}
			} else {
				// Without a pending item, the missing-item runnable is posted instead.
				if (handler != null) {
					handler.post(new Radio19139_MissingItemRunnable(this));
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, the manager's last status decides: EXPANDED expands again,
		// SAVED reloads the file with a one-day age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio19139_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		listState = inState.getParcelable(LISTSTATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The restored state is applied once and then cleared, so later resumes keep the live
		// scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Records that a configuration change is in progress; onPause clears the mark.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LISTSTATE, listState);

		// pendingItem is written only when set, so a restore reads null and treats no fetch as
		// pending.
		if (pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(LAST_HTML, lastInfoHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

		View scroller;

		// The dialog's scroll offset is read only while the dialog is showing; onCreate reads 0
		// when the key is absent.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				scroller = trackInfoView.findViewById(R.id.scrollview);
				if (scroller != null) {
					trackInfoScrollY = scroller.getScrollY();
					outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}

		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

		outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		sourceType = PodcastPreferences.getPlaybackMode(this);

	    // Bind to the audio service.
		if (!bindRequested && !bindStarted) {
			bindStarted = true;
			Intent audioIntent = new Intent("com.mivorio.dev130378.app167669.audio.action.START",
					null, this, AudioService.class);
			audioIntent.putExtra(INTENT_EXTRA_PLAYER_TYPE, 3);
			bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created only when null; onStop unregisters and nulls them, so every
		// start registers fresh ones.
		if (audioServiceReceiver == null) {
			// Interactions with the service will be sent to us in this
			// IntentFilter. We choose this service's intent explicitly.
			IntentFilter filter =
				new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio19139$AudioServiceReceiver(Radio19139.this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			// Results from the ringtone service will be sent to us in this
			// IntentFilter.
			IntentFilter filter =
				new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio19139$SetRingtoneReceiver(Radio19139.this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			// Create and register our broadcast receiver.
			IntentFilter filter =
				new IntentFilter("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio19139$PlaylistManagerReceiver(Radio19139.this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Refreshing at the end shows the current playback when the service is already bound.
		refreshNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable) {
			if (!Radio19139_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}

		// Release the service connection and our receivers.
		if (bindRequested || bindStarted) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
			bindRequested = false;
			bindStarted = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached views are dropped, so later code looks them up again.
		trackTitleView = null;

		seekBar = null;

		// Clears both the spinner and any pending spinner request.
		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	/**
	 * True only when both the service and the playlist exist and the service holds the same
	 * playlist; every receiver update depends on this.
	 */
	final boolean isPlaylistActive() {
		boolean active = false;

		if (audioService != null && playlist != null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist())) {
				active = true;
			}
		}

		return active;
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService tmpService = audioService;
	}

	/**
	 * Returns true when no TelephonyManager is available; otherwise it returns true unless the
	 * phone type is PHONE_TYPE_NONE.
	 */
	private boolean isNotPhoneDevice() {
		boolean result = true;
		TelephonyManager tmp = (TelephonyManager)
			getSystemService(TELEPHONY_SERVICE);
		if (tmp != null) {
			int phoneType = tmp.getPhoneType();
			result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}

	/**
	 * The stored PLAYLIST_MODE name wins; after it come the local playlist, then the service, then
	 * SEQUENTIAL. valueOf throws if the stored name is not a PlaylistMode constant.
	 */
	final PlaylistMode getPlaylistMode() {
		String saved = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode result = saved != null ? PlaylistMode.valueOf(saved) : null;

		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}

		return result;
	}

	/**
	 * Updates only when the service holds this playlist. The title is set only while the cached
	 * title view is null, and the time shows the position, or 0:00 when the position is -1. While
	 * the player is playing, the position updater is scheduled one second ahead.
	 */
	final void refreshNowPlaying() {
		AudioService as = audioService;
		if (as != null) {
			if (isPlaylistActive()) {
				if (as.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(as.getNowPlayingText());
					}

					int position = as.getPosition();
					if (position != -1) {
						setTimeText(TimeFormat.format(position));
					} else {
						setTimeText("0:00");
					}
					if (as.isPlaying()) {
						if (timeCurrentView != null) {
							timeCurrentView.postDelayed(positionUpdater, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayPauseButtons(as.isPlaying());
			}
		}
	}

	/**
	 * Hiding always clears any pending spinner request as well.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * If the refresh item is not in the menu yet, the request is remembered, and
	 * onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * Saves the first visible row and the pixel offset of its top; for example, row 5 scrolled up
	 * by 12 px gives index 5 and top -12, which restoreListState passes to setSelectionFromTop.
	 * When a playlist exists, the player state name and the current track index are stored too.
	 */
	private void savePositionState() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = view == null ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, index);
				editor.putInt(LIST_TOP, top);
				if (playlist != null) {
					editor.putString(PLAYER_STATE,
							playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK,
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Binds the adapter to the current playlist, creating the adapter on first use, then restores
	 * the saved scroll position.
	 */
	private void restoreListState(ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio19139));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(LIST_INDEX, 0);
				int top = prefs.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}

			// A pending sync starts track 0 when the service is idle. It is cleared either way
			// once both the playlist and the service exist.
			if (pendingSync && playlist != null && audioService != null) {
				boolean listsAreSame = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()) {
					playTrack(0);
				} else if (audioService.isIdle() && !listsAreSame) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	// Lets the receivers update the play/pause buttons.
	static void showPlayState(Radio19139 radio, boolean isActive) {
		radio.updatePlayPauseButtons(isActive);
	}

	// Lets the receivers update the elapsed time text.
	static void showTime(Radio19139 radio, String time) {
		radio.setTimeText(time);
	}

	// Lets the receivers rebind the list to the current playlist.
	static void refreshListView(Radio19139 radio, ListView view) {
		radio.restoreListState(view);
	}

	// Fills the track info fields from an item and its stream metadata.
	static void applyTrackInfo(Radio19139 radio, AudioItem item, ShoutcastMetadata metadata) {
		// Metadata is compared by reference with the shared empty instance. With metadata, the
		// title gets the song title after a blank line, so Station and Song give Station, two line
		// separators, then Song. The shoutcast text then lists status, current and unique
		// listeners, peak, maximum and bitrate on five lines. Artist, album and year are always
		// cleared, so those dialog sections stay hidden.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			radio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(newline)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	// True if the cache service holds a local file for the location.
	static boolean isCached(Radio19139 radio, String location) {
		// False without a cache service or for a null or empty location; otherwise it checks
		// whether the file at the cache service's path exists.
		return radio.cacheService != null && location != null && location.length() > 0
				&& new File(radio.cacheService.getFilePath(location)).exists();
	}

	// Hands a freshly loaded playlist to the service, keeping its current track and state.
	static void syncServicePlaylist(Radio19139 radio, Playlist newPlaylist) {
		// Returns early, leaving the service with its playlist, when that playlist is not
		// identical to radio.playlist and is a different playlist from newPlaylist. Otherwise the
		// index found below is applied when valid, and the service's state is copied. A service
		// with no playlist simply receives the new one, and in every case that does not return,
		// the service is prepared.
		if (radio.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isIdentical(radio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The index comes from the service's playlist when that slot still holds the
					// service's current item; for example, index 3 holding the current item keeps
					// 3. If slot 3 holds something else, the item is searched in newPlaylist by
					// identity and then by URI, so a match at 5 gives 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
							radio.audioService.getCurrentItem())) {
						AudioItem current = radio.audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.prepare();
		}
	}
}
