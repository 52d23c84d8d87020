package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.Repainter;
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
 * This panel creates and manages a ResultsProgressPanel and an optional stop button.
 */
public class ResultsController
	extends JPanel
	implements ActionListener, ResultsControllerInterface
{
	/** The action command for stopping the search */
	public static final String STOP_COMMAND = "stop-search";

	/** Spacing for the edges of the panel and for the height of the message */
	public static final int SPACING = 5;

	/** Standard height for the "STOP SEARCH" button */
	public static final int STOP_BUTTON_HEIGHT = 15;

	/** Standard Width for the "STOP SEARCH" button */
	public static final int STOP_BUTTON_WIDTH = 40;


	// **** Class Fields *********************************************************************** //

	/** Used for reporting the results found */
	protected String resultText;

	/** Used for reporting the results found */
	protected KeyString keyStringSingular;

	/** Used for reporting the results found */
	protected KeyString keyStringPlural;

	/** The ISC to use for this controller */
	protected InsightSmartClient isc = null;

	/**  The component to scroll the visual RoPs */
	protected VerticalScroller vScroller;

	/** The button that stops the search */
	protected JButton stopButton;

	/** Keeps track of the preferred height for the whole component */
	protected int preferredHeight = 0;

	/** The mode being used to display a message instead of a rp */
	protected boolean messageMode = false;

	/** The label if a message is being displayed */
	protected JLabel messageLabel = null;

	/** The ResultsProgressPanel created by this ResultsController */
	protected ResultsProgressPanel rpp = null;

	/** Keeps track of the ChannelProgress components that are done */
	protected int rpPanelsComplete = 0;

	/** Used to determine if we should show the STOP BUTTON or not */
	protected boolean showStopButton = true;

    /**
     * Guards the switch to the assembling message in resultsDownloaded; no other method here takes
     * this lock.
     */
    private Object lockObject = new Object();

    /**
    * @param singular The singular report style description.
    * @param plural The plural report style description.
    */
	public ResultsController(KeyString singular, KeyString plural)
	{
		// Delegates with a null result text and no border, so the count message relies on the key
		// strings alone.
		this(null, false, singular, plural);
	}

	/**
	 * Use this method only if you want to have hard-coded language in your server class
	 */
	public ResultsController(String result)
	{
		// Null key strings mean the controller relies on the plain result text; the stop button is
		// still shown.
		this (result, false, null, null);
	}

	/**
	 * Use this method only if you want to have hard-coded language in your server class
	 */
	public ResultsController(String result, boolean showBorder, boolean showStopButton)
	{
		this(result, showBorder, null, null, showStopButton);
	}

	/**
	 * Creates a controller that shows the stop button.
	 */
	public ResultsController(String result, boolean showBorder, KeyString singular,
							 KeyString plural)
	{
		this(result, showBorder, singular, plural, true);
	}

	/**
	 * Creates a controller with the given result text, report style descriptions, border
	 * and stop button settings.
	 */
	public ResultsController(String result, boolean showBorder, KeyString singular,
							 KeyString plural, boolean showStopButton)
	{
		// A null layout manager means every child position comes from doLayout here, not from
		// Swing.
		super(null);
		setOpaque(false);

		this.resultText = result; 
		this.keyStringSingular = singular;
		this.keyStringPlural = plural; 
		this.showStopButton = showStopButton;

		// The progress panel is created before the stop button and always added, whether or not
		// the button is shown.
		rpp = new ResultsProgressPanel(this);
		add(rpp);
		preferredHeight += ResultsProgressPanel.PREFERRED_HEIGHT;

		//Make the Stop Button
		stopButton = MedeComponentFactory.createRolloverButton(
				MedeResources.SPEED_SEARCH_STOP, STOP_COMMAND, this, 0);

		// The border is set before the insets are read below, so a 2 pixel matte plus 2 pixel
		// empty border adds 8 to the preferred height.
		if(showBorder){
			setBorder(new CompoundBorder(
						new MatteBorder(2, 2, 2, 2, CollectionConfiguration.BACKGROUND_COLOR),
						new EmptyBorder(2, 2, 2, 2)));
		}
		// With no border the insets are zero and the preferred height stays at the progress panel
		// height of 200.
		preferredHeight += getInsets().top + getInsets().bottom;

		//add the stop button if we're showing it
		if(showStopButton){
			// The button is always created and acts as an action source, but it is only added as a
			// child when showStopButton is true.
			add(stopButton);
		}
	}


	// **** Methods Required By Swing ********************************************************** //
	/**
	 * Layout all component's Bounds.
	 */
	public void doLayout()
	{
		//messageMode lays out nothing; the message label keeps its own bounds
		if(!messageMode){
			// Only the width is derived from the bounds; the progress panel always gets its fixed
			// preferred height.
			Rectangle bounds = getBounds();
			Insets insets = getInsets();
			int width = bounds.width - insets.left - insets.right;

			//set the bounds for the ResultsProgressPanel
			rpp.setSize(width, ResultsProgressPanel.PREFERRED_HEIGHT);
			rpp.doLayout();

			// set the stopButton location
			if(showStopButton){
				stopButton.setSize(STOP_BUTTON_WIDTH, STOP_BUTTON_HEIGHT);
				// The button sits 100 pixels above the bottom inset, not flush with the bottom
				// edge.
				stopButton.setLocation(insets.left,
									   (bounds.height - stopButton.getHeight() - insets.bottom - 100));
			}
		}
		repaint();
	}

	/** Return the result text for the searcher this RC represents */
	public String getResultText()
	{
		return resultText;
	}

	/**
	 * Get the singular report style description for this ResultsController.
	 */
	public KeyString getKeyStringSingular()
	{
		return keyStringSingular;
	}

	/**
	 * Get the plural report style description for this ResultsController.
	 */
	public KeyString getKeyStringPlural()
	{
		return keyStringPlural;
	}

	/**
	 * Returns the HEIGHT that this component needs to be able to fit everything without
	 * clipping.
	 */
	public int getPreferredHeight()
	{
		return preferredHeight;
	}

	public void setISC(InsightSmartClient isc)
	{
		this.isc = isc;
	}

	/**
	 * Callback when the results have been completely downloaded into the RP
	 */
	public void resultsDownloaded(ResultsProgressPanel rpp){
    	// Message switching from download callbacks is serialized on the private lock.
    	synchronized (lockObject) {
    		//switch the display to a please wait message, on the event thread and not under the lock
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				setAddingResultsMessage();
    			}
    		});
    	}
	}

	// **** Callbacks ************************************************************************** //
	/** Take action on a GUI event */
	public void actionPerformed(ActionEvent evt)
	{
		//Got a stop request
		if(evt.getActionCommand().equals(STOP_COMMAND)){
			// A stop request before setISC has been called is ignored.
			if(isc != null){
				isc.stopRetrieval();
			}
		}
	}

	// **** Public Methods ************************************************************************ //
	/**
	 * This is useful in the case that the isc was null when we got the call back
	 * from resultsManager
	 **/
	public void allResultsGathered()
	{
		// Logged at level 2, the level debugOut uses by default.
		debugOut("in allResultsGathered().");

		//switch the display to a please wait message
		setSortingResultsMessage();
	}

	/**
	 * Sets the ResultsController into a mode to display a "Adding Results" message instead
	 * of a ResultsProgressPanel
	 **/
	public void setAddingResultsMessage()
	{
		// Setting message mode first stops doLayout from positioning the progress panel and
		// button, which removeAll has just detached.
		messageMode = true;

		//remove components
		removeAll();

		//make and add the new label
		messageLabel = createLabel(MedeResources.SPEED_SEARCH_ASSEMBLING_RESULTS);
		add(messageLabel);
		// The label keeps the bounds createLabel gave it at (0, 0), since doLayout lays out
		// nothing in message mode.
		doLayout();

		messageLabel.repaint();
		// Forces an immediate paint so the message shows before any long work that follows on this
		// thread.
		Repainter.repaintImmediately();
	}

	/**
	 * Sets the ResultsController into a mode to display a "Sorting Results" message instead
	 * of a ResultsProgressPanel
	 **/
	public void setSortingResultsMessage()
	{
		messageMode = true;

		//remove components
		removeAll();

		//make and add the new label
		messageLabel = createLabel(MedeResources.SPEED_SEARCH_SORTING_RESULTS);
		add(messageLabel);
		doLayout();

		messageLabel.repaint();
		Repainter.repaintImmediately();
	}

	/**
	 * Sets the ResultsController into a mode to display a "Formatting Results" message instead
	 * of a ResultsProgressPanel
	 **/
	public void setFormattingResultsMessage()
	{
		messageMode = true;

		//remove components
		removeAll();

		//make and add the new label
		messageLabel = createLabel(MedeResources.SPEED_SEARCH_FORMATTING_RESULTS);
		add(messageLabel);
		doLayout();

		messageLabel.repaint();
		Repainter.repaintImmediately();
	}

	/**
	 * Factory method for creating the standard JLabel instance for this
	 * object.
	 **/
	protected JLabel createLabel(String message)
	{

		JLabel toReturn = new JLabel(message, JLabel.LEFT);
		toReturn.setOpaque(false);
		toReturn.setForeground(CollectionConfiguration.TEXT_COLOR);
		toReturn.setFont(CollectionConfiguration.BUTTON_FONT);
		// Sized to its preferred size because the null layout will never size it.
		toReturn.setSize(toReturn.getPreferredSize());

		return toReturn;
	}

	/**
	 * Factory method for creating the standard locale aware JLabel instance for this
	 * object.
	 **/
	protected JLabel createLabel(KeyString message)
	{

		// LocaleAwareJLabel takes an array of bundle strings, so the single key is wrapped.
		ResourceBundleString messageBundle[] = {message};

		JLabel toReturn = new LocaleAwareJLabel(messageBundle, JLabel.LEFT);
		toReturn.setOpaque(false);
		toReturn.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJLabel)toReturn).setFont("D_BUTTON_FONT");
		toReturn.setSize(toReturn.getPreferredSize());

		return toReturn;
	}

	/**
	 * Get this RC's progress panel
	 **/
	public ResultsProgressPanel getResultsProgressPanel()
	{
		return this.rpp;
	}

	/**
	 * Debug Printing method to write if the Debug level is >= LOW.
	 *
	 * @param msg to print message.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Debug Printing method to write according to the level passed.
	 *
	 * @param msg to print message.
	 * @param level if Debug.level is >= level the msg will be shown.
	 */
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("ResultsController: " + msg, level);
	}
}
