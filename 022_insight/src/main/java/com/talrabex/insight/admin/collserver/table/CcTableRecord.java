/*
 * Holds one table record of a collection server (ID, name, hierarchy flag, parent/child table ID,
 * primary-object flag and key) and carries it to and from an edit form. getEditComponent builds a
 * fresh CcTableRecordEditComponent and fills it, including a combo box of the server's other table
 * records. save later reads that same form back field by field, then commits or cancels through
 * the collection server, so save needs a prior getEditComponent. equals, getIndex and
 * getUniqueIdentifier all rest on tableID alone, while equalsRecord compares every stored field.
 */
package com.talrabex.insight.admin.collserver.table;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;

/**
 * This is the data object used to represent table records.
 *
 * @see CcTableRecordEditComponent
 */
public class CcTableRecord extends EditableDataObject
    implements DatabaseRecord
{
    /**
     * Logs at level 2 by default; the two-argument form prefixes the class name to every message.
     */
    public static void debugOut(String aString) { debugOut(aString, 2); }
    public static void debugOut(String aString, int aDebugLevel) {
        Debug.debugOut("CcTableRecord: " + aString, aDebugLevel);
    }

    protected int tableID;
    protected String tableName = "";
    protected boolean isHierarchy = false;
    /**
     * ID of the table chosen in the form's combo box; save sets it to 0 when the record is not a
     * hierarchy or no table is selected.
     */
    protected int parentChildTableID;
    protected boolean isPrimaryObjectTable = false;
    protected String primaryObjectKey = "";
    protected CollectionServer collectionServer;
    /**
     * Form made by the latest getEditComponent call; save reads every value from it, so save
     * throws NullPointerException if it runs before getEditComponent or after cancel has cleared
     * this.
     */
    protected CcTableRecordEditComponent editComponent = null;


    /**
     * Sets only the server and ID: the name and key stay empty, the flags false and the
     * parent/child ID 0. That is enough for getRecord, which reads only the ID.
     */
    public CcTableRecord(CollectionServer aCollectionServer, int aTableID) {
        collectionServer = aCollectionServer;
        tableID = aTableID;
    }


    public CcTableRecord(CollectionServer aCollectionServer, int aTableID, String aTableName,
                            boolean aHierarchy, int aParentChild, boolean aIsPrimaryObjectTable, String aPrimaryObjectKey)
    {
        collectionServer = aCollectionServer;
        tableID = aTableID;
        // A null name or key becomes empty text, so a row with a null column still yields non-null
        // strings; the setters below do no such mapping.
        tableName = aTableName == null ? "" : aTableName;
        isHierarchy = aHierarchy;
        parentChildTableID = aParentChild;
        isPrimaryObjectTable = aIsPrimaryObjectTable;
        primaryObjectKey = aPrimaryObjectKey == null ? "" : aPrimaryObjectKey;
    }


    public int getTableID() { return tableID; }
    public String getTableName() { return tableName; }
    public boolean isHierarchy() { return isHierarchy; }
    public int getParentChildTableID() { return parentChildTableID; }
    public boolean isPrimaryObjectTable() { return isPrimaryObjectTable; }
    public String getPrimaryObjectKey() { return primaryObjectKey; }

    public void setTableID(int aTableID) { tableID = aTableID; }
    public void setTableName(String aTableName) { tableName = aTableName; }
    public void setIsHierarchy(boolean aIsHierarchy) { isHierarchy = aIsHierarchy; }
    public void setParentChildTableID(int aParentChildTableID) { parentChildTableID = aParentChildTableID; }
    public void setIsPrimaryObjectTable(boolean aIsPrimaryObjectTable) { isPrimaryObjectTable = aIsPrimaryObjectTable; }
    public void setPrimaryObjectKey(String aPrimaryObjectKey) { primaryObjectKey = aPrimaryObjectKey; }

    /**
     * The combo box in the edit form shows its records through this, so each option appears by its
     * table name.
     */
    public String toString() { return getTableName(); }


    public EditComponent getEditComponent() {

        // A new form is built on every call and replaces any earlier one, so save and cancel act
        // on the most recent form.
        editComponent = new CcTableRecordEditComponent();

        // Set the table name.
        editComponent.getTableNameField().setText(tableName);
        editComponent.getIsHierarchyCheckBox().setSelected(isHierarchy);

        // Populate the table combobox.
        Vector tableRecords = collectionServer.getTableRecords();
        Vector options = new Vector();
        CcTableRecord defaultTable = null;
        CcTableRecord nextTable;
        // Every table except this one becomes an option, so a record cannot be picked as its own
        // parent/child. defaultTable is the record whose ID equals parentChildTableID. For
        // example, with tables 1, 2 and 3, editing 2 with parent/child 3 gives options 1 and 3,
        // with 3 selected.
        Enumeration enumeration = tableRecords.elements();
        while( enumeration.hasMoreElements() ) {
            nextTable = (CcTableRecord)enumeration.nextElement();
            if( nextTable.getTableID() != getTableID() ) {
                options.addElement(nextTable);
            }
            if( nextTable.getTableID() == parentChildTableID )
                defaultTable = nextTable;
        }
        editComponent.getParentChildTableComboBox().setModel(new DefaultComboBoxModel(options));
        // When no table matched, defaultTable is null and the combo box starts with nothing
        // selected.
        editComponent.getParentChildTableComboBox().setSelectedItem(defaultTable);

        editComponent.getPrimaryObjectsTableCheckBox().setSelected(isPrimaryObjectTable);
        editComponent.getPrimaryObjectKeyField().setText(primaryObjectKey);
        // Runs after the checkboxes are loaded, so the combo box and key field are enabled to
        // match the stored flags rather than the unchecked state the form was built with.
        editComponent.setEnabledComponents();

        return editComponent;
    }


    public void save() {

        debugOut("Save...", 3);
        // Cleared here and read at the end to choose between commit and cancel; nothing else in
        // this method sets it, so the hasChanged calls in between decide the outcome.
        requiresCommit = false;

        if( hasChanged(tableName, editComponent.getTableNameField().getText()) ) {
            tableName = editComponent.getTableNameField().getText();
        }

        if( hasChanged(isHierarchy, editComponent.getIsHierarchyCheckBox().isSelected()) )
            isHierarchy = editComponent.getIsHierarchyCheckBox().isSelected();

        // Falls back to 0 when the hierarchy box is unchecked or no table is selected, so
        // unchecking hierarchy clears any earlier parent/child link.
        int newParentChild = 0;
        if( isHierarchy ) {
            CcTableRecord tableRecord = (CcTableRecord)editComponent.getParentChildTableComboBox().getSelectedItem();
            if( tableRecord != null )
                newParentChild = tableRecord.getTableID();
        }

        if( hasChanged(parentChildTableID, newParentChild) )
            parentChildTableID = newParentChild;

        if( hasChanged(isPrimaryObjectTable, editComponent.getPrimaryObjectsTableCheckBox().isSelected()) )
            isPrimaryObjectTable = editComponent.getPrimaryObjectsTableCheckBox().isSelected();

        if( hasChanged(primaryObjectKey, editComponent.getPrimaryObjectKeyField().getText()) )
            primaryObjectKey = editComponent.getPrimaryObjectKeyField().getText();

        creationCompleted = true;

        // Writes only when some field differed; otherwise the edit is closed through cancelEdit
        // without a commit.
        if( requiresCommit )
            collectionServer.commitDataObject(this);
        else
            collectionServer.cancelEdit(this);
    }


    /**
     * Drops the form before telling the server, so a later save needs a new getEditComponent call
     * first.
     */
    public void cancel() {

        debugOut("Cancel...", 3);
        editComponent = null;
        collectionServer.cancelEdit(this);
    }


    public String getEditWindowTitle() {

        return "Edit Table Record - " + tableName;
    }


    public ImageIcon getEditWindowIcon() {
        return IconMaker.createImage("images/collection-server-tables-node-icon.gif");
    }


    /**
     * The table ID as text; for example, ID 7 gives "7".
     */
    public String getUniqueIdentifier() {
        return "" + getIndex();
    }


    /**
     * Two table records are equal when their IDs match, whatever their other fields hold; any
     * other object falls back to the inherited comparison.
     */
    public boolean equals(Object anObject) {

        if( anObject instanceof CcTableRecord ) {
            CcTableRecord tableRecord = (CcTableRecord)anObject;
            return (tableID == tableRecord.tableID);
        }
        return super.equals(anObject);
    }


    public int getIndex() {
        return tableID;
    }


    /**
     * Unlike equals, this checks every stored field, so it tells whether a record with the same ID
     * also has the same contents; names and keys are compared through stringsAreEqual.
     */
    public boolean equalsRecord(DatabaseRecord aRecord) {

        if( aRecord instanceof CcTableRecord ) {

            CcTableRecord tableRecord = (CcTableRecord)aRecord;

            return (getTableID() == tableRecord.getTableID() &&
                    EditableDataObject.stringsAreEqual(getTableName(), tableRecord.getTableName()) &&
                    isHierarchy() == tableRecord.isHierarchy() &&
                    getParentChildTableID() == tableRecord.getParentChildTableID() &&
                    isPrimaryObjectTable() == tableRecord.isPrimaryObjectTable() &&
                    EditableDataObject.stringsAreEqual(getPrimaryObjectKey(),
                                tableRecord.getPrimaryObjectKey()));
        }

        // A record of another type matches only if it is this very object.
        return aRecord == this;
    }
}
