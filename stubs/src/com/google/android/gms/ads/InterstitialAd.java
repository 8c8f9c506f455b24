// Stand-in for Google Mobile Ads' InterstitialAd (the SDK and its ad network can't be had here): logs each
// request under the tag "Ads"; no ad ever loads, so none is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "interstitial requested: " + adUnitId);
	}

	public void setAdListener(AdListener listener) {
	}

	/**
	 * Always false, unlike the SDK, where it turns true once an ad loads.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
