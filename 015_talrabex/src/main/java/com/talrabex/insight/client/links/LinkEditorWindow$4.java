/*
 * A RolloverRadioButton whose setEnabled rebuilds its passive border for the new state. It
 * re-registers itself as its own mouse listener only while enabled.
 */
package com.talrabex.insight.client.links;

import com.talrabex.insight.client.RolloverRadioButton;

import java.awt.Color;

import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

class LinkEditorWindow$4 extends RolloverRadioButton
{
	private final LinkEditorWindow linkEditorWindow;

    LinkEditorWindow$4(LinkEditorWindow linkeditorwindow, String text)
    {
        super(text);
        linkEditorWindow = linkeditorwindow;
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Removing first and adding back only when enabled keeps at most one registration after
        // repeated setEnabled(true) calls. It also leaves a disabled button with no mouse
        // handling.
        removeMouseListener(this);
        if(enabled)
        {
            addMouseListener(this);
            // The border is replaced before setPassive() is called, so the passive look is
            // reapplied with the border for the new state.
            passiveBorder = new CompoundBorder(new MatteBorder(1, 1, 1, 1, Color.white), new MatteBorder(0, 2, 0, 2, Color.black));
            setPassive();
        } else
        {
            passiveBorder = new CompoundBorder(new MatteBorder(1, 1, 1, 1, LinkEditorWindow.DISABLED_COLOR), new MatteBorder(0, 2, 0, 2, Color.black));
            setPassive();
        }
        repaint();
    }
}
