package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * <code>MouseAdapter</code> meant for cases when <code>MouseListener</code>
 * is needed simply to sound a beep.
 */
public class BeepMouseAdapter extends MouseAdapter
{
    /**
     * Beep on mouseClicked.
     */
    public void mouseClicked(MouseEvent e)
    {
        // Sounds the platform beep on every click, whatever the click count or button; the event
        // itself is not inspected.
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Writes out the passed in String along with the class name as a prefix.
     * @param   msg     Message to output.
     */
    public static void debugOut(String msg)
    {
        // Level 2 is the default level for messages from this class.
        debugOut(msg, 2);
    }

    /**
     * Writes out the passed in String along with the class name as a prefix.
     * @param   msg     Message to output.
     * @param   debugLvl the level of the message.
     */
    public static void debugOut(String msg, int debugLvl)
    {
        Debug.debugOut("BeepMouseAdapter: " + msg, debugLvl);
    }
}
