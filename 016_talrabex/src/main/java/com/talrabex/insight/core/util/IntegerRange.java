package com.talrabex.insight.core.util;

import java.io.Serializable;
import java.util.StringTokenizer;

public class IntegerRange implements java.io.Serializable {

  static final long serialVersionUID = -4947768924129070744L;

  protected int minValue;
  protected int maxValue;

  public static IntegerRange getIntegerRange(String intRangeStr)
  {
    if (intRangeStr != null && intRangeStr.length() > 0) {
      try {
        // Colons and whitespace both split the tokens, so "5:10" and "5 10" parse the same way.
        StringTokenizer st = new StringTokenizer(intRangeStr, ": \t\n\r\f");
        if (!st.hasMoreTokens()) {
          return null;
        }
        int minValue = Integer.parseInt(st.nextToken());
        if (!st.hasMoreTokens()) {
          return null;
        }
        int maxValue = Integer.parseInt(st.nextToken());
        // Extra tokens after the second are ignored; a bad number or a missing second value gives
        // null.
        return new IntegerRange(minValue, maxValue);
      }
      catch (Exception exc) {
        return null;
      }
    }
    return null;
  }

  public IntegerRange(int min, int max)
  {
    minValue = min;
    maxValue = max;

    // The bounds are swapped so that min <= max always holds after construction, e.g. (10, 3)
    // becomes 3:10.
    if (minValue > maxValue) {
      int temp = minValue;
      minValue = maxValue;
      maxValue = temp;
    }
  }

  /**
   * Checks to see if the passed in int is within this Integer range.
   * @param intValue Input integer to check.
   * @return Returns true if the input integer is within this integer range, false otherwise.
   */
  public boolean isWithinRange(int intValue) {
    // Both ends are inclusive.
    return  (intValue >= minValue) && (intValue <= maxValue);  // in range?
  } // END isWithinRange()




  /**
   * Returns this Integer Range's String representation:  "minValue:maxValue"
   * @return Returns this Integer Range's String representation:  minValue:maxValue
   */
  public String toString()
  {  return minValue + ":" + maxValue;  }



  public int getMinValue() { return minValue; }
  /**
   * The setters do not reorder the bounds, so they can leave min greater than max, and then no
   * value is within range.
   */
  public void setMinValue(int minValue) { this.minValue = minValue; }

  public int getMaxValue() { return maxValue; }
  public void setMaxValue(int maxValue) { this.maxValue = maxValue; }

}
