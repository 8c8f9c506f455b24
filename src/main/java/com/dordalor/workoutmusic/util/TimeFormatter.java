/*
 * Stateless integer arithmetic in which every division truncates, so partial seconds and percents
 * are dropped rather than rounded.
 */
package com.dordalor.workoutmusic.util;

/**
 * Converts between the player's milliseconds, the time labels and the seek bar's 0-100 position.
 */
public class TimeFormatter {

	/**
	 * Minutes and seconds, such as 3:05, with hours in front when there are any, such as 1:02:03.
	 */
	public String formatDuration(long milliseconds) {
		long seconds = milliseconds / 1000;
		long hours = seconds / 3600;
		// For 3,725,000 ms: seconds is 3725, hours is 1, and minutes is 3725 / 60 % 60 = 2, giving
		// 1:02:05.
		long minutes = seconds / 60 % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
		}
		return String.format("%d:%02d", minutes, seconds % 60);
	}

	/**
	 * The seek bar's position for current out of total; 0 while the total is unknown (0).
	 */
	public int computePercent(long current, long total) {
		if (total == 0) {
			return 0;
		}
		return (int) (current * 100 / total);
	}

	/**
	 * The millisecond offset for a seek bar position out of 100.
	 */
	public int computeOffset(int percent, int total) {
		// The long cast keeps percent * total from overflowing int once total passes 21,474,836 ms
		// at percent 100. For example, 75 of 8000 gives 6000.
		return (int) ((long) percent * total / 100);
	}
}
