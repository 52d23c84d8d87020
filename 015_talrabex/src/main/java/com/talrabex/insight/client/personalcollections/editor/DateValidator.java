package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;

import java.util.StringTokenizer;

/**
 * <p>Description: This class handles all of the date validation and extraction
 * the is needed by the editor</p>
 */
public class DateValidator
{
	/**
	 * Years outside this range are rejected by isNormalDateValid after two-digit years have been
	 * widened to a full year.
	 */
	public final static int DEFAULT_MINIMUM_YEAR = -40000;
	public final static int DEFAULT_MAXIMUM_YEAR = 5000;
	public final static int NORMAL_DATE = 0;
	public final static int FUZZY_DATE = 1;
	public final static int NORMAL_AND_FUZZY_DATE = 2;
	public final static String VALID_DATE = "valid-date";


////////////////////////////////////////////////
//          Debugging Methods                 //
////////////////////////////////////////////////

	/**
	 * Prints debugging information.
	 *
	 * @param msg	The string to debug.
	 */
	 public static void debugOut(String msg)
	 {
		 debugOut(msg, 2);
	 }

	/**
	 * Prints debugging information.
	 *
	 * @param msg		The string to debug.
	 * @param level  how important is the debug message
	 */
	 public static void debugOut(String msg, int level)
	 {
		 Debug.debugOut("DateValidator: " + msg, level);
	 }


	/**
	 * This method calls either isNormalDateValid or isFuzzyDateValid based on the kind of
	 * date(s) the editor can use. If it's only one, then that method is called, if it's
	 * both then the fuzzy check is tried first and the normal check after it.
	 * For an unknown date type null is returned.
	 *
	 * @param dateStr to be checked
	 * @return VALID_DATE if the date is valid, otherwise an error message
	 */
	public static String isDateValid(String dateStr, int dateType)
	{
		// Any dateType other than the three constants falls through to null, so callers that
		// compare against VALID_DATE treat it as invalid.
		if(dateType == NORMAL_DATE){
			return isNormalDateValid(dateStr);
		}
		else if(dateType == FUZZY_DATE){
			if(isFuzzyDateValid(dateStr)){
				return VALID_DATE;
			}
			return InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_NOT_VALID_DATE_FORMAT", null, null, "The date format was not valid." );
		}
		else if(dateType == NORMAL_AND_FUZZY_DATE){
			// The fuzzy parse is tried first, so a string it accepts is valid even when the
			// month/day/year check would reject it.
			if(isFuzzyDateValid(dateStr)){
				return VALID_DATE;
			}
			return isNormalDateValid(dateStr);
		}

		return null;
	}


	/**
	 * Checks a month/day/year date string separated by '-', '/' or '.'.
	 *
	 * @param dateStr to be checked
	 * @return VALID_DATE if the date is valid, otherwise an error message
	 */
	public static String isNormalDateValid(String dateStr)
	{
		int yearMax = DEFAULT_MAXIMUM_YEAR;
		int yearMin = DEFAULT_MINIMUM_YEAR;
		try
		{
			//break apart date into month, day, and year
			StringTokenizer st = new StringTokenizer( dateStr, "-/." );
			// Fewer than three tokens makes nextToken throw, and the catch below reports a format
			// error; tokens past the third are ignored.
			String monthStr = st.nextToken();
			String dayStr = st.nextToken();
			String yearStr = st.nextToken();

			// The month is made zero-based here so it can index MONTH_DAYS directly, e.g. "2"
			// becomes 1 for February.
			int month = Integer.parseInt(monthStr) - 1;
			int day = Integer.parseInt(dayStr);
			int year = Integer.parseInt(yearStr);

			// two digit years: the century is 1900 or 2000 based on whether the year is <=50 or not
			if( year < 100 )
			{
				// A year of 51 to 99 becomes 1951 to 1999 and 0 to 50 becomes 2000 to 2050;
				// negative years are also below 100 and get 2000 added, so -5 becomes 1995.
				if( year > 50 )
				{
					year += 1900;
				}
				else
				{
					year += 2000;
				}
			}

			//verify month is a valid month
			if( month > 11 || month < 0 )
			{
				return InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_NOT_VALID_MONTH", null, null, "The month you entered was not a valid one." );
			}

			//verify year is valid year
			if( year > yearMax || year < yearMin || yearStr.length() < 1 )
			{
				return InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_NOT_VALID_YEAR", null, null, "the year you entered was not a valid one." );
			}

			// Safe to index only because the month range check above has already returned for
			// anything outside 0 to 11.
			int numDays = MONTH_DAYS[ month ];

			// february has 29 days on leapyear
			if( month == 1 && isLeapYear( year ) )
			{
				numDays = 29;
			}

			// day must be > 0 and smaller than the number of days in teh selected month
			if( day < 1 || day > numDays )
			{
				return InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_NOT_VALID_DAY", null, null, "The day you entered was not a valid one." );
			}
		}
		catch( Exception ex )
		{
			// This array is never passed on; the error message does not include the field name.
			String[] msgArgs = {getDisplayName()};
			return InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_NOT_VALID_DATE_FORMAT", null, null, "The date format was not valid." );
		}
		return VALID_DATE;
	}

	/**
	 * Checks whether the date string can be read as a fuzzy date.
	 *
	 * @param dateStr to be checked
	 * @return true if a julian range could be found for the date
	 */
	public static boolean isFuzzyDateValid(String dateStr)
	{
		return UcbFuzzyDateMachine.getFuzzyDateJulianRange(dateStr) != null;
	}

	/**
	 * @return the name of this field
	 */
	public static String getDisplayName()
	{
		return "";
	}

	/**
	 * This method checks to see if the year is a leap year
	 */
	public static boolean isLeapYear( int year )
	{
		// Gregorian rule: 2000 is a leap year and 1900 is not.
		return(( year % 4 == 0 && year % 100 != 0 ) || ( year % 400 == 0 ));
	}


////////////////////////////////////////////////
//			Static Variables				  //
////////////////////////////////////////////////

	// number of days in a month
	public static final int[] MONTH_DAYS =
	{ 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

}
