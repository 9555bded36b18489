package com.mivorio.dev130378.app167669;

/**
 * The tags read from an audio file by MetadataTask or MetadataTask2. Missing tags are "".
 */
public final class TrackInfo {
    private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null, null, null);

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title != null ? title : "";
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
        this.duration = duration != null ? duration : "";
        this.genre = genre != null ? genre : "";
    }

    /** No tags: what a lookup that failed gives. */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
