package com.mivorio.dev130378.app167669;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One track of a playlist: a stream or file URL, or a file name in the playlist's asset folder,
 * with the texts shown for it. Two items are the same track when their URIs are equal.
 */
public class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.STREAM);

    final String uri;
    final String title;
    final String description;
    final TrackType source;
    String album = "";
    String artist = "";
    String year = "";
    String genre = "";
    String bitrate = "";
    String encoding = "";
    String tagTitle = "";
    String composer = "";
    String conductor = "";
    String stationName = "";
    String subtitle = "";
    String subDescription = "";
    String mediaName = "";
    String showName = "";
    String imageUrl = "";

    AudioItem(String uri, String title, String description, TrackType source) {
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.source = source != null ? source : TrackType.STREAM;
    }

    /** The item that stands for no track; it is the same as no real item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe: two nulls are the same, a null and an item are not. */
    public static boolean isSameItem(AudioItem first, AudioItem second) {
        return first == null ? second == null : first.isSameAs(second);
    }

    public boolean isSameAs(AudioItem other) {
        return other != null && uri.equals(other.uri);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public String getComposer() {
        return composer;
    }

    public String getConductor() {
        return conductor;
    }

    public String getStationName() {
        return stationName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSubDescription() {
        return subDescription;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getShowName() {
        return showName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** Where the audio cache keeps this item's downloaded copy. */
    public File getCacheFile() {
        return new File(AudioCacheMap.EMPTY.createFilePath(uri));
    }

    public TrackType getSource() {
        return source;
    }

    public boolean isAsset() {
        return source == TrackType.ASSET;
    }

    /** Only a remote item's URI means something to the person a share goes to. */
    public boolean shouldShareUri() {
        return source != TrackType.ASSET;
    }

    /** A remote file can be downloaded to the cache; streams and assets cannot. */
    public boolean isCacheable() {
        return source == TrackType.FILE;
    }

    /** No station entry allows mobile data, so no download of an item uses it. */
    public CachePolicy getCachePolicy() {
        return CachePolicy.WIFI_ONLY;
    }

    @Override
    public String toString() {
        return title.length() > 0 ? title : uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(source.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
        out.writeString(genre);
        out.writeString(composer);
        out.writeString(conductor);
        out.writeString(stationName);
        out.writeString(subtitle);
        out.writeString(subDescription);
        out.writeString(mediaName);
        out.writeString(showName);
        out.writeString(bitrate);
        out.writeString(encoding);
        out.writeString(tagTitle);
        out.writeString(imageUrl);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()));
            item.album = in.readString();
            item.artist = in.readString();
            item.year = in.readString();
            item.genre = in.readString();
            item.composer = in.readString();
            item.conductor = in.readString();
            item.stationName = in.readString();
            item.subtitle = in.readString();
            item.subDescription = in.readString();
            item.mediaName = in.readString();
            item.showName = in.readString();
            item.bitrate = in.readString();
            item.encoding = in.readString();
            item.tagTitle = in.readString();
            item.imageUrl = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
