/*
 * Runs a list screen of radio tracks with play, pause and stop controls, a long-press menu per
 * track and a track-info dialog. In onStart it binds the audio and audio cache services and
 * registers three broadcast receivers, and onStop undoes both, so service and receiver references
 * are live only between those calls. The playlist is either built directly from resource arrays in
 * onCreate or, when Playlist.isExpandable says so, loaded or expanded through the
 * Radio19138_PlaylistManager service, whose broadcasts reach the playlist receiver and end in
 * syncWithService and updateListView. User actions mostly become intents started on the audio
 * service, and its broadcasts update the views through package-visible fields. Track info runs
 * from the context menu to progress dialog 3, whose preparation starts a metadata task that ends
 * in applyTrackInfo and dialog 2's fields.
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

public class Radio19138 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugEnabled;
    private static final HomeAsUpHelper styleHelper = new HomeAsUpHelper();

    /**
     * Also passed to ActionBarHelper for the share fallback title and for onStart's theme update.
     */
    int themeStyle = -1; // default value will attempt automatic determination of theme
    /**
     * Replaced in every onStart from PodcastPreferences.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * Created on first use and then reused for every message showToast displays.
     */
    private Toast toast = null;
    /**
     * onStart binds only when neither this nor bindRequested is set, and onStop unbinds both
     * connections when either is set, then clears both flags.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    AudioCacheService audioCacheService;
    /**
     * onDestroy drops this reference; callers check it for null or go through
     * isPlayingThisPlaylist, which is false without it.
     */
    AudioService audioService;
    /**
     * These private flags are never reassigned in this class, so the ringtone, notification and
     * alarm entries never appear in the long-press menu, share does appear there, and the options
     * menu drops its share action.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean loadingFlag = false;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on that thread and may touch views.
     */
    private final Handler uiHandler = new Handler();

    private ImageView artView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Both connections are bound in onStart and unbound together in onStop.
     */
    private ServiceConnection audioConnection = new Radio19138PlaybackServiceConnection(this);

    private ServiceConnection cacheConnection = new Radio19138CacheServiceConnection(this);

    private Radio19138$AudioServiceReceiver audioServiceReceiver;
    private Radio19138$SetRingtoneReceiver ringtoneReceiver;
    private Radio19138$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Held only while needRefreshAction keeps the refresh entry in the menu; showRefreshProgress
     * swaps its view for a spinner.
     */
    private MenuItem refreshMenuItem;

    /**
     * When true, the next updateListView with a playlist and a service may start track 0 and then
     * clears it; onCreate resets it to false.
     */
    boolean pendingSync;
    /**
     * Decides in onCreateOptionsMenu whether the refresh entry stays; saved and restored with the
     * instance state.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;

    /**
     * Added to list positions to get playlist indices; this private field is never assigned, so it
     * stays 0 and positions equal indices.
     */
    private int listOffset;

    private TextView trackTitleView;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing and saved under
     * StatusText.
     */
    String statusText;

    TextView timeCurrentView;

    SeekBar seekBar;

    Playlist playlist;

    /**
     * onRestoreInstanceState stores it and onResume applies it once, then clears it.
     */
    private Parcelable listState;

    /**
     * trackInfoTask is the running metadata fetch and trackInfoItem the track it is for;
     * applyTrackInfo clears both, and a non-null trackInfoItem is saved so onCreate can tell that
     * a fetch was under way.
     */
    TrackInfoTask playlistTask;
    TrackInfoTask2 trackInfoTask;
    AudioItem trackInfoItem;

    /**
     * Compared by hasNewHtml against the value it is given; saved and restored with the instance
     * state.
     */
    volatile String lastPageHtml;

    private View trackInfoView;
    /**
     * The track-info texts shown by dialog 2; empty or null sections are hidden there, and all are
     * written to the saved instance state.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Only one cache sync task is kept: startCacheSync cancels the old one and onStop cancels and
     * drops it.
     */
    private Radio19138CacheSyncTask expandTask;

    /**
     * positionUpdater is posted with a one-second delay from updateNowPlaying while the service is
     * playing.
     */
    ControlsHelper progressIndicator = new ControlsHelper(new Radio19138BlinkRunnable(this));
    Runnable positionUpdater = new Radio19138ProgressRunnable(this);

    boolean loadingOrSaving;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
     * replays it, and it survives recreation under StartProgressWhenActionReady.
     */
    private boolean progressPending;
    /**
     * Holds the display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;

    static {
        debugEnabled = true;
    }

    /**
     * Builds the "listening to" share text for one track. With a title, any non-empty album,
     * artist and year follow in parentheses in that order, separated by commas, and the URI is
     * appended after a space when the item asks for it; without a title only the URI is used.
     * Example: title "Song", artist "Band", no album or year gives "Song (Band)". A null item
     * still yields the formatted string around an empty description.
     */
    private String getItemDescription(AudioItem item) {
        String description = "";

        if (item != null) {
            String title = item.getTitle();

            if (title != null && title.length() > 0) {
                description = title;
                String albumText = item.getAlbum();
                String artistText = item.getArtist();
                String yearText = item.getYear();

                boolean albumFound = false;
                boolean artistFound = false;
                boolean yearFound = false;

                if (albumText != null && albumText.length() > 0) {
                    albumFound = true;
                }

                if (artistText != null && artistText.length() > 0) {
                    artistFound = true;
                }

                if (yearText != null && yearText.length() > 0) {
                    yearFound = true;
                }

                if (albumFound || artistFound || yearFound) {
                    description += " (";

                    if (albumFound) {
                        description += albumText;

                        if (artistFound) {
                            description += ", " + artistText ;
                        }

                        if (yearFound) {
                            description += ", " + yearText ;
                        }
                    }
                    else if (artistFound) {
                        description += artistText;

                        if (yearFound) {
                            description += ", " + yearText ;
                        }
                    }
                    else if (yearFound) {
                        description += yearText;
                    }

                    description += ")";
                }

                if (item.shouldShareUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }

                    description += item.getUri();
                }
            }
            else {
                String fileName = item.getUri();

                if (fileName != null && fileName.length() > 0) {
                    description = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, description);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the track is not a live stream and, for ringtones only, that the device has a phone radio;
     * the first failed check shows a toast and stops. When all pass, SetRingtoneService gets the
     * item, the playlist folder and the type. The type must be one of the three RingtoneManager
     * types, since getTypeLabel throws for any other.
     */
    private void setAsRingtone(int sourceIndex, int type) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(sourceIndex)) {
                    item = playlist.getItem(sourceIndex);
                }

                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                    intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing the maximum age
     * to accept; onCreate passes 0 when a track-info dialog was showing or being fetched. The
     * receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches handle the outcome.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio19138.PlaylistManager.action.LOAD",
                null, this, Radio19138_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio19138_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Creates the adapter the first time and afterwards only swaps in the current playlist. The
     * list argument only guards against null; the scrolling below uses getListView.
     */
    void updateListView(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio19138));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Index and pixel offset come from the activity's own preferences file, which
            // saveListPosition writes; both default to 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // A pending sync starts track 0 only if the service is idle, or paused on a different
            // playlist, so a track already playing or paused here is not interrupted; the flag is
            // cleared either way once playlist and service exist.
            if (pendingSync && playlist != null && audioService != null) {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(0);
                }

                pendingSync = false;
            }
        }
    }

    /**
     * Clears the in-flight markers first, so onSaveInstanceState no longer saves the item and a
     * finished fetch is not treated as running after recreation, then hands the result to the main
     * thread.
     */
    void applyTrackInfo(final AudioItem item, final ShoutcastMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;

        if (uiHandler != null) {
            uiHandler.post(new Radio19138ApplyTrackRunnable(this, item, metadata));
        }
    }

    /**
     * Fills the dialog 2 fields from the track and optional Shoutcast metadata. Metadata counts as
     * absent when null or when it is the very instance returned by ShoutcastMetadata.empty(),
     * compared by reference. Artist, album and year are always blanked, so the dialog hides those
     * sections, and item must not be null.
     */
    void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                // Example: title "Station" and song "Tune" give "Station", a blank line, then
                // "Tune".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }

            // A nonzero status reads as online; current and unique listeners, peak, maximum and
            // bitrate follow, one per line.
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
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    // Hands the new playlist to the service, keeping the service's current track selected in it.
    void syncWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            // With no playlist in the service there is nothing to match, so the new playlist is
            // handed over as is.
            if (servicePlaylist != null) {
                Playlist.prepare();

                // When the service already holds a playlist that isIdentical to this screen's,
                // index matching is skipped; a service playlist that is not even the same playlist
                // as the new one makes the method return without handing anything over.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // The service's own index is kept if it still points at the service's current
                    // item; otherwise that item is looked up in the new playlist, first as an item
                    // and then by URI. Example: service index -1 with the current item at position
                    // 2 of the new playlist selects 2; an item not found leaves -1, and the new
                    // playlist keeps its own index.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem anchorItem = audioService.getCurrentItem();

                        if (anchorItem != null) {
                            index = newPlaylist.indexOf(anchorItem);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(anchorItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new playlist takes the service's player state before it replaces the
                // service's playlist.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
        }
    }

    /**
     * Applies the mode to both this screen's playlist and the service's, then stores it under
     * PLAYLIST_MODE in the shared AudioActivity preferences, which getPlaylistMode reads first;
     * commit writes synchronously. A null or empty text shows no toast, as in the options-menu
     * path.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Sets repeat on the service and on the local playlist and stores it under REPEAT_MODE; the
     * playlist receiver and expandPlaylist still start new playlists with repeat OFF.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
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

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /** Shows play or pause as the service's state asks. */
    final void updateControls() {
        updatePlayPauseButtons(audioService != null && audioService.isPlaying());
    }

    /** Checks the playlist's cache entries against storage and the player, in the background. */
    final void startCacheSync() {
        // Cancelling the old task before creating the next keeps at most one sync running; the
        // task needs its radio field set before execute.
        if (expandTask != null) {
            expandTask.cancel(true);
        }
        expandTask = new Radio19138CacheSyncTask();
        expandTask.radio = this;
        expandTask.execute();
    }

    /**
     * Pause shows only when the caller reports playing and the service holds this screen's
     * playlist; in every other case play shows. Each button is looked up only while still unset.
     */
    void updatePlayPauseButtons(boolean isPlaying) {

        boolean playPending = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playPending) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playPending) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache's file for
     * that URI exists.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null argument counts as not new; any other value is new unless it equals lastPageHtml.
     * This check does not update lastPageHtml.
     */
    boolean hasNewHtml(String html) {
        boolean hasNewHtml = false;

        if (html != null) {
            if (!html.equals(lastPageHtml)) {
                hasNewHtml = true;
            }
        }

        return hasNewHtml;
    }

    /**
     * Selects the track, hands the playlist to the service and starts playback with the track
     * index. The list adapter must already be set, since its item is read without a null check,
     * and nothing is sent while the service is missing.
     */
    void playTrack(int trackIndex) {

        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.prepare();
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());

                intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Dropping the title view reference makes the next updateNowPlaying look the view
                // up again and write the new track's title.
                trackTitleView = null;

                // The same play intent is used to bind when not bound; bindRequested stops onStart
                // from binding a second time.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message) {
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
     * Maps the three RingtoneManager types to labels and throws IllegalArgumentException for any
     * other value.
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
     * The view is looked up once and cached; onStop does not clear this cache, unlike the title
     * view and seek bar.
     */
    void setCurrentTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is updated even when no title view exists, so it is what onSaveInstanceState
     * stores.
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
     * Starts a fresh expansion: an empty named playlist becomes the manager's current playlist,
     * and the intent carries the resource array ids for files, titles, descriptions and types plus
     * the save file, with saving after expansion requested. The receiver's PLAYLIST_EXPANDED
     * branch handles the result and hides the spinner shown here.
     */
    final void expandPlaylist() {

        Intent intent;

        intent = new Intent("com.mivorio.dev130378.app167669.Radio19138.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio19138_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist newPlaylist = builder.setName("Radio19138/radio_playlist_167669_130378_19138")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (newPlaylist != null) {
            Radio19138_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio19138_track_files);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio19138_track_titles);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio19138_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio19138_track_types);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
                    "Radio19138_playlist.json");
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            // If the builder gives nothing, the current playlist is shown again without a spinner.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * This screen plays no cached copies from the audio cache.
     */
    static boolean usesAudioCache() {
        return false;
    }

    /**
     * A stored preference wins, and PlaylistMode.valueOf throws on an unknown stored name. Without
     * one, the local playlist, then the service, then SEQUENTIAL supply the mode.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences(
                "com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its top offset in pixels, which updateListView restores,
     * plus the playlist's player state and current index; the offset is 0 when the list has no
     * children. These keys go to the activity's own preferences, not the shared AudioActivity
     * file.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = (topView == null) ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * False when either the service or the playlist is missing; otherwise the two are compared
     * with isSamePlaylist, not by identity.
     */
    final boolean isPlayingThisPlaylist() {

        if (audioService == null || playlist == null) {
            return false;
        }

        Playlist servicePlaylist = audioService.getPlaylist();

        boolean playingThisPlaylist =
                playlist.isSamePlaylist(servicePlaylist);

        return playingThisPlaylist;
    }

    /**
     * Assumes a phone radio unless the telephony service exists and reports PHONE_TYPE_NONE.
     */
    private boolean hasCellularPhone() {
        boolean hasCellular = true;

        TelephonyManager tel = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        if (tel != null) {
            int type = tel.getPhoneType();

            if (type == TelephonyManager.PHONE_TYPE_NONE) {
                hasCellular = false;
            }
        }

        return hasCellular;
    }

    /**
     * Share text comes from the first source that applies: the service's current track, as
     * "listening to" its now-playing text (skipped when that is the no-track string) plus the URI
     * when the item allows it; else the local playlist's current track through getItemDescription;
     * else the action bar title. The result is a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String shareText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String currentTrackText = audioService.getNowPlayingText();

            if (currentTrackText != null && currentTrackText.length() > 0 &&
                    !currentTrackText.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, currentTrackText);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.shouldShareUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }

                shareText += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = getItemDescription(playlist.getCurrentItem());
        }

        if (shareText.length() == 0) {
            String context = ActionBarHelper.getTitle(this, themeStyle);
            shareText = getString(R.string.listening_to, context);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    /**
     * If the menu item is not created yet, only the request is recorded and onCreateOptionsMenu
     * shows the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending request as well, so a hidden spinner is not replayed when the menu is
     * built.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Acts only while the service plays this screen's playlist. The title is written only when the
     * title view reference is null, as it is before the first lookup and after playTrack or onStop
     * clear it, so routine refreshes leave the title alone. A position of -1 shows 0:00, and while
     * playing the position updater is posted one second later.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seekPos = audioService.getPosition();

                if (seekPos != -1) {
                    setCurrentTime(TimeFormat.format(seekPos));
                }
                else {
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000);
                }
            }
            else {
                setCurrentTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name; the playlist itself goes to the manager through its
     * static current playlist, which is set before the service is started.
     */
    final void savePlaylist() {

        Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio19138.PlaylistManager.action.SAVE", null,
                this, Radio19138_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio19138_playlist.json");
        Radio19138_PlaylistManager.setCurrentPlaylist(playlist);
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
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            // Play hands the playlist to the service and starts the current index, or 0 when there
            // is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.prepare();

                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());

                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }

                    intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());

                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());

                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When the service plays this playlist the step is left to it, and audioService is
                // non-null there; otherwise only the local selection moves and the rows redraw.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());

                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());

                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it starts
                // from OFF.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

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
     * The menu item id carries the list position set in onCreateContextMenu and the group id names
     * the action; listOffset turns the position back into a playlist index. An id of -1 and
     * unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index = item.getItemId();

        if (index != -1) {
            index = index + listOffset;

            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 check their flags again before acting.
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4: { // Share
                    // Shares the long-pressed row's description, not the playing track's.
                    if (shareMenuEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);

                            if (audioItem != null) {
                                String shareText = getItemDescription(audioItem);

                                if (shareText.length() == 0) {
                                    String context = ActionBarHelper.getTitle(this, themeStyle);
                                    shareText = getString(R.string.listening_to, context);
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }

                case 6: {// Track info
                    // The item is stored before showDialog because preparing dialog 3 reads
                    // trackInfoItem to start the metadata fetch.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }

                case 11: { // Download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Cacheable tracks that are not live streams are downloaded directly when
                        // the cache service is bound; otherwise a DOWNLOAD intent starts the cache
                        // service with the same URI and the autoplay flag set.
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                case 12: { // Download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Same as download-and-play, but with autoplay off.
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                case 13: // Cancel download
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14: // Play
                    playTrack(index);
                    break;

                case 15: // Play
                    playTrack(index);
                    break;

                case 16: // Pause
                    // Pause and stop act only on the row that is the current track of the playlist
                    // the service is playing; any other row is ignored.
                    if (audioService != null && playlist != null) {
                        Playlist serviceList = audioService.getPlaylist();
                        boolean doPause = playlist.isSamePlaylist(serviceList);
                        doPause = doPause && playlist.isCurrentIndex(index);

                        if (doPause) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 17: // Stop
                    if (audioService != null && playlist != null) {
                        Playlist serviceList = audioService.getPlaylist();
                        boolean doStop = playlist.isSamePlaylist(serviceList);
                        doStop = doStop && playlist.isCurrentIndex(index);

                        if (doStop) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                // Resets the stored download progress of the row's track to 0. If that track is
                // the service's current one, the service first rewinds it. The list redraws only
                // when something was actually cleared.
                case 18: { // Clear download
                    if (audioService != null && playlist != null) {
                        boolean doneClearing = false;
                        Playlist serviceList = audioService.getPlaylist();
                        boolean doStop = playlist.isSamePlaylist(serviceList);
                        doStop = doStop && playlist.isCurrentIndex(index);

                        if (doStop) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }

                            doneClearing = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                                doneClearing = true;
                            }
                        }

                        if (doneClearing) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                } // Clear download

                case 19:  { // Delete from cache
                    // Deletes directly when the cache service is bound, otherwise through a DELETE
                    // intent to it.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen and decides where the playlist comes from.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls stub is inflated with the radio layout; an inflated id of -1, View.NO_ID,
        // keeps the inflated view's own id, so lookups by R.id inside it still work.
        ViewStub playbackControlsStub = (ViewStub)findViewById(R.id.music_controls);

        if (playbackControlsStub != null) {
            playbackControlsStub.setLayoutResource(R.layout.radio_controls);
            playbackControlsStub.setInflatedId(-1);
            View playbackControlsView = playbackControlsStub.inflate();

            if (playbackControlsView == null) {
                playbackControlsStub.setVisibility(View.GONE);
            }
            else {
                TextView view = (TextView) playbackControlsView.findViewById(R.id.track_title);

                if (view != null) {
                    // An invalid color string is ignored, leaving the layout's own color.
                    try {
                        view.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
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

        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();

        // The list's long-press menu is built by onCreateContextMenu.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean isExpandable = false;

        // Restores dialog and title state written by onSaveInstanceState; a saved trackInfoItem
        // marks a track-info fetch that was under way.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastPageHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (trackInfoItem != null) {
                isExpandable = true;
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

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;

        // When the manager is idle: an expandable playlist is loaded from the saved file, with a
        // maximum age of 0 if track info was showing or being fetched and 86400000 otherwise; a
        // fixed playlist is built straight from the resource arrays and shown at once.
        if (!Radio19138_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio19138_track_types,
                    R.array.Radio19138_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(((showingTrackInfo || isExpandable) ? 0 : 86400000L));
            }
            else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setName("Radio19138/radio_playlist_167669_130378_19138")
                        .setTracks(this,
                                R.array.Radio19138_track_files,
                                R.array.Radio19138_track_titles,
                                R.array.Radio19138_track_descriptions,
                                R.array.Radio19138_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListView(listView);
            }
        }
        else { // Loading or expanding list
            // While the manager is busy the playlist is left to the receiver; a fresh start still
            // computes expandability, which recreation restored instead, and a save or expansion
            // in progress shows the spinner.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio19138_track_types,
                        R.array.Radio19138_track_files);
            }

            if (Radio19138_PlaylistManager.isSavingOrExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        EulaChecker.showEula(this);

        // Records the current display rotation in lastRotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Entries use the raw list position as item id, which onContextItemSelected maps with
        // listOffset; nothing is added for a position outside the playlist, and the ringtone entry
        // also needs a phone radio.
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int mappedPosition = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(mappedPosition)) {
            AudioItem item = playlist.getItem(mappedPosition);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneMenuEnabled && hasCellularPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 comes from DialogFactory, 2 is the track-info alert whose inflated view is kept
        // in trackInfoView for onPrepareDialog, and 3 is an indeterminate progress dialog with a
        // Radio19138CancelTaskListener on cancel.
        Dialog dialog = null;

        switch (id) {
            case 0: {
                dialog = DialogFactory.createDialog(this);
                break;
            }

            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new Radio19138ClickListener(this));
                builder.setOnCancelListener(new Radio19138CancelListener(this));
                dialog = builder.create();
                break;
            }

            case 3: {
                dialog = new ProgressDialog(this);
                ProgressDialog progressDialog = (ProgressDialog)dialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio19138CancelTaskListener(this));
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
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates the radio menu, then the default one. Share is dropped unless the share
        // provider is enabled, and refresh is kept only when needRefreshAction is set, in which
        // case a spinner request made earlier is replayed now.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem shareActionItem = menu.findItem(R.id.share);

            if (shareActionItem != null) {
                ShareActionProvider actionProvider =
                        (ShareActionProvider)shareActionItem.getActionProvider();

                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels any running metadata fetch, clears the track-info item, drops the service
        // reference and removes the artwork drawables.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService audioService = this.audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        this.audioService = null;

        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View clickedView, int position, long id) {
        // Positions that map to a negative index are ignored.
        int trackIndex = position + listOffset;

        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(listView, clickedView, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh saves the list position before expanding so updateListView can return to it. The
        // shuffle entries leave handled false, so they still go on to ActionBarHelper and the
        // superclass; the repeat entries count as handled only with a playlist.
        boolean handled = false;
        int id = item.getItemId();

        if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());

                startService(intent);
            }

            handled = true;
        }
        else if (id == R.id.refresh) {
            saveListPosition();
            expandPlaylist();
            handled = true;
        }
        else if (id == R.id.share) {
            Intent intent = createShareIntent();
            startActivity(intent);
            handled = true;
        }
        else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        }
        else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        }
        else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        }
        else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        }
        else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        }
        else if (id == R.id.goto_current_track) {
            // Always shows the no-current-track toast and reports the item handled.
            if (playlist != null) {
                AudioService audioService = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }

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
        // Saves scroll position and player state on every pause.
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 is filled from the trackInfo fields each time it opens; dialog 3 starts the
        // fetch that produces them.
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (view != null) {
                    // An empty title falls back to the no-title text instead of being hidden.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        view.setText(trackInfoTitle);
                    }
                    else {
                        view.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Each section from here on follows one rule: a non-empty value shows its heading,
                // divider line and text, and an empty or null value hides all three.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                view = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                view = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                view = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                view = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility(View.VISIBLE);

                        // The runnable is posted to the scroll view, so it runs after the
                        // description text has been set.
                        ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            scrollView.post(new Radio19138ScrollRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Chooses the fetch by track kind: live streams use MetadataTask4 with the URI, assets
            // use MetadataTask on an opened asset descriptor, and other files use MetadataTask2
            // with the URI; each task's callback or listener gets the item.
            final AudioItem item = trackInfoItem;

            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    // A stream URI equal to lastPageHtml skips the fetch and applies empty
                    // metadata at once.
                    if (hasNewHtml(item.getUri())) {
                        trackInfoItem = item;
                        Radio19138PlaybackCallback callback = new Radio19138PlaybackCallback(this, item);
                        MetadataTask4 task = new MetadataTask4(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                    else {
                        applyTrackInfo(item, ShoutcastMetadata.empty());
                    }
                }
                else {
                    trackInfoItem = item;
                    Radio19138TrackInfoListener listener = new Radio19138TrackInfoListener(this, item);

                    String trackFile = item.getUri();

                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(listener);
                        trackInfoTask = task;

                        try {
                            AssetFileDescriptor assetFd;
                            String assetFile;

                            assetFile = trackFile;
                            // Without a playlist yet, the screen's own folder is used.
                            String assetsFolder = playlist != null ? playlist.getFolder() : "Radio19138/radio_playlist_167669_130378_19138";

                            // Example: folder "F" and file "a.mp3" open "F/a.mp3"; a null or empty
                            // folder opens the file name as is.
                            if (assetsFolder != null && !"".equals(assetsFolder)) {
                                assetFile = assetsFolder + "/" + trackFile;
                            }

                            assetFd = getAssets().openFd(assetFile);

                            task.execute(assetFd);
                        }
                        catch (IOException e) {
                            // When the asset cannot be opened, the fetch markers are cleared and
                            // Radio19138ShowTrackRunnable is posted for the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new Radio19138ShowTrackRunnable(this, item));
                            }
                        }
                    }
                    else {
                        MetadataTask2 task = new MetadataTask2(listener);
                        trackInfoTask = task;
                        task.execute(trackFile);
                    }
                }
            }
            else {
                // Without an item there is nothing to fetch, so an error runnable is posted
                // instead.
                if (uiHandler != null) {
                    uiHandler.post(new Radio19138TrackErrorRunnable(this));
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

        // For expandable playlists the manager's stored status decides: EXPANDED runs the
        // expansion again and SAVED reloads the file; any other status does nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            PlaylistStatus status = Radio19138_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Only stored here; onResume applies it once the list is in place.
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
        // Marks the instance as retained; onPause clears the mark.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The track-info item is saved only while a fetch is pending, and the dialog scroll
        // position only while the dialog is showing with its view; every other field is always
        // written, nulls included.
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastPageHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);

                if (view != null) {
                    int scrollY = view.getScrollY();
                    trackInfoScrollY = scrollY;
                    outState.putInt("TrackInfoScrollY", scrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds both services once and registers each receiver only if it is not registered yet;
        // onStop reverses all three. The updateNowPlaying call at the end does nothing until the
        // audio service is set.
        super.onStart();
        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlaybackMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            // The bind intent carries the START action and player type 3.
            Intent intent = new Intent("com.mivorio.dev130378.app167669.audio.action.START",
                    null, this, AudioService.class);

            intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio19138$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio19138$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app167669.Radio19138.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio19138.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio19138.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio19138.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio19138.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio19138$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio19138_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

        // Both connections are unbound together because onStart binds them together.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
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

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping these references makes the views be looked up again after a restart; hiding the
        // spinner also clears any pending request.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

}
