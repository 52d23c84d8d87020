package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.catalog.CatalogTemplate;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Insight Model for a field group in the Collection Server.
 */
public class CollectionServerFieldGroup
	extends EditableDataObject
	implements IndexedObject, DatabaseRecord
{
    /**
     * The type codes are a contiguous range starting at fieldGroupTypeValues[0], and they line up
     * one-to-one with fieldGroupTypeOptions; save() reads the code back from the text before the
     * first space in each option.
     */
    protected static final int[] fieldGroupTypeValues = { 1, 2, 3, 4 };
    protected static final String[] fieldGroupTypeOptions = {"1 - Single (Use Delimiter Type)", "2 - Display Field Names",
                                                             "3 - Display Field Group Names", "4 - Display Field and Field Group Names"};
    protected int fieldGroupID;
    protected CatalogTemplate catalogTemplate;
    protected String displayName = "";
    protected int fieldGroupType = 1;
    protected int displayOrder = 0;
    /**
     * Holds Integer field indices, not field objects, and addFieldIndex keeps them free of
     * duplicates.
     */
    protected Vector fields = new Vector();
    protected CollectionServerFieldGroupEditComponent editComponent = null;
    protected ListItemSelector itemSelector = null;
    
    /**
     * Creates a new field group corresponding to one in the Collection Server.
     */
    public CollectionServerFieldGroup(CatalogTemplate catalogTemplate, int fieldGroupID, String name, int fieldGroupType, int displayOrder)
    {
        this.catalogTemplate = catalogTemplate;
        this.fieldGroupID = fieldGroupID;
        // A null name is stored as "", so getName(), toString() and the window title never return
        // null.
        displayName = name != null ? name : "";
        this.fieldGroupType = fieldGroupType;
        this.displayOrder = displayOrder;
    }
    
    /**
     * Creates a new field group to be associated with the given catalog template.  
     * Group details are not included.
     */
    public CollectionServerFieldGroup(int fieldGroupID, CatalogTemplate catalogTemplate)
    {
        this.fieldGroupID = fieldGroupID;
        this.catalogTemplate = catalogTemplate;
    }
    
    public CatalogTemplate getTemplate() {
        return catalogTemplate;
    }
    
    /**
     * Adds a field's index (in the context of the template) to this field group.
     * 
     * @param fieldIndex The index of a field in the field group.
     */
    public void addFieldIndex(int fieldIndex) {
        Integer index = new Integer(fieldIndex);
        if (!fields.contains(index)) {
            fields.addElement(index);
        }
    }
    
    /**
     * Returns the object's string representation.
     * 
     * @return a string representing the field group
     */
    public String toString()
    {
        return getName();
    }
    
    /**
     * Returns the object's name.
     * 
     * @return the field group's name
     */
    public String getName()
    {
        return displayName;
    }
    
    /**
     * Returns the object's index.
     * 
     * @return the field group's ID
     */
    public int getIndex()
    {
        return fieldGroupID;
    }
    
    /**
     * Returns the edit component for the field group.
     */
    public EditComponent getEditComponent()
    {
        // Every call builds a new component and a new selector, and save() reads from the most
        // recent ones. Calling save() before this method would fail on a null editComponent.
        editComponent = new CollectionServerFieldGroupEditComponent();
        editComponent.getDisplayNameField().setText(displayName);
        
        for (int i=0; i < fieldGroupTypeOptions.length; i++) {
            editComponent.getFieldGroupTypeComboBox().addItem(fieldGroupTypeOptions[i]);
        }
        
        // A type outside 1..4 leaves the combo box on its default first item. For example, type 3
        // selects fieldGroupTypeOptions[3 - 1], which is the option starting with "3 - ".
        if (fieldGroupType >= fieldGroupTypeValues[0] && fieldGroupType <= fieldGroupTypeValues[fieldGroupTypeValues.length - 1]) {
            editComponent.getFieldGroupTypeComboBox().setSelectedItem(fieldGroupTypeOptions[fieldGroupType - fieldGroupTypeValues[0]]);
        }
        
        editComponent.getDisplayOrderField().setText(displayOrder + "");
        editComponent.getDisplayNameField().selectAll();
        editComponent.getDisplayNameField().requestFocus();
        
        itemSelector = new ListItemSelector("Available Fields:", "Member Fields:",
                                            catalogTemplate.getServer().getFields(catalogTemplate.getTemplateID()), fields);
        
        editComponent.getFieldSelectionPanel().add(itemSelector);
        
        return editComponent;
    }   
    
    /**
     * Saves changes made to this group's edit component.
     */
    public void save()
    {
        debugOut("Save...", Debug.HIGH);

        // This is reset before the comparisons; the hasChanged calls are expected to set it when a
        // value differs, and the result decides whether to commit or cancel below.
        requiresCommit = false;
        
        if (hasChanged(displayName, editComponent.getDisplayNameField().getText())) {
            displayName = editComponent.getDisplayNameField().getText();
        }
        
        String selected = (String)editComponent.getFieldGroupTypeComboBox().getSelectedItem();
        int selectedGroupType = fieldGroupType;
        try {
            // The number before the first space is parsed, so "4 - Display Field..." gives 4. A
            // null or malformed selection leaves the old type in place.
            selectedGroupType = Integer.parseInt(selected.substring(0, selected.indexOf(' ')));
        } catch (Exception e) {
        }
        if (hasChanged(fieldGroupType, selectedGroupType)) {
            fieldGroupType = selectedGroupType;
        }

        // Text that is not an integer is ignored, and the previous display order is kept.
        try {
            if (hasChanged(displayOrder, Integer.parseInt(editComponent.getDisplayOrderField().getText()))) {
                displayOrder = Integer.parseInt(editComponent.getDisplayOrderField().getText());
            }
        } catch (Exception ex) {
        }
                
        // getChosenItemIndices() is called twice, once for the comparison and once for the
        // assignment.
        if (hasChanged(this.fields, itemSelector.getChosenItemIndices())) {
            fields = itemSelector.getChosenItemIndices();
        }
 
        creationCompleted = true;
        
        if (requiresCommit) {
            catalogTemplate.getServer().commitDataObject(this);
        } else {
            catalogTemplate.getServer().cancelEdit(this);
        }
    }
    
    /**
     * Cancels changes made to this group's edit component.
     */
    public void cancel()
    {
        debugOut("Cancel...", Debug.HIGH);

        editComponent = null;
        
        catalogTemplate.getServer().cancelEdit(this);
    }
    
    /**
     * Returns the title of the window used to edit the model.
     * 
     * @return the title of the edit window
     */
    public String getEditWindowTitle()
    {
        return "Edit Field Group - " + displayName;
    }
    
    /**
     * Returns the icon of the window used to edit the model.
     * 
     * @return the icon of the edit window
     */
    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
    }
    
    public String getUniqueIdentifier()
    {
    	return (getIndex() + "");
    }
    
    /**
     * Equality depends only on the ID; equalsRecord also compares the name, type and order, but
     * not the field list.
     */
    public boolean equals(Object obj)
    {
        
        if (obj instanceof CollectionServerFieldGroup)
        {
            CollectionServerFieldGroup group = (CollectionServerFieldGroup)obj;
            return (this.fieldGroupID == group.fieldGroupID);
        }
        return super.equals(obj);
    }
    
    public boolean equalsRecord(DatabaseRecord object)
    {
        if (object instanceof CollectionServerFieldGroup) {
            CollectionServerFieldGroup group = (CollectionServerFieldGroup)object;

            return (this.fieldGroupID == group.fieldGroupID &&
                    stringsAreEqual(this.displayName, group.displayName) &&
                    this.fieldGroupType == group.fieldGroupType &&
                    this.displayOrder == group.displayOrder);
        }
        return false;
    }
    
    /**
     * Sets the fields used in the field group.
     * 
     * @param fields a vector of fields used in the field group
     */
    public void setFields(java.util.Vector fields)
    {
        this.fields = fields != null ? fields : new Vector(); 
    }
    
    /**
     * Sets the display order of the field group.
     * 
     * @param displayOrder the display order of the field group, relative to others
     */
    public void setDisplayOrder(int displayOrder)
    {
        this.displayOrder = displayOrder;
    }
    
    /**
     * Builds up and then dumps out a debug message.
     */
    public static void debugOut(String debugString)
    {
        debugOut(debugString, Debug.MEDIUM);
    }

    /**
     * Builds up and then dumps out a debug message.
     */
    public static void debugOut(String debugString, int level)
    {
        Debug.debugOut("CollectionServerFieldGroup: " + debugString, level);
    }
}
