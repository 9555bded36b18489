package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one station list with a cursor, the modes that move the cursor, and the state of
 * the player that plays it. The id is the list's asset folder, so a saved or expanded copy of a
 * list is the same playlist as the one it came from.
 */
public class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    private static final Random random = new Random();

    final String id;
    String title;
    String description;
    String imageUrl;
    String link;
    String category;
    /** Class name of the activity that shows this playlist. */
    String owner;
    PlaylistSource source = PlaylistSource.AUTOMATIC;
    PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlayerState playerState = PlayerState.Stopped;
    int currentIndex = -1;
    /** When the items were fetched and first saved; 0 until then. */
    long timestamp;
    final List<AudioItem> items = new ArrayList<AudioItem>();
    /** Visiting order in shuffle mode; null until needed, and dropped when the mode changes. */
    private int[] shuffleOrder;

    Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    Playlist(Parcel in, byte unused) {
        this(in.readString(), in.readString());
        description = in.readString();
        imageUrl = in.readString();
        link = in.readString();
        category = in.readString();
        owner = in.readString();
        source = PlaylistSource.valueOf(in.readString());
        playlistMode = PlaylistMode.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        playerState = PlayerState.valueOf(in.readString());
        currentIndex = in.readInt();
        timestamp = in.readLong();
        in.readTypedList(items, AudioItem.CREATOR);
    }

    /**
     * True when a track of the arrays is a remote .m3u or .pls playlist, which the playlist
     * manager must fetch and expand. Missing arrays count as not expandable.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        try {
            Resources res = context.getResources();
            String[] types = res.getStringArray(typesResId);
            String[] files = res.getStringArray(filesResId);
            for (int i = 0; i < files.length; i++) {
                TrackType type = TrackType.fromName(i < types.length ? types[i] : null);
                if (!type.isLocal() && PlaylistExpander.isPlaylistUrl(files[i])) {
                    return true;
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Called before playlists are compared; there is no state to set up. */
    public static void prepare() {
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Null for an index out of range. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The URI of the item at index, or null. */
    public String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; item != null && i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; uri != null && i < items.size(); i++) {
            if (uri.equals(items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    /** -1 when no track is selected. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /** An index out of range selects no track. */
    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves the cursor on by the playlist mode. At the end of the list a MANUAL move wraps around;
     * an AUTOMATIC one wraps only when repeating all tracks, and stays on the track when repeating
     * one. Returns false, leaving the cursor where it was, when there is no track to go to.
     */
    public boolean next(AdvanceReason reason) {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        boolean wrap = reason == AdvanceReason.MANUAL || repeatMode != RepeatMode.OFF;
        if (playlistMode == PlaylistMode.SHUFFLE) {
            int position = shufflePosition();
            if (position + 1 < count) {
                currentIndex = shuffleOrder[position + 1];
            } else if (wrap) {
                // A new round in a new order, which starts with another track when there is one.
                currentIndex = shuffleOrder(currentIndex)[count > 1 ? 1 : 0];
                shuffleOrder = shuffleOrder(currentIndex);
            } else {
                return false;
            }
        } else if (currentIndex + 1 < count) {
            currentIndex++;
        } else if (wrap) {
            currentIndex = 0;
        } else {
            return false;
        }
        return true;
    }

    /** Moves the cursor back by the playlist mode, wrapping from the first track to the last. */
    public boolean previous() {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        if (playlistMode == PlaylistMode.SHUFFLE) {
            int position = shufflePosition();
            currentIndex = shuffleOrder[position > 0 ? position - 1 : count - 1];
        } else {
            currentIndex = currentIndex > 0 ? currentIndex - 1 : count - 1;
        }
        return true;
    }

    /** The cursor's place in the shuffle order, which is made to start at the cursor if needed. */
    private int shufflePosition() {
        if (shuffleOrder == null || shuffleOrder.length != items.size()) {
            shuffleOrder = shuffleOrder(currentIndex);
        }
        for (int i = 0; i < shuffleOrder.length; i++) {
            if (shuffleOrder[i] == currentIndex) {
                return i;
            }
        }
        return -1;
    }

    /** A random order of all indices that begins with first when first is a valid index. */
    private int[] shuffleOrder(int first) {
        int count = items.size();
        int[] order = new int[count];
        for (int i = 0; i < count; i++) {
            order[i] = i;
        }
        for (int i = count - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        for (int i = 0; isValidIndex(first) && i < count; i++) {
            if (order[i] == first) {
                order[i] = order[0];
                order[0] = first;
            }
        }
        return order;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        if (mode != playlistMode) {
            shuffleOrder = null;
        }
        playlistMode = mode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state;
    }

    public PlaylistSource getSource() {
        return source;
    }

    /** Same station list: equal ids, whether or not it is the same object. Null-safe. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && (id == null ? other.id == null : id.equals(other.id));
    }

    /** Same station list, as isSamePlaylist. */
    public boolean matches(Playlist other) {
        return isSamePlaylist(other);
    }

    /** The very same playlist object. */
    public boolean isIdentical(Object other) {
        return other == this;
    }

    /** The same station list with the same tracks in the same order, so that indexes agree. */
    public boolean isSameAs(Playlist other) {
        if (!isSamePlaylist(other) || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!items.get(i).isSameAs(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    public String getId() {
        return id;
    }

    /** The asset folder of the playlist's asset tracks, which is also its id. */
    public String getFolder() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getCategory() {
        return category;
    }

    public String getOwner() {
        return owner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(description);
        out.writeString(imageUrl);
        out.writeString(link);
        out.writeString(category);
        out.writeString(owner);
        out.writeString(source.name());
        out.writeString(playlistMode.name());
        out.writeString(repeatMode.name());
        out.writeString(playerState.name());
        out.writeInt(currentIndex);
        out.writeLong(timestamp);
        out.writeTypedList(items);
    }
}
