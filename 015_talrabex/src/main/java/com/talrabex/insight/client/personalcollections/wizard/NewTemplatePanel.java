package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.wizard.AbstractWizardPanel;
import com.talrabex.wizard.Wizard;
import com.talrabex.wizard.WizardComponentFactory;

import java.awt.Insets;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 *	Collects the information needed from the user to create the new template.
 *	This information includes the template name and which existing template to copy.
 */
public class NewTemplatePanel extends AbstractWizardPanel
{
	/** Border width (on ALL sides) of this panel. */
	public static final int BORDER_WIDTH = 25;

	/** The minimum x spacing between components displayed on this panel. */
	public static final int MIN_X_SPACING = 15;

	/** The minimum y spacing between components displayed on this panel. */
	public static final int MIN_Y_SPACING = 15;

	/** The minimum width of a label component. */
	public static final int MIN_LABEL_WIDTH = 125;

	/** The minimum with of a text field component. */
	public static final int MIN_TEXT_FIELD_WIDTH = 200;

	/** The height of the combo box component. */
	public static final int COMBO_BOX_HEIGHT = 25;


    protected JLabel mTitleLabel;
    protected JLabel mNameLabel;
    protected JLabel mCopyLabel;

    protected JTextField mNameField;
    protected JComboBox mTemplateComboBox;

	/**
	 *  Prints a debug string preceeded by debugging information for this class.
	 *
	 *@param  string  The string to be printed
	 */
	public static void debugOut(String string)
	{
		debugOut(string, 2);
	}

	/**
	 *  Prints a debug string preceeded by debugging information for this class.
	 *
	 *@param  string  The string to be printed
	 *@param  level   The debug level
	 */
	public static void debugOut(String string, int level)
	{
		Debug.debugOut("NewTemplatePanel: " + string, level);
	}

	/**
	* 	Constructor.
	*
	* 	@param wizard The wizard this panel is associated with.
	*/
	public NewTemplatePanel(Wizard wizard)
	{
		super(wizard);
		constructComponents();
	}

	/**
	* 	Layout the components on this panel.
	*/
	public void doLayout()
	{
		Insets insets = getInsets();

		// We need to take any existing insets into account, too.

		int x = insets.left;
		int y = insets.top;

		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		// Configure and position the title label.

		x = insets.left;
		y = insets.top;
		width = (int)mTitleLabel.getPreferredSize().getWidth();
		height = (int)mTitleLabel.getPreferredSize().getHeight();
		mTitleLabel.setBounds(x, y, width, height);

		// Configure and position the template name components.

		x = insets.left;
		// Each row's y depends on the heights already set for the rows above it, so rows must be
		// placed top to bottom.
		y = insets.top + mTitleLabel.getHeight() + MIN_Y_SPACING;
		// The labels get a fixed width and right alignment, so their text ends at the same x and
		// both fields start in one column.
		width = MIN_LABEL_WIDTH;
		height = (int)mNameLabel.getPreferredSize().getHeight();
		mNameLabel.setBounds(x, y, width, height);

		x = x + mNameLabel.getWidth() + MIN_X_SPACING;
		width = MIN_TEXT_FIELD_WIDTH;
		height = (int)mNameField.getPreferredSize().getHeight();
		mNameField.setBounds(x, y, width, height);

		// Configure and position the copy components.

		x = insets.left;
		y = y + mNameField.getHeight() + MIN_Y_SPACING;
		width = MIN_LABEL_WIDTH;
		height = (int)mCopyLabel.getPreferredSize().getHeight();
		mCopyLabel.setBounds(x, y, width, height);

		x = x + mCopyLabel.getWidth() + MIN_X_SPACING;
		width = MIN_TEXT_FIELD_WIDTH;
		// The combo box uses the fixed COMBO_BOX_HEIGHT rather than its preferred height.
		height = COMBO_BOX_HEIGHT;
		mTemplateComboBox.setBounds(x, y, width, height);
	}

	/**
	* 	Initialize and configure the components on this panel.
	*/
	protected void constructComponents()
	{
		WizardComponentFactory cf = getComponentFactory();
		EmptyBorder emptyBorder = new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
		Border underlineBorder = cf.createUnderlineBorder();

		// Construct the labels.

		mTitleLabel = cf.createLabel("Create Custom Template from an Existing Template");
		mTitleLabel.setBorder(underlineBorder);
		mNameLabel = cf.createLabel("New Template Name:", SwingConstants.RIGHT);
		mCopyLabel = cf.createLabel("Copy settings from:", SwingConstants.RIGHT);

		// Construct the text components.

		mNameField = cf.createTextField("");

		// Construct the combo box component.

		mTemplateComboBox = cf.createComboBox();

		// Configure this panel and add all of the components.

		setBorder(emptyBorder);

		add(mTitleLabel);
		add(mNameLabel);
		add(mCopyLabel);

		add(mNameField);
		add(mTemplateComboBox);
	}

	/**
	* 	Returns the custom template name.
	*
	*	@return The name for the custom template.
	*/
	protected String getTemplateName()
	{
	    // Leading and trailing spaces are removed, so a name of only blanks comes back as "".
	    return mNameField.getText().trim();
	}

	/**
	* 	Returns the FieldStandard selected by the user to create the new custom template.
	*
	*	@return The selected FieldStandard.
	*/
	protected FieldStandard getSelectedTemplate()
	{
	    // Returns null when the combo box is empty.
	    return (FieldStandard)mTemplateComboBox.getSelectedItem();
	}

	/**
	* 	Sets the name for the custom template.
	*
	*	@param templateName The name of the template.
	*/
	protected void setTemplateName(String templateName)
	{
		// A null name leaves the current text unchanged.
		if(templateName != null)
		    mNameField.setText(templateName);
	}

	/**
	* 	Selects the given FieldStandard in the template combo box.
	*
	*	@param fieldStandard The FieldStandard to become selected.
	*/
	protected void setSelectedTemplate(FieldStandard fieldStandard)
	{
		// A null standard leaves the current selection unchanged.
		if(fieldStandard != null)
			mTemplateComboBox.setSelectedItem(fieldStandard);
	}

	/**
	* 	Sets the list of FieldStandards available to use.
	*
	*	@param fieldStandardList The list of FieldStandards.
	*/
	protected void setAvailableTemplates(List fieldStandardList)
	{
		// A null list leaves the current items in place. A non-null list replaces all of them.
		if(fieldStandardList != null)
		{
			mTemplateComboBox.removeAllItems();
			// The casts require a Vector; any other List type throws ClassCastException.
			for(int i=0; i < ((Vector)fieldStandardList).size(); i++)
				mTemplateComboBox.addItem(((Vector)fieldStandardList).get(i));
		}
	}
}
