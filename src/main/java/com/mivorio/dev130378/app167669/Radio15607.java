/*
 * Shows a radio station playlist in a list with play, pause and stop controls, and drives playback
 * by sending intents to a bound audio service and an audio cache service. The playlist is either
 * built in memory from string-array resources or, when it is expandable, loaded, expanded and
 * saved by a playlist manager service that reports back through broadcasts. Receivers registered
 * in onStart and removed in onStop feed service state into the title, time text, seek bar and
 * play/pause buttons. The fields playlist and audioService are shared by nearly every method, and
 * list positions plus playlistOffset give playlist indices. Track details come from a progress
 * dialog that starts a metadata task, and the results are then shown in a second dialog.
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
 * The class is its own click listener for the transport buttons, and its nested receivers hold a
 * reference to it so they can update its fields and views directly.
 */
public class Radio15607 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;
	/**
	 * Static, so one helper is shared by every instance; onCreate asks it whether the home button
	 * should act as up for the "button_grid" key.
	 */
	private static HomeAsUpHelper sActionBarHelper = new HomeAsUpHelper();
	private PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask loadTask;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog; onSaveInstanceState reads it from the dialog's
	 * scroll view only while the dialog is showing, and onCreate restores it under
	 * TrackInfoScrollY.
	 */
	int trackInfoScrollY;
	/**
	 * These texts feed the sections of dialog 2 in onPrepareDialog, where an empty or null value
	 * hides that section. applyTrackInfo fills them, and they go through the saved bundle so they
	 * survive recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoImage;
	/**
	 * Item whose details are being fetched; a non-null value is saved as GettingTrackInfo, and on
	 * restore it makes onCreate load the playlist with a zero max age.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running metadata task; onDestroy cancels it, and showTrackInfo clears it once results
	 * arrive.
	 */
	TrackInfoTask2 trackInfoTask;
	/**
	 * Last stream URI recorded for metadata; isNewHtml compares against it, and it round-trips
	 * through the bundle key LastBad7Html. Being volatile, a write made on another thread is
	 * visible to the UI thread.
	 */
	volatile String lastHtml;
	private boolean playlistExpandable;
	/**
	 * When true, the next updateList may start the first track once the service is idle; onCreate
	 * clears it and updateList clears it after use.
	 */
	boolean pendingStateSync;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean configRetained;
	/**
	 * List scroll state taken from the saved bundle; onResume applies it once and then drops it.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show refresh progress that came before the refresh menu item existed;
	 * onCreateOptionsMenu honours it.
	 */
	private boolean showProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices. Nothing in this class assigns it, so it
	 * stays 0 and positions equal indices.
	 */
	private int playlistOffset;
	Playlist playlist;
	TrackInfoTask listUpdateTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	String statusText;
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	boolean playlistPending;
	AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it only in that case.
	 */
	int themeId = -1;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * One toast reused by showToast, so a new message replaces the text on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * serviceBound and binding together stop onStart from binding twice and tell onStop whether
	 * unbinding is needed.
	 */
	boolean serviceBound = false;
	private boolean binding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean hasShareAction = false;
	boolean showNotification = false;
	/**
	 * Created with the activity, so it posts to the thread that built it, normally the UI thread;
	 * metadata results reach the dialogs through it.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * These connection objects receive the bound services. They must be the same instances in
	 * bindService and unbindService, so they are created once per activity.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection(this);
	ControlsHelper loadingIndicator = new ControlsHelper(new ThumbBlinkTask(this));
	Runnable positionUpdater = new ProgressUpdateTask(this);

	/**
	 * Clearing the task and item first marks the fetch as finished, so a later onSaveInstanceState
	 * no longer saves GettingTrackInfo. Showing the result is then posted to the handler rather
	 * than run inline.
	 */
	void showTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new PlayTrackTask(this, item, metadata));
		}
	}

	/**
	 * Builds the dialog texts for a stream. The metadata counts only when it is non-null and is
	 * not the very instance returned by ShoutcastMetadata.empty(), since that check compares
	 * references. For example, item title "Station" with song "Song" gives "Station", two line
	 * separators, then "Song". Artist, album and year are always cleared, so those sections stay
	 * hidden for streams.
	 */
	void applyTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			final String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines joined by the platform line separator: online or offline status from a
			// non-zero status value, current and unique listeners, peak, maximum and bitrate, each
			// formatted from a string resource.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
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
	 * Returns false when the cache service is not bound or the URI is null or empty; otherwise it
	 * checks that the file exists at the path the service gives for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current
	 * track selected when both playlists come from the same source.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist nowPlaying = audioService.getPlaylist();
			if (nowPlaying != null) {
				Playlist.prepare();
				// This compares with this activity's current playlist, not newPlaylist. When the
				// service is playing some other list, the new one is accepted only if it matches
				// that list; otherwise the method returns and the service is left alone.
				if (!nowPlaying.isIdentical(playlist)) {
					if (!nowPlaying.matches(newPlaylist)) {
						return;
					}
					// The service's own index is trusted only when it is set and still points at
					// the item the service reports as current. Otherwise the current item is
					// looked up in the new list, first as an item and then by URI. For example, if
					// the service plays URI X, which sits at index 2 of the new list, the index
					// becomes 2.
					int index = nowPlaying.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(nowPlaying.getItem(index), audioService.getCurrentItem())) {
						final AudioItem token = audioService.getCurrentItem();
						if (token != null) {
							index = newPlaylist.indexOf(token);
							if (index == -1) {
								index = newPlaylist.indexOfUri(token.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or an out-of-range index is not applied, so newPlaylist keeps
					// whatever current index it already had.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Carries the service's player state over so the new list shows the same playing,
				// paused or stopped state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// This also runs when the service had no playlist, and then the new list is handed
			// over without any index matching.
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
		}
	}

	/**
	 * The service plays no cached copies for this screen.
	 */
	static boolean usesAudioCache() {
		return false;
	}

	/**
	 * Does nothing until the time view has been looked up. After blinking stops, the time text is
	 * set visible again, whatever state the blinking left it in.
	 */
	void stopLoadingIndicator() {
		if (loadingIndicator != null && currentTimeView != null) {
			loadingIndicator.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startLoadingIndicator() {
		if (loadingIndicator != null) {
			loadingIndicator.startBlinking();
		}
	}

	/**
	 * Looks up the seek bar lazily because onStop drops the reference. The time text resets to
	 * "0:00" even when no seek bar is found.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper runs before the default back handling, which may finish the
		// activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			// Play first hands this screen's playlist to the service and then sends the play
			// action with the current index, or 0 when no playlist exists, and player type 3.
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(playlist);
					this.audioService.prepare();
					final Intent audio = new Intent(this.audioService.getPlayAction(),
							null, this, this.audioService.getClass());
					int trackIndex = 0;
					if (this.playlist != null) {
						trackIndex = this.playlist.getCurrentIndex();
					}
					audio.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", trackIndex);
					audio.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
					this.startService(audio);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					final Intent audio = new Intent(this.audioService.getPauseAction(), null,
							this, this.audioService.getClass());
					this.startService(audio);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					final Intent audio = new Intent(this.audioService.getStopAction(), null,
							this, this.audioService.getClass());
					this.startService(audio);
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, prev and next go to the service.
				// Otherwise only the local cursor moves and the rows are redrawn, and with no
				// playlist a toast is shown.
				if (this.isPlayingPlaylist()) {
					final Intent audio = new Intent(this.audioService.getPreviousAction(), null,
							this, this.audioService.getClass());
					this.startService(audio);
				} else if (this.playlist != null) {
					this.playlist.previous();
					final BaseAdapter list = (BaseAdapter) this.getListAdapter();
					if (list != null) {
						list.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(Radio15607.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (id == R.id.next) {
				if (this.isPlayingPlaylist()) {
					final Intent audio = new Intent(this.audioService.getNextAction(), null,
							this, this.audioService.getClass());
					this.startService(audio);
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter list = (BaseAdapter) this.getListAdapter();
					if (list != null) {
						list.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(Radio15607.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG);
					toast.show();
				}

			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two modes, and setPlaylistMode shows the on or off
				// message.
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE,
							this.getString(R.string.audio_shuffle_is_on));
				} else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this
							.getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. With no
				// playlist the current mode counts as OFF, so the first tap selects ONE_TRACK.
				final RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
				if (repeatMode == RepeatMode.OFF) {
					this.setRepeatMode(RepeatMode.ONE_TRACK,
							this.getString(R.string.repeating_current_song));
				} else if (repeatMode == RepeatMode.ONE_TRACK) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS,
							this.getString(R.string.repeating_all_songs));
				} else if (repeatMode == RepeatMode.ALL_TRACKS) {
					this.setRepeatMode(RepeatMode.OFF,
							this.getString(R.string.repeat_is_off));
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// onCreateContextMenu stores the list position as the item id and the action as the group
		// id. An id of -1 does not come from that scheme, so the item goes to the superclass.
		final int pos = item.getItemId();
		if (pos == -1) {
			return super.onContextItemSelected(item);
		}

		// For example, position 3 with offset 0 gives playlist index 3.
		final int index = this.playlistOffset + pos;
		switch (item.getGroupId()) {
			default: {
				return super.onContextItemSelected(item);
			}
			case 1: {
				// Each sound option checks its flag again, since the menu may have been built
				// under different settings.
				if (this.ringtoneEnabled) {
					this.setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (this.notificationSoundEnabled) {
					this.setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (this.alarmSoundEnabled) {
					this.setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case 4: {
				if (this.shareEnabled) {
					Intent shareIntent = null;
					if (this.playlist != null) {
						final AudioItem musicItem = this.playlist.getItem(index);
						if (musicItem != null) {
							// An empty now-playing text, as for an item with neither title nor
							// URI, falls back to "listening to" followed by the theme's title, so
							// the shared text is never blank.
							String text = getNowPlayingText(musicItem);
							if (text.length() == 0) {
								final String theme = ActionBarHelper.getTitle(this, this.themeId);
								text = getString(R.string.listening_to, theme);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast toast = Toast.makeText(Radio15607.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(Radio15607.this, R.string.error_no_playlist,
								Toast.LENGTH_LONG);
						toast.show();
					}
					if (shareIntent != null) {
						this.startActivity(shareIntent);
					}
				}
				break;
			}
			case 6: {
				if (this.playlist != null) {
					final AudioItem musicItem = this.playlist.getItem(index);
					if (musicItem != null) {
						musicItem.getSource().isLiveStream();
						// The chosen item is recorded before dialog 3 is shown, because
						// onPrepareDialog reads trackInfoItem to decide which metadata task to
						// start.
						this.trackInfoItem = musicItem;
						this.showDialog(3);
					}
				}
				break;
			}
			case 11: {
				if (this.playlist != null) {
					final AudioItem musicItem = this.playlist.getItem(index);
					if (musicItem != null) {
						// Downloads apply only to cacheable items that are not live streams. When
						// the cache service is bound it is called directly; otherwise an intent
						// starts it. Group 11 asks for autoplay and group 12 does not, and the
						// direct call differs only in its last argument.
						if (musicItem.isCacheable() && !musicItem.getSource().isLiveStream()) {
							if (this.audioCacheService != null) {
								audioCacheService.download(musicItem.getUri(), false, true);
							} else {
								final Intent downloadIntent = new Intent(
										"com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI",
										musicItem.getUri());
								downloadIntent
										.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
								this.startService(downloadIntent);
							}
						}
					}
				}
				break;
			}
			case 12: {
				if (this.playlist != null) {
					final AudioItem musicItem = this.playlist.getItem(index);
					if (musicItem != null) {
						if (musicItem.isCacheable() && !musicItem.getSource().isLiveStream()) {
							if (this.audioCacheService != null) {
								audioCacheService.download(musicItem.getUri(), false, false);
							} else {
								final Intent downloadIntent = new Intent(
										"com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI",
										musicItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY",
										false);
								this.startService(downloadIntent);
							}
						}
					}
				}
				break;
			}
			case 13: {
				if (this.playlist != null) {
					// Cancelling needs the bound cache service; with no service this case does
					// nothing.
					if (this.audioCacheService != null) {
						final AudioItem musicItem = this.playlist.getItem(index);
						if (musicItem != null) {
							audioCacheService.cancelDownload(musicItem.getUri());
						}
					}
				}
				break;
			}
			case 14: {
				// Groups 14 and 15 both play the item at the index.
				this.playTrackAt(index);
				break;
			}
			case 15: {
				this.playTrackAt(index);
				break;
			}
			case 16: {
				if (this.audioService != null) {
					// Pause and stop apply only when the service plays this playlist and the item
					// is its current one. Auto-resume is turned off first so the service does not
					// restart the track on its own.
					if (this.playlist != null && this.isPlayingPlaylist()
							&& this.playlist.isCurrentIndex(index)) {
						this.audioService.prepare();
						this.audioService.setAutoResume(false);
						final Intent playIntent = new Intent(
								this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						this.startService(playIntent);
					}
				}
				break;
			}
			case 17: {
				if (this.audioService != null) {
					if (this.playlist != null && this.isPlayingPlaylist()
							&& this.playlist.isCurrentIndex(index)) {
						this.audioService.prepare();
						this.audioService.setAutoResume(false);
						final Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this,
								this.audioService.getClass());
						this.startService(stopIntent);
					}
				}
				break;
			}
			case 18: {
				if (this.audioService != null && this.playlist != null) {
					boolean clearList = false;
					// For the current track, the service position is reset along with the stored
					// cache progress. For any other track only the cache progress is reset, and
					// only when the cache service is bound. Rows are redrawn only if something was
					// reset.
					if (this.isPlayingPlaylist() && this.playlist.isCurrentIndex(index)) {
						this.audioService.prepare();
						this.audioService.setAutoResume(false);
						this.audioService.resetPosition();
						if (this.audioCacheService != null) {
							audioCacheService.setProgress(this.playlist
									.getItemUri(index), 0);
						}
						clearList = true;
					} else {
						if (this.audioCacheService != null) {
							audioCacheService.setProgress(this.playlist
									.getItemUri(index), 0);
							clearList = true;
						}
					}
					if (clearList) {
						final BaseAdapter list = (BaseAdapter) getListAdapter();
						if (list != null) {
							list.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case 19: {
				if (this.playlist != null) {
					final AudioItem musicItem = this.playlist.getItem(index);
					if (musicItem != null) {
						// Deletion uses the bound cache service when present; otherwise it sends a
						// DELETE intent carrying the item URI.
						if (this.audioCacheService != null) {
							audioCacheService.deleteItem(musicItem.getUri());
						} else {
							final Intent deleteIntent = new Intent(
									"com.mivorio.dev130378.app167669.AudioCache.action.DELETE", null,
									this.getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", musicItem
									.getUri());
							this.startService(deleteIntent);
						}
					}
				}
			}
		}
		// Every handled group reports true, even when its enabled flag blocked the action.
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.audio_list);
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			// The stub inflates the radio controls layout. An inflated id of -1 (View.NO_ID) lets
			// the inflated root keep its own id, so R.id lookups inside it still work.
			controls.setLayoutResource(R.layout.radio_controls);
			controls.setInflatedId(-1);
			View controlsView = controls.inflate();
			if (controlsView == null) {
				controls.setVisibility(View.GONE);
			} else {

				TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// parseColor throws IllegalArgumentException for a string it cannot read;
						// the catch leaves the title in its default colour.
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Each button is looked up only if it is not already cached, then wired to onClick.
		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			this.stopButton = (ImageButton) this.findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar bar = this.getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupHomeButton(bar, false, sActionBarHelper.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, this.themeId);
		}
		final ListView listView = this.getListView();
		// Needed so a long press on a row reaches onCreateContextMenu.
		this.registerForContextMenu(listView);

		final View contentView = this.findViewById(R.id.background_frosting);
		if (contentView != null) {
			// setBackgroundColor takes ARGB, so the leading 0x7F makes the grey about half
			// transparent.
			contentView.setBackgroundColor(0x7F333333);
		}

		boolean isCreated = false;
		if (bundle != null) {
			this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			this.lastHtml = bundle.getString("LastBad7Html");

			this.trackInfoItem = bundle.getParcelable("GettingTrackInfo");
			// If a track-info fetch or dialog was active before recreation, the playlist is later
			// loaded with a max age of 0 instead of a day.
			isCreated = this.trackInfoItem != null || this.showingTrackInfo;
			this.trackInfoTitle = bundle.getString("TrackInfoTitle");
			this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			this.trackInfoArtist = bundle.getString("TrackInfoArtist");
			this.trackInfoYear = bundle.getString("TrackInfoYear");
			this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			this.trackInfoDescription = bundle.getString("TrackInfoDescription");
			this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			this.statusText = bundle.getString("StatusText");
			// Restores the title text only when one was saved; setTrackTitle also stores it in
			// statusText again.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			this.showProgress = bundle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}

		this.pendingStateSync = false;
		// Skipped when the playlist manager is already loading, since its broadcast will deliver
		// the list. An expandable playlist is requested from the manager with a max age of
		// 86400000 ms (24 hours), while a fixed one is built at once from the resource arrays and
		// shown.
		if (!Radio15607_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio15607_track_types,
					R.array.Radio15607_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = 86400000L;
				if (showingTrackInfo || isCreated) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
				String title = "Radio15607/radio_playlist_167669_130378_15607";
				playlist = builder
						.setName(title)
						.setTracks(this, R.array.Radio15607_track_files, R.array.Radio15607_track_titles,
								R.array.Radio15607_track_descriptions,
								R.array.Radio15607_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				updateList(listView);
			}
		} else {
			// While the manager is busy, the expandable flag is recomputed only on a fresh start,
			// because a restored bundle already holds it. Progress shows only if the manager is
			// expanding.
			if (bundle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio15607_track_types,
						R.array.Radio15607_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio15607_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) this.findViewById(R.id.contentLayout));
		EulaChecker.showEula(this);

		// "window" is the value of Context.WINDOW_SERVICE. The rotation at creation is stored in
		// lastRotation.
		Display disp = ((WindowManager) getSystemService("window")).getDefaultDisplay();
		if (disp != null) {
			lastRotation = disp.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The menu item ids hold the list position, not the index; onContextItemSelected adds
		// playlistOffset back.
		final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = adapterMenuInfo.position + this.playlistOffset;
		// No menu entries are added for an out-of-range index or when there is no playlist, so
		// only the superclass items remain.
		if (this.playlist != null && this.playlist.isValidIndex(index)) {
			final AudioItem musicItem = this.playlist.getItem(index);
			if (musicItem != null) {
				final String trackTitle = musicItem.getTitle();
				menu.setHeaderTitle(trackTitle);
				menu.add(6, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio; hasPhone returns true when no telephony
			// manager exists.
			if (this.ringtoneEnabled && this.hasPhone()) {
				menu.add(1, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (this.notificationSoundEnabled) {
				menu.add(2, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmSoundEnabled) {
				menu.add(3, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(4, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			// Dialog 0 comes from the factory, dialog 2 shows track details, and dialog 3 is the
			// indeterminate wait shown while metadata loads.
			case 0: {
				dialog = DialogFactory.createDialog(this);
				break;
			}
			case 2: {
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView because onPrepareDialog and
				// onSaveInstanceState look up its child views each time the dialog is shown.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(
						android.R.string.ok,
						new DialogClickListener(this)
				);
				builder.setOnCancelListener(new DialogCancelListener(this));
				dialog = builder.create();
				break;
			}
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With a share action the provider receives a ready share intent and its history file;
		// without one the item is removed.
		if (this.hasShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Cleared first so a menu built without refresh never leaves an old item for
		// showRefreshProgress to update.
		this.refreshMenuItem = null;
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			// A progress request made before the menu existed is applied now that the refresh item
			// is available.
			if (showProgress) {
				showRefreshProgress();
			}
		} else {
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// The running metadata task is cancelled, and the item is dropped so nothing more is
		// fetched for a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		// Clearing both drawables releases the images held by the frosting view.
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int index = this.playlistOffset + position;
		// Negative indices are ignored; the superclass still receives the click.
		if (index >= 0) {
			this.playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.shuffle_mode_on: {
				// The shuffle items change the mode but leave handled false, so the action bar
				// helper or the superclass also sees them.
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			}
			case R.id.repeat_mode_off: {
				// The repeat items count as handled only when a playlist exists; otherwise they
				// pass on like unknown items.
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast toast = Toast.makeText(Radio15607.this, R.string.no_current_track,
						Toast.LENGTH_LONG);
				toast.show();
				break;
			}
			case R.id.stop: {
				if (this.audioService != null) {
					final Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass());
					this.startService(stopIntent);
				}
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved before expanding so that updateList can restore it
				// when the new list arrives.
				savePlaylistState();
				expandPlaylist();
				break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
				break;
			}
			default: {
				handled = false;
				break;
			}
		}
		// Items not handled here go to the action bar helper first and then to the superclass.
		if (!handled) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The list position and playlist state are written on every pause, so a later updateList
		// can scroll back.
		savePlaylistState();
		this.configRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is refilled on every showing from the trackInfo fields. For each of artist,
		// album, year, stream stats and description, the heading, divider and text are hidden
		// together when the value is empty.
		if (id == 2) {
			if (this.showingTrackInfo) {
				if (this.trackInfoView != null) {
					TextView trackTitle = (TextView) this.trackInfoView.findViewById(R.id.title_text);
					if (trackTitle != null) {
						// An empty or null title shows the "no title" text rather than hiding the
						// title line.
						if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
							trackTitle.setText(this.getString(R.string.track_has_no_title));
						} else {
							trackTitle.setText(this.trackInfoTitle);
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.GONE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.GONE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastView != null) {
							shoutcastView.setVisibility(View.GONE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null) {
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// The scroll is posted so it runs after the dialog has laid out
								// its text; scrolling before layout would have no height to scroll
								// into.
								sv.post(new ScrollToPositionTask(this, sv));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch that suits the item. A live stream whose URI differs from
			// lastHtml gets a stream metadata task, and a matching URI shows empty metadata at
			// once. An asset file is read through a file descriptor, and any other URI goes to a
			// URI-based task.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						trackInfoItem = item;
						ItemResultListener listener = new ItemResultListener(this, item);
						MetadataTask4 task = new MetadataTask4(listener);
						trackInfoTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						showTrackInfo(item, ShoutcastMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					TrackInfoLoadedListener listener = new TrackInfoLoadedListener(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						trackInfoTask = task;
						try {
							String fromUri = item.getUri();
							// For example, folder "F" and URI "a.mp3" open the asset "F/a.mp3". A
							// null or empty folder leaves the URI as it is.
							String dir = playlist != null ? playlist.getFolder() : "Radio15607/radio_playlist_167669_130378_15607";
							if (dir != null && !"".equals(dir)) {
								fromUri = dir + "/" + fromUri;
							}
							AssetFileDescriptor afd = getAssets().openFd(fromUri);
							task.execute(new AssetFileDescriptor[]{afd});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ApplyTrackInfoTask(this, item));
							}
						}
					} else {
						MetadataTask2 task = new MetadataTask2(listener);
						trackInfoTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else {
				// With no item there is nothing to fetch, so an error is posted to the handler
				// instead of leaving the wait dialog open.
				if (handler != null) {
					handler.post(new ShowTrackInfoErrorTask(this));
				}
			}
		}

	}

	/**
	 * Returns false for a null URI. Any other URI counts as new unless it equals lastHtml; for
	 * example, with lastHtml "u1", "u2" is new and "u1" is not.
	 */
	boolean isNewHtml(String item) {
		boolean newHtml = false;
		if (item != null) {
			if (!item.equals(lastHtml)) {
				newHtml = true;
			}
		}
		return newHtml;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists act on restart. An EXPANDED status expands again, SAVED
		// reloads with a 24-hour max age, and any other status does nothing.
		if (this.playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			final PlaylistStatus status = Radio15607_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list view and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The same list state is stored in the field as well as the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing; otherwise the last stored
		// value is kept and not written.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", showProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);
		// The playback mode is read again on every start so changes made elsewhere take effect.
		playerType = PodcastPreferences.getPlaybackMode(this);
		// Both services are bound together under one flag pair. The audio service binding carries
		// the START action and player type 3, and BIND_AUTO_CREATE creates a service that is not
		// yet running.
		if (!serviceBound && !binding) {
			binding = true;
			final Intent intent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null. onStop unregisters it and nulls
		// the field, so the pair stays balanced across start and stop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev130378.app167669.Radio15607.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio15607.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio15607.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio15607.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio15607.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Syncs the controls with the service's state; it does nothing until the service is
		// connected and plays this playlist.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved when leaving the screen unless the manager is already
		// saving.
		if (playlistExpandable && !Radio15607_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// The services are unbound even when only a binding is pending, and both flags are cleared
		// so the next onStart binds again.
		if (this.serviceBound || this.binding) {
			this.unbindService(this.audioServiceConnection);
			this.unbindService(this.audioCacheServiceConnection);
			this.serviceBound = false;
			this.binding = false;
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
		// Dropping the cached views makes the next setTrackTitle or resetSeekBar look them up
		// again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

	void setTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Null or empty text is ignored. Otherwise the single toast gets the new text and is shown
	 * again.
	 */
	private void showToast(String title) {
		if (title != null && title.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(title);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		final String name;
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE: {
				name = this.getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				name = this.getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				name = this.getString(R.string.alarm_sound);
				break;
			}
			default: {

				throw new IllegalArgumentException("Invalid type: " + soundType);
			}
		}
		return name;
	}

	private boolean hasPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony manager this returns true, so the device is treated as having a phone.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds "title (artist, album, year)" from whichever of the three are present. For example,
	 * title "T" with artist "A" and year "Y" gives "T (A, Y)", and title alone gives "T". If the
	 * item asks for it, a space and the URI follow. With no title, the URI alone is used.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			final String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				boolean hasInfo = hasArtist || hasAlbum || hasYear;
				if (hasInfo) {
					String info = " (";
					if (hasArtist) {
						info += artist;
						if (hasAlbum) {
							info += ", " + album;
						}
						if (hasYear) {
							info += ", " + year;
						}
					} else if (hasAlbum) {
						info += album;
						if (hasYear) {
							info += ", " + year;
						}
					} else if (hasYear) {
						info += year;
					}
					info += ")";
					nowPlaying = title + info;
				} else {
					nowPlaying = title;
				}
				if (item.shouldShareUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			} else {
				final String channel = item.getUri();
				if (channel != null && channel.length() > 0) {
					nowPlaying = item.getUri();
				}
			}
		}
		// A non-empty result is wrapped in the listening_to string; an empty one stays empty.
		if (nowPlaying.length() > 0) {
			nowPlaying = this.getString(R.string.listening_to, nowPlaying);
		}
		return nowPlaying;
	}

	/**
	 * The text is stored in statusText first so it is saved and restored even when the view is
	 * missing.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The current index is set before the service gets the playlist, so it starts from the chosen
	 * track. Note that the adapter is read with the index, not the list position.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		final AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
		if (item != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(playlist);
				this.audioService.prepare();
				this.audioService.setAutoResume(false);
				final Intent intent = new Intent(this.audioService.getPlayAction(), null, this,
						this.audioService.getClass());
				intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", index);
				this.startService(intent);
				// Clearing the cached title view makes the next updateNowPlaying fetch the title
				// from the service.
				this.trackTitleView = null;
				// When the service is not bound yet, the same intent is used to bind it; otherwise
				// the controls are refreshed at once.
				if (!this.serviceBound) {
					this.binding = true;
					this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					this.updateNowPlaying();
				}
			}
		}
	}

	/**
	 * The checks run in order: external storage mounted, playlist present, index valid, not a live
	 * stream, and a phone radio for ringtones. Each failure shows its own toast. When all pass,
	 * SetRingtoneService receives the item, the playlist folder and the sound type.
	 */
	private void setAsSound(int index, int soundType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				final AudioItem token;
				if (playlist.isValidIndex(index)) {
					token = playlist.getItem(index);
				} else {
					token = null;
				}
				if (token != null) {
					if (token.getSource().isLiveStream()) {
						Toast toast = Toast.makeText(this, this.getString(
								R.string.unable_to_set_live_stream,
								this.getSoundTypeName(soundType)), Toast.LENGTH_LONG);
						toast.show();
					} else if (!this.hasPhone() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast toast = Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
						toast.show();
					} else {
						final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent
								.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", token);
						ringtoneIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						ringtoneIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE",
								soundType);
						this.startService(ringtoneIntent);
					}
				} else {
					Toast toast = Toast.makeText(this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this, this.getString(
					R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)),
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * If the refresh item is not in the menu yet, the request is stored in showProgress for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.showProgress = false;
		} else {
			this.showProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.showProgress = false;
	}

	/**
	 * The manager treats maxAge as a limit in milliseconds on the saved file; a value of 0 is used
	 * after recreation with track info pending.
	 */
	private void loadPlaylist(long maxAge) {
		final Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio15607.PlaylistManager.action.LOAD",
				null, this, Radio15607_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio15607_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	final void updateNowPlaying() {
		// Only a service playing this playlist drives the controls.
		if (this.audioService != null && this.isPlayingPlaylist()) {
			if (this.audioService.hasCurrentTrack()) {
				if (this.trackTitleView == null) {
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}
				final int milliSecs = this.audioService.getPosition();
				// A position of -1 shows "0:00". While playing, positionUpdater is scheduled to
				// run one second later.
				if (milliSecs != -1) {
					this.setTimeText(TimeFormat.format(milliSecs));
				} else {
					this.setTimeText("0:00");
				}
				if (this.audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				this.setTimeText("0:00");
			}
			final boolean playing = this.audioService.isPlaying();
			this.updatePlayButtons(playing);
		}
	}

	/**
	 * The mode is applied to this playlist and to the service's playlist, then stored under
	 * PLAYLIST_MODE, where getPlaylistMode reads it first.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist svcPlaylist = null;
		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		}
		if (svcPlaylist != null) {
			svcPlaylist.setPlaylistMode(mode);
		}
		final SharedPreferences prefs = this.getSharedPreferences(
				"com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	final void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio15607.PlaylistManager.action.SAVE",
				null, this, Radio15607_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio15607_playlist.json");
		// The playlist goes to the manager through its static holder before the SAVE intent starts
		// it.
		Radio15607_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Stores the first visible row and the pixel offset of its top edge. For example, row 5
	 * scrolled 12 px off the top saves listIndex 5 and listTop -12, which updateList passes to
	 * setSelectionFromTop.
	 */
	private void savePlaylistState() {
		final ListView listView = this.getListView();
		final int index = listView.getFirstVisiblePosition();
		View topView = this.getListView().getChildAt(0);
		final int top = topView == null ? 0 : topView.getTop();
		final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	private void updatePlayButtons(boolean playing) {
		// Pause shows only while the service is playing this playlist; in every other case the
		// play button shows.
		boolean showPause = playing && this.isPlayingPlaylist();
		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (showPause) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio15607.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(), Radio15607_PlaylistManager.class);
		// The playlist is built without tracks; the manager fills it from the resource arrays and,
		// with SAVE_AFTER_EXPANDING, saves it to the JSON file.
		PlaylistBuilder builder = new PlaylistBuilder(this);
		String title = "Radio15607/radio_playlist_167669_130378_15607";
		final Playlist playlist = builder.setName(title)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (playlist != null) {
			Radio15607_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio15607_track_files);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio15607_track_titles);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio15607_track_descriptions);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio15607_track_types);
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
					"Radio15607_playlist.json");
			intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshProgress();
		} else {
			Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG);
			toast.show();
			this.updateList(this.getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		// A stored name wins. PlaylistMode.valueOf throws IllegalArgumentException if the stored
		// text is not a constant name. Without a stored value, the mode comes from this playlist,
		// then the service, then SEQUENTIAL.
		final String saved = this.getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = saved != null ? PlaylistMode.valueOf(saved) : null;
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getPlaylistMode();
			} else if (this.audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * False whenever either the service or this playlist is missing.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;
		if (this.audioService != null && this.playlist != null) {
			result = this.playlist.matches(audioService.getPlaylist());
		}
		return result;
	}

	/**
	 * The repeat mode goes to the service and this playlist and is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		final SharedPreferences prefs = this.getSharedPreferences(
				"com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio15607 activity;

		public SetRingtoneReceiver(Radio15607 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action);
			}
		}

	}

	/**
	 * Applies playlist manager broadcasts to the activity it was built with.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio15607 activity;

		public PlaylistManagerReceiver(Radio15607 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean wasPlaying = true;
			final String action = intent.getAction();
			if ("com.mivorio.dev130378.app167669.Radio15607.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// wasPlaying becomes false when no service is bound or the service holds a
				// playlist that does not match. It stays true when the service has no playlist,
				// and in that case the new list is pushed to the service below.
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
					wasPlaying = false;
				}
				// A loaded playlist always starts with repeat OFF and the stored or derived
				// shuffle mode.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist playlist = Radio15607_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.updateServicePlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					// After loading, the list is saved straight back through the manager.
					activity.savePlaylist();
					if (wasPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.prepare();
					}
					activity.updateNowPlaying();
					// A paused service playing this list starts the blinking indicator.
					if (activity.audioService != null && activity.isPlayingPlaylist()
							&& activity.audioService.getState() == PlayerState.Paused) {
						activity.startLoadingIndicator();
					}
				}
			} else if ("com.mivorio.dev130378.app167669.Radio15607.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// With no usable saved file, the playlist is rebuilt by expansion.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev130378.app167669.Radio15607.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
					wasPlaying = false;
				}
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist playlist = Radio15607_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.updateServicePlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					if (wasPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.prepare();
					}
				}
				// Progress is hidden even when the manager returned no playlist.
				activity.hideRefreshProgress();
			} else if (!"com.mivorio.dev130378.app167669.Radio15607.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.mivorio.dev130378.app167669.Radio15607.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches this branch, since the SAVED test cannot fail for it. Only an
				// ERROR_EXPANDING status changes the UI.
				final String statusString = intent
						.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * Applies audio service broadcasts to the screen. All of them are ignored unless the service
	 * is playing this activity's playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Radio15607 activity;

		public AudioServiceReceiver(Radio15607 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (this.activity.isPlayingPlaylist()) {
				if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
					final String name = intent
							.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
					intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
					// The STATE extra must be a PlayerState constant name for valueOf to succeed.
					PlayerState playerState = PlayerState.valueOf(name);
					switch (playerState) {
						case Preparing: {
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							// Preparing already shows the pause button and resets the position to
							// zero before playback begins.
							activity.updatePlayButtons(true);
							activity.stopLoadingIndicator();
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setTimeText("0:00");
							break;
						}
						case Stopped: {
							activity.resetSeekBar();
							activity.updatePlayButtons(false);
							activity.stopLoadingIndicator();
							// On stop the title is cleared unless it already shows the no-track
							// text.
							if (activity.statusText != null
									&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;
						}
						case Playing: {
							activity.updateNowPlaying();
							activity.updatePlayButtons(true);
							activity.stopLoadingIndicator();
							break;
						}
						case Paused: {
							activity.updatePlayButtons(false);
							activity.startLoadingIndicator();
							break;
						}
						default: {
							break;
						}

					}
					// After any state change the rows are redrawn, since they may mark the current
					// track.
					final BaseAdapter list = (BaseAdapter) activity.getListAdapter();
					if (list != null) {
						list.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// The seek bar progress is set straight from the position in milliseconds,
						// and the time text follows it even without a seek bar.
						int milliSecs = intent.getIntExtra(
								"com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
						activity.seekBar
								.setProgress(milliSecs);
						activity.setTimeText(TimeFormat
								.format(milliSecs));
					} else {
						int milliSecs = intent.getIntExtra(
								"com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormat
								.format(milliSecs));
					}
				} else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent
							.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no-track text. Non-empty text is blanked while the
					// service is stopped and the title is not the no-track text.
					if (text == null || text.length() == 0) {
						text = this.activity.getString(R.string.no_track);
					} else {
						if (activity.audioService != null
								&& activity.audioService.getState() == PlayerState.Stopped
								&& activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
					this.activity.setTrackTitle(text);
				} else if (!"com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)
						&& "com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
					// ERROR shows its message as the title; a missing message leaves the title
					// unchanged.
					String s = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
					if (s != null) {
						this.activity.setTrackTitle(s);
					}
				}
			}
		}

	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio15607 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	/**
	 * The adapter is created once and later only given the new playlist. The list then scrolls
	 * back to the position saved by savePlaylistState.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this,
						this.playlist, R.layout.audio_list_row_radio15607));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}
			final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(index, top);
			}
			// The pending sync starts track 0 whenever the service is idle. The flag is cleared
			// whether or not playback starts.
			if (this.pendingStateSync && this.playlist != null && this.audioService != null) {
				boolean isPlaylistPlaying = this.playlist.matches(this.audioService
						.getPlaylist());
				if (this.audioService.isIdle() || this.audioService.isIdle() && !isPlaylistPlaying) {
					this.playTrackAt(0);
				}
				this.pendingStateSync = false;
			}
		}
	}

	/**
	 * The share text comes first from the service's current track, then from this playlist's
	 * current item, and finally from the theme title. An item that asks for its URI to be shared
	 * has it appended after a space.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			final String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0) {
				if (!trackTitle.equals(getString(R.string.no_track))) {
					nowPlaying = getString(R.string.listening_to,
							trackTitle);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShareUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			final AudioItem item = this.playlist.getCurrentItem();
			final String text = this.getNowPlayingText(item);
			nowPlaying = text;
		}
		if (nowPlaying.length() == 0) {
			final String theme = ActionBarHelper.getTitle(this, this.themeId);
			nowPlaying = getString(R.string.listening_to, theme);
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}


}
