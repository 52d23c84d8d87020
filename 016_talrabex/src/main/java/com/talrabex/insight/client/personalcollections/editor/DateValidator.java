package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;

import java.util.StringTokenizer;

/**
 * This class provides static methods to validate a select set of date forms.
 */
public class DateValidator
{
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("DateValidator: " + message, debugLevel);
	}

	public static final int DEFAULT_MINIMUM_YEAR = -40000;
	public static final int DEFAULT_MAXIMUM_YEAR = 5000;

	public static final int NORMAL_DATE				= 0;
	public static final int FUZZY_DATE				= 1;
	public static final int NORMAL_AND_FUZZY_DATE	= 2;

	public static final String VALID_DATE = "valid-date";

	/**
	 *  Checks if a string is a valid date of the given type.
	 *
	 *          normal dates:   month, day and year separated by '-', '/' or '.'
	 *                          (two digit years are taken as 1951 to 2050)
	 *          fuzzy dates:    anything the fuzzy date machine can turn into a julian range
	 *
	 *  @return VALID_DATE if the date passed, a message describing the failure otherwise,
	 *          or null for an unknown date type
	 */
	public static String isDateValid(String date, int dateType)
	{
		// Any type other than the three constants falls through and returns null, so callers must
		// not treat null as a failure message.
		if(dateType == NORMAL_DATE)
		{
			return(isNormalDateValid(date));
		}
		else if(dateType == FUZZY_DATE)
		{
			if( isFuzzyDateValid(date) )
			{
				return(VALID_DATE);
			}
			else // fail
			{
				return(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_NOT_VALID_DATE_FORMAT", null, null, "The date format was not valid."));
			}
		}
		else if(dateType == NORMAL_AND_FUZZY_DATE)
		{
			// The fuzzy form is tried first; if that fails, the message from the normal check is
			// returned.
			if( isFuzzyDateValid(date) )
			{
				return(VALID_DATE);
			}

			return(isNormalDateValid(date));
		}

		return(null); // unknown date type
	}

	public static String isNormalDateValid(String date)
	{
		int month = 0;
		int day = 0;
		int year = 0;

		int maximumYear = DEFAULT_MAXIMUM_YEAR;
		int minimumYear = DEFAULT_MINIMUM_YEAR;

		try
		{
			// get the components out
			StringTokenizer tokenizer = new StringTokenizer(date, "-/.");

			String strMonth = tokenizer.nextToken();
			String strDay = tokenizer.nextToken();
			String strYear = tokenizer.nextToken();

			month = Integer.parseInt(strMonth);
			month--; // month is indexed by 0, so we much decrement here

			day = Integer.parseInt(strDay);
			year = Integer.parseInt(strYear);

			// Two-digit years are pivoted: 51..99 become 1951..1999, and 0..50 become 2000..2050.
			// This also applies to negative years, so -5 becomes 1995.
			if ( year < 100)
			{
				if( year > 50 )
				{
					year += 1900;
				}
				else
				{
					year += 2000;
				}
			}

			// check month validity
			if( (month > 11) || (month < 0) )
			{
				return(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_NOT_VALID_MONTH", null, null, "The month you entered was not a valid one."));
			}

			// check year validity
			if( (year > maximumYear) || (year < minimumYear) || (strYear.length() < 1) )
			{
				return(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_NOT_VALID_YEAR", null, null, "the year you entered was not a valid one."));
			}

			// check day validity
			int monthsDay = MONTH_DAYS[month];

			// february, zero-based
			if( (month == 1) && isLeapYear(year))
				monthsDay = 29;

			if( (day < 1) || (day > monthsDay) )
			{
				return(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_NOT_VALID_DAY", null, null, "The day you entered was not a valid one."));
			}

		}
		catch(Exception pexc)
		{
			String [] macros = {getDisplayName()};
			return(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_NOT_VALID_DATE_FORMAT", null, null, "The date format was not valid."));
		}

		return(VALID_DATE); // it passed!
	}

	public static boolean isFuzzyDateValid(String date)
	{
		return(UcbFuzzyDateMachine.getFuzzyDateJulianRange(date) != null);
	}

	public static String getDisplayName()
	{
		return("");
	}

	/**
	 * Gregorian rule: 2000 is a leap year, 1900 is not, and 2024 is.
	 */
	public static boolean isLeapYear(int year)
	{
		 return (  (year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0) );
	}

	// a static array of number of days for each month in non leap years
	public final static int [ ] MONTH_DAYS  = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

} // End DateValidator Class
