/*
 * Sets os.name and os.arch, evaluates both rules, and compares each result with an expected value.
 * It covers the host's own values and three fixed pairs, and the @After method restores the host's
 * properties.
 */
package com.talrabex.insight.installer;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class SolarisRulesTest
{
	/**
	 * These are captured when the test instance is created, before assertRules changes them, so
	 * restore puts back the host's values.
	 */
	private final String osName = System.getProperty("os.name");
	private final String osArch = System.getProperty("os.arch");

	@After
	public void restore()
	{
		System.setProperty("os.name", osName);
		System.setProperty("os.arch", osArch);
	}

	private static void assertRules(String name, String arch, boolean sparc, boolean x86)
	{
		System.setProperty("os.name", name);
		System.setProperty("os.arch", arch);
		assertEquals(name + "/" + arch, sparc, new SolarisSparctest().evaluateRule());
		assertEquals(name + "/" + arch, x86, new SolarisX86test().evaluateRule());
	}

	/** Each rule holds only on Solaris or SunOS with its own architecture, matched without regard to case. */
	@Test
	public void rulesMatchSystemAndArchitecture()
	{
		boolean solaris = osName.equalsIgnoreCase("SunOS") || osName.equalsIgnoreCase("Solaris");
		// The host case derives its expectation from the same rule the test states, so it holds on
		// any machine.
		assertRules(osName, osArch, solaris && osArch.equalsIgnoreCase("sparc"), solaris && osArch.equalsIgnoreCase("x86"));
		assertRules("SunOS", "sparc", true, false);
		assertRules("solaris", "X86", false, true);
		assertRules("Linux", "sparc", false, false);
	}
}
