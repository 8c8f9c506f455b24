/*
 * Two constant ad unit id strings, one for banner ads and one for the interstitial, shared as
 * static fields.
 */
package com.dordalor.workoutmusic.util;

/**
 * Ad unit ids for the banners and the timed interstitial. These are the ad network's public test
 * units.
 */
public class AdUnitIds {

	public static final String bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";

	public static final String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
}
