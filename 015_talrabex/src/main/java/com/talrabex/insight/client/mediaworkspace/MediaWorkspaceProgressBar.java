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
 * Custom progress bar with an optional countdown timer.
 */
public class MediaWorkspaceProgressBar extends JPanel implements ProgressListener
{
    protected static final int H_SPACING = 2;

    protected JComponent progressBar;    // Faked progress bar

    protected int progressEnd;  // The max progress value

    protected int progress;  // The current progress value

    protected boolean showCountdownTimer;  // Should we show the countdown timer?

    protected Timer timer;  // Used for the countdown

    protected long startTime;  // Time when we started

    public static void debugOut(String s)
    {
        Debug.debugOut("MediaWorkspaceProgressBar: " + s, 2);
    }

    public static void debugOut(String s, int debugLevel)
    {
        Debug.debugOut("MediaWorkspaceProgressBar: " + s, debugLevel);
    }

    protected MutableInteger secondsLeft = new MutableInteger(0);

    protected JLabel countdownTimerLabel;  // Used to show seconds left

    public MediaWorkspaceProgressBar()
    {
        this(false);
    }

    /**
     * Constructor
     */
    public MediaWorkspaceProgressBar(boolean showCountdownTimer)
    {
        // A null layout manager means every child is placed by hand in doLayout.
        super(null);

        this.showCountdownTimer = showCountdownTimer;

        // Create the main panel
        setOpaque(false);

        // Create the progress bar
        progressBar = new JPanel(null);
        progressBar.setOpaque(true);
        progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
        // The bar starts with zero size, so nothing shows until the first layout.
        progressBar.setBounds(0, 0, 0, 0);
        add(progressBar);

        // Build the countdown timer label.
        if(this.showCountdownTimer)
        {
            countdownTimerLabel = SimpleComponent.createLabel("");
            add(countdownTimerLabel);

            // The countdown is measured from construction, not from when the bar is first shown or
            // the first progress arrives.
            startTime = System.currentTimeMillis();
        }
    }

    public void addNotify()
    {
        super.addNotify();

        if(showCountdownTimer)
        {
            // The timer is created once and reused. A later addNotify after removeNotify only
            // restarts it, so the countdown keeps its current value.
            if(timer == null)
            {
                ActionListener timerListener = new ActionListener()
                    {
                        public void actionPerformed(ActionEvent event)
                        {
                            synchronized(secondsLeft)
                            {
                                // Runs once a second on the Swing event thread. The lock is the
                                // same one updateSecondsLeft takes, so a tick and a progress
                                // update cannot interleave their writes to secondsLeft.
                                secondsLeft.addToValue(-1);  // Drop it by a second

                                // If there's less than 6 seconds left, re-estimate from the elapsed time
                                if(secondsLeft.getValue() < 6 && progress < progressEnd)
                                {
                                    // Re-estimates seconds per progress unit from the wall time so
                                    // far, using a divisor of 1 while progress is 0. Whole-second
                                    // division truncates, so after 4 s with 10 of 100 units done,
                                    // timePerUnit is 0 and the estimate becomes 0 seconds.
                                    int timePerUnit = (int)((System.currentTimeMillis() - startTime) / 1000 / (progress > 0 ? progress : 1));

                                    // Example: 3 seconds per unit with 20 units still to go gives
                                    // 60 seconds left.
                                    secondsLeft.setValue(timePerUnit * (progressEnd - progress));
                                }

                                // doLayout refreshes the label text from secondsLeft, so a tick
                                // with no progress change still redraws the countdown.
                                doLayout();  // Redraw the progress bar
                            }
                        }
                    };

                timer = new Timer(1000, timerListener);
                timer.setRepeats(true);
            }

            timer.start();
        }
    }

    public void removeNotify()
    {
        super.removeNotify();

        // Stops the ticks while the bar is out of the hierarchy, so no layout runs on a component
        // that is no longer displayed.
        if(timer != null) timer.stop();
    }

    /**
     * Recalculates progress bar's drawing area.
     */
    public void doLayout()
    {
        // Grab yourself the space insets and the actual drawing area, taking the border into account
        Insets barInsets = getInsets();

        // Assume the progress bar gets the whole container
        int progressBarLeft = barInsets.left;

        int progressBarWidth = getWidth() - barInsets.left - barInsets.right;

        int progressBarTop = barInsets.top;

        int progressBarHeight = getHeight() - barInsets.top - barInsets.bottom;

        // Layout the countdown timer.
        if(showCountdownTimer && countdownTimerLabel != null)
        {
            countdownTimerLabel.setText(getRemainingTimeString());
            countdownTimerLabel.setSize(countdownTimerLabel.getPreferredSize());

            // Adjust the width of the progress bar to reflect the width of the countdown timer
            if(countdownTimerLabel.getWidth() > 0) progressBarWidth = progressBarWidth - countdownTimerLabel.getWidth() - H_SPACING;

            // Jank up the height if we have one
            if(countdownTimerLabel.getHeight() > 0) progressBarHeight = countdownTimerLabel.getHeight() / 3;

            progressBarTop = (getHeight() - progressBarHeight) / 2;

            countdownTimerLabel.setBounds(getWidth() - barInsets.right - countdownTimerLabel.getWidth(), (getHeight() - countdownTimerLabel.getHeight()) / 2, countdownTimerLabel.getWidth(), countdownTimerLabel.getHeight());

            countdownTimerLabel.doLayout();
        }

        // Figure out the draw width of the progress bar
        int pbWidth = 0;

        // The width scales with progress/progressEnd. For example, 25 of 100 on a 200-pixel track
        // is 50 pixels. A progressEnd of 0 or less leaves the bar empty, and progress above
        // progressEnd draws it wider than the track.
        if(progressEnd > 0) pbWidth =(int)(((float)progress / (float)progressEnd) * progressBarWidth);

        // Lay out the progress bar
        progressBar.setBounds(progressBarLeft, progressBarTop, pbWidth, progressBarHeight);

        this.repaint();
    }

    /**
     * Set the progressEnd of the bar.
     *
     * @param progressEnd     The max size of the load bar in progress units.
     */
    public void setProgressEnd(int progressEnd)
    {
        // Changing the end value does not re-lay out the bar. The new ratio shows on the next
        // setProgress or timer tick.
        this.progressEnd = progressEnd;
    }

    /**
     * Set the progress of the bar.  Calculates the number of pixels the progress bar will be drawn onself and displays
     * it.
     *
     * @param progress     The new progress value to display.
     */
    public void setProgress(int progress)
    {
        this.progress = progress;

        // The estimate is refreshed before layout, so the label drawn by doLayout shows the new
        // value.
        updateSecondsLeft();

        doLayout();
    }

    /**
     * Sets the progress bar visible or hidden.
     */
    public void setProgressVisible(boolean visible)
    {
        this.setVisible(visible);
    }

    /**
     * Calculate the amount of time left, in seconds, based on the current time it has taken for the progress to
     * progress.
     *
     * @return The time left in seconds.
     */
    protected int calculateSecondsLeft()
    {
        // A progressEnd of 0 with progress 0 gives NaN here, and progress 0 with a positive end
        // gives a percent of 0. In both cases the cast below yields 0 or Integer.MAX_VALUE rather
        // than throwing.
        float progressPercent =(float)progress /(float)progressEnd;

        // Remaining time is elapsed × (1 − p) / p. For example, 30 s elapsed at 25% gives 30 ×
        // 0.75 / 0.25 = 90 s.
        return(int)(((System.currentTimeMillis() - startTime) / 1000) *(1 - progressPercent) / progressPercent);
    }

    /**
     * Recalculate the number of seconds and update the member field secondsLeft. It *should* be thread safe.
     */
    protected void updateSecondsLeft()
    {
        synchronized(secondsLeft)
        {
            int tempSecondsLeft = calculateSecondsLeft();

            secondsLeft.setValue(tempSecondsLeft);
        }
    }

    /**
     * Get the String representation of the remaining time left.
     *
     */
    protected String getRemainingTimeString()
    {
        // Reads the value without the lock. It may show a value from just before a concurrent
        // update.
        return InsightUtilities.getTimeStringFromSeconds(secondsLeft.getValue());
    }
} // End class MediaWorkspaceProgressBar
