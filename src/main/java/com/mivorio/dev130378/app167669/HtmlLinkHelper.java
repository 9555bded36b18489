/*
 * Wraps LinkMovementMethod's touch handling so that tapping a link no app can open is caught
 * instead of propagating; the shared instance stays silent, while each instance made with a
 * message shows it in a toast.
 */
package com.mivorio.dev130378.app167669;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Makes links in HTML text open on tap, and shows an error text when nothing can open one.
 */
final class HtmlLinkHelper extends LinkMovementMethod {
    private static HtmlLinkHelper instance;
    private final String errorMessage;

    private HtmlLinkHelper(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The shared instance carries no message, so with it a failed link is ignored without a toast.
     */
    public static HtmlLinkHelper getInstance() {
        if (instance == null) {
            instance = new HtmlLinkHelper(null);
        }
        return instance;
    }

    static MovementMethod createMovementMethod(String errorMessage) {
        return new HtmlLinkHelper(errorMessage);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            if (errorMessage != null) {
                Toast.makeText(widget.getContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
            // Returning true marks the touch as handled even though no activity opened.
            return true;
        }
    }
}
