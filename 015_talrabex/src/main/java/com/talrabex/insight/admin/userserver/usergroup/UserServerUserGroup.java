package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Admin-side model of one user group. It is identified by groupID, and carries its assigned
 * collection IDs and member user IDs for the record handler to persist.
 */
public class UserServerUserGroup
    extends EditableDataObject
    implements IndexedObject, DatabaseRecord
{
    protected int groupID;
    protected UserServer userServer;
    protected String groupName = "";
    protected String groupCodeKey = null;
    protected String displayName = null;
    protected String createdTimestamp = "";
    protected String modifiedTimestamp = "";
    protected Vector collections = new Vector();
    protected Set users = new HashSet();

    protected UserServerUserGroupEditComponent editComponent = null;
    protected ListItemSelector itemSelector = null;


    /**
     * This is called to initialize a UserServerUserGroup object upon load.
     */
    public UserServerUserGroup(UserServer userServer, int groupID, String groupName, String groupCodeKey,
                               String displayName, String createdTimestamp, String modifiedTimestamp)
    {
        this.userServer = userServer;
        this.groupID = groupID;

        // Loaded records never hold null strings. Missing columns become empty text, and missing
        // timestamps become the load time.
        this.groupName = (groupName == null) ? "" : groupName;
        this.groupCodeKey = (groupCodeKey == null) ? "" : groupCodeKey;
        this.displayName = (displayName == null) ? "" : displayName;

        String current = new SimpleDate().get();
        this.createdTimestamp = (createdTimestamp == null) ? current : createdTimestamp;
        this.modifiedTimestamp = (modifiedTimestamp == null) ? current : modifiedTimestamp;
    }

    /**
     * This is called when creating a new user group.
     */
    public UserServerUserGroup(int groupID, UserServer userServer)
    {
        this.groupID = groupID;
        this.userServer = userServer;

        // Unlike the loading constructor, this leaves groupCodeKey and displayName null until the
        // first save copies the edit fields in.
        String current = new SimpleDate().get();
        this.createdTimestamp = current;
        this.modifiedTimestamp = current;
    }

    public void addCollectionIndex(int index)
    {
        Integer i = new Integer(index);
        // Keeps the vector free of duplicate collection IDs. The users set already ignores
        // repeats.
        if (!collections.contains(i))
            collections.addElement(i);
    }

    public void addUserIndex(int index)
    {
        users.add(new Integer(index));
    }

    public String toString()
    {
        // Also the text shown for this object in the groups table's first column.
        return getName();
    }


    /**
     * Return the user group name
     */
    public String getName()
    {
        return groupName;
    }


    /**
     * Return the user group code key
     */
    public String getCodeKey()
    {
        return groupCodeKey;
    }

    ////////////////////////////////////////
    // Implementation of EditableDataObject //
    ////////////////////////////////////////

    /**
     * Retrieves the editing component for this object.
     */
    public EditComponent getEditComponent()
    {
        // Create the edit component and populate it.
        editComponent = new UserServerUserGroupEditComponent();
        editComponent.getGroupNameField().setText(groupName);
        editComponent.getGroupCodeKeyField().setText(groupCodeKey);
        editComponent.getGroupDisplayNameField().setText(displayName);
        editComponent.getGroupNameField().selectAll();

        itemSelector = new ListItemSelector("Available Collections:", "Assigned Collections:",
                                            userServer.getCollections(false), collections);

        editComponent.getServerSelectionPanel().add(itemSelector);

        return editComponent;
    }


    /**
     * This is called when changes made to this object should be saved.
     */
    public void save()
    {
        debugOut("Save...", Debug.HIGH);
        // Reset before the comparisons so a flag left over from an earlier save cannot force a
        // commit by itself.
        requiresCommit = false;

        // Check for changes to the user group properties.
        if (hasChanged(groupName, editComponent.getGroupNameField().getText()))
            groupName = editComponent.getGroupNameField().getText();

        if (hasChanged(groupCodeKey, editComponent.getGroupCodeKeyField().getText()))
            groupCodeKey = editComponent.getGroupCodeKeyField().getText();

        if (hasChanged(displayName, editComponent.getGroupDisplayNameField().getText()))
            displayName = editComponent.getGroupDisplayNameField().getText();


        // Check for changes to the object and flag
        // that a commit is needed (if a change is found).
        if (hasChanged(collections, itemSelector.getChosenItemIndices()))
            collections = itemSelector.getChosenItemIndices();

        // Cascade the complete_record state to the commit process.
        creationCompleted = true;

        if (requiresCommit)
        {
            SimpleDate current = new SimpleDate();
            // The modified time is refreshed only when a commit follows, so a save with no changes
            // keeps the old timestamp.
            modifiedTimestamp = current.get();

            userServer.commitDataObject(this);
        }
        else
        {
            // Immediately cancel the editing process.
            userServer.cancelEdit(this);
        }
    }


    /**
     * This is called when changes to this object should be cancelled.
     */
    public void cancel()
    {
        debugOut("Cancel...", Debug.HIGH);
        editComponent = null;
        userServer.cancelEdit(this);
    }


    /**
     * Retrieves the title of the edit component.
     */
    public String getEditWindowTitle()
    {
        return ("Edit User Group - " + getName());
    }


    /**
     * Retrieves the icon for the edit component window.
     */
    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/user-server-user-groups-node-icon.gif");
    }


    public String getUniqueIdentifier()
    {
        // The group ID as decimal text, e.g. 42 gives "42".
        return (getIndex() + "");
    }


    ///////////////////////////////////////////////////
    // Implementation of the IndexedObject interface //
    ///////////////////////////////////////////////////

    /**
     * Returns the user group ID.
     */
    public int getIndex()
    {
        return groupID;
    }


    /////////////////////////////////////////////////////
    // Implementation of the DatabaseRecord interface. //
    /////////////////////////////////////////////////////

    /**
     * Compares this user group to another one on the basis of index.
     */
    public boolean equals(Object object)
    {
        if (object instanceof UserServerUserGroup)
        {
            UserServerUserGroup otherGroup = (UserServerUserGroup) object;
            // Identity is the group ID alone, so a reloaded copy with edited fields still counts
            // as the same group. equalsRecord below compares the data.
            return (groupID == otherGroup.groupID);
        }
        else
        {
            return super.equals(object);
        }
    }


    /**
     * Compares this user group to another DatabaseRecord object on the basis of data within the object.
     */
    public boolean equalsRecord(DatabaseRecord object)
    {
        if (object instanceof UserServerUserGroup)
        {
            UserServerUserGroup otherUserGroup = (UserServerUserGroup) object;
            if ((groupID == otherUserGroup.groupID) &&
                stringsAreEqual(groupName, otherUserGroup.groupName) &&
                stringsAreEqual(groupCodeKey, otherUserGroup.groupCodeKey) &&
                stringsAreEqual(displayName, otherUserGroup.displayName) &&
                stringsAreEqual(createdTimestamp, otherUserGroup.createdTimestamp) &&
                stringsAreEqual(modifiedTimestamp, otherUserGroup.modifiedTimestamp) &&
                collections.containsAll(otherUserGroup.collections) &&
                otherUserGroup.collections.containsAll(collections))
            {
                return true;
            }
        }
        return false;
    }


    ////////////////////////////////
    // User Server User Group Specific Methods //
    ////////////////////////////////

    /**
     * Prints a string to the standard debugging output stream with debug level 2.
     */
    public static void debugOut(String string)
    {
        debugOut(string, Debug.MEDIUM);
    }


    /**
     * Prints a string to the standard debugging output stream.
     */
    public static void debugOut(String string, int level)
    {
        Debug.debugOut("UserServerUserGroup: " + string, level);
    }
}
