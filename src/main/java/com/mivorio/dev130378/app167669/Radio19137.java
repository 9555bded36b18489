/*
 * Android list activity that shows one radio station's playlist, drives the AudioService with
 * start-service intents and mirrors its state in the play, pause and stop controls, the title and
 * the elapsed-time view. On start it binds the audio and cache services and registers three
 * broadcast receivers, all of which onStop releases; the receivers call back into the
 * package-visible fields and static helpers here. Playlists come either straight from resource
 * arrays or from the Radio19137_PlaylistManager service, which is asked to load, expand or save
 * and is handed the playlist through its static current-playlist slot. List scroll position,
 * playlist mode and repeat mode are kept in SharedPreferences, and per-row context menu actions
 * set sounds, share, cache and play tracks. Track details are fetched by background tasks behind a
 * progress dialog and then shown in a track-info dialog whose texts survive recreation through the
 * saved-instance bundle.
 */
package com.mivorio.dev130378.app167669;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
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

public class Radio19137
        extends SherlockListActivity
        implements View.OnClickListener {
    private static boolean debugEnabled = true;
    /**
     * Static helper shared by all instances; onCreate asks it whether the home button should act
     * as up for the key button_grid.
     */
    private static HomeAsUpHelper gridStyler = new HomeAsUpHelper();
    /**
     * Theme id, -1 until onCreate resolves it through ActionBarHelper; later used to theme the
     * action bar and to get the fallback title for share texts.
     */
    int styleId = -1;
    /**
     * Cache service reference; cache actions check it for null, and download and delete then start
     * AudioCacheService with an intent instead.
     */
    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    /**
     * Both connections are bound in onStart with flag 1, Context.BIND_AUTO_CREATE, and unbound
     * together in onStop.
     */
    private ServiceConnection audioConnection = new PlaylistServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
    /**
     * Each receiver is created and registered in onStart only while null and is unregistered and
     * nulled in onStop, so a second onStart does not register it twice.
     */
    private Radio19137$AudioServiceReceiver audioServiceReceiver;
    private Radio19137$SetRingtoneReceiver ringtoneReceiver;
    private Radio19137$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * STREAM until onStart reads the mode from PodcastPreferences.
     */
    private PlaybackMode sourceType;
    /**
     * Audio service reference, null until set and again after onDestroy; the code here checks it
     * or relies on isPlayingPlaylist, which is false while it is null.
     */
    AudioService audioService;
    private Toast toast;
    /**
     * List view state saved in onSaveInstanceState, read in onRestoreInstanceState and applied
     * once in onResume.
     */
    private Parcelable listState;
    /**
     * Playlist shown in the list; compared with the service's playlist through isSameAs to decide
     * whether controls and broadcasts act on playback or only on this list.
     */
    Playlist playlist;
    /**
     * bindPending is set before each bindService call so onStart does not bind again while a bind
     * is under way; onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound;
    private boolean bindPending;
    /**
     * Background task cancelled and dropped in onStop.
     */
    private Radio19137CacheSyncTask loadTask;
    /**
     * Flags gating the context menu entries for ringtone, notification sound, alarm sound and
     * share; of these only share starts out allowed.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean playlistExpandable;
    private boolean shareAllowed;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareEnabled;
    /**
     * Refresh menu item, non-null only while the options menu contains it; showRefreshProgress
     * needs it to show the spinner.
     */
    private MenuItem refreshMenuItem;
    boolean hasPendingAction;
    /**
     * new Handler() binds to the looper of the thread running the constructor, so runnables posted
     * here for track-info results run on that thread.
     */
    private final Handler handler;
    /**
     * Blinks the elapsed-time view while paused; startTimeBlink and stopTimeBlink drive it.
     */
    ControlsHelper positionTicker;
    /**
     * Posted one second ahead on the time view by updateNowPlaying while the service plays.
     */
    Runnable positionUpdater;
    /**
     * Added to adapter positions to turn list rows into playlist indices in the click and context
     * menu handlers.
     */
    private int rowOffset;
    /**
     * When set, refreshList starts track 0 if the service is idle or playing another playlist, and
     * then clears it.
     */
    boolean pendingSync;
    /**
     * Whether the refresh item stays in the options menu; true for expandable playlists and saved
     * across recreation.
     */
    private boolean refreshPending;
    /**
     * Remembers a spinner request made before the refresh item existed; onCreateOptionsMenu
     * replays it.
     */
    private boolean progressPending;
    /**
     * Display rotation recorded at the end of onCreate, -1 until then.
     */
    private int displayRotation;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    TextView currentTimeView;
    TrackInfoTask playlistLoader;
    SeekBar seekBar;
    /**
     * Whether the track-info dialog is showing; saved across recreation, and onCreate then loads
     * the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Running track-info task; onDestroy cancels it and showMetadata clears it when a result is
     * posted.
     */
    TrackInfoTask2 currentTask;
    /**
     * Item whose track info was requested from the context menu; dialog 3 reads it in
     * onPrepareDialog, and it is saved as GettingTrackInfo so a recreated activity knows a fetch
     * was under way.
     */
    AudioItem pendingItem;
    /**
     * Texts for the track-info dialog; onPrepareDialog hides any section whose text is null or
     * empty, and all of them are saved in the instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track-info text, captured in onSaveInstanceState while the dialog
     * shows.
     */
    int trackInfoScrollY;
    /**
     * Value that isDifferentHtml compares with a live stream's URI; when they are equal no
     * metadata task starts. Declared volatile, so a write from any thread is seen by the next read
     * here.
     */
    volatile String lastHtml;
    private TextView trackTitleView;
    private View trackInfoView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing and put back from
     * the bundle in onCreate.
     */
    String statusText;

    /**
     * Sets field defaults; the ticker and the position updater are built around this activity, and
     * the Handler is tied to the constructing thread.
     */
    public Radio19137() {
        sourceType = PlaybackMode.STREAM;
        toast = null;
        serviceBound = false;
        bindPending = false;
        ringtoneAllowed = false;
        notificationAllowed = false;
        alarmAllowed = false;
        shareAllowed = true;
        shareEnabled = false;
        hasPendingAction = false;
        handler = new Handler();
        displayRotation = -1;
        positionTicker = new ControlsHelper(new BlinkRunnable2(this));
        positionUpdater = new ProgressUpdateRunnable2(this);
    }

    /**
     * Lets the receiver turn a seek position into the elapsed-time text.
     */
    static String formatTime(final int position) {
        return TimeFormat.format(position);
    }

    /**
     * Builds the share text for one item: title, then artist, album and year in parentheses, then
     * the URI when the item allows sharing it, all wrapped in the listening_to string. Example:
     * title Song, artist A, no album, year 1999 gives Song (A, 1999). Without a title only the URI
     * is used, or an empty text when that is missing too, and a null item also gives an empty
     * text.
     */
    private String describeItem(final AudioItem audioItem) {
        String s;
        if (audioItem != null) {
            s = audioItem.getTitle();
            if (s != null && s.length() > 0) {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                boolean hasArtist;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                else {
                    hasArtist = false;
                }
                boolean hasAlbum;
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                else {
                    hasAlbum = false;
                }
                boolean hasYear;
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }
                else {
                    hasYear = false;
                }
                // Parentheses are added only when at least one detail exists, and the details
                // present are joined with a comma and a space.
                if (hasArtist || hasAlbum || hasYear) {
                    final StringBuilder builder = new StringBuilder().append(s).append(" (");
                    String details = "";
                    if (hasArtist) {
                        details = artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        details = album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        details = year;
                    }
                    s = builder.append(details).append(")").toString();
                }
                // The URI is appended after a space only on the titled path; an untitled item
                // already uses its URI as the whole text.
                if (audioItem.shouldShareUri()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += audioItem.getUri();
                }
            }
            else {
                final String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    s = audioItem.getUri();
                }
                else {
                    s = "";
                }
            }
        }
        else {
            s = "";
        }
        // Even an empty text goes through listening_to, so callers receive the formatted string
        // rather than the raw text.
        return this.getString(R.string.listening_to, s);
    }

    /**
     * Asks SetRingtoneService to install the item at a playlist index as ringtone (1),
     * notification sound (2) or alarm (4). External storage must be mounted, the playlist must
     * exist and hold the index, the item must not be a live stream, and a ringtone needs a phone
     * device; each failed check shows a long toast (duration 1, Toast.LENGTH_LONG) instead of
     * starting the service.
     */
    private void setAsSound(final int position, final int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem audioItem;
                if (this.playlist.isValidIndex(position)) {
                    audioItem = this.playlist.getItem(position);
                }
                else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    // soundTypeName accepts only 1, 2 and 4, which are the types
                    // onContextItemSelected passes.
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.soundTypeName(type)), 1).show();
                    }
                    else if (!this.isPhoneDevice() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    }
                    else {
                        // The item, the playlist folder and the type travel as extras, the item as
                        // a Parcelable.
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", (Parcelable)audioItem);
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.soundTypeName(type)), 1).show();
        }
    }

    /**
     * Starts the manager's LOAD action for the saved JSON file with the maximum age in
     * milliseconds; the playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts that answer it.
     */
    private void loadPlaylist(final long maxAge) {
        final Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio19137.PlaylistManager.action.LOAD", null, this, Radio19137_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio19137_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Shows the playlist field in the list: creates the PlaylistAdapter on first use, otherwise
     * swaps the adapter's playlist, then restores the scroll position that savePosition stored.
     * Nothing happens when the list view is null.
     */
    private void refreshList(final ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio19137));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // listIndex is the first visible row and listTop its pixel offset, both 0 when
                // never saved.
                this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }
            // pendingSync is consumed only when both playlist and service exist, so otherwise it
            // waits for a later call.
            if (this.pendingSync && this.playlist != null && this.audioService != null) {
                final boolean same = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Playback starts at track 0 when the service is idle, or active on a playlist
                // other than this one; a service already playing this playlist is left alone.
                if (this.audioService.isIdle() || (this.audioService.isActive() && !same)) {
                    this.playTrack(0);
                }
                this.pendingSync = false;
            }
        }
    }

    /**
     * Clears the running task and the requested item before posting the display runnable, so a new
     * track-info request can start while the result is shown.
     */
    private void showMetadata(final AudioItem audioItem, final ShoutcastMetadata shoutcastMetadata) {
        this.currentTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new PrepareTrackRunnable2(this, audioItem, shoutcastMetadata));
        }
    }

    /**
     * Static bridges such as this one let the receivers, which live in their own classes, reach
     * the activity's private methods.
     */
    static void updateList(final Radio19137 radio, final ListView listView) {
        radio.refreshList(listView);
    }

    /**
     * Fills the track-info texts from the item and any Shoutcast metadata. With metadata the title
     * gets two line separators and the song title when one exists, and the Shoutcast section lists
     * status, current and unique listeners, peak and maximum listeners and bitrate, one per line.
     * Without metadata, or with the shared empty instance, compared by reference, the Shoutcast
     * section is empty. Artist, album and year are cleared in every case, so onPrepareDialog hides
     * those sections.
     */
    static void applyTrackInfo(final Radio19137 radio, final AudioItem audioItem, final ShoutcastMetadata metadata) {
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            final String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = audioItem.getTitle() + separator + separator + metadata.getSongTitle();
            }
            else {
                radio.trackInfoTitle = audioItem.getTitle();
            }
            // A status of 0 reads as offline, any other value as online.
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            radio.trackInfoTitle = audioItem.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Applies the mode to this activity's playlist and to the service's playlist, which may be a
     * different object, and stores its name under PLAYLIST_MODE, where getPlaylistMode looks
     * first. commit writes synchronously. A null or empty message shows no toast; the options menu
     * passes null.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String string) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }
        Playlist playlist;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if (string != null && string.length() > 0) {
            this.showToast(string);
        }
    }

    /**
     * Same pattern as setPlaylistMode for the repeat mode: service, local playlist, then the
     * REPEAT_MODE preference, with an optional toast.
     */
    private void setRepeatMode(final RepeatMode actualRepeatMode, final String string) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(actualRepeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(actualRepeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", actualRepeatMode.name());
                edit.commit();
            }
        }
        if (string != null && string.length() > 0) {
            this.showToast(string);
        }
    }

    /**
     * Shows either play or pause, never both: pause only when asked and the service is playing
     * this activity's playlist. The buttons are looked up on first use and skipped when absent.
     */
    private void updatePlayPauseButtons(final boolean b) {
        final boolean playing = b && this.isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fixed answer for this screen: not in podcast mode.
     */
    static boolean isPodcastMode() {
        return false;
    }

    /**
     * True only when the cache service is connected, the URI is non-empty and a file exists at the
     * cache path the service gives for it.
     */
    static boolean isCached(final Radio19137 radio, final String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null URI never counts as different, so no fetch starts for it; any other text unequal to
     * lastHtml does.
     */
    private boolean isDifferentHtml(final String s) {
        return s != null && !s.equals(this.lastHtml);
    }

    /**
     * Makes the given index current and starts the service on this playlist from that track;
     * nothing more happens when the adapter has no item there or the service is missing. The title
     * view reference is cleared so the next updateNowPlaying looks it up again and rewrites the
     * title from the service. When not bound yet it binds with the same play intent, otherwise it
     * refreshes the now-playing views at once.
     */
    private void playTrack(final int currentItem) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(currentItem);
        }
        if ((AudioItem)this.getListAdapter().getItem(currentItem) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.prepare();
            this.audioService.setAutoResume(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", currentItem);
            this.startService(intent);
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindPending = true;
                this.bindService(intent, this.audioConnection, 1);
            }
            else {
                this.updateNowPlaying();
            }
        }
    }

    static void postMetadata(final Radio19137 radio, final AudioItem audioItem, final ShoutcastMetadata metadata) {
        radio.showMetadata(audioItem, metadata);
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping playback on the item already
     * playing. With no service playlist the new one is simply installed. If the service's playlist
     * neither matches the activity's current one nor is the same playlist as the new one, the
     * method returns without touching the service. Example: the service sits at index 3 but plays
     * an item found at index 5 of the new list, so the new playlist's current index becomes 5.
     */
    static void syncWithService(final Radio19137 radio, final Playlist playlist) {
        if (radio.audioService != null && playlist != null) {
            final Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches(radio.playlist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index may be stale, so look the playing item up in the new playlist
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
                        final AudioItem currentItem = radio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            // When the item object is not found its URI is tried, so a rebuilt
                            // item with the same URI still matches.
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index as it
                    // was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The player state is copied so rows and buttons show whether the service is
                // playing, paused or stopped.
                playlist.setPlayerState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(playlist);
            radio.audioService.prepare();
        }
    }

    /**
     * Bridge for the receivers; true shows pause when this playlist is playing, false shows play.
     */
    static void updateButtons(final Radio19137 radio, final boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    /**
     * Reuses one short Toast (duration 0) so each new message replaces the text of the one on
     * screen rather than queuing another; null or empty text is ignored.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * Fixed answer for this screen: radio mode is on.
     */
    static boolean isRadioMode() {
        return true;
    }

    /**
     * Bridge that lets other classes ask whether a URI differs from lastHtml.
     */
    static boolean isNewHtml(final Radio19137 radio, final String html) {
        return radio.isDifferentHtml(html);
    }

    /**
     * Maps the sound type codes 1, 2 and 4 to their display names; any other code throws
     * IllegalArgumentException.
     */
    private String soundTypeName(final int type) {
        switch (type) {
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }

    /**
     * The time view is looked up on first use; a missing view makes the call a no-op.
     */
    private void setTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Fixed answer for this screen: now-playing text is shown.
     */
    static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * Clears the stored track-info scroll offset and returns 0, the new value.
     */
    static int resetScrollY(final Radio19137 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * statusText is stored before the view lookup, so the text reaches the instance bundle even
     * when the title view is not inflated yet.
     */
    final void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText((CharSequence)statusText);
        }
    }

    /**
     * Fixed answer for this screen: caching is off.
     */
    static boolean isCachingEnabled() {
        return false;
    }

    /**
     * Clears the pending track-info item and returns null, the new value.
     */
    static AudioItem clearPendingItem(final Radio19137 radio) {
        radio.pendingItem = null;
        return null;
    }

    /**
     * Repeat mode the playlist receiver gives every playlist the manager loads or expands.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Clears the running track-info task reference and returns null, the new value.
     */
    static TrackInfoTask2 clearCurrentTask(final Radio19137 radio) {
        radio.currentTask = null;
        return null;
    }

    /**
     * Asks the manager to rebuild the playlist from the track resource arrays and to save it
     * afterwards. An empty automatic playlist with the stored playlist mode and repeat OFF goes
     * into the manager's static slot before the EXPAND intent is sent, and the refresh spinner
     * starts; the playlist receiver hides it on PLAYLIST_EXPANDED or an expansion error. If the
     * builder returns null, a toast shows and the list is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio19137.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio19137_PlaylistManager.class);
        final Playlist playlist = new PlaylistBuilder(this).setName("Radio19137/radio_playlist_167669_130378_19137").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (playlist != null) {
            Radio19137_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID", R.array.Radio19137_track_files);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio19137_track_titles);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio19137_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio19137_track_types);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio19137_playlist.json");
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            this.refreshList(this.getListView());
        }
    }

    /**
     * Reads the stored mode name first, then falls back to the local playlist's mode, then the
     * service's, then SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf
     * throw IllegalArgumentException. Example: nothing stored, no playlist and a bound service in
     * SHUFFLE return SHUFFLE.
     */
    final PlaylistMode getPlaylistMode() {
        final String name = this.getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = name != null ? PlaylistMode.valueOf(name) : null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top pixel offset, so refreshList can restore the exact
     * scroll, plus the playlist's player state and current index. Example: row 12 scrolled 30
     * pixels above the list top stores listIndex 12 and listTop -30.
     */
    private void savePosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top;
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True only when the service exists, this activity has a playlist and the service holds the
     * same playlist by isSameAs; receivers and controls use it to decide whether to act on
     * playback.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Needs both the ticker and the time view; the view is set visible after blinking stops so it
     * shows whatever state blinking left it in.
     */
    static void stopTimeBlink(final Radio19137 radio) {
        if (radio.positionTicker != null && radio.currentTimeView != null) {
            radio.positionTicker.stopBlinking();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as a phone; otherwise any phone type other than 0,
     * TelephonyManager.PHONE_TYPE_NONE, does.
     */
    private boolean isPhoneDevice() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Builds the plain-text share intent. Without a current service track it describes the
     * playlist's current item. With one it uses the service's now-playing text unless that is
     * empty or the no_track string, and appends the item's URI when the item allows sharing it. If
     * the text is still empty, the activity title from ActionBarHelper fills the listening_to
     * string.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (this.audioService == null || !this.audioService.hasCurrentTrack()) {
            if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                text = this.describeItem(this.playlist.getCurrentItem());
            }
        }
        else {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldShareUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += currentItem.getUri();
            }
        }
        if (text.length() == 0) {
            text = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.styleId));
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * Bridge for the receivers to write the elapsed-time text.
     */
    static void updateTimeText(final Radio19137 radio, final String text) {
        radio.setTimeText(text);
    }

    /**
     * Shows the indeterminate spinner in the refresh item; when that item does not exist yet,
     * progressPending is set so onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        }
        else {
            this.progressPending = true;
        }
    }

    /**
     * Looks up a missing seek bar before zeroing it and resets the time text to 0:00 even when no
     * seek bar is found.
     */
    static void resetPosition(final Radio19137 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Clears any pending request as well, so a later menu creation does not restart the spinner.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View)null);
        }
        this.progressPending = false;
    }

    /**
     * Refreshes title, time and buttons only while the service plays this activity's playlist. The
     * title is rewritten only when the title view reference was cleared, as playTrack and onStop
     * do. A position of -1 shows 0:00, and while playing positionUpdater is posted one second
     * ahead on the time view.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && this.isPlayingPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getPosition();
                if (position != -1) {
                    this.setTimeText(TimeFormat.format(position));
                }
                else {
                    this.setTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
                }
            }
            else {
                this.setTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The playlist goes into the manager's static slot before the SAVE intent starts, the same
     * hand-off expandPlaylist uses.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio19137.PlaylistManager.action.SAVE", null, this, Radio19137_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio19137_playlist.json");
        Radio19137_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Starts blinking the elapsed time when the ticker exists; stopTimeBlink ends it.
     */
    static void startTimeBlink(final Radio19137 radio) {
        if (radio.positionTicker != null) {
            radio.positionTicker.startBlinking();
        }
    }

    static void playFirstTrack(final Radio19137 radio) {
        radio.playTrack(0);
    }

    /**
     * Clears pendingSync and returns false, the new value.
     */
    static boolean clearPendingSync(final Radio19137 radio) {
        radio.pendingSync = false;
        return false;
    }

    static TrackInfoTask clearPlaylistLoader(final Radio19137 radio) {
        radio.playlistLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * ActivityLifecycleHelper sees the back press before the superclass handles it.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat indicators. Play, pause and stop
     * reach the service as start-service intents. Previous and next act on the service only when
     * it plays this playlist; otherwise they just move this playlist's cursor and redraw the rows,
     * or toast when there is no playlist.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // The service gets this playlist before playing and starts at its current
                    // index, or at 0 when there is no playlist.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.prepare();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int index;
                    if (this.playlist != null) {
                        index = this.playlist.getCurrentIndex();
                    }
                    else {
                        index = 0;
                    }
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when
                // there is no playlist.
                final RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs the context menu action picked for a list row. The item id is the row's adapter
     * position, as onCreateContextMenu adds it, and rowOffset turns it into a playlist index; the
     * group id picks the action. An id of -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        boolean handled;
        if (itemId != -1) {
            final int position = this.rowOffset + itemId;
            switch (menuItem.getGroupId()) {
                // Groups 1 to 3 call setAsSound with types 1, 2 and 4, each only while that sound
                // type is allowed.
                case 1: {
                    if (this.ringtoneAllowed) {
                        this.setAsSound(position, 1);
                    }
                    break;
                }
                case 2: {
                    if (this.notificationAllowed) {
                        this.setAsSound(position, 2);
                    }
                    break;
                }
                case 3: {
                    if (this.alarmAllowed) {
                        this.setAsSound(position, 4);
                    }
                    break;
                }
                // Shares the row's item as plain text through describeItem, falling back to the
                // activity title when that text is empty; a missing playlist or item shows a toast
                // instead.
                case 4: {
                    if (this.shareAllowed) {
                        Intent intent;
                        if (this.playlist != null) {
                            final AudioItem audioItem = this.playlist.getItem(position);
                            if (audioItem != null) {
                                final String description = this.describeItem(audioItem);
                                String text = description;
                                if (description.length() == 0) {
                                    text = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.styleId));
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                                intent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                            intent = null;
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                // Stores the item and shows dialog 3; onPrepareDialog for that dialog starts the
                // track-info fetch for it.
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            this.pendingItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                // Groups 11 and 12 download a cacheable, non-live item, with autoplay on and off.
                // A connected cache service is called directly and the break skips the intent;
                // otherwise AudioCacheService is started with a DOWNLOAD intent carrying the URI
                // and the autoplay flag.
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(), false, true);
                                break;
                            }
                            final Intent intent2 = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri());
                            intent2.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
                            this.startService(intent2);
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(), false, false);
                                break;
                            }
                            final Intent intent3 = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri());
                            intent3.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
                            this.startService(intent3);
                        }
                    }
                    break;
                }
                // Cancelling needs a connected cache service; there is no intent fallback here.
                case 13: {
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the row's track.
                case 14: {
                    this.playTrack(position);
                    break;
                }
                case 15: {
                    this.playTrack(position);
                    break;
                }
                // Pause and stop, groups 16 and 17, apply only when the row is the current track
                // of the playlist the service holds; auto-resume is turned off first.
                case 16: {
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.prepare();
                        this.audioService.setAutoResume(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.prepare();
                        this.audioService.setAutoResume(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                // If the row is the track now playing, the track is rewound before its cache
                // entry is reset. The rows are redrawn only when something changed.
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.prepare();
                            this.audioService.setAutoResume(false);
                            this.audioService.resetPosition();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        }
                        else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }
                        if (changed) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the item's cached file, directly through the connected service or
                // through a DELETE intent.
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(audioItem.getUri());
                                break;
                            }
                            final Intent intent4 = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri());
                            this.startService(intent4);
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(menuItem);
                }
            }
            // Each listed group reports the event as handled, even when its checks skipped the
            // action.
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Inflates the radio controls, wires the buttons and action bar, restores the track-info and
     * menu state saved in onSaveInstanceState, and then gets the playlist: from the manager when
     * expandable, straight from the resource arrays otherwise, or by waiting when the manager is
     * already loading.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        final ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            final View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                final TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                        // keep the layout's default color
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener((View.OnClickListener)this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener((View.OnClickListener)this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener((View.OnClickListener)this);
        }
        // The theme id is resolved only once; a value already set is kept.
        if (this.styleId == -1) {
            this.styleId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupHomeButton(supportActionBar, false, Radio19137.gridStyler.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.styleId);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu((View)listView);
        final View viewById = this.findViewById(R.id.background_frosting);
        if (viewById != null) {
            viewById.setBackgroundColor(2134061875);
        }
        boolean showingTrackInfo2 = false;
        // showingTrackInfo2 becomes true when the dialog was showing or a fetch was pending;
        // either makes the load below use a max age of 0.
        if (bundle != null) {
            showingTrackInfo2 = (this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo"));
            this.lastHtml = bundle.getString("LastBad7Html");
            this.pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                showingTrackInfo2 = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            // A saved status text is put back into the title view at once.
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.refreshPending = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        this.pendingSync = false;
        // When the manager is not already loading, an expandable playlist is loaded from the saved
        // JSON file with a max age of 86400000 ms, which is 24 hours, or 0 after track info was
        // involved; other playlists are built from the resource arrays and shown at once.
        if (!Radio19137_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio19137_track_types, R.array.Radio19137_track_files);
            if (this.playlistExpandable) {
                this.refreshPending = true;
                long maxAge;
                if (this.showingTrackInfo || showingTrackInfo2) {
                    maxAge = 0L;
                }
                else {
                    maxAge = 86400000L;
                }
                this.loadPlaylist(maxAge);
            }
            else {
                this.playlist = new PlaylistBuilder(this).setName("Radio19137/radio_playlist_167669_130378_19137").setTracks(this, R.array.Radio19137_track_files, R.array.Radio19137_track_titles, R.array.Radio19137_track_descriptions, R.array.Radio19137_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.refreshList(listView);
            }
        }
        else {
            // While the manager is busy the flags are recomputed only on a fresh start, since a
            // restored bundle already carries them, and the spinner shows if an expansion is
            // running.
            if (bundle == null) {
                this.refreshPending = (this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio19137_track_types, R.array.Radio19137_track_files));
            }
            if (Radio19137_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music volume on this screen.
        this.setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        EulaChecker.showEula(this);
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds the row menu: the header is the item's title, track info (group 6) appears only for a
     * real item, and the sound and share entries follow their allow flags, the ringtone also
     * needing a phone device. Each entry's id is the adapter position, which onContextItemSelected
     * turns back into a playlist index. Rows outside the playlist get no entries.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        final int position = adapterContextMenuInfo.position + this.rowOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle((CharSequence)audioItem.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && this.isPhoneDevice()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory, 2 is the track-info dialog whose view is kept for
     * onPrepareDialog, and 3 is the indeterminate progress dialog shown while track info loads,
     * with cancelling routed to Radio19137CancelTaskListener. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Object o = null;
        switch (id) {
            default: {
                o = super.onCreateDialog(id);
                break;
            }
            case 0: {
                o = DialogFactory.createDialog(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                o = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio19137ClickListener(this)).setOnCancelListener(new Radio19137CancelListener(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                o = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio19137CancelTaskListener(this));
                break;
            }
        }
        return (Dialog)o;
    }

    /**
     * The share intent is built once here from the track playing when the menu is created. The
     * refresh item is kept only when refreshPending is set, and a spinner request made before the
     * menu existed is replayed; otherwise the item is removed and its reference dropped, so
     * showRefreshProgress only records requests.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.refreshPending) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task and drops the pending item and service reference; the
     * frosting view's drawables are released before its reference is cleared.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (this.currentTask != null) {
            this.currentTask.cancel(true);
            this.currentTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.frostingView != null) {
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }

    /**
     * Clicking a row plays it; a negative index after adding rowOffset is ignored.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        final int index = this.rowOffset + position;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Menu actions return true when handled here; false falls through to ActionBarHelper and then
     * to the superclass. The shuffle items change the mode silently yet report false, and the
     * repeat items report false when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.refresh: {
                // The scroll position is saved first so refreshList can restore it when the
                // expanded playlist arrives.
                this.savePosition();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.buildShareIntent());
                handled = true;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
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
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, menuItem);
            if (!handled) {
                handled = super.onOptionsItemSelected(menuItem);
            }
        }
        return handled;
    }

    /**
     * Scroll position and player state are saved on every pause, so they survive the activity
     * being stopped or killed.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        this.savePosition();
        this.retainingConfig = false;
    }

    /**
     * Fills dialog 2 from the track-info texts and, for dialog 3, starts the fetch for
     * pendingItem.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section has a heading, a rule line and a text view; all three are shown when the
        // text is non-empty and set to GONE otherwise.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText((CharSequence)this.trackInfoTitle);
                    }
                    else {
                        textView.setText((CharSequence)this.getString(R.string.track_has_no_title));
                    }
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText((CharSequence)this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText((CharSequence)this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText((CharSequence)this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText((CharSequence)this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText((CharSequence)this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        // The runnable is posted to the scroll view, so it runs on a later turn of
                        // the UI thread, after the description text has been set.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Radio19137ScrollRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Live streams fetch Shoutcast metadata unless the URI equals lastHtml, in which case
            // empty metadata is shown at once. Other items read their tags from an asset file or
            // from the URI.
            final AudioItem pendingItem = this.pendingItem;
            if (pendingItem != null) {
                if (pendingItem.getSource().isLiveStream()) {
                    if (this.isDifferentHtml(pendingItem.getUri())) {
                        this.pendingItem = pendingItem;
                        final Radio19137PlaybackCallback callback = new Radio19137PlaybackCallback(this, pendingItem);
                        final MetadataTask4 metadataTask = new MetadataTask4(callback);
                        this.currentTask = metadataTask;
                        metadataTask.execute(new String[] { pendingItem.getUri() });
                    }
                    else {
                        this.showMetadata(pendingItem, ShoutcastMetadata.empty());
                    }
                }
                else {
                    this.pendingItem = pendingItem;
                    final Radio19137TrackInfoListener radio19137TrackInfoListener = new Radio19137TrackInfoListener(this, pendingItem);
                    if (pendingItem.isAsset()) {
                        final MetadataTask assetTask = new MetadataTask(radio19137TrackInfoListener);
                        this.currentTask = assetTask;
                        try {
                            final String uri = pendingItem.getUri();
                            final String folder = this.playlist != null ? this.playlist.getFolder() : "Radio19137/radio_playlist_167669_130378_19137";
                            // The asset path is folder/uri, or the URI alone when the folder is
                            // null or empty. Example: folder music and URI a.mp3 open music/a.mp3.
                            final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        }
                        catch (IOException ex) {
                            // If the asset cannot be opened, the task and pending item are cleared
                            // and a runnable is posted with the item instead.
                            ex.printStackTrace();
                            this.currentTask = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Radio19137ShowTrackRunnable(this, pendingItem));
                            }
                        }
                    }
                    else {
                        final MetadataTask2 remoteTask = new MetadataTask2(radio19137TrackInfoListener);
                        this.currentTask = remoteTask;
                        remoteTask.execute(new String[] { pendingItem.getUri() });
                    }
                }
            }
            else if (this.handler != null) {
                // With no pending item an error runnable is posted.
                this.handler.post(new Radio19137TrackErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists the manager's stored status decides what happens on return:
     * EXPANDED runs the expansion again, SAVED reloads the file with a 24-hour max age, and any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            final PlaylistStatus readStatus = Radio19137_PlaylistManager.readStatus(this);
            if (readStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (readStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }

    /**
     * The list state read in onRestoreInstanceState is applied once and cleared, so a plain resume
     * does not scroll back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Marks a configuration change; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys here mirror the reads in onCreate and onRestoreInstanceState. The track-info scroll
     * offset is read from the scroll view only while the dialog shows; otherwise the last stored
     * value is saved.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", (Parcelable)this.pendingItem);
        }
        bundle.putString("LastBad7Html", this.lastHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY = viewById.getScrollY());
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
        bundle.putBoolean("NeedRefreshAction", this.refreshPending);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds both services once, guarded by serviceBound and bindPending, registers each receiver
     * once with its actions and the DEFAULT category, and then lets updateNowPlaying show the
     * state of a service that is already bound.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), this.styleId);
        this.sourceType = PodcastPreferences.getPlaybackMode(this);
        if (!this.serviceBound && !this.bindPending) {
            this.bindPending = true;
            // The audio service is bound with its START action and a PLAYER_TYPE extra, the cache
            // service with a plain explicit intent.
            final Intent intent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioConnection, 1);
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, 1);
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio19137$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio19137$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev130378.app167669.Radio19137.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.mivorio.dev130378.app167669.Radio19137.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.mivorio.dev130378.app167669.Radio19137.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.mivorio.dev130378.app167669.Radio19137.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.mivorio.dev130378.app167669.Radio19137.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio19137$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter3);
            }
        }
        this.updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the load task,
     * unbinds both services, unregisters all three receivers and drops cached view references so
     * they are looked up again after the next start.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio19137_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (this.serviceBound || this.bindPending) {
            // Unbinding only when bound or binding avoids the IllegalArgumentException thrown
            // for a connection that is not registered.
            this.unbindService(this.audioConnection);
            this.unbindService(this.cacheConnection);
            this.serviceBound = false;
            this.bindPending = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Clearing trackTitleView lets updateNowPlaying rewrite the title after the next onStart.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
}
