/*
 * Runs the radio track-list screen, a list activity whose rows come from a Playlist and whose
 * player controls drive AudioService through start intents and direct calls. onStart binds
 * AudioService and AudioCacheService and registers three receivers, and onStop undoes both, so the
 * package-private fields those receivers and the connection objects use (playlist, audioService,
 * cacheService, seekBar, currentTimeView, statusText, metadataPoller) are meant to be live between
 * those two calls. The playlist is either built straight from resource arrays or, when those
 * arrays call for expansion, loaded or expanded by Radio19136_PlaylistManager, which returns the
 * result through a static current playlist plus a broadcast. Track info follows a separate path: a
 * context-menu choice sets trackInfoItem, onPrepareDialog starts a metadata task, and showMetadata
 * hands the result back to the UI.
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
import android.content.res.AssetManager;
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

public class Radio19136 extends SherlockListActivity implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static boolean debugFlag = true;

    /**
     * URI that isDifferentTrack compares against: when a live stream's URI equals it,
     * onPrepareDialog skips the metadata fetch and shows empty metadata instead. It is volatile so
     * a write from another thread is seen here, and it survives recreation through the
     * LastBad7Html key.
     */
    volatile String lastBad7Html;
    /**
     * When set, the next updateList call that finds both a playlist and a bound service may start
     * track 0 and then clears the flag; onCreate resets it to false.
     */
    boolean syncPending;

    /**
     * Set true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean configChanging;
    /**
     * Whether the track resource arrays must be expanded by the playlist manager. It decides
     * between loading and building in onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * Records a request to show refresh progress made before the refresh menu item existed, so
     * onCreateOptionsMenu can replay it once the item is created.
     */
    private boolean progressWhenReady;
    private MenuItem refreshMenuItem;
    /**
     * Added to list positions to turn them into playlist indices, in list clicks and in both
     * context-menu callbacks.
     */
    private int indexOffset;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;
    /**
     * The trackInfo fields hold the text onPrepareDialog shows in the track-info dialog.
     * setTrackInfo fills them, and they are saved and restored with the instance state so a
     * recreated dialog shows the same content.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    String artUrl;
    private View trackInfoView;
    AudioItem trackInfoItem;
    /**
     * -1 means the theme has not been looked up yet; onCreate fills it in only while it still
     * holds that value.
     */
    int themeId = -1;
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no-track string, and it is saved across recreation.
     */
    String statusText;
    TextView currentTimeView;
    private TextView titleView;
    private ImageView albumArtView;
    private ImageButton playButton, pauseButton, stopButton;
    SeekBar seekBar;
    private Radio19136$AudioServiceReceiver audioServiceReceiver;
    private Radio19136$SetRingtoneReceiver setRingtoneReceiver;
    private Radio19136$PlaylistManagerReceiver playlistManagerReceiver;
    Playlist playlist;
    /**
     * Null while the audio service is unbound, so callers test it before use.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    boolean cacheBound;
    private PlaybackMode playerType = PlaybackMode.STREAM;
    private Toast toast = null;

    /**
     * bindRequested blocks onStart from binding a second time while a bind is pending, and onStop
     * unbinds when either flag is set and then resets both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Gates for the context-menu entries: ringtone, notification and alarm start off, and share
     * starts on.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Decides whether onCreateOptionsMenu attaches a ShareActionProvider or removes the share
     * item.
     */
    private boolean shareAvailable = false;


    boolean finishing = false;

    /**
     * The running metadata task, kept so onDestroy can cancel it and so showMetadata can drop it
     * once its result arrives.
     */
    TrackInfoTask2 trackInfoTask;
    TrackInfoTask infoLoader;
    private TrackCacheSyncTask2 loadTask;

    /**
     * Created while the activity is constructed, so its runnables run on the thread that created
     * the activity.
     */
    private final Handler handler = new Handler();

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DEFAULT_DIALOG_ID = 0;
    /**
     * Display rotation read in onCreate; it stays -1 if no display is returned.
     */
    private int rotation = -1;

    private static final int DIALOG_ID_TRACK_INFO = 2;
    private static final int GETTING_TRACK_INFO = 3;



    /**
     * Builds the share text for one item. The result is the item title, then its tag title, artist
     * and album in parentheses, then the URI when the item asks for it to be shared, all wrapped
     * in the listening_to string. Example: title "Morning Show", artist "Ann", no tag title and no
     * album gives "Morning Show (Ann)".
     */
    private String formatNowPlaying(AudioItem item) {

        String s = "";
        if (item != null) {

            String title, artist, album;

            s = item.getTitle();
            // The parenthesised details and the URI are added only when the item has a display
            // title; otherwise the code below falls back to the URI alone.
            if (s != null && s.length() > 0) {

                title = item.getTagTitle();
                artist = item.getArtist();
                album = item.getAlbum();
                boolean hasTitle, hasArtist, hasAlbum;

                hasTitle = title != null && title.length() > 0;
                hasArtist = artist != null && artist.length() > 0;
                hasAlbum = album != null && album.length() > 0;

                // Only non-empty parts appear, joined by ", " in the order tag title, artist,
                // album. With only an album present, the result is "(album)".
                if (hasTitle || hasArtist || hasAlbum) {

                    s += " (";
                    if (hasTitle) {
                        s += title;
                        if (hasArtist) {
                            s += ", " + artist;
                        }
                        if (hasAlbum) {
                            s += ", " + album;
                        }
                    } else if (hasArtist) {
                        s += artist;
                        if (hasAlbum) {
                            s += ", " + album;
                        }
                    } else if (hasAlbum) {
                        s += album;
                    }
                    s += ")";

                }

                // The URI follows after one space; the length check avoids a leading space.
                if (item.shouldShareUri()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += item.getUri();
                }

            } else {
                // no title, fall back to the item's path

                String path = item.getUri();
                if (path != null && path.length() > 0) {
                    s = item.getUri();
                } else {
                    s = "";
                }
            }
        }

        // A null item still returns the listening_to template, filled with an empty string.
        return this.getString(R.string.listening_to, s);

    }


    /**
     * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound. It
     * first checks that external storage is mounted, that a playlist exists, that the position is
     * valid, that the item is not a live stream and, for ringtones, that the device has telephony.
     * Each failed check shows a long toast instead. The service replies through
     * SetRingtoneReceiver. getRingtoneTypeName throws for any type other than the three
     * RingtoneManager types, so even the error toasts need a valid type.
     */
    private void setAsRingtone(int position, int type) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            if (playlist != null) {

                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {

                    // Live streams cannot become a sound for any type. A ringtone additionally
                    // needs a phone radio, as judged by hasTelephony.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG)
                                .show();
                        return;
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    // The item, the playlist's folder and the type travel as extras, so the
                    // service needs no access to this activity.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", type);

                    this.startService(intent);

                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
            }

        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Drives the blinking of the time display: the audio receiver starts it on Paused and stops it
     * on the other states.
     */
    ControlsHelper metadataPoller = new ControlsHelper(new BlinkRunnable(this));


    /**
     * Posted by updateNowPlaying with a one-second delay while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable(this);


    /**
     * The two connection objects own the binds made in onStart and released in onStop.
     */
    private ServiceConnection audioConnection = new PlaylistServiceConnection(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);



    /**
     * Asks the playlist manager to load the saved Radio19136_playlist.json, passing the maximum
     * age in milliseconds. onCreate passes 0 while track info is pending and 86,400,000 ms
     * otherwise, which is 24 × 60 × 60 × 1000, one day. The answer comes back as a PLAYLIST_LOADED
     * or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.action.LOAD", null, this,
                Radio19136_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio19136_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }


    /**
     * Points the list at the current playlist: the adapter is created on the first call and only
     * swapped onto the new playlist afterwards. The call then restores the scroll position saved
     * by savePosition and handles any pending sync. A null list skips all of it.
     */
    void updateList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_radio19136));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // These are the activity-private preferences, separate from the named AudioActivity
            // preferences that hold the playlist and repeat modes.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }


            // The flag stays set until both a playlist and a service are present. It then starts
            // track 0 when the service is idle and is cleared either way, so it acts at most once
            // per request.
            if (syncPending && playlist != null && audioService != null) {

                boolean bPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.isIdle() && !bPlaying)) {
                    playTrack(0);
                }
                syncPending = false;
            }
        }
    }

    /**
     * Called with a fetched result. Clearing the task and item first means onSaveInstanceState no
     * longer records a pending fetch. The UI work is posted to the handler so it runs on the
     * handler's thread whatever thread calls this.
     */
    void showMetadata(AudioItem item, ShoutcastMetadata md) {

        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new PrepareTrackRunnable(this, item, md));
        }
    }

    /**
     * Fills the track-info fields for the dialog. With real metadata, the title becomes the item
     * title, two line separators and the song title, and the SHOUTCAST block lists online status,
     * listeners, peak, maximum and bitrate on five lines. Example: item "Jazz Hour" with song
     * "Blue" gives "Jazz Hour", a blank line, then "Blue". Artist, album and year are always
     * emptied, so onPrepareDialog hides those sections.
     */
    void setTrackInfo(AudioItem item, ShoutcastMetadata md) {
        // The metadata is compared by reference with the shared empty instance, so only that exact
        // object counts as no metadata.
        if (md != null && md != ShoutcastMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (md.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + md.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value reads as online.
            trackInfoShoutcast = new StringBuilder()
                    .append(md.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(md.getCurrentListeners()), Integer.valueOf(md.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(md.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(md.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(md.getBitrate())))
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
     * Applies the mode to the screen's playlist and to the service's playlist, which can be a
     * different object, then stores the mode name under PLAYLIST_MODE, where getPlaylistMode reads
     * it first. commit writes synchronously. A null or empty toastText shows no toast, as the
     * options-menu path uses.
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
        // The preference file name is shared with getPlaylistMode and setRepeatMode, so all three
        // must keep the same name.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except that the service is told through setRepeatMode
     * rather than through its playlist. The mode name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }


    /**
     * Exactly one of play and pause is visible: pause only when playing is true and the service is
     * playing this playlist, play otherwise. Both buttons are looked up again if onStop or a fresh
     * layout left them null.
     */
    void updatePlayPauseButtons(boolean playing) {

        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps that URI to.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * A null URI counts as the same track, which makes onPrepareDialog show empty metadata without
     * fetching.
     */
    boolean isDifferentTrack(String uri) {

        if (uri != null) {
            return !uri.equals(lastBad7Html);
        } else {
            return false;
        }
    }

    /**
     * Starts playback of one playlist index. The call moves the playlist cursor, hands the
     * playlist to the service, turns off auto-resume and sends the play action with TRACK_INDEX,
     * binding first when not yet bound. It needs the list adapter that updateList installs,
     * because the item is read through getListAdapter.
     */
    void playTrack(int index1) {
        if (playlist != null) {
            playlist.setCurrentIndex(index1);
        }
        // The item is read only to confirm that the index has a row; the service receives the
        // index, not the item.
        AudioItem item = (AudioItem) getListAdapter().getItem(index1);
        if (item != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.prepare();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", index1);
            startService(intent);

            // Clearing titleView makes updateNowPlaying refresh the title from the service, since
            // it sets the title only when that view is null.
            titleView = null;
            // When unbound, the same play intent is used to bind, so the connection's setup runs
            // once the service is up.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }

        }
    }

    // Brings the service's playlist over to the given one, keeping the current track where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without both a service and a new playlist. When the service has no
        // playlist yet, the new one is handed over directly with no index search.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                // The comparison uses the field, which both callers in the playlist manager
                // receiver have just set to newPlaylist. When the service already holds that
                // playlist, the index search is skipped and only the player state is copied.
                if (!current.isSameAs(playlist)) {
                    // A service playlist with a different identity is left alone, and the new
                    // playlist is not handed over.
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackIndex = current.getCurrentIndex();
                    // The service's index is kept only if it still names the item the service is
                    // playing. Otherwise the item is found in the new playlist by value, then by
                    // URI. Example: the service is on index 3, but the reloaded list has that item
                    // at 5, so indexOf gives 5.
                    if (trackIndex == -1 || !AudioItem.isSameItem(current.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = newPlaylist.indexOf(item);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index that is still -1 or out of range leaves the new playlist's cursor
                    // where it was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copying the state lets rows and buttons drawn from the new playlist show playing
                // or paused correctly.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
        }
    }


    /**
     * One Toast instance is reused, so a quick run of mode changes replaces the text on screen
     * instead of queueing several toasts.
     */
    private void showToast(String text) {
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
     * The time view is looked up on demand because onCreate does not set it and receivers may call
     * this first.
     */
    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display label; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String ret;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                ret = this.getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ret = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                ret = this.getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return ret;
    }

    /**
     * statusText is updated even when the title view cannot be found, so saved state and the
     * receivers still see the latest text.
     */
    final void setTrackTitle(String s) {
        statusText = s;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(s);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four track resource arrays and
     * save it afterwards, and shows the refresh spinner until the EXPANDED or ERROR broadcast ends
     * it.
     */
    final void expandPlaylist() {

        Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio19136_PlaylistManager.class);

        PlaylistMode playlistMode = getPlaylistMode();

        // This local playlist shadows the field. The screen's playlist only changes when the
        // receiver takes the manager's result.
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist playlist = builder
                .setName("Radio19136/radio_playlist_167669_130378_19136")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(playlistMode)
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (playlist != null) {

            // The empty shell is published through the manager's static field before the service
            // starts, because the service fills that same object.
            Radio19136_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio19136_track_files);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio19136_track_titles);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio19136_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio19136_track_types);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
                    "Radio19136_playlist.json");
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            showRefreshing();

        } else {
            // When no shell can be built, the list is redrawn from whatever playlist the screen
            // already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * This screen plays no cached copies from the audio cache.
     */
    static boolean usesAudioCache() {
        return false;
    }

    /**
     * Resolves the playlist mode in this order: the saved preference, the screen's playlist, the
     * service, and finally SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // A stored name must match a PlaylistMode constant, because valueOf throws on anything
        // else.
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Records the first visible row and its top offset in pixels, which is negative when that row
     * is partly scrolled off. updateList's setSelectionFromTop then restores the same spot.
     * Example: row 7 pushed up by 20 px saves listIndex 7 and listTop -20.
     */
    private void savePosition() {

        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    // The player state and current track are stored only when a playlist exists;
                    // the list position is stored regardless.
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * False whenever the service is unbound or the screen has no playlist; otherwise true when
     * both refer to the same playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Assumes telephony when no TelephonyManager is returned, and reports false only for
     * PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int type = tm.getPhoneType();
            result = (type != TelephonyManager.PHONE_TYPE_NONE);
        }
        return result;
    }

    /**
     * Chooses share text in three steps. The first is the service's now-playing text plus a
     * shareable URI. The second is the playlist's current item run through formatNowPlaying. The
     * last falls back to the screen title inside the listening_to string.
     */
    private Intent createShareIntent() {
        String shareText = "";

        // The no-track placeholder is never shared as a title, though the URI can still be
        // appended without it.
        if (audioService != null && audioService.hasCurrentTrack()) {

            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            shareText = formatNowPlaying(item);
        }


        // Only an empty result reaches this fallback.
        if (shareText.length() == 0) {
            shareText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * If the menu has not been created yet, the request is remembered and onCreateOptionsMenu
     * replays it.
     */
    private void showRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also clears the deferred request, so a later menu creation will not start a spinner that is
     * no longer wanted.
     */
    final void hideRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Refreshes the title, time and buttons from the service, but only while it is playing this
     * playlist. A position of -1 shows "0:00". While playing, it schedules positionUpdater one
     * second later if the time view exists.
     */
    final void updateNowPlaying() {

        if (audioService != null && isPlayingThisPlaylist()) {

            if (audioService.hasCurrentTrack()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // Same formatting as the POSITION_CHANGED broadcast uses, so both update paths
                // show identical text.
                int p = audioService.getPosition();
                if (p != -1) {
                    setTimeText(TimeFormat.format(p));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }


    /**
     * The playlist is published through the manager's static field before the service starts,
     * because the service saves that object. The resulting PLAYLIST_SAVED broadcast is ignored.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.action.SAVE", null, this,
                Radio19136_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", "Radio19136_playlist.json");
        Radio19136_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The lifecycle helper runs before the default handling, which finishes the activity.
     */
    @Override
    public void onBackPressed() {

        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play, pause and stop go to the service. Previous and next go to
     * the service only while it plays this playlist; otherwise they move the local cursor. The two
     * indicator boxes toggle shuffle and cycle the repeat mode.
     */
    @Override
    public void onClick(View v) {

        if (v != null) {

            final int id = v.getId();

            if (id == R.id.play) {

                if (audioService != null) {

                    // The screen's playlist replaces whatever the service held, so Play always
                    // plays this list from its current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.prepare();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // The same player type value, 3, that onStart puts in its bind intent.
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
                    startService(intent);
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

                // When the service plays something else, only the highlighted row moves, and the
                // adapter is told so the highlight redraws.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {

                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (id == R.id.next) {

                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {

                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (id == R.id.indicator_shuffle_box) {

                // Any mode other than SEQUENTIAL counts as shuffled, so the toggle always switches
                // between the two.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat_box) {

                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. Without a
                // playlist the cycle starts from OFF, so the first tap sets ONE_TRACK.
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
     * The group id selects the action and the item id carries the row. An id of -1 and any unknown
     * group both fall through to the default handler.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        final int id = item.getItemId();
        boolean result = false;
        if (id != -1) {
            // Item ids are the list positions stored by onCreateContextMenu; adding indexOffset
            // turns them into playlist indices, the same shift onListItemClick makes.
            int position = id + indexOffset;
            final int groupId = item.getGroupId();
            switch (groupId) {
                case 1: // ringtone
                    if (ringtoneAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // notification sound
                    if (notificationAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // alarm sound
                    if (alarmAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareAllowed) {

                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String s = "";

                                s = formatNowPlaying(audioItem);
                                if (s.length() == 0) {
                                    s = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, s);

                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 14: // select
                    playTrack(position);
                    break;
                case 15: // play
                    playTrack(position);
                    break;
                case 16: // pause
                    // Pause and stop act only when the service is playing this playlist and the
                    // chosen row is its current track; otherwise nothing happens.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(position)) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(position)) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18: // mark as not played
                    // For the current track, the service's position is reset and the cached
                    // progress zeroed. For other rows, only the cached progress is zeroed, which
                    // needs the cache service. The list redraws only if something changed.
                    if (audioService != null && playlist != null) {
                        boolean marked = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            marked = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            marked = true;
                        }
                        if (marked) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 6: // track info
                    // Only sets the item and opens the progress dialog; onPrepareDialog for that
                    // dialog starts the actual fetch.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11: // download and play
                    // Live streams and items that are not cacheable are skipped. With the cache
                    // service bound it is called directly; otherwise a DOWNLOAD intent starts it,
                    // with AUTOPLAY true here and false for download-only.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12: // download only
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    // Cancelling needs the bound cache service; there is no intent fallback for
                    // it.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Deletion uses the bound cache service when it is available, otherwise a DELETE
                // intent with the item's URI.
                case 19: // delete
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Any recognised group returns true, even when its flag or a null check skipped the
            // action, so the menu stops looking for another handler.
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }



    /**
     * Builds the screen. It inflates the radio controls into their stub, wires the buttons,
     * applies the theme and restores saved track-info and title state. It then either starts
     * loading the playlist, builds it directly, or waits on a load the manager already has
     * running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);



        boolean startInfoTask = false;

        ViewStub playerStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (playerStub != null) {
            playerStub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1 keeps the stub's layout ids, so the lookups for play, pause and
            // track_title find the inflated views.
            playerStub.setInflatedId(-1);
            View v = playerStub.inflate();
            if (v == null) {
                playerStub.setVisibility(View.GONE);
            } else {

                TextView titleView = (TextView) v.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException only for a malformed string,
                        // in which case the layout's colour stays.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the layout's default color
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
            ActionBarHelper.setupHomeButton(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        // Long presses on rows open onCreateContextMenu.
        registerForContextMenu(list);

        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            // An ARGB colour whose alpha byte 0x7F, 127 of 255, lets the background show through
            // at about half opacity.
            frosting.setBackgroundColor(0x7F333333);
        }

        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");

            // A saved item means a track-info fetch was still running; startInfoTask then asks the
            // loader below for a fresh playlist with no maximum age.
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                startInfoTask = true;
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
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

        }

        // Any sync left from a previous instance is dropped.
        syncPending = false;
        // When the manager is already loading, as after a rotation, no second load starts; the
        // existing one finishes through the broadcasts.
        if (!Radio19136_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio19136_track_types,
                    R.array.Radio19136_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A maximum age of 0 is used while track info is shown or pending; otherwise a
                // saved playlist up to one day old is accepted.
                loadPlaylist(showingTrackInfo || startInfoTask ? 0L : 86400000L);
            } else {
                // Non-expandable arrays become the playlist straight away, with the saved playlist
                // mode and repeat off, and are shown at once.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio19136/radio_playlist_167669_130378_19136")
                        .setTracks(this,
                                R.array.Radio19136_track_files,
                                R.array.Radio19136_track_titles,
                                R.array.Radio19136_track_descriptions,
                                R.array.Radio19136_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateList(list);
            }
        } else {
            // Saved flags are trusted after recreation; only a fresh start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio19136_track_types,
                        R.array.Radio19136_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio19136_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout content = (LinearLayout) this.findViewById(R.id.contentLayout);
        ActivityLifecycleHelper.onCreate(this, content);

        EulaChecker.showEula(this);

        // The rotation is read but not stored anywhere else in this class.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

    }


    /**
     * Offers track info, the ringtone, notification and alarm entries, and share for a valid row.
     * The item id of each entry is the raw list position, which onContextItemSelected offsets
     * again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu is built only when the offset position is a valid index in the playlist.
        int position = info.position + indexOffset;

        if (playlist != null && playlist.isValidIndex(position)) {

            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The group ids here must match the cases in onContextItemSelected: 6 for track
                // info, 1 to 3 for the sound types, 4 for share.
                menu.add(6,
                        info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio, matching the check setAsRingtone makes.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1,
                        info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2,
                        info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3,
                        info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4,
                        info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }

    }



    /**
     * The Activity dialog framework creates each dialog once per id; onPrepareDialog then fills it
     * every time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {

            case DEFAULT_DIALOG_ID:
                dialog = DialogFactory.createDialog(this);
                break;

            case DIALOG_ID_TRACK_INFO:

                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
                        .setOnCancelListener(new DialogCancelListener2(this))
                        .create();
                break;

            // The indeterminate progress dialog stays up while the fetch runs, and cancelling it
            // runs DialogCancelTaskListener.
            case GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogCancelTaskListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }



    /**
     * Inflates the list menu, then the default menu, attaching or removing the share and refresh
     * items according to the flags.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets an intent built now, so it reflects the track playing when the
        // menu is created.
        if (shareAvailable) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshMenuItem is set here, which lets showRefreshing act on it later; a deferred
        // request is replayed immediately.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Cancels any metadata task, drops the service reference and releases the album-art drawables.
     */
    @Override
    protected void onDestroy() {

        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService audioService1 = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        // Clearing both drawables lets the images be released along with the activity.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * A row click plays that track; a negative index after the offset is ignored.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {

        int index = position + indexOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }


    /**
     * Options that return handled stop here. The shuffle items leave it false, so ActionBarHelper
     * and the default handler still see them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists.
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
            // This option only shows a toast and never moves the list.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is stored on every pause, so updateList can restore it after a reload.
     */
    @Override
    protected void onPause() {

        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePosition();
        configChanging = false;
    }

    /**
     * For the track-info dialog, each of the artist, album, year, SHOUTCAST and description
     * sections shows or hides its heading, line and text together, depending on whether its text
     * is non-empty. For the progress dialog, it starts the metadata task that matches the item's
     * source.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_ID_TRACK_INFO) {

            if (showingTrackInfo) {

                if (trackInfoView != null) {

                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or null title shows the placeholder, while the title row itself
                        // always stays visible.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Each section's three views are looked up fresh, and any of them may be
                    // missing from the layout.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView trackInfoText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setText(trackInfoArtist);
                            trackInfoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    trackInfoText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setText(trackInfoAlbum);
                            trackInfoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    trackInfoText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setText(trackInfoYear);
                            trackInfoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    trackInfoText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setText(trackInfoShoutcast);
                            trackInfoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    trackInfoText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setText(trackInfoDescription);
                            trackInfoText.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the text has been laid out;
                            // ScrollRunnable receives the scroll view.
                            ScrollView scr = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scr != null) {
                                scr.post(new ScrollRunnable(this, scr));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (trackInfoText != null) {
                            trackInfoText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO) {

            // Live streams, asset items and all other URIs each use their own task, and every task
            // records itself in trackInfoTask for cancelling.
            AudioItem item = trackInfoItem;
            if (item != null) {
                final boolean stream = item.getSource().isLiveStream();
                if (stream) {
                    // A live stream whose URI matches lastBad7Html skips fetching and shows empty
                    // metadata at once.
                    if (isDifferentTrack(item.getUri())) {
                        trackInfoItem = item;
                        TrackLoadListener listener = new TrackLoadListener(this, item);
                        MetadataTask4 loader = new MetadataTask4(listener);
                        trackInfoTask = loader;
                        loader.execute(item.getUri());
                    } else {
                        showMetadata(item, ShoutcastMetadata.empty());
                    }
                } else {
                    trackInfoItem = item;
                    TrackInfoListener listener = new TrackInfoListener(this, item);
                    // Asset items are opened from the app's assets as a file descriptor, which
                    // needs a path inside the assets rather than the item's bare URI.
                    if (item.isAsset()) {
                        MetadataTask loader = new MetadataTask(listener);
                        trackInfoTask = loader;
                        try {
                            String s1 = item.getUri();
                            // Without a playlist yet, the screen's own folder is used.
                            final String folder = playlist != null ? playlist.getFolder() : "Radio19136/radio_playlist_167669_130378_19136";

                            if (folder != null && !"".equals(folder)) {
                                String separator = "/";
                                // Example: folder "f" and URI "a.mp3" give the asset path
                                // "f/a.mp3". An empty folder leaves the URI unchanged.
                                s1 = folder + separator + s1;
                            }
                            AssetManager am = getAssets();
                            AssetFileDescriptor afd = am.openFd(s1);

                            loader.execute(afd);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending state is cleared and
                            // ShowTrackRunnable is posted with the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackRunnable(this, item));
                            }
                        }
                    } else {
                        // Items that are neither live streams nor assets are handed to this task
                        // by URI.
                        MetadataTask2 loader = new MetadataTask2(listener);
                        trackInfoTask = loader;
                        loader.execute(item.getUri());
                    }
                }
            } else {
                // With no item to describe, the error runnable is posted instead.
                if (handler != null) {
                    handler.post(new ShowTrackErrorRunnable(this));
                }
            }
        }
    }



    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When coming back from the stopped state with an expandable playlist, the manager's stored
     * status decides the next step. EXPANDED expands again, SAVED reloads with the one-day maximum
     * age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {

        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio19136_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is only stored here and applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");

    }

    /**
     * Applying the saved list state once and then clearing it keeps later resumes from jumping
     * back to it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Marks that a configuration change is in progress before the default value is returned.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {

        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here are the ones onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is saved only while the dialog is showing and its scroll view
        // exists.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services once, registers the three receivers if they are not already registered,
     * and refreshes the now-playing display.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlaybackMode(this);

        // Both binds happen together and are undone together in onStop, which unbinds whenever
        // either flag is set.
        if (!serviceBound && !bindRequested) {

            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
            // The cache service is bound with a plain intent and its own connection.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created only when its field is null, and onStop nulls the field, so the
        // receivers are registered and unregistered once per start and stop.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app167669.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio19136$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio19136$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio19136$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Binding completes asynchronously, so this only has an effect when a service reference is
        // already held.
        updateNowPlaying();

    }

    /**
     * Undoes onStart. It saves an expandable playlist unless a save is already running, cancels
     * the load task, unbinds both services, unregisters the receivers and drops the cached view
     * references.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Skipping the save while one is running avoids starting a second save of the same file.
        if (playlistExpandable && !Radio19136_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }


        // Both connections are unbound together, mirroring the paired binds in onStart.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Each receiver field is nulled after unregistering, so onStart creates and registers a
        // new one.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // These views are looked up again on demand, as setTrackTitle and the Stopped branch of
        // the audio receiver do.
        titleView = null;
        seekBar = null;

        hideRefreshing();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
