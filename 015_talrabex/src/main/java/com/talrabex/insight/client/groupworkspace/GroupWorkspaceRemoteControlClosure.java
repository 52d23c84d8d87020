/*
 * Mouse listener shared by the remote control's position label and position entry field. A click
 * on either one toggles position entry, passing enablePositionEntry the opposite of the control's
 * current positionEntryFieldEnabled flag. Clicks from any other source are ignored.
 */
package com.talrabex.insight.client.groupworkspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GroupWorkspaceRemoteControlClosure extends MouseAdapter
{
  private final GroupWorkspaceRemoteControl remoteControl;


  GroupWorkspaceRemoteControlClosure(GroupWorkspaceRemoteControl remoteControl)
  {
    this.remoteControl = remoteControl;
  }


  public void mouseClicked(MouseEvent e)
  {
    if(e.getSource() == remoteControl.currentPositionLabel)
    {
      remoteControl.enablePositionEntry(!remoteControl.positionEntryFieldEnabled);
    }
    else if(e.getSource() == remoteControl.positionEntryField)
    {
      remoteControl.enablePositionEntry(!remoteControl.positionEntryFieldEnabled);
    }
  }
}
