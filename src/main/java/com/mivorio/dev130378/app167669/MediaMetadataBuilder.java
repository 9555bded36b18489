/*
 * Setters store each tag as given and return the builder so calls can be chained, and build passes
 * all six values, nulls included, to TrackInfo in a fixed order.
 */
package com.mivorio.dev130378.app167669;

/**
 * Collects the tags of one file, as MediaMetadataRetriever gives them (null when missing), into a
 * TrackInfo.
 */
public final class MediaMetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    /**
     * Kept as the retriever's text and not parsed to a number.
     */
    private String duration;
    private String genre;

    public MediaMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MediaMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public MediaMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    public MediaMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    public MediaMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public MediaMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Can be called more than once; each call makes a new TrackInfo from the current values, and
     * tags never set stay null.
     */
    public TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
