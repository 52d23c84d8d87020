/*
 * Swing panel shown while search results download, holding one ResultsProgressPanel and an
 * optional stop button that it places by hand in doLayout. When the progress panel reports its
 * load complete through resultsDownloaded, the panel contents are replaced on the event thread by
 * an "assembling results" label. allResultsGathered and setFormattingResultsMessage swap in later
 * labels the same way. Once any label is shown, messageMode stays true and doLayout no longer
 * places the removed progress panel or button. The stop button is forwarded to the
 * InsightSmartClient given by setISC, and the progress panel reads the result text or singular and
 * plural key strings from here to name its results.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.MedeComponentFactory;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.VerticalScroller;
import com.talrabex.insight.client.pcm.PersonalCollectionsSearchView;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Manages what is displayed to the end user while search results are downloaded.
 */
public class ResultsController
	extends JPanel
	implements ActionListener, ResultsControllerInterface
{

	//~ Static fields/initializers
	// --------------------------------------------------------------------------
	public final static String STOP_COMMAND = "stop-search";
	public final static int SPACING = 5;
	/**
	 * Stop button size in pixels, applied in doLayout.
	 */
	public final static int STOP_BUTTON_HEIGHT = 15;
	public final static int STOP_BUTTON_WIDTH = 40;

	//~ Instance fields
	// --------------------------------------------------------------------------
	protected String resultText;
	protected KeyString keyStringSingular;
	protected KeyString keyStringPlural;
	/**
	 * Stays null until setISC; stop clicks are ignored while it is null.
	 */
	protected InsightSmartClient isc = null;
	protected VerticalScroller vScroller;
	protected JButton stopButton;
	protected int preferredHeight = 0;
	protected boolean messageMode = false;  // display just results message
	protected JLabel messageLabel = null;  // display just results message

	//~ Instance fields
	// --------------------------------------------------------------------------
	protected ResultsProgressPanel rpp = null;
	protected int rpPanelsComplete = 0;
	protected boolean showStopButton = true;
	/**
	 * Used only in resultsDownloaded.
	 */
	private Object lockObject = new Object();
	protected PersonalCollectionsSearchView searchView = null;

	/**
	 * Key-string form: no result text, no border, stop button shown.
	 */
	public ResultsController(PersonalCollectionsSearchView searchView, KeyString keyStringSingular, KeyString keyStringPlural)
	{
		this(searchView, null, false, keyStringSingular, keyStringPlural);
	}

	/**
	 * Text form: no key strings, no border, stop button shown.
	 */
	public ResultsController(PersonalCollectionsSearchView searchView, String resultText)
	{
		this(searchView, resultText, false, null, null);
	}

	public ResultsController(PersonalCollectionsSearchView searchView, String resultText, boolean showBorder, boolean showStopButton)
	{
		this(searchView, resultText, showBorder, null, null, showStopButton);
	}

	public ResultsController(PersonalCollectionsSearchView searchView, String resultText, boolean showBorder, KeyString keyStringSingular, KeyString keyStringPlural)
	{
		this(searchView, resultText, showBorder, keyStringSingular, keyStringPlural, true);
	}

	public ResultsController(PersonalCollectionsSearchView searchView, String resultText, boolean showBorder, KeyString keyStringSingular, KeyString keyStringPlural, boolean showStopButton)
	{
		//create the main panel with no layout manager, I'll lay it out in doLayout
		super(null);
		//save the search view, to get access to things like CollectionYMLParms
		this.searchView= searchView;

		//get rid of the JPanel's background
		setOpaque(false);
		this.resultText = resultText;
		this.keyStringSingular = keyStringSingular;
		this.keyStringPlural = keyStringPlural;
		this.showStopButton = showStopButton;

		//create the 1 required ResultsProgressPanel
		rpp = new ResultsProgressPanel(searchView, this);
		// The progress panel is added first and contributes its fixed height to the preferred
		// height.
		add(rpp);
		preferredHeight += rpp.PREFERRED_HEIGHT;

		//create stop button
		stopButton = MedeComponentFactory.createRolloverButton(MedeResources.SPEED_SEARCH_STOP, STOP_COMMAND, this, 0);

		if (showBorder)
		{
			setBorder(
				new CompoundBorder(
					new MatteBorder(2, 2, 2, 2, CollectionConfiguration.BACKGROUND_COLOR),
					new EmptyBorder(2, 2, 2, 2)));
		}

		// Must follow setBorder, because the insets come from the border: with the border, 2 matte
		// plus 2 empty gives 4 top and 4 bottom, so 200 + 8 = 208; without a border the insets add
		// nothing.
		preferredHeight += getInsets().top + getInsets().bottom;

		if (showStopButton)
		{
			add(stopButton);
		}
	}


	public void doLayout()
	{
		//do layout for the main panel
		if (!messageMode)
		{

			Rectangle bounds = getBounds();
			Insets insets = getInsets();

			//set the width of the RPPs
			int rpWidth = bounds.width - insets.left - insets.right;

			//first do layout for this panel
			rpp.setSize(rpWidth, rpp.PREFERRED_HEIGHT);
			rpp.doLayout();

			if (showStopButton)
			{
				//set the stop button's location
				stopButton.setSize(STOP_BUTTON_WIDTH, STOP_BUTTON_HEIGHT);
				// The button sits 100 pixels above the bottom inset: with height 208 and bottom
				// inset 4, y = 208 - 15 - 4 - 100 = 89.
				stopButton.setLocation(insets.left, bounds.height - stopButton.getHeight() - insets.bottom - 100);
			}
		}

		// Runs in message mode too, where nothing is repositioned.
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


	/**
	 * The lock covers only the scheduling; the label swap runs later on the event thread, and the
	 * panel argument is not used.
	 */
	public void resultsDownloaded(ResultsProgressPanel rpp)
	{
		synchronized (lockObject)
		{
			//a results panel is done; the message is swapped in on the event thread, not under the lock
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
		//the user hits the stop button
		String command = ae.getActionCommand();

		// Any other command, or a stop before setISC, does nothing.
		if (command.equals(STOP_COMMAND) && isc != null)
		{
			//stop any retrievals at the next chance of the ISC/Downloaders
			isc.stopRetrieval();
		}
	}


	/**
	 * Unlike resultsDownloaded, this swaps the label on the calling thread.
	 */
	public void allResultsGathered()
	{
		debugOut("in allResultsGathered().");
		setSortingResultsMessage();
	}


	/**
	 * removeAll drops the progress panel and stop button for good; the label keeps its own size at
	 * the panel origin, because doLayout skips placement in message mode.
	 */
	public void setAddingResultsMessage()
	{
		messageMode = true;
		removeAll();
		messageLabel = createLabel(MedeResources.SPEED_SEARCH_ASSEMBLING_RESULTS);
		add(messageLabel);
		doLayout();
		messageLabel.repaint();
		Repainter.repaintImmediately();


	}


	/**
	 * Same sequence as setAddingResultsMessage; each call replaces the label shown before.
	 */
	public void setSortingResultsMessage()
	{
		messageMode = true;
		removeAll();
		messageLabel = createLabel(MedeResources.SPEED_SEARCH_SORTING_RESULTS);
		add(messageLabel);
		doLayout();
		messageLabel.repaint();
		Repainter.repaintImmediately();
	}


	public void setFormattingResultsMessage()
	{
		messageMode = true;
		removeAll();
		messageLabel = createLabel(MedeResources.SPEED_SEARCH_FORMATTING_RESULTS);
		add(messageLabel);
		doLayout();
		messageLabel.repaint();
		Repainter.repaintImmediately();
	}


	/**
	 * With no layout manager a component shows only with a nonzero size, so the label is sized to
	 * its preferred size here.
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


	/**
	 * The text is resolved through LocaleAwareJLabel, and the font is given by name rather than as
	 * a Font.
	 */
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


	public ResultsProgressPanel getResultsProgressPanel()
	{
		return rpp;
	}

	/** Writes a debug message. */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/** Writes a debug message at the given level. */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("ResultsController: " + s, level);
	}

}
