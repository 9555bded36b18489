/*
 * Shows a radio playlist in a list with play, pause and stop controls, and drives playback through
 * a bound AudioService and downloads through a bound AudioCacheService. The playlist is either
 * built straight from resource arrays or, when it can be expanded, loaded or expanded by the
 * Radio5671_PlaylistManager service; the result comes back by broadcast and is read through that
 * manager's static current playlist. onStart binds both services and registers three broadcast
 * receivers, and onStop saves the playlist, unbinds and unregisters them, so the two calls must
 * stay paired. Track details are fetched while progress dialog 3 is shown, stored in the trackInfo
 * fields and shown in dialog 2. Most UI state is kept in fields that are written to the saved
 * instance state and read back in onCreate.
 */
package com.mivorio.dev130378.app167669;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

/**
 * List activity that keeps its UI in step with the audio service's state. Context menu item ids
 * carry the list row position, which listOffset turns into a playlist index, and dialog ids 0, 2
 * and 3 select the dialogs built in onCreateDialog.
 */
public class Radio5671 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sAllowFlag = true;
	/**
	 * Static helper shared by every instance; onCreate asks it, under the key "button_grid",
	 * whether the action bar home button acts as "up".
	 */
	private static HomeAsUpHelper sButtonGrid = new HomeAsUpHelper();

	/**
	 * -1 means "not yet resolved"; onCreate looks the theme up once, and the value is then used
	 * for the action bar theme and for the fallback share title.
	 */
	int themeId = -1;
	/**
	 * Playlist shown in the list; PlaylistManagerReceiver replaces it with the manager's playlist
	 * after a load or an expand.
	 */
	Playlist playlist;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * Captured in onCreateOptionsMenu only when the refresh action is kept; while it is null,
	 * showRefreshProgress records the request in startProgress instead.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Decides whether onStop saves the playlist and onRestart reloads it; kept across recreation
	 * under "PlaylistIsExpandable".
	 */
	private boolean playlistExpandable;
	/**
	 * List scroll state saved in onSaveInstanceState and applied once in onResume, which then
	 * clears it so a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging;
	private boolean notificationAllowed = false;
	private boolean shareAllowed = true;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Cleared in onCreate; when true, setupList starts track 0 once the service reports idle, then
	 * clears it again.
	 */
	boolean restorePending;
	/**
	 * True while the track info dialog is up; restored from "ShowingTrackInfo", it gates filling
	 * dialog 2 and makes onCreate load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Created with the activity, so runnables posted here by showItemInfo and the metadata error
	 * path run on the activity's thread.
	 */
	private final Handler uiHandler = new Handler();
	ControlsHelper controlsHelper = new ControlsHelper(new ControlsCallback(this));
	/**
	 * Compared by isNewTitle with a live stream's uri to decide whether to fetch metadata again;
	 * volatile makes a write from any thread visible to that check. Saved under "LastBad7Html".
	 */
	volatile String lastHtml;
	/**
	 * Metadata task started by onPrepareDialog for dialog 3; cancelled in onDestroy and cleared by
	 * showItemInfo.
	 */
	TrackInfoTask2 currentTask;
	/**
	 * Item whose details are being fetched; set before showDialog(3) and saved under
	 * "GettingTrackInfo", so its presence on restore means a fetch was under way.
	 */
	AudioItem currentItem;
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * Posted by updatePlaybackUi one second after each refresh while the service is playing.
	 */
	Runnable positionUpdater = new PositionUpdater(this);

	/**
	 * Cancelled and cleared in onStop.
	 */
	private TrackInfoTask2 refreshTask;

	/**
	 * Content view of dialog 2, inflated in onCreateDialog; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the description area, saved with the instance state and restored through
	 * TrackInfoScrollRunnable.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing so it can be
	 * saved under "StatusText" and compared with the no_track string.
	 */
	String statusText;
	/**
	 * Added to every list row position to get a playlist index; at its default of 0 the two are
	 * equal.
	 */
	private int listOffset;

	/**
	 * Whether the options menu keeps the refresh item; set when the playlist is expandable and
	 * saved under "NeedRefreshAction".
	 */
	private boolean needRefreshAction;

	/**
	 * While false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean shareEnabled = false;
	private TextView trackTitleView;
	private ImageView frostingImage;
	/**
	 * Display rotation read in onCreate; stays -1 if no default display is returned.
	 */
	private int lastRotation = -1;

	private AudioServiceReceiver audioServiceReceiver;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * Pending request to show refresh progress, applied by onCreateOptionsMenu once the refresh
	 * item exists.
	 */
	private boolean startProgress;

	private boolean ringtoneAllowed = false;
	private boolean alarmAllowed = false;

	/**
	 * Service handle cleared in onDestroy; almost every use checks it for null first, because the
	 * activity works before the connection is made.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	boolean trackInfoAllowed = false;
	private Toast toast = null;
	/**
	 * serviceConnected and bindRequested together keep onStart from binding twice and tell onStop
	 * whether there is anything to unbind.
	 */
	boolean serviceBound;
	boolean serviceConnected = false;
	private boolean bindRequested = false;

	TrackInfoTask pendingTask;

	private ServiceConnection audioConnection = new PlayerServiceConnectionB(
			this);

	private ServiceConnection cacheConnection = new Radio5671_CacheServiceConnection(
			this);

	/**
	 * Static wrapper so the static nested receiver can format positions the same way as
	 * TimeFormat.format.
	 */
	private static String formatTime(int time) {
		return TimeFormat.format(time);
	}

	/**
	 * Applies the repeat mode to the service and to the local playlist, then saves its enum name
	 * under "REPEAT_MODE". A toast appears only for a non-empty label, so the options menu, which
	 * passes null, changes the mode silently.
	 */
	private void setRepeatMode(RepeatMode mode, String label) {
		if (audioService != null)
			audioService.setRepeatMode(mode);

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Same preferences file that setPlaylistMode writes and getPlaylistMode reads; commit()
		// writes it before returning.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.mivorio.dev130378.app167669.AudioActivity",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (label != null && label.length() > 0)
			showToast(label);
	}

	/**
	 * Updates both the local playlist and the service's playlist, which may be a different object,
	 * then saves the name under "PLAYLIST_MODE", which getPlaylistMode reads before any other
	 * source.
	 */
	private void setPlaylistMode(PlaylistMode mode, String label) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist audioPlaylist = (audioService != null) ? audioService
				.getPlaylist() : null;

		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.mivorio.dev130378.app167669.AudioActivity",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (label != null && label.length() > 0)
			showToast(label);
	}

	/**
	 * Reuses one Toast, so quick repeated presses replace the shown text instead of queueing a
	 * toast for each press.
	 */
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * A null title never counts as new; any other value is new unless it equals lastHtml.
	 */
	boolean isNewTitle(String title) {
		return title != null && !title.equals(lastHtml);
	}

	private static boolean isSeekable() {
		return false;
	}

	static boolean showsElapsedTime() {
		return true;
	}

	private static boolean showsNowPlayingText() {
		return true;
	}

	static boolean supportsCaching() {
		return false;
	}

	private static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * True only with a bound cache service and a non-empty uri whose cache file path from the
	 * service exists on disk.
	 */
	private boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Builds share text from a playlist item: the title, then the non-empty album, composer and
	 * conductor in parentheses joined by ", ", then a space and the uri when the item asks for its
	 * uri to be shared. For title "Song", no album, composer "C" and conductor "D" the text is
	 * "Song (C, D)". An item without a title uses its uri, or "" when that is empty too, and the
	 * result is always wrapped in the listening_to string.
	 */
	private String buildItemTitle(AudioItem item) {
		String itemTitle = "";
		if (item != null) {
			itemTitle = item.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				String albumTitle = item.getAlbum();
				String composer = item.getComposer();
				String conductor = item
						.getConductor();

				boolean hasAlbum = (albumTitle != null && albumTitle
						.length() > 0);
				boolean hasComposer = (composer != null && composer
						.length() > 0);
				boolean hasConductor = (conductor != null && conductor
						.length() > 0);

				if (hasAlbum || hasComposer || hasConductor) {
					itemTitle = itemTitle + " (";
					if (hasAlbum) {
						itemTitle = itemTitle + albumTitle;
						if (hasComposer) {
							itemTitle = itemTitle + ", "
									+ composer;
						}
						if (hasConductor) {
							itemTitle = itemTitle + ", "
									+ conductor;
						}
					} else {
						if (hasComposer) {
							itemTitle = itemTitle + composer;
							if (hasConductor) {
								itemTitle = itemTitle + ", "
										+ conductor;
							}
						} else {
							if (hasConductor) {
								itemTitle = itemTitle + conductor;
							}
						}
					}

					itemTitle = itemTitle + ")";
				}

				if (item.shouldShareUri()) {
					// append the item's uri
					if (itemTitle.length() > 0) {
						itemTitle = itemTitle + " ";
					}
					itemTitle = itemTitle + item.getUri();
				}

			} else {
				// Title missing: fall back to the uri, and to "" when the uri is null or empty.
				itemTitle = item.getUri();
				if (itemTitle != null && itemTitle.length() > 0) {
					itemTitle = item.getUri();
				} else {
					itemTitle = "";
				}
			}
		}

		return getString(
				com.mivorio.dev130378.app167669.R.string.listening_to,
				itemTitle);
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException, and the callers here pass only those three.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(com.mivorio.dev130378.app167669.R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(com.mivorio.dev130378.app167669.R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(com.mivorio.dev130378.app167669.R.string.alarm_sound);
		}

		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Looks the time view up lazily and keeps it; does nothing if the layout has no such view.
	 */
	void setTimeText(String time) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(com.mivorio.dev130378.app167669.R.id.time_current);

		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Records the text in statusText before looking up the view, so the value survives even when
	 * the view cannot be found.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(com.mivorio.dev130378.app167669.R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The pause button shows only when the service is playing this activity's playlist; otherwise
	 * play shows. Exactly one of the two is visible after each call.
	 */
	private void updatePlayButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(com.mivorio.dev130378.app167669.R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(com.mivorio.dev130378.app167669.R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when both the service and the playlist exist and the service holds the same
	 * playlist, as judged by isSamePlaylist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager is treated as having telephony; only PHONE_TYPE_NONE counts as a
	 * device without a phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Moves the playlist cursor, hands the playlist to the service and sends the play action with
	 * TRACK_INDEX. It then binds if no connection exists yet, or refreshes the controls right away
	 * if one does.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem) getListAdapter().getItem(index) != null
				&& audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX",
					index);
			startService(intent);
			// Clearing the cached view makes updatePlaybackUi fetch the new now-playing text,
			// since it sets the title only when this field is null.
			trackTitleView = null;
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, audioConnection, 1);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for the ringtone type, the device has telephony. Each failure
	 * shows its own toast; on success SetRingtoneService gets the item, the playlist folder and
	 * the type.
	 */
	private void setAsRingtone(int position, int type) {
		String state = Environment
				.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = (playlist.isValidIndex(position)) ? playlist
						.getItem(position) : null;
				if (audioItem != null) {
					boolean isLiveStream = audioItem.getSource()
							.isLiveStream();
					if (isLiveStream) {
						String msg = getString(
								com.mivorio.dev130378.app167669.R.string.unable_to_set_live_stream,
								ringtoneTypeName(type));
						Toast.makeText(this, msg,
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								com.mivorio.dev130378.app167669.R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent serviceIntent = new Intent(this,
								SetRingtoneService.class);
						serviceIntent
								.putExtra(
										"com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM",
										audioItem);
						serviceIntent
								.putExtra(
										"com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER",
										playlist.getFolder());
						serviceIntent.putExtra(
								"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(serviceIntent);
					}
				} else {
					Toast.makeText(
							this,
							com.mivorio.dev130378.app167669.R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						com.mivorio.dev130378.app167669.R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String msg = getString(
					com.mivorio.dev130378.app167669.R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handles the control buttons by view id; a null view is ignored.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Starts the current playlist index, or index 0 when there is no playlist, through the
			// service's play action.
			if (viewId == com.mivorio.dev130378.app167669.R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.prepare();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE",
							3);
					startService(intent);
				}
			} else if (viewId == com.mivorio.dev130378.app167669.R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == com.mivorio.dev130378.app167669.R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == com.mivorio.dev130378.app167669.R.id.prev) {
				// If the service is playing this playlist it moves to the previous track itself;
				// otherwise only the local cursor moves and the list is redrawn to show it.
				boolean playlistPlaying = isPlayingPlaylist();
				if (playlistPlaying) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(
								this,
								com.mivorio.dev130378.app167669.R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == com.mivorio.dev130378.app167669.R.id.next) {
				boolean playlistPlaying = isPlayingPlaylist();
				if (playlistPlaying) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(
								this,
								com.mivorio.dev130378.app167669.R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == com.mivorio.dev130378.app167669.R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL turns shuffle off, so the button always toggles
				// between the two.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(com.mivorio.dev130378.app167669.R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(com.mivorio.dev130378.app167669.R.string.audio_shuffle_is_off));
				}
			} else if (viewId == com.mivorio.dev130378.app167669.R.id.indicator_repeat_box) {
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again; with no playlist
				// the mode counts as OFF, so the first press selects ONE_TRACK.
				RepeatMode currentMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (currentMode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(com.mivorio.dev130378.app167669.R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(com.mivorio.dev130378.app167669.R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF,
							getString(com.mivorio.dev130378.app167669.R.string.repeat_is_off));
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * The item id is the row position added in onCreateContextMenu and the group id picks the
	 * action. Every known group returns true, even when its action is not allowed or finds no
	 * item, so the event is consumed.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();
		if (position != -1) {
			// Turns the row position back into a playlist index.
			position = position + listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setAsRingtone(position,
							RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;
			case 2:
				if (notificationAllowed) {
					setAsRingtone(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;
			case 3:
				if (alarmAllowed) {
					setAsRingtone(position,
							RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;
			// Shares the built title as plain text through ACTION_SEND; an item that cannot be
			// found shows a toast and no chooser opens.
			case 4:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem == null) {
							Toast.makeText(
									this,
									com.mivorio.dev130378.app167669.R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						} else {
							String itemTitle = buildItemTitle(audioItem);
							// An empty title falls back to the listening_to string filled with the
							// activity title.
							if (itemTitle.length() == 0) {
								itemTitle = getString(
										com.mivorio.dev130378.app167669.R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, itemTitle);
						}
					} else {
						Toast.makeText(this,
								com.mivorio.dev130378.app167669.R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				result = true;
				break;
			// Queues a download without autoplay; non-cacheable items and live streams are
			// skipped. The bound service is used directly, and the intent path passes the same
			// AUTOPLAY value as the third download argument.
			case 12:
				if (playlist != null) {
					AudioItem audioItem = null;
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable()) {
							if (!audioItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(),
											false, false);
								} else {
									// the cache service is not bound, so ask it
									// through an intent
									Intent intent = new Intent(
											"com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.mivorio.dev130378.app167669.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra(
											"com.mivorio.dev130378.app167669.extra.AUTOPLAY",
											false);
									startService(intent);
								}
							}
						}
					}
				}
				result = true;
				break;
			// Same as group 12, but with autoplay true in both paths.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = null;
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable()) {
							if (!audioItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(),
											false, true);
								} else {
									// the cache service is not bound, so ask it
									// through an intent
									Intent intent = new Intent(
											"com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.mivorio.dev130378.app167669.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra(
											"com.mivorio.dev130378.app167669.extra.AUTOPLAY",
											true);
									startService(intent);
								}
							}
						}
					}
				}
				result = true;
				break;
			// Remembers the item and shows progress dialog 3, whose onPrepareDialog starts the
			// metadata fetch for currentItem.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = null;
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						currentItem = audioItem;
						// show the wait dialog
						showDialog(3);
					}
				}

				result = true;
				break;
			// Cancelling works only with a bound cache service; without one nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = null;
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				result = true;
				break;
			// Deletes the cached copy through the bound service, or through a DELETE intent when
			// it is not bound.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = null;
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem
									.getUri());
						} else {
							// the cache service is not bound, so ask it
							// through an intent
							Intent intent = new Intent(
									"com.mivorio.dev130378.app167669.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev130378.app167669.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				result = true;
				break;
			case 14:
				playTrack(position);
				result = true;
				break;
			case 15:
				playTrack(position);
				result = true;
				break;
			// Pauses only when the chosen row is the current track of the playlist the service is
			// playing.
			case 16:
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = (playlist.isSamePlaylist(audioService
							.getPlaylist())) && (playlist.isCurrentIndex(position));
					if (playingPlaylist) {
						audioService.prepare();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}

				result = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = (playlist.isSamePlaylist(audioService
							.getPlaylist())) && (playlist.isCurrentIndex(position));
					if (playingPlaylist) {
						audioService.prepare();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}

				result = true;
				break;
			// Resets the playback position when the row is the current playing track, and resets
			// the cache progress whenever the cache service is bound; the list is redrawn only if
			// at least one of these happened.
			case 18:
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = (playlist.isSamePlaylist(audioService
							.getPlaylist())) && (playlist.isCurrentIndex(position));
					boolean notify = false;
					if (playingPlaylist) {
						audioService.prepare();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						notify = true;
					}
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
						notify = true;
					}
					if (notify) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				result = true;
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

	/**
	 * Refreshes the title, time and buttons only while the service holds this playlist. An
	 * inactive service, or a position of -1, shows "0:00".
	 */
	final void updatePlaybackUi() {
		if (audioService != null) {
			boolean playlistPlaying = isPlayingPlaylist();
			if (playlistPlaying) {
				if (audioService.isActive()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormat.format(position));
					} else {
						setTimeText("0:00");
					}
					boolean playing = audioService.isPlaying();
					if (playing && timeCurrentView != null) {
						// Starts the once-a-second position refresh while playing; it relies on
						// the time view having been found.
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				} else {
					setTimeText("0:00");
				}
				boolean playing = audioService.isPlaying();
				updatePlayButtons(playing);
			}
		}
	}

	/**
	 * Builds the layout and controls first, then restores saved fields, then picks the playlist
	 * source. If the manager is not already loading and the playlist can expand, a load is
	 * requested and the list is set up later by PlaylistManagerReceiver; otherwise the playlist is
	 * built from resources and the list is set up now.
	 */
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		setContentView(com.mivorio.dev130378.app167669.R.layout.audio_list);

		ViewStub viewStub = (ViewStub) findViewById(com.mivorio.dev130378.app167669.R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(com.mivorio.dev130378.app167669.R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id of their own layout root.
			viewStub.setInflatedId(-1);
			View inflatedView = viewStub.inflate();
			if (inflatedView == null) {
				// hide the empty viewstub
				viewStub.setVisibility(View.GONE);
			} else {
				// set text color
				TextView trackTitle = (TextView) inflatedView
						.findViewById(com.mivorio.dev130378.app167669.R.id.track_title);
				if (trackTitle != null) {
					// parseColor throws IllegalArgumentException for a string it cannot parse,
					// which leaves the layout's color in place.
					try {
						trackTitle.setTextColor(Color
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// use default
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(com.mivorio.dev130378.app167669.R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(com.mivorio.dev130378.app167669.R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(com.mivorio.dev130378.app167669.R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// get globals
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		// get action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean showAsHome = sButtonGrid.shouldUseHomeAsUp(
					this, "button_grid");
			ActionBarHelper.setupHomeButton(actionBar, false, showAsHome);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// init list view
		ListView listView = getListView();
		registerForContextMenu(listView);

		View frostingView = findViewById(com.mivorio.dev130378.app167669.R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}

		boolean isShowingTrackInfo = false;
		// Keys read here match those written in onSaveInstanceState.
		if (state != null) {
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");

			lastHtml = state.getString("LastBad7Html");

			currentItem = (AudioItem) state
					.getParcelable("GettingTrackInfo");
			// A saved item means a track info fetch was in progress when the activity was
			// destroyed.
			if (currentItem != null) {
				isShowingTrackInfo = true;
			}

			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoShoutcast = state
					.getString("TrackInfoShoutcast");
			trackInfoDescription = state
					.getString("TrackInfoDescription");
			trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);

			statusText = state.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			// handle refresh state
			startProgress = state.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = state
					.getBoolean("NeedRefreshAction");
			playlistExpandable = state
					.getBoolean("PlaylistIsExpandable");
		}

		// update playlist
		restorePending = false;
		if (!Radio5671_PlaylistManager.isLoading(this)) {
			// See if we can expand the playlist
			playlistExpandable = Playlist
					.isExpandable(this,
							com.mivorio.dev130378.app167669.R.array.Radio5671_track_types,
							com.mivorio.dev130378.app167669.R.array.Radio5671_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// 86400000 ms is 24 hours; it drops to 0 when track info was showing or being
				// fetched.
				long maxAge = 86400000;
				if (showingTrackInfo || isShowingTrackInfo) {
					maxAge = 0;
				}

				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this).setName("Radio5671/radio_playlist_167669_130378_5671").setTracks(this,
						com.mivorio.dev130378.app167669.R.array.Radio5671_track_files,
						com.mivorio.dev130378.app167669.R.array.Radio5671_track_titles,
						com.mivorio.dev130378.app167669.R.array.Radio5671_track_descriptions,
						com.mivorio.dev130378.app167669.R.array.Radio5671_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				setupList(listView);
			}
		} else {
			// With the manager busy, expandability is recomputed only on a fresh start; after
			// recreation the restored flags are kept.
			if (state == null) {
				playlistExpandable = needRefreshAction = Playlist
						.isExpandable(this,
								com.mivorio.dev130378.app167669.R.array.Radio5671_track_types,
								com.mivorio.dev130378.app167669.R.array.Radio5671_track_files);
			}
			boolean refreshing = Radio5671_PlaylistManager
					.isExpanding(this);
			if (refreshing) {
				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper
				.onCreate(this,
						(LinearLayout) findViewById(com.mivorio.dev130378.app167669.R.id.contentLayout));

		EulaChecker.showEula(this);

		// save the current screen orientation
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

	}

	/**
	 * Adds actions for a valid playlist row. The item id is the raw row position, which
	 * onContextItemSelected shifts by listOffset, and the group ids 6, 1, 2, 3 and 4 select track
	 * info, ringtone, notification, alarm and share. The track info item is added only when the
	 * item exists, and the ringtone item only when the device has telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;

		if (playlist != null) {
			boolean isAudioItem = playlist.isValidIndex(index);
			if (isAudioItem) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(6, info.position,
							0,
							com.mivorio.dev130378.app167669.R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(com.mivorio.dev130378.app167669.R.string.audio_context_menu_title);
				}

				if (ringtoneAllowed) {
					boolean hasTelephony = hasTelephony();
					if (hasTelephony) {
						menu.add(
								1,
								info.position,
								0,
								com.mivorio.dev130378.app167669.R.string.audio_context_menu_ringtone);
					}
				}

				if (notificationAllowed) {
					menu.add(
							2,
							info.position,
							0,
							com.mivorio.dev130378.app167669.R.string.audio_context_menu_notification_sound);
				}

				if (alarmAllowed) {
					menu.add(
							3,
							info.position,
							0,
							com.mivorio.dev130378.app167669.R.string.audio_context_menu_alarm_sound);
				}

				if (shareAllowed) {
					menu.add(
							4,
							info.position,
							0,
							com.mivorio.dev130378.app167669.R.string.audio_context_menu_share);
				}
			}
		}

	}

	/**
	 * Builds dialog 0 from DialogFactory, dialog 3 as an indeterminate progress dialog with a
	 * cancel listener, and dialog 2 as the track info alert whose view is kept in trackInfoView.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog
					.setMessage(getString(com.mivorio.dev130378.app167669.R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new TrackInfoProgressCancelListener(
							this));
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(
					com.mivorio.dev130378.app167669.R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(com.mivorio.dev130378.app167669.R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
							android.R.string.ok,
							new TrackInfoOkListener(
									this))
					.setOnCancelListener(new TrackInfoCancelListener(this));
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Keeps the share item only when sharing is enabled, giving it a share intent built now. Keeps
	 * the refresh item only when needRefreshAction is set, and applies any progress request
	 * deferred in startProgress.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(com.mivorio.dev130378.app167669.R.menu.radio_list_options_menu,
				menu);

		if (shareEnabled) {
			MenuItem shareMenuItem = menu
					.findItem(com.mivorio.dev130378.app167669.R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider
							.setShareHistoryFileName("share_history.xml");

					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(com.mivorio.dev130378.app167669.R.id.share);
		}

		inflater.inflate(com.mivorio.dev130378.app167669.R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu
					.findItem(com.mivorio.dev130378.app167669.R.id.refresh);
			if (startProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(com.mivorio.dev130378.app167669.R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Uses the service's now-playing text when it is non-empty and not the no_track string, adding
	 * the uri when the current item asks for it. Without an active service it uses the playlist's
	 * current item, and when nothing was found it falls back to the activity title.
	 */
	private Intent createShareIntent() {
		StringBuilder stringBuilder = new StringBuilder();

		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null
					&& trackTitle.length() > 0
					&& !trackTitle
							.equals(getString(com.mivorio.dev130378.app167669.R.string.no_track))) {
				String title = getString(
						com.mivorio.dev130378.app167669.R.string.listening_to,
						trackTitle);
				stringBuilder.append(title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				if (stringBuilder.length() > 0) {
					stringBuilder.append(" ");
				}
				String title = audioItem.getUri();
				stringBuilder.append(title);
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			String itemTitle = buildItemTitle(audioItem);
			stringBuilder.append(itemTitle);
		}

		String trackTitle = "";
		if (stringBuilder.length() > 0) {
			trackTitle = stringBuilder.toString();
		} else {
			trackTitle = getString(
					com.mivorio.dev130378.app167669.R.string.listening_to,
					ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return shareIntent;
	}

	/**
	 * Without the refresh item, progress is remembered in startProgress and shown when the menu is
	 * built.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(com.mivorio.dev130378.app167669.R.layout.actionbar_indeterminate_progress);
			startProgress = false;
		} else {
			startProgress = true;
		}
	}

	/**
	 * Clears the deferred flag as well, so a progress request queued before the menu existed is
	 * dropped.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgress = false;
	}

	/**
	 * Saves the first visible row and its pixel offset, which setupList passes to
	 * setSelectionFromTop, along with the playlist's player state and current index.
	 * getPreferences writes the activity's own file, not the AudioActivity file used for the
	 * modes.
	 */
	private void savePreferences() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Creates the adapter only once and later swaps the playlist into it, then restores the saved
	 * scroll position. A pending restore starts track 0 when the service is idle, and
	 * restorePending is cleared either way.
	 */
	private void setupList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this, playlist,
						com.mivorio.dev130378.app167669.R.layout.audio_list_row_radio5671));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// restore the list position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int currentTrack = preferences.getInt(
						"listIndex", 0);
				int currentTop = preferences.getInt("listTop",
						0);
				getListView().setSelectionFromTop(currentTrack,
						currentTop);
			}

			if (restorePending && playlist != null && audioService != null) {
				boolean playlistPlaying = playlist
						.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()) {
					playTrack(0);
				} else {
					if (audioService.isIdle() && !playlistPlaying) {
						playTrack(0);
					}
				}
				restorePending = false;
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the service while keeping its place. When the service's
	 * playlist is not this activity's playlist but is the same playlist as the new one, the
	 * current index is carried over; it is looked up again by item and then by uri when the
	 * service's index does not match its current item. When the service holds an unrelated
	 * playlist the method returns without handing anything over.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSameItem(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentAudioItem = audioService.getCurrentItem();
						if (currentAudioItem != null) {
							index = newPlaylist.indexOf(currentAudioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentAudioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's player state so rows show the right playing indicator.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
		}
	}

	/**
	 * The saved preference wins; without one the mode comes from the local playlist, then from the
	 * service, and otherwise SEQUENTIAL. valueOf throws IllegalArgumentException for a stored name
	 * that is not a constant.
	 */
	final PlaylistMode getPlaylistMode() {
		String saved = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = saved != null ? PlaylistMode.valueOf(saved) : null;

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Asks the manager to load the saved playlist file no older than maxAge ms; the answer arrives
	 * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.mivorio.dev130378.app167669.Radio5671.PlaylistManager.action.LOAD",
				null, this,
				Radio5671_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
				"Radio5671_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Places an empty named playlist in the manager's static slot and sends the resource array ids
	 * for it to fill, asking it to save afterwards. Refresh progress stays visible until
	 * PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING, hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio5671.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Radio5671_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio5671/radio_playlist_167669_130378_5671")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio5671_PlaylistManager
					.setCurrentPlaylist(newPlaylist);

			intent.putExtra(
					"com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID",
					com.mivorio.dev130378.app167669.R.array.Radio5671_track_files);
			intent.putExtra(
					"com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID",
					com.mivorio.dev130378.app167669.R.array.Radio5671_track_titles);
			intent.putExtra(
					"com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					com.mivorio.dev130378.app167669.R.array.Radio5671_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					com.mivorio.dev130378.app167669.R.array.Radio5671_track_types);
			intent.putExtra(
					"com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
					"Radio5671_playlist.json");
			intent.putExtra(
					"com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this,
					com.mivorio.dev130378.app167669.R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// fall back to the current playlist
			setupList(getListView());
		}
	}

	/**
	 * The playlist must be placed in the manager's static slot before the service starts, because
	 * the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev130378.app167669.Radio5671.PlaylistManager.action.SAVE",
				null, this,
				Radio5671_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
				"Radio5671_playlist.json");

		Radio5671_PlaylistManager
				.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Cancels a running metadata task and drops references to the service, the item and the
	 * frosting image.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService audioService = this.audioService;
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}

		currentItem = null;
		this.audioService = null;

		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage
					.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}

	/**
	 * Plays the tapped row shifted by listOffset; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int pos,
			long id) {
		int index = pos + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, pos, id);
	}

	/**
	 * Clears the fetch state first so a later save does not restore a finished fetch, then posts
	 * the result to the UI handler.
	 */
	void showItemInfo(AudioItem audioItem,
			ShoutcastMetadata shoutcastMetadata) {
		currentTask = null;
		currentItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PlaybackStartTaskB(
					this, audioItem,
					shoutcastMetadata));
		}
	}

	/**
	 * Fills the trackInfo fields shown by dialog 2. Real metadata, tested by reference against the
	 * shared empty instance, adds the song title after a blank line, so title "Radio" with song
	 * "X" becomes "Radio", an empty line and "X". It also adds lines for online status (a non-zero
	 * status means online), current and unique listeners, peak, maximum and bitrate. Artist, album
	 * and year are always set to "", so their sections stay hidden.
	 */
	void setTrackInfo(AudioItem audioItem,
			ShoutcastMetadata shoutcastMetadata) {
		if (shoutcastMetadata != null
				&& shoutcastMetadata != ShoutcastMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (shoutcastMetadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator
						+ lineSeparator + shoutcastMetadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(shoutcastMetadata.getStatus() != 0
							? getString(com.mivorio.dev130378.app167669.R.string.metadata_status_online)
							: getString(com.mivorio.dev130378.app167669.R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(com.mivorio.dev130378.app167669.R.string.metadata_current_listeners,
							Integer.valueOf(shoutcastMetadata.getCurrentListeners()),
							Integer.valueOf(shoutcastMetadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(com.mivorio.dev130378.app167669.R.string.metadata_peak_listeners,
							Integer.valueOf(shoutcastMetadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(com.mivorio.dev130378.app167669.R.string.metadata_max_listeners,
							Integer.valueOf(shoutcastMetadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(com.mivorio.dev130378.app167669.R.string.metadata_bitrate,
							Integer.valueOf(shoutcastMetadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Items that leave result false, such as the shuffle entries, also go to ActionBarHelper and
	 * then to super. The repeat entries act only with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case com.mivorio.dev130378.app167669.R.id.refresh:
			// Saves the list position first so setupList can restore it after the expanded
			// playlist arrives.
			savePreferences();
			expandPlaylist();
			result = true;
			break;
		case com.mivorio.dev130378.app167669.R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case com.mivorio.dev130378.app167669.R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case com.mivorio.dev130378.app167669.R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case com.mivorio.dev130378.app167669.R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case com.mivorio.dev130378.app167669.R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case com.mivorio.dev130378.app167669.R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this,
					com.mivorio.dev130378.app167669.R.string.no_current_track,
					Toast.LENGTH_LONG).show();

			result = true;
			break;
		case com.mivorio.dev130378.app167669.R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case com.mivorio.dev130378.app167669.R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		}

		// A handled item returns true without asking ActionBarHelper or super.
		return (result) ? true : ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);

		super.onPause();

		// Saves the list position on every pause, so the next setupList restores it.
		savePreferences();
		configChanging = false;
	}

	/**
	 * For dialog 2, fills the title and shows each section's heading, line and text only when its
	 * value is non-empty; an empty title shows track_has_no_title. For dialog 3, starts the
	 * metadata fetch for currentItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(com.mivorio.dev130378.app167669.R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.artist_text);
				if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.album_heading);
				View albumLine = trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.album_line);
				textView = (TextView) trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.album_text);

				if (trackInfoAlbum != null
						&& trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.year_heading);
				View yearLine = trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.year_line);
				textView = (TextView) trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.year_text);

				if (trackInfoYear != null
						&& trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(com.mivorio.dev130378.app167669.R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(com.mivorio.dev130378.app167669.R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll offset is applied after the text has been
							// laid out.
							scrollView.post(
									new TrackInfoScrollRunnable(this,
									scrollView));
						}

					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// make sure we have the current track
			AudioItem audioItem = currentItem;
			if (audioItem != null) {
				// A live stream is fetched again only when its uri differs from lastHtml;
				// otherwise the empty metadata is shown right away.
				if (audioItem.getSource().isLiveStream()) {
					String nowPlayingTitle = audioItem
							.getUri();
					if (isNewTitle(nowPlayingTitle)) {
						currentItem = audioItem;
						MetadataTaskListener4 listener = new MetadataTaskListener4(
								this, audioItem);
						MetadataTask4 streamTask = new MetadataTask4(
								listener);
						currentTask = streamTask;
						streamTask.execute(audioItem.getUri());
					} else {
						showItemInfo(audioItem,
								ShoutcastMetadata.empty());
					}
				} else {
					currentItem = audioItem;
					AssetMetadataTaskListener listener = new AssetMetadataTaskListener(
							this, audioItem);

					if (audioItem.isAsset()) {
						MetadataTask assetTask = new MetadataTask(listener);
						currentTask = assetTask;
						try {
							String assetPath = audioItem.getUri();
							// Asset paths are relative to the playlist folder, so folder "f" and
							// uri "a.mp3" open "f/a.mp3"; an empty folder leaves the uri
							// unchanged.
							String assetFolder = playlist != null ? playlist
									.getFolder() : "Radio5671/radio_playlist_167669_130378_5671";
							if (assetFolder != null
									&& !"".equals(assetFolder)) {
								assetPath = assetFolder + "/"
										+ assetPath;
							}

							AssetManager assetManager = getAssets();
							AssetFileDescriptor fd1 = assetManager
									.openFd(assetPath);
							assetTask.execute(fd1);
						} catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							currentItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio5671_TrackInfoErrorRunnable(
										this, audioItem));
							}
						}
					} else {
						MetadataTask2 fileTask = new MetadataTask2(
								listener);
						currentTask = fileTask;
						fileTask.execute(audioItem.getUri());
					}
				}
			} else if (uiHandler != null) {
				uiHandler.post(new TrackInfoMissingRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, rereads the manager's status: EXPANDED expands again from
	 * resources, and SAVED reloads the file with a 24 hour max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();

			PlaylistStatus status = Radio5671_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Only held here; onResume applies it after the list has been set up.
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
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the fields that onCreate reads back. The description scroll offset is captured only
	 * while dialog 2 is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (currentItem != null) {
			outState.putParcelable("GettingTrackInfo",
					currentItem);
		}

		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView
					.findViewById(com.mivorio.dev130378.app167669.R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY",
						trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services once, guarded by serviceConnected and bindRequested, and
	 * registers the audio, ringtone and playlist manager receivers if they are not registered yet,
	 * then refreshes the controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		// apply the current theme to the action bar
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// get the playback mode preference
		playerType = PodcastPreferences.getPlaybackMode(this);

		if (!serviceConnected && !bindRequested) {
			// bind to the service to get the player and current playlist
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE",
					3);
			bindService(intent, audioConnection, 0x00000001);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// listen for player events
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// listen for set ringtone events
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// listen for playlist manager broadcasts
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev130378.app167669.Radio5671.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5671.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5671.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver,
						filter);
			}
		}

		updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels the refresh task,
	 * unbinds both services and unregisters all three receivers. The cached title and seek bar
	 * views are dropped so they are looked up again after restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Radio5671_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}

		// Unbinding and resetting bindRequested happen for a connected or requested service.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
			serviceConnected = false;
			bindRequested = false;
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

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	/**
	 * Not registered by onStart, which registers only the other three receivers.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio5671 radio;

		@Override
		public void onReceive(Context contextIn, Intent intent) {
			supportsCaching();
		}
	}

	/**
	 * Ignores every broadcast unless the service is playing this activity's playlist, so another
	 * playlist's events never change these controls.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio5671 radio;

		public AudioServiceReceiver(Radio5671 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context contextIn, Intent intent) {
			String action = intent.getAction();
			boolean playlistPlaying = radio.isPlayingPlaylist();
			if(playlistPlaying) {
				if("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
					intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
					// Enum.valueOf throws if the STATE extra is missing or names no PlayerState.
					PlayerState state = PlayerState.valueOf(stateName);
					switch(state) {
					// A new track is preparing: fetch its title, show pause, stop blinking and
					// reset the seek bar and time to zero.
					case Preparing:
						if(radio.audioService != null)
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						radio.updatePlayButtons(true);
						if(radio.controlsHelper != null) {
							if(radio.timeCurrentView != null) {
								radio.controlsHelper.stopBlinking();
								radio.timeCurrentView.setVisibility(View.VISIBLE);
							}
						}
						if(radio.seekBar != null)
							radio.seekBar.setProgress(0);
						radio.setTimeText("0:00");
						break;
					case Paused:
						radio.updatePlayButtons(false);
						if(radio.controlsHelper != null) {
							radio.controlsHelper.startBlinking();
						}
						break;
					// Finds the seek bar lazily, resets time and buttons, and blanks the title
					// unless it already shows no_track.
					case Stopped:
						if(radio.seekBar == null)
							radio.seekBar = (SeekBar) radio.findViewById(com.mivorio.dev130378.app167669.R.id.seekbar);
						if(radio.seekBar != null)
							radio.seekBar.setProgress(0);
						radio.setTimeText("0:00");
						radio.updatePlayButtons(false);
						if(radio.controlsHelper != null) {
							if(radio.timeCurrentView != null) {
								radio.controlsHelper.stopBlinking();
								radio.timeCurrentView.setVisibility(View.VISIBLE);
							}
						}
						if(radio.statusText != null
								&& !radio.statusText.equals(radio.getString(R.string.no_track)))
							radio.setTrackTitle("");
						break;
					// updatePlaybackUi also restarts the once-a-second position refresh.
					case Playing:
						isSeekable();
						showsElapsedTime();
						radio.updatePlaybackUi();
						radio.updatePlayButtons(true);
						if(radio.controlsHelper != null) {
							if(radio.timeCurrentView != null) {
								radio.controlsHelper.stopBlinking();
								radio.timeCurrentView.setVisibility(View.VISIBLE);
							}
						}
						break;
					default:
						break;
					}

					// Redraws the rows after each state change so the playing indicator follows
					// the service.
					BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
					if(radio.seekBar != null) {
						// A missing SEEK_POSITION extra counts as position 0.
						int savedPosition = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(savedPosition);
						radio.setTimeText(formatTime(savedPosition));
					} else {
						showsElapsedTime();
						int savedPosition = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
						radio.setTimeText(formatTime(savedPosition));
					}
				} else if("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					showsNowPlayingText();
					String title = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
					// An empty text shows no_track; a non-empty text is blanked when the service
					// is stopped and the title shows something other than no_track.
					if(title == null || title.length() == 0) {
						title = radio.getString(R.string.no_track);
					} else {
						if(radio.audioService != null
								&& radio.audioService.getState() == PlayerState.Stopped) {
							if(radio.statusText != null
									&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
								title = "";
							}
						}
					}
					radio.setTrackTitle(title);
				} else if("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)) {
				} else if("com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
					// A broadcast error message replaces the track title; a missing message
					// changes nothing.
					String message = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
					if(message != null) {
						radio.setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Applies playlist manager results to the activity it was created for.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio5671 radio;

		/**
		 * An activity must be passed in.
		 */
		public PlaylistManagerReceiver(Radio5671 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context contextIn, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev130378.app167669.Radio5671.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced: the service either has no playlist or
				// is playing the one this activity showed.
				boolean playlistPlaying = (radio.audioService != null)
						&& (radio.audioService.getPlaylist() == null
								|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

				// getRepeatMode returns OFF, so a loaded playlist always starts with repeat off,
				// while the playlist mode comes from preferences.
				RepeatMode repeatMode = getRepeatMode();
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist savedPlaylist = Radio5671_PlaylistManager.getCurrentPlaylist();
				if (savedPlaylist != null) {
					radio.playlist = savedPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);

					radio.syncServicePlaylist(radio.playlist);

					radio.setupList(radio.getListView());

					// Saves the loaded playlist straight back through the manager.
					radio.savePlaylist();

					if (playlistPlaying) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.prepare();
					}

					isSeekable();
					showsElapsedTime();
					radio.updatePlaybackUi();
					if ((radio.audioService != null) && radio.isPlayingPlaylist()
							&& (radio.audioService.getState() == PlayerState.Paused)) {
						if (radio.controlsHelper != null) {
							radio.controlsHelper.startBlinking();
						}
					}
					supportsCaching();
				}
			} else if("com.mivorio.dev130378.app167669.Radio5671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so one is built by expanding the resource
				// arrays.
				radio.expandPlaylist();
			} else if("com.mivorio.dev130378.app167669.Radio5671.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playlistPlaying = (radio.audioService != null)
						&& (radio.audioService.getPlaylist() == null
								|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

				RepeatMode repeatMode = getRepeatMode();
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist savedPlaylist = Radio5671_PlaylistManager.getCurrentPlaylist();
				if (savedPlaylist != null) {
					radio.playlist = savedPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);

					radio.syncServicePlaylist(radio.playlist);

					radio.setupList(radio.getListView());

					if (playlistPlaying) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.prepare();
					}

					supportsCaching();
				}

				// Hidden even when the manager has no playlist, so the spinner cannot stay stuck.
				radio.hideRefreshProgress();
			} else if("com.mivorio.dev130378.app167669.Radio5671.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if("com.mivorio.dev130378.app167669.Radio5671.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// Only ERROR_EXPANDING has an effect; valueOf throws for a status name that is
					// not a constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts and
	 * unregistered in onStop.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio5671 radio;

		/**
		 * An activity must be passed in.
		 */
		public SetRingtoneReceiver(Radio5671 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context contextIn, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
