package com.talrabex.insight.client;

import com.talrabex.insight.client.groupworkspace.GroupWorkspaceMenu;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ResultsControllerInterface;

import java.awt.Insets;
import java.awt.LayoutManager;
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
* The ResultsController adds ResultsProgressPanels to
* a panel that will scroll if there are too many ResultsProgressPanels to
* show at once.  It also handles setting addingResultsMessage if all results
* are retrieved, and listens to the stop button and tells the InsightSmartClient
* to stop if the stop button was clicked on.
*/
public class ResultsController
		extends JPanel
		implements ActionListener, ResultsControllerInterface
{
	public static final String STOP_COMMAND = "stop-search";
	public static final int SPACING = 5;

	protected Vector groupInfos;
	protected String resultText;
	protected KeyString keyStringSingular;
	protected KeyString keyStringPlural;

	protected InsightSmartClient isc = null;

	protected Vector rpPanels;
	protected VerticalScroller vScroller;

	protected JButton stopButton;

	protected int preferredHeight = 0;

	protected boolean messageMode = false;
	protected JLabel messageLabel = null;

	protected int rpPanelsComplete = 0;
	private Object lockObject = new Object();

	/**
	* Constructs a results controller without a search category label
	* @param groupInfos - A Vector of GroupInformation objects from which
	* the results panels will be built
	*/
	public ResultsController(Vector groupInfos, KeyString keyStringSingular, KeyString keyStringPlural)
	{
		this(groupInfos, null, false, keyStringSingular, keyStringPlural);
	}

	public ResultsController(Vector groupInfos, String resultText)
	{
		this(groupInfos, resultText, false, null, null);
	}

	/**
	* Constructs a ResultsController with a search category label
	* @param groupInfos - A Vector of GroupInformation objects from which
	* the results panels will be built
	* @param resultText - the label of the resultText of the search category
	*/
	public ResultsController(Vector groupInfos, String resultText, boolean showBorder)
	{
		this(groupInfos, resultText, showBorder, null, null);
	}

	public ResultsController(Vector groupInfos,
			String resultText, boolean showBorder, KeyString keyStringSingular, KeyString keyStringPlural)
	{
		// With no layout manager, doLayout places every child by hand and nothing gets a size
		// unless it is set explicitly.
		super((LayoutManager) null);

		this.setOpaque(false);

		this.groupInfos = groupInfos;
		this.resultText = resultText;
		this.keyStringSingular = keyStringSingular;
		this.keyStringPlural = keyStringPlural;

		int vGap = 0;
		vScroller = new VerticalScroller(vGap);

		// There is exactly one ResultsProgressPanel per GroupInformation, in the same order.
		// resultsDownloaded compares its count against this size.
		rpPanels = new Vector(groupInfos.size());

		// build the ResultsProgressPanels and add them to the scroller.
		for (int i = 0; i < groupInfos.size(); i++)
		{
			ResultsProgressPanel rpp =
					new ResultsProgressPanel(this, (GroupInformation) groupInfos.elementAt(i));
			vScroller.addComponent(rpp);
			rpPanels.addElement(rpp);

			// For three groups the height is 50 * 3 = 150 plus SPACING 5 = 155, before the button
			// and insets. With vGap 0 the else branch adds nothing. With no groups, SPACING is
			// never added.
			preferredHeight += ResultsProgressPanel.PREFERRED_HEIGHT;
			if (i == (groupInfos.size() - 1))
			{
				preferredHeight += SPACING;
			}
			else
			{
				preferredHeight += vGap;
			}
		}

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			stopButton =
					GroupWorkspaceMenu.createSmallSubMenuButton(
					new ResourceBundleString[] {new KeyString("T_STOP_LC")},
					STOP_COMMAND,
					null,
					this);
		}
		else
		{
			stopButton =
					GroupWorkspaceMenu.createSmallSubMenuButton("stop",
					STOP_COMMAND,
					null,
					this);
		}
		// This uses whatever height the button has right now. A button that has not been sized yet
		// adds 0.
		preferredHeight += stopButton.getHeight();

		if (showBorder == true)
		{
			this.setBorder(new CompoundBorder(
					new MatteBorder(2, 2, 2, 2, CollectionConfiguration.BACKGROUND_COLOR),
					new EmptyBorder(2, 2, 2, 2)));
		}

		// The insets are read after the border is set, so with showBorder the 2px matte plus 2px
		// empty border add 4 + 4 = 8. Without a border they add 0.
		preferredHeight += this.getInsets().top + this.getInsets().bottom;

		this.add(vScroller);
		this.add(stopButton);
	}

	/**
	* Arranges all components in this panel
	*/
	public void doLayout()
	{
		// In message mode only messageLabel is still a child. The progress panels, scroller and
		// stop button were removed and are not laid out.
		if (messageMode == true)
		{
			if (messageLabel != null)
			{
				messageLabel.setLocation(0, 0);
			}
		}
		else
		{
			Rectangle bounds = this.getBounds();
			Insets insets = this.getInsets();
			int rpWidth = bounds.width - insets.left - insets.right;
			// Each progress panel gets the full inner width at a fixed height and is laid out now,
			// because nothing else will lay it out.
			for (int i = 0; i < rpPanels.size(); i++)
			{
				ResultsProgressPanel rpp = (ResultsProgressPanel) rpPanels.elementAt(i);
				rpp.setSize(rpWidth, ResultsProgressPanel.PREFERRED_HEIGHT);
				rpp.doLayout();
			}

			// The scroller takes the inner height minus the stop button and SPACING, leaving a 5px
			// gap above the button.
			vScroller.setBounds(insets.left,
					insets.top,
					bounds.width - insets.left - insets.right,
					bounds.height - stopButton.getHeight() - SPACING
					- insets.top - insets.bottom);

			stopButton.setLocation(insets.left,
					bounds.height - stopButton.getHeight() - insets.bottom);

			// The stop button is 105px wide unless the panel is narrower, in which case it matches
			// the panel width.
			int buttonWidth = 105;
			if (buttonWidth > this.getWidth())
			{
				buttonWidth = this.getWidth();
			}

			stopButton.setSize(buttonWidth, stopButton.getHeight());
		}

		this.repaint();
	}

	/**
	* Returns the category label
	* @return the category label
	*/
	public String getResultText()
	{
		return resultText;
	}

	public KeyString getKeyStringSingular()
	{
		return this.keyStringSingular;
	}

	public KeyString getKeyStringPlural()
	{
		return this.keyStringPlural;
	}

	/**
	* Returns the calculated preferred height for this panel
	* @return The preferred height of this panel
	*/
	public int getPreferredHeight()
	{
		return preferredHeight;
	}

	/**
	* Sets a reference to the instance of the ISC performing the search
	* @param isc
	*/
	public void setISC(InsightSmartClient isc)
	{
		this.isc = isc;
	}

	/**
	* Returns a reference to all the ResultsProgressPanels that this
	* controller has
	* @return A Vector of ResultsProgressPanels
	*/
	public Vector getProgressListeners()
	{
		return rpPanels;
	}

	/**
	* Called by a ResultsProgressPanel when all
	* of its results have been loaded.  Used to watch when all results
	* have been loaded, and set an addingResultsMessage when this occurs.
	* @param rpp  the ResultsProgressPanel that has downloaded all of its results
	*/
	public void resultsDownloaded(ResultsProgressPanel rpp)
	{
		// Panels may report completion from different threads, so the counter is updated under a
		// lock. There is no per-panel tracking: a panel reporting twice counts twice.
		synchronized (lockObject)
		{
			rpPanelsComplete++;
			// Because the test is >=, every report after the last panel rebuilds the message
			// again.
			if (rpPanelsComplete >= rpPanels.size())
			{
				// The message is swapped in on the event thread, not under the lock.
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
	* Listens for clicks of the stopButton, and tells the InsightSmartClient
	* to stop retrieval if this occurs.
	*/
	public void actionPerformed(ActionEvent ae)
	{
		String command = ae.getActionCommand();

		// Before setISC is called, a stop click does nothing.
		if (command.equals(STOP_COMMAND) && isc != null)
		{
			isc.stopRetrieval();
		}
	}

	/**
	* Called by the InsightSmartClient once it has received all the
	* results from the Insight servers.  Changes this panel to show
	* the sorting results message.
	*/
	public void allResultsGathered()
	{
		debugOut("in allResultsGathered().");
		setSortingResultsMessage();
	}

	/**
	* Sets this ResultsController up to show addingResultsMessage
	* message.  It does this by removing all components from this
	* panel, adds addingResultsMessage in a label, then calls the
	* repaint method for this panel.
	*/
	public void setAddingResultsMessage()
	{
		// messageMode must be set before doLayout runs, or doLayout would try to size the panels
		// that are about to be removed. Nothing shown here switches back to the list.
		messageMode = true;
		this.removeAll();
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			messageLabel = this.createLabel(new KeyString("T_ASSEMBLING_RESULT"));
		}
		else
		{
			messageLabel = this.createLabel("Assembling results...");
		}
		this.add(messageLabel);
		this.doLayout();
		messageLabel.repaint();
		Repainter.repaintImmediately();
	}

	public void setSortingResultsMessage()
	{
		messageMode = true;
		this.removeAll();
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			messageLabel = this.createLabel(new KeyString("T_SORTING_RESULTS"));
		}
		else
		{
			messageLabel = this.createLabel("Sorting results...");
		}
		this.add(messageLabel);
		this.doLayout();
		messageLabel.repaint();
		Repainter.repaintImmediately();
	}

	public void setFormattingResultsMessage()
	{
		messageMode = true;
		this.removeAll();
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			messageLabel = this.createLabel(new KeyString("T_FORMATTING_RESULTS"));
		}
		else
		{
			messageLabel = this.createLabel("Formatting results...");
		}
		this.add(messageLabel);
		this.doLayout();
		messageLabel.repaint();
		Repainter.repaintImmediately();
	}
	
	/**
	 * The label is sized to its preferred size, since the null layout would otherwise leave it at
	 * 0x0 and invisible.
	 */
	protected JLabel createLabel(String text)
	{
		JLabel aLabel = new JLabel(text, SwingConstants.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		aLabel.setSize(aLabel.getPreferredSize());
		return aLabel;
	}
	
	protected JLabel createLabel(KeyString text)
	{
		ResourceBundleString[] rbs = {text};
		JLabel aLabel = new LocaleAwareJLabel(rbs, SwingConstants.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJLabel)aLabel).setFont("D_BUTTON_FONT");
		aLabel.setSize(aLabel.getPreferredSize());
		return aLabel;
	}

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("ResultsController: " + s, debugLevel);
	}
}
