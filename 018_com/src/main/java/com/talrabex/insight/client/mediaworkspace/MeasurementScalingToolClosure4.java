/*
 * A variant of the scaling-tool rollover button that is built from an array of resource-bundle
 * strings rather than one label. It draws the same framed passive look, choosing enabled or
 * disabled colors when setPassive is called.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.links.LinkEditorWindow;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;

import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

//============================================================================
// Class: MeasurementScalingToolClosure4
//----------------------------------------------------------------------------

class MeasurementScalingToolClosure4 extends RolloverButton
{
	//============================================================================
	// Instance Fields
	//----------------------------------------------------------------------------

	private final MeasurementScalingTool tool;

	//============================================================================
	// Constructor(s)
	//----------------------------------------------------------------------------

	MeasurementScalingToolClosure4(MeasurementScalingTool tool, ResourceBundleString[] text)
	{
		// The whole array goes to the RolloverButton array constructor, so that class decides how
		// the strings are used.
		super(text);
		this.tool = tool;
	}

	//============================================================================
	// Methods/Interfaces
	//----------------------------------------------------------------------------

	protected void setPassive()
	{
		// The branch depends on isEnabled at call time, so toggling enablement alone leaves the
		// old colors until setPassive runs again.
		if(isEnabled())
		{
			setForeground(passiveForeground);
			setBackground(passiveBackground);
			// The compound border puts a white 1-pixel outline outside black 2-pixel side bars.
			// The content is inset 1 pixel vertically and 3 pixels horizontally.
			setBorder(new CompoundBorder(new MatteBorder(1,1,1,1, Color.white), new MatteBorder(0,2,0,2, Color.black)));
		}
		else
		{
			setForeground(disabledForeground);
			setBackground(disabledBackground);
			// This mirrors the enabled border with the same insets, so the layout does not shift
			// when the button is disabled. Only the outline color changes, to the disabled color
			// shared from LinkEditorWindow.
			setBorder(new CompoundBorder(new MatteBorder(1,1,1,1, LinkEditorWindow.DISABLED_COLOR), new MatteBorder(0,2,0,2, Color.black)));
		}
	}
}
