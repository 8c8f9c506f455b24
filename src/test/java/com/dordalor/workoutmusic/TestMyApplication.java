/*
 * Clears AnalyticsTrackers' private static instance by reflection, then runs MyApplication's
 * setup, so each test builds its trackers again; a renamed field fails the test with an
 * AssertionError.
 */
package com.dordalor.workoutmusic;

import java.lang.reflect.Field;

/**
 * Robolectric creates this in place of MyApplication for each test. A process makes its
 * analytics trackers once, but the tests share one process, so it forgets the last test's first.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		try {
			Field instance = AnalyticsTrackers.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		super.onCreate();
	}
}
