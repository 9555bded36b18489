/*
 * A list screen that shows a radio playlist built from resource arrays and controls a bound
 * AudioService. onCreate either builds the playlist directly or, when the track list can be
 * expanded, asks Radio5680_PlaylistManager to load a saved copy; the outcome returns through
 * Radio5680$PlaylistManagerReceiver. onStart binds the player and cache services and registers
 * three receivers, and onStop undoes each of these steps, so service and receiver fields hold
 * values only between the two calls. Player broadcasts reach Radio5680$AudioServiceReceiver, which
 * calls back into setTrackTitle, updatePlayPauseButtons and the ticker methods here. Buttons, list
 * clicks and menus become intents started against the service. Track information uses dialog 3
 * while it is fetched and dialog 2 to show it.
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

public class Radio5680 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by every instance; onCreate asks it whether the home button acts as up.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	private Radio5680$PlaylistManagerReceiver playlistReceiver;

	private static boolean fullscreenEnabled = true;
    private View trackInfoView;
    private CacheSyncTask2 refreshTask;

	/**
	 * -1 means not resolved yet; onCreate looks the theme up once and keeps it across later calls.
	 */
	int themeId = -1;

	/**
	 * Re-read from preferences on each onStart.
	 */
	private PlaybackMode streamType = PlaybackMode.STREAM;
	private Toast statusToast = null;
	/**
	 * Added to list positions to turn them into playlist indexes in the click and context menu
	 * handlers.
	 */
	private int listOffset;
	/**
	 * onStart binds only when both flags are false, and onStop unbinds when either is true, which
	 * keeps bind and unbind calls paired.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * These flags decide which context menu entries are added and acted on; as set here only
	 * sharing is on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean finishing = false;

	/**
	 * Posts track info results and follow-up work onto the thread that created the activity.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	private ServiceConnection playerConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection8(this);

	/**
	 * startBlinking marks a paused or stopped player, and stopBlinking marks playback.
	 */
	ControlsHelper progressTicker = new ControlsHelper(new BlinkRunnable4(this));
    boolean showingTrackInfo;
    /**
     * Scheduled one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdater2(this);

	private MenuItem refreshMenuItem;
	private Parcelable listState;
    boolean listTicking;
	/**
	 * Records that the refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu shows it then.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu. It is set only when the playlist can be
	 * expanded.
	 */
	private boolean refreshPending;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;
	/**
	 * The track info strings are filled by showTrackMetadata, shown by onPrepareDialog for dialog
	 * 2 and carried through saved instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoImageUrl;
	/**
	 * The item whose information is being fetched. The context menu sets it before showing dialog
	 * 3, and postTrackMetadata or a failed open clears it.
	 */
	AudioItem pendingItem;
	TrackInfoTask2 trackInfoTask;
	/**
	 * isNewTrack compares live stream URIs against this value, and a match skips the network
	 * fetch. It is saved under the key LastBad7Html.
	 */
	volatile String lastBadHtml;
	private boolean playlistExpandable;
    /**
     * When true, the next updateListAdapter may start track 0 and then resets it; onCreate sets it
     * to false.
     */
    boolean needsSync;
    /**
     * Set while the activity hands over a non-configuration instance, and cleared again in
     * onPause.
     */
    private boolean retainingInstance;

	/**
	 * The playlist shown in the list; the playlist receiver replaces it when the manager finishes
	 * loading or expanding.
	 */
	Playlist playlist;
	TrackInfoTask pendingTask;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The last text given to setTrackTitle. It is saved and restored, and the receivers compare it
	 * with the no_track string.
	 */
	String statusText;
	/**
	 * Cleared in onDestroy; callers test it for null before use.
	 */
	AudioService audioService;
	private Radio5680$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
	private Radio5680$SetRingtoneReceiver ringtoneReceiver;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a plain text ACTION_SEND intent. The service's now playing text wins when it is
	 * non-empty and not no_track, with the item URI appended when the item allows sharing it.
	 * Otherwise the playlist's current item is described. If the text is still empty, the action
	 * bar title is used.
	 */
	private Intent createShareIntent() {
		String subject = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				subject = getString(R.string.listening_to, trackTitle);
			}
			AudioItem ai = audioService.getCurrentItem();
			if (ai != null && ai.shouldShareUri()) {
				// A space separates the title and the URI only when a title is present.
				if (subject.length() > 0) {
					subject += " ";
				}
				subject += ai.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			subject = getNowPlayingText(playlist.getCurrentItem());
		}
		if (subject.length() == 0) {
			subject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, subject);
		return i;
	}

    @Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

    /**
     * Button clicks become service intents. Play hands this playlist to the service, prepares it
     * and starts the play action at the current index (0 without a playlist) with player type 3.
     * Prev and next go through the service only when it is playing this playlist; otherwise only
     * the local cursor moves and the list redraws, without starting playback.
     */
    @Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
                    audioService.prepare();
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
					startService(i);
				}
			} else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
			} else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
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
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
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
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the toggle always
				// alternates between the two known modes.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no
				// playlist it counts as OFF, so the first tap selects ONE_TRACK.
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

	/**
	 * The item id holds the list position, and listOffset turns it into a playlist index. The
	 * group id chooses the action; groups 1 to 4 and 6 match the entries added by
	 * onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		// An id of -1 carries no position, so the menu framework handles it.
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 1: // ringtone
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				Intent i = null;
				String subject = "";
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem ai = playlist.getItem(index);
						if (ai != null) {
							subject = getNowPlayingText(ai);
							if (subject.length() == 0) {
								subject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, subject);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (i != null) {
						startActivity(i);
					}
				}
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem ai = playlist.getItem(index);
					if (ai != null) {
						ai.getSource().isLiveStream();
						pendingItem = ai;
						showDialog(3);
					}
				}
				break;
			// Live streams and items that cannot be cached are skipped. A bound cache service is
			// called directly; otherwise a DOWNLOAD intent starts it. AUTOPLAY is true here and
			// false for group 12.
			case 11: // download and play
				if (playlist != null) {
					AudioItem ai = playlist.getItem(index);
					if (ai != null && ai.isCacheable() && !ai.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(ai.getUri(), false, true);
						} else {
							Intent download = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							download.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", ai.getUri());
							download.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
							startService(download);
						}
					}
				}
				break;
			case 12: // download to cache
				if (playlist != null) {
					AudioItem ai = playlist.getItem(index);
					if (ai != null && ai.isCacheable() && !ai.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(ai.getUri(), false, false);
						} else {
							Intent download = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							download.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", ai.getUri());
							download.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
							startService(download);
						}
					}
				}
				break;
			case 13: // cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem ai = playlist.getItem(index);
					if (ai != null) {
						audioCacheService.cancelDownload(ai.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrack(index);
				break;
			case 15: // play
				playTrack(index);
				break;
			case 16: // pause
				// Pause and stop act only when the row is the service's current track in this same
				// playlist, and auto-resume is turned off first.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.prepare();
					audioService.setAutoResume(false);
					Intent i2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i2);
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.prepare();
					audioService.setAutoResume(false);
					Intent i2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i2);
				}
				break;
			// For the service's current track the player position is reset; for any track the
			// cache's saved progress for that URI goes to 0 when the cache is bound. The list
			// redraws only when one of these happened.
			case 18: // reset player
				if (audioService != null && playlist != null) {
					boolean redraw = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.prepare();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						redraw = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						redraw = true;
					}
					if (redraw) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // delete download
				if (playlist != null) {
					AudioItem ai = playlist.getItem(index);
					if (ai != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(ai.getUri());
						} else {
							Intent del = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							del.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", ai.getUri());
							startService(del);
						}
					}
				}
				break;
			// Unknown groups go to the superclass and return its result directly, skipping the
			// handled flag.
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; when nothing comes back the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}

		// Each button is looked up only if no reference is held yet, and then gets this activity
		// as its click listener.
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

		// The theme is resolved only once; later calls keep the stored id.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupHomeButton(ab, false, homeAsUpHelper.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		
		// shouldGetInfo is true when a track info fetch was running or its dialog was showing at
		// save time. It then forces a fresh playlist load below.
		boolean shouldGetInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			shouldGetInfo = (pendingItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Auto-play of track 0 is off for a newly created screen.
		needsSync = false;

		// While the manager is already loading or expanding, no new request starts. On a fresh
		// start expandability and the refresh item are worked out, and the spinner shows only for
		// an expansion in progress.
		if (Radio5680_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio5680_track_types, R.array.Radio5680_track_files);
				refreshPending = playlistExpandable;
			}
			if (Radio5680_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio5680_track_types, R.array.Radio5680_track_files);
			if (playlistExpandable) {
				refreshPending = true;
				// The maximum age is 0 when track info is involved and otherwise one day: 24 × 60
				// × 60 × 1000 = 86,400,000 ms, passed to the manager as MAX_AGE_MILLISECS.
				long maxAge = (showingTrackInfo || shouldGetInfo) ? 0L : (24L * 60L * 60L * 1000L);
				loadPlaylist(maxAge);
			} else {
				// A list that cannot be expanded is built right away from the files, titles,
				// descriptions and types arrays, and no manager round trip follows.
				playlist = new PlaylistBuilder(this)
						.setName("Radio5680/radio_playlist_167669_130378_5680")
						.setTracks(this, R.array.Radio5680_track_files, R.array.Radio5680_track_titles, R.array.Radio5680_track_descriptions, R.array.Radio5680_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(lv);
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		EulaChecker.showEula(this);
		
		// The current rotation is recorded once the screen is set up.
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			displayRotation = d.getRotation();
		}
	}

    /**
     * Entries are added only for a valid playlist index. Each entry stores the raw list position
     * as its item id, and onContextItemSelected adds listOffset back. The ringtone entry also
     * needs a phone radio.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem ai = playlist.getItem(position);
			if (ai != null) {
				menu.setHeaderTitle(ai.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 3 is an indeterminate progress dialog whose cancel listener stops the fetch. Dialog 2
	 * inflates the track info view that onPrepareDialog fills. Dialog 0 comes from DialogFactory.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3: // getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
			break;
		case 2: // track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickDismissListener(this)).setOnCancelListener(new CancelDismissListener(this)).create();
			break;
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

    /**
     * The share item stays only when shareProviderEnabled is set, and its provider gets a fresh
     * share intent. The refresh item stays only when refreshPending is set, and a spinner
     * requested earlier is applied to it now.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem mi = menu.findItem(R.id.share);
			if (mi != null) {
				ShareActionProvider sap = (ShareActionProvider) mi.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshPending) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		result = super.onCreateOptionsMenu(menu);
		return result;
	}

    /**
     * Any running track info task is cancelled with interruption, and image references are dropped
     * so the view no longer holds drawables.
     */
    @Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

    /**
     * Negative indexes after adding listOffset are ignored.
     */
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int playIndex = position + listOffset;
		if (playIndex >= 0) {
			playTrack(playIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Stop, refresh, share, the repeat items and goto_current_track count as handled. The shuffle
	 * items change the mode but still fall through to ActionBarHelper and the superclass, as do
	 * the repeat items when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent i2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i2);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so the redrawn list can return to it.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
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
		// This item always shows the no_current_track toast.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			} else {
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}

    /**
     * The scroll position and player state go to preferences each time the screen leaves the
     * foreground.
     */
    @Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * For dialog 2 the title falls back to track_has_no_title. Each of artist, album, year, stream
	 * status and description hides its heading, line and text when empty and shows them otherwise.
	 * For dialog 3 the fetch for pendingItem starts.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
						tv.setText(getString(R.string.track_has_no_title));
					} else {
						tv.setText(trackInfoTitle);
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() == 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The scroll is posted so that it runs after the dialog's layout has
							// taken the new text.
							sv.post(new ScrollToRunnable(this, sv));
						}
					}
				}
			}
		} else if (id == 3) {
			// A live stream is fetched only when its URI differs from lastBadHtml; otherwise empty
			// metadata is posted at once. Other items are read from their asset file or from their
			// URI.
			final AudioItem item = pendingItem;
			if (item != null) {
				boolean skipGet = false;
				final boolean live = (item.getSource().isLiveStream());
				if (live) {
					if (isNewTrack(item.getUri())) {
						skipGet = false;
					} else {
						skipGet = true;
                        postTrackMetadata(item, ShoutcastMetadata.empty());
					}
				}
				if (!skipGet) {
					pendingItem = item;
					if (live) {
						MetadataTask4 getTrackInfo = new MetadataTask4(new TrackListener(this, item));
						trackInfoTask = getTrackInfo;
						getTrackInfo.execute(new String[] { item.getUri() });
					} else {
						InfoCallback infoCallback = new InfoCallback(this, item);
						if (item.isAsset()) {
							MetadataTask getTrackInfo = new MetadataTask(infoCallback);
							trackInfoTask = getTrackInfo;
							try {
								String trackUri = item.getUri();
								// The asset path is folder/uri, for example folder F and uri a.mp3
								// give F/a.mp3; an empty folder leaves the URI as it is.
								String folder = playlist != null ? playlist.getFolder() : "Radio5680/radio_playlist_167669_130378_5680";
								if (folder != null && !"".equals(folder)) {
									trackUri = folder + "/" + trackUri;
								}
								AssetFileDescriptor afd = getAssets().openFd(trackUri);
								getTrackInfo.execute(new AssetFileDescriptor[] { afd });
							} catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new ResetInfoRunnable(this, item));
								}
							}
						} else {
							MetadataTask2 getTrackInfo = new MetadataTask2(infoCallback);
							trackInfoTask = getTrackInfo;
							getTrackInfo.execute(new String[] { item.getUri() });
						}
					}
				}
			} else {
				// Dialog 3 shown without a pending item posts UnableToGetInfoRunnable2.
				if (handler != null) {
					handler.post(new UnableToGetInfoRunnable2(this));
				}
			}
		}
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		result = super.onPrepareOptionsMenu(menu);
		return result;
	}

    /**
     * For an expandable list the manager's saved status decides the next step: EXPANDED triggers a
     * new expansion, and SAVED reloads a copy up to one day old.
     */
    @Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus pls = Radio5680_PlaylistManager.readStatus(this);
			if (pls == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (pls == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stored here; onResume applies it once the list is laid out.
		listState = savedInstanceState.getParcelable("listState");
	}

    @Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView lv = getListView();
			lv.onRestoreInstanceState(listState);
			// Cleared after use so later resumes don't scroll back.
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Records that a configuration change is handing over the instance.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

    /**
     * The keys written here are the ones onCreate and onRestoreInstanceState read back. The dialog
     * scroll offset is captured only while track info is showing.
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView lv = getListView();
		listState = lv.onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
        outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

    /**
     * Both services are bound together, once, guarded by the connection flags. Each receiver is
     * registered only when its field is null, which matches the unregister and clear in onStop.
     * The now playing display is refreshed last.
     */
    @Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);

		ActionBar bar = getSupportActionBar();
        ActionBarHelper.updateTheme(bar, themeId);

        streamType = PodcastPreferences.getPlaybackMode(this);
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent i = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio5680$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio5680$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio5680$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		updateNowPlaying();
	}

    /**
     * An expandable playlist is saved unless the manager is already saving or expanding it. Then
     * the refresh task is cancelled, the services are unbound and all three receivers are
     * unregistered. The cached title and seek bar views are cleared so later calls look them up
     * again.
     */
    @Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Radio5680_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		if (serviceConnected || serviceBinding) {
			unbindService(playerConnection);
			unbindService(cacheConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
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
		AudioService service = audioService;
	}

	/**
	 * True only with a bound service, a playlist on this screen, and the service holding that same
	 * playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Builds the listening_to text from the title plus an optional bracket of album, artist and
	 * year joined by commas. For example title Song, album Best and artist Band give "Song (Best,
	 * Band)". A URI is appended when the item allows sharing it. An empty title falls back to the
	 * URI or to an empty string.
	 */
	private String getNowPlayingText(final AudioItem ai) {
		String title;
		if (ai != null) {
			title = ai.getTitle();
			if (title != null && title.length() > 0) {
				String album = ai.getAlbum();
				String artist = ai.getArtist();
				String year = ai.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				if (ai.shouldShareUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += ai.getUri();
				}
			} else {
				String uri = ai.getUri();
				if (uri != null && uri.length() > 0) {
					title = ai.getUri();
				} else {
					title = "";
				}
			}
		} else {
			title = "";
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Stores the first visible row and the pixel top of its view (0 when no row is laid out). When
	 * a playlist exists, its player state name and current index are stored too. commit writes
	 * synchronously.
	 */
	private void saveListPosition() {
		ListView lv = getListView();
		int index = lv.getFirstVisiblePosition();
		View v = lv.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					String state = playlist.getPlayerState().name();
					int currentTrack = playlist.getCurrentIndex();
					editor.putString("playerState", state);
					editor.putInt("currentTrack", currentTrack);
				}
				editor.commit();
			}
		}
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE means there is none.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Only the three RingtoneManager types have labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String label;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, valid item, not a live
	 * stream, and a phone for the ringtone type. Only when all pass does SetRingtoneService start
	 * with the item, folder and type. Each failure shows its own toast.
	 */
	private void setAsRingtone(int position, int type) {
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (mounted) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent set = new Intent(this, SetRingtoneService.class);
						set.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", item);
						set.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						set.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", type);
						startService(set);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The item comes from the list adapter, so an adapter must be set and the index must be valid
	 * for it. The service is started on this playlist at that index. The title view reference is
	 * dropped so the next update looks it up again, and the service is bound if it is not
	 * connected yet.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem ai = (AudioItem) getListAdapter().getItem(index);
		if (ai != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.prepare();
				audioService.setAutoResume(false);
				Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				i.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", index);
				startService(i);
				trackTitleView = null;
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Clears the fetch state first, so a new fetch can start, then posts PlaybackStarter to the
	 * handler's thread.
	 */
	void postTrackMetadata(final AudioItem item, final ShoutcastMetadata md) {
        trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlaybackStarter(this, item, md));
		}
	}

	/**
	 * A null URI never counts as new.
	 */
	boolean isNewTrack(String uri) {
		return (uri != null && !uri.equals(lastBadHtml));
	}
	
    /**
     * A single Toast is reused, so rapid messages replace each other instead of queueing. Null or
     * empty text shows nothing.
     */
    private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}

	/**
	 * The view is looked up lazily; without it the call does nothing.
	 */
	void setTimeText(String s) {
	    if (timeCurrentView == null) {
		    timeCurrentView = (TextView) findViewById(R.id.time_current);
	    }
		if (timeCurrentView != null) {
		    timeCurrentView.setText(s);
		}
	}

	/**
	 * statusText is updated even when the view is absent, so saved state still carries the title.
	 */
	final void setTrackTitle(String text) {
        statusText = text;
	    if (trackTitleView == null) {
		    trackTitleView = (TextView) findViewById(R.id.track_title);
	    }
		if (trackTitleView != null) {
		    trackTitleView.setText(text);
		}
	}

	/**
	 * A playlist with no tracks becomes the manager's current playlist. The four resource array
	 * ids, the file name and a save-after flag go in the intent, and the spinner shows until a
	 * broadcast returns. If the builder gives null, a toast appears and the list redraws with the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent expand = new Intent("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio5680_PlaylistManager.class);
		PlaylistBuilder pb = new PlaylistBuilder(this)
				.setName("Radio5680/radio_playlist_167669_130378_5680").setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName());
		Playlist list = pb.build();
		if (list != null) {
			Radio5680_PlaylistManager.setCurrentPlaylist(list);
			expand.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID", R.array.Radio5680_track_files);
			expand.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio5680_track_titles);
			expand.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio5680_track_descriptions);
			expand.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio5680_track_types);
			expand.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio5680_playlist.json");
			expand.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expand);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView lv = getListView();
			updateListAdapter(lv);
		}
	}

	/**
	 * Acts only for the service's own playlist. The title is set only when the view reference was
	 * cleared, and a position of -1 shows 0:00. While playing, the progress runnable is scheduled
	 * one second later.
	 */
	final void updateNowPlaying() {
	    if (audioService != null) {
	    	if (isPlayingPlaylist()) {
		        if (audioService.hasCurrentTrack()) {
		            if (trackTitleView == null) {
		            	setTrackTitle(audioService.getNowPlayingText());
		            }
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormat.format(position));
					} else {
						setTimeText("0:00");
					}
		            if (audioService.isPlaying()) {
		        		if (timeCurrentView != null) {
			        		timeCurrentView.postDelayed(progressRunnable, 1000);
		        		}
		            }
		        } else {
					setTimeText("0:00");
                }
				updatePlayPauseButtons(audioService.isPlaying());
	    	}
	    }
	}

	/**
	 * The manager loads the named file if it is no older than maxAgeMillis, and answers with
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		Intent load = new Intent("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.action.LOAD", null, this, Radio5680_PlaylistManager.class);
		load.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio5680_playlist.json");
		load.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(load);
	}

	/**
	 * The playlist must be published to the manager before the SAVE starts, because the intent
	 * carries only the file name.
	 */
	final void savePlaylist() {
		Intent saveList = new Intent("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.action.SAVE", null, this, Radio5680_PlaylistManager.class);
		saveList.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio5680_playlist.json");
		Radio5680_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveList);
	}

	/**
	 * Clearing progressPending as well stops a later menu creation from showing the spinner again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * This screen plays no cached copies from the audio cache.
	 */
	static boolean usesAudioCache() {
		return false;
	}

	/**
	 * The saved preference wins; otherwise the mode comes from the playlist, then the service,
	 * then SEQUENTIAL. valueOf throws for a saved name PlaylistMode does not define.
	 */
	final PlaylistMode getPlaylistMode() {
		String saved = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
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
	 * The adapter is created once and later only given the new playlist. The scroll position saved
	 * in preferences is restored, defaulting to row 0 at offset 0. When needsSync is set, track 0
	 * plays if the service is idle, or paused on another playlist, and the flag is then cleared.
	 */
	void updateListAdapter(ListView lv) {
        if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio5680));
			} else {
				PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
				if (pa != null) {
					pa.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			if (needsSync && playlist != null && audioService != null) {
				boolean matched = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !matched)) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	/**
	 * The mode is applied to the service and the playlist and saved as REPEAT_MODE. Menu paths
	 * pass a null message and so show no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences globalPrefs = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", Context.MODE_PRIVATE);
		if (globalPrefs != null) {
			SharedPreferences.Editor edit = globalPrefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * The mode is applied to this playlist and to the service's playlist, and saved as
	 * PLAYLIST_MODE, which getPlaylistMode reads first.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
        Playlist audioList = null;
        if (audioService != null) {
        	audioList = audioService.getPlaylist();
        }
        if (audioList != null) {
            audioList.setPlaylistMode(mode);
        }
		
		SharedPreferences globalPrefs = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", Context.MODE_PRIVATE);
		if (globalPrefs != null) {
			SharedPreferences.Editor edit = globalPrefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Pause shows only while playing this screen's playlist; otherwise play shows. When both
	 * buttons exist, exactly one is visible.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayer = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayer) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayer) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Before the options menu exists there is no item to change, so the request is kept in
	 * progressPending for onCreateOptionsMenu.
	 */
	final void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	// Fills the track info fields from the item and, if present, the stream's metadata.
	final void showTrackMetadata(AudioItem item, ShoutcastMetadata metadata) {
		// Only metadata other than the shared empty instance fills the stream fields. A song title
		// is added after a blank line. Status, current and unique listeners, peak, maximum and
		// bitrate each go on their own line. Artist, album and year are always cleared, and the
		// description comes from the item.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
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
	 * Needs a bound cache service and a non-empty URI, and checks that the file at the service's
	 * path exists.
	 */
	final boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Hands the given playlist to the service, keeping the service's current track selected.
	final void syncServicePlaylist(Playlist list) {
		// If the service holds a playlist that is not this screen's object and not the same
		// playlist either, nothing is handed over. For the same playlist, the service's index is
		// kept when it still points at the service's current item; otherwise that item is searched
		// for in the new list, first by equality and then by URI. A valid index becomes current,
		// and the player state is copied. A service holding no playlist receives the list
		// directly.
		if (audioService != null && list != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.prepare();
				if (!current.isSameAs(playlist)) {
					if (!current.isSamePlaylist(list)) {
						return;
					}
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = list.indexOf(currentItem);
							if (index == -1) {
								index = list.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (list.isValidIndex(index)) {
						list.setCurrentIndex(index);
					}
				}
				list.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(list);
			audioService.prepare();
		}
	}

	/**
	 * Works only after the time view has been found; blinking stops and the time stays visible.
	 */
	final void startProgressTicker() {
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The seek bar is looked up lazily, and the time text is reset even when there is none.
	 */
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Blinking marks a paused or stopped player.
	 */
	final void stopProgressTicker() {
		if (progressTicker != null) {
			progressTicker.startBlinking();
		}
	}
}
