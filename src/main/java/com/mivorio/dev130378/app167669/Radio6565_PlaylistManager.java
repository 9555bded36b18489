/*
 * Runs playlist work on an IntentService worker thread. LOAD reads a playlist file and checks its
 * age, EXPAND builds a new playlist from the current one plus string-array resources, and SAVE
 * writes the current playlist to a file. Results reach other components through a static
 * currentPlaylist shared in the process and through broadcasts carrying a filename, playlist id or
 * status name. Each status change is committed to private SharedPreferences, so the static
 * isLoading, isSaving and isExpanding checks can read it from any ContextWrapper. CANCEL is acted
 * on in onStartCommand on the calling thread, setting flags the worker checks after each step.
 */
package com.mivorio.dev130378.app167669;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio6565_PlaylistManager extends IntentService {
	/**
	 * Static, so one playlist is shared across service instances in the process; a successful LOAD
	 * or EXPAND replaces it, and SAVE and EXPAND read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onDestroy and onStartCommand run on the main thread while onHandleIntent
	 * writes these fields on the worker thread.
	 */
	private volatile PlaylistStatus status;
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a CANCEL intent and never set back to false in this class; LOAD and EXPAND check
	 * it after their work.
	 */
	private volatile boolean cancelled;

	public Radio6565_PlaylistManager() {
		super("Radio6565_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the parsed playlist only when the store loads without cancellation or failure and
	 * passes the age test; every other path returns null, with status left at STALE, NOT_FOUND,
	 * ERROR_LOADING, or still LOADING when the store reports cancellation or failure.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistStore = new PlaylistFile();
		if (playlistStore != null) {
			try {
				long startTime = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					// Example: startTime 100000000 and stored timestamp 20000000 give age
					// 80000000, under the default 86400000 limit, so the playlist is read and
					// status becomes FRESH.
					long age = startTime - playlistStore.timestamp;
					// A limit of zero or below disables the age check; a negative age, from a
					// timestamp later than startTime, counts as stale just like an over-limit one.
					if (maxAgeMillisecs > 0
							&& (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the last committed status without needing a running service; returns UNKNOWN when
	 * nothing was ever stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper
				.getSharedPreferences(
						"com.mivorio.dev130378.app167669.Radio6565.PlaylistManager",
						MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			String statusName = preferences.getString("STATUS",
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename; success broadcasts PLAYLIST_SAVED and
	 * returns early, while a failed guard or an IOException from save falls through to
	 * ERROR_SAVING and an error broadcast with the filename, which may be null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistFile(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Broadcast saved message
				Intent responseIntent = new Intent();
				responseIntent
						.setAction("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.PLAYLIST_SAVED");
				responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
				responseIntent
						.putExtra(
								"com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
								filename);
				sendBroadcast(responseIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps the field and the persisted copy in step; commit writes synchronously, so a readStatus
	 * call right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev130378.app167669.Radio6565.PlaylistManager",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status extra is read from the field, so each caller sets the failing status just before
	 * calling.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast error message
		Intent errorIntent = new Intent();
		errorIntent
				.setAction("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent
				.putExtra(
						"com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS",
						status.name());
		if (filename != null) {
			errorIntent
					.putExtra(
							"com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
							filename);
		}
		if (playlistId != null) {
			errorIntent
					.putExtra(
							"com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID",
							playlistId);
		}
		sendBroadcast(errorIntent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and as saving below, so a caller polling either check also
	 * waits through an expansion.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Flags unfinished tasks as cancelled, but leaves the store untouched while status is SAVING,
	 * so a save under way is not flagged.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistStore != null) {
			// Cancel file
			if (playlistStore.isPending() || playlistStore.isRunning()) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			// Cancel expander
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.action.LOAD"
					.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
				// Defaults to one day
				final long maxAge = intent
						.getLongExtra(
								"com.mivorio.dev130378.app167669.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation overrides the result: even a playlist that did load is
					// discarded and CANCELLED_LOADING is broadcast.
					if (cancelled
							|| (playlistStore != null && playlistStore.isCancelled())
							|| (playlistExpander != null && playlistExpander
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// Broadcast loaded message
							Intent responseIntent = new Intent();
							responseIntent
									.setAction("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.PLAYLIST_LOADED");
							responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							responseIntent
									.putExtra(
											"com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
											filename);
							sendBroadcast(responseIntent);
						}
					} else {
						// Broadcast not loaded message
						Intent responseIntent = new Intent();
						responseIntent
								.setAction("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the reason left by loadPlaylist, such as STALE or NOT_FOUND, so
						// receivers can tell a missing file from an old one.
						responseIntent
								.putExtra(
										"com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS",
										status.name());
						responseIntent
								.putExtra(
										"com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME",
										filename);
						sendBroadcast(responseIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null) {
					String sourcePlaylistId = sourcePlaylist.getId();
					int filesResId = 0;
					int titlesResId = 0;
					int descriptionsResId = 0;
					int trackTypesResId = 0;
					// Each id stays 0 when absent; every one must name a string-array resource for
					// the getStringArray calls below to succeed.
					filesResId = intent
							.getIntExtra(
									"com.mivorio.dev130378.app167669.PlaylistManager.extra.FILES_RES_ID",
									filesResId);
					titlesResId = intent
							.getIntExtra(
									"com.mivorio.dev130378.app167669.PlaylistManager.extra.TITLES_RES_ID",
									titlesResId);
					descriptionsResId = intent
							.getIntExtra(
									"com.mivorio.dev130378.app167669.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									descriptionsResId);
					trackTypesResId = intent
							.getIntExtra(
									"com.mivorio.dev130378.app167669.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									trackTypesResId);
					String targetFilename = intent
							.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so the flag alone decides; savePlaylist
					// then rejects the null name and reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(targetFilename)
							&& intent
									.getBooleanExtra(
											"com.mivorio.dev130378.app167669.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
											false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
					} else if (sourcePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistExpander(
									sourcePlaylist.getId(), sourcePlaylist.getTitle());
							if (playlistExpander != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								playlist = playlistExpander
										.setDescription(sourcePlaylist.getDescription())
										.setImageUrl(sourcePlaylist.getImageUrl())
										.setLink(sourcePlaylist.getLink())
										.setCategory(sourcePlaylist.getCategory())
										.setOwner(sourcePlaylist.getOwner())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Cancellation was already reported above.
					} else if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent responseIntent = new Intent();
							responseIntent
									.setAction("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							responseIntent
									.putExtra(
											"com.mivorio.dev130378.app167669.PlaylistManager.extra.PLAYLIST_ID",
											playlist.getId());
							sendBroadcast(responseIntent);
						}
						// Runs only after EXPANDED was broadcast, so receivers then see a SAVED or
						// an error broadcast as well.
						if (saveAfterExpanding) {
							savePlaylist(playlist, targetFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.action.SAVE"
					.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent
						.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so CANCEL takes effect while the worker is
	 * still busy with an earlier intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.action.CANCEL"
					.equals(action)) {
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
		// The superclass still queues the CANCEL intent for onHandleIntent, where its branch does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
