/*
 * Always reports itself focused and passes only focus-gain events up to TextView, so behaviour
 * that needs focus keeps running without real input focus.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView( final Context context, final AttributeSet attrs, final int defStyle ) {
        super( context, attrs, defStyle );
    }

    @Override
    public boolean isFocused() {
        // TextView runs a marquee only for a focused or selected view, so this keeps such text
        // scrolling.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // A loss of focus is dropped here, so TextView never reacts to it.
        if( focused )
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged( boolean focused ) {
        if( focused )
            super.onWindowFocusChanged(focused);
    }
}
