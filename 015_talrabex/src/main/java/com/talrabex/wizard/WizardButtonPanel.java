/*
 * Draws the wizard's navigation buttons and turns their clicks into step changes. Four buttons are
 * made once from the wizard's component factory. Each time doLayout runs, it shows or hides them
 * and sets their bounds from right to left, depending on whether the current step is first or
 * last. A click reaches actionPerformed, which runs the matching process method. Moving to another
 * step swaps the container's content pane and calls updateState, so the whole container is rebuilt
 * around the new step.
 */
package com.talrabex.wizard;

import com.talrabex.insight.server.Debug;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class WizardButtonPanel
    extends AbstractWizardPanel
    implements ActionListener
{
    public static final int BORDER_WIDTH = 25;
    public static final int MIN_BUTTON_WIDTH = 80;
    public static final int MIN_BUTTON_HEIGHT = 20;
    public static final int MIN_X_SPACING = 15;
    public static final int MIN_Y_SPACING = 15;
    public static final int MIN_LABEL_WIDTH = 50;

    public static final String COMMAND_CANCEL = "command-cancel";
    public static final String COMMAND_PREVIOUS = "command-previous";
    public static final String COMMAND_NEXT = "command-next";
    public static final String COMMAND_FINISH = "command-finish";

    public static void debugOut (String message) {
        debugOut(message, 2);
    }

    public static void debugOut (String message, int debugLevel) {
        Debug.debugOut("WizardButtonPanel: " + message, debugLevel);
    }

    /**
     * Height is at least 20 + 2 * 15 = 50 and width at least 80; after a layout both take the size
     * doLayout stored, so the width follows the width last laid out.
     */
    public Dimension getPreferredSize() {
        int width = 0;
        int height = MIN_BUTTON_HEIGHT + (2 * MIN_Y_SPACING);

        /* Check the minmum height of the button pane... */
        if (mPanelHeight > height)
            height = mPanelHeight;


        /* Check the minmum width of the button pane... */
        width = MIN_BUTTON_WIDTH;

        if (mPanelWidth > width)
            width = mPanelWidth;

        return new Dimension(width, height);
    }

    public void doLayout() {
        Insets insetUtil = getInsets();
        int xOffset = insetUtil.left;
        int yOffset = insetUtil.top;

        int paneWidth = (getWidth() - insetUtil.left - insetUtil.right);
        int paneHeight = (getHeight() - insetUtil.top - insetUtil.bottom);

        int panelWidth = (paneWidth);
        int panelHeight = (paneHeight);

        Wizard wizard = getWizard();
        WizardStep currentStep = getCurrentStep();
        /**
         * LAYOUT RIGHT TO LEFT.
         */
        // Next or Finish Button coordinates.
        int nextOrFinishX = paneWidth - MIN_X_SPACING - MIN_BUTTON_WIDTH;
        int nextOrFinishY = yOffset + MIN_Y_SPACING;

        int nextOrFinishW = MIN_BUTTON_WIDTH;
        int nextOrFinishH = MIN_BUTTON_HEIGHT;

        // Next and finish share one spot, and only the one that fits the current step is visible.
        if (currentStep.isLastStep()) {
            mFinishButton.setBounds(nextOrFinishX, nextOrFinishY, nextOrFinishW, nextOrFinishH);
            mFinishButton.setVisible(true);
            mNextButton.setVisible(false);
        } else {
            mNextButton.setBounds(nextOrFinishX, nextOrFinishY, nextOrFinishW, nextOrFinishH);
            mFinishButton.setVisible(false);
            mNextButton.setVisible(true);
        }

        // Previous Button coordinates...
        int prevX = nextOrFinishX - MIN_X_SPACING - MIN_BUTTON_WIDTH;
        // With a pane width of 400, next or finish starts at x 400 - 15 - 80 = 305, previous at
        // 305 - 95 = 210, and cancel, when shifted left, at 210 - 95 = 115; all share y = top
        // inset + 15.
        int prevY = yOffset + MIN_Y_SPACING;

        int prevW = MIN_BUTTON_WIDTH;
        int prevH = MIN_BUTTON_HEIGHT;

        // Cancel is never hidden; on the first step it sits where previous would be, and a step
        // that is both first and last shows only cancel and finish.
        if (currentStep.isFirstStep()) {
            // Cancel takes the previous button's place...
            mPreviousButton.setVisible(false);
            mCancelButton.setBounds(prevX, prevY,
                               prevW, prevH);
        } else {
            // Cancel Button left of the previous button...
            mPreviousButton.setVisible(true);
            mPreviousButton.setBounds(prevX, prevY, prevW, prevH);
            mCancelButton.setBounds(prevX - MIN_X_SPACING - MIN_BUTTON_WIDTH, prevY,
                                MIN_BUTTON_WIDTH, MIN_BUTTON_HEIGHT);
        }

        mPanelWidth = panelWidth;
        mPanelHeight = (MIN_BUTTON_HEIGHT + (2 * MIN_Y_SPACING));
    }

    protected int mPanelWidth = 0;
    protected int mPanelHeight = 0;

    public WizardButtonPanel(Wizard wizard) {
        super(wizard);

        constructComponents();
    }

    protected void constructComponents() {
        WizardComponentFactory fac = mWizard.getComponentFactory();

        mCancelButton = fac.createRolloverButton("cancel", COMMAND_CANCEL, this, 0);
        mPreviousButton = fac.createRolloverButton("<< prev", COMMAND_PREVIOUS, this, 0);
        mNextButton = fac.createRolloverButton("next >>", COMMAND_NEXT, this, 0);
        mFinishButton = fac.createRolloverButton("finish", COMMAND_FINISH, this, 0);

        add(mCancelButton);
        add(mPreviousButton);
        add(mNextButton);
        add(mFinishButton);
    }

    protected void processCancel() {
        mWizard.onCancel();
    }

    /**
     * onPrevious runs before the move, so it is called even at the first step, where
     * getPreviousStep returns null and nothing else changes.
     */
    protected void processPrevious() {
        mWizard.getCurrentStep().onPrevious();

        WizardStep step = mWizard.getPreviousStep();

        if (step != null) {
            mWizard.getContainer().setContentPane(step.getContent());
            mWizard.getContainer().updateState();
        }
    }

    protected void processNext() {
        WizardStep step = mWizard.getCurrentStep();

        // An incomplete step may only be left when it is skippable, and then onSkip runs before
        // onNext; the boolean results of these calls are not used here. At the last step
        // getNextStep returns null and the content stays as it was.
        if (step.isComplete() || step.isSkippable()) {
            if (!step.isComplete()) {
                step.onSkip();
            }

            step.onNext();

            step = mWizard.getNextStep();

            if (step != null) {
                mWizard.getContainer().setContentPane(step.getContent());
                mWizard.getContainer().updateState();
            }
        }
    }

    protected void processFinish() {
        WizardStep step = mWizard.getCurrentStep();

        // Unlike next, finishing does not call onNext, and onComplete runs only when the wizard as
        // a whole reports itself complete.
        if (step.isComplete() || step.isSkippable()) {
            if (!step.isComplete()) {
                step.onSkip();
            }
            mWizard.getContainer().updateState();

            if (mWizard.isComplete())
                mWizard.onComplete();
        }
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();

        // Commands other than the four constants are ignored.
        if (command.equals(COMMAND_CANCEL)) {
            processCancel();
        } else if (command.equals(COMMAND_PREVIOUS)) {
            processPrevious();
        } else if (command.equals(COMMAND_NEXT)) {
            processNext();
        } else if (command.equals(COMMAND_FINISH)) {
            processFinish();
        }
    }

    protected JButton mCancelButton;
    protected JButton mPreviousButton;
    protected JButton mNextButton;
    protected JButton mFinishButton;
}
