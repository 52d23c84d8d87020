/*
 * Shows how a download of collection results is going, as a Swing panel with no layout manager
 * that stacks a contact-status label, a message label and a thin filled bar. The
 * ResultsProgressListener callbacks drive it. serverContacted swaps the status text,
 * setResultCounts records the total that later setResultProgress calls scale the bar against, and
 * resultLoadComplete or resultLoadFailed write the final message. On completion the panel hands
 * itself back to its PCResultsController, which also supplies the noun used in the count message.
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
import javax.swing.SwingConstants;

/**
 * A panel for displaying the progress of a dowload of results from a collection.
 */
public class PCResultsProgressPanel
    extends JPanel
    implements ResultsProgressListener
{
    /**
     * Pixel sizes for the layout; they are public, static and not final, so changing one affects
     * every panel that lays out afterwards.
     */
    public static int PREFERRED_HEIGHT = 200; public static int PROGRESS_BAR_HEIGHT = 5; public static int SPACING = 10;
    protected PCResultsController rc;
    protected GroupInformation groupInfo;
    protected TrinityCollectionInfo info;
    protected JLabel name, contactStatus, message;
    protected JPanel progressHolder, progressBar;
    /**
     * Holds one more than the last reported progress index, capped at progressEnd, and the failure
     * message reports it as the number of results received.
     */
    protected int lastProgress;
    protected int progressEnd;
    protected boolean repaintImmediately = false;

    public PCResultsProgressPanel(PCResultsController rc)
    {
        // With a null layout, children get a position and size only from doLayout and createLabel,
        // never from the panel itself.
        super(null);
        setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        setOpaque(false);

        this.rc = rc;

        contactStatus = createLabel(InsightResourceBundleManager.getInstance().
            getResourceString("T_SPEED_SEARCH_CONTACTING", null, null, "Contacting collection")
        );

        message = createLabel("");

        progressBar = new JPanel(null);
        progressBar.setOpaque(true);
        progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
        // Zero bounds keep the bar invisible until the first setResultProgress call gives it a
        // width.
        progressBar.setBounds(0, 0, 0, 0);

        progressHolder = new JPanel(null);
        progressHolder.setOpaque(false);
        progressHolder.add(progressBar);

        this.add(contactStatus);
        this.add(message);
        this.add(progressHolder);
    }

    /**
     * you can tell the progress bar to repaint its self every time you get an update
     * instead of waiting for a normal repaint.
     * @param repaintImmediately a boolean, indicating whether we should immedatlty repaint() or just schedule a repaint
     */
    public void setRepaintImmediately(boolean repaintImmediately)
    {
        this.repaintImmediately = repaintImmediately;
    }

    public void doLayout()
    {
        Rectangle bounds = getBounds();
        int y = 0;
        int x = 0;

        // Stacks the children top-down with SPACING gaps, for example with SPACING 10 and 20-pixel
        // labels: status at y=10, message at y=40, bar holder at y=70, stretched to the panel
        // width.
        y += SPACING;
        contactStatus.setLocation(x, y);

        y += contactStatus.getHeight() + SPACING;
        if(message != null){
            message.setLocation(x, y);
            message.setSize(bounds.width - message.getX(), message.getHeight());

            y += message.getHeight() + SPACING;
            progressHolder.setBounds(message.getX(), (message.getY()+message.getHeight())+SPACING,
                                 bounds.width - message.getX(), PROGRESS_BAR_HEIGHT);
        }
    }

    /**
     * Puts the text back to its initial state and hides the bar; the saved counts are not reset
     * here.
     */
    public void clearProgress(){
        contactStatus.setText(
            InsightResourceBundleManager.getInstance().getResourceString(
                "T_SPEED_SEARCH_CONTACTING", null, null, "Contacting collection"
            )
        );
        message.setText("");
        progressBar.setBounds(0, 0, 0, 0);
    }

    /**
     * called after we connect to -- or try to connect to -- the server.
     * pass true if we got a connection to the server, false if not.
     *
     * @param contacted true if we contacted the sever false if not
     */
    public void serverContacted(boolean contacted)
    {
        // The status label is replaced rather than given new text, so createLabel can size the new
        // label to the new text's preferred width; message is removed and added again alongside
        // it.
        remove(contactStatus);
        remove(message);

        if(contacted){
            contactStatus = createLabel(
                InsightResourceBundleManager.getInstance().getResourceString(
                    "T_SPEED_SEARCH_CONTACTED", null, null, "Collection contacted"
                )
            );

            message.setText(
                InsightResourceBundleManager.getInstance().getResourceString(
                    "T_SPEED_SEARCH_SEARCHING_ELLIPSE", null, null, "Searching..."
                )
            );
        }
        else{
            contactStatus = createLabel(
                InsightResourceBundleManager.getInstance().getResourceString(
                    "T_SPEED_SEARCH_NOT_CONTACTED", null, null, "Collection not contacted"
                )
            );

            message.setText(
                InsightResourceBundleManager.getInstance().getResourceString(
                    "T_SPEED_SEARCH_NO_RESULTS_FOUND", null, null, "No results found."
                )
            );
        }

        this.add(contactStatus);
        this.add(message);

        // Called directly because the freshly created status label has no position until doLayout
        // places it.
        doLayout();
        repaint();
    }

    public void setResultCounts(int resultCount, int progressEnd)
    {
        this.progressEnd = progressEnd;
        String readResourceString = InsightResourceBundleManager.getInstance().getResourceString("T_SPEED_SEARCH_LOADING",null,null,"Loading");
        // Builds the text from the localized "Loading", the total, the controller's result noun
        // (or "result" when it returns null), whatever InsightUtilities.pluralize returns for the
        // total, and ". ".
        message.setText(readResourceString + " " + progressEnd + " " + (rc.getResultText() != null ? rc.getResultText() : "result") + InsightUtilities.pluralize(progressEnd) + ". ");
        message.repaint();
        repaint();
    }

    public void setResultProgress(int progress)
    {
        // Treats progress as a zero-based index, so adding one makes it a count, e.g. progressEnd
        // 4, progress 1 gives 2, ratio 0.5, and a 200-pixel holder gets a 100-pixel bar; any
        // progress of 3 or more is capped to 4 and fills the holder.
        lastProgress = progress + 1;

        if(lastProgress > progressEnd){
            lastProgress = progressEnd;
        }

        // If progressEnd is 0, lastProgress is capped to 0, 0/0 gives NaN, and the int cast below
        // turns that into a width of 0.
        float x = (float) lastProgress / (float) progressEnd;

        int width = (int) (x * (float) progressHolder.getWidth());

        progressBar.setBounds(0, 0, width, progressHolder.getHeight());
        repaint();
        if(repaintImmediately){
            // Paints the bar at once through its own Graphics instead of waiting for the queued
            // repaint to be processed.
            progressBar.paint(progressBar.getGraphics());
        }
    }

    public void findingPage()
    {
        message.setText(
            InsightResourceBundleManager.getInstance().getResourceString(
                "T_SPEED_SEARCH_PROCESSING_RESULTS", null, null, "Processing results..."
            )
        );
        message.repaint();
        repaint();
    }

    public void resultLoadComplete()
    {
        message.setText(
            InsightResourceBundleManager.getInstance().getResourceString(
                "T_SPEED_SEARCH_RESULTS_DOWNLOADED", null, null, "Results downloaded."
            )
        );
        message.repaint();
        repaint();
        // The controller is told only after the final message has been set.
        rc.resultsDownloaded(this);
    }

    public void resultLoadFailed()
    {
        // The count and its plural suffix go to the resource lookup as arguments; the last
        // argument is the English text used when the lookup falls back.
        String resultObject[] = {
            new Integer(lastProgress).toString() ,
            InsightUtilities.pluralize(lastProgress)
        };

        String resString = InsightResourceBundleManager.getInstance().
            getResourceString(
                "T_SPEED_SEARCH_RESULTS_DOWNLOAD_INTERUPTED",
                null,
                resultObject, "Download interrupted, " + lastProgress + " result" +
                Insight.pluralize(lastProgress) + " received."
            );

        message.setText(resString);
        message.repaint();
        repaint();
    }

    public void repaint()
    {
        super.repaint();
    }

    /**
     * Fixes the label at the preferred width of its initial text and MENU_HEIGHT tall, since the
     * null layout never resizes it; a later setText keeps that size.
     */
    public static JLabel createLabel(String text)
    {
        JLabel label = new JLabel(text, SwingConstants.LEFT);
        label.setOpaque(false);

        label.setForeground(CollectionConfiguration.TEXT_COLOR);
            label.setFont(CollectionConfiguration.BUTTON_FONT);

            label.setSize(label.getPreferredSize().width,  CollectionConfiguration.MENU_HEIGHT);

        return(label);
    }

    public static JLabel createLabel(ResourceBundleString resourceLabel){


        // Passes font and height as resource key names to LocaleAwareJLabel instead of the
        // CollectionConfiguration values the String overload uses.
        JLabel label = new LocaleAwareJLabel(new ResourceBundleString[]{resourceLabel}, SwingConstants.LEFT);
        label.setOpaque(false);

        label.setForeground(CollectionConfiguration.TEXT_COLOR);
        ((LocaleAwareJLabel)label).setFont("D_BUTTON_FONT");
        ((LocaleAwareJLabel)label).setSize(label.getPreferredSize().width,  "D_MENU_HEIGHT");

        return(label);

    }

    public GroupInformation getGroupInfo(){
        return groupInfo;
    }

    public void setGroupInfo(GroupInformation groupInfo){
        this.groupInfo = groupInfo;
    }


    public static void debugOut(String message)
    {
        // Messages logged without a level go out at level 2, with the "ResultsProgressPanel: "
        // prefix the two-argument overload adds.
        debugOut(message, 2);
    }

    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("ResultsProgressPanel: " + message, debugLevel);
    }
}
