/*
 * Lets Ctrl+Tab cycle the selected internal frame on the administrator desktop. Pressing Ctrl
 * snapshots the desktop's frames, and releasing it drops them. Each Tab press made while the
 * snapshot is held selects the next frame, wrapping around. Keys other than Tab go to the default
 * focus handling.
 */
package com.talrabex.insight.admin;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.DefaultFocusManager;
import javax.swing.JInternalFrame;

//******************************************************************************
// AdminFocusManager
//******************************************************************************
public class AdminFocusManager extends DefaultFocusManager
{
    /**
     * This is null whenever Ctrl is not held, and that turns cycling off.
     */
    JInternalFrame[] cycleFrames = null;
    int frameIndex = 0;

    public void processKeyEvent(Component component, KeyEvent key)
    {
        // get the frames when control is pressed, drop them when it is released
        if ((key.getKeyCode() == KeyEvent.VK_CONTROL))
        {
            if (key.getID() == KeyEvent.KEY_PRESSED)
            {
                frameIndex = 0;

                // save the frames
                cycleFrames = InsightAdministrator.getInsightAdministrator().getDesktop().getAllFrames();
            }
            else
            {
                cycleFrames = null;
                frameIndex = 0;
            }
        }


        if ((key.getKeyCode() == KeyEvent.VK_TAB) ||
            ((key.getKeyChar() == '\t') && ((key.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)))
        {
            // we don't want releases generating focus shifts
            // but we DO want them to be eaten
            if (key.getID() != KeyEvent.KEY_PRESSED)
            {
                key.consume();
                return;
            }

            // The index starts at 0 and is advanced before use, so with three frames successive
            // Tab presses select indexes 1, 2, then 0.
            if (cycleFrames != null && cycleFrames.length > 0)
            {
                // set the appropriate frame
                frameIndex++;
                if (frameIndex == cycleFrames.length)
                {
                    frameIndex = 0;
                }

                InsightAdministrator.getInsightAdministrator().setSelectedFrame(cycleFrames[frameIndex]);
                key.consume();
            }
        }
        else
        {
            super.processKeyEvent(component,key);
        }
    }
}
