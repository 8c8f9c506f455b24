/*
 * Checks that favorites are added from an album, listed in the order added, removed from their own
 * list and played as a playlist. It also checks that deleting by position removes only the chosen
 * row when names repeat. openFavorites is shared with DownloadTest.
 */
package com.dordalor.workoutmusic;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.dordalor.workoutmusic.adapter.Song;
import com.dordalor.workoutmusic.database.ContactsDao;
import com.dordalor.workoutmusic.fragment.TrackListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	static ListView openFavorites(MainActivity activity) {
		NavigationView drawer = (NavigationView) activity.findViewById(R.id.main_drawer);
		// Selecting the drawer item directly runs the same handler a tap would; idle(0) then lets
		// the favorites load and the fragment show them.
		activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.navigation_item_2));
		App.idle(0);
		return TrackListFragment.listView;
	}

	private static String names(ListView list) {
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each name gets a trailing ';', so one string comparison pins both the order and the
			// count.
			names += ((Song) list.getAdapter().getItem(i)).getName() + ";";
		}
		return names;
	}

	@Test
	public void favoritesAreAddedListedRemovedAndPlayed() throws Exception {
		MainActivity activity = App.start().get();
		ListView album = App.openAlbum(0);
		App.row(album, 0).findViewById(R.id.img_Favorite).performClick();
		assertEquals("Add Easy Start To Favorite", ShadowToast.getTextOfLatestToast());
		App.row(album, 2).findViewById(R.id.img_Favorite).performClick();

		ListView favorites = openFavorites(activity);
		// Favorites report section 3, where an album reports 2 and the main list 1.
		assertEquals(3, MainActivity.currentSection);
		assertEquals("Easy Start;Get Moving;", names(favorites));
		App.row(favorites, 0).findViewById(R.id.img_Favorite).performClick();
		assertEquals("Remove Favorite", ShadowToast.getTextOfLatestToast());
		// Removal refreshes the list on screen at once, without reopening favorites.
		assertEquals("Get Moving;", names(TrackListFragment.listView));

		favorites = openFavorites(activity);
		assertEquals("Get Moving;", names(favorites));
		App.tap(App.row(favorites, 0).findViewById(R.id.song_name));
		App.idle(400);
		assertEquals("Get Moving", MainActivity.songTitleText.getText().toString());
		// Playing from favorites makes the one-entry favorites list the playlist.
		assertEquals(1, MainActivity.playlist.size());
	}

	@Test
	public void deletingRemovesOnlyThatEntryWhenNamesRepeat() {
		Context context = RuntimeEnvironment.getApplication();
		ContactsDao.saveContact(context, "Rest", "first");
		ContactsDao.saveContact(context, "Rest", "second");
		ArrayList<Song> list = new ArrayList<Song>();
		ContactsDao.loadContacts(context, list);
		// Both rows are named Rest. Deleting position 1 must remove only the row with url second,
		// which works because the delete goes by row id.
		ContactsDao.deleteContactAt(context, list, 1);
		ContactsDao.loadContacts(context, list);
		assertEquals(1, list.size());
		assertEquals("first", list.get(0).getUrl());
	}
}
