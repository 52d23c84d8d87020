package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

/**
 * Holds the settings used for bug reports.
 * Bug reporting is disabled in this build.
 */

public class BugTool
{
    // master switch for bug reporting
    public static final boolean ENABLED = false;

    public static final String DEFAULT_URL = "http://bugs.example/bugs/bugreport.asp?";
    public static final String DEFAULT_PROGRAM = "InsightJVA";
    public static final String DEFAULT_SECTION = "NA";
    public static final String DEFAULT_SCREEN = "NA";
    public static final String DEFAULT_USER_NAME = "Unknown";

    /**
     * These hold process-wide state shared by every caller, with the defaults as the starting
     * values.
     */
    protected static String bugReportURL = BugTool.DEFAULT_URL;
    protected static String bugReportProgram = BugTool.DEFAULT_PROGRAM;
    protected static String bugReportSection = DEFAULT_SECTION;
    protected static String bugReportScreen = DEFAULT_SCREEN;
    protected static String bugReportUser = DEFAULT_USER_NAME;


    /**
     * Reports stay off while ENABLED is false, whatever the user preference says; both must be
     * true.
     */
    public static boolean isEnabled()
    {
        if (ENABLED && IclPrefs.isSendBugReportEnabled())
        {
            return true;
        }
        return false;
    }


    /**
     * The section is set first because setSection resets the screen; reversing the order would
     * lose the screen.
     */
    public static void setSectionAndScreen(String section, String screen)
    {
        setSection(section);
        setScreen(screen);
    }

    /**
     * Changing the section always resets the screen to its default, so a screen from the old
     * section never carries over.
     */
    public static void setSection(String section)
    {
        bugReportSection = section;
        resetScreen();
    }

    public static void resetSection()
    {
        bugReportSection = DEFAULT_SECTION;
    }

    public static void setScreen(String screen)
    {
        bugReportScreen = screen;
    }

    public static void resetScreen()
    {
        bugReportScreen = DEFAULT_SCREEN;
    }


    public static void setProgram(String program)
    {
        bugReportProgram = program;
    }
    public static void setURL(String url)
    {
        bugReportURL = url;
    }
    public static void setUsername(String userName)
    {
        bugReportUser = userName;
    }

    /**
     * Does nothing, so callers can invoke it without effect while reporting is off.
     */
    public static void reportBug()
    {
    }


    /**
     * Writes out the passed in String along with the class name as a prefix.
     * @param   msg     Message to output.
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }

    /**
     * Writes out the passed in String along with the class name as a prefix.
     * @param   msg     Message to output.
     * @param   debugLvl the level of the message.
     */
    public static void debugOut(String msg, int debugLvl)
    {
        Debug.debugOut("BugTool: " + msg, debugLvl);
    }
}
