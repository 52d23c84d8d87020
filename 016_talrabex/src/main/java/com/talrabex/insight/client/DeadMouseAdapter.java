/*
 * Overrides no handler, so every mouse event is ignored; debugOut tags Debug output with the class
 * name.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

import java.awt.event.MouseAdapter;

/**
 * A MouseAdapter that ignores all mouse events.
 */
public class DeadMouseAdapter extends MouseAdapter
{
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("DeadMouseAdapter: " + s, level);
	}


}
