/*
 * A screen that lists a radio playlist and drives playback through a bound AudioService and
 * AudioCacheService. onCreate either builds the playlist directly from resource arrays or asks
 * Radio6563_PlaylistManager to load the saved JSON copy, with expansion as the fallback. The
 * results come back as broadcasts to receivers that onStart registers and onStop removes. Buttons,
 * list clicks and context menu entries become intents to the audio service, which reports state,
 * position and text back through broadcasts that update the controls. Shuffle and repeat modes
 * live in shared preferences and are pushed into both the local playlist and the service's
 * playlist. Track info dialogs are filled by background metadata tasks whose results are posted
 * back through the handler.
 */
package com.mivorio.dev130378.app167669;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Radio6563 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sEnabled = true;

    /**
     * Shared by all instances; onCreate asks it whether the home button should act as up.
     */
    private static HomeAsUpHelper sIconHelper = new HomeAsUpHelper();
    /**
     * The value -1 means the theme hasn't been read yet. onCreate fills it from ActionBarHelper,
     * and it is then used for theming and for the fallback share title.
     */
    int themeIndex = -1;
    /**
     * The playlist shown in the list. The playlist manager receiver replaces it, and isSameAs
     * against the service's playlist decides whether this screen controls playback.
     */
    Playlist playlist;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * A single toast is created lazily and reused, so consecutive messages replace one another's
     * text.
     */
    private Toast statusToast = null;
    /**
     * Looked up lazily in resetPosition and dropped in onStop, so the position broadcasts can find
     * it null.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Null until a service instance is assigned, and cleared in onDestroy. Most callers check for
     * null before using it.
     */
    AudioService audioService;
    /**
     * serviceBound and bindRequested together guard binding. A pending request blocks a second
     * bind, and onStop unbinds when either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private TextView trackTitleView;
    /**
     * These four flags decide whether the ringtone, notification, alarm and share entries appear
     * in the context menu and whether their handlers act.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides whether the options menu keeps the share action provider or removes the share item.
     */
    private boolean shareMenuEnabled = false;
    boolean playbackRequested = false;
    /**
     * Created with the activity, so posted runnables run on the thread that built the activity,
     * the UI thread. Metadata results and error toasts come back through it.
     */
    private final Handler handler = new Handler();
    /**
     * The last text passed to setTrackTitle, kept even when the view is missing. It is saved with
     * the instance state and compared with the no-track string by the receivers.
     */
    String statusText;
    /**
     * The display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * When true, the next updateListAdapter with a playlist and a service starts track 0 if the
     * service is idle, or active on another playlist. onCreate resets it to false.
     */
    boolean needsSync;
    /**
     * Set when the refresh spinner is requested before the refresh menu item exists.
     * onCreateOptionsMenu shows the spinner once the item is there.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item. It follows playlistExpandable and survives
     * restarts through the saved state.
     */
    private boolean needRefreshAction;
    /**
     * The refresh item from the inflated menu, or null when the menu hasn't been built or has no
     * refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Cancelled and cleared in onStop.
     */
    private LegacyCacheRefreshTask trackInfoTask;
    /**
     * The view of the track info dialog (id 2), inflated in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;
    boolean showingTrackInfo;
    /**
     * These trackInfo fields feed the track info dialog. fillTrackInfo sets them, and they are
     * saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoGenre;
    /**
     * The dialog scroll offset saved in onSaveInstanceState and restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The item whose info is being fetched for dialog 3. It is saved as GettingTrackInfo, so a
     * recreated screen knows a fetch was under way.
     */
    AudioItem pendingTrackItem;
    /**
     * The metadata task that is running. onDestroy cancels it, and it is cleared when a result is
     * posted.
     */
    TrackInfoTask2 pendingTask;
    /**
     * isNewHtml compares a live stream URI with this value, and a match skips the network fetch.
     * It is saved and restored with the instance state.
     */
    volatile String lastBad7Html;
    private ServiceConnection audioConnection = new RadioServiceConnectionTwo(this);
    private ServiceConnection cacheConnection = new RadioCacheServiceConnectionTwo(this);
    /**
     * The three receivers are created and registered in onStart, then unregistered and nulled in
     * onStop. The null checks stop a second registration.
     */
    private Radio6563$AudioServiceReceiver audioServiceReceiver;
    private Radio6563$SetRingtoneReceiver setRingtoneReceiver;
    private Radio6563$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The list scroll state read in onRestoreInstanceState, applied once in onResume and then
     * cleared.
     */
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indexes.
     */
    private int listOffset;
    /**
     * Whether the track resources describe a playlist that needs expanding. This decides between
     * loading or expanding through the manager and building the playlist directly.
     */
    private boolean playlistExpandable;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    private ImageView frostingView;
    TrackInfoTask pendingLoader;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Makes the elapsed time blink while paused; startTimeBlink and stopTimeBlink drive it.
     */
    ControlsHelper progressAnimator = new ControlsHelper(new RadioBlinkRunnableTwo(this));
    /**
     * Posted on the time view one second after updateNowPlaying while the service is playing.
     */
    Runnable positionUpdater = new RadioProgressUpdaterTwo(this);
    boolean pendingRefresh;
    /**
     * Null until the cache connection provides it. Without it, the download and delete menu
     * actions send intents to AudioCacheService.
     */
    AudioCacheService audioCacheService;

    /**
     * Used for position broadcasts and anywhere an elapsed time must match the clock format.
     */
    static String formatTime(int position) {
        return TimeFormat.format(position);
    }

    /**
     * Builds the "listening to" text for an item. It takes the title, then in parentheses
     * whichever of album, artist and year are non-empty, joined by ", ", then the URI if the item
     * asks for it to be shared. For example, title "News", no album, artist "Ann" and year "1999"
     * give "News (Ann, 1999)". An untitled item shows its URI instead, and a null item puts an
     * empty string into the format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one of the three parts exists, so a
                // bare title stays bare.
                if (haveAlbum || haveArtist || haveYear) {
                    nowPlayingText = nowPlayingText + " (";
                    if (haveAlbum) {
                        nowPlayingText = nowPlayingText + album;
                        if (haveArtist) {
                            nowPlayingText = nowPlayingText + ", " + artist;
                        }

                        if (haveYear) {
                            nowPlayingText = nowPlayingText + ", " + year;
                        }
                    } else if (haveArtist) {
                        nowPlayingText = nowPlayingText + artist;
                        if (haveYear) {
                            nowPlayingText = nowPlayingText + ", " + year;
                        }
                    } else if (haveYear) {
                        nowPlayingText = nowPlayingText + year;
                    }

                    nowPlayingText = nowPlayingText + ")";
                }

                // A space is inserted before the URI only when some text precedes it.
                if (item.shouldShareUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText = nowPlayingText + " ";
                    }

                    nowPlayingText = nowPlayingText + item.getUri();
                }
            } else {
                // Without a title, a non-empty URI becomes the whole text; otherwise the text
                // stays empty.
                String path = item.getUri();
                if (path != null && path.length() > 0) {
                    nowPlayingText = item.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        }

        // Every result passes through the listening_to format, even an empty one, so the returned
        // string is never just the item text.
        return this.getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Starts SetRingtoneService for the item at adapterIndex after a chain of checks: external
     * storage is mounted, a playlist exists, the index is valid, the item is not a live stream,
     * and for type 1 (ringtone) the device has a phone. Each failed check shows a long toast
     * (duration 1) instead. The service reports back to SetRingtoneReceiver.
     */
    private void setTrackAsSound(int adapterIndex, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(adapterIndex) ? playlist.getItem(adapterIndex) : null;
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        // getTypeLabel throws for any type other than 1, 2 or 4, so only those
                        // values may reach this message.
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getTypeLabel(type)}), 1).show();
                    } else if (!this.hasCellularPhone() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The item, the playlist folder and the sound type give the service
                        // everything it needs to find and register the file.
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else {
            // Storage that isn't mounted is reported with the label of the requested type, which
            // again limits type to 1, 2 or 4.
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getTypeLabel(type)}), 1).show();
        }

    }

    /**
     * Asks Radio6563_PlaylistManager to load the saved JSON playlist, passing maxAgeMillis along.
     * onCreate passes 0 when track info is pending, and onCreate and onRestart otherwise pass one
     * day (86400000 ms). The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio6563.PlaylistManager.action.LOAD", null, this, Radio6563_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio6563_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards swaps in the current playlist.
     * It then restores the list scroll saved by savePosition. If needsSync is set and both the
     * playlist and the service exist, it starts track 0 when the service is idle, or active on a
     * different playlist, and then clears the flag. Otherwise the flag waits for a later call. A
     * null list skips all of this.
     */
    private void updateListAdapter(ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio6563));
            } else {
                // The existing adapter is reused, so the list keeps its identity across playlist
                // reloads.
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // These are the first visible row and its pixel offset written by savePosition,
                // with 0 and 0 when nothing has been saved yet.
                int position = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(position, offset);
            }

            if (needsSync && this.playlist != null && this.audioService != null) {
                boolean syncedTrack = this.playlist.isSameAs(this.audioService.getPlaylist());
                // A busy service that is already playing this playlist is left alone.
                if (this.audioService.isIdle() || this.audioService.isActive() && !syncedTrack) {
                    this.playTrack(0);
                }

                needsSync = false;
            }

        }
    }

    /**
     * Clears the pending task and item, then posts RadioPlaybackStarterTwo with the item and its
     * metadata to the handler, so the result is handled on the UI thread even when a background
     * task delivers it.
     */
    private void postTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
        pendingTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new RadioPlaybackStarterTwo(this, item, metadata));
        }

    }

    static void refreshList(Radio6563 activity, ListView list) {
        activity.updateListAdapter(list);
    }

    /**
     * Fills the fields of the track info dialog. With real metadata, the stream's song title
     * follows the item title after two line breaks, and the stream block lists status, current and
     * unique listeners, peak, maximum and bitrate on separate lines. With null metadata, or the
     * instance returned by ShoutcastMetadata.empty() (compared by reference), only the item title
     * and an empty stream block are used. Artist, album and year are cleared in both cases, and
     * the description comes from the item.
     */
    static void fillTrackInfo(Radio6563 activity, AudioItem item, ShoutcastMetadata metadata) {
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // An empty song title leaves the plain item title, so no trailing blank lines appear.
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // A status other than 0 counts as online. The listener and bitrate numbers are boxed
            // for the format strings.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist. It then stores the
     * mode name under PLAYLIST_MODE in the AudioActivity preferences, which getPlaylistMode reads
     * first, and shows the message when it is non-empty. The menu items pass null to skip the
     * toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                // commit writes synchronously, so a getPlaylistMode call right after this sees the
                // new value.
                e.putString("PLAYLIST_MODE", mode.name());
                e.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Like setPlaylistMode, except that the repeat mode goes to the service itself rather than to
     * its playlist. It is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("REPEAT_MODE", mode.name());
                e.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Shows exactly one of play and pause. Pause is shown only when the service is playing and its
     * playlist is this screen's playlist, so a service busy with another playlist still shows
     * play. The views are looked up lazily and cached; 8 is GONE and 0 is VISIBLE.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && this.isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(8);
            } else {
                playButton.setVisibility(0);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(0);
            } else {
                pauseButton.setVisibility(8);
            }
        }

    }

    static boolean isSeekable() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps the URI to.
     */
    static boolean isCached(Radio6563 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Null never counts as new. Any other string is new unless it equals lastBad7Html.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBad7Html);
    }

    /**
     * Makes the item at adapterIndex current, hands the playlist to the service, turns auto resume
     * off and starts the play action with that index. If the service isn't bound yet, the same
     * intent is used to bind (flag 1 is BIND_AUTO_CREATE). Otherwise the display is refreshed at
     * once. Nothing is sent when the service is missing or the adapter has no item at that index.
     */
    private void playTrack(int adapterIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(adapterIndex);
        }

        // The item comes from the adapter, so the index must be valid for the adapter as well as
        // for the playlist.
        AudioItem clickedItem = (AudioItem) this.getListAdapter().getItem(adapterIndex);
        if (clickedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.prepare();
            boolean live = false;
            audioService.setAutoResume(live);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", adapterIndex);
            startService(intent);
            // Dropping the cached view makes updateNowPlaying rewrite the title from the service,
            // because it sets the title only while the view is uncached.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, 1);
            } else {
                updateNowPlaying();
            }
        }

    }

    static void postTrackInfoFor(Radio6563 activity, AudioItem item, ShoutcastMetadata metadata) {
        activity.postTrackInfo(item, metadata);
    }

    // Points the playlist at the track the service is playing, then hands it to the service.
    static void syncWithService(Radio6563 activity, Playlist playlist) {
        // Without a service or a playlist, nothing happens.
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds this exact activity playlist, the index is left
                // as it is. Otherwise, a service playlist that isn't the same as the given one
                // makes the method return without handing anything over.
                if (!servicePlaylist.isIdentical(activity.playlist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }

                    // The service's index is trusted only when its item matches the service's
                    // current item. Otherwise the current item is looked up in the given playlist
                    // first as an item and then by URI, giving -1 when it can't be found.
                    int selectedTrack = servicePlaylist.getCurrentIndex();
                    if (selectedTrack == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(selectedTrack), activity.audioService.getCurrentItem())) {
                        AudioItem current = activity.audioService.getCurrentItem();
                        if (current != null) {
                            selectedTrack = playlist.indexOf(current);
                            if (selectedTrack == -1) {
                                selectedTrack = playlist.indexOfUri(current.getUri());
                            }
                        } else {
                            selectedTrack = -1;
                        }
                    }

                    // An index of -1, or one out of range, keeps the playlist's own current index.
                    if (playlist.isValidIndex(selectedTrack)) {
                        playlist.setCurrentIndex(selectedTrack);
                    }
                }

                // The player state is copied over, so rows and saved state reflect what the
                // service is doing.
                playlist.setPlayerState(activity.audioService.getState());
            }

            // This is also reached when the service has no playlist yet, so a fresh service
            // receives this playlist.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.prepare();
        }
    }

    static void setPlaying(Radio6563 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * Empty or null messages are ignored. The toast is short (duration 0) and reused across calls.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", 0);
            }

            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }

    }

    static boolean isStreaming() {
        return true;
    }

    static boolean hasNewHtml(Radio6563 activity, String html) {
        return activity.isNewHtml(html);
    }

    /**
     * Maps the RingtoneManager types 1, 2 and 4 (ringtone, notification, alarm) to display labels.
     * Any other value throws IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case 1:
                return this.getString(R.string.ringtone);
            case 2:
                return this.getString(R.string.notification_sound);
            case 4:
                return this.getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * The time view is looked up once and cached. If the layout has no such view, the text is
     * dropped.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }

    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static int resetTrackInfoScroll(Radio6563 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * statusText is recorded before the view lookup, so the title survives in the saved state even
     * when the view is missing.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }

    }

    static boolean usesAudioCache() {
        return false;
    }

    static AudioItem clearPendingTrackItem(Radio6563 activity) {
        activity.pendingTrackItem = null;
        return null;
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask2 clearPendingTask(Radio6563 activity) {
        activity.pendingTask = null;
        return null;
    }

    /**
     * Builds a playlist shell without tracks: a name, automatic source, the saved playlist mode,
     * repeat off and this class's name as owner. It parks the shell in Radio6563_PlaylistManager
     * and asks the manager to fill it from the four track resource arrays and save it to the JSON
     * file. Success arrives as PLAYLIST_EXPANDED and failure as ERROR, and the refresh spinner
     * shows until then. If the builder returns null, a long toast explains the failure and the
     * list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio6563.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio6563_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        String pfile = "Radio6563/radio_playlist_167669_130378_6563";
        builder.setName(pfile);
        PlaylistSource source = PlaylistSource.AUTOMATIC;
        builder.setSource(source);
        PlaylistMode playlistMode = this.getPlaylistMode();
        builder.setPlaylistMode(playlistMode);
        RepeatMode repeatMode = RepeatMode.OFF;
        builder.setRepeatMode(repeatMode);
        String accessCode = this.getClass().getName();
        builder.setOwner(accessCode);
        Playlist pl = builder.build();
        if (pl != null) {
            // The shell is handed over through the manager's static slot before the service is
            // started, so the manager can find it when the intent arrives.
            Radio6563_PlaylistManager.setPlaylist(pl);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID", R.array.Radio6563_track_files);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio6563_track_titles);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio6563_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio6563_track_types);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio6563_playlist.json");
            // Saving right after expansion is why the expanded receiver branch doesn't call
            // savePlaylist.
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            this.updateListAdapter(this.getListView());
        }

    }

    /**
     * The saved preference wins, then the local playlist's mode, then the service's, and
     * SEQUENTIAL only when neither exists. valueOf throws if the stored name isn't a PlaylistMode
     * constant.
     */
    final PlaylistMode getPlaylistMode() {
        String saved = this.getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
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
     * Stores the first visible row and its top offset (0 when the list has no child views) in the
     * activity's private preferences. When a playlist exists, it also stores the player state and
     * the current index. updateListAdapter reads the first two back.
     */
    private void savePosition() {
        int index = this.getListView().getFirstVisiblePosition();
        View first = this.getListView().getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putInt("listIndex", index);
                e.putInt("listTop", top);
                if (playlist != null) {
                    e.putString("playerState", playlist.getPlayerState().name());
                    e.putInt("currentTrack", playlist.getCurrentIndex());
                }

                e.commit();
            }
        }

    }

    /**
     * True only when a service is bound and its playlist counts as the same as this screen's
     * playlist. Most playback displays and the prev and next buttons depend on this.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && playlist != null && playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Does nothing until the time view has been looked up. Otherwise it stops the blinking and
     * sets the view to VISIBLE (0).
     */
    static void stopTimeBlink(Radio6563 activity) {
        if (activity.progressAnimator != null && activity.timeCurrentView != null) {
            activity.progressAnimator.stopBlinking();
            activity.timeCurrentView.setVisibility(0);
        }
    }

    /**
     * Phone type 0 is PHONE_TYPE_NONE. A missing TelephonyManager counts as having a phone, so the
     * ringtone option stays available.
     */
    private boolean hasCellularPhone() {
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != 0;
    }

    /**
     * Chooses the share text in this order. First comes the service's current track, using the
     * listening_to text with the now-playing text unless that is the no-track string, plus the URI
     * when the item allows it. Next is the playlist's current item through buildNowPlayingText. If
     * the text is still empty, the listening_to text with the screen title is used. The text is
     * wrapped in a plain-text SEND intent.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String currentTrack = audioService.getNowPlayingText();
            if (currentTrack != null && currentTrack.length() > 0 && !currentTrack.equals(this.getString(R.string.no_track))) {
                shareText = shareText + this.getString(R.string.listening_to, currentTrack);
            }

            AudioItem currentTrackItem = audioService.getCurrentItem();
            if (currentTrackItem != null && currentTrackItem.shouldShareUri()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }

                shareText = shareText + currentTrackItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem currentItem = playlist.getCurrentItem();
            shareText = shareText + this.buildNowPlayingText(currentItem);
        }

        if (shareText.length() == 0) {
            shareText = shareText + this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
        return shareIntent;
    }

    static void showTime(Radio6563 activity, String text) {
        activity.setTimeText(text);
    }

    /**
     * Puts an indeterminate spinner into the refresh item. If the menu doesn't exist yet, the
     * request is remembered in progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }

    }

    /**
     * Looks up the seek bar if needed, moves it to 0 and shows 0:00. This is used when the player
     * stops.
     */
    static void resetPosition(Radio6563 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }

        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }

        activity.setTimeText("0:00");
    }

    /**
     * Also clears any remembered request, so a menu built later doesn't show the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Acts only when the service is playing this screen's playlist. The title is rewritten only
     * while the title view is uncached, as after playTrack or onStop. A position of -1, or no
     * current track, shows 0:00. While playing, the position updater is posted for one second
     * later. The buttons follow the service's playing flag.
     */
    final void updateNowPlaying() {
        if (audioService != null && this.isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    this.setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                if (position != -1) {
                    this.setTimeText(TimeFormat.format(position));
                } else {
                    this.setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Posting on the time view ties the repeat to a view that is attached; without
                    // the view, no update is scheduled.
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }

            this.updatePlayPauseButtons(audioService.isPlaying());
        }

    }

    /**
     * Hands the current playlist to the manager through its static slot and then starts the save
     * to Radio6563_playlist.json, in the same way as expandPlaylist.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio6563.PlaylistManager.action.SAVE", null, this, Radio6563_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio6563_playlist.json");
        Radio6563_PlaylistManager.setPlaylist(playlist);
        this.startService(intent);
    }

    static void startTimeBlink(Radio6563 activity) {
        if (activity.progressAnimator != null) {
            activity.progressAnimator.startBlinking();
        }
    }

    static void playFirstTrack(Radio6563 activity) {
        activity.playTrack(0);
    }

    static boolean clearNeedsSync(Radio6563 activity) {
        activity.needsSync = false;
        return false;
    }

    static TrackInfoTask clearPendingLoader(Radio6563 activity) {
        activity.pendingLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper is told before the superclass finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat boxes. Play, pause and stop always
     * go to the service. Prev and next go to the service only when it plays this playlist;
     * otherwise they just move the local current index.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play sends the playlist again so the service plays what is on screen. It
                    // starts at the playlist's current index, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // With a playlist the service doesn't hold, only the highlighted row changes,
                // which is why the adapter is redrawn.
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    AdvanceReason reason = AdvanceReason.MANUAL;
                    playlist.next(reason);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle being on, so a tap switches
                // back to SEQUENTIAL.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist it starts
                // from OFF, so the first tap selects ONE_TRACK.
                RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        RepeatMode newMode = RepeatMode.ONE_TRACK;
                        String toastMsg = this.getString(R.string.repeating_current_song);
                        this.setRepeatMode(newMode, toastMsg);
                        break;
                    case ONE_TRACK:
                        RepeatMode allMode = RepeatMode.ALL_TRACKS;
                        String allMsg = this.getString(R.string.repeating_all_songs);
                        this.setRepeatMode(allMode, allMsg);
                        break;
                    case ALL_TRACKS:
                        RepeatMode offMode = RepeatMode.OFF;
                        String offMsg = this.getString(R.string.repeat_is_off);
                        this.setRepeatMode(offMode, offMsg);
                }
            }
        }

    }

    /**
     * The item id is the list position that onCreateContextMenu passed to menu.add, and the group
     * id picks the action. An id of -1 and unknown groups go to the superclass. Groups 1 to 4 and
     * 6 match the entries added in onCreateContextMenu, and the others handle download, cache,
     * play, pause, stop, progress reset and delete requests.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        boolean handled;
        if (id != -1) {
            handled = true;
            // listOffset is added back because the menu stored the bare list position.
            int adapterIndex = listOffset + id;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        // The RingtoneManager constants are 1, 2 and 4, the only values
                        // getTypeLabel accepts.
                        setTrackAsSound(adapterIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setTrackAsSound(adapterIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setTrackAsSound(adapterIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            // A null item shows an error toast and no chooser is started.
                            AudioItem chosenItem = playlist.getItem(adapterIndex);
                            if (chosenItem != null) {
                                String shareText = "";
                                shareText = shareText + this.buildNowPlayingText(chosenItem);
                                if (shareText.length() == 0) {
                                    shareText = shareText + this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
                                }

                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(adapterIndex);
                        if (item1 != null) {
                            item1.getSource().isLiveStream();
                            // Remembered for onPrepareDialog(3), which starts the metadata fetch
                            // for this item while the progress dialog shows.
                            pendingTrackItem = item1;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(adapterIndex);
                        // Only cacheable items that aren't live streams are downloaded. Group 11
                        // passes true where group 12 passes false, matching the AUTOPLAY extra of
                        // the intent fallback, which is used when no cache service is bound.
                        if (trackItem != null && trackItem.isCacheable() && !trackItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, true);
                            } else {
                                Intent i2 = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                i2.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", trackItem.getUri());
                                i2.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
                                this.startService(i2);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(adapterIndex);
                        if (trackItem != null && trackItem.isCacheable() && !trackItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, false);
                            } else {
                                Intent i2 = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                i2.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", trackItem.getUri());
                                i2.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
                                this.startService(i2);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service, and there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(adapterIndex);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(adapterIndex);
                    break;
                case 15:
                    this.playTrack(adapterIndex);
                    break;
                case 16:
                    // change is declared here but is scoped to the whole switch block, so cases 17
                    // and 18 reuse it, and each assigns it before reading.
                    boolean change = false;
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the row is the current track of the
                        // playlist the service holds. Other rows do nothing.
                        change = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterIndex);
                        if (change) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            this.startService(i);
                        }
                    }
                    break;
                case 17:
                    change = false;
                    if (audioService != null && playlist != null) {
                        change = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterIndex);
                        if (change) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            this.startService(i);
                        }
                    }
                    break;
                // Resets the cached progress to 0. When this row is the one being played, the
                // player is rewound first.
                case 18:
                    if (audioService != null && playlist != null) {
                        change = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterIndex);
                        if (change) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(adapterIndex), 0);
                            }

                            change = true;
                        } else if (audioCacheService != null) {
                            // For any other row only the cached progress is reset, which requires
                            // the cache service.
                            audioCacheService.setProgress(playlist.getItemUri(adapterIndex), 0);
                            change = true;
                        }

                        if (change) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(adapterIndex);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                // Deleting falls back to a DELETE intent to AudioCacheService when
                                // the service isn't bound.
                                audioCacheService.deleteItem(trackItem.getUri());
                            } else {
                                Intent i3 = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                i3.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", trackItem.getUri());
                                this.startService(i3);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Inflates the controls into the stub, wires the buttons, sets up the action bar and restores
     * the track info and title state. It then obtains the playlist. If no manager job is running,
     * an expandable playlist is loaded from the saved file, and any other playlist is built
     * directly from the resource arrays. If a job is running, only the flags and the spinner are
     * restored, and the job's broadcast fills the list later.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1 (View.NO_ID) leaves the inflated layout's own id in place.
            stub.setInflatedId(-1);
            View view = stub.inflate();
            // When inflation yields nothing, the stub is set to GONE (8).
            if (view == null) {
                stub.setVisibility(8);
            } else {
                TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        String hex = "#bebebe";
                        // parseColor throws IllegalArgumentException for a malformed string, and
                        // the default text color is kept in that case.
                        int color = Color.parseColor(hex);
                        trackTitle.setTextColor(color);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) this.findViewById(R.id.stop);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            boolean showAsUp = false;
            // The returned boolean is passed on as the third argument of setupHomeButton.
            boolean iconResId = sIconHelper.shouldUseHomeAsUp(this, "button_grid");
            ActionBarHelper.setupHomeButton(bar, showAsUp, iconResId);
            ActionBarHelper.applyTheme(this, bar, themeIndex);
        }

        ListView list = this.getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(list);
        View background = this.findViewById(R.id.background_frosting);
        if (background != null) {
            // This is a packed ARGB color constant for the frosting background.
            background.setBackgroundColor(2134061875);
        }

        boolean loadingPendingTrackInfo = false;
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            lastBad7Html = icicle.getString("LastBad7Html");

            pendingTrackItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            // A pending fetch or an open info dialog passes 0 as the load age instead of one day.
            loadingPendingTrackInfo = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            // Restoring the title here puts it back before any broadcast arrives.
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }

            progressPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        // needsSync is reset here, and updateListAdapter only plays track 0 if something sets it
        // again.
        needsSync = false;
        // A load or expansion started by an earlier instance may still be running, and its
        // broadcast will reach the receivers registered in onStart.
        if (!Radio6563_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio6563_track_types, R.array.Radio6563_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = showingTrackInfo || loadingPendingTrackInfo ? 0L : 86400000L;
                this.loadPlaylist(maxAge);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                String pfile = "Radio6563/radio_playlist_167669_130378_6563";
                builder.setName(pfile);
                int trackFilesResId = R.array.Radio6563_track_files;
                int trackTitlesResId = R.array.Radio6563_track_titles;
                int trackDescriptionsResId = R.array.Radio6563_track_descriptions;
                int trackTypesResId = R.array.Radio6563_track_types;
                builder.setTracks(this, trackFilesResId, trackTitlesResId, trackDescriptionsResId, trackTypesResId);
                PlaylistSource source = PlaylistSource.AUTOMATIC;
                builder.setSource(source);
                PlaylistMode playlistMode = this.getPlaylistMode();
                builder.setPlaylistMode(playlistMode);
                RepeatMode repeatMode = RepeatMode.OFF;
                builder.setRepeatMode(repeatMode);
                String accessCode = this.getClass().getName();
                builder.setOwner(accessCode);
                // Unlike expandPlaylist, this builder is given the tracks, so the playlist is
                // complete and can be shown right away.
                playlist = builder.build();
                this.updateListAdapter(list);
            }
        } else {
            // Without saved state, the flags are recomputed. With saved state, they were restored
            // above.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio6563_track_types, R.array.Radio6563_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio6563_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        EulaChecker.showEula(this);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // The rotation is recorded only when a default display is available.
            lastRotation = display.getRotation();
        }

    }

    /**
     * Each entry uses the list position as its item id, which onContextItemSelected offsets by
     * listOffset, and the group id as the action code. The track info entry appears only when the
     * item exists, the ringtone entry also needs a phone, and nothing is added for an index the
     * playlist rejects.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int adapterIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(adapterIndex)) {
            AudioItem trackItem = playlist.getItem(adapterIndex);
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.getTitle());
                int position = info.position;
                int order = 0;
                int titleRes = R.string.audio_context_menu_track_info;
                menu.add(6, position, order, titleRes);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && this.hasCellularPhone()) {
                int position = info.position;
                int order = 0;
                int titleRes = R.string.audio_context_menu_ringtone;
                menu.add(1, position, order, titleRes);
            }

            if (notificationEnabled) {
                int position = info.position;
                int order = 0;
                int titleRes = R.string.audio_context_menu_notification_sound;
                menu.add(2, position, order, titleRes);
            }

            if (alarmEnabled) {
                int position = info.position;
                int order = 0;
                int titleRes = R.string.audio_context_menu_alarm_sound;
                menu.add(3, position, order, titleRes);
            }

            if (shareEnabled) {
                int position = info.position;
                int order = 0;
                int titleRes = R.string.audio_context_menu_share;
                menu.add(4, position, order, titleRes);
            }

        }

    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 is the track info alert, whose view is kept in
     * trackInfoView for onPrepareDialog. Dialog 3 is a cancelable indeterminate progress dialog
     * shown while metadata loads. The default branch sits before cases 2 and 3 but catches only
     * other ids.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                DialogInterface.OnClickListener okListener = new LegacyDialogOk(this);
                DialogInterface.OnCancelListener cancelListener = new LegacyDialogCancel(this);
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, okListener).setOnCancelListener(cancelListener).create();
                break;
            case 3:
                ProgressDialog p = new ProgressDialog(this);
                String message = this.getString(R.string.getting_track_info);
                p.setMessage(message);
                p.setIndeterminate(true);
                DialogInterface.OnCancelListener listener = new LegacyLoadCancel(this);
                p.setOnCancelListener(listener);
                dialog = p;
        }

        return dialog;
    }

    /**
     * Two menu resources are inflated in order. The share item is wired to a ShareActionProvider
     * with the current share intent only when shareMenuEnabled; otherwise it is removed. The
     * refresh item is kept and remembered only when needRefreshAction is set, and a spinner
     * requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        int resId = R.menu.radio_list_options_menu;
        inflater.inflate(resId, menu);
        MenuItem shareItem;
        ShareActionProvider shareProvider;
        Intent shareIntent;
        if (shareMenuEnabled) {
            resId = R.id.share;
            shareItem = menu.findItem(resId);
            if (shareItem != null) {
                shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    String historyFile = "share_history.xml";
                    shareProvider.setShareHistoryFileName(historyFile);
                    shareIntent = this.buildShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            resId = R.id.share;
            menu.removeItem(resId);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            resId = R.id.refresh;
            // Keeping the item lets showRefreshProgress and hideRefreshProgress swap its action
            // view later.
            refreshMenuItem = menu.findItem(resId);
            if (progressPending) {
                this.showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            resId = R.id.refresh;
            menu.removeItem(resId);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the running metadata task and drops the pending item, the service reference and the
     * frosting view's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService oldService = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingTrackItem = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }

    }

    /**
     * A click on any row starts that track through playTrack; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int listIndex, long id) {
        int adapterIndex = listOffset + listIndex;
        if (adapterIndex >= 0) {
            this.playTrack(adapterIndex);
        }

        super.onListItemClick(list, view, listIndex, id);
    }

    /**
     * Known items set refreshPlaylist to mark themselves as handled. The shuffle items leave it
     * false, as do the repeat items when there is no playlist, and then ActionBarHelper and the
     * superclass get the item. The result is true when any of the three handled it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        boolean refreshPlaylist = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                refreshPlaylist = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so updateListAdapter can restore it after
                // expansion replaces the playlist.
                this.savePosition();
                this.expandPlaylist();
                refreshPlaylist = true;
                break;
            case R.id.share:
                this.startActivity(this.buildShareIntent());
                refreshPlaylist = true;
                break;
            case R.id.shuffle_mode_on:
                PlaylistMode shuffle = PlaylistMode.SHUFFLE;
                // Shuffle changes from the menu show no toast, unlike the shuffle box in onClick.
                this.setPlaylistMode(shuffle, null);
                refreshPlaylist = false;
                break;
            case R.id.shuffle_mode_off:
                PlaylistMode sequential = PlaylistMode.SEQUENTIAL;
                this.setPlaylistMode(sequential, null);
                refreshPlaylist = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    RepeatMode off = RepeatMode.OFF;
                    this.setRepeatMode(off, null);
                    refreshPlaylist = true;
                } else {
                    refreshPlaylist = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    RepeatMode one = RepeatMode.ONE_TRACK;
                    this.setRepeatMode(one, null);
                    refreshPlaylist = true;
                } else {
                    refreshPlaylist = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    RepeatMode all = RepeatMode.ALL_TRACKS;
                    this.setRepeatMode(all, null);
                    refreshPlaylist = true;
                } else {
                    refreshPlaylist = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }

                Toast.makeText(this, R.string.no_current_track, 1).show();
                refreshPlaylist = true;
                break;
        }

        if (!refreshPlaylist && !ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
            handled = false;
        } else {
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The list position and track state are saved each time the screen leaves the foreground.
        this.savePosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2, artist, album, year, stream info and description each have a heading, a
     * separator and a text view. They are shown (0) when the field is non-empty and hidden (8)
     * otherwise, and the title falls back to track_has_no_title. For dialog 3, the metadata fetch
     * starts for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView displayName = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (displayName != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        displayName.setText(trackInfoTitle);
                    } else {
                        displayName.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View atitle = trackInfoView.findViewById(R.id.artist_heading);
                View aline = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (atitle != null) {
                        atitle.setVisibility(0);
                    }

                    if (aline != null) {
                        aline.setVisibility(0);
                    }

                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(0);
                    }
                } else {
                    if (atitle != null) {
                        atitle.setVisibility(8);
                    }

                    if (aline != null) {
                        aline.setVisibility(8);
                    }

                    if (artist != null) {
                        artist.setVisibility(8);
                    }
                }

                View altitle = trackInfoView.findViewById(R.id.album_heading);
                View alline = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (altitle != null) {
                        altitle.setVisibility(0);
                    }

                    if (alline != null) {
                        alline.setVisibility(0);
                    }

                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(0);
                    }
                } else {
                    if (altitle != null) {
                        altitle.setVisibility(8);
                    }

                    if (alline != null) {
                        alline.setVisibility(8);
                    }

                    if (album != null) {
                        album.setVisibility(8);
                    }
                }

                View ytitle = trackInfoView.findViewById(R.id.year_heading);
                View yline = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (ytitle != null) {
                        ytitle.setVisibility(0);
                    }

                    if (yline != null) {
                        yline.setVisibility(0);
                    }

                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(0);
                    }
                } else {
                    if (ytitle != null) {
                        ytitle.setVisibility(8);
                    }

                    if (yline != null) {
                        yline.setVisibility(8);
                    }

                    if (year != null) {
                        year.setVisibility(8);
                    }
                }

                View ctitle = trackInfoView.findViewById(R.id.shoutcast_heading);
                View cline = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView cast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (ctitle != null) {
                        ctitle.setVisibility(0);
                    }

                    if (cline != null) {
                        cline.setVisibility(0);
                    }

                    if (cast != null) {
                        cast.setText(trackInfoShoutcast);
                        cast.setVisibility(0);
                    }
                } else {
                    if (ctitle != null) {
                        ctitle.setVisibility(8);
                    }

                    if (cline != null) {
                        cline.setVisibility(8);
                    }

                    if (cast != null) {
                        cast.setVisibility(8);
                    }
                }

                View dtitle = trackInfoView.findViewById(R.id.description_heading);
                View dline = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (dtitle != null) {
                        dtitle.setVisibility(0);
                    }

                    if (dline != null) {
                        dline.setVisibility(0);
                    }

                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(0);
                        // The runnable is posted, so it runs on the UI thread after this
                        // preparation returns.
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            LegacyScrollRunnable runnable = new LegacyScrollRunnable(this, sv);
                            sv.post(runnable);
                        }
                    }
                } else {
                    if (dtitle != null) {
                        dtitle.setVisibility(8);
                    }

                    if (dline != null) {
                        dline.setVisibility(8);
                    }

                    if (description != null) {
                        description.setVisibility(8);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem trackItem = pendingTrackItem;
            if (trackItem != null) {
                // Live streams are fetched with MetadataTask4, unless the URI equals lastBad7Html.
                // In that case empty metadata is posted at once and no task is started.
                if (trackItem.getSource().isLiveStream()) {
                    String html = trackItem.getUri();
                    if (isNewHtml(html)) {
                        pendingTrackItem = trackItem;
                        LegacyDownloadListener listener = new LegacyDownloadListener(this, trackItem);
                        MetadataTask4 task4 = new MetadataTask4(listener);
                        pendingTask = task4;
                        task4.execute(new String[]{trackItem.getUri()});
                    } else {
                        ShoutcastMetadata meta = ShoutcastMetadata.empty();
                        this.postTrackInfo(trackItem, meta);
                    }
                } else {
                    pendingTrackItem = trackItem;
                    LegacyInfoCallback callback = new LegacyInfoCallback(this, trackItem);
                    // Asset tracks are opened from the APK's assets, under the playlist folder
                    // when one is set and by the bare file name otherwise. Other tracks go to
                    // MetadataTask2 by URI.
                    if (trackItem.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        pendingTask = metadataTask;

                        try {
                            String trackFile = trackItem.getUri();
                            // Without a playlist, the folder defaults to the same path used to
                            // name the playlist.
                            String playlistFolder = playlist != null ? playlist.getFolder() : "Radio6563/radio_playlist_167669_130378_6563";
                            if (playlistFolder == null || "".equals(playlistFolder)) {
                                String path = trackFile;
                                AssetFileDescriptor afd = this.getAssets().openFd(path);
                                metadataTask.execute(new AssetFileDescriptor[]{afd});
                            } else {
                                String path2 = playlistFolder + "/" + trackFile;
                                AssetFileDescriptor afd2 = this.getAssets().openFd(path2);
                                metadataTask.execute(new AssetFileDescriptor[]{afd2});
                            }
                        } catch (IOException e1) {
                            // A missing asset clears the pending state and posts
                            // LegacyTrackRefreshTask, so the dialog isn't left waiting.
                            e1.printStackTrace();
                            pendingTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                LegacyTrackRefreshTask mpdTask = new LegacyTrackRefreshTask(this, trackItem);
                                handler.post(mpdTask);
                            }
                        }
                    } else {
                        MetadataTask2 metadataTask2 = new MetadataTask2(callback);
                        pendingTask = metadataTask2;
                        String uri = trackItem.getUri();
                        metadataTask2.execute(new String[]{uri});
                    }
                }
            } else if (handler != null) {
                LegacyTrackInfoErrorToast errorToast = new LegacyTrackInfoErrorToast(this);
                handler.post(errorToast);
            }
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, this re-reads the manager status. EXPANDED runs expansion again,
     * and SAVED reloads with a one-day limit. Other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio6563_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // This is applied in onResume, once the list has an adapter again.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            this.getListView().onRestoreInstanceState(listState);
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
     * Everything onCreate reads back is written here under the same keys. The dialog scroll offset
     * is captured only while the info dialog is showing and its view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to both services at most once per start cycle and registers the three receivers, each
     * behind a null check so they aren't registered twice. The audio bind uses the START action
     * with PLAYER_TYPE 3. It ends with updateNowPlaying, which does nothing until the bound
     * service plays this playlist.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlaybackMode(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
            this.bindService(intent, audioConnection, 1);
            // The cache service is bound inside the same guarded block, so onStop can unbind both
            // together.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        String action;
        IntentFilter intfil;
        if (audioServiceReceiver == null) {
            action = "com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED";
            intfil = new IntentFilter(action);
            String category = "com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED";
            intfil.addAction(category);
            category = "com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED";
            intfil.addAction(category);
            category = "com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED";
            intfil.addAction(category);
            category = "com.mivorio.dev130378.app167669.broadcast.ERROR";
            intfil.addAction(category);
            category = "android.intent.category.DEFAULT";
            // Intents without categories still match this filter, so the DEFAULT category doesn't
            // exclude plain broadcasts.
            intfil.addCategory(category);
            audioServiceReceiver = new Radio6563$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, intfil);
            }
        }

        if (setRingtoneReceiver == null) {
            action = "com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET";
            intfil = new IntentFilter(action);
            String category = "com.mivorio.dev130378.app167669.SetRingtoneService.ERROR";
            intfil.addAction(category);
            category = "android.intent.category.DEFAULT";
            intfil.addCategory(category);
            setRingtoneReceiver = new Radio6563$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, intfil);
            }
        }

        if (playlistManagerReceiver == null) {
            action = "com.mivorio.dev130378.app167669.Radio6563.PlaylistManager.broadcast.PLAYLIST_LOADED";
            intfil = new IntentFilter(action);
            String category = "com.mivorio.dev130378.app167669.Radio6563.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
            intfil.addAction(category);
            category = "com.mivorio.dev130378.app167669.Radio6563.PlaylistManager.broadcast.PLAYLIST_SAVED";
            intfil.addAction(category);
            category = "com.mivorio.dev130378.app167669.Radio6563.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
            intfil.addAction(category);
            category = "com.mivorio.dev130378.app167669.Radio6563.PlaylistManager.broadcast.ERROR";
            intfil.addAction(category);
            category = "android.intent.category.DEFAULT";
            intfil.addCategory(category);
            playlistManagerReceiver = new Radio6563$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, intfil);
            }
        }

        this.updateNowPlaying();

    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels trackInfoTask, unbinds, unregisters the receivers and drops the cached views, so
     * onStart can set everything up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio6563_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinding happens after a bind was made or requested. Clearing bindRequested lets the
        // next onStart bind again.
        if (serviceBound || bindRequested) {
            this.unbindService(audioConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            // Unregistering here pairs with the registration in onStart; the broadcasts are not
            // handled while the screen is stopped.
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            this.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping the cached views makes the next lookups find them again, and updateNowPlaying
        // then rewrites the title.
        trackTitleView = null;
        seekBar = null;
        this.hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
