/*
 * Models a user share: an id, a name, an owner id, two timestamps, a code key and a set of member
 * entries with privileges. getEditComponent fills a fresh editor from this state and from the
 * server's user list. save then reads the name, owner and member list back from that editor,
 * decides whether anything changed, and hands the share to the server to commit or cancel the
 * edit. save therefore needs getEditComponent to have been called first. equalsRecord compares two
 * shares field by field, including each member's flags.
 */
package com.talrabex.insight.admin.userserver.share;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUser;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;

public class UserServerShare extends EditableDataObject implements IndexedObject, DatabaseRecord
{
    protected int shareID;
    protected UserServer userServer;
    /**
     * The default -1 stays when the two-argument constructor is used; the editor then falls back
     * to selecting the first user.
     */
    protected int ownerID = -1;
    protected String shareName = "";

    protected String legacyCodeKey = null;
    protected String createdTimestamp = "";
    protected String modifiedTimestamp = "";

    /**
     * UserInShare entries, unique by login name.
     */
    protected Set users = new HashSet();

    /**
     * Set by getEditComponent, read by save and nulled by cancel, so a save after cancel needs a
     * new getEditComponent call first.
     */
    protected UserServerShareEditComponent editComponent;

    public UserServerShare(UserServer userServer, int shareID, int ownerID, String shareName, String legacyCodeKey, String createdTimestamp, String modifiedTimestamp)
    {
        this.userServer = userServer;
        this.shareID = shareID;
        this.ownerID = ownerID;
        this.shareName = shareName;
        // A null code key is stored as an empty string, and null timestamps take the current time,
        // so stored strings are never null.
        this.legacyCodeKey = (legacyCodeKey == null) ? "" : legacyCodeKey;
        String now = new SimpleDate().get();
        this.createdTimestamp = (createdTimestamp == null) ? now : createdTimestamp;
        this.modifiedTimestamp = (modifiedTimestamp == null) ? now : modifiedTimestamp;
    }

    /**
     * Leaves the name empty, the owner at -1 and the code key null; only the timestamps are set.
     */
    public UserServerShare(UserServer userServer, int shareID)
    {
        this.userServer = userServer;
        this.shareID = shareID;
        String now = new SimpleDate().get();
        this.createdTimestamp = now;
        this.modifiedTimestamp = now;
    }

    public String getName()
    {
        return shareName;
    }

    public String getCodeKey()
    {
        return legacyCodeKey;
    }

    /**
     * When the login name is already present, the set keeps the existing entry with its old flags.
     */
    public void addUserInShare(UserInShare newUser)
    {
        users.add(newUser);
    }

    public EditComponent getEditComponent()
    {
        // A new component is built on each call and replaces any earlier one, so save reads only
        // the latest editor.
        editComponent = new UserServerShareEditComponent(this);
        editComponent.getShareNameField().setText(shareName);

        //set up the share owners combox
        List usersLS = userServer.getUsers();
        Collections.sort(usersLS);
        UserServerUser owner = null;
        for (Iterator iter = usersLS.iterator(); iter.hasNext();)
        {
            UserServerUser theUser = (UserServerUser) iter.next();
            editComponent.getShareOwnerComboBox().addItem(theUser);
            // The owner is matched by index against ownerID.
            if (theUser.getIndex() == ownerID)
                owner = theUser;
        }
        // With no user matching ownerID (for example the default -1), the first user is selected;
        // an empty user list leaves nothing selected.
        if (owner != null)
            editComponent.getShareOwnerComboBox().setSelectedItem(owner);
        else if (editComponent.getShareOwnerComboBox().getItemCount() > 0)
            editComponent.getShareOwnerComboBox().setSelectedIndex(0);

        //sets up the share users list
        Vector usersV = new Vector(users);
        Collections.sort(usersV);
        for (Iterator iter = usersV.iterator(); iter.hasNext();)
        {
            UserInShare theUser = (UserInShare) iter.next();
            // Copies go into the list model, so flag edits made in the editor leave the entries in
            // users untouched until save replaces the set.
            UserInShare temp   = new UserInShare(theUser.userID, theUser.loginName,
                                                 theUser.writePriv, theUser.deletePriv, theUser.createPriv);
            ((DefaultListModel)editComponent.getShareUsersList().getModel()).addElement(temp);
        }

        return editComponent;
    }

    public void save()
    {
        debugOut("Save...", Debug.HIGH);

        // Cleared first so that only differences found during this save decide whether the share
        // is committed.
        requiresCommit = false;

        //first check the share name
        if(hasChanged(shareName, editComponent.getShareNameField().getText()))
            shareName = editComponent.getShareNameField().getText();

        //then check the owner
        UserServerUser selectedOwner = (UserServerUser)editComponent.getShareOwnerComboBox().getSelectedItem();
        if(hasChanged(ownerID, selectedOwner.getIndex()))
            ownerID = selectedOwner.getIndex();

        //check the users in the share
        List theirUsers =  Arrays.asList(((DefaultListModel) editComponent.getShareUsersList().getModel()).toArray());
        List ourUsers   =  new ArrayList(users);
        // If the name or owner already changed, the member set is replaced without comparing.
        // Otherwise the lists are compared: for example, the same two names where one write flag
        // now differs is unequal, so the set is replaced and the share committed.
        if (requiresCommit || !shareUsersAreEqual(theirUsers))
        {
            users = new HashSet(theirUsers);
            requiresCommit = true;
        }

        // Set whether or not anything changed.
        creationCompleted = true;
        if (requiresCommit)
        {
            // The modified timestamp moves only when a commit happens.
            modifiedTimestamp = new SimpleDate().get();
            userServer.commitDataObject(this);
        }
        else
            userServer.cancelEdit(this);
    }

    public void cancel()
    {
        debugOut("Cancel...", Debug.HIGH);
        editComponent = null;
        userServer.cancelEdit(this);
    }

    public String getEditWindowTitle() {
        return "Edit User Share - " + getName();
    }

    public ImageIcon getEditWindowIcon() {
        return IconMaker.createImage("images/user-server-user-groups-node-icon.gif");
    }

    public int getIndex()
    {
        return shareID;
    }

    public boolean equalsRecord(DatabaseRecord thatRecord)
    {
        boolean result = true;
        // The argument is cast to UserServerShare; fields are checked in order and the first
        // difference ends the checks.
        UserServerShare rhs =  (UserServerShare) thatRecord;

        if(!(shareName.equals(rhs.shareName)))
            result =  false;
        else if(shareID != rhs.shareID)
            result =  false;
        else if(ownerID != rhs.ownerID)
            result =  false;
        else if(!stringsAreEqual(createdTimestamp, rhs.createdTimestamp))
            result =  false;
        else if(!stringsAreEqual(modifiedTimestamp, rhs.modifiedTimestamp))
            result =  false;
        else if(!stringsAreEqual(legacyCodeKey, rhs.legacyCodeKey))
            result =  false;
        else
        {
            // A copy is made so that sorting inside shareUsersAreEqual leaves the other record's
            // set untouched.
            List ourUsersS = new ArrayList(rhs.users);
            result = shareUsersAreEqual(ourUsersS);
        }

        return result;
    }

    /**
     * Compares this share's users and their privileges with the given list,
     * which gets sorted in place.
     */
    private boolean shareUsersAreEqual(List ourUsersS) {
        boolean result = true;
        // Both sides are unique by login name, so equal sizes plus pairwise-equal names after
        // sorting mean the same members. Example: {alice with write, bob} against {alice, bob}
        // matches on names but fails on alice's write flag.
        if (users.size() != ourUsersS.size())
            result = false;
        else
        {
            List theirUsersS = new ArrayList(users);
            Collections.sort(theirUsersS);
            Collections.sort(ourUsersS);
            for(int i=0;i<theirUsersS.size();++i)
            {
                UserInShare theirTemp = (UserInShare) theirUsersS.get(i);
                UserInShare ourTemp = (UserInShare) ourUsersS.get(i);
                if(!theirTemp.equals(ourTemp))
                {
                    result =  false;
                    break;
                }
                else{
                    if((theirTemp.isCreatePriv() != ourTemp.isCreatePriv()) ||
                       (theirTemp.isWritePriv() != ourTemp.isWritePriv()) ||
                       (theirTemp.isDeletePriv() != ourTemp.isDeletePriv()))
                    {
                        result =  false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public String toString() {
        return shareName;
    }

    public String getUniqueIdentifier()
    {
        // The share id as text, e.g. 42 gives "42".
        return "" + getIndex();
    }

    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int debugLevel)
    {
        // Prefixes each message with the class name so output from this class can be told apart.
        Debug.debugOut("UserServerShare: " + message, debugLevel);
    }
}
