/*
 * Parcelable creator for Playlist. It rebuilds a Playlist through its constructor that takes a
 * Parcel and a byte argument, and it allocates typed Playlist arrays.
 */
package com.mivorio.dev130378.app167669;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Playlist(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) { return new Playlist[size]; }
}
