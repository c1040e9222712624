package com.nd.android.u.wheel;

import java.util.Calendar;

/** A date picked on wheels: year, month (1-12) and day of month. */
public class DateInfo {
	public int year;
	public int month;
	public int day;

	/** today: start at today's date; otherwise all fields are 0. */
	public DateInfo(boolean today) {
		if (today) {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
		}
	}
}
