// Stand-in for edu.berkeley.mip.FuzzyDateMachine.FuzzyDateMachine of the UC Berkeley MIP library
// (not served by any registry). It reads the common forms of catalogue dates into the span of days
// they cover: a year ("1850"), a span of years ("1850-1860", "1850 to 1860"), a decade ("1850s"),
// a century ("19th century"); "ca."/"circa"/"c." widens a year by five years on each side; "BC"
// counts years before year 1.
package edu.berkeley.mip.FuzzyDateMachine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FuzzyDateMachine
{
	protected static final int CIRCA_YEARS = 5;

	protected static final Pattern CENTURY = Pattern.compile("(\\d{1,2})(st|nd|rd|th)\\s+century(\\s+(bc|b\\.c\\.))?");
	protected static final Pattern DECADE = Pattern.compile("(\\d{3})0'?s");
	protected static final Pattern SPAN = Pattern.compile("(\\d{1,4})\\s*(-|to)\\s*(\\d{1,4})(\\s*(bc|b\\.c\\.))?");
	protected static final Pattern YEAR = Pattern.compile("(\\d{1,4})(\\s*(bc|b\\.c\\.))?");

	/**
	 * Returns the span of the date, or null when it is not a form read here.
	 */
	public static FuzzyDate getFuzzyDate(String date)
	{
		if (date == null) return null;
		String text = date.trim().toLowerCase();
		boolean circa = false;
		Matcher circaMatcher = Pattern.compile("^(circa|ca\\.?|c\\.)\\s*").matcher(text);
		if (circaMatcher.find())
		{
			circa = true;
			text = text.substring(circaMatcher.end());
		}

		Matcher m = CENTURY.matcher(text);
		if (m.matches())
		{
			int century = Integer.parseInt(m.group(1));
			if (m.group(3) != null) return span(-(century * 100), -((century - 1) * 100 + 1));
			return span((century - 1) * 100 + 1, century * 100);
		}
		m = DECADE.matcher(text);
		if (m.matches())
		{
			int start = Integer.parseInt(m.group(1)) * 10;
			return span(start, start + 9);
		}
		m = SPAN.matcher(text);
		if (m.matches())
		{
			int from = Integer.parseInt(m.group(1));
			int to = Integer.parseInt(m.group(3));
			if (m.group(4) != null) { from = -from; to = -to; }
			return span(Math.min(from, to), Math.max(from, to));
		}
		m = YEAR.matcher(text);
		if (m.matches())
		{
			int year = Integer.parseInt(m.group(1));
			if (m.group(2) != null) year = -year;
			return circa ? span(year - CIRCA_YEARS, year + CIRCA_YEARS) : span(year, year);
		}
		return null;
	}

	protected static FuzzyDate span(int fromYear, int toYear)
	{
		return new FuzzyDate(julianDay(fromYear, 1, 1), julianDay(toYear, 12, 31));
	}

	/**
	 * The Julian day number of a (proleptic Gregorian) date; year 0 is 1 BC.
	 */
	public static long julianDay(int year, int month, int day)
	{
		if (year < 0) year = year + 1;
		long a = (14 - month) / 12;
		long y = year + 4800 - a;
		long m = month + 12 * a - 3;
		return day + (153 * m + 2) / 5 + 365 * y + Math.floorDiv(y, 4) - Math.floorDiv(y, 100) + Math.floorDiv(y, 400) - 32045;
	}
}
