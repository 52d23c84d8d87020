/*
 * Routes a window-close request through the workspace's Exit menu button, so closing the frame
 * behaves like choosing Exit.
 */
package com.talrabex.insight.client.groupworkspace;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GroupWorkspaceClosure extends WindowAdapter
{
	private final GroupWorkspace workspace;

	GroupWorkspaceClosure(GroupWorkspace workspace)
	{
		this.workspace = workspace;
	}

	public void windowClosing(WindowEvent we)
	{
		workspace.getGroupWorkspaceMenu().getExitMenuButton().doClick();
	}
}
