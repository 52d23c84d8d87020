package com.talrabex.insight.server;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A point in time as the servers store it: the database timestamp text
 * "yyyy-MM-dd HH:mm:ss" (get()), a long form for display (getFull()) and the Date itself.
 * A timestamp text that does not parse is kept as it is and handed back by get() and getFull().
 */
public class SimpleDate implements Serializable, Comparable<SimpleDate>
{
	/** Short form for display. */
	public static final String CLEAN_FORMAT = "MMMM d, yyyy h:mm a";

	/** Timestamp form stored in the databases. */
	public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Long form for display. */
	public static final String FULL_FORMAT = "EEEE, MMMM d, yyyy h:mm:ss a";

	/** The time, or null when the given text did not parse. */
	protected GregorianCalendar calendar = null;

	/** The given text when it did not parse. */
	protected String text = null;

	/** Creates a SimpleDate holding the current time. */
	public SimpleDate()
	{
		calendar = new GregorianCalendar();
	}

	/**
	 * Creates a SimpleDate from a timestamp text ("yyyy-MM-dd HH:mm:ss", with or without
	 * fractions of a second, or "yyyy-MM-dd").
	 */
	public SimpleDate(String timestamp)
	{
		// The full timestamp is tried first; a date-only text then gives midnight of that day.
		Date date = parse(timestamp, TIMESTAMP_FORMAT);
		if (date == null)
			date = parse(timestamp, "yyyy-MM-dd");
		// Text that fits neither form is kept; null becomes "", so get() and toString() never
		// return null.
		if (date == null)
			text = (timestamp == null) ? "" : timestamp;
		else
			setDate(date);
	}

	public SimpleDate(Date date)
	{
		setDate(date);
	}

	protected static Date parse(String timestamp, String format)
	{
		if (timestamp == null)
			return null;
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		// Non-lenient, so "2004-02-30" is refused instead of rolling over into March.
		formatter.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		String value = timestamp.trim();
		// The parse stops at the end of the pattern. Trailing text is allowed only as '.' plus
		// digits, as in "2004-05-03 13:05:09.0", and the fraction is dropped.
		Date date = formatter.parse(value, pos);
		// only fractions of a second may follow
		if (date == null || (pos.getIndex() < value.length()
			&& !value.substring(pos.getIndex()).matches("\\.\\d*")))
			return null;
		return date;
	}

	protected void setDate(Date date)
	{
		calendar = new GregorianCalendar();
		calendar.setTime(date);
		text = null;
	}

	/** @return the timestamp text "yyyy-MM-dd HH:mm:ss" */
	public String get()
	{
		return (calendar == null) ? text : format(TIMESTAMP_FORMAT);
	}

	/** @return the long form for display, e.g. "Monday, May 3, 2004 1:05:09 PM" */
	public String getFull()
	{
		return (calendar == null) ? text : format(FULL_FORMAT);
	}

	/** @return the short form for display, e.g. "May 3, 2004 1:05 PM" */
	public String getClean()
	{
		return (calendar == null) ? text : format(CLEAN_FORMAT);
	}

	/** @return the Date, or null when the given text did not parse */
	public Date getDate()
	{
		return (calendar == null) ? null : calendar.getTime();
	}

	/**
	 * Adds the amount to the calendar field (Calendar.MINUTE ...).
	 */
	public void add(int field, int amount)
	{
		// An unparsed text has no calendar, so adding to it does nothing.
		if (calendar != null)
			calendar.add(field, amount);
	}

	protected String format(String format)
	{
		// A new formatter on each call, since SimpleDateFormat is not thread-safe and none is
		// shared.
		return new SimpleDateFormat(format).format(calendar.getTime());
	}

	/**
	 * Orders by time; a text that did not parse comes before every time.
	 */
	public int compareTo(SimpleDate other)
	{
		if (calendar == null || other.calendar == null)
			return (calendar == null ? 0 : 1) - (other.calendar == null ? 0 : 1);
		return calendar.compareTo(other.calendar);
	}

	public boolean equals(Object other)
	{
		// Equality compares the timestamp text, so two times within the same second are equal
		// while compareTo can still differ by milliseconds.
		return (other instanceof SimpleDate) && get().equals(((SimpleDate)other).get());
	}

	public int hashCode()
	{
		return get().hashCode();
	}

	public String toString()
	{
		return get();
	}
}
