/*
 * Installer rule that is true only when the JVM reports architecture sparc and an OS name of
 * Solaris or SunOS, compared ignoring case; main runs it once and prints the result.
 */
package com.talrabex.insight.installer;

import com.zerog.ia.api.pub.CustomCodeRule;

public class SolarisSparctest extends CustomCodeRule {

	private final static String SOLARIS = "Solaris";
	private final static String SUNOS = "SunOS";
	private final static String SPARC = "sparc";

	public SolarisSparctest() { }

    public boolean evaluateRule(){

		boolean isSparc = false;
		boolean solarisSparctest = false;

		String osName = System.getProperty("os.name");
		String osArch = System.getProperty("os.arch");

		// This is a whole-string match apart from case, so an architecture such as sparcv9 does
		// not count.
		if ( osArch.equalsIgnoreCase(SPARC) )
			isSparc = true;

		// Solaris and SunOS are checked separately, and each check needs isSparc.
		if ( osName.equalsIgnoreCase(SOLARIS) && isSparc )
			solarisSparctest = true;

		if ( osName.equalsIgnoreCase(SUNOS) && isSparc )
			solarisSparctest = true;

		return solarisSparctest;
    }

	public static void main( String args[] )
	{
		SolarisSparctest s = new SolarisSparctest();

		boolean isSparc = s.evaluateRule();

		System.out.println("isSolarisSparc: " + isSparc);
	}
}
