/*
 * Checks date strings and reports the result as MedeResources message strings rather than
 * booleans. Month/day/year strings are parsed and checked against month, year-range and day rules;
 * fuzzy dates are checked by asking UcbFuzzyDateMachine for a Julian range. isDateValid picks
 * which of these to apply, or both, from a validation-type constant.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;

import java.util.StringTokenizer;

public class DateValidator
{

	/**
	 * These bounds are applied after a two-digit year has been expanded.
	 */
	public static final int DEFAULT_MINIMUM_YEAR = -40000;
	public static final int DEFAULT_MAXIMUM_YEAR = 5000;

	// Validation types for isDateValid().
	public static final int NORMAL_DATE           = 0;
	public static final int FUZZY_DATE            = 1;
	public static final int NORMAL_AND_FUZZY_DATE = 2;


	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("DateValidator: " + s, level);
	}

	public DateValidator()
	{
	}

    /**
     * February is listed as 28 days, and isNormalDateValid raises it to 29 in leap years.
     */
    public static final int MONTH_DAYS[] =
	{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	public static boolean isLeapYear(int year)
	{
		// && binds tighter than ||, so this reads as (divisible by 4 and not by 100) or divisible
		// by 400: 2000 is a leap year and 1900 is not.
		return(((year % 4) == 0) &&
			   ((year % 100) != 0) ||
			   ((year % 400) == 0));
	}

	// Allow two types of dates: normal and fuzzy.
	public static String isDateValid(String date, int validationType)
    {
		// An unknown validationType returns null rather than a message. NORMAL_AND_FUZZY_DATE
		// accepts a fuzzy match first and only otherwise returns the specific error message from
		// the normal check.
		if (validationType == NORMAL_DATE)
		{
			return(isNormalDateValid(date));
		}
		else if (validationType == FUZZY_DATE)
		{
            if (isFuzzyDateValid(date))
            {
                return( MedeResources.ENTITY_EDITOR_VALID_DATE );
            }
            else
            {
                return( MedeResources.ENTITY_EDITOR_NOT_VALID_DATE_FORMAT );
            }
		}
		else if (validationType == NORMAL_AND_FUZZY_DATE)
		{
            if( isFuzzyDateValid( date ) )
            {
                return( MedeResources.ENTITY_EDITOR_VALID_DATE );
            }
            else
            {
                return( isNormalDateValid(date) );
            }
		}
		else
		{
			return(null);
		}
    }

    // Validates a month/day/year date.
    public static String isNormalDateValid(String date)
    {
		int maximumYear = DEFAULT_MAXIMUM_YEAR;
		int minimumYear = DEFAULT_MINIMUM_YEAR;

        try
        {

            // The string is split on '-', '/' or '.', and the parts are read as month, day, year.
            // Extra parts are ignored; missing or non-numeric parts throw and are reported as a
            // bad format.
            StringTokenizer stt = new StringTokenizer(date, "-/.");
            String strMonth = stt.nextToken();
            String strDay = stt.nextToken();
            String strYear = stt.nextToken();
            int month = Integer.parseInt(strMonth) - 1;
            int day = Integer.parseInt(strDay);
            int year = Integer.parseInt(strYear);

            // Years below 100 are expanded: 51 to 99 become 1951 to 1999, and 0 to 50 become 2000
            // to 2050.
            if (year < 100)
            {
                if (year > 50) year += 1900;
                else year += 2000;
            }

			// The month is zero-based after the subtraction above. Checks run in the order month,
			// year, day, so only the first failing part is reported.
			if (month > 11 || month < 0)
			{
	            return(MedeResources.ENTITY_EDITOR_NOT_VALID_MONTH);
			}
			else if (year > maximumYear || year < minimumYear || strYear.length() < 1)
			{
	            return(MedeResources.ENTITY_EDITOR_NOT_VALID_YEAR);
			}
            else
            {
				int daysInMonth = MONTH_DAYS[month];

                // if we are doing a Feb, Leap year figure out #days
                if ((month == 1) && isLeapYear(year)) daysInMonth = 29;

                // Example: "2/29/1900" gives February, and 1900 is not a leap year, so the month
                // has 28 days and the day is rejected.
                if (day < 1 || day > daysInMonth)
                {
                    return(MedeResources.ENTITY_EDITOR_NOT_VALID_DAY);
                }
			}

        }
        catch (Exception pexc)
        {
			String[] macros = {getDisplayName()};
            return(MedeResources.ENTITY_EDITOR_NOT_VALID_DATE_FORMAT);
        }

        return(MedeResources.ENTITY_EDITOR_VALID_DATE);
	}

	// This method is used to determine whether a String is a valid Fuzzy Date.
    public static boolean isFuzzyDateValid( String date )
    {
        // A date counts as fuzzy-valid exactly when a Julian range comes back.
        return( UcbFuzzyDateMachine.getFuzzyDateJulianRange(date) != null );
    }


	/**
	 * Always returns an empty string.
	 */
	public static String getDisplayName()
	{
		return("");
	}

}
