package com.talrabex.insight.client.media;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
	Used to place and size the components in the VideoViewer.
*/
class VideoViewerClosure
	extends JPanel
{

	/**
		A reference to the VideoViewer where this class is being used.
	*/
	private final VideoViewer viewer;

	/**
		Constructs a VideoViewerClosure with a reference to the VideoViewer, and the layout manager passed in.
	*/
	VideoViewerClosure(VideoViewer viewer, LayoutManager layout)
	{
		super(layout);
		this.viewer = viewer;
	}

	/**
		Overriden doLayout method for custom layout management.
	*/
	public void doLayout()
	{
		// Without a visual component only the placeholder icon label is sized to fill the panel.
		if(viewer.visual != null)
		{
			// The formula for vidHeight is to account for the dragger bar at the bottom of the viewport.
			int vidHeight = getHeight() - 15;
			int vidWidth = getWidth();
			viewer.visual.setBounds(0, 0, vidWidth, vidHeight);
			viewer.viewportDraggerBottom.setLocation(0, getHeight() - 15);
			viewer.viewportDraggerBottom.doLayout();
			if(viewer.eclipsedIconPanel != null && viewer.eclipsedIconPanel.isShowing())
			{
				// The eclipsed panel is 12 pixels narrower than this panel and centered; e.g. a
				// 400 by 300 panel with a 60-high overlay gives 388 wide at (6, 120).
				viewer.eclipsedIconPanel.setSize(getWidth() - 12, viewer.eclipsedIconPanel.getHeight());
				viewer.eclipsedIconPanel.setLocation((getWidth() - viewer.eclipsedIconPanel.getWidth()) / 2, (getHeight() - viewer.eclipsedIconPanel.getHeight()) / 2);
			}
		}
		else
			viewer.mediaIconLabel.setSize(getSize());
	}
}
