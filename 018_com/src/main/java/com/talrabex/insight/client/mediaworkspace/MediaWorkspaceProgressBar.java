package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.media.ProgressListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableInteger;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A horizontal bar that fills in proportion to progress over progressEnd. It can optionally show
 * an estimated time remaining to the right of the bar.
 */
public class MediaWorkspaceProgressBar
    extends JPanel
    implements ProgressListener
{
    /** Horizontal space between the progress bar and the countdown timer text. */
    protected static final int H_SPACING = 2;

    /** The progress bar graphics component. */
    protected JComponent progressBar;
    /** The progress at which to stop. */
    protected int progressEnd;
    /** The progress indicated by this progress bar. */
    protected int progress;
    /** If true, the remaining time will be displayed. */
    protected boolean showCountdownTimer;
    /** Timer used to update the countdown timer. */
    protected Timer timer;
    /** Time of object creation. */
    protected long startTime;

    public static void debugOut(String s) {
        Debug.debugOut("MediaWorkspaceProgressBar: " + s, 2);
    }

    public static void debugOut(String s, int dbgLVL) {
        Debug.debugOut("MediaWorkspaceProgressBar: " + s, dbgLVL);
    }

    /** Number of seconds left. */
    protected MutableInteger secondsLeft = new MutableInteger(0);
    protected JLabel countdownTimerLabel;

    public MediaWorkspaceProgressBar() {
        this(false);
    }

    public MediaWorkspaceProgressBar(boolean inShowTimer) {
        super(null);
        showCountdownTimer = inShowTimer;
        setOpaque(false);

        progressBar = new JPanel(null);
        progressBar.setOpaque(true);
        progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
        progressBar.setBounds(0, 0, 0, 0);
        add(progressBar);

        if (showCountdownTimer) {
            countdownTimerLabel = SimpleComponent.createLabel("");
            add(countdownTimerLabel);
            // The estimate is measured from construction, not from the first progress update, so
            // setup time counts as elapsed time.
            startTime = System.currentTimeMillis();
        }
    }

    public void addNotify() {
        super.addNotify();
        if (showCountdownTimer) {
            // The timer is created once and restarted on each addNotify, and removeNotify stops
            // it, so re-adding the component does not stack timers.
            if (timer == null) {
                // Fires every second
                MediaWorkspaceProgressBarClosure timerAction = new MediaWorkspaceProgressBarClosure(this);
            timer = new Timer(1000, timerAction);
            timer.setRepeats(true);
            }
            timer.start();
        }
    }

    public void removeNotify() {
        super.removeNotify();
        if (timer != null) {
            timer.stop();
        }
    }

    public void doLayout() {
        Insets insets = getInsets();
        int realWidth = getWidth() - insets.left - insets.right;
        int realHeight = getHeight() - insets.top - insets.bottom;

        int x = insets.left;
        int y = insets.top;
        int width = 0;

        if (showCountdownTimer && countdownTimerLabel != null) {
            countdownTimerLabel.setText(getRemainingTimeString());
            // The label is resized to its preferred size on each layout because the text changes.
            // Its width is then taken out of the bar's width.
            countdownTimerLabel.setSize(countdownTimerLabel.getPreferredSize()); // Resize when text changes
            if (countdownTimerLabel.getWidth() > 0) {
                realWidth = realWidth - countdownTimerLabel.getWidth() - H_SPACING;
            }

            // Make the vertical height of progress bar 1/3 the height of the countdown timer's label
            if (countdownTimerLabel.getHeight() > 0) {
                realHeight = countdownTimerLabel.getHeight() / 3;
            }
            // Once the timer is shown, the bar is centred vertically and ignores the top inset.
            y = (getHeight() - realHeight) / 2;

            // Put the countdown timer on the right, vertically centered
            countdownTimerLabel.setBounds(
                getWidth() - insets.right - countdownTimerLabel.getWidth(),
                (getHeight() - countdownTimerLabel.getHeight()) / 2,
                countdownTimerLabel.getWidth(),
                countdownTimerLabel.getHeight());
            countdownTimerLabel.doLayout();
        }

        // Calculate width;
        if (progressEnd > 0) {
            // Float division avoids int overflow and truncation. For example, progress 25 of 100
            // with 200 px available gives 50 px. When progressEnd is 0 or negative, the width
            // stays 0.
            width = (int) (((float) progress) / progressEnd * realWidth);
        }

        progressBar.setBounds(x, y, width, realHeight);
        repaint();
    }

    // From ProgressListener
    public void setProgressEnd(int end) {
        progressEnd = end;
    } // setProgressEnd ()

    // From ProgressListener
    public void setProgress(int inProgress) {
        progress = inProgress;
        updateSecondsLeft();
        // Each progress update relays out at once, which also refreshes the countdown text.
        doLayout();
    } // setProgress()

    // From ProgressListener
    public void setProgressVisible(boolean visible) {
        setVisible(visible);
    } // setProgressVisible ()

    /**
     * Returns the number of seconds left, based on the current progress, end and elapsed time. Result returned in whole
     * seconds (i.e. no decimal places).
     */
    protected int calculateSecondsLeft() {
        // When progress is 0 the result is 0, and when progressEnd is 0 it is infinite or NaN, so
        // the int cast can give 0 or Integer.MAX_VALUE.
        float percentageComplete = ( (float) progress) / progressEnd;
        long elapsed = System.currentTimeMillis() - startTime;

        // Elapsed time is truncated to whole seconds before scaling. For example, 10 s elapsed at
        // 25% complete gives 10 * 0.75 / 0.25 = 30 seconds left.
        float timePerPercentage = ( (float) (elapsed / 1000)) * (1.0f - percentageComplete) / percentageComplete;
        return (int) timePerPercentage;
    }

    /**
     * Recalculate number of seconds left based on current progress.
     */
    protected void updateSecondsLeft() {
        // The lock is on the holder object, so a reader that synchronizes on the same object sees
        // a consistent value.
        synchronized (secondsLeft) {
            int newSecondsLeft = calculateSecondsLeft();
            secondsLeft.setValue(newSecondsLeft);
        }
    }

    /**
     * Returns a string which represents the time remaining.
     */
    protected String getRemainingTimeString() {
        return (InsightUtilities.getTimeStringFromSeconds(secondsLeft.getValue()));
    }

    } // MediaWorkspaceProgressBar
