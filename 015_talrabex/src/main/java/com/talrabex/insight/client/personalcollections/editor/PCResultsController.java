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
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class PCResultsController extends JPanel
    implements ActionListener, ResultsControllerInterface
{
    public static final int SPACING = 5;

    public static final int STOP_BUTTON_HEIGHT = 15;

    public static final int STOP_BUTTON_WIDTH = 40;

    public static final String STOP_COMMAND = "stop-search";

    protected String resultText;

    protected KeyString keyStringSingular;

    protected KeyString keyStringPlural;

    protected InsightSmartClient isc = null;

    protected VerticalScroller vScroller;

    protected JButton stopButton;

    protected int preferredHeight = 0;

    protected boolean messageMode = false;

    protected JLabel messageLabel = null;

    protected PCResultsProgressPanel rpp = null;

    protected int rpPanelsComplete = 0;

    protected boolean showStopButton = true;

    /** Object to synchronize on */
    private Object lockObject = new Object();

    public PCResultsController(KeyString singularKeyString, KeyString pluralKeyString) {
        this(null, false, singularKeyString, pluralKeyString);

    }

    public PCResultsController(String displayResultsText) {
        this(displayResultsText, false, null, null);

    }

    public PCResultsController(String displayResultsText, boolean isSearch) {
        this(displayResultsText, false, null, null, isSearch);
    }

    public PCResultsController(String displayResultsText, boolean hasBorder, boolean isSearch) {
        this(displayResultsText, hasBorder, null, null, isSearch);
    }

    public PCResultsController(String displayResultsText, boolean hasBorder, KeyString singular,
                               KeyString plural)
    {
        this(displayResultsText, hasBorder, singular, plural, true);
    }

    /**
     * Initializes this panel
     *
     * @param displayResultsText The result text returned by getResultText().
     * @param hasBorder if true, draws a border around this panel.
     * @param singular object string info, single.
     * @param plural object string info, many.
     * @param isSearch whether to show the stop button.
     */
    public PCResultsController(String displayResultsText, boolean hasBorder, KeyString singular,
                               KeyString plural, boolean isSearch)
    {
        super(null);

        setOpaque(false);

        resultText = displayResultsText;
        keyStringSingular = singular;
        keyStringPlural = plural;
        showStopButton = isSearch;

        rpp = new PCResultsProgressPanel(this);
        add(rpp);
        // The preferred height is the progress panel height plus the border insets, so the border
        // has to be set before the insets are added in below.
        preferredHeight += PCResultsProgressPanel.PREFERRED_HEIGHT;

        stopButton = SimpleComponent.createRolloverButton(InsightResourceBundleManager.getInstance()
                            .getResourceString("T_STOP", null, null, "stop"),
                            STOP_COMMAND, this, 0);

        // Make sure we add a border around them
        if (hasBorder) {
            setBorder(new CompoundBorder(new MatteBorder(2, 2, 2, 2, CollectionConfiguration.BACKGROUND_COLOR),
                new EmptyBorder(2, 2, 2, 2)));
        }

        // With no border, getInsets gives 0, so preferredHeight is just the progress panel height.
        preferredHeight += getInsets().top + getInsets().bottom;

        if (showStopButton) {
            add(stopButton);
        }
    }

    /**
     * Lays out the components based on the current bounds
     */
    public void doLayout() {
        // In message mode the progress panel and stop button have been removed, so only repaint
        // runs; the message label keeps the size it was given when created.
        if (!messageMode) {
            Rectangle bounds = getBounds();
            Insets in = getInsets();
            int width = bounds.width - in.left - in.right;

            rpp.setSize(width, PCResultsProgressPanel.PREFERRED_HEIGHT);
            rpp.doLayout();

            // Layout the stop button
            if (showStopButton) {
                stopButton.setSize(STOP_BUTTON_WIDTH, STOP_BUTTON_HEIGHT);
                // The stop button sits 100 pixels above the bottom inset; for a height of 150 with
                // 2 pixel insets, y = 150 - 15 - 2 - 100 = 33.
                stopButton.setLocation(in.left, bounds.height - stopButton.getHeight() - in.bottom
                    - 100);
            }
        }

        repaint();
    }

    /**
     * Accessor method for the result text to use.
     *
     * @return The String to display in the SpeedSearch ResultsPane.
     */
    public String getResultText() {
        return resultText;
    }

    /**
     * Gets the KeyString object for the keyStringSingular.
     *
     * @return the KeyString object for the keyStringSingular.
     */
    public KeyString getKeyStringSingular() {
        return keyStringSingular;
    }

     /**
      * Gets the KeyString for the plural version of the description.
      *
      * @return the KeyString for the plural version of the description.
      */
    public KeyString getKeyStringPlural() {
        return keyStringPlural;
    }

    /**
     * Returns the preferred size of this panel, in pixels.
     *
     * @return The perferred size of this panel, in pixels.
     */
    public int getPreferredHeight() {
        return preferredHeight;
    }

    /**
     * Sets the ISC.  This is used to stop text retrieval.
     *
     * @param isc The InsightSmartClient to set.
     */
    public void setISC(InsightSmartClient isc) {
        this.isc = isc;
    }

    public void resultsDownloaded(PCResultsProgressPanel src) {
        // Serialises switching to the message view against other callers that hold the same lock.
        synchronized (lockObject) {
            setAddingResultsMessage();
        }
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        debugOut(command);

        // Without an InsightSmartClient set, Stop does nothing.
        if (command.equals(STOP_COMMAND)) {
            // We need to make InSight stop retrieving all of it's text.
            if (isc != null) {
                isc.stopRetrieval();
            }
        }
    }

    public void allResultsGathered() {
        debugOut("in allResultsGathered().");

        // When all the result text has been gathered, display "Sorting results...".
        setSortingResultsMessage();
    }

    /**
     * Sets this controller in "messageMode".  The GUI that typically is shown is replaced and
     * the message "Assembling results..." is displayed instead.
     */
    public void setAddingResultsMessage() {
        // Each message mode clears every child, including the progress panel, and nothing here
        // restores them, so going into message mode cannot be undone in this class.
        messageMode = true;

        removeAll();

        messageLabel =
            createLabel(InsightResourceBundleManager.getInstance().getResourceString(
                "T_SPEED_SEARCH_ASSEMBLING_RESULTS", null, null, "Assembling results.."));

        add(messageLabel);
        doLayout();
        messageLabel.repaint();
        // Forces an immediate repaint so the message appears even while the caller keeps working.
        Repainter.repaintImmediately();
    }

    /**
     * Sets this controller in "messageMode".  The GUI that typically is shown is replaced and
     * the message "Sorting results..." is displayed instead.  This mode should be invoked by the
     * controller when it knows that the last of the results for a tabbed panel type has been
     * gathered.
     */
    public void setSortingResultsMessage() {
        messageMode = true;

        removeAll();

        messageLabel =
            createLabel(InsightResourceBundleManager.getInstance()
                .getResourceString("T_SPEED_SEARCH_SORTING_RESULTS", null, null, "Sorting results.."));

        add(messageLabel);
        doLayout();
        messageLabel.repaint();
        Repainter.repaintImmediately();
    }

    /**
     * Sets this controller in "messageMode".  The GUI that typically is shown is replaced and
     * the message "Formatting results..." is displayed instead.  This mode should be invoked by
     * the controller when it knows that it needs to do any final display manipulation on the
     * panel GUI.
     */
    public void setFormattingResultsMessage() {
        messageMode = true;

        removeAll();

        messageLabel =
            createLabel(InsightResourceBundleManager.getInstance()
                .getResourceString("T_SPEED_SEARCH_FORMATTING_RESULTS", null, null, "Formatting results.."));

        add(messageLabel);
        doLayout();
        messageLabel.repaint();
        Repainter.repaintImmediately();
    }

    /**
     * Creates a label using the given text.
     *
     * @param text The text to use for the label.
     * @return The newly created JLabel.
     */
    protected JLabel createLabel(String text) {
        JLabel label = new JLabel(text, JLabel.LEFT);

        label.setOpaque(false);
        label.setForeground(CollectionConfiguration.TEXT_COLOR);
        label.setFont(CollectionConfiguration.BUTTON_FONT);
        label.setSize(label.getPreferredSize());

        return label;
    }

    /**
     * Creates a label using the a KeyString.  This extends JLabel in order to support locale-
     * sensitive labels.
     *
     * @param ks The KeyString whose text to use as the label.
     * @return The newly created JLabel.
     */
    protected JLabel createLabel(KeyString ks) {
    	// The KeyString is wrapped so the label can reload its text and font when the locale
    	// changes.
    	ResourceBundleString[] resStrings = { ks };
        JLabel label = new LocaleAwareJLabel(resStrings, JLabel.LEFT);

        label.setOpaque(false);
        label.setForeground(CollectionConfiguration.TEXT_COLOR);
        ((LocaleAwareJLabel) label).setFont("D_BUTTON_FONT");
        label.setSize(label.getPreferredSize());

        return label;
    }

    /**
     * Returns the ResultsProgressPanel for this controller.
     *
     * @return The ResultsProgressPanel for this controller.
     */
    public PCResultsProgressPanel getResultsProgressPanel() {
        return rpp;
    }

    /**
     * Prints the given debug message, if debug is on.
     *
     * @param message The debug message to be printed.
     * @see Debug#debugOut
     */
    public static void debugOut(String message) {
        debugOut(message, 2);
    }

    /**
     * Prints the given debug message at the specified level.
     *
     * @param message The debug message to be printed.
     * @param level The level of the debug message.
     * @see Debug#debugOut
     */
    public static void debugOut(String message, int level) {
        Debug.debugOut("ResultsController: " + message, level);
    }
}
