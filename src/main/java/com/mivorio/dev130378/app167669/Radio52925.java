/*
 * Shows a radio playlist as a list with play, pause, stop, previous and next controls, and drives
 * playback through a bound AudioService and an AudioCacheService for downloads. Commands go out as
 * intents started on the service's own class. Service state comes back through receivers that are
 * registered in onStart and removed in onStop, and these receivers call package-visible helpers
 * such as setTrackTitle, updateProgress and updatePlayButtons. An expandable playlist is loaded,
 * expanded and saved by Radio52925_PlaylistManager, passed through its static current-playlist
 * slot; otherwise it is built at once from array resources. Track info is fetched by background
 * tasks and shown in a dialog.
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

public class Radio52925 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sShowHome = true;
    /**
     * -1 means not yet resolved; onCreate looks the theme up once through ActionBarHelper, and the
     * same id is then used for titles and theme updates.
     */
    int themeId = -1;
    private static HomeAsUpHelper sHelper = new HomeAsUpHelper();
    private PlaybackMode sourceType = PlaybackMode.STREAM;

    /**
     * The playlist this screen shows. PlaylistManagerReceiver replaces it, and isPlayingPlaylist
     * compares it with the service's playlist. It may be null while a load or expansion is still
     * running.
     */
    Playlist playlist;
    /**
     * True when the track resources need expanding by the playlist manager. onRestart and onStop
     * read it to decide whether to reload or save, and it is kept across recreation.
     */
    private boolean playlistExpandable;
    /**
     * When set, bindListAdapter starts track 0 if the service is idle, or active on another
     * playlist, and then clears the flag; onCreate resets it to false.
     */
    boolean needsRefresh;
    private Radio52925$AudioServiceReceiver audioReceiver;
    private Radio52925$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio52925$SetRingtoneReceiver ringtoneReceiver;
    private Toast toast = null;
    private boolean configChanging;
    /**
     * Added to adapter positions to get playlist indexes in clicks and context menus; this class
     * never assigns it, so positions and indexes are equal.
     */
    private int listOffset;
    private MenuItem refreshItem;
    /**
     * needRefreshAction decides whether the refresh menu item is kept. progressActive records a
     * spinner request made before that item existed, so that onCreateOptionsMenu can attach the
     * spinner later.
     */
    private boolean needRefreshAction;
    private boolean progressActive;
    /**
     * The bound player service, or null; every use checks for null first, and onDestroy drops the
     * reference.
     */
    AudioService audioService;
    private CacheSyncTaskA metadataTask;
    /**
     * Together these keep onStart from binding twice: bindRequested is set as soon as bindService
     * is called, and onStop clears both flags after unbinding.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;

    /**
     * True while the track info dialog is up. It is saved and restored, and when restored onCreate
     * loads the playlist with a maximum age of 0 and onPrepareDialog fills the dialog from the
     * saved fields.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Text for the track info dialog, filled by applyTrackInfo and written to the instance bundle
     * so a recreated activity can rebuild the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoImage;
    int trackInfoScrollY;
    /**
     * The metadata task behind the track info dialog. It is declared as TrackInfoTask2 and cast to
     * its concrete task class when run, cancelled in onDestroy, and cleared by postTrackInfo or by
     * a failed asset open.
     */
    TrackInfoTask2 pendingTask;
    TrackInfoTask trackLoader;
    /**
     * The track whose info is being fetched. It is saved as a parcelable so that a recreated
     * activity knows a fetch was under way and asks for a fresh playlist load.
     */
    AudioItem pendingItem;
    /**
     * URI of the last stream whose metadata fetch failed. hasNewHtml compares against it so that
     * the same URI skips a second fetch; volatile makes a write from another thread visible here.
     */
    volatile String lastBadHtml;
    SeekBar seekBar;
    private TextView titleView;
    TextView timeView;
    private ImageView artView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Feature switches for the context menu and the share action. With these starting values, and
     * nothing here changing them, only sharing is offered, and the share action provider item is
     * removed from the menu.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareProviderEnabled = false;
    /**
     * The last text passed to setTrackTitle. It is kept even when the title view is missing, saved
     * across recreation, and compared with the no-track text by the receivers.
     */
    String statusText;
    boolean cacheServiceConnected;
    AudioCacheService cacheService;
    boolean trackInfoPending = false;
    /**
     * List scroll state captured in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;

    private int displayRotation = -1;
    /**
     * Created on the thread that builds the activity; track info results, fallbacks and error
     * toasts are posted through it.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Context menu entries use these as their group id and the list position as their item id;
     * onContextItemSelected switches on the group.
     */
    private static final int CONTEXT_RINGTONE = 1;
    private static final int CONTEXT_NOTIFICATION = 2;
    private static final int CONTEXT_ALARM = 3;
    private static final int CONTEXT_SHARE = 4;
    private static final int CONTEXT_TRACK_INFO = 6;
    private static final int CONTEXT_CACHE_AND_PLAY = 11;
    private static final int CONTEXT_CACHE = 12;
    private static final int CONTEXT_STOP_CACHE = 13;
    private static final int CONTEXT_PLAY = 14;
    private static final int CONTEXT_PLAY_CACHED = 15;
    private static final int CONTEXT_PAUSE = 16;
    private static final int CONTEXT_STOP = 17;
    private static final int CONTEXT_REFRESH_CACHE = 18;
    private static final int CONTEXT_DELETE_CACHED_TRACK = 19;

    /**
     * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
     */
    static final int DIALOG_COMMON = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    private ServiceConnection playerConnection = new PlayerConnection(this);
    private ServiceConnection cacheConnection = new CacheConnection(this);

    /**
     * Drives the blinking of the time text; startTimeBlink and stopTimeBlink delegate to it.
     */
    ControlsHelper progressTicker = new ControlsHelper(new ProgressTickListener(this));

    /**
     * Posted on the time view one second after updateProgress runs while the service is playing.
     */
    Runnable positionTicker = new PositionTickRunnable(this);

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the shuffle and repeat indicators. Transport buttons start
     * the service's own class with action names the service supplies, so nothing happens while the
     * service is unbound.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int viewId = view.getId();
            if (viewId == R.id.play) {

                // The service is given this playlist before the play intent, so the track index in
                // the intent refers to it; with no playlist, index 0 is sent.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    final Intent service = new Intent(audioService.getPlayAction(), null,
                                                      this, audioService.getClass());
                    service.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX",
                                     playlist != null ? playlist.getCurrentIndex() : 0);
                    service.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
                    startService(service);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    final Intent service = new Intent(audioService.getPauseAction(), null,
                                                      this, audioService.getClass());
                    startService(service);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    final Intent service = new Intent(audioService.getStopAction(), null,
                                                      this, audioService.getClass());
                    startService(service);
                }
            } else if (viewId == R.id.prev) {
                // While the service plays this playlist, previous goes through the service.
                // Otherwise only the playlist's current index moves and the rows redraw, and no
                // playback starts.
                if (isPlayingPlaylist()) {
                    final Intent service = new Intent(audioService.getPreviousAction(), null,
                                                      this, audioService.getClass());
                    startService(service);
                } else if (playlist != null) {
                    // Just move the playlist.
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    final Intent service = new Intent(audioService.getNextAction(), null,
                                                      this, audioService.getClass());
                    startService(service);
                } else if (playlist != null) {
                    // Just move the playlist.
                    playlist.next(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles, so any mode other than SEQUENTIAL switches to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                                    getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                    getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist it
                // counts as OFF, so the first tap picks ONE_TRACK and is applied only to the
                // service and preferences.
                final RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (repeatMode) {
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
                }
            }
        }
    }

    /**
     * Entries were added with the list position as item id and the action as group id, so the
     * playlist index is listOffset plus the item id. An item id of -1 or an unknown group goes to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean result = false;

        final int index = item.getItemId();
        if (index != -1) {
            result = true;

            final int playlistIndex = listOffset + index;
            final int menuId = item.getGroupId();
            switch (menuId) {
                case CONTEXT_PLAY:
                    playTrack(playlistIndex);
                    break;
                case CONTEXT_PLAY_CACHED:
                    playTrack(playlistIndex);
                    break;
                // Track info is fetched by showing the progress dialog: onPrepareDialog starts the
                // task for pendingItem.
                case CONTEXT_TRACK_INFO:
                    if (playlist != null) {
                        final AudioItem track = playlist.getItem(playlistIndex);
                        if (track != null) {
                            track.getSource().isLiveStream();
                            pendingItem = track;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // The allowed flags are checked again here and not only when the menu is built.
                case CONTEXT_RINGTONE:
                    if (ringtoneAllowed) {
                        setRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_NOTIFICATION:
                    if (notificationAllowed) {
                        setRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_ALARM:
                    if (alarmAllowed) {
                        setRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CONTEXT_SHARE:
                    // Shares the track as plain text through ACTION_SEND. A missing item or a
                    // missing playlist shows a toast, and no activity is started.
                    if (shareAllowed) {
                        Intent intent = null;

                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(playlistIndex);
                            if (audioItem != null) {
                                String message = buildTitleText(audioItem);
                                if (message.length() == 0) {
                                    message =
                                        getString(R.string.listening_to,
                                                  ActionBarHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Radio52925.this, R.string.error_no_playlist,
                                           Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case CONTEXT_PAUSE:
                    // Pause acts only on the row that is the current track of the playlist the
                    // service holds; any other row does nothing. Auto-resume is turned off before
                    // the intent is sent.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(playlistIndex)) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            final Intent service = new Intent(audioService.getPauseAction(), null,
                                                              this, audioService.getClass());
                            startService(service);
                        }
                    }
                    break;
                case CONTEXT_STOP:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(playlistIndex)) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            final Intent service = new Intent(audioService.getStopAction(), null,
                                                              this, audioService.getClass());
                            startService(service);
                        }
                    }
                    break;
                // Resets the cached download progress of the track to 0, and for the current track
                // also resets the service position. The rows redraw only when something was reset,
                // which is when the track is current or the cache service is bound.
                case CONTEXT_REFRESH_CACHE:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(playlistIndex)) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();

                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(playlistIndex), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(playlistIndex), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        // Update list
                        if (changed) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case CONTEXT_STOP_CACHE:
                    // Cancelling needs a bound cache service; without one this does nothing.
                    if (playlist != null && cacheService != null) {
                        final AudioItem track = playlist.getItem(playlistIndex);
                        if (track != null) {
                            cacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                case CONTEXT_DELETE_CACHED_TRACK:
                    if (playlist != null) {
                        final AudioItem track = playlist.getItem(playlistIndex);
                        if (track != null) {
                            final String trackUri = track.getUri();
                            // With the cache service bound the delete is a direct call; otherwise
                            // the same request goes as a DELETE intent, which starts the service.
                            if (cacheService != null) {
                                cacheService.deleteItem(trackUri);
                            } else {
                                // We'll just have to send an Intent.
                                final Intent cacheServiceIntent =
                                    new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE",
                                               null, getApplicationContext(),
                                               AudioCacheService.class);
                                cacheServiceIntent
                                    .putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", trackUri);
                                startService(cacheServiceIntent);
                            }
                        }
                    }
                    break;
                case CONTEXT_CACHE_AND_PLAY:
                    if (playlist != null) {
                        final AudioItem track = playlist.getItem(playlistIndex);
                        // Only cacheable, non-live tracks are downloaded. The third argument is
                        // true here and false in the cache-only case, matching the AUTOPLAY extra
                        // that the intent path sends.
                        if (track != null && track.isCacheable() && !track.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(track.getUri(), false, true);
                            } else {
                                // We'll just have to send an Intent.
                                final Intent cacheServiceIntent =
                                    new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
                                               null, getApplicationContext(),
                                               AudioCacheService.class);
                                cacheServiceIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI",
                                                            track.getUri());
                                cacheServiceIntent
                                    .putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
                                startService(cacheServiceIntent);
                            }
                        }
                    }
                    break;
                case CONTEXT_CACHE:
                    if (playlist != null) {
                        final AudioItem track = playlist.getItem(playlistIndex);
                        if (track != null && track.isCacheable() && !track.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(track.getUri(), false, false);
                            } else {
                                // We'll just have to send an Intent.
                                final Intent cacheServiceIntent =
                                    new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
                                               null, getApplicationContext(),
                                               AudioCacheService.class);
                                cacheServiceIntent
                                    .putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", track.getUri());
                                cacheServiceIntent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY",
                                                            false);
                                startService(cacheServiceIntent);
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

    /**
     * Builds the controls, restores dialog and title state, then chooses a playlist path. If a
     * load or expansion is already in flight it waits for it; if the playlist is expandable it
     * starts a load; otherwise it builds the playlist straight from resources.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate controls stub.
        final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        // The stub takes the radio controls layout. An inflated id of -1 (View.NO_ID) leaves the
        // inflated root with the id from its own layout.
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                final TextView statusView = (TextView) controls.findViewById(R.id.track_title);
                if (statusView != null) {
                    int textColor;
                    try {
                        textColor = Color.parseColor("#bebebe");
                        statusView.setTextColor(textColor);
                    } catch (IllegalArgumentException e) {
                        // Do nothing.
                    }
                }
            }
        }

        // Hook up the buttons.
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

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper
                .setupHomeButton(actionBar, false, sHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView list = getListView();
        // The list is registered so that a long press calls onCreateContextMenu with
        // AdapterContextMenuInfo.
        registerForContextMenu(list);

        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean refreshPlaylist = false;
        // A restored dialog or an unfinished fetch sets refreshPlaylist, which later makes the
        // load ask for a maximum age of 0 instead of one day.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Each key must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            refreshPlaylist = showingTrackInfo;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingItem != null) {
                refreshPlaylist = true;
            }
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
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsRefresh = false;
        // When the manager is already loading or expanding, no new request is sent; the playlist
        // stays null until PlaylistManagerReceiver installs one.
        if (!Radio52925_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(this, R.array.Radio52925_track_types,
                                      R.array.Radio52925_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // maxAge is 0 when restoring a dialog or fetch, and otherwise 24 * 60 * 60 * 1000
                // = 86,400,000 ms (one day); it goes to the manager as the MAX_AGE_MILLISECS
                // extra.
                long maxAge = 0;
                if (!(showingTrackInfo || refreshPlaylist)) {
                    maxAge = 24L * 60L * 60L * 1000L;
                }
                loadPlaylist(maxAge);
            } else {
                // Create playlist.
                playlist = new PlaylistBuilder(this).setName("Radio52925/radio_playlist_167669_130378_52925")
                                                    .setTracks(this,
                                                                   R.array.Radio52925_track_files,
                                                                   R.array.Radio52925_track_titles,
                                                                   R.array.Radio52925_track_descriptions,
                                                                   R.array.Radio52925_track_types)
                                                    .setSource(PlaylistSource.AUTOMATIC)
                                                    .setPlaylistMode(getPlaylistMode())
                                                    .setRepeatMode(RepeatMode.OFF)
                                                    .setOwner(getClass().getName())
                                                    .build();
                // The non-expandable playlist is built synchronously above, so the adapter can be
                // bound at once.
                bindListAdapter(list);
            }
        } else {
            // A restored bundle already carries both flags, so only a fresh start reads them from
            // resources.
            if (savedInstanceState == null) {
                // Not restored, so check the resources.
                playlistExpandable =
                    Playlist.isExpandable(this, R.array.Radio52925_track_types,
                                          R.array.Radio52925_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The menu usually does not exist yet, so this only sets progressActive for
            // onCreateOptionsMenu.
            if (Radio52925_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout contentLayout =
            (LinearLayout) findViewById(R.id.contentLayout);
        ActivityLifecycleHelper.onCreate(this, contentLayout);

        EulaChecker.showEula(this);

        final Display display =
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist index. Each entry uses the adapter position as item
     * id and an action constant as group id, which onContextItemSelected reads back. Ringtone
     * needs both ringtoneAllowed and a phone radio.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        final AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int trackNumber = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(trackNumber)) {
            final AudioItem item = playlist.getItem(trackNumber);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(CONTEXT_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(CONTEXT_NOTIFICATION, info.position, 0,
                         R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(CONTEXT_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The getting-info dialog is an indeterminate spinner with a cancel listener built on this
     * activity. The info dialog keeps its inflated view in trackInfoView, so that onPrepareDialog
     * and onSaveInstanceState can reach its fields.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_COMMON:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new RadioCancelDownloadListenerA(this));
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this)
                                              .inflate(R.layout.audio_track_info, null);

                dialog =
                    new AlertDialog.Builder(Radio52925.this)
                        .setTitle(R.string.track_info_dialog_title).setView(
                            trackInfoView)
                        .setPositiveButton(android.R.string.ok, new RadioDismissListenerA(this))
                        .setOnCancelListener(new RadioCancelListenerA(this)).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu and then the default menu. The share item is removed unless the
     * provider is enabled. The refresh item is kept only when needRefreshAction is set, and is
     * remembered in refreshItem so the spinner can be attached to it later.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final com.actionbarsherlock.view.MenuInflater menuInflater =
            getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            // Locate MenuItem with ShareActionProvider
            final com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // Fetch and store ShareActionProvider
                final ShareActionProvider actionProvider =
                    (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    // Set the initial share intent.
                    final Intent intent = buildShareIntent();
                    actionProvider.setShareIntent(intent);
                }
            }
        } else {
            // Get rid of the placeholder.
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is attached now, and showRefreshProgress
            // clears the request.
            if (progressActive) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the pending metadata task and drops the service reference. It also clears the art
     * view's image and background before releasing the view.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService svc = audioService;

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;

        audioService = null;

        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    /**
     * Plays the tapped row; listOffset maps the adapter position to a playlist index.
     */
    @Override
    protected void onListItemClick(final ListView list, final View view, final int position,
                                   final long id) {
        final int listItem = listOffset + position;
        if (listItem >= 0) {
            playTrack(listItem);
        }

        super.onListItemClick(list, view, position, id);
    }

    /**
     * Items handled here set result to true. The repeat items count only when there is a playlist,
     * and the shuffle items never set it, so those also reach ActionBarHelper and the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;

        AudioService service;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    service = audioService;
                    final Intent intent = new Intent(service.getStopAction(), null,
                                                     this, service.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.refresh:
                // Preferences are saved first because bindListAdapter restores the scroll from
                // them when the expanded playlist is bound.
                savePreferences();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                final Intent intent = buildShareIntent();
                startActivity(intent);
                result = true;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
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
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
        }

        // The chain stops at the first handler that returns true, so a handled item never reaches
        // the superclass.
        result =
            result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        // List position and playback state are written each time the activity leaves the
        // foreground.
        savePreferences();

        configChanging = false;
    }

    /**
     * For the info dialog, fills the fields from the trackInfo strings. For the progress dialog,
     * starts the metadata fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each optional field shows its heading, divider line and text only when it is non-empty;
        // otherwise all three are set to GONE and take no space.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    // A null or empty title shows the no-title string, and the title row is never
                    // hidden.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                title = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (title != null) {
                        title.setText(trackInfoArtist);
                        title.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                }

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                title = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (title != null) {
                        title.setText(trackInfoAlbum);
                        title.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                }

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                title = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (title != null) {
                        title.setText(trackInfoYear);
                        title.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                }

                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                title = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (title != null) {
                        title.setText(trackInfoShoutcast);
                        title.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                title = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (title != null) {
                        title.setText(trackInfoDescription);
                        title.setVisibility(View.VISIBLE);

                        // Posting delays the scroll until the scroll view has taken in the new
                        // text.
                        final ScrollView scrollView =
                            (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView
                                .post(new ScrollToLastTaskA(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Try to download the metadata and show the dialog
            AudioItem targetItem = pendingItem;
            if (targetItem != null) {
                final String audioUri = targetItem.getUri();
                // Live streams fetch stream metadata unless this URI was the last one to fail; in
                // that case the empty metadata is posted at once.
                if (targetItem.getSource().isLiveStream()) {
                    if (hasNewHtml(targetItem.getUri())) {
                        final RadioPlayerListenerA callback =
                            new RadioPlayerListenerA(this, pendingItem);
                        pendingTask = new MetadataTask4(callback);
                        pendingItem = targetItem;
                        ((MetadataTask4) pendingTask).execute(
                            audioUri);
                    } else {
                        // We can reuse the error metadata.
                        postTrackInfo(targetItem, ShoutcastMetadata.empty());
                    }
                } else {
                    // It's not a stream so read the track's own metadata.
                    final TrackInfoReadyCallbackA callback =
                        new TrackInfoReadyCallbackA(this, pendingItem);
                    pendingItem = targetItem;

                    // Assets are opened under the playlist folder, or under the fixed playlist
                    // name when there is no playlist. For example, folder a/b with URI x.mp3 opens
                    // a/b/x.mp3, and an empty folder opens the URI as is.
                    final boolean inAssets = targetItem.isAsset();
                    if (inAssets) {
                        pendingTask = new MetadataTask(callback);
                        try {
                            String name = audioUri;
                            final String folder = playlist != null ? playlist.getFolder() : "Radio52925/radio_playlist_167669_130378_52925";
                            if (folder != null && !"".equals(folder)) {
                                name = folder + "/" + name;
                            }

                            ((MetadataTask) pendingTask).execute(
                                getAssets().openFd(name));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and a
                            // fallback task for the item is posted on the UI handler.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(
                                    new TrackInfoFallbackTaskA(this, targetItem));
                            }
                        }
                    } else {
                        // Not an asset, so read the metadata from its URI.
                        pendingTask = new MetadataTask2(callback);
                        ((MetadataTask2) pendingTask).execute(
                            audioUri);
                    }
                }
            } else {
                // With no item to fetch, an error toast task is posted.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorToastTaskA(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return from the stopped state, an expandable playlist is refreshed according to the
     * manager's status: EXPANDED expands again and SAVED reloads with a one-day age limit. Any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            final PlaylistStatus status = Radio52925_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24L * 60L * 60L * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        // The list state is held until onResume applies it to the list view.
        listState = inState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The state is applied once and then cleared, so later resumes keep the current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag again.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Every key written here is read back in onCreate or onRestoreInstanceState, so a renamed key
     * has to change in both places.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // The pending item is written only while a fetch is under way; its presence makes onCreate
        // ask for a fresh playlist load.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise no
        // offset is written and onCreate reads 0.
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

        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services once per start and registers the three receivers. onStop undoes each
     * step, and the null checks keep a repeated onStart from registering a receiver twice.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        // Reapply the theme.
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getPlaybackMode(this);

        if (!serviceConnected && !bindRequested) {
            // Bind to the audio service.
            bindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null,
                                             this, AudioService.class);
            intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Listen for events.
        if (audioReceiver == null) {
            final IntentFilter audioFilter =
                new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio52925$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter =
                new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio52925$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter playlistFilter =
                new IntentFilter("com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio52925$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }

        // Does nothing until the service is bound and holds this playlist.
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist unless the manager is already saving or expanding it.
        if (playlistExpandable && !Radio52925_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinds after the connection has completed or while it is still pending. Both flags are
        // cleared so that the next onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(playerConnection);
            unbindService(cacheConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        // Each receiver is unregistered and nulled, so the next onStart registers a fresh one.
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping the cached views makes the next setTrackTitle or seek bar reset look them up
        // again, and updateProgress then reloads the title.
        titleView = null;
        seekBar = null;
        // This also clears progressActive, so a spinner request does not carry past the stop.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService svc = audioService;
    }

    /**
     * Builds share text from the title, then album, artist and year in parentheses, each only if
     * non-empty, then the URI if the item allows sharing it. An untitled item uses its URI
     * instead. The result is always wrapped in the listening_to string, even for a null item. For
     * example, title Song with no album, artist Band and year 1999 gives Song (Band, 1999).
     */
    private String buildTitleText(final AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.getTitle();

            // Append additional info.
            if (title != null && title.length() > 0) {
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getYear();

                final boolean useAlbum = album != null && album.length() > 0;
                final boolean useArtist = artist != null && artist.length() > 0;
                final boolean useYear = year != null && year.length() > 0;
                boolean lastAdded = useAlbum;
                if (lastAdded || useArtist || useYear) {
                    title = title + " (";
                    if (useAlbum) {
                        title = title + album;
                        if (useArtist) {
                            title = title + ", " + artist;
                        }
                        if (useYear) {
                            title += ", " + year;
                        }
                    } else if (useArtist) {
                        title = title + artist;
                        if (useYear) {
                            title += ", " + year;
                        }
                    } else if (useYear) {
                        title += year;
                    }
                    title += ")";
                }

                if (item.shouldShareUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title = title + item.getUri();
                }
            } else {
                // With no title the URI stands in, and a null URI becomes an empty string.
                title = item.getUri();
                if (title == null || title.length() <= 0) {
                    title = "";
                } else {
                    title = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, title);
    }

    /**
     * Creates the adapter on first use or swaps the playlist into the existing one, then restores
     * the scroll from the listIndex and listTop preferences that savePreferences writes. A null
     * list view skips everything.
     */
    void bindListAdapter(final ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(
                    new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio52925));
            } else {
                final PlaylistAdapter adapter =
                    (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Scroll to the right place.
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int startIndex = prefs.getInt("listIndex", 0);
                final int startTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(startIndex, startTop);
            }

            if (needsRefresh && playlist != null && audioService != null) {
                final boolean isNowPlaying =
                    playlist.isSamePlaylist(audioService.getPlaylist());

                // The first track starts only if the service is idle, or is active on another
                // playlist; a service already on this playlist keeps its track.
                if (audioService.isIdle()
                    || (audioService.isActive() && !isNowPlaying)) {
                    playTrack(0);
                }

                needsRefresh = false;
            }
        }
    }

    // Fills the track info fields from the item and its stream metadata.
    void applyTrackInfo(final AudioItem item, final ShoutcastMetadata metadata) {
        // empty() is compared by identity, so only that shared instance counts as a failed fetch.
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            final String newline = System.getProperty("line.separator");
            // With a song title, the title becomes the item title, a blank line, then the song:
            // for example Station, two line separators, then Song.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Stream details, one per line: online when the status is non-zero, then the current
            // and unique listeners, the peak, the maximum and the bitrate.
            trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                                  metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                .append(newline)
                .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on every call, and only the description is taken from
        // the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * A track counts as cached only when the cache service is bound, the URI is non-empty, and a
     * file exists at its cache path; the check reads the file system.
     */
    boolean isTrackCached(final String uri) {
        return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * True for any non-null URI other than the last one that failed; null gives false.
     */
    boolean hasNewHtml(final String badUrl) {
        return badUrl != null && !badUrl.equals(lastBadHtml);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, with the argument sent as
     * MAX_AGE_MILLISECS. PlaylistManagerReceiver handles the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(final long minAge) {
        final Intent intent =
            new Intent("com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.action.LOAD",
                       null, this, Radio52925_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
                        "Radio52925_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        minAge);
        startService(intent);
    }

    /**
     * Marks the row as current, gives the service the playlist, and starts the play action with
     * the index. If the service is not bound yet, the same intent is used to bind; otherwise the
     * controls update at once.
     */
    void playTrack(final int listItem) {
        if (playlist != null) {
            playlist.setCurrentIndex(listItem);
        }
        // The item comes from the adapter, so an adapter must already be set and listItem is
        // treated as an adapter position.
        final AudioItem item = (AudioItem) getListAdapter()
            .getItem(listItem);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.prepare();
            audioService.setAutoResume(false);

            final Intent intent =
                new Intent(audioService.getPlayAction(), null, this,
                           audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", listItem);

            // titleView is cleared after this, so updateProgress, which sets the title only when
            // titleView is null, shows the new track's text.
            startService(intent);

            // Make sure we get the new text.
            titleView = null;

            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateProgress();
            }
        }
    }

    /**
     * Ends the pending fetch and posts the item and metadata to the UI thread in a
     * TrackInfoPostRunnable.
     */
    void postTrackInfo(final AudioItem targetItem, ShoutcastMetadata metadata) {
        pendingTask = null;
        pendingItem = null;

        if (uiHandler != null) {
            uiHandler.post(new TrackInfoPostRunnable(this, targetItem, metadata));
        }
    }

    // Hands the loaded playlist to the service, keeping its current track where possible.
    void syncServicePlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            // When the service has no playlist, the new one is handed over without any index
            // matching.
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's playlist is the same playlist but not identical to the shown
                // one, its current track is carried over. The service's index is used unless it is
                // -1 or no longer points at the service's current item; then the new playlist is
                // searched for that item by object and then by URI.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // When the service holds a different playlist, it is left alone and nothing is
                    // handed over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1
                        || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            index = newPlaylist.indexOf(currentTrack);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's current index
                    // as it was built.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied whenever the service had a playlist.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
        }
    }

    /**
     * Applies the mode to both the shown playlist and the service's playlist, then stores it as
     * PLAYLIST_MODE, the value getPlaylistMode reads first. A null or empty toast text shows
     * nothing.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String toastText) {
        // Update playlist.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        // Update service.
        final AudioService svc = audioService;
        final Playlist targetPlaylist = svc != null ? svc.getPlaylist() : null;
        if (targetPlaylist != null) {
            targetPlaylist.setPlaylistMode(mode);
        }

        // Update default and redraw.
        final String prefID = "com.mivorio.dev130378.app167669.AudioActivity";
        final SharedPreferences prefs = getSharedPreferences(prefID, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes to disk before returning.
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Sets the mode on the service and on the shown playlist and stores it as REPEAT_MODE. Loads
     * and expansions in this class still start from RepeatMode.OFF.
     */
    private void setRepeatMode(final RepeatMode mode, final String toastText) {
        // Update service.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        // Update playlist.
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Store as default.
        final SharedPreferences prefs =
            getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Sends a track to SetRingtoneService after checking, in order: external storage mounted, a
     * playlist, a valid index, not a live stream, and a phone radio for the ringtone type. Each
     * failed check shows its own toast.
     */
    private void setRingtone(final int listIndex, final int ringtoneType) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(listIndex)) {
                    item = playlist.getItem(listIndex);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        final String typeName = getRingtoneTypeName(ringtoneType);
                        final Toast toast =
                            Toast.makeText(this,
                                           getString(R.string.unable_to_set_live_stream,
                                                     typeName), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        final Toast toast =
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                           Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        final Intent intent =
                            new Intent(this, SetRingtoneService.class);
                        // The item, its folder and the type travel as extras.
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER",
                                        playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE",
                                        ringtoneType);
                        startService(intent);
                    }
                } else {
                    final Toast toast =
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                       Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                final Toast toast =
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            final String typeName = getRingtoneTypeName(ringtoneType);
            final Toast toast = Toast.makeText(this,
                                               getString(R.string.unable_to_set_no_external_storage, typeName),
                                               Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Only the three RingtoneManager types are valid; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " +
                                                       ringtoneType);
        }
        return typeName;
    }

    /**
     * One Toast is reused, so quick taps replace the message instead of queueing new toasts; null
     * or empty text is ignored.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Stores the first visible row and its pixel offset so that bindListAdapter can restore the
     * scroll; with no rows the offset is 0. It also records the player state and current index of
     * the shown playlist.
     */
    private void savePreferences() {
        // Save current position in list.
        final int index = getListView().getFirstVisiblePosition();
        View top = getListView().getChildAt(0);
        final int topPos = (top == null) ? 0 : top.getTop();

        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", topPos);

                final Playlist svcPlaylist = playlist;
                if (svcPlaylist != null) {
                    editor.putString("playerState", svcPlaylist.getPlayerState().name());
                    editor.putInt("currentTrack", svcPlaylist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and isSamePlaylist matches its playlist with the shown
     * one; this check gates the receivers and the previous and next buttons.
     */
    final boolean isPlayingPlaylist() {
        boolean result = false;

        if (audioService != null && playlist != null) {
            result = playlist.isSamePlaylist(audioService.getPlaylist());
        }

        return result;
    }

    /**
     * Reports a phone radio unless TelephonyManager says PHONE_TYPE_NONE; a missing manager counts
     * as having one.
     */
    private boolean hasPhoneService() {
        final TelephonyManager
            manager =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null || manager.getPhoneType() !=
            TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Uses the service's now-playing text, skipping the no-track text, plus the item URI if it may
     * be shared. Without a current service track it uses the shown playlist's current item. If the
     * text is still empty, it shares listening_to with the app title.
     */
    private Intent buildShareIntent() {
        String trackInfo = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            final String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                !title.equals(getString(R.string.no_track))) {
                trackInfo = getString(R.string.listening_to, title);
            }

            final AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (trackInfo.length() > 0) {
                    trackInfo += " ";
                }
                trackInfo += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                trackInfo = buildTitleText(playlist.getCurrentItem());
            }
        }

        if (trackInfo.length() == 0) {
            trackInfo =
                getString(R.string.listening_to,
                          ActionBarHelper
                              .getTitle(this, themeId));
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackInfo);

        return intent;
    }

    /**
     * Attaches the spinner to the refresh item. If the menu is not built yet, it sets
     * progressActive so that onCreateOptionsMenu attaches the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressActive = false;
    }

    void stopTimeBlink() {
        // Does nothing until setTimeText has looked up the time view; after the blink stops, the
        // time is forced visible.
        if (progressTicker != null && timeView != null) {
            progressTicker.stopBlinking();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (progressTicker != null) {
            progressTicker.startBlinking();
        }
    }

    void resetSeekBar() {
        // The seek bar is looked up on demand because onStop clears the cached reference.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Refreshes the title, time and buttons from the service, but only when it plays this
     * playlist. A position of -1 shows 0:00. While playing, positionTicker is posted one second
     * later.
     */
    final void updateProgress() {
        if (audioService != null && isPlayingPlaylist()) {
            final boolean currentOrPreparing = audioService.hasCurrentTrack();
            if (currentOrPreparing) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                final int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormat.format(position));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeView != null) {
                    timeView.postDelayed(positionTicker, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    void setTimeText(final String text) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * Shows pause and hides play only when the service is playing this playlist; in every other
     * case play is shown and pause hidden. The stop button is not touched.
     */
    void updatePlayButtons(final boolean isPlaying) {
        final boolean playingPlaylist = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * statusText is stored even when the view is missing, so the title survives recreation and the
     * receivers can compare against it.
     */
    final void setTrackTitle(final String title) {
        statusText = title;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Puts a new playlist with no tracks set into the manager's static slot, then asks the manager
     * to expand it from the four track arrays and save it to the JSON file. The spinner stays
     * until PLAYLIST_EXPANDED or ERROR_EXPANDING hides it. If the builder returns null, a toast is
     * shown and the current playlist is bound again.
     */
    final void expandPlaylist() {
        final Intent intent =
            new Intent("com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.action.EXPAND",
                       null, getApplicationContext(), Radio52925_PlaylistManager.class);

        // Create new playlist
        final Playlist newPlaylist =
            new PlaylistBuilder(this).setName("Radio52925/radio_playlist_167669_130378_52925")
                                     .setSource(PlaylistSource.AUTOMATIC)
                                     .setPlaylistMode(getPlaylistMode())
                                     .setRepeatMode(RepeatMode.OFF)
                                     .setOwner(getClass().getName())
                                     .build();
        if (newPlaylist != null) {
            Radio52925_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Radio52925_track_files);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Radio52925_track_titles);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Radio52925_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Radio52925_track_types);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
                            "Radio52925_playlist.json");
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * The stored name comes first; without one, the shown playlist's mode is used, then the
     * service's, then SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf
     * throw IllegalArgumentException.
     */
    final PlaylistMode getPlaylistMode() {
        final String storedMode =
            getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        PlaylistMode mode = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;

        if (mode == null) {
            // Get default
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
     * Asks the manager to save to the JSON file. The playlist does not travel in the intent; it
     * goes through setCurrentPlaylist, which is called before the service is started.
     */
    final void savePlaylist() {
        final Intent intent =
            new Intent("com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.action.SAVE",
                       null, this, Radio52925_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
                        "Radio52925_playlist.json");
        Radio52925_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
}
