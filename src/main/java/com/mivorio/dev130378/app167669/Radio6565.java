/*
 * Runs a radio playlist screen. It gets a playlist in one of two ways: it builds one directly from
 * resource arrays, or it asks Radio6565_PlaylistManager to load, expand or save one by intent, and
 * the manager's results come back as broadcasts. The screen shows the playlist in a list and sends
 * play, pause, stop and skip commands to a bound AudioService by intent, while reading that
 * service's state directly through the binding. The screen's own playlist and the service's copy
 * are kept aligned by syncServicePlaylist and refreshList. The receivers registered in onStart and
 * unregistered in onStop feed service, ringtone and playlist events back into this screen's views
 * and fields. Track info is fetched by background tasks started from onPrepareDialog, and its text
 * fields survive recreation through the saved instance state.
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

/**
 * Implements View.OnClickListener so that the play, pause and stop buttons wired in onCreate all
 * route through onClick. The receivers reach into its package-private fields (audioService,
 * playlist, seekBar, statusText and others) directly, so changing those fields affects them too.
 */
public class Radio6565 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog id for the filled-in track-info view, used with showDialog, onCreateDialog and
     * onPrepareDialog. Id 0 is taken by DialogFactory in onCreateDialog.
     */
    private static final int TRACK_INFO_DIALOG = 2;

    /**
     * Dialog id for the spinner shown while track info is fetched. Preparing this dialog in
     * onPrepareDialog is what actually starts the fetch for pendingTrackInfoItem.
     */
    private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

    /**
     * Static, so one instance is shared by every Radio6565 instance. onCreate uses it to decide
     * whether the action bar home button gets an icon.
     */
    private static HomeAsUpHelper styleHelper = new HomeAsUpHelper();

    /**
     * Name of the shared preferences file that holds the repeat and playlist modes. List position
     * and player state go to getPreferences(MODE_PRIVATE) instead, so the two sets are kept apart.
     */
    private static final String ACTIVITY_KEY = "com.mivorio.dev130378.app167669.AudioActivity";

    /**
     * Key in the ACTIVITY_KEY preferences file holding a RepeatMode constant name, written by
     * setRepeatMode.
     */
    private static final String REPEAT_KEY = "REPEAT_MODE";

    /**
     * Key in the ACTIVITY_KEY preferences file holding a PlaylistMode constant name. It is written
     * by setShuffleMode and read by getShuffleMode, whose valueOf call needs the exact constant
     * name.
     */
    private static final String PLAYLIST_KEY = "PLAYLIST_MODE";

    /**
     * The STATE_KEY and TRACK_NUM_KEY entries are written by savePreferences into getPreferences,
     * taken from the screen playlist's player state and current index.
     */
    private static final String STATE_KEY = "playerState";

    private static final String TRACK_NUM_KEY = "currentTrack";

    /**
     * List scroll position (first visible row) and its pixel offset, written by savePreferences
     * and read by refreshList.
     */
    private static final String LIST_INDEX_KEY = "listIndex";

    private static final String LIST_OFFSET_KEY = "listTop";

    private static boolean defaultEnabled = true;

    /**
     * -1 means the theme has not been resolved yet. onCreate looks it up once, and onStart and the
     * share text reuse it.
     */
    int themeId = -1;

    Playlist playlist;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackMode playbackSource = PlaybackMode.STREAM;

    /**
     * Created on first use by showToast, then reused so that each new message replaces the text of
     * the same Toast object.
     */
    private Toast toast = null;

    /**
     * Direct reference to the bound AudioService. It starts null and is set back to null in
     * onDestroy, so callers check it for null before each use.
     */
    AudioService audioService;

    /**
     * Checked before binding. onStop clears it after unbinding.
     */
    boolean serviceBound = false;

    /**
     * Set when bindService has been called but binding may not have completed. It stops onStart
     * and playTrack from issuing a second bind, and it also makes onStop unbind.
     */
    private boolean serviceStarting = false;

    /**
     * Ringtone, notification and alarm are off by default and sharing is on. Each flag gates both
     * adding its context-menu entry and acting on it.
     */
    private boolean ringtoneAllowed = false;

    private boolean notificationAllowed = false;

    private boolean alarmAllowed = false;

    private boolean shareAllowed = true;

    /**
     * Gates the share action in the options menu. With this false, onCreateOptionsMenu removes
     * that item.
     */
    private boolean shareEnabled = false;

    boolean actionsEnabled = false;

    /**
     * Posted on currentTimeView with a 1000 ms delay by updateNowPlaying while audio is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable4(this);

    /**
     * Constructed on the thread that creates the activity. The track-info runnables posted to it
     * therefore run there and not on a background task's thread.
     */
    private final Handler handler = new Handler();

    /**
     * The three receivers stay null while unregistered. onStart registers one only when its field
     * is null, and onStop unregisters it and nulls it again, so each is registered at most once
     * per start.
     */
    private Radio6565_AudioServiceReceiver audioReceiver;

    private Radio6565_SetRingtoneReceiver ringtoneReceiver;

    private Radio6565_PlaylistManagerReceiver playlistReceiver;

    /**
     * Bound cache service, or null. Cache actions fall back to sending intents to
     * AudioCacheService when this is null.
     */
    AudioCacheService audioCacheService;

    boolean cacheBound;

    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int displayRotation = -1;

    /**
     * Connection objects passed to bindService in onStart and playTrack. The same instances must
     * be given to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection4(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection9(this);

    /**
     * Set by onRetainNonConfigurationInstance and cleared on the next onPause.
     */
    private boolean retainingConfig;

    /**
     * When true and the service is available, refreshList may start track 0 automatically and then
     * clears the flag. onCreate sets it to false.
     */
    boolean pendingRefresh;

    /**
     * List view state carried from onRestoreInstanceState (or onSaveInstanceState) to onResume,
     * which applies it once.
     */
    private Parcelable listState;

    /**
     * Play, pause and stop buttons from the inflated controls. They are looked up lazily because
     * the controls come from a ViewStub.
     */
    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Stream URL compared by isDifferentFromLast to decide whether a new stream-metadata fetch is
     * needed. It is saved and restored under the key "LastBad7Html", and it is volatile so that
     * reads from other threads see the latest write.
     */
    volatile String lastUrl;

    private View trackInfoView;

    /**
     * True while the track-info content should be shown. It survives recreation and, in onCreate,
     * makes the playlist load use an age limit of 0.
     */
    boolean showingTrackInfo;

    /**
     * Vertical scroll of the track-info dialog. It is captured in onSaveInstanceState only while
     * that dialog is shown.
     */
    int trackInfoScrollY;

    /**
     * Texts rendered by onPrepareDialog. A null or empty value hides that section's heading,
     * divider and text.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    String trackInfoImage;

    /**
     * Item whose info is being fetched. It is saved as "GettingTrackInfo" so that onCreate knows a
     * fetch was under way. loadTrackInfo clears it once a result arrives.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * Whether the track arrays describe a playlist the manager can expand. It decides whether
     * onStop saves the playlist and whether onRestart reloads it.
     */
    private boolean playlistExpandable;

    /**
     * Whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /**
     * Records a spinner request made before the refresh menu item existed, so that
     * onCreateOptionsMenu can apply it later.
     */
    private boolean progressActionPending;

    private MenuItem refreshMenuItem;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask3 pendingLoadTask;

    /**
     * May be null. The service receiver looks it up itself on a Stopped state, and onStop nulls
     * it.
     */
    SeekBar seekBar;

    TextView currentTimeView;

    private TextView trackTitleView;

    /**
     * Last text passed to setTrackTitle. It is saved as "StatusText" and re-applied in onCreate,
     * and the receiver compares it with the no_track string.
     */
    String statusText;

    private ImageView frostingView;

    /**
     * Added to adapter positions to turn them into playlist indexes in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;

    /**
     * Drives the blinking of the time display through BlinkRunnable5. Receivers start it on pause
     * and stop it on prepare, play and stop.
     */
    ControlsHelper lifecycleHelper = new ControlsHelper(new BlinkRunnable5(this));

    /**
     * Running track-info task, kept so that onDestroy can cancel it. loadTrackInfo clears it when
     * the result arrives.
     */
    TrackInfoTask2 trackInfoTask;

    TrackInfoTask trackInfoLoader;

    /**
     * Builds share text for one track. With a title it appends, in parentheses, whichever of
     * bitrate, encoding and genre are non-empty, joined by ", ", then adds the URI if the track
     * allows sharing it. With no title the URI alone is used. The result is always wrapped in the
     * listening_to string. Example: title "Jazz", bitrate "128k", no encoding and genre "Blues"
     * give "Jazz (128k, Blues)".
     */
    private String buildNowPlayingText(AudioItem track) {
        String nowPlaying = "";
        if (track != null) {
            nowPlaying = track.getTitle();
            // An untitled track skips both the details and the share-URI step, so its text is just
            // the URI, or empty when the URI is empty too.
            if ((nowPlaying == null) || (nowPlaying.length() <= 0)) {
                String uri = track.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    nowPlaying = track.getUri();
                } else {
                    nowPlaying = "";
                }
            } else {
                String bitrate = track.getBitrate();
                String encoding = track.getEncoding();
                String genre = track.getGenre();
                boolean hasBitrate = (bitrate != null) && (bitrate.length() > 0);
                boolean hasEncoding = (encoding != null) && (encoding.length() > 0);
                boolean hasGenre = (genre != null) && (genre.length() > 0);
                // Parentheses are added only when at least one detail is present, so a bare title
                // never gets an empty "()".
                if (hasBitrate || hasEncoding || hasGenre) {
                    nowPlaying = nowPlaying + " (";
                    // The first detail present is written without a separator and each later one
                    // gets ", " in front. Example: no bitrate, encoding "mp3" and genre "Rock"
                    // give "(mp3, Rock)".
                    if (hasBitrate) {
                        nowPlaying = nowPlaying + bitrate;
                        if (hasEncoding) {
                            nowPlaying = nowPlaying + ", " + encoding;
                        }
                        if (hasGenre) {
                            nowPlaying = nowPlaying + ", " + genre;
                        }
                    } else {
                        if (hasEncoding) {
                            nowPlaying = nowPlaying + encoding;
                            if (hasGenre) {
                                nowPlaying = nowPlaying + ", " + genre;
                            }
                        } else {
                            if (hasGenre) {
                                nowPlaying = nowPlaying + genre;
                            }
                        }
                    }
                    nowPlaying = nowPlaying + ")";
                }
                if (track.shouldShareUri()) {
                    // A space is inserted only when text precedes the URI.
                    if (nowPlaying.length() > 0) {
                        nowPlaying = nowPlaying + " ";
                    }
                    nowPlaying = nowPlaying + track.getUri();
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks, in order, that external storage is mounted, that there is a playlist, and that the
     * row yields an item; then it rejects live streams, and phone ringtones on devices without
     * telephony. The first failure shows a long toast. On success it hands the track, the playlist
     * folder and the type to SetRingtoneService. Radio6565_SetRingtoneReceiver listens for that
     * service's RINGTONE_SET and ERROR broadcasts.
     */
    private void setAsRingtone(int listRow, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem track = null;
                // An out-of-range row leaves track null, which leads to the "could not get
                // selected item" toast and not to an exception.
                if (playlist.isValidIndex(listRow)) {
                    track = playlist.getItem(listRow);
                }
                if (track != null) {
                    if (track.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type is refused on non-phone devices. Notification and
                        // alarm sounds are still allowed there.
                        if (!isPhoneDevice() && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", track);
                            String folder = playlist.getFolder();
                            intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER", folder);
                            intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for unknown types, but every caller here passes one of
            // the three RingtoneManager constants.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load Radio6565_playlist.json, passing the age limit through
     * unchanged. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the
     * receiver expand the playlist instead.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent loadIntent = new Intent("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.action.LOAD", null, this, Radio6565_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio6565_playlist.json");
        loadIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(loadIntent);
    }

    /**
     * Creates the adapter on the first call and otherwise swaps the current playlist into the
     * existing adapter. It then restores the saved scroll position. If pendingRefresh is set and
     * the service is available, it starts track 0 when the service is idle or is busy with a
     * different playlist, then clears the flag. While audioService is still null the flag stays
     * set, so a later call can retry.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio6565);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences activityPrefs = getPreferences(MODE_PRIVATE);
            if (activityPrefs != null) {
                int index = activityPrefs.getInt(LIST_INDEX_KEY, 0);
                int top = activityPrefs.getInt(LIST_OFFSET_KEY, 0);
                // Both values default to 0 when nothing has been saved, which puts the first row
                // at the top.
                getListView().setSelectionFromTop(index, top);
            }
            if (pendingRefresh && (playlist != null)) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean samePlaylist = playlist.matches(servicePlaylist);
                    // A service that is active on this same playlist is left alone, so a reload
                    // does not restart a track that is already playing.
                    if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
                        playTrack(0);
                    }
                    pendingRefresh = false;
                }
            }
        }
    }

    /**
     * Completion path for a track-info fetch. Clearing the task and the pending item stops
     * onSaveInstanceState from recording a fetch in progress. The display work is posted to the
     * handler so it runs on the handler's thread and not on the caller's.
     */
    void loadTrackInfo(AudioItem track, ShoutcastMetadata metadata) {
        Runnable showInfo;
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            showInfo = new PlayTrackRunnable3(this, track, metadata);
            handler.post(showInfo);
        }
    }

    /**
     * Fills the track-info fields from the item and optional stream metadata. With real metadata,
     * the current song is appended to the title after a blank line, and the Shoutcast field lists
     * status, listener counts and bitrate, one per line. With null or the empty() marker, the
     * Shoutcast field is emptied so onPrepareDialog hides that section. Artist, album and year are
     * always cleared.
     */
    final void applyTrackInfo(AudioItem track, ShoutcastMetadata metadata) {
        // empty() is compared by reference, so only that exact instance counts as "no metadata".
        if ((metadata != null) && (metadata != ShoutcastMetadata.empty())) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = track.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = track.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.getDescription();
    }

    /**
     * Applies the mode to the screen playlist and to the service's playlist, which may be a
     * different object, then persists it so getShuffleMode returns it later. A null or empty
     * toastText shows nothing; the options-menu path passes null.
     */
    private void setShuffleMode(PlaylistMode playlistMode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences audioPrefs = getSharedPreferences(ACTIVITY_KEY, MODE_PRIVATE);
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_KEY, playlistMode.name());
                // commit writes synchronously, so the new mode is on disk before getShuffleMode
                // can be called again.
                editor.commit();
            }
        }
        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Repeat mode is set on the service itself and on the screen playlist, then stored under
     * REPEAT_KEY. A null or empty toastText suppresses the toast, as in setShuffleMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences audioPrefs = getSharedPreferences(ACTIVITY_KEY, MODE_PRIVATE);
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_KEY, repeatMode.name());
                editor.commit();
            }
        }
        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Shows exactly one of play and pause. Pause shows only when playingOrLoading is true and the
     * service is playing this screen's playlist, so playback of another playlist leaves the play
     * button visible.
     */
    void updatePlayPauseButtons(boolean playingOrLoading) {
        boolean showPauseButton = playingOrLoading && isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * True only when the cache service is bound, the URI is non-empty, and the file path the cache
     * service maps that URI to exists on disk.
     */
    final boolean isCached(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null URL counts as not different. Any other URL that is not equal to lastUrl counts as
     * different, including when lastUrl is still null. onPrepareDialog uses this to skip
     * refetching metadata for the same stream.
     */
    boolean isDifferentFromLast(String url) {
        boolean retval = false;
        if (url != null) {
            if (!url.equals(lastUrl)) {
                retval = true;
            }
        }
        return retval;
    }

    /**
     * Makes index current in the playlist, hands the playlist to the service and sends the play
     * action with TRACK_INDEX through startService. If the service is not bound yet, it also binds
     * and marks serviceStarting so that onStart does not bind again. The item comes from the
     * adapter, so index must be a valid adapter position. Nothing is sent while audioService is
     * null.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(index);
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.prepare();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", index);
                startService(intent);
                // Dropping the cached title view makes the next updateNowPlaying look it up again
                // and rewrite the service's now-playing text.
                trackTitleView = null;
                if (!serviceBound) {
                    serviceStarting = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    // Hands the new playlist to the service, carrying over the current track and player state.
    final void syncServicePlaylist(Playlist newPlaylist) {
        // With no service or no new playlist, nothing changes.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service holds a playlist other than this screen's, the new one is
                // applied only if it matches that playlist; otherwise the method returns without
                // touching the service.
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept unless it is -1 or no longer points at
                    // the item the service is actually playing. In that case the new playlist is
                    // searched by item, then by URI, and the result is -1 when neither search
                    // finds it.
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = newPlaylist.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // as it was.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The player state is copied whenever the service already had a playlist,
                // including when that playlist is this screen's own.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
        }
    }

    /**
     * A null or empty text shows nothing. Otherwise the single reused Toast gets the new text and
     * is shown again.
     */
    private void showToast(String toastText) {
        if ((toastText != null) && (toastText.length() > 0)) {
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
     * Maps the three RingtoneManager types to their display strings. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String retval = "";
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return retval;
    }

    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the text can still be saved in
     * onSaveInstanceState and restored later.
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
     * Builds a playlist named for this screen, with the current shuffle mode, repeat off and this
     * class as owner, but without the setTracks call that onCreate uses. It publishes that
     * playlist through the manager's setCurrentPlaylist, asks the manager to expand it from the
     * track resource arrays and save the result, and shows the refresh spinner. The spinner stays
     * until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING error reaches the receiver.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio6565_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName("Radio6565/radio_playlist_167669_130378_6565")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio6565_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID", R.array.Radio6565_track_files);
            expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio6565_track_titles);
            expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio6565_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio6565_track_types);
            expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio6565_playlist.json");
            expandIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * This screen plays no cached copies from the audio cache.
     */
    static boolean usesAudioCache() {
        return false;
    }

    /**
     * The saved preference wins; after that come the screen playlist, then the service, and
     * finally SEQUENTIAL. valueOf needs the stored string to be a PlaylistMode constant name,
     * which is how setShuffleMode writes it.
     */
    final PlaylistMode getShuffleMode() {
        String savedMode = getSharedPreferences(ACTIVITY_KEY, MODE_PRIVATE).getString(PLAYLIST_KEY, null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top pixel offset so that refreshList can put the list
     * back. An empty list stores offset 0. With a playlist, the player state and current index are
     * stored too. Called from onPause and before a refresh.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences activityPrefs = getPreferences(MODE_PRIVATE);
        if (activityPrefs != null) {
            SharedPreferences.Editor editor = activityPrefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, index);
                editor.putInt(LIST_OFFSET_KEY, top);
                if (playlist != null) {
                    editor.putString(STATE_KEY, playlist.getPlayerState().name());
                    editor.putInt(TRACK_NUM_KEY, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the bound service holds a playlist matching this screen's. It does not check
     * whether audio is actually playing. Receivers use it to ignore broadcasts about other
     * playlists.
     */
    final boolean isServicePlayingPlaylist() {
        boolean retval = false;
        if (audioService != null) {
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (playlist.matches(servicePlaylist)) {
                    retval = true;
                }
            }
        }
        return retval;
    }

    /**
     * Assumes a phone unless the TelephonyManager exists and reports PHONE_TYPE_NONE.
     */
    private boolean isPhoneDevice() {
        boolean phone = true;
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            int phoneType = telManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                phone = false;
            }
        }
        return phone;
    }

    /**
     * Builds an ACTION_SEND text/plain intent. It prefers the service's live now-playing text,
     * adding the current item's URI when that item allows sharing. Without a current service track
     * it uses the screen playlist's current item. If the text is still empty, it falls back to the
     * screen title from ActionBarHelper.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            // The no_track placeholder is treated as no title, so it is never shared as if it were
            // a song name.
            if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }
            AudioItem currentTrack = audioService.getCurrentItem();
            if ((currentTrack != null) && currentTrack.shouldShareUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying = nowPlaying + " ";
                }
                nowPlaying = nowPlaying + currentTrack.getUri();
            }
        } else {
            if (playlist != null) {
                // An index of -1 means no current item, and the text stays empty so that the title
                // fallback below applies.
                if (playlist.getCurrentIndex() != -1) {
                    AudioItem item = playlist.getCurrentItem();
                    nowPlaying = buildNowPlayingText(item);
                }
            }
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return send;
    }

    /**
     * Replaces the refresh item with a spinner view. If the options menu has not been created yet,
     * the request is remembered in progressActionPending and applied by onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActionPending = false;
        } else {
            progressActionPending = true;
        }
    }

    /**
     * Also clears a deferred request, so a spinner asked for before the menu existed is not shown
     * afterwards.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActionPending = false;
    }

    /**
     * Refreshes the title, elapsed time and play/pause buttons, but only while the service is
     * playing this screen's playlist. The title is written only when trackTitleView is null, that
     * is, the first time after playTrack or onStop cleared it. While audio plays, progressUpdater
     * is scheduled one second later on the time view. A position of -1 shows 0:00.
     */
    final void updateNowPlaying() {
        boolean isPlayingPlaylist = false;
        if (audioService != null) {
            isPlayingPlaylist = isServicePlayingPlaylist();
            if (isPlayingPlaylist) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int progress = audioService.getPosition();
                    if (progress != -1) {
                        setTimeText(TimeFormat.format(progress));
                    } else {
                        setTimeText("0:00");
                    }
                    boolean playing = audioService.isPlaying();
                    if (playing) {
                        if (currentTimeView != null) {
                            currentTimeView.postDelayed(progressUpdater, 1000);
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
     * Publishes the screen playlist through the manager's static slot and asks the manager to save
     * it to Radio6565_playlist.json. The playlist receiver gets PLAYLIST_SAVED but takes no action
     * on it.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.action.SAVE", null, this, Radio6565_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio6565_playlist.json");
        Radio6565_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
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
            int viewId = view.getId();
            // Play first re-sends this screen's playlist to the service, then starts at its
            // current index, or at 0 with no playlist. PLAYER_TYPE 3 is the same value onStart
            // binds with.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // Prev and next go through the service only when it is playing this playlist.
                // isServicePlayingPlaylist returning true also guarantees audioService is non-null
                // here. Otherwise they only move the screen playlist's cursor and redraw the list.
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE. Any mode other than
                // SEQUENTIAL switches back to SEQUENTIAL.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. With no
                // playlist the cycle starts from OFF, so the first press selects ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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
                }
            }
        }
    }

    /**
     * Item ids carry the adapter position and group ids select the action. Groups handled here
     * return true even when a guard skips the action; an unknown group or an id of -1 is passed to
     * super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retval = false;
        int row = item.getItemId();
        if (row != -1) {
            retval = true;
            // The position is turned into a playlist index the same way onCreateContextMenu does
            // it.
            row += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setAsRingtone(row, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(row, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(row, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent send = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(row);
                            if (track != null) {
                                String nowPlaying = buildNowPlayingText(track);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                send = new Intent(Intent.ACTION_SEND);
                                send.setType("text/plain");
                                send.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (send != null) {
                            startActivity(send);
                        }
                    }
                    break;
                // Groups 11 and 12 download a cacheable, non-live item, with autoplay on and off
                // respectively. They use the bound cache service when there is one and otherwise
                // send a DOWNLOAD intent with the same choice in the AUTOPLAY extra.
                case 11:
                    if (playlist != null) {
                        AudioItem song = playlist.getItem(row);
                        if (song != null) {
                            if (song.isCacheable()) {
                                if (!song.getSource().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(song.getUri(), false, true);
                                    } else {
                                        Intent download = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        download.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", song.getUri());
                                        download.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
                                        startService(download);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem song = playlist.getItem(row);
                        if (song != null) {
                            if (song.isCacheable()) {
                                if (!song.getSource().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(song.getUri(), false, false);
                                    } else {
                                        Intent download = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        download.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", song.getUri());
                                        download.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
                                        startService(download);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service. Without it the request is dropped.
                case 13:
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem song = playlist.getItem(row);
                        if (song != null) {
                            audioCacheService.cancelDownload(song.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(row);
                    break;
                case 15:
                    playTrack(row);
                    break;
                // Pause (16) and stop (17) act only when the row is the current track of a
                // playlist matching the service's. Other rows are ignored.
                case 16:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean movingCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(row);
                            if (movingCurrent) {
                                audioService.prepare();
                                audioService.setAutoResume(false);
                                Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(pause);
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean movingCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(row);
                            if (movingCurrent) {
                                audioService.prepare();
                                audioService.setAutoResume(false);
                                Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(stop);
                            }
                        }
                    }
                    break;
                // For the current track, resets the service position and the cached progress to 0.
                // For any other row, only the cached progress is reset, and only when the cache
                // service is bound. The list is redrawn in both cases.
                case 18:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean movingCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(row);
                            if (movingCurrent) {
                                audioService.prepare();
                                audioService.setAutoResume(false);
                                audioService.resetPosition();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItemUri(row), 0);
                                }
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItemUri(row), 0);
                                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Deletes the cached copy, through the bound service or through a DELETE intent
                // when the service is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem song = playlist.getItem(row);
                        if (song != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(song.getUri());
                            } else {
                                Intent delete = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                delete.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", song.getUri());
                                startService(delete);
                            }
                        }
                    }
                    break;
                // Records the item and shows the progress dialog. The actual fetch starts in
                // onPrepareDialog for TRACK_INFO_PROGRESS_DIALOG.
                case 6:
                    if (playlist != null) {
                        AudioItem song = playlist.getItem(row);
                        if (song != null) {
                            song.getSource().isLiveStream();
                            pendingTrackInfoItem = song;
                            showDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    break;
                default:
                    retval = false;
                    break;
            }
        }
        if (!retval) {
            retval = super.onContextItemSelected(item);
        }
        return retval;
    }

    /**
     * Inflates the radio controls into the ViewStub, wires the buttons, themes the action bar and
     * restores track-info and refresh state from the bundle. It then picks the playlist source. If
     * no load is running and the playlist is expandable, it requests a saved load. If not
     * expandable, it builds the playlist from the resource arrays and shows it immediately. If a
     * load is already running, it only recomputes the flags on a fresh start and shows the spinner
     * during expansion.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean startTrackInfoDownload = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the layout's own id on the inflated view, so the findViewById lookups
            // for the controls still work.
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException on a malformed string, so the
                        // default text color would remain.
                        int textColor = Color.parseColor("#bebebe");
                        titleView.setTextColor(textColor);
                    } catch (IllegalArgumentException e) {
                        // Do nothing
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
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean hasIcon = styleHelper.shouldUseHomeAsUp(this, "button_grid");
            ActionBarHelper.setupHomeButton(actionBar, false, hasIcon);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // Fixed ARGB background color for the frosting view.
            frosting.setBackgroundColor(0x7F333333);
        }
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastUrl = savedInstanceState.getString("LastBad7Html");
            // A fetch that was under way when the activity was destroyed is flagged here so the
            // playlist load below uses an age limit of 0.
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                startTrackInfoDownload = true;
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
            progressActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared here so that the synchronous refreshList call below never starts playback on its
        // own.
        pendingRefresh = false;
        boolean playlistLoading = Radio6565_PlaylistManager.isLoading(this);
        if (!playlistLoading) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio6565_track_types, R.array.Radio6565_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. The limit drops to 0
                // while track info is shown or being fetched.
                long maxAge = showingTrackInfo || startTrackInfoDownload ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            } else {
                Playlist p = new PlaylistBuilder(this).setName("Radio6565/radio_playlist_167669_130378_6565").setTracks(this, R.array.Radio6565_track_files, R.array.Radio6565_track_titles, R.array.Radio6565_track_descriptions, R.array.Radio6565_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                playlist = p;
                refreshList(listView);
            }
        } else {
            // On recreation these flags already came from the bundle, so they are recomputed only
            // on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio6565_track_types, R.array.Radio6565_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion gets its spinner back. onCreateOptionsMenu applies it once the
            // menu exists.
            if (Radio6565_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        View top = findViewById(R.id.contentLayout);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) top);
        EulaChecker.showEula(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist row. The track-info entry appears only when the item
     * exists, the ringtone entry only on telephony devices, and each other entry only when its
     * allowed flag is set. Each item id is the raw adapter position, and the group ids match the
     * cases in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int origRow = info.position + listOffset;
        if (playlist != null) {
            boolean valid = playlist.isValidIndex(origRow);
            if (valid) {
                AudioItem track = playlist.getItem(origRow);
                if (track != null) {
                    menu.setHeaderTitle(track.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed) {
                    if (isPhoneDevice()) {
                        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationAllowed) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. TRACK_INFO_DIALOG inflates its layout and keeps it in
     * trackInfoView for onPrepareDialog to fill. The progress dialog is indeterminate and gets
     * TaskCancelDialogListener as its cancel listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = (View) factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this)).setOnCancelListener(new DismissFlagCancelListener(this)).create();
                break;
            case TRACK_INFO_PROGRESS_DIALOG:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TaskCancelDialogListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu, then the default menu. Share is kept only when shareEnabled is set,
     * with its provider preloaded from createShareIntent. Refresh is kept only when
     * needRefreshAction is set, and a spinner deferred by showRefreshProgress is applied now that
     * the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    Intent send = createShareIntent();
                    actionProvider.setShareIntent(send);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActionPending) {
                showRefreshProgress();
            }
        } else {
            // Nulling the field makes later showRefreshProgress calls defer again instead of
            // touching a removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task and drops the pending item, the service reference and the
     * frosting drawables. onStop, which runs earlier, has already unbound the services.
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
        pendingTrackInfoItem = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Plays the tapped row after adding listOffset. A negative row is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int row = position + listOffset;
        if (row >= 0) {
            playTrack(row);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop, refresh, share, goto_current_track and, with a playlist, the repeat items are marked
     * handled. The shuffle items change the mode but stay unhandled, so they are also offered to
     * ActionBarHelper and then to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expandPlaylist replaces the list, so
                // refreshList can restore it afterwards.
                savePreferences();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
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
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (handled == true) {
        } else if (ActionBarHelper.handleOptionsItem(this, item)) {
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Persists the list position and player state on every pause, and ends the
     * retaining-configuration window.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePreferences();
        retainingConfig = false;
    }

    /**
     * For TRACK_INFO_DIALOG, writes the title (or a no-title placeholder) and shows or hides each
     * of the artist, album, year, Shoutcast and description sections, together with its heading
     * and divider, depending on whether its field is non-empty. For TRACK_INFO_PROGRESS_DIALOG, it
     * starts the fetch for pendingTrackInfoItem and picks the task by the kind of item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // The text is filled only while showingTrackInfo is set and the layout has been
            // inflated.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                boolean hasData = false;
                View header = null;
                View line = null;
                TextView content = null;
                header = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                content = (TextView) trackInfoView.findViewById(R.id.artist_text);
                hasData = (trackInfoArtist != null) && (trackInfoArtist.length() > 0);
                if (hasData) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (content != null) {
                        content.setText(trackInfoArtist);
                        content.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (content != null) {
                        content.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                content = (TextView) trackInfoView.findViewById(R.id.album_text);
                hasData = (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0);
                if (hasData) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (content != null) {
                        content.setText(trackInfoAlbum);
                        content.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (content != null) {
                        content.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                content = (TextView) trackInfoView.findViewById(R.id.year_text);
                hasData = (trackInfoYear != null) && (trackInfoYear.length() > 0);
                if (hasData) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (content != null) {
                        content.setText(trackInfoYear);
                        content.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (content != null) {
                        content.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                content = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                hasData = (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0);
                if (hasData) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (content != null) {
                        content.setText(trackInfoShoutcast);
                        content.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (content != null) {
                        content.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                content = (TextView) trackInfoView.findViewById(R.id.description_text);
                hasData = (trackInfoDescription != null) && (trackInfoDescription.length() > 0);
                if (hasData) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (content != null) {
                        content.setText(trackInfoDescription);
                        content.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted to the view's queue, so it runs after this
                            // preparation pass and not during it.
                            Runnable scroller = new ScrollToOffsetDelayedRunnable(this, scrollView);
                            scrollView.post(scroller);
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (content != null) {
                        content.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            AudioItem trackItem = pendingTrackInfoItem;
            if (trackItem != null) {
                if (trackItem.getSource().isLiveStream()) {
                    // The same stream URL as lastUrl skips the network fetch and shows the info
                    // with the empty() marker, which hides the Shoutcast section.
                    boolean allowMetadata = isDifferentFromLast(trackItem.getUri());
                    if (allowMetadata) {
                        pendingTrackInfoItem = trackItem;
                        TrackCallback callback = new TrackCallback(this, trackItem);
                        trackInfoTask = new MetadataTask4(callback);
                        ((MetadataTask4) trackInfoTask).execute(trackItem.getUri());
                    } else {
                        loadTrackInfo(trackItem, ShoutcastMetadata.empty());
                    }
                } else {
                    pendingTrackInfoItem = trackItem;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(this, trackItem);
                    // An asset path is prefixed with the playlist folder. With no playlist the
                    // fixed screen path is used instead, and an empty folder leaves the bare URI.
                    if (trackItem.isAsset()) {
                        trackInfoTask = new MetadataTask(callback);
                        try {
                            String path = trackItem.getUri();
                            String playlistDirectory = playlist != null ? playlist.getFolder() : "Radio6565/radio_playlist_167669_130378_6565";
                            if ((playlistDirectory != null) && !"".equals(playlistDirectory)) {
                                path = playlistDirectory + "/" + path;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            ((MetadataTask) trackInfoTask).execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                Runnable showRunnable = new ShowTrackInfoRunnable2(this, trackItem);
                                handler.post(showRunnable);
                            }
                        }
                    } else {
                        // Non-asset, non-stream items have their metadata read from the URI by
                        // MetadataTask2.
                        trackInfoTask = new MetadataTask2(callback);
                        ((MetadataTask2) trackInfoTask).execute(trackItem.getUri());
                    }
                }
            } else {
                // With no pending item, ShowTrackInfoErrorRunnable is posted instead of starting a
                // fetch.
                if (handler != null) {
                    Runnable showRunnable = new ShowTrackInfoErrorRunnable(this);
                    handler.post(showRunnable);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs only for expandable playlists. An EXPANDED status re-runs expandPlaylist, a SAVED
     * status reloads with a one-day age limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Radio6565_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else {
                if (playlistStatus == PlaylistStatus.SAVED) {
                    loadPlaylist(24 * 60 * 60 * 1000);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, which applies it once and then clears it.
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back. That covers the list state, the pending fetch item
     * (only when there is one), lastUrl under "LastBad7Html", the track-info texts and scroll
     * offset, the spinner and refresh flags, and the status text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog and written only while track info is
        // shown. Otherwise the key is absent and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", progressActionPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services once per start; serviceStarting blocks a second bind
     * until onStop clears it. It registers the receivers for service state, ringtone results and
     * playlist-manager results, then redraws the now-playing area. updateNowPlaying changes
     * nothing until audioService is available.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent;
        IntentFilter filter;
        ActivityLifecycleHelper.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeId);
        playbackSource = PodcastPreferences.getPlaybackMode(this);
        if (!serviceBound) {
            if (!serviceStarting) {
                serviceStarting = true;
                intent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
                bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
            }
        }
        if (audioReceiver == null) {
            // Service broadcasts handled by Radio6565_AudioServiceReceiver. Only these five
            // actions are delivered to it.
            filter = new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio6565_AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio6565_SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            // Playlist-manager results handled by Radio6565_PlaylistManagerReceiver: loaded, not
            // loaded, saved, expanded and error.
            filter = new IntentFilter("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio6565_PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the pending load task
     * and unbinds the services when a bind was made or requested. It unregisters each receiver and
     * nulls it so onStart registers a fresh one. Clearing trackTitleView and seekBar forces fresh
     * lookups, and hideRefreshProgress drops any spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio6565_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }
        if (serviceBound || serviceStarting) {
            unbindService(audioConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            serviceStarting = false;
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
        AudioService service = audioService;
    }
}
