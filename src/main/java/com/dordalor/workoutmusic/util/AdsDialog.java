/*
 * Maps each served entry to an AlbumItem, puts the items in a ListView built in code with
 * AlbumAdapter, and shows that list as the body of an alert dialog whose single button closes it.
 */
package com.dordalor.workoutmusic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.dordalor.workoutmusic.R;
import com.dordalor.workoutmusic.adapter.AlbumAdapter;
import com.dordalor.workoutmusic.adapter.AlbumItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the more-apps list in a dialog, each entry with its name and the image at its url.
 */
public class AdsDialog {

	public static void show(Activity activity, LayoutInflater inflater,
			ArrayList<HashMap<String, String>> adsmeTracks) {
		ArrayList<AlbumItem> items = new ArrayList<AlbumItem>();
		for (HashMap<String, String> track : adsmeTracks) {
			// HashMap.get gives null for a missing key, so an entry without name or url yields an
			// item with null there.
			items.add(new AlbumItem(track.get("name"), track.get("url")));
		}
		ListView listView = new ListView(activity);
		listView.setAdapter(new AlbumAdapter(activity, items));
		new AlertDialog.Builder(activity)
				.setTitle(R.string.navigation_item_3)
				.setView(listView)
				.setPositiveButton(R.string.string_close, null)
				.show();
	}
}
