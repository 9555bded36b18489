/*
 * Keeps per-URL cache records in insertion order and computes where each URL's file goes under
 * external storage. Setters create a record on first use through item, while getters fall back to
 * CacheItem.empty without adding one, so hasItem tells real records apart. Status changes reach
 * the one listener set by setListener. writeTo and readFrom, and the Parcel pair, use the same
 * field order, which must stay in step; the listener travels with neither.
 */
package com.mivorio.dev130378.app167669;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's items by URL. Files go to the app's folder on external storage, named by a
 * hash of the URL and its last path segment. It travels between AudioCacheService and its loader
 * and saver as a Parcelable, and is stored as a data stream.
 */
public class AudioCacheMap implements TrackInfoTask, Parcelable {
    /**
     * Shared instance for path computation, such as in AudioItem.getCacheFile; the path methods
     * read no records.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * LinkedHashMap keeps insertion order, so a save and load round trip rebuilds the records in
     * the same order.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    private CacheItem item(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            items.put(url, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public boolean hasItem(String url) {
        return items.containsKey(url);
    }

    @Override
    public boolean isCached(String url) {
        return getItem(url).isCached();
    }

    @Override
    public CacheState getStatus(String url) {
        return getItem(url).getState();
    }

    @Override
    public void setStatus(String url, CacheState status) {
        // The listener hears about the change after the record is updated, so it can read the new
        // state back.
        item(url).state = status;
        if (listener != null) {
            listener.onStatusChanged(url, status);
        }
    }

    @Override
    public String getFilePath(String url) {
        return getItem(url).filePath;
    }

    @Override
    public void setFilePath(String url, String filePath) {
        // Null becomes an empty string because writeTo passes this value to writeUTF, which cannot
        // take null.
        item(url).filePath = filePath != null ? filePath : "";
    }

    @Override
    public void setFlag(String url, boolean cached) {
        item(url).cached = cached;
    }

    @Override
    public String getFileName(String url) {
        String name = url.replaceFirst("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return Integer.toHexString(url.hashCode()) + "_" + name;
    }

    @Override
    public String getCachePath() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev130378.app167669/cache/audio").getPath();
    }

    @Override
    public String createFilePath(String url) {
        return new File(getCachePath(), getFileName(url)).getPath();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgressStatus(String url, int progress, CacheState status) {
        item(url).progress = progress;
        setStatus(url, status);
    }

    @Override
    public void setProgress(String url, int progress) {
        item(url).progress = progress;
    }

    void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            out.writeUTF(entry.getKey());
            out.writeUTF(entry.getValue().state.name());
            out.writeUTF(entry.getValue().filePath);
            out.writeBoolean(entry.getValue().cached);
            out.writeInt(entry.getValue().progress);
        }
    }

    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A count of zero or less reads no records; a state name that CacheState lacks makes
        // valueOf throw IllegalArgumentException.
        for (int i = in.readInt(); i > 0; i--) {
            CacheItem item = map.item(in.readUTF());
            item.state = CacheState.valueOf(in.readUTF());
            item.filePath = in.readUTF();
            item.cached = in.readBoolean();
            item.progress = in.readInt();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue().state.name());
            out.writeString(entry.getValue().filePath);
            // The flag is written as 1 or 0, and any non-zero value reads back as true.
            out.writeInt(entry.getValue().cached ? 1 : 0);
            out.writeInt(entry.getValue().progress);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int i = in.readInt(); i > 0; i--) {
                CacheItem item = map.item(in.readString());
                item.state = CacheState.valueOf(in.readString());
                item.filePath = in.readString();
                item.cached = in.readInt() != 0;
                item.progress = in.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
