/*
 * Handles playlist work as an IntentService, one queued intent at a time. A LOAD intent reads a
 * stored playlist and keeps it only if it is recent. An EXPAND intent fills in the current
 * playlist's tracks from string-array resources and can save the result, and a SAVE intent writes
 * the current playlist to a file. Progress is written to a field and to SharedPreferences for the
 * static status queries, and results go out as broadcasts. A static currentPlaylist links the
 * jobs, and onStartCommand catches CANCEL before it queues so running work can be flagged.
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
 * Background service that loads, expands and saves playlists and reports
 * the outcome through broadcasts.
 */
public class Radio5680_PlaylistManager extends IntentService {
	
	/**
	 * One playlist for all instances and for getCurrentPlaylist/setCurrentPlaylist callers. Only a
	 * successful LOAD or EXPAND here replaces it, so a failure keeps the old one.
	 */
	private static Playlist currentPlaylist;
	/**
	 * The PlaylistFile behind the latest load or save. It is volatile so that onStartCommand and
	 * onDestroy, running on the main thread, can set its state to cancelled and the worker thread
	 * sees it.
	 */
	private volatile PlaylistFile playlistFileStore = null;
	/**
	 * The latest EXPAND's expander, reachable from the main thread for cancellation. LOAD also
	 * checks it for a cancel.
	 */
	private volatile PlaylistExpander playlistExpander = null;
	/**
	 * Raised by a CANCEL intent on the main thread; LOAD and EXPAND test it on the worker thread.
	 */
	private volatile boolean cancelled;
	/**
	 * The last status passed to setStatus, read by broadcastError, the NOT_LOADED broadcast and
	 * onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Hands out the shared reference itself, or null if no playlist has been loaded, expanded or
	 * set.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist in filename only if its stored timestamp is no more than maxAgeMillis
	 * before now, setting FRESH. Otherwise it returns null with STALE, NOT_FOUND or ERROR_LOADING.
	 * A non-positive maxAgeMillis accepts any age. A cancelled or failed task yields null without
	 * a status change.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		// Put in the field first so a CANCEL during the load can flag this task.
		playlistFileStore = new PlaylistFile();
		if (playlistFileStore == null) {
			return null;
		}

		try {
			// The clock is read before loading, so the load's own duration does not count toward
			// the age.
			long now = System.currentTimeMillis();
			playlistFileStore.load(/*ContextWrapper*/ this, filename);
			if (playlistFileStore.isCancelled() || playlistFileStore.hasFailed()) {
				return null;
			}
			
			long dateAdded = playlistFileStore.timestamp;
			// Example: with now 200,000,000 and timestamp 150,000,000 the age is 50,000,000, which
			// is FRESH under the default 86,400,000. A timestamp after now makes the age negative,
			// which is STALE whenever a limit applies.
			long age = now - dateAdded;
			if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				// playlist is too old - tell someone about it
				setStatus(PlaylistStatus.STALE);
			} else {
				// A stale file is never parsed; the caller gets null and sees STALE.
				playlist = playlistFileStore.readPlaylist(/*ContextWrapper*/ this);
				setStatus(PlaylistStatus.FRESH);
			}
		} catch (FileNotFoundException e) {
			// A missing file is kept distinct from other I/O errors for receivers of
			// PLAYLIST_NOT_LOADED.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		} 

		return playlist;
	}
	
	/**
	 * Lets any context poll the service through preferences and returns UNKNOWN if nothing is
	 * stored. valueOf throws IllegalArgumentException for a stored name that is not a
	 * PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper fromCtx) {
		PlaylistStatus returnVal = PlaylistStatus.UNKNOWN;
		
		// The name and key must be the ones setStatus writes.
		SharedPreferences sharedPref = fromCtx.getSharedPreferences(("com.mivorio.dev130378.app167669.Radio5680" + ".PlaylistManager"), Context.MODE_PRIVATE);
		if (sharedPref != null && sharedPref.contains("STATUS")) {
			String statusName = sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			returnVal = PlaylistStatus.valueOf(statusName);
		}
	
		return returnVal;
	}
	
	/**
	 * Sets the playlist that EXPAND expands and SAVE writes.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes playlist to filename and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
	 * filename, or an IOException sets ERROR_SAVING and sends ERROR with the filename. While the
	 * write runs, the status is SAVING, which onDestroy uses to spare the file task.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// wrap the playlist in a playlist file and save it under filename
		
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// Replaces the field so a CANCEL during the write flags this save task.
		playlistFileStore = new PlaylistFile(playlist);
		if (playlistFileStore == null) {
			return;
		}
		
		try {
			playlistFileStore.save(/*ContextWrapper*/ this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			Intent localIntent = new Intent();
			localIntent.setAction(("com.mivorio.dev130378.app167669.Radio5680" + ".PlaylistManager.broadcast.PLAYLIST_SAVED"));
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			localIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(localIntent);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so once this returns, readStatus from any component sees the
	 * same value as the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sharedPref = getSharedPreferences(("com.mivorio.dev130378.app167669.Radio5680" + ".PlaylistManager"), Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * ERROR always carries the current status, but FILENAME and PLAYLIST_ID only when non-null.
	 * Callers set the failure status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(("com.mivorio.dev130378.app167669.Radio5680" + ".PlaylistManager.broadcast.ERROR"));
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			localIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			localIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(localIntent);
	}
	
	/**
	 * Reports whether the stored status is EXPANDING, reading preferences rather than the service.
	 */
	static boolean isExpanding(ContextWrapper fromCtx) {
		boolean isExpanding = false;
		
		PlaylistStatus status = readStatus(fromCtx);
		switch (status) {
		case EXPANDING:
			isExpanding = true;
			break;
		default:
		}
		
		return isExpanding;
	}
	
	/**
	 * LOADING and EXPANDING give true; anything else, UNKNOWN included, gives false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper fromCtx) {
		boolean isLoadingOrExpanding = false;
		
		PlaylistStatus status = readStatus(fromCtx);
		switch (status) {
		case LOADING:
		case EXPANDING:
			isLoadingOrExpanding = true;
			break;
		default:
		}
		
		return isLoadingOrExpanding;
	}
	
	/**
	 * SAVING and EXPANDING give true; an EXPAND that saves afterwards passes through both.
	 */
	static boolean isSavingOrExpanding(ContextWrapper fromCtx) {
		boolean isSavingOrExpanding = false;
		
		PlaylistStatus status = readStatus(fromCtx);
		switch (status) {
		case SAVING:
		case EXPANDING:
			isSavingOrExpanding = true;
			break;
		default:
		}
		
		return isSavingOrExpanding;
	}
	
	/**
	 * Passes the worker-thread name to IntentService; the system needs this no-argument
	 * constructor.
	 */
	public Radio5680_PlaylistManager() {
		super("Radio5680_PlaylistManager");
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A pending or running file task is cancelled only when the status is not SAVING, so
		// destruction does not flag a write under way.
		if ((status != PlaylistStatus.SAVING) && playlistFileStore != null && (playlistFileStore.isPending() || playlistFileStore.isRunning())) {
			playlistFileStore.state = TaskState.CANCELLED;
		}
		// An expander still pending or running is cancelled.
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Called on the main thread before queuing, so CANCEL reaches a job already running in
	 * onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.action.CANCEL".equals(action)) {
				// Setting the flag and marking both tasks means every cancel check in LOAD and
				// EXPAND can see it.
				cancelled = true;
				if (playlistFileStore != null) {
					playlistFileStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		
		// CANCEL is still queued by the superclass; onHandleIntent has an empty branch for it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * IntentService runs each queued intent here in turn on one worker thread; the main thread may
	 * change the volatile fields meanwhile.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored at once so pollers see the job; an invalid filename replaces
				// it with ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);

				// load playlist storag <filename> and save as current
				final String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
				// Default maximum age: 24*60*60*1000 = 86,400,000 ms, one day.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Re-checked after the load, since a cancel may arrive while it runs; a cancel
				// discards any playlist that was loaded.
				if (cancelled || (playlistFileStore != null && playlistFileStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (playlist != null) {
					if (playlist != null) {
						Intent localIntent = new Intent();
						localIntent.setAction(("com.mivorio.dev130378.app167669.Radio5680" + ".PlaylistManager.broadcast.PLAYLIST_LOADED"));
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Updated before sending so a receiver reading getCurrentPlaylist sees
						// this playlist.
						currentPlaylist = playlist;
						localIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(localIntent);
					}
				} else {
					// STATUS is what loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING,
					// or LOADING if the task failed without an exception.
					Intent localIntent = new Intent();
					localIntent.setAction(("com.mivorio.dev130378.app167669.Radio5680" + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"));
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					localIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS", status.name());
					localIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(localIntent);
				}
			} else if ("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.action.EXPAND".equals(action)) {
				// Expands the playlist currentPlaylist holds now; with none, ERROR_EXPANDING is
				// sent with no id.
				setStatus(PlaylistStatus.EXPANDING);
				
				// expand the current playlist and broadcast the result
				final Playlist incompletePlaylist = currentPlaylist;
				if (incompletePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Kept so cancel and error broadcasts can carry the id even when nothing is built.
				final String incompletePlaylistId = incompletePlaylist.getId();
				
				// Tracks come from four string-array resources whose ids default to 0 if missing;
				// getStringArray throws Resources.NotFoundException for an unknown id.
				int filesResId = intent.getIntExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
				boolean save = false;
				// Only a non-empty filename lets SAVE_AFTER_EXPANDING turn saving on. A null
				// filename still reads the flag, and savePlaylist then sets ERROR_SAVING.
				if (!"".equals(filename)) {
					save = intent.getBooleanExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				}
				
				Playlist playlist = null;
				// A cancel seen before building reports CANCELLED_EXPANDING with the original id,
				// and no expander is created.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, incompletePlaylist.getId());
				} else if (incompletePlaylist != null) {
					final Resources res = this.getResources();
					if (res != null) {
						// Stored in the field before the build so a CANCEL can reach it. It takes
						// the current id and title and copies the description, image URL, link and
						// owner.
						playlistExpander = new PlaylistExpander(incompletePlaylist.getId(), incompletePlaylist.getTitle());
						if (playlistExpander != null) {
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);
							playlist = playlistExpander
									.setDescription(incompletePlaylist.getDescription())
									.setImageUrl(incompletePlaylist.getImageUrl())
									.setLink(incompletePlaylist.getLink())
									.setOwner(incompletePlaylist.getOwner())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
						}
					}
				}
				// A cancel already reported above skips the expander check, so no second
				// CANCELLED_EXPANDING broadcast is sent from here.
				if (status == PlaylistStatus.CANCELLED_EXPANDING) {
					// already reported above
				} else if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, incompletePlaylistId);
					return;
				}

				// A null result with no cancel detected by the expander check leads to
				// ERROR_EXPANDING.
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					
					if (playlist != null) {
						Intent localIntent = new Intent();
						localIntent.setAction(("com.mivorio.dev130378.app167669.Radio5680" + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist becomes current before the broadcast, so a later
						// SAVE writes it.
						currentPlaylist = playlist;
						localIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID", (playlist != null ? playlist.getId() : null));
						sendBroadcast(localIntent);
					}
					
					// save if desired
					if (save) {
						// Saving follows the EXPANDED broadcast, so receivers see
						// PLAYLIST_EXPANDED and then PLAYLIST_SAVED or ERROR.
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, incompletePlaylistId);
				}
			} else if ("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.action.SAVE".equals(action)) {
				// Writes currentPlaylist as it is now; savePlaylist repeats SAVING and rejects a
				// null playlist or filename.
				setStatus(PlaylistStatus.SAVING);

				// save currentPlaylist to storage <filename>
				final String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
				
				final Playlist playlist = currentPlaylist;
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
	    }
	}
}
