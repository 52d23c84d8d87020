package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardPanel;
import com.talrabex.wizard.Wizard;
import com.talrabex.wizard.WizardComponentFactory;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * The button panel that is used in the TemplateFieldEditorPanel
 * for use in the PC-Template Wizard.
 */
public class TemplateFieldEditorButtonPanel
    extends AbstractWizardPanel
    implements ActionListener
{

	/*************************************************************************
	 **
	 ** Debugging
	 **
	 *************************************************************************/

	/**
	 * Prefixes the given debug string with the class name and sends it to the 
	 * Debug class set to the default debug level
	 */
    public static void debugOut(String tString)
    {
        debugOut(tString, Debug.MEDIUM);
    }
    
    /**
	 * Prefixes the given debug string with the class name and sends it to the 
	 * Debug class to be displayed at the specified level
	 */
    public static void debugOut(String tString, int level)
    {
        Debug.debugOut("TemplateFieldEditorButtonPanel: " + tString, level);
    }

	/*************************************************************************
	 **
	 ** Constants
	 **
	 *************************************************************************/

	public static final int BORDER_WIDTH = 25;
	/**
	 * All buttons get the same fixed size; doLayout never scales them with the panel.
	 */
	public static final int MIN_BUTTON_WIDTH = 100;
	public static final int MIN_BUTTON_HEIGHT = 20;
	public static final int MIN_X_SPACING = 15;
	public static final int MIN_Y_SPACING = 15;

	/**
	 * These command strings link each button to its branch in actionPerformed; they must match
	 * exactly.
	 */
	public static final String COMMAND_NEW_FIELD = "command-new-field";
	public static final String COMMAND_SAVE_FIELD = "command-save-field";
	public static final String COMMAND_DELETE_FIELD = "command-delete-field";
	
	/*************************************************************************
	 **
	 ** Members
	 **
	 *************************************************************************/

    protected JButton mNewFieldButton;
    protected JButton mDeleteFieldButton;
    protected JButton mSaveFieldButton;
    
	/**
	 * Recorded on each layout and read back by getPreferredSize, so both stay 0 until the first
	 * layout.
	 */
	protected int mPanelWidth;
	protected int mPanelHeight;
	
    TemplateFieldEditorPanel mEditorPanel;

	/*************************************************************************
	 **
	 ** Construction
	 **
	 *************************************************************************/

	public TemplateFieldEditorButtonPanel(Wizard wizard, TemplateFieldEditorPanel editorPanel)
	{
		super(wizard);
		mEditorPanel = editorPanel;

		constructComponents();
	}

	/*************************************************************************
	 **
	 ** Layout
	 **
	 *************************************************************************/

    /**
     * Overrides <code>doLayout</code> in superclass.
     * Adds a border between the buttons and the panel edge
     */
	public void doLayout()
	{
		Insets insets = getInsets();
		
		int xPos = insets.left;
		int yPos = insets.top;

		// Inner area size, for example 400 wide minus insets 5 and 5 gives 390.
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		
		mPanelWidth = width;
		mPanelHeight = height;
				
		xPos += MIN_X_SPACING;
		yPos += MIN_Y_SPACING;

		width = MIN_BUTTON_WIDTH;
		height = MIN_BUTTON_HEIGHT;
		mNewFieldButton.setBounds( xPos, yPos, width, height );
		
		// Save is adjacent to New
		xPos = xPos + MIN_BUTTON_WIDTH + MIN_X_SPACING;

		width = MIN_BUTTON_WIDTH;
		height = MIN_BUTTON_HEIGHT;
		mSaveFieldButton.setBounds( xPos, yPos, width, height );

		// Delete is justified all the way to the right
		xPos = xPos + MIN_BUTTON_WIDTH + MIN_X_SPACING;
		// Delete goes to the right edge but never overlaps Save; with a 390 panel, x is max(245,
		// 275) = 275.
		xPos = Math. max(xPos, mPanelWidth-MIN_BUTTON_WIDTH-MIN_X_SPACING);
	
		width = MIN_BUTTON_WIDTH;
		height = MIN_BUTTON_HEIGHT;
		mDeleteFieldButton.setBounds( xPos, yPos, width, height );
	}
	
	public Dimension getPreferredSize()
	{
		// The minimum height is one button plus spacing above and below: 20 + 2*15 = 50.
		int minHeight = MIN_BUTTON_HEIGHT + 2 * MIN_Y_SPACING;
		
		// The size from the last layout is reused, so the preferred size follows the space the
		// panel was given.
		int height = Math. max( mPanelHeight, minHeight );
		int width = Math. max( mPanelWidth, MIN_BUTTON_WIDTH );
		
		return new Dimension(width, height);
	}
	
	/*************************************************************************
	 **
	 ** Button Construction
	 **
	 *************************************************************************/

    /**
     * Constructs the buttons and adds them to the panel
     */
	protected void constructComponents()
	{
		WizardComponentFactory componentFactory = getComponentFactory();
		// This border is created but never applied to the panel.
		new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
		
		mNewFieldButton = componentFactory.createRolloverButton("new field", COMMAND_NEW_FIELD, this, SwingConstants.CENTER);
		mSaveFieldButton = componentFactory.createRolloverButton("save field", COMMAND_SAVE_FIELD, this, SwingConstants.CENTER);
		mDeleteFieldButton = componentFactory.createRolloverButton("delete field", COMMAND_DELETE_FIELD, this, SwingConstants.CENTER);

	    // Add order does not matter, because doLayout places each button by absolute bounds.
	    add( mNewFieldButton );
	    add( mDeleteFieldButton );
	    add( mSaveFieldButton );
	}
	
	/*************************************************************************
	 **
	 ** Button Actions
	 **
	 *************************************************************************/

    /**
     * Updates the view based on the button actions
     */
	public void actionPerformed(ActionEvent e)
	{
		// Commands other than the three listed are ignored.
		String action = e.getActionCommand();
		debugOut("action performed " + action);
		
		if ( action.equals( COMMAND_NEW_FIELD ))
		{
			mEditorPanel.newField();
		}
		else if ( action.equals( COMMAND_DELETE_FIELD ))
		{
			mEditorPanel.deleteField();
		}
		else if ( action.equals( COMMAND_SAVE_FIELD ))
		{
			mEditorPanel.saveField();
		}
	}
}
