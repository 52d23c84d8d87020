/*
 * Radio button built with an icon that keeps a reference to its owning ControlPanel.
 */
package com.talrabex.insight.client.mediaworkspace;

import javax.swing.Icon;
import javax.swing.JRadioButton;

class ControlPanelClosure extends JRadioButton
{
    private final ControlPanel owner;

    ControlPanelClosure(ControlPanel owner, Icon icon)
    {
        super(icon);
        this.owner = owner;
    }
}
