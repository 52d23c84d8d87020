/*
 * Parses and holds an inclusive pair of int bounds, kept so that min never exceeds max.
 * getIntegerRange reads the first two tokens as min and max and ignores any further tokens. It
 * returns null for null or empty text, fewer than two tokens, or a token that fails to parse.
 */
package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * A range of int values (min - max)
 *
 */

 
public class IntegerRange implements Serializable {

	static final long serialVersionUID = -4947768924129070744L;

	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("IntegerRange: " + message, debugLevel);		
	}

	public static IntegerRange getIntegerRange(String rangeStr) {
	
		IntegerRange retVal = null;
		
		if ((rangeStr == null) ||
			 (rangeStr.length() <= 0)) {
			 	
			 return retVal;
		}			 	
	
		try {
		
			// Colons and whitespace both separate tokens, so "10:3" and "10 3" both yield 10 and
			// 3, which the constructor then orders into min 3, max 10.
			StringTokenizer tk = new StringTokenizer(rangeStr, ": \t\n\r\f");
			
			if (!tk.hasMoreTokens()) {
				return retVal;
			}
			
			int min = Integer.parseInt(tk.nextToken());
			
			if (!tk.hasMoreTokens()) {
				return retVal;
			}
			
			int max = Integer.parseInt(tk.nextToken());
			
			retVal = new IntegerRange(min, max);
			
		} catch (Exception e) {		
		}
		
		return retVal;
		
	}



	public IntegerRange(int min, int max) {
		minValue = min;
		maxValue = max;
		
		// Swapping reversed bounds lets isWithinRange use a simple inclusive test.
		if (minValue > maxValue) {
			int tmpValue = minValue;
			minValue = maxValue;
			maxValue = tmpValue;
		}
	}

	public boolean isWithinRange(int value) {
		return ( (value >= minValue) &&
					(value <= maxValue) );
	}
	
	public int getMinValue() {
		return minValue;
	}
	
	public int getMaxValue() {
		return maxValue;
	}
	

	protected int minValue;
	protected int maxValue;

}
