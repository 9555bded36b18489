/*
 * Activity that lists radio tracks built from resource arrays and controls playback through a
 * bound audio service and an audio cache service. On creation it either asks the playlist manager
 * service to load a saved playlist, when the track arrays are expandable, or builds the playlist
 * directly; the manager answers through a broadcast receiver that installs the result and syncs it
 * with the audio service. onStart binds both services and registers three receivers, and onStop
 * saves, unbinds and unregisters them, so the two must stay paired. Buttons, context menu and
 * options menu send action intents to the audio service's class, and its status broadcasts drive
 * the title, time text, seek bar and play and pause buttons. The track info dialog is filled by
 * metadata tasks started in onPrepareDialog and reported back through the handler.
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

public class Radio5673 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Used as the playlist name and as the asset folder for track info when there is no playlist.
     */
    private static final String PLAYLIST_DIR = "Radio5673/radio_playlist_167669_130378_5673";
    /**
     * File name sent to the playlist manager for load, expand and save, so all three requests
     * refer to the same stored playlist.
     */
    private static final String PLAYLIST_FILE = "Radio5673_playlist.json";
    /**
     * Maximum age passed to loadPlaylist on a normal start and on restart after a save.
     */
    private static final long ONE_DAY_MILLISECS = 86400000L;
    /**
     * Context menu group ids: each item's group id selects the action and its item id carries the
     * list position. The values must stay distinct, since onContextItemSelected switches on them.
     */
    private static final int MENU_SET_RINGTONE = 1;
    private static final int MENU_SET_NOTIFICATION = 2;
    private static final int MENU_SET_ALARM = 3;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY = 14;
    private static final int MENU_ENQUEUE = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_RESET_PROGRESS = 18;
    private static final int MENU_DELETE_CACHE_ITEM = 19;
    private static final int MENU_SHARE = 4;
    /**
     * Dialog ids for showDialog; onCreateDialog also handles id 0 through DialogFactory.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;
    private static boolean sFirstRun = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar home button acts as up.
     */
    private static HomeAsUpHelper sThemeHelper = new HomeAsUpHelper();
    /**
     * Player state and current track index are written to the activity's private preferences by
     * savePosition.
     */
    private static final String STATE_PLAYER_STATE = "playerState";
    private static final String STATE_CURRENT_TRACK = "currentTrack";
    /**
     * Bundle key under which lastInfoHtml is saved and restored.
     */
    private static final String STATE_LAST_BAD7_HTML = "LastBad7Html";

    /**
     * -1 means not resolved yet; onCreate reads it from ActionBarHelper only once.
     */
    int themeId = -1;

    /**
     * Added to a list position to get the playlist index in the click and context menu handlers;
     * at its default of 0 the two are equal.
     */
    private int playlistOffset;

    /**
     * Package-visible so the playback receiver can move the seek bar and time text; both are
     * looked up lazily and cleared in onStop.
     */
    SeekBar seekBar;
    TextView timeView;

    /**
     * Looked up lazily with findViewById and kept, so updatePlayButtons works after onCreate
     * without another lookup.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private PlaybackMode playbackMode = PlaybackMode.STREAM;

    /**
     * One toast is reused by showToast so quick mode changes replace its text instead of queueing
     * new toasts.
     */
    private Toast toast = null;
    /**
     * Last text given to setTitleText; the receivers compare it with the no-track string, and it
     * is saved across recreation.
     */
    String statusText;
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * connected and bindRequested guard binding: onStart binds only when both are false, and
     * onStop unbinds when either is true and then clears both.
     */
    boolean cacheServiceConnected;
    boolean connected = false;
    private boolean bindRequested = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean hasShareAction = false;
    boolean fromIntent = false;
    Playlist playlist;
    private Radio5673$PlaylistManagerReceiver playlistReceiver;
    /**
     * Created with the activity on the thread that builds it, so runnables posted by the track
     * info code run there.
     */
    private final Handler handler = new Handler();
    private Radio5673$AudioServiceReceiver audioReceiver;
    private Radio5673$SetRingtoneReceiver ringtoneReceiver;

    private ServiceConnection audioConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection6(this);
    /**
     * Blinks the time text while playback is paused; startTimeBlink and stopTimeBlink delegate to
     * it.
     */
    ControlsHelper controlsHelper = new ControlsHelper(new BlinkRunnable3(this));
    /**
     * Posted on the time view one second after refreshPlayback sees the service playing.
     */
    Runnable positionUpdater = new ProgressUpdater(this);

    private TextView titleView;
    private ImageView artView;
    private View trackInfoView;
    /**
     * Track info fields are filled by setTrackInfo, saved in and restored from the bundle, and
     * shown by onPrepareDialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoImageUrl;
    private CacheSyncTask expandTask;
    /**
     * Compared with a live stream's URI by isNewHtml; volatile so a write from another thread is
     * seen by the UI thread.
     */
    volatile String lastInfoHtml;
    /**
     * Item whose track info is being fetched; set from the context menu, read in onPrepareDialog
     * and saved as GettingTrackInfo.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task, cancelled in onDestroy and cleared by showMetadata or on an asset
     * open failure.
     */
    TrackInfoTask2 infoTask;
    boolean showingTrackInfo;
    /**
     * When set, updateList starts track 0 on an idle service and then clears it; onCreate clears
     * it first.
     */
    boolean needsRefresh;
    /**
     * True when the track arrays can be expanded through the playlist manager; decides whether
     * onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    private Parcelable listState;
    /**
     * Refresh action item from the options menu; null until the menu exists or when the refresh
     * action is removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made before the menu existed; onCreateOptionsMenu starts it once
     * refreshItem is set.
     */
    private boolean startProgressWhenActionReady;
    private boolean needRefreshAction;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;
    private int lastRotation = -1;

    TrackInfoTask trackInfoLoader;

    /**
     * Builds the share or status line for an item: title, then album, artist and station in
     * parentheses, then the URI when the item shares it. Example: title "Song", no album, artist
     * "Band", station "FM" gives "Song (Band, FM)". The result always goes through the
     * listening_to format, even for a null item.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            boolean hasText = (text != null && text.length() > 0);
            if (hasText) {
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String station = item.getStationName();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasStation = (station != null && station.length() > 0);
                // Parentheses are added only when at least one of album, artist or station is
                // non-empty, so a bare title stays bare.
                if (hasAlbum || hasArtist || hasStation) {
                    StringBuilder builder = new StringBuilder(text);
                    builder.append(" (");
                    // Album leads when present, and artist and station follow it comma-separated;
                    // without an album, the artist leads.
                    if (hasAlbum) {
                        builder.append(album);
                        if (hasArtist) {
                            builder.append(", ");
                            builder.append(artist);
                        }
                        if (hasStation) {
                            builder.append(", ");
                            builder.append(station);
                        }
                    } else if (hasArtist) {
                        builder.append(artist);
                        if (hasStation) {
                            builder.append(", ");
                            builder.append(station);
                        }
                    } else if (hasStation) {
                        builder.append(station);
                    }
                    builder.append(")");
                    text = builder.toString();
                }
                // Applied after the parentheses, so a shared URI ends up as the last word: "Song
                // (Band) uri".
                if (item.shouldShareUri()) {
                    StringBuilder builder4 = new StringBuilder();
                    if (text.length() > 0) {
                        builder4.append(text);
                        builder4.append(" ");
                    }
                    builder4.append(item.getUri());
                    text = builder4.toString();
                }
            } else {
                // Without a title the URI stands alone, and an empty or null URI gives an empty
                // text.
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Sets a playlist track as ringtone, notification or alarm sound by starting
     * SetRingtoneService with the item, the playlist folder and the type. Checks run in order:
     * external storage mounted, playlist present, valid index, not a live stream, then telephony
     * for ringtones only. Each failure shows a long toast and starts nothing.
     */
    private void setItemAsSound(final int index, final int type) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                final AudioItem selected = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (selected != null) {
                    if (selected.getSource().isLiveStream()) {
                        // getSoundTypeName throws for any type other than the three
                        // RingtoneManager types used by the context menu.
                        final String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
                        Toast.makeText(this,
                                message,
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (!canSetRingtone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", selected);
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            final String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager service to load the stored playlist file with the given maximum
     * age. The playlist receiver registered in onStart listens for the manager's PLAYLIST_LOADED
     * and PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final Intent loadIntent = new Intent(
                "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.action.LOAD",
                null,
                this,
                Radio5673_PlaylistManager.class);
        loadIntent.putExtra(
                "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILE);
        loadIntent.putExtra(
                "com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Shows the playlist in the list: the first call creates the adapter and later calls only swap
     * its playlist. The scroll position saved by savePosition is then restored, defaulting to the
     * first row at offset 0. A null list view skips everything, including the pending refresh.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio5673));
            } else {
                PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
                if (audioAdapter != null) {
                    audioAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int selection = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Uses the activity's own list view for the selection rather than the argument.
                getListView().setSelectionFromTop(selection, top);
            }
            // A pending refresh starts track 0 when the service is idle and is consumed once,
            // whether or not playback started.
            if (needsRefresh && playlist != null && audioService != null) {
                boolean playingMe = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isIdle() && !playingMe)) {
                    playTrack(0);
                }
                needsRefresh = false;
            }
        }
    }

    /**
     * Clears the track info request state and posts the result to the handler's thread, where
     * PlayTrackRunnable receives the item and metadata.
     */
    void showMetadata(AudioItem item, ShoutcastMetadata metadata) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlayTrackRunnable(this, item, metadata));
        }
    }

    /**
     * Fills the track info fields for the dialog. Metadata other than the shared empty instance
     * adds the song title below the item title, with a blank line between them, and a five-line
     * block: online or offline status, current and unique listeners, peak, maximum and bitrate.
     * Artist, album and year are cleared, so onPrepareDialog hides their sections. The item must
     * not be null.
     */
    void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
        // The empty metadata is compared by reference, so only the instance from
        // ShoutcastMetadata.empty() skips the listener block.
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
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
        } else {
            trackInfoTitle = item.getTitle();
            // An empty text makes onPrepareDialog hide the listener section.
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the playlist mode to the activity's playlist and to the service's playlist, which
     * may be the same object. It stores the mode's name for getPlaylistMode and shows the toast
     * text when it is not empty; the options menu passes null and shows no toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastId) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(playlistMode);
        }

        SharedPreferences preferences =
                getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so a getPlaylistMode call right after sees the new
                // value.
                editor.commit();
            }
        }

        if (toastId != null && toastId.length() > 0) {
            showToast(toastId);
        }
    }

    /**
     * Applies the repeat mode to the service and the activity's playlist, stores its name under
     * REPEAT_MODE and shows the toast text when it is not empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastId) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences preferences =
                getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastId != null && toastId.length() > 0) {
            showToast(toastId);
        }
    }

    /**
     * Shows pause and hides play only when playing and the service holds this screen's playlist.
     * Example: while the service plays another playlist, play stays visible even if called with
     * true.
     */
    void updatePlayButtons(boolean playing) {
        boolean playingMe = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingMe) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingMe) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file at the
     * service's path for that URI exists.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * True for a non-null text that differs from lastInfoHtml; onPrepareDialog uses it with a live
     * stream's URI to decide whether to fetch metadata.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(lastInfoHtml);
    }

    /**
     * Starts playback at a playlist index: it sets the current index, hands the playlist to the
     * service and sends the service's play action with TRACK_INDEX. If the service is not
     * connected yet, the same intent is also used to bind. The list adapter must already be set,
     * since the item is read from it. Nothing is sent while audioService is null.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.prepare();
                // Auto resume is turned off before playing an explicitly chosen track.
                audioService.setAutoResume(false);

                Class cls = audioService.getClass();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, cls);
                intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the cached title view makes refreshPlayback set the new now-playing
                // text, because it sets the title only when titleView is null.
                titleView = null;
                if (!connected) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlayback();
                }
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the service while keeping the track it is playing. If the
     * service's playlist differs from the activity's current one and does not match the new one,
     * the service keeps its playlist. Otherwise the service's current index is kept when it still
     * points at the playing item, or the item is found in the new playlist by identity and then by
     * URI. Example: the service is at index 3 with another item there, and the playing item is
     * found at 5, so the new playlist's current index becomes 5.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Compared against the activity's playlist field, which the callers have already
                // set to the new playlist.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSameItem(
                            servicePlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem nowPlaying = audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            trackIndex = newPlaylist.indexOf(nowPlaying);
                            // Falls back to the URI when the item itself is not found, such as a
                            // rebuilt item object for the same track.
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(nowPlaying.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 leaves the new playlist's current index as it was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes the service's player state, so rows show whether the
                // track is playing or paused.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Reached also when the service had no playlist, which simply takes the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
        }
    }

    /**
     * Updates the single reusable toast; null or empty text shows nothing.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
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
     * Looks up the time view on first use and skips silently when the layout has none.
     */
    void setTimeText(String timeText) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(timeText);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for error toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
        final String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * statusText is recorded even when the title view is missing, so the text is still saved in
     * onSaveInstanceState and compared by the receivers.
     */
    final void setTitleText(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays through the playlist manager: an empty
     * automatic playlist is stored in the manager's static slot, and an EXPAND request carries the
     * array ids and asks the manager to save afterwards. The spinner is shown until the
     * PLAYLIST_EXPANDED or ERROR broadcast hides it. When the builder returns null, a toast is
     * shown and the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        final Intent expandIntent = new Intent(
                "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio5673_PlaylistManager.class);

        Playlist playlist = new PlaylistBuilder(Radio5673.this)
                .setName(PLAYLIST_DIR)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            // The playlist goes through the manager's static slot, so it must be set before the
            // service is started.
            Radio5673_PlaylistManager.setPlaylist(playlist);

            expandIntent.putExtra(
                    "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio5673_track_files);
            expandIntent.putExtra(
                    "com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio5673_track_titles);
            expandIntent.putExtra(
                    "com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio5673_track_descriptions);
            expandIntent.putExtra(
                    "com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio5673_track_types);
            expandIntent.putExtra(
                    "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILE);
            expandIntent.putExtra(
                    "com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandIntent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Reads the playlist mode in order: the saved preference, the activity's playlist, the
     * service, then SEQUENTIAL. A stored name must match a PlaylistMode constant, since valueOf
     * throws otherwise; setPlaylistMode stores only constant names.
     */
    final PlaylistMode getPlaylistMode() {
        String saved = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = saved != null ? PlaylistMode.valueOf(saved) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                mode = audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the first visible row and its top offset so updateList can restore the scroll with
     * setSelectionFromTop. Example: row 7 scrolled 12 pixels above the top saves index 7 and top
     * -12. The player state and current index are saved too when there is a playlist.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString(STATE_PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(STATE_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and the playlist exist and the playlist matches the
     * service's playlist; most UI updates depend on this check.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playingThisPlaylist = audioService != null &&
                playlist != null &&
                playlist.matches(audioService.getPlaylist());
        return playingThisPlaylist;
    }

    /**
     * Stopping the blink forces the time view visible, whatever state the blink left it in.
     * Nothing happens before the time view has been looked up.
     */
    void stopTimeBlink() {
        if (controlsHelper != null && timeView != null) {
            controlsHelper.stopBlinking();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean canSetRingtone() {
        // Returns false only on devices whose phone type is PHONE_TYPE_NONE.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without telephony information the ringtone may still be set.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the plain-text share intent. While the service has a track, it uses the service's
     * now-playing text, unless that text is the no-track string, then the URI when the item shares
     * it. Otherwise the playlist's current item goes through buildNowPlayingText. If neither added
     * text, the line names the screen's title.
     */
    private Intent buildShareIntent() {
        StringBuilder builder = new StringBuilder();
        if (audioService != null && audioService.hasCurrentTrack()) {
            final String nowPlayingText = audioService != null ? audioService.getNowPlayingText() : null;
            if (nowPlayingText != null && nowPlayingText.length() > 0 &&
                    !nowPlayingText.equals(getString(R.string.no_track))) {
                builder.append(getString(R.string.listening_to, nowPlayingText));
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldShareUri()) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(currentItem.getUri());
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            builder.append(buildNowPlayingText(playlist.getCurrentItem()));
        }
        if (builder.length() == 0) {
            builder.append(getString(R.string.listening_to, ActionBarHelper.getTitle(Radio5673.this, themeId)));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        return shareIntent;
    }

    /**
     * Looks up the seek bar on first use, then moves it and the time text to zero.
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

    /**
     * Puts the indeterminate progress view in the refresh action when it exists; otherwise it sets
     * a flag that onCreateOptionsMenu uses to start the spinner later.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Clears the deferred flag too, so a menu created later does not start a spinner for finished
     * work.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Redraws the playback controls from the service, only when it holds this screen's playlist.
     * The title is set only when titleView is null, and a position of -1 shows 0:00. The position
     * updater is posted one second later only while playing and when the time view exists.
     */
    final void refreshPlayback() {
        if (audioService != null) {
            if (isPlayingThisPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    if (titleView == null) {
                        setTitleText(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        setTimeText(TimeFormat.format(seekPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying() && timeView != null) {
                        timeView.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }

                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Asks the playlist manager to save the current playlist to PLAYLIST_FILE; the playlist goes
     * through the manager's static slot, set before the service starts.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.action.SAVE",
                null,
                Radio5673.this,
                Radio5673_PlaylistManager.class);
        saveIntent.putExtra(
                "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILE);
        Radio5673_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * The service plays no cached copies for this screen.
     */
    static boolean usesAudioCache() {
        return false;
    }

    /**
     * Does nothing when there is no controls helper.
     */
    void startTimeBlink() {
        if (controlsHelper != null) {
            controlsHelper.startBlinking();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper is told before the default back handling finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play, pause and stop send the service's action intents, and
     * play carries the playlist's current index, or 0 without a playlist. Prev and next go to the
     * service only when it plays this playlist; otherwise they move the playlist's cursor and
     * redraw the rows. Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF,
     * ONE_TRACK, ALL_TRACKS.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed over before play, so the service plays this screen's
                    // tracks even if it held another playlist.
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    Class cls = audioService.getClass();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, cls);
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Class cls = audioService.getClass();
                    Intent intent = new Intent(audioService.getPauseAction(), null, Radio5673.this, cls);
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Class cls = audioService.getClass();
                    Intent intent = new Intent(audioService.getStopAction(), null, Radio5673.this, cls);
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Class cls = audioService.getClass();
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, cls);
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio5673.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Class cls = audioService.getClass();
                    Intent intent = new Intent(audioService.getNextAction(), null, this, cls);
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio5673.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode playlistMode = getPlaylistMode();
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(
                            PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                            PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Without a playlist the mode counts as OFF, so the first tap selects ONE_TRACK.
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
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs the chosen context menu action. The item id holds the list position, set in
     * onCreateContextMenu, and playlistOffset turns it into a playlist index; the group id selects
     * the action. An item id of -1 and unknown groups go to the default handler.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean selected = true;
        int index = item.getItemId();
        if (index != -1) {
            index += playlistOffset;
            final int itemId = item.getGroupId();
            switch (itemId) {
                case MENU_SET_RINGTONE: {
                    // Each sound action is also guarded by its enabled flag, so the menu item does
                    // nothing when the type is disabled.
                    if (ringtoneEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case MENU_SET_NOTIFICATION: {
                    if (notificationEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case MENU_SET_ALARM: {
                    if (alarmEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case MENU_SHARE: {
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                // buildNowPlayingText returns formatted text even for empty
                                // fields, so the title fallback applies only when that text is
                                // empty.
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(Radio5673.this, themeId))
                                        : text;
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(Radio5673.this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Radio5673.this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case MENU_TRACK_INFO: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            final boolean isShoutcast = audioItem.getSource().isLiveStream();
                            // The item is kept for onPrepareDialog, which starts the metadata
                            // lookup when the progress dialog is shown.
                            pendingItem = audioItem;
                            Radio5673.this.showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                }
                case MENU_DOWNLOAD_AND_PLAY: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        // Only cacheable items that are not live streams are downloaded. A bound
                        // cache service is called directly; otherwise a DOWNLOAD intent is
                        // started, and the AUTOPLAY extra tells play-after-download apart from a
                        // plain download.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case MENU_DOWNLOAD: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case MENU_CANCEL_DOWNLOAD: {
                    if (playlist != null && cacheService != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                // Play and enqueue both start playback at the selected index.
                case MENU_PLAY: {
                    playTrack(index);
                    break;
                }
                case MENU_ENQUEUE: {
                    playTrack(index);
                    break;
                }
                case MENU_PAUSE: {
                    if (audioService != null && playlist != null) {
                        final boolean isCurrent = playlist.matches(audioService.getPlaylist());
                        // Pause and stop act only on the row that is the current track of the
                        // service's playlist; other rows are ignored.
                        if (isCurrent && playlist.isCurrentIndex(index)) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            Class cls = audioService.getClass();
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, cls);
                            startService(intent);
                        }
                    }
                    break;
                }
                case MENU_STOP: {
                    if (audioService != null && playlist != null) {
                        final boolean isCurrent = playlist.matches(audioService.getPlaylist());
                        if (isCurrent && playlist.isCurrentIndex(index)) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            Class cls = audioService.getClass();
                            Intent intent = new Intent(audioService.getStopAction(), null, this, cls);
                            startService(intent);
                        }
                    }
                    break;
                }
                case MENU_RESET_PROGRESS: {
                    boolean changed = false;
                    if (audioService != null && playlist != null) {
                        final boolean isCurrent = playlist.matches(audioService.getPlaylist());
                        // Resetting the current track also rewinds the service's position; for
                        // another row only the stored progress is cleared, which needs the cache
                        // service.
                        if (isCurrent && playlist.isCurrentIndex(index)) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            changed = true;
                        }
                    }
                    // Rows are redrawn only when some progress was actually reset.
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case MENU_DELETE_CACHE_ITEM: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Deletes through the bound cache service, or with a DELETE intent to
                            // the cache service when it is not bound.
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev130378.app167669.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri());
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
        } else {
            selected = super.onContextItemSelected(item);
        }
        return selected;
    }

    /**
     * Builds the screen: inflates the radio controls into the stub, wires the buttons, applies the
     * theme and action bar and restores saved state. It then loads, builds or waits for the
     * playlist depending on whether the playlist manager is busy and whether the track arrays are
     * expandable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            controlsView.setInflatedId(-1);
            View controlsInflated = controlsView.inflate();
            if (controlsInflated == null) {
                controlsView.setVisibility(View.GONE);
            } else {
                TextView titleTextView = (TextView) controlsInflated.findViewById(R.id.track_title);
                if (titleTextView != null) {
                    try {
                        // A parse failure leaves the title in the layout's default color.
                        final int titleColor = Color.parseColor("#bebebe");
                        titleTextView.setTextColor(titleColor);
                    } catch (IllegalArgumentException e) {
                        // Keep the default title color.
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

        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(Radio5673.this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean useHomeAsUp = sThemeHelper.shouldUseHomeAsUp(this, "button_grid");
            ActionBarHelper.setupHomeButton(actionBar, false, useHomeAsUp);
            ActionBarHelper.applyTheme(Radio5673.this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB color with alpha 0x7F, about half opaque, over gray 0x333333.
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean getTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastInfoHtml = savedInstanceState.getString(STATE_LAST_BAD7_HTML);
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info is pending when the dialog was showing or a lookup was in progress before
            // recreation.
            getTrackInfo = showingTrackInfo || (pendingItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Restores the title seen before recreation until a broadcast or refreshPlayback
                // replaces it.
                setTitleText(statusText);
            }
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsRefresh = false;
        // When the manager is already loading or expanding, no new request is made and only the
        // spinner is restored.
        final boolean expanding = Radio5673_PlaylistManager.isLoadingOrExpanding(this);
        if (!expanding) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio5673_track_types,
                    R.array.Radio5673_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Equals !getTrackInfo, since getTrackInfo already includes showingTrackInfo: a
                // pending track info request loads with a maximum age of 0 instead of one day.
                final boolean reExpand = !showingTrackInfo && !getTrackInfo;
                loadPlaylist(reExpand ? ONE_DAY_MILLISECS : 0);
            } else {
                // A playlist that cannot be expanded is built directly from the resource arrays
                // and shown at once, with no manager round trip.
                playlist = new PlaylistBuilder(this)
                        .setName(PLAYLIST_DIR)
                        .setTracks(
                                this,
                                R.array.Radio5673_track_files,
                                R.array.Radio5673_track_titles,
                                R.array.Radio5673_track_descriptions,
                                R.array.Radio5673_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateList(listView);
            }
        } else {
            // On a recreation the restored expandable flag and refresh-action flag are kept; only
            // a fresh start computes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio5673_track_types,
                        R.array.Radio5673_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio5673_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        EulaChecker.showEula(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The rotation at creation is recorded in lastRotation.
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the row's context menu: track info when the item exists, then the sound and share
     * actions that are enabled, with ringtone only on devices with telephony. Each entry stores
     * the list position as its item id and the action as its group id. Nothing is added for an
     * invalid index or without a playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem selectedItem = playlist.getItem(index);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                if (canSetRingtone()) {
                    menu.add(MENU_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(MENU_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the dialogs. The track info dialog's view is kept in trackInfoView so
     * onPrepareDialog can fill it and onSaveInstanceState can read its scroll. The progress dialog
     * for fetching info gets a cancel listener; other ids go to the default handler.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = DialogFactory.createDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearBusyOnClick(this))
                        .setOnCancelListener(new ClearBusyOnCancel(this))
                        .create();
                break;
            }
            case DIALOG_GET_TRACK_INFO: {
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                dialog.setOnCancelListener(new CancelLoadOnCancel(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Inflates the options menu. The share action provider gets a share intent only when
     * hasShareAction is set; otherwise the share item is removed. The refresh item is kept only
     * for expandable playlists, and a deferred spinner request is started once it exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (hasShareAction) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider provider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");

                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata task and drops the references to the service and the artwork
     * drawables after the default teardown.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();
        AudioService player = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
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
     * Plays the tapped row; a negative playlist index is ignored, and the default handling still
     * runs.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        int index = position + playlistOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Handles the options menu items. Items marked processed return true directly; the rest,
     * including the shuffle items, also go to ActionBarHelper and then to the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Class cls = audioService.getClass();
                    Intent intent = new Intent(audioService.getStopAction(), null, this, cls);
                    startService(intent);
                }
                processed = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding, so updateList can return to the
                // same row when the expanded playlist arrives.
                savePosition();
                expandPlaylist();
                processed = true;
                break;
            }
            case R.id.share:
                startActivity(buildShareIntent());
                processed = true;
                break;
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                // Repeat items count as handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null) {
                    final AudioService svc = audioService;
                }
                Toast.makeText(Radio5673.this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                processed = true;
                break;
            }
        }
        if (!processed && !ActionBarHelper.handleOptionsItem(this, item)) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saving here keeps the scroll and player state in preferences for the next updateList or
        // creation.
        savePosition();
        configChanging = false;
    }

    /**
     * Fills the dialogs before they show. For track info, each section's heading, line and text
     * are shown only for non-empty text, and a missing title shows the no-title string. For the
     * info request, a metadata task is started for the pending item, with separate paths for live
     * streams, assets and other items.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // The track info view is filled only while it is flagged as showing; otherwise it
                // keeps its earlier content.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // The runnable is posted on the scroll view's queue and runs after
                                // the current layout pass.
                                sv.post(new ScrollRunnable2(this, sv));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case DIALOG_GET_TRACK_INFO: {
                AudioItem item = pendingItem;
                if (item != null) {
                    final AudioItem fromItem = item;
                    if (item.getSource().isLiveStream()) {
                        // A stream URI equal to lastInfoHtml skips the network task and shows
                        // empty metadata, which clears the listener section.
                        if (isNewHtml(item.getUri())) {
                            pendingItem = item;
                            PlaybackListener2 loadListener = new PlaybackListener2(this,
                                    item);

                            MetadataTask4 task = new MetadataTask4(loadListener);
                            infoTask = task;
                            task.execute(item.getUri());
                        } else {
                            showMetadata(item, ShoutcastMetadata.empty());
                        }
                    } else {
                        pendingItem = fromItem;
                        MetadataCallback metadataCallback = new MetadataCallback(this, fromItem);
                        // Asset items are opened from the assets folder. Example: folder "a" and
                        // file "b.mp3" give "a/b.mp3"; an empty or null folder uses the file name
                        // alone.
                        if (fromItem.isAsset()) {
                            MetadataTask task = new MetadataTask(metadataCallback);
                            infoTask = task;
                            try {

                                String fileName = fromItem.getUri();
                                String playlistFolder = playlist != null ? playlist.getFolder() : PLAYLIST_DIR;
                                final String filePath;
                                if (playlistFolder != null && !"".equals(playlistFolder)) {
                                    filePath = playlistFolder + "/" + fileName;
                                } else {
                                    filePath = fileName;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(filePath);
                                task.execute(new AssetFileDescriptor[] {afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new ResetStateRunnable(this, item));
                                }
                            }
                        } else {
                            MetadataTask2 task = new MetadataTask2(metadataCallback);
                            infoTask = task;
                            task.execute(new String[] {fromItem.getUri()});
                        }
                    }
                } else if (handler != null) {
                    // Showing the request dialog without a pending item posts an error runnable
                    // instead of starting a task.
                    handler.post(new TrackInfoErrorRunnable(this));
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When returning to the screen with an expandable playlist, an EXPANDED status makes the
     * manager expand again, and a SAVED status reloads with a one-day maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio5673_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // The list state is applied once and then cleared, so later resumes keep the user's
            // current scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the screen state under the same keys onCreate reads back. The track info scroll
     * position is read from the dialog only while it is showing, and the pending item only when
     * set.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString(STATE_LAST_BAD7_HTML, lastInfoHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with its START action and player type 3, and the cache service, both
     * under one guard so a pending bind is not repeated. Each receiver is registered only while
     * its field is null, which onStop restores. refreshPlayback runs last.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playbackMode = PodcastPreferences.getPlaybackMode(this);
        if (!connected && !bindRequested) {
            bindRequested = true;
            Class cls = AudioService.class;
            Intent intent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this, cls);
            intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            // Register receiver and intent filter for playback broadcasts.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio5673$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            // Register receiver and intent filter for ringtone change.
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio5673$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            // Register receiver and intent filter for playlist manager broadcasts.
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio5673$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        refreshPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saved only when the manager is not already saving or expanding, so no second request
        // overlaps a running one.
        if (playlistExpandable && !Radio5673_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();

        }

        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

        // Unbinds after a connection was made or while a bind is still pending.
        if (connected || bindRequested) {
            // Both connections are unbound together because onStart binds them together.
            unbindService(audioConnection);
            unbindService(cacheConnection);
            connected = false;
            bindRequested = false;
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

        // Cleared views are looked up again on next use, since setTitleText and resetSeekBar
        // reload them lazily.
        titleView = null;
        seekBar = null;

        // Hides the spinner and clears any deferred request before the screen stops.
        hideProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }

}
