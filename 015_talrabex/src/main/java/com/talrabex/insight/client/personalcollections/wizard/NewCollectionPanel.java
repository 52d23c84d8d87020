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
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *	Collects the information needed from the user to create the new collection.
 *	This information includes the collection name and which template to use. If
 *	the user is creating a custom template they will also be prompted for 
 *	a name for the template and which existing template to copy.
 */
public class NewCollectionPanel extends AbstractWizardPanel implements ListSelectionListener
{
	/** Border width (on ALL sides) of this panel. */
	public static final int BORDER_WIDTH = 25;

	/** The minimum x spacing between components displayed on this panel. */
	public static final int MIN_X_SPACING = 15;

	/** The minimum y spacing between components displayed on this panel. */
	public static final int MIN_Y_SPACING = 15;

	/** The minimum width of a label component. */
	public static final int MIN_LABEL_WIDTH = 150;

	/** The minimum with of a text field component. */
	public static final int MIN_TEXT_FIELD_WIDTH = 200;

	/** The minimum height of a text area component. */
	public static final int MIN_TEXT_AREA_HEIGHT = 60;

	/** The minimum width of this panel. */
	public static final int MIN_PANEL_WIDTH = 400;


	protected JLabel mCollectionNameTitleLabel;
	protected JLabel mCollectionNameLabel;
	protected JTextField mCollectionNameField;

	protected JLabel mTemplateTitleLabel;
	protected JList mTemplateJList;
	protected JScrollPane mTemplateNameScrollPane;
	protected JTextArea mTemplateInfoTextArea;
	protected JScrollPane mTemplateInfoScrollPane;

	protected JLabel mCustomTemplateTitleLabel;
	protected JLabel mCustomTemplateNameLabel;
	protected JTextField mCustomTemplateNameField;
	protected JLabel mCustomTemplateDescriptionLabel;
	protected JTextField mCustomTemplateDescriptionField;
	protected JLabel mCopyTemplateLabel;
	protected JComboBox mCopyTemplateComboBox;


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
		Debug.debugOut("NewCollectionPanel: " + string, level);
	}

	/**
	* 	Constructor.
	*
	* 	@param wizard The wizard this panel is associated with.
	*/
	public NewCollectionPanel(Wizard wizard)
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

		int area1AvailableWidth = width;
		int area1AvailableHeight = height;

		// Configure and position the the collection name components.

		x = insets.left;
		y = insets.top;
		width = (int)mCollectionNameTitleLabel.getPreferredSize().getWidth();
		height = (int)mCollectionNameTitleLabel.getPreferredSize().getHeight();
		mCollectionNameTitleLabel.setBounds(x, y, width, height);

		x = insets.left;
		y = y + mCollectionNameTitleLabel.getHeight() + MIN_Y_SPACING;
		width = (int)mCollectionNameLabel.getPreferredSize().getWidth();
		height = (int)mCollectionNameLabel.getPreferredSize().getHeight();
		mCollectionNameLabel.setBounds(x, y, width, height);

		x = x + mCollectionNameLabel.getWidth() + MIN_X_SPACING;
		// The field takes the rest of the row, with a lower bound derived from MIN_PANEL_WIDTH.
		// With a 120-wide label, that bound is 400 - 15 - 120 - 200 = 65.
		width = Math.max((area1AvailableWidth - mCollectionNameLabel.getWidth() - MIN_X_SPACING), MIN_PANEL_WIDTH - MIN_X_SPACING - mCollectionNameLabel.getWidth() - MIN_TEXT_FIELD_WIDTH);
		height = (int)mCollectionNameField.getPreferredSize().getHeight();
		mCollectionNameField.setBounds(x, y, width, height);

		// Configure and position the the template components.

		x = insets.left;
		// A double MIN_Y_SPACING separates the collection-name section from the template section.
		y = y + mCollectionNameField.getHeight() + MIN_Y_SPACING + MIN_Y_SPACING;
		width = (int)mTemplateTitleLabel.getPreferredSize().getWidth();
		height = (int)mTemplateTitleLabel.getPreferredSize().getHeight();
		mTemplateTitleLabel.setBounds(x, y, width, height);

		// The template list and info pane split the width evenly, each at least 182. For example,
		// 500 available gives (500 - 15) / 2 = 242 each.
		width = Math.max((area1AvailableWidth - MIN_X_SPACING) / 2, 182);

		// This height is kept free below the two template panes so that the custom-template rows
		// still fit.
		int minimumLowerAreaHeight = 0;

		// Reserve room below the template lists for the custom template
		// components, with MIN_Y_SPACING around each of them.

		minimumLowerAreaHeight += MIN_Y_SPACING;

		minimumLowerAreaHeight += (int)mCustomTemplateTitleLabel.getPreferredSize().getHeight();

		minimumLowerAreaHeight += MIN_Y_SPACING;

		minimumLowerAreaHeight += (int)mCustomTemplateNameField.getPreferredSize().getHeight();

		minimumLowerAreaHeight += MIN_Y_SPACING;

		minimumLowerAreaHeight += (int)mCopyTemplateComboBox.getPreferredSize().getHeight();

		minimumLowerAreaHeight += MIN_Y_SPACING;

		// y here is still the template title's top and is measured from the panel edge, not from
		// insets.top. The panes take the remaining height, but never less than
		// MIN_TEXT_AREA_HEIGHT.
		height = Math.max(area1AvailableHeight - y - minimumLowerAreaHeight, MIN_TEXT_AREA_HEIGHT);

		x = insets.left;
		// y moves below the title only after the height has been computed from the title's top.
		y = y + mTemplateTitleLabel.getHeight() + MIN_Y_SPACING;
		mTemplateNameScrollPane.setBounds(x, y, width, height);

		x = x + mTemplateNameScrollPane.getWidth() + MIN_X_SPACING;
		// The info pane sits to the right of the list, with the same width, height and top edge.
		mTemplateInfoScrollPane.setBounds(x, y, width, height);

		// Configure and position the the custom template name components.

		x = insets.left;
		y = y + mTemplateNameScrollPane.getHeight() + MIN_Y_SPACING + MIN_Y_SPACING;
		width = (int)mCustomTemplateTitleLabel.getPreferredSize().getWidth();
		height = (int)mCustomTemplateTitleLabel.getPreferredSize().getHeight();
		mCustomTemplateTitleLabel.setBounds(x, y, width, height);

		x = insets.left;
		y = y + mCustomTemplateTitleLabel.getHeight() + MIN_Y_SPACING;
		width = (int)mCustomTemplateNameLabel.getPreferredSize().getWidth();
		height = (int)mCustomTemplateNameLabel.getPreferredSize().getHeight();
		mCustomTemplateNameLabel.setBounds(x, y, width, height);

		x = x + mCustomTemplateNameLabel.getWidth() + MIN_X_SPACING;
		width = Math.max((area1AvailableWidth - mCustomTemplateNameLabel.getWidth() - MIN_X_SPACING), (mCustomTemplateNameLabel.getWidth() + MIN_X_SPACING + MIN_TEXT_FIELD_WIDTH));
		height = (int)mCustomTemplateNameField.getPreferredSize().getHeight();
		mCustomTemplateNameField.setBounds(x, y, width, height);

		// Configure and position the the copy template components.

		x = insets.left;
		y = y + mCustomTemplateNameField.getHeight() + MIN_Y_SPACING;
		// The copy label gets the custom-name label's width, so both fields start at the same x.
		width = (int)mCustomTemplateNameLabel.getPreferredSize().getWidth();
		height = (int)mCopyTemplateLabel.getPreferredSize().getHeight();
		mCopyTemplateLabel.setBounds(x, y, width, height);

		// x starts from the copy label's x, which equals insets.left, so this field lines up with
		// the name field above.
		x = x + mCustomTemplateNameLabel.getWidth() + MIN_X_SPACING;
		width = Math.max((area1AvailableWidth - mCustomTemplateNameLabel.getWidth() - MIN_X_SPACING), (mCustomTemplateNameLabel.getWidth() + MIN_X_SPACING + MIN_TEXT_FIELD_WIDTH));
		height = (int)mCopyTemplateComboBox.getPreferredSize().getHeight();
		mCopyTemplateComboBox.setBounds(x, y, width, height);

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

		mCollectionNameTitleLabel = cf.createLabel("Collection Name");
		mCollectionNameTitleLabel.setBorder(underlineBorder);
		// mCustomTemplateDescriptionLabel is created but never added or positioned, so it is not
		// shown.
		mCollectionNameLabel = cf.createLabel("Collection Name:", SwingConstants.LEFT);

		mTemplateTitleLabel = cf.createLabel("Personal Collection Template");
		mTemplateTitleLabel.setBorder(underlineBorder);

		mCustomTemplateTitleLabel = cf.createLabel("Custom Template");
		mCustomTemplateTitleLabel.setBorder(underlineBorder);
		mCustomTemplateNameLabel = cf.createLabel("Custom Template Name:", SwingConstants.LEFT);
		mCustomTemplateDescriptionLabel = cf.createLabel("Custom Template Description:", SwingConstants.LEFT);
		mCopyTemplateLabel = cf.createLabel("Copy settings from:", SwingConstants.LEFT);

		// Construct the text components.

		mCollectionNameField = cf.createTextField("");
		mCustomTemplateNameField = cf.createTextField("");
		// The custom-name field and the copy combo box start disabled. setPanelState enables them
		// only for the custom entry.
		mCustomTemplateNameField.setEnabled(false);

		// Construct the list components.

		mTemplateJList = cf.createList();
		mTemplateJList.addListSelectionListener(this);
		mTemplateNameScrollPane = cf.createScrollPane(mTemplateJList);

		// Construct the template info text area.

		mTemplateInfoTextArea = cf.createTextArea("");
		mTemplateInfoTextArea.setEditable(false);
		mTemplateInfoScrollPane = new JScrollPane(mTemplateInfoTextArea);

		// Construct the combo box components.

		mCopyTemplateComboBox = cf.createComboBox();
		mCopyTemplateComboBox.setEnabled(false);

		// Configure this panel and add all of the components.

		setBorder(emptyBorder);

		add(mCollectionNameTitleLabel);
		add(mCollectionNameLabel);
		add(mTemplateTitleLabel);
		add(mCustomTemplateTitleLabel);
		add(mCustomTemplateNameLabel);
		add(mCopyTemplateLabel);
		add(mCollectionNameField);
		add(mCustomTemplateNameField);
		add(mTemplateNameScrollPane);
		add(mTemplateInfoScrollPane);
		add(mCopyTemplateComboBox);

	}

	/**
	* 	Returns the collection name.
	*
	*	@return The name of the collection.
	*/
	protected String getCollectionName()
	{
	    // Leading and trailing spaces are removed, so a name of only blanks comes back as "".
	    return mCollectionNameField.getText().trim();
	}

	/**
	* 	Returns the FieldStandard selected by the user to use for the new collection.
	*
	*	@return The selected FieldStandard, or null if none is selected.
	*/
	protected FieldStandard getUseTemplate()
	{
	    // Returns null when nothing is selected. A selected value that is not a FieldStandard
	    // throws ClassCastException.
	    return (FieldStandard)mTemplateJList.getSelectedValue();
	}

	/**
	* 	Returns the name entered by the user for their own custom template.
	*
	*	@return The name of the custom template
	*/
	protected String getCustomTemplateName()
	{
	    return mCustomTemplateNameField.getText().trim();
	}

	/**
	* 	Returns the FieldStandard which has been selected to copy for the new custom template.
	*
	*	@return The FieldStandard selected.
	*/
	protected FieldStandard getCopyTemplate()
	{
	    return (FieldStandard)mCopyTemplateComboBox.getSelectedItem();
	}

	/**
	* Returns the full information string to display for the passed FieldStandard.
	*
	*@param fieldStandard the FieldStandard information is needed for.
	*
	*@return 	The full information for the passed FieldStandard.
	*/
	protected String getTemplateFullInfo(FieldStandard fieldStandard)
	{
		// The wizard must be a BasicPersonalCollectionWizard, or this cast throws
		// ClassCastException.
		BasicPersonalCollectionWizard wizard = (BasicPersonalCollectionWizard)getWizard();
		StringBuffer sb = new StringBuffer();

		// A null standard produces an empty string, which clears the info pane.
		if(fieldStandard != null)
		{
			String versionInfo = fieldStandard.getVersionInfo();

			if(versionInfo != null)
			{
				sb.append(versionInfo + "\n");
				sb.append("\n");
			}

			// The custom entry is recognised by its version text. For that entry only the version
			// text is shown, without a field listing.
			if((versionInfo == null) ||
				(!(versionInfo.equals("Create a custom template by copying and editing an existing template.")))
			   )
			{
				sb.append("Field Information:\n");
				sb.append(wizard.getFieldMappingGroupInfo(fieldStandard));
			}
		}

		return sb.toString();
	}

	/**
	* 	Sets the name of the collection.
	*
	*	@param collectionName The name of the collection.
	*/
	protected void setCollectionName(String collectionName)
	{
	    mCollectionNameField.setText(collectionName);
	}

	/**
	* 	Sets the FieldStandards which can be used for a new collection.
	*
	*	@param fieldStandardList The list of FieldStandards available to use.
	*
	*/
	protected void setUseTemplates(List fieldStandardList)
	{
	    // The cast requires a Vector; any other List type throws ClassCastException.
	    mTemplateJList.setListData((Vector)fieldStandardList);
	}

	/**
	* 	Selects the given FieldStandard in the template list.
	*
	*	@param fieldStandard The FieldStandard to become selected.
	*
	*/
	protected void setSelectedUseTemplate(FieldStandard fieldStandard)
	{
		mTemplateJList.setSelectedValue(fieldStandard, true);
	}

	/**
	* 	Sets the FieldStandards available to select from when creating a new custom template.
	*
	*	@param fieldStandardList The list of FieldStandards available to use.
	*
	*/
	protected void setCopyTemplates(List fieldStandardList)
	{
		// The combo box is cleared first, so repeated calls replace the items rather than adding
		// to them.
		mCopyTemplateComboBox.removeAllItems();
		for(int i=0; i < fieldStandardList.size(); i++)
			mCopyTemplateComboBox.addItem(fieldStandardList.get(i));
	}

	/**
	* 	Enables/disables all of the components associated with a custom template.
	*
	* 	@param selectedTemplate	The template selected from the list of available templates.
	*/
	protected void setPanelState(FieldStandard selectedTemplate)
	{
		if(selectedTemplate != null)
		{
			// Enable-only when the custom template is selected.

			if( (selectedTemplate.getStandardID() == -1) &&
				(selectedTemplate.getStandardName().equals("Custom, user-defined")) &&
				(selectedTemplate.getVersionInfo().equals("Create a custom template by copying and editing an existing template."))
			)
			{
				mCustomTemplateNameField.setEnabled(true);
				mCopyTemplateComboBox.setEnabled(true);
			}
			else
			{
				// Otherwise, disable and reset all of the components.

				mCustomTemplateNameField.setText("");
				mCustomTemplateNameField.setEnabled(false);
				mCopyTemplateComboBox.setSelectedIndex(0);
				mCopyTemplateComboBox.setEnabled(false);
			}
		}
	}

	/**
	* 	Called when the selection in the template list changes.
	*
	*/
	public void valueChanged(ListSelectionEvent lse)
	{
		// When the selection is cleared, the value is null. The info pane then empties, and
		// setPanelState leaves the custom controls unchanged.
		FieldStandard selectedTemplate = (FieldStandard)((JList)lse.getSource()).getSelectedValue();
		mTemplateInfoTextArea.setText(getTemplateFullInfo(selectedTemplate));
		// Setting a zero-length selection at 0 places the caret at the start, so the pane shows
		// the top of the text.
		mTemplateInfoTextArea.setSelectionStart(0);
		mTemplateInfoTextArea.setSelectionEnd(0);

		setPanelState(selectedTemplate);
		// Layout is redone after the info text and enabled states change.
		doLayout();
	}
}
