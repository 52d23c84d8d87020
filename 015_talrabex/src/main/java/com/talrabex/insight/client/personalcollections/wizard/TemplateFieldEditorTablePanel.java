/*
 * Shows the field mappings of a field standard as rows of a single-selection table and reports the
 * chosen row back to the owning TemplateFieldEditorPanel. Rows are built by createTableRow, whose
 * column 1 holds the FieldMapping object itself; getRowIndex finds a row by identity on that cell,
 * and updateTableRow and deleteTableRow depend on it. Column headers live in the static
 * sColumnNames, filled once and shared by every instance. An extra date column appears in both
 * headers and rows only when the wizard reports the date option enabled.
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

public class TemplateFieldEditorTablePanel extends AbstractWizardPanel implements ListSelectionListener
{
	public static final int    BORDER_WIDTH = 25;
	public static final int TABLE_ROW_HEIGHT = 20;

	/**
	 * Shared by every instance; assignColumnNames appends only names not yet present, so a second
	 * panel adds nothing, and the order from the first fill must match the cell order of
	 * createTableRow.
	 */
	public static Vector sColumnNames = new Vector();
		
	JTable mFieldTable;
	JScrollPane mTableScrollPane;
	
	/**
	 * Owning editor; valueChanged pushes each selected mapping into it.
	 */
	TemplateFieldEditorPanel mEditorPanel;
	
	/**
	 * Constructor for TemplateFieldEditorTablePanel.
	 */
	public TemplateFieldEditorTablePanel(Wizard wizard, TemplateFieldEditorPanel editorPanel)
	{
		super(wizard);
		mEditorPanel = editorPanel;
		// Must run before constructComponents, because the model built there takes sColumnNames as
		// its headers.
		assignColumnNames();
		constructComponents();
	}

	public void doLayout()
	{
		int x = 0;
		int y = 0;
		int useWidth = 0; 
		int useHeight = 0;
		
		Insets insets = getInsets();
		//  Determine the x and y coordinates.
		x = insets.left;
		y = insets.top;
		
		useWidth  = getWidth() - insets.left - insets.right;
		useHeight = getHeight() - insets.top - insets.bottom;
		
		// Size the scroller from the size of its parent.
		// 
		useWidth = mTableScrollPane.getParent().getWidth();
		useHeight = mTableScrollPane.getParent().getHeight();
		
		// The inset-based sizes above are overwritten, so the scroller gets the full width and
		// height of its parent, which is this panel, while still being placed at the inset offset.
		mTableScrollPane.setBounds(x,y,useWidth,useHeight);
	}
	
	
	protected void constructComponents()
	{
		getComponentFactory();
				
		// Create an empty placeholder row. 
		// 
		Vector columnNames = new Vector();
		// Seven empty strings and four false Booleans give one cell per column, with one more
		// Boolean below when the date column is on, so the placeholder row matches the header
		// count.
		columnNames.add("");
		columnNames.add("");
		columnNames.add("");
		columnNames.add("");
		columnNames.add("");
		columnNames.add("");
		columnNames.add("");
		columnNames.add(new Boolean(false));
		columnNames.add(new Boolean(false));
		columnNames.add(new Boolean(false));
		columnNames.add(new Boolean(false));
		
		if(((BasicPersonalCollectionWizard)getWizard()).isIsDateEnabled())
		{
			columnNames.add(new Boolean(false));
		}
				
		// Create an empty vector to allow us to construct the table
		// prior to populating it with the data from the field mappings
		// of a field standard object. 
		Vector tableData = new Vector();
		// The table starts with this single placeholder row until populateTable replaces the data.
		tableData.add(columnNames);
		
		// Create a table, give it a model, and assign it to the panel
		// 
		DisplayTableModel dataModel = new DisplayTableModel();
	    dataModel.setDataVector(tableData, sColumnNames);
	    
	    DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
	    // This panel listens to its own selection model, so every selection change reaches
	    // valueChanged.
	    selectionModel.addListSelectionListener(this);
		
		mFieldTable = new JTable();
		
		mFieldTable.setModel(dataModel);
		mFieldTable.setSelectionModel(selectionModel);
		
		mFieldTable.setColumnSelectionAllowed(false);
		mFieldTable.setRowSelectionAllowed(true);
		// Single selection keeps at most one row selected, which is the row valueChanged resolves
		// to a mapping.
		mFieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mFieldTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// Resize the table columns. 
		// 
		mFieldTable.sizeColumnsToFit(-1);
				
		mTableScrollPane = JTable.createScrollPaneForTable(mFieldTable);
		
		add(mTableScrollPane);
	}
	
	/**
	 * Clear the table and populate it will data assigned from the passed 
	 * in field standard. 
	 * 
	 * @param fieldStandard
	 */
	protected void populateTable(FieldStandard fieldStandard)
	{
		// A null standard leaves the table as it was, placeholder or earlier rows included.
		if(fieldStandard != null)
		{
			// Get the vector of field mappings from the field standard and 
			// create a temporary vector to store row data in. 
			// 
			Vector fieldMappings = fieldStandard.getFieldMappings();
			Vector rowData = null;
			Vector dataRows = new Vector();
						
			// Construct a row for each field mapping and add it to the
			// data rows vector.
			// 
			for(int i = 0; i < fieldMappings.size(); i++)
			{
				// Rows follow the order of the standard's field mapping list.
				rowData = createTableRow((FieldMapping)fieldMappings.get(i));
				dataRows.add(rowData);
			}
			
			// Update the table model
			// 
		    ((DefaultTableModel)(mFieldTable.getModel())).setDataVector(dataRows, sColumnNames);
		    
		    // Update the layout.
		    // 
		    doLayout();
		}
	}
	
	protected int getRowIndex(FieldMapping fieldMapping)
	{
		Vector rowData = null;
		Vector rows = null;
		int returnVal = -1;
		
		if(fieldMapping != null)
		{
			rows = ((DefaultTableModel)(mFieldTable.getModel())).getDataVector();

			for(int i = 0; i < rows.size(); i++)
			{
				rowData = (Vector)rows.elementAt(i);
				
				// Rows with fewer than two cells are skipped rather than indexed.
				if(rowData != null && rowData.size() >= 2 )
				{
					// Identity comparison: only the same FieldMapping object stored by
					// createTableRow or updateTableRow matches; an equal but distinct object gives
					// -1.
					if(rowData.get(1) == fieldMapping)
					{
						returnVal = i;
						break;
					}
				}
			}
		}
		
		return returnVal;
	}

	protected void addTableRow(FieldMapping fieldMapping)
	{
		
		if(fieldMapping != null)
		{			
			Vector rowData = createTableRow(fieldMapping);
			((DefaultTableModel)(mFieldTable.getModel())).addRow(rowData);

			// Relayout so the scroller is resized after the row count changes.
			doLayout();
		}
	}
	
	protected void updateTableRow(FieldMapping fieldMapping)
	{
		if(fieldMapping != null)
		{
			int rowIndex = getRowIndex(fieldMapping);
			
			if(rowIndex != -1)
			{
				BasicPersonalCollectionWizard wizard = (BasicPersonalCollectionWizard)getWizard();
				DefaultTableModel model = (DefaultTableModel)(mFieldTable.getModel());
	
				// Column indexes repeat the cell order of createTableRow; changing one without the
				// other misaligns cells and headers.
				model.setValueAt(fieldMapping.getFieldName(), rowIndex, 0);
				// Storing the new object here keeps later identity lookups in getRowIndex working
				// for this mapping.
				model.setValueAt(fieldMapping, rowIndex, 1);
				model.setValueAt(fieldMapping.getFieldDescriptionURL(), rowIndex, 2);
				model.setValueAt(wizard.getFieldTypeAsString(fieldMapping.getFieldType()), rowIndex, 3);
				model.setValueAt(wizard.getStringTypeAsString(fieldMapping.getStringType()), rowIndex, 4);
				model.setValueAt(wizard.getListModeAsString(fieldMapping.getListMode()), rowIndex, 5);
				model.setValueAt(wizard.getFieldGroupAsString(fieldMapping.getFieldGroupID()), rowIndex, 6);
				model.setValueAt(new Boolean(fieldMapping.isDisplayedInThumbnail()), rowIndex, 7);
				model.setValueAt(new Boolean(fieldMapping.isSortable()), rowIndex, 8);
				model.setValueAt(new Boolean(fieldMapping.isDataFieldSearchable()), rowIndex, 9);
				model.setValueAt(new Boolean(fieldMapping.isPicked()), rowIndex, 10);
				
				// Column 11 exists only when the date option added the header and the cell.
				if(wizard.isIsDateEnabled())
				{
					model.setValueAt(new Boolean(fieldMapping.isDate()), rowIndex, 11);
				}
			}
		}
	}

	protected void deleteTableRow(FieldMapping fieldMapping)
	{
		int rowIndex = -1;
		
		if(fieldMapping != null)
		{
			// A mapping not in the table leaves it unchanged, but the layout below still runs.
			rowIndex = getRowIndex(fieldMapping);
			
			if(rowIndex != -1)
			{
				((DefaultTableModel)(mFieldTable.getModel())).removeRow(rowIndex);
			}
		}
		
		doLayout();
	}
	
	protected void deselectTableRow()
	{
		((DefaultListSelectionModel)(mFieldTable.getSelectionModel())).clearSelection();
	}
	
	/**
	 * Counts model rows, so the placeholder counts as one until populateTable replaces it; the
	 * editor treats zero as an empty table.
	 */
	protected int getRowCount()
	{
		return mFieldTable.getRowCount();
	}
	
	/**
	 * Header order must match createTableRow: field name, then the header over the FieldMapping
	 * cell, then URL, types, list mode, group and the Boolean flags.
	 */
	private void assignColumnNames()
	{		
		if(!sColumnNames.contains(TemplateFieldEditorPanel.FIELD_NAME))
		{
			sColumnNames.add(TemplateFieldEditorPanel.FIELD_NAME);
		}
		
		if(!sColumnNames.contains(TemplateFieldEditorPanel.DISPLAY_NAME))
		{
			sColumnNames.add(TemplateFieldEditorPanel.DISPLAY_NAME);
		}
		
		if(!sColumnNames.contains(TemplateFieldEditorPanel.DESCRIPTION_URL))
		{
			sColumnNames.add(TemplateFieldEditorPanel.DESCRIPTION_URL);
		}
		
		if(!sColumnNames.contains(TemplateFieldEditorPanel.FIELD_TYPE))
		{
			sColumnNames.add(TemplateFieldEditorPanel.FIELD_TYPE);
		}
		
		if(!sColumnNames.contains(TemplateFieldEditorPanel.STRING_TYPE))
		{
			sColumnNames.add(TemplateFieldEditorPanel.STRING_TYPE);
		}
		
		if(!sColumnNames.contains(TemplateFieldEditorPanel.SELECT_LIST))
		{
			sColumnNames.add(TemplateFieldEditorPanel.SELECT_LIST);
		}
		
		if(!sColumnNames.contains(TemplateFieldEditorPanel.FIELD_SET))
		{
			sColumnNames.add(TemplateFieldEditorPanel.FIELD_SET);
		}
		
		if(!sColumnNames.contains(TemplateFieldEditorPanel.SELECTABLE_AS_THUMBNAIL_CAPTION))
		{
			sColumnNames.add(TemplateFieldEditorPanel.SELECTABLE_AS_THUMBNAIL_CAPTION);
		}
		
		if(!sColumnNames.contains(TemplateFieldEditorPanel.SELECTABLE_AS_SORT_FIELD))
		{
			sColumnNames.add(TemplateFieldEditorPanel.SELECTABLE_AS_SORT_FIELD);
		}
		
		if(!sColumnNames.contains(TemplateFieldEditorPanel.DATA_FIELD_SEARCHABLE))
		{
			sColumnNames.add(TemplateFieldEditorPanel.DATA_FIELD_SEARCHABLE);
		}
		
		if(!sColumnNames.contains(TemplateFieldEditorPanel.IS_PICKED))
		{
			sColumnNames.add(TemplateFieldEditorPanel.IS_PICKED);
		}
		
		// Because the list is static, once this header is added it stays for any later panel,
		// whatever its wizard reports.
		if(((BasicPersonalCollectionWizard)getWizard()).isIsDateEnabled())
		{
			if(!sColumnNames.contains(TemplateFieldEditorPanel.IS_DATE))
			{
				sColumnNames.add(TemplateFieldEditorPanel.IS_DATE);
			}
		}
	}
	
	/**
	 * Populate an empty vector with data from the passed in field mapping
	 * and return it. This data vector can be used to create/add a new 
	 * row to the the table. 
	 * 
	 * @param fieldMapping
	 * @return Vector
	 */
	private Vector createTableRow(FieldMapping fieldMapping)
	{
		BasicPersonalCollectionWizard wizard = null;
		Vector rowData = new Vector();
		
		// A null mapping yields an empty row vector.
		if(fieldMapping != null)
		{
			wizard = (BasicPersonalCollectionWizard)getWizard();
	
			rowData.add(fieldMapping.getFieldName());
			// The mapping object itself sits in column 1; getRowIndex and valueChanged read it
			// back from here.
			rowData.add(fieldMapping);
			rowData.add(fieldMapping.getFieldDescriptionURL());
			rowData.add(wizard.getFieldTypeAsString(fieldMapping.getFieldType()));
			rowData.add(wizard.getStringTypeAsString(fieldMapping.getStringType()));
			rowData.add(wizard.getListModeAsString(fieldMapping.getListMode()));
			rowData.add(wizard.getFieldGroupAsString(fieldMapping.getFieldGroupID()));
			rowData.add(new Boolean(fieldMapping.isDisplayedInThumbnail()));
			rowData.add(new Boolean(fieldMapping.isSortable()));
			rowData.add(new Boolean(fieldMapping.isDataFieldSearchable()));
			rowData.add(new Boolean(fieldMapping.isPicked()));
			
			if(wizard.isIsDateEnabled())
			{
				rowData.add(new Boolean(fieldMapping.isDate()));
			}
		}

		return rowData;
	}

	public void valueChanged(ListSelectionEvent event)
	{
		// Determine which row was selected. 
		// 
		int selectedIndex = ((DefaultListSelectionModel)(event.getSource())).getAnchorSelectionIndex(); 
		
		// The anchor index is used as the row without checking that it is still selected; -1 means
		// no anchor and gives no value.
		Object value = (selectedIndex != -1) ? mFieldTable.getValueAt(selectedIndex, 1) : null;
		
		if(value instanceof FieldMapping)
		{
			// Only rows with a FieldMapping in column 1 are handled; the placeholder row holds an
			// empty string there and is ignored.
			FieldMapping fieldMapping = (FieldMapping)value;
			// Loads the mapping into the editor's components first, then marks a selection so the
			// editor's delete and save accept it.
			mEditorPanel.setAsActiveFieldMapping(fieldMapping);
			mEditorPanel.setIsFieldMappingSelected(true);
		}
	}
	
	public static void debugOut(String msg)
	{
		// Level 2 is the default for messages without an explicit level.
		debugOut(msg, 2);
	}

	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("TemplateFieldEditorTablePanel: " + msg, debugLevel);
	}
}
