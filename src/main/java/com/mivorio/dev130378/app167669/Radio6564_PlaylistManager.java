/*
 * Runs playlist load, expand and save requests one at a time on a worker thread, choosing the work
 * from each intent's action and reporting the outcome of every load, expand and save as a
 * broadcast. A load reads a named file and accepts it only when its saved timestamp is within a
 * staleness limit. An expand builds a new playlist from four string-array resources plus the
 * current playlist's ID, title and owner, and can then save it. The current playlist sits in a
 * static field, so a load or expand must store one before an expand or save can use it. Each step
 * persists its status name in shared preferences for other components to poll, and an expand
 * cancelled before building relies on that status to be reported only once. Cancels are handled on
 * the main thread in onStartCommand, which flags the loader and expander for the worker's later
 * checks.
 */
package com.mivorio.dev130378.app167669;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio6564_PlaylistManager extends IntentService {

    /**
     * Loader for the file being read or written, replaced on each load or save and kept
     * afterwards; volatile because onStartCommand and onDestroy mark it cancelled from the main
     * thread while the worker uses it.
     */
    private volatile PlaylistFile loader;
    /**
     * Expander from the most recent expand request; volatile because the cancel path in
     * onStartCommand calls cancel() on it from the main thread.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a cancel request on the main thread and read by the worker; nothing in this class
     * clears it, so it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last value passed to setStatus, used by broadcasts, by onDestroy and
     * by the expand path's duplicate-report check; other components read the persisted copy
     * through readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Current playlist shared by every instance and by callers in the package; load and expand
     * store their results here, and expand and save read from it.
     */
    private static Playlist playlist;

    public Radio6564_PlaylistManager() {
        super("Radio6564_PlaylistManager");
    }

    static Playlist getPlaylist() { return playlist; }

    static void setPlaylist(Playlist newPlaylist) { Radio6564_PlaylistManager.playlist = newPlaylist; }

    /**
     * These checks read the persisted status rather than a field, so they work from any component
     * holding a context, even when no service instance is running.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus playlistStatus = readStatus(wrapper);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus playlistStatus = readStatus(wrapper);
        return playlistStatus == PlaylistStatus.LOADING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus playlistStatus = readStatus(wrapper);
        return playlistStatus == PlaylistStatus.SAVING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the playlist only when the load neither failed nor was cancelled and the file passes
     * the age check; otherwise returns null, leaving STALE, NOT_FOUND, ERROR_LOADING, or the
     * caller's LOADING status when the loader failed without throwing.
     */
    private Playlist loadPlaylist (String filename, long maxStalenessMilliSeconds) {
        Playlist loadedPlaylist = null;
        loader = new PlaylistFile();

        if (loader != null) {
            try {
                // Taken before the load so time spent reading the file is not added to the
                // playlist's age.
                long nowMilliseconds = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long playlistAgeMilliseconds = nowMilliseconds - loader.timestamp;

                    // With the default limit of 86,400,000 ms, a file saved 90,000,000 ms before
                    // now is STALE and one saved 3,600,000 ms before is read; a limit of 0 or less
                    // accepts any age.
                    if (maxStalenessMilliSeconds > 0 && (playlistAgeMilliseconds < 0 || playlistAgeMilliseconds > maxStalenessMilliSeconds)) {    //negative age means the clock is earlier than the save time
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException because it is a subclass, so
                // a missing file becomes NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all reach the shared failure
     * path at the end, which sets ERROR_SAVING and broadcasts an error carrying the filename.
     */
    private void savePlaylist (Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared loader field, where onDestroy leaves it running while the
            // status is SAVING.
            loader = new PlaylistFile(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent savedIntent = new Intent();
                savedIntent.setAction(Radio6564_PlaylistManager.ACTION_RESPONSE_PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(Radio6564_PlaylistManager.PARAM_FILENAME, filename);
                sendBroadcast(savedIntent);
                // Returning here skips the shared failure path below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename,null);
    }

    /**
     * Maps the name stored by setStatus back to the enum, or returns UNKNOWN when nothing is
     * stored; Enum.valueOf throws IllegalArgumentException if the stored string names no
     * PlaylistStatus constant.
     */
    static PlaylistStatus readStatus (ContextWrapper contextWrapper) {

        PlaylistStatus ret = PlaylistStatus.UNKNOWN;

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_FILENAME,0);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(PREF_STATUS)) {
                ret = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return ret;
    }

    /**
     * Updates the in-memory status and persists its name, so readStatus in other components sees
     * each step.
     */
    private void setStatus (PlaylistStatus inStatus) {

        status = inStatus;

        SharedPreferences sharedPreferences=getSharedPreferences(PREFS_FILENAME,0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor mEditor = sharedPreferences.edit();
            if (mEditor != null) {
                mEditor.putString(PREF_STATUS, inStatus.name());
                // commit() writes synchronously on the worker thread, so the new status is stored
                // before the broadcast that usually follows.
                mEditor.commit();
            }
        }
    }

    /**
     * Receivers must treat the filename and playlist ID extras as optional, because each is added
     * only when not null.
     */
    private void broadcastError (String filename, String playlistID) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(Radio6564_PlaylistManager.ACTION_RESPONSE_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the status before calling, since the broadcast reports whatever value the
        // field holds now.
        errorIntent.putExtra(Radio6564_PlaylistManager.PARAM_PLAYLIST_MANAGER_STATUS, status.name());
        if (filename != null)
            errorIntent.putExtra(Radio6564_PlaylistManager.PARAM_FILENAME, filename);
        if (playlistID != null)
            errorIntent.putExtra(Radio6564_PlaylistManager.PARAM_PLAYLIST_ID, playlistID);
        sendBroadcast(errorIntent);
        return;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread before the intent is queued for the worker, so a cancel can act
     * while onHandleIntent is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    // Sets the loader's state directly; loadPlaylist and onHandleIntent read it
                    // back through isCancelled after load returns.
                    loader.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf() without a start ID stops the service even if other requests are still
                // queued.
                stopSelf();
            }
        }

        // The cancel intent is still queued here, and onHandleIntent ignores it when it comes up.
        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    public void onDestroy() {

        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {    //stop unfinished work unless a save is in progress
            loader.state = TaskState.CANCELLED;
        }

        // The expander is cancelled whenever it is still pending or running, whatever the status.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        // The flags are set before super.onDestroy() quits the worker's looper, so code still
        // running on the worker can see them.
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so pollers see it even for a
                // request rejected at once.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(PARAM_FILENAME);
                // Without the extra the limit is 24 hours; a caller can pass 0 or less to accept a
                // file of any age.
                long maxStalenessMilliSeconds = intent.getLongExtra(PARAM_PLAYLIST_MAX_STALENESS,DEFAULT_MAX_AGE_MILLIS);

                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist (filename,maxStalenessMilliSeconds);

                    // Any of three signals discards the loaded playlist: the service flag, the
                    // loader's state, or a cancelled expander left from an earlier expand request.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,null);
                    } else {
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(Radio6564_PlaylistManager.ACTION_RESPONSE_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is stored before the broadcast, so a receiver
                                // calling getPlaylist gets the new one.
                                setPlaylist(loadedPlaylist);
                                loadedIntent.putExtra(Radio6564_PlaylistManager.PARAM_FILENAME,filename);
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            // Null from loadPlaylist covers stale, missing, unreadable and failed
                            // loads; the status extra tells receivers which.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(Radio6564_PlaylistManager.ACTION_RESPONSE_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(Radio6564_PlaylistManager.PARAM_PLAYLIST_MANAGER_STATUS, status.name());
                            notLoadedIntent.putExtra(Radio6564_PlaylistManager.PARAM_FILENAME,filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                } else {
                    // A null or empty filename is rejected without any file access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename,null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the static playlist left by an earlier load or expand;
                // with none stored it reports ERROR_EXPANDING with no ID.
                Playlist inputPlaylist = getPlaylist();
                Playlist expandedPlaylist = null;
                String playlistID = null;

                if (inputPlaylist != null) {
                    playlistID = inputPlaylist.getId();
                    // Each ID must name a string-array resource: Resources.getStringArray throws
                    // Resources.NotFoundException for an ID that doesn't, including the default 0
                    // used when an extra is missing.
                    int filesID = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
                    int titlesID = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
                    int descriptionsID = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesID = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);  //0 value returned if not found: this is the ID of the string array containing the track types
                    String filename = intent.getStringExtra(PARAM_FILENAME);
                    boolean saveAfterExpanding = false;

                    // A null filename also passes this test and savePlaylist then reports
                    // ERROR_SAVING; only an empty string turns saving off.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel received before this point skips building and reports at once; the
                    // CANCELLED_EXPANDING status it leaves is what the first check below looks
                    // for.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,inputPlaylist.getId());

                    } else if (inputPlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Stored in the field before the arrays are read, so a cancel arriving
                            // during the build can reach it.
                            expander = new PlaylistExpander(inputPlaylist.getId(), inputPlaylist.getTitle());

                            if (expander != null) {
                                String[] files =  resources.getStringArray(filesID);
                                String[] titles = resources.getStringArray(titlesID);
                                String[] descriptions = resources.getStringArray(descriptionsID);
                                String[] trackTypes = resources.getStringArray(trackTypesID);
                                // The tracks come from the four string arrays.
                                expander.setOwner(inputPlaylist.getOwner());
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // The status can only be CANCELLED_EXPANDING here if the branch above set it,
                    // since only the worker calls setStatus; skipping keeps the later branches
                    // from broadcasting a second error, such as ERROR_EXPANDING for the null
                    // expandedPlaylist.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // already reported above
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,playlistID);

                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(Radio6564_PlaylistManager.ACTION_RESPONSE_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the static playlist before broadcasting lets receivers
                            // fetch the expanded one through getPlaylist.
                            setPlaylist(expandedPlaylist);
                            expandedIntent.putExtra(Radio6564_PlaylistManager.PARAM_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        // Saving runs after the expanded broadcast, so a failed save arrives as a
                        // separate error broadcast after the success one.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,playlistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);  //have no playlist or its ID
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored here even when savePlaylist rejects its arguments and goes
                // straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getPlaylist(),intent.getStringExtra(PARAM_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                ;   //already handled in onStartCommand
            }
        }
    }


    private static final String PACKAGE_NAME = "com.mivorio.dev130378.app167669";

    /**
     * Expand-request extras, each holding an int resource ID of a string array.
     */
    public static final String PARAM_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String PARAM_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String PARAM_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String PARAM_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Used by load, save and expand requests, and echoed in saved, loaded, not-loaded and error
     * broadcasts.
     */
    public static final String PARAM_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    public static final String PARAM_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String PARAM_PLAYLIST_MAX_STALENESS= PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String PARAM_PLAYLIST_ID= PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Holds a PlaylistStatus name, which receivers can turn back into the enum with
     * PlaylistStatus.valueOf.
     */
    public static final String PARAM_PLAYLIST_MANAGER_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";

    /**
     * Preferences file and key that setStatus writes and readStatus reads.
     */
    public static final String PREFS_FILENAME = PACKAGE_NAME + ".Radio6564.PlaylistManager";
    public static final String PREF_STATUS = "STATUS";

    private static final String ACTION_LOAD = PACKAGE_NAME + ".Radio6564.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = PACKAGE_NAME + ".Radio6564.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE_NAME + ".Radio6564.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = PACKAGE_NAME + ".Radio6564.PlaylistManager.action.CANCEL";

    /**
     * Response actions are broadcast with CATEGORY_DEFAULT; receivers register for them to learn
     * each request's outcome.
     */
    public static final String ACTION_RESPONSE_PLAYLIST_LOADED = PACKAGE_NAME + ".Radio6564.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_RESPONSE_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".Radio6564.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_RESPONSE_PLAYLIST_EXPANDED = PACKAGE_NAME + ".Radio6564.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_RESPONSE_PLAYLIST_SAVED = PACKAGE_NAME + ".Radio6564.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_RESPONSE_ERROR = PACKAGE_NAME + ".Radio6564.PlaylistManager.broadcast.ERROR";

    /**
     * 1000*60*60*24 = 86,400,000, computed in int arithmetic, which stays below Integer.MAX_VALUE
     * before widening to long.
     */
    private static final long DEFAULT_MAX_AGE_MILLIS = 1000*60*60*24;    //24 hours in milli-seconds
}
