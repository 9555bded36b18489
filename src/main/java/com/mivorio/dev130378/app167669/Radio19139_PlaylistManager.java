/*
 * Performs playlist jobs on the IntentService worker thread, one intent at a time: LOAD accepts a
 * playlist file only within a maximum age, EXPAND turns the static current playlist into a full
 * one using four string-array resources, and SAVE writes the current playlist out. Each stage
 * records a PlaylistStatus through setStatus, which keeps it in a field used for broadcast extras
 * and in private preferences read by the static status helpers. Successful loads and expansions
 * replace the static current playlist before broadcasting, so receivers read it through
 * getCurrentPlaylist. A CANCEL is caught in onStartCommand on the main thread and sets flags that
 * the worker inspects after loading or building.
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
 * IntentService that loads, expands and saves playlists in the background.
 * 
 * The status of the current job is kept in shared preferences so that other
 * components can query it, and the results are sent as broadcasts.
 * The stored status is not cleared when a job is completed (or cancelled),
 * so it always reflects the last job that was run.
 */
public class Radio19139_PlaylistManager extends IntentService {

	/**
	 * The singleton current playlist used to share same data between services etc.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * The status of the current action, loading, expanding, saving etc
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Written on the worker thread but read in onStartCommand and onDestroy on the main thread,
	 * hence volatile; each holds the last task created, even after its job ends.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistFile fileStore;
	/**
	 * Only ever set to true, by a CANCEL intent, so every later job in this instance sees it.
	 */
	private volatile boolean cancelled;
	
	
	/**
	 * @return the current playlist, or null if none set
	 */
	static Playlist getCurrentPlaylist() {
		// Static, so the playlist is shared by all callers in the process; a successful LOAD or
		// EXPAND, or setCurrentPlaylist, replaces it.
		Playlist result = currentPlaylist;
		return result;
	}
	
	/**
	 * Reads the playlist from the given file.
	 * 
	 * @param filename the file to read
	 * @param maxAgeMillis maximum age of the file in milliseconds, 0 or less to ignore
	 * @return the playlist, or null if it was not loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// When the file task fails or is cancelled without throwing, the status stays at the
		// caller's LOADING; other outcomes set FRESH, STALE, NOT_FOUND or ERROR_LOADING.
		Playlist result = null;
		// Stored before loading so onStartCommand can mark this task cancelled while load runs.
		fileStore = new PlaylistFile();
		
		if (fileStore != null) {
			try {
				long currentTimeMillis = System.currentTimeMillis();
				fileStore.load(this, filename);
				if (fileStore.isCancelled() == false && fileStore.hasFailed() == false) {
					// With the default 86,400,000 ms limit, a file stamped two hours earlier gives
					// 7,200,000 and is read as FRESH. A future timestamp yields a negative
					// difference and is STALE, as is any age over the limit.
					long diffMillis = currentTimeMillis - fileStore.timestamp;
					if ((maxAgeMillis <= 0) || (diffMillis > -1 && diffMillis <= maxAgeMillis)) {
						result = fileStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// This catch must come before the IOException one, because FileNotFoundException
				// extends IOException.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/**
	 * Matches setStatus's preferences name and key and returns UNKNOWN when nothing is stored;
	 * valueOf throws IllegalArgumentException for text that names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = contextWrapper.getSharedPreferences("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager", android.content.Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	/**
	 * Allow other caller to cache playlist.
	 * @param p the playlist to set
	 */
	static void setCurrentPlaylist(Playlist p) {
		// EXPAND and SAVE read the playlist stored here, so a partial playlist is set before
		// starting EXPAND.
		currentPlaylist = p;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException from save all end in
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && "".equals(filename) == false) {
			setStatus(PlaylistStatus.SAVING);
			// Held in the field so a CANCEL can mark it; onDestroy skips it while the status is
			// SAVING.
			fileStore = new PlaylistFile(playlist);
			if (fileStore == null) {
				return;
			}
			try {
				fileStore.save(this, filename);
				// Set before broadcasting, so receivers that call readStatus see SAVED.
				setStatus(PlaylistStatus.SAVED);
                // Notify playlist saved
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                // Skips the shared error handling below.
                return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The field feeds broadcast extras; commit writes the preference synchronously, so other
	 * components see the value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager", android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra comes from the status field, so setStatus is called first; null filename or
	 * id are left out.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
        	broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
        	broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
	}

	
	/**
	 * Based on the persisted status, not the running service, so any component can call these and
	 * gets the last stored state.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	
	public Radio19139_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Radio19139_PlaylistManager.class.getSimpleName());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// The file task is not cancelled while a save is in progress
		if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
			fileStore.state = TaskState.CANCELLED;
		}
		// A pending or running expansion is cancelled regardless of status.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// One worker thread handles intents in order, so jobs never overlap; CANCEL and unknown
		// actions are ignored here.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
				// The default 1000 * 60 * 60 * 24 equals 86,400,000 ms, one day.
				final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
				if (filename != null && "".equals(filename) == false) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation wins over a loaded playlist; the expander checked may remain
					// from an earlier EXPAND in this instance.
					if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
			                // Notify new playlist available
			                Intent broadcastIntent = new Intent();
			                broadcastIntent.setAction("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.PLAYLIST_LOADED");
			                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			                // The singleton current playlist is used to share same data
							currentPlaylist = playlist;
			                broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", filename);
			                sendBroadcast(broadcastIntent);
		                }
					} else {
		                // Notify playlist not loaded
		                Intent broadcastIntent = new Intent();
		                // STATUS explains the miss, such as NOT_FOUND or STALE, or LOADING when
		                // the file task failed without throwing.
		                broadcastIntent.setAction("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS", status.name());
		                broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", filename);
		                sendBroadcast(broadcastIntent);
					}

		        } else {
		        	// No filename given
		        	setStatus(PlaylistStatus.ERROR_LOADING);
		        	// The filename is null or empty here, and broadcastError leaves it out when
		        	// null.
		        	broadcastError(filename, null);
		        }
			} else if ("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.action.EXPAND".equals(action)) {
				// Stored before the null check, so isExpanding stays true until a final status
				// replaces it.
				setStatus(PlaylistStatus.EXPANDING);
				
				// The partial playlist must already be set as the current playlist
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.getId();
					
					// Load the string arrays containing the definitions to expand the playlist
					final int filesResId = intent.getIntExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty test, so with the flag set savePlaylist
					// runs and fails with ERROR_SAVING; only an empty filename disables saving.
					final boolean saveAfterExpanding = "".equals(filename) == false
							&& intent.getBooleanExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					// Setting the playlist to null skips the build below and leaves the current
					// playlist unchanged.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
				        // Expand playlist
				        Resources resource = getResources();
						if (resource != null) {
					        // Assigned to the field before building so a CANCEL can call cancel()
					        // on it.
					        expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
					        if (expander != null) {
								String [] filenames = resource.getStringArray(filesResId);
								String [] titles = resource.getStringArray(titlesResId);
								String [] descriptions = resource.getStringArray(descriptionsResId);
								String [] trackTypes = resource.getStringArray(trackTypesResId);
								playlist = expander
										.setDescription(playlist.getDescription())
										.setImageUrl(playlist.getImageUrl())
										.setOwner(playlist.getOwner())
										.addTracks(filenames, titles, descriptions, trackTypes)
										.build();
					        } else {
					        	playlist = null;
					        }
						} else {
							playlist = null;
						}
					}
			        
					// Only the early cancel branch can leave this status, since the action began
					// with EXPANDING; without this test the nulled playlist would also be reported
					// as ERROR_EXPANDING.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Cancellation was already stored and reported before expanding
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// A following save moves the status on to SAVING and then SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null) {
				            // Notify new playlist available
				            Intent broadcastIntent = new Intent();
				            broadcastIntent.setAction("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				            // The singleton current playlist is used to share same data
							currentPlaylist = playlist;
				            broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
				            sendBroadcast(broadcastIntent);
						}
						
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						// Reached when resources or the expander are unavailable, or build returns
						// null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist was set, so there is no id to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist stores SAVING again; a null current playlist or filename leads to
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread before the base class queues the intent, so a CANCEL takes
		// effect while an earlier job runs.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					// The worker notices this through isCancelled once the file task returns.
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
