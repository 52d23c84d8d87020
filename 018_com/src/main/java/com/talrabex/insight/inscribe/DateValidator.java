/*
 * Checks a date string and returns a MedeResources message constant that says whether it is valid
 * or which part (format, month, year or day) failed. isDateValid picks the check from the mode.
 * Normal dates are split into three numeric fields and checked against a year range, month lengths
 * and leap years. Fuzzy dates are valid when UcbFuzzyDateMachine returns a Julian range for them.
 * The class keeps no state.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;

import java.util.StringTokenizer;

public class DateValidator
{




	/**
	 * Modes for isDateValid; any other value makes it return null.
	 */
	public static final int NORMAL_DATE = 0;
	public static final int FUZZY_DATE = 1;
	public static final int NORMAL_AND_FUZZY_DATE = 2;



	public static final int DEFAULT_MINIMUM_YEAR = -40000;
	public static final int DEFAULT_MAXIMUM_YEAR = 5000;



	public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("DateValidator: " + msg, level);
	}

	/**
	 * In the combined mode a fuzzy match wins; otherwise the normal check's specific error is
	 * returned instead of a generic one.
	 */
	public static String isDateValid(String date, int dateType)
	{
		String resp = null;
		
		if (dateType == NORMAL_DATE)
		{
			resp = isNormalDateValid(date);
		}
		else if (dateType == FUZZY_DATE)
		{
			if (isFuzzyDateValid(date))
			{
				resp = MedeResources.ENTITY_EDITOR_VALID_DATE;
			}
			else
			{
				resp = MedeResources.ENTITY_EDITOR_NOT_VALID_DATE_FORMAT;
			}
		}
		else if (dateType == NORMAL_AND_FUZZY_DATE)
		{
			if (isFuzzyDateValid(date))
			{
				resp = MedeResources.ENTITY_EDITOR_VALID_DATE;
			}
			else
			{
				resp = isNormalDateValid(date);
			}
		}
		
		return resp;
	}
	


	protected static String isNormalDateValid(String date)
	{
		String res = MedeResources.ENTITY_EDITOR_VALID_DATE;

		// Inclusive year bounds, checked after the two-digit expansion below.
		int yearLimit = 5000;

		int startYear = -40000;

		try
		{
			// expected form: month-day-year, separated by '-', '/' or '.'
			StringTokenizer stk = new StringTokenizer(date, "-/.");

			// A missing token or non-numeric text throws and ends as a format error; tokens after
			// the third are ignored, so "1-2-2000-9" is accepted.
			int month = Integer.parseInt(stk.nextToken()) - 1;
			int day	= Integer.parseInt(stk.nextToken());
			String YEAR = stk.nextToken();
			int year = Integer.parseInt(YEAR);

			// two-digit years: 51-99 map to the 1900s, the rest to the 2000s
			if(year < 100)
			{

				if (year > 50)
				{
					year += 1900;
				}
				else
				{
					year += 2000;
				}

			}

			// The month test runs first, which also keeps the MONTH_DAYS index below in range.
			if(month > 11 || month < 0)
				res = MedeResources.ENTITY_EDITOR_NOT_VALID_MONTH;
			else if((year > yearLimit || year < startYear) || (YEAR.length() < 1))
				res = MedeResources.ENTITY_EDITOR_NOT_VALID_YEAR;
			else
			{
				int daysInMonth = MONTH_DAYS[month];

				// Example: "2/29/2001" gives month 1 in a non-leap year, so the limit stays 28 and
				// the day is rejected.
				if((month == 1) && (isLeapYear(year)))
					daysInMonth = 29;

				if(day < 1 || day > daysInMonth)
					res = MedeResources.ENTITY_EDITOR_NOT_VALID_DAY;
			}
		}
		catch(Exception e)
		{

			String[] args = {getDisplayName()};
			res = MedeResources.ENTITY_EDITOR_NOT_VALID_DATE_FORMAT;
		}

		return res;
	}


	protected static boolean isFuzzyDateValid(String date)
	{
		return UcbFuzzyDateMachine.getFuzzyDateJulianRange(date) != null;
	}

	public static String getDisplayName()
	{
		return "";
	}

	/**
	 * Example: 2000 and 2024 are leap years, but 1900 is not.
	 */
	public static boolean isLeapYear(int year)
	{
		return ((year % 4 == 0) && !(year % 100 == 0) || (year % 400 == 0));
	}

	public static final int[] MONTH_DAYS =
	{
		31,
		28,
		31,
		30,
		31,
		30,
		31,
		31,
		30,
		31,
		30,
		31
	};

}
