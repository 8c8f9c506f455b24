/*
 * Drives playback through MainActivity's static views and PlayerService's static player. Each test
 * starts the app, taps a title so that App.tap runs the service, then steps the looper clock
 * against 8000 ms tracks with a 300 ms prepare. Helpers render what is playing as title plus data
 * source, so one assertion checks both the label and the stream.
 */
package com.dordalor.workoutmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dordalor.workoutmusic.adapter.Song;
import com.dordalor.workoutmusic.fragment.TrackListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;

import musicserver.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private static String playing() {
		return MainActivity.songTitleText.getText() + " " + shadowOf(PlayerService.mPlayer).getDataSource();
	}

	private static String track(String name, String file) {
		return name + " " + DataSource.toDataSource(MusicServer.URL + "tracks/" + file);
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when no notification with this id is posted, which the pause and destroy
		// checks rely on.
		return shadowOf(manager).getNotification(1426);
	}

	private static void click(View view) {
		view.performClick();
		// 400 ms covers the 300 ms prepare, so a control's new track is playing before the next
		// check.
		App.idle(400);
	}

	@Test
	public void albumListsItsTracksAndBecomesThePlaylist() throws Exception {
		App.start();
		ListView album = App.openAlbum(1);
		// Opening album row 1 sets section 2 and makes the album's four tracks the playlist before
		// any of them is played.
		assertEquals(2, MainActivity.currentSection);
		assertEquals(4, album.getAdapter().getCount());
		assertEquals("Hill Sprint", ((Song) album.getAdapter().getItem(1)).getName());
		assertEquals("Finish Line", MainActivity.playlist.get(3).getName());
	}

	@Test
	public void tappingATitlePlaysItWithTimesAndNotification() throws Exception {
		App.start();
		App.tap(App.row(App.openAlbum(0), 1).findViewById(R.id.song_name));
		// The track starts after the 300 ms prepare, so at 2600 ms about 2300 ms have played. 2300
		// * 100 / 8000 truncates to 28, and the label shows 0:02 of 0:08.
		App.idle(2600);
		assertTrue(PlayerService.mPlayer.isPlaying());
		assertEquals(track("Loosen Up", "loosen-up.wav"), playing());
		assertEquals(View.VISIBLE, MainActivity.controlsLayout.getVisibility());
		assertEquals("0:02", MainActivity.currentTimeText.getText().toString());
		assertEquals("0:08", MainActivity.totalTimeText.getText().toString());
		assertEquals(28, MainActivity.progressBar.getProgress());
		Intent opens = shadowOf(notification().contentIntent).getSavedIntent();
		// The notification's content intent must bring back MainActivity.
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

		SeekBar bar = MainActivity.progressBar;
		bar.setProgress(75);
		// setProgress alone does not seek; the listener's stop-tracking callback does, turning 75
		// of 8000 ms into 6000.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		App.idle(0);
		assertEquals(6000, PlayerService.mPlayer.getCurrentPosition());
	}

	@Test
	public void controlsPauseSkipRepeatAndShuffle() throws Exception {
		App.start();
		App.tap(App.row(App.openAlbum(0), 2).findViewById(R.id.song_name));
		App.idle(400);

		click(MainActivity.playButton);
		assertFalse(PlayerService.mPlayer.isPlaying());
		// Pausing removes the notification, and playing again posts it anew.
		assertNull(notification());
		click(MainActivity.playButton);
		assertTrue(PlayerService.mPlayer.isPlaying());
		assertNotNull(notification());

		click(MainActivity.nextButton);
		// Album 0 holds Easy Start, Loosen Up and Get Moving in that order. Next from the last row
		// therefore wraps to the first, and previous wraps back.
		assertEquals(track("Easy Start", "easy-start.wav"), playing());
		click(MainActivity.previousButton);
		assertEquals(track("Get Moving", "get-moving.wav"), playing());
		// Idling the full 8000 ms lets the track complete, and completion moves to the next track,
		// wrapping again.
		App.idle(8000);
		assertEquals(track("Easy Start", "easy-start.wav"), playing());

		click(MainActivity.repeatButton);
		assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_repeat_focused, shadowOf(MainActivity.repeatButton.getDrawable()).getCreatedFromResId());
		// With repeat on, completion restarts the same track.
		App.idle(8000);
		assertEquals(track("Easy Start", "easy-start.wav"), playing());

		click(MainActivity.shuffleButton);
		assertEquals("Shuffle is ON", ShadowToast.getTextOfLatestToast());
		// Turning shuffle on turns repeat off, as the repeat drawable shows. The track after
		// completion is random, so only playing is checked.
		assertEquals(R.drawable.btn_repeat, shadowOf(MainActivity.repeatButton.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_shuffle_focused, shadowOf(MainActivity.shuffleButton.getDrawable()).getCreatedFromResId());
		App.idle(8000);
		assertTrue(PlayerService.mPlayer.isPlaying());
	}

	@Test
	public void bufferingHeadsetAndCallsInterruptPlayback() throws Exception {
		App.start();
		App.tap(App.row(App.openAlbum(0), 0).findViewById(R.id.song_name));
		ProgressDialog buffering = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The buffering dialog stays up through the 300 ms prepare and is gone by 400 ms.
		assertTrue(buffering.isShowing());
		App.idle(400);
		assertFalse(buffering.isShowing());
		assertTrue(PlayerService.mPlayer.isPlaying());

		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		// A plug event with state 1 is followed by an unplug with state 0, and playback is
		// expected to pause after the unplug.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		App.idle(0);
		assertFalse(PlayerService.mPlayer.isPlaying());

		click(MainActivity.playButton);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses playback and a return to idle resumes it.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		App.idle(0);
		assertFalse(PlayerService.mPlayer.isPlaying());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		App.idle(0);
		assertTrue(PlayerService.mPlayer.isPlaying());
	}

	@Test
	public void backSendsThePlayerBackOrReturnsToTheMainList() throws Exception {
		MainActivity activity = App.start().get();
		App.openAlbum(0);
		activity.onBackPressed();
		App.idle(0);
		// Back from an album returns to section 1, the main list of three albums.
		assertEquals(1, MainActivity.currentSection);
		assertEquals(3, TrackListFragment.playlistView.getAdapter().getCount());

		App.tap(App.row(App.openAlbum(0), 0).findViewById(R.id.song_name));
		App.idle(400);
		App.serviceRunning();
		// With PlayerService listed as running, back moves the task to the background instead of
		// finishing the activity.
		activity.onBackPressed();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void destroyingTheActivityStopsThePlayer() throws Exception {
		ActivityController<MainActivity> controller = App.start();
		App.tap(App.row(App.openAlbum(0), 0).findViewById(R.id.song_name));
		App.idle(400);
		App.serviceRunning();
		controller.pause().stop().destroy();
		// Destroying the activity while the service is listed as running must stop PlayerService
		// and remove its notification.
		assertEquals(PlayerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertNull(notification());
	}

	@Test
	public void restartedServiceForATrackWithoutUrlStopsCleanlyAndStopsListeningForCalls() throws Exception {
		ActivityController<MainActivity> controller = App.start();
		// The static notification manager is nulled and the playlist becomes one track with an
		// empty url, so the service starts without the state that a normal tap leaves.
		PlayerService.notificationManager = null;
		MainActivity.playlist = new ArrayList<>(Collections.singletonList(new Song("Silence", "")));
		MainActivity.songIndex = 0;
		ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class);
		// Two start commands, ids 1 and 2, run on the same instance before the title is checked.
		service.create().startCommand(0, 1).startCommand(0, 2);
		assertEquals("Silence", MainActivity.songTitleText.getText().toString());
		App.serviceRunning();
		controller.pause().stop().destroy();
		service.destroy();

		// Logs are cleared after destroy, so any TELEPHONESERVICE line after the ringing would
		// come from a call listener still registered.
		ShadowLog.clear();
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		App.idle(0);
		assertTrue(ShadowLog.getLogsForTag("TELEPHONESERVICE").isEmpty());
	}
}
