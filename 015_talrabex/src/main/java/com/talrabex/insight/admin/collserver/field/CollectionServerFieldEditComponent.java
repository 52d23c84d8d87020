package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.InsightAdministrator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Swing edit panel for one collection server field; it only builds and exposes widgets, and the
 * owner fills the combo boxes and reads the values back through the getters.
 */
public class CollectionServerFieldEditComponent
	extends EditComponent
{
    private JCheckBox           searchable = new JCheckBox("Keyword Searchable");
    private JCheckBox           displayedInData = new JCheckBox("Displayed in Data");
    private JCheckBox           searchPick = new JCheckBox("Search Pick Field (browser)");
    private JLabel              fieldDisplayNameLabel = new JLabel("Field Display Name:");
    private JTextField          fieldDisplayName = new JTextField(15);
    private JLabel              fieldNameLabel = new JLabel("Field Name:");
    private JTextField          fieldName = new JTextField(15);
    private JLabel              delimiterTypeLabel = new JLabel("Delimiter Type:");
    private JComboBox           delimiterType = new JComboBox();
    private JLabel              stringTypeLabel = new JLabel("String Type:");
    private JComboBox           stringType = new JComboBox();
	private JLabel			    hierarchyModeLabel = new JLabel("Hierarchy Mode:");
	private JComboBox			hierarchyMode = new JComboBox();
	private JLabel				hierarchyLabel = new JLabel("Hierarchy:");
	private JComboBox			hierarchy = new JComboBox();
	private JLabel				tableNameLabel = new JLabel("Table Name:");
    private JComboBox           tableName = new JComboBox();
	private JLabel				joinNameLabel = new JLabel("Joined Tables:");
    private JComboBox           joinName = new JComboBox();
    private JCheckBox           dataFieldSearchable = new JCheckBox("Data Field Searchable (browser)");
    private JCheckBox           isDate = new JCheckBox("Fuzzy Date Field");
    private JLabel              fieldTypeLabel = new JLabel("Field Type:");
    private JComboBox           fieldType = new JComboBox();
    private JLabel              fieldGroupNameLabel = new JLabel("Field Group Name:");
    private JComboBox           fieldGroupName = new JComboBox();
    private JLabel              entityTypeNameLabel = new JLabel("Record Type Name:");
    private JComboBox           entityTypeName = new JComboBox();
    private JLabel              preferredFieldNameLabel = new JLabel("Preferred Field (Optional)");
    private JTextField          preferredFieldName = new JTextField(15);
    private JLabel              displayOrderLabel = new JLabel("Display Order");
    private JTextField          displayOrder= new JTextField(5);
    private JLabel              selectListLabel = new JLabel("Select List (browser)");
    private JComboBox           selectListComboBox = new JComboBox();
    private JLabel              groupingTableIdLabel = new JLabel("Grouping Table");
    private JComboBox           groupingTableId = new JComboBox();
    private JLabel              groupingFieldNameLabel = new JLabel("Grouping Field Name");
    private JTextField          groupingFieldName = new JTextField(15);
    
    public CollectionServerFieldEditComponent() 
    {
        initComponents();
    }
    
    private void initComponents() 
    {
        // The listener is attached before any items exist, so the hierarchy box keeps its initial
        // enabled state until the first selection change in the mode box.
        hierarchyMode.addItemListener(new ItemListener()
        {
           public void itemStateChanged(ItemEvent evt)
           {
               typeComboBoxItemStateChanged(evt);
           }   
        });
        
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);
        
        // One shared constraints object is reused for every cell, so any setting changed here
        // (weightx, anchor, and later fill) carries into all following rows.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 4.0;
        c.anchor = c.WEST;
        c.gridx = 0;
        add(fieldNameLabel, c);
        c.gridx = 1; 
        // Fill is switched to HORIZONTAL before the first input, and because it is never reset,
        // every later label and check box also stretches across its cell.
        c.fill = c.HORIZONTAL;
        add(fieldName, c);
        
        c.gridx = 0;
        c.gridy = 1;
        add(fieldDisplayNameLabel, c);
        c.gridx = 1; 
        add(fieldDisplayName, c);
        
        c.gridx = 0;
        c.gridy = 2;
        add(fieldGroupNameLabel, c);
        c.gridx = 1;
        add(fieldGroupName, c);
        
        c.gridx = 0;
        c.gridy = 3;
        add(entityTypeNameLabel, c);
        c.gridx = 1;
        add(entityTypeName, c);
        
        c.gridx = 0;
        c.gridy = 4;
        add(tableNameLabel, c);
        c.gridx = 1;
        add(tableName, c);
        
        c.gridx = 0;
        c.gridy = 5;
        add(joinNameLabel, c);
        c.gridx = 1;
        add(joinName, c);
        
        c.gridx = 0;
        c.gridy = 6;
        add(delimiterTypeLabel, c);
        c.gridx = 1;
        add(delimiterType, c);
        
        c.gridx = 0;
        c.gridy = 7;
        add(stringTypeLabel, c);
        c.gridx = 1;
        add(stringType, c);
        
        c.gridx = 0;
        c.gridy = 8;
        add(fieldTypeLabel, c);
        c.gridx = 1;
        add(fieldType, c);
        
        c.gridx = 0;
        c.gridy = 9;
        add(hierarchyModeLabel, c);
        c.gridx = 1;
        add(hierarchyMode, c);
        
        c.gridx = 0;
        c.gridy = 10;
        add(hierarchyLabel, c);
        c.gridx = 1;
        add(hierarchy, c);

        // Rows run from 0 to 18 in the order they appear on screen; to insert a field, give it a
        // new gridy and shift the rows below it.
        c.gridy = 11;        
        c.gridx = 0;
        add (groupingTableIdLabel, c);
        c.gridx = 1;
        add (groupingTableId, c);
                                
        c.gridy = 12;        
        c.gridx = 0;
        add (groupingFieldNameLabel, c);
        c.gridx = 1;
        add (groupingFieldName, c);
                                
        c.gridy = 13;        
        c.gridx = 0;
        add (preferredFieldNameLabel, c);
        c.gridx = 1;
        add(preferredFieldName, c);
        
        c.gridy = 14;
        c.gridx = 0;
        add (displayOrderLabel, c);
        c.gridx = 1;
        add (displayOrder, c);
        
        c.gridy = 15;
        c.gridx = 0;
        add (selectListLabel, c);
        c.gridx = 1;
        add (selectListComboBox, c);
        
        // The check boxes sit in pairs, one in each column, instead of label/input pairs.
        c.gridy = 16;
        c.gridx = 0;
        add (searchable, c);
        c.gridx = 1;
        add (searchPick, c);
        
        c.gridy = 17;
        c.gridx = 0;
        add (displayedInData, c);
        c.gridx = 1;
        add (dataFieldSearchable, c);
        
        // The fuzzy date box is alone in the last row, so column 1 of row 18 stays empty.
        c.gridy = 18;
        c.gridx = 0;
        add (isDate, c);
             
    }
    
    public JCheckBox getSearchable()
    {
        return searchable;
    }
    
    public JCheckBox getDisplayedInData()
    {
        return displayedInData;
    }
    
    public JCheckBox getSearchPick()
    {
        return searchPick;
    }
    
    public JTextField getFieldDisplayName()
    {
        return fieldDisplayName;
    }
    
    public JTextField getFieldName()
    {
        return fieldName;
    }
    
    public JComboBox getDelimiterType()
    {
        return delimiterType;
    }
    
    public JComboBox getStringType()
    {
        return stringType;
    }
    
    /**
     * Used to get the combo box which lets the user choose the hierarchy mode of this field.
     * 
     * @return The combo box with the hierarchy mode of the field in it.
     */
    public JComboBox getHierarchyMode()
    {
        return hierarchyMode;
    }
    
    /**
     * Used to get the combo box which lets the user choose the hierarchy of this field.
     * 
     * @return The combo box with the hierarchy of the field in it.
     */
    public JComboBox getHierarchy()
    {
        return hierarchy;
    }
    
    public JComboBox getTableName()
    {
        return tableName;
    }
    
    public JComboBox getJoinName()
    {
        return joinName;
    }
    
    public JCheckBox getIsDate()
    {
        return isDate;
    }
    
    public JCheckBox getDataFieldSearchable()
    {
        return dataFieldSearchable;
    }
    
    public JComboBox getFieldType()
    {
        return fieldType;
    }
    
    public JComboBox getFieldGroupName()
    {
        return fieldGroupName;
    }
    
    public JComboBox getEntityTypeName()
    {
        return entityTypeName;
    }
    
    /**
     * Retrieves the text field where the preferred field name of this field is entered.
     * 
     * @return The text field where the preferred field name of this field is entered. 
     */
    public JTextField getPreferredFieldName()
    {
        return preferredFieldName;
    }
    
    /**
     * Retrieves the text field where the display order of this field is entered.
     * 
     * @return The text field where the display order of this field is entered. 
     */
    public JTextField getDisplayOrder()
    {
        return displayOrder;
    }
    
    /**
     *  Retrieves the combo box where the select box list of this field is selected.
     * 
     * @return  The combo box where the select list of this field is selected.
     */
    public JComboBox getSelectListComboBox()
    {
    	return selectListComboBox;
    }

    /**
     * Retrieves a combo box containing all of the grouping tables for this composite field.
     * 
     * @return The JComboBox containing available grouping tables.
     */
    public JComboBox getGroupingTableId()
    {
    	return groupingTableId;
    }

    /**
     * Retrieves the text field where the name of the grouping field is entered.
     * 
     * @return The text field where the name of the grouping field is entered.
     */
    public JTextField getGroupingFieldName()
    {
    	return groupingFieldName;
    }
   
    /**
	 * Sets whether or not the entity type name combo box and label are visible.
	 * 
	 * @param visible <CODE>true</CODE> if <code>entityTypeNameLabel</code>
	 *                and <code>entityTypeName</code> should be visible; 
	 *                <CODE>false</CODE> otherwise.
	 * @see #getEntityTypeName()
	 */
	public void setEntityTypeVisible(boolean visible)
	{
		entityTypeName.setVisible(visible);
		entityTypeNameLabel.setVisible(visible);
	}
    
    /**
     * Enables the hierarchy combo box only when a hierarchy mode other than the first is chosen.
     */
    private void typeComboBoxItemStateChanged(ItemEvent evt) 
    {
        if(evt.getSource().equals(hierarchyMode)) {
            hierarchy.setEnabled(hierarchyMode.getSelectedIndex() != 0);
        }
    }
    
    /**
     * The select list label and box are taken out of the panel, and row 15 is left empty; the
     * fields stay set, so the getter still returns the detached box.
     */
    public void removeSelectListFields()
    {
        if(selectListLabel != null) remove(selectListLabel);
        if(selectListComboBox != null) remove(selectListComboBox);
    }

    /**
     * Verifies that the user has picked a Hierarchy if he has a Hierarchy Mode set.
     * 
     * @return <code>true</code> if the data was verified; <code>false</code> otherwise.
     */
    public boolean verify()
    {
    	// This starting value is always replaced by one of the two branches.
    	boolean b = false;
    
    	if((hierarchy.getSelectedIndex() == 0) && (hierarchyMode.getSelectedIndex() != 0))
    	{
    		InsightAdministrator.showWarningDialog(this, "Please choose a Hierarchy.", "Form Validation Warning");
    		b = false;
    	}
    	else
    	{
    		b = super.verify();
    	}
    	
    	return b;
    }
}
