/*
 * Focus listener for ControlPanel buttons that clears a button's rollover look when it loses
 * focus; the event source must be a JButton or the cast fails.
 */
package com.talrabex.insight.client.mediaworkspace;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;

class ControlPanelClosure4 extends FocusAdapter
{
  private final ControlPanel owner;

  ControlPanelClosure4(ControlPanel owner)
  {
    this.owner = owner;
  }

  public void focusLost(FocusEvent e)
  {
    ((JButton)e.getSource()).getModel().setRollover(false);  
  }

}
