/*
 * Asks the connectivity service for the active network. getActiveNetworkInfo gives null when there
 * is none, so the result is false then as well as when the network is not connected.
 */
package com.dordalor.workoutmusic.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Ads can only show while the device has a connected network.
 */
public class AdChecker {

	public static boolean canShowAds(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
