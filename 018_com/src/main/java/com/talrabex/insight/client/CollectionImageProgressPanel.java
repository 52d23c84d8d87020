/*
 * Shows a one-line load message above a thin progress bar, with both children positioned by hand
 * in doLayout. The label text is built from a prefix, the load message and a suffix, using either
 * resource-bundle strings or plain strings depending on InsightConstants.USE_RESOURCE_BUNDLE. Call
 * setProgressEnd before setProgress, because the bar width is progress divided by progressEnd.
 * After each change the panel is either queued for repaint or repainted at once through Repainter,
 * depending on useRepaint.
 */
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
 * <b>Insight Collection Client.</b> <BR>
 * Panel showing a load message and a progress bar.
 * <P>
 */
public class CollectionImageProgressPanel extends JPanel implements ProgressListener
{

	/**
	 * Print a (debugging) message to standard output.
	 *
	 * @param _message The message to print.
	 */
	public static void debugOut(String _message)
	{
	    debugOut(_message, Debug.MEDIUM);
	}

	/**
	 * Print a (debugging) message to standard output.
         *
	 * @param _message The message to print.
	 */
	public static void debugOut(String _message, int _level)
	{
	    	Debug.debugOut("CollectionImageProgressPanel: " + _message, _level);
	}


    /**
     * Turned off by hideProgress and setProgressVisible(false), but setProgress always turns it
     * back on.
     */
    protected boolean progressBarEnabled = true;

    protected int progressStart = 0;
    protected int progress;
    protected int progressEnd;

    protected JLabel loadLabel;
    protected String loadMessage = " ";

    /**
     * Used only when resource bundles are off; the two arrays below are used only when they are
     * on.
     */
    protected String messagePrefix = "";    //for old way, no internationalization
    protected String messageSuffix = "";    //for old way, no internationalization

    protected ResourceBundleString[] rBSMessagePrefix; //for new way, with internationalization
    protected ResourceBundleString[] rBSMessageSuffix; //for new way, with internationalization
    protected boolean useRepaint = false;
    protected JPanel progressBar = new JPanel();
    /**
     * Zero or less means the bar may grow to the panel's inner width.
     */
    protected int maxBarWidth = 0;

        // Y position of the top of the progress bar
    protected int BAR_Y = 14;
        // Height of the progress bar
    protected int BAR_HEIGHT = 2;

    /**
     *  Constructor.
     */
    public CollectionImageProgressPanel()
    {
        // A null layout manager means the label and bar sit only where doLayout puts them.
        super(null);

        setOpaque(false);

	// setLoadMessage casts the label to LocaleAwareJLabel under the same constant, so the label
	// type must match the later branch.
	if ( InsightConstants.USE_RESOURCE_BUNDLE )
	{
	    loadLabel = new LocaleAwareJLabel();
	    ((LocaleAwareJLabel)loadLabel).setFont("D_TITLE_FONT");
	}
	else
	{
	    loadLabel = new JLabel("  ");
	    loadLabel.setFont(CollectionConfiguration.TITLE_FONT);
	}

        loadLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

        progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
        progressBar.setOpaque(true);

        // Zero-size bounds keep the bar invisible until the first layout.
        progressBar.setBounds(0, 0, 0, 0);

        add(loadLabel);
        add(progressBar);
    }

    public void setMessagePrefix(String _messagePrefix)
    {
        messagePrefix = _messagePrefix;
    }

    public void setMessageSuffix(String _messageSuffix)
    {
        messageSuffix = _messageSuffix;
    }

    public void setMessagePrefix(ResourceBundleString[] _rBSMessagePrefix)
    {
        rBSMessagePrefix = _rBSMessagePrefix;
    }

    public void setMessageSuffix(ResourceBundleString[] _rBSMessageSuffix)
    {
        rBSMessageSuffix = _rBSMessageSuffix;
    }

    public void setMessageFont(Font messageFont)
    {
        loadLabel.setFont(messageFont);
    }

    public void setMessageColor(Color messageColor)
    {
        loadLabel.setForeground(messageColor);
    }

    public void setUseRepaint(boolean b)
    {
        useRepaint = b;
    }

    public void setMaxProgressBarWidth(int w)
    {
        maxBarWidth = w;
    }

    public void setLoadMessage(String _loadMessage)
    {
        // The raw message is kept, while prefix and suffix are applied only to the label text.
        this.loadMessage =_loadMessage; //hold on to the loadMessage

	if ( InsightConstants.USE_RESOURCE_BUNDLE )
	{
  	    ResourceBundleString[] _rBSSpaceString = { new KeyString("T_SPACE_CHAR") };
	    ResourceBundleString[] _rBSLoadMessage = { new ValueString(_loadMessage) };


	    // If concatenation throws, the exception is logged and this null is what reaches setText.
	    ResourceBundleString[] _rBSResults = null;
	    try
	    {
		// The order is prefix, translated space key, message taken as a literal value, then
		// suffix.
		_rBSResults = InsightResourceBundleManager.concatRBSArrays(
								   new ResourceBundleString[][] {

								       rBSMessagePrefix,
								       _rBSSpaceString,
								       _rBSLoadMessage,
								       rBSMessageSuffix
								   });
	    }
	    catch ( Exception ex )
	    {
		debugOut("Exception in setLoadMessage():\n" + InsightUtilities.getStackTrace(ex));
	    }//end catch

	    //there is no single set text method for concatenated strings, so retranslate everything by "setting the rbs strings"
            ((LocaleAwareJLabel)loadLabel).setText(_rBSResults);
	    ((LocaleAwareJLabel)loadLabel).setFont("D_BUTTON_FONT");
        }
        else
        {
            loadLabel.setText(messagePrefix + _loadMessage + messageSuffix);
        }
        // Layout runs before the redraw so the new text is drawn within the updated bounds.
        doLayout();
	redrawProgress();
    }

    public void restartProgress()
    {
        // This does not re-enable a hidden bar, and the repaint is queued rather than immediate.
        progress = 0;
        doLayout();
        repaint();
    }

    /**
     * hideProgress and showProgress only change the layout and issue no repaint themselves.
     */
    public void hideProgress()
    {
        progressBarEnabled = false;
        doLayout();
    }

    public void showProgress()
    {
        progressBarEnabled = true;
        doLayout();
    }

    public void doLayout()
    {
        getBounds();

	Insets insets = getInsets();
	int minX = insets.left;
	int minY = insets.top;
	// Despite its name this is the inner width, not the right edge; maxY is computed but not used
	// below.
	int maxX = getWidth() - insets.left - insets.right;
	int maxY = getHeight() - insets.top - insets.bottom;

        loadLabel.setBounds(minX, minY, maxX, CollectionConfiguration.MENU_HEIGHT);

        if (progressBarEnabled)
        {
            // Float division throws no exception for a zero progressEnd, so a positive end must be
            // set first. For example, progress 30 and end 120 give 0.25; on a 400-pixel inner
            // width with no maxBarWidth, the bar is 100 pixels wide.
            float percent = (float)progress / (float)progressEnd;

            int barWidth = (maxBarWidth > 0) ? maxBarWidth : maxX;
            progressBar.setBounds(minX, BAR_Y, (int)(percent * barWidth), BAR_HEIGHT);
        }
        else
        {
            progressBar.setBounds(0, 0, 0, 0);
        }
    }

    public void setProgressVisible(boolean _pbVisible)
    {
	progressBarEnabled = _pbVisible;

	doLayout();
	repaint();
    }

    public void setProgressEnd(int end)
    {
        progressEnd = end;
    }

    public void setProgress(int prog)
    {
        // Any progress update shows the bar again, even after hideProgress.
        progressBarEnabled = true;
        progress = prog;

        doLayout();
	redrawProgress();
    }

    protected void redrawProgress()
    {
	// useRepaint defaults to false, so updates paint synchronously, which can matter when the
	// caller is busy on the event thread.
	if ( useRepaint )
	{
	    repaint();
	}
	else
	{
	    Repainter.repaintImmediately(this);
	}//end if-else
    }//end redrawProgress
}
