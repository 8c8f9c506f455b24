// Stand-in for StartApp's StartAppAd (the SDK and its ad network can't be had here): shows no ad.
package com.startapp.android.publish;

import android.content.Context;

/**
 * Has nothing but this constructor, unlike StartApp's StartAppAd, which loads and shows ads.
 */
public class StartAppAd {

	public StartAppAd(Context context) {
	}
}
