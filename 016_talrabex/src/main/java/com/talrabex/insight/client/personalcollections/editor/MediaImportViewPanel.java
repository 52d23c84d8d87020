/*
 * Stacks the scrollable import form above a fixed-height bottom panel and relays the processing
 * lifecycle to both. processingStarted sets up and shows the progress bar, shows the importing
 * message, locks the form and swaps Process for Cancel. processingFinished and processingCancelled
 * show their own message and restore the controls. The same MediaImportView is passed to both
 * child panels and so receives their events.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspaceProgressBar;
import com.talrabex.insight.server.Debug;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MediaImportViewPanel extends JPanel
{
	public static void debugOut(String themsg){
		debugOut(themsg, 2);
	}

	public static void debugOut(String themsg, int priority){
		Debug.debugOut("MediaImportViewPanel: " + themsg, priority);
	}

	protected MediaImportView mediaImportView = null;
	protected JScrollPane formScroller;
	protected MediaImportViewBottomPanel bottomPanel;

	protected MediaImportViewMainPanel mediaImportViewMainPanel;

	public MediaImportViewPanel(MediaImportView mediaImportView)
	{
		super(null);
		this.mediaImportView = mediaImportView;

		formScroller = new JScrollPane();
		formScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		formScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// The view doubles as the main panel's MediaProcessingControlListener, so file drops on
		// the form reach it.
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

	protected Object[] getMediaFilesToProcess()
	{
		Object[] filesToProcess = null;

		if (mediaImportViewMainPanel != null)
		{
			filesToProcess = mediaImportViewMainPanel.getMediaFilesToProcess();
		}

		return filesToProcess;
	}

	public void setSize(Dimension d)
	{
		super.setSize(d);
		positionComponents();
	}

	public void doLayout()
	{
		Insets insets = getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		// The form area gets the height left above the bottom panel, but never less than
		// MIDDLE_PANEL_MIN_HEIGHT. On a shorter panel the bottom panel is pushed past the lower
		// edge.
		int spaceLeft = height - MediaImportView.BOTTOM_PANEL_HEIGHT;

		if (spaceLeft < MediaImportView.MIDDLE_PANEL_MIN_HEIGHT)
		{
			spaceLeft = MediaImportView.MIDDLE_PANEL_MIN_HEIGHT;
		}
		formScroller.setBounds(xPos, yPos, width, spaceLeft);
		// Lays out the scroller at once, so its viewport sizes the form to the new bounds.
		formScroller.doLayout();

		// Reads back the height set just above, so the bottom panel sits directly under the
		// scroller.
		yPos += formScroller.getHeight();
		bottomPanel.setBounds(xPos, yPos, width, MediaImportView.BOTTOM_PANEL_HEIGHT);
	}

    public void processingStarted(int currentProgress, int progressTotal)
	{
		MediaWorkspaceProgressBar progressBar = getProgressBar();

		if (progressBar != null)
		{
			// Sets the end before the current value, so the first progress value is shown against
			// the new total.
			progressBar.setProgressEnd(progressTotal);
			progressBar.setProgress(currentProgress);
			progressBar.setProgressVisible(true);
		}

		displayImportingMessage();
		repaintImmediately();

		if (mediaImportViewMainPanel != null)
		{
			mediaImportViewMainPanel.setAllButtonsEnabled(false);
		}

		if (bottomPanel != null)
		{
			bottomPanel.setProcessButtonEnabled(false);
			bottomPanel.setCancelButtonEnabled(true);
		}
	}

    /**
     * Shows the completion message, which also hides the bar, then unlocks the form, re-enables
     * Process and disables Cancel.
     */
    public void processingFinished()
	{
		displayDoneImportingMessage();
		if (mediaImportViewMainPanel != null)
		{
			mediaImportViewMainPanel.setAllButtonsEnabled(true);
		}

		if (bottomPanel != null)
		{
			bottomPanel.setProcessButtonEnabled(true);
			bottomPanel.setCancelButtonEnabled(false);
		}
	}

    public void processingCancelled()
	{
		displayImportingCancelledMessage();
		if (mediaImportViewMainPanel != null)
		{
			mediaImportViewMainPanel.setAllButtonsEnabled(true);
		}

		if (bottomPanel != null)
		{
			bottomPanel.setProcessButtonEnabled(true);
			bottomPanel.setCancelButtonEnabled(false);
		}
	}

	/**
	 * Reads the main panel's protected field directly, which is possible because both classes
	 * share a package. Returns null when there is no main panel.
	 */
	protected MediaWorkspaceProgressBar getProgressBar()
	{
		MediaWorkspaceProgressBar pb = null;

		if (mediaImportViewMainPanel != null)
		{
			pb = mediaImportViewMainPanel.progressBar;
		}

		return pb;
	}

	public void displayImportingMessage()
	{
		if (mediaImportViewMainPanel != null)
		{
			mediaImportViewMainPanel.displayImportingMessage();
		}
	}

	public void displayDoneImportingMessage()
	{
		if (mediaImportViewMainPanel != null)
		{
			mediaImportViewMainPanel.displayDoneImportingMessage();
		}
	}

	public void displayImportingCancelledMessage()
	{
		if (mediaImportViewMainPanel != null)
		{
			mediaImportViewMainPanel.displayImportingCancelledMessage();
		}
	}

	/**
	 * Schedules a normal repaint of this panel and also triggers Repainter's immediate repaint.
	 */
	public void repaintImmediately()
	{
		repaint();
		Repainter.repaintImmediately();
	}

	public MediaImportViewMainPanel getMediaImportViewMainPanel()
	{
		return mediaImportViewMainPanel;
	}

}
