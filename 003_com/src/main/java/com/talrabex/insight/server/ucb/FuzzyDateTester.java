/*
 * Runs a console loop that reads fuzzy date strings from standard input and parses each with
 * UcbFuzzyDateMachine. It prints the start and end Julian numbers through the debug channel after
 * raising the debug level.
 */
package com.talrabex.insight.server.ucb;

import com.talrabex.insight.server.Debug;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Internal tool for evaluation of UCB Fuzzy Date Machine
 */
public class FuzzyDateTester
{
	public static void debugOut(String string)
	{
		debugOut(string, 3);
	}

	public static void debugOut(String string, int debugLevel)
	{
		// Concatenating with an empty string turns a null message into the text "null".
		Debug.debugOut(""+string, debugLevel);
	}

	public FuzzyDateJulianRange range;
	public String fuzzyDate;

	public FuzzyDateTester(String fuzzyDate)
	{
		this.fuzzyDate = fuzzyDate;
		// The range stays null when the string cannot be parsed.
		range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(fuzzyDate);
	}

	public static void main(String[] args)
	{
    	Debug.setDebugLevel(Debug.HIGH);
    	BufferedReader in = new BufferedReader(new java.io.InputStreamReader(System.in));
    	String fuzzyDateString = null;
    	FuzzyDateJulianRange range = null;

    	// The loop has no exit. A failed parse returns a null range, and the resulting exception
    	// at the next print is caught so the loop continues.
    	while (true)
    	{
    		try
    		{
				debugOut("\nEnter a fuzzy date: ");
	    		fuzzyDateString = in.readLine();
	    		debugOut("Fuzzy date: " + fuzzyDateString);
				range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(fuzzyDateString);
				debugOut("First value: " + range.getStartJulian() + ", Second value: " + range.getEndJulian());
			} 
			catch (Exception exc)
			{
				debugOut("Exception encountered, unable to parse string: " + exc);
			}
    	}
	} 
}
