package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.task.CcTaskItem;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;

import java.awt.Component;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * A class for configuring archive images created by the Luna Insight server
 * during media batch creation.<br>
 *
 */
public class CcBatchProfile extends EditableDataObject implements IndexedObject, DatabaseRecord
{
	/** The minimum number of resolutions required before allowing a media creation to run. */
	public static final int RESOLUTIONS_REQUIRED_TO_START = 1;

	/** The maximum number of resolutions. */
	public static final int MAXIMUM_RESOLUTIONS = CcBatchProfileResolution.PIXEL_SIZES.length;

	/** The default profile ID for the default SID profile(-1) */
	protected static final int DEFAULT_PROFILE_ID_SID		= -1;

	/** The default profile ID (-2) */
	protected static final int DEFAULT_PROFILE_ID_JP2		= -2;

	/** The default profile ID to use when displaying the default profile */
	protected static final int DEFAULT_PROFILE_ID_DEFAULT	= DEFAULT_PROFILE_ID_JP2;

	/** The name to use in the UI for the default SID profile */
	protected static final String DEFAULT_PROFILE_NAME_SID	= "Insight w/ SID";

	/** The name to use in the UI for the default JPEG2000 profile */
	protected static final String DEFAULT_PROFILE_NAME_JP2	= "Insight w/ JPEG2000";

	/** The default URL Prefix to use (blank). */
	protected static final String DEFAULT_URL_PREFIX			= "";

	/** The default URL Prefix to use for SID profiles (blank). */
	protected static final String DEFAULT_SID_URL_PREFIX		= "";

	/** The default value for preserving filenames (true). */
	protected static final boolean DEFAULT_PRESERVE_FILENAMES		= true;

	/** The default value for preserving directory structure (false). */
	protected static final boolean DEFAULT_PRESERVE_DIR_STRUCTURE	= false;

	/** The unique identifier of this Profile. */
	protected int profileID;

	/** Buffer of the Collection Server instance this Profile belongs to for database manipulations */
	protected CollectionServer collectionServer;

	/** The name of this profile */
	protected String profileName = "";

	/** The URL Prefix for this Profile */
	protected String urlPrefix = DEFAULT_URL_PREFIX;

	/** The URL Prefix for this SID Profile */
	protected String sidUrlPrefix = DEFAULT_SID_URL_PREFIX;

	/** Whether filenames from the source media items should be used when crating the archive media items */
	protected boolean preserveFilenames = DEFAULT_PRESERVE_FILENAMES;

	/** Whether directory structure from the source media should be preserved when creating the archive media items */
	protected boolean preserveDirStructure = DEFAULT_PRESERVE_DIR_STRUCTURE;

	/** A list of resolutions contained in this Profile */
	protected Vector resolutions = new Vector();

	/** For deep copies */
	protected Vector originalResolutions = new Vector();

	/** The edit component for this Profile */
	protected CcBatchProfileEditComponent editComponent = null;

	/** The task item for task tracking. */
	protected CcTaskItem taskItem;

	/**
	 * This is set only while a media batch editor is open on this profile; the combo box updates
	 * after save and delete are skipped when it is null.
	 */
	private CcMediaBatch currentReferencingBatch = null;

	/**
	 * Constructs a new Batch Profile from the Collection Server database.
	 *
	 * @param cs			The Collection Server instance this Profile belongs to for database manipulations
	 * @param profileID		The unique identifier for this Profile
	 * @param profileName	The name of this Profile
	 * @param urlPrefix		The URL Prefix this Profile
	 * @param sidUrlPrefix	The URL Prefix for SIDs this Profile
	 * @param preserveFilenames		Whether filenames should be preserved
	 * @param preserveDirStructure	Whether directory structure should be preserved
	 * @param resolutions	A list of resolutions for this profile.
	 */
	public CcBatchProfile(CollectionServer cs, int profileID, String profileName, String urlPrefix,
						  String sidUrlPrefix, boolean preserveFilenames, boolean preserveDirStructure,
						  Vector resolutions)
	{
		collectionServer = cs;
		this.profileID = profileID;
		this.profileName = profileName != null ? profileName : "";
		this.urlPrefix = urlPrefix != null ? urlPrefix : "";
		this.sidUrlPrefix = sidUrlPrefix != null ? sidUrlPrefix : "";
		this.preserveFilenames = preserveFilenames;
		this.preserveDirStructure = preserveDirStructure;
		// The given Vector is kept as-is, and originalResolutions receives independent copies so
		// that later edits can be detected.
		this.resolutions = resolutions != null ? resolutions : new Vector();
		// This deep copy is the baseline that save() compares against; sharing the same objects
		// would make edited resolutions always appear unchanged.
		this.originalResolutions = deepCopyResolutions(this.resolutions);
	}

	/**
	 * Constructs a new Profile from the Collection Server database.
	 *
	 * @param profileID	The unique identifier for this Profile
	 * @param cs		The Collection Server instance this Profile belongs to for database manipulations
	 */
	public CcBatchProfile(int profileID, CollectionServer cs)
	{
		// Fields not set here keep their declared defaults, which are an empty name, the default
		// prefixes and empty resolution lists.
		this.profileID = profileID;
		this.collectionServer = cs;
	}

	/**
	 * Returns a deep copy of a list of CcBatchProfileResolution objects.  Necessary because the edit components will be
	 * applied directly to the profile images.  Otherwise, the originalResolutions vector would end up with the same
	 * objects in it as the resolution vector, and we would no longer be able to check for equality.
	 *
	 * @param orig the original vector.
	 * @return the deep copy of the given original vector.
	 */
	protected Vector deepCopyResolutions(Vector orig)
	{
		// A null input gives a null copy, not an empty Vector; callers inside this class always
		// pass a non-null list.
		if (orig == null)
		{
			return null;
		}
		Vector theCopy = new Vector();
		for (int i = 0; i < orig.size(); i++)
		{
			theCopy.addElement(((CcBatchProfileResolution) orig.elementAt(i)).getCopy());
		}
		return theCopy;
	}

	/**
	 * Sets the name of this Profile to the given String.  This value does not correspond
	 * to the information in the database, and should therefore be saved to the database
	 * via the save() method in order to persist.
	 *
	 * @param theName the new value of this Profile's name.
	 */
	public void setProfileName(String theName)
	{
		this.profileName = theName != null ? theName : "";
	}

	/**
	 * Sets the URL prefix for this Profile to the given String.  This value does not correspond
	 * to the information in the database, and should therefore be saved to the database
	 * via the save() method in order to persist.
	 *
	 * @param theUrlPrefix the new value of this Profile's url prefix.
	 */
	public void setUrlPrefix(String theUrlPrefix)
	{
		this.urlPrefix = theUrlPrefix != null ? theUrlPrefix : "";
	}

	/**
	 * Sets the URL prefix for this SID Profile to the given String.  This value does not correspond
	 * to the information in the database, and should therefore be saved to the database
	 * via the save() method in order to persist.
	 *
	 * @param theSidUrlPrefix the new value of this SID Profile's url prefix.
	 */
	public void setSidUrlPrefix(String theSidUrlPrefix)
	{
		this.sidUrlPrefix = theSidUrlPrefix != null ? theSidUrlPrefix : "";
	}

	/**
	 * Sets whether filenames should be preserved.  This value does not correspond
	 * to the information in the database, and should therefore be saved to the database
	 * via the save() method in order to persist.
	 *
	 * @param theVal the new value of preserve filenames.
	 */
	public void setPreserveFilenames(boolean theVal)
	{
		this.preserveFilenames = theVal;
	}

	/**
	 * Sets whether directory structure should be preserved.  This value does not correspond
	 * to the information in the database, and should therefore be saved to the database
	 * via the save() method in order to persist.
	 *
	 * @param theVal the new value f preserve directory structure.
	 */
	public void setPreserveDirStructure(boolean theVal)
	{
		this.preserveDirStructure = theVal;
	}

	/**
	 * Sets the list of resolutions to the given vector.  This version doesn't assume
	 * that the given set to be set as resolutions have THIS object as their parent profile.
	 *
	 * @param theResolutions THe new value of this Profile's resolutions.
	 */
	public void setResolutions(Vector theResolutions)
	{
		setResolutions(theResolutions, false);
	}

	/**
	 * Sets the resolution list for this profile to the given set.
	 *
	 * @param theResolutions the new set of resolutions.
	 * @param fixParent whether we should also set this object as the given resolutions' parent profile.
	 */
	public void setResolutions(Vector theResolutions, boolean fixParent)
	{
		this.resolutions = theResolutions != null ? theResolutions : new Vector();
		if (fixParent)
		{
			for (int i = 0; i < resolutions.size(); i++)
			{
				((CcBatchProfileResolution) resolutions.elementAt(i)).setBatchProfileParent(this);
			}
		}
		// Resetting the baseline here means resolutions that were just assigned count as unchanged
		// until they are edited.
		this.originalResolutions = deepCopyResolutions(resolutions);
	}

	/**
	 * Returns the media batch that is currently being edited that references this
	 * media batch profile.  If the current batch isn't being edited (if, for example,
	 * this profile is being edited in a batch tab), this value is null.
	 *
	 * @return the current referencing batch, or null if it's not being edited.
	 */
	public CcMediaBatch getCurrentReferencingBatch(){return currentReferencingBatch;}

	/**
	 * Sets the current referencing batch to the given batch.
	 *
	 * @param theBatch the new current referencing batch.
	 */
	public void setCurrentReferencingBatch(CcMediaBatch theBatch){currentReferencingBatch = theBatch;}

	/**
	 * Returns the list of media batches that reference this profile.
	 *
	 * @return the list of media batches that reference this profile.
	 */
	protected List getReferencingMediaBatches()
	{
		return ((CollectionServerConnector) collectionServer.getServerConnector()).getMediaBatchesReferencingProfile(this);
	}

	/**
	 * Removes this profile from the database and closes its edit dialog.
	 */
	public void deleteProfile()
	{
		collectionServer.removeDataObject(this);

		updateProfileComboBoxesAfterDelete();
		cancelEditDialogExplicit();

	}

	/**
	 * Creates a new resolution and adds it to this profile's list.
	 */
	public CcBatchProfileResolution createNewResolution()
	{
		// The new resolution's index is its position at the end of the list, for example 2 when
		// two resolutions already exist.
		int index = resolutions != null ? resolutions.size() : 0;
		CcBatchProfileResolution newRes = new CcBatchProfileResolution(collectionServer, ImageFile.IMAGE_TYPE_JPEG, index);
		newRes.setBatchProfileParent(this);
		// newRes cannot be null at this point, and the contains check relies on
		// CcBatchProfileResolution.equals.
		if (newRes != null && !this.resolutions.contains(newRes))
		{
			resolutions.addElement(newRes);
		}
		return newRes;
	}

	/**
	 * Simply removes the last resolution from this profile's list and returns the removed resolution.
	 */
	public CcBatchProfileResolution getResolutionToRemove()
	{
		if (resolutions == null || resolutions.size() == 0)
		{
			return null;
		}
		// The last element is removed from the live list immediately, so the caller receives a
		// resolution that is already detached.
		return (CcBatchProfileResolution) resolutions.remove(resolutions.size() - 1);
	}

	/**
	* Concrete definition of method in IndexedObject interface.
	*/
	public String toString()
	{
		return getName();
	}

	/**
	 * Concrete definition of method in IndexedObject interface.
	 */
	public String getName()
	{
		return profileName;
	}

	/**
	 * Concrete definition of method in IndexedObject interface.
	 */
	public int getIndex()
	{
		return profileID;
	}

/***************************************************************************************/
/*																					   */
/*							EDIT DIALOG METHODS										   */
/*																					   */
/***************************************************************************************/

	/**
	 * Concrete definition of method in EditableDataObject interface.
	 */
	public EditComponent getEditComponent()
	{
		this.editComponent = new CcBatchProfileEditComponent(this);
		this.editComponent.getProfileNameField().setText(profileName);
		this.editComponent.getUrlPrefixField().setText(urlPrefix);
		this.editComponent.getSidUrlPrefixField().setText(sidUrlPrefix);
		this.editComponent.getPreserveFilenamesCheckBox().setSelected(preserveFilenames);
		this.editComponent.getPreserveDirectoriesCheckBox().setSelected(preserveDirStructure);

		// Each resolution's editor is added to the panel, but it is editable only for non-default
		// profiles.
		for (int i = 0; i < resolutions.size(); i++)
		{
			CcBatchProfileResolutionEditComponent comp = (CcBatchProfileResolutionEditComponent) ((CcBatchProfileResolution) resolutions.elementAt(i)).getEditComponent();
			if (comp != null)
			{
				this.editComponent.getImageTypesPanel().add(comp);
				comp.enableComponents(!isDefaultProfile());
			}
		}
		// If there are any batches in the database that use this profile,
		// then we can't allow deletion.
		List referencingMediaBatches = getReferencingMediaBatches();
		// Deletion is allowed only when no media batch references this profile and the profile is
		// not a default one.
		this.editComponent.getDeleteButton().setEnabled((referencingMediaBatches == null || referencingMediaBatches.size() == 0) && !isDefaultProfile());
		this.editComponent.getProfileNameField().setEnabled(!isDefaultProfile());
		this.editComponent.getUrlPrefixField().setEnabled(!isDefaultProfile());
		this.editComponent.getSidUrlPrefixField().setEnabled(!isDefaultProfile());
		this.editComponent.getPreserveFilenamesCheckBox().setEnabled(!isDefaultProfile());
		this.editComponent.getPreserveDirectoriesCheckBox().setEnabled(!isDefaultProfile());
		this.editComponent.getAddImageTypeButton().setEnabled(!isDefaultProfile());
		this.editComponent.getRemoveImageTypeButton().setEnabled(!isDefaultProfile());

		return this.editComponent;
	}

	/**
	 * Concrete definition of method in EditableDataObject interface.
	 */
	public void save()
	{
		debugOut("Save...", Debug.HIGH);
		// This is reset before the checks because each hasChanged call may set requiresCommit to
		// true; it decides below between committing and cancelling.
		requiresCommit = false;

		// Check the profile name
		if (hasChanged(profileName, editComponent.getProfileNameField().getText()))
		{
			profileName = editComponent.getProfileNameField().getText();
		}

		// Check the url prefix
		if (hasChanged(urlPrefix, editComponent.getUrlPrefixField().getText()))
		{
			urlPrefix = editComponent.getUrlPrefixField().getText();
		}

		// Check the SID url prefix
		if (hasChanged(sidUrlPrefix, editComponent.getSidUrlPrefixField().getText()))
		{
			sidUrlPrefix = editComponent.getSidUrlPrefixField().getText();
		}

		boolean preserveFilenameSettingChanged = editComponent.getPreserveFilenamesCheckBox().isSelected();
		if (hasChanged(preserveFilenames, preserveFilenameSettingChanged))
		{
			preserveFilenames = preserveFilenameSettingChanged;
		}

		boolean preserveDirSettingChanged = editComponent.getPreserveDirectoriesCheckBox().isSelected();
		if (hasChanged(preserveDirStructure, preserveDirSettingChanged))
		{
			preserveDirStructure = preserveDirSettingChanged;
		}

		// This calls updateFromEditComponent on the existing resolution objects, so they change
		// even if no commit follows; only originalResolutions keeps the earlier values.
		Vector updatedResolutions = getUpdatedResolutionsFromEditComponent();
		// This comparison also sets requiresCommit when the resolutions differ, which can trigger
		// the commit below.
		if (haveResolutionsChanged(originalResolutions, updatedResolutions))
		{
			resolutions = updatedResolutions;
		}

		creationCompleted = true;

		if (requiresCommit)
		{
			collectionServer.commitDataObject(this);
			originalResolutions = deepCopyResolutions(resolutions);

			// The combo boxes of the open batch editors are updated only after a commit, so an
			// unchanged save leaves them as they were.
			updateProfileComboBoxesAfterSave();
		}
		else
		{
			cancelEdit();
		}
	}

	/**
	 * Concrete definition of method in EditableDataObject interface.
	 */
	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);

		editComponent = null;

		cancelEdit();
	}

	/**
	 * Cancel pending edits and update the taskItem if necessary.
	 */
	private void cancelEdit()
	{
		collectionServer.cancelEdit(this);

		if (taskItem != null)
			taskItem.setTaskItemCancelled();
	}

	/**
	 * Cancels the edit dialog cached for this profile, if any, and then
	 * cancels the pending edits of this profile.
	 */
	protected void cancelEditDialogExplicit()
	{
		// A dialog cached under this profile's ID string is cancelled first; cancel() below then
		// drops the edit state even when no dialog exists.
		EditDialog myDialog = (EditDialog) collectionServer.getEditDialogCache(this).get(getUniqueIdentifier());
		if(myDialog != null)
		{
			myDialog.cancel();
		}
		cancel();
	}

	/**
	 * Concrete definition of method in EditableDataObject interface.
	 */
	public String getEditWindowTitle()
	{
		return "Image Creation Profile";
	}

	/**
	 * Concrete definition of method in EditableDataObject interface.
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
	}

	/**
	 * Unique identifier of this object based on its getIndex method
	 *
	 * @return A string representation of the object's index
	 */
	public String getUniqueIdentifier()
	{
		// Two profiles with the same ID share a key in the edit dialog cache.
		return "" + getIndex();
	}

	/**
	 * Determines whether this profile is the same as the given object.
	 *
	 * @param o the object to compare this profile to.
	 * @return true if the given object is also a profile and if its ID is the same as this one's; otherwise the result of the superclass comparison.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof CcBatchProfile)
		{
			CcBatchProfile mt = (CcBatchProfile) o;
			// Equality uses only profileID, so edited and unedited copies of the same profile are
			// equal; hashCode is not overridden to match.
			return profileID == mt.profileID;
		}
		return super.equals(o);
	}

	/**
	 * Updates the Media Batch Editor Profile combo boxes to match any changes.
	 */
	private void updateProfileComboBoxesAfterSave()
	{
		EditDialog ed = null;

		if (currentReferencingBatch != null)
		{
			// Failures in single dialogs, such as an edit component that is not a
			// CcMediaBatchEditComponent, are ignored so the remaining dialogs are still updated.
			Enumeration elements = collectionServer.getEditDialogCache(currentReferencingBatch).elements();

			while(elements.hasMoreElements())
			{
				try
				{
					ed = (EditDialog) elements.nextElement();
					((CcMediaBatchEditComponent) ed.getEditComponent()).addToProfileComboBox(this);
				}
				catch (Exception ex){}
			}
		}
	}

	/**
	 * Updates the Media Batch Editor Profile combo boxes when this profile
	 * was deleted.
	 */
	private void updateProfileComboBoxesAfterDelete()
	{
		EditDialog ed = null;

		if (currentReferencingBatch != null)
		{
			Enumeration elements = collectionServer.getEditDialogCache(currentReferencingBatch).elements();

			while(elements.hasMoreElements())
			{
				try
				{
					ed = (EditDialog) elements.nextElement();
					((CcMediaBatchEditComponent) ed.getEditComponent()).removeFromProfileComboBox(this);
				}
				catch (Exception ex){}
			}
		}
	}

	/**
	 * Determines whether this object is the same as the given one.
	 *
	 * @param theRecord the object to compare this object to.
	 * @return whether the given object is a profile and has the same ID as this one.
	 */
	public boolean equalsRecord(DatabaseRecord theRecord)
	{
		if (theRecord instanceof CcBatchProfile)
		{
			CcBatchProfile other = (CcBatchProfile) theRecord;
			return this.profileID == other.profileID;
		}
		return false;
	}

	/**
	 * Compares the original resolution vector to the updated vector.  If any of the resolutions are not present in both
	 * sets, then this method considers the resolution vectors to have changed.
	 *
	 * @param orig the original vector.
	 * @param updated the updated vector.
	 * @return whether the given original vector is different in any way from the given updated vector.
	 */
	public boolean haveResolutionsChanged(Vector orig, Vector updated)
	{
		boolean hasChanged = false;
		Vector origResolutions = orig;
		Vector updatedResolutions = updated;

		// A commit already required by field changes short-circuits the resolution check; a size
		// difference alone also counts as a change.
		if (requiresCommit || origResolutions.size() != updatedResolutions.size())
		{
			hasChanged = true;
		}
		else
		{
			for (int i = 0; i < updatedResolutions.size(); i++)
			{
				// Membership is tested with equals, so the order of resolutions does not matter,
				// and duplicate entries could hide a change.
				if (!origResolutions.contains((CcBatchProfileResolution) updatedResolutions.elementAt(i)))
				{
					hasChanged = true;
				}
			}
		}

		if (hasChanged)
		{
			requiresCommit = true;
		}
		return hasChanged;
	}

	/**
	 * Updates each resolution from its edit component and returns them in a new list.
	 *
	 * @return a list of resolutions based on the values in the edit component.
	 */
	protected Vector getUpdatedResolutionsFromEditComponent()
	{
		Vector updated = new Vector();
		for (int i = 0; i < resolutions.size(); i++)
		{
			CcBatchProfileResolution res = (CcBatchProfileResolution) resolutions.elementAt(i);
			res.updateFromEditComponent();
			updated.add(res);
		}
		return updated;
	}

	/**
	 * Whether this profile is ready to start - when it meets the minimum requirements.
	 */
	public boolean isReadyToStart()
	{
		// Names and URL prefixes made only of whitespace fail this check; the SID prefix is not
		// required.
		return profileName != null && !profileName.trim().equals("")
						&& urlPrefix != null && !urlPrefix.trim().equals("")
						&& resolutions != null && resolutions.size() >= RESOLUTIONS_REQUIRED_TO_START;
	}

	/**
	 * Returns the parent EditDialog that manages the edit window associated with the display of
	 * this profile's edit component.
	 *
	 * @return the parent EditDialog that manages this component.
	 */
	protected EditDialog getParentEditDialog()
	{
		if (editComponent == null)
		{
			return null;
		}

		Component parent = editComponent.getParent();
		// This walks up the Swing hierarchy to the nearest enclosing EditDialog, and gives null if
		// the component is not displayed in one.
		while (parent != null && !(parent instanceof EditDialog))
		{
			parent = parent.getParent();
		}

		return parent != null && (parent instanceof EditDialog) ? (EditDialog) parent : null;
	}

	/**
	 * Returns true if this is one of the default profiles
	 */
	public boolean isDefaultProfile()
	{
		return isDefaultProfile(profileID);
	}

	/**
	 * Returns true if the given profileID designates a default profile.
	 */
	public static boolean isDefaultProfile(int profID)
	{
		// Only the two negative IDs -1 and -2 count as default profiles, so stored profiles must
		// use other IDs.
		return profID == DEFAULT_PROFILE_ID_SID || profID == DEFAULT_PROFILE_ID_JP2;
	}

	/**
	 * A factory method to create default profiles.
	 */
	public static CcBatchProfile getDefaultProfile(CollectionServer cs, int profileID)
	{
		// Any ID other than -2, including IDs that are not defaults, produces the SID default
		// profile.
		if (profileID == DEFAULT_PROFILE_ID_JP2)
		{
			// If the JPEG2000 encoder is licensed, use the full list of resolutions
			if (InsightAdministrator.LICENSED_JP2K_ENCODER)
			{
				// Each resolution gets its position in the type array as its index, for example 0,
				// 1 and 2 for three types.
				Vector defaultResolutionTypesJp2 = new Vector(CcBatchProfileResolution.DEFAULT_RESOLUTION_TYPES_JP2.length);
				for (int i = 0; i < CcBatchProfileResolution.DEFAULT_RESOLUTION_TYPES_JP2.length; i++)
				{
					CcBatchProfileResolution currResolution = new CcBatchProfileResolution(cs, CcBatchProfileResolution.DEFAULT_RESOLUTION_TYPES_JP2[i], i);
					defaultResolutionTypesJp2.addElement(currResolution);
				}

				return new CcBatchProfile(cs, DEFAULT_PROFILE_ID_JP2, DEFAULT_PROFILE_NAME_JP2, DEFAULT_URL_PREFIX, DEFAULT_SID_URL_PREFIX,
						  			   	  DEFAULT_PRESERVE_FILENAMES, DEFAULT_PRESERVE_DIR_STRUCTURE, defaultResolutionTypesJp2);
			}
			// Otherwise use the unlicensed list of resolutions
			else
			{
				Vector defaultResolutionTypesJp2Unlicensed = new Vector(CcBatchProfileResolution.DEFAULT_RESOLUTION_TYPES_JP2_UNLICENSED.length);
				for (int i = 0; i < CcBatchProfileResolution.DEFAULT_RESOLUTION_TYPES_JP2_UNLICENSED.length; i++)
				{
					CcBatchProfileResolution currResolution = new CcBatchProfileResolution(cs, CcBatchProfileResolution.DEFAULT_RESOLUTION_TYPES_JP2_UNLICENSED[i], i);
					defaultResolutionTypesJp2Unlicensed.addElement(currResolution);
				}

				return new CcBatchProfile(cs, DEFAULT_PROFILE_ID_JP2, DEFAULT_PROFILE_NAME_JP2, DEFAULT_URL_PREFIX, DEFAULT_SID_URL_PREFIX,
						  			   	  DEFAULT_PRESERVE_FILENAMES, DEFAULT_PRESERVE_DIR_STRUCTURE, defaultResolutionTypesJp2Unlicensed);
			}
		}
		else
		{
			Vector defaultResolutionTypesSid = new Vector(CcBatchProfileResolution.DEFAULT_RESOLUTION_TYPES_SID.length);
			for (int i = 0; i < CcBatchProfileResolution.DEFAULT_RESOLUTION_TYPES_SID.length; i++)
			{
				CcBatchProfileResolution currResolution = new CcBatchProfileResolution(cs, CcBatchProfileResolution.DEFAULT_RESOLUTION_TYPES_SID[i], i);
				defaultResolutionTypesSid.addElement(currResolution);
			}

			return new CcBatchProfile(cs, DEFAULT_PROFILE_ID_SID, DEFAULT_PROFILE_NAME_SID, DEFAULT_URL_PREFIX, DEFAULT_SID_URL_PREFIX,
									  DEFAULT_PRESERVE_FILENAMES, DEFAULT_PRESERVE_DIR_STRUCTURE, defaultResolutionTypesSid);
		}
	}

	public static void debugOut(String msg)
	{
		// Messages logged without an explicit level go out at level 2.
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("CcBatchProfile: " + msg, level);
	}

}
