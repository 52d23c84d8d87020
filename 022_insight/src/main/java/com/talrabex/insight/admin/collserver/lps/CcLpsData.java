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

public class CcLpsData extends EditableDataObject implements IndexedObject, DatabaseRecord
{
	// Instance variables.
	protected int lpsID;
	/**
	 * Keeps the ID the record was loaded with, so the database row can still be found after the
	 * user edits lpsID; delete and getRecord go by this value.
	 */
	protected int originalLpsID;
	protected String lpsName = "";

	protected CollectionServer collectionServer = null;

					//                                A reference to the edit component that will appear as the editor for this record's
					//                                contents.  This reference is initialized only when the edit component is requested,
					//                                and it is lost when the edit is canceled.
	protected CcLpsDataEditComponent editComponent = null;

	/**
	 * Creates a <code>CcLpsData</code> for an existing LPS record.
	 *
	 * @param sourceServer         The <code>CollectionServer</code> to which this ccLpsData belongs.
	 * @param inLpsID              The LPS ID.
	 * @param inLpsName            The LPS.
	 */
	public CcLpsData(CollectionServer sourceServer, int inLpsID, String inLpsName)
	{
		// Built from a database row, so the original ID starts equal to the current one; a null
		// name is stored as an empty string so later comparisons and display never see null.
		collectionServer = sourceServer;
		lpsID = inLpsID;
		originalLpsID = inLpsID;
		lpsName = ((inLpsName == null) ? "" : inLpsName);
	}

	/**
	 * Creates a new <code>CcLpsData</code> with the given LPS ID.
	 *
	 * @param sourceServer    The <code>CollectionServer</code> to which this ccLpsData belongs.
	 * @param newLpsID        The lps ID.
	 */
	public CcLpsData(CollectionServer sourceServer, int newLpsID)
	{
		// For a record not yet stored, originalLpsID keeps its default of 0 and lpsName stays
		// empty until the first save.
		collectionServer = sourceServer;
		lpsID = newLpsID;
	}

	/**
	 * A toString() for debug purposes
	 *
	 */
	public String toString()
	{
		// Returns the ID only, because the first table column holds the record object itself and
		// shows it through this string.
		return "" + getIndex();
	}

	public String getName()
	{
		return lpsName;
	}

	/**
	 * Returns the LPS ID.
	 *
	 * @return The lps ID.
	 */
	public int getIndex()
	{
		return lpsID;
	}

	/**
	 * Returns a JPanel for editing LPS information, inserts the existing information
	 * for editing, and gives focus to the LPS field.
	 *
	 * @return    CcLpsDataEditComponent with the LPS information for editing.
	 */
	public EditComponent getEditComponent()
	{
		// Builds a fresh editor on every call and keeps it, since save() reads the typed values
		// back from this same instance.
		editComponent = new CcLpsDataEditComponent();

		editComponent.getLpsIDField().setText("" + lpsID);
		editComponent.getLpsField().setText(lpsName);
		editComponent.getLpsField().selectAll();
		editComponent.getLpsField().requestFocus();

		// Make sure ID is unique
		CustomVerificationChecker uniqueIDChecker = new CustomVerificationChecker()
		{
			public boolean verify(String verificationString)
			{
				List list = collectionServer.getLpsData();
				// An empty or missing list means no ID can clash, so any entry passes.
				if(list != null && list.size() != 0)
				{
					for(int i = 0; i < list.size(); i++)
					{
						CcLpsData data = (CcLpsData)list.get(i);
						// If we are editing an existing LPS, skip the entry for
						// this LPS
						if(data.lpsID != lpsID && verificationString.equals(data.lpsID + ""))
						{
							return false;
						}
					}
				}
				return true;
			}

			public String getFailedMessage()
			{
				return "The entered LPS ID is already taken.";
			}
		};

		// This replaces the non-whitespace verifier the edit component set on the ID field, so
		// only uniqueness is checked for it.
		editComponent.getLpsIDField().setInputVerifier(
			new CustomJTextComponentVerifier(uniqueIDChecker, 1));

		return editComponent;
	}

	/**
	 * Called if user has accepted the changes made in the edit component.  This method is responsible
	 * for committing all appropriate changes, or canceling the edit if nothing changed.
	 */
	public void save()
	{
		debugOut("Save...", 3);

		// Cleared first so that hasChanged, which the calls below rely on, can set it when a field
		// differs; with no change the edit is cancelled instead of committed.
		requiresCommit = false;

		if(hasChanged(lpsName, editComponent.getLpsField().getText()))
		{
			lpsName  = editComponent.getLpsField().getText();
		}
		if(hasChanged((lpsID+""), (editComponent.getLpsIDField().getText())))
		{
			try
			{
				// Text that is not a whole number leaves lpsID unchanged without a message, though
				// hasChanged has already flagged the edit for commit.
				lpsID = Integer.parseInt(editComponent.getLpsIDField().getText());
			}
			catch(Exception e){}// ignore
		}

		// Set before commit or cancel so the server sees the record as completed either way.
		creationCompleted = true;

		if(requiresCommit)
		{
			collectionServer.commitDataObject(this);
		}
		else
		{
			collectionServer.cancelEdit(this);
		}


	}

	/**
	 * Called if user has rejected changes made in the <code>EditComponent</code>.
	 * This method is responsible for:
	 * <ul>
	 * <li> Disposing of the <code>EditComponent</code> reference
	 * <li> Notifying the server that the edit was canceled </ul>
	 */
	public void cancel()
	{
		debugOut("Cancel...", 3);

		editComponent = null;
		collectionServer.cancelEdit(this);
	}

	/**
	 * Returns the title for the edit window for a LPS record.
	 * @return        Title for the edit window.
	 */
	public String getEditWindowTitle()
	{
		return "Edit LPS Data";
	}

	/**
	 * Returns the icon for the edit window for a LPS record.
	 * @return        ImageIcon to use for the edit window.
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-user-groups-node-icon.gif");
	}

	/**
	 * Returns a unique string representation of the record.  This
	 * will be used by clients to determine whether two records are
	 * the same.
	 *
	 * @return String to uniquely ID the record
	 */
	public String getUniqueIdentifier()
	{
		return "" + lpsID;
	}

	/**
	 * Returns a unique string representation of the record, based on its
	 * original ID.
	 *
	 * @return String to uniquely ID the record
	 */
	public String getOriginalUniqueIdentifier()
	{
		return "" + originalLpsID;
	}

	/**
	 *  Checks if this ccLpsData is the same as <code>Object obj</code>.
	 *  (Ignores <code>editComponent</code> in the comparison.)
	 *
	 *  @param obj    Object to compare to.
	 *  @return       True if objects are "equal".
	 */
	public boolean equals(Object obj)
 	{
		if(obj instanceof CcLpsData)
		{
			CcLpsData data = (CcLpsData)obj;

			// Equality is by current ID alone; the name is ignored here but checked in
			// equalsRecord.
			return (	(lpsID == data.lpsID));
		}

		return super.equals(obj);
	}

	/**
	 * Checks if the given record has the same values in all its fields
	 * @param dr DatabaseRecord to compare to
	 * @return True if records are "equal"
	 */
	public boolean equalsRecord(DatabaseRecord dr)
	{
		if(dr instanceof CcLpsData)
		{
			CcLpsData data = (CcLpsData)dr;

  			return (
  					(lpsID == data.lpsID) &&
					stringsAreEqual(lpsName, data.lpsName));
		}
		return false;
	}

	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("CcLpsData: " + message, debugLevel);
	}
}
