/*
 * Runs playlist jobs for one radio station on the IntentService worker thread: LOAD reads a cached
 * playlist file if it is young enough, EXPAND builds a full track list for the current playlist
 * from four string-array resources, and SAVE writes the current playlist to a file. Each step
 * records its progress through setStatus, which also writes it to SharedPreferences so activities
 * can poll it through the static helpers. Results go out as broadcasts under BROADCAST_PREFIX. The
 * static currentPlaylist links the actions: LOAD and EXPAND set it, and EXPAND and SAVE read it,
 * so EXPAND needs an earlier LOAD or setCurrentPlaylist call. CANCEL is caught in onStartCommand
 * on the main thread so that it can interrupt a job already running.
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

public class Radio52925_PlaylistManager extends IntentService {

	private static final String PREFS_FILENAME = "com.mivorio.dev130378.app167669.Radio52925.PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";
	private static final String BROADCAST_PREFIX = "com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.broadcast.";
	private static final String ACTION_PREFIX = "com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.action.";
	/**
	 * Unlike the other prefixes, this one has no station part, so extra keys are the same for
	 * every manager that uses it.
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev130378.app167669.PlaylistManager.extra.";
	
	/**
	 * Static, so it outlives a single service instance while the process lives and is shared by
	 * every job this class runs.
	 */
	private static Playlist currentPlaylist ;

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, which is why it
	 * is volatile; nothing resets it, so it stays set for the rest of this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status written; broadcastError reads it, so setStatus must come
	 * before each error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN ;
	
	/**
	 * Hold the file task and the expander currently in use so that CANCEL and onDestroy can reach
	 * them from the main thread.
	 */
	private volatile PlaylistFile fileStore;
	private volatile PlaylistExpander expander;
	
	public Radio52925_PlaylistManager() {
		super("Radio52925_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Loads a pre-expanded playlist from a file.
	 * 
	 * @param filename - the name of the file holding the playlist
	 * @param maxAgeMillis - maximum age in milliseconds for the cached playlist to be considered valid
	 * @return the loaded playlist, or null if it could not be loaded or is stale
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// A new PlaylistFile on each load makes fileStore point at this job, so a CANCEL arriving
		// now marks the right task.
		fileStore = new PlaylistFile();
		if(fileStore != null) {
			try {
				// The time is taken before loading, so time spent reading the file does not count
				// toward the cached item's age.
				long timeNow = System.currentTimeMillis();
				fileStore.load(this, filename);
				// A cancelled or failed load returns null and leaves the status as the caller's
				// LOADING.
				if (fileStore.isCancelled() || fileStore.hasFailed()) {
					// do nothing
				}
				else {
					long cachedItemAgeMillis = timeNow - fileStore.timestamp;
					// A maxAgeMillis of zero or less turns off the age check, and a timestamp in
					// the future gives a negative age, which counts as stale. With the default of
					// 86,400,000 ms, a file stamped 90,000,000 ms ago is STALE and null is
					// returned.
					if(maxAgeMillis <= 0 || (cachedItemAgeMillis >= 0 && cachedItemAgeMillis <= maxAgeMillis)) {
						playlist = fileStore.readPlaylist(this);
						PlaylistStatus status = PlaylistStatus.FRESH;
						setStatus(status);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must come before IOException because FileNotFoundException is a
				// subclass of it; a missing file gets its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Retrieves the current status (e.g. loading, ready, error...) of the playlist manager.
	 * 
	 * @param contextWrapper - call from within an Activity like this: getStatus(this)
	 * @return the stored status, or UNKNOWN if none is stored
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The status is read from SharedPreferences rather than the service, so it can be queried
		// while no service instance exists, and it keeps the last value after the service stops.
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if(prefs != null) {
			if(prefs.contains(PREFS_KEY_STATUS)) {
				String statusName = prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored name matches no
				// PlaylistStatus constant.
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves an already-loaded and expanded playlist to a file.
	 * 
	 * @param playlist - the playlist to save
	 * @param filename - the name of the file to write the playlist to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, such as a SAVE sent before any load or expand, and a null or empty
		// filename are both reported as ERROR_SAVING with no file write.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// fileStore is replaced by the saving task; onDestroy leaves it alone while the status
			// is SAVING.
			fileStore = new PlaylistFile(playlist);
			if(fileStore != null) {
				try {
					fileStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent() ;
					broadcastIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * commit() writes synchronously, so a getStatus call made right after this returns sees the
	 * new value.
	 */
	private void setStatus(PlaylistStatus value) {
		this.status = value;
		SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(PREFS_KEY_STATUS, value.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent() ;
		broadcastIntent.setAction(BROADCAST_PREFIX + "ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The broadcast carries the status field as it stands at the time of the call.
		broadcastIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
		if(filename != null) {
			broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Indicates whether the playlist is currently being expanded.
	 * 
	 * @param contextWrapper - call from within an Activity like this: isExpanding(this)
	 * @return true if the stored status is EXPANDING
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Indicates whether the playlist is currently loading or expanding.
	 * 
	 * @param contextWrapper - call from within an Activity like this: isLoadingOrExpanding(this)
	 * @return true if the stored status is LOADING or EXPANDING
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Indicates whether the playlist is currently saving or expanding.
	 * 
	 * @param contextWrapper - call from within an Activity like this: isSavingOrExpanding(this)
	 * @return true if the stored status is SAVING or EXPANDING
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A file task is not cancelled while a save is in progress, so destroying the service does
		// not cut off a write. Pending or running loads and expansions are cancelled.
		if(status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
			fileStore.state = TaskState.CANCELLED ;
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel() ;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ((ACTION_PREFIX + "LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
				// The default maximum age is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; the
				// product fits in an int before it is widened to long.
				long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
				Playlist playlist = null;
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// The expander check covers an expansion cancelled earlier in this same
					// instance. A cancelled load is reported as CANCELLED_LOADING even if a
					// playlist was read.
					if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							if (playlist != null) {
								// notify that the playlist was loaded
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PREFIX	+ "PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist changes only on a successful load, so a failed
								// or stale load keeps the previous playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						}
						else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status extra says why nothing was loaded: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING if the file task failed without throwing.
							broadcastIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
							broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if ((ACTION_PREFIX + "EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever playlist LOAD or setCurrentPlaylist left in the
				// static field.
				Playlist unexpandedPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;

				if(unexpandedPlaylist != null) {
					String playlistId = unexpandedPlaylist.getId();
					// Each of the four IDs must name a string-array resource, and 0, the default
					// when an extra is missing, is not a valid resource ID.
					int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
					// An empty filename turns saving off, but a null filename keeps the extra's
					// value, and savePlaylist then reports ERROR_SAVING.
					boolean shouldSave = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false));
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
					}
					else {
						if (unexpandedPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								expander = new PlaylistExpander(
										unexpandedPlaylist.getId(),
										unexpandedPlaylist.getTitle());
								if (expander != null) {
									String[] files = res
											.getStringArray(filesResId);
									String[] titles = res
											.getStringArray(titlesResId);
									String[] descriptions = res
											.getStringArray(descriptionsResId);
									String[] trackTypes = res
											.getStringArray(trackTypesResId);
									// The expander copies the metadata of the unexpanded playlist,
									// then adds tracks from the four arrays, which are read as
									// parallel lists, one entry per track in each.
									expandedPlaylist = expander
											.setDescription(
													unexpandedPlaylist.getDescription())
											.setImageUrl(
													unexpandedPlaylist.getImageUrl())
											.setLink(
													unexpandedPlaylist.getLink())
											.setCategory(
													unexpandedPlaylist.getCategory())
											.setOwner(unexpandedPlaylist.getOwner())
											.addTracks(
													files,
													titles,
													descriptions,
													trackTypes).build();
								}
							}
						}
					}
					// bail out if cancelled
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// already reported above
					}
					else if (expander == null || !expander.isCancelled()) {
						// Reached only when no early cancel was reported and the expander was not
						// cancelled during build; a null result means expansion failed.
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (expandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the unexpanded one, so a later
								// SAVE writes the expanded version.
								currentPlaylist = expandedPlaylist ;
								broadcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}
							// The save happens after the PLAYLIST_EXPANDED broadcast, so receivers
							// hear about expansion before PLAYLIST_SAVED or a save error.
							if(shouldSave) {
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
					else {
						// The expander was cancelled by a CANCEL that arrived while it was
						// building.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// With no current playlist there is no ID to report, so the error broadcast
					// carries neither a filename nor an ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ((ACTION_PREFIX + "SAVE").equals(action)) {
				// Setting SAVING here also stops onDestroy from cancelling the file task for the
				// rest of this job.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ((ACTION_PREFIX + "CANCEL").equals(action)) {
				// nothing
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Intents reach onHandleIntent one at a time, so a queued CANCEL would only run after
			// the current job had finished. Handling it here, on the main thread, flags and
			// cancels the running task at once.
			if ((ACTION_PREFIX + "CANCEL").equals(action)) {
				cancelled = true;
				// cancel any loading or expanding in progress
				if(fileStore != null) {
					fileStore.state = TaskState.CANCELLED ;
				}
				if(expander != null) {
					expander.cancel() ;
				}
				// stop service
				stopSelf();
			}
		}
		// The CANCEL intent still goes to the superclass and is queued, but onHandleIntent does
		// nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
