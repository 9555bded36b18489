package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.content.res.Resources;

/**
 * Builds a screen's playlist from its four parallel track arrays (files, titles, descriptions,
 * types). Without tracks it builds the empty base playlist that a playlist manager expands.
 */
public class PlaylistBuilder {
    private final Context context;
    private String name;
    private int filesResId;
    private int titlesResId;
    private int descriptionsResId;
    private int typesResId;
    private PlaylistSource source = PlaylistSource.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String owner;

    public PlaylistBuilder(Context context) {
        this.context = context;
    }

    /** The asset folder, which is also the playlist's id. */
    public PlaylistBuilder setName(String folder) {
        name = folder;
        return this;
    }

    public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        this.filesResId = filesResId;
        this.titlesResId = titlesResId;
        this.descriptionsResId = descriptionsResId;
        this.typesResId = typesResId;
        return this;
    }

    public PlaylistBuilder setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /** Class name of the activity that shows the playlist. */
    public PlaylistBuilder setOwner(String activityClassName) {
        owner = activityClassName;
        return this;
    }

    /** Null when a track array named by setTracks does not exist. */
    public Playlist build() {
        Playlist playlist = new Playlist(name, null);
        playlist.source = source;
        playlist.playlistMode = playlistMode;
        playlist.repeatMode = repeatMode;
        playlist.owner = owner;
        if (filesResId != 0) {
            try {
                Resources res = context.getResources();
                addTracks(playlist, res.getStringArray(filesResId), res.getStringArray(titlesResId),
                        res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return playlist;
    }

    /** One item per file; a shorter title, description or type array leaves the rest empty. */
    static void addTracks(Playlist playlist, String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length; i++) {
            playlist.items.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i),
                    TrackType.fromName(entry(types, i))));
        }
    }

    static String entry(String[] array, int index) {
        return array != null && index < array.length ? array[index] : null;
    }
}
