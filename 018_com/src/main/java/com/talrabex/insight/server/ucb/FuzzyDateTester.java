/*
 * Reads fuzzy dates from standard input in an endless loop, converts each with
 * UcbFuzzyDateMachine.getFuzzyDateJulianRange and prints the start and end julian values through
 * debug output. The constructor does one such conversion and keeps the input and its range in
 * public fields.
 */
package com.talrabex.insight.server.ucb;

import com.talrabex.insight.server.Debug;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Console tool that reads fuzzy dates and prints their julian ranges.
 */
public class FuzzyDateTester {
	public FuzzyDateJulianRange range;

	public String fuzzyDate;

	/**
	 * FuzzyDateTester constructor comment.
	 */
	public FuzzyDateTester(String fDate) {
		super();
		fuzzyDate = fDate;

		// The range is null when the input is null or cannot be converted.
		range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(fuzzyDate);
	}

	public static void debugOut(String text) {
		debugOut(text, Debug.HIGH);
	}

	public static void debugOut(String text, int level) {
		Debug.debugOut("" + text, level);
	}

	public static void main(String args[])
	{
		// Both debugOut overloads used here print at Debug.HIGH, the same level set here.
		Debug.setDebugLevel(Debug.HIGH);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String fuzzyDate;
		FuzzyDateJulianRange range;

		while(true)
		{
			try{
				debugOut("\nEnter a fuzzy date: ");
				fuzzyDate = in.readLine();

				debugOut("Fuzzy date: " + fuzzyDate);

				range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(fuzzyDate);

				// An unparseable date leaves range null, so this line throws and the catch below
				// reports it; the loop then asks again.
				debugOut("First value: " + range.getStartJulian() + ", Second value: " + range.getEndJulian());

			}catch(Exception exc)
			{
				debugOut("Exception encountered, unable to parse string: " + exc);
			}

		}

	}

}
