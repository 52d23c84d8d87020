/*
 * Represents one vocabulary value of a Collection Server field, identified by the pair of field ID
 * and value ID, and lets the admin edit its text. getEditComponent builds a fresh editor filled
 * with the current text. save reads the editor back and hands the object to the CollectionServer
 * to commit or cancel, while cancel drops the editor first. The record handler reads and writes
 * these same objects, and the vocabulary table shows them through toString.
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
    protected String value = "";
    protected int fieldID = 0;
    /**
     * Set by getEditComponent and cleared by cancel. save reads from it, so save needs a prior
     * getEditComponent call with no cancel since.
     */
    protected CsVocabularyEditComponent editComponent = null;

    public CsVocabValue(CollectionServer collServ, int fldID, int vocVlID, String vocValue)
    {
        collectionServer = collServ;
        fieldID = fldID;
        vocabValueID = vocVlID;
        // A null text becomes the empty string, so getName, toString and the edit window title do
        // not return null for objects built here.
        value = (vocValue == null ? "" : vocValue);
    }

    /**
     * Builds a value with only its two IDs: the text keeps its empty default until an edit is
     * saved.
     */
    public CsVocabValue(int fldID, int vocVlID, CollectionServer collServ)
    {
        fieldID = fldID;
        vocabValueID = vocVlID;
        collectionServer = collServ;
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

    public EditComponent getEditComponent()
    {
        editComponent = new CsVocabularyEditComponent();
        editComponent.getValueField().setText(value);
        editComponent.getValueField().selectAll();
        editComponent.getValueField().requestFocus();
        return editComponent;
    }

    public void save()
    {
        debugOut("Save...", Debug.HIGH);
        // requiresCommit is reset before the comparison, so whether commitDataObject or cancelEdit
        // runs depends only on what this save finds.
        requiresCommit = false;
        if(hasChanged(value, editComponent.getValueField().getText()))
            value = editComponent.getValueField().getText();

        creationCompleted = true;
        if(requiresCommit)
            collectionServer.commitDataObject(this);
        else
            collectionServer.cancelEdit(this);
    }

    public void cancel()
    {
        debugOut("Cancel...", Debug.HIGH);
        editComponent = null;
        collectionServer.cancelEdit(this);
    }

    public String getEditWindowTitle()
    {
        return "Edit Vocabulary Value - " + value;
    }

    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/collection-server-vocab-values-node-icon.gif");
    }

    /**
     * Joins the two IDs with a dash: field 3 with value 7 gives "3-7". The database rows are keyed
     * by this same pair.
     */
    public String getUniqueIdentifier()
    {
        return fieldID + "-" + vocabValueID;
    }

    /**
     * Compares identity only: two objects with the same field and value IDs are equal even when
     * their text differs. equalsRecord also compares the text.
     */
    public boolean equals(Object compObj)
    {
        if(compObj instanceof CsVocabValue)
        {
            CsVocabValue csvv = (CsVocabValue)compObj;
            return fieldID == csvv.fieldID && vocabValueID == csvv.vocabValueID;
        }
        return super.equals(compObj);
    }

    public boolean equalsRecord(DatabaseRecord compObj)
    {
        if(compObj instanceof CsVocabValue)
        {
            CsVocabValue csvv = (CsVocabValue)compObj;
            return fieldID == csvv.fieldID && vocabValueID == csvv.vocabValueID && stringsAreEqual(value, csvv.value);
        } else
        {
            return false;
        }
    }

    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int debugLevel)
    {
        Debug.debugOut("CsVocabValue: " + msg, debugLevel);
    }
}
