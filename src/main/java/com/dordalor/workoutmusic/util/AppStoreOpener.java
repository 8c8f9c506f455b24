/*
 * Starts a VIEW intent for the parsed url; when no app can handle it, startActivity throws
 * ActivityNotFoundException to the caller.
 */
package com.dordalor.workoutmusic.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link, such as the app's store page, in whatever app handles it.
 */
public class AppStoreOpener {

	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
