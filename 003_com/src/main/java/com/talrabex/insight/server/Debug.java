package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CoreUtilities;

/**
 *  Holds the debug mode and prints debug statements to System.out if current
 *  debug level is >= to the level of the message to display.
 *
 */
public class Debug
{
    public static final int HIGH    = 3;
    public static final int MEDIUM  = 2;
    public static final int LOW     = 1;
    public static final int OFF     = 0;

    /**  String values corresponding to the debug levels. */
    static public final String LEVELS[] = new String[] { "Off", "Low", "Medium", "High" };

	/**
	 * Public and writable. Assigning it directly skips the range check and the CoreUtilities
	 * update done in setDebugLevel.
	 */
	public static int DEBUG_MODE = OFF;

    /** Set the debug log level.
     *  @param  mode The new debug mode.
     */
	static public void setDebugLevel(int mode)
	{
		// An out-of-range mode is ignored, but the current mode is still pushed to CoreUtilities
		// again.
		if (mode >= 0 && mode <= 3) 
			DEBUG_MODE = mode;
		// Maps this class's 0-3 scale onto CoreUtilities levels 0, 3, 4 and 5.
		switch (DEBUG_MODE)					{
			case 0:		CoreUtilities.setDebugLevel (0); break;
			case 1:		CoreUtilities.setDebugLevel (3); break;
			case 2:		CoreUtilities.setDebugLevel (4); break;
			case 3:		CoreUtilities.setDebugLevel (5); break;
		}
	}

	static public int getDebugLevel()
	{
		return DEBUG_MODE;
	}

	static public void debugOutAlways(String s)
	{
		System.out.println(s);
	}

    static public void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

    static public void debugOut(String s, int level)
    {
        // A message prints when its level is at or below DEBUG_MODE. With MEDIUM (2), LOW and
        // MEDIUM messages print but HIGH messages do not.
        if (DEBUG_MODE >= level)
			System.out.println(s);
    }

	static public void debugOutAlways(Throwable t)
	{
		System.out.println(t);
        t.printStackTrace();
	}

    static public void debugOut(Throwable t)
	{
		debugOut(t, Debug.MEDIUM);
	}

    static public void debugOut(Throwable t, int level)
    {
        if (DEBUG_MODE >= level)
		{
			System.out.println(t);
            t.printStackTrace();
        }
    }

    static public void debugOutStay(String s)
	{
		debugOutStay(s, Debug.MEDIUM);
	}

    static public void debugOutStay(String s, int level)
    {
        if (DEBUG_MODE >= level)
			System.out.print(s);
    }

}
