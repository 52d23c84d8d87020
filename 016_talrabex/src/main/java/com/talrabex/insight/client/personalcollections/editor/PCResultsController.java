/*
 * Shows search progress for personal-collection results in a null-layout panel, first as a
 * PCResultsProgressPanel with an optional stop button. The stop button, once setISC has supplied a
 * client, asks that client to stop retrieval. When the progress panel reports that downloading is
 * complete, resultsDownloaded posts a switch to an "assembling" message onto the event thread;
 * allResultsGathered switches to a "sorting" message. Each message setter removes every child and
 * sets messageMode, which nothing in this class clears, so from then on doLayout no longer
 * positions the progress panel or the button.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.VerticalScroller;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ResultsControllerInterface;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Shows the search progress panel, a stop button and status messages for personal collection results.
 *
 */
public class PCResultsController extends JPanel
	implements ActionListener, ResultsControllerInterface
{
	// result controller
	public static final String STOP_COMMAND = "stop-search";
	/**
	 * Fixed stop-button size in pixels, applied in doLayout because the panel has no layout
	 * manager.
	 */
	public static final int SPACING = 5;
	public static final int STOP_BUTTON_HEIGHT = 15;
	public static final int STOP_BUTTON_WIDTH = 40;

	// This is the text describing the result, it is singular, plural is found by adding s
	protected String resultText;
	/**
	 * Key strings are only stored and returned here, for callers that build locale-aware labels.
	 */
	protected KeyString keyStringSingular;
	protected KeyString keyStringPlural;

	/**
	 * Until setISC is called, pressing stop does nothing.
	 */
	protected InsightSmartClient isc = null;
	protected VerticalScroller vScroller;
	protected JButton stopButton;
	/**
	 * Built up in the constructor: the progress panel's 200 plus the border insets. With a border,
	 * the matte 2 and the empty 2 give 4 per side, so the total is 200+8=208.
	 */
	protected int preferredHeight = 0;
	protected boolean messageMode = false; // if true, there will be a message displayed rather than progress panels
	protected JLabel messageLabel = null;
	protected PCResultsProgressPanel rpp = null;
	protected int rpPanelsComplete = 0; // progress panels that are finished

	protected boolean showStopButton = true;

	/**
	 * Monitor for resultsDownloaded when several progress panels report in.
	 */
	private Object lockObject = new Object();

	public PCResultsController(KeyString keyStringSingular, KeyString keyStringPlural)
	{
		// Key-string form: the result text is null, there is no border, and the stop button is
		// shown.
		this(null, false, keyStringSingular, keyStringPlural);
	}

	public PCResultsController(String resultText)
	{
		this(resultText, false, null, null);
	}

	public PCResultsController(String resultText, boolean showStopButton)
	{
		this(resultText, false, null, null, showStopButton);
	}

	public PCResultsController(String resultText, boolean showBorder, boolean showStopButton)
	{
		this(resultText, showBorder, null, null, showStopButton);
	}

	public PCResultsController(String resultText, boolean showBorder, KeyString keyStringSingular,
		KeyString keyStringPlural)
	{
		this(resultText, showBorder, keyStringSingular, keyStringPlural, true);
	}

	public PCResultsController(String resultText, boolean showBorder, KeyString keyStringSingular,
		KeyString keyStringPlural, boolean showStopButton)
	{
		// A null layout means doLayout places every child by hand.
		super(null);

		setOpaque(false);

		this.resultText = resultText;
		this.keyStringSingular = keyStringSingular;
		this.keyStringPlural = keyStringPlural;
		this.showStopButton = showStopButton;

		// The back-reference lets the progress panel call resultsDownloaded and read the result
		// text.
		rpp = new PCResultsProgressPanel(this);
		add(rpp);
		preferredHeight += PCResultsProgressPanel.PREFERRED_HEIGHT;

		String stopText = InsightResourceBundleManager.getInstance().getResourceString("T_STOP", null, null,
			"stop");
		// The button is always created but added only when showStopButton is true.
		stopButton = SimpleComponent.createRolloverButton(stopText, STOP_COMMAND, this, 0);

		if (showBorder)
		{
			setBorder(new CompoundBorder(new MatteBorder(2, 2, 2, 2, CollectionConfiguration.BACKGROUND_COLOR),
				new EmptyBorder(2, 2, 2, 2)));
		}

		// Must follow setBorder, since the insets come from the border just set.
		preferredHeight += getInsets().top + getInsets().bottom;

		if (showStopButton)
		{
			add(stopButton);
		}
	}

	public void doLayout()
	{
		// In message mode the children have been replaced, so only a repaint happens. The label
		// keeps the size that createLabel gave it, at its default position.
		if (!messageMode)
		{
			Rectangle bounds = getBounds();
			Insets insets = getInsets();
			// The progress panel fills the inner width at its fixed height. Its location is not
			// set here.
			int rpWidth = bounds.width - insets.left - insets.right;
			rpp.setSize(rpWidth, PCResultsProgressPanel.PREFERRED_HEIGHT);
			rpp.doLayout();

			if (showStopButton)
			{
				stopButton.setSize(STOP_BUTTON_WIDTH, STOP_BUTTON_HEIGHT);
				// Example: height 208 with a bottom inset of 4 puts the button at y = 208-15-4-100
				// = 89.
				stopButton.setLocation(insets.left, bounds.height - stopButton.getHeight() - insets.bottom -
					100);
			}
		}

		repaint();
	}

	public String getResultText()
	{
		return resultText;
	}

	public KeyString getKeyStringSingular()
	{
		return keyStringSingular;
	}

	public KeyString getKeyStringPlural()
	{
		return keyStringPlural;
	}

	public int getPreferredHeight()
	{
		return preferredHeight;
	}

	public void setISC(InsightSmartClient isc)
	{
		this.isc = isc;
	}

	public void resultsDownloaded(PCResultsProgressPanel rpp)
	{
		// Serializes the switch to the assembling message when several progress panels report
		// completion; the message is swapped in on the event thread, not under the lock.
		synchronized (lockObject)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					setAddingResultsMessage();
				}
			});
		}
	}

	public void actionPerformed(ActionEvent ae)
	{
		String command = ae.getActionCommand();
		debugOut(command);

		// Any other command, or stop before a client is set, is only logged.
		if (command.equals(STOP_COMMAND) && isc != null)
		{
			isc.stopRetrieval();
		}
	}

	public void allResultsGathered()
	{
		debugOut("in allResultsGathered().");
		setSortingResultsMessage();
	}

	public void setAddingResultsMessage()
	{
		// Removing every child drops the progress panel and the stop button; only the new message
		// label remains.
		messageMode = true;
		removeAll();
		messageLabel = createLabel(InsightResourceBundleManager.getInstance().getResourceString(
			"T_SPEED_SEARCH_ASSEMBLING_RESULTS", null, null, "Assembling results.."));
		add(messageLabel);
		doLayout();
		messageLabel.repaint();
		Repainter.repaintImmediately();
	}

	public void setSortingResultsMessage()
	{
		// Same swap as the assembling message, with the sorting text.
		messageMode = true;
		removeAll();
		messageLabel = createLabel(InsightResourceBundleManager.getInstance().getResourceString(
			"T_SPEED_SEARCH_SORTING_RESULTS", null, null, "Sorting results.."));
		add(messageLabel);
		doLayout();
		messageLabel.repaint();
		Repainter.repaintImmediately();
	}

	public void setFormattingResultsMessage()
	{
		// Same swap again, with the formatting text.
		messageMode = true;
		removeAll();
		messageLabel = createLabel(InsightResourceBundleManager.getInstance().getResourceString(
			"T_SPEED_SEARCH_FORMATTING_RESULTS", null, null, "Formatting results.."));
		add(messageLabel);
		doLayout();
		messageLabel.repaint();
		Repainter.repaintImmediately();
	}

	/**
	 * Sized to its preferred size because the null layout would otherwise leave it at zero size.
	 */
	protected JLabel createLabel(String text)
	{
		JLabel aLabel = new JLabel(text, JLabel.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		aLabel.setSize(aLabel.getPreferredSize());

		return aLabel;
	}

	protected JLabel createLabel(KeyString text)
	{
		// Wraps the key in a LocaleAwareJLabel, which takes its font by resource key instead of a
		// Font object.
		ResourceBundleString[] rbs = { text };
		JLabel aLabel = new LocaleAwareJLabel(rbs, JLabel.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJLabel)aLabel).setFont("D_BUTTON_FONT");
		aLabel.setSize(aLabel.getPreferredSize());

		return aLabel;
	}

	public PCResultsProgressPanel getResultsProgressPanel()
	{
		return rpp;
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
		// The prefix names ResultsController rather than this class.
		Debug.debugOut("ResultsController: " + msg, level);
	}

}
