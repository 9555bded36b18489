/*
 * Lists the station's tracks and drives playback through the audio service, which it binds in
 * onStart and releases in onStop together with three broadcast receivers. Commands reach the
 * service as start intents, settings as direct calls on the bound instance, and the receivers
 * write state, position and playlist results back into this activity's package-visible fields and
 * views. The playlist is built straight from resource arrays or, when they need expansion, loaded
 * or expanded by the playlist manager service, which passes it back through its static current
 * playlist. The trackInfo fields hold what the info dialog shows across recreation.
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

public class Radio6567 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugFlag = true;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /**
     * Serves as the playlist's name and as the asset folder for track metadata when no playlist
     * exists.
     */
    private static final String PLAYLIST_ID = "Radio6567/radio_playlist_167669_130378_6567";
    /**
     * File the manager service loads from, saves to and names after expanding.
     */
    private static final String PLAYLIST_FILENAME = "Radio6567_playlist.json";
    private ImageView backgroundView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means the theme has not been looked up yet; onCreate resolves it once and the action bar
     * and share text reuse it.
     */
    int themeId = -1;
    /**
     * Refreshed from the podcast preferences on each onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    private Toast toast = null;
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * True while the audio service connection is held; together with bindPending it keeps onStart
     * from binding twice and tells onStop to unbind.
     */
    boolean serviceBound = false;
    /**
     * Set once a bind has been requested; onStart skips binding while it is set, and onStop
     * unbinds when it is set even if the connection never arrived.
     */
    private boolean bindPending = false;
    TextView timeCurrentView;
    /**
     * Feature switches for the context and options menus; with these initial values the context
     * menu offers Share but no sound items, and the options menu loses its share item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean cacheBound;
    SeekBar seekBar;
    /**
     * Last text passed to setTrackTitle; it survives recreation through the saved state, and the
     * receivers compare it with the no-track text.
     */
    String statusText;
    private boolean playlistExpandable;
    /**
     * When true, the next bindListAdapter starts track 0 if the service is idle or busy with
     * another playlist, then clears the flag.
     */
    boolean needsServiceSync;
    /**
     * List scroll state from the saved bundle, held until onResume applies it to the list view.
     */
    private Parcelable savedListState;
    /**
     * True between onRetainNonConfigurationInstance and the following onPause.
     */
    private boolean retainingConfig;
    TrackInfoTask2 track7Task;
    /**
     * Item whose track info is being fetched; onPrepareDialog reads it, and it is saved and
     * restored with the instance state.
     */
    AudioItem getting7TrackInfo;
    /**
     * Compared with a live stream's URI by isNewStatus; when they match, the metadata fetch is
     * skipped and empty metadata is shown.
     */
    volatile String lastBad7Html;
    /**
     * Cancelled and cleared in onStop when set.
     */
    private TrackInfoTask2 track5Task;
    /**
     * True while the track info dialog is meant to be on screen; it decides whether
     * onPrepareDialog fills the dialog and whether its scroll offset is saved.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog, saved with the instance state.
     */
    int trackInfoScrollY;
    TrackInfoTask backgroundLoader;
    /**
     * The playlist shown by the list; replaced when the manager service reports a loaded or
     * expanded playlist.
     */
    Playlist playlist;
    boolean trackInfoFlag = false;
    private Radio6567$AudioServiceReceiver audioServiceReceiver;
    private Radio6567$SetRingtoneReceiver ringtoneReceiver;
    private Radio6567$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Created with the activity, so posted runnables run on the thread that built it.
     */
    private final Handler handler = new Handler();
    /**
     * Makes the clock blink while playback is paused; showTimeDisplay stops the blinking.
     */
    ControlsHelper progressHandler = new ControlsHelper(new BlinkRunnable6(this));
    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable progressUpdater = new PlayerProgressTicker(this);
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Content view of the track info dialog, kept from onCreateDialog so onPrepareDialog and
     * onSaveInstanceState can reach its child views.
     */
    private View trackInfoView;
    /**
     * The refresh menu item, null until the options menu exists or when refresh is not offered.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps the refresh item; set when the playlist can be expanded.
     */
    private boolean refreshNeeded;
    /**
     * Set when the refresh spinner was requested before the refresh item existed;
     * onCreateOptionsMenu then shows it.
     */
    private boolean progressPending;
    /**
     * Added to list positions to form playlist indexes in the click and context menu handlers.
     */
    private int listOffset;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    private ServiceConnection audioConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection10(this);

    /**
     * Asks the playlist manager service to load the saved playlist file, passing how old a saved
     * copy may be; the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * the playlist manager receiver.
     */
    private void loadPlaylist(long maxAgeInMillis) {
        Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.action.LOAD",
                null, this, Radio6567_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list, creating the adapter the first time and afterwards
     * only swapping its playlist, so the adapter object is reused. A null list view makes the call
     * a no-op.
     */
    void bindListAdapter(ListView l) {
        if (l != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio6567));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position written by saveListPosition; with nothing saved both
            // values default to 0 and the list starts at the top row.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // For example listIndex 5 and listTop -30 put row 5 at the top, scrolled 30 pixels
                // past its top edge.
                int idx = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(idx, top);
            }
            if (needsServiceSync && (playlist != null) && (audioService != null)) {
                boolean same = playlist.isSameAs(audioService.getPlaylist());
                // Starts the first track when the service reports idle, or when it is active on a
                // different playlist; a service already on this playlist keeps playing. The flag
                // is cleared either way, so this runs once per request.
                if (audioService.isIdle() || (audioService.isActive() && !same)) {
                    playTrack(0);
                }
                needsServiceSync = false;
            }
        }
    }

    /**
     * Handles the on-screen controls. Play, pause and stop become start intents to the audio
     * service, so they do nothing until the service is bound; previous and next go to the service
     * only while it plays this playlist and otherwise just move the list's current track.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                // Pushes this playlist to the service before play so the track index in the intent
                // refers to it; a null playlist sends index 0.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // isPlaylistPlaying already proves audioService is non-null in this branch.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Without playback on this playlist only the playlist cursor moves, and the
                    // list is redrawn to mark it.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between sequential and shuffle, persisting the choice and announcing it
                // in a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; with no playlist the mode
                // counts as OFF, so the first tap selects ONE_TRACK.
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
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Clears the in-flight task and item markers, then posts the display work to the handler so it
     * runs after the current callback returns.
     */
    void showTrackInfoAsync(AudioItem item, ShoutcastMetadata shoutcastMetadata) {
        track7Task = null;
        getting7TrackInfo = null;
        if (handler != null) {
            handler.post(new TrackLoadRunnable(this, item, shoutcastMetadata));
        }
    }

    // Fills the track info fields shown by the track info dialog.
    void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
        // Uses reference comparison, so only the exact shared empty instance counts as no
        // metadata.
        if ((metadata != null) && (metadata != ShoutcastMetadata.empty())) {
            String separator = System.getProperty("line.separator");
            // A non-empty song title goes two line breaks below the item title: item title T and
            // song S give T, a blank line, then S.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the platform line separator: online or offline (any nonzero
            // status counts as online), current and unique listeners, peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank here, so onPrepareDialog hides those rows; the
        // description may be null, which hides its row too.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Starts the ringtone service to set the item at pos as the given sound type, after checks in
     * this order: external storage mounted, a playlist present, a valid index, not a live stream,
     * and a phone radio when a ringtone is requested. Each failed check shows a long toast
     * instead; the service's result comes back to the ringtone receiver.
     */
    private void setAsSound(int pos, int type) {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to labels and throws IllegalArgumentException for any
     * other value; setAsSound only receives the three constants, from onContextItemSelected.
     */
    private String getSoundTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        String message = "Invalid type: " + type;
        throw new IllegalArgumentException(message);
    }

    /**
     * Applies the mode to both the shown playlist and the service's playlist, which may be a
     * different object, and stores its name under PLAYLIST_MODE, the key getPlaylistMode reads
     * first. A null or empty message skips the toast, which the options menu relies on.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except the service is set directly rather than through its
     * playlist, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * The argument only allows the playing look: pause shows and play hides when it is true and
     * the service is on this playlist, otherwise play shows and pause hides. Buttons are looked up
     * lazily, so a layout without them is left alone.
     */
    void updatePlayPauseButtons(boolean stopButtonVisible) {
        boolean isPlaying = stopButtonVisible && isPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a downloaded copy of the given item.
    boolean isCached(String uri) {
        // Null or empty URIs and an unbound cache service give false without touching the file
        // system.
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * True for any non-null value that differs from lastBad7Html; null is never new.
     */
    boolean isNewStatus(String status) {
        return (status != null) && !status.equals(lastBad7Html);
    }

    /**
     * Plays the track at position: marks it current, pushes the playlist to the service and sends
     * a play intent with the index. A list adapter must exist, since the item is read through it;
     * the index is set even when no service is bound.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.prepare();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app167669.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes updateNowPlaying look it up again and write the
            // new title.
            trackTitleView = null;
            // When not yet bound, binds with the same play intent and sets bindPending so onStart
            // won't bind again; when bound, the display refreshes at once.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Moves the service onto the given playlist, keeping its current track and state where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a bound service or a new playlist; a service with no playlist
        // just receives the new one.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepare();
                // When the service is on the activity's current playlist its index is kept;
                // otherwise the service must be on a playlist equal to newPlaylist, or the method
                // returns and leaves the service untouched.
                if (!oldPlaylist.isSameAs(playlist)) {
                    if (!oldPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int idx = oldPlaylist.getCurrentIndex();
                    // The old index is kept only if it still points at the service's current item;
                    // otherwise the item is looked up in the new playlist, first as an item and
                    // then by URI, giving -1 when not found. For example old index 3 on a
                    // different item, found at 5 by URI, gives 5.
                    if ((idx == -1) || !AudioItem.isSameItem(oldPlaylist.getItem(idx), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            idx = newPlaylist.indexOf(currentItem);
                            if (idx == -1) {
                                idx = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            idx = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(idx)) {
                        newPlaylist.setCurrentIndex(idx);
                    }
                }
                // The new playlist takes over the service's player state so its rows reflect
                // playback.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
        }
    }

    /**
     * Brings the title, clock and buttons up to date from the service, only while it plays this
     * playlist. The title is written only when the title view cache is null, which playTrack and
     * onStop arrange.
     */
    final void updateNowPlaying() {
        if ((audioService != null) && isPlaylistPlaying()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                // A position of -1 means none is known and shows 0:00.
                if (pos != -1) {
                    setTimeText(TimeFormat.format(pos));
                } else {
                    setTimeText("0:00");
                }
                // While playing, schedules the progress ticker one second later, which needs the
                // clock view to have been found already.
                if (audioService.isPlaying() && (timeCurrentView != null)) {
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Reuses one Toast, changing its text before each show; null or empty messages are ignored.
     */
    private void showToast(String toastMessage) {
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Looks the clock view up on first use and keeps it; without that view in the layout the call
     * does nothing.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is updated even when the title view is missing, so the saved state and the
     * receiver checks still see the latest title.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Stops the pause blinking and makes the clock visible; does nothing until setTimeText or
     * updateNowPlaying has found the clock view.
     */
    void showTimeDisplay() {
        if ((progressHandler != null) && (timeCurrentView != null)) {
            progressHandler.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zeros the seek bar, looking it up on first use, and resets the clock to 0:00.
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
     * Counterpart of showTimeDisplay; the blinking continues until that is called.
     */
    void pauseTimeDisplay() {
        if (progressHandler != null) {
            progressHandler.startBlinking();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the shared lifecycle helper before the default back handling.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Starts a rebuild of the playlist from the track resource arrays. An empty playlist carrying
     * name, source, modes and owner is handed to the manager service through its static current
     * playlist; the service expands it, saves it and broadcasts PLAYLIST_EXPANDED, which the
     * playlist manager receiver applies.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Radio6567_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        // This local shadows the playlist field, so the shown playlist stays unchanged until the
        // expanded one arrives.
        Playlist playlist = builder
                .setName(PLAYLIST_ID)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(Radio6567.this.getClass().getName())
                .build();
        if (playlist != null) {
            Radio6567_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio6567_track_files);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio6567_track_titles);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio6567_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio6567_track_types);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // If the options menu isn't built yet, the spinner is deferred through
            // progressPending.
            showRefreshProgress();
        } else {
            // When no playlist can be built, the list is rebound to whatever playlist the field
            // already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * This screen plays no cached copies from the audio cache.
     */
    static boolean usesAudioCache() {
        return false;
    }

    final PlaylistMode getPlaylistMode() {
        // A stored name wins; valueOf throws if the stored text is not a PlaylistMode name.
        String saved = getSharedPreferences("com.mivorio.dev130378.app167669.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = saved != null ? PlaylistMode.valueOf(saved) : null;
        // Without a stored choice, the shown playlist decides, then the service, then SEQUENTIAL.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // Item ids are the raw list positions set in onCreateContextMenu, and -1 means no item;
        // the group id picks the action.
        int itemId = menuItem.getItemId();
        boolean processed = (itemId != -1);
        if (processed) {
            // listOffset is added back here because onCreateContextMenu stored the raw position.
            int pos = listOffset + itemId;
            int groupId = menuItem.getGroupId();
            switch (groupId) {
                case 1:        // Set as Ringtone
                    // Each sound action is also gated by its feature switch, so a disabled item
                    // does nothing even if selected.
                    if (ringtoneEnabled) {
                        setAsSound(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:        // Set as Notification Sound
                    if (notificationEnabled) {
                        setAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:        // Set as Alarm Sound
                    if (alarmEnabled) {
                        setAsSound(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:        // Share...
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(pos);
                            if (item != null) {
                                // buildNowPlayingText wraps the track in the listening-to text;
                                // only an empty result falls back to the screen title.
                                String text = buildNowPlayingText(item);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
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
                case 6: {    // Track Info
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            item.getSource().isLiveStream();
                            getting7TrackInfo = item;
                            // Showing the progress dialog triggers onPrepareDialog, which starts
                            // the fetch for getting7TrackInfo.
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                case 11:        // Download and Play
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        // Only cacheable, non-live items are downloaded. A bound cache service is
                        // called directly; otherwise a DOWNLOAD intent starts the cache service,
                        // with AUTOPLAY true for this action.
                        if ((item != null) && item.isCacheable() && !item.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item.getUri(), false, true);
                            } else {
                                Intent dlIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                dlIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", item.getUri());
                                dlIntent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", true);
                                startService(dlIntent);
                            }
                        }
                    }
                    break;
                case 12:        // Download
                    // Same as Download and Play, but with autoplay false.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if ((item != null) && item.isCacheable() && !item.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item.getUri(), false, false);
                            } else {
                                Intent dlIntent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                dlIntent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", item.getUri());
                                dlIntent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
                                startService(dlIntent);
                            }
                        }
                    }
                    break;
                case 13:        // Cancel download
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            cacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both just play the track at pos.
                case 14:
                    playTrack(pos);
                    break;
                case 15:
                    playTrack(pos);
                    break;
                case 16: {
                    // Pause and stop act only when pos is the current track of the playlist the
                    // service holds, so another row's menu cannot pause or stop the track playing.
                    boolean selectable = (audioService != null) && (playlist != null)
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(pos);
                    if (selectable) {
                        audioService.prepare();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 17: {
                    boolean selectable = (audioService != null) && (playlist != null)
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(pos);
                    if (selectable) {
                        audioService.prepare();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                // Rewinds: when pos is the service's current track, the service position is reset
                // too; in both cases the cache's stored progress for that URI is set to 0 when the
                // cache service is bound, and the list is redrawn only if something changed.
                case 18: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean selectable = playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(pos);
                        boolean changed = false;
                        if (selectable) {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(pos), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(pos), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {    // Remove from cache
                    // Removes the cached copy through the bound service, or through a DELETE
                    // intent when not bound.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(item.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app167669.AudioCache.action.DELETE",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                    // Unknown groups fall through to the default handling.
                    processed = false;
                    break;
            }
        }
        return processed || super.onContextItemSelected(menuItem);
    }

    /**
     * Builds the screen and decides how the playlist appears: built at once from resource arrays,
     * loaded from the manager's saved file, or left to a manager operation already running. Saved
     * instance state restores the track info fields and the title before the playlist is chosen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Inflates the radio control panel into the stub; a failed inflation hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        // Play, pause and stop all route to onClick.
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
            themeId = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(2134061875);
        }
        // Keys read here must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            getting7TrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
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
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Auto-start through bindListAdapter is off for this creation.
        needsServiceSync = false;
        // Only starts playlist work when the manager is neither loading nor expanding; otherwise
        // its pending broadcast delivers the playlist.
        if (!Radio6567_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio6567_track_types, R.array.Radio6567_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // 24*60*60*1000 is 86,400,000 ms, one day, as the allowed age of the saved copy;
                // with a track info dialog showing or a fetch in progress, 0 is passed instead.
                long maxAge = !showingTrackInfo && (getting7TrackInfo == null)
                        ? 24 * 60 * 60 * 1000 : 0;
                loadPlaylist(maxAge);
            } else {
                // A playlist that needs no expansion is built straight from the four resource
                // arrays and shown at once.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder
                        .setName(PLAYLIST_ID)
                        .setTracks(this,
                                R.array.Radio6567_track_files,
                                R.array.Radio6567_track_titles,
                                R.array.Radio6567_track_descriptions,
                                R.array.Radio6567_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(Radio6567.this.getClass().getName())
                        .build();
                bindListAdapter(listView);
            }
        } else {
            // On a fresh start, recomputes whether the refresh action applies; after recreation
            // the saved flags are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio6567_track_types, R.array.Radio6567_track_files);
                refreshNeeded = playlistExpandable;
            }
            // Reshows the spinner for an expansion still running.
            if (Radio6567_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityLifecycleHelper.onCreate(this, contentLayout);
        EulaChecker.showEula(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds share text for an item: its title, then any album, artist and year in parentheses
     * separated by commas, then the URI when the item allows sharing it. Title T, artist R and
     * year Y with no album give T (R, Y). An item without a title uses its URI, a null item an
     * empty string, and the result is always wrapped in the listening-to text.
     */
    private String buildNowPlayingText(AudioItem item) {
        String trackDesc;
        if (item != null) {
            trackDesc = item.getTitle();
            if ((trackDesc != null) && (trackDesc.length() > 0)) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    trackDesc += " (";
                    if (hasAlbum) {
                        trackDesc += album;
                        if (hasArtist) {
                            trackDesc += ", " + artist;
                        }
                        if (hasYear) {
                            trackDesc += ", " + year;
                        }
                    } else if (hasArtist) {
                        trackDesc += artist;
                        if (hasYear) {
                            trackDesc += ", " + year;
                        }
                    } else if (hasYear) {
                        trackDesc += year;
                    }
                    trackDesc += ")";
                }
                if (item.shouldShareUri()) {
                    trackDesc += (trackDesc.length() > 0) ? " " : "";
                    trackDesc += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    trackDesc = item.getUri();
                } else {
                    trackDesc = "";
                }
            }
        } else {
            trackDesc = "";
        }
        return getString(R.string.listening_to, trackDesc);
    }

    /**
     * Builds the share intent. The service's now-playing text is used when it has a current track
     * and the text is neither empty nor the no-track text, followed by the item's URI if
     * shareable; otherwise the playlist's current item is described through buildNowPlayingText.
     * Empty text falls back to listening to the screen title.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0)
                    && !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.shouldShareUri()) {
                nowPlaying += (nowPlaying.length() > 0) ? " " : "";
                nowPlaying += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    /**
     * Adds actions for the pressed row; each menu item id is the raw list position, and
     * onContextItemSelected adds listOffset again. Track info appears only for a real item, the
     * ringtone entry also needs a phone radio, and nothing is added for an out-of-range index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int idx = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(idx)) {
            AudioItem item = playlist.getItem(idx);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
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

    /**
     * True when the device reports a phone type other than none; a missing telephony service also
     * counts as true.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Creates each managed dialog once; onPrepareDialog fills it every time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ERROR:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog and
                // onSaveInstanceState read its children.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new PlayerDialogClickListener(this));
                builder.setOnCancelListener(new PlayerDialogCancelListener(this));
                dialog = builder.create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                // Indeterminate spinner shown while metadata loads; cancelling it goes to the
                // load-task cancel listener.
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new PlayerLoadTaskCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu, then the default menu. The share item keeps a share action provider
     * only when shareProviderEnabled is set, and the refresh item stays only when refreshNeeded; a
     * spinner requested earlier through progressPending is shown here once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // After the helper and default teardown, cancels any running metadata task and drops the
        // service and background image references.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (track7Task != null) {
            track7Task.cancel(true);
            track7Task = null;
        }
        getting7TrackInfo = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, final View v, final int position, final long id) {
        // Converts the list position to a playlist index; negative results are ignored.
        int idx = position + listOffset;
        if (idx >= 0) {
            playTrack(idx);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        // Options handled here return true to stop further dispatch; the shuffle entries set the
        // mode silently but return false, so the action bar helper and the default handler still
        // see them. The repeat entries count as handled only when a playlist exists.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                processed = true;
                break;
            case R.id.refresh:
                // The list position is saved before the rebuild so bindListAdapter can restore it
                // afterwards.
                saveListPosition();
                expandPlaylist();
                processed = true;
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                processed = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                processed = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                processed = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
        }
        return processed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saves the list position and current track each time the activity leaves the foreground,
        // and ends the retained-configuration window.
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills the managed dialogs each time they are shown: the info dialog from the trackInfo
     * fields, and the progress dialog by starting the background metadata fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The info dialog is filled only while showingTrackInfo is set and its view exists.
        if (id == DIALOG_TRACK_INFO) {
            if (!showingTrackInfo) return;
            if (trackInfoView == null) return;
            TextView trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (trackInfoTextView != null) {
                // A missing or empty title shows the no-title text.
                if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                    trackInfoTextView.setText(trackInfoTitle);
                } else {
                    trackInfoTextView.setText(getString(R.string.track_has_no_title));
                }
            }
            // Each optional section has a heading, a divider line and a text view, all shown when
            // its field is non-empty and all hidden otherwise; the artist, album, year, Shoutcast
            // and description blocks repeat this pattern.
            View nameHeading = trackInfoView.findViewById(R.id.artist_heading);
            View nameLine = trackInfoView.findViewById(R.id.artist_line);
            trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                if (nameHeading != null) {
                    nameHeading.setVisibility(View.VISIBLE);
                }
                if (nameLine != null) {
                    nameLine.setVisibility(View.VISIBLE);
                }
                if (trackInfoTextView != null) {
                    trackInfoTextView.setText(trackInfoArtist);
                    trackInfoTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (nameHeading != null) {
                    nameHeading.setVisibility(View.GONE);
                }
                if (nameLine != null) {
                    nameLine.setVisibility(View.GONE);
                }
                if (trackInfoTextView != null) {
                    trackInfoTextView.setVisibility(View.GONE);
                }
            }
            nameHeading = trackInfoView.findViewById(R.id.album_heading);
            nameLine = trackInfoView.findViewById(R.id.album_line);
            trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                if (nameHeading != null) {
                    nameHeading.setVisibility(View.VISIBLE);
                }
                if (nameLine != null) {
                    nameLine.setVisibility(View.VISIBLE);
                }
                if (trackInfoTextView != null) {
                    trackInfoTextView.setText(trackInfoAlbum);
                    trackInfoTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (nameHeading != null) {
                    nameHeading.setVisibility(View.GONE);
                }
                if (nameLine != null) {
                    nameLine.setVisibility(View.GONE);
                }
                if (trackInfoTextView != null) {
                    trackInfoTextView.setVisibility(View.GONE);
                }
            }
            nameHeading = trackInfoView.findViewById(R.id.year_heading);
            nameLine = trackInfoView.findViewById(R.id.year_line);
            trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                if (nameHeading != null) {
                    nameHeading.setVisibility(View.VISIBLE);
                }
                if (nameLine != null) {
                    nameLine.setVisibility(View.VISIBLE);
                }
                if (trackInfoTextView != null) {
                    trackInfoTextView.setText(trackInfoYear);
                    trackInfoTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (nameHeading != null) {
                    nameHeading.setVisibility(View.GONE);
                }
                if (nameLine != null) {
                    nameLine.setVisibility(View.GONE);
                }
                if (trackInfoTextView != null) {
                    trackInfoTextView.setVisibility(View.GONE);
                }
            }
            nameHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            nameLine = trackInfoView.findViewById(R.id.shoutcast_line);
            trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                if (nameHeading != null) {
                    nameHeading.setVisibility(View.VISIBLE);
                }
                if (nameLine != null) {
                    nameLine.setVisibility(View.VISIBLE);
                }
                if (trackInfoTextView != null) {
                    trackInfoTextView.setText(trackInfoShoutcast);
                    trackInfoTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (nameHeading != null) {
                    nameHeading.setVisibility(View.GONE);
                }
                if (nameLine != null) {
                    nameLine.setVisibility(View.GONE);
                }
                if (trackInfoTextView != null) {
                    trackInfoTextView.setVisibility(View.GONE);
                }
            }
            nameHeading = trackInfoView.findViewById(R.id.description_heading);
            nameLine = trackInfoView.findViewById(R.id.description_line);
            trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                if (nameHeading != null) {
                    nameHeading.setVisibility(View.VISIBLE);
                }
                if (nameLine != null) {
                    nameLine.setVisibility(View.VISIBLE);
                }
                if (trackInfoTextView != null) {
                    trackInfoTextView.setText(trackInfoDescription);
                    trackInfoTextView.setVisibility(View.VISIBLE);
                    ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (sv != null) {
                        // The scroll restore is posted so it runs after this call returns, on a
                        // later pass of the message queue.
                        sv.post(new PlayerScrollToPositionRunnable(this, sv));
                    }
                }
            } else {
                if (nameHeading != null) {
                    nameHeading.setVisibility(View.GONE);
                }
                if (nameLine != null) {
                    nameLine.setVisibility(View.GONE);
                }
                if (trackInfoTextView != null) {
                    trackInfoTextView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starts the background fetch for the item stored by onContextItemSelected; with none
            // stored, an error toast is posted instead.
            AudioItem item = getting7TrackInfo;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    // A live stream's metadata is fetched only when its URI differs from
                    // lastBad7Html; otherwise empty metadata goes straight to the info display.
                    if (isNewStatus(item.getUri())) {
                        getting7TrackInfo = item;
                        PlayerTrackEventHandler eventHandler = new PlayerTrackEventHandler(this, item);
                        MetadataTask4 streamTask = new MetadataTask4(eventHandler);
                        track7Task = streamTask;
                        streamTask.execute(item.getUri());
                    } else {
                        showTrackInfoAsync(item, ShoutcastMetadata.empty());
                    }
                } else {
                    getting7TrackInfo = item;
                    PlayerTrackInfoCallback trackInfoCallback = new PlayerTrackInfoCallback(this, item);
                    // Bundled assets are opened as file descriptors under the playlist folder;
                    // other items go to the file task by URI.
                    if (item.isAsset()) {
                        MetadataTask assetTask = new MetadataTask(trackInfoCallback);
                        track7Task = assetTask;
                        try {
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : PLAYLIST_ID;
                            // Folder F and file a.mp3 give F/a.mp3; a null or empty folder leaves
                            // just a.mp3, and with no playlist PLAYLIST_ID serves as the folder.
                            String path = ((folder != null) && !"".equals(folder)) ? folder + "/" + fileName : fileName;
                            assetTask.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            track7Task = null;
                            getting7TrackInfo = null;
                            if (handler != null) {
                                handler.post(new PlayerShowTrackDialogTask(this, item));
                            }
                        }
                    } else {
                        MetadataTask2 fileTask = new MetadataTask2(trackInfoCallback);
                        track7Task = fileTask;
                        fileTask.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new PlayerTrackInfoErrorToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Turns the refresh item into a progress spinner; before the menu exists it only records the
     * request in progressPending.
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
     * Restores the refresh icon and cancels any deferred spinner request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * On return from the background, an expandable playlist is refreshed by the manager's last
     * status: EXPANDED repeats the expansion, SAVED reloads a copy up to one day old, and any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio6567_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held and applied to the list view in onResume.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration-change restart; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the list scroll state and keeps it in savedListState as well.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (getting7TrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", getting7TrackInfo);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while the info dialog is meant to be showing;
        // otherwise no offset is written.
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services once per start, registers the three receivers that mirror
     * service and manager events, then refreshes the now-playing display. Each receiver field is
     * null only while unregistered, which keeps registrations from doubling.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlaybackMode(this);
        // Skipped while a bind is pending or held, so repeated starts don't bind twice; both
        // services are bound together and onStop releases both.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev130378.app167669.audio.action.START", null, this,
                    AudioService.class);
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
            audioServiceReceiver = new Radio6567$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio6567$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio6567$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Runs after the receivers are registered, so the screen shows the service's state at once
        // instead of waiting for the next broadcast.
        updateNowPlaying();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the metadata task, unbinds both services, unregisters the receivers and
     * clears view caches.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio6567_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (track5Task != null) {
            track5Task.cancel(true);
            track5Task = null;
        }
        // Both connections are released together and both flags cleared, so the next onStart binds
        // again.
        if (serviceBound || bindPending) {
            unbindService(audioConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            bindPending = false;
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
        // Dropping the cached views makes setTrackTitle, resetSeekBar and updateNowPlaying look
        // them up again after a restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * True when the service holds a playlist equal to the shown one by isSameAs; it says nothing
     * about whether audio is actually playing.
     */
    final boolean isPlaylistPlaying() {
        return (audioService != null)
                && (playlist != null)
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Stores the first visible row and its top offset under listIndex and listTop for
     * bindListAdapter, plus the playlist's player state and current track. A first row scrolled 30
     * pixels out of view stores top -30; with no child view the offset is 0.
     */
    private void saveListPosition() {
        int ndx = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", ndx);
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
     * Passes the shown playlist to the manager through its static current playlist, then asks it
     * to save to the playlist file; the PLAYLIST_SAVED broadcast that follows needs no action.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.action.SAVE",
                null, this, Radio6567_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio6567_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
}
