/*
 * Provides the wizard page for editing the field mappings of a FieldStandard. A table of mappings
 * sits above a scrolling editor panel in a vertical split, with a button panel underneath.
 * Selecting a table row makes that mapping the active one and loads it into the editor. New,
 * delete and save actions update the FieldStandard and the table row together, then reset the
 * editor. Two flags and two stored mappings keep track of the edit: one flag says whether a row is
 * selected and the other whether a new field is being created, while the mappings are the active
 * one and the one restored when a save is rejected.
 */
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

public class TemplateFieldEditorPanel extends AbstractWizardPanel {

	/**
	 * Not read by the layout code here, which sizes the main panel from the insets.
	 */
	public static final int BORDER_WIDTH = 25;

	/**
	 * Header strings for the table panel's columns, registered in this order by
	 * TemplateFieldEditorTablePanel.assignColumnNames.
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
     * Mapping that was active when it was loaded into the editor; each rejected save makes it
     * active again, which reloads the editor from it.
     */
    protected FieldMapping mFieldMappingBeforeSave;

	/**
	 * Set only when a table row is picked, through the table panel's selection listener, and
	 * cleared by clearSelection; deleteField and saveField check it.
	 */
	protected boolean mIsFieldMappingSelected = false;
	protected boolean mIsNewField = false;
	protected String mActiveOriginalName;



    /**
     * For debugging
     */
    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }//end debugOut()


    /**
     * For debugging
     * param level see com.talrabex.insight.server.Debug constants
     */
    public static void debugOut(String s, int level)
    {
    	Debug.debugOut("TemplateFieldEditorPanel: " + s, level);
    }//end debugOut()




	/**
	 * The superclass constructor runs before constructComponents, so getWizard and
	 * getComponentFactory are usable there.
	 */
	public TemplateFieldEditorPanel(Wizard pWizard) {
		super(pWizard);
		constructComponents();
	}

	/* (non-Javadoc)
	 * @see com.talrabex.wizard.AbstractWizardPanel#doLayout()
	 */
	public void doLayout() {
		// The main panel is placed by hand to fill the area inside the insets.
		Insets insets = getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		int panelWidth = width;
		int panelHeight = height;

		mMainPanel.setBounds(xPos, yPos, width, height);
	}

	/**
	 * The component panel is wrapped in a vertical-only scroll pane, so its content scrolls
	 * instead of widening the split pane. The table starts 100 pixels tall, and a one-pixel black
	 * top line separates the buttons from the split.
	 */
	protected void constructComponents()
	{
		WizardComponentFactory componentFactory = getComponentFactory();
		EmptyBorder emptyBorder = new EmptyBorder(0,0,0,0);
		JScrollPane componentScrollPane;

		mTablePanel = new TemplateFieldEditorTablePanel(getWizard(), this);
		mButtonPanel = new TemplateFieldEditorButtonPanel(getWizard(), this);
		mComponentPanel = new TemplateFieldEditorComponentPanel(getWizard(), this);

		componentScrollPane = componentFactory.createScrollPane(mComponentPanel);
		componentScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		componentScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		componentScrollPane.setBorder(emptyBorder);

		MatteBorder guide = new MatteBorder(1, 0, 0, 0, Color.black);
		((JPanel) mButtonPanel).setBorder(guide);

		mSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mTablePanel, componentScrollPane);
		mSplitPane.setDividerLocation(100);

		mMainPanel = new JPanel();
		mMainPanel.setLayout(new BorderLayout());
		mMainPanel.add(mSplitPane, BorderLayout.CENTER);
		mMainPanel.add(mButtonPanel, BorderLayout.SOUTH);

		add(mMainPanel);
	}

	protected FieldStandard getFieldStandardFromPanel()
	{
		return mFieldStandard;
	}

	/**
	 * Rebuilds the table from the standard and then clears any selection, so no row or editor
	 * state is left over from a previous standard.
	 */
	protected void setPanelFromFieldStandard(FieldStandard fieldStandard)
	{
		mFieldStandard = fieldStandard;
        ((TemplateFieldEditorTablePanel) mTablePanel).populateTable(mFieldStandard);
		clearSelection();
	}

    protected void setFieldSetOptions(java.util.List pOptions)
    {
        ((TemplateFieldEditorComponentPanel) mComponentPanel).setFieldSetOptions(pOptions);
    }

	protected FieldMapping getActiveFieldMapping()
	{
		return mFieldMapping;
	}

	protected void setActiveFieldMapping(FieldMapping pMapping)
	{
		mFieldMapping = pMapping;
	}
    /**
     * A null mapping is ignored. Otherwise the mapping becomes both the active mapping and the
     * restore point for failed saves. The editor is enabled and filled from it before the panel is
     * laid out again.
     */
    protected void setAsActiveFieldMapping(FieldMapping pMapping)
    {
        if(pMapping != null)
        {
            setActiveFieldMapping(pMapping);
    		mFieldMappingBeforeSave = pMapping;
            ((TemplateFieldEditorComponentPanel) mComponentPanel).enableComponents(true);
            ((TemplateFieldEditorComponentPanel) mComponentPanel).setComponentsFromFieldMapping(getActiveFieldMapping());
    		doLayout();
        }
    }

	protected void setIsFieldMappingSelected(boolean setSelected)
	{
		mIsFieldMappingSelected = setSelected;
	}

	protected boolean isFieldMappingSelected()
	{
		return mIsFieldMappingSelected;
	}

	protected void setIsNewField(boolean setNew)
	{
		mIsNewField = setNew;
	}

	protected boolean isNewField() {
		return mIsNewField;
	}

	/**
	 * Deselects the table first, so the editor is not tied to an existing row. It then activates a
	 * fresh mapping whose ID comes from the standard's next free ID and clears the editor fields
	 * for input.
	 */
	protected void newField()
	{
		((TemplateFieldEditorTablePanel) mTablePanel).deselectTableRow();
		setAsActiveFieldMapping(new FieldMapping(getFieldStandardFromPanel().getNextFieldMappingID()));
		setIsNewField(true);
		((TemplateFieldEditorComponentPanel) mComponentPanel).enableComponents(true);
        ((TemplateFieldEditorComponentPanel) mComponentPanel).resetComponentsForNewField();
	}



	/**
	 * Removes the active mapping from the standard and then from the table, where its row is found
	 * by object identity. The editor is then cleared and disabled. Without a selected row it only
	 * shows an error dialog.
	 */
	protected void deleteField()
	{
		if (isFieldMappingSelected())
		{
			getFieldStandardFromPanel().deleteFieldMapping(getActiveFieldMapping());
			((TemplateFieldEditorTablePanel) mTablePanel).deleteTableRow(getActiveFieldMapping());
			((TemplateFieldEditorComponentPanel) mComponentPanel).resetComponents();
			((TemplateFieldEditorComponentPanel) mComponentPanel).enableComponents(false);
			setIsNewField(false);
		}
		else
		{
			BasicPersonalCollectionWizard wizard = (BasicPersonalCollectionWizard)getWizard();
			wizard.validationErrorDialog("Please select a field.");
		}

	}

	/**
	 * Runs only when the table is empty, a new field is in progress, or a row is selected; in any
	 * other case nothing happens. The checks run in order: a non-empty field name, then a unique
	 * field name, then a non-empty display name. Each failure shows a dialog and restores
	 * mFieldMappingBeforeSave. A null result from the editor is ignored silently.
	 */
	protected void saveField()
	{
        if (((TemplateFieldEditorTablePanel) mTablePanel).getRowCount() <= 0 || isNewField() || isFieldMappingSelected())
		{
			FieldMapping mapping = ((TemplateFieldEditorComponentPanel) mComponentPanel).getFieldMappingFromComponents();
            if(mapping != null)
            {
                if (mapping.getFieldName() != null && !mapping.getFieldName().equals(""))
                {
                    if (!isFieldNameUnique(mapping))
                    {
                        BasicPersonalCollectionWizard wizard = (com.talrabex.insight.client.personalcollections.wizard.BasicPersonalCollectionWizard)getWizard();
                        wizard.validationErrorDialog("Please provide a unique field name.");
    					setAsActiveFieldMapping(mFieldMappingBeforeSave);
                    }
                    else if (mapping.getDisplayName() != null && !mapping.getDisplayName().equals(""))
                    {
                        FieldStandard fs = getFieldStandardFromPanel();
                        BasicPersonalCollectionWizard wizard = (com.talrabex.insight.client.personalcollections.wizard.BasicPersonalCollectionWizard)getWizard();

                        // The mapping is added to the standard and to the group named by its own
                        // field group ID.
                        fs.addFieldMapping(mapping);
                        fs.addFieldMappingToGroup(mapping, mapping.getFieldGroupID());

                        // The row lookup compares object identity, so an existing row is updated
                        // only when the editor returned the same instance the table holds;
                        // otherwise a new row is appended.
                        if (((TemplateFieldEditorTablePanel)mTablePanel).getRowIndex(mapping) != -1)
                            ((TemplateFieldEditorTablePanel)mTablePanel).updateTableRow(mapping);
                        else
                            ((TemplateFieldEditorTablePanel)mTablePanel).addTableRow(mapping);

                        clearSelection();
                        ((TemplateFieldEditorComponentPanel) mComponentPanel).enableComponents(false);
                        ((TemplateFieldEditorComponentPanel) mComponentPanel).resetComponents();
                        setIsNewField(false);
                    }
                    else
                    {
                        BasicPersonalCollectionWizard wizard = (com.talrabex.insight.client.personalcollections.wizard.BasicPersonalCollectionWizard)getWizard();
                        wizard.validationErrorDialog("Please provide a display name.");
    					setAsActiveFieldMapping(mFieldMappingBeforeSave);
                    }
                }
                else
                {
                    BasicPersonalCollectionWizard wizard = (com.talrabex.insight.client.personalcollections.wizard.BasicPersonalCollectionWizard)getWizard();
                    wizard.validationErrorDialog("Please provide a field name.");
					setAsActiveFieldMapping(mFieldMappingBeforeSave);
                }
            }
		}
	}

    /**
     * If the standard finds no mapping under this name, the name counts as unique. Otherwise every
     * mapping is compared without regard to case, and only a mapping with a different field ID
     * counts as a clash. So re-saving a field under its own name passes, while another field
     * called "title" blocks a save of "Title".
     */
    protected boolean isFieldNameUnique(FieldMapping pMapping)
    {
        FieldStandard fs = getFieldStandardFromPanel();
        FieldMapping oneMapping = fs.getFieldMapping(pMapping.getFieldName());

        if(oneMapping == null)
            return true;

        java.util.List mappings = fs.getFieldMappings();
        for(int i=0; i<mappings.size(); i++)
        {
            oneMapping = (FieldMapping)mappings.get(i);

            //a different field already uses this name
            if(oneMapping.getFieldName().equalsIgnoreCase(pMapping.getFieldName()) && (oneMapping.getFieldID() != pMapping.getFieldID()))
                return false;
        }

        return true;
    }

    /**
     * Resets the editor and table selection and clears the selected flag; the new-field flag is
     * left as it is.
     */
    public void clearSelection()
	{
		((TemplateFieldEditorComponentPanel) mComponentPanel).resetComponents();
		((TemplateFieldEditorTablePanel) mTablePanel).deselectTableRow();
		setIsFieldMappingSelected(false);
	}


}
