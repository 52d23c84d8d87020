package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

import java.awt.event.MouseMotionAdapter;

/**
 * A MouseMotionAdapter that ignores all mouse motion events.
 */
public class DeadMouseMotionAdapter extends MouseMotionAdapter
{
	/**
	 * Only a debug helper is added. Every event method keeps MouseMotionAdapter's empty default.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("DeadMouseMotionAdapter: " + s, level);
	}

}
