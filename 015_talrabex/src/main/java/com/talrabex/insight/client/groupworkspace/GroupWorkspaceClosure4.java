/*
 * Starts the workspace's background image animation whenever the listened component is clicked.
 */
package com.talrabex.insight.client.groupworkspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GroupWorkspaceClosure4 extends MouseAdapter
{
	private final GroupWorkspace workspace;

	GroupWorkspaceClosure4(GroupWorkspace workspace)
	{
		this.workspace = workspace;
	}

	public void mouseClicked(MouseEvent me)
	{
		workspace.animateBGImage();
	}
}
