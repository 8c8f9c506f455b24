package com.dordalor.workoutmusic;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton that caches one Tracker per target.
 */
public final class AnalyticsTrackers {

	// Targets for which a tracker can be created
	public enum TrackerTarget {
		// Use one generic tracker
		APP
	}

	// Trackers created so far, by target
	private final Map<TrackerTarget,Tracker> trackers = new HashMap<TrackerTarget,Tracker>();

	// context used to initialize anything needed
	private final Context appContext;

	private AnalyticsTrackers(Context context) {
		// Keeps the application context so no activity is held.
		this.appContext = context.getApplicationContext();
	}

	// Singleton instance of the AnalyticsTrackers
	private static AnalyticsTrackers instance = null;

	// Initialize the instance and only do this once
	public static synchronized void initialize(Context context) {
		// initialize must run exactly once, before getInstance; a second call throws.
		if (instance != null) {
			throw new IllegalStateException("Extra call to initialize analytics trackers");
		}
		instance = new AnalyticsTrackers(context);
	}

	public static synchronized AnalyticsTrackers getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Call initialize() before getInstance()");
		}
		return instance;
	}

	/** Returns a Tracker for the given TrackerTarget. If necessary, create a new tracker */
	public synchronized Tracker getTracker(TrackerTarget target) {

		// Created lazily on first request and reused afterwards. synchronized keeps concurrent
		// first calls from creating two trackers.
		if (!trackers.containsKey(target)) {
			Tracker tracker;
			switch (target) {
			case APP:
				tracker = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);
				trackers.put(target, tracker);
				break;

			default:
				// Reached only if a target has no case here.
				throw new IllegalArgumentException("Unhandled analytics target "+target);
			}
		}

		return trackers.get(target);
	}

}
