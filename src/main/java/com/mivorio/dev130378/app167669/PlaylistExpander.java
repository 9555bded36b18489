/*
 * A caller sets the station's details and arrays, then calls build on a worker thread while
 * another thread may call cancel. The state goes from PENDING to RUNNING, then to FINISHED or
 * FAILED. Cancellation is checked before the work starts, between tracks, between fetched entries,
 * and at the end. expand recurses through nested playlists, passing the depth and the inherited
 * title down.
 */
package com.mivorio.dev130378.app167669;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a screen's four parallel track arrays into a playlist on a playlist manager's worker
 * thread. A remote entry that is an .m3u or .pls playlist is fetched and replaced by the entries
 * it lists (relative ones resolved against its URL, nested playlists a few levels deep), each with
 * its own title or else the station's. An entry that cannot be fetched is left out.
 */
public class PlaylistExpander {
    /**
     * A nested playlist is followed only while depth + 1 < 3. The screen's entry is expanded at
     * depth 0 and its nested lists at depths 1 and 2. A playlist URL found at depth 2 is added as
     * a plain track instead.
     */
    private static final int MAX_DEPTH = 3;
    /**
     * Case-insensitive. Group 1 is File or Title, group 2 the entry number and group 3 the value
     * with its surrounding spaces left out.
     */
    private static final Pattern PLS_LINE = Pattern.compile("(?i)^\\s*(file|title)(\\d+)\\s*=\\s*(.*?)\\s*$");

    private final String id;
    private final String title;
    private String description;
    private String imageUrl;
    private String link;
    private String category;
    private String owner;
    /**
     * Empty rather than null, so build without addTracks runs its loop zero times and returns
     * null.
     */
    private String[] files = new String[0];
    private String[] titles;
    private String[] descriptions;
    private String[] types;
    /**
     * Volatile, so the worker's unlocked isCancelled checks see a cancel made on another thread.
     */
    private volatile TaskState state = TaskState.PENDING;

    public PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistExpander setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public PlaylistExpander setLink(String link) {
        this.link = link;
        return this;
    }

    public PlaylistExpander setCategory(String category) {
        this.category = category;
        return this;
    }

    /** The screen that the expanded list belongs to, as the list it is expanded from. */
    public PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    /** The expanded playlist, or null when it was cancelled or no track is left. */
    public Playlist build() {
        // The check and the switch to RUNNING share cancel's lock, so a cancel cannot be
        // overwritten by RUNNING.
        synchronized (this) {
            if (isCancelled()) {
                return null;
            }
            state = TaskState.RUNNING;
        }
        Playlist playlist = new Playlist(id, title);
        playlist.description = description;
        playlist.imageUrl = imageUrl;
        playlist.link = link;
        playlist.category = category;
        playlist.owner = owner;
        // A fetch already under way is not interrupted; a cancel that arrives during it still
        // makes the final check return null.
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            String trackTitle = PlaylistBuilder.entry(titles, i);
            String trackDescription = PlaylistBuilder.entry(descriptions, i);
            TrackType type = TrackType.fromName(PlaylistBuilder.entry(types, i));
            // Local track types are never fetched, even when the name ends in .m3u or .pls.
            if (!type.isLocal() && isPlaylistUrl(files[i])) {
                expand(playlist, files[i], trackTitle, trackDescription, type, 0);
            } else {
                playlist.items.add(new AudioItem(files[i], trackTitle, trackDescription, type));
            }
        }
        // Under the lock, so a cancel made during the work wins, and the final state cannot
        // overwrite a later cancel.
        synchronized (this) {
            if (isCancelled()) {
                return null;
            }
            // FAILED when no track is left, for instance when every remote playlist failed to
            // fetch.
            state = playlist.size() > 0 ? TaskState.FINISHED : TaskState.FAILED;
        }
        return playlist.size() > 0 ? playlist : null;
    }

    private void expand(Playlist playlist, String url, String trackTitle, String trackDescription, TrackType type, int depth) {
        List<String[]> entries;
        try {
            // A failed fetch drops only this entry; tracks already added stay in the playlist.
            entries = parse(fetch(url));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        for (String[] entry : entries) {
            if (isCancelled()) {
                return;
            }
            String location = NetworkUtils.resolveUrl(entry[0], url);
            // An entry without a title of its own takes the title passed down, so nested lists
            // fall back to the station's title.
            String entryTitle = entry[1] != null && entry[1].length() > 0 ? entry[1] : trackTitle;
            if (location.length() == 0) {
                continue;
            }
            if (isPlaylistUrl(location) && depth + 1 < MAX_DEPTH) {
                expand(playlist, location, entryTitle, trackDescription, type, depth + 1);
            } else {
                playlist.items.add(new AudioItem(location, entryTitle, trackDescription, type));
            }
        }
    }

    /**
     * The entries of an .m3u or .pls text as {location, title} pairs, title null when not given.
     * A text whose first line is "[playlist]" is read as .pls, any other as .m3u.
     */
    static List<String[]> parse(String text) {
        // Removes byte order marks, so a leading one cannot hide "[playlist]" or "#EXTINF:".
        text = text.replace("\uFEFF", "");
        List<String[]> entries = new ArrayList<String[]>();
        String[] lines = text.split("\r\n|\r|\n");
        if (text.trim().toLowerCase(Locale.US).startsWith("[playlist]")) {
            TreeMap<Integer, String[]> numbered = new TreeMap<Integer, String[]>();
            for (String line : lines) {
                Matcher m = PLS_LINE.matcher(line);
                if (m.matches()) {
                    Integer number = Integer.valueOf(m.group(2));
                    if (!numbered.containsKey(number)) {
                        numbered.put(number, new String[2]);
                    }
                    // Slot 0 holds the file and slot 1 the title; a repeated key overwrites the
                    // earlier value.
                    numbered.get(number)["file".equalsIgnoreCase(m.group(1)) ? 0 : 1] = m.group(3);
                }
            }
            for (String[] entry : numbered.values()) {
                // A title with no file makes no entry.
                if (entry[0] != null && entry[0].length() > 0) {
                    entries.add(entry);
                }
            }
        } else {
            String pendingTitle = null;
            for (String line : lines) {
                line = line.trim();
                // "#EXTINF:-1,Morning Show" gives the title "Morning Show", taken from after the
                // first comma, for the next entry line.
                if (line.toUpperCase(Locale.US).startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    pendingTitle = comma >= 0 ? line.substring(comma + 1).trim() : null;
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    entries.add(new String[] {line, pendingTitle});
                    // The title applies to one entry only.
                    pendingTitle = null;
                }
            }
        }
        return entries;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // With these limits a stalled server ends in an IOException instead of holding the
            // worker thread indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status but 200 fails the fetch.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The text is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** A URL whose path (query and fragment aside) ends in .m3u or .pls. */
    static boolean isPlaylistUrl(String url) {
        if (url == null) {
            return false;
        }
        String path = url.replaceFirst("[?#].*$", "").toLowerCase(Locale.US);
        return path.endsWith(".m3u") || path.endsWith(".pls");
    }

    /**
     * Shares the lock of build's two synchronized blocks.
     */
    public synchronized void cancel() {
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
