package com.mivorio.dev130378.app167669;

import android.view.View;

/**
 * Blinks Radio5672's time text: each run flips it between visible and invisible.
 */
final class BlinkCallback implements Runnable
{
    final Radio5672 radio;

    BlinkCallback(Radio5672 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.timeCurrentView != null)
        {
            radio.timeCurrentView.setVisibility(radio.dialogShowing ? View.VISIBLE : View.INVISIBLE);
            radio.dialogShowing = !radio.dialogShowing;
        }
    }
}
