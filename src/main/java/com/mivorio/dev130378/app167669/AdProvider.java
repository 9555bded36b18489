package com.mivorio.dev130378.app167669;

/**
 * Base class for an ad provider.
 * 
 * <ul>
 * <li>AdMob</li>
 * </ul>
 */
abstract class AdProvider {
	/**
	 * Both values are fixed at construction. Each subclass supplies its own interstitial helper.
	 */
	public AdProvider(int order, String adUnitId) {
		this.order = order;
		this.adUnitId = adUnitId;
	}

	abstract InterstitialHelperBase createInterstitial();

	final int order;
	final String adUnitId;
}
