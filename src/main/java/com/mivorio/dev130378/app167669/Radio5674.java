/*
 * Runs the radio screen: a list of stations and tracks with play, pause, stop, previous and next
 * controls, driven by a bound playback service and an audio cache service. onCreate gets the
 * playlist in one of two ways: it builds it straight from resource arrays, or it asks the playlist
 * manager service to load or expand it, and that answer arrives later as a broadcast. onStart
 * binds both services and registers three receivers that push service events back into the screen,
 * and onStop undoes all of this. Commands go to the playback service as intents built from its
 * action getters. Shuffle and repeat modes are stored in shared preferences and applied to both
 * the activity's playlist and the service's playlist. Context-menu entries set sounds, share
 * tracks, fetch track info into dialogs and drive cache downloads.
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

public class Radio5674 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * These keys live in getPreferences and hold the list scroll position that savePlaybackState
	 * writes and bindPlaylistAdapter reads back.
	 */
	private static final String SAVED_LIST_INDEX = "listIndex";
	private static final String SAVED_LIST_TOP = "listTop";
	/**
	 * These keys live in the shared preferences file named after AudioActivity. getShuffleMode
	 * reads PLAYLIST_MODE, so any stored value must be a PlaylistMode constant name.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * The file name the playlist manager loads from and saves to; every load, expand and save
	 * request here carries it.
	 */
	static final String PLAYLIST_FILENAME = "Radio5674_playlist.json";

	private static final String PLAYER_STATE = "playerState";
	private static final String TRACK_NUMBER = "currentTrack";

	private static boolean sEnabled = true;
	private static HomeAsUpHelper sButtonGridStyle = new HomeAsUpHelper();

	/** Id for the track-info dialog. */
	private static final int TRACK_INFO_DIALOG_ID = 2;
	/** Id for the progress dialog used when getting track info.*/
	private static final int GET_TRACK_INFO_DIALOG_ID = 3;

	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate, so the track-info
	 * dialog, the spinner and the status text survive recreation.
	 */
	private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String LAST_BAD7_HTML = "LastBad7Html";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SHOW_PROGRESS = "StartProgressWhenActionReady";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATUS_TEXT = "StatusText";

	private Radio5674$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and set to null in onStop.
	 */
	private CacheRefreshTask3 trackInfoLoadTask;
	/**
	 * Content of the track-info dialog, inflated in onCreateDialog and filled in onPrepareDialog.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track-info dialog. It is captured in onSaveInstanceState and
	 * applied after layout through ScrollToPositionRunnable.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	// The item whose track info is currently being fetched.
	AudioItem trackInfoItem;
	/**
	 * The running metadata fetch for the track-info dialog. It is set in onPrepareDialog and
	 * cleared by postTrackInfo, on an asset read failure and in onDestroy.
	 */
	TrackInfoTask2 metadataTask;
	/**
	 * Compared by hasNewUrl: when a live stream's URI equals this value, onPrepareDialog posts
	 * empty metadata instead of starting a fetch. It is kept across recreation under
	 * LAST_BAD7_HTML.
	 */
	volatile String lastUrl;
	/**
	 * True when the track resources describe a playlist the manager must expand. It decides
	 * between sending load requests and building the playlist directly, and whether onStop and
	 * onRestart talk to the manager at all.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, bindPlaylistAdapter starts the first track once the service is idle and then
	 * clears the flag; onCreate sets it to false.
	 */
	boolean needsRefresh;
	private boolean retainingConfig;
	/**
	 * List view state from onRestoreInstanceState, applied and cleared in onResume.
	 */
	private Parcelable listState;
	/**
	 * The action-bar refresh item. It is null until the options menu exists, and stays null when
	 * the menu has no refresh entry.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made while refreshItem was still null, so onCreateOptionsMenu can
	 * show the spinner once the item is found.
	 */
	private boolean showProgress;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it from the playlist's
	 * expandability.
	 */
	private boolean refreshActionPending;
	/**
	 * onPrepareDialog fills the track-info views only while this is true.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes in the click and context-menu handlers; with
	 * 0, a position and an index are the same.
	 */
	private int playlistOffset;
	Playlist playlist;
	TrackInfoTask pendingTask;
	/**
	 * Views found lazily with findViewById. seekBar and trackTitleView are cleared in onStop, so
	 * their next use looks them up again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The last text passed to setTrackTitle. The receivers compare it with the no_track string to
	 * decide whether to blank the title.
	 */
	String statusText;
	/**
	 * Starts as null and is cleared in onDestroy, so each use checks it first.
	 */
	AudioService audioService;
	private Radio5674$AudioServiceReceiver audioServiceReceiver;
	boolean serviceSync = false;
	/**
	 * When this is null, the context-menu cache actions other than cancel fall back to intents
	 * sent to AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	private Radio5674$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means not resolved yet; onCreate fills it from ActionBarHelper.getThemeId.
	 */
	int themeId = -1;

	/** playerType selected by the user. */
	private PlaybackMode playerType = PlaybackMode.STREAM;

	/**
	 * A single toast reused by showToast, so a new message replaces the text of the one already
	 * shown.
	 */
	private Toast toast = null;

	// True while the playback service is bound.
	boolean serviceConnected = false;

	/**
	 * Set whenever bindService is called here and cleared in onStop. Together with
	 * serviceConnected it stops onStart from binding twice and tells onStop whether to unbind.
	 */
	private boolean serviceBinding = false;

	/**
	 * Context-menu switches. All of them start false except canShare, so the sound entries stay
	 * hidden unless these are set.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;

	private boolean canShare = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean showShareAction = false;

	boolean debugMode = false;

	/**
	 * Created together with the activity, so the runnables posted to it run on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * The display rotation, captured at the end of onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * Connections for the playback and cache services. onStop unbinds both using these same
	 * objects.
	 */
	private ServiceConnection playbackConnection = new PlaylistServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceStateConnection(this);
	/**
	 * progressTicker blinks the elapsed time while playback is paused. progressUpdater is posted
	 * from refreshPlaybackUi to run one second later while playing.
	 */
	ControlsHelper progressTicker = new ControlsHelper(new BlinkIndicatorRunnable(this));
	Runnable progressUpdater = new ProgressTickRunnable(this);

	/**
	 * Builds the sharing line for an item. It starts with the title, adds in parentheses whichever
	 * of album, year and show name are non-empty, and appends the URI when the item asks for it to
	 * be shared. Example: title Song, album Best, year 1999 and no show give Song (Best, 1999).
	 * The result is always wrapped in the listening_to string, even when the inner text is empty.
	 */
	private String buildNowPlayingText(final AudioItem audioItem) {
		String s = "";
		if (audioItem != null) {
			// Holds getTitle(), the item's title.
			String artist = audioItem.getTitle();
			if (artist != null && artist.length() > 0) {
				String albumName = audioItem.getAlbum();
				String trackYear = audioItem.getYear();
				String showName = audioItem.getShowName();

				boolean hasAlbum = (albumName != null && albumName.length() > 0);
				boolean hasYear = (trackYear != null && trackYear.length() > 0);
				boolean hasShow = (showName != null && showName.length() > 0);
				// Commas go only between the parts that are present, so album and show without a
				// year give Song (Best, Morning Show).
				if (hasAlbum || hasYear || hasShow) {
					s = artist + " (";
					if (hasAlbum) {
						s = s + albumName;
						if (hasYear) {
							s = s + ", " + trackYear;
						}
						if (hasShow) {
							s = s + ", " + showName;
						}
					} else {
						if (hasYear) {
							s = s + trackYear;
							if (hasShow) {
								s = s + ", " + showName;
							}
						} else {
							if (hasShow) {
								s = s + showName;
							}
						}
					}
					s = s + ")";
				} else {
					s = artist;
				}
				if (audioItem.shouldShareUri()) {
					if (s.length() > 0) {
						s += " ";
					}
					s = s + audioItem.getUri();
				}
			} else {
				// An item without a title falls back to its URI alone, and the shareable URI is
				// not appended a second time.
				String title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					s = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, s);
	}

	/**
	 * Starts SetRingtoneService for the track at a playlist index, after a chain of checks that
	 * each end in an explanatory toast. Storage must be mounted, a playlist and an item must
	 * exist, the item must not be a live stream, and a ringtone also needs a phone-capable device,
	 * while notification and alarm sounds skip that check. ringtoneType must be one of the three
	 * types getSoundTypeName accepts, because it throws for any other type when a toast needs the
	 * type name.
	 */
	private void setAsSound(int position, int ringtoneType) {

		// Is external storage mounted?
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			// Is there a playlist?
			Playlist pList = playlist;
			if (pList != null) {

				// Can we get the AudioItem?
				AudioItem item = (pList.isValidIndex(position))
						? pList.getItem(position) : null;
				if (item != null) {

					// Is it a stream?
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(
								R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();

					} else {

						// Are we running on a wifi-only device, and is it being set as a Ringtone?
						if (isPhoneCapable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {

							// All's well--start the service
							Intent setRingtoneIntent
								= new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra(
									"com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra(
									"com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							setRingtoneIntent.putExtra(
									"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(setRingtoneIntent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
										.show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the list adapter on the first call and afterwards only swaps its playlist. It then
	 * scrolls to the row and pixel offset that savePlaybackState stored, or 0 and 0 on a first
	 * run. A pending needsRefresh starts track 0 when the service reports idle, and the flag is
	 * cleared whenever both a playlist and the service exist, whether or not playback started.
	 * Does nothing when lv is null.
	 */
	void bindPlaylistAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio5674));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(SAVED_LIST_INDEX, 0);
				int listTop = prefs.getInt(SAVED_LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Start the first track if that was requested and the service isn't already busy
			// with this playlist
			if (needsRefresh && playlist != null && audioService != null) {
				boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() ||
						(audioService.isIdle() && !isThisPlaylist)) {
					playTrackAt(0);
				}
				needsRefresh = false;
			}
		}
	}

	/**
	 * Clears the fetch state first, so a later onSaveInstanceState no longer saves the item as in
	 * progress. It then hands the item and metadata to StartPlaybackRunnable on the UI thread.
	 */
	void postTrackInfo(final AudioItem item, final ShoutcastMetadata result) {
		metadataTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new StartPlaybackRunnable(this, item, result));
		}
	}

	/**
	 * Fills the track info fields from the item and, if available, its Shoutcast metadata.
	 */
	void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		// A result that is the same object as ShoutcastMetadata.empty() is treated like having no
		// metadata.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// The stream's song title goes two line breaks below the item title; for example, item
			// Station and song Tune give Station, an empty line, then Tune.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online or offline, then current and unique listeners, peak
			// listeners, maximum listeners and bitrate. Any nonzero status counts as online.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those sections. The
		// description comes from the item in both branches.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which can be a
	 * different object. It then stores the mode's name under PLAYLIST_MODE, so getShuffleMode
	 * returns it from then on. A toast appears only for non-empty text, and the menu callers pass
	 * null.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String infoText) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
		}

		Playlist pList = (audioService != null)
				? audioService.getPlaylist() : null;

		if (pList != null) {
			pList.setPlaylistMode(shuffleMode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}

		if (infoText != null && infoText.length() > 0) {
			showToast(infoText);
		}
	}

	/**
	 * Follows the same pattern as setShuffleMode, except that the service is told directly instead
	 * of through its playlist. onClick picks the next repeat mode from the activity playlist's
	 * current mode, so that playlist must be updated here as well.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when isPlaying is true and the
	 * service is playing this playlist, so playback of another playlist leaves the play button
	 * showing. The buttons are looked up once and then cached.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean shouldShowPause = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (shouldShowPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (shouldShowPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the given URI has already been downloaded to the audio cache.
	 */
	boolean isCached(String uri) {
		// A null or empty URI, or a missing cache service, counts as not cached.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null URL is never new. Any other URL is new when it differs from lastUrl, including when
	 * lastUrl is null.
	 */
	boolean hasNewUrl(String url) {
		return url != null && !url.equals(lastUrl);
	}

	/**
	 * Moves the playlist cursor to index, pushes the playlist to the service and sends the play
	 * intent with TRACK_INDEX. A list adapter must be set, because its item at index is checked
	 * before anything is sent.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setAutoResume(false);

			// Set playback position to the beginning of the selected track and begin playback
			Intent intent = new Intent(audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", index);
			startService(intent);

			// Clearing the cached title view makes refreshPlaybackUi look it up again and rewrite
			// the title from the service.
			trackTitleView = null;
			// When not yet connected, the play intent is also used to bind; otherwise the controls
			// are refreshed at once.
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Makes the service use the given playlist, keeping the currently playing track selected
	 * when the service already plays an equivalent playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// This compares against the activity's current playlist field, not newPlaylist. If
				// they differ and newPlaylist is a different playlist from the service's, the
				// method returns without touching the service.
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's own index is kept while it still points at the item being
					// played; for example, index 3 on that item gives newPlaylist index 3.
					// Otherwise the item is looked up in newPlaylist by item and then by URI, and
					// -1 leaves newPlaylist's index unchanged.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSameItem(
							servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {

						// Look up the currently playing track in the new playlist
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							trackIndex = newPlaylist.indexOf(currentTrack);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}

					// Seek to that spot in the list
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist takes over the service's player state whether or not its index
				// was adjusted.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, which hands it newPlaylist without
			// any index matching.
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
		}
	}

	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display strings; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String soundType;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundType = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundType = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundType = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return soundType;
	}

	void setCurrentTimeText(String timeStr) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeStr);
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the receivers' no_track checks and
	 * the saved instance state follow the latest title.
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

	/**
	 * Requests the playlist to be expanded by the playlist manager service. The result is
	 * delivered as a broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev130378.app167669.Radio5674.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio5674_PlaylistManager.class);

		// The manager gets an empty named playlist along with the IDs of the four resource arrays
		// to fill it from, and is told to save to PLAYLIST_FILENAME afterwards. If the builder
		// returns null, the current playlist is rebound instead.
		Playlist newPlaylist
				= new PlaylistBuilder(this)
			.setName("Radio5674/radio_playlist_167669_130378_5674")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			// The intent carries no playlist, so the static holder must be set before
			// startService.
			Radio5674_PlaylistManager.setPlaylist(newPlaylist);

			intent.putExtra(
					"com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio5674_track_files);
			intent.putExtra(
					"com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio5674_track_titles);
			intent.putExtra(
					"com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio5674_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio5674_track_types);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindPlaylistAdapter(getListView());
		}
	}

	/**
	 * The saved preference wins, then the activity playlist's mode, then the service's, and
	 * finally SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf throw.
	 */
	final PlaylistMode getShuffleMode() {
		String saved = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE).getString(PLAYLIST_MODE, null);
		PlaylistMode shuffleMode = saved != null ? PlaylistMode.valueOf(saved) : null;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlaylistMode();
			} else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and its top pixel offset; for example, row 12 scrolled 30
	 * pixels above the list top gives 12 and -30, which setSelectionFromTop later restores. The
	 * player state and current index are added when a playlist exists.
	 */
	private void savePlaybackState() {
		int lastListIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int lastListTop = topView == null ? 0 : topView.getTop();

		// Store the current list index and top pixel offset.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(SAVED_LIST_INDEX, lastListIndex);
				editor.putInt(SAVED_LIST_TOP, lastListTop);

				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(TRACK_NUMBER, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * A gate used across this screen: it is false when either side is missing, so service commands
	 * and broadcasts affect this screen only for its own playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null &&
				playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stops the blinking of the current time and makes it visible again.
	 */
	void stopTimeBlink() {
		// Skipped entirely while currentTimeView is null, for example before the first
		// setCurrentTimeText call.
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true unless the device has no telephony radio.
	 */
	private boolean isPhoneCapable() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as capable.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Prefers the service's now-playing text, skipped when it equals no_track, and adds the
	 * current item's URI when that item should be shared. Without a current service track it uses
	 * the activity playlist's current item through buildNowPlayingText. If the text is still
	 * empty, it shares listening_to with the app title.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Before the options menu exists refreshItem is null, so the request is parked in showProgress
	 * for onCreateOptionsMenu to apply.
	 */
	private void showRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgress = false;
		} else {
			showProgress = true;
		}
	}

	/**
	 * Resets the seek bar and the current time.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Also drops any parked request, so a menu created later does not show the spinner.
	 */
	final void hideRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		showProgress = false;
	}

	/**
	 * Does nothing unless the service is playing this playlist. The title is written only when the
	 * cached title view has been cleared by playTrackAt or onStop, so a title set from a broadcast
	 * is not overwritten. A position of -1 shows 0:00, and progressUpdater is posted once, one
	 * second ahead, only while playing.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTimeText(TimeFormat.format(position));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Hands the current playlist over through the static setter before starting the SAVE request,
	 * just as expandPlaylist does.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio5674.PlaylistManager.action.SAVE",
				null,
				this,
				Radio5674_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio5674_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The service plays no cached copies for this screen.
	 */
	static boolean usesAudioCache() {
		return false;
	}

	/**
	 * Makes the current time blink while playback is paused.
	 */
	void startTimeBlink() {
		if (progressTicker != null) {
			progressTicker.startBlinking();
		}
	}

	/**
	 * Requests the playlist to be loaded by the playlist manager service. The result is
	 * delivered as a broadcast.
	 */
	private void requestPlaylistLoad(long ageLimit) {
		// ageLimit is in milliseconds. onCreate passes 24 * 3600 * 1000 = 86,400,000, one day,
		// unless track info is shown or being fetched, in which case it passes 0. The answer is
		// handled by Radio5674$PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent(
						"com.mivorio.dev130378.app167669.Radio5674.PlaylistManager.action.LOAD",
						null,
						this,
						Radio5674_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play always pushes the activity's playlist to the service and starts at its
					// current index, or at 0 without a playlist. PLAYER_TYPE 3 is the same value
					// onStart sends.
					audioService.setPlaylist(playlist);
					audioService.prepare();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					playIntent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing another playlist, previous and next only move the
				// activity playlist's cursor and refresh the rows, without starting playback.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when there
				// is no playlist.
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
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed;
		int itemId = item.getItemId();
		// Menu item IDs are list positions and group IDs choose the action, both assigned in
		// onCreateContextMenu. An ID of -1 carries no position and goes to the superclass.
		if (itemId != -1) {
			// For example, position 2 with offset 0 gives track 2.
			int trackIndex = playlistOffset + itemId;
			switch (item.getGroupId()) {
			// Groups 1 and 2 are RingtoneManager's ringtone and notification types. Group 3 is the
			// alarm entry and is converted to TYPE_ALARM here.
			case RingtoneManager.TYPE_RINGTONE:
				if (canSetRingtone) {
					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				if (canSetNotificationSound) {
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (canSetAlarmSound) {
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Share builds its text from the chosen item rather than the one playing.
			case 4:
				if (canShare) {
					Intent shareIntent = null;

					Playlist pList = playlist;
					if (pList != null) {

						// Can we get the AudioItem?
						AudioItem audioItem = pList.getItem(trackIndex);
						if (audioItem != null) {
							String text = buildNowPlayingText(audioItem);

							if (text.length() == 0) {
								text = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				// This only records the item and opens the progress dialog; onPrepareDialog then
				// starts the actual fetch.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(GET_TRACK_INFO_DIALOG_ID);
					}
				}
				break;

			case 11:
				if (playlist != null) {
					AudioItem item11 = playlist.getItem(trackIndex);
					// Downloads apply only to cacheable, non-live items. Group 11 asks for
					// autoplay and group 12 does not; both use the bound cache service when
					// present and an intent otherwise.
					if (item11 != null && item11.isCacheable() && !item11.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item11.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", item11.getUri());
							intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item12 = playlist.getItem(trackIndex);
					if (item12 != null && item12.isCacheable() && !item12.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item12.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", item12.getUri());
							intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				// Cancelling needs the bound cache service and has no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem item13 = playlist.getItem(trackIndex);
					if (item13 != null) {
						audioCacheService.cancelDownload(item13.getUri());
					}
				}
				break;

			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrackAt(trackIndex);
				break;

			case 15:
				playTrackAt(trackIndex);
				break;

			case 16:
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service is playing.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(trackIndex)) {
					audioService.prepare();
					audioService.setAutoResume(false);
					startService(new Intent(
							audioService.getPauseAction(),
							null, this,
							audioService.getClass()));
				}
				break;

			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(trackIndex)) {
					audioService.prepare();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;

			case 18:
				// Rewinds the service when the row is its current track, and zeroes the cached
				// progress for the row's URI when the cache service is bound. The rows are
				// refreshed only when something changed.
				if (audioService != null && playlist != null) {
					boolean updated;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex)) {
						audioService.prepare();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
						}
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
						updated = true;
					} else {
						updated = false;
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				if (playlist != null) {

					// Get the AudioItem to which the menu refers
					AudioItem item19 = playlist.getItem(trackIndex);

					if (item19 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item19.getUri());
						} else {

							// Without a bound cache service, ask it to delete the file via an intent
							Intent intent = new Intent(
									"com.mivorio.dev130378.app167669.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", item19.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				// Unknown groups return the superclass result directly instead of being marked
				// consumed.
				return super.onContextItemSelected(item);
			}
			consumed = true;
		} else {
			consumed = super.onContextItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up content view
		setContentView(R.layout.audio_list);

		// Inflate control overlay
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The controls come from a ViewStub; passing NO_ID to setInflatedId keeps the inflated
		// layout's own ID.
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) v.findViewById(R.id.track_title);
				if (tv != null) {
					// parseColor throws IllegalArgumentException for a malformed string, and the
					// default color then stays.
					try {
						tv.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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

		// Resolved only once; a value that is already set is kept.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, sButtonGridStyle.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			frost.setBackgroundColor(0x7f333333);
		}

		boolean gettingTrackInfo;
		// After recreation, the dialog, status and refresh state come back from the bundle. A
		// saved trackInfoItem means a fetch was in progress.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastUrl = savedInstanceState.getString(LAST_BAD7_HTML);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// True when a fetch was in progress or the dialog was showing; it is used only to
			// choose the playlist age limit below.
			gettingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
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
			showProgress = savedInstanceState.getBoolean(SHOW_PROGRESS);
			refreshActionPending = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
		} else {
			gettingTrackInfo = false;
		}

		needsRefresh = false;

		// While the manager is idle, expandable playlists are loaded from its file and get the
		// refresh item. Fixed playlists are built straight from the four resource arrays and bound
		// at once.
		if (!Radio5674_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio5674_track_types,
					R.array.Radio5674_track_files);
			if (playlistExpandable) {
				refreshActionPending = true;
				// The limit is 0 instead of one day while track info is involved.
				requestPlaylistLoad(!showingTrackInfo && !gettingTrackInfo ? 24 * 3600 * 1000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this).setName("Radio5674/radio_playlist_167669_130378_5674")
								.setTracks(this,
										R.array.Radio5674_track_files,
										R.array.Radio5674_track_titles,
										R.array.Radio5674_track_descriptions,
										R.array.Radio5674_track_types)
								.setSource(PlaylistSource.AUTOMATIC)
								.setPlaylistMode(getShuffleMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwner(getClass().getName())
								.build();
				bindPlaylistAdapter(lv);
			}
		} else {
			// While the manager is busy, its broadcast will deliver the playlist. A fresh start
			// only decides whether to offer the refresh item, and a running expansion shows the
			// spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio5674_track_types,
						R.array.Radio5674_track_files);
				refreshActionPending = playlistExpandable;
			}
			if (Radio5674_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		// Let the volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		EulaChecker.showEula(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			// Stored as the starting rotation.
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Each entry is added with the list position as its ID and the action as its group, which
		// onContextItemSelected turns back into a playlist index and an action. No entries are
		// added for an invalid index.
		int trackNumber = info.position + playlistOffset;

		Playlist pList = playlist;
		if (pList != null && pList.isValidIndex(trackNumber)) {

			// Only attach the title if we can get an AudioItem
			AudioItem item = pList.getItem(trackNumber);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also requires a phone-capable device.
			if (canSetRingtone && isPhoneCapable()) {
				menu.add(RingtoneManager.TYPE_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (canSetNotificationSound) {
				menu.add(RingtoneManager.TYPE_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarmSound) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog 0 comes from DialogFactory. The track-info dialog stores its inflated view in
		// trackInfoView for onPrepareDialog to fill. The progress dialog is indeterminate and gets
		// CancelTaskOnCancelListener as its cancel listener.
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;

		case TRACK_INFO_DIALOG_ID:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
							android.R.string.ok,
							new DialogClickListener3(this))
					.setOnCancelListener(new DialogCancelListener3(this))
					.create();
			break;

		case GET_TRACK_INFO_DIALOG_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(
					new CancelTaskOnCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Set up a share action
		if (showShareAction) {
			// The share provider gets an intent built now, so it describes the track that is
			// current when the menu is created.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider =
						(ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Only playlists that can be expanded get a refresh button.
		if (refreshActionPending) {
			refreshItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is shown now that refreshItem is set.
			if (showProgress) {
				showRefreshSpinner();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any metadata fetch, drops the track-info item and the service reference, and
		// detaches the album art drawables from their view.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService lastAudioService = audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes, which only a negative offset could produce, are ignored.
		int interiorPosition
			= position + playlistOffset;
		if (interiorPosition >= 0) {
			playTrackAt(interiorPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// consumed decides whether ActionBarHelper and the superclass still see the item. Refresh
		// saves the scroll position before asking for a fresh expansion.
		boolean consumed = false;

		switch (item.getItemId()) {

		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			consumed = true;
			break;

		case R.id.refresh:

			// Save anything that's interesting
			savePlaybackState();

			// Go get the freshest tracks
			expandPlaylist();

			consumed = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			consumed = true;
			break;

		case R.id.shuffle_mode_on:
			// Shuffle items don't mark the event consumed, so it still reaches ActionBarHelper and super.
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;

		// The repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
			break;

		// This item always shows the no_current_track toast.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			consumed = true;
			break;

		default:
			break;
		}

		return consumed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position and player state are saved on every pause, so bindPlaylistAdapter
		// can restore the scroll position.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case TRACK_INFO_DIALOG_ID:
			// Each section (artist, album, year, Shoutcast, description) is shown with its text
			// when its field is non-empty. Otherwise it is hidden together with its heading and
			// divider.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// Restore the saved scroll position once the layout is done
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
			break;

		case GET_TRACK_INFO_DIALOG_ID:
			// Opening the progress dialog starts one of three fetches, chosen by the item's type,
			// and each result comes back through a listener object. Every path that cannot fetch
			// posts a runnable to the UI thread instead.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// A live stream whose URI equals lastUrl gets empty metadata at once instead
					// of a new fetch.
					if (hasNewUrl(item.getUri())) {
						trackInfoItem = item;
						PlaybackResultListener listener = new PlaybackResultListener(this, item);
						MetadataTask4 task = new MetadataTask4(listener);
						metadataTask = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, ShoutcastMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					TrackInfoCallback listener = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						metadataTask = task;
						try {
							String filename = item.getUri();
							// For example, folder X and file a.mp3 give X/a.mp3, while a null or
							// empty folder uses the file name alone.
							String folder = playlist != null ? playlist.getFolder() : "Radio5674/radio_playlist_167669_130378_5674";
							String path = (folder != null && !"".equals(folder))
									? folder + "/" + filename : filename;
							task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						} catch (IOException ex) {
							// An unreadable asset clears the fetch state and posts
							// ShowTrackInfoRunnable with the item and no metadata.
							ex.printStackTrace();
							metadataTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable(this, item));
							}
						}
					} else {
						MetadataTask2 remoteTask = new MetadataTask2(listener);
						metadataTask = remoteTask;
						remoteTask.execute(new String[] {item.getUri()});
					}
				}
			} else if (handler != null) {
				// There is no item to look up.
				handler.post(new UnableToGetInfoRunnable(this));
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
		// For expandable playlists the manager's last status decides what happens. An expanded
		// playlist is expanded again, a saved one is reloaded with the one-day age limit, and any
		// other status does nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio5674_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(24 * 3600 * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume applies it to the list view.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here and cleared again in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in listState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}

		outState.putString(LAST_BAD7_HTML, lastUrl);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			// The dialog's scroll offset is read from the live view so it can be restored after
			// recreation.
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(SHOW_PROGRESS, showProgress);
		outState.putBoolean(NEED_REFRESH_ACTION, refreshActionPending);
		outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// The player type is read again from preferences on every start.
		playerType = PodcastPreferences.getPlaybackMode(this);

		// Both services are bound together, once per start; serviceBinding blocks a second bind
		// while the first one is pending.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null, and onStop sets the fields
		// back to null, so every start registers them again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio5674$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio5674$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev130378.app167669.Radio5674.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5674.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5674.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5674.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5674.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio5674$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the controls up to date, because broadcasts sent while the screen was stopped
		// were not received.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Save the playlist unless it's being saved or expanded
		if (playlistExpandable && !Radio5674_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}
		// Unbinds when connected or binding and resets both flags, so the next onStart binds again.
		if (serviceConnected || serviceBinding) {
			unbindService(playbackConnection);
			unbindService(cacheConnection);
			serviceConnected = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached views are cleared so the next refresh finds them again, and hiding the
		// spinner also resets showProgress.
		trackTitleView = null;
		seekBar = null;

		hideRefreshSpinner();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
