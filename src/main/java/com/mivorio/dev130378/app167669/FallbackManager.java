/*
 * Keeps process-wide static state for a chain of fallback ad networks: a current fallback index
 * and one lazily created instance per network type. getNextFallbackNetwork advances the index,
 * searches the index range for a network to try next, marks it as a fallback handled here, and
 * asks it to show into a re-inflated container. reset puts the index back to 0. The dispatch
 * methods forward activity resume, pause and destroy to every network instance that is not null,
 * in one fixed order. Because all state is static, every FallbackManager instance shares the same
 * index and networks.
 */
package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.view.View;

/**
 * Implements AdHandler so a FallbackNetwork can hold this object in its adHandler field; the class
 * has no instance fields, so separate instances behave the same.
 */
public final class FallbackManager implements AdHandler {
    /**
     * Compile-time constant; while it is false, the branch in getNextFallbackNetwork that picks
     * leadBoltNetwork is never entered.
     */
    private static final boolean isTestMode = false;
    /**
     * Upper bound of the search: Math.max(isTestMode ? 1 : 0, 9) gives max(0, 9) = 9 now, and
     * max(1, 9) = 9 in test mode as well.
     */
    private static final int maxFallbackIndex = Math.max(isTestMode ? 1 : 0, 9);

    private static final boolean isDebug = false;
    private static boolean fallbackStarted = false;
    /**
     * One lazily created instance per network type, shared across the whole process; each stays
     * null until assigned, and the dispatch methods skip null entries.
     */
    private static NullBannerNetwork bannerNetwork = null;
    private static InterstitialNetwork adNetwork = null;
    private static NullInterstitialNetwork interstitialFallbackNetwork = null;
    private static NativeNetwork nativeNetwork = null;
    /**
     * bannerNetwork, interstitialFallbackNetwork, disabledNetwork, nullRewardNetwork and
     * videoFallbackNetwork hold the Null network types, whose show methods return false and whose
     * isEnabled reports false.
     */
    private static NullNativeNetwork disabledNetwork = null;
    private static VideoNetwork videoNetwork = null;
    private static NullVideoNetwork videoFallbackNetwork = null;
    private static RewardNetwork rewardNetwork = null;
    private static NullRewardNetwork nullRewardNetwork = null;
    private static OfferwallNetwork offerwallNetwork = null;
    private static LeadBoltNetwork leadBoltNetwork = null;
    private static SplashNetwork splashNetwork = null;
    private static MoreAppsNetwork moreAppsNetwork = null;
    private static AdmobNetwork admobNetwork = null;
    private static ExitNetwork gameNetwork = null;

    /**
     * Position in the fallback chain; each getNextFallbackNetwork call moves it forward by one
     * before searching, and reset sets it back to 0.
     */
    private static int currentFallbackIndex = 0;
    private static int networkSlotC = -1;
    private static int networkSlotD = -1;
    private static int networkSlotE = -1;
    private static int networkSlotF = -1;
    private static int networkSlotG = -1;
    private static int networkSlotH = -1;
    private static int networkSlotI = 0;
    private static int networkSlotJ = -1;
    private static int networkSlotK = -1;
    private static int networkSlotL = -1;
    private static int networkSlotM = -1;
    private static int networkSlotN = -1;
    private static int networkSlotO = -1;
    private static int networkSlotP = -1;
    private static int networkSlotQ = -1;
    private static int networkSlotR = -1;
    private static int networkSlotS = -1;
    private static int networkSlotT = -1;
    private static int networkSlotU = -1;
    private static int networkSlotV = -1;
    private static int networkSlotW = -1;
    private static int networkSlotX = -1;
    private static int networkSlotY = -1;
    private static int networkSlotZ = -1;
    private static int networkSlotAA = -1;
    private static int networkSlotAB = -1;
    private static int networkSlotAC = -1;
    private static int networkSlotAD = -1;
    private static int networkSlotAE = -1;
    private static int networkSlotAF = -1;

    @Override
    public final void getNextFallbackNetwork(Activity activity, View container) {
        if (container != null) {
            FallbackNetwork nextNetwork = null;
            String.format("getNextFallbackNetwork - mCurrentFallbackIndex is: %s", new Object[]{Integer.valueOf(currentFallbackIndex)});
            String.format("getNextFallbackNetwork starting from: %s", new Object[]{Integer.valueOf(currentFallbackIndex + 1)});
            // The increment happens even when no network is found, so repeated calls keep moving
            // currentFallbackIndex upward until reset is called.
            currentFallbackIndex++;
            int index = currentFallbackIndex;
            // With isTestMode false, every pass takes the continue branch: starting at 1, the loop
            // steps through 1 to 9 and exits at 10 with nextNetwork still null, so the blocks
            // below are skipped. In test mode, only index -1 selects leadBoltNetwork, which the
            // search reaches only when currentFallbackIndex was -2 before this call.
            while (index <= maxFallbackIndex) {
                // LeadBolt is only chosen in test mode, at index -1
                if (!isTestMode || index != -1) {
                    index++;
                    continue;
                }
                // Records the chosen position so the next call resumes its search just after it.
                currentFallbackIndex = index;
                // The instance is created once and reused on later fallbacks; from then on the
                // dispatch methods reach it too.
                if (leadBoltNetwork == null) {
                    leadBoltNetwork = new LeadBoltNetwork();
                }
                nextNetwork = leadBoltNetwork;
                String.format("chose LeadBolt, index: %s", new Object[]{Integer.valueOf(index)});
                break;
            }
            if (nextNetwork != null) {
                // Points the network's adHandler at this handler and flags it as a fallback before
                // it is asked to show.
                nextNetwork.adHandler = this;
                nextNetwork.isFallback = true;
            }
            if (nextNetwork != null) {
                // The container is re-inflated for the network's getIndex(); when
                // ViewUtils.reinflate returns null, tryShow is skipped, while the index stays
                // advanced. The boolean that tryShow returns is not checked.
                View reloaded = ViewUtils.reinflate(container, nextNetwork.getIndex());
                if (reloaded != null) {
                    nextNetwork.tryShow(activity, reloaded);
                }
            }
        }
    }

    @Override
    public final void reset() {
        String.format("resetting mCurrentFallbackIndex from %s to %s", new Object[]{Integer.valueOf(currentFallbackIndex), 0});
        currentFallbackIndex = 0;
    }

    /**
     * Forwards onActivityResume to each non-null network, adNetwork first and gameNetwork last; a
     * network that was never created receives nothing.
     */
    static void dispatchResume(Activity activity) {
        if (adNetwork != null) {
            adNetwork.onActivityResume(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityResume(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityResume(activity);
        }
        if (rewardNetwork != null) {
            rewardNetwork.onActivityResume(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onActivityResume(activity);
        }
        if (offerwallNetwork != null) {
            offerwallNetwork.onActivityResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityResume(activity);
        }
        if (splashNetwork != null) {
            splashNetwork.onActivityResume(activity);
        }
        if (disabledNetwork != null) {
            disabledNetwork.onActivityResume(activity);
        }
        if (moreAppsNetwork != null) {
            moreAppsNetwork.onActivityResume(activity);
        }
        if (nullRewardNetwork != null) {
            nullRewardNetwork.onActivityResume(activity);
        }
        if (admobNetwork != null) {
            admobNetwork.onActivityResume(activity);
        }
        if (videoFallbackNetwork != null) {
            videoFallbackNetwork.onActivityResume(activity);
        }
        if (interstitialFallbackNetwork != null) {
            interstitialFallbackNetwork.onActivityResume(activity);
        }
        if (gameNetwork != null) {
            gameNetwork.onActivityResume(activity);
        }
    }

    /**
     * Same order and null checks as dispatchResume, but forwarding onActivityPause.
     */
    static void dispatchPause(Activity activity) {
        if (adNetwork != null) {
            adNetwork.onActivityPause(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityPause(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityPause(activity);
        }
        if (rewardNetwork != null) {
            rewardNetwork.onActivityPause(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onActivityPause(activity);
        }
        if (offerwallNetwork != null) {
            offerwallNetwork.onActivityPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityPause(activity);
        }
        if (splashNetwork != null) {
            splashNetwork.onActivityPause(activity);
        }
        if (disabledNetwork != null) {
            disabledNetwork.onActivityPause(activity);
        }
        if (moreAppsNetwork != null) {
            moreAppsNetwork.onActivityPause(activity);
        }
        if (nullRewardNetwork != null) {
            nullRewardNetwork.onActivityPause(activity);
        }
        if (admobNetwork != null) {
            admobNetwork.onActivityPause(activity);
        }
        if (videoFallbackNetwork != null) {
            videoFallbackNetwork.onActivityPause(activity);
        }
        if (interstitialFallbackNetwork != null) {
            interstitialFallbackNetwork.onActivityPause(activity);
        }
        if (gameNetwork != null) {
            gameNetwork.onActivityPause(activity);
        }
    }

    /**
     * Same order and null checks again, forwarding onActivityDestroy; the fields are not set back
     * to null, so the same instances receive the next activity's resume and pause calls.
     */
    static void dispatchDestroy(Activity activity) {
        if (adNetwork != null) {
            adNetwork.onActivityDestroy(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityDestroy(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityDestroy(activity);
        }
        if (rewardNetwork != null) {
            rewardNetwork.onActivityDestroy(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onActivityDestroy(activity);
        }
        if (offerwallNetwork != null) {
            offerwallNetwork.onActivityDestroy(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityDestroy(activity);
        }
        if (splashNetwork != null) {
            splashNetwork.onActivityDestroy(activity);
        }
        if (disabledNetwork != null) {
            disabledNetwork.onActivityDestroy(activity);
        }
        if (moreAppsNetwork != null) {
            moreAppsNetwork.onActivityDestroy(activity);
        }
        if (nullRewardNetwork != null) {
            nullRewardNetwork.onActivityDestroy(activity);
        }
        if (admobNetwork != null) {
            admobNetwork.onActivityDestroy(activity);
        }
        if (videoFallbackNetwork != null) {
            videoFallbackNetwork.onActivityDestroy(activity);
        }
        if (interstitialFallbackNetwork != null) {
            interstitialFallbackNetwork.onActivityDestroy(activity);
        }
        if (gameNetwork != null) {
            gameNetwork.onActivityDestroy(activity);
        }
    }

    // Nothing to dispatch
    static void dispatchNoop() {
    }

    // Only reads each network; has no effect
    static void peekNetworks() {
        // Visits the fields in the same order as the dispatch methods; each local lives only
        // inside its own if block.
        if (adNetwork != null) {
            InterstitialNetwork network = adNetwork;
        }
        if (videoNetwork != null) {
            VideoNetwork network = videoNetwork;
        }
        if (nativeNetwork != null) {
            NativeNetwork network = nativeNetwork;
        }
        if (rewardNetwork != null) {
            RewardNetwork network = rewardNetwork;
        }
        if (bannerNetwork != null) {
            NullBannerNetwork network = bannerNetwork;
        }
        if (offerwallNetwork != null) {
            OfferwallNetwork network = offerwallNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (splashNetwork != null) {
            SplashNetwork network = splashNetwork;
        }
        if (disabledNetwork != null) {
            NullNativeNetwork network = disabledNetwork;
        }
        if (moreAppsNetwork != null) {
            MoreAppsNetwork network = moreAppsNetwork;
        }
        if (nullRewardNetwork != null) {
            NullRewardNetwork network = nullRewardNetwork;
        }
        if (admobNetwork != null) {
            AdmobNetwork network = admobNetwork;
        }
        if (videoFallbackNetwork != null) {
            NullVideoNetwork network = videoFallbackNetwork;
        }
        if (interstitialFallbackNetwork != null) {
            NullInterstitialNetwork network = interstitialFallbackNetwork;
        }
        if (gameNetwork != null) {
            ExitNetwork network = gameNetwork;
        }
    }

    // Only reads each network; has no effect
    static void peekNetworksAgain() {
        if (adNetwork != null) {
            InterstitialNetwork network = adNetwork;
        }
        if (videoNetwork != null) {
            VideoNetwork network = videoNetwork;
        }
        if (nativeNetwork != null) {
            NativeNetwork network = nativeNetwork;
        }
        if (rewardNetwork != null) {
            RewardNetwork network = rewardNetwork;
        }
        if (bannerNetwork != null) {
            NullBannerNetwork network = bannerNetwork;
        }
        if (offerwallNetwork != null) {
            OfferwallNetwork network = offerwallNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (splashNetwork != null) {
            SplashNetwork network = splashNetwork;
        }
        if (disabledNetwork != null) {
            NullNativeNetwork network = disabledNetwork;
        }
        if (moreAppsNetwork != null) {
            MoreAppsNetwork network = moreAppsNetwork;
        }
        if (nullRewardNetwork != null) {
            NullRewardNetwork network = nullRewardNetwork;
        }
        if (admobNetwork != null) {
            AdmobNetwork network = admobNetwork;
        }
        if (videoFallbackNetwork != null) {
            NullVideoNetwork network = videoFallbackNetwork;
        }
        if (interstitialFallbackNetwork != null) {
            NullInterstitialNetwork network = interstitialFallbackNetwork;
        }
        if (gameNetwork != null) {
            ExitNetwork network = gameNetwork;
        }
    }
}
