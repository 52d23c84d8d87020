/*
 * Shows how a search retrieval is going, and then its later stages, in one panel with no layout
 * manager. While the search runs, the panel holds a ResultsProgressPanel, which reports back
 * through resultsDownloaded, and an optional stop button. The button's STOP_COMMAND comes back to
 * actionPerformed here and stops the InsightSmartClient given by setISC. When results are
 * downloaded, gathered or formatted, the panel removes its children and shows a single status
 * label instead. The progress panel names the results from either a plain result text or a pair of
 * singular and plural key strings.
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
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 *  <b>Title: </b>ResultsController.java<br>
 */
public class ResultsController extends JPanel implements ActionListener, ResultsControllerInterface {

    public static void debugOut(String msg) { debugOut(msg, 2); }
    public static void debugOut(String msg, int level) { Debug.debugOut("ResultsController: " + msg, level); }

    /**
     * The action command given to the stop button and matched in actionPerformed, with this panel
     * as the button's listener.
     */
    public static final String STOP_COMMAND = "stop-search";
    public static final int SPACING = 5;
    public static final int STOP_BUTTON_HEIGHT = 15;
    public static final int STOP_BUTTON_WIDTH = 40;

    protected String resultText;
	protected KeyString keyStringSingular;
	protected KeyString keyStringPlural;
    protected InsightSmartClient isc = null;

    protected VerticalScroller vScroller;
    protected JButton stopButton;

    /**
     * Built up by the constructor as the progress panel height plus the top and bottom insets.
     * With the border on, the matte and empty borders give 4 pixels on each side, so the height is
     * 200 + 4 + 4 = 208. Without the border it is 200.
     */
    protected int preferredHeight = 0;

    /**
     * Turns true once a status message replaces the progress panel. Nothing in this class sets it
     * back, so from then on doLayout stops placing the panel and the button.
     */
    protected boolean messageMode = false;
    protected JLabel messageLabel = null;

    protected ResultsProgressPanel rpp = null;
    protected int rpPanelsComplete = 0;

    protected boolean showStopButton = true;
    /**
     * Guards resultsDownloaded so that two completion calls cannot rebuild the children at the
     * same time.
     */
    private Object lockObject = new Object();
    
    /** Our pointer to the main Search View in MDE. */
    protected PersonalCollectionsSearchView searchView = null;
    
    public void resultsDownloaded(ResultsProgressPanel rpPanel){
			synchronized(lockObject){
				setAddingResultsMessage();
			}
	}

	/**
	 * Passes null result text, so the progress panel names the results through these key strings.
	 */
	public ResultsController(PersonalCollectionsSearchView searchView, KeyString keyStringSingular, KeyString keyStringPlural)
	{
		this(searchView, null, false, keyStringSingular, keyStringPlural);
	}

    /** Constructor that displays the result information in a plain string.
     */
    public ResultsController(PersonalCollectionsSearchView searchView, String resultText){
		this( searchView, resultText, false, null, null);
    }

    public ResultsController(PersonalCollectionsSearchView searchView, String resultText, boolean border, boolean showStopButton)
    {
		this(searchView, resultText, border, null, null, showStopButton );
	}
	
	public ResultsController(PersonalCollectionsSearchView searchView, String resultText, boolean border, KeyString keyStringSingular, KeyString keyStringPlural)
	{
		this(searchView, resultText, border, keyStringSingular, keyStringPlural, true );
	}

	/**
	 * Every other constructor ends here. The panel has a null layout, so doLayout must place each
	 * child itself.
	 */
	public ResultsController(PersonalCollectionsSearchView searchView, String resultText, boolean border, KeyString keyStringSingular, KeyString keyStringPlural, boolean showStopButton)
    {
        super(null);
        this.searchView = searchView;
        setOpaque(false);
        this.resultText = resultText;
        this.keyStringSingular = keyStringSingular;
		this.keyStringPlural = keyStringPlural;
		this.showStopButton = showStopButton;

        rpp = new ResultsProgressPanel(searchView, this);
        add(rpp);
        preferredHeight += ResultsProgressPanel.PREFERRED_HEIGHT;

        stopButton = MedeComponentFactory.createRolloverButton(MedeResources.SPEED_SEARCH_STOP, STOP_COMMAND, this, 0);

        if (border) {
            setBorder(new CompoundBorder(new MatteBorder(2, 2, 2, 2, CollectionConfiguration.BACKGROUND_COLOR), new EmptyBorder(2, 2, 2, 2)));
        }

        // Read after setBorder so that the border's insets are counted. Before the border is set
        // they would be zero.
        preferredHeight += (getInsets().top + getInsets().bottom);
        if(showStopButton) {
        	add(stopButton);
        }
    }

    /**
     * In message mode only a repaint happens. The message label keeps its default location at the
     * top-left corner and the size createLabel gave it.
     */
    public void doLayout(){
		if (!messageMode){
            Rectangle bounds = getBounds();
            Insets insets = getInsets();
            // With a width of 300 and the 4-pixel border insets, the progress panel gets 300 - 4 -
            // 4 = 292 pixels.
            int width = bounds.width - insets.left - insets.right;

            rpp.setSize(width, ResultsProgressPanel.PREFERRED_HEIGHT);
            rpp.doLayout();
            if(showStopButton) {
            	stopButton.setSize(STOP_BUTTON_WIDTH, STOP_BUTTON_HEIGHT);
            	// Sits at the left inset, 100 pixels above the bottom edge. With a height of 208
            	// and a bottom inset of 4, y = 208 - 15 - 4 - 100 = 89. The progress panel is
            	// sized but never moved, so it stays at the origin.
            	stopButton.setLocation(insets.left, (bounds.height - stopButton.getHeight() - insets.bottom)-100);
            }
        }
        repaint();
    }

    public String getResultText()
    {
        return this.resultText;
    }
    
    public KeyString getKeyStringSingular()
    {
		return this.keyStringSingular;
	}
	
	public KeyString getKeyStringPlural()
	{
		return this.keyStringPlural;
	}

    public int getPreferredHeight()
    {
        return preferredHeight;
    }

    public void setISC(InsightSmartClient isc){
		this.isc = isc;
	}

    public void actionPerformed(ActionEvent ae){
		if (ae.getActionCommand().equals(STOP_COMMAND)){
            // Until setISC has been called, a click on stop does nothing.
            if (isc != null) {isc.stopRetrieval();}
		}
	}

    public void allResultsGathered(){
		debugOut("in allResultsGathered().");

        setSortingResultsMessage();
    }

    /**
     * Called under lockObject from resultsDownloaded. removeAll drops the progress panel and the
     * stop button for good, and doLayout then runs in message mode, so it only repaints.
     */
    public void setAddingResultsMessage(){
        messageMode = true;
		removeAll();
        messageLabel = createLabel(MedeResources.SPEED_SEARCH_ASSEMBLING_RESULTS);
        add(messageLabel);
        doLayout();
		messageLabel.repaint();

		Repainter.repaintImmediately();
    }

    public void setSortingResultsMessage(){
		messageMode = true;
		removeAll();
		messageLabel = createLabel(MedeResources.SPEED_SEARCH_SORTING_RESULTS);
        add(messageLabel);
        doLayout();
		messageLabel.repaint();
		Repainter.repaintImmediately();
    }

    public void setFormattingResultsMessage(){
		messageMode = true;
		removeAll();
		messageLabel = createLabel(MedeResources.SPEED_SEARCH_FORMATTING_RESULTS);
        add(messageLabel);
        doLayout();
		messageLabel.repaint();
		Repainter.repaintImmediately();
    }

    /**
     * Sized to its preferred size because the null layout would otherwise leave the label at zero
     * size.
     */
    protected JLabel createLabel(String text){
        JLabel label = new JLabel(text, SwingConstants.LEFT);
        label.setOpaque(false);
        label.setForeground(CollectionConfiguration.TEXT_COLOR);
        label.setFont(CollectionConfiguration.BUTTON_FONT);

        label.setSize(label.getPreferredSize());
        return label;
    }
    
    /** A localized compentent needed to change locales when needed. */
  	protected JLabel createLabel(KeyString keyString)
	{
		// The key string is wrapped in a one-element array because LocaleAwareJLabel takes an
		// array of resource strings.
		ResourceBundleString[] numberOfMusicFiles = 
			{keyString};
		
		JLabel label = new LocaleAwareJLabel(numberOfMusicFiles, SwingConstants.LEFT);
		
		label.setOpaque(false);
		label.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJLabel)label).setFont("D_BUTTON_FONT");

		label.setSize(label.getPreferredSize());
		return label;
	}
	
	public ResultsProgressPanel getResultsProgressPanel()
	{
		return rpp;
	}
}
