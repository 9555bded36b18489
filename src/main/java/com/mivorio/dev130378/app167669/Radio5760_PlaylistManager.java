/*
 * Runs playlist jobs serially on a background worker: LOAD reads a playlist file and keeps it only
 * when its age is within a limit, EXPAND builds a copy of the current playlist with tracks from
 * four string-array resources, and SAVE writes the current playlist to a file. Results that
 * succeed replace the static currentPlaylist, which is how a later EXPAND or SAVE gets the output
 * of an earlier LOAD or EXPAND. Each step records a PlaylistStatus in a field and in private
 * shared preferences named with the Radio5760 prefix, readable through getStatus, and each job
 * ends with a broadcast. CANCEL is handled in onStartCommand before queuing, by setting flags that
 * the running job checks.
 */
package com.mivorio.dev130378.app167669;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * As an IntentService it handles queued intents one at a time on a worker thread in
 * onHandleIntent, while onStartCommand and onDestroy run on the main thread; the volatile fields
 * pass state between them.
 */
public class Radio5760_PlaylistManager extends IntentService
{

    /**
     * Static, so it outlives the service instance; replaced only by a successful LOAD or EXPAND
     * and read by EXPAND and SAVE, which report an error when it is still null.
     */
    private static Playlist currentPlaylist;

    /**
     * Current load or save task, held in a field so CANCEL and onDestroy can mark it cancelled
     * from the main thread.
     */
    private volatile PlaylistFile store;

    /**
     * Set only by CANCEL and never cleared here; any LOAD or EXPAND handled later by this instance
     * reports cancellation.
     */
    private volatile boolean cancelled;

    private volatile PlaylistExpander expander;

    /**
     * Latest status written by setStatus; the error and not-loaded broadcasts copy its name, so it
     * has to be set first.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio5760_PlaylistManager()
    {
        super("Radio5760_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only for a file that loads and passes the age check; otherwise null, with
     * the status (STALE, NOT_FOUND, ERROR_LOADING, or still LOADING) explaining why.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        store = new PlaylistFile();
        if (store != null)
        {
            try
            {
                // Taken before the load, so the age counts from when loading began.
                long now = System.currentTimeMillis();
                store.load(this, fileName);
                // A cancelled or failed task that did not throw leaves the status at LOADING.
                if (!store.isCancelled() && !store.hasFailed())
                {
                    long fileAgeInMillisecs = now - store.timestamp;
                    // Zero or a negative max age skips the check. With 86400000 and a file 3600000
                    // ms old the file is read as FRESH; an age of 90000000, or a negative age
                    // because the stamp is later than now, gives STALE.
                    if (maxAgeMillisecs <= 0L
                            || (fileAgeInMillisecs >= 0
                                    && fileAgeInMillisecs <= maxAgeMillisecs))
                    {
                        playlist = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }
        return playlist;
    }

    /**
     * Reads the persisted status so callers need no reference to the running service; UNKNOWN when
     * nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev130378.app167669.Radio5760.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains("STATUS"))
            {
                String statusString = prefs.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name());
                // Enum.valueOf throws IllegalArgumentException if the stored text is not a
                // PlaylistStatus name.
                status = PlaylistStatus.valueOf(statusString);
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Either writes the file and broadcasts PLAYLIST_SAVED with the file name, or sets
     * ERROR_SAVING and broadcasts the error; a null playlist or a null or empty name fails before
     * any file work.
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
        if (playlist != null && fileName != null && !"".equals(fileName))
        {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistFile(playlist);
            if (store != null)
            {
                try
                {
                    // When this throws, neither SAVED nor the success broadcast happen.
                    store.save(Radio5760_PlaylistManager.this, fileName);
                    setStatus(PlaylistStatus.SAVED);

                    // Notify that we have successfully saved the playlist
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    intent.putExtra(
                            "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
                            fileName);
                    sendBroadcast(intent);

                } catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }

            }
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // A null fileName here means the error broadcast carries no FILENAME extra.
            broadcastError(fileName, null);
        }
    }

    /**
     * Keeps the status in memory and in shared preferences; commit is synchronous, so getStatus
     * sees the value once this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev130378.app167669.Radio5760.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts ERROR with the current status name, adding file name and playlist id only when
     * they are not null; receivers must cope with either one missing.
     */
    private void broadcastError(String fileName, String playlistId)
    {
        // Notify that an error occurred
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                "com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS",
                status.name());

        if (fileName != null)
        {
            intent.putExtra(
                    "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
                    fileName);
        }
        if (playlistId != null)
        {
            intent.putExtra(
                    "com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }

        sendBroadcast(intent);
    }

    /**
     * Because EXPANDING also satisfies isLoading and isSaving, all three helpers are true while an
     * expand runs.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // On destroy a pending or running file task is cancelled unless a save is under way, so
        // saves complete and loads stop.
        if (status != PlaylistStatus.SAVING && store != null
                && (store.isPending() || store.isRunning()))
        {
            store.state = TaskState.CANCELLED;
        }

        // The expander is cancelled regardless of status.
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.action.LOAD"
                    .equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent
                        .getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
                // One day when the extra is absent; zero or less means any file age is accepted.
                long maxAgeMillisecs = intent
                        .getLongExtra(
                                "com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000l); // default to one day

                // Null or empty names are rejected as ERROR_LOADING before any file access.
                if (fileName != null && !"".equals(fileName))
                {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // The flag or a cancelled store or expander leads to CANCELLED_LOADING,
                    // discarding a playlist even if one was read.
                    if (!cancelled
                            && (store == null || !store.isCancelled())
                            && (expander == null || !expander
                                    .isCancelled()))
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                // Notify that we have successfully loaded the playlist
                                Intent broadcast = new Intent();
                                broadcast
                                        .setAction("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a successful load replaces the shared playlist; otherwise
                                // the previous one stays.
                                currentPlaylist = playlist;

                                broadcast
                                        .putExtra(
                                                "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
                                                fileName);
                                sendBroadcast(broadcast);
                            }
                        }
                        else // playlist not successfully loaded
                        {
                            // Notify that we were not able to successfully load the playlist
                            Intent broadcast = new Intent();
                            // Covers every load that ended without a playlist; the STATUS extra
                            // distinguishes stale, not found, error, or a failed task left at
                            // LOADING.
                            broadcast
                                    .setAction("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            broadcast
                                    .putExtra(
                                            "com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS",
                                            status.name());
                            broadcast
                                    .putExtra(
                                            "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
                                            fileName);
                            sendBroadcast(broadcast);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }
            else if ("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.action.EXPAND"
                    .equals(action))
            {
                // Requires a current playlist; without one the result is ERROR_EXPANDING with
                // neither id nor file name in the broadcast.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;

                // This local hides the static field with the same name, so the success path
                // assigns the static through the class name.
                Playlist currentPlaylist = Radio5760_PlaylistManager
                        .getCurrentPlaylist();
                if (currentPlaylist != null)
                {
                    String currentPlaylistId = currentPlaylist.getId();

                    // Missing resource-id extras come back as 0.
                    int filesResId = intent
                            .getIntExtra(
                                    "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID",
                                    0);
                    int titlesResId = intent
                            .getIntExtra(
                                    "com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID",
                                    0);
                    int descriptionsResId = intent
                            .getIntExtra(
                                    "com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                    0);
                    int trackTypesResId = intent
                            .getIntExtra(
                                    "com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                    0);
                    String fileName = intent
                            .getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
                    // A null file name still makes this true when the flag is set; savePlaylist
                    // then fails with ERROR_SAVING after EXPANDED was broadcast.
                    boolean saveAfterExpanding = !"".equals(fileName)
                            && intent
                                    .getBooleanExtra(
                                            "com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                            false);
                    // A cancel seen here skips the build; the CANCELLED_EXPANDING status it sets
                    // stops the check after the build from reporting a second time.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    }
                    else
                    {
                        if (currentPlaylist != null)
                        {
                            Resources resources = getResources();
                            if (resources != null)
                            {
                                // Assigned to the field before the build so CANCEL and onDestroy
                                // can cancel it while it works.
                                expander = new PlaylistExpander(
                                        currentPlaylist.getId(),
                                        currentPlaylist.getTitle());
                                if (expander != null)
                                {
                                    String[] files = resources
                                            .getStringArray(filesResId);
                                    String[] titles = resources
                                            .getStringArray(titlesResId);
                                    String[] descriptions = resources
                                            .getStringArray(descriptionsResId);
                                    String[] trackTypes = resources
                                            .getStringArray(trackTypesResId);
                                    // The copy keeps the current playlist's id, title,
                                    // description, image URL and owner; addTracks receives the four
                                    // resource arrays.
                                    playlist = expander
                                            .setDescription(currentPlaylist.getDescription())
                                            .setImageUrl(currentPlaylist.getImageUrl())
                                            .setOwner(currentPlaylist.getOwner())
                                            .addTracks(files, titles, descriptions,
                                                    trackTypes).build();
                                }

                            }
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING)
                    {
                        // Already reported as cancelled before the build.
                    }
                    else if (expander != null && expander.isCancelled())
                    {
                        // A cancel during building beats the result, so the built playlist is
                        // thrown away.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                    else if (playlist != null)
                    {
                        // Set before the broadcast; a following save moves the status on to SAVING
                        // and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null)
                        {
                            // Notify that we have successfully expanded the playlist
                            Intent broadcast = new Intent();
                            broadcast
                                    .setAction("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigns the static field rather than the local that shadows it,
                            // making the expanded playlist visible to later jobs.
                            Radio5760_PlaylistManager.currentPlaylist = playlist;

                            broadcast
                                    .putExtra(
                                            "com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID",
                                            playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        if (saveAfterExpanding)
                        {
                            savePlaylist(playlist, fileName);
                        }
                    }
                    else
                    // playlist not successfully expanded
                    {
                        // Reached with no cancel but no playlist, as when getResources returned
                        // null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }

                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.action.SAVE"
                    .equals(action))
            {
                // SAVE writes the shared current playlist; savePlaylist sets SAVING again before
                // reporting the result.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Radio5760_PlaylistManager
                        .getCurrentPlaylist();
                String fileName = intent
                        .getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
            }
            else if ("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.action.CANCEL"
                    .equals(action))
            {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for each incoming intent before it is queued, so CANCEL can act
     * while an earlier job is still inside onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.action.CANCEL"
                    .equals(action))
            {
                // The running job checks this volatile flag; marking the store and expander as
                // well lets work already in progress inside them stop.
                cancelled = true;
                if (store != null)
                {
                    store.state = TaskState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which again cancels any pending or
                // running tasks.
                stopSelf();

            }
        }

        // CANCEL is still forwarded and queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
