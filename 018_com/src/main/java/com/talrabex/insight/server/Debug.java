/*
 * Keeps one process-wide debug level and offers console printing gated by it. A message prints to
 * standard output only when the current level is at least the level the caller asks for.
 * setDebugLevel also mirrors the level into CoreUtilities.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CoreUtilities;

public class Debug {

	public static final int HIGH   = 3;
	public static final int MEDIUM = 2;
	public static final int LOW    = 1;
	public static final int OFF    = 0;

	/**
	 * Indexed by level value, so LEVELS[MEDIUM] is "Medium".
	 */
	public static final String[] LEVELS = {"Off", "Low", "Medium", "High"};

    /**
     * Public and non-final, so assigning it directly skips the CoreUtilities sync that
     * setDebugLevel performs.
     */
    public static int DEBUG_MODE = OFF;


    public static void setDebugLevel(int newLevel) {
        // Out-of-range values are ignored, but the switch below still runs. For example,
        // setDebugLevel(7) keeps the current mode and reapplies it to CoreUtilities.
        if (newLevel >= 0 && newLevel <= 3) {
            DEBUG_MODE = newLevel;
        }

        switch (DEBUG_MODE) {
            case OFF:  CoreUtilities.setDebugLevel(CoreUtilities.DEBUG_OFF); break;
            case LOW:  CoreUtilities.setDebugLevel(CoreUtilities.DEBUG_INFO); break;
            case MEDIUM:  CoreUtilities.setDebugLevel(CoreUtilities.DEBUG_MEDIUM); break;
            case HIGH:  CoreUtilities.setDebugLevel(CoreUtilities.DEBUG_HIGH); break;
        }
    }


    public static int getDebugLevel() {
        return DEBUG_MODE;
    }

    /**
     * Prints whatever the level, even OFF.
     */
    public static void debugOutAlways(String aString) {
        System.out.println(aString);
    }


    public static void debugOut(String aString) {
        debugOut(aString, MEDIUM);
    }


    public static void debugOut(String aString, int minDebugLevel) {
        // With DEBUG_MODE MEDIUM (2), LOW (1) messages print and HIGH (3) messages do not. A
        // minDebugLevel of OFF (0) always prints.
        if (DEBUG_MODE >= minDebugLevel) {
            System.out.println(aString);
        }
    }


    public static void debugOutAlways(Throwable t) {
        System.out.println(t);
        t.printStackTrace();
    }


    public static void debugOut(Throwable t) {
        debugOut(t, MEDIUM);
    }


    public static void debugOut(Throwable t, int minDebugLevel) {
        if (DEBUG_MODE >= minDebugLevel) {
            System.out.println(t);
            t.printStackTrace();
        }
    }


    public static void debugOutStay(String aString) {
        debugOutStay(aString, MEDIUM);
    }


    public static void debugOutStay(String aString, int minDebugLevel) {
        if (DEBUG_MODE >= minDebugLevel) {
            // Uses print rather than println, so successive calls stay on one line.
            System.out.print(aString);
        }
    }


}
