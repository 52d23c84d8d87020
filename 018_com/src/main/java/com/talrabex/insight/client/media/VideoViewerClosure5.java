package com.talrabex.insight.client.media;

import javax.swing.JPanel;

/**
	A class used to contain the informational labels available for the VideoViewer.
*/
class VideoViewerClosure5
	extends JPanel
{
	/**
		A reference to the VideoViewer where this class is being used.
	*/
	private final VideoViewer viewer; // ref to containing viewer

	/**
		Constructs a VideoViewerClosure5 with a reference to the VideoViewer passed in.
	*/
	VideoViewerClosure5(VideoViewer viewer)
	{
		this.viewer = viewer;
	}

	/**
		An overriden doLayout method for custom layout.
	*/
	public void doLayout()
	{
		// Labels stack top down, centered: eclipsed icon at the top, then info, then paused, each
		// 4 pixels below the previous.
		viewer.eclipsedIconLabel.setLocation((getWidth() - viewer.eclipsedIconLabel.getWidth()) / 2, 0);
		// The label keeps its preferred width but never exceeds this panel's width, so centering
		// never gives a negative x.
		viewer.infoLabel.setSize(viewer.infoLabel.getPreferredSize().width < (getWidth()) ? viewer.infoLabel.getPreferredSize().width : (getWidth()), viewer.infoLabel.getPreferredSize().height);
		viewer.infoLabel.setLocation((getWidth() - viewer.infoLabel.getWidth()) / 2, viewer.eclipsedIconLabel.getHeight() + 4);

		// Same width cap as the info label; its y depends on the info label being laid out first.
		viewer.pausedLabel.setSize(viewer.pausedLabel.getPreferredSize().width < (getWidth()) ? viewer.pausedLabel.getPreferredSize().width : (getWidth()), viewer.pausedLabel.getPreferredSize().height);
		viewer.pausedLabel.setLocation((getWidth() - viewer.pausedLabel.getWidth()) / 2, viewer.infoLabel.getY() + viewer.infoLabel.getHeight() + 4);


	}
}
