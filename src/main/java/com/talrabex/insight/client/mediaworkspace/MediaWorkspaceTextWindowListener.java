package com.talrabex.insight.client.mediaworkspace;

/**
 * Listens to what happens to a MediaWorkspaceTextWindow (an annotation's
 * text window in the media workspace).
 */
public interface MediaWorkspaceTextWindowListener
{
	/**
	 * Called when the text window was moved or resized.
	 */
	public void textWindowBoundsAdjusted(MediaWorkspaceTextWindow textWnd);

	/**
	 * Called when the mouse was pressed on the text window.
	 */
	public void textWindowPressed(MediaWorkspaceTextWindow textWnd);

	/**
	 * Called when the text window was closed.
	 */
	public void textWindowClosed(MediaWorkspaceTextWindow textWnd);
}
