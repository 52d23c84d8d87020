package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspaceProgressBar;
import com.talrabex.insight.server.Debug;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Components are placed by hand: doLayout puts the form scroller on top and the fixed-height
 * bottom panel directly under it.
 */
public class MediaImportViewPanel extends JPanel
{

	public MediaImportViewPanel(MediaImportView mediaImportView)
	{
		// Turn off the layout manager when constructing the components
		super(null);

		this.mediaImportView = mediaImportView;

		// Construct the form scroller
		formScroller = new JScrollPane();
		formScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		formScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// Add the various Panels
		mediaImportViewMainPanel = new MediaImportViewMainPanel(mediaImportView);
		formScroller.setViewportView(mediaImportViewMainPanel);
		bottomPanel = new MediaImportViewBottomPanel(mediaImportView);
		// Cancel stays disabled until processingStarted enables it.
		bottomPanel.setCancelButtonEnabled(false);

		add(formScroller);
		add(bottomPanel);

		setLayout(null);
	}

	public void positionComponents()
	{
	}



	/**
	 * Returns null if there is no main panel.
	 */
	protected Object[] getMediaFilesToProcess()
	{
		Object[] mediaFiles = null;
		if (mediaImportViewMainPanel != null)
			mediaFiles = mediaImportViewMainPanel.getMediaFilesToProcess();
		return mediaFiles;
	}


	/*
	 *	Override the setSize() method so we can reposition components
	 *	when the Panel is resized.
	 *
	 *	Param:		d	New size for the Panel.
	 */
	public void setSize(Dimension d)
	{
		super.setSize(d);

		positionComponents();
	}


	/**
	 * Method to override the doLayout() method so we can reposition components.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();

		// Setup upper/outer margins
		int x = insets.left;
		int y = insets.top;

		// Determine available dimensions
		int w = getWidth() - insets.left - insets.right;
		// The middle panel gets what is left after the bottom panel, but never less than
		// MIDDLE_PANEL_MIN_HEIGHT. If the panel is shorter than both together, the bottom panel is
		// pushed past the visible area.
		int h = getHeight() - insets.top - insets.bottom - MediaImportView.BOTTOM_PANEL_HEIGHT;
		if(h < MediaImportView.MIDDLE_PANEL_MIN_HEIGHT)
			h = MediaImportView.MIDDLE_PANEL_MIN_HEIGHT;

		// Position the middle panel
		formScroller.setBounds(x, y, w, h);
		// Lays out the viewport now so the main panel matches the new scroller bounds.
		formScroller.doLayout();

		// Position the bottom panel
		y += formScroller.getHeight();
		// Starts at the scroller's actual height, so the minimum-height clamp above also moves the
		// bottom panel down.
		bottomPanel.setBounds(x, y, w, MediaImportView.BOTTOM_PANEL_HEIGHT);

	}

	/**
	 * Sets up the progress bar, shows the message and forces a repaint before locking the main
	 * panel's buttons and swapping process for cancel.
	 */
	public void processingStarted(int start, int end)
	{
		MediaWorkspaceProgressBar pb = getProgressBar();
		if (pb != null)
		{
			pb.setProgressEnd(end);
			pb.setProgress(start);
			pb.setProgressVisible(true);
		}

		displayImportingMessage();
		repaintImmediately();

		// Disable this panel
		if (mediaImportViewMainPanel != null)
			mediaImportViewMainPanel.setAllButtonsEnabled(false);

		// disable the process button, enable the cancel button
		if (bottomPanel != null)
		{
			bottomPanel.setProcessButtonEnabled(false);
			bottomPanel.setCancelButtonEnabled(true);
		}
	}


	/**
	 * Restores the same button state as processingCancelled; only the message differs.
	 */
	public void processingFinished()
	{
		displayDoneImportingMessage();
		// enable this panel
		if (mediaImportViewMainPanel != null)
			mediaImportViewMainPanel.setAllButtonsEnabled(true);
		// enable the process button
		if (bottomPanel != null)
		{
			bottomPanel.setProcessButtonEnabled(true);
			bottomPanel.setCancelButtonEnabled(false);
		}
	}


	public void processingCancelled()
	{
		displayImportingCancelledMessage();
		
		// Enable this panel
		if (mediaImportViewMainPanel != null)
			mediaImportViewMainPanel.setAllButtonsEnabled(true);
			
		// Enable the process button
		if (bottomPanel != null)
		{
			bottomPanel.setProcessButtonEnabled(true);
			bottomPanel.setCancelButtonEnabled(false);
		}
	}



	/**
	 * May return null; every caller checks before use.
	 */
	protected MediaWorkspaceProgressBar getProgressBar()
	{
		MediaWorkspaceProgressBar pb = null;
		if (mediaImportViewMainPanel != null)
			pb = mediaImportViewMainPanel.progressBar;

		return pb;
	}


	public void displayImportingMessage()
	{
		if (mediaImportViewMainPanel != null)
			mediaImportViewMainPanel.displayImportingMessage();
	}

	public void displayDoneImportingMessage()
	{
		if (mediaImportViewMainPanel != null)
			mediaImportViewMainPanel.displayDoneImportingMessage();
	}


	public void displayImportingCancelledMessage()
	{
		if (mediaImportViewMainPanel != null)
			mediaImportViewMainPanel.displayImportingCancelledMessage();
	}


	public void repaintImmediately()
	{
		// repaint() only queues a paint request; Repainter.repaintImmediately is called right
		// after it.
		MediaImportViewPanel.this.repaint();
		Repainter.repaintImmediately();
	}


	public MediaImportViewMainPanel getMediaImportViewMainPanel()
	{
		return mediaImportViewMainPanel;
	}

	/**
	 * Print out <code>msg</code> to log files if in debug mode.
	 */
	public static void debugOut(String msg) {debugOut(msg, Debug.MEDIUM);}
	/**
	 * The class name prefix identifies these lines in the shared debug log; the one-argument form
	 * uses level 2.
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("MediaImportViewPanel: " + msg, debugLevel);
	}

	protected MediaImportView mediaImportView = null;
	protected JScrollPane formScroller;
	protected MediaImportViewBottomPanel bottomPanel;
	protected MediaImportViewMainPanel mediaImportViewMainPanel;	// middle panel
}
