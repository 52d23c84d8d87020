/*
 * Installer rule that is true only when the JVM reports architecture x86 and an OS name of Solaris
 * or SunOS, compared ignoring case; main runs it once and prints the result.
 */
package com.talrabex.insight.installer;

import com.zerog.ia.api.pub.CustomCodeRule;

public class SolarisX86test extends CustomCodeRule {

    private final static String SOLARIS = "Solaris";
    private final static String SUNOS = "SunOS";
    private final static String X86 = "x86";

    public SolarisX86test() { }

    public boolean evaluateRule() {

        boolean isX86 = false;
        boolean solarisX86test = false;

        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");

        // This is a whole-string match apart from case, so values such as amd64 or i386 leave
        // isX86 false.
        if (osArch.equalsIgnoreCase(X86))
            isX86 = true;

        // Either OS name together with isX86 makes the rule true.
        if (osName.equalsIgnoreCase(SOLARIS) && isX86)
            solarisX86test = true;

        if (osName.equalsIgnoreCase(SUNOS) && isX86)
            solarisX86test = true;

        return solarisX86test;
    }

    public static void main(String args[]) {

        SolarisX86test s = new SolarisX86test();

        boolean isX86 = s.evaluateRule();

        System.out.println("isSolarisX86: " + isX86);
    }
}
