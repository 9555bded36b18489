/*
 * An IntentService that loads a playlist from a file, checking its age, builds an expanded copy of
 * the current playlist from string-array resources, and writes a playlist to a file. Its worker
 * thread processes LOAD, EXPAND and SAVE one intent at a time, and each result goes out as a
 * broadcast. Successful loads and expands place their playlist in a static field shared across
 * instances, which EXPAND and SAVE then read. The status of each step goes into a field read by
 * the outgoing broadcasts and into this class's own preferences file, which the static status
 * queries read. CANCEL is handled on the main thread in onStartCommand, where it interrupts the
 * active task and stops the service.
 */
package com.mivorio.dev130378.app167669;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio15608_PlaylistManager extends
		IntentService {

	/**
	 * Carries only EXTRA_FILENAME; the loaded playlist is fetched with getCurrentPlaylist.
	 */
	public static final String BROADCAST_EVENT_PLAYLIST_LOADED = "com.mivorio.dev130378.app167669.Radio15608.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Sent for a load that yields no playlist and was not cancelled; EXTRA_STATUS names why, such
	 * as STALE or NOT_FOUND.
	 */
	public static final String BROADCAST_EVENT_PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app167669.Radio15608.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Carries EXTRA_PLAYLIST_ID; the expanded playlist is already current when this is sent.
	 */
	public static final String BROADCAST_EVENT_PLAYLIST_EXPANDED = "com.mivorio.dev130378.app167669.Radio15608.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_EVENT_PLAYLIST_SAVED = "com.mivorio.dev130378.app167669.Radio15608.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Used for all failures and cancellations, with EXTRA_STATUS and, where known, the filename or
	 * playlist id.
	 */
	private static final String BROADCAST_EVENT_ERROR = "com.mivorio.dev130378.app167669.Radio15608.PlaylistManager.broadcast.ERROR";

	/**
	 * These extra keys match those in Radio15607_PlaylistManager, whereas actions, broadcasts and
	 * the preferences file carry this class's own prefix.
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME";
	/**
	 * A value of zero or below skips the age check; an absent extra means 24 hours.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Ignored when EXTRA_FILENAME is the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Four resource ids of parallel string arrays used by EXPAND, each 0 when not supplied.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_STATUS = "com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS";

	private static final String ACTION_LOAD = "com.mivorio.dev130378.app167669.Radio15608.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev130378.app167669.Radio15608.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev130378.app167669.Radio15608.PlaylistManager.action.SAVE";
	/**
	 * Handled in onStartCommand so that it can interrupt the intent currently being handled.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev130378.app167669.Radio15608.PlaylistManager.action.CANCEL";

	/**
	 * Shared by all instances in the process and kept after the service stops; only the success
	 * broadcast helpers set it here.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because CANCEL sets it on the main thread while the worker thread reads it; it is
	 * never reset in this class.
	 */
	private volatile boolean cancelled;
	/**
	 * The load or save file task now in use, replaced at the start of each and marked cancelled by
	 * onStartCommand or onDestroy.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	private static final String PREFS_FILENAME = "com.mivorio.dev130378.app167669.Radio15608.PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";
	/**
	 * Most recent status from writeStatus, read by the outgoing broadcasts and by onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio15608_PlaylistManager() {
		super("Radio15608_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Yields a playlist only for a file that loaded without failure or cancellation and is within
	 * maxAge. Otherwise it yields null with status STALE, NOT_FOUND or ERROR_LOADING, or still
	 * LOADING if the file task failed or was cancelled without an exception.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;

		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// Captured before loading, so reading time is not counted in the age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long age = now - playlistFile.timestamp;
					// Example: with maxAge 86,400,000 ms, a timestamp 90,000,000 ms old gives
					// STALE and null. A timestamp in the future makes age negative, also STALE,
					// and a maxAge of 0 takes any age.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = playlistFile.readPlaylist(this);
						writeStatus(PlaylistStatus.FRESH);
					} else {
						writeStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch precedes the IOException one because FileNotFoundException is its
				// subclass; swapped, a missing file would give ERROR_LOADING.
				writeStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				writeStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns the status any instance last committed, or UNKNOWN if none; valueOf throws
	 * IllegalArgumentException for a stored name that is not a constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus fromPrefs = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILENAME,
				MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
			fromPrefs = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return fromPrefs;
	}

	/**
	 * Updates the field before the preferences because broadcastError reads the field immediately
	 * after; commit is synchronous, so a following readStatus sees the change.
	 */
	private void writeStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME,
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_KEY_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Also true while EXPANDING.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus readStatus = readStatus(context);
		return (readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Also true while EXPANDING.
	 */
	static boolean isSaving(ContextWrapper context) {
		boolean saving = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING) {
			saving = true;
		}
		return saving;
	}

	/**
	 * Makes the playlist current before the broadcast, so receivers reading getCurrentPlaylist see
	 * the expanded one; null is ignored.
	 */
	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_EVENT_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}

	/**
	 * Bad input (null playlist, null or empty filename) yields ERROR_SAVING immediately; otherwise
	 * a fresh PlaylistFile writes the file, giving SAVED and a saved broadcast, or ERROR_SAVING.
	 * Status is SAVING during the write, so onDestroy does not cancel this file task.
	 */
	private void savePlaylist(Playlist playlist, String outputFilename) {
		if (playlist == null || outputFilename == null
				|| "".equals(outputFilename)) {
			writeStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(outputFilename, null);
		} else {
			writeStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, outputFilename);
					writeStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(BROADCAST_EVENT_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, outputFilename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					writeStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(outputFilename, null);
				}
			}
		}
	}

	/**
	 * Takes the status from the field, so callers must record the failure status first; filename
	 * and id are included only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_EVENT_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Called on the main thread before queuing, which lets a CANCEL affect a job still inside
	 * onHandleIntent. The CANCEL intent still goes to super and is ignored when it reaches
	 * onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// With no start id, stopSelf stops the service even when intents are still queued.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A pending or running file task is cancelled except during a save; a pending or running
	 * expander is cancelled regardless.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistFile != null
				&& (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Called on the worker thread for each intent in turn.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				writeStatus(PlaylistStatus.LOADING);
				String inputFilename = intent.getStringExtra(EXTRA_FILENAME);
				// 1*24*60*60*1000 = 86,400,000 ms.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						1 * 24 * 60 * 60 * 1000); // default to 24 hours
				// A missing or empty name fails with ERROR_LOADING before any file access.
				if (inputFilename == null || "".equals(inputFilename)) {
					writeStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(inputFilename, null);
				} else {
					Playlist playlist = loadPlaylist(inputFilename, maxAge);
					// Cancellation wins over a loaded result, so a playlist read just before a
					// CANCEL is discarded as CANCELLED_LOADING. A cancelled expander from an
					// earlier EXPAND on this instance counts too.
					if (cancelled
							|| (playlistFile != null && playlistFile
									.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						writeStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(inputFilename, null);
					} else if (playlist != null) {
						broadcastLoadedPlaylist(inputFilename,
								playlist);
					} else {
						// Reports the status loadPlaylist ended with.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_EVENT_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, inputFilename);
						sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// With no current playlist the result is ERROR_EXPANDING and an error broadcast
				// without filename or id.
				writeStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Missing ids remain 0, which Resources.getStringArray rejects with
					// Resources.NotFoundException.
					int fileNamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,
							0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Because "".equals(null) is false, a null filename with the flag set leaves
					// saveAfter true, and the later save reports ERROR_SAVING.
					boolean saveAfter = (!"".equals(filename) && intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist expandedPlaylist = null;
					// A CANCEL received before this point prevents the build.
					if (cancelled) {
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The new playlist keeps the id and title, takes description, image
							// URL and owner from the current one, and adds tracks from the four
							// parallel arrays.
							expander = new PlaylistExpander(playlist.getId(),
									playlist.getTitle());
							if (expander != null) {
								String[] fileNames = resources
										.getStringArray(fileNamesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypesStrArray = resources
										.getStringArray(trackTypesResId);
								expandedPlaylist = expander
										.setDescription(playlist.getDescription())
										.setImageUrl(playlist.getImageUrl())
										.setOwner(playlist.getOwner())
										.addTracks(fileNames, titles,
												descriptions, trackTypesStrArray)
										.build();
							}
						}
					}

					// Testing the field stops the early cancellation above from being broadcast a
					// second time.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// already reported above
					} else if (expander != null && expander.isCancelled()) {
						// Covers a CANCEL that interrupted the expander while it was building.
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// Sets EXPANDED, makes the result current, then saves if requested, which
						// moves status through SAVING to SAVED or ERROR_SAVING.
						writeStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						if (saveAfter) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// Also covers build returning null without the expander being cancelled.
						writeStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					writeStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist replaces this with ERROR_SAVING on bad input; the playlist written
				// is whichever the last load or expand made current.
				writeStatus(PlaylistStatus.SAVING);
				String outputFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), outputFilename);
			} else if (ACTION_CANCEL.equals(action)) {
				// already handled in onStartCommand
			}
		}
	}

	/**
	 * Makes the playlist current before sending, matching broadcastExpanded; only the filename
	 * goes into the broadcast.
	 */
	private void broadcastLoadedPlaylist(String inputFilename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_EVENT_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, inputFilename);
			sendBroadcast(intent);
		}
	}
}
