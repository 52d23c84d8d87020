/*
 * Holds one table's settings within a Collection: its ID, name, hierarchy flag, parent/child table
 * ID, primary-object flag and key, and entity type name. Only the name, the primary-object flag
 * and the key are loaded into the edit component and saved back from it. The hierarchy fields
 * change only through construction or setters. save compares each edited value with the current
 * one and asks the collection's server to commit when something changed, or to cancel the edit
 * otherwise. getEditComponent must be called before save, since save reads the component's
 * controls.
 */
package com.talrabex.insight.admin.collserver.table;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

public class CcTableRecord extends EditableDataObject implements DatabaseRecord
{
    public static final String INSIGHT_TABLE_RECORD = "Insight Table Record";

    protected int tableID;
    protected Collection collection;

    protected String tableName = "";
    protected boolean isHierarchy = false;
    protected int parentChildTableID;
    protected boolean isPrimaryObjectTable = false;
    protected String primaryObjectKey = "";
    protected String entityTypeName = "";

    protected CcTableRecordEditComponent editComponent = null;


    /**
     * Only the owner and ID are set; the strings keep their empty defaults, the flags stay false
     * and parentChildTableID stays 0.
     */
    public CcTableRecord(Collection collection, int tableID)
    {
        this.collection = collection;
        this.tableID = tableID;
    }


    public CcTableRecord(Collection collection,
                         int tableID,
                         String tableName,
                         boolean isHierarchy,
                         int parentChildTableID,
                         boolean isPrimaryObjectTable,
                         String primaryObjectKey,
                         String entityTypeName)
    {
        this.collection = collection;
        this.tableID = tableID;
        // Null name and key become empty strings; entityTypeName is stored as given and may be
        // null.
        this.tableName = tableName == null ? "" : tableName;
        this.isHierarchy = isHierarchy;
        this.parentChildTableID = parentChildTableID;
        this.isPrimaryObjectTable = isPrimaryObjectTable;
        this.primaryObjectKey = primaryObjectKey == null ? "" : primaryObjectKey;
        this. entityTypeName = entityTypeName;
    }


    public Collection getCollection()
    {
        return collection;
    }


    public int getTableID()
    {
        return tableID;
    }


    public String getTableName()
    {
        return tableName;
    }


    public boolean isHierarchy()
    {
        return isHierarchy;
    }


    public int getParentChildTableID()
    {
        return parentChildTableID;
    }


    public boolean isPrimaryObjectTable()
    {
        return isPrimaryObjectTable;
    }


    public String getPrimaryObjectKey()
    {
        return primaryObjectKey;
    }


    public void setTableID(int tableID)
    {
        this.tableID = tableID;
    }


    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }


    public void setIsHierarchy(boolean isHierarchy)
    {
        this.isHierarchy = isHierarchy;
    }


    public void setParentChildTableID(int parentChildTableID)
    {
        this.parentChildTableID = parentChildTableID;
    }


    public void setIsPrimaryObjectTable(boolean isPrimaryObjectTable)
    {
        this.isPrimaryObjectTable = isPrimaryObjectTable;
    }


    public void setPrimaryObjectKey(String primaryObjectKey)
    {
        this.primaryObjectKey = primaryObjectKey;
    }


    public String toString()
    {
        return getTableName();
    }


    public EditComponent getEditComponent()
    {
        // A new editor is built on each call and kept for save. Values are copied in before
        // setEnabledComponents, so the key field's enabled state follows the loaded flag; a record
        // with isPrimaryObjectTable false opens with the key field disabled.
        editComponent = new CcTableRecordEditComponent();

        editComponent.getTableNameField().setText(tableName);
        editComponent.getPrimaryObjectsTableCheckBox().setSelected(isPrimaryObjectTable);
        editComponent.getPrimaryObjectKeyField().setText(primaryObjectKey);
        editComponent.setEnabledComponents();

        return editComponent;
    }


    public void save()
    {
        debugOut("Save...",Debug.HIGH);

        // Cleared first, so only differences found by the hasChanged calls below can lead to a
        // commit.
        requiresCommit = false;

            if( hasChanged(tableName, editComponent.getTableNameField().getText()) )
                tableName = editComponent.getTableNameField().getText();

            // Compares the flag with the check box state at the time of saving.
            if( hasChanged(isPrimaryObjectTable, editComponent.getPrimaryObjectsTableCheckBox().isSelected()) )
            {
                isPrimaryObjectTable = editComponent.getPrimaryObjectsTableCheckBox().isSelected();
            }

            // The key is read even when its field is disabled, so text left there while the check
            // box is off is still saved.
            if( hasChanged(primaryObjectKey, editComponent.getPrimaryObjectKeyField().getText()) )
                primaryObjectKey = editComponent.getPrimaryObjectKeyField().getText();

        // Set whether or not anything changed.
        creationCompleted = true;

        // Any single changed value commits the whole record through the collection's server; with
        // none the edit is cancelled.
        if(requiresCommit)
            collection.getServer().commitDataObject(this);
        else
            collection.getServer().cancelEdit(this);
    }


    public void cancel()
    {
        debugOut("Cancel...", Debug.HIGH);
        // Drops the editor reference, so a later save needs a new getEditComponent call.
        editComponent = null;

        collection.getServer().cancelEdit(this);
    }


    public String getEditWindowTitle()
    {
        return "Edit Table Record - " + tableName;
    }


    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/collection-server-tables-node-icon.gif");
    }


    public String getUniqueIdentifier()
    {
        // The table ID as text, e.g. 12 gives "12".
        return "" + getIndex();
    }


    /**
     * Equality rests on tableID alone, so copies with different names or flags still compare
     * equal.
     */
    public boolean equals(Object object)
    {
        if (object instanceof CcTableRecord)
        {
            CcTableRecord ccTableRecord = (CcTableRecord)object;
            return (this.tableID == ccTableRecord.tableID);
        }
        else
        {
            return super.equals(object);
        }
    }


    public int getIndex()
    {
        return tableID;
    }


    /**
     * Compares every field except the collection and entityTypeName. For any other type, including
     * null, the identity check is false, because such an object can never be this record.
     */
    public boolean equalsRecord(DatabaseRecord object)
    {
        if (object instanceof CcTableRecord)
        {
            CcTableRecord ccTableRecord = (CcTableRecord)object;
            return (this.getTableID() == ccTableRecord.getTableID()) &&
                    stringsAreEqual(this.getTableName(), ccTableRecord.getTableName()) &&
                    (this.isHierarchy() == ccTableRecord.isHierarchy()) &&
                    (this.getParentChildTableID() == ccTableRecord.getParentChildTableID()) &&
                    (this.isPrimaryObjectTable() == ccTableRecord.isPrimaryObjectTable()) &&
                    stringsAreEqual(this.getPrimaryObjectKey(), ccTableRecord.getPrimaryObjectKey());
        }
        else
        {
            return (object == this);
        }
    }


    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }



    /**
     * Prefixes each message with the class name before passing it to Debug at the given level.
     */
    public static void debugOut(String message, int level)
    {
        Debug.debugOut("CcTableRecord: " + message, level);
    }

}
