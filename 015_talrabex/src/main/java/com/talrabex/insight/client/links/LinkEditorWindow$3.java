/*
 * The same rollover button as its sibling, but built from an array of resource-bundle labels. Its
 * resting colours and two-layer border switch between the passive and disabled sets according to
 * isEnabled().
 */
package com.talrabex.insight.client.links;

import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;

import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

class LinkEditorWindow$3 extends RolloverButton
{
	private final LinkEditorWindow linkEditorWindow;

    /**
     * The whole label array is handed to the RolloverButton constructor, which decides how the
     * labels are shown.
     */
    LinkEditorWindow$3(LinkEditorWindow linkeditorwindow, ResourceBundleString labels[])
    {
        super(labels);
        linkEditorWindow = linkeditorwindow;
    }

    protected void setPassive()
    {
        if(isEnabled())
        {
            setForeground(passiveForeground);
            setBackground(passiveBackground);
            setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Color.white), new MatteBorder(0, 2, 0, 2, Color.black)));
        } else
        {
            setForeground(disabledForeground);
            setBackground(disabledBackground);
            // Only the outer edge colour differs from the enabled case; the black 2-pixel side
            // bars stay the same in both states.
            setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, LinkEditorWindow.DISABLED_COLOR), new MatteBorder(0, 2, 0, 2, Color.black)));
        }
    }
}
