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
 * Loads, expands and saves playlists in the background
 */
public class Radio5673_PlaylistManager extends IntentService	{

	/**
	 * The volatile fields are written on the IntentService worker thread in onHandleIntent and
	 * read or changed on the main thread in onStartCommand and onDestroy.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile playlistStore;	// Called from another thread
	private volatile PlaylistExpander expander;		// Called from another thread
	
	/**
	 * The status is persisted under the key STATUS in this per-class file, so the static queries
	 * work without a running instance.
	 */
	private static final String SHARED_PREFS_FILE = "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager";
	/**
	 * Shared by every instance and kept after the service is destroyed while the process lives. In
	 * this class only a successful LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist;
	
	public Radio5673_PlaylistManager() {
		super("Radio5673_PlaylistManager");
	}
	
	/**
	 * Gets a reference to the most recently loaded or expanded playlist.
	 */
	static Playlist getPlaylist()	{
		return currentPlaylist;
	}
	
	static void setPlaylist(Playlist playlist)	{
		currentPlaylist = playlist;
	}
	
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)	{
		PlaylistStatus statusFromPrefs = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS"))	{
			// A stored name that matches no PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException.
			statusFromPrefs = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return statusFromPrefs;
	}
	
	/**
	 * Handles the LOAD, EXPAND and SAVE actions and broadcasts the result.
	 * @param intent
	 */
	@Override
	protected void onHandleIntent(Intent intent)	{
		if (intent != null)	{
			final String action = intent.getAction();
			if (Actions.LOAD.equals(action))	{
				Playlist playlist = null;
				setStatus(PlaylistStatus.LOADING);
				
				// Load a playlist document from local storage
				String filename = intent.getStringExtra(Extras.FILENAME);
				// 86400000 = 24 × 60 × 60 × 1000. A value of 0 or less turns off the age check in
				// loadPlaylist.
				long maxAgeMillisecs = intent.getLongExtra(Extras.MAX_AGE_MILLISECS, 86400000L);	// One day by default
				if (filename != null && ! "".equals(filename))	{
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked before the result, so a cancel wins even when a
					// playlist was read. expander may be left over from an earlier EXPAND, and its
					// cancel flag counts too.
					if (cancelled == true || 
							(playlistStore != null && playlistStore.isCancelled()) ||
							(expander != null && expander.isCancelled()))	{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// A cancelled load is reported through ERROR, not PLAYLIST_NOT_LOADED.
						broadcastError(filename, null);
					}
					else if (playlist != null)	{
						// Broadcast PlaylistManager.Broadcasts.PLAYLIST_LOADED
						if (playlist != null)	{
				    		Intent broadcastIntent = new Intent();
				    		broadcastIntent.setAction(Radio5673_PlaylistManager.Broadcasts.PLAYLIST_LOADED);
				    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		// The shared playlist is set before the broadcast, so receivers
				    		// calling getPlaylist see the new one.
				    		Radio5673_PlaylistManager.setPlaylist(playlist);
				    		broadcastIntent.putExtra(Extras.FILENAME, filename);
				    		sendBroadcast(broadcastIntent);
						}
			       }
			       else	{
			    	   	// Broadcast PlaylistManager.Broadcasts.PLAYLIST_NOT_LOADED
			    	   	Intent broadcastIntent = new Intent();
			    	   	broadcastIntent.setAction(Radio5673_PlaylistManager.Broadcasts.PLAYLIST_NOT_LOADED);
			    	   	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    	   	// status holds STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when
			    	   	// the store failed without throwing.
			    	   	broadcastIntent.putExtra(Extras.STATUS, status.name());
			    	   	broadcastIntent.putExtra(Extras.FILENAME, filename);
			    	   	sendBroadcast(broadcastIntent);
			       }
				}	// End if (filename != null && ! "".equals(filename))	{
				else	{
					// Reached for a null or empty filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (Actions.EXPAND.equals(action))	{
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the shared playlist, so a LOAD or setPlaylist must come first.
				// Otherwise it ends in ERROR_EXPANDING with no id.
				Playlist fromPlaylist = currentPlaylist;
				Playlist toPlaylist = null;
				String playlistId = null;
				if (fromPlaylist != null)	{
					playlistId = fromPlaylist.getId();
					
					// Resource ids of the string arrays holding the items to add
					int fileNamesValuesResId = intent.getIntExtra(Extras.FILES_RES_ID, 0);
					int titlesValuesResId = intent.getIntExtra(Extras.TITLES_RES_ID, 0);
					int descriptionsValuesResId = intent.getIntExtra(Extras.DESCRIPTIONS_RES_ID, 0);
					int trackTypesValuesResId = intent.getIntExtra(Extras.TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(Extras.FILENAME);
					// "".equals(null) is false, so a null filename still passes here. savePlaylist
					// rejects it later with ERROR_SAVING.
					boolean saveAfterExpanding = (! "".equals(filename) && intent.getBooleanExtra(Extras.SAVE_AFTER_EXPANDING, false));
					// The cancelled flag is checked only before building. A cancel that arrives
					// during the build is caught through expander.isCancelled below.
					if (cancelled == true)	{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, fromPlaylist.getId());
					}
					else if (fromPlaylist != null)	{
						Resources resourcesObject = getResources();
						if (resourcesObject != null)	{
							expander = new PlaylistExpander(fromPlaylist.getId(), fromPlaylist.getTitle());
							if (expander != null)	{
								String[] fileNames = resourcesObject.getStringArray(fileNamesValuesResId);
								String[] titles = resourcesObject.getStringArray(titlesValuesResId);
								String[] descriptions = resourcesObject.getStringArray(descriptionsValuesResId);
								String[] trackTypes = resourcesObject.getStringArray(trackTypesValuesResId);
								toPlaylist = 
										expander.
										setDescription(fromPlaylist.getDescription()).
										setImageUrl(fromPlaylist.getImageUrl()).
										setOwner(fromPlaylist.getOwner()).
										addTracks(fileNames, titles, descriptions, trackTypes).
										build();
							}
						}
					}
					
					// On the cancelled path no new expander is made, so this tests whichever
					// expander the last EXPAND created.
					if (status == PlaylistStatus.CANCELLED_EXPANDING)	{
					}
					else if (expander != null && expander.isCancelled())	{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (toPlaylist != null)	{
						setStatus(PlaylistStatus.EXPANDED);
						
						// Broadcast PlaylistManager.Broadcasts.PLAYLIST_EXPANDED
						if (toPlaylist != null)	{
				    		Intent broadcastIntent = new Intent();
				    		broadcastIntent.setAction(Radio5673_PlaylistManager.Broadcasts.PLAYLIST_EXPANDED);
				    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		// The shared playlist is replaced before broadcasting, so receivers
				    		// can read it at once.
				    		Radio5673_PlaylistManager.setPlaylist(toPlaylist);
				    		broadcastIntent.putExtra(Extras.PLAYLIST_ID, toPlaylist.getId());
				    		sendBroadcast(broadcastIntent);
						}
						
						// Save the playlist to local storage if the caller requested it
						if (saveAfterExpanding)	{
							// The save runs after PLAYLIST_EXPANDED has already gone out. If the
							// save fails, a separate ERROR follows with status ERROR_SAVING.
							savePlaylist(toPlaylist, filename);
						}
					}
					else	{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}	// End if (fromPlaylist != null)	{
				else	{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}	// End if (Actions.EXPAND.equals(action))
			else if (Actions.SAVE.equals(action))	{
				// savePlaylist sets SAVING again. A null playlist or filename ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				// Save the playlist to local storage
				savePlaylist(currentPlaylist, intent.getStringExtra(Extras.FILENAME));
			}
			else if (Actions.CANCEL.equals(action))	{
				// Handled in onStartCommand instead
			}
		}	// End if (intent != null)
	}
	
	@Override
	public void onCreate()	{
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)	{
		// CANCEL is acted on here because onStartCommand runs on the main thread at once, while
		// onHandleIntent would wait behind the queued work.
		if (intent != null && Actions.CANCEL.equals(intent.getAction()))	{
			cancelled = true;
			if (playlistStore != null)	playlistStore.state = TaskState.CANCELLED;
			if (expander != null)	expander.cancel();
			// Stops the service, which leads to onDestroy.
			stopSelf();
		}
		// The CANCEL intent is still queued by the superclass and is later ignored in
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	
	/**
	 * A store is left alone while status is SAVING, so a write in progress is not marked
	 * cancelled.
	 */
	@Override
	public void onDestroy()	{
		// Stop any load or expansion that is still in progress
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending()|| playlistStore.isRunning()))	playlistStore.state = TaskState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))	expander.cancel();
		super.onDestroy();
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis)	{
		Playlist playlist = null;
		playlistStore = new PlaylistFile();
		if (playlistStore != null)	{
			try	{ 
				// now is taken before load, so the time spent reading does not add to the age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled or failed load that throws nothing returns null and leaves status at
				// LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed())	{
					long age = now - playlistStore.timestamp;
					// A timestamp in the future (age < 0) also counts as stale. For example, with
					// maxAge 86400000 and a file written 25 hours ago, age is 90000000, so the
					// result is STALE and null.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))	{
						setStatus(PlaylistStatus.STALE);
					}
					else	{
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Error reading from local storage
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename)	{
		boolean success = true;
		if (playlist != null && filename != null && ! "".equals(filename))	{
			setStatus(PlaylistStatus.SAVING);
			// The load store is replaced by this one, so a later CANCEL or onDestroy acts on the
			// save.
			playlistStore = new PlaylistFile(playlist);
			if (playlistStore == null)	return;
			else	{
				try {
					playlistStore.save(this, filename);
				} catch (IOException e) {
					// Error writing to local storage
					e.printStackTrace();
					success = false;
				}
				if (success == true)	{
					setStatus(PlaylistStatus.SAVED);
					
					// Broadcast PlaylistManager.Broadcasts.PLAYLIST_SAVED
		    		Intent broadcastIntent = new Intent();
		    		broadcastIntent.setAction(Radio5673_PlaylistManager.Broadcasts.PLAYLIST_SAVED);
		    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		broadcastIntent.putExtra(Extras.FILENAME, filename);
		    		sendBroadcast(broadcastIntent);
				}
			}
		}	// End if (playlist != null && filename != null && ! "".equals(filename))	{
		else	success = false;
		// Covers a null playlist, a null or empty filename, and a failed write.
		if (success == false)	{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The in-memory status and the persisted copy are updated together. broadcastError reads the
	 * in-memory one.
	 */
	private void setStatus(PlaylistStatus newStatus)	{
		status = newStatus;
		
		// Save the status in shared preferences
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
		if(prefs != null)	{
	        SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)	{
				editor.putString("STATUS", status.name());
		        // commit writes synchronously on the worker thread, so a getStatus call made after
		        // this returns sees the new value.
		        editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId)	{
		// Broadcast PlaylistManager.Broadcasts.ERROR
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Radio5673_PlaylistManager.Broadcasts.ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads status at send time, so every caller sets the status first.
		broadcastIntent.putExtra(Extras.STATUS, status.name());
		if (filename != null)	broadcastIntent.putExtra(Extras.FILENAME, filename);
		if (playlistId != null)	broadcastIntent.putExtra(Extras.PLAYLIST_ID, playlistId);
		sendBroadcast(broadcastIntent);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper)	{
		boolean isExpanding = 
				getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
		return isExpanding;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)	{
		PlaylistStatus currentStatus = getStatus(contextWrapper);
		boolean isLoadingOrExpanding = 
				currentStatus == PlaylistStatus.LOADING ||
				currentStatus == PlaylistStatus.EXPANDING;
		return isLoadingOrExpanding;
	}
	
	/**
	 * Nothing here resets the persisted status, so EXPANDING or SAVING stays until the next
	 * setStatus.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)	{
		PlaylistStatus currentStatus = getStatus(contextWrapper);
		boolean isSavingOrExpanding = 
				currentStatus == PlaylistStatus.SAVING ||
				currentStatus == PlaylistStatus.EXPANDING;
		return isSavingOrExpanding;
	}
	
	static class Actions	{
		/** 
		 * Load a playlist from local storage. Broadcasts PlaylistManager.Broadcasts.PLAYLIST_NOT_LOADED if the playlist cannot be retrieved,
		 * otherwise broadcasts PlaylistManager.Broadcasts.PLAYLIST_LOADED.
		 * Required extras are PlaylistManager.Extras.FILENAME.
		 * Optional extras are PlaylistManager.Extras.MAX_AGE_MILLISECS. 
		 */
		final static String LOAD = "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.action.LOAD";
		/**
		 * Expand the current playlist with items from string array resources. 
		 * Required extras are PlaylistManager.Extras.FILES_RES_ID, PlaylistManager.Extras.TITLES_RES_ID,
		 * PlaylistManager.Extras.DESCRIPTIONS_RES_ID and PlaylistManager.Extras.TRACK_TYPES_RES_ID
		 */
		final static String EXPAND = "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.action.EXPAND";
		/** Save the current playlist to local storage */
		final static String SAVE = "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.action.SAVE";
		/** Cancel the current action */
		final static String CANCEL = "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.action.CANCEL";
	}
	
	static class Broadcasts	{
		/** Broadcasted when PlaylistManager.Actions.LOAD action successfully loads a playlist; Extras.FILENAME contains the filename of the playlist loaded */
		final static String PLAYLIST_LOADED = "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.PLAYLIST_LOADED";
		/** Broadcasted when PlaylistManager.Actions.LOAD action fails to load a playlist; Extras.FILENAME contains the filename and Extras.STATUS the status */
		final static String PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		/**
		 * Broadcasted when PlaylistManager.Actions.EXPAND action successfully expands the playlist; 
		 * Extras.PLAYLIST_ID contains the id of the expanded playlist. */
		final static String PLAYLIST_EXPANDED = "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
		/** Broadcasted when PlaylistManager.Actions.SAVE action successfully saves the playlist  */
		final static String PLAYLIST_SAVED = "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.PLAYLIST_SAVED";
		/** Broadcasted when an error occurs; Extras.PLAYLIST_ID contains useful information for the error when available */
		final static String ERROR = "com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.ERROR";
	}
	
	/**
	 * Unlike the action and broadcast names, these keys carry no Radio5673 part.
	 */
	public static class Extras	{
		/** Required extra containing the filename of the playlist (for an action, input, to load) */
		final static String FILENAME = "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME";
		/** Optional extra defining the maximum age of the playlist in milliseconds; 0 or less ignores the age (for the load action) */
		final static String MAX_AGE_MILLISECS = "com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS";
		/** Optional extra containing the status of the playlist (for broadcast output) */
		final static String STATUS = "com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS";
		/** Optional extra containing a playlist id (for broadcast output) */
		final static String PLAYLIST_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID";
		final static String FILES_RES_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID";
		final static String TITLES_RES_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID";
		final static String DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		final static String TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		/** Optional extra defining whether or not the playlist should be written to local storage after expanding */
		final static String SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	}
	
}
