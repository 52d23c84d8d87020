/*
 * Lays out the media processing form as a scrolling main panel above a fixed-height bottom panel
 * with the process and cancel buttons. Both panels are built around the same MediaProcessingView.
 * The view calls processingStarted, then either processingFinished or processingCancelled, and
 * each call changes the shown message and the button states on both panels. File selection and the
 * progress bar belong to the main panel, and this class reaches them only through null-checked
 * calls.
 */
package com.talrabex.insight.inscribe.mediaprocessing;

import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspaceProgressBar;
import com.talrabex.insight.client.personalcollections.editor.MediaImportViewBottomPanel;
import com.talrabex.insight.client.personalcollections.editor.MediaImportViewMainPanel;
import com.talrabex.insight.server.Debug;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class MediaProcessingViewPanel extends JPanel
{

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("MediaProcessingViewPanel: " +msg, debugLevel);
	}


	protected MediaProcessingView mediaProcessingView = null;

	protected JScrollPane formScroller;
	protected MediaImportViewBottomPanel bottomPanel;

	protected MediaImportViewMainPanel mediaImportViewMainPanel;

	public MediaProcessingViewPanel(MediaProcessingView mediaProcessingView)
	{
		// With no layout manager, the children get their bounds only from the overridden doLayout
		// below.
		super((LayoutManager)null);

		this.mediaProcessingView = mediaProcessingView;

		formScroller = new JScrollPane();
		formScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		formScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		mediaImportViewMainPanel = new MediaImportViewMainPanel(mediaProcessingView);
		formScroller.setViewportView(mediaImportViewMainPanel);

		bottomPanel = new MediaImportViewBottomPanel(mediaProcessingView);
		// Cancel starts disabled because nothing is generating yet; processingStarted enables it
		// and finished or cancelled disables it again.
		bottomPanel.setCancelButtonEnabled(false);

		add(formScroller);
		add(bottomPanel);

		// Setting the layout to null again after adding the children keeps the placement in
		// doLayout rather than in any manager.
		setLayout(null);
	}

	/**
	 * Empty hook that setSize calls after resizing; the real placement is done in doLayout.
	 */
	public void positionComponents()
	{
	}

	/**
     * Gets the media files to process.
     */
    protected Object[] getMediaFilesToProcess()
    {
    	Object[] mediaFiles = null;

    	if(mediaImportViewMainPanel != null)
    	{
			mediaFiles = mediaImportViewMainPanel.getMediaFilesToProcess();
		}

		return mediaFiles;
    }

    public void setSize(Dimension d)
    {
    	super.setSize(d);

    	positionComponents();
	}

	/**
     * Lays out the scroller above a fixed-height bottom panel.
     */
    public void doLayout()
    {
    	Insets myInsets = getInsets();
    	int startX = myInsets.left;
    	int startY = myInsets.top;
    	// The scroller takes all space inside the insets except the bottom panel's height.
    	int scrollerWidth = getWidth() - myInsets.left - myInsets.right;
    	int scrollerHeight =
			getHeight()
				- myInsets.top
				- myInsets.bottom
				- MediaProcessingView.BOTTOM_PANEL_HEIGHT;
    	// For example, with zero insets and a height of 300 the scroller gets 300 - 40 = 260. At a
    	// height of 50 it would get 10, so it is raised to 22, and the bottom panel then ends at
    	// 62, past the panel's edge.
    	if(scrollerHeight < MediaProcessingView.MIDDLE_PANEL_MIN_HEIGHT)
    	{
			scrollerHeight = MediaProcessingView.MIDDLE_PANEL_MIN_HEIGHT;
		}

		formScroller.setBounds(startX, startY, scrollerWidth, scrollerHeight);

		// Lays out the scroll pane at once so its viewport fits the new bounds.
		formScroller.doLayout();

		// Reads the scroller's height back so the bottom panel sits under it even after the
		// minimum-height clamp.
		int bottomStartY = startY + formScroller.getHeight();

		bottomPanel.setBounds(startX, bottomStartY, scrollerWidth, MediaProcessingView.BOTTOM_PANEL_HEIGHT);
    }

	public void processingStarted(int currentFileCount, int totalFileCount)
	{
		MediaWorkspaceProgressBar progressBar = getProgressBar();

		if(progressBar != null)
		{
			// The end is set before the current value so that the value is placed within the new
			// range.
			progressBar.setProgressEnd(totalFileCount);
			progressBar.setProgress(currentFileCount);
			progressBar.setProgressVisible(true);
		}

		displayImportingMessage();

		repaintImmediately();

		// The selection buttons stay off during generation, and processingFinished or
		// processingCancelled turns them back on.
		if(mediaImportViewMainPanel != null)
			mediaImportViewMainPanel.setAllButtonsEnabled(false);

		if(bottomPanel != null)
		{
			bottomPanel.setProcessButtonEnabled(false);
			//now cancel should be enabled.
			bottomPanel.setCancelButtonEnabled(true);
		}
	}

	public void processingFinished()
	{
		displayDoneImportingMessage();

		if(mediaImportViewMainPanel != null)
			mediaImportViewMainPanel.setAllButtonsEnabled(true);

		if(bottomPanel != null)
		{
			bottomPanel.setProcessButtonEnabled(true);

			bottomPanel.setCancelButtonEnabled(false);
		}
	}

	/**
	 * Restores the same button states as processingFinished; only the displayed message differs.
	 */
	public void processingCancelled()
	{
		displayImportingCancelledMessage();

		if(mediaImportViewMainPanel != null)
			mediaImportViewMainPanel.setAllButtonsEnabled(true);

		if(bottomPanel != null)
		{
			bottomPanel.setProcessButtonEnabled(true);
			bottomPanel.setCancelButtonEnabled(false);
		}
	}

	/**
	 * Gets the progress bar.
	 * @return MediaWorkspaceProgressBar the progress bar used.
	 */
	protected MediaWorkspaceProgressBar getProgressBar()
	{
		MediaWorkspaceProgressBar progressBar = null;

		if(mediaImportViewMainPanel != null)
		{
			progressBar = mediaImportViewMainPanel.getProgressBar();
		}

		return progressBar;
	}


	/**
	 * Displays a message stating that media is being imported.
	 */
	public void displayImportingMessage()
	{
		if(mediaImportViewMainPanel != null)
			mediaImportViewMainPanel.displayImportingMessage();
	}

	/**
	 * Displays a message stating that media has been imported.
	 */
	public void displayDoneImportingMessage()
	{
		if(mediaImportViewMainPanel != null)
			mediaImportViewMainPanel.displayDoneImportingMessage();
	}

	/**
	 * Displays a message stating that importing was cancelled.
	 */
	public void displayImportingCancelledMessage()
	{
		if(mediaImportViewMainPanel != null)
			mediaImportViewMainPanel.displayImportingCancelledMessage();
	}

	/**
	 * Repaints this panel and asks the Repainter to repaint immediately.
	 */
	public void repaintImmediately()
	{
		repaint();

		Repainter.repaintImmediately();
	}

	/**
	 * Returns the media import View main panel.  This is provided for DnD
	 * support.  Special processing must be done on the JList within this
	 * import panel.
	 */
	public MediaImportViewMainPanel getMediaImportViewMainPanel()
	{
		return mediaImportViewMainPanel;
	}

}
