/*
 * Checks the main screen against the replacement server's data: the title, a three-song list, the
 * banner request logged by the AdView stub and the banner's visibility. The other tests check that
 * the drawer section comes back after the activity is recreated, and that the banner is hidden
 * when there is no active network.
 */
package com.dordalor.workoutmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordalor.workoutmusic.fragment.TrackListFragment;
import com.dordalor.workoutmusic.util.AdUnitIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainListShowsTheServersSongs() throws Exception {
		MainActivity activity = App.start().get();
		assertEquals("Workout Music", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		ListView list = TrackListFragment.playlistView;
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Cardio Run", ((TextView) App.row(list, 1).findViewById(R.id.app_name)).getText());
		// Index 0 is the first line logged under "Ads", and the interstitial stub logs under that
		// tag too, so the banner must be requested first.
		assertEquals("banner requested: " + AdUnitIds.bannerAdUnitId, ShadowLog.getLogsForTag("Ads").get(0).msg);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_ads).getVisibility());
	}

	@Test
	public void drawerSelectionSurvivesRecreation() throws Exception {
		ActivityController<MainActivity> controller = App.start();
		FavoritesTest.openFavorites(controller.get());
		// Zeroing the static field before recreating means the 3 checked below must be set again
		// during recreation, not left over from opening favorites.
		MainActivity.currentSection = 0;
		controller.recreate();
		App.idle(0);
		assertEquals(3, MainActivity.currentSection);
	}

	@Test
	public void bannerIsHiddenWithoutNetwork() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is cleared before the activity starts, so the activity already sees no
		// network when it decides whether to show the banner.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = App.start().get();
		assertEquals(View.GONE, activity.findViewById(R.id.layout_ads).getVisibility());
	}
}
