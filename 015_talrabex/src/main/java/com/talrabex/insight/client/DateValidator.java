/*
 * Validates an entered date string and returns a MedeResources message constant naming the result:
 * valid, bad format, bad month, bad year or bad day. isDateValid dispatches on a date-type code.
 * Normal dates are parsed as month, day and year, while fuzzy dates are accepted when
 * UcbFuzzyDateMachine yields a Julian range for them.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;

import java.util.StringTokenizer;

/**
 * <p> A DateValidator checks the correctness of an entered date
 *
 */

 public class DateValidator
{
    public static void debugOut(String msg)
      { debugOut(msg, 2); }

    public static void debugOut(String msg, int debugLvl)
      { Debug.debugOut("DateValidator: " + msg, debugLvl); }

    public static final int DEFAULT_MINIMUM_YEAR = -40000;
    public static final int DEFAULT_MAXIMUM_YEAR = 5000;
    public static final int NORMAL_DATE = (0);
    public static final int FUZZY_DATE = (1);
    public static final int NORMAL_AND_FUZZY_DATE = (2);





  /**
   * Any dateTypeParam other than the three constants falls through and returns null.
   */
  public static String isDateValid (String enteredData, int dateTypeParam)
  {
      if (dateTypeParam == NORMAL_DATE)
      {
            return(isNormalDateValid(enteredData));
      }
     else if (dateTypeParam == FUZZY_DATE)
     {


             return(isFuzzyDateValid(enteredData)
          ? MedeResources.ENTITY_EDITOR_VALID_DATE
                    : MedeResources.ENTITY_EDITOR_NOT_VALID_DATE_FORMAT);

     }
      else if (dateTypeParam == NORMAL_AND_FUZZY_DATE)
      {
          // The fuzzy form is tried first; if it fails, the normal check runs so its more specific
          // month, year or day message is returned.
          if (isFuzzyDateValid(enteredData))
        {
             return(MedeResources.ENTITY_EDITOR_VALID_DATE);
        }
        else
        {
             return(isNormalDateValid(enteredData));
        }
      }

      return (null);
  }

  /**
   * <p>Checks a month/day/year date.  Two-digit years are expanded to 1951-2050,
   * and the year must lie between DEFAULT_MINIMUM_YEAR and DEFAULT_MAXIMUM_YEAR.
   */

    public static String isNormalDateValid(String enteredData)
    {
        int maxYear = DEFAULT_MAXIMUM_YEAR;
          int minYear = DEFAULT_MINIMUM_YEAR;


        try
        {
          String enteredMonth;
          String enteredDay;
          String enteredYear;
          int month;  // 0=Jan
          int day;
          int year;
            // Use a tokenizer for "-", "/" and "."
          StringTokenizer dateTokenizer = new StringTokenizer (enteredData, "-/.");
          // Fewer than three tokens makes nextToken throw, and a non-numeric token makes parseInt
          // throw; both end in the format message below. Tokens after the third are ignored.
          enteredMonth = dateTokenizer.nextToken();
          enteredDay = dateTokenizer.nextToken();
          enteredYear = dateTokenizer.nextToken();
          // Subtracting one makes the month a 0-based index into MONTH_DAYS, so "13/1/2000" gives
          // 12 and is rejected as a bad month.
          month = (Integer.parseInt(enteredMonth)) - 1;
          day = Integer.parseInt(enteredDay);
          year = Integer.parseInt(enteredYear);

          // Two-digit years are widened, e.g. "3/5/51" becomes 1951 and "3/5/50" becomes 2050.
          if (year < 100)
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

            // Check month
          if (month > 11 || month < 0)
          {
              return(MedeResources.ENTITY_EDITOR_NOT_VALID_MONTH);
            }
            // Check year
          else if (year > maxYear || year < minYear || enteredYear.length() < 1)
          {
                 return(MedeResources.ENTITY_EDITOR_NOT_VALID_YEAR);
          }
            // Check day
          else
          {
                // February is index 1 and gets 29 days in a leap year, so "2/29/2000" passes and
                // "2/29/1900" gets the day message.
                int daysPerMonth = MONTH_DAYS[month];
                 if (month==1 && isLeapYear(year))
                {
                  daysPerMonth = 29;
                }
                 if (day < 1 || day > daysPerMonth)
                 {
                        return(MedeResources.ENTITY_EDITOR_NOT_VALID_DAY);
              }
          }

        }
        catch (Exception exc)
        {
            String[] args = { getDisplayName() };

            return(MedeResources.ENTITY_EDITOR_NOT_VALID_DATE_FORMAT);
        }

        return(MedeResources.ENTITY_EDITOR_VALID_DATE);

    }

  public static boolean isFuzzyDateValid(String enteredData)
  {

    // A date counts as fuzzy-valid only when the machine returns a non-null range.
    return(UcbFuzzyDateMachine.getFuzzyDateJulianRange(enteredData) != null);
  }

    public static String getDisplayName()
  {
    return("");
  }

  /**
   * Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
   */
  public static boolean isLeapYear(int year)
  {
          return ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0);
  }

    /**
     * February is stored as 28; isNormalDateValid adds the leap day itself.
     */
    public static final int MONTH_DAYS[] = {31,28,31,30,31,30,31,31,30,31,30,31};
}
