/*
 * Shows a radio playlist built from resource arrays and drives a bound audio service through
 * start-service intents, keeping the buttons, title and time in step with it. onCreate either
 * builds the playlist directly or, when it is expandable, asks the playlist manager service to
 * load a saved copy, and the answer comes back through a receiver. onStart binds the audio and
 * cache services and registers three receivers; onStop saves, unbinds and unregisters, so the two
 * stay paired. Context menu actions and list clicks act on a row by its index. Track details are
 * fetched in the background before their dialog shows.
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
import android.widget.ListAdapter;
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

public class Radio5679 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Name of the saved playlist file. Load, save and expand requests all send it, so they address
     * the same file.
     */
    private static final String PLAYLIST_FILENAME = "Radio5679_playlist.json";

    /**
     * Shared by all instances and consulted only in onCreate, to decide the home button for the
     * "button_grid" setting.
     */
    private static HomeAsUpHelper gridStyler = new HomeAsUpHelper();

    private static boolean enabled = true;

    /**
     * The activity's own playlist. It is replaced whenever the playlist manager reports a load or
     * expansion, and it is compared with the service's playlist through isSamePlaylist to decide
     * whether commands go to the service.
     */
    Playlist playlist;
    /**
     * This class never assigns a service here; it only reads the field and clears it in onDestroy.
     * Every use checks it for null first, so while it is null the play, pause and stop clicks do
     * nothing.
     */
    AudioService audioService;
    private Radio5679$AudioServiceReceiver audioReceiver;
    private Radio5679$SetRingtoneReceiver ringtoneReceiver;
    private Radio5679$PlaylistManagerReceiver playlistReceiver;
    /**
     * -1 means the theme has not been read yet. onCreate fills it once, and the action bar theme,
     * title and menu handling reuse it.
     */
    int themeId = -1;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Whether the resource arrays call for an expanded playlist. It gates saving in onStop and
     * reloading in onRestart, and it is kept in the saved-state bundle.
     */
    private boolean playlistExpandable;

    /**
     * Decides whether the options menu keeps the refresh item. onCreate sets it for expandable
     * playlists, and it is restored from the bundle.
     */
    private boolean refreshNeeded;
    /**
     * The refresh item while the menu exists. It is null before onCreateOptionsMenu runs or after
     * the item was removed, and during that time spinner requests are deferred.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made while refreshItem was null. onCreateOptionsMenu replays it,
     * and both showing and hiding the spinner clear it.
     */
    private boolean progressPending;

    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * List scroll state from the restored bundle. onResume applies it once and then drops it, so
     * later resumes keep the live position.
     */
    private Parcelable listState;
    /**
     * When true, the next updateListAdapter call with a bound service may start track 0. onCreate
     * clears it.
     */
    boolean needsSync;
    private CacheRefreshTaskAlt loadTask;

    /**
     * A single toast reused for mode messages; see showToast.
     */
    private Toast toast = null;
    /**
     * This class only reads connected and clears it in onStop. bindRequested is set before each
     * bindService call, so onStop unbinds even when the connection has not been reported yet.
     */
    boolean connected = false;
    private boolean bindRequested = false;

    /**
     * Only sharing is on. The ringtone, notification and alarm flags are false and never change,
     * so onCreateContextMenu adds none of those items and onContextItemSelected ignores those
     * groups.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;

    /**
     * False and never changed, so onCreateOptionsMenu removes the share action item instead of
     * setting up a ShareActionProvider.
     */
    private boolean shareActionVisible = false;
    boolean paused = false;

    /**
     * Created while the activity is constructed, so its posted runnables run on that thread.
     * Results from the track info fetches are posted through it.
     */
    private final Handler handler = new Handler();

    private ImageView artView;
    private TextView trackTitleView;
    /**
     * The last text given to setTrackTitle, kept even when the title view is missing. It is saved
     * in the bundle, and the audio receiver compares it with the no_track placeholder.
     */
    String statusText;
    boolean stopped;
    /**
     * Private and never assigned, so it stays 0 and a list row position equals its playlist index.
     * Every conversion from position to index still adds it.
     */
    private int positionOffset;
    TrackInfoTask backgroundTask;

    AudioCacheService cacheService;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;

    TextView currentTimeView;
    SeekBar seekBar;
    /**
     * refreshPlaybackUi posts positionRunnable on the time view one second after it finds the
     * service playing. startPositionUpdates and stopPositionUpdates switch positionUpdater.
     */
    ControlsHelper positionUpdater = new ControlsHelper(new VisibilityToggleRunnable(this));
    Runnable positionRunnable = new ProgressUpdateRunnable3(this);

    /**
     * Root view of dialog 2. It is kept so that onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;
    /**
     * Values shown by dialog 2. fillTrackInfo sets them, and they pass through the saved-state
     * bundle so the dialog can be filled again after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Display rotation read at the end of onCreate; it stays -1 if no display is available.
     */
    private int lastRotation = -1;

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
    public void onClick (View v) {
        // Dispatches on the view id; a null view is ignored.
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                // Play hands this activity's playlist to the service first, so the track index in
                // the intent refers to this list. The index is the current one, or 0 when there is
                // no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.prepare();

                    Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    audioIntent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    audioIntent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
                    startService(audioIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, the step goes to the service. Otherwise
                // only the local cursor moves and the rows are redrawn, and no audio starts.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL, such as SHUFFLE, switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Taps cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
                // current mode counts as OFF, so the first tap selects ONE_TRACK.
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
     * Builds the share text for one item: its title with any artist, album and year in
     * parentheses, followed by the URI when the item asks for it. Without a title, the URI is used
     * alone. Example: title Song, artist A, no album and year 1999 give Song (A, 1999). The result
     * always passes through the listening_to format, even when the text is empty.
     */
    private String buildItemTitle(AudioItem item) {
        String title = "";
        if (item != null) {
            String s = item.getTitle();
            if (s != null && s.length() > 0) {
                title = s;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }

                // The URI follows the title, or the parenthesised details when they are present,
                // after a single space.
                if (item.shouldShareUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            } else {
                s = item.getUri();
                if (s != null && s.length() > 0) {
                    title = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, title);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retVal;

        // The item id is the row position stored by onCreateContextMenu, and the group id selects
        // the action. An id of -1 marks a menu item without a row, which goes to the default
        // handling.
        int listPosition = item.getItemId();
        if (listPosition != -1) {
            // Adds the row position to the offset, which is always zero, to give the playlist
            // index.
            int id = positionOffset + listPosition;

            switch (item.getGroupId()) {
                case 1:  // ringtone
                    // The sound groups act only when their flag is on. With the flags off these
                    // groups are still consumed and the method returns true.
                    if (ringtoneMenuEnabled) {
                        setSound(id, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:  // notification sound
                    if (notificationMenuEnabled) {
                        setSound(id, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:  // alarm sound
                    if (alarmMenuEnabled) {
                        setSound(id, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareMenuEnabled) {
                        // sendIntent stays null when the playlist or the item is missing. A toast
                        // reports this and no share activity starts.
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(id);
                            if (audioItem != null) {
                                String title = buildItemTitle(audioItem);
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }

                                sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            // The item is parked in pendingItem before dialog 3 opens, because
                            // onPrepareDialog reads it to start the metadata fetch.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11: // download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        // Live streams and items that are not cacheable are skipped. Groups 11 and
                        // 12 differ only in the third argument to download and the matching
                        // AUTOPLAY extra: true for 11, false for 12.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            // A bound cache service is called directly. Otherwise the request goes
                            // out as an intent that starts AudioCacheService.
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent refreshIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                refreshIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri());
                                refreshIntent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
                                startService(refreshIntent);
                            }
                        }
                    }
                    break;
                case 12: // cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent refreshIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                refreshIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri());
                                refreshIntent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
                                startService(refreshIntent);
                            }
                        }
                    }
                    break;
                case 13: // purge
                    // Cancelling needs a bound cache service; without one this choice does
                    // nothing.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14: //play
                    playTrack(id);
                    break;
                case 15:
                    playTrack(id);
                    break;
                case 16:
                    // Pause and stop reach the service only when the row is the current track of
                    // the playlist the service holds.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18: //stop downloading/caching/[playing]
                    if (audioService != null && playlist != null) {
                        boolean updated = false;
                        // For the service's current track, the service is stopped and the cache
                        // progress reset; for any other row only the progress is reset. The rows
                        // are redrawn only if one of these happened.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            audioService.stop();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(id), 0);
                            }
                            updated = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(id), 0);
                            updated = true;
                        }
                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: //delete saved
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent refreshIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                refreshIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri());
                                startService(refreshIntent);
                            }
                        }
                    }
                    break;
                // Unknown groups fall back to the default handling and its return value.
                default:
                    return super.onContextItemSelected(item);
            }

            retVal = true;
        } else {
            retVal = super.onContextItemSelected(item);
        }

        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps run in order: the controls are inflated and wired, the action bar is themed,
        // the context menu is registered, saved state is restored, and then the playlist is either
        // requested or built.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub is switched to the radio controls layout. NO_ID lets the inflated root keep its
        // own id instead of taking one from the stub.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView)inflatedView.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a string it cannot parse,
                        // and the catch keeps the layout's color.
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the layout's default color
                    }
                }
            }
        }

        // Each button is looked up only if not already cached, and each one present in the layout
        // is wired to onClick.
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
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, gridStyler.shouldUseHomeAsUp(this, "button_grid"));

            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7F333333);
        }

        // Set when the bundle held a pending item or an open track info dialog. It changes the
        // maximum age of the playlist load below to 0.
        boolean preparingTrackInfo = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            this.lastHtml = savedInstanceState.getString(LAST_HTML);
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            preparingTrackInfo = pendingItem != null || showingTrackInfo;

            this.trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            this.trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            this.trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            this.trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            this.trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            this.trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            this.trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            // A restored status text is shown at once, so the title survives recreation.
            this.statusText = savedInstanceState.getString(STATUS_TEXT);
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }

            this.progressPending = savedInstanceState.getBoolean(PROGRESS_PENDING);
            this.refreshNeeded = savedInstanceState.getBoolean(REFRESH_NEEDED);
            this.playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
        }
        this.needsSync = false;

        // If the manager is already loading or expanding, no new request is made. Only a fresh
        // start recomputes the flags, and the spinner is shown during an expansion.
        if (!Radio5679_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio5679_track_types, R.array.Radio5679_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;

                // Maximum age for the saved playlist: 24 × 60 × 60 × 1000 = 86,400,000 ms, one
                // day, or 0 when track info was showing or being fetched.
                long expiration = this.showingTrackInfo || preparingTrackInfo ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(expiration);
            } else {
                // A playlist that is not expandable is built in place from the four resource
                // arrays and attached to the list at once, with no call to the manager.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio5679/radio_playlist_167669_130378_5679")
                        .setTracks(this, R.array.Radio5679_track_files, R.array.Radio5679_track_titles, R.array.Radio5679_track_descriptions, R.array.Radio5679_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                this.updateListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio5679_track_types, R.array.Radio5679_track_files);
                this.refreshNeeded = this.playlistExpandable;
            }

            if (Radio5679_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        EulaChecker.showEula(this);

        // Records the display rotation. If the display is unavailable, lastRotation stays -1.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Context menus come from the list view registered in onCreate, so the menu info is an
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int id = info.position + positionOffset;

        // Item ids carry the row position, not the playlist index, so onContextItemSelected adds
        // the offset again.
        if (playlist != null && playlist.isValidIndex(id)) {
            AudioItem item = playlist.getItem(id);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only for a row that has an item. The ringtone item also
                // needs a phone.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneMenuEnabled) {
                if (hasPhoneService()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog (int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                // Dialog ids: 0 comes from DialogFactory, 2 is the track details dialog and 3 is
                // the indeterminate progress shown while details are fetched. Other ids go to the
                // default handling.
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                // The inflated view is kept in trackInfoView so that onPrepareDialog can fill it
                // each time the dialog shows.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListenerAlt2(this))
                        .setOnCancelListener(new DialogCancelListenerAlt2(this))
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListenerAlt(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Asks the playlist manager to load the saved file, passing the age limit in milliseconds. The
     * playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED results.
     */
    private void loadPlaylist (long expiration) {
        Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio5679.PlaylistManager.action.LOAD", null, this, Radio5679_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", expiration);
        startService(intent);
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate. Renaming one loses that value from
     * any state saved under the old key.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String LAST_HTML = "LastBad7Html";

    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT = "StatusText";

    private static final String PROGRESS_PENDING = "StartProgressWhenActionReady";
    private static final String REFRESH_NEEDED = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Creates the adapter on first use, or gives the existing adapter the current playlist. It
     * then restores the scroll position stored by saveListState and acts on needsSync.
     */
    private void updateListAdapter (ListView listView) {
        if (listView != null) {
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio5679);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 put the first row flush with the top when nothing was saved.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // With needsSync set, track 0 starts when the service is idle, or active on another
            // playlist. The flag clears only once both the playlist and the service exist, so it
            // waits for the binding.
            if (needsSync) {
                if (playlist != null && audioService != null) {
                    boolean sameFiles = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isIdle() || (audioService.isActive() && !sameFiles)) {
                        playTrack(0);
                    }

                    needsSync = false;
                }
            }
        }
    }

    /**
     * The item whose details are being fetched. It is saved in the bundle and restored in
     * onCreate.
     */
    AudioItem pendingItem;
    /**
     * The running metadata task. onDestroy cancels it, and applyMetadata or clearInfoTask clears
     * it.
     */
    TrackInfoTask2 infoTask;
    boolean showingTrackInfo;

    /**
     * isNewHtml compares it with a live stream's URI. It is saved to the bundle and restored from
     * it.
     */
    volatile String lastHtml;

    /**
     * Clears the finished task and the pending item, then posts the result to the handler, so the
     * display work runs on the activity's thread after the current call returns.
     */
    private void applyMetadata (AudioItem item, ShoutcastMetadata shoutcast) {
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new PlayTrackRunnable2(this, item, shoutcast));
        }
    }

    /**
     * Starts an expansion. An empty playlist carrying the name and modes is given to the manager
     * through setCurrentPlaylist, the intent carries the ids of the four resource arrays, and the
     * manager is told to save after expanding. The spinner shows until the receiver handles the
     * expanded result or an expand error.
     */
    final void expandPlaylist () {
        Intent refreshIntent = new Intent("com.mivorio.dev130378.app167669.Radio5679.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio5679_PlaylistManager.class);

        Playlist playlist = new PlaylistBuilder(this)
                .setName("Radio5679/radio_playlist_167669_130378_5679")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Radio5679_PlaylistManager.setCurrentPlaylist(playlist);

            refreshIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID", R.array.Radio5679_track_files);
            refreshIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio5679_track_titles);
            refreshIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio5679_track_descriptions);
            refreshIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio5679_track_types);

            refreshIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            refreshIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(refreshIntent);

            showProgressAction();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();

            updateListAdapter(getListView());
        }
    }

    /**
     * Reads the stored mode first. Without one it falls back to the activity's playlist, then the
     * service's, then SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf
     * throw.
     */
    final PlaylistMode getPlaylistMode() {
        String saved = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode sequencingMode = saved != null ? PlaylistMode.valueOf(saved) : null;

        if (sequencingMode == null) {
            if (playlist != null) {
                sequencingMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                sequencingMode = audioService.getPlaylistMode();
            } else {
                sequencingMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return sequencingMode;
    }

    /**
     * A null value never counts as new.
     */
    private boolean isNewHtml (String html) {
        // If this is the exact same version of this HTML, don't bother saving it
        boolean newHtml = html != null && !html.equals(this.lastHtml);

        return newHtml;
    }

    /**
     * Records the first visible row and the top pixel offset of its view, which is 0 when the list
     * is empty. It also records the playlist's player state and current index, and commit writes
     * them synchronously.
     */
    private void saveListState () {
        int top = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int scrollTop = child == null ? 0 : child.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", top);
                editor.putInt("listTop", scrollTop);

                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Receivers and onClick use this to choose between sending a command to the service and acting
     * on the local playlist.
     */
    final boolean isPlayingPlaylist () {
        // True only when the bound service is playing this activity's playlist.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Moves the playlist cursor, then reads the item through the list adapter, so an adapter must
     * already be set. The service gets the playlist and a play intent for the index. Clearing
     * trackTitleView makes refreshPlaybackUi read the title again. Without a connection, the same
     * intent is used to bind the service.
     */
    private void playTrack (int position) {
        if (playlist != null) {
           playlist.setCurrentIndex(position);
        }

        ListAdapter adapter = getListAdapter();

        AudioItem item = (AudioItem)adapter.getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.prepare();
                audioService.setAutoResume(false);

                Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                audioIntent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", position);
                startService(audioIntent);

                trackTitleView = null;

                if (!connected) {
                    bindRequested = true;

                    bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }

    }

    /**
     * A missing TelephonyManager counts as having a phone; otherwise any phone type other than
     * PHONE_TYPE_NONE counts.
     */
    private boolean hasPhoneService () {
        boolean hasPhone = false;

        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (manager == null) {
            hasPhone = true;
        } else {
            int phoneType = manager.getPhoneType();
            if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
                hasPhone = true;
            }
        }

        return hasPhone;
    }

    /**
     * When the service has a current track, the text comes from its now-playing text, skipping
     * empty or no_track text, and the item's URI is added when it should be shared. Otherwise the
     * text comes from the playlist's current item through buildItemTitle. If the text is still
     * empty, the action bar title is used.
     */
    private Intent createShareIntent () {
        String message = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String audioMessage = audioService.getNowPlayingText();
            if (audioMessage != null && audioMessage.length() > 0 && !audioMessage.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, audioMessage);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else {
            if (playlist != null) {
                if (playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    message = buildItemTitle(audioItem);
                }
            }
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        return shareIntent;
    }

    /**
     * Before the menu exists the request is only remembered, and onCreateOptionsMenu shows it once
     * refreshItem is set.
     */
    private void showProgressAction () {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideProgressAction () {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        progressPending = false;
    }

    final void setTrackTitle (String title) {
        // statusText is kept even when no title view exists, so it can be saved and applied again.
        // The view is looked up once and cached until onStop or playTrack clears it.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Checks run in order: storage mounted, playlist present, valid item, not a live stream, and a
     * phone for ringtones. Each failure shows its own toast. If all pass, SetRingtoneService gets
     * the item, the playlist folder and the sound type.
     */
    private void setSound (int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        // The type name comes from getSoundTypeName, which throws for anything
                        // other than the three RingtoneManager types that onContextItemSelected
                        // passes.
                        Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * One Toast is created on first use and reused, so repeated mode changes show their text in
     * the same toast.
     */
    private void showToast (String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be the
     * same object. It then stores the mode under PLAYLIST_MODE, where getPlaylistMode looks first.
     */
    private void setPlaylistMode (PlaylistMode sequencingMode, String toastText) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(sequencingMode);
        }

        Playlist playlist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (playlist != null) {
            playlist.setPlaylistMode(sequencingMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", sequencingMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Sets the repeat mode on the service and on the activity's playlist, and stores its name
     * under REPEAT_MODE. A toast follows only for non-empty text.
     */
    private void setRepeatMode (RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The intent carries only the file name, so the playlist itself is handed to the manager
     * through setCurrentPlaylist before the service starts.
     */
    final void savePlaylist () {
        Intent refreshIntent = new Intent("com.mivorio.dev130378.app167669.Radio5679.PlaylistManager.action.SAVE", null, this, Radio5679_PlaylistManager.class);
        refreshIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio5679_PlaylistManager.setCurrentPlaylist(playlist);
        startService(refreshIntent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With the share action hidden, the item is removed. Otherwise its provider gets a share
        // intent built from the current track.
        if (shareActionVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item survives only when a refresh is needed. A spinner requested earlier is
        // shown now that the item exists.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        // Any running metadata task is cancelled, and the references to the service, the pending
        // item and the art drawables are dropped.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;

        this.audioService = null;

        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    @Override
    protected void onListItemClick (ListView listView, View view, int position, long id) {
        // Negative indexes are ignored; the default click handling runs either way.
        int trackIndex = position + this.positionOffset;

        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The shuffle cases leave handled false, so after switching the mode the item also goes to
        // ActionBarHelper and the default handler. The repeat cases count as handled only when a
        // playlist exists.
        switch (item.getItemId()) {
            case R.id.stop: {
                handled = true;

                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding.
                this.saveListState();
                this.expandPlaylist();

                handled = true;
                break;
            }
            case R.id.share: {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);

                handled = true;
                break;
            }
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
            case R.id.goto_current_track: {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                    break;
                }
        }

        // Unhandled items try ActionBarHelper first, then the default handler.
        if (!handled) {
            if (!handled) {
                handled = ActionBarHelper.handleOptionsItem(this, item);
            }
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        } else {
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        // The list position and the playback cursor are stored each time the screen pauses.
        saveListState();

        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled from the trackInfo fields, but only while showingTrackInfo is true.
        // Dialog 3 starts the fetch for pendingItem.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or missing title shows the track_has_no_title text.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    TextView textView;

                    // Each optional section, starting here with the artist, shows its heading,
                    // divider and text only for a non-empty value and hides all three otherwise.
                    // Album, year, shoutcast and description follow the same pattern.
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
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

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                // The scroll restore is posted, so it runs after the scroll view
                                // lays out the new text.
                                scroller.post(new ScrollToPositionRunnableAlt(this, scroller));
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
            }
        } else if (id == 3) {
            AudioItem item = this.pendingItem;
            if (item != null) {
                // A live stream fetches metadata only when its URI differs from lastHtml.
                // Otherwise it gets empty metadata at once through applyMetadata.
                if (item.getSource().isLiveStream()) {
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;

                        PlaybackResultListenerAlt callback = new PlaybackResultListenerAlt(this, item);
                        MetadataTask4 shoutcastTask = new MetadataTask4(callback);
                        infoTask = shoutcastTask;
                        shoutcastTask.execute(item.getUri());
                    } else {
                        applyMetadata(item, ShoutcastMetadata.empty());
                    }
                } else {
                    pendingItem = item;

                    TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);

                    // Assets are opened from the playlist folder, or from the fixed folder when no
                    // playlist exists; for folder F and URI a.mp3 the path is F/a.mp3. If the
                    // asset cannot be opened, the fetch state is cleared and
                    // ShowTrackInfoRunnableAlt is posted for the item.
                    if (item.isAsset()) {    // asset
                        MetadataTask assetsTask = new MetadataTask(callback);
                        infoTask = assetsTask;
                        try {
                            String path = item.getUri();
                            String assetDir = playlist != null ? playlist.getFolder() : "Radio5679/radio_playlist_167669_130378_5679";
                            if (assetDir != null && !"".equals(assetDir)) {
                                path = assetDir + "/" + path;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            assetsTask.execute(afd);
                        } catch (IOException error) {
                            error.printStackTrace();
                            infoTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnableAlt(this, item));
                            }
                        }
                    } else {  // file
                        // Items that are neither live streams nor assets pass their URI to
                        // MetadataTask2.
                        MetadataTask2 downloadTask = new MetadataTask2(callback);
                        infoTask = downloadTask;
                        downloadTask.execute(item.getUri());
                    }
                }
            } else if (handler != null) {
                // Without a pending item there is nothing to fetch, so the failure runnable is
                // posted instead.
                handler.post(new UnableToGetInfoRunnableAlt(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart () {
        super.onRestart();

        // Only expandable playlists are refreshed on restart. An EXPANDED status expands again and
        // a SAVED status reloads with a one-day age limit; any other status does nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            PlaylistStatus playlistStatus = Radio5679_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onResume applies this state to the list view and then clears it.
        listState = savedInstanceState.getParcelable("listState");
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
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state goes into the field as well as the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }

        outState.putString(LAST_HTML, this.lastHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll position is read from the live dialog only while it shows; otherwise the last
        // stored value stays in the field.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scroller = trackInfoView.findViewById(R.id.scrollview);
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

        outState.putBoolean(PROGRESS_PENDING, progressPending);
        outState.putBoolean(REFRESH_NEEDED, refreshNeeded);
        outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlaybackMode(this);

        // Binding happens once per start: bindRequested blocks a second bind before the connection
        // reports. Both services are bound under the same guard, matching the paired unbind in
        // onStop.
        if (!connected && !bindRequested) {
            bindRequested = true;

            Intent audioServiceIntent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this, AudioService.class);
            audioServiceIntent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
            bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null. onStop unregisters and nulls
        // all three, so every start registers them again.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");

            filter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Radio5679$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio5679$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.Radio5679.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.mivorio.dev130378.app167669.Radio5679.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio5679.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio5679.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio5679.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistReceiver = new Radio5679$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, filter);
            }
        }

        // The controls are refreshed last, after the bindings and receivers are in place.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Radio5679_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds after a connection was made or while one is pending.
        if (this.connected || bindRequested) {
            // Both services are unbound together because onStart binds them together.
            unbindService(audioConnection);
            unbindService(cacheConnection);

            connected = false;
            bindRequested = false;
        }

        if (this.audioReceiver != null) {
            unregisterReceiver(this.audioReceiver);

            this.audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached title and seek bar views are dropped, so later code looks them up again.
        trackTitleView = null;
        seekBar = null;

        hideProgressAction();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);

    /**
     * Acts only when the service plays this playlist. The title is set only when no title view is
     * cached, as after playTrack or onStop. A position of -1 shows 0:00, and a playing service
     * gets positionRunnable posted one second later.
     */
    final void refreshPlaybackUi () {
        if (audioService != null && isPlayingPlaylist()) {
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
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(positionRunnable, 1 * 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

    /**
     * The pause button shows only when playback is on and the service holds this playlist;
     * otherwise the play button shows. Example: playing true with another playlist gives the play
     * button.
     */
    private void updatePlayButtons (boolean playing) {
        boolean playingPlaylist = isPlayingPlaylist();
        boolean showPauseButton = playing && playingPlaylist;

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their names; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName (int soundType) {
        String soundTypeName;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE: soundTypeName = getString(R.string.ringtone);            break;
            case RingtoneManager.TYPE_NOTIFICATION: soundTypeName = getString(R.string.notification_sound); break;
            case RingtoneManager.TYPE_ALARM: soundTypeName = getString(R.string.alarm_sound);        break;
            default: throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return soundTypeName;
    }

    // Entry points for the receivers and helper classes that live outside this class.

    static String formatTime(int position) {
        // Uses the same TimeFormat formatter as refreshPlaybackUi.
        return TimeFormat.format(position);
    }

    static void refreshList(Radio5679 radio, ListView listView) {
        radio.updateListAdapter(listView);
    }

    /**
     * Fills the dialog 2 fields. Metadata other than the empty() instance puts its song title
     * under the item title after two line separators. It also builds a summary, one entry per
     * line: online when the status is non-zero, then current and unique listeners, peak listeners,
     * maximum listeners and bitrate. Otherwise only the item title is used. Artist, album and year
     * are always cleared, and the description comes from the item.
     */
    static void fillTrackInfo(Radio5679 radio, AudioItem item, ShoutcastMetadata metadata) {
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(separator)
                    .append(radio.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(separator)
                    .append(radio.getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at that URI's
     * cache path.
     */
    static boolean isCached(Radio5679 radio, String uri) {
        return radio.cacheService != null && uri != null && uri.length() > 0
                && new File(radio.cacheService.getFilePath(uri)).exists();
    }

    static void postTrackInfo(Radio5679 radio, AudioItem item, ShoutcastMetadata metadata) {
        radio.applyMetadata(item, metadata);
    }

    /**
     * Hands a playlist to the service while keeping the service's position. If the service holds a
     * playlist other than the activity's own, the new list must be the same playlist or the method
     * returns. The index comes from the service's list; when that index is -1 or points at another
     * item than the service's current one, the current item is looked up in the new list, first as
     * an item and then by URI. The service's state is copied over before the service gets the list
     * and prepares.
     */
    static void syncServicePlaylist(Radio5679 radio, Playlist playlist) {
        if (radio.audioService != null && playlist != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepare();
                if (!serviceList.isSameAs(radio.playlist)) {
                    if (!serviceList.isSamePlaylist(playlist)) {
                        return;
                    }
                    int position = serviceList.getCurrentIndex();
                    if (position == -1 || !AudioItem.isSameItem(serviceList.getItem(position), radio.audioService.getCurrentItem())) {
                        AudioItem currentItem = radio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            position = playlist.indexOf(currentItem);
                            if (position == -1) {
                                position = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    if (playlist.isValidIndex(position)) {
                        playlist.setCurrentIndex(position);
                    }
                }
                playlist.setPlayerState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(playlist);
            radio.audioService.prepare();
        }
    }

    static void showPlayState(Radio5679 radio, boolean playing) {
        radio.updatePlayButtons(playing);
    }

    static boolean checkNewHtml(Radio5679 radio, String html) {
        return radio.isNewHtml(html);
    }

    /**
     * Each clear helper resets one field and returns the new value.
     */
    static int clearTrackInfoScrollY(Radio5679 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem clearPendingItem(Radio5679 radio) {
        radio.pendingItem = null;
        return null;
    }

    /**
     * Returns OFF regardless of the playlist or any stored preference; the playlist receiver
     * applies it on every load.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask2 clearInfoTask(Radio5679 radio) {
        radio.infoTask = null;
        return null;
    }

    /**
     * Acts only when the time view exists: it calls stopBlinking and makes the time view visible.
     */
    static void startPositionUpdates(Radio5679 radio) {
        if (radio.positionUpdater != null && radio.currentTimeView != null) {
            radio.positionUpdater.stopBlinking();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void showTime(Radio5679 radio, String text) {
        radio.setTimeText(text);
    }

    /**
     * The only place in this class that looks up the seek bar, so the position receiver can move
     * it afterwards.
     */
    static void resetPosition(Radio5679 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Calls startBlinking on the position updater; the receivers use it for pause and stop.
     */
    static void stopPositionUpdates(Radio5679 radio) {
        if (radio.positionUpdater != null) {
            radio.positionUpdater.startBlinking();
        }
    }

    static void playFirstTrack(Radio5679 radio) {
        radio.playTrack(0);
    }

    static boolean clearNeedsSync(Radio5679 radio) {
        radio.needsSync = false;
        return false;
    }

    /**
     * This screen plays no cached copies: the flag the service gets with its playlist.
     */
    static boolean usesAudioCache() {
        return false;
    }

    static TrackInfoTask clearBackgroundTask(Radio5679 radio) {
        radio.backgroundTask = null;
        return null;
    }
}
