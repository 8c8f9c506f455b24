/*
 * Wraps Google Mobile Ads calls for an activity: an interstitial that is requested and shown as
 * soon as it loads, and a static helper that puts a banner into a given layout. Interstitial
 * requests go through buildRequest, which marks each listed test device id. The pause, resume and
 * destroy methods act on the adView field and do nothing while it is null.
 */
package com.dordalor.workoutmusic.ads;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class AdManager{
	AdView adView;
	private final String adTag = "Admob FrameWorks";
	private String interstitialUnitId, bannerUnitId;
	AppCompatActivity activity;
	/**
	 * Read by buildRequest, which adds every id in it as a test device.
	 */
	private ArrayList<String> testDeviceIds = new ArrayList<String>();


	public AdManager(AppCompatActivity activity, String bannerUnitId, String interstitialUnitId){
		this.activity = activity;
		this.bannerUnitId = bannerUnitId;
		this.interstitialUnitId = interstitialUnitId;
	}




	private AdRequest buildRequest(){
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		for(String id : testDeviceIds){
			adRequestBuilder.addTestDevice(id);
		}
		return adRequestBuilder.build();
	}
	public void showInterstitial(){
		final InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(interstitialUnitId);
		AdRequest adRequest = buildRequest();
		interstitial.loadAd(adRequest);
		// The ad is shown from onAdLoaded, and isLoaded is checked once more before show.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		});
	}
	/**
	 * Creates its own AdView; the adView argument is overwritten at once and the new view is not
	 * returned to the caller.
	 */
	public static void loadBanner(Context c, String unitId, AdView adView, AdRequest adRequest, LinearLayout layout){
		adView = new AdView(c);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(unitId);
		// Clearing the layout first leaves a single banner in it after repeated calls.
		layout.removeAllViews();
		layout.addView(adView);
		// When AdChecker says no ads, the layout is hidden, but the banner is still added and
		// loadAd still runs.
		if(!AdChecker.canShowAds(c)){
			layout.setVisibility(View.GONE);
		}
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() { 
				super.onAdLoaded();
			}

		});
		adView.loadAd(adRequest);
	}

	public void resumeAds(){
		if(adView != null)
			adView.resume();
	}
	public void pauseAds(){
		if(adView != null)
			adView.pause();
	}
	public void destroyAds(){
		if(adView != null)
			adView.destroy();
	}
}
