/*
 * A RolloverButton with a single resource-bundle label whose resting look follows its enabled
 * state. Enabled, it uses the inherited passive colours and a white outer edge. Disabled, it uses
 * the disabled colours and LinkEditorWindow.DISABLED_COLOR for the outer edge.
 */
package com.talrabex.insight.client.links;

import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;

import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

class LinkEditorWindow$2 extends RolloverButton
{
	private final LinkEditorWindow linkEditorWindow;

    LinkEditorWindow$2(LinkEditorWindow linkeditorwindow, ResourceBundleString label)
    {
        super(label);
        linkEditorWindow = linkeditorwindow;
    }

    /**
     * isEnabled() is read on every call, so calling this again after an enable change picks the
     * matching colours and border.
     */
    protected void setPassive()
    {
        if(isEnabled())
        {
            setForeground(passiveForeground);
            setBackground(passiveBackground);
            // The outer 1-pixel matte wraps all four sides and the inner black matte is 2 pixels
            // on left and right only, giving insets of 3 on each side and 1 top and bottom.
            setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Color.white), new MatteBorder(0, 2, 0, 2, Color.black)));
        } else
        {
            setForeground(disabledForeground);
            setBackground(disabledBackground);
            setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, LinkEditorWindow.DISABLED_COLOR), new MatteBorder(0, 2, 0, 2, Color.black)));
        }
    }
}
