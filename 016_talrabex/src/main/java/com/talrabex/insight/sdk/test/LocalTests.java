package com.talrabex.insight.sdk.test;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * LocalTests is the master test suite class for tests of the local interface implementation
 * of the SDK.
 *
 * @see junit.framework.TestCase
 */
public class LocalTests
{
	static Class localTestsClass;
	static Class sessionServiceTestClass;
	static Class recordServiceTestClass;

	/**
	 * Main entry point.
	 *
	 * @param args not used
	 */
	public static void main(String[] args)
	{
		// The TestRunner is handed the class itself and finds its static suite() method by
		// reflection.
		TestRunner.run(((localTestsClass == null) ? (localTestsClass = classForName("com.talrabex.insight.sdk.test.LocalTests")) : localTestsClass));
	}

	/**
	 * Define the suite of tests to run.  The Test Runner knows to look for this
	 * method when it is handed this class to test.  This suite runs the test
	 * classes for the local implementation of the SDK interfaces.
	 *
	 * @return the list of tests to run when executed
	 */
	public static Test suite()
	{
		// pass the name of this suite which will be displayed in the TestRunner
		// window
		TestSuite suite = new TestSuite("Tests Local API Implementation");
		// Session tests are added before record tests; LocalRecordServiceTest also relies on
		// LocalSessionServiceTest to log in.
		suite.addTestSuite(((sessionServiceTestClass == null) ? (sessionServiceTestClass = classForName("com.talrabex.insight.sdk.test.LocalSessionServiceTest")) : sessionServiceTestClass));
		suite.addTestSuite(((recordServiceTestClass == null) ? (recordServiceTestClass = classForName("com.talrabex.insight.sdk.test.LocalRecordServiceTest")) : recordServiceTestClass));

		return suite;
	}

	/*
	 * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
