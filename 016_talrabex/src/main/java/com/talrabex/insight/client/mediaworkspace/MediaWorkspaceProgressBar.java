package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.media.ProgressListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableInteger;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * <p>
 * Handles presentation for displaying movie progress in
 * Media Workspace. It shows a progress bar, with optional
 * countdown timer.
 *
 */
public class MediaWorkspaceProgressBar
    extends JPanel
    implements ProgressListener
{

 
    ///////////////////////
    ///  Class Members  ///
    ///////////////////////


    /**
     * Horizontal spacing between the progress bar and the countdown timer label
     */
    protected static final int H_SPACING = 2;


    //////////////////////////
    ///  Instance Members  ///
    //////////////////////////

    /**
     * Shows the progress as a percent complete
     */
    protected JComponent progressBar;

    /**
     * The max number of progress steps
     */
    protected int progressEnd;

    /**
     * The number steps of progress completed
     */
    protected int progress;

    /**
     * Whether or not to show a countdown timer to the
     * right of the progress bar, showing the number of
     * seconds remaining
     */
    protected boolean showCountdownTimer;

    /**
     * Timer driving the countdown
     */
    protected Timer timer;

    /**
     * The time when the countdown timer begins
     */
    protected long startTime;

    /**
     * The estimated number of seconds remaining.
     */
    protected MutableInteger secondsLeft = new MutableInteger(0);

    /**
     * The component where the estimated time remaining is displayed.
     */
    protected JLabel countdownTimerLabel;


    ////////////////////////////
    /// Constructor  ///
    ////////////////////////////

    /**
     * Main constructor
     */
    public MediaWorkspaceProgressBar()
    {
        this(false);
    }

    /**
     * Main constructor for instances where we pass in a flag on whether
     * to show the countdown timer
     * @param countdownTimer the flag to indicate whether to show the countdown timer
     */
    public MediaWorkspaceProgressBar(boolean countdownTimer)
    {
        // A null layout manager means nothing positions the children automatically; doLayout below
        // places the bar and the countdown label by hand.
        super(null);

        this.showCountdownTimer = countdownTimer;

        setOpaque(false);

        // initialize the progress bar
        progressBar = new JPanel(null);
        progressBar.setOpaque(true);
        progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
        // The bar starts with zero size so nothing shows until doLayout runs with a nonzero
        // progress.
        progressBar.setBounds(0, 0, 0, 0);
        add(progressBar);

        // initialize the countdown timer
        if (showCountdownTimer)
        {
            countdownTimerLabel = SimpleComponent.createLabel("");
            add(countdownTimerLabel);
            // The countdown estimates are measured from construction time, not from the first
            // progress report, so time spent before the first step counts toward the average.
            this.startTime = System.currentTimeMillis();
        }
    }


    ///////////////////////
    ///  Class Methods  ///
    ///////////////////////

    /**
     * Instance debug dump method, with a default level of 2.
     *
     * @param aString       The string to dump if we are running at level 2
     *
     */
    public static void debugOut(String aString)
    {
        Debug.debugOut("MediaWorkspaceProgressBar: " + aString, Debug.MEDIUM);
    }

    /**
     * Instance debug dump method.
     *
     * @param aString       The string to dump if we are running at the provided level
     * @param level         The level required to dump the string
     *
     */
    public static void debugOut(String aString, int level)
    {
        Debug.debugOut("MediaWorkspaceProgressBar: " + aString, level);
    }

    ////////////////////////
    ///  Public Methods  ///
    ////////////////////////


    /**
     * Override addNotify to add a timer when this component is displayed.
     */
    public void addNotify()
    {
        super.addNotify();

        // Only instances built with the countdown flag get a timer; without it the label is null
        // and no timer exists.
        if (showCountdownTimer)
        {
            // create a timer if we haven't yet
            if (timer == null)
            {
                ActionListener taskPerformer = new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        // Locks the same object as updateSecondsLeft, so a tick and a progress
                        // update cannot interleave their read and write of the estimate.
                        synchronized(secondsLeft)
                        {
                            // Counts the estimate down by one each tick; it may go negative before
                            // the recalculation below catches it.
                            secondsLeft.addToValue(-1);

                            // when the estimate runs low before the end,
                            // recalculate it from the average time per step
                            final int LOWER_THRESHOLD = 6;
                            // Declared but never read by the recalculation below.
                            final int MINIMUM_SECONDS = 75;

                            // Re-estimates only while work remains; once progress reaches
                            // progressEnd the count keeps decreasing without being recomputed.
                            if (secondsLeft.getValue() < LOWER_THRESHOLD && progress < progressEnd)
                            {
                                // Integer division on whole seconds: 9 s elapsed over 4 steps
                                // gives 2 s per step, and with 0 steps the divisor is 1 so the
                                // full elapsed time counts as one step.
                                int averageTimePerStep = (int)((System.currentTimeMillis() - startTime) / 1000) / ((progress > 0) ? progress : 1);
                                // With 2 s per step and 10 steps left the estimate becomes 20 s.
                                secondsLeft.setValue(averageTimePerStep  * (progressEnd - progress));
                            }

                            doLayout();
                        }
                    }
                };
                // Fires once per second on the Swing event thread, matching the one-second
                // decrement above.
                timer = new Timer(1000,taskPerformer);
                timer.setRepeats(true);
            }

            // now that we have one. start it
            timer.start();
        }
    }

    /**
     * Override removeNotify to stop the timer while removed.
     */
    public void removeNotify()
    {
        super.removeNotify();
        // Stops ticks while detached; addNotify restarts the same timer instead of creating a
        // second one.
        if (timer != null)
            timer.stop();
    }

    /**
     * Overrides the default presentation method to get positioning right.
     */
    public void doLayout()
    {
        Insets insets = getInsets();

        int maxBarWidth  = getWidth() - insets.left - insets.right;
        int barX = insets.left;
        int barY = insets.top;

        int barWidth = 0;
        int barHeight = getHeight() - insets.top - insets.bottom;

        // now do the countdown timer, if we are using it
        if (showCountdownTimer && countdownTimerLabel != null)
        {
            // set the text of the label, and size it accordingly
            countdownTimerLabel.setText(getRemainingTimeString());
            // Sizing to the preferred size each pass lets the label grow or shrink as the time
            // text changes length.
            countdownTimerLabel.setSize(countdownTimerLabel.getPreferredSize());

            // subtract the width of the countdown timer if it is greater than 0
            if (countdownTimerLabel.getWidth() > 0)
                maxBarWidth -= countdownTimerLabel.getWidth() + H_SPACING;

            // if the timer has a height, make the bar a third of it
            if (countdownTimerLabel.getHeight() > 0)
                barHeight = countdownTimerLabel.getHeight() / 3;

            // Centers the thinner bar vertically against the label height.
            barY = (getHeight() - barHeight)/2;

            // set the location so that it is right-justified
            countdownTimerLabel.setBounds(getWidth() - insets.right - countdownTimerLabel.getWidth(),
                                          (getHeight() - countdownTimerLabel.getHeight())/2,
                                           countdownTimerLabel.getWidth(),
                                           countdownTimerLabel.getHeight());

            // now do layout on the countdown timer label
            countdownTimerLabel.doLayout();

        }

        // now do the calculations for the progress bar's width
        if (progressEnd > 0)
        {
            // Float math avoids integer truncation to zero: 3 of 12 steps in a 200 px width gives
            // 50 px. Progress beyond progressEnd would make the bar wider than maxBarWidth.
            barWidth = (int)(progress / (float)progressEnd * (float)maxBarWidth);
        }
        else
        {
            // With no end set yet (zero or negative), the bar stays empty rather than dividing by
            // zero.
            barWidth = 0;
        }

        // set the bar's size
        progressBar.setBounds(barX, barY, barWidth, barHeight);

        // now repaint
        repaint();

    }

    /**
     * Implements the ProgressListener method. Sets the
     * endpoint for the progress bar.
     *
     * @param end       The total number of progress steps
     */
    public void setProgressEnd(int end)
    {
        // Does not relayout; the new end is reflected on the next setProgress or timer tick.
        progressEnd = end;
    }

    /**
     * Implements the ProgressListener method. Sets the
     * current progress displayed.
     *
     * @param amount    The number of completed progress steps
     */
    public void setProgress(int amount)
    {
        progress = amount;
        // The estimate is recomputed before layout so the label shows the fresh value in the same
        // pass.
        updateSecondsLeft();
        doLayout();
    }

    /**
     * Sets the feedback to be visible or not visible, depending on
     * what's passed in.
     * @param progressVisible		the boolean to to set visible or not
     */
    public void setProgressVisible(boolean progressVisible)
    {
        this.setVisible(progressVisible);
    }

    /**
     * Calculates the number of seconds left, based on progress and endpoint.
     */
    protected int calculateSecondsLeft()
    {
        // With no completed steps there is no rate to scale by, so the current estimate is kept.
        if (progress <= 0)
            return secondsLeft.getValue();
        float percentComplete = (float) progress / (float) progressEnd;
        float percentLeft = 1f - percentComplete;
        // The long division by 1000 is integer, so elapsed time is truncated to whole seconds
        // before conversion.
        float secondsElapsed = (System.currentTimeMillis() - startTime) / 1000;
        // Scales elapsed time by the ratio of work left to work done: 30 s at 25% complete gives
        // 30 * 0.75 / 0.25 = 90 s.
        return (int) ((secondsElapsed * percentLeft) / percentComplete);
    }

    /**
     * Recalculates and updates the number of seconds left in the animation, based on progress.
     */
    protected void updateSecondsLeft()
    {
        synchronized(secondsLeft)
        {
            // recompute the estimated number of seconds remaining
            int estimatedSecondsLeft = calculateSecondsLeft();
            secondsLeft.setValue(estimatedSecondsLeft);
        }
    }

    /**
     * Returns a String showing the estimated time remaining.
     * @return         The time left for media workspace progression.
     */
    protected String getRemainingTimeString()
    {
        // Reads without the lock; a single int read is used only for display.
        return InsightUtilities.getTimeStringFromSeconds(secondsLeft.getValue());
    }
}
