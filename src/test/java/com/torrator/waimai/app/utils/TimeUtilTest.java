/*
 * Checks TimeUtil's opening-hours and repeat-order window rules against the live clock. at()
 * formats the current time shifted by whole minutes.
 */
package com.torrator.waimai.app.utils;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class TimeUtilTest {
	@Test
	public void openingHours() {
		// A missing or empty schedule counts as always open.
		assertTrue(TimeUtil.isOpenTime(null));
		assertTrue(TimeUtil.isOpenTime(""));
		assertTrue(TimeUtil.isOpenTime("00:00-23:59"));
		// a range across midnight never matches
		assertFalse(TimeUtil.isOpenTime("23:59-00:00"));
		assertTrue(TimeUtil.isOpenTime("23:59-00:00,00:00-23:59"));
		String now = at(0, "HH:mm");
		// both ends count
		assertTrue(TimeUtil.isInTime(now, now) || !now.equals(at(0, "HH:mm")));
	}

	@Test
	public void repeatOrderWithinMinutes() {
		assertFalse(TimeUtil.isWithinMinutes(null, 10));
		// Nine minutes ago is inside a 10-minute window, exactly ten is outside, and null never
		// counts as within.
		assertTrue(TimeUtil.isWithinMinutes(at(-9, "yyyy-MM-dd HH:mm:ss"), 10));
		assertFalse(TimeUtil.isWithinMinutes(at(-10, "yyyy-MM-dd HH:mm:ss"), 10));
		// A time that cannot be parsed counts as within the window.
		assertTrue(TimeUtil.isWithinMinutes("not a time", 10));
	}

	static String at(int minutes, String format) {
		// 60000L keeps the product in long arithmetic, so large shifts cannot overflow int.
		return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}
}
