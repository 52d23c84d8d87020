/*
 * Metal internal frame UI whose north pane is an empty label with a zero preferred size, so frames
 * get no visible title bar or title-bar buttons. createUI casts its argument, so any component
 * that is not a JInternalFrame throws.
 */
package com.talrabex.insight.inscribe.medemetal;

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

    public MedeMetalInternalFrameUI(JInternalFrame b)
    {
        super(b);
    }

    protected JComponent createNorthPane(JInternalFrame w)
    {
        JLabel jLabel = new JLabel();
        jLabel.setPreferredSize(new Dimension(0, 0));
        return jLabel;
    }
}
