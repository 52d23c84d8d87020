package com.talrabex.las.util;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Date conversions for the exporters.
 */
public class DateUtil {

	/**
	 * Converts a julian day number (as the fuzzy date machine gives it) to a date in the form
	 * yyyy-MM-dd'T'HH:mm:ss'Z', the form the index stores dates in.
	 */
	public static String convertJulianToDate(int julianDay) {
		// julian day number to the proleptic gregorian calendar (Fliegel and Van Flandern)
		long l = julianDay + 68569L;
		long n = (4 * l) / 146097;
		l = l - (146097 * n + 3) / 4;
		long i = (4000 * (l + 1)) / 1461001;
		l = l - (1461 * i) / 4 + 31;
		long j = (80 * l) / 2447;
		int day = (int) (l - (2447 * j) / 80);
		l = j / 11;
		int month = (int) (j + 2 - 12 * l);
		int year = (int) (100 * (n - 49) + i + l);

		// For example, day 2451545 gives year 2000, month 1, day 1, which formats as
		// "2000-01-01T00:00:00Z".
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// The calendar is Gregorian for all dates to match the formula; otherwise dates before
		// 1582 would be read as Julian.
		calendar.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
		// Clearing the time fields makes the time always midnight UTC.
		calendar.clear();
		calendar.set(year, month - 1, day);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setCalendar(calendar);
		return df.format(calendar.getTime());
	}
}
