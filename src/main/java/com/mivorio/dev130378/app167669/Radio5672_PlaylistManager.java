/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a playlist file and rejects it
 * when it is older than a maximum age, EXPAND builds a new playlist from the current one plus four
 * string-array resources, and SAVE writes the current playlist to a file. The resulting playlist
 * is held in a static field read through getCurrentPlaylist, and outcomes are announced by
 * broadcasts carrying the filename, the playlist id or the status name. Status changes all pass
 * through setStatus, which persists them so readStatus and the is* helpers can report progress to
 * other components. CANCEL is acted on in onStartCommand on the main thread, flagging the service
 * and the active PlaylistFile or PlaylistExpander so running work can stop.
 */
package com.mivorio.dev130378.app167669;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio5672_PlaylistManager extends IntentService {
    /**
     * Accepted actions; CANCEL is acted on in onStartCommand, while LOAD, EXPAND and SAVE are
     * processed one at a time in onHandleIntent.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.action.CANCEL";
    public static final String ACTION_SAVE = "com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.action.SAVE";
    /**
     * Result broadcasts, all with CATEGORY_DEFAULT; LOADED and SAVED carry the filename, EXPANDED
     * the new playlist id, and NOT_LOADED and ERROR also the status name.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.ERROR";
    /**
     * SharedPreferences file in which setStatus keeps the status under "STATUS", letting
     * readStatus work without the running service.
     */
    public static final String PREFERENCES = "com.mivorio.dev130378.app167669.Radio5672.PlaylistManager";
    /**
     * Extra keys shared by request intents and broadcasts; they contain no service-specific
     * segment, unlike the action names.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile; a new
     * instance starts at UNKNOWN while the persisted copy keeps the last value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL on the main thread and never cleared, so later LOAD and EXPAND requests in
     * this instance take their cancelled branches; an EXPAND with no current playlist still
     * reports ERROR_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Store of the latest load or save, held in a field so a cancel or onDestroy can set its state
     * mid-operation.
     */
    private volatile PlaylistFile playlistStore;
    /**
     * Expander of the latest EXPAND; it remains after the build and is also checked by the LOAD
     * cancellation test.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Static, so the playlist outlives the service instance and is shared with callers; LOAD and
     * EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist;

    public Radio5672_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Radio5672_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called on the main thread before the intent is queued, so a CANCEL reaches running work
     * instead of waiting behind it. stopSelf with no start id stops the service even with intents
     * still queued; the CANCEL intent still goes to super and, if handled, hits the empty branch
     * of onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the worker thread, one queued intent at a time, so the three actions never overlap
     * within an instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before any file work, so isLoading is true while the file
                // is read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty filename skips loading and reports ERROR_LOADING; the error
                // broadcast omits the filename when it is null.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation takes priority: the service flag, the store's state and any
                    // expander left from an earlier EXPAND are checked, and a playlist just read
                    // is dropped without becoming current.
                    if (cancelled || ((playlistStore != null && playlistStore.isCancelled()) || ((playlistExpander != null && playlistExpander.isCancelled())))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is made current before the broadcast, so a receiver
                            // calling getCurrentPlaylist gets it; the status stays FRESH from
                            // loadPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status name gives the reason: STALE, NOT_FOUND or ERROR_LOADING from
                        // loadPlaylist, or still LOADING when the store failed without throwing.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Local snapshot, so a setCurrentPlaylist call during the build does not change
                // the playlist being expanded.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    boolean saveAfterExpanding = false;
                    String currentPlaylistId = sourcePlaylist.getId();
                    Playlist expandedPlaylist = null;
					// Each resource id defaults to 0, which is not a valid resource id;
					// getStringArray then throws Resources.NotFoundException, uncaught here, so
					// EXPAND requests must supply all four ids.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test and the flag is still read; if it is set,
                    // savePlaylist rejects the null name and reports ERROR_SAVING after EXPANDED.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // Covers a CANCEL received at any earlier point in this instance's life;
                    // nothing is built then.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Placed in the field before building, so a CANCEL or onDestroy
                            // arriving mid-build can cancel it.
                            playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expandedPlaylist = playlistExpander
                                        .setOwner(sourcePlaylist.getOwner())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancelled before building; already reported above.
                    } else if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the source as current before the
                            // broadcast, which carries only its id.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save follows the EXPANDED broadcast, so receivers see EXPANDED and
                        // then SAVED or ERROR, and the status moves past EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // No current playlist, so the error broadcast holds only the status name.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // A save in progress is left unflagged, so a stop during SAVING does not tell the write to
        // stop; a pending or running load is flagged via its state field.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    playlistStore.state = TaskState.CANCELLED;
                }
            }
        }
        // The expander is cancelled only while pending or running; super.onDestroy then quits the
        // worker looper, dropping queued intents.
        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * commit writes synchronously, so the stored value is current before any broadcast that
     * follows on this thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Attempts to load a playlist. A new {@link PlaylistFile} instance
     * is used internally so that the load method can be cancelled while loading through use of
     * {@link PlaylistFile#state}.
     * @param filename The filename of the playlist.
     * @param maxAgeMillis Used only to determine if the playlist is stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // A playlist comes back only for a fresh file; otherwise the status set here, or LOADING
        // left as is when the store reports cancelled or failed, tells which case occurred.
        Playlist playlist = null;
        // Assigned to the field before load, so onStartCommand can mark it cancelled during the
        // load.
        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                // The time is taken before loading, so the load's duration does not add to the
                // age.
                long currentTimeMillis = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long age = currentTimeMillis - playlistStore.timestamp;
                    // With maxAgeMillis 86400000 and a timestamp 90000000 ms in the past, age is
                    // 90000000 and the file is STALE. A negative age from a future timestamp is
                    // also stale, and a maxAgeMillis of 0 or less disables the check.
                    if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch comes before the IOException one because FileNotFoundException is its
                // subclass, so a missing file gives NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // The playlist must be non-null and the filename non-empty; otherwise nothing is written
        // and ERROR_SAVING is broadcast, with the filename when it is not null.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new store replaces the field, so onDestroy sees the store handling this save.
            playlistStore = new PlaylistFile(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The status extra is the name last given to setStatus, so callers set the error status first;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the playlist the next EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the persisted status, so it works from any component even with the service stopped;
     * the value is whatever setStatus wrote last, such as SAVED after a completed save.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        // The stored name must match a PlaylistStatus constant, as valueOf throws
        // IllegalArgumentException otherwise. With nothing stored the result is UNKNOWN.
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            String statusName = sharedPreferences.getString("STATUS", status.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as saving, as an EXPAND can end in a save when its intent requests
     * one.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
}
