package com.talrabex.insight.client.media;

/**
 * Listener notified about changes to media viewers.
 */
public interface MediaViewerListener
{
	/**
	 * A listener is held at most once; adding a duplicate is ignored.
	 */
	public void setMediaView(MediaViewer theMediaViewer);

	public void updateMediaView(MediaViewer theMediaViewer);

	public void mediaViewerClosing(MediaViewer theMediaViewer);

	public void resolutionChanged(MediaViewer theMediaViewer);

} // MediaViewerListener interface
