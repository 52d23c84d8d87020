package com.talrabex.insight.client.medemetal;

import com.talrabex.insight.server.Debug;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTextFieldUI;

/**
* Purpose: Metal text field UI that logs painting errors instead of
*          propagating them.
**/
public class MedeMetalTextFieldUI extends MetalTextFieldUI
{

    public static ComponentUI createUI(JComponent a)
    {
        return new MedeMetalTextFieldUI();
    }



    /**
    * Prints a debug message, using the default debug level.
    *
    * @param message The debug message to be printed
    */
    public static void debugOut(String message)
    {
        debugOut(message, 2);
    }



    /**
    * Prints a debug message.
    *
    * @param message The debug message to be printed
    * @param debugLevel The debug level (should be a
    *                      <code>com.talrabex.insight.server.Debug</code> debug constant.
    *
    * @see com.talrabex.insight.server.Debug
    */
    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("MedeMetalTextFieldUI: " + message, debugLevel);
    }



    /**
    * Wrapped in a try/catch so that painting errors are logged
    * instead of propagated.
    **/
    protected void paintSafely(Graphics g)
    {
        try
        {
            // Same guard as the text area UI: painting exceptions are logged at the default level
            // 2 instead of propagating.
            super.paintSafely(g);
        }
        catch(Exception e)
        {
            debugOut("Exception in paintSafely(): " + e);
        }
    }

}
