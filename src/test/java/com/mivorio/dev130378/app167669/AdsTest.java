/*
 * Checks ad handling in three ways. The ad slot at the bottom of the dashboard stays empty once
 * every network has been tried. AdRotator's random pick depends on a static disable flag. An
 * interstitial shown over a playing station pauses it and resumes it when the interstitial closes.
 * Each test drives the app through Phone, and the third also reads the AudioService that the
 * station screen started.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivorio.dev130378.app167669.host.LocalServer;
import com.mivorio.dev130378.app167669.host.Phone;
import com.mivorio.dev130378.app167669.host.Services;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void screenAdFallsBackFromAdMobToNoAd() {
        Phone phone = new Phone().start().tap("Accept");
        LinearLayout root = (LinearLayout) phone.activity().findViewById(R.id.RootView);
        // The ad slot is taken as the root layout's last child, so the check depends on the slot
        // staying at the end of RootView.
        View adSlot = root.getChildAt(root.getChildCount() - 1);
        // the AdMob stand-in loads no ad: the rotator tried it as its pick and at fallback slot 1,
        // then found no network in slots 2 to 9
        assertEquals(0, ((ViewGroup) adSlot).getChildCount());
        // currentFallbackIndex is read by reflection; it is a static field, so its value is shared
        // by every AdRotator in the process.
        assertEquals(2, (int) ReflectionHelpers.getStaticField(AdRotator.class, "currentFallbackIndex"));
    }

    @Test
    public void rotatorPicksAdMobUnlessDisabled() {
        assertTrue(new AdRotator().pickRandomNetwork() instanceof InterstitialNetwork);
        // The disable flag is static, so the finally block must reset it; otherwise later tests
        // would pick no network.
        AdRotator.setAdMobDisabled(true);
        try {
            assertNull(new AdRotator().pickRandomNetwork());
        } finally {
            AdRotator.setAdMobDisabled(false);
        }
    }

    @Test
    public void stationPausedForAnInterstitialPlaysAgainWhenItCloses() throws Exception {
        try (LocalServer server = FeedTests.startServer()) {
            Phone phone = new Phone().start().tap("Accept").tap("Local Radio").tap("Tone FM");
            AudioService service = Services.get(AudioService.class);
            // The holder comes from AdMobProvider's createInterstitial and is cast to
            // InterstitialHolder so its fields can be set and read.
            InterstitialHolder interstitial = (InterstitialHolder) new AdMobProvider(1, "").createInterstitial();
            interstitial.interstitialAd = new Object(); // as the ad service has it once an ad loaded
            interstitial.show(phone.activity());
            // settle() runs the queued work, so the pause has reached the service before its state
            // is read.
            phone.settle();
            assertEquals(PlayerState.Paused, service.getState());
            ((InterstitialAdListener) ReflectionHelpers.getField(interstitial, "listener")).onAdClosed();
            phone.settle();
            assertEquals(PlayerState.Playing, service.getState());
        }
    }
}
