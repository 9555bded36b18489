/*
 * Reads its animation length from its styleable attributes and loads the fade animation once, at
 * construction; it also holds an AnimationEndListener bound to itself.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
    private int animationDuration = 300;
    private boolean isOpen = false;
    private Animation fadeAnimation = null;

    Animation.AnimationListener animationListener = new AnimationEndListener(this);

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                Styleable.SlidingPanel, 0, 0);

        // Index 0 of Styleable.SlidingPanel; if the attribute is missing, the value stays at 300.
        animationDuration = typedArray.getInt(0, 300);

        // Recycled right after the single read so the TypedArray can be reused by the framework.
        typedArray.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }
}
