/*
 * Chooses which ad network fills an ad slot, either by a weighted random draw (pickRandomNetwork)
 * or by stepping through numbered fallback slots (getNextFallbackNetwork), and passes Activity
 * lifecycle calls on to whichever network objects exist. All state is static, so every AdRotator
 * instance shares the same percentages, cutoffs, fallback position and lazily built network
 * objects. A chosen network gets this rotator as its adHandler and has its loaded flag cleared
 * before use. setAdMobDisabled invalidates the cutoffs so the next random pick rebuilds them, and
 * reset or a successful random pick sends the fallback walk back to its start.
 */
package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.view.View;

import java.util.Random;

public final class AdRotator implements AdHandler {
	/**
	 * Constant false, so each branch guarded by it is skipped: LeadBolt adds nothing to the
	 * network count, gets no percentage or cutoff, and is never chosen by either selection method.
	 */
	private static final boolean leadBoltEnabled = false;
    /**
     * Constant true, so pickRandomNetwork always takes its weighted draw.
     */
    private static final boolean percentagesEnabled = true;

	/**
	 * Percent shares per network, -1 until assigned. Only the AdMob and LeadBolt values feed the
	 * draw; pickRandomNetwork rewrites them whenever the enabled networks' shares do not add up to
	 * 100, so the initial -1 triggers that on the first call.
	 */
	private static int adMobPercentage = -1;
	private static int facebookPercentage = -1;
	private static int millennialMediaPercentage = -1;
	private static int mobPartnerPercentage = -1;
	private static int adZerkPercentage = -1;
	private static int javascriptAdPercentage = -1;
    private static int staticAdPercentage = -1;
	private static int leadBoltPercentage = -1;
	private static int adIQuityPercentage = -1;
	private static int amazonPercentage = -1;
	private static int samsungAdHubPercentage = -1;
	private static int appLovinPercentage = -1;
	private static int startAppPercentage = -1;
	private static int airpushPercentage = -1;
	private static int airpush360Percentage = -1;

	/**
	 * Cumulative upper bounds on the 0 to 99 draw; a network wins when the draw is below its
	 * cutoff and not below any earlier one. -1 means unset, and since no draw is below -1, an
	 * unset cutoff can never win.
	 */
	private static int adMobCutOff = -1;
	private static int facebookCutOff = -1;
	private static int millennialMediaCutOff = -1;
	private static int mobPartnerCutOff = -1;
	private static int adZerkCutOff = -1;
	private static int javascriptAdCutOff = -1;
    private static int staticAdCutOff = -1;
	private static int leadBoltCutOff = -1;
	private static int adIQuityCutOff = -1;
	private static int amazonCutOff = -1;
	private static int samsungAdHubCutOff = -1;
	private static int appLovinCutOff = -1;
	private static int startAppCutOff = -1;
	private static int airpushCutOff = -1;
	private static int airpush360CutOff = -1;

	/**
	 * Gates the cutoff rebuild in pickRandomNetwork; setAdMobDisabled sets it false whenever the
	 * AdMob state changes.
	 */
	private static boolean percentagesInitialized = false;
	private static boolean adMobDisabled = false;

	/**
	 * Position of the fallback walk in getNextFallbackNetwork; 0 means nothing has been tried yet,
	 * so the first call moves to slot 1.
	 */
	private static int currentFallbackIndex = 0;
	/**
	 * Fixed at class load. adMobDisabled is already false then and LeadBolt is off, so
	 * countEnabledNetworks returns 1 and the bound is 9; later calls to setAdMobDisabled leave it
	 * at 9.
	 */
	private static final int maxFallbackIndex = Math.max(countEnabledNetworks(), 9);

    // ad network instances
	private static AdmobNetwork admobNetwork;
	private static ExitNetwork exitNetwork;
	/**
	 * The only network fields filled in here, lazily by getAdMob and getLeadBolt; the lifecycle
	 * methods below skip any field that is still null.
	 */
	private static InterstitialNetwork adMobAd;
	private static LeadBoltNetwork leadBoltAd;
    private static MoreAppsNetwork moreAppsNetwork;
    private static NativeNetwork nativeNetwork;
    private static NullBannerNetwork nullBannerNetwork;
    private static NullInterstitialNetwork nullInterstitialNetwork;
    private static NullNativeNetwork nullNativeNetwork;
    private static NullRewardNetwork nullRewardNetwork;
    private static NullVideoNetwork nullVideoNetwork;
    private static OfferwallNetwork offerwallNetwork;
    private static RewardNetwork rewardNetwork;
    private static SplashNetwork splashNetwork;
    private static VideoNetwork videoNetwork;

    static void verifyNetworks() {
        if (adMobAd != null) {
            InterstitialNetwork network = adMobAd;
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
        if (nullBannerNetwork != null) {
            NullBannerNetwork network = nullBannerNetwork;
        }
        if (offerwallNetwork != null) {
            OfferwallNetwork network = offerwallNetwork;
        }
        if (leadBoltAd != null) {
            LeadBoltNetwork network = leadBoltAd;
        }
        if (splashNetwork != null) {
            SplashNetwork network = splashNetwork;
        }
        if (nullNativeNetwork != null) {
            NullNativeNetwork network = nullNativeNetwork;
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
        if (nullVideoNetwork != null) {
            NullVideoNetwork network = nullVideoNetwork;
        }
        if (nullInterstitialNetwork != null) {
            NullInterstitialNetwork network = nullInterstitialNetwork;
        }
        if (exitNetwork != null) {
            ExitNetwork network = exitNetwork;
        }
    }

    static void checkNetworks() {
        if (adMobAd != null) {
            InterstitialNetwork network = adMobAd;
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
        if (nullBannerNetwork != null) {
            NullBannerNetwork network = nullBannerNetwork;
        }
        if (offerwallNetwork != null) {
            OfferwallNetwork network = offerwallNetwork;
        }
        if (leadBoltAd != null) {
            LeadBoltNetwork network = leadBoltAd;
        }
        if (splashNetwork != null) {
            SplashNetwork network = splashNetwork;
        }
        if (nullNativeNetwork != null) {
            NullNativeNetwork network = nullNativeNetwork;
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
        if (nullVideoNetwork != null) {
            NullVideoNetwork network = nullVideoNetwork;
        }
        if (nullInterstitialNetwork != null) {
            NullInterstitialNetwork network = nullInterstitialNetwork;
        }
        if (exitNetwork != null) {
            ExitNetwork network = exitNetwork;
        }
    }

    /**
     * Forwards the pause to each network object that exists, in a fixed order; before any network
     * is created this does nothing.
     */
    static void onActivityPause(Activity activity) {
        if (adMobAd != null)
            adMobAd.onActivityPause(activity);
        if (videoNetwork != null)
            videoNetwork.onActivityPause(activity);
        if (nativeNetwork != null)
            nativeNetwork.onActivityPause(activity);
        if (rewardNetwork != null)
            rewardNetwork.onActivityPause(activity);
        if (nullBannerNetwork != null)
            nullBannerNetwork.onActivityPause(activity);
        if (offerwallNetwork != null)
            offerwallNetwork.onActivityPause(activity);
        if (leadBoltAd != null)
            leadBoltAd.onActivityPause(activity);
        if (splashNetwork != null)
            splashNetwork.onActivityPause(activity);
        if (nullNativeNetwork != null)
            nullNativeNetwork.onActivityPause(activity);
        if (moreAppsNetwork != null)
            moreAppsNetwork.onActivityPause(activity);
        if (nullRewardNetwork != null)
            nullRewardNetwork.onActivityPause(activity);
        if (admobNetwork != null)
            admobNetwork.onActivityPause(activity);
        if (nullVideoNetwork != null)
            nullVideoNetwork.onActivityPause(activity);
        if (nullInterstitialNetwork != null)
            nullInterstitialNetwork.onActivityPause(activity);
        if (exitNetwork != null)
            exitNetwork.onActivityPause(activity);
    }

    /**
     * Same fan-out as onActivityPause, for resume.
     */
    static void onActivityResume(Activity activity) {
        if (adMobAd != null)
            adMobAd.onActivityResume(activity);
        if (videoNetwork != null)
            videoNetwork.onActivityResume(activity);
        if (nativeNetwork != null)
            nativeNetwork.onActivityResume(activity);
        if (rewardNetwork != null)
            rewardNetwork.onActivityResume(activity);
        if (nullBannerNetwork != null)
            nullBannerNetwork.onActivityResume(activity);
        if (offerwallNetwork != null)
            offerwallNetwork.onActivityResume(activity);
        if (leadBoltAd != null)
            leadBoltAd.onActivityResume(activity);
        if (splashNetwork != null)
            splashNetwork.onActivityResume(activity);
        if (nullNativeNetwork != null)
            nullNativeNetwork.onActivityResume(activity);
        if (moreAppsNetwork != null)
            moreAppsNetwork.onActivityResume(activity);
        if (nullRewardNetwork != null)
            nullRewardNetwork.onActivityResume(activity);
        if (admobNetwork != null)
            admobNetwork.onActivityResume(activity);
        if (nullVideoNetwork != null)
            nullVideoNetwork.onActivityResume(activity);
        if (nullInterstitialNetwork != null)
            nullInterstitialNetwork.onActivityResume(activity);
        if (exitNetwork != null)
            exitNetwork.onActivityResume(activity);
    }

    /**
     * Same fan-out for destroy; the network objects stay in their static fields afterwards, so
     * later picks reuse them.
     */
    static void onActivityDestroy(Activity activity) {
        if (adMobAd != null)
            adMobAd.onActivityDestroy(activity);
        if (videoNetwork != null)
            videoNetwork.onActivityDestroy(activity);
        if (nativeNetwork != null)
            nativeNetwork.onActivityDestroy(activity);
        if (rewardNetwork != null)
            rewardNetwork.onActivityDestroy(activity);
        if (nullBannerNetwork != null)
            nullBannerNetwork.onActivityDestroy(activity);
        if (offerwallNetwork != null)
            offerwallNetwork.onActivityDestroy(activity);
        if (leadBoltAd != null)
            leadBoltAd.onActivityDestroy(activity);
        if (splashNetwork != null)
            splashNetwork.onActivityDestroy(activity);
        if (nullNativeNetwork != null)
            nullNativeNetwork.onActivityDestroy(activity);
        if (moreAppsNetwork != null)
            moreAppsNetwork.onActivityDestroy(activity);
        if (nullRewardNetwork != null)
            nullRewardNetwork.onActivityDestroy(activity);
        if (admobNetwork != null)
            admobNetwork.onActivityDestroy(activity);
        if (nullVideoNetwork != null)
            nullVideoNetwork.onActivityDestroy(activity);
        if (nullInterstitialNetwork != null)
            nullInterstitialNetwork.onActivityDestroy(activity);
        if (exitNetwork != null)
            exitNetwork.onActivityDestroy(activity);
    }

	static void reset2() {

	}

	/**
	 * A change in AdMob state invalidates every cutoff and clears percentagesInitialized so the
	 * next pickRandomNetwork rebuilds them from the new set of enabled networks; passing the
	 * current value again keeps the cutoffs. With AdMob disabled and LeadBolt off no network is
	 * enabled, the cutoffs stay at -1, and pickRandomNetwork returns null.
	 */
	static void setAdMobDisabled(boolean disabled) {
		if (disabled != adMobDisabled) {
			percentagesInitialized = false;
			adMobCutOff = -1;
			facebookCutOff = -1;
			millennialMediaCutOff = -1;
			mobPartnerCutOff = -1;
			adZerkCutOff = -1;
			javascriptAdCutOff = -1;
			leadBoltCutOff = -1;
			adIQuityCutOff = -1;
			amazonCutOff = -1;
			samsungAdHubCutOff = -1;
			appLovinCutOff = -1;
			startAppCutOff = -1;
			airpushCutOff = -1;
			airpush360CutOff = -1;
			staticAdCutOff = -1;
		}
		adMobDisabled = disabled;
	}

	/**
	 * Counts networks that can be picked: AdMob unless disabled, plus LeadBolt when enabled, so
	 * with leadBoltEnabled false the result is 0 or 1.
	 */
	private static int countEnabledNetworks() {
		int count = 0;
		if (!adMobDisabled)
			count++;
		
		if (leadBoltEnabled)
			count++;
		
		return count;
	}

	/**
	 * Creates the AdMob network on first use and hands back the same shared instance afterwards,
	 * so its adHandler and loaded flag are overwritten on every pick.
	 */
	private static FallbackNetwork getAdMob() {
		if (adMobAd == null) {
			adMobAd = new InterstitialNetwork();
		}
		return adMobAd;
	}

	/**
	 * Same lazy single instance, for LeadBolt.
	 */
	private static FallbackNetwork getLeadBolt() {
		if (leadBoltAd == null) {
			leadBoltAd = new LeadBoltNetwork();
		}
		return leadBoltAd;
	}

	/**
	 * Returns the fallback walk to its start, so the next getNextFallbackNetwork tries slot 1
	 * (AdMob) again.
	 */
	@Override
	public final void reset() {
        String message = "resetting mCurrentFallbackIndex from " +
                currentFallbackIndex +
                " to 0";
		currentFallbackIndex = 0;
	}

	/**
	 * Advances to the next fallback slot and, if a network owns it, swaps adLayout for that
	 * network's layout and asks it to show. A null adLayout leaves everything untouched, including
	 * the index. Trace from 0 with AdMob enabled: the index becomes 1 and AdMob is chosen. The
	 * next call moves to 2, finds no network through slot 9, shows nothing and leaves the index at
	 * 2. Each further call only raises the index until reset.
	 */
	@Override
	public final void getNextFallbackNetwork(Activity activity,
			View adLayout) {
        if (adLayout != null) {
            String message = "getNextFallbackNetwork - " +
                    "mCurrentFallbackIndex is: " +
                    currentFallbackIndex;
            FallbackNetwork network = null;
            message = "getNextFallbackNetwork starting from: " +
                    (currentFallbackIndex + 1);

            // the index advances even when no network is chosen
            currentFallbackIndex++;

            // loop starting from the current index and return the chosen one
            for (int i = currentFallbackIndex; i <= maxFallbackIndex; ++i) {
                // Only slots 1 (AdMob) and 5 (LeadBolt) hold networks; the loop stops at the first
                // one at or after the index, and when AdMob is disabled slot 1 is simply passed
                // over.
                if (!adMobDisabled && i == 1) { // AdMob
                    currentFallbackIndex = i;
                    network = getAdMob();
                    message = "chose AdMob, index: " + i;
                    break;
                }
                else if (leadBoltEnabled &&  i == 5) { // LeadBolt
                    currentFallbackIndex = i;
                    network = getLeadBolt();
                    message = "chose LeadBolt, index: " + i;
                    break;
                }
            }
    
			// Points the network back at this rotator and clears its loaded flag before it is
			// reused.
			if (network != null) {
				network.adHandler = this;
				network.loaded = false;
			}

            if (network != null) {
                // network.getIndex() is used as a layout resource id: reinflate removes adLayout
                // from its parent, inflates that layout and adds it at the same child position. It
                // returns null when adLayout has no parent, in which case nothing is shown.
                View reinflatedView = ViewUtils.reinflate(adLayout,
						network.getIndex());
                if (reinflatedView != null)
                    network.tryShow(activity, reinflatedView);
            }
        }
	}

	/**
	 * Draws a network by percentage weight. It first fills in equal shares if the enabled
	 * networks' shares do not total 100, builds cumulative cutoffs while percentagesInitialized is
	 * false, then matches a random draw from 0 to 99 against them. It returns null when no network
	 * is enabled, and a pick also restarts the fallback walk.
	 */
	public final FallbackNetwork pickRandomNetwork() {
		FallbackNetwork network = null;
		
			if (percentagesEnabled) {
				int i = new Random().nextInt(100);
				
				int networksEnabled = countEnabledNetworks();
				
				int diff = 0;
				int totalPercentage = 0;
				if (!adMobDisabled)
					totalPercentage += adMobPercentage;
				
				if (leadBoltEnabled)
					totalPercentage += leadBoltPercentage;
								
				if (totalPercentage != 100 && networksEnabled > 0) {
					// The remainder of 100 divided among the enabled networks goes to the first
					// enabled one, AdMob, and diff is then zeroed so later networks get the plain
					// share: one network gets 100, and two get 50 each since 100 % 2 is 0.
					diff = 100 % networksEnabled;
					int percentage;
					if (networksEnabled != 1)
						percentage = 100 / networksEnabled;
					else
						percentage = 100;
					
					if (!adMobDisabled) {
						adMobPercentage = percentage + diff;
						diff = 0;
					}
										
					if (leadBoltEnabled)
						leadBoltPercentage = percentage + diff;
				}
	
				// Cutoffs add up the shares in order, AdMob then LeadBolt; with AdMob alone at 100
				// its cutoff is 100, so every draw from 0 to 99 picks AdMob.
				if (!percentagesInitialized) {
					int currentIndex = 0;
	
					if (!adMobDisabled)
						adMobCutOff = currentIndex += adMobPercentage;
						
					if (leadBoltEnabled)
						leadBoltCutOff = currentIndex += leadBoltPercentage;

					String message = "initAdPercentages mAdMobPercentage: " +
							adMobPercentage;
                    message = "initAdPercentages mFacebookPercentage: " +
                            facebookPercentage;
                    message = "initAdPercentages mMillennialMediaPercentage: " +
							millennialMediaPercentage;
                    message = "initAdPercentages mMobPartnerPercentage: " +
							mobPartnerPercentage;
                    message = "initAdPercentages mAdZerkPercentage: " +
							adZerkPercentage;
                    message = "initAdPercentages mJavascriptAdPercentage: " +
							javascriptAdPercentage;
                    message = "initAdPercentages mLeadBoltPercentage: " +
							leadBoltPercentage;
                    message = "initAdPercentages mAdIQuityPercentage: " +
							adIQuityPercentage;
                    message = "initAdPercentages mAmazonPercentage: " +
							amazonPercentage;
                    message = "initAdPercentages mSamsungAdHubPercentage: " +
							samsungAdHubPercentage;
                    message = "initAdPercentages mAppLovinPercentage: " +
							appLovinPercentage;
                    message = "initAdPercentages mStartAppPercentage: " +
							startAppPercentage;
                    message = "initAdPercentages mAirpushPercentage: " +
							airpushPercentage;
                    message = "initAdPercentages mAirpush360Percentage: " +
							airpush360Percentage;
                    message = "initAdPercentages mStaticAdPercentage: " +
                            staticAdPercentage;
					message = "initAdPercentages mAdMobCutOff: " +
							adMobCutOff;
                    message = "initAdPercentages mFacebookCutOff: " +
                            facebookCutOff;
                    message = "initAdPercentages mMillennialMediaCutOff: " +
							millennialMediaCutOff;
                    message = "initAdPercentages mMobPartnerCutOff: " +
							mobPartnerCutOff;
                    message = "initAdPercentages mAdZerkCutOff: " +
							adZerkCutOff;
                    message = "initAdPercentages mJavascriptAdCutOff: " +
							javascriptAdCutOff;
                    message = "initAdPercentages mLeadBoltCutOff: " +
							leadBoltCutOff;
                    message = "initAdPercentages mAdIQuityCutOff: " +
							adIQuityCutOff;
                    message = "initAdPercentages mAmazonCutOff: " +
							amazonCutOff;
                    message = "initAdPercentages mSamsungAdHubCutOff: " +
							samsungAdHubCutOff;
                    message = "initAdPercentages mAppLovinCutOff: " +
							appLovinCutOff;
                    message = "initAdPercentages mStartAppCutOff: " +
							startAppCutOff;
                    message = "initAdPercentages mAirpushCutOff: " +
							airpushCutOff;
                    message = "initAdPercentages mAirpush360CutOff: " +
							airpush360CutOff;
                    message = "initAdPercentages mStaticAdCutOff: " +
                            staticAdCutOff;
				}
	
				// The first network whose cutoff exceeds the draw wins; with two at 50 each the
				// cutoffs would be 50 and 100, so draws 0 to 49 give AdMob and 50 to 99 give
				// LeadBolt.
				if (!adMobDisabled && i < adMobCutOff)
					network = getAdMob();
				else if (leadBoltEnabled && i < leadBoltCutOff)
					network = getLeadBolt();
		
			
			if (network != null) {
				network.adHandler = this;
				network.loaded = false;
				// A fresh random pick restarts the fallback walk, so a later
				// getNextFallbackNetwork begins again at slot 1.
				currentFallbackIndex = 0;
			}
		}
	
		return network;
	}}
