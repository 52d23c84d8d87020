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
 * Wizard page with a title above a read-only, scrollable text area that shows the collection
 * settings before completion.
 */
public class ConfirmationPanel extends AbstractWizardPanel
{
	/** The width of the border around this panel's edges. */
	public static final int BORDER_WIDTH = 25;
	
	/** The minimum vertical spacing to be used between all components. */
	public static final int MIN_Y_SPACING = 15;

	public static final int MIN_TEXT_AREA_HEIGHT = 100;
	
	/** A Debugger. */
    public static void debugOut(String s) {
        debugOut(s, Debug.MEDIUM);
    }
    
    /** A Debugger. */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("ConfirmationPanel: "+s, level);
	}
		
	/** The label which displays the title of this panel. */
	protected JLabel mTitleLabel;
	
	/** The text area which displays information confirming the configuration of a collection. */
	protected JTextArea mConfirmationTextArea;

	/** The scroll pane for the confirmation text field. */
	protected JScrollPane mConfirmationScrollPane;

	/** Cached string for Confirmation Text Area */
	protected String mConfirmationText;

	/**
	 * Creates a new instance of a <code>ConfirmationPanel</code> for use by classes derived from 
	 * a specific implementation of a <code>BasicPersonalCollectionWizard</code>.
	 *
	 * @param pWizard	The wizard to which this panel is associated.
	 */
	public ConfirmationPanel(Wizard pWizard)
	{
		super(pWizard);
		constructComponents();
	}
	
	/**
	 * Performs the layout of the subcomponents this panel.
	 */
	public void doLayout()
	{
		// The title is placed at its preferred size, and the scroll pane fills the rest of the
		// panel below it.
		Insets insets = getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		
		// Layout the title label.
		width = (int)mTitleLabel.getPreferredSize().getWidth();
		height = (int)mTitleLabel.getPreferredSize().getHeight();
		mTitleLabel.setBounds(xPos, yPos, width, height);
		
		// Start below the title label.
		yPos += mTitleLabel.getHeight() +
			MIN_Y_SPACING;

		// Layout the Confirmation Text Areas scrollPane.
		width = Math.max(getWidth() - insets.left - insets.right, mTitleLabel.getWidth());
		// The height never drops below MIN_TEXT_AREA_HEIGHT. For example, a 300 px panel with a 25
		// px bottom inset and yPos 70 gives 205. If there is too little room, the pane extends
		// past the panel edge.
		height = Math.max(getHeight() - insets.bottom - yPos, MIN_TEXT_AREA_HEIGHT);
		mConfirmationScrollPane.setBounds(xPos, yPos, width, height);
	}
	
	public void setConfirmationText(String pText) 
	{
		// The selection is collapsed to offset 0, which places the caret at the start instead of
		// leaving any text highlighted.
		mConfirmationTextArea.setText(pText);
		mConfirmationTextArea.setSelectionStart(0);
		mConfirmationTextArea.setSelectionEnd(0);
	}
	
	/**
	 * Creates and adds the subcomponents of this panel.
	 */
	protected void constructComponents()
	{
		WizardComponentFactory componentFactory = getComponentFactory();
		EmptyBorder	emptyBorder = new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
		Border underlineBorder = componentFactory.createUnderlineBorder();			
			
		// Create the components.
		mTitleLabel = componentFactory.createLabel("Confirmation of New Collection Configurations");
		mTitleLabel.setBorder(underlineBorder);
			
		mConfirmationTextArea = componentFactory.createTextArea("");
		// The text is set only through setConfirmationText, so the user cannot edit it.
		mConfirmationTextArea.setEditable(false);
		
		mConfirmationScrollPane = componentFactory.createScrollPane(mConfirmationTextArea);
	
		// Configure this panel.
		setBorder(emptyBorder);
		
		// Add the components.
		add(mTitleLabel);
		add(mConfirmationScrollPane);

	} // constructComponents()	
	
} // class: ConfirmationPanel
