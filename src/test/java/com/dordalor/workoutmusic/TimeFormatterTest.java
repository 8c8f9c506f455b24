/*
 * Pins TimeFormatter's conversions from milliseconds to clock text, and between offsets and
 * percentages.
 */
package com.dordalor.workoutmusic;

import static org.junit.Assert.assertEquals;

import com.dordalor.workoutmusic.util.TimeFormatter;

import org.junit.Test;

public class TimeFormatterTest {

	private final TimeFormatter formatter = new TimeFormatter();

	@Test
	public void durationShowsHoursOnlyWhenThereAreAny() {
		// 999 ms shows as 0:00, so partial seconds are dropped; 3723000 ms is 3723 s, which is 1 h
		// 2 min 3 s.
		assertEquals("0:00", formatter.formatDuration(999));
		assertEquals("10:05", formatter.formatDuration(605000));
		assertEquals("1:02:03", formatter.formatDuration(3723000));
	}

	@Test
	public void percentAndOffsetConvertBothWays() {
		assertEquals(0, formatter.computePercent(5000, 0));
		// 3000 of 8000 is 37.5 percent, truncated to 37; a zero duration gives 0 rather than
		// failing.
		assertEquals(37, formatter.computePercent(3000, 8000));
		assertEquals(6000, formatter.computeOffset(75, 8000));
		assertEquals(50, formatter.computePercent(formatter.computeOffset(50, 7200000), 7200000));
	}
}
