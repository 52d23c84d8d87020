package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldMappingGroup;
import com.talrabex.wizard.AbstractWizardPanel;
import com.talrabex.wizard.Wizard;
import com.talrabex.wizard.WizardComponentFactory;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;

/**
 * This class represents the panel with the template field editor components on it for the the Personal Collections
 * Template Wizard.
 *
 * @see BasicPersonalCollectionWizard
 */
public class TemplateFieldEditorComponentPanel extends AbstractWizardPanel
{
	/**
	 * Wrapper to handle the debug out.
	 *
	 * @param message A String containing the message to be sent to the debug output channel.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 * Wrapper to handle the debug out with a debug level.
	 *
	 * @param message A String containing the message to be sent to the debug output channel.
	 * @param level A logging level to be set in the debug output.
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("TemplateFieldEditorComponentPanel: " + message, level);
	}

	/**
	 * The width, in pixels, of the panel's border
	 */
	public static final int BORDER_WIDTH = 25;

	/**
	 * The minimum horizontal white-space between any two components
	 */
	public static final int MIN_X_SPACING = 15;

	/**
	 * The minimum vertical white-space between any two components
	 */
	public static final int MIN_Y_SPACING = 15;
	/**
	 * The minimum vertical white-space between the checkboxes
	 */
	public static final int MIN_Y_SPACING_BETWEEN_CHECK_BOX = 5;

	/**
	 * The minimum width for all labels
	 */
	public static final int MIN_LABEL_WIDTH = 200;

	/**
	 * The minimum width for all components except checkboxes
	 */
	public static final int MIN_COMPONENT_WIDTH = 100;

	/**
	 * The minimum height for all components except checkboxes
	 */
	public static final int MIN_COMPONENT_HEIGHT = 25;



	/**
	 * The widest vertical scroll bar width seen so far.
	 */
	protected int mScrollBarWidth = 0;

	/**
	 * Stores the width of the panel.
	 */
	protected int mPanelWidth;

	/**
	 * Stores the height of the panel.
	 */
	protected int mPanelHeight;

	/**
	 * The fieldname label
	 */
	protected JLabel mFieldNameLabel;

	/**
	 * The diplay name label
	 */
	protected JLabel mDisplayNameLabel;

	/**
	 * The description url label
	 */
	protected JLabel mDescriptionUrlLabel;

	/**
	 * The field type label
	 */
	protected JLabel mFieldTypeLabel;

	/**
	 * The string type label
	 */
	protected JLabel mStringTypeLabel;

	/**
	 * The select list label
	 */
	protected JLabel mSelectListLabel;

	/**
	 * The field set label
	 */
	protected JLabel mFieldSetLabel;

	/**
	 * The thumbnail capation label
	 */
	protected JLabel mThumbnailCaptionLabel;

	/**
	 * The sort field label
	 */
	protected JLabel mSortFieldLabel;

	/**
	 * The searchable label
	 */
	protected JLabel mSearchableLabel;

	/**
	 * The is picked label
	 */
	protected JLabel mIsPickedLabel;
	
	/**
	 * The is date label
	 */
	protected JLabel mIsDateLabel;

	/**
	 * The fieldname textfield
	 */
	protected JTextField mFieldNameTextField;

	/**
	 * The display name textfield
	 */
	protected JTextField mDisplayNameTextField;

	/**
	 * The description url textfield
	 */
	protected JTextField mDescriptionUrlTextField;

	/**
	 * The field type combobox
	 */
	protected JComboBox mFieldTypeComboBox;

	/**
	 * The string type combobox
	 */
	protected JComboBox mStringTypeComboBox;

	/**
	 * The select list combobox
	 */
	protected JComboBox mSelectListComboBox;

	/**
	 * The field set combobox
	 */
	protected JComboBox mFieldSetComboBox;

	/**
	 * The thumbnail caption checkbox
	 */
	protected JCheckBox mThumbnailCaptionCheckBox;

	/**
	 * The sort field checkbox
	 */
	protected JCheckBox mSortFieldCheckBox;

	/**
	 * The searchable checkbox
	 */
	protected JCheckBox mSearchableCheckBox;

	/**
	 * The is picked checkbox
	 */
	protected JCheckBox mIsPickedCheckBox;
	
	/**
	 * The is date checkbox
	 */
	protected JCheckBox mIsDateCheckBox;

	/**
	 * The pane that contains this panel.
	 */
	protected TemplateFieldEditorPanel mEditorPanel;


	/**
	 * Constructor for the class that creates all the basic components for the wizard.  It also sets the wizard and
	 * the pane it's in.
	 *
	 * @param wizard The wizard this panel belongs to.
	 * @param pane The editor panel that contains this panel.
	 */
	public TemplateFieldEditorComponentPanel(Wizard wizard, TemplateFieldEditorPanel pane)
	{
		super(wizard);

		mEditorPanel = pane;
		constructComponents();
	}


	/**
	 * This is how the panel lays out its pieces
	 */
	public void doLayout()
	{
		// shift for the panes borders
		Insets panelBorders = getInsets();

		int currentX = panelBorders.left;
		int currentY = panelBorders.top;

		int labelWidth = getWidth() - panelBorders.left - panelBorders.right;
		int panelHeight = getHeight() - panelBorders.top - panelBorders.bottom;

		int componentWidth = labelWidth;

		Container scrollPane = getParent();

		if(scrollPane instanceof JViewport)
		{
			Container jsp = ((JViewport)scrollPane).getParent();

			if(jsp instanceof JScrollPane)
			{
				JScrollBar jScrollBar = ((JScrollPane)jsp).getVerticalScrollBar();
				// The widest scroll bar seen so far is kept rather than the current width, so the
				// editor columns do not widen and shrink as the vertical bar appears and
				// disappears; a bar that is hidden reports a width of 0, which the max ignores.
				mScrollBarWidth = Math.max(mScrollBarWidth, jScrollBar.getWidth());
			}
		}

		//the panel is showing somewhere, just set the proper size
		mPanelWidth  = labelWidth - mScrollBarWidth;
		mPanelHeight = panelHeight;

		//lay out the items the best we can.

		//the name label and txt field
		mFieldNameLabel.setBounds(currentX + MIN_Y_SPACING,
									currentY + MIN_Y_SPACING,
									MIN_LABEL_WIDTH,
									(int)mFieldNameLabel.getPreferredSize().getHeight());

		// Text fields start after the fixed label column: left inset + 15 + 200 + 15. Their width
		// is the inner width less the label, three spacings and the scroll bar; with a 600 pixel
		// inner width and a 17 pixel bar that gives 600 - 200 - 45 - 17 = 338. Narrow panels can
		// make this negative.
		mFieldNameTextField.setBounds(currentX + MIN_LABEL_WIDTH + MIN_X_SPACING + MIN_Y_SPACING,
										currentY + MIN_Y_SPACING,
										componentWidth - MIN_LABEL_WIDTH - (MIN_X_SPACING * 3) - mScrollBarWidth,
										MIN_COMPONENT_HEIGHT);

		//now the display name label and field
		mDisplayNameLabel.setBounds(currentX + MIN_Y_SPACING,
									currentY + MIN_COMPONENT_HEIGHT +  (MIN_Y_SPACING * 2),
									MIN_LABEL_WIDTH,
									(int)mDisplayNameLabel.getPreferredSize().getHeight());

		// Each row sits one component height plus one spacing below the last: row n (counting from
		// 0) is at top + n*25 + (n+1)*15, so this second row is at top + 25 + 30 = top + 55.
		mDisplayNameTextField.setBounds(panelBorders.left + MIN_LABEL_WIDTH + MIN_X_SPACING + MIN_Y_SPACING,
										currentY + MIN_COMPONENT_HEIGHT +  (MIN_Y_SPACING * 2),
										componentWidth - MIN_LABEL_WIDTH - (MIN_X_SPACING * 3)- mScrollBarWidth,
										MIN_COMPONENT_HEIGHT);

		//now the description url label and field
		mDescriptionUrlLabel.setBounds(panelBorders.left + MIN_Y_SPACING,
										currentY + (MIN_COMPONENT_HEIGHT * 2) + (MIN_Y_SPACING * 3),
										MIN_LABEL_WIDTH,
										(int)mDescriptionUrlLabel.getPreferredSize().getHeight());

		mDescriptionUrlTextField.setBounds(panelBorders.left + MIN_LABEL_WIDTH + MIN_X_SPACING + MIN_Y_SPACING,
											currentY + (MIN_COMPONENT_HEIGHT * 2) + (MIN_Y_SPACING * 3),
											componentWidth - MIN_LABEL_WIDTH - (MIN_X_SPACING * 3)- mScrollBarWidth,
											MIN_COMPONENT_HEIGHT);

		//now the field type label and combo box
		mFieldTypeLabel.setBounds(panelBorders.left + MIN_Y_SPACING,
									currentY + (MIN_COMPONENT_HEIGHT * 3) + (MIN_Y_SPACING * 4),
									MIN_LABEL_WIDTH,
									(int)mFieldNameLabel.getPreferredSize().getHeight());

		mFieldTypeComboBox.setBounds(panelBorders.left + MIN_LABEL_WIDTH + MIN_X_SPACING + MIN_Y_SPACING,
										currentY + (MIN_COMPONENT_HEIGHT * 3) + (MIN_Y_SPACING * 4),
										componentWidth - MIN_LABEL_WIDTH - (MIN_X_SPACING * 3)- mScrollBarWidth,
										MIN_COMPONENT_HEIGHT);

		//now the string type label and combo box
		mStringTypeLabel.setBounds(panelBorders.left + MIN_Y_SPACING,
									currentY + (MIN_COMPONENT_HEIGHT * 4) + (MIN_Y_SPACING * 5),
									MIN_LABEL_WIDTH,
									(int)mStringTypeLabel.getPreferredSize().getHeight());

		mStringTypeComboBox.setBounds(panelBorders.left + MIN_LABEL_WIDTH + MIN_X_SPACING + MIN_Y_SPACING,
										currentY + (MIN_COMPONENT_HEIGHT * 4) + (MIN_Y_SPACING * 5),
										componentWidth - MIN_LABEL_WIDTH - (MIN_X_SPACING * 3)- mScrollBarWidth,
										MIN_COMPONENT_HEIGHT);

		//now the select list label and combo box
		mSelectListLabel.setBounds(panelBorders.left + MIN_Y_SPACING,
									currentY + (MIN_COMPONENT_HEIGHT * 5) + (MIN_Y_SPACING * 6),
									MIN_LABEL_WIDTH,
									(int)mSelectListLabel.getPreferredSize().getHeight());

		mSelectListComboBox.setBounds(panelBorders.left + MIN_LABEL_WIDTH + MIN_X_SPACING + MIN_Y_SPACING,
										currentY + (MIN_COMPONENT_HEIGHT * 5) + (MIN_Y_SPACING * 6),
										componentWidth - MIN_LABEL_WIDTH - (MIN_X_SPACING * 3)- mScrollBarWidth,
										MIN_COMPONENT_HEIGHT);

		//now the field set label and combo box
		mFieldSetLabel.setBounds(panelBorders.left + MIN_Y_SPACING,
									currentY + (MIN_COMPONENT_HEIGHT * 6) + (MIN_Y_SPACING * 7),
									MIN_LABEL_WIDTH,
									(int)mFieldSetLabel.getPreferredSize().getHeight());

		mFieldSetComboBox.setBounds(panelBorders.left + MIN_LABEL_WIDTH + MIN_X_SPACING + MIN_Y_SPACING,
									currentY + (MIN_COMPONENT_HEIGHT * 6) + (MIN_Y_SPACING * 7),
									componentWidth - MIN_LABEL_WIDTH - (MIN_X_SPACING * 3)- mScrollBarWidth,
									MIN_COMPONENT_HEIGHT);

		//now the thumbnail caption checkbox label
		mThumbnailCaptionLabel.setBounds(panelBorders.left + MIN_Y_SPACING,
									currentY + (MIN_COMPONENT_HEIGHT * 7)  + (MIN_Y_SPACING * 8),
									MIN_LABEL_WIDTH,
									(int)mThumbnailCaptionLabel.getPreferredSize().getHeight());

		mThumbnailCaptionCheckBox.setBounds(panelBorders.left + MIN_LABEL_WIDTH + MIN_X_SPACING + MIN_Y_SPACING,
									currentY + (MIN_COMPONENT_HEIGHT * 7)  + (MIN_Y_SPACING * 8),
									(int)mThumbnailCaptionCheckBox.getPreferredSize().getWidth(),
									(int)mThumbnailCaptionCheckBox.getPreferredSize().getHeight());

		//the sort field checkbox label
		mSortFieldLabel.setBounds(panelBorders.left + MIN_Y_SPACING,
									currentY + (MIN_COMPONENT_HEIGHT * 8) +
									(MIN_Y_SPACING * 8) +
									MIN_Y_SPACING_BETWEEN_CHECK_BOX,

									MIN_LABEL_WIDTH,
									(int)mSortFieldLabel.getPreferredSize().getHeight());

		// From the sort field row on, rows are separated by the 5 pixel checkbox spacing instead
		// of 15, so the spacing factor stays at 8 and only the checkbox spacing count grows with
		// each row.
		mSortFieldCheckBox.setBounds(panelBorders.left + MIN_LABEL_WIDTH + MIN_X_SPACING + MIN_Y_SPACING,
									 currentY + (MIN_COMPONENT_HEIGHT * 8) +
									 (MIN_Y_SPACING * 8) +
									 MIN_Y_SPACING_BETWEEN_CHECK_BOX,
									(int)mSortFieldCheckBox.getPreferredSize().getWidth(),
									(int)mSortFieldCheckBox.getPreferredSize().getHeight());

		//now the searchable checkbox label
		mSearchableLabel.setBounds(panelBorders.left + MIN_Y_SPACING,
									currentY + (MIN_COMPONENT_HEIGHT * 9)  +
									(MIN_Y_SPACING * 8) +
									(MIN_Y_SPACING_BETWEEN_CHECK_BOX * 2),
									MIN_LABEL_WIDTH,
									(int)mSearchableLabel.getPreferredSize().getHeight());

		mSearchableCheckBox.setBounds(panelBorders.left + MIN_LABEL_WIDTH + MIN_X_SPACING + MIN_Y_SPACING,
										currentY + (MIN_COMPONENT_HEIGHT * 9)  +
										(MIN_Y_SPACING * 8) +
										(MIN_Y_SPACING_BETWEEN_CHECK_BOX * 2),
										(int)mSearchableCheckBox.getPreferredSize().getWidth(),
										(int)mSearchableCheckBox.getPreferredSize().getHeight());

		//now the is picked checkbox label
		mIsPickedLabel.setBounds(panelBorders.left + MIN_Y_SPACING,
									currentY + (MIN_COMPONENT_HEIGHT * 10)  +
									(MIN_Y_SPACING * 8) +
									(MIN_Y_SPACING_BETWEEN_CHECK_BOX * 3),
									MIN_LABEL_WIDTH,
									(int)mIsPickedLabel.getPreferredSize().getHeight());

		mIsPickedCheckBox.setBounds(panelBorders.left + MIN_LABEL_WIDTH + MIN_X_SPACING + MIN_Y_SPACING,
										currentY + (MIN_COMPONENT_HEIGHT * 10)  +
										(MIN_Y_SPACING * 8) +
										(MIN_Y_SPACING_BETWEEN_CHECK_BOX * 3),
										(int)mIsPickedCheckBox.getPreferredSize().getWidth(),
										(int)mIsPickedCheckBox.getPreferredSize().getHeight());

		// The is-date row is laid out only when the wizard enables it, because mIsDateLabel and
		// mIsDateCheckBox are created only in that case and would be null otherwise; every other
		// method touching them repeats the same check.
		if (((BasicPersonalCollectionWizard)getWizard()).isIsDateEnabled())
		{
			//now the is date checkbox label
			mIsDateLabel.setBounds(panelBorders.left + MIN_Y_SPACING,
										currentY + (MIN_COMPONENT_HEIGHT * 11)  +
										(MIN_Y_SPACING * 8) +
										(MIN_Y_SPACING_BETWEEN_CHECK_BOX * 4),
										MIN_LABEL_WIDTH,
										(int)mIsDateLabel.getPreferredSize().getHeight());

			mIsDateCheckBox.setBounds(panelBorders.left + MIN_LABEL_WIDTH + MIN_X_SPACING + MIN_Y_SPACING,
											currentY + (MIN_COMPONENT_HEIGHT * 11)  +
											(MIN_Y_SPACING * 8) +
											(MIN_Y_SPACING_BETWEEN_CHECK_BOX * 4),
											(int)mIsDateCheckBox.getPreferredSize().getWidth(),
											(int)mIsDateCheckBox.getPreferredSize().getHeight());
		}

	}


	/**
	 * Returns the component so that the scrollpane knows how big to make it.
	 *
	 * @return The preferred size of the panel.
	 */
	public Dimension getPreferredSize()
	{
		// The preferred width is built from the name text field's current width, so it reflects
		// the last layout pass and is just 80 pixels of padding before the first layout has sized
		// the field.
		int width = BORDER_WIDTH;

		//add the left padding
		width += MIN_X_SPACING;

		//name and name text field
		width += mFieldNameTextField.getWidth();

		//add a lttle right padding
		width += MIN_X_SPACING;
		//add the right padding
		width += BORDER_WIDTH;

		// The height sums the current heights of the editor components with the same spacings used
		// in doLayout, so the scroll pane's view grows with the extra is-date row only when that
		// row exists.
		int height = BORDER_WIDTH;

		//the name and name text field
		height += mFieldNameTextField.getHeight();

		//add little ytrashy space yukkh
		height += MIN_Y_SPACING;

		//the display name and display name text field
		height += mDisplayNameTextField.getHeight();

		//add little ytrashy space yukkh
		height += MIN_Y_SPACING;

		//the description url and description url text field
		height += mDescriptionUrlTextField.getHeight();

		//add little ytrashy space yukkh
		height += MIN_Y_SPACING;

		//the field type label and the field type combo box
		height += mFieldTypeComboBox.getHeight();

		//add little ytrashy space yukkh
		height += MIN_Y_SPACING;

		//the string type label and the string type combo box
		height += mStringTypeComboBox.getHeight();

		//add little ytrashy space yukkh
		height += MIN_Y_SPACING;

		//the select list label and the select list combo box
		height += mSelectListComboBox.getHeight();

		//add little ytrashy space yukkh
		height += MIN_Y_SPACING;

		//the field set label and the field set combo box
		height += mFieldSetComboBox.getHeight();

		//add little ytrashy space yukkh
		height += MIN_Y_SPACING;

		//the thumbnail caption label and caption checkbox
		height += mThumbnailCaptionCheckBox.getHeight();

		//space between the checkboxes
		height += MIN_Y_SPACING_BETWEEN_CHECK_BOX;

		//the sort field label and caption checkbox
		height += mSortFieldCheckBox.getHeight();

		//space between the checkboxes
		height += MIN_Y_SPACING_BETWEEN_CHECK_BOX;

		//the searchable label and checkbox
		height += mSearchableCheckBox.getHeight();

		//space between the checkboxes
		height += MIN_Y_SPACING_BETWEEN_CHECK_BOX;

		//the is picked label and checkbox
		height += mIsPickedCheckBox.getHeight();


		// Matches the conditional is-date row in doLayout; without this check the bottom checkbox
		// would fall outside the scrolled area, and with it removed while disabled the null
		// checkbox would be read.
		if (((BasicPersonalCollectionWizard) getWizard()).isIsDateEnabled())
		{
			//space between the checkboxes
			height += MIN_Y_SPACING_BETWEEN_CHECK_BOX;

			//the is is date label and checkbox
			height += mIsDateCheckBox.getHeight();
		}


		//add the bottom
		height += BORDER_WIDTH;

		//return the prefered size
		return new Dimension(width, height);
	}

	/**
	 * The method that sets up the components for the wizard. Components are set up in the order the are presented on
	 * this page.
	 */
	protected void constructComponents()
	{
		WizardComponentFactory factory = getComponentFactory();

		// This border is built and never assigned, so it has no effect on the panel's insets; the
		// visible padding comes from the spacing constants in doLayout.
		new EmptyBorder(BORDER_WIDTH,BORDER_WIDTH,BORDER_WIDTH,BORDER_WIDTH);


		//set up labels
		mFieldNameLabel = factory.createLabel("* Field Name:");
		mDisplayNameLabel = factory.createLabel("* Display Name:");
		mDescriptionUrlLabel = factory.createLabel("Description URL:");
		mFieldTypeLabel = factory.createLabel("Field Type:");
		mStringTypeLabel = factory.createLabel("String Type:");
		mSelectListLabel = factory.createLabel("Select List:");
		mFieldSetLabel = factory.createLabel("Field Set:");
		mThumbnailCaptionLabel = factory.createLabel("Selectable as Thumbnail Caption:");
		mSortFieldLabel = factory.createLabel("Selectable as Sort Field:");
		mSearchableLabel = factory.createLabel("Data Field Searchable:");
		mIsPickedLabel = factory.createLabel("Is Picked:");
		BasicPersonalCollectionWizard pcw = (BasicPersonalCollectionWizard)getWizard();
		// This flag decides whether the is-date label and checkbox exist at all. It is read again
		// on every layout, reset and copy, so it has to return the same answer for the life of the
		// panel or those later calls would touch a null component.
		if (pcw.isIsDateEnabled())
			mIsDateLabel = factory.createLabel("Is Date:");

		//set up text fields
		mFieldNameTextField = factory.createTextField("");
		mDisplayNameTextField = factory.createTextField("");
		mDescriptionUrlTextField = factory.createTextField("");

		// The combo box entries are the strings the wizard converts to and from integer codes, so
		// the exact text must match what getFieldTypeAsInt, getStringTypeAsInt and
		// getListModeAsInt accept.
		Vector v = new Vector();

		//set up combo boxes and the items in them
		v.add("String");
		v.add("Integer");
		v.add("Date");
		mFieldTypeComboBox = factory.createComboBox(v);

		v = new Vector();
		v.add("Expandable Short String");
		v.add("Non-Expandable Short String");
		v.add("Long String");
		mStringTypeComboBox = factory.createComboBox(v);


		v = new Vector();
		v.add("None");
		v.add("Available");
		v.add("Automatic");
		mSelectListComboBox = factory.createComboBox(v);

		// The field set combo box starts empty and is filled by setFieldSetOptions;
		// resetComponents selects index 0, which only works once it holds at least one item.
		mFieldSetComboBox = factory.createComboBox();

		//set up the checkboxes
		mThumbnailCaptionCheckBox = factory.createCheckBox();
		mSortFieldCheckBox = factory.createCheckBox();
		mSearchableCheckBox = factory.createCheckBox();
		mIsPickedCheckBox = factory.createCheckBox();
		if (pcw.isIsDateEnabled())
			mIsDateCheckBox = factory.createCheckBox();

		//add everything to this panel
		add(mFieldNameLabel);
		add(mDisplayNameLabel);
		add(mDescriptionUrlLabel);
		add(mFieldTypeLabel);
		add(mStringTypeLabel);
		add(mSelectListLabel);
		add(mFieldSetLabel);
		add(mThumbnailCaptionLabel);
		add(mSortFieldLabel);
		add(mSearchableLabel);
		add(mIsPickedLabel);
		if (pcw.isIsDateEnabled())
			add(mIsDateLabel);

		add(mFieldNameTextField);
		add(mDisplayNameTextField);
		add(mDescriptionUrlTextField);
		add(mFieldTypeComboBox);
		add(mStringTypeComboBox);
		add(mSelectListComboBox);
		add(mFieldSetComboBox);
		add(mThumbnailCaptionCheckBox);
		add(mSortFieldCheckBox);
		add(mSearchableCheckBox);
		add(mIsPickedCheckBox);
		if (pcw.isIsDateEnabled())
			add(mIsDateCheckBox);

		//set the componenets to disabled off the bat.
		enableComponents(false);
	}


	/**
	 * Method to set the the field set combo box names.
	 *
	 * @param fieldGroups A List containing the field mappings and field mapping groups of the field sets.
	 */
	protected void setFieldSetOptions(List fieldGroups)
	{
		if(fieldGroups != null)
		{
			// A null list leaves the current entries unchanged; a non-null list, even an empty
			// one, replaces them. Entries that are neither a FieldMapping nor a FieldMappingGroup
			// are skipped.
			mFieldSetComboBox.removeAllItems();
			FieldMapping mapping  = null;
			for (int i = 0; i < fieldGroups.size(); i++)
			{
				Object o = (Object)fieldGroups.get(i);
				if(o instanceof FieldMapping)
					mFieldSetComboBox.addItem(((FieldMapping)o).getDisplayName());
				else if(o instanceof FieldMappingGroup)
					mFieldSetComboBox.addItem(((FieldMappingGroup)o).getFieldGroupDisplayName());
			}
		}
	}


	/**
	 * Updates the active FieldMapping from the components.
	 *
	 * @return The FieldMapping object that is being edited on this page.
	 */
	protected FieldMapping getFieldMappingFromComponents()
	{
		// When no field mapping is active nothing is copied and null is returned, so callers must
		// handle null.
		FieldMapping mapping = mEditorPanel.getActiveFieldMapping();

		if(mapping != null)
		{
			BasicPersonalCollectionWizard pcw = (BasicPersonalCollectionWizard)getWizard();

			//copy the component values into the mapping
			mapping.setFieldName(mFieldNameTextField.getText().trim());
			mapping.setDisplayName(mDisplayNameTextField.getText().trim());
			mapping.setFieldType(pcw.getFieldTypeAsInt((String)mFieldTypeComboBox.getSelectedItem()));
			mapping.setFieldDescriptionURL(mDescriptionUrlTextField.getText().trim());
			mapping.setStringType(pcw.getStringTypeAsInt((String)mStringTypeComboBox.getSelectedItem()));
			mapping.setListMode(pcw.getListModeAsInt((String)mSelectListComboBox.getSelectedItem()));
			// The field set is stored by converting the selected display name back to a group ID,
			// so display names in the combo box must map uniquely to IDs.
			mapping.setFieldGroupID(pcw.getFieldGroupAsInt((String)mFieldSetComboBox.getSelectedItem()));
			mapping.setDisplayedInThumbnail(mThumbnailCaptionCheckBox.isSelected());
			mapping.setSortable(mSortFieldCheckBox.isSelected());
			mapping.setDataFieldSearchable(mSearchableCheckBox.isSelected());
			mapping.setPicked(mIsPickedCheckBox.isSelected());
			if (pcw.isIsDateEnabled())
				mapping.setDate(mIsDateCheckBox.isSelected());
		}

		return mapping;
	}


	/**
	 * Sets the state of these fields from the given FieldMapping and lays the panel out again.
	 *
	 * @param mapping The FieldMapping that is used to set the state of these fields.
	 */
	protected void setComponentsFromFieldMapping(FieldMapping mapping)
	{
		//if a field mapping exists, use it to set the settings for the components
		if(mapping != null)
		{
			BasicPersonalCollectionWizard pcw = ((BasicPersonalCollectionWizard)getWizard());

			mFieldNameTextField.setText(mapping.getFieldName());
			mDisplayNameTextField.setText(mapping.getDisplayName());
			mDescriptionUrlTextField.setText(mapping.getFieldDescriptionURL());

			String fieldType = pcw.getFieldTypeAsString(mapping.getFieldType());
			mFieldTypeComboBox.setSelectedItem(fieldType);

			String stringType = pcw.getStringTypeAsString(mapping.getStringType());
			mStringTypeComboBox.setSelectedItem(stringType);

			String listMode = pcw.getListModeAsString(mapping.getListMode());
			mSelectListComboBox.setSelectedItem(listMode);

			String fieldGroup = pcw.getFieldGroupAsString(mapping.getFieldGroupID());
			mFieldSetComboBox.setSelectedItem(fieldGroup);

			mThumbnailCaptionCheckBox.setSelected(mapping.isDisplayedInThumbnail());
			mSortFieldCheckBox.setSelected(mapping.isSortable());
			mSearchableCheckBox.setSelected(mapping.isDataFieldSearchable());
			mIsPickedCheckBox.setSelected(mapping.isPicked());
			if (pcw.isIsDateEnabled())
				mIsDateCheckBox.setSelected(mapping.isDate());

			// Layout is redone after loading values so the panel matches the current size and
			// scroll bar width.
			doLayout();
		}
	}


	/**
	 * This method resets all of the components to their empty or default state.
	 */
	protected void resetComponents()
	{
		//clear the component values
		mFieldNameTextField.setText("");
		mDisplayNameTextField.setText("");
		mDescriptionUrlTextField.setText("");
		// Index 0 of each combo box is taken as the default: "String", "Expandable Short String"
		// and "None", and the first field set loaded.
		mFieldTypeComboBox.setSelectedIndex(0);
		mStringTypeComboBox.setSelectedIndex(0);
		mSelectListComboBox.setSelectedIndex(0);
		mFieldSetComboBox.setSelectedIndex(0);
		mThumbnailCaptionCheckBox.setSelected(false);
		mSortFieldCheckBox.setSelected(false);
		mSearchableCheckBox.setSelected(false);
		mIsPickedCheckBox.setSelected(false);
		BasicPersonalCollectionWizard pcw = ((BasicPersonalCollectionWizard)getWizard());
		if (pcw.isIsDateEnabled())
			mIsDateCheckBox.setSelected(false);
	}


	/**
	 * The method that sets the components from the active FieldMapping. This resets the fields to the default
	 * values of the active FieldMapping.
	 */
	protected void resetComponentsForNewField()
	{
		// Unlike setComponentsFromFieldMapping this does not check for null, so it must only be
		// called while a mapping is active.
		FieldMapping mapping = mEditorPanel.getActiveFieldMapping();
		BasicPersonalCollectionWizard pcw = ((BasicPersonalCollectionWizard)getWizard());

		//set the componenet values to the defaults
		mFieldNameTextField.setText(mapping.getFieldName());
		mDisplayNameTextField.setText(mapping.getDisplayName());
		mDescriptionUrlTextField.setText(mapping.getFieldDescriptionURL());
		mFieldTypeComboBox.setSelectedItem(pcw.getFieldTypeAsString(mapping.getFieldType()));
		mStringTypeComboBox.setSelectedItem(pcw.getStringTypeAsString(mapping.getStringType()));
		mSelectListComboBox.setSelectedItem(pcw.getListModeAsString(mapping.getListMode()));
		mFieldSetComboBox.setSelectedItem(pcw.getFieldGroupAsString(mapping.getFieldGroupID()));
		mThumbnailCaptionCheckBox.setSelected(mapping.isDisplayedInThumbnail());
		mSortFieldCheckBox.setSelected(mapping.isSortable());
		mSearchableCheckBox.setSelected(mapping.isDataFieldSearchable());
		mIsPickedCheckBox.setSelected(mapping.isPicked());
		if (pcw.isIsDateEnabled())
			mIsDateCheckBox.setSelected(mapping.isDate());
	}


	/**
	 * Takes a boolean state that says whether the components should be enabled or not.
	 *
	 * @param canEnable A boolean that says if the components can be enabled.
	 */
	protected void enableComponents(boolean canEnable)
	{
		//enable or disable all the input components
		mFieldNameTextField.setEnabled(canEnable);
		mDisplayNameTextField.setEnabled(canEnable);
		mDescriptionUrlTextField.setEnabled(canEnable);
		mFieldTypeComboBox.setEnabled(canEnable);
		mStringTypeComboBox.setEnabled(canEnable);
		mSelectListComboBox.setEnabled(canEnable);
		mFieldSetComboBox.setEnabled(canEnable);
		mThumbnailCaptionCheckBox.setEnabled(canEnable);
		mSortFieldCheckBox.setEnabled(canEnable);
		mSearchableCheckBox.setEnabled(canEnable);
		mIsPickedCheckBox.setEnabled(canEnable);
		// The is-date checkbox is enabled or disabled only when it was created; the constructor
		// calls this with false so all inputs start disabled until a field is chosen.
		if (((BasicPersonalCollectionWizard)getWizard()).isIsDateEnabled())
			mIsDateCheckBox.setEnabled(canEnable);

	}

}
