package com.talrabex.insight.client;

import com.talrabex.insight.client.groupworkspace.GroupWorkspaceMenu;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ResultsControllerInterface;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * <code>ResultsController</code> is a single instance of a progress panel for search results. These panels are
 * normally found stacked on the top of the search window. Each panel contains information about a single data source
 * currently being searched. There is a stop button to interrupt the search.
 */
public class ResultsController extends JPanel implements ActionListener, ResultsControllerInterface
{
	/**
	 * Stop command, used by the stop search button.
	 */
	public static final String STOP_COMMAND = "stop-search";

	/** Spacing between the progress panels and the stop button. */
	public static final int SPACING = 5;

	/** GroupInformation representing top collections to be searched, one per progress panel. */
	protected Vector groupInfos;

	/** Resource values will be inserted into this message. Used for non-resource-bundle mode. */
	protected String resultText;

	/** KeyStrings for singular form of results. Used for resource-bundle mode. */
	protected KeyString keyStringSingular;

	/** KeyStrings for plural form of results. Used for resource-bundle mode. */
	protected KeyString keyStringPlural;

	/** Allows the stop button to interrupt the search. */
	protected InsightSmartClient isc = null;

	/** ResultProgressPanels, one for each group information. */
	protected Vector rpPanels;

	/** ResultProgressPanels are stacked in this. */
	protected VerticalScroller vScroller;

	/** Stops the search. */
	protected JButton stopButton;

	/** Cached preferred height. */
	protected int preferredHeight = 0;

	/** If true, progress panels are removed and a message is shown instead. */
	protected boolean messageMode = false;

	/** The message to show if messageMode is true. */
	protected JLabel messageLabel = null;

	/** The number of the rpPanels that have completed. */
	protected int rpPanelsComplete = 0;

	/** Synchronization object to protect rpPanelsComplete. */
	private Object lockObject = new Object();

	/**
	 * Constructs a ResultController with no border.
	 *
	 * @param groupInfos Information about the data sources to be searched.
	 * @param keyStringSingular KeyString to use for singular results, used with resource bundle. Must also be sent
	 * in plural form.
	 * @param keyStringPlural KeyString to use for plural results, used with resource bundle. Must also be sent in
	 * singular form.
	 */
	public ResultsController(Vector groupInfos, KeyString keyStringSingular, KeyString keyStringPlural)
	{
		this(groupInfos, null, false, keyStringSingular, keyStringPlural);
	}

	/**
	 * Constructs a ResultController with no border.
	 *
	 * @param groupInfos Information about the data sources to be searched.
	 * @param resultText Resource values will be inserted into this message. Used for non-resource-bundle mode.
	 */
	public ResultsController(Vector groupInfos, String resultText)
	{
		this(groupInfos, resultText, false, null, null);
	}

	/**
	 * Constructs a ResultController with the desired border.
	 *
	 * @param groupInfos Information about the data sources to be searched.
	 * @param resultText Resource values will be inserted into this message. Used for non-resource-bundle mode.
	 * @param border If true, interior and exterior borders will be painted.
	 */
	public ResultsController(Vector groupInfos, String resultText, boolean border)
	{
		this(groupInfos, resultText, border, null, null);
	}

	/**
	 * Constructs a ResultController with the desired border.
	 *
	 * @param groupInfos Information about the data sources to be searched.
	 * @param resultText Resource values will be inserted into this message. Used for non-resource-bundle mode.
	 * @param border If true, interior and exterior borders will be painted.
	 * @param keyStringSingular KeyString to use for singular results, used with resource bundle. Must also be sent
	 * in plural form.
	 * @param keyStringPlural KeyString to use for plural results, used with resource bundle. Must also be sent in
	 * singular form.
	 */
	public ResultsController(Vector groupInfos, String resultText, boolean border, KeyString keyStringSingular, KeyString keyStringPlural)
	{
		// A null layout: every child is placed by hand in doLayout, so any new child needs a
		// position there too.
		super(null);

		setOpaque(false);

		this.groupInfos = groupInfos;
		this.resultText = resultText;		//results text
		this.keyStringSingular = keyStringSingular;
		this.keyStringPlural = keyStringPlural;

		// Passed to the scroller and also used in the height sum below, so changing it here
		// changes both.
		int componentSpacing = 0;

		vScroller = new VerticalScroller(componentSpacing);
		rpPanels = new Vector(groupInfos.size());

		//add a ResultProgessPanel for each group information
		for (int i = 0; i < groupInfos.size(); i++)
		{
			ResultsProgressPanel rpPanel = new ResultsProgressPanel(this, (GroupInformation) groupInfos.elementAt(i));
			vScroller.addComponent(rpPanel);
			rpPanels.addElement(rpPanel);
			// Preferred height adds 50 per panel, componentSpacing between panels and SPACING
			// after the last. With three groups: 3 * 50 + 0 + 0 + 5 = 155, before the button and
			// insets. With no groups nothing is added, not even SPACING.
			preferredHeight += ResultsProgressPanel.PREFERRED_HEIGHT;
			if (i == (groupInfos.size() - 1))
			{
				preferredHeight += SPACING;
			}
			else
			{
				preferredHeight += componentSpacing;
			}
		}

		//add a stop button
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			stopButton = GroupWorkspaceMenu.createSmallSubMenuButton(
				new ResourceBundleString[]{new KeyString("T_STOP_LC")}, STOP_COMMAND, null, this);
		}
		else
		{
			stopButton = GroupWorkspaceMenu.createSmallSubMenuButton("stop", STOP_COMMAND, null, this);
		}
		// Uses whatever height the button has straight after creation.
		preferredHeight += stopButton.getHeight();

		//add exterior and interior borders
		if (border)
		{
			// Must stay before the insets are read below: with this border the top and bottom
			// insets are 2 + 2 each, adding 8 to the preferred height; without it they add 0.
			setBorder(new CompoundBorder(new MatteBorder(2, 2, 2, 2, CollectionConfiguration.BACKGROUND_COLOR), new EmptyBorder(2, 2, 2, 2)));
		}

		//add the top/bottom insets to the preferred height
		preferredHeight += getInsets().top + getInsets().bottom;

		add(vScroller);
		add(stopButton);
	}

	/**
	 * Lays out the progress panels and the stop button, or the message label in message mode.
	 */
	public void doLayout()
	{
		// In message mode the label is the only child and keeps the size createLabel gave it.
		if (messageMode)
		{
			if (messageLabel != null)
			{
				messageLabel.setLocation(0, 0);
			}
		}
		else
		{
			// The scroller gets the height left after the button, SPACING and the insets. For
			// example, a 155 px panel with a 20 px button and no border leaves 155 - 20 - 5 = 130
			// px.
			Rectangle myBounds = getBounds();
			Insets myInsets = getInsets();
			int clientWidth = myBounds.width - myInsets.left - myInsets.right;

			//when the window is resized, size the progress panels
			for (int i = 0; i < rpPanels.size(); i++)
			{
				// Panels are sized to the client width and the fixed 50 px height, and their own
				// doLayout places labels against that width.
				ResultsProgressPanel rpPanel = (ResultsProgressPanel) rpPanels.elementAt(i);
				rpPanel.setSize(clientWidth, ResultsProgressPanel.PREFERRED_HEIGHT);
				rpPanel.doLayout();
			}

			//make the vertical scroller to fill all the room above the stop button
			vScroller.setBounds(myInsets.left, myInsets.top, myBounds.width - myInsets.left - myInsets.right, myBounds.height - stopButton.getHeight() - SPACING - myInsets.top - myInsets.bottom);

			//place the stop button
			stopButton.setLocation(myInsets.left, myBounds.height - stopButton.getHeight() - myInsets.bottom);

			// The stop button is at most 105 px wide, or the panel's whole width, insets included,
			// when that is narrower.
			int buttonWidth = 105;
			if (buttonWidth > getWidth())
			{
				buttonWidth = getWidth();
			}
			stopButton.setSize(buttonWidth, stopButton.getHeight());
		}
		repaint();
	}

	/**
	 * Returns the result text for non-resource bundle mode.
	 *
	 * @return The result text for non-resource bundle mode.
	 */
	public String getResultText()
	{
		return resultText;
	}

	/**
	 * Returns the singular form of the result text for resource bundle mode.
	 *
	 * @return The singular form of the result text for resource bundle mode.
	 */
	public KeyString getKeyStringSingular()
	{
		return keyStringSingular;
	}

	/**
	 * Returns the plural form of the result text for resource bundle mode.
	 *
	 * @return The plural form of the result text for resource bundle mode.
	 */
	public KeyString getKeyStringPlural()
	{
		return keyStringPlural;
	}

	/**
	 * Returns the preferred height.
	 *
	 * @return The preferred height
	 */
	public int getPreferredHeight()
	{
		return preferredHeight;
	}

	/**
	 * Sets the instance of InsightSmartClient so it can be canceled if necessary.
	 *
	 * @param isc The instance of InsightSmartClient so the stop button can cancel.
	 */
	public void setISC(InsightSmartClient isc)
	{
		this.isc = isc;
	}

	/**
	 * Returns all ResultsProgressPanels, which act as result progress listeners.
	 *
	 * @return All ResultsProgressPanels.
	 */
	public Vector getProgressListeners()
	{
		return rpPanels;
	}

	/**
	 * Called when a panel's search results have been downloaded. Once all panels
	 * are complete, the assembling message is shown.
	 *
	 * @param rpPanel The ResultsProgressPanel associated with the downloads.
	 */
	public void resultsDownloaded(ResultsProgressPanel rpPanel)
	{
		// The lock serializes the increment and the comparison, and the message is swapped in
		// on the event thread. Once the count reaches the number of panels, every further call shows
		// the assembling message again. With no panels the first call shows it.
		synchronized(lockObject)
		{
			rpPanelsComplete++;
			if (rpPanelsComplete >= rpPanels.size())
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
	}

	/**
	 * Call if the stop button is pressed.
	 *
	 * @param action The stop button was pressed.
	 */
	public void actionPerformed(ActionEvent action)
	{
		// Until setISC has been called the stop button does nothing.
		if (action.getActionCommand().equals(STOP_COMMAND) && isc != null)
		{
			isc.stopRetrieval();
		}
	}

	/**
	 * Called when all of the search results are gathered.
	 */
	public void allResultsGathered()
	{
		ResultsController.debugOut("in allResultsGathered().");
		setSortingResultsMessage();
	}

	// <editor-fold defaultstate="collapsed" desc="Display GUI Methods">
	/**
	 * Displays a message telling the user Insight is adding results.
	 */
	public void setAddingResultsMessage()
	{
		// The three message methods differ only in their text. removeAll discards the scroller and
		// stop button, so the panel then holds only the label, and doLayout only positions it.
		messageMode = true;
		removeAll();
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			messageLabel = createLabel(new KeyString("T_ASSEMBLING_RESULT"));
		} else {
			messageLabel = createLabel("Assembling results...");
		}
		add(messageLabel);
		// The null layout does not place the new label, so doLayout is called directly.
		doLayout();
		messageLabel.repaint();

		Repainter.repaintImmediately();
	}

	/**
	 * Displays a message telling the user Insight is sorting results.
	 */
	public void setSortingResultsMessage()
	{
		messageMode = true;
		removeAll();
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			messageLabel = createLabel(new KeyString("T_SORTING_RESULTS"));
		}
		else
		{
			messageLabel = createLabel("Sorting results...");
		}
		add(messageLabel);
		doLayout();
		messageLabel.repaint();

		Repainter.repaintImmediately();
	}

	/**
	 * Displays a message telling the user Insight is formatting results.
	 */
	public void setFormattingResultsMessage()
	{
		messageMode = true;
		removeAll();
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			messageLabel = createLabel(new KeyString("T_FORMATTING_RESULTS"));
		}
		else
		{
			messageLabel = createLabel("Formatting results...");
		}
		add(messageLabel);
		doLayout();
		messageLabel.repaint();

		Repainter.repaintImmediately();
	}

	/**
	 * This method is backwards compatible. It is only called if USE_RESOURCE_BUNDLE is turned off.
	 *
	 * Creates a stylized label with the supplied label.
	 *
	 * @param label The label to be set in the label.
	 *
	 * @return A stylized label with the supplied label.
	 */
	protected JLabel createLabel(String label)
	{
		JLabel tempLabel = new JLabel(label, SwingConstants.LEFT);
		tempLabel.setOpaque(false);
		tempLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		tempLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		// Sized to its preferred size here because the null-layout parent never sizes it.
		tempLabel.setSize(tempLabel.getPreferredSize());
		return tempLabel;
	}

	/**
	 * This method is used when USE_RESOURCE_BUNDLE is true.
	 *
	 * Creates a stylized label with the supplied label.
	 *
	 * @param label The label to be set in the label.
	 *
	 * @return A stylized label with the supplied label.
	 */
	protected JLabel createLabel(KeyString label)
	{
		JLabel tempLabel;
		ResourceBundleString[] keys = new ResourceBundleString[1];
		keys[0] = label;
		tempLabel = new LocaleAwareJLabel(keys, SwingConstants.LEFT);
		tempLabel.setOpaque(false);
		tempLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJLabel)tempLabel).setFont("D_BUTTON_FONT");
		// As in the String form, but the text and font come from resource keys.
		tempLabel.setSize(tempLabel.getPreferredSize());

		return tempLabel;
	}

	/**
	 * Prints debug messages at debug level 2.
	 *
	 * @param message The message to output.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 * Prints debug messages at the given debug level.
	 *
	 * @param message The message to output.
	 * @param atLevel The debug level of this message.
	 */
	public static void debugOut(String message, int atLevel)
	{
		Debug.debugOut("ResultsController: " + message, atLevel);
	}
	// </editor-fold>
}
