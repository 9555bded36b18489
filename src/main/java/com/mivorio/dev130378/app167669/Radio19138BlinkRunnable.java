/*
 * Toggles timeCurrentView once per run: it is made VISIBLE (0) when loadingFlag is true and
 * INVISIBLE (4) when false, and then the flag flips.
 */
package com.mivorio.dev130378.app167669;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19138

final class Radio19138BlinkRunnable
    implements Runnable
{

    final Radio19138 radio;

    Radio19138BlinkRunnable(Radio19138 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void run()
    {
        boolean flag = false;
        // With no view the flag is not flipped either.
        if (radio.timeCurrentView != null)
        {
            if (radio.loadingFlag)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            Radio19138 radio1 = radio;
            if (!radio.loadingFlag)
                flag = true;
            radio1.loadingFlag = flag;
        }
    }
}
