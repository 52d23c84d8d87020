package com.talrabex.insight.client.media;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
	A dragger panel that keeps its width matched to the viewport holder and its height at 15.
*/
class VideoViewerClosure2
	extends JPanel
{

	/**
		A reference to the VideoViewer where this class is being used.
	*/
	private final VideoViewer viewer;

	/**
		Constructs a VideoViewerClosure2 with a reference to the VideoViewer, and the layout manager passed in.
	*/
	VideoViewerClosure2(VideoViewer viewer, LayoutManager layout)
	{
		super(layout);
		this.viewer = viewer;
	}

	public void doLayout()
	{
		// Width follows the viewport holder, height is fixed at 15 to match the space the viewer
		// layout reserves for the dragger.
		setSize(viewer.viewportHolder.getWidth(), 15);
	}
}
