/*
 * Lays out three buttons (new, save and delete field) in one row with absolute positions and
 * forwards their clicks, by action command, to the field editor panel it was given. doLayout
 * places new and save from the left and pushes delete toward the right edge, and it records the
 * inner panel size. getPreferredSize reads that recorded size, so the preferred size only reflects
 * the real size after a layout pass.
 */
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
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Panel for editor buttons.
 * 
 */ 
public class TemplateFieldEditorButtonPanel extends AbstractWizardPanel implements ActionListener
{
	public static void debugOut(String s) { debugOut(s, 2); }
	public static void debugOut(String s, int l) { Debug.debugOut("TemplateFieldEditorButtonPanel: " + s, l); }
	public static final int BORDER_WIDTH = 25;
    public static final int MIN_BUTTON_WIDTH = 100;
    public static final int MIN_BUTTON_HEIGHT = 20;
    public static final int MIN_X_SPACING = 15;
    public static final int MIN_Y_SPACING = 15;
	public static final String COMMAND_NEW_FIELD = "command-new-field";
	public static final String COMMAND_SAVE_FIELD = "command-save-field";
	public static final String COMMAND_DELETE_FIELD = "command-delete-field";

    protected JButton mNewFieldButton;
	protected JButton mDeleteFieldButton;
	protected JButton mSaveFieldButton;
    /**
     * The inner width and height recorded by doLayout; they are 0 until the first layout.
     */
    protected int mPanelWidth;
    protected int mPanelHeight;

	TemplateFieldEditorPanel mEditorPanel;

	/**
	 * Basic constructor.
	 */
	public TemplateFieldEditorButtonPanel(Wizard aWizard, TemplateFieldEditorPanel editorPanel)
	{
		super(aWizard);
		mEditorPanel = editorPanel;
		constructComponents();
	}

    /**
     * Arrange the field buttons on the panel.
     */
    public void doLayout()
    {
        Insets borderInsets = getInsets();
        int minX = borderInsets.left;
        int minY = borderInsets.top;
        int width = getWidth() - borderInsets.left - borderInsets.right;
        int height = getHeight() - borderInsets.top - borderInsets.bottom;
		mPanelWidth = width;
		mPanelHeight = height;
        int lastX = 0;
        int lastY = 0;
        // Example with zero insets: new sits at x=15 and ends at 115, and save sits at 130 and
        // ends at 230.
        int x = minX + MIN_X_SPACING;
        int y = minY + MIN_Y_SPACING;

        mNewFieldButton.setBounds(x, y, MIN_BUTTON_WIDTH, MIN_BUTTON_HEIGHT);
        lastX = x + MIN_BUTTON_WIDTH;
        lastY = y;

		x = lastX + MIN_X_SPACING;
		y = lastY;
        mSaveFieldButton.setBounds(x, y, MIN_BUTTON_WIDTH, MIN_BUTTON_HEIGHT);
        lastX = x + MIN_BUTTON_WIDTH;
        lastY = y;

		// Right-aligns delete: with an inner width of 500 this gives 500-100-15=385.
		x = mPanelWidth - MIN_BUTTON_WIDTH - MIN_X_SPACING;
        // Keeps delete at least one spacing past save; with width 300, 185 is raised to 245, so
        // the button can run past the right edge instead of overlapping save.
        x = Math.max(lastX+MIN_X_SPACING, x);  
		y = lastY;
        mDeleteFieldButton.setBounds(x, y, MIN_BUTTON_WIDTH, MIN_BUTTON_HEIGHT);
     }


    /**
     * Gets the preferred size of this panel.
     * @return the preferred size of the panel
     */
    public Dimension getPreferredSize()
    {
        // the current panel size, but at least one button high (plus vertical padding)
        // and one button wide
        int prefHeight = Math.max(mPanelHeight, (MIN_BUTTON_HEIGHT+(MIN_Y_SPACING*2)));
        // Before the first layout both sizes are 0, so the panel asks for 100 wide and 20+2*15=50
        // high.
        int prefWidth = Math.max(mPanelWidth, MIN_BUTTON_WIDTH);
        Dimension result = new Dimension(prefWidth, prefHeight);
        return result;
    }

						
    
	/**
	 * Create the various components of this panel - the new, save and delete field buttons.
	 */
    protected void constructComponents()
    {
        WizardComponentFactory componentFactory = getComponentFactory();
		Border border = new EmptyBorder(TemplateFieldEditorButtonPanel.BORDER_WIDTH
             , TemplateFieldEditorButtonPanel.BORDER_WIDTH
			 , TemplateFieldEditorButtonPanel.BORDER_WIDTH
			 , TemplateFieldEditorButtonPanel.BORDER_WIDTH);

        // Each button gets its own action command and this panel as listener, so every click
        // arrives in actionPerformed.
        mNewFieldButton = componentFactory.createRolloverButton("new field", COMMAND_NEW_FIELD, this, 0);
        mSaveFieldButton = componentFactory.createRolloverButton("save field", COMMAND_SAVE_FIELD, this, 0);
        mDeleteFieldButton = componentFactory.createRolloverButton("delete field", COMMAND_DELETE_FIELD, this, 0);
        // The order of adding does not matter visually because doLayout sets every button's bounds
        // explicitly.
        add(mNewFieldButton);
		add(mDeleteFieldButton);
		add(mSaveFieldButton);
	}

    public void actionPerformed(ActionEvent e)
    {
		String cmd = e.getActionCommand();
        debugOut("action performed " + cmd);

        // A command matching none of the three constants is ignored; a null command would throw
        // NullPointerException.
        if (cmd.equals(COMMAND_NEW_FIELD)) {
			mEditorPanel.newField();

        } else if (cmd.equals(COMMAND_DELETE_FIELD)) {
			mEditorPanel.deleteField();

        } else if (cmd.equals(COMMAND_SAVE_FIELD)) {
			mEditorPanel.saveField();
		}
	}

}
