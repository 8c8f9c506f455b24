/*
 * Only checks that the file exists. FileDownloader gives a download this name only once it is
 * complete, so a partial download never counts as saved.
 */
package com.dordalor.workoutmusic.util;

import android.os.Environment;

import java.io.File;

/**
 * A track is saved when <external storage>/Workout_Music_Kohler/<name>.db exists; PlayerService
 * plays that file instead of the track's url.
 */
public class StorageChecker {

	public static boolean hasDatabase(String name) {
		return new File(Environment.getExternalStorageDirectory() + "/Workout_Music_Kohler/" + name
				+ ".db").exists();
	}
}
