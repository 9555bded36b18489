/*
 * Scrolls the given ScrollView to radio.trackInfoScrollY at x 0, reading that value when run
 * rather than when constructed, so a later change still applies.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19137

final class Radio19137ScrollRunnable
    implements Runnable
{

    final ScrollView view;
    final Radio19137 radio;

    Radio19137ScrollRunnable(Radio19137 radio1, ScrollView scrollview)
    {
        radio = radio1;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
