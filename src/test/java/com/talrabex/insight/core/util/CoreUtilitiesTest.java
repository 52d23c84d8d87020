package com.talrabex.insight.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoreUtilitiesTest
{
	@Test
	public void currentJavaCountsAsNewerThanOnePointFour()
	{
		// Every Java newer than 1.4 is reported as 140, not as its own version.
		assertEquals(140, CoreUtilities.detectJavaVersion());
	}
}
