/*
 * A list screen for a fixed radio playlist that plays, pauses, stops and steps through tracks, can
 * set a track as ringtone, notification or alarm sound, shares what is playing and shows track
 * details. The playlist is either built directly from string-array resources or, when expandable,
 * loaded and expanded by a separate playlist-manager service whose results arrive through
 * PlaylistManagerReceiver. Playback runs in AudioService, reached through playerConnection; the
 * activity sends it start-service intents for commands and learns of state, position and title
 * changes through AudioServiceReceiver, which writes back into this class's package-private
 * fields. Binding and the three receivers are set up in onStart and torn down in onStop, so fields
 * such as audioService, seekBar and trackTitleView can be null and are looked up again lazily.
 * Shuffle and repeat choices are stored in a shared preferences file and mirrored into both the
 * local and the service playlist.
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

public class Radio6564
extends SherlockListActivity
implements View.OnClickListener
{
    /**
     * Base name of the saved playlist file; loadPlaylist, expandPlaylist and savePlaylist all
     * append .json, so the three requests address the same file.
     */
    private static final String PLAYLIST_BASE = "Radio6564_playlist";
    
    /**
     * Static, so every instance shares it; onCreate asks it whether the action bar home button
     * should appear as a grid button.
     */
    private static HomeAsUpHelper gridHelper = new HomeAsUpHelper();

    /**
     * This screen plays no cached copies: the flag the service gets with its playlist.
     */
    static boolean usesAudioCache() {
        return false;
    }
    /**
     * -1 marks the theme as not yet resolved; onCreate resolves it once through ActionBarHelper
     * and onStart reapplies it to the action bar.
     */
    int themeId = -1;
    
    /**
     * Created with the constructing thread's Looper, so runnables posted for track-info results
     * and errors run on the UI thread.
     */
    private final Handler handler = new Handler();
	
	/**
	 * Content view of the track-info dialog, kept by onCreateDialog so onPrepareDialog can fill it
	 * and onSaveInstanceState can read its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track-info dialog, saved only while the dialog is showing and
	 * restored from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Track-info texts filled by populateTrackInfo and shown by onPrepareDialog; all except the
	 * genre are carried across recreation in the instance bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
    String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoGenre;
	
	private static boolean firstRun = true;
	
	/**
	 * Whether the options menu keeps its refresh item; true only for expandable playlists and
	 * preserved across recreation.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Refresh menu item, or null before the options menu exists or when refresh was removed; the
	 * progress spinner is shown through it.
	 */
	private MenuItem refreshItem;
	
	/**
	 * Records a spinner request made before refreshItem existed, so onCreateOptionsMenu can start
	 * the spinner once the item is created.
	 */
	private boolean startProgressWhenReady;
	
	/**
	 * One-shot request read by updateListView: when set, playback of row 0 is started on an idle
	 * service and the flag is cleared; onCreate resets it to false.
	 */
	boolean needsListRefresh;
	
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	
	/**
	 * Added to list positions to get playlist indexes; nothing in this class assigns it, so
	 * positions and indexes coincide.
	 */
	private int listOffset;
	/**
	 * Preference keys for the first visible row and its pixel offset, written by saveListPosition
	 * and read by updateListView.
	 */
	private static final String SAVED_LIST_INDEX = "listIndex";
	private static final String SAVED_LIST_TOP = "listTop";
	
    /**
     * Cached title view; cleared in onStop and playTrackAt so the next lookup finds the current
     * view, and updateNowPlaying treats null as a cue to reload the title.
     */
    private TextView trackTitleView;
    TextView timeCurrentView;
    
    /**
     * One Toast reused by showToast, so a new message replaces the text of the previous one.
     */
    private Toast toast = null;
    
    /**
     * Playback service reached through playerConnection; null until connected and after onDestroy,
     * so every use is guarded.
     */
    AudioService audioService;
    
    /**
     * serviceBound and bindRequested together stop onStart from binding twice; onStop unbinds when
     * either is set and clears both.
     */
    boolean serviceBound = false;
    
    private boolean bindRequested = false;
    
    boolean trackLoading;
	
	/**
	 * Managed-dialog ids: REQ_TRACK_INFO shows the gathered details, REQ_TRACK_INFO_PROGRESS shows
	 * a spinner while they are fetched; id 0 is built by DialogFactory.
	 */
	private static final int REQ_TRACK_INFO = 2;
	
	private static final int REQ_TRACK_INFO_PROGRESS = 3;
	
	/**
	 * Instance-bundle keys for the track-info dialog state, written in onSaveInstanceState and
	 * read back in onCreate.
	 */
	private static final String SAVED_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	
	private static final String SAVED_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String SAVED_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String SAVED_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String SAVED_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String SAVED_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String SAVED_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	private static final String SAVED_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	
	private static final String SAVED_STATUS_TEXT = "StatusText";

	/**
	 * Bundle key under which lastStatusHtml is saved and restored.
	 */
	final static String	SAVED_BAD7_HTML = "LastBad7Html";
    
    /**
     * Playback mode read from preferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    
    /**
     * Playlist shown in the list; replaced by PlaylistManagerReceiver when the manager finishes
     * loading or expanding.
     */
    Playlist playlist;
    
    /**
     * Chooses between building the playlist from resource arrays and having the manager load and
     * expand it; also gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    
    private static final String SAVED_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    
    private boolean configChanging;
    
    private static final String SAVED_INSTANCE_LIST_STATE = "listState";
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume, then cleared so later resumes keep the current position.
     */
    private Parcelable listState;
    
	private static final String SAVED_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    
    private static final String SAVED_NEED_REFRESH_ACTION = "NeedRefreshAction";
	
	private static final String SAVED_GETTING_TRACK_INFO = "GettingTrackInfo";

    /**
     * Compared against stream URIs by isNewStatus; volatile so a write made on another thread is
     * seen on the UI thread.
     */
    volatile String		lastStatusHtml;
    
	/**
	 * True while the track-info dialog is meant to be shown; onPrepareDialog fills the dialog only
	 * when set, and a restored true makes onCreate load with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	
    /**
     * Last text given to setTrackTitle, kept even when no title view exists; saved across
     * recreation and compared with the no-track placeholder by the receivers.
     */
    String statusText;
	
	/**
	 * Item whose details are being fetched; set by the track-info menu action, read by
	 * onPrepareDialog and cleared by showTrackInfo or a failed asset open.
	 */
	AudioItem	pendingItem;
	
	TrackInfoTask pendingPlayerTask;
	
	/**
	 * Feature switches for the context menu; none is changed in this class, so only track info and
	 * share are offered and the share action provider is never installed.
	 */
	private boolean alarmEnabled = false;
	
	private boolean ringtoneEnabled = false;
	
	private boolean notificationEnabled = false;
	
	private boolean shareEnabled = true;
	
	private boolean shareAvailable = false;
	
	/**
	 * Display rotation recorded at creation; stays -1 when no display is available.
	 */
	private int lastRotation = -1;
	
	boolean	autoPlayPending = false;
	
	/**
	 * Cancelled and dropped in onStop.
	 */
	private PlaylistSyncTask trackInfoTask;
	
	/**
	 * Metadata task in flight for the track-info dialog; cancelled in onDestroy and cleared by
	 * showTrackInfo.
	 */
	TrackInfoTask2	pendingTask;
	
	/**
	 * Preference keys for the playlist's player state and current index, written alongside the
	 * list position.
	 */
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
    
    /**
     * Receivers are created and registered in onStart and unregistered and nulled in onStop; null
     * means not registered.
     */
    private Radio6564$SetRingtoneReceiver ringtoneReceiver;
    
    private Radio6564$PlaylistManagerReceiver playlistReceiver;
    
    private Radio6564$AudioServiceReceiver audioServiceReceiver;
    
    /**
     * Builds share text for one item: its title followed by any non-empty artist, album and
     * composer in parentheses, then the URI when the item asks for it; with no title the URI alone
     * is used. The result is always wrapped in the listening_to resource, even when the item is
     * null and the message stays empty.
     */
    private String describeItem(final AudioItem item) {
        String message = "";
        if (item != null) {
            final String trackTitle = item.getTitle();
            if (trackTitle != null && (trackTitle.length() > 0)) {
                boolean haveExtras = false;
                String trackArtist = item.getArtist();
                boolean haveArtist = trackArtist != null && trackArtist.length() > 0;
                String trackAlbum = item.getAlbum();
                boolean haveAlbum = trackAlbum != null && trackAlbum.length() > 0;
                String trackComposer = item.getComposer();
                boolean haveComposer = trackComposer != null && trackComposer.length() > 0;
                haveExtras = haveArtist || haveAlbum || haveComposer;
                // Example: title Song, artist Ann, empty album and composer Cy give Song (Ann,
                // Cy); needComma inserts the separator only after a part has already been written.
                if (haveExtras) {
                    message = trackTitle + " (";
                    boolean needComma = false;
                    if (haveArtist) {
                        message += trackArtist;
                        needComma = true;
                    }
                    if (haveAlbum) {
                        if (needComma) {
                            message += ", ";
                        }
                        message += trackAlbum;
                        needComma = true;
                    }
                    if (haveComposer) {
                        if (needComma) {
                            message += ", ";
                        }
                        message += trackComposer;
                    }
                    message += ")";
                } else {
                    message = trackTitle;
                }
                // A single space separates the description from the appended URI.
                if (item.shouldShareUri()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += item.getUri();
                }
            } else {
                final String url = item.getUri();
                if (url != null && url.length() > 0) {
                    message = item.getUri();
                }
            }
        }
        final String listeningTo = getString(R.string.listening_to, message);
        return listeningTo;
    }

    /**
     * Maps a RingtoneManager type to its display name for error messages; any other value throws
     * IllegalArgumentException, so callers pass only the alarm, notification or ringtone
     * constants.
     */
    private String getSoundTypeName(final int type) {
        String name = null;
        switch (type) {
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }
    
    /**
     * Checks run in order and each failure shows a long toast and stops: external storage must be
     * mounted, a playlist must exist, the index must be valid, the item must not be a live stream,
     * and a ringtone needs a phone-capable device. The work itself is done by SetRingtoneService,
     * whose result comes back as a broadcast to SetRingtoneReceiver.
     */
    private void setAsSound(final int index, final int type) {
        final boolean sdCard = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
        if (!sdCard) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // An out-of-range index yields null and reaches the could-not-get-item toast without
        // calling getItem.
        final AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
        if (item != null) {
            if (item.getSource().isLiveStream()) {
                Toast.makeText(
                        this,
                        getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(type)), Toast.LENGTH_LONG)
                        .show();
            } else if (!isPhoneDevice()
                    && type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this,
                        R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG).show();
            } else {
                // The item, the playlist folder and the sound type travel to the service as
                // extras.
                final Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", type);
                startService(intent);
            }
        } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Asks the playlist manager to read the saved JSON file, passing in milliseconds how old a
     * saved copy may be; the answer arrives later as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * through PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio6564.PlaylistManager.action.LOAD", null, this, Radio6564_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", PLAYLIST_BASE + ".json");
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Shows the current playlist, restores the saved scroll position and may start playback; a
     * null list does nothing.
     */
    void updateListView(final ListView list) {
        if (list == null) {
            return;
        }
        // The adapter is created once; afterwards only its playlist is swapped, so the list keeps
        // the same adapter across reloads.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, this.playlist,
                    R.layout.audio_list_row_radio6564));
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        // Restores the position saved by saveListPosition; with nothing saved both values default
        // to 0 and the first row sits at the top.
        final SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            final int listIndex = state.getInt(SAVED_LIST_INDEX, 0);
            final int listTop = state.getInt(SAVED_LIST_TOP, 0);
            getListView().setSelectionFromTop(listIndex, listTop);
        }
        // Runs once per request: row 0 is played whenever the service reports idle, and the flag
        // is cleared whether or not playback started.
        if (needsListRefresh && this.playlist != null && this.audioService != null) {
            boolean samePlaylist = this.playlist.isSamePlaylist(audioService.getPlaylist());
            final AudioService service = this.audioService;
            if (service.isIdle() ||
                    (service.isIdle() && !samePlaylist)) {
                playTrackAt(0);
            }
            needsListRefresh = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Lets the lifecycle helper react before the default back handling finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Handles the transport buttons and the shuffle and repeat indicators. Commands reach
     * AudioService as start-service intents built from the action names the service reports; play,
     * pause and stop need a connected service, while previous and next fall back to the local
     * playlist.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play first hands the service this playlist and prepares it, then asks it to
                    // play the playlist's current index, or 0 without a playlist, with the same
                    // player type value onStart uses.
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService
                            .getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist it does the stepping; otherwise only
                // the local cursor moves and the list is redrawn, without starting playback.
                if (isPlaylistActive()) {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Same split as previous: the service advances when active, otherwise the local
                // playlist moves with a manual advance reason.
                if (isPlaylistActive()) {
                    final Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL, with
                // a toast naming the new state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
                // current mode counts as OFF, so the first tap selects ONE_TRACK.
                final RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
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
     * Dispatches a context-menu choice. The menu item id carries the list position and the group
     * id the action; position plus listOffset gives the playlist row. An item id of -1 or an
     * unknown group goes to the superclass; every listed group reports true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        final int index = item.getItemId();
        if (index != -1) {
            final int rowId = listOffset + index;
            switch (item.getGroupId()) {
            // Groups 1 to 3 set the row as ringtone, notification or alarm sound, each only when
            // its switch is on.
            case 1: {
                if (ringtoneEnabled) {
                    setAsSound(rowId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (notificationEnabled) {
                    setAsSound(rowId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (alarmEnabled) {
                    setAsSound(rowId, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            case 4: {
                // Share text comes from describeItem, falling back to the action bar title if it
                // is empty; a missing playlist or item shows a toast and breaks out before
                // anything is sent.
                if (shareEnabled) {
                    Intent msg = null;
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(rowId);
                        if (selectedItem != null) {
                            String listeningTo = describeItem(selectedItem);
                            if (listeningTo.length() == 0) {
                                listeningTo = getString(
                                        R.string.listening_to,
                                        ActionBarHelper.getTitle(this,
                                                themeId));
                            }
                            msg = new Intent(Intent.ACTION_SEND);
                            msg.setType("text/plain");
                            msg.putExtra(Intent.EXTRA_TEXT, listeningTo);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            break;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (msg != null) {
                        startActivity(msg);
                    }
                }
                break;
            }
            // Track info: the item is remembered and the progress dialog shown; onPrepareDialog
            // then starts the matching metadata fetch.
            case 6: {
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(rowId);
                    if (selectedItem != null) {
                        selectedItem.getSource().isLiveStream();
                        pendingItem = selectedItem;
                        showDialog(REQ_TRACK_INFO_PROGRESS);
                    }
                }
                break;
            }
            // Downloads a cacheable, non-live item with autoplay on, directly through the bound
            // cache service or otherwise as a DOWNLOAD intent; live or non-cacheable items are
            // ignored without a message.
            case 11: {
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(rowId);
                    if (selectedItem != null) {
                        if (selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false,
                                        true);
                            } else {
                                final Intent intent = new Intent(
                                        "com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI",
                                        selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            }
            // Same as the previous group but with autoplay off.
            case 12: {
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(rowId);
                    if (selectedItem != null) {
                        if (selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false,
                                        false);
                            } else {
                                final Intent intent = new Intent(
                                        "com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI",
                                        selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            }
            // Cancelling a download needs the bound cache service; without it nothing happens.
            case 13: {
                if (playlist != null && audioCacheService != null) {
                    final AudioItem selectedItem = playlist.getItem(rowId);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                break;
            }
            // Both groups simply play the row.
            case 14: {
                playTrackAt(rowId);
                break;
            }
            case 15: {
                playTrackAt(rowId);
                break;
            }
            // Pause and stop act only when the chosen row is the service's current track of this
            // same playlist; auto-resume is switched off first.
            case 16: {
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(rowId)) {
                        audioService.prepare();
                        audioService.setAutoResume(false);
                        final Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(rowId)) {
                        audioService.prepare();
                        audioService.setAutoResume(false);
                        final Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            // For the service's current track the player is rewound before its cache status is
            // reset to 0. Other rows reset the status only when the cache service is bound. Rows
            // are redrawn only when something changed.
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean needRefresh = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(rowId)) {
                        audioService.prepare();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(rowId), 0);
                        }
                        needRefresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(rowId), 0);
                        needRefresh = true;
                    }
                    if (needRefresh) {
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletes the row's cached file, directly through the bound cache service or otherwise
            // as a DELETE intent.
            case 19: {
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(rowId);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService
                            .deleteItem(selectedItem
                                    .getUri());
                        } else {
                            final Intent intent = new Intent(
                                    "com.mivorio.dev130378.app167669.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI",
                                    selectedItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen and decides where the playlist comes from. The control bar is inflated
     * into a stub, buttons are wired to this activity, theme and action bar are applied, and saved
     * state is restored before the playlist source is chosen, because showingTrackInfo and
     * pendingItem affect the load request.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);
        final ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            controls.setInflatedId(-1);
            final View inflatedControls = controls.inflate();
            if (inflatedControls == null) {
                controls.setVisibility(View.GONE);
            } else {
                final TextView textView = (TextView)inflatedControls.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a malformed string; the
                        // title colour is then left unchanged.
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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
        
        // Resolved only once; a value already set is kept.
        if (themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final boolean gridButton = gridHelper.shouldUseHomeAsUp(this, "button_grid");
            ActionBarHelper.setupHomeButton(actionBar,
                    false,
                    gridButton);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView list = this.getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB 0x7F333333: alpha 0x7F, about half opaque, over dark grey.
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean haveTrackInfo = false;
        // Restoring the bundle; a non-null pending item means a track-info request was in
        // progress.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean(SAVED_SHOWING_TRACK_INFO);
            lastStatusHtml = icicle.getString(SAVED_BAD7_HTML);
            pendingItem = (AudioItem)icicle
                    .getParcelable(SAVED_GETTING_TRACK_INFO);
            if (pendingItem != null) {
                haveTrackInfo = true;
            }
            trackInfoTitle = icicle.getString(SAVED_TRACK_INFO_TITLE);
            trackInfoAlbum = icicle.getString(SAVED_TRACK_INFO_ALBUM);
            trackInfoArtist = icicle.getString(SAVED_TRACK_INFO_ARTIST);
            trackInfoYear = icicle.getString(SAVED_TRACK_INFO_YEAR);
            trackInfoShoutcast = icicle.getString(SAVED_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = icicle.getString(SAVED_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = icicle.getInt(SAVED_TRACK_INFO_SCROLL_Y, 0);
            statusText = icicle.getString(SAVED_STATUS_TEXT);
            // The restored title is pushed to the view at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = icicle.getBoolean(SAVED_START_PROGRESS_WHEN_READY);
            needRefreshAction = icicle.getBoolean(SAVED_NEED_REFRESH_ACTION);
            playlistExpandable = icicle.getBoolean(SAVED_PLAYLIST_IS_EXPANDABLE);
        }
        needsListRefresh = false;
        // When the manager is idle, expandability is worked out from the track resources.
        // Expandable playlists are loaded from the saved file with a maximum age of one day
        // (86400000 ms = 24 × 3600 × 1000), or 0 when track info was showing or pending. Other
        // playlists are built straight from the resource arrays and shown immediately.
        if (!Radio6564_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio6564_track_types, R.array.Radio6564_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || haveTrackInfo ? 0 : 86400000L);
            } else {
                playlist = new PlaylistBuilder(this).setName("Radio6564/radio_playlist_167669_130378_6564")
                        .setTracks(this,
                                R.array.Radio6564_track_files, R.array.Radio6564_track_titles,
                                R.array.Radio6564_track_descriptions, R.array.Radio6564_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListView(list);
            }
        } else {
            // The manager is already working, so its result will arrive by broadcast; a fresh
            // start recomputes expandability, while a recreation keeps the restored values.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio6564_track_types,
                        R.array.Radio6564_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion in progress shows the spinner now, or as soon as the menu exists.
            if (Radio6564_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityLifecycleHelper.onCreate(this, mainLayout);
        EulaChecker.showEula(this);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getDefaultDisplay may return null; the rotation then stays -1.
        if (display != null) {
        	lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu. menuInfo is an AdapterContextMenuInfo because only the list view was
     * registered. Each entry stores the adapter position as its item id, which
     * onContextItemSelected offsets again by listOffset; invalid rows get no header or entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem item = playlist.getItem(index);
            // Track info is offered only when the row has an item; otherwise a generic header is
            // used.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone-capable device, the same rule setAsSound
            // enforces.
            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates managed dialogs the first time showDialog asks for an id; onPrepareDialog runs
     * before every showing, so content and fetches are handled there.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 0: {
            dialog = DialogFactory.createDialog(this);
            break;
        }
        case REQ_TRACK_INFO: {
            LayoutInflater factory = LayoutInflater.from(this);
            View infoView = factory.inflate(R.layout.audio_track_info, null);
            // Kept so onPrepareDialog and onSaveInstanceState can reach the dialog's views.
            trackInfoView = infoView;
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new RadioDialogOk(this))
                            .setOnCancelListener(new RadioDialogCancel(this)).create();
            break;
        }
        case REQ_TRACK_INFO_PROGRESS: {
            ProgressDialog pdialog = new ProgressDialog(this);
            String message = getString(R.string.getting_track_info);
            pdialog.setMessage(message);
            pdialog.setIndeterminate(true);
            // Cancelling the spinner goes to TaskCancelListener.
            pdialog.setOnCancelListener(new TaskCancelListener(this));
            dialog = pdialog;
            break;
        }
        default: {
            dialog = super.onCreateDialog(id);
        }
        }
        return dialog;
    }

    /**
     * Inflates the list menu and the shared default menu. The share item with its action provider
     * is kept only when shareAvailable is set, and the refresh item only when needRefreshAction
     * is; a spinner requested earlier is started once refreshItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater(); 
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareAvailable) {
            final MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                final ShareActionProvider shareProvider =
                        (ShareActionProvider)share.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent msg = createShareIntent();
                    shareProvider.setShareIntent(msg);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending metadata task with cancel(true) and drops the service, pending item
        // and album art references.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService service = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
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
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped position plus listOffset is played; negative rows are ignored.
        final int rowId = listOffset + position;
        if (rowId >= 0) {
            playTrackAt(rowId);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled is set for stop, refresh, share, goto and repeat with a playlist; anything else
        // is offered to ActionBarHelper and then the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop: {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        }
        case R.id.refresh: {
            // The list position is saved first so updateListView can restore it once the expanded
            // playlist arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        }
        case R.id.share: {
            final Intent msg = createShareIntent();
            startActivity(msg);
            handled = true;
            break;
        }
        // Shuffle items change the mode without a toast and, since handled stays false, still fall
        // through to the helpers.
        case R.id.shuffle_mode_on: {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        }
        case R.id.shuffle_mode_off: {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        }
        case R.id.repeat_mode_off: {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        }
        case R.id.repeat_mode_single: {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        }
        case R.id.repeat_mode_all: {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        }
        case R.id.goto_current_track: {
            // Shows the no-current-track toast whether or not a playlist exists.
            if (playlist != null) {
                final AudioService service = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        default: {
        }
        }
        if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause, so a later updateListView reopens at the same
        // row.
        saveListPosition();
        configChanging = false;
    }

    /**
     * Fills the track-info dialog or starts the metadata fetch for the progress dialog. Each
     * optional section of the info dialog (artist, album, year, stream status, description) is
     * shown with its heading and divider only when its text is non-empty, and hidden as a whole
     * otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == REQ_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (view != null) {
                    // An empty title falls back to the track_has_no_title text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        view.setText(trackInfoTitle);
                    } else {
                        view.setText(getString(R.string.track_has_no_title));
                    }
                }
                View header = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                view = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                view = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                view = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                view = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posting defers ScrollToOffsetRunnable until after the current UI
                            // pass, once the description text has been set.
                            scroller.post(new ScrollToOffsetRunnable(this, scroller));
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == REQ_TRACK_INFO_PROGRESS) {
            // The fetch depends on the item: a live stream is queried only when its URI differs
            // from lastStatusHtml, otherwise empty metadata is shown at once; a bundled asset is
            // read from the app's assets; any other item is read from its URI. Each started task
            // is kept in pendingTask.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    if (isNewStatus(item.getUri())) {
                        final RadioDownloadListener listener = new RadioDownloadListener(this, item);
                        final MetadataTask4 task = new MetadataTask4(listener);
                        pendingTask = task;
                        task.execute(new String[] { item.getUri() });
                    } else {
                        showTrackInfo(item, ShoutcastMetadata.empty());
                    }
                } else {
                    final RadioInfoCallback callback = new RadioInfoCallback(this, item);
                    if (item.isAsset()) {
                        final MetadataTask task = new MetadataTask(callback);
                        pendingTask = task;
                        try {
                            String assetPath = item.getUri();
                            // Assets sit under the playlist folder, e.g. folder F and URI a.mp3
                            // give F/a.mp3; an empty folder leaves the URI as the path.
                            final String folder = playlist != null ? playlist.getFolder() : "Radio6564/radio_playlist_167669_130378_6564";
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + assetPath;
                            }
                            final AssetFileDescriptor file = getAssets().openFd(assetPath);
                            task.execute(new AssetFileDescriptor[] { file });
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new RadioTrackRefreshTask(this, item));
                            }
                        }
                    } else {
                        final MetadataTask2 task = new MetadataTask2(callback);
                        pendingTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // Without a pending item, an error toast is posted.
                if (handler != null) {
                    handler.post(new RadioTrackInfoErrorToast(this));
                }
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, resumes from the manager's last status: an expanded playlist
        // is expanded again and a saved one is reloaded with a one-day age limit; other statuses
        // do nothing.
        if (playlistExpandable){
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio6564_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED){
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        // Runs after onStart and before onResume, so the list state taken here is applied in
        // onResume.
        super.onRestoreInstanceState(icicle);
        listState = icicle.getParcelable(SAVED_INSTANCE_LIST_STATE);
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
        // Marks a configuration change in progress; onPause clears the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves list scroll, the pending item, dialog flags and texts and the refresh state. The
        // dialog's scroll offset is read from the live view only while it is showing; otherwise it
        // is not written and onCreate falls back to 0.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(SAVED_INSTANCE_LIST_STATE, listState);
        if (pendingItem != null) {
            outState.putParcelable(SAVED_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(SAVED_BAD7_HTML, lastStatusHtml);
        outState.putBoolean(SAVED_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(SAVED_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(SAVED_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(SAVED_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(SAVED_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(SAVED_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(SAVED_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(SAVED_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(SAVED_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(SAVED_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(SAVED_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(SAVED_STATUS_TEXT, statusText);
    }
    
    @Override
    protected void onStart() {
        // Reapplies the theme, reads the playback mode, binds the playback and cache services
        // once, registers the three receivers and refreshes the now-playing display. The player is
        // bound with a START intent carrying the player type, and both bindings auto-create their
        // service.
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlaybackMode(this);
        if (!serviceBound && !bindRequested){
            bindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered only if not already, so repeated starts do not register
        // twice; onStop unregisters them, so broadcasts are handled only between onStart and
        // onStop.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio6564$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio6564$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.Radio6564.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio6564.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio6564.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio6564.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio6564.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio6564$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateNowPlaying();
    }
    
    @Override
    protected void onStop() {
        // Undoes onStart: saves an expandable playlist unless the manager is already saving or
        // expanding, cancels trackInfoTask, unbinds both connections, unregisters the receivers
        // and clears view references so they are looked up again after a restart.
        super.onStop();
        if (playlistExpandable &&
                ! Radio6564_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            bindRequested = false;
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
        // The refresh spinner is removed and any deferred spinner request is dropped.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
    
    final void setTrackTitle(final String text) {
        // statusText is updated first so the title survives and can be saved even when the view is
        // not found.
        this.statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    final void expandPlaylist() {
        // Starts a rebuild of the playlist by the manager. A fresh playlist built without tracks,
        // holding name, source, mode, repeat OFF and owner, is placed in the manager's static
        // holder, and the intent carries the resource ids of files, titles, descriptions and types
        // plus the file name and a save-after-expanding flag. The result arrives as
        // PLAYLIST_EXPANDED; if the builder returns null, a toast is shown and the current list is
        // redrawn.
        final Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio6564.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio6564_PlaylistManager.class);
        Playlist localPlaylist = new PlaylistBuilder(this)
        .setName("Radio6564/radio_playlist_167669_130378_6564")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();
        if (localPlaylist != null) {
            Radio6564_PlaylistManager.setPlaylist(localPlaylist);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID", R.array.Radio6564_track_files);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio6564_track_titles);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio6564_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio6564_track_types);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", PLAYLIST_BASE + ".json");
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
        
    }

    final void savePlaylist() {
        // Asks the manager to write the current playlist to the JSON file; the playlist goes
        // through the manager's static holder, set before the service is started.
        final Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio6564.PlaylistManager.action.SAVE", null, this, Radio6564_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", PLAYLIST_BASE + ".json");
        Radio6564_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }
    
    private void setPlaylistMode(final PlaylistMode mode, final String message) {
        // Applies the mode to this playlist and to the service's playlist, then stores its name
        // under PLAYLIST_MODE, where getPlaylistMode reads it; commit writes synchronously. A null
        // or empty message, as the menu items pass, shows no toast.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        final AudioService service = audioService;
        final Playlist audioPlaylist = service != null ? service.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    private void setRepeatMode(final RepeatMode mode, final String message) {
        // Same pattern as setPlaylistMode, but the service gets the mode through its own
        // setRepeatMode and the name is stored under REPEAT_MODE.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showRefreshProgress() {
        // Swaps the refresh item's view for an indeterminate progress bar; without the item yet,
        // the request is remembered for onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }
    
    final void hideRefreshProgress() {
        // Restores the refresh icon and cancels any deferred request.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    private boolean isPhoneDevice() {
        final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks a device
        // without a phone radio.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    boolean isNewStatus(final String status) {
        // A null status is never new, and one equal to lastStatusHtml is not new either, so that
        // stream is not queried again.
        return status != null && ! status.equals(lastStatusHtml);
    }
    
    void playTrackAt(int rowId) {
        // Plays one row. The local cursor moves first, the item is read from the adapter, and only
        // with an item and a connected service is the playlist handed over and a play intent sent
        // with the row index. When the service is not yet bound, the same intent is used to bind
        // it; otherwise the display refreshes now.
        if (playlist != null) {
            playlist.setCurrentIndex(rowId);
        }
        final AudioItem item = (AudioItem) getListAdapter().getItem(rowId);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.prepare();
            audioService.setAutoResume(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", rowId);
            startService(intent);
            // Clearing the cached title view makes updateNowPlaying fetch the new title.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }
    
    final void updateNowPlaying() {
        // Refreshes title, time and buttons from the service, only while it plays this playlist.
        // The title is reloaded only when trackTitleView is null, a position of -1 shows 0:00, and
        // while playing positionUpdater is scheduled one second later on the time view.
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    final String trackTitle = audioService.getNowPlayingText();
                    setTrackTitle(trackTitle);
                }
                final int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormat.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    void updatePlayPauseButtons(boolean playing) {
        // Shows exactly one of play and pause: pause while playing this playlist, play otherwise.
        playing = playing && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void saveListPosition() {
        // Stores the first visible row and its top offset, e.g. row 2 scrolled 40 px above the
        // edge is saved as 2 and -40 and later restored with setSelectionFromTop(2, -40). With a
        // playlist, its player state name and current index are stored too.
        int listIndex = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        final int listTop = (child == null) ? 0 : child.getTop();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt(SAVED_LIST_INDEX, listIndex);
                ed.putInt(SAVED_LIST_TOP, listTop);
                if (playlist != null) {
                    ed.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    ed.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    final boolean isPlaylistActive() {
        // Gate used by the receivers and controls: true only when the service and playlist both
        // exist and the service holds this playlist.
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    void setTimeText(final String time) {
        // Looks the time view up on first use; with no view the text is dropped.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }
    
    void showTrackInfo(final AudioItem item, final ShoutcastMetadata metadata) {
        // Clears the pending fetch state before posting LegacyPlaybackStart with the item and
        // metadata to the UI thread.
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new LegacyPlaybackStart(this, item, metadata));
        }
    }
    
    // Fills the track info fields from the item and, for streams, its status metadata.
    void populateTrackInfo(final AudioItem item, final ShoutcastMetadata metadata) {
        // With real metadata, the title becomes item title, a blank line and the song title, or
        // just the item title if the song title is empty, and the stream section lists status,
        // listeners, peak, maximum and bitrate one per line. Without it the stream section is
        // empty, which onPrepareDialog hides.
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            final String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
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
        // Artist, album and year are always emptied, so those dialog sections stay hidden after
        // this call.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
    boolean isCached(final String location) {
        // Needs the bound cache service; true only when the cache's path for a non-empty location
        // names an existing file.
        return audioCacheService != null && location != null && location.length() > 0
                && new File(audioCacheService.getFilePath(location)).exists();
    }
    
    // Hands the new playlist to the service, keeping the service's current track selected.
    void synchronize(final Playlist newPlaylist) {
        // With no service playlist the new one is handed over as is. Otherwise, unless the
        // service's playlist is identical to this.playlist, the new one is adopted only if it is
        // the same playlist, and its current index is taken from the service or, when that index
        // is -1 or no longer points at the playing item, found by item and then by URI. Example:
        // the playing item sits at index 5 of the new list, so index 5 becomes current.
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isIdentical(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // A different playlist is not handed over; the service keeps what it has.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem current = audioService.getCurrentItem();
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
                // The service's player state is copied before the handover.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
        }
    }
    
    private void showToast(final String message) {
        if (message != null && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    private Intent createShareIntent() {
        // Builds the share intent. A current service track gives its now-playing text, unless it
        // is the no-track placeholder, plus the URI when the item allows; otherwise the playlist's
        // current item is described; an empty result falls back to the action bar title.
        String listeningTo = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            final String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    ! trackTitle.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShareUri()) {
                    if (listeningTo.length() > 0) {
                        listeningTo += " ";
                    }
                    listeningTo += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            final AudioItem item = playlist.getCurrentItem();
            listeningTo = describeItem(item);
        }
        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
        }
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.setType("text/plain");
        msg.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return msg;
    }

    final PlaylistMode getPlaylistMode() {
        // Reads the stored shuffle mode; PlaylistMode.valueOf throws IllegalArgumentException for
        // an unknown stored name and never returns null. Without a stored value the mode comes
        // from this playlist, then the service, then SEQUENTIAL.
        final String storedMode = getSharedPreferences(
                "com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        PlaylistMode result = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;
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
     * Blinks the controls while paused; the receivers start and stop the blinking.
     */
    ControlsHelper controlsFader = new ControlsHelper(new LegacyBlinkRunnable(this));
    
    /**
     * Posted by updateNowPlaying one second after each refresh while playing.
     */
    Runnable positionUpdater = new RadioProgressUpdater2(this);

    /**
     * Bound in onStart and playTrackAt and unbound in onStop.
     */
    private ServiceConnection playerConnection = new LegacyPlayerConnection(this);

    private ServiceConnection cacheConnection = new LegacyCacheConnection(this);

    /**
     * Bound cache service, or null; callers fall back to start-service intents when it is missing.
     */
    AudioCacheService audioCacheService;
}
