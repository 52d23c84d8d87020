package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

/**
 * Object to hold the available inscribe approval levels
 */
public class CcMedeApprovalLevels
	extends EditableDataObject
	implements IndexedObject, DatabaseRecord
{
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 * Outputs the message to the debug log.
	 * @param message the String to output
	 * @param cutoff the gravity of the message (does not appear unless a global at least equal is set)
	 */
	public static void debugOut(String message, int cutoff)
	{
		Debug.debugOut("CcMedeApprovalLevels: " + message, cutoff);
	}

	protected CollectionServer collectionServer;

	/**
	 * Minus one marks a level as unset; the record handler writes no row for a level below zero.
	 */
	protected int invertedDataApprovalLevel = -1;
	protected int sourceDataApprovalLevel = -1;
	/**
	 * The original levels keep the values loaded from the database, so getRecord can find the
	 * stored row after the current levels are edited.
	 */
	protected int originalInvertedDataApprovalLevel = -1;
	protected int originalSourceDataApprovalLevel = -1;

	protected CcMedeApprovalLevelsEditComponent editComponent = null;

	/**
	 * Constructs a CcMedeApprovalLevels for the specified CollectionServer, with both levels unset (-1).
	 *
	 * @param collectionServer to construct for
	 */
	public CcMedeApprovalLevels(CollectionServer collectionServer)
	{
		this.collectionServer = collectionServer;
	}

	/**
	 * Constructs a CcMedeApprovalLevels for the specified CollectionServer.
	 *
	 * @param collectionServer to construct for
	 * @param invertedDataApprovalLevel the approvalLevel that commits to Inverted Data
	 * @param sourceDataApprovalLevel the approvalLevel that commits to Source Data
	 */
	public CcMedeApprovalLevels(CollectionServer collectionServer, int invertedDataApprovalLevel, int sourceDataApprovalLevel)
	{
		this.collectionServer = collectionServer;
		this.invertedDataApprovalLevel = invertedDataApprovalLevel;
		this.sourceDataApprovalLevel = sourceDataApprovalLevel;
		this.originalInvertedDataApprovalLevel = invertedDataApprovalLevel;
		this.originalSourceDataApprovalLevel = sourceDataApprovalLevel;
	}

	/**
	 * Returns the String representation of this object.
	 *
	 * @return the String representation of this object.
	 */
	public String toString()
	{
		return getName();
	}

	/**
	 * Returns the name of this object, built from the inverted data approval level.
	 *
	 * @return the name of this Approval Levels object
	 * @see com.talrabex.insight.admin.IndexedObject
	 */
	public String getName()
	{
		// The name holds only the inverted data level, with a trailing space; it is what the
		// table's first column shows.
		return invertedDataApprovalLevel + " ";
	}

	/**
	 * Approval levels have no index.
	 *
	 * @return -1
	 * @see com.talrabex.insight.admin.IndexedObject
	 */
	public int getIndex()
	{
		return -1;
	}

	/**
	 * Returns the InScribe Approval Level edit component.
	 *
	 * @return the EditComponent
	 * @see com.talrabex.insight.admin.DatabaseRecord
	 */
	public EditComponent getEditComponent()
	{
		// A new edit component is built on each call, and save reads from the latest one, so save
		// must only run after this method.
		editComponent = new CcMedeApprovalLevelsEditComponent();

		editComponent.getInvertedDataApprovalLevelField().setText(invertedDataApprovalLevel + "");
		editComponent.getSourceDataApprovalLevelField().setText(sourceDataApprovalLevel + "");
		editComponent.getInvertedDataApprovalLevelField().selectAll();
		editComponent.getInvertedDataApprovalLevelField().requestFocus();

		return editComponent;
	}

	/**
	 * Saves the approval levels.
	 *
	 * @see com.talrabex.insight.admin.DatabaseRecord
	 */
	public void save()
	{
		debugOut("Save...", 3);

		// Reset before the comparisons; hasChanged is expected to set it when a field differs.
		requiresCommit = false;

		// view the possible changes
		try {
			// Both sides are compared as text, so "5" and "05" count as a change and parse back to
			// 5.
			if (hasChanged(invertedDataApprovalLevel + "", editComponent.getInvertedDataApprovalLevelField().getText() + "")) {
				invertedDataApprovalLevel = Integer.parseInt(editComponent.getInvertedDataApprovalLevelField().getText());
			}
		}
		catch (Exception e) {
			// Any parse failure, such as an empty field, silently resets the level to unset rather
			// than keeping the old value.
			invertedDataApprovalLevel = -1;
		}

		try {
			if (hasChanged(sourceDataApprovalLevel + "", editComponent.getSourceDataApprovalLevelField().getText() + "")) {
				sourceDataApprovalLevel = Integer.parseInt(editComponent.getSourceDataApprovalLevelField().getText());
			}
		}
		catch (Exception e) {
			sourceDataApprovalLevel = -1;
		}

		// Set before commit or cancel so the server side treats the record as complete in either
		// case.
		creationCompleted = true;
		if(requiresCommit) {
			// any changes, do save
			collectionServer.commitDataObject(this);
		}
		else {
			// no change, do cancel
			collectionServer.cancelEdit(this);
		}
	}

	/**
	 * Cancels the changes.
	 *
	 * @see com.talrabex.insight.admin.DatabaseRecord
	 */
	public void cancel()
	{
		debugOut("Cancel...", 3);

		editComponent = null;
		collectionServer.cancelEdit(this);
	}

	/**
	 * The version of this method specifies the title of the editing window.
	 * @return the title of the editing window
	 *
	 * @see com.talrabex.insight.admin.EditableDataObject
	 */
	public String getEditWindowTitle()
	{
		return "Edit InScribe Approval Levels";
	}

	/**
	 * Returns an icon to display in the top right of the edit window.
	 * @return the edit windows icon as an image
	 *
	 * @see com.talrabex.insight.admin.EditableDataObject
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
	}

	/**
	 * Returns the unique id of this Approval level for display
	 * @return String id
	 */
	public String getUniqueIdentifier()
	{
		return "approval-levels";
	}

	/**
	 * Returns the orginal unique id of this Apporval level for display
	 * @return String orginal id
	 */
	public String getOriginalUniqueIdentifier()
	{
		return "approval-levels";
	}

	/**
	 * Only the two current levels are compared; the originals and the server are ignored, and
	 * hashCode is not overridden to match.
	 */
	public boolean equals(Object compObject)
	{
		if(compObject instanceof CcMedeApprovalLevels) {
			CcMedeApprovalLevels otherLevels = (CcMedeApprovalLevels)compObject;

			return invertedDataApprovalLevel == otherLevels.invertedDataApprovalLevel &&
					sourceDataApprovalLevel == otherLevels.sourceDataApprovalLevel;
		}
		else {
			return super.equals(compObject);
		}
	}

	/**
	 * Tests that the values of two approval levels objects are the same.
	 * @param compRecord the other CcMedeApprovalLevels
	 * @return if they are the same
	 */
	public boolean equalsRecord(DatabaseRecord compRecord)
	{
		if(compRecord instanceof CcMedeApprovalLevels) {
			CcMedeApprovalLevels otherLevels = (CcMedeApprovalLevels)compRecord;

			return invertedDataApprovalLevel == otherLevels.invertedDataApprovalLevel &&
					sourceDataApprovalLevel == otherLevels.sourceDataApprovalLevel;
		}

		return false;
	}
}
