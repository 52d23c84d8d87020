/*
 * Button for the presentation save window that takes its text from a ResourceBundleString and
 * redraws its resting look according to whether it is enabled.
 */
package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.links.LinkEditorWindow;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;

import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

class PresentationSaveWindowClosure extends RolloverButton
{
	private final PresentationSaveWindow window;

	PresentationSaveWindowClosure(PresentationSaveWindow window, ResourceBundleString text)
	{
		super(text);
		this.window = window;
	}

	protected void setPassive()
	{
		if (isEnabled())
		{
			setForeground(passiveForeground);
			setBackground(passiveBackground);
			// Outer one-pixel white frame surrounds an inner border that is black and two pixels
			// wide on the left and right, with nothing on top and bottom.
			setBorder(new CompoundBorder(
					new MatteBorder(1, 1, 1, 1, Color.white),
					new MatteBorder(0, 2, 0, 2, Color.black)));
		}
		else
		{
			setForeground(disabledForeground);
			setBackground(disabledBackground);
			setBorder(new CompoundBorder(
					new MatteBorder(1, 1, 1, 1, LinkEditorWindow.DISABLED_COLOR),
					new MatteBorder(0, 2, 0, 2, Color.black)));
		}
	}
}
