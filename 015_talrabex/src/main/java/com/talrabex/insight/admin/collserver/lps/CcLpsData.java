package com.talrabex.insight.admin.collserver.lps;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.verifier.CustomJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.CustomVerificationChecker;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.List;

import javax.swing.ImageIcon;

/**
 * The simple bean to encapsulate LPS data for the Collection Server dialog.
 *
 */
public class CcLpsData extends EditableDataObject implements IndexedObject, DatabaseRecord
{

	/** the lps id */
	protected int lpsID;

	/** The original lps ID when created, used for editing, deleting and the like */
	protected int originalLpsID;

	/** the lps */
	protected String lpsName = "";

	/** the collection server to which this data applies */
	protected CollectionServer collectionServer;

	/** the custom component for editing */
	protected CcLpsDataEditComponent editComponent = null;

	//////////////////////////////////////////////////////////////////////////////////
	// Constructors

	/**
	 * Constructor.
	 *
	 * @param owner The collection server to which this data applies, used for committing and
	 * cancelling edits
	 * @param index the lps id
	 * @param name the lps
	 */
	public CcLpsData(CollectionServer owner, int index, String name)
	{
		this.collectionServer = owner;
		lpsID = index;
		originalLpsID = index;
		// A null name becomes empty so getName, the edit field and equalsRecord never see null.
		lpsName = (name == null) ? "" : name;
	}

	/**
	 * This constructor leaves originalLpsID at 0 and lpsName empty, so delete and getRecord look
	 * up ID 0 until another path sets the original.
	 */
	public CcLpsData(CollectionServer owner, int index)
	{
		this.collectionServer = owner;
		lpsID = index;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Overriden methods from superclass

	public String toString()
	{
		// The tree or table label is the numeric ID, not the name.
		return getIndex() + "";
	}

	/**
	 * A getter for a Basic String which can be used to identify the data object in it's most
	 * basic way.
	 *
	 * @return the lps
	 */
	public String getName()
	{
		return lpsName;
	}

	/**
	 * A getter for the lps id
	 *
	 * @return the lps id
	 */
	public int getIndex()
	{
		return lpsID;
	}

	/**
	 * Gives the Node Editor a component to show in it's view pane which displays this object's data.
	 *
	 * @return EditComponent - the visual component which represents this data
	 */
	public EditComponent getEditComponent()
	{
		// A fresh component is built on every call; save reads from whichever component was built
		// last.
		editComponent = new CcLpsDataEditComponent();

		// Fill in the components
		editComponent.getLpsIDField().setText(lpsID + "");
		editComponent.getLpsField().setText(lpsName);
		editComponent.getLpsField().selectAll();
		editComponent.getLpsField().requestFocus();

		// Rejects an ID already used by another LPS record
		CustomVerificationChecker checker = new CustomVerificationChecker()
		{
			public boolean verify(String input)
			{
				// The check runs against the server's current list, so the record being edited is
				// skipped by its current lpsID, letting it keep its own ID.
				List lpsData = collectionServer.getLpsData();

				if ((lpsData == null) || (lpsData.size() == 0))
					return true;

				for (int i = 0; i < lpsData.size(); i++)
				{
					CcLpsData data = (CcLpsData) lpsData.get(i);

					if (data.lpsID != lpsID)
					{
						// Comparison is on text, so "07" passes against an existing ID 7 even
						// though it parses to the same number.
						if (input.equals(data.lpsID + ""))
							return false;
					}

				} // end for

				return true;

			} // end verify

			public String getFailedMessage()
			{
				return "The entered LPS ID is already taken.";
			}
		};

		// The verifier only guards focus leaving the ID field; save still parses whatever text is
		// there.
		editComponent.getLpsIDField().setInputVerifier(new CustomJTextComponentVerifier(checker, 1));

		return editComponent;
	}

	/**
	 * Save the current entity data, across editing states.
	 */
	public void save()
	{
		debugOut("Save...", Debug.HIGH);

		// Cleared first so that only hasChanged calls below, which presumably set it, decide
		// between commit and cancel.
		requiresCommit = false;

		if (hasChanged(lpsName, editComponent.getLpsField().getText()))
		{
			lpsName = editComponent.getLpsField().getText();
		}

		if (hasChanged(lpsID + "", editComponent.getLpsIDField().getText()))
		{
			try
			{
				// Non-numeric text leaves lpsID as it was, yet the changed flag already set still
				// leads to a commit.
				lpsID = Integer.parseInt(editComponent.getLpsIDField().getText());
			}
			catch (Exception e)
			{
			}
		}

		// Set before commit or cancel so the owner sees the object as fully created either way.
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
	 * Cancel adding this data or editing it.
	 */
	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);

		// Dropping the component means save must not be called after cancel without a new
		// getEditComponent.
		editComponent = null;
		collectionServer.cancelEdit(this);
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Edit Oriented Methods

	/**
	 * Tells the Node Editor what to use as the caption of the editor window.
	 *
	 * @return String - the caption to place on the Tab Title
	 */
	public String getEditWindowTitle()
	{
		return "Edit LPS Data";
	}

	/**
	 * Tells the Node Editor what to use as our window icon for the editor window caption.
	 *
	 * @return ImageIcon - the icon to place on the Tab Title.
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-user-groups-node-icon.gif");
	}

	//////////////////////////////////////////////////////////////////////////////////
	// DatabaseRecord-oriented methods.

	/**
	 * A getter for data we can use to uniquely identify the record in our database. (For LPS
	 * records, this index is in the lpsID).
	 *
	 * @return String the record's UniqueIdentifier that distinguishes it from other database records
	 */
	public String getUniqueIdentifier()
	{
		return lpsID + "";
	}

	/**
	 * A getter for data we can use to uniquely identify the record in our database. (For LPS
	 * records, this index is in the lpsID).
	 *
	 * The difference between this and getUniqueIdentifier() is that the original is retrieved.  In
	 * the case of creating a record, these would both be the same, but in the case of editing them
	 * would be the distinction between the real values and the changed values.  The changed ones
	 * may find no records by their unique ID's when doing a comparison, so this method and this
	 * concept is needed.
	 *
	 * @return String the record's OriginalUniqueIdentifier that distinguishes it from other database
	 * records
	 */
	public String getOriginalUniqueIdentifier()
	{
		// Stays at the ID the object was created with, so lookups and deletes still find the
		// stored row after the user changes lpsID.
		return originalLpsID + "";
	}

	/**
	 * True if the record is equal to the passed one.  Basic operator of an equals method, comparing
	 * only the lps id.
	 *
	 * @return boolean true if the data is the same.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof CcLpsData)
		{
			CcLpsData data = (CcLpsData) obj;

			// Identity is the current ID only, so two records with different names but the same ID
			// are equal; equalsRecord also compares the name.
			return (lpsID == data.lpsID);
		}
		else
			return super.equals(obj);

	} // end equals method

	/**
	 * True if the record's data all equals data in our object.
	 *
	 * @return boolean true if the data is the same.
	 */
	public boolean equalsRecord(DatabaseRecord databaseRecord)
	{
		if (databaseRecord instanceof CcLpsData)
		{
			CcLpsData data = (CcLpsData) databaseRecord;

			return ((lpsID == data.lpsID) && stringsAreEqual(lpsName, data.lpsName));
		}
		else
			return false;

	} // end equalsRecord method

	//////////////////////////////////////////////////////////////////////////////////
	// Utility / Debug

	public static void debugOut(String out)
	{
		debugOut(out, Debug.MEDIUM);
	}

	/**
	 * Log debugging statements.
	 *
	 * @param out String the text to be printed
	 * @param debugLevel int one of the various debug levels
	 * @see com.talrabex.insight.server.Debug
	 */
	public static void debugOut(String out, int debugLevel)
	{
		Debug.debugOut("CcLpsData: " + out, debugLevel);
	}

}
