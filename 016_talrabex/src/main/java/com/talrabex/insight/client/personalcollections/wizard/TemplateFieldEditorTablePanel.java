/*
 * Shows the mappings of a FieldStandard in a single-selection table and reports row clicks to the
 * owning TemplateFieldEditorPanel. Each row holds the field name, the FieldMapping object itself
 * in column 1, and the description URL. Four columns of text come from the wizard's string
 * converters, followed by four or five boolean columns. The optional date column is present only
 * when the wizard enables dates. Rows are found by object identity in column 1, which ties the
 * add, update and delete methods to the exact instances the editor panel holds. The column header
 * list is static and shared by every instance.
 */
package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.DisplayTableModel;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.wizard.AbstractWizardPanel;
import com.talrabex.wizard.Wizard;

import java.awt.Insets;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class TemplateFieldEditorTablePanel extends AbstractWizardPanel implements ListSelectionListener {

	public static final int BORDER_WIDTH = 25;
	public static final int TABLE_ROW_HEIGHT = 20;
	/**
	 * Static, so names added by one instance stay for every later instance; assignColumnNames
	 * checks each name before adding it, so names are never duplicated.
	 */
	public static Vector sColumnNames = new Vector();

	JTable mFieldTable;
	JScrollPane mTableScrollPane;
	/**
	 * The owning editor, called back from valueChanged when a row is selected.
	 */
	TemplateFieldEditorPanel mEditorPanel;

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
    	Debug.debugOut("TemplateFieldEditorTablePanel: " + s, level);
    }//end debugOut()



	public TemplateFieldEditorTablePanel(Wizard pWizard, TemplateFieldEditorPanel pEditorPanel) {
		super(pWizard);
        mEditorPanel = pEditorPanel;
		assignColumnNames();
        constructComponents();
	}

	/* (non-Javadoc)
	 * @see com.talrabex.wizard.AbstractWizardPanel#doLayout()
	 */
	public void doLayout() {
		Insets insets = getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		// These inset-based values are replaced below by the parent's size.
		int width = getWidth()  - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;


		// The scroll pane was added to this panel, so its parent is this panel, and it is given
		// this panel's full width and height.
		width = mTableScrollPane.getParent().getWidth();
		height = mTableScrollPane.getParent().getHeight();

		mTableScrollPane.setBounds(xPos, yPos, width, height);
	}


	/**
	 * The table starts with one placeholder row of empty strings and false flags, as wide as the
	 * column list: 11 cells, or 12 with dates. Until populateTable replaces it, this row makes
	 * getRowCount return 1. This panel listens on the selection model, so every selection change
	 * reaches valueChanged.
	 */
	protected void constructComponents()
	{
		getComponentFactory();

		Vector oneRow = new Vector();
        //text fields
        oneRow.add("");
        oneRow.add("");
        oneRow.add("");

        //combos
        oneRow.add("");
        oneRow.add("");
        oneRow.add("");
        oneRow.add("");

        //checkboxes
        oneRow.add(new Boolean(false));
        oneRow.add(new Boolean(false));
        oneRow.add(new Boolean(false));
        oneRow.add(new Boolean(false));

        BasicPersonalCollectionWizard wizard = (com.talrabex.insight.client.personalcollections.wizard.BasicPersonalCollectionWizard)getWizard();
        if(wizard.isIsDateEnabled())
            oneRow.add(new Boolean(false));


		Vector rowData = new Vector();
		rowData.add(oneRow);

        DisplayTableModel displayTableModel = new DisplayTableModel();
		displayTableModel.setDataVector(rowData, sColumnNames);

		DefaultListSelectionModel listSelectionModel = new DefaultListSelectionModel();
		listSelectionModel.addListSelectionListener(this);
        mFieldTable = new JTable();
        mFieldTable.setModel(displayTableModel);
        mFieldTable.setSelectionModel(listSelectionModel);
        mFieldTable.setColumnSelectionAllowed(false);
        mFieldTable.setRowSelectionAllowed(true);
        mFieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mFieldTable.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
        // Auto-resize is off, so wide tables scroll horizontally instead of squeezing the columns.
        mFieldTable.sizeColumnsToFit(-1);

		mTableScrollPane = JTable.createScrollPaneForTable(mFieldTable);
		add(mTableScrollPane);
	}


	/**
	 * Replaces all rows, the placeholder included, with one row per mapping in the standard's
	 * order. An empty standard leaves the table with no rows, and a null standard changes nothing.
	 */
	protected void populateTable(FieldStandard pStandard)
	{
        if(pStandard != null)
        {
    		Vector mappingList = pStandard.getFieldMappings();

            FieldMapping oneMapping = null;
            Vector allRows = new Vector();
            Vector oneRow = null;
    		for (int i = 0; i < mappingList.size(); i++)
    		{
                oneMapping = (FieldMapping)mappingList.get(i);

                oneRow = createTableRow(oneMapping);
                allRows.add(oneRow);
    		}

    		DefaultTableModel model = (DefaultTableModel)mFieldTable.getModel();
            model.setDataVector(allRows, sColumnNames);

    		doLayout();
        }
	}

    /**
     * Linear scan comparing column 1 by reference (==), not equals. Example: if the mapping is the
     * object in the third row, the result is 2. The result is -1 for null, when no row matches, or
     * for rows with fewer than two cells.
     */
    protected int getRowIndex(FieldMapping pMapping)
    {
        int index = -1;
        if(pMapping != null)
        {
            DefaultTableModel model = (DefaultTableModel)mFieldTable.getModel();

            Vector allRows = model.getDataVector();
            Vector oneRow = null;
            for(int i=0; i < allRows.size(); i++)
            {
                oneRow = (Vector)allRows.get(i);
                if(oneRow != null && oneRow.size() >= 2)
                {
                    if(oneRow.get(1) == pMapping)
                    {
                        index = i;
                        break;
                    }
                }
            }
        }
		return index;
	}

	protected void addTableRow(FieldMapping pMapping)
	{
        if(pMapping != null)
        {
            Vector oneRow = createTableRow(pMapping);

    		DefaultTableModel tableModel = (DefaultTableModel)mFieldTable.getModel();
    		tableModel.addRow(oneRow);

    		doLayout();
        }
	}

    /**
     * Rewrites every cell of the mapping's row in place. The column indices must stay in step with
     * createTableRow and assignColumnNames. Column 11 is written only when dates are enabled. A
     * null mapping or one with no row is ignored.
     */
    protected void updateTableRow(FieldMapping pMapping)
    {
        if(pMapping != null)
        {
            int rowIndex = getRowIndex(pMapping);
            if(rowIndex != -1)
            {
                //just change values of this row...
                BasicPersonalCollectionWizard wizard = (com.talrabex.insight.client.personalcollections.wizard.BasicPersonalCollectionWizard)getWizard();
        		DefaultTableModel model = (DefaultTableModel)mFieldTable.getModel();
                model.setValueAt(pMapping.getFieldName(), rowIndex, 0);
                model.setValueAt(pMapping, rowIndex, 1);
                model.setValueAt(pMapping.getFieldDescriptionURL(), rowIndex, 2);
                model.setValueAt(wizard.getFieldTypeAsString(pMapping.getFieldType()), rowIndex, 3);
                model.setValueAt(wizard.getStringTypeAsString(pMapping.getStringType()), rowIndex, 4);
                model.setValueAt(wizard.getListModeAsString(pMapping.getListMode()), rowIndex, 5);
                model.setValueAt(wizard.getFieldGroupAsString(pMapping.getFieldGroupID()), rowIndex, 6);
                model.setValueAt(new Boolean(pMapping.isDisplayedInThumbnail()), rowIndex, 7);
                model.setValueAt(new Boolean(pMapping.isSortable()), rowIndex, 8);
                model.setValueAt(new Boolean(pMapping.isDataFieldSearchable()), rowIndex, 9);
                model.setValueAt(new Boolean(pMapping.isPicked()), rowIndex, 10);
                if(wizard.isIsDateEnabled())
                    model.setValueAt(new Boolean(pMapping.isDate()), rowIndex, 11);
            }
        }
    }

	/**
	 * The table is laid out again even when no row was removed.
	 */
	protected void deleteTableRow(FieldMapping pMapping)
	{
        if(pMapping != null)
        {
            int index = getRowIndex(pMapping);
            if(index != -1)
            {
        		DefaultTableModel model = (DefaultTableModel)mFieldTable.getModel();
                model.removeRow(index);
            }
        }
		doLayout();
	}

	protected void deselectTableRow()
	{
		// Clearing fires valueChanged with an empty selection, which that method ignores.
		DefaultListSelectionModel selectionModel = (DefaultListSelectionModel)mFieldTable.getSelectionModel();
		selectionModel.clearSelection();
	}

    protected int getRowCount(){
        return mFieldTable.getRowCount();
    }

	/**
	 * The order of these additions fixes the column order that createTableRow and updateTableRow
	 * index into. IS_DATE is added only when the wizard enables dates.
	 */
	private void assignColumnNames() {

		if(!sColumnNames.contains(TemplateFieldEditorPanel.FIELD_NAME)){
			sColumnNames.add(TemplateFieldEditorPanel.FIELD_NAME);
        }
		if(!sColumnNames.contains(TemplateFieldEditorPanel.DISPLAY_NAME))
			sColumnNames.add(TemplateFieldEditorPanel.DISPLAY_NAME);
		if(!sColumnNames.contains(TemplateFieldEditorPanel.DESCRIPTION_URL))
			sColumnNames.add(TemplateFieldEditorPanel.DESCRIPTION_URL);
		if(!sColumnNames.contains(TemplateFieldEditorPanel.FIELD_TYPE))
			sColumnNames.add(TemplateFieldEditorPanel.FIELD_TYPE);
		if(!sColumnNames.contains(TemplateFieldEditorPanel.STRING_TYPE))
			sColumnNames.add(TemplateFieldEditorPanel.STRING_TYPE);
		if(!sColumnNames.contains(TemplateFieldEditorPanel.SELECT_LIST))
			sColumnNames.add(TemplateFieldEditorPanel.SELECT_LIST);
		if(!sColumnNames.contains(TemplateFieldEditorPanel.FIELD_SET))
			sColumnNames.add(TemplateFieldEditorPanel.FIELD_SET);
		if(!sColumnNames.contains(TemplateFieldEditorPanel.SELECTABLE_AS_THUMBNAIL_CAPTION))
			sColumnNames.add(TemplateFieldEditorPanel.SELECTABLE_AS_THUMBNAIL_CAPTION);
		if(!sColumnNames.contains(TemplateFieldEditorPanel.SELECTABLE_AS_SORT_FIELD))
			sColumnNames.add(TemplateFieldEditorPanel.SELECTABLE_AS_SORT_FIELD);
		if(!sColumnNames.contains(TemplateFieldEditorPanel.DATA_FIELD_SEARCHABLE))
			sColumnNames.add(TemplateFieldEditorPanel.DATA_FIELD_SEARCHABLE);
		if(!sColumnNames.contains(TemplateFieldEditorPanel.IS_PICKED))
			sColumnNames.add(TemplateFieldEditorPanel.IS_PICKED);


        BasicPersonalCollectionWizard wizard = (com.talrabex.insight.client.personalcollections.wizard.BasicPersonalCollectionWizard)getWizard();
        if(wizard.isIsDateEnabled() && !sColumnNames.contains(TemplateFieldEditorPanel.IS_DATE))
            sColumnNames.add(TemplateFieldEditorPanel.IS_DATE);
	}

    /**
     * Builds the cells in column order; a null mapping gives an empty row. Column 1 holds the
     * mapping object itself, which is what getRowIndex and valueChanged read back.
     */
    private Vector createTableRow(FieldMapping pMapping)
    {
        Vector oneRow = new Vector();

        if(pMapping != null)
        {
            String tempString = "";
            BasicPersonalCollectionWizard wizard = (com.talrabex.insight.client.personalcollections.wizard.BasicPersonalCollectionWizard)getWizard();
            oneRow.add(pMapping.getFieldName());
            oneRow.add(pMapping);
            oneRow.add(pMapping.getFieldDescriptionURL());

            tempString = wizard.getFieldTypeAsString(pMapping.getFieldType());
            oneRow.add(tempString);

            tempString = wizard.getStringTypeAsString(pMapping.getStringType());
            oneRow.add(tempString);

            tempString = wizard.getListModeAsString(pMapping.getListMode());
            oneRow.add(tempString);

            tempString = wizard.getFieldGroupAsString(pMapping.getFieldGroupID());
            oneRow.add(tempString);

            oneRow.add(new Boolean(pMapping.isDisplayedInThumbnail()));
            oneRow.add(new Boolean(pMapping.isSortable()));
            oneRow.add(new Boolean(pMapping.isDataFieldSearchable()));
            oneRow.add(new Boolean(pMapping.isPicked()));
            if(wizard.isIsDateEnabled())
                oneRow.add(new Boolean(pMapping.isDate()));
        }

        return oneRow;
    }

	/**
	 * Reads the anchor row and acts only when the selection is non-empty and column 1 holds a
	 * FieldMapping. It passes that mapping to the editor before marking a row as selected.
	 */
	public void valueChanged(ListSelectionEvent e) {
		DefaultListSelectionModel selectionModel = (DefaultListSelectionModel)e.getSource();
		int anchor = selectionModel.getAnchorSelectionIndex();


		// the placeholder row holds an empty string, not a FieldMapping
		if (anchor != -1 && !selectionModel.isSelectionEmpty()
				&& mFieldTable.getValueAt(anchor, 1) instanceof FieldMapping) {
			FieldMapping fm = (FieldMapping)mFieldTable.getValueAt(anchor, 1);
			mEditorPanel.setAsActiveFieldMapping(fm);
			mEditorPanel.setIsFieldMappingSelected(true);
		}
	}
}
