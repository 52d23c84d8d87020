/*
 * Holds process-wide bug-report settings in static fields. Each field starts at its default and is
 * changed by setters or put back by the reset methods. The enabled flag is a constant fixed to
 * false.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

/**
 * <code>BugTool</code> provides a mechanism for users to report bugs
 */

public class BugTool
{
    public static final boolean ENABLED = false;

    public static final String DEFAULT_URL = "http://bugtracker.example/bugs/bugreport.asp?";
    public static final String DEFAULT_PROGRAM = "InsightJVA";
    public static final String DEFAULT_SECTION = "NA";
    public static final String DEFAULT_SCREEN = "NA";
    public static final String DEFAULT_USER_NAME = "Unknown";

    protected static String bugReportURL = DEFAULT_URL;
    protected static String bugReportProgram = DEFAULT_PROGRAM;
    protected static String bugReportSection = DEFAULT_SECTION;
    protected static String bugReportScreen = DEFAULT_SCREEN;
    protected static String bugReportUser = DEFAULT_USER_NAME;

    public static boolean isEnabled()
        { return ENABLED; }

    /**
     * Order matters: setSection resets the screen, so setting the screen first would be
     * overwritten.
     */
    public static void setSectionAndScreen(String section, String screen)
    {
        setSection(section);
        setScreen(screen);
    }

    /**
     * Changing the section always returns the screen to its default, since a screen name belongs
     * to one section.
     */
    public static void setSection(String section)
    {
        bugReportSection = section;
        resetScreen();
    }

    /**
     * Only the section is reset; the current screen value is left as it is.
     */
    public static void resetSection()
        { bugReportSection = DEFAULT_SECTION; }

    public static void setScreen(String screen)
        { bugReportScreen = screen; }

    public static void resetScreen()
        { bugReportScreen = DEFAULT_SCREEN; }

    public static void setProgram(String program)
        { bugReportProgram = program; }

    public static void setURL(String newURL)
        { bugReportURL = newURL; }

    public static void setUsername(String username)
        { bugReportUser = username; }

    public static void reportBug() {}

    public static void debugOut(String s)
        { debugOut(s, Debug.MEDIUM); }

    /**
     * Tags each message with the class name before passing the level through unchanged.
     */
    public static void debugOut(String s, int level)
        { Debug.debugOut("BugTool: " + s, level); }
}
