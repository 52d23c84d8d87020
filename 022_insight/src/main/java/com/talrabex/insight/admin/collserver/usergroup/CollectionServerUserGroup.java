/*
 * Holds one user group's settings and connects them to an edit form. getEditComponent builds a
 * fresh CollectionServerUserGroupEditComponent and fills it from this object and from the owning
 * collection server's groups, connection pools, profiles and configurations. save reads the form
 * back and updates each value that hasChanged reports as different, then commits through the
 * collection server or cancels the edit, depending on requiresCommit. save reads the editComponent
 * and profiles fields that the latest getEditComponent call set, so that call must come first.
 * equals compares only groupID, while equalsRecord compares every stored value.
 */
package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfiguration;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfile;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;

/**
 * Container class for user group data. For each entry in the IRUserGroups table, there exists a corresponding
 * CollectionServerUserGroup instance.
 */

public class CollectionServerUserGroup extends EditableDataObject
    implements IndexedObject, DatabaseRecord
{
    protected int groupID;
    protected String groupName = "";
    protected String codeKey = "";
    protected int connectionReserve = 0;
    protected String ipAddressRange = "";
    /**
     * The full IPv4 range is the default only for groups built with the unsaved-group constructor,
     * because the data constructor always overwrites it and turns null into "".
     */
    protected String browserIpAddressRange = "0.0.0.0-255.255.255.255";
    protected int connectionPoolID = 0;
    protected int profileID = 0;
    /**
     * Set by each getEditComponent call, read by save and cleared by cancel, so it holds the form
     * of the edit in progress.
     */
    protected CollectionServerUserGroupEditComponent editComponent =
        null;
    /**
     * Supplies the sibling groups, pools, profiles and configurations that fill the form, and
     * receives commitDataObject or cancelEdit when an edit ends.
     */
    protected CollectionServer collectionServer;


    /**
     * Creates a new user group node with the specified data.
     */
    public CollectionServerUserGroup(CollectionServer collectionServer,
                                     int groupID, String groupName,
                                     String codeKey, int connectionReserve,
                                     int connectionPoolID,
                                     String ipAddressRange,
                                     String browserIpAddressRange,
                                     int profileId)
    {
        this.collectionServer = collectionServer;
        this.groupID = groupID;
        // Nulls become "" so that the ipAddressRange.equals and browserIpAddressRange.equals calls
        // in getEditComponent never run on a null receiver.
        this.groupName = (groupName != null ? groupName : "");
        this.codeKey = (codeKey != null ? codeKey : "");
        this.profileID = profileId;
        this.connectionPoolID = connectionPoolID;
        this.connectionReserve = connectionReserve;
        this.ipAddressRange = (ipAddressRange != null ? ipAddressRange : "");
        this.browserIpAddressRange = (browserIpAddressRange != null ?
                                      browserIpAddressRange : "");
    }


    /**
     * Constructor for an unsaved user group that can be edited by the admin tool.
     */
    public CollectionServerUserGroup(int newID, CollectionServer collectionServer)
    {
        // Every other field keeps its declared default: empty strings, zero IDs and reserve, and
        // the full browser range.
        this.groupID = newID;
        this.collectionServer = collectionServer;
    }


    /**
     * Gets the tree-cell display string.
     */
    public String toString()
    {
        return getName();
    }


    /**
     * Gets the group name.
     */
    public String getName()
    {
        return groupName;
    }


    /**
     * Gets the group ID.
     */
    public int getIndex()
    {
        return groupID;
    }


    /**
     * Gets the edit component.
     */
    public EditComponent getEditComponent()
    {
        // A new form is built on each call, replacing any earlier one, so combo box items never
        // pile up across edits.
        editComponent = new CollectionServerUserGroupEditComponent();

        editComponent.getGroupNameField().setText(groupName);
        editComponent.getCodeKeyField().setText(codeKey);
        editComponent.getConnectionReserveField().setText(connectionReserve +
            "");

        // Offers each distinct range already used by this server's groups, in list order, e.g.
        // groups with "a", "b", "a" yield the items a and b; Vector.contains matches by equals.
        Vector collServerGroups = collectionServer.getUserGroups();
        Vector addedIps = new Vector();
        Vector addedBrowsers = new Vector();
        for (int i = 0; i < collServerGroups.size(); i++)
        {
            CollectionServerUserGroup user =
                (CollectionServerUserGroup) collServerGroups.elementAt(i);

            if (! addedIps.contains(user.ipAddressRange))
            {
                addedIps.addElement(user.ipAddressRange);
                editComponent.getIpRangeComboBox().addItem(user.ipAddressRange);
            }
            // If no group's range equals this one, nothing is chosen here, and the combo box keeps
            // the first item added, which DefaultComboBoxModel selects automatically.
            if (ipAddressRange.equals(user.ipAddressRange))
            {
                editComponent.getIpRangeComboBox().setSelectedItem(user.
                    ipAddressRange);
            }

            if (! addedBrowsers.contains(user.browserIpAddressRange))
            {
                addedBrowsers.addElement(user.browserIpAddressRange);
                editComponent.getBrowserIpRangeComboBox().addItem(user.
                    browserIpAddressRange);
            }
            if (browserIpAddressRange.equals(user.browserIpAddressRange))
            {
                editComponent.getBrowserIpRangeComboBox().setSelectedItem(
                    user.browserIpAddressRange);
            }
        }

        // Each pool appears as "ID - name", e.g. pool 3 named Main becomes "3 - Main"; save parses
        // the ID from the text before the first space, so both places must keep this format.
        Vector collServerPools = collectionServer.getConnectionPools();
        for (int i = 0; i < collServerPools.size(); i++)
        {
            int collectionServerPoolID =
                ( (CollectionServerConnectionPool) collServerPools.elementAt(i)).
                getIndex();
            String collectionServerPoolName = ( (
                CollectionServerConnectionPool)
                                               collServerPools.elementAt(i)).
                getName();
            String poolString = collectionServerPoolID + " - " +
                collectionServerPoolName;

            editComponent.getConnectionPoolComboBox().addItem(poolString);
            if (connectionPoolID == collectionServerPoolID)
            {
                editComponent.getConnectionPoolComboBox().setSelectedItem(
                    poolString);
            }
        }


        // Load the combo box of IRProfiles.
        Vector profileNameList = new Vector();
        // A value of -1 means no profile matched, and setSelectedIndex(-1) then leaves the profile
        // combo box with nothing selected.
        int selectedIndex = -1;

        // Kept in a field so save can map the selected combo index back to a profile; names are
        // added in the same enumeration order, so combo index i is profiles element i.
        profiles = collectionServer.getProfiles();
        Vector collServerConfigs = collectionServer.getConfigurations();
        CollectionServerProfile profile;
        for (Enumeration profileEnum = profiles.elements();
             profileEnum.hasMoreElements(); )
        {
            profile = (CollectionServerProfile) profileEnum.nextElement();

            // Only the first profile whose ID matches is taken; later duplicates leave the index
            // alone.
            if (selectedIndex == -1)
            {
                if (profile.getProfileId() == profileID)
                {
                    // Set the index.  Our assumption is that the order is the
                    // same in the profileNameList and profiles vectors.
                    selectedIndex = profiles.indexOf(profile);
                }
            }

            // If the profile doesn't have a display name, search
            // the config for the name of the collection tied to this
            // profile to use as the display
            String profileName = profile.getDisplayName();
            // A null or empty display name gets a fallback label, e.g. profile 7 whose collection
            // matches a config named Docs becomes "7 - Collection: Docs", or "7 - Collection: " if
            // no config matches.
            if (profileName == null || profileName.length() <= 0)
            {
                CollectionServerConfiguration config;
                int collectionID = profile.getCollectionId();
                String collectionName = "";

                for (Enumeration configEnum = collServerConfigs.elements();
                     configEnum.hasMoreElements(); )
                {
                    config = (CollectionServerConfiguration) configEnum.nextElement();
                    // Null entries are skipped, and the first config whose userCollection equals
                    // the profile's collection ID wins.
                    if (config != null && config.userCollection ==
                        collectionID)
                    {
                        collectionName = config.collectionName;
                        break;
                    }
                }

                profileName = profile.getProfileId() + " - " +
                    "Collection: " + collectionName;
            }

            profileNameList.addElement(profileName);
        }
        // The whole model is replaced at once, so the list holds exactly the current profiles.
        editComponent.getProfileComboBox().setModel(new DefaultComboBoxModel(profileNameList));
        editComponent.getProfileComboBox().setSelectedIndex(selectedIndex);

        // Selecting the whole name lets typing replace it outright.
        editComponent.getGroupNameField().selectAll();
        editComponent.getGroupNameField().requestFocus();

        return editComponent;
    }


    /**
     * Updates the data in the edit component with responsibility for this node.
     */
    public void save()
    {
        debugOut("Save...", 3);

        // Cleared before the comparisons, then read again below to choose between commit and
        // cancel.
        requiresCommit = false;

        if (hasChanged(groupName, editComponent.getGroupNameField().getText()))
        {
            groupName = editComponent.getGroupNameField().getText();
        }

        if (hasChanged(codeKey, editComponent.getCodeKeyField().getText()))
        {
            codeKey = editComponent.getCodeKeyField().getText();
        }

        try
        {
            // If the field is not a valid integer, parseInt throws, the catch swallows it, and the
            // old reserve stays.
            if (hasChanged(connectionReserve,
                Integer.parseInt(editComponent.getConnectionReserveField().
                getText())))
            {
                connectionReserve = Integer.parseInt(editComponent.
                    getConnectionReserveField().getText());
            }
        }
        catch (Exception ex)
        {
            // Now if the user enters something non-numeric like "sdf" don't
            // set it. Keep it the same as it was before.
        }

        // The box is editable, so the selected item may be typed text rather than one of the
        // listed ranges.
        if (hasChanged(ipAddressRange, editComponent.getIpRangeComboBox().getSelectedItem()))
        {
            ipAddressRange = (String) editComponent.getIpRangeComboBox().
                getSelectedItem();
        }

        if (hasChanged(browserIpAddressRange, editComponent.getBrowserIpRangeComboBox().getSelectedItem()))
        {
            browserIpAddressRange = (String) editComponent.
                getBrowserIpRangeComboBox().getSelectedItem();
        }

        // Get the connection pool ID from the combo box and update as needed.
        String connPoolSelected = (String) editComponent.
                                   getConnectionPoolComboBox().getSelectedItem();
        int tempPoolID = connectionPoolID;
        try
        {
            // Takes the digits before the first space, e.g. "3 - Main" gives 3. With no space,
            // substring(0, -1) throws, and a null selection throws too; either way the old pool ID
            // stays.
            tempPoolID = Integer.parseInt(connPoolSelected.substring(0,
                connPoolSelected.indexOf(' ')));
        }
        catch (Exception ex)
        {
            // Don't overwrite what we already had if we couldn't parse the
            // string into a number.
        }
        // Both IDs are compared as strings here.
        if (hasChanged(connectionPoolID + "", tempPoolID + ""))
        {
            connectionPoolID = tempPoolID;
        }

        // Get the profile ID from the combo box and update as needed.
        int tempProfileID = profileID;
        try
        {
            // With no selection the index is -1 and elementAt throws, so the catch keeps the
            // current profile ID.
            tempProfileID = ( (CollectionServerProfile) profiles.elementAt(
                editComponent.getProfileComboBox().getSelectedIndex())).
                getProfileId();

        }
        catch (Exception ex)
        {
            // Keep the current profile if there is no valid selection.
        }
        if (hasChanged(profileID, tempProfileID))
        {
            profileID = tempProfileID;
        }


        // Set on every save, whether or not anything changed.
        creationCompleted = true;

        if (requiresCommit)
        {
            collectionServer.commitDataObject(this);
        }
        else
        {
            collectionServer.cancelEdit(this);
        }
    }


    /**
     * Responds to cancel events on the EditComponent.
     */
    public void cancel()
    {
        debugOut("Cancel...", 3);

        // Drops the form so the next edit starts from a fresh getEditComponent call.
        editComponent = null;

        collectionServer.cancelEdit(this);
    }


    /**
     * Gets the title of the edit window.
     */
    public String getEditWindowTitle()
    {
        // Uses the saved name, not any unsaved text in the form.
        return "Edit User Group - " + groupName;
    }


    /**
     * Gets the icon of the edit window.
     */
    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/collection-server-user-groups-node-icon.gif");
    }


    public String getUniqueIdentifier()
    {
        return (getIndex() + "");
    }


    /**
     * Determines whether two CollectionServerUserGroup instances are equal.
     */
    public boolean equals(Object object)
    {
        // Identity is the group ID alone, so two copies with different names still count as equal;
        // any other type falls back to the superclass.
        if (object instanceof CollectionServerUserGroup)
        {
            CollectionServerUserGroup node = (CollectionServerUserGroup)
                object;

            return this.groupID == node.groupID;
        }
        else
        {
            return super.equals(object);
        }
    }


    /**
     * Determines if this object contains the same data as another object.
     */
    public boolean equalsRecord(DatabaseRecord who)
    {
        if (who instanceof CollectionServerUserGroup)
        {
            CollectionServerUserGroup they = (CollectionServerUserGroup) who;

            // Unlike equals, every persisted value must match, so a reloaded record can be checked
            // for changes field by field.
            return
                (this.groupID == they.groupID &&
                 stringsAreEqual(this.groupName, they.groupName) &&
                 stringsAreEqual(this.codeKey, they.codeKey) &&
                 this.connectionReserve == ( (CollectionServerUserGroup) who).
                 connectionReserve &&
                 stringsAreEqual(this.ipAddressRange, they.ipAddressRange) &&
                 stringsAreEqual(this.browserIpAddressRange, they.browserIpAddressRange) &&
                 this.connectionPoolID == they.connectionPoolID &&
                 this.profileID == they.profileID
                 );
        }
        // Any other record type never matches.
        return false;
    }


    public static void debugOut(String output)
    {
        // Messages without an explicit level are logged at level 2.
        CollectionServerUserGroup.debugOut(output, 2);
    }


    public static void debugOut(String output, int level)
    {
        // The class-name prefix marks each log line with its source.
        Debug.debugOut("CollectionServerUserGroup: " + output, level);
    }


    /**
     * Null until getEditComponent runs; save indexes into it with the profile combo box's selected
     * index.
     */
    private Vector profiles;
}
