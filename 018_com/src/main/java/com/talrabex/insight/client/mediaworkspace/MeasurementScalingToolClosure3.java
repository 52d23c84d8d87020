/*
 * A rollover button for the measurement scaling tool that holds its owning tool and replaces the
 * passive look with a framed style. setPassive reads the enabled state at the moment it is called
 * and picks the matching colors and border.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.links.LinkEditorWindow;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;

import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

//============================================================================
// Class: MeasurementScalingToolClosure3
//----------------------------------------------------------------------------

class MeasurementScalingToolClosure3 extends RolloverButton
{
	//============================================================================
	// Instance Fields
	//----------------------------------------------------------------------------

	private final MeasurementScalingTool tool;

	//============================================================================
	// Constructor(s)
	//----------------------------------------------------------------------------

	MeasurementScalingToolClosure3(MeasurementScalingTool tool, ResourceBundleString text)
	{
		// The single resource-bundle label goes straight to the RolloverButton constructor, which
		// handles the text.
		super(text);
		this.tool = tool;
	}

	//============================================================================
	// Methods/Interfaces
	//----------------------------------------------------------------------------

	protected void setPassive()
	{
		// Because the enabled state is checked on each call, this look stays as it was until
		// setPassive runs again.
		if(isEnabled())
		{
			setForeground(passiveForeground);
			setBackground(passiveBackground);
			// The outer 1-pixel white frame on all sides wraps an inner black band on the left and
			// right only, so the insets total 1 pixel at the top and bottom and 1+2=3 pixels at
			// each side.
			setBorder(new CompoundBorder(new MatteBorder(1,1,1,1, Color.white), new MatteBorder(0,2,0,2, Color.black)));
		}
		else
		{
			setForeground(disabledForeground);
			setBackground(disabledBackground);
			// The disabled look keeps the same widths and inner black bars, so the button's size
			// does not change. Only the outer frame switches to the disabled color shared from
			// LinkEditorWindow.
			setBorder(new CompoundBorder(new MatteBorder(1,1,1,1, LinkEditorWindow.DISABLED_COLOR), new MatteBorder(0,2,0,2, Color.black)));
		}
	}
}
