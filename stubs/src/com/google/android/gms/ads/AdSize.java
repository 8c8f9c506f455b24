// Stand-in for Google Mobile Ads' AdSize (the SDK can't be had here): a banner's size.
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * Carries no dimensions, unlike the SDK's BANNER, which is 320 by 50 dp.
	 */
	public static final AdSize BANNER = new AdSize();
}
