/*
 * Prints the toolbar title and every song name in the main track list, so the app's main screen
 * can be read as text. It starts the activity with App.start(), then reads the list through the
 * static TrackListFragment.playlistView and casts each adapter item to Song for its name.
 */
package com.dordalor.workoutmusic;

import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;

import com.dordalor.workoutmusic.adapter.Song;
import com.dordalor.workoutmusic.fragment.TrackListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the replacement music server and prints what its main
 * screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity activity = App.start().get();
		System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		ListAdapter songs = TrackListFragment.playlistView.getAdapter();
		for (int i = 0; i < songs.getCount(); i++) {
			System.out.println("  " + ((Song) songs.getItem(i)).getName());
		}
	}
}
