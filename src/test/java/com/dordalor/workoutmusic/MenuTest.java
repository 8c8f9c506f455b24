/*
 * Checks the toolbar menu, the timed interstitial, the rate dialog on back, the more-apps dialog
 * and the load timeout. Interstitials are counted from log lines. The timeout tests pass an
 * executor that drops every AsyncTask, so the songs never arrive.
 */
package com.dordalor.workoutmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import musicserver.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static final String LINK = "https://play.google.com/store/apps/details?id=com.dordalor.workoutmusic";

	private static long interstitials() {
		// Each interstitial show is expected to log under tag Ads with a message starting with
		// interstitial, so the count is the number shown.
		return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("interstitial")).count();
	}

	@Test
	public void rateAndShareSendTheStoreLink() throws Exception {
		MainActivity activity = App.start().get();
		shadowOf(activity).clickMenuItem(R.id.action_rate);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(LINK, rate.getDataString());
		shadowOf(activity).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent travels inside the chooser as its EXTRA_INTENT, so the text is read
		// from there.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(LINK, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void timedInterstitialRunsUntilTheRateDialogsNoQuit() throws Exception {
		MainActivity activity = App.start().get();
		// Nothing shows until exactly two minutes have passed, and by five minutes exactly two
		// have shown.
		App.idle(2 * 60 * 1000 - 1000);
		assertEquals(0, interstitials());
		App.idle(1000);
		assertEquals(1, interstitials());
		App.idle(3 * 60 * 1000);
		assertEquals(2, interstitials());

		activity.onBackPressed();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button opens the store page and leaves the activity running.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(0);
		assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		// The negative button finishes the activity, and three more minutes bring no interstitial,
		// so finishing stops the timer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle(0);
		assertTrue(activity.isFinishing());
		App.idle(3 * 60 * 1000);
		assertEquals(2, interstitials());
	}

	@Test
	public void moreAppsShowsTheServedNamesAndImages() throws Exception {
		MainActivity activity = App.start().get();
		NavigationView drawer = (NavigationView) activity.findViewById(R.id.main_drawer);
		activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.navigation_item_3));
		// The dialog's view is the ListView that AdsDialog built in code.
		ListView apps = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(2, apps.getAdapter().getCount());
		View row = App.row(apps, 1);
		// idle(0) after binding lets the row's image load deliver its drawable before it is
		// checked.
		App.idle(0);
		assertEquals("Interval Timer", ((TextView) row.findViewById(R.id.app_name)).getText());
		assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
	}

	@Test
	public void errorDialogShowsWhenTheSongsHaveNotLoadedIn60Seconds() throws Exception {
		MusicServer.start();
		// Dropping every task keeps the songs from loading, so only the 60 s timeout can close the
		// loading dialog.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		Robolectric.buildActivity(MainActivity.class).setup();
		App.idle(60 * 1000 - 1000);
		assertTrue(MainActivity.loadingDialog.isShowing());
		// At 60 s the loading dialog closes and a No connection error takes its place.
		App.idle(1000);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("No connection", shadowOf(error).getTitle());
		assertFalse(MainActivity.loadingDialog.isShowing());
	}

	@Test
	public void noErrorDialogOnceTheActivityIsDestroyed() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// No server is started and the activity is destroyed before the timeout. The loading
		// dialog is still the latest dialog afterwards, which shows that no error dialog was
		// created.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		App.idle(60 * 1000);
		assertSame(MainActivity.loadingDialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
