/*
 * Holds one vocabulary value of one field, keyed by the pair fieldID and vocabValueID. Editing is
 * two steps: getEditComponent builds a text component loaded with the current value, then save or
 * cancel reads or discards that component and reports back to the CollectionServer. save commits
 * through commitDataObject only when the text has changed, and otherwise ends the edit with
 * cancelEdit. Equality uses only the two IDs, while equalsRecord also compares the text.
 */
package com.talrabex.insight.admin.collserver.vocab;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.NodeChildConstituent;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

public class CsVocabValue extends EditableDataObject implements IndexedObject, DatabaseRecord, NodeChildConstituent
{
    protected int vocabValueID;
    protected CollectionServer collectionServer;
    /**
     * Starts as "" so a value built with the short constructor never holds null.
     */
    protected String value = "";
    protected int fieldID = 0;

    protected CsVocabularyEditComponent editComponent = null;

    /**
     * A null value from the caller is stored as "", keeping value non-null.
     */
    public CsVocabValue(CollectionServer cs, int aFieldID, int aValueID, String aValue)
    {
        collectionServer = cs;
        fieldID = aFieldID;
        vocabValueID = aValueID;
        value = (aValue == null) ? "" : aValue;
    }

    /**
     * Leaves value as ""; CsVocabValuesNode uses this form for a new value that has not been
     * edited yet.
     */
    public CsVocabValue(int aFieldID, int aValueID, CollectionServer cs)
    {
        fieldID = aFieldID;
        vocabValueID = aValueID;
        collectionServer = cs;
    }

    public String toString()
    {
        return getName();
    }

    public String getName()
    {
        return value;
    }

    public int getIndex()
    {
        return vocabValueID;
    }

    public int getParentNodeID()
    {
        return fieldID;
    }

    /**
     * Builds a fresh component on every call and keeps it in editComponent, because save reads the
     * edited text from it; save depends on this having been called first.
     */
    public EditComponent getEditComponent()
    {
        editComponent = new CsVocabularyEditComponent();
        editComponent.getValueField().setText(value);
        editComponent.getValueField().selectAll();
        editComponent.getValueField().requestFocus();

        return editComponent;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //                     Commit and cancel operations             //
    ///////////////////////////////////////////////////////////////////////////////////

    public void save()
    {
        debugOut("Save...", 3);
        // Cleared first so the test below reflects only this save; the only call before that test
        // is hasChanged, so whether a commit happens rests on what hasChanged does to
        // requiresCommit.
        requiresCommit = false;

        if( hasChanged(value, editComponent.getValueField().getText()) )
        {
            value = editComponent.getValueField().getText();
        }

        creationCompleted = true;

        // Unchanged text ends the edit through cancelEdit instead of writing anything to the
        // server.
        if( requiresCommit )
            collectionServer.commitDataObject(this);
        else
            collectionServer.cancelEdit(this);
    }

    public void cancel()
    {
        debugOut("Cancel...", 3);
        editComponent = null;
        collectionServer.cancelEdit(this);
    }

    public String getEditWindowTitle()
    {
        return "Edit Vocabulary Value - " + value;
    }

    public ImageIcon getEditWindowIcon()
    {
        return (IconMaker.createImage("images/collection-server-vocab-values-node-icon.gif"));
    }

    /**
     * Joins both keys with a dash, e.g. field 4 and value 17 give "4-17".
     */
    public String getUniqueIdentifier()
    {
        return fieldID + "-" + vocabValueID;
    }

    /**
     * Identity is the key pair only, so two objects with different text but the same IDs count as
     * equal here.
     */
    public boolean equals(Object other)
    {
        if ( other instanceof CsVocabValue )
        {
            CsVocabValue otherCsVocabValue = (CsVocabValue)other;
            return  ( fieldID == otherCsVocabValue.fieldID &&
                      vocabValueID == otherCsVocabValue.vocabValueID);
        }
        return super.equals(other);
    }

    public boolean equalsRecord(DatabaseRecord other)
    {
        if (other instanceof CsVocabValue)
        {
            CsVocabValue otherCsVocabValue = (CsVocabValue)other;

            return ( fieldID == otherCsVocabValue.fieldID &&
                     vocabValueID == otherCsVocabValue.vocabValueID &&
                     stringsAreEqual(value, otherCsVocabValue.value));
        }
        else
        {
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //                              Debugging                                        //
    ///////////////////////////////////////////////////////////////////////////////////

    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }

    public static void debugOut(String msg, int sev)
    {
        Debug.debugOut("CsVocabValue: " + msg, sev);
    }
}
