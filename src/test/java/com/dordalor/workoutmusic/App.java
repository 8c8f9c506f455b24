/*
 * Helpers that drive the app as a user and the OS would. start must come first in each test,
 * because it starts the server and sets up the executor and media info that the other helpers rely
 * on. tap builds PlayerService from the recorded start intent, since Robolectric records started
 * services without running them.
 */
package com.dordalor.workoutmusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dordalor.workoutmusic.fragment.TrackListFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Collections;

import musicserver.MusicServer;

/**
 * Starts the app as its host does, against the replacement music server: MyApplication and
 * MainActivity from the manifest. AsyncTasks do their work in place; their results still come
 * through the main looper. Every track is 8 s long and takes 300 ms to prepare.
 */
public class App {

	public static ActivityController<MainActivity> start() throws Exception {
		MusicServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 300));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	public static void idle(long millis) {
		// idleFor advances the paused main looper's clock and runs every message due by then,
		// delayed ones included; idle(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps the main list's row, opening that album. */
	public static ListView openAlbum(int row) {
		// performItemClick with a null view still calls the list's item click listener, passing
		// the row as both position and id.
		TrackListFragment.playlistView.performItemClick(null, row, row);
		idle(0);
		return TrackListFragment.listView;
	}

	/** The row view that the list's adapter binds for that position. */
	public static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so each call returns a new view
		// bound to the current data.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a track row's view, then lets the host run the service that it starts. */
	public static ServiceController<PlayerService> tap(View view) {
		view.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, started);
		service.create().startCommand(0, 1);
		idle(0);
		return service;
	}

	/** What ActivityManager lists while PlayerService runs. */
	public static void serviceRunning() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class);
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Tests call this before actions such as back or destroy, whose outcome depends on
		// PlayerService being listed as running.
		shadowOf(manager).setServices(Collections.singletonList(info));
	}
}
