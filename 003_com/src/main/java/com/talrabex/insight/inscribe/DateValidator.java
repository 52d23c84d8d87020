package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;

import java.util.StringTokenizer;

/**
 * This class contains methods that help validate TimePeriod date strings
 *
 **/

public class DateValidator
{
	public static void debugOut(String msg) { debugOut(msg, 2); }
	public static void debugOut(String msg, int level) { Debug.debugOut("DateValidator: " + msg, level); }

	public static final int DEFAULT_MINIMUM_YEAR = -40000;
	public static final int DEFAULT_MAXIMUM_YEAR = 5000;

	/**
	 * Constant used when a normal date (month, day, year) is being validated.
	 */
	public static final int NORMAL_DATE = 0;

	/**
	 * Constant used when a fuzzy date (sat, sun, spring, 1890) is being validated.
	 */
	public static final int FUZZY_DATE = 1;

	/**
	 * Constant used when both normal and fuzzy datess are being validated.
	 * First the entered date string is checked against the fuzzy date library. If the entered date-string is
	 * not a valid fuzzy date it is then run through the normal date parser.
	 */
	public static final int NORMAL_AND_FUZZY_DATE = 2;

	/**
	 * Validates the entered date string based on the type passed in. Valid types are: NORMAL_DATE -
	 * date strings in the format of mm/dd/yyyy or similar, FUZZY_DATE - date-strings for example: sat, night,
	 * 1993, sat 99, and NORMAL_AND_FUZZY_DATE.
	 *
	 * @param date the string to be parsed and validated
	 * @param dateType one of NORMAL_DATE, FUZZY_DATE or NORMAL_AND_FUZZY_DATE.
	 * @return A string that indicates whether the date is valid or the cause of the invalidation. The
	 * returned String is one of the standard MedeResources.ENTITY_EDITOR_xxxx_ messages, or null
	 * for an unknown type.
	 *
	 */
	public static String isDateValid(String date, int dateType)
	{
		if(dateType == NORMAL_DATE)
		{
			return isNormalDateValid(date);
		}
		else if(dateType == FUZZY_DATE)
		{
			if(isFuzzyDateValid(date))
			{
				return MedeResources.ENTITY_EDITOR_VALID_DATE;
			}
			else
			{
				return MedeResources.ENTITY_EDITOR_NOT_VALID_DATE_FORMAT;
			}
		}
		else if(dateType == NORMAL_AND_FUZZY_DATE)
		{
			if(isFuzzyDateValid(date))
			{
				return MedeResources.ENTITY_EDITOR_VALID_DATE;
			}
			else // assume user intended to enter normal date
			{    // This will return success message, err or msg.
				// Any failure in the normal parser yields its own month, year, day or format
				// message, so a non-fuzzy entry reports why it failed rather than a plain format
				// error.
				return isNormalDateValid(date);
			}
		}

		// Any dateType other than the three constants falls through to null, so callers must
		// handle a null result.
		return null;
	}


	protected static String isNormalDateValid(String date)
	{
		try
		{
			// Month, day and year may be separated by any of "-", "/" or "."; fewer than three
			// tokens throws and is reported as a format error.
			StringTokenizer tokenizer = new StringTokenizer(date, "-/.");
			String strMonth = tokenizer.nextToken();
			String strDay = tokenizer.nextToken();
			String strYear = tokenizer.nextToken();

			int iYear, iMonth, iDay;

			// Month becomes zero-based here so it can index MONTH_DAYS directly; "13" gives 12 and
			// fails the range check.
			iMonth = Integer.parseInt(strMonth) - 1;
			iDay = Integer.parseInt(strDay);
			iYear = Integer.parseInt(strYear);

			// force 2-year dates to use 1900's or 2000's
			if(iYear < 100)
			{
				if(iYear > 50)
				{
					iYear += 1900;
				}
				else
				{
					iYear += 2000;
				}
			}

			// The month check must run before MONTH_DAYS is indexed with iMonth below, or an
			// out-of-range month would throw.
			if(iMonth > 11 || iMonth < 0) // check month value
			{
				return MedeResources.ENTITY_EDITOR_NOT_VALID_MONTH;
			}
			else if(iYear > DEFAULT_MAXIMUM_YEAR || iYear < DEFAULT_MINIMUM_YEAR || strYear.length() < 1) // check year
			{
				return MedeResources.ENTITY_EDITOR_NOT_VALID_YEAR;
			}

			int leaps = 0;
			// Only February gains the extra day; for example 02/29/2000 passes, while 02/29/1900
			// fails because 1900 is not a leap year.
			if(DateValidator.isLeapYear(iYear))			// if is a leap year add a day
			{
				if(iMonth == 1)							// if the date is February then need to
				{										// check day. NOTE: user can only type valid
					leaps = 1;							// month or numbers
				}
			}

			if((iDay < 1) || (iDay > MONTH_DAYS[iMonth] + leaps))   // check day
			{
				return MedeResources.ENTITY_EDITOR_NOT_VALID_DAY;
			}
		}
		catch(Exception pexc)	// if exception then input is not valid
		{
			String[] macros = { getDisplayName() };
			return MedeResources.ENTITY_EDITOR_NOT_VALID_DATE_FORMAT;
		}

		return MedeResources.ENTITY_EDITOR_VALID_DATE;
	}


	protected static boolean isFuzzyDateValid(String date)
	{
		return (UcbFuzzyDateMachine.getFuzzyDateJulianRange(date) != null);
	}


	public static String getDisplayName()
	{
		return "";
	}


	/**
	 * Gregorian rule: divisible by 4, except centuries not divisible by 400 (2000 is a leap year,
	 * 1900 is not).
	 */
	public static boolean isLeapYear(int year)
	{
		return (((year % 4) == 0) && (((year % 100) != 0) || ((year % 400) == 0)));
	}


	/**
	 * Days per month
	 */
	public static final int MONTH_DAYS[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

}
