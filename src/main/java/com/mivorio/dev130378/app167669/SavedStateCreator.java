/*
 * Rebuilds SlidingPanel$SavedState objects from parcels and allocates arrays of them for Android's
 * Parcelable machinery.
 */
package com.mivorio.dev130378.app167669;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) {
		return new SlidingPanel$SavedState(in, (byte) 0);
	}

	@Override
	public Object[] newArray(int size) {
		return new SlidingPanel$SavedState[size];
	}
}
