/*
 * Sounds the system beep on every mouse click and offers static helpers that send debug text,
 * prefixed with the class name, to Debug at medium level unless another level is given.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class BeepMouseAdapter extends MouseAdapter
{
    public void mouseClicked(MouseEvent evt)
    {
        Toolkit.getDefaultToolkit().beep();
    }

    public static void debugOut(String s)
        { debugOut(s, Debug.MEDIUM); }

    public static void debugOut(String s, int level)
        { Debug.debugOut("BeepMouseAdapter: " + s, level); }
}
