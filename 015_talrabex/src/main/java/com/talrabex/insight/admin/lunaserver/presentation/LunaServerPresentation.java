/*
 * Holds one presentation record for the admin tool and lets an edit dialog change only its owner's
 * user id. getEditComponent builds a fresh form seeded with the current userId. save reads the
 * form back, stores a changed id and hands the record to the server to commit, or cancels the edit
 * when requiresCommit stays false. Identity (equals, getIndex, getUniqueIdentifier) rests on the
 * id alone, equalsRecord compares every stored field, and sorting is by display name.
 */
package com.talrabex.insight.admin.lunaserver.presentation;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

public class LunaServerPresentation extends EditableDataObject implements IndexedObject, DatabaseRecord, Comparable {

protected String displayName = "";
 protected int id;
 protected int userId;
protected String password = "";
protected String description = "";
protected int folderId = 0;
protected boolean isPubliclyViewable = false;
protected int width = 0;
protected int height = 0;


protected LunaServer lunaServer;

protected LunaServerPresentationEditComponent editComponent = null;

    public LunaServerPresentation(LunaServer lunaServer, int presentationId, int userId, String displayName, String password, String description, int folderId, boolean isPubliclyViewable, int width, int height)
    {

        this.lunaServer = lunaServer;
        this.id = presentationId;
        this.userId = userId;
        // Null strings become "", so getName, compareTo and stringsAreEqual never receive null
        // from this constructor.
        this.displayName = (displayName == null) ? "": displayName;
        this.password = (password == null) ? "": password;
        this.description = (description == null) ? "": description;
        this.folderId = folderId;
        this.isPubliclyViewable = isPubliclyViewable;
        this.width = width;
        this.height = height;


    }

    /**
     * Every other field keeps its initial value: strings "", numbers 0, not publicly viewable.
     * Because equals compares only the id, such an object can still match a fully loaded record.
     */
    public LunaServerPresentation(int id, LunaServer lunaServer) {
        this.id = id;
        this.lunaServer = lunaServer;
    }

    public String toString(){
	return getName();
    }

    public String getName() {
        return displayName;
    }

    public int getIndex() {
        return id;
    }

    public int getPresentationId() {
        return id;
    }

    public EditComponent getEditComponent() {
        // A new form is built on each call, so save always reads the form from the most recent
        // call.
        editComponent = new LunaServerPresentationEditComponent();
        // Pre-fills the field with the stored owner, e.g. userId 42 shows as "42".
        editComponent.getUserIdField().setText(Integer.toString(userId));
        return editComponent;
    }

    /**
     * Must follow getEditComponent, since editComponent is null otherwise; the edit dialog passes
     * only a whole number through to parseInt.
     */
    public void save() {
        debugOut("Save...", Debug.HIGH);
        // Cleared before the comparison, so the check below sees only a change flagged during this
        // save.
        requiresCommit = false;
        String userId = editComponent.getUserIdField().getText();
        // For example, field text "42" against a stored 17 counts as a change; the parsed value
        // then replaces the field.
        if (hasChanged(this.userId, Integer.parseInt(userId)))
        {
            this.userId = Integer.parseInt(userId);

        }

        // Set whether or not anything changed.
        creationCompleted = true;

        if (requiresCommit)
        {
            lunaServer.commitDataObject(this);
        }
        else
        {
            lunaServer.cancelEdit(this);
        }
    }

    public void cancel() {
        debugOut("Cancel...", Debug.HIGH);
        // The form is dropped, so a later save needs a new getEditComponent call first.
        editComponent = null;
        lunaServer.cancelEdit(this);
    }

    public String getEditWindowTitle() {
        return "Edit Presentation - " + displayName;
    }

    public ImageIcon getEditWindowIcon() {
        return IconMaker.createImage("images/user-server-users-node-icon.gif");
    }

    public String getUniqueIdentifier()
    {
	// Turns the numeric index into text, e.g. 7 becomes "7".
	return "" + getIndex();
    }

    /**
     * Two presentations with the same id are equal even if every other field differs; other types
     * fall back to the superclass rule.
     */
    public boolean equals(Object toCompare) {
        if (toCompare instanceof LunaServerPresentation) {
            LunaServerPresentation compareTo = (LunaServerPresentation)toCompare;
            return (id == compareTo.id);
        }
        return super.equals(toCompare);
    }

    /**
     * Unlike equals, every persisted field must match; any object that is not a presentation gives
     * false.
     */
    public boolean equalsRecord(DatabaseRecord toCompare) {
        if (toCompare instanceof LunaServerPresentation) {
            LunaServerPresentation compareTo = (LunaServerPresentation)toCompare;
            return ((id == compareTo.id) &&
                    (userId == compareTo.userId) &&
                    stringsAreEqual(displayName, compareTo.displayName) &&
                    stringsAreEqual(password, compareTo.password) &&
                    stringsAreEqual(description, compareTo.description) &&
                    (folderId == compareTo.folderId) &&
                    (isPubliclyViewable == compareTo.isPubliclyViewable) &&
                    (width == compareTo.width) &&
                    (height == compareTo.height)
                    );


        }
        return false;
    }

    /**output a debug message with default debug level of 2*/
    public static void debugOut(String string) {
        debugOut(string, Debug.MEDIUM);
    }


    /**output a debug message with specified debug level*/
    public static void debugOut(String string, int debugLevel) {
        // The class name prefix tells these messages apart in the shared debug output.
        Debug.debugOut("LunaServerPresentation: " + string, debugLevel);
    }


    public int compareTo(Object toCompare) {
        // Casts without checking, so comparing with anything else throws ClassCastException.
        // String.compareTo is case-sensitive, so "B" sorts before "a".
        return displayName.compareTo(((LunaServerPresentation)toCompare).displayName);
	}


}
