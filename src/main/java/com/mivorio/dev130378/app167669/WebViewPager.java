/*
 * Lets an ExtendedWebView keep a horizontal drag while it can still scroll in that direction,
 * instead of the pager turning the page.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager {
    public WebViewPager(Context context, AttributeSet arrts) {
        super(context, arrts);
    }

    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y)
    {
        // dx is the finger movement, so -dx is the direction the content would scroll.
        if (v instanceof ExtendedWebView)
            return ((ExtendedWebView)v).canScrollHorizontallyInDirection(-dx);
        return super.canScroll(v, checkV, dx, x, y);
    }
}
