/*
 * Holds one media group row in memory, compares it with other rows and runs its edit-and-save
 * cycle. The record handler builds rows with the full constructor, which turns null strings into
 * empty ones. Editing starts with getEditComponent, which builds a fresh form holding the current
 * userId. save reads that form back, so getEditComponent must have run first, and then either
 * commits through the LunaServer or cancels the edit. equals looks only at id, while equalsRecord
 * compares every stored column.
 */
package com.talrabex.insight.admin.lunaserver.mediagroup;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

public class LunaServerMediaGroup extends EditableDataObject implements IndexedObject, DatabaseRecord, Comparable
{
    protected int id;
    protected int userId;

    protected String displayName = "";
    protected String password = "";
    protected String description = "";
    protected int folderId = 0;
    protected boolean isPubliclyViewable = false;
    protected String name = null;


    protected LunaServer lunaServer;

    protected LunaServerMediaGroupEditComponent editComponent = null;

    public LunaServerMediaGroup(LunaServer lunaServer, int id,
                                int userId,
                                String displayName,
                                String password,
                                String description,
                                int folderId,
                                boolean isPubliclyViewable,
                                String name)
    {
        this.lunaServer = lunaServer;
        this.id = id;
        this.userId = userId;
        this.displayName = (displayName != null) ? displayName : "";
        this.password = (password != null) ? password : "";
        this.description = (description != null) ? description : "";
        this.folderId = folderId;
        this.isPubliclyViewable = isPubliclyViewable;
        this.name = (name != null) ? name : "";

    }

    /**
     * Only id and lunaServer are set here; name keeps its null default and the other strings stay
     * empty, so equalsRecord may be comparing a null name.
     */
    public LunaServerMediaGroup(int index, LunaServer lunaServer)
    {
        this.id = index;
        this.lunaServer = lunaServer;
    }

    public String toString()
    {
        return getName();
    }

    /**
     * Returns displayName, not the name field, and toString returns the same value.
     */
    public String getName()
    {
        return displayName;
    }

    public int getIndex()
    {
        return id;
    }

    public int getMediaGroupId()
    {
        return id;
    }

    public EditComponent getEditComponent()
    {
        // A new component is made on every call and replaces any earlier one; only the owner's
        // user id is filled in, since that is the only field the form has.
        editComponent = new LunaServerMediaGroupEditComponent();

        editComponent.getUserIdField().setText(Integer.toString(userId));

        return editComponent;
    }

    public void save()
    {
        debugOut("Save...", Debug.HIGH);
        // requiresCommit is cleared here and read again after the hasChanged check, so what that
        // check records in this call decides between committing and cancelling.
        requiresCommit = false;

        String newUserId = editComponent.getUserIdField().getText();
        // The edit dialog passes only a whole number through to parseInt. Only userId can be
        // edited here.
        if (hasChanged(userId, Integer.parseInt(newUserId)))
        {
            userId = Integer.parseInt(newUserId);
        }

        creationCompleted = true;

        if (requiresCommit)
        {
            lunaServer.commitDataObject(this);
        }
        else
        {
            // If nothing changed, the edit is cancelled instead of written.
            lunaServer.cancelEdit(this);
        }
    }

    public void cancel()
    {
        debugOut("Cancel...", Debug.HIGH);
        // With the component dropped, save cannot run again until getEditComponent builds a new
        // one.
        editComponent = null;
        lunaServer.cancelEdit(this);
    }

    public String getEditWindowTitle()
    {
        return "Edit Media Group - " + displayName;
    }

    /**
     * @return name of the icon to be used for the System Administration Edit Window.
     */
    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/user-server-users-node-icon.gif");
    }

    /**
     * Returns a unique identifier for this object.
     */
    public String getUniqueIdentifier()
    {
        // The id turned into text, for example 42 becomes "42".
        return "" + getIndex();
    }

    public boolean equals(Object o)
    {
        if (o instanceof LunaServerMediaGroup)
        {
            LunaServerMediaGroup lunaServerMediaGroup = (LunaServerMediaGroup)o;
            // Two groups with the same id are equal even when their other fields differ.
            return id == lunaServerMediaGroup.id;
        }
        else
        {
            return super.equals(o);
        }
    }

    public boolean equalsRecord(DatabaseRecord otherRecord)
    {
        if (otherRecord instanceof LunaServerMediaGroup)
        {
            LunaServerMediaGroup lunaServerMediaGroup = (LunaServerMediaGroup)otherRecord;
            // Every column is checked, so a row read back from the database can be matched against
            // the object that was saved; a different userId alone makes the result false.
            return (id == lunaServerMediaGroup.id) &&
                   (userId == lunaServerMediaGroup.userId) &&
                   (stringsAreEqual(displayName, lunaServerMediaGroup.displayName)) &&
                   (stringsAreEqual(password, lunaServerMediaGroup.password)) &&
                   (stringsAreEqual(description, lunaServerMediaGroup.description)) &&
                   (folderId == lunaServerMediaGroup.folderId) &&
                   (isPubliclyViewable == lunaServerMediaGroup.isPubliclyViewable) &&
                   (stringsAreEqual(name, lunaServerMediaGroup.name));
        }
        else
        {
            return false;
        }
    }

    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int level)
    {
        Debug.debugOut("LunaServerPresentation: " + message, level);
    }

    public int compareTo(Object o)
    {
        // Orders groups by displayName using the case-sensitive String.compareTo; any argument
        // that is not a LunaServerMediaGroup throws ClassCastException.
        return (this.displayName.compareTo(((LunaServerMediaGroup)o).displayName));
    }
}
