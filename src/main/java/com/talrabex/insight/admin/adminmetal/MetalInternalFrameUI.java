package com.talrabex.insight.admin.adminmetal;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.ComponentUI;

/**
 * Internal frame UI of the administrator's look and feel. Its frames keep the Metal title bar,
 * which draws the close, maximize and iconify icons that AdminMetalTheme installs.
 */
public class MetalInternalFrameUI extends javax.swing.plaf.metal.MetalInternalFrameUI
{
	public MetalInternalFrameUI(JInternalFrame frame)
	{
		super(frame);
	}

	/**
	 * Swing looks up this static factory by name when this class is installed as a UI class, so it
	 * must stay public and static.
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new MetalInternalFrameUI((JInternalFrame) c);
	}
}
