// Stand-in for Google Mobile Ads' banner AdView (the SDK and its ad network can't be had here): an empty
// view that logs each request under the tag "Ads"; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
	}

	/**
	 * Only logs, unlike the SDK, which fetches an ad and notifies the listener.
	 */
	public void loadAd(AdRequest request) {
		Log.i("Ads", "banner requested: " + adUnitId);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
