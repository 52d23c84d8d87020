package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardPanel;
import com.talrabex.wizard.Wizard;
import com.talrabex.wizard.WizardComponentFactory;

import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * This panels presents a summary of all the configuration settings to the user for them to confirm.
 */
public class ConfirmationPanel extends AbstractWizardPanel
{
	//---------------------------------------------------------------------------------------
	// Constants
	//---------------------------------------------------------------------------------------

	/**
	 * The spacing of the panel's border in pixels
	 */
	public static final int BORDER_WIDTH = 25;


	/**
	 * The minimum spacing between the vertical edges of components at layout time in pixels.
	 */
	public static final int MIN_Y_SPACING = 15;


	/**
	 * The minimum vertical size of the text area.
	 */
	public static final int MIN_TEXT_AREA_HEIGHT = 100;


	//---------------------------------------------------------------------------------------
	// Attributes
	//---------------------------------------------------------------------------------------


	/*
	 * The title label of the panel
	 */
	protected JLabel
	mTitleLabel;


	/*
	 * The TextArea used to display summary information to the user.
	 */
	protected JTextArea
	mConfirmationTextArea;


	/*
	 * The scroll pane used to scroll the text area.
	 */
	protected JScrollPane
	mConfirmationScrollPane;

	/*
	 * The text that describes the user changes for the confimation.
	 */
	protected String
	mConfirmationText;



	//---------------------------------------------------------------------------------------
	// Debug Output
	//---------------------------------------------------------------------------------------

	/**
	 * Debug output through the Debug object, of course.
	 *
	 * @param aText The text to output.
	 */
	public static void debugOut(String aText)
	{
		debugOut(aText, 2);
	}

	/**
	 * Debug output through the Debug object, of course.
	 *
	 * @param aText The text to output.
	 * @param aDebugLevel The level of output.
	 */
	public static void debugOut(String aText, int aDebugLevel)
	{
		Debug.debugOut("ConfirmationPanel: " + aText, aDebugLevel);
	}


	//---------------------------------------------------------------------------------------
	// Initialization
	//---------------------------------------------------------------------------------------


	/**
	 * Constructor
	 *
	 * @param aWizard The wizard (the next class up in the hierarchy).
	 */
	public ConfirmationPanel(Wizard aWizard)
	{
		// The components must exist before doLayout or setConfirmationText run, so they are built
		// right after super.
		super(aWizard);

		// construct any components needed by the panel.
		constructComponents();
	}


	/**
	 * doLayout();
	 */
	public void doLayout()
	{
		Insets insets = getInsets();

		// get some key dimensions in the panel, used to do pixel layout:
		int xAt = insets.left;  // start at the upper-left corner of the panel
		int yAt = insets.top; // start at the upper-left corner of the panel
		int totalWidth = getWidth() - insets.left - insets.right;
		int totalHeight = getHeight() - insets.top - insets.bottom;

		// now compute bound for the title label
		int titleWidth = (int)mTitleLabel.getPreferredSize().getWidth();
		int titleHeight = (int)mTitleLabel.getPreferredSize().getHeight();
		mTitleLabel.setBounds(xAt, yAt, titleWidth, titleHeight);
		// getHeight is read after setBounds, so it equals titleHeight.
		yAt += mTitleLabel.getHeight() + MIN_Y_SPACING;  // jump past the title label

		// now compute bounds for the text area; it will take over all the remaining vertical space!
		int textAreaWidth = Math.max(getWidth() - insets.left - insets.right, mTitleLabel.getWidth());
		// The scroll pane fills all height below the title, down to the bottom inset, but never
		// less than 100 pixels, so it may spill past the panel on a short window.
		int textAreaHeight = Math.max(getHeight() - insets.bottom - yAt, MIN_TEXT_AREA_HEIGHT);
		mConfirmationScrollPane.setBounds(xAt, yAt, textAreaWidth, textAreaHeight);
	}


	/**
	 * Sets the summary confirmation text
	 *
	 * @param aText The text to set.
	 */
	public void setConfirmationText(String aText)
	{
		// The text is replaced as a whole; nothing is appended.
		mConfirmationTextArea.setText(aText);
		// Set the caret position (and thus the scroll position) to the start of the text.
		// It makes sense for the scroller to always start at the top of this text.
		mConfirmationTextArea.setSelectionStart(0);
		mConfirmationTextArea.setSelectionEnd(0);
	}


	//--------------------------------------------------------------------------------------------------
	// Helper Methods
	//--------------------------------------------------------------------------------------------------


	/**
	 * Constructs & initialized all the components used by this panel.
	 */
	protected void constructComponents()
	{
		// get a ref to the component builer (factory) used to construct components at wizard runtime
		WizardComponentFactory wcf = getComponentFactory();

		// create some border objects:
		Border emptyBorder = new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
		Border lineBorder = wcf.createUnderlineBorder();

		// contruct some components for our layout:
		mTitleLabel = wcf.createLabel("Confirmation of New Collection Configurations");
		mTitleLabel.setBorder(lineBorder);
		mConfirmationTextArea = wcf.createTextArea("");
		// The text area is read-only because it only summarises choices made on earlier steps.
		mConfirmationTextArea.setEditable(false);
		mConfirmationScrollPane = wcf.createScrollPane(mConfirmationTextArea);

		// panel setup:
		setBorder(emptyBorder);

		// add components to the panel:
		add(mTitleLabel);
		add(mConfirmationScrollPane);
	}

}
