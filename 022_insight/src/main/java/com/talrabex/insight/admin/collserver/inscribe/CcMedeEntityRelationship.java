/*
 * Holds one relationship between two record types, identified by their type IDs, along with a join
 * ID, a source map table ID, a repeating record count and a publish-media flag. getEditComponent
 * builds a fresh form, fills it from the collection server's record types, join records and table
 * records, and selects the current values. save reads the chosen "ID - name" items back into IDs,
 * updates whatever changed, and then either commits through the collection server or cancels the
 * edit. getEditComponent must be called before save, because save reads the form it stores.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.join.CcJoinRecord;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Represents a relationship between two record types in the collection server.
 *
 */
public class CcMedeEntityRelationship extends EditableDataObject implements IndexedObject, DatabaseRecord
{
    protected int entityTypeID;
    protected int relEntityTypeID;
    /**
     * Zero is the value save stores when the "None" item is selected, so 0 stands for no join here
     * and no table in sourceMapTableID.
     */
    protected int joinID = 0;
    protected int sourceMapTableID = 0;
    protected boolean publishRelatedMedia = false;
    /**
     * Repeating record count; the edit form labels 0 as no limit.
     */
    protected int relatedEntitiesAllowed = 0;

    protected CollectionServer collectionServer;
    /**
     * Both constructors copy the starting ID pair here and nothing in this class changes it, so
     * getOriginalUniqueIdentifier still reports the key the record had before save changed
     * entityTypeID or relEntityTypeID.
     */
    protected int originalEntityTypeID;
    protected int originalRelEntityTypeID;
    
    /**
     * Each getEditComponent call replaces this form and cancel sets it to null; save reads it
     * without a null check.
     */
    protected CcMedeEntityRelationshipEditComponent editComponent = null;

    /**
     * Optional display label used by toString; when it is null, toString falls back to the numeric
     * ID from getName.
     */
    private String entityTypeName;

    public CcMedeEntityRelationship(
        CollectionServer collectionServer,
        int entTypeID,
        int relEntTypeID,
        int joinID,
        int sourceMapTableID,
        int relatedEntitiesAllowed,
        boolean publishRelatedMedia)
    {
        this.collectionServer = collectionServer;
        this.entityTypeID = entTypeID;
        this.relEntityTypeID = relEntTypeID;
        this.originalEntityTypeID = entTypeID;
        this.originalRelEntityTypeID = relEntTypeID;
        this.joinID = joinID;
        this.sourceMapTableID = sourceMapTableID;
        this.relatedEntitiesAllowed = relatedEntitiesAllowed;
        this.publishRelatedMedia = publishRelatedMedia;
    }

    /**
     * Leaves the join and table IDs and the count at 0 and the publish flag at false, which
     * matches a "None" selection in the form.
     */
    public CcMedeEntityRelationship(
        int entTypeID,
        int relEntTypeID,
        CollectionServer collectionServer)
    {
        this.collectionServer = collectionServer;
        this.entityTypeID = entTypeID;
        this.relEntityTypeID = relEntTypeID;
        this.originalEntityTypeID = entTypeID;
        this.originalRelEntityTypeID = relEntTypeID;
    }

    public void setEntityTypeName(String name)
    {
        this.entityTypeName = name;
    }

    public String toString()
    {
        if(entityTypeName != null)
        {
            return entityTypeName;
        }
        else
        {
            return this.getName();
        }
    }

    /**
     * Gives the record type ID as text, so type 12 yields "12".
     */
    public String getName()
    {
        return entityTypeID + "";
    }

    public int getIndex()
    {
        return entityTypeID;
    }

    public EditComponent getEditComponent()
    {
        // A new form is built on every call, so selections made in an earlier form are not carried
        // over.
        editComponent = new CcMedeEntityRelationshipEditComponent();

        Vector medeEntityTypes = collectionServer.getMedeEntityTypes();

        // Each record type is added to both combo boxes with the same "ID - name" text, for
        // example "12 - Photo", and it is selected in whichever box holds a matching ID.
        for(int i = 0; i < medeEntityTypes.size(); i++)
        {
            int entTypeID = ((CcMedeEntityType) medeEntityTypes.elementAt(i)).getIndex();
            String entTypeName = ((CcMedeEntityType) medeEntityTypes.elementAt(i)).getName();
            String entDisplayName = entTypeID + " - " + entTypeName;
            
            editComponent.getEntityTypeComboBox().addItem(entDisplayName);

            if(entityTypeID == entTypeID)
            {
                editComponent.getEntityTypeComboBox().setSelectedItem(entDisplayName);
            }
            
            editComponent.getRelEntityTypeComboBox().addItem("" + entDisplayName);

            if(relEntityTypeID == entTypeID)
            {
                editComponent.getRelEntityTypeComboBox().setSelectedItem("" + entDisplayName);
            }
        }
        
        // "None" contains no space, so in save indexOf returns -1, substring(0, -1) throws, and
        // the catch block stores 0.
        editComponent.getJoinComboBox().addItem("None");
        Vector editableTables = collectionServer.getTableRecords();
        CollectionServerConnector connector = (CollectionServerConnector)collectionServer.getServerConnector();
        Vector joins = connector.getJoinRecords(2);
        
        for(int i = 0; i < joins.size(); i++)
        {
            CcJoinRecord join = (CcJoinRecord)joins.elementAt(i);
            // The table records are handed to each join before its short display string is read.
            join.setTables(editableTables);
            int joinID = join.getIndex();
            String joinName = join.getShortDisplayString();

            String joinDisplayText = joinID + " - " + joinName;
            editComponent.getJoinComboBox().addItem(joinDisplayText);
            if(this.joinID == joinID)
            {
                editComponent.getJoinComboBox().setSelectedItem(joinDisplayText);
            }
        }

        // Table items use the same "ID - name" format, so save can read the table ID back from the
        // text before the first space.
        editComponent.getSourceMapTableComboBox().addItem("None");
        for(int i = 0; i < editableTables.size(); i++)
        {
            int tableID = ((CcTableRecord)editableTables.elementAt(i)).getIndex();
            String tableName = ((CcTableRecord)editableTables.elementAt(i)).getTableName();

            String tableDisplay = tableID + " - " + tableName;
            editComponent.getSourceMapTableComboBox().addItem(tableDisplay);
            if(sourceMapTableID == tableID)
            {
                editComponent.getSourceMapTableComboBox().setSelectedItem(tableDisplay);
            }
        }

        editComponent.getPublishRelatedMediaCheckBox().setSelected(publishRelatedMedia);
        editComponent.getRelatedEntitiesAllowedField().setText(relatedEntitiesAllowed + "");
        return editComponent;
    }
    
    /**
     * requiresCommit is cleared here and read again after the hasChanged checks below, where it
     * decides between commitDataObject and cancelEdit.
     */
    public void save()
    {
        debugOut("Save...", 3);
        requiresCommit = false;

        String entNum = (String) editComponent.getEntityTypeComboBox().getSelectedItem();
        int entTypeID = this.entityTypeID;
        try
        {
            // The text before the first space is parsed, so "12 - Photo" gives 12; if parsing
            // fails, the current type ID is kept rather than reset.
            entTypeID = Integer.parseInt(entNum.substring(0, entNum.indexOf(' ')));
        }
        catch(Exception e)
        {
            // more than likely it's not a number
        }
        if(this.hasChanged(this.entityTypeID + "", entTypeID + ""))
        {
            this.entityTypeID = entTypeID;
        }

        String relEntNum = (String) editComponent.getRelEntityTypeComboBox().getSelectedItem();
        int relEntTypeID = this.relEntityTypeID;
        try
        {
            relEntTypeID = Integer.parseInt(relEntNum.substring(0, relEntNum.indexOf(' ')));
        }
        catch(Exception e2)
        {
            // more than likely it's not a number
        }
        if(this.hasChanged(this.relEntityTypeID + "", relEntTypeID + ""))
        {
            this.relEntityTypeID = relEntTypeID;
        }

        String joinNum = (String) editComponent.getJoinComboBox().getSelectedItem();
        int joinID = this.joinID;
        try
        {
            joinID = Integer.parseInt(joinNum.substring(0, joinNum.indexOf(' ')));
        }
        catch(Exception e)
        {
            // Unlike the two record type fields, a failed parse here, such as the "None" item,
            // stores 0 instead of the old join ID.
            joinID = 0;
            // more than likely it's not a number
        }
        if(this.hasChanged(this.joinID + "", joinID + ""))
        {
            this.joinID = joinID;
        }

        String tableNum = (String) editComponent.getSourceMapTableComboBox().getSelectedItem();
        int tableID = this.sourceMapTableID;
        try
        {
            tableID = Integer.parseInt(tableNum.substring(0, tableNum.indexOf(' ')));
        }
        catch(Exception e2x)
        {
            tableID = 0;
            // more than likely it's not a number
        }
        if(this.hasChanged(this.sourceMapTableID + "", tableID + ""))
        {
            this.sourceMapTableID = tableID;
        }

        if(hasChanged(publishRelatedMedia, editComponent.getPublishRelatedMediaCheckBox().isSelected()))
        {
            publishRelatedMedia = editComponent.getPublishRelatedMediaCheckBox().isSelected();
        }

        try
        {
            // If the text is not an integer, the exception is swallowed and the old count stays;
            // the text is parsed a second time when it is assigned.
            int relEntNum2 = Integer.parseInt(editComponent.getRelatedEntitiesAllowedField().getText());
            if(hasChanged(relatedEntitiesAllowed, relEntNum2))
            {
                relatedEntitiesAllowed = Integer.parseInt(editComponent.getRelatedEntitiesAllowedField().getText());
            }
        }
        catch(Exception ex)
        {
        }

        // This is set whether or not anything changed, before the commit-or-cancel branch.
        creationCompleted = true;

        if(requiresCommit)
        {
            collectionServer.commitDataObject(this);
        }
        else
        {
            collectionServer.cancelEdit(this);
        }
    }

    public void cancel()
    {
        debugOut("Cancel...", 3);
        // The form is dropped, so getEditComponent has to run again before any later save.
        editComponent = null;
        collectionServer.cancelEdit(this);
    }

    public String getEditWindowTitle()
    {
        return "Edit Record Relationship";
    }

    public ImageIcon getEditWindowIcon()
    {
        ImageIcon icon = IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
        return icon;
    }

    public String getUniqueIdentifier()
    {
        // The current ID pair joined by a dash, so types 12 and 7 give "12-7".
        return entityTypeID + "-" + relEntityTypeID;
    }
    
    public String getOriginalUniqueIdentifier()
    {
        return this.originalEntityTypeID + "-" + this.originalRelEntityTypeID;
    }
    
    /**
     * Only the two type IDs are compared; equalsRecord below also compares the join, table, count
     * and publish flag.
     */
    public boolean equals(Object o)
    {
        if(o instanceof CcMedeEntityRelationship)
        {
            CcMedeEntityRelationship rel = (CcMedeEntityRelationship)o;
            return this.entityTypeID == rel.entityTypeID && this.relEntityTypeID == rel.relEntityTypeID;
        }
        else
        {
            return super.equals(o);
        }
    }
    
    public boolean equalsRecord(DatabaseRecord dbr)
    {
        // Any other DatabaseRecord type compares unequal.
        if(dbr instanceof CcMedeEntityRelationship)
        {
            CcMedeEntityRelationship rel = (CcMedeEntityRelationship)dbr;
            return (this.entityTypeID == rel.entityTypeID && this.relEntityTypeID == rel.relEntityTypeID &&
                this.joinID == rel.joinID && this.sourceMapTableID == rel.sourceMapTableID &&
                this.relatedEntitiesAllowed == rel.relatedEntitiesAllowed &&
                this.publishRelatedMedia == rel.publishRelatedMedia);
        }
        else
        {
            return false;
        }
    }

    /**
     * Logs at level 2 by default, with the class name as a prefix.
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }
    
    public static void debugOut(String msg, int debugLevel)
    {
        Debug.debugOut("CcMedeEntityRelationship: " + msg, debugLevel);
    }
}
