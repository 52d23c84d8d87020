package com.talrabex.insight.client;

import com.talrabex.insight.client.media.ProgressListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel that displays a load message above a progress bar.
 */
public class CollectionImageProgressPanel
    extends JPanel
    implements ProgressListener
{
    public static void debugOut(String s)
    {
        debugOut(s, 2);
    }

    public static void debugOut(String s, int level)
    {
        Debug.debugOut("CollectionImageProgressPanel: " + s, level);
    }

    /** Flag that indicates whether or not to display the progress bar */
    protected boolean progressBarEnabled = true;

    /** The starting point of the progress bar */
    protected int progressStart = 0;

    /** The current progress for the progress bar */
    protected int progress;

    /** The ending point (or 100%) for the progress bar */
    protected int progressEnd;

    /** The label showing the load message */
    protected JLabel loadLabel;

    /**
     * The message displayed by the panel.  This
     * message will be displayed on top of the progress bar.
     */
    protected String loadMessage = " ";

    /** The prefix for the load message (above the progress bar).
     */
    protected String messagePrefix = "";

    /** The suffix for the load message (above the progress bar).
     */
    protected String messageSuffix = "";

    /** The prefix for the load message (above the progress bar).
     */
    protected ResourceBundleString[] rBSMessagePrefix;

    /** The suffix for the load message (above the progress bar).
     */
    protected ResourceBundleString[] rBSMessageSuffix;

    /** Boolean indication whether or not to use the repaint() method to perform the
     *  repainting of the progress bar.  When false, the panel is repainted immediately.
     */
    protected boolean useRepaint = false;

    /** The progress bar that indicates how much progress there is
     */
    protected JPanel progressBar = new JPanel();

    /** The maximum width of the progress bar in pixels (0 uses the full width)
     */
    protected int maxBarWidth = 0;

    /** The y position of the progress bar on the panel
     */
    protected int BAR_Y = 14;

    /** The height of the progress bar
     */
    protected int BAR_HEIGHT = 2;

    /**
     * Creates a new instance of CollectionImageProgressPanel.
     */
    public CollectionImageProgressPanel() {
        // With no layout manager, child positions come only from doLayout, which every state
        // change calls before repainting.
        super(null); // no layout manager

        setOpaque(false);

        // we use different label depending on whether or not we
        // are using the resource bundle
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            loadLabel = new LocaleAwareJLabel();
            ((LocaleAwareJLabel)loadLabel).setFont("D_TITLE_FONT");
        }
        else {
            loadLabel = new JLabel("  ");
            loadLabel.setFont(CollectionConfiguration.TITLE_FONT);
        }
        loadLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

        progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
        progressBar.setOpaque(true);
        progressBar.setBounds(0,0,0,0);

        add(loadLabel);
        add(progressBar);
    }

    /** Set the prefix of the load message.<p>
     */
    public void setMessagePrefix(String prefix) {
        messagePrefix = prefix;
    }

    /** Set the suffix of the load message.<p>
     */
    public void setMessageSuffix(String suffix) {
        messageSuffix = suffix;
    }

    /** Set the prefix of the load message.<p>
     */
    public void setMessagePrefix(ResourceBundleString[] prefix) {
        rBSMessagePrefix = prefix;
    }

    /** Set the suffix of the load message.<p>
     */
    public void setMessageSuffix(ResourceBundleString[] suffix) {
        rBSMessageSuffix = suffix;
    }

    /** Set the font to use for the load message.<p>
     */
    public void setMessageFont(Font font) {
        loadLabel.setFont(font);
    }

    /** Set the color to use for the load message.<p>
     */
    public void setMessageColor(Color color) {
        loadLabel.setForeground(color);
    }

    /** Boolean indication whether or not to use the repaint() method to perform the
     *  repainting of the progress bar.  When false, the panel is repainted immediately.
     */
    public void setUseRepaint(boolean useRepaint) {
        this.useRepaint = useRepaint;
    }

    /** The width of the showing progress bar in pixels (default of 0 uses full space).
     * @param maxWidth The maximum width of the progress bar
     */
    public void setMaxProgressBarWidth(int maxWidth) {
        maxBarWidth = maxWidth;
    }

    /**
     * Sets the text to display at the top of the progress panel. This method
     * should be called externally to update the text.
     * @param loadMessage The text to display.
     */
    public void setLoadMessage(String loadMessage) {
        this.loadMessage = loadMessage;

        // use the ResourceBundle if enabled
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            // The space key separates the prefix from the message; the plain-text branch joins
            // them with no separator.
            ResourceBundleString[] rBSSpace = {new KeyString("T_SPACE_CHAR")};
            ResourceBundleString[] rBSLoadMessage = {new ValueString(loadMessage)};
            ResourceBundleString[] rBSArray = null;
            try {
                // If the concatenation throws, rBSArray stays null and that null is passed to the
                // label.
                rBSArray = InsightResourceBundleManager.concatRBSArrays(new ResourceBundleString[][]
                    {rBSMessagePrefix, rBSSpace, rBSLoadMessage, rBSMessageSuffix});
            }
            catch (Exception e) {
                debugOut("Exception in setLoadMessage():\n" + InsightUtilities.getStackTrace(e));
            }

            ((LocaleAwareJLabel)loadLabel).setText(rBSArray);
            ((LocaleAwareJLabel)loadLabel).setFont("D_BUTTON_FONT");
        }
        else {
            // otherwise, set the text accordingly
            loadLabel.setText(messagePrefix + loadMessage + messageSuffix);
        }

        // Lay out before redrawing so the label and bar bounds match the new text.
        doLayout();
        redrawProgress();
    }

    /**
     * Tells the progress bar to start over.
     */
    public void restartProgress()
    {
        // progressEnd is kept, so the bar restarts against the same end value.
        progress = 0;
        doLayout();
        repaint();
    }

    /**
     * Hides the progress bar from view.
     */
    public void hideProgress()
    {
        // No repaint here, unlike setProgressVisible, so the change shows at the next paint.
        progressBarEnabled = false;
        doLayout();
    }

    public void showProgress()
    {
        progressBarEnabled = true;
        doLayout();
    }

    public void doLayout() {
        // The returned bounds are unused; width and height are read through getWidth and
        // getHeight.
        getBounds();
        Insets insets    = getInsets();
        int xPos         = insets.left;
        int yPos         = insets.top;
        int width        = getWidth()  - insets.left - insets.right;
        int height       = getHeight() - insets.top  - insets.bottom;

        loadLabel.setBounds(xPos, yPos, width, CollectionConfiguration.MENU_HEIGHT);

        if (progressBarEnabled) {
            // progressEnd starts at 0, so until setProgressEnd is called the float division gives
            // NaN or infinity; casting NaN to int yields 0, infinity yields Integer.MAX_VALUE.
            // Example: progress 25 of 100 with a 200 pixel width gives 50 pixels.
            int barWidth =
                (int)(((float)progress / (float)progressEnd) * (maxBarWidth>0? maxBarWidth : width));
            // The bar sits at the fixed y of BAR_Y, not below the label, so it overlaps the label
            // area when MENU_HEIGHT exceeds BAR_Y.
            progressBar.setBounds(xPos, BAR_Y, barWidth, BAR_HEIGHT);
        }
        else {
            // A zero-size bounds hides the bar while it stays a child, so showProgress needs only
            // to lay out again.
            progressBar.setBounds(0,0,0,0);
        }
    }


    /**
     * Sets whether or not the progress bar should be shown to the user.
     * @param progressVisible Whether the progress bar is visible
     */
    public void setProgressVisible(boolean progressVisible)
    {
        progressBarEnabled = progressVisible;

        doLayout();
        repaint();
    }

    /**
     * Sets the ending value for the progress bar. The progress bar will reach
     * 100% when the value passed to the setProgress method is equal to
     * progressEnd.
     * @param progressEnd The ending value for the progress bar
     */
    public void setProgressEnd(int progressEnd)
    {
        this.progressEnd = progressEnd;
    }

    /**
     * Updates the progress bar to display the progress at a given time.
     * @param progress The current progress value.
     */
    public void setProgress(int progress)
    {
        // Any progress update re-enables the bar, even after hideProgress.
        progressBarEnabled = true;
        this.progress = progress;

        doLayout();
        redrawProgress();
    }

    /**
     * Repaints the progress bar
     */
    protected void redrawProgress()
    {
        // repaint() only queues a paint; the other path paints at once, which matters when the
        // caller is holding the event thread.
        if (useRepaint)
            repaint();
        else
            Repainter.repaintImmediately(this);
    }
}
