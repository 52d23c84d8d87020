/*
 * Metal text field UI whose only change is that exceptions thrown while painting are caught and
 * written to the Debug log, prefixed with the class name, instead of leaving the paint call. The
 * one-argument debugOut logs at MEDIUM level.
 */
package com.talrabex.insight.inscribe.medemetal;

import com.talrabex.insight.server.Debug;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTextFieldUI;

public class MedeMetalTextFieldUI extends MetalTextFieldUI
{

    public static ComponentUI createUI(JComponent c)
    {
        return new MedeMetalTextFieldUI();
    }

    public MedeMetalTextFieldUI()
    {
    }

    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("MedeMetalTextFieldUI: " + message, debugLevel);
    }

    protected void paintSafely(Graphics g)
    {
        try
        {
            // When the base paint throws, whatever was drawn before the failure stays and the rest
            // of that pass is skipped.
            super.paintSafely(g);
        }
        catch(Exception e)
        {
            debugOut("Exception in paintSafely(): " + e);
        }
    }
}
