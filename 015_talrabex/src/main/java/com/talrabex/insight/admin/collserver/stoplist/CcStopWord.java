/*
 * Represents one stop word as an editable record with an integer ID and its term. It builds a
 * Swing edit component filled with the term. On save or cancel it hands itself back to its
 * CollectionServer, either to commit or to drop the edit. The edit component must come from
 * getEditComponent before save runs, because save reads the typed text from it. equals compares
 * the ID alone, while equalsRecord also compares the term.
 */
package com.talrabex.insight.admin.collserver.stoplist;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

public class CcStopWord extends EditableDataObject implements IndexedObject, DatabaseRecord
{
    protected int stopWordID;
    protected CollectionServer collectionServer;

    protected String stopWord = "";

    protected CcStopWordEditComponent editComponent = null;


    public CcStopWord(CollectionServer collectionServer, int stopWordID, String stopWord)
    {
        this.collectionServer = collectionServer;
        this.stopWordID = stopWordID;
        // A null term is stored as an empty string, so getName, toString and the edit window title
        // never yield null.
        this.stopWord = stopWord == null ? "" : stopWord;
    }


    /**
     * Only the owner and ID are set here; stopWord keeps its empty-string default until a save
     * changes it.
     */
    public CcStopWord(int stopWordID, CollectionServer collectionServer)
    {
        this.stopWordID = stopWordID;
        this.collectionServer = collectionServer;
    }


    public String toString()
    {
        return getName();
    }


    public String getName()
    {
        return stopWord;
    }


    public int getIndex()
    {
        return stopWordID;
    }


    public EditComponent getEditComponent()
    {
        // A fresh component is built on each call and kept in the field, so save reads from the
        // editor opened most recently.
        editComponent = new CcStopWordEditComponent();

        editComponent.getStopWordField().setText(stopWord);
        editComponent.getStopWordField().selectAll();
        editComponent.getStopWordField().requestFocus();

        return editComponent;
    }


    public void save()
    {
        debugOut("Save...",Debug.HIGH);

        // The flag is cleared before comparing, so a value left over from an earlier save cannot
        // cause a commit; only hasChanged runs between here and the check below.
        requiresCommit = false;

        if( hasChanged(stopWord, editComponent.getStopWordField().getText()) )
            stopWord = editComponent.getStopWordField().getText();

        // Set whether or not anything changed, so a record that is saved unchanged still counts as
        // created.
        creationCompleted = true;

        // A changed term is sent to the server to commit; otherwise the edit is cancelled, so
        // opening and saving "the" unchanged ends in cancelEdit.
        if(requiresCommit)
            collectionServer.commitDataObject(this);
        else
            collectionServer.cancelEdit(this);

    }



    public void cancel()
    {
        debugOut("Cancel...", Debug.HIGH);
        // Drops the editor reference, so a later save needs a new getEditComponent call first.
        editComponent = null;

        collectionServer.cancelEdit(this);
    }


    public String getEditWindowTitle()
    {
        return "Edit Stop Word - " + stopWord;
    }


    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/collection-server-stop-list-node-icon.gif");
    }


    public String getUniqueIdentifier()
    {
        // The ID as text, e.g. ID 42 gives "42".
        return "" + getIndex();
    }


    /**
     * Two stop words are equal when their IDs match, whatever their terms, so an edited copy still
     * matches the stored one.
     */
    public boolean equals(Object object)
    {
        if (object instanceof CcStopWord)
        {
            CcStopWord stopWord = (CcStopWord)object;
            return (this.stopWordID == stopWord.stopWordID);
        }
        else
        {
            return super.equals(object);
        }
    }


    /**
     * Stricter than equals: both the ID and the term must match, which tells a changed copy apart
     * from the stored record with the same ID. Any other type gives false.
     */
    public boolean equalsRecord(DatabaseRecord object)
    {
        if (object instanceof CcStopWord)
        {
            CcStopWord ccStopWord = (CcStopWord)object;
            return ( (this.stopWordID == ccStopWord.stopWordID) &&
                     (stringsAreEqual(this.stopWord, ccStopWord.stopWord)) );
        }

        return false;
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
        Debug.debugOut("CcStopWord: " + message, level);
    }

}
