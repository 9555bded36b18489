/*
 * A started and bound Android service that owns an audio download cache: a map of items keyed by
 * URL, each with a state, a file path and a flag. It exposes that map by forwarding the
 * TrackInfoTask methods to it. Downloads, cache-file saves and cache-file loads run in separate
 * services started by intent. Three receivers registered in onCreate hear their results, update
 * the fields this class shares with them and relay AudioCache broadcasts to clients. setItem
 * changes the current cache file by saving the old one first and loading the new one when the
 * saver reports back. onDestroy unregisters the receivers, saves the current file and drops the
 * map.
 */
package com.mivorio.dev130378.app167669;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements TrackInfoTask
{
    private final Handler handler = new Handler();
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    /**
     * True from the moment startSave sends a request until the saver receiver handles the result
     * for savingFile.
     */
    boolean saving;
    boolean loading;
    /**
     * Name of the cache file now held in the map, set by the loader receiver on LOADED; setItem
     * and onDestroy save the map under this name, and empty means nothing has been loaded yet.
     */
    String pendingSaveFile = "";
    /**
     * A file that setItem wants loaded once the save in progress ends; the saver receiver starts
     * it on any outcome.
     */
    String pendingLoadFile = "";
    /**
     * Null until onCreate sets it to empty; the equals checks in startSave and startLoad still
     * work on null because filename.equals(null) is false.
     */
    String savingFile;
	String loadingFile;
    /**
     * Starts as a new map, is replaced by the map parcelled back from each load, and is set to
     * null in onDestroy, which is why every forwarding method checks it for null.
     */
    TrackInfoTask cache = new AudioCacheMap();
    /**
     * Holds the caller's listener as given to setListener; the map itself reports through a
     * ServiceCacheListener that onCreate and the loader receiver attach.
     */
    CacheListener listener;

    /**
     * Each forwarding method returns a neutral value (an empty item, NONE, false or an empty
     * string) when the map is null, as it is after onDestroy.
     */
    @Override
	public final CacheItem getItem(String path) {
        if (cache != null) {
            return cache.getItem(path);
        } else {
            return CacheItem.empty();
        }
	}

	@Override
	public final boolean hasItem(String file) {
        return cache != null && cache.hasItem(file);
	}

	@Override
	public final boolean isCached(String path) {
        return cache != null && cache.isCached(path);
	}

	@Override
	public final CacheState getStatus(String path) {
        if (cache != null) {
            return cache.getStatus(path);
        } else {
            return CacheState.NONE;
        }
	}

	@Override
	public final void setStatus(String path, CacheState status) {
        if (cache != null) {
            cache.setStatus(path, status);
        }
	}

	@Override
	public final String getFilePath(String path) {
        if (cache != null) {
            return cache.getFilePath(path);
        } else {
            return "";
        }
	}

	@Override
	public final void setFilePath(String path, String filePath) {
        if (cache != null) {
            cache.setFilePath(path, filePath);
        }
	}

	@Override
	public final void setFlag(String path, boolean bool) {
        if (cache != null) {
            cache.setFlag(path, bool);
        }
	}

	@Override
	public final String getFileName(String path) {
        if (cache != null) {
            return cache.getFileName(path);
        } else {
            return "";
        }
	}

    @Override
    public final String getCachePath() {
        if (cache != null) {
            return cache.getCachePath();
        } else {
            return "";
        }
    }

	@Override
	public final String createFilePath(String path) {
        if (cache != null) {
            return cache.createFilePath(path);
        } else {
            return "";
        }
	}


    @Override
    public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

    @Override
    public final void setProgressStatus(String path, int status, CacheState cacheStatus) {
        if (cache != null) {
            cache.setProgressStatus(path, status, cacheStatus);
        }
    }

    @Override
    public final void setProgress(String path, int progress) {
        if (cache != null) {
            cache.setProgress(path, progress);
        }
    }

	/**
	 * Returns true in two cases: the file is already cached and on disk, which sends
	 * ALREADY_IN_CACHE instead of downloading, or a request was handed to FileDownloader. It
	 * returns false for a null map, an empty url or no network. Example: download(u, false, true)
	 * for a cached u whose file exists sets u to READY and broadcasts with AUTOPLAY true.
	 */
	public final boolean download(String url, boolean overwrite, boolean andPlay) {
		boolean started = false;

        // validate cache and url
        if (cache == null || url == null || url.length() == 0) {
            return false;
        }

        // check if already cached
        if (overwrite == false && cache.isCached(url)) {
            String filePath = cache.getFilePath(url);
            File file = new File(filePath);
            if (file.exists()) {
                // mark as ready
                cache.setStatus(url, CacheState.READY);
                // broadcast not started
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev130378.app167669.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", url);
                intent.putExtra("com.mivorio.dev130378.app167669.extra.TO_PATH", filePath);
                intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", andPlay);
                sendBroadcast(intent);
                return true;
            }
        }

        // create file system cache path
        if (NetworkState.isAvailable()) {
            // mark download queued
            cache.setStatus(url, CacheState.QUEUED);
            // create directory if necessary
            File cacheDir = new File(cache.getCachePath());
            cacheDir.mkdirs();
            // download path to cache
            String path = cache.createFilePath(url);
            // The path is stored before the downloader starts, so the TO_PATH extra and later
            // getFilePath calls give the same value.
            cache.setFilePath(url, path);
            // start downloader that will broadcast through downloaderReceiver
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", url);
            intent.putExtra("com.mivorio.dev130378.app167669.extra.TO_PATH", cache.getFilePath(url));
            intent.putExtra("com.mivorio.dev130378.app167669.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", andPlay);
            intent.putExtra("com.mivorio.dev130378.app167669.extra.OVERWRITE", overwrite);
            ArrayList<String> mimes = new ArrayList<String>();
            // try to filter out bad data requests
            mimes.add("text/html");
            intent.putStringArrayListExtra("com.mivorio.dev130378.app167669.extra.UNACCEPTABLE_MIME_TYPES", mimes);
            // The result comes back only as FileDownloader broadcasts handled by
            // downloaderReceiver; started means just that the request was sent.
            startService(intent);
            started = true;
        }
		
		return started;
	}

    /**
     * Needs network and a cached entry, or it returns false. An existing file is deleted by a
     * FileDeleteTask whose DeleteCallback gets both the url and the file path. A file already
     * missing only clears the flag and sets READY. It returns true for any entry that passed the
     * first check, even when the stored path is empty and nothing is done.
     */
    public final boolean deleteItem(String path) {
		if (cache != null && path != null && path.length() > 0 && NetworkState.isAvailable()
				&& cache.isCached(path)) {
			String filePath = cache.getFilePath(path);
			if (filePath != null && filePath.length() > 0){
				File file = new File(filePath);
				if (file.exists()) {
					new FileDeleteTask(new DeleteCallback(this, path, filePath)).execute(filePath);
				} else {
					cache.setFlag(path, false);
					cache.setStatus(path, CacheState.READY);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * true queues the download as download does; false takes a QUEUED url off the queue (back to
	 * READY) and leaves any other state alone.
	 */
	public final void setQueued(String url, boolean queued, boolean andPlay) {
		if (queued) {
			download(url, false, andPlay);
		} else if (getStatus(url) == CacheState.QUEUED) {
			setStatus(url, CacheState.READY);
		}
	}

	/**
	 * Only a DOWNLOADING entry sends a CANCEL request to FileDownloader, keyed by FROM_URI; the
	 * state changes later, when downloaderReceiver gets CANCELLED, and any other state does
	 * nothing.
	 */
	public final void cancelDownload(String path) {
		if (cache != null && path != null && path.length() > 0) {
			CacheState status = cache.getStatus(path);
			if (status == CacheState.QUEUED) {
				// queued downloads are left as they are
			} else if (status == CacheState.DOWNLOADING) {
		        String action = "com.mivorio.dev130378.app167669.FileDownloader.action.CANCEL";
		        Intent intent = new Intent(action, null, getApplicationContext(), FileDownloader.class);
				intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", path);
		        startService(intent);
			}
		}
	}

	/**
	 * Sets loading and loadingFile before starting AudioCacheLoader, so the loader receiver can
	 * match the result by name; a second request for the file already loading is ignored.
	 */
	final void startLoad(String filename) {
		// make sure it's a valid file name and cache
		if (filename == null || filename.length() <= 0 || cache == null) {
			return;
		}
		// make sure we're not trying to load the same file twice
		// simultaneously 
		if (filename.equals(loadingFile) == false) {
			// load file
	        Intent intent = new Intent(this, AudioCacheLoader.class);
	        intent.putExtra("com.mivorio.dev130378.app167669.extra.FILENAME", filename);
	        loading = true;
			loadingFile = filename;
			startService(intent);
			// no longer have to remember that we might need to load a
			// specific file since we've already started the load
			if (filename.equals(pendingLoadFile)) {
				pendingLoadFile = "";
			}
		}
	}

	/**
	 * Example: with a.dat loaded (pendingSaveFile is a.dat), setItem("b.dat") sets pendingLoadFile
	 * to b.dat and saves a.dat. The saver receiver then calls startLoad("b.dat"), and the loader
	 * receiver makes b.dat the new pendingSaveFile.
	 */
	public final void setItem(String filename) {
		if (filename == null || filename.length() <= 0) {
			// no reason why you'd call this with a null path
			return;
		}
		if (pendingSaveFile != null && pendingSaveFile.length() != 0) {
			// a current file exists: save it first and load the new
			// file once the save is complete
			if (filename.equals(pendingSaveFile) == false) {
				pendingLoadFile = filename;
				// may already be saving, startSave() checks for that
				startSave(pendingSaveFile);
			} else {
				// we're loading the same file we're supposed to be
				// saving
				// so there's no point in saving again
				pendingLoadFile = "";
			}
		} else {
			// no current file, we can safely start the load
			startLoad(filename);
		}
	}

	/**
	 * The whole map goes to AudioCacheSaver as a parcelable extra, so cache must hold an
	 * AudioCacheMap or the cast throws. saving and savingFile let the saver receiver match the
	 * reply and run any pending load.
	 */
	private void startSave(String filename) {
		// make sure it's a valid file name and cache
		if (filename == null || filename.length() <= 0 || cache == null) {
			return;
		}
		// make sure we're not trying to save the same file twice
		// simultaneously 
		if (filename.equals(savingFile) == false) {
			// save file
	        Intent intent = new Intent(this, AudioCacheSaver.class);
	        intent.putExtra("com.mivorio.dev130378.app167669.extra.AUDIO_CACHE", (AudioCacheMap)cache);
	        intent.putExtra("com.mivorio.dev130378.app167669.extra.FILENAME", filename);
	        saving = true;
			savingFile = filename;
			startService(intent);
		}
	}

    /**
     * The state is sent as its enum name string, not as a CacheState value.
     */
    final void broadcastStatusChange(String file, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app167669.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app167669.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev130378.app167669.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * Sends a generic error with an empty FILE; broadcastErrorMessage and broadcastFileError use
     * the same ERROR action and differ only in their extras.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app167669.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app167669.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app167669.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev130378.app167669.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastFileError(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app167669.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app167669.extra.FILE", filename);
        sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String path, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app167669.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", path);
		intent.putExtra("com.mivorio.dev130378.app167669.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String path, String toPath, boolean andPlay) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app167669.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", path);
		intent.putExtra("com.mivorio.dev130378.app167669.extra.TO_PATH", toPath);
		intent.putExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", andPlay);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String path, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app167669.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app167669.extra.FROM_URI", path);
		intent.putExtra("com.mivorio.dev130378.app167669.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		// broadcast that the cache file is loaded
		intent.setAction("com.mivorio.dev130378.app167669.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app167669.extra.FILENAME", filename);
        sendBroadcast(intent);
	}

	final void broadcastSaved(String filename) {
		Intent intent = new Intent();
		// broadcast that the cache file is saved
		intent.setAction("com.mivorio.dev130378.app167669.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app167669.extra.FILENAME", filename);
        sendBroadcast(intent);
	}

	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		// broadcast that the save or load was cancelled
		intent.setAction("com.mivorio.dev130378.app167669.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app167669.extra.FILENAME", filename);
        sendBroadcast(intent);
	}

	@Override
    public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder wrapping this service.
		ServiceBinder binder = new ServiceBinder(this);
		return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when clients bind again.
        return true;
    }

    @Override
    public void onCreate() {
        // Set first, so NetworkState has it before download or deleteItem calls
        // NetworkState.isAvailable.
        NetworkState.context = getApplicationContext();
        // create if first run
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        } 
        // tell cacher to broadcast cache messages
        cache.setListener(new ServiceCacheListener(this));
		// file downloader receiver
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev130378.app167669.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev130378.app167669.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev130378.app167669.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
	        if (downloaderReceiver != null) {
	            registerAppReceiver(downloaderReceiver, filter);
	        }
		}
        // audiocache saver receiver
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev130378.app167669.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev130378.app167669.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // Saving state starts cleared once its receiver can hear the saver's replies; the
                // loader block below does the same for loading.
                saving = false;
                savingFile = "";
            }
        }
        // audiocache loader receiver
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app167669.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev130378.app167669.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev130378.app167669.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 (TIRAMISU) an export flag can be given, and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out of these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
		// The receivers are already unregistered, so no SAVED reply is handled for this save; the
		// map is put on the intent before cache is set to null below, and an empty pendingSaveFile
		// saves nothing.
		startSave(pendingSaveFile);
        if (cache != null) {
            // Detaching the listener stops the map from calling back into this service once it is
            // destroyed.
            cache.setListener(null);
        }
        cache = null;
	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();

		// START and SET_ITEM are accepted but do nothing, and unknown actions are ignored.
		if (action.equals("com.mivorio.dev130378.app167669.AudioCache.action.START")) {
			// nothing to do at this point
		} else if (action.equals("com.mivorio.dev130378.app167669.AudioCache.action.SAVE_CACHE")) {
			// get filename, if provided
			String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				// else use default cache filename
				filename = "com.mivorio.dev130378.app167669_cache.dat";
			}
			startSave(filename);
		} else if (action.equals("com.mivorio.dev130378.app167669.AudioCache.action.LOAD_CACHE")) {
			// get filename, if provided
			String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				// else use default cache filename
				filename = "com.mivorio.dev130378.app167669_cache.dat";
			}
			startLoad(filename);
		} else if (action.equals("com.mivorio.dev130378.app167669.AudioCache.action.SET_ITEM")) {
			// nothing to do at this point
		} else if (action.equals("com.mivorio.dev130378.app167669.AudioCache.action.DOWNLOAD")) {
			String uri = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev130378.app167669.extra.OVERWRITE", false);
			boolean play = intent.getBooleanExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
			// The result of download is not used here; clients learn the outcome only from
			// broadcasts.
			download(uri, overwrite, play);
		} else if (action.equals("com.mivorio.dev130378.app167669.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FROM_URI");
			deleteItem(uri);
		}
		
		// START_NOT_STICKY means the system will not restart the service with a null intent after
		// killing it.
		return Service.START_NOT_STICKY;
	}
}
