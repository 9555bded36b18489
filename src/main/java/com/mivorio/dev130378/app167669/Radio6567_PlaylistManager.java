/*
 * Runs playlist work on the IntentService's single background thread. LOAD reads a playlist file
 * and keeps it only if it is within a maximum age. EXPAND rebuilds the current playlist with
 * tracks taken from four string-array resources. SAVE writes the current playlist to a file. Each
 * step records a PlaylistStatus both in a field and in private SharedPreferences, so the static
 * helpers can read progress from any context. Results go out as broadcasts, and a loaded or
 * expanded playlist is kept in a static field that later EXPAND and SAVE requests read.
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

public class Radio6567_PlaylistManager extends IntentService {
	/**
	 * These fields are written on the worker thread and read by onStartCommand and onDestroy on
	 * the main thread, which is why they are volatile.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistFile playlistFile;
	private volatile boolean cancelled;
	/**
	 * Mirrors the value last persisted by setStatus; broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only after a successful LOAD or EXPAND, and read by the next EXPAND or SAVE; being
	 * static, it outlives a single service instance within the process.
	 */
	private static Playlist currentPlaylist;
	
	public Radio6567_PlaylistManager() {
		super("Radio6567_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
    
	/**
	 * Returns a playlist only when the file loads without cancel or failure and passes the age
	 * check; otherwise returns null with status NOT_FOUND, STALE or ERROR_LOADING, or left at
	 * LOADING when the file reports cancel or failure. Example: maxAge 86400000 and a file written
	 * 90000000 ms ago gives STALE, and a timestamp later than now also gives STALE unless maxAge
	 * <= 0.
	 */
	private Playlist loadFromFile(String filename, long maxAge) {
		Playlist playlist = null;
        playlistFile = new PlaylistFile();
        try {
        	if (playlistFile != null) {
   				// Time is taken before loading, so the age is measured from the start of the
   				// request rather than from when the read ends.
   				long now = System.currentTimeMillis();
   				playlistFile.load(this, filename);
   				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
   					// Cancelled or failed: leave the status unchanged
   				} else {
	  		   		long creationTimestamp = playlistFile.timestamp;
	  		   		// IF NO MAX AGE CHECKING OR PLAYLIST IS NOT TOO OLD
	  		   		if (maxAge <= 0 || (now-creationTimestamp >= 0 && now-creationTimestamp <= maxAge)) {
	        			playlist = playlistFile.readPlaylist(this);
	        			setStatus(PlaylistStatus.FRESH);
	        		} else {
	        			setStatus(PlaylistStatus.STALE);        			
	        		}
   				}
       		}
        } catch (FileNotFoundException fnfe) {
        	setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
        	ioe.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
	}
	
	/**
	 * Reads the name stored by setStatus from the same preferences file and key, and gives UNKNOWN
	 * when no status has ever been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs!= null) {
			if (prefs.contains("STATUS")) {
				String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusStr);
			}
		}
		return status;
	}
	
	/**
	 * This helper and the two below read the persisted status, so they work without a reference to
	 * the running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus st = getStatus(context);
		return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus st = getStatus(context);
		return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
	}
		
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is not marked cancelled, so an interrupted destroy does not stop a
		// file write; load and expansion work is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent == null) {
    		return;
    	}
    	String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.action.LOAD".equals(action)) {
        	// LOADING is persisted before any work, so isLoadingOrExpanding reports true for the
        	// whole read.
        	setStatus(PlaylistStatus.LOADING);
        	String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
        	// Defaults to 86400000 ms, which is 24 hours; a value of 0 or less turns the age check
        	// off in loadFromFile.
        	long maxAge = intent.getLongExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        	if (filename == null || "".equals(filename)) {
        		setStatus(PlaylistStatus.ERROR_LOADING);
        		broadcastError(filename, null);
        	} else {
	    		Playlist playlist = loadFromFile(filename, maxAge);
	    		// The expander may remain from an earlier EXPAND in the same service instance, so
	    		// its cancel state also counts here.
	    		if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
	    			setStatus(PlaylistStatus.CANCELLED_LOADING);
	    			broadcastError(filename, null);
	    		} else if (playlist == null) {
	    			// Couldn't load playlist from file. Broadcast this
	    			Intent broadcastIntent = new Intent();
	    			broadcastIntent.setAction("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    			// At this point status is NOT_FOUND, STALE, ERROR_LOADING, or LOADING when the
	    			// file reported failure.
	    			broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS", status.name());
	    			broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", filename);
	    			sendBroadcast(broadcastIntent);
	    		} else {
	    			if (playlist != null) {
	    				Intent broadcastIntent = new Intent();
	    				broadcastIntent.setAction("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    				// Stored before the broadcast, so a receiver can fetch the playlist
	    				// through getCurrentPlaylist straight away.
	    				setCurrentPlaylist(playlist);
	    				broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", filename);
	    				sendBroadcast(broadcastIntent);
	    			}
	    		}
        	}
        } else if ("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.action.EXPAND".equals(action)) {
        	setStatus(PlaylistStatus.EXPANDING);
        	// EXPAND needs an earlier successful LOAD or EXPAND in this process; otherwise it
        	// reports ERROR_EXPANDING without a playlist ID.
        	Playlist playlist = getCurrentPlaylist();
        	if (playlist == null) {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, null);
        		return;
        	}
        	String playlistId = playlist.getId();
        	// All four IDs must be supplied, because getStringArray throws
        	// Resources.NotFoundException for an ID of 0 such as these defaults.
        	int filesResID = intent.getIntExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID", 0);
        	int titlesResID = intent.getIntExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID", 0);
        	int descrResID = intent.getIntExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        	int typesResID = intent.getIntExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        	String saveToFilename = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
        	// Saving requires the flag and a non-empty name; a null name still passes here, and
        	// savePlaylist then reports ERROR_SAVING.
        	boolean saveAfterExpanding =  !"".equals(saveToFilename) && intent.getBooleanExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        	if (cancelled) {
        		playlist = null;
        	} else {
	        	if (playlist != null) {
	        		Resources res = getResources();
	        		if (res != null) {
    					// Kept in a field so onStartCommand or onDestroy can cancel the build
    					// while it runs.
    					expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
    					if (expander != null) {
	        				String fileNames[] = res.getStringArray(filesResID);
	        				String trackTitles[] = res.getStringArray(titlesResID);
	        				String trackDescriptions[] = res.getStringArray(descrResID);
	        				String trackTypes[] = res.getStringArray(typesResID);
	        				playlist = expander.setDescription(playlist.getDescription())
	        					.setImageUrl(playlist.getImageUrl())
	        					.setOwner(playlist.getOwner())
	        					.addTracks(fileNames, trackTitles, trackDescriptions, trackTypes)
	        					.build();
    					} else {
    						playlist = null;
    					}
	        		} else {
	        			playlist = null;
	        		}
	        	}
        	}
        	// A cancel, before or during the build, wins over a null result, so receivers see
        	// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
        	if (cancelled || (expander != null && expander.isCancelled())) {
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    			// playlistId was read before expansion, so error broadcasts still name the
    			// playlist after the local variable has been set to null.
    			broadcastError(null, playlistId);
        	} else if (playlist == null) {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			} else {
				setStatus(PlaylistStatus.EXPANDED);
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					setCurrentPlaylist(playlist);
					broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
					sendBroadcast(broadcastIntent);
				}
				if (saveAfterExpanding) {
	        		// Saved regardless of any cancel request at this point
	    			savePlaylist(playlist, saveToFilename);
				}
			}
        } else if ("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.action.SAVE".equals(action)) {
        	// Saves whatever playlist the last LOAD or EXPAND stored; with none, savePlaylist
        	// reports ERROR_SAVING.
        	setStatus(PlaylistStatus.SAVING);
    		Playlist playlist = getCurrentPlaylist();
        	String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
    		savePlaylist(playlist, filename);
        } else if ("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.action.CANCEL".equals(action)) {
    		// Cancellation is handled in onStartCommand.
        }
    }

	/**
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast
	 * carrying the filename when it is not null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Update the playlist file
			setStatus(PlaylistStatus.SAVING);
			// Replacing the field makes a later CANCEL target this save, while onDestroy leaves it
			// alone because status is SAVING.
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					// SAVED is set, and PLAYLIST_SAVED sent, only when save returns without an
					// IOException.
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
    
	/**
	 * commit() writes synchronously, so the new status is visible to getStatus callers as soon as
	 * this returns.
	 */
	private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("STATUS", status.name());
    			editor.commit();
    		}
		}
	}
    
    /**
     * Sends the current status name, and adds the filename and playlist ID only when they are not
     * null.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS", status.name());
		if (filename!= null) {
			broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
	    	String action = intent.getAction();
			if ("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.action.CANCEL".equals(action)) {
				// The flag is never reset, so every request still queued in this service instance
				// ends as cancelled.
				cancelled = true;
				if (playlistFile!= null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() without a start ID stops the service even with requests queued, and
				// onDestroy then cancels any file or expander work still pending or running.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued by super and reaches onHandleIntent, where it does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
