package com.talrabex.insight.admin.collserver.stoplist;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

/**
 * A single stop-word row. Its identity is stopWordID, while equalsRecord also compares the term
 * text.
 */
public class CcStopWord extends EditableDataObject implements IndexedObject, DatabaseRecord
{
	protected String stopWord = "";

    protected int stopWordID;

    protected CollectionServer collectionServer = null;

    // For edit
    protected CcStopWordEditComponent editComponent = null;

    /**
     * Creates a node for a stop word inside the collection server stop list
     * @param stopWordID The unique identifer for this stop word
     */
    public CcStopWord(CollectionServer collectionServer, int stopWordID, String stopWord)
    {
        this.collectionServer = collectionServer;
        this.stopWordID = stopWordID;
        // A null term is stored as an empty string, so getName and toString never return null
        // through this constructor.
        this.stopWord = (stopWord == null ? "" : stopWord);
    }

    /**
     * Creates a node for a stop word inside the collection server stop list
     * @param stopWordID The unique identifer for this stop word
     */
    public CcStopWord(int stopWordID, CollectionServer collectionServer)
    {
        // This constructor leaves stopWord as its default empty string.
        this.stopWordID = stopWordID;
        this.collectionServer = collectionServer;
    }

    public String toString()
    {
        return getName();
    }

    /**
     * Gets the name of the object
     * @return String The name of the object
     */
    public String getName()
    {
        return stopWord;
    }

    /**
     * Returns the integer value of the stop word ID.
     */
    public int getIndex()
    {
        return stopWordID;
    }

    /**
	 * Get the component that will be shown in order to edit this object
	 */
	public EditComponent getEditComponent()
	{
		// This builds the component and populates the edit model with
		// the data from this object
        editComponent = new CcStopWordEditComponent();
		// The field is filled from the current term; save() later reads its text back from this
		// same component.
		editComponent.getStopWordField().setText(stopWord);
		editComponent.getStopWordField().selectAll();
		editComponent.getStopWordField().requestFocus();

		return editComponent;
	}

	/**
	 * Save an edited/created object
	 */
	public void save()
	{
		debugOut("Save...", 3);

        // Reset the commit variable
        requiresCommit = false;

		// The use of hasChanged is because if it hasn't changed,
		// don't waste time setting the field

        if(hasChanged(stopWord, editComponent.getStopWordField().getText()))
		{
			stopWord = editComponent.getStopWordField().getText();
		}

		creationCompleted = true;

		// Commit if anything changed, otherwise just end the edit
		if(requiresCommit)
		{
		    // The database is updated only when the term actually changed; otherwise the edit is
		    // simply ended.
		    collectionServer.commitDataObject(this);
		}
		else
		{
		    collectionServer.cancelEdit(this);
		}
	}

	/**
	 * Cancel an edit/creation of an object.
	 */
	public void cancel()
	{
		debugOut("Cancel...", 3);

        // Free up the edit component.
        editComponent = null;

        collectionServer.cancelEdit(this);
	}

	/**
	 * Returns the title for the EditWindow
	 */
	public String getEditWindowTitle()
	{
		return "Edit Stop Word - " + stopWord;
	}

	/**
	 * Returns the icon for the EditWindow
	 */
	public ImageIcon getEditWindowIcon()
	{
	    return IconMaker.createImage("images/collection-server-stop-list-node-icon.gif");
	}

    /**
     * Required for DatabaseRecord Interface
     */
	public String getUniqueIdentifier()
	{
	    // Example: ID 42 gives "42".
	    return getIndex() + "";
	}

    /**
     * Used to compare two objects
     */
    public boolean equals(Object other)
    {
		if(other instanceof CcStopWord)
		{
			CcStopWord otherStopWord = (CcStopWord)other;

        	// Only the IDs are compared, so two stop words with different terms but the same ID
        	// are equal. hashCode is not overridden to match.
        	return    (this.stopWordID == otherStopWord.stopWordID);

		}
		else
		{
		    return super.equals(other);
		}
    }

    public boolean equalsRecord(DatabaseRecord record)
    {
        boolean isEqual = false;

        if(record instanceof CcStopWord)
        {
            CcStopWord otherStopWord = (CcStopWord)record;

            // Unlike equals, this also requires the terms to match, which lets a changed term be
            // detected.
            isEqual =    (this.stopWordID == otherStopWord.stopWordID) &&
                         stringsAreEqual(this.stopWord, otherStopWord.stopWord);
        }

        return isEqual;
    }

    //-------------
    // Debug strings
    public static void debugOut(String debugMessage) {

        debugOut(debugMessage, 2);
    }

    public static void debugOut(String debugMessage, int debugLevel) {
        Debug.debugOut("CcStopWord: " + debugMessage, debugLevel);
    }
}
