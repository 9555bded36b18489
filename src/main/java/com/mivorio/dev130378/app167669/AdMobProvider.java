/*
 * Concrete AdProvider whose interstitial is an InterstitialHolder built from a fixed unit string.
 */
package com.mivorio.dev130378.app167669;

final class AdMobProvider extends AdProvider {
	AdMobProvider(int order, String adUnitId) {
		super(order, adUnitId);
	}

	@Override
	final InterstitialHelperBase createInterstitial() {
		return new InterstitialHolder("ca-app-pub-0000000000000000/0000000000");
	}
}
