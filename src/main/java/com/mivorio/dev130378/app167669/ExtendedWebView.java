package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/***************************************************************************
 * A WebView that can report whether it is able to scroll horizontally.
 */
 public class ExtendedWebView extends WebView {

        public ExtendedWebView(Context context) {
                super(context);
        }

        public ExtendedWebView(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        /**
         * Checks if the viewport can be scrolled horizontally in the given direction
         * (negative for left, otherwise right).
         */
        public final boolean canScrollHorizontallyInDirection(int direction) {
            final int offset = computeHorizontalScrollOffset();
            final int range = computeHorizontalScrollRange() -
                    computeHorizontalScrollExtent();
            // A range of zero means the content fits the viewport, so neither direction can
            // scroll.
            if (range == 0) return false;
            if (direction < 0) {
                return offset > 0;
            } else {
                // The last pixel counts as the end. For example, content 1500 wide with extent
                // 1000 gives range 500: offset 498 returns true and offset 499 returns false.
                return offset < range - 1;
            }
        }
}
