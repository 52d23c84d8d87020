package com.talrabex.insight.server.ucb;

import com.talrabex.insight.server.Debug;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Primarily for testing the FuzzyDateMachine in a stand-alone environment.
 */
public class FuzzyDateTester {

	public FuzzyDateJulianRange range;
	public String fuzzyDate;

	public static void debugOut(String msg)
	{
		// Level 3 is the default for all tester output.
		debugOut(msg, 3);
	}

	public static void debugOut(String msg, int lvl)
	{
		Debug.debugOut("" + msg, lvl);
	}

	/**
	 *  Constructor <code>FuzzyDateTester</code> constructor
	 *
	 * @param s fuzzy date string
	 */
	public FuzzyDateTester(String s) {
		fuzzyDate = s;
		// The string is parsed once, so range always matches fuzzyDate.
		range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(s);
	}

	/**
	 *  The main program
	 *
	 * @param args Not Used
	 */
	public static void main(String[] args) {

		Debug.setDebugLevel(Debug.HIGH);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// The loop never exits on its own. An exception from one entry is printed and the prompt
		// repeats.
		while(true) {
			try {
				debugOut("\nEnter a fuzzy date: ");
				String theDate = in.readLine();
				debugOut("Fuzzy date: " + theDate);
				FuzzyDateJulianRange x = UcbFuzzyDateMachine.getFuzzyDateJulianRange(theDate);

				debugOut("First value: " + x.getStartJulian() + ", Second value: " + x.getEndJulian());

			}
			catch (Exception x) {
					debugOut("Exception encountered, unable to parse string: " + x);
				}
		}
	}

} // FuzzyDateTester
