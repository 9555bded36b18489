/*
 * Radio5670 is a list screen that plays a radio playlist through AudioService and manages
 * downloads through AudioCacheService. onCreate either builds the playlist from resource arrays
 * or, when those arrays are expandable, asks Radio5670_PlaylistManager to load or expand a stored
 * one, whose result arrives through PlaylistManagerReceiver. onStart binds both services and
 * registers three receivers, and onStop saves, unbinds and unregisters them, so every service call
 * is guarded by a null check. Buttons, list clicks and context menu items send action intents to
 * the service, while AudioServiceReceiver broadcasts drive the title, time text and buttons. Track
 * info is fetched by background tasks behind dialog 3, and dialog 2 shows the resulting fields.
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
import android.text.format.DateUtils;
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

public class Radio5670 extends SherlockListActivity implements View.OnClickListener {
    private static boolean showDebugLogs = true;
    /**
     * Shared by every instance. onCreate asks it, with the "button_grid" key, whether the action
     * bar home button should act as up.
     */
    private static HomeAsUpHelper buttonGridResolver = new HomeAsUpHelper();
    /**
     * Track info layout, inflated when the track info dialog is created.
     */
    private View trackInfoView;
    /**
     * Task to retrieve track info in the background.
     */
    TrackInfoTask2 trackInfoTask;
    /**
     * Store the last Shoutcast metadata to avoid asking for the same metadata
     * repeatedly.
     */
    volatile String lastMetadataHtml;
    /**
     * Vertical scroll of the track info dialog. onSaveInstanceState records it while the dialog
     * view exists, and onCreate restores it (0 when it was not saved).
     */
    int trackInfoScrollY;
    /**
     * The track info strings are filled by setTrackInfo and displayed by onPrepareDialog for
     * dialog 2. Each one survives recreation through the saved instance state under its own key.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoImage;
    /**
     * Item whose info is being fetched. It is set before dialog 3 runs its lookup, saved as
     * GettingTrackInfo, and cleared by showTrackInfo, by a failed asset open, and in onDestroy.
     */
    AudioItem trackInfoItem;
    /**
     * When set, restoreListState starts track 0 if the service is idle, or paused on another
     * playlist, and then clears the flag. onCreate resets it to false on each creation.
     */
    boolean needsRefresh;
    /**
     * Whether dialog 2 should be filled with track info. It is saved across recreation, and when
     * true onCreate loads the stored playlist with a max age of 0 instead of one day.
     */
    boolean showingTrackInfo;
    /**
     * Now playing text, kept in the saved instance state.
     */
    String statusText;
    /**
     * Reference to the AudioService. Used for communication with the service.
     */
    AudioService audioService;
    /**
     * Receiver for AudioService broadcasts.
     */
    private Radio5670$AudioServiceReceiver audioServiceReceiver;
    /**
     * -1 means the theme has not been read yet. onCreate fetches it once from ActionBarHelper, and
     * it is then reused for the title and theme updates.
     */
    int themeId = -1;
    /**
     * Player type, read from the preferences in onStart().
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    TrackInfoTask trackInfoLoaderTask;
    /**
     * Reusable toast object. Keeping this makes updates more efficient.
     */
    private Toast toast = null;
    /**
     * True while the AudioService is bound.
     */
    boolean serviceBound = false;
    /**
     * Indicates that service bind has been requested. Prevents multiple
     * requests.
     */
    private boolean bindRequested = false;
    boolean shouldRebind;
    /**
     * Background loader that onStop cancels and drops.
     */
    private CacheSyncTaskB trackInfoLoader;
    /**
     * Set when showRefreshProgress runs before the refresh menu item exists. onCreateOptionsMenu
     * replays the request once the item is found, and the flag is kept across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. It is set when the playlist arrays are
     * expandable and is saved across recreation.
     */
    private boolean refreshNeeded;
    private MenuItem refreshItem;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List view state carried from onRestoreInstanceState or onSaveInstanceState to onResume,
     * where it is applied once and dropped.
     */
    private Parcelable listState;
    /**
     * True when the track arrays describe a playlist that the playlist manager must expand. It
     * gates the manager requests in onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * Service for downloading and caching audio files.
     */
    AudioCacheService audioCacheService;
    /**
     * Context menu options that are enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Track if action bar sharing is enabled.
     */
    private boolean shareActionEnabled = false;
    /**
     * Receivers are created in onStart and set back to null in onStop, so the next onStart
     * registers fresh ones.
     */
    private Radio5670$SetRingtoneReceiver ringtoneReceiver;
    private Radio5670$PlaylistManagerReceiver playlistReceiver;
    boolean debugFlag = false;
    /**
     * Handler for posting work to the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation, read in onCreate().
     */
    private int rotation = -1;

    /**
     * Service connection to bind Activity to AudioService.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnectionA(this);

    /**
     * Service connection to bind Activity to AudioCacheService.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection5(this);

    /**
     * Helper that shows the time controls during playback.
     */
    ControlsHelper autoHider = new ControlsHelper(new ProgressBlinkTask(this));
    /**
     * Posted to update the current time while playing.
     */
    Runnable timeUpdater = new ProgressUpdateTask3(this);
    /**
     * View references are looked up lazily with findViewById. seekBar and trackTitle are cleared
     * in onStop, so a null reference means the view must be fetched again.
     */
    TextView timeCurrent;
    private ImageView frostingView;
    /**
     * Also used as a signal: playTrack sets it to null, and updatePlaybackUi then rewrites the
     * title from the service's now-playing text.
     */
    TextView trackTitle;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Playlist shown in the list. PlaylistManagerReceiver replaces it when the manager loads or
     * expands one, and isPlayingPlaylist compares it with the service's playlist.
     */
    Playlist playlist;
    /**
     * Added to list positions to turn them into playlist indexes. It is private and not assigned
     * in this class, so it stays 0 and positions map straight to indexes.
     */
    private int playlistOffset;
    SeekBar seekBar;

    /**
     * Builds share text for one item: the title, then a parenthesised list of album, artist and
     * year that skips empty parts, then the uri when the item allows sharing it. For example,
     * title "T" with artist "A", year "1999" and no album gives "T (A, 1999)". Without a title the
     * uri alone is used, and a null item gives an empty string. The result is always wrapped in
     * the listening_to string resource.
     */
    private String buildListeningText(AudioItem item) {
        String listeningText = "";
        if (item != null) {
            listeningText = item.getTitle();
            if (listeningText != null && listeningText.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    listeningText += " ("; //$NON-NLS-1$
                    if (hasAlbum) {
                        listeningText += album;
                        if (hasArtist) {
                            listeningText += ", " + artist; //$NON-NLS-1$
                        }
                        if (hasYear) {
                            listeningText += ", " + year; //$NON-NLS-1$
                        }
                    } else if (hasArtist) {
                        listeningText += artist;
                        if (hasYear) {
                            listeningText += ", " + year; //$NON-NLS-1$
                        }
                    } else if (hasYear) {
                        listeningText += year;
                    }
                    listeningText += ")"; //$NON-NLS-1$
                }
                // The uri is added only on the titled path. Untitled items already use the uri as
                // their whole text in the branch below.
                if (item.shouldShareUri()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += item.getUri();
                }
            } else {
                String fileName = item.getUri();
                if (fileName != null && fileName.length() > 0) {
                    listeningText = item.getUri();
                } else {
                    listeningText = "";
                }
            }
        }
        return getString(R.string.listening_to, listeningText);
    }

    /**
     * Set as ringtone, notification sound or alarm sound.
     * @param index Playlist index of the selected track.
     * @param type The RingtoneManager type to set.
     */
    private void setAsSound(final int index, final int type) {
        // Setting a sound needs mounted external storage. Without it, only a toast naming the
        // sound type is shown.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem selectedItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    selectedItem = playlist.getItem(index);
                }
                if (selectedItem != null) {
                    // Live streams cannot be set as sounds. A ringtone also needs phone service,
                    // but notification and alarm sounds are allowed on devices without it.
                    if (selectedItem.getSource().isLiveStream()) {
                        Toast.makeText(
                                this, getString(R.string.unable_to_set_live_stream,
                                    getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                        .show();
                    } else
                        if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(
                                    this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The work runs in SetRingtoneService, which receives the item, the
                            // playlist folder and the RingtoneManager type. Its outcome is
                            // broadcast to SetRingtoneReceiver.
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            serviceIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            serviceIntent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(serviceIntent);
                        }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this, getString(R.string.unable_to_set_no_external_storage,
                        getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Start the PlaylistManager service.
     * @param maxAgeMilisecs Loaded playlist must be newer than this to avoid
     *            being replaced by a new playlist.
     */
    private void loadPlaylist(final long maxAgeMilisecs) {
        // The stored playlist file name is shared with expandPlaylist and savePlaylist.
        // PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED results.
        Intent serviceIntent = new Intent("com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.action.LOAD", null, Radio5670.this, Radio5670_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio5670_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilisecs);
        startService(serviceIntent);
    }

    /**
     * Attaches the current playlist to the list. The adapter is created on first use; after that
     * the new playlist is swapped into the existing adapter. The list then scrolls to the position
     * savePreferences stored. A null list view makes the whole call a no-op.
     */
    void restoreListState(final ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                // Set up the playlist.
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio5670));
            } else {
                // Update the playlist adapter.
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                // listIndex and listTop come from savePreferences. The defaults of 0 and 0 scroll
                // to the top of the list.
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // needsRefresh is consumed only when a playlist and the service are both present.
            // Otherwise it stays set for a later call.
            if (needsRefresh && playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts when the service is idle, or paused while holding a different
                // playlist. playTrack needs the adapter, which the code above has already set.
                if (audioService.isIdle() || (audioService.isPaused() && !isPlaying)) {
                    playTrack(0);
                }
                needsRefresh = false;
            }
        }
    }

    /**
     * Clears the pending task and item so onSaveInstanceState stops saving them. The display work
     * is posted to uiHandler, which was created with the activity, so it runs on the UI thread.
     */
    void showTrackInfo(final AudioItem item, ShoutcastMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PlaybackStartTaskA(this, item, metadata));
        }
    }

    /**
     * Fill the track info fields from the item and its Shoutcast metadata.
     */
    void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
        // The empty metadata is recognised by identity with ShoutcastMetadata.empty(). Any other
        // instance, even one with empty fields, takes the Shoutcast branch.
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // A stream song title goes below the item title after a blank line, for example
                // "Station", two separators, then "Song". An empty song title leaves only the item
                // title.
                trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads as online. The lines that follow give current and unique
            // listeners, peak listeners, maximum listeners and bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied, so onPrepareDialog hides those three rows. The
        // description comes straight from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Set playlist mode to shuffle or sequential. The playlist mode is stored
     * in the preferences, set on the current playlists and shown in a toast.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String details) {
        // Updates the activity's playlist and the service's playlist, which can be different
        // objects. The mode name is then stored under PLAYLIST_MODE, where getPlaylistMode looks
        // first.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu callers pass null and get no toast. The shuffle button passes its on or off
        // message.
        if (details != null && details.length() > 0) {
            showToast(details);
        }
    }

    /**
     * Set Repeat Mode to Off, repeat the current track or repeat all tracks.
     * The repeat mode is stored in the preferences and shown in a toast.
     */
    private void setRepeatMode(final RepeatMode mode, final String details) {
        // Updates the service and the activity's playlist, then stores the mode name under
        // REPEAT_MODE in the same AudioActivity preferences as the playlist mode.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        // As with the playlist mode, a null or empty detail text shows no toast.
        if (details != null && details.length() > 0) {
            showToast(details);
        }
    }

    /**
     * Pause becomes visible and play is hidden only when asked to show pause and the service holds
     * this screen's playlist. In every other case play shows and pause hides. The buttons are
     * looked up lazily, so this works even before onCreate has found them.
     */
    void updatePlayPauseButtons(boolean showPause) {
        boolean isPlaying = showPause && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @return true if the uri has a cached file.
     */
    boolean isCached(String uri) {
        // A uri counts as cached when the cache service is bound and a file exists at the cache
        // path it gives for that uri. A null or empty uri, or an unbound cache, gives false.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    boolean isNewMetadata(String text) {
        // Null text is never new. Any other text is compared with lastMetadataHtml, which dialog 3
        // checks against the stream uri.
        return text != null && !text.equals(lastMetadataHtml);
    }

    /**
     * Display text in a toast without inteference from other messages.
     * @param text Text to display in the toast.
     */
    private void showToast(final String text) {
        // A single Toast is reused, so a new message replaces the text of the visible toast. Null
        // or empty text is ignored.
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

    /**
     * Play the selected track and setup seek bar and time text.
     * @param trackIndex Index of the track in the list.
     */
    void playTrack(final int trackIndex) {
        // Marks the index as current, hands the playlist to the service, and starts the service's
        // play action with TRACK_INDEX. getListAdapter must be set or the lookup throws;
        // restoreListState sets the adapter.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
        // Nothing is sent when the adapter has no item at that index or the service is not bound
        // yet.
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.prepare();
            // Auto resume is turned off before the explicit play request goes out.
            audioService.setAutoResume(false);
            final android.content.Intent serviceIntent = new android.content.Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", trackIndex);
            startService(serviceIntent);
            // Dropping the view reference makes updatePlaybackUi look it up again and rewrite the
            // title from the service.
            trackTitle = null;
            // If the service is not bound yet, a bind is requested with the same play intent.
            // bindRequested keeps onStart from issuing a second bind and makes onStop unbind.
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Carry the service's current track and state over to a newly loaded
     * playlist and hand the playlist to the service.
     */
    void syncPlaylistWithService(Playlist newPlaylist) {
        // Carries the current position and state from the service's playlist over to a new one,
        // then hands the new playlist to the service. When the service holds an unrelated
        // playlist, the method returns without touching the service. When the service playlist
        // matches the activity's, only the player state is copied. When the service holds no
        // playlist, the new one is handed over as is.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // The service keeps playing an unrelated playlist, so nothing is handed
                        // over.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it points at the item the service is
                    // playing. For example, index 4 holding a different item triggers a search of
                    // the new list, first by item and then by uri. If neither finds it, index
                    // stays -1, isValidIndex rejects it, and the new playlist keeps its own
                    // current index.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied so rows and buttons reflect playback right
                // away.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
            // As on connecting: a playlist loaded after the service connected hands on the flag.
            audioService.setPlaybackMode(usesAudioCache());
        }
    }

    /**
     * This screen binds the audio cache, so the service plays the cached copy of a track when
     * there is one.
     */
    static boolean usesAudioCache() {
        return true;
    }

    /**
     * Repeat mode given to every playlist that PlaylistManagerReceiver adopts after a load or an
     * expansion.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    void setTimeText(final String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * Reset the seek bar and the time text.
     */
    void resetProgress() {
        // The seek bar is looked up again here because onStop clears the reference.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00"); //$NON-NLS-1$
    }

    void showTimeControls() {
        // Does nothing until timeCurrent has been looked up, for example by setTimeText. After
        // that, blinking stops and the time text is left visible.
        if (autoHider != null && timeCurrent != null) {
            autoHider.stopBlinking();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    void pauseTimeControls() {
        // Blinking is handed to autoHider, which was built with a ProgressBlinkTask for this
        // activity. showTimeControls stops it again.
        if (autoHider != null) {
            autoHider.startBlinking();
        }
    }

    /**
     * Get a string with the ringtone type name.
     * @param type The ringtone type. This can be RingtoneManager.TYPE_RINGTONE,
     *            TYPE_NOTIFICATION or TYPE_ALARM.
     * @return String with ringtone type name. eg "Alarm Tone"
     */
    private String getRingtoneTypeName(final int type) {
        String translated;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                translated = getString(R.string.ringtone);
            break;
            case RingtoneManager.TYPE_NOTIFICATION:
                translated = getString(R.string.notification_sound);
            break;
            case RingtoneManager.TYPE_ALARM:
                translated = getString(R.string.alarm_sound);
            break;
            default:
                // Any other value is rejected, so callers must pass one of the three
                // RingtoneManager types.
                throw new IllegalArgumentException("Invalid type: " + type); //$NON-NLS-1$
        }
        return translated;
    }

    final void setTrackTitle(String title) {
        // statusText keeps the text even when the view is missing. onSaveInstanceState saves it,
        // onCreate restores it, and AudioServiceReceiver compares it with the no-track string.
        statusText = title;
        if (trackTitle == null) {
            trackTitle = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(title);
        }
    }

    final void expandPlaylist() {
        // Builds a playlist with only its name, source, modes and owner set, and publishes it as
        // the manager's current playlist. The manager is then asked to fill it from the four track
        // resource arrays and save the result under the shared file name. PlaylistManagerReceiver
        // adopts the playlist on PLAYLIST_EXPANDED and hides the progress shown here.
        Intent serviceIntent = new Intent("com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio5670_PlaylistManager.class);
        Playlist fromAssets = new PlaylistBuilder(this).setName("Radio5670/radio_playlist_167669_130378_5670")
            .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (fromAssets != null) {
            Radio5670_PlaylistManager.setCurrentPlaylist(fromAssets);
            serviceIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID", R.array.Radio5670_track_files);
            serviceIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio5670_track_titles);
            serviceIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio5670_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio5670_track_types);
            serviceIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio5670_playlist.json");
            serviceIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            showRefreshProgress();
        } else {
            // If the builder returns null, the list is redrawn with the old playlist after the
            // toast.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * Get current playlist mode.
     * @return The playlist mode. Default is SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        // The mode is taken from the stored PLAYLIST_MODE preference, then the activity's
        // playlist, then the service, and finally defaults to SEQUENTIAL. valueOf throws if the
        // stored name is not a PlaylistMode constant.
        String saved = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = saved != null ? PlaylistMode.valueOf(saved) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
        }
        return mode;
    }

    /**
     * Save the list position, player state and current track.
     */
    private void savePreferences() {
        // The first visible row and its top pixel offset let restoreListState return to the same
        // scroll spot. A row partly scrolled off the top has a negative top, for example -20. An
        // empty list stores 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // Player state and current index are stored only when a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // Central check used by the receivers and controls. It is true only when the service is
        // bound and holds the same playlist as this screen.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * @return true if phone service else false.
     */
    private boolean hasPhoneService() {
        TelephonyManager api = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service. A ringtone is refused only on
        // a device that reports PHONE_TYPE_NONE.
        return (api == null || (api.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Share text prefers the service's now-playing text, with the current item's uri appended when
     * the item allows it; the no-track placeholder is not used as a title. Without a current
     * service track, it describes the playlist's current item. If both paths give nothing, it
     * falls back to the action bar title.
     */
    private final Intent createShareIntent() {
        String listeningText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                listeningText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldShareUri()) {
                if (listeningText.length() > 0) {
                    listeningText += " ";
                }
                listeningText += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningText = buildListeningText(playlist.getCurrentItem());
        }
        if (listeningText.length() == 0) {
            listeningText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain"); //$NON-NLS-1$
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
        return shareIntent;
    }

    private void showRefreshProgress() {
        // Before the options menu exists, the request is remembered in progressWhenReady and
        // replayed by onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // The pending flag is always cleared, so a refresh that ended before the menu existed
        // shows no spinner later.
        progressWhenReady = false;
    }

    /**
     * Start the update time task and update the play/pause buttons.
     */
    final void updatePlaybackUi() {
        // Refreshes the title, time text and buttons from the service only while it holds this
        // screen's playlist; otherwise the UI is left alone. A position of -1 is shown as 0:00.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitle == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormat.format(position));
                } else {
                    setTimeText("0:00"); //$NON-NLS-1$
                }
                if (audioService.isPlaying()) {
                    // Start playback updater.
                    if (timeCurrent != null) {
                        // setTimeText above has just looked up the time view. While the service is
                        // playing, timeUpdater is posted on that view to run one second later.
                        timeCurrent.postDelayed(timeUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00"); //$NON-NLS-1$
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        // The playlist travels through Radio5670_PlaylistManager.setCurrentPlaylist, not the
        // intent, which carries only the file name. It must be published before the SAVE request
        // starts the service.
        Intent serviceIntent = new Intent("com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.action.SAVE", null, Radio5670.this, Radio5670_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio5670_playlist.json");
        Radio5670_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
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
     * Handle button clicks. Part of the View.OnClickListener() interface.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the playlist to the service first, then sends the current index
                    // (0 without a playlist) with PLAYER_TYPE 3, the same value onStart uses when
                    // binding.
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    final Intent serviceIntent = new android.content.Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop are plain action intents. The resulting state comes back as a
                    // STATE_CHANGED broadcast.
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only while it plays this playlist.
                // Otherwise only the list's current index moves and the rows are redrawn.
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
                // Any stored mode other than SEQUENTIAL, including a null one, switches back to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a
                // playlist, the cycle starts from OFF.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        // The item id carries the list position set in onCreateContextMenu, and the group id picks
        // the action. An id of -1 goes straight to the superclass.
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            trackIndex += playlistOffset;
            switch (item.getGroupId()) {
                case 1:
                    // Each sound group acts only while its flag is on. The ringtone, notification
                    // and alarm flags start as false.
                    if (ringtoneEnabled) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                break;
                case 4:
                    // Share builds text for the chosen row, not for the playing track, and falls
                    // back to the action bar title when the built text is empty.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(trackIndex);
                            if (selectedItem != null) {
                                String fromItem = buildListeningText(selectedItem);
                                if (fromItem.length() == 0) {
                                    fromItem = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain"); //$NON-NLS-1$
                                shareIntent.putExtra(Intent.EXTRA_TEXT, fromItem);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                break;
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            selectedItem.getSource().isLiveStream();
                            // Dialog 3 reads trackInfoItem in onPrepareDialog, so the item must be
                            // set before showDialog.
                            trackInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                break;
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        // Downloads apply only to cacheable items that are not live streams. With
                        // the cache service bound the call is direct; otherwise a DOWNLOAD intent
                        // starts the service. Group 11 asks for autoplay and group 12 does not.
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, Radio5670.this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", selectedItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, Radio5670.this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", selectedItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                break;
                case 13:
                    // Cancelling needs the bound cache service. While it is unbound, the request
                    // is dropped.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                break;
                case 14:
                    playTrack(trackIndex);
                break;
                case 15:
                    playTrack(trackIndex);
                break;
                case 16:
                    // Pause and stop act only on the row that is current in the service's copy of
                    // this playlist. A menu opened on another row does nothing.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.prepare();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.prepare();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                break;
                case 18:
                    if (audioService != null && playlist != null) {
                        // For the current track the service is stopped, even without the cache,
                        // and the cached progress is then reset to 0. Other rows need the cache
                        // service. The list is redrawn only when something changed.
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                        boolean updated;
                        if (isCurrent) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            audioService.stop();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            }
                            updated = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            updated = true;
                        } else {
                            updated = false;
                        }
                        if (updated) {
                            BaseAdapter adapter = ((BaseAdapter)getListAdapter());
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                break;
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                // With the cache service bound the item is deleted directly;
                                // otherwise a DELETE intent starts the cache service.
                                audioCacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE", null, Radio5670.this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", selectedItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                break;
                default:
                    // Unknown groups return the superclass result directly and skip handled =
                    // true.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Initialize UI elements such as the list adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the activity content from a layout resource. The resource will be
        // inflated, adding all top-level views to the activity.
        setContentView(R.layout.audio_list);
        // Get the control buttons layout.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            // The controls stub is replaced by the radio controls layout. NO_ID leaves the
            // inflated layout's own id in place.
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(ViewStub.NO_ID);
            final View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws on malformed text; the error is ignored and the
                        // default colour stays.
                        titleView.setTextColor(Color.parseColor("#bebebe")); //$NON-NLS-1$
                    } catch (final IllegalArgumentException iae) {
                        // Ignore parse error.
                    }
                }
            }
        }
        // Find the Play button and register this Activity as the on-click
        // listener.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        // Find the Pause button and register this Activity as the on-click
        // listener.
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        // Find the Stop button and register this Activity as the on-click
        // listener.
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // Set the Action Bar.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, buttonGridResolver.shouldUseHomeAsUp(this, "button_grid")); //$NON-NLS-1$
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        // Prepare the context menu.
        ListView lv = getListView();
        registerForContextMenu(lv);
        // Set the background color of the frosting view if it exists.
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // Fixed packed ARGB colour for the frosting background.
            frostingView.setBackgroundColor(2134061875);
        }
        boolean stopUpdater = false;
        // Restores the track info fields, title and refresh flags that onSaveInstanceState wrote.
        // A saved GettingTrackInfo item means a lookup was in progress.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                stopUpdater = true;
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
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsRefresh = false;
        // When the manager is idle, an expandable playlist is loaded from storage, while a fixed
        // one is built from the arrays and shown at once. While the manager is busy, the playlist
        // comes from its broadcast.
        if (!Radio5670_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this, R.array.Radio5670_track_types, R.array.Radio5670_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // A stored playlist up to DAY_IN_MILLIS (86,400,000 ms) old is accepted. A max age
                // of 0 is passed when track info was showing or being fetched.
                long maxAge = (!showingTrackInfo && !stopUpdater) ? DateUtils.DAY_IN_MILLIS
                        : 0;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this).setName("Radio5670/radio_playlist_167669_130378_5670")
                    .setTracks(this, R.array.Radio5670_track_files,
                            R.array.Radio5670_track_titles,
                            R.array.Radio5670_track_descriptions,
                            R.array.Radio5670_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName()).build();
                restoreListState(lv);
            }
        } else {
            // After recreation the flags come from the saved state. On a fresh start they are
            // recomputed from the arrays.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio5670_track_types, R.array.Radio5670_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Radio5670_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Use the music volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        EulaChecker.showEula(this);
        // Remember the display rotation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Items store the raw list position as their id, and onContextItemSelected adds
        // playlistOffset again. No items are added for a position outside the playlist.
        int contextPosition = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(contextPosition)) {
            AudioItem selectedItem = playlist.getItem(contextPosition);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone is offered only when the flag is on and the device has phone service.
            if (ringtoneEnabled && hasPhoneService()) {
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

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Select which Dialog to create.
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
            break;
            case 2:
                // Dialog 2 keeps its inflated view in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new RadioDismissListenerB(this))
                .setOnCancelListener(new RadioCancelListenerB(this)).create();
            break;
            case 3: {
                // Dialog 3 is an indeterminate progress dialog shown while onPrepareDialog starts
                // the info lookup. Cancelling it goes to RadioCancelDownloadListenerB.
                ProgressDialog infoDialog = new ProgressDialog(this);
                dialog = infoDialog;
                infoDialog.setMessage(getString(R.string.getting_track_info));
                infoDialog.setIndeterminate(true);
                infoDialog.setOnCancelListener(new RadioCancelDownloadListenerB(this));
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /*
     * Create action bar play and setup menus.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // shareActionEnabled starts false, so the share item is removed unless the flag is
        // changed. When kept, the share intent is built once, when the menu is created.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // Tell the ShareActionProvider to record activities in the
                // share history file.
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when refreshNeeded is set. A progress request made before
        // the menu existed is replayed now.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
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
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService oldAudioService = audioService;
        // Any running track info lookup is cancelled, and the references to the item, the service
        // and the frosting view are dropped.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Start playing the selected track.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The playlist index is the list position plus the offset. Negative results are ignored.
        int index = position + playlistOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
            break;
            // Refresh saves the list position first, then rebuilds the playlist through the
            // manager.
            case R.id.refresh:
                savePreferences();
                expandPlaylist();
                handled = true;
            break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
            break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // Shuffle items return false, so the item also reaches ActionBarHelper and the
                // superclass.
                handled = false;
            break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
            break;
            case R.id.repeat_mode_off:
                // The repeat items need a playlist. Without one they are left unhandled.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
            break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
            break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
            break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            break;
            default:
                handled = false;
            break;
        }
        // Unhandled items fall through to ActionBarHelper, then to the superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /*
     * onPause() must be followed by onResume(), onStop() or onDestroy().
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause so restoreListState can return to it.
        savePreferences();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is refilled from the trackInfo fields each time it shows. The artist, album,
        // year, Shoutcast and description sections each hide their heading, rule and text when the
        // value is null or empty.
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView tv;
                View heading;
                View line;
                TextView value;
                tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // An empty title shows the track_has_no_title string instead of a blank line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                value = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoArtist);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                value = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoAlbum);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                value = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoYear);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                value = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoShoutcast);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                value = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoDescription);
                        value.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll view is handed to ScrollToLastTaskB after layout, once
                            // the description text is set.
                            scrollView.post(new ScrollToLastTaskB(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
            }
        } else
            if (id == 3) {
                // Dialog 3 starts the lookup for trackInfoItem. Live streams fetch Shoutcast
                // metadata unless isNewMetadata rejects the uri, assets read through an asset file
                // descriptor, and other items are read from their uri. Each task is stored in
                // trackInfoTask so onDestroy can cancel it.
                AudioItem selectedItem = trackInfoItem;
                if (selectedItem != null) {
                    if (selectedItem.getSource().isLiveStream()) {
                        if (isNewMetadata(selectedItem.getUri())) {
                            trackInfoItem = selectedItem;
                            RadioPlayerListenerB listener = new RadioPlayerListenerB(this, selectedItem);
                            MetadataTask4 metadataTask = new MetadataTask4(listener);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(selectedItem.getUri());
                        } else {
                            // The uri is not new metadata, so the info is shown with empty
                            // metadata and no fetch is made.
                            showTrackInfo(selectedItem, ShoutcastMetadata.empty());
                        }
                    } else {
                        trackInfoItem = selectedItem;
                        TrackInfoReadyCallbackB callback = new TrackInfoReadyCallbackB(this, selectedItem);
                        if (selectedItem.isAsset()) {
                            MetadataTask metadataTask = new MetadataTask(callback);
                            trackInfoTask = metadataTask;
                            try {
                                // Asset paths are prefixed with the playlist folder. For example,
                                // folder "F" and uri "a.mp3" give "F/a.mp3". An empty or null
                                // folder leaves the uri as is.
                                String fullPath = selectedItem.getUri();
                                String folder = playlist != null ? playlist.getFolder() : "Radio5670/radio_playlist_167669_130378_5670";
                                if ((folder != null) && !"".equals(folder)) { //$NON-NLS-1$
                                    fullPath = folder + "/" + fullPath; //$NON-NLS-1$
                                }
                                metadataTask.execute(getAssets().openFd(fullPath));
                            } catch (IOException e) {
                                // If the asset cannot be opened, the lookup state is cleared and
                                // TrackInfoFallbackTaskB is posted instead.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new TrackInfoFallbackTaskB(this, selectedItem));
                                }
                            }
                        } else {
                            MetadataTask2 metadataTask = new MetadataTask2(callback);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(selectedItem.getUri());
                        }
                    }
                } else {
                    // With no item to look up, an error toast task is posted.
                    if (uiHandler != null) {
                        uiHandler.post(new TrackInfoErrorToastTaskB(this));
                    }
                }
            }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * onStop() can be followed by onRestart() or onDestroy().
     * onRestart() is followed by onStart().
     * onStart() is followed by onResume() or onStop().
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // An expandable playlist is refreshed according to the manager's last status: EXPANDED
        // expands again, and SAVED reloads with a one-day max age.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio5670_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is applied in onResume rather than here.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once and dropped, so a later resume does not jump back.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in listState, matching what onRestoreInstanceState reads back for onResume.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastMetadataHtml); //$NON-NLS-1$
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo); //$NON-NLS-1$
        // The scroll position is read only while the dialog view exists. Otherwise
        // TrackInfoScrollY is left out, and onCreate reads 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        // State flags.
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Status bar Now Playing text.
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlaybackMode(this);
        // Connect to the Service.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent serviceIntent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, Radio5670.this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        // Listen for broadcasts from the AudioService while this activity is
        // active.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio5670$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio5670$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio5670$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Brings the UI up to date with the service reference held from an earlier connection. The
        // call does nothing while audioService is null.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio5670_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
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
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Remove references to the views to prevent a leak of the Activity
        // during screen rotation.
        trackTitle = null;
        seekBar = null;
        // Clears the refresh progress and the pending flag so neither carries over to the next
        // start.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService svc = audioService;
    }
}
