package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.wizard.AbstractWizardPanel;
import com.talrabex.wizard.Wizard;
import com.talrabex.wizard.WizardComponentFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Wizard page for editing the field mappings of a field standard: a table of fields on top, an
 * editor for the selected field below it, and buttons along the bottom.
 */
public class TemplateFieldEditorPanel extends AbstractWizardPanel
{
	public static final int BORDER_WIDTH = 25;
	
	/**
	 * These strings are the column headers of the field table, added in this order; the table and
	 * its row vectors use matching indices.
	 */
	public static final String FIELD_NAME = "Field Name";
	public static final String DISPLAY_NAME = "Display Name";
	public static final String DESCRIPTION_URL = "Description URL";
	public static final String FIELD_TYPE = "Field Type";
	public static final String STRING_TYPE = "String Type";
	public static final String SELECT_LIST = "Select List";
	public static final String FIELD_SET = "Field Set";
	public static final String SELECTABLE_AS_THUMBNAIL_CAPTION = "Selectable as Thumbnail Caption";
	public static final String SELECTABLE_AS_SORT_FIELD = "Selectable as Sort Field";
	public static final String DATA_FIELD_SEARCHABLE = "Data Field Searchable";
	public static final String IS_PICKED = "Is Picked";
	public static final String IS_DATE = "Is Date";
		
	protected JSplitPane mSplitPane;
	protected JPanel mMainPanel;	
	
	protected Component mTablePanel;
	protected Component mComponentPanel;
	protected Component mButtonPanel;
		
	protected FieldStandard mFieldStandard;
	protected FieldMapping mFieldMapping;
	/**
	 * Holds the mapping as it was when it became active, so a failed save can put the editor back
	 * to that state.
	 */
	protected FieldMapping mFieldMappingBeforeSave;
	
	/**
	 * Set when a table row is chosen and cleared by clearSelection; deleteField and saveField
	 * check it.
	 */
	protected boolean mIsFieldMappingSelected = false;
	protected boolean mIsNewField = false;
	
	protected String mActiveOriginalName;
	
	
	/**
	 * Constructor for TemplateFieldEditorPanel.
	 */
	public TemplateFieldEditorPanel(Wizard wizard)
	{
		super(wizard);
		constructComponents();
	}

	/**
	 * Gives the whole inner area to the main panel. The two bar sizes are always zero, so nothing
	 * is reserved on the right or bottom.
	 */
	public void doLayout()
	{
		int x = 0;
		int y = 0;
		int useWidth = 0; 
		int useHeight = 0;
		int rightBarWidth  = 0;
		int bottomBarHeight = 0;
		
		Insets insets = getInsets();
		//  Determine the x and y coordinates.
		x = insets.left;
		y = insets.top;
		
		useWidth  = getWidth() - insets.left - insets.right;
		useHeight = getHeight() - insets.top - insets.bottom;
		useWidth -= rightBarWidth;
		useHeight -= bottomBarHeight;
		
		mMainPanel.setBounds(x, y, useWidth, useHeight);
	}
	
	protected void constructComponents()
	{
		// Construct components
		// 
		WizardComponentFactory factory = getComponentFactory();
		JScrollPane compScrollPane = null;
		EmptyBorder emptyBorder = new EmptyBorder(0,0,0,0);
		
		// Add the Field mapping table.
		// 
		mTablePanel = new TemplateFieldEditorTablePanel(getWizard(), this);
		
		// Add the button panel.
		// 
		mButtonPanel = new TemplateFieldEditorButtonPanel(getWizard(), this);
		
		// Add the components panel in a scroller.
		// 
		mComponentPanel = new TemplateFieldEditorComponentPanel(getWizard(), this);
		compScrollPane = factory.createScrollPane(mComponentPanel);
		// The editor has a vertical scroll bar and no horizontal one, so its components must fit
		// the width of the scroller.
		compScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		compScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		compScrollPane.setBorder(emptyBorder);
								
		// Add a border to the buttonPanel
		//
		MatteBorder myBorder = new MatteBorder(1, 0, 0, //Top, Left, Bottom
												0, Color.black);
		((JPanel)(mButtonPanel)).setBorder(myBorder);
						
		// Add a split pane that contains the table and component panels.
		//
		mSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mTablePanel, compScrollPane);
		// Starts the table area 100 pixels tall; the user can move the divider later.
		mSplitPane.setDividerLocation(100);
					
		// Add the split pane and buttonPanel to the mainPanel.
		//
		mMainPanel = new JPanel();
		mMainPanel.setLayout(new BorderLayout());
		mMainPanel.add(mSplitPane, BorderLayout.CENTER);
		mMainPanel.add(mButtonPanel, BorderLayout.SOUTH);
										
		// Add the main panel to this.
		//
		add(mMainPanel);
	}
	
	/**
	 * Return a field standard object that reflects the current state of 
	 * this panel.
	 * 
	 * @return FieldStandard
	 */
	protected FieldStandard getFieldStandardFromPanel()
	{
		// Returns the live object, not a copy, so callers change the panel's state directly.
		return mFieldStandard;
	}

	/**
	 * Sets this panel according to the the passed in field standard object.
	 * 
	 * @param fieldStandard
	 */
	protected void setPanelFromFieldStandard(FieldStandard fieldStandard)
	{
		// The table is rebuilt from this standard and the selection is cleared, so no mapping from
		// the old standard stays active in the editor.
		mFieldStandard = fieldStandard;
		
		// Update the field table.
		// 
		((TemplateFieldEditorTablePanel)(mTablePanel)).populateTable(mFieldStandard);

		// Reset the field components and unselect the table row. 
		// 
		clearSelection();
	}
	
	/**
	 * Pass the list of field set options on to the component panel.
	 * 
	 * @param fieldSetOptions
	 */
	protected void setFieldSetOptions(List fieldSetOptions)
	{
		((TemplateFieldEditorComponentPanel)(mComponentPanel)).setFieldSetOptions(fieldSetOptions);
	}
	
	/**
	 * Returns the active field mapping. 
	 * 
	 * @return FieldMapping
	 */
	protected FieldMapping getActiveFieldMapping()
	{		
		return mFieldMapping;
	}
	
	/**
	 * Sets the active field mapping. 
	 * 
	 * @param fieldMapping
	 */
	protected void setActiveFieldMapping(FieldMapping fieldMapping)
	{		
		mFieldMapping = fieldMapping;
	}
	
	/**
	 * Sets the passed in field mapping as the active field mapping and populates 
	 * the panel's components with data from it. 
	 * 
	 * @param fieldMapping
	 */
	protected void setAsActiveFieldMapping(FieldMapping fieldMapping)
	{
		
		// A null mapping is ignored, and the current active mapping and editor contents stay as
		// they are.
		if(fieldMapping != null)
		{
			setActiveFieldMapping(fieldMapping);
			// The same reference is stored in both fields, so the "before save" value is only a
			// rollback point if the editor builds a new mapping instead of changing this one.
			mFieldMappingBeforeSave = fieldMapping;
			
			((TemplateFieldEditorComponentPanel)(mComponentPanel)).enableComponents(true);
			((TemplateFieldEditorComponentPanel)(mComponentPanel)).setComponentsFromFieldMapping(getActiveFieldMapping());
			doLayout();
		}
	}

	protected void setIsFieldMappingSelected(boolean isSelected)
	{
		mIsFieldMappingSelected = isSelected;
	}
	
	protected boolean isFieldMappingSelected()
	{
		return mIsFieldMappingSelected;
	}

	protected void setIsNewField(boolean isNew)
	{
		mIsNewField = isNew;
	}
	
	protected boolean isNewField()
	{
		return mIsNewField;
	}

	/**
	 * Create a new field mapping and enable the component panel for editing. 
	 * 
	 */
	protected void newField()
	{
		// De-select everything in the table. 
		((TemplateFieldEditorTablePanel)(mTablePanel)).deselectTableRow();
		
		// Create a blank field mapping and assign it to be active.
		// 
		setAsActiveFieldMapping(new FieldMapping(getFieldStandardFromPanel().getNextFieldMappingID()));
		// Must come after setAsActiveFieldMapping, so saveField accepts the entry even though no
		// table row is selected.
		setIsNewField(true);
		
		// Enable the components and make them ready for data entry.
		// 
		((TemplateFieldEditorComponentPanel)(mComponentPanel)).enableComponents(true);
		((TemplateFieldEditorComponentPanel)(mComponentPanel)).resetComponentsForNewField();
	}
	
	/**
	 * Delete all instances of the active field.
	 */
	protected void deleteField()
	{
		// Needs a selected row. A new field that has not been saved yet cannot be deleted this
		// way.
		if(isFieldMappingSelected())
		{
			// Delete the active field mapping from the field standard. 
			// 
			getFieldStandardFromPanel().deleteFieldMapping(getActiveFieldMapping());
			
			// Delete the field mapping from the table and reset the components. 
			// 
			((TemplateFieldEditorTablePanel)(mTablePanel)).deleteTableRow(getActiveFieldMapping());
			((TemplateFieldEditorComponentPanel)(mComponentPanel)).resetComponents();
			((TemplateFieldEditorComponentPanel)(mComponentPanel)).enableComponents(false);
			setIsNewField(false);
		}
		else
		{
			((BasicPersonalCollectionWizard)getWizard()).validationErrorDialog("Please select a field.");
		}
		
	}
	
	/**
	 * Save the information in the components as a field mapping for the active field.
	 */
	protected void saveField()
	{	
		// Saving is allowed when the table is empty, when a new field is being entered, or when a
		// row is selected; otherwise the call does nothing.
		if( ((TemplateFieldEditorTablePanel)(mTablePanel)).getRowCount() <= 0 || 
			isNewField() || isFieldMappingSelected())
		{
			// Set the active field mapping item attributes to that of the 
			// data in the components.
			// 	
			FieldMapping fieldMapping = ((TemplateFieldEditorComponentPanel)(mComponentPanel)).getFieldMappingFromComponents();
					
			// A null result from the editor skips the save without showing a message.
			if(fieldMapping != null)
			{
				if(fieldMapping.getFieldName() == null || fieldMapping.getFieldName().equals(""))
				{
					((BasicPersonalCollectionWizard)getWizard()).validationErrorDialog("Please provide a field name.");
					// After each validation failure the editor is filled again from the mapping it
					// held before the save.
					setAsActiveFieldMapping(mFieldMappingBeforeSave);
				}
				else if(!isFieldNameUnique(fieldMapping))
				{
					((BasicPersonalCollectionWizard)getWizard()).validationErrorDialog("Please provide a unique field name.");
					setAsActiveFieldMapping(mFieldMappingBeforeSave);
				}
				else if(fieldMapping.getDisplayName() == null || fieldMapping.getDisplayName().equals(""))
				{
					((BasicPersonalCollectionWizard)getWizard()).validationErrorDialog("Please provide a display name.");
					setAsActiveFieldMapping(mFieldMappingBeforeSave);
				}
				else
				{
					FieldStandard fieldStandard = getFieldStandardFromPanel();
					BasicPersonalCollectionWizard wizard = (BasicPersonalCollectionWizard)getWizard();
										
					// Add (or replace) the field mapping to 
					// the field standard. 
					// 
					fieldStandard.addFieldMapping(fieldMapping);
					
					// Update the fields group assignment 
					// 
					fieldStandard.addFieldMappingToGroup(fieldMapping, fieldMapping.getFieldGroupID());

					// Add the field mapping to the table or update the 
					// existing table row if it is already there. 
					// 
					if(((TemplateFieldEditorTablePanel)(mTablePanel)).getRowIndex(fieldMapping) != -1)
					{
						((TemplateFieldEditorTablePanel)(mTablePanel)).updateTableRow(fieldMapping);
					}
					else
					{
						((TemplateFieldEditorTablePanel)(mTablePanel)).addTableRow(fieldMapping);
					}
					
					// Reset the components to a disabled state and un-select the table
					// items.
					// 
					clearSelection();
					((TemplateFieldEditorComponentPanel)(mComponentPanel)).enableComponents(false);
					((TemplateFieldEditorComponentPanel)(mComponentPanel)).resetComponents();
					// The flag is cleared only when a save succeeds, so after a failed save the
					// user can still fix the entry and save again.
					setIsNewField(false);
				}
			}
		}
	}
	
	/**
	 * Two mappings clash when their names match ignoring case and their field IDs differ. A
	 * mapping with the same ID is the one being edited and does not count.
	 */
	protected boolean isFieldNameUnique(FieldMapping fieldMapping)
	{
		boolean isUnique = true;
		
		// Get the active field standard object. 
		// 
		FieldStandard fieldStandard = getFieldStandardFromPanel();
		
		// Return true if the field name is already unique. 
		if(fieldStandard.getFieldMapping(fieldMapping.getFieldName()) == null)
		{
			// Skips the full scan when the standard's own name lookup finds no match.
			return isUnique;
		}

		List fieldMappings = fieldStandard.getFieldMappings();
		FieldMapping tempFieldMapping = null;
		
		// We don't have a customized map that is based on the field name, so iterate
		// through all of the field mappings. 
		// 
		for(int i = 0; i < fieldMappings.size(); i++)
		{
			tempFieldMapping = (FieldMapping)(fieldMappings.get(i));
			
			if(tempFieldMapping.getFieldName().equalsIgnoreCase(fieldMapping.getFieldName()))
			{
				// For example, "Title" with ID 4 against "title" with ID 7 is not unique; the same
				// pair with ID 4 on both sides is.
				if(tempFieldMapping.getFieldID() != fieldMapping.getFieldID())
				{
					return false;
				}
			}
		}
	
		return isUnique;
	}
	
	/**
	 * Clear the selection. Reset the editor components and unselect the table row.
	 */
	public void clearSelection()
	{
		((TemplateFieldEditorComponentPanel)(mComponentPanel)).resetComponents();
		((TemplateFieldEditorTablePanel)(mTablePanel)).deselectTableRow();
		// The new-field flag is left as it is; callers clear it themselves.
		setIsFieldMappingSelected(false);
	}

	public static void debugOut(String msg)
	{
		// Uses debug level 2 when no level is given.
		debugOut(msg, 2);
	}

	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("TemplateFieldEditorPanel: " + msg, debugLevel);
	}
}
