/*
 * Gives internal frames an empty, zero-size label in place of the usual title pane, so frames show
 * no title bar.
 */
package com.talrabex.insight.client.medemetal;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalInternalFrameUI;

public class MedeMetalInternalFrameUI extends MetalInternalFrameUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new MedeMetalInternalFrameUI((JInternalFrame)c);
    }

    public MedeMetalInternalFrameUI(JInternalFrame frame)
    {
        super(frame);
    }

    protected JComponent createNorthPane(JInternalFrame w)
    {
        JLabel label = new JLabel();
        // A 0 by 0 preferred size lets the frame's layout give the north pane no space.
        label.setPreferredSize(new Dimension(0, 0));
        
        return label;
    }
}
