package com.talrabex.wizard;

import com.talrabex.insight.server.Debug;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 *
 * Wizard button panel
 * 
 */
public class WizardButtonPanel extends AbstractWizardPanel implements
	ActionListener {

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

    /**
     * Writes a debug message at debug level 2.
     * 
     * @param message
     *                The message to be displayed
     */
    public static void debugOut(String message) {
	debugOut(message, Debug.MEDIUM);
    }

    /**
     * Writes a debug message prefixed with the class name.
     * 
     * @param message
     *                The message to be displayed
     * @param level
     *                The debug level of the debug message
     */
    public static void debugOut(String message, int level) {
	Debug.debugOut("WizardButtonPanel: " + message, level);
    }

    /**
     * The Constructor for the WizardButtonPanel.
     * 
     */
    public WizardButtonPanel(Wizard pWizard) {
	super(pWizard);

	constructComponents();
    }

    protected JButton mCancelButton;

    protected JButton mPreviousButton;

    protected JButton mNextButton;

    protected JButton mFinishButton;

    protected int mPanelWidth = 0;

    protected int mPanelHeight = 0;

    /**
     * Buttons are right-aligned: each sits one button width plus spacing left of the previous.
     */
    public void doLayout() {
	Insets insets = getInsets();
	int xPos = insets.left;
	int yPos = insets.top;
	int width = getWidth() - insets.left - insets.right;
	int height = getHeight() - insets.top - insets.bottom;

	int panelWidth = width;
	int panelHeight = height;

	getWizard();
	// A current step is required; an empty wizard makes this null and the calls below fail.
	WizardStep currentStep = getCurrentStep();

	/** Lay out the cancel, previous, next, and finish buttons */
	xPos = width - MIN_X_SPACING - MIN_BUTTON_WIDTH; // = finish/next x pos
	yPos += MIN_Y_SPACING;
	width = MIN_BUTTON_WIDTH;
	height = MIN_BUTTON_HEIGHT;

	// If this is the last step, finish button = next button
	if (currentStep.isLastStep()) {
	    mFinishButton.setBounds(xPos, yPos, width, height);
	    mFinishButton.setVisible(true);
	    mNextButton.setVisible(false);
	} else {
	    mNextButton.setBounds(xPos, yPos, width, height);

	    mFinishButton.setVisible(false);
	    mNextButton.setVisible(true);
	}

	// Example: width 400 puts next/finish at x 305 and previous at x 210, with cancel at 115 when
	// previous shows.
	xPos = xPos - MIN_X_SPACING - MIN_BUTTON_WIDTH; // = cancel/previous
							// x pos
	width = MIN_BUTTON_WIDTH;
	height = MIN_BUTTON_HEIGHT;

	// If this is the first step, cancel button = previous button
	if (currentStep.isFirstStep()) {
	    // On the first step cancel takes previous's slot instead.
	    mPreviousButton.setVisible(false);
	    mCancelButton.setBounds(xPos, yPos, width, height);
	} else {
	    mPreviousButton.setVisible(true);
	    mPreviousButton.setBounds(xPos, yPos, width, height);

	    xPos = xPos - MIN_X_SPACING - MIN_BUTTON_WIDTH; // = cancel x pos
							    // (previous and
							    // cancel x pos are
							    // separated by
							    // x-spacing)
	    width = MIN_BUTTON_WIDTH;
	    height = MIN_BUTTON_HEIGHT;

	    mCancelButton.setBounds(xPos, yPos, width, height);
	}

	mPanelWidth = panelWidth;
	// Height is fixed at 50: a 20 button with 15 spacing above and below.
	mPanelHeight = 2 * MIN_Y_SPACING + MIN_BUTTON_HEIGHT;
    }

    public Dimension getPreferredSize() {
	int minHeight = 2 * MIN_Y_SPACING + MIN_BUTTON_HEIGHT;
	int height = (mPanelHeight > minHeight) ? mPanelHeight : minHeight;
	// Width falls back to one button width until the first layout sets it.
	int width = (mPanelWidth > MIN_BUTTON_WIDTH) ? mPanelWidth
		: MIN_BUTTON_WIDTH;

	return new Dimension(width, height);
    }

    protected void constructComponents() {
	WizardComponentFactory componentFactory = mWizard
		.getComponentFactory();

	// Create the buttons
	mCancelButton = componentFactory.createRolloverButton("cancel",
		COMMAND_CANCEL, this, SwingConstants.CENTER);

	mPreviousButton = componentFactory.createRolloverButton("<< prev",
		COMMAND_PREVIOUS, this, SwingConstants.CENTER);

	mNextButton = componentFactory.createRolloverButton("next >>",
		COMMAND_NEXT, this, SwingConstants.CENTER);

	mFinishButton = componentFactory.createRolloverButton("finish",
		COMMAND_FINISH, this, SwingConstants.CENTER);

	add(mCancelButton);
	add(mPreviousButton);
	add(mNextButton);
	add(mFinishButton);
    }

    protected void processCancel() {
	mWizard.onCancel();
    }

    protected void processPrevious() {
	// do previous stuff
	mWizard.getCurrentStep().onPrevious();

	// update container with previous step
	WizardStep step = mWizard.getPreviousStep();

	if (step != null) {
	    mWizard.getContainer().setContentPane(step.getContent());
	    mWizard.getContainer().updateState();
	}
    }

    protected void processNext() {
	// if the current step is complete or is skippable, move on
	WizardStep currentStep = mWizard.getCurrentStep();

	// onSkip runs only for an incomplete skippable step, and onNext runs either way before moving.
	if (currentStep.isComplete() || currentStep.isSkippable()) {
	    if (!currentStep.isComplete()) {
		currentStep.onSkip();
	    }

	    currentStep.onNext();

	    // update container with next step
	    WizardStep step = mWizard.getNextStep();

	    // A null next step leaves the current content shown.
	    if (step != null) {
		mWizard.getContainer().setContentPane(step.getContent());
		mWizard.getContainer().updateState();
	    }
	}
    }

    protected void processFinish() {
	// if the current step is complete or is skippable, move on
	WizardStep currentStep = mWizard.getCurrentStep();

	if (currentStep.isComplete() || currentStep.isSkippable()) {
	    if (!currentStep.isComplete()) {
		currentStep.onSkip();
	    }

	    // update state of outline panel with current step
	    mWizard.getContainer().updateState();

	    // if the wizard is complete, do finish
	    if (mWizard.isComplete()) {
		mWizard.onComplete();
	    }
	}
    }

    /**
     * Dispatches a button command to its handler.
     * 
     * 
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
	String command = e.getActionCommand();

	if (command.equals(COMMAND_CANCEL))
	    processCancel();
	else if (command.equals(COMMAND_PREVIOUS))
	    processPrevious();
	else if (command.equals(COMMAND_NEXT))
	    processNext();
	else if (command.equals(COMMAND_FINISH))
	    processFinish();
    }
}
