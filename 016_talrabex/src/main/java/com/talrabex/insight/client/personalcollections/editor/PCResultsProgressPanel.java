/*
 * Reports one search's progress to a PCResultsController, as a contact-status label, a message
 * label and a thin bar inside a holder, stacked by hand in doLayout. Listener callbacks change the
 * texts and the bar width: serverContacted swaps the status label, setResultCounts fixes the bar's
 * end value, and setResultProgress scales the bar against it. resultLoadComplete hands control
 * back to the controller, which replaces this panel with a message.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the contact status, a progress message and a progress bar while results are loaded.
 */
public class PCResultsProgressPanel extends JPanel
	implements ResultsProgressListener
{
	/**
	 * The controller adds this height to its own preferred height.
	 */
	public static int PREFERRED_HEIGHT = 200;
	public static int PROGRESS_BAR_HEIGHT = 5;
	public static int SPACING = 10;

	protected PCResultsController rc;
	protected GroupInformation groupInfo;
	protected TrinityCollectionInfo info;
	protected JLabel name;
	protected JLabel contactStatus;
	protected JLabel message;
	protected JPanel progressHolder;
	protected JPanel progressBar;
	protected int lastProgress;
	/**
	 * Set by setResultCounts; setResultProgress divides by it.
	 */
	protected int progressEnd;
	protected boolean repaintImmediately = false;

	public PCResultsProgressPanel(PCResultsController rc)
	{
		super(null);
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		setOpaque(false);
		this.rc = rc;

		contactStatus = createLabel(InsightResourceBundleManager.getInstance().getResourceString(
			"T_SPEED_SEARCH_CONTACTING", null, null, "Contacting collection"));
		message = createLabel("");

		progressBar = new JPanel(null);
		progressBar.setOpaque(true);
		progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
		// Zero bounds keep the bar invisible until the first progress report.
		progressBar.setBounds(0, 0, 0, 0);

		progressHolder = new JPanel(null);
		progressHolder.setOpaque(false);
		progressHolder.add(progressBar);

		add(contactStatus);
		add(message);
		add(progressHolder);
	}

	public void setRepaintImmediately(boolean repaintImmediately)
	{
		this.repaintImmediately = repaintImmediately;
	}

	public void doLayout()
	{
		Rectangle bounds = getBounds();
		int startX = 0;
		int startY = 0;

		// Example with label height h: the status label sits at y=10, the message at 20+h, and the
		// bar holder at 30+2h with a height of 5.
		int yPos = startY + SPACING;
		contactStatus.setLocation(startX, yPos);

		yPos += contactStatus.getHeight() + SPACING;

		if (message != null)
		{
			message.setLocation(startX, yPos);
			// The message stretches to the panel's right edge, so longer texts are not cut off at
			// the label's first width.
			message.setSize(bounds.width - message.getX(), message.getHeight());
			yPos += message.getHeight() + SPACING;
			progressHolder.setBounds(message.getX(), message.getY() + message.getHeight() + SPACING,
				bounds.width - message.getX(), PROGRESS_BAR_HEIGHT);
		}
	}

	/**
	 * Resets the status and message texts and the bar so the panel can report a new search.
	 */
	public void clearProgress()
	{
		contactStatus.setText(InsightResourceBundleManager.getInstance().getResourceString(
			"T_SPEED_SEARCH_CONTACTING", null, null, "Contacting collection"));
		message.setText("");
		progressBar.setBounds(0, 0, 0, 0);
	}

	public void serverContacted(boolean successful)
	{
		// The status label is replaced by a new object, so both labels are removed and re-added,
		// and doLayout repositions the new label.
		remove(contactStatus);
		remove(message);

		if (successful)
		{
			contactStatus = createLabel(InsightResourceBundleManager.getInstance().getResourceString(
				"T_SPEED_SEARCH_CONTACTED", null, null, "Collection contacted"));
			message.setText(InsightResourceBundleManager.getInstance().getResourceString(
				"T_SPEED_SEARCH_SEARCHING_ELLIPSE", null, null, "Searching..."));
		}
		else
		{
			contactStatus = createLabel(InsightResourceBundleManager.getInstance().getResourceString(
				"T_SPEED_SEARCH_NOT_CONTACTED", null, null, "Collection not contacted"));
			message.setText(InsightResourceBundleManager.getInstance().getResourceString(
				"T_SPEED_SEARCH_NO_RESULTS_FOUND", null, null, "No results found."));
		}

		add(contactStatus);
		add(message);
		doLayout();
		repaint();
	}

	public void setResultCounts(int totalHitCount, int actualCount)
	{
		// The bar's end value is the actual count; the total hit count is not used here.
		progressEnd = actualCount;

		String loadingText = InsightResourceBundleManager.getInstance().getResourceString("T_SPEED_SEARCH_LOADING",
			null, null, "Loading");
		message.setText(loadingText + " " + actualCount + " " + rc.getResultText() +
			InsightUtilities.pluralize(actualCount) + ". ");
		message.repaint();
		repaint();
	}

	public void setResultProgress(int progress)
	{
		// Progress is treated as zero-based and clamped to the end value. Example: end 50, holder
		// 200 px wide, progress 24 gives 25/50*200 = 100 px; progress 60 clamps to 50, giving 200
		// px.
		lastProgress = progress + 1;
		if (lastProgress > progressEnd)
		{
			lastProgress = progressEnd;
		}

		// If setResultCounts was never called, the end value is 0: the clamp sets lastProgress to
		// 0, 0f/0 is NaN, and the cast yields a 0 px bar.
		int barWidth = (int)((float)lastProgress / progressEnd * progressHolder.getWidth());
		progressBar.setBounds(0, 0, barWidth, progressHolder.getHeight());
		repaint();

		if (repaintImmediately)
		{
			// Paints the bar at once with its own graphics, instead of waiting for the queued
			// repaint.
			progressBar.paint(progressBar.getGraphics());
		}
	}

	public void findingPage()
	{
		message.setText(InsightResourceBundleManager.getInstance().getResourceString(
			"T_SPEED_SEARCH_PROCESSING_RESULTS", null, null, "Processing results..."));
		message.repaint();
		repaint();
	}

	public void resultLoadComplete()
	{
		message.setText(InsightResourceBundleManager.getInstance().getResourceString(
			"T_SPEED_SEARCH_RESULTS_DOWNLOADED", null, null, "Results downloaded."));
		message.repaint();
		repaint();
		// The controller responds by replacing this panel with an "assembling" message on the
		// event thread.
		rc.resultsDownloaded(this);
	}

	public void resultLoadFailed()
	{
		// this happens when results stop in the middle
		String[] params = { new Integer(lastProgress).toString(), InsightUtilities.pluralize(lastProgress) };
		String interuptMessage = InsightResourceBundleManager.getInstance().getResourceString(
			"T_SPEED_SEARCH_RESULTS_DOWNLOAD_INTERUPTED", null, params, "Download interrupted, " +
			lastProgress + " result" + Insight.pluralize(lastProgress) + " received.");
		message.setText(interuptMessage);
		message.repaint();
		repaint();
	}

	public void repaint()
	{
		super.repaint();
	}

	public static JLabel createLabel(String text)
	{
		JLabel aLabel = new JLabel(text, JLabel.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		// The height is fixed to the menu height, which doLayout's vertical stacking relies on.
		aLabel.setSize(aLabel.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);

		return aLabel;
	}

	public static JLabel createLabel(ResourceBundleString text)
	{
		// Same styling, but the font and height come by resource key through LocaleAwareJLabel.
		JLabel aLabel = new LocaleAwareJLabel(new ResourceBundleString[] { text }, JLabel.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJLabel)aLabel).setFont("D_BUTTON_FONT");
		((LocaleAwareJLabel)aLabel).setSize(aLabel.getPreferredSize().width, "D_MENU_HEIGHT");

		return aLabel;
	}

	public GroupInformation getGroupInfo()
	{
		return groupInfo;
	}

	public void setGroupInfo(GroupInformation info)
	{
		groupInfo = info;
	}

	//========================================================================
	// 					DEBUGGING METHODS
	//========================================================================

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("ResultsProgressPanel: " + msg, level);
	}
}
