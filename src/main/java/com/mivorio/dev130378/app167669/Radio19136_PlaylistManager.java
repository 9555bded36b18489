/*
 * Runs playlist work for other components, which start it with load, expand, save or cancel
 * intents and learn each outcome from broadcasts. Loading reads a playlist file and accepts it
 * only if it is young enough. Expanding builds a larger playlist from four string-array resources
 * on top of the playlist last loaded or expanded, and saving writes that playlist to a file. That
 * playlist sits in a static field, so a load, a later expand and a later save all act on the same
 * object. Each step records a status both in a field and in private shared preferences, which the
 * static query methods read back from any context.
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
 * As an IntentService it handles requests one at a time on a single worker thread, in the order
 * they arrive.
 */
public class Radio19136_PlaylistManager extends IntentService {
	/**
	 * Actions dispatched by onHandleIntent, except cancel, which takes effect in onStartCommand as
	 * soon as the intent arrives.
	 */
	private static final String ACTION_LOAD = 
			"com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = 
			"com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = 
			"com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.action.CANCEL";

	/**
	 * Sent with the default category: loaded and saved carry the filename, expanded carries the
	 * playlist id, and not-loaded and error carry the status name.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR =
			"com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys used both by incoming requests and by the broadcasts sent back.
	 */
	private static final String EXTRA_FILENAME =
			"com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
			"com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Read with a default of one day when absent; zero or a negative value turns the age check
	 * off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Ids of the four string-array resources used for expansion; a missing extra reads as 0.
	 */
	private static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS =
			"com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
           "com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Preferences file and key holding the name of the last status, so other components can read
	 * it through readStatus.
	 */
	private static final String PREFS_NAME =
			"com.mivorio.dev130378.app167669.Radio19136.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";
	
	/**
	 * Latest status of this instance, mirrored to preferences by setStatus and copied into error
	 * and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread; each load, save and expansion replaces the matching field, so a
	 * cancel reaches whichever task is current.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
    /**
     * Set only by a cancel intent and never reset in this class, so later load and expand requests
     * handled by the same instance end as cancelled.
     */
    private volatile boolean cancelled;
	
	/**
	 * Static, so it is shared by every instance in the process; set after a successful load or
	 * expand and read by expand and save.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
    public Radio19136_PlaylistManager() {
        super("Radio19136_PlaylistManager");
    }

    /**
     * Load the playlist from local file.
     * @param filename The name of the playlist file.
     * @param maxAgeMillisecs The max age in milliseconds of the playlist file.
     * @return The loaded playlist, or null if it could not be loaded or is too old.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	// Returns a playlist only when the file loads, is neither cancelled nor failed, and passes
    	// the age check; every other outcome returns null and records the reason in the status.
    	Playlist playlist = null;
    	playlistFile = new PlaylistFile();
    	if (playlistFile != null) {
	    	try {
				// The time is taken before loading, so the time spent reading does not add to the
				// file's age.
				long currentTimeMillis = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A task that ends cancelled or failed without throwing leaves the status as the
				// caller set it.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long ageMillisecs = currentTimeMillis - playlistFile.timestamp;
					// With the one-day default, a file written two hours ago has age 7200000,
					// which is at most 86400000, so it is FRESH; one written 25 hours ago has age
					// 90000000 and is STALE, as is any file whose timestamp lies after now.
					if (maxAgeMillisecs <= 0
							|| (ageMillisecs >= 0
									&& ageMillisecs <= maxAgeMillisecs)) {
						playlist = playlistFile.readPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
					else {
						this.setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch comes before the IOException one because FileNotFoundException is a
				// subclass of it, so a missing file is reported as NOT_FOUND rather than
				// ERROR_LOADING.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	
    	return playlist;
    }
    
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returns UNKNOWN until some status has been stored; after that, the constant whose name
		// setStatus wrote.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
        	if (preferences.contains(PREFS_STATUS)) {
        		// The stored text must be the name of a PlaylistStatus constant, since valueOf
        		// throws IllegalArgumentException for any other string.
        		status = PlaylistStatus.valueOf(
        				preferences.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        	}
        }
		return status;
	}

	/**
	 * Replaces the playlist seen by every instance; the load and expand paths call this before
	 * sending their broadcast.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio19136_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Save the playlist to a file on the device.
	 */
	private void savePlaylist(Playlist playlist, String outFilename) {
		// A null playlist, or a null or empty filename, skips the write and falls through to
		// ERROR_SAVING and an error broadcast.
		if (playlist != null && outFilename != null && !"".equals(outFilename)) {
			setStatus(PlaylistStatus.SAVING);
	    	// Replacing playlistFile here means a cancel arriving during the save marks this save
	    	// task rather than an earlier load.
	    	playlistFile =
	    			new PlaylistFile(playlist);
	    	if (playlistFile == null) {
	    		return;
	    	}
		    try {
				// On success the method returns before the error lines below; an IOException is
				// printed and then falls through to them.
				playlistFile.save(this, outFilename);
				setStatus(PlaylistStatus.SAVED);
				
		        Intent intent = new Intent();
	            intent.setAction(Radio19136_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
	            intent.addCategory(Intent.CATEGORY_DEFAULT);
	            intent.putExtra(EXTRA_FILENAME, outFilename);
	            sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		    
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(outFilename, null);
	}

	private void setStatus(PlaylistStatus status) {
		// The field is set first, so any broadcast built afterwards carries the new status; commit
		// writes synchronously, so readStatus sees the value as soon as this returns.
		this.status = status;
        SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
        	SharedPreferences.Editor preferencesEditor = preferences.edit();
        	if (preferencesEditor != null) {
        		preferencesEditor.putString(PREFS_STATUS, status.name());
        		preferencesEditor.commit();
        	}
        }
	}

	/**
	 * The status name tells receivers which step failed or was cancelled; filename and playlist id
	 * are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS,  status.name());
        if (filename != null) {
        	intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	intent.putExtra(EXTRA_PLAYLIST_ID,  playlistId);
        }
        this.sendBroadcast(intent);
	}

	/**
	 * Check if the expansion of the current playlist is in progress.
	 * @param context The current context
	 * @return True if the stored status is EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus readStatus = readStatus(context);
		// EXPANDING also counts as loading here.
		return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus readStatus = readStatus(context);
		// EXPANDING also counts as saving here.
		return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
        // Marks a pending or running file task cancelled, except while the status is SAVING, so a
        // save in progress is left unmarked.
        if (this.status != PlaylistStatus.SAVING && this.playlistFile != null &&
        		(this.playlistFile.isPending()
        		|| this.playlistFile.isRunning())) {
            // Cancel the loading
            this.playlistFile.state = TaskState.CANCELLED;
        }

        // The expander is cancelled under the same pending-or-running test, with no exception for
        // any status.
        if (this.expander != null &&
        		(this.expander.isRunning()
        		|| this.expander.isPending())) {
            // Cancel the expanding
          this.expander.cancel();
        }
	    	
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
        	// Get the action requested
            final String action = intent.getAction();
            
            // The status is set to LOADING first, so isLoading reports true while the file is
            // read.
            if (ACTION_LOAD.equals(action)) {
            	// Set the status
                setStatus(PlaylistStatus.LOADING);
                
				// Get the filename to load
                String filename = intent.getStringExtra(Radio19136_PlaylistManager.EXTRA_FILENAME);
                // Get the max age (default: 1 day = 86400000 millisec.)
                long maxAgeMillisecs = intent.getLongExtra(
                		Radio19136_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                			86400000L);
                
                // A null or empty filename skips loading and is reported as ERROR_LOADING with an
                // error broadcast.
                if (filename != null && !"".equals(filename)) {
    				Playlist playlist = this.loadPlaylist(filename, maxAgeMillisecs);
    				// Any of the three cancel signals, including the flag of an expander left from
    				// an earlier cancelled expansion, turns the result into CANCELLED_LOADING
    				// instead of a loaded or not-loaded broadcast.
    				if (!this.cancelled && (this.playlistFile == null || !this.playlistFile.isCancelled()) &&
    						(this.expander == null|| !this.expander.isCancelled())) {
    					if (playlist != null) {
    						if (playlist != null) {
        						// If the playlist was loaded send a broadcast
						        Intent broadcastIntent = new Intent();
					            broadcastIntent.setAction(Radio19136_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
					            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					            // The shared playlist is set before the broadcast goes out, so
					            // receivers calling getCurrentPlaylist see the new one.
					            Radio19136_PlaylistManager.setCurrentPlaylist(playlist);
					            broadcastIntent.putExtra(Radio19136_PlaylistManager.EXTRA_FILENAME, filename);
					            sendBroadcast(broadcastIntent);
    						}
    					}
    					else {
					        Intent broadcastIntent = new Intent();
				            broadcastIntent.setAction(Radio19136_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
				            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				            // The status gives the reason: NOT_FOUND, STALE, ERROR_LOADING, or
				            // still LOADING when the file task reported failure without throwing.
				            broadcastIntent.putExtra(Radio19136_PlaylistManager.EXTRA_STATUS, this.status.name());
				            broadcastIntent.putExtra(Radio19136_PlaylistManager.EXTRA_FILENAME, filename);
				            sendBroadcast(broadcastIntent);
    					}
    				}
    				else {
    					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
    					this.broadcastError(filename, null);
    				}
                }
                else {
                	this.setStatus(PlaylistStatus.ERROR_LOADING);
    				this.broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Expansion builds on whatever the shared playlist holds; when there is none,
                // ERROR_EXPANDING is broadcast without a filename or id.
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Radio19136_PlaylistManager.getCurrentPlaylist();
                
                if (playlist != null) {
	                String playlistId = playlist.getId();
	                // Missing resource ids read as 0.
	                int filesResId = intent.getIntExtra(Radio19136_PlaylistManager.EXTRA_FILES_RES_ID,
	                		0);
	                int titlesResId = intent.getIntExtra(Radio19136_PlaylistManager.EXTRA_TITLES_RES_ID,
	                		0);
	                int descriptionsResId = intent.getIntExtra(Radio19136_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
	                		0);
	                int trackTypesResId = intent.getIntExtra(Radio19136_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
	                		0);
	                String filename = 
	                		intent.getStringExtra(Radio19136_PlaylistManager.EXTRA_FILENAME);
	                // For example, filename "list.dat" with the flag true saves afterwards, and an
	                // empty filename never saves; an absent filename passes this test, so
	                // savePlaylist later reports ERROR_SAVING.
	                boolean saveAfterExpanding = !"".equals(filename)
		                		&& intent.getBooleanExtra(Radio19136_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
		                		false);
	                
					Playlist expandedPlaylist = null;
	            	
	            	// A cancel that arrived before this point skips building entirely and reports
	            	// CANCELLED_EXPANDING at once.
	            	if (this.cancelled) {
	            		this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		this.broadcastError(null, playlist.getId());
	            	}
	            	else if (playlist != null) {
				        // Get the string resources
				        Resources resources = getResources();
				        if (resources != null) {
				        	// The expander is stored in the field before building, so a cancel
				        	// arriving meanwhile reaches it through onStartCommand.
				        	this.expander =
				        			new PlaylistExpander(playlist.getId(), playlist.getTitle());
		            		if (this.expander != null) {
		            			// Get from resource and copy all the resources into 4 arrays
		            	        String[] filesResArray = resources.getStringArray(filesResId);
			            		// Each id must name a string-array resource, since getStringArray
			            		// throws Resources.NotFoundException for any other id, including
			            		// the default 0.
			            		String[] titlesResArray = resources.getStringArray(titlesResId);
			            		String[] descriptionsResArray = resources.getStringArray(descriptionsResId);
			            		String[] trackTypesResArray = resources.getStringArray(trackTypesResId);
			            		
			            		// Expand the playlist
			            		expandedPlaylist = this.expander
			            			.setOwner(playlist.getOwner())
			            			.addTracks(filesResArray, titlesResArray, descriptionsResArray, trackTypesResArray)
			            			.build();
		            		}
				        }
				    }
	            	
	            	// The outcomes are tested in this order, so a cancel seen during building wins
	            	// over a built playlist, and only a null result without a cancel ends as
	            	// ERROR_EXPANDING.
	            	if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
	            		// Already reported when the cancel was seen before the expansion started.
	            	}
	            	else if (this.expander != null && this.expander.isCancelled()) {
	            		this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		this.broadcastError(null, playlistId);
	            	}
	            	else if (expandedPlaylist != null) {
	            		this.setStatus(PlaylistStatus.EXPANDED);
		            	if (expandedPlaylist != null) {
	    	            	Intent broadcastIntent = new Intent();
	    	            	broadcastIntent
	    	            			.setAction(Radio19136_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
	    	            	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	            	// The shared playlist is replaced before the broadcast, so receivers
	    	            	// read the expanded one.
	    	            	Radio19136_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
	    	            	broadcastIntent.putExtra(Radio19136_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
	    	            	sendBroadcast(broadcastIntent);
	    				}
		            	
	            		// Saving runs after the expanded broadcast, so receivers get EXPANDED
	            		// first and then SAVED or an error, and the status moves on from EXPANDED.
	            		if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
	            		}
	                }
	            	else {
	            		this.setStatus(PlaylistStatus.ERROR_EXPANDING);
	            		this.broadcastError(null, playlistId);
	            	}
                }
                else {
	            	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
	            	this.broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist when its arguments pass; a
                // missing current playlist or filename ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                
				String filename = 
						intent.getStringExtra(Radio19136_PlaylistManager.EXTRA_FILENAME);
                savePlaylist(Radio19136_PlaylistManager.getCurrentPlaylist(), 
                		filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
            	// Cancelling is handled in onStartCommand
            }
        }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each start request arrives, before the intent is queued, so a
        // cancel can reach work already running on the worker thread.
        if (intent != null) {
        	final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
        		this.cancelled = true;
        		
        		if (this.playlistFile != null) {
        			this.playlistFile.state = TaskState.CANCELLED;
        		}
        		
        		if (this.expander != null) {
        			this.expander.cancel();
        		}
        		
        		// The intent is still handed to super below, which queues it for onHandleIntent,
        		// where the cancel branch does nothing.
        		this.stopSelf();
            }
        }
		return super.onStartCommand(intent, flags, startId);
	}
}
