package com.talrabex.insight.client.medemetal;

import com.talrabex.insight.server.Debug;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTextFieldUI;

/**
 *  Text field UI for the MEDE theme that logs exceptions thrown while painting.
 */

public class MedeMetalTextFieldUI extends MetalTextFieldUI
{
    public static ComponentUI createUI(JComponent c)
    {
    	return new MedeMetalTextFieldUI();
    }

	public static void debugOut (String message)
	{
		debugOut(message, Debug.MEDIUM);
	}
	public static void debugOut (String message, int debugLevel)
	{
		Debug.debugOut("MedeMetalTextFieldUI: "+message, debugLevel);
	}

	/**
	 * Logs and swallows exceptions thrown while painting.
	 */
	protected void paintSafely(Graphics g) {
		try {
			// Same policy as the text area: a painting exception is logged and not rethrown.
			super.paintSafely(g);
		} catch (Exception e) {
			debugOut("Exception in paintSafely(): " + e);
		}

	}


} //MedeMetalTextFieldUI
