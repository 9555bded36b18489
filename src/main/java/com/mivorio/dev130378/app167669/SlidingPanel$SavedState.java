/*
 * Saved state for SlidingPanel holding one int, panelState, written after the superclass state and
 * read back in that same order.
 */
package com.mivorio.dev130378.app167669;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
    int panelState;

    private SlidingPanel$SavedState(Parcel in) {
        super(in);
        panelState = in.readInt();
    }

    /**
     * Lets code outside this class, such as SavedStateCreator, reach the private constructor; the
     * byte is ignored.
     */
    SlidingPanel$SavedState(Parcel in, byte unused) {
        this(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(panelState);
    }

    public static final Parcelable.Creator CREATOR
            = new SavedStateCreator();
}
