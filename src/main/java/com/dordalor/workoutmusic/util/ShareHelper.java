/*
 * Builds a plain-text ACTION_SEND intent carrying the given text and launches it through a chooser
 * titled with the app's share label.
 */
package com.dordalor.workoutmusic.util;

import android.content.Context;
import android.content.Intent;

import com.dordalor.workoutmusic.R;

/**
 * Sends a text through the system's share chooser.
 */
public class ShareHelper {

	public static void share(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// Wrapping in createChooser makes Android show the app picker each time rather than a
		// remembered default.
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share)));
	}
}
