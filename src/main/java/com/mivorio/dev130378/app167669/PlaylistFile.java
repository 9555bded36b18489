package com.mivorio.dev130378.app167669;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A playlist saved as JSON in an app-private file, with the time its items were fetched. load reads the
 * file and its timestamp, so a playlist manager can check the age before readPlaylist builds the
 * playlist; save writes the playlist given to the constructor. A manager may set state to
 * CANCELLED from another thread; the file is then left alone at the next step.
 */
public class PlaylistFile {
    /** When the saved items were fetched, in milliseconds since the epoch. */
    public volatile long timestamp;
    public volatile TaskState state = TaskState.PENDING;
    private Playlist playlist;
    private JSONObject json;

    public PlaylistFile() {
    }

    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file. A missing file throws FileNotFoundException; one that cannot be read or
     * parsed throws IOException. Either way the state becomes FAILED.
     */
    public void load(Context context, String filename) throws FileNotFoundException, IOException {
        if (!start()) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = context.openFileInput(filename)) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                    out.write(buffer, 0, n);
                }
            }
            if (!isCancelled()) {
                json = new JSONObject(out.toString("UTF-8"));
                timestamp = json.getLong("timestamp");
                finish();
            }
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Unreadable playlist file " + filename, e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    /** The playlist read by load, or null when none was read or it does not parse. */
    public Playlist readPlaylist(Context context) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject p = json.getJSONObject("playlist");
            Playlist result = new Playlist(p.optString("id", null), p.optString("title", null));
            result.description = p.optString("description", null);
            result.imageUrl = p.optString("imageUrl", null);
            result.link = p.optString("link", null);
            result.category = p.optString("category", null);
            result.owner = p.optString("owner", null);
            result.source = PlaylistSource.valueOf(p.getString("source"));
            result.playlistMode = PlaylistMode.valueOf(p.getString("playlistMode"));
            result.repeatMode = RepeatMode.valueOf(p.getString("repeatMode"));
            result.playerState = PlayerState.valueOf(p.getString("playerState"));
            JSONArray items = p.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                AudioItem item = new AudioItem(o.getString("uri"), o.optString("title"),
                        o.optString("description"), TrackType.valueOf(o.getString("type")));
                item.album = o.optString("album");
                item.artist = o.optString("artist");
                item.year = o.optString("year");
                item.genre = o.optString("genre");
                item.composer = o.optString("composer");
                item.conductor = o.optString("conductor");
                item.stationName = o.optString("stationName");
                item.subtitle = o.optString("subtitle");
                item.subDescription = o.optString("subDescription");
                item.mediaName = o.optString("mediaName");
                item.showName = o.optString("showName");
                result.items.add(item);
            }
            result.setCurrentIndex(p.getInt("currentIndex"));
            result.timestamp = timestamp;
            return result;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the playlist with the time its items were fetched as its timestamp (now, for one not
     * saved before), so saving it again does not make it younger.
     */
    public void save(Context context, String filename) throws IOException {
        if (!start()) {
            return;
        }
        try {
            JSONObject p = new JSONObject()
                    .put("id", playlist.id).put("title", playlist.title)
                    .put("description", playlist.description).put("imageUrl", playlist.imageUrl)
                    .put("link", playlist.link).put("category", playlist.category)
                    .put("owner", playlist.owner).put("source", playlist.source.name())
                    .put("playlistMode", playlist.playlistMode.name())
                    .put("repeatMode", playlist.repeatMode.name())
                    .put("playerState", playlist.playerState.name())
                    .put("currentIndex", playlist.currentIndex);
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                items.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                        .put("description", item.description).put("type", item.source.name())
                        .put("album", item.album).put("artist", item.artist)
                        .put("year", item.year).put("genre", item.genre)
                        .put("composer", item.composer).put("conductor", item.conductor)
                        .put("stationName", item.stationName).put("subtitle", item.subtitle)
                        .put("subDescription", item.subDescription).put("mediaName", item.mediaName)
                        .put("showName", item.showName));
            }
            p.put("items", items);
            if (playlist.timestamp == 0) {
                playlist.timestamp = System.currentTimeMillis();
            }
            timestamp = playlist.timestamp;
            byte[] bytes = new JSONObject().put("timestamp", timestamp).put("playlist", p)
                    .toString().getBytes("UTF-8");
            if (isCancelled()) {
                return;
            }
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                out.write(bytes);
            }
            finish();
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Playlist cannot be written as JSON", e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    /** PENDING becomes RUNNING; false when the task was cancelled first. */
    private synchronized boolean start() {
        if (isCancelled()) {
            return false;
        }
        state = TaskState.RUNNING;
        return true;
    }

    private synchronized void finish() {
        if (!isCancelled()) {
            state = TaskState.FINISHED;
        }
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
