/*
 * At process start, keeps a static reference to the application, initializes AnalyticsTrackers and
 * requests its APP tracker.
 */
package com.dordalor.workoutmusic;

import android.app.Application;

public class MyApplication extends Application {


	public static final String TAG = MyApplication.class.getSimpleName();
	
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		
		AnalyticsTrackers.initialize(this);
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
		

	}


}
