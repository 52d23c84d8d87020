/*
 * On a resize, checks the frame's new bounds against GroupWorkspace.MIN_WINDOW_SIZE. When
 * adjustWindowBounds returns true, the possibly adjusted rectangle is applied back to the frame;
 * otherwise the workspace is laid out for the new size.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.SimpleComponent;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class GroupWorkspaceClosure2 extends ComponentAdapter
{
	private final GroupWorkspace workspace;

	GroupWorkspaceClosure2(GroupWorkspace workspace)
	{
		this.workspace = workspace;
	}

	public void componentResized(ComponentEvent ce)
	{
		Rectangle newWindowBounds = workspace.getFrame().getBounds();

		if (SimpleComponent.adjustWindowBounds(newWindowBounds, GroupWorkspace.MIN_WINDOW_SIZE))
		{
			workspace.getFrame().setBounds(newWindowBounds);
		}
		else
		{
			workspace.doLayout();
		}
	}
}
