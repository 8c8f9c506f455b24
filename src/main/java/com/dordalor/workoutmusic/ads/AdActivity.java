/*
 * Base activity that owns an optional AdManager and forwards lifecycle events to it. Ads stay off
 * until a subclass calls initAds; until then each forwarding method finds null and does nothing.
 */
package com.dordalor.workoutmusic.ads;

import android.os.Bundle;

public abstract class AdActivity extends android.support.v7.app.AppCompatActivity {

	public AdManager adManager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void initAds(String bannerUnitId, String interstitialUnitId){
		adManager = new AdManager(this, bannerUnitId, interstitialUnitId);		
	}

	/**
	 * Each call asks AdManager to request a new interstitial and show it once it loads.
	 */
	public void loadInterstitial(){
		if(adManager != null){
			adManager.showInterstitial();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		if(adManager != null){
			adManager.resumeAds();
		}
	}

	@Override
	public void onDestroy(){
		if(adManager != null)
			adManager.destroyAds();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// Ads pause before the superclass pause, the reverse of the order in onResume.
		if(adManager != null)
			adManager.pauseAds();
		super.onPause();
	}

}
