/*
 * Icon button that keeps a reference to its owning ControlPanel.
 */
package com.talrabex.insight.client.mediaworkspace;

import javax.swing.Icon;
import javax.swing.JButton;

class ControlPanelClosure2 extends JButton
{
    private final ControlPanel owner;

    ControlPanelClosure2(ControlPanel owner, Icon icon)
    {
      super(icon);
      this.owner = owner;
    }
    
    
}
