package com.talrabex.insight.admin.lunaserver.mediacollection;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

/**
 * Holds info, including user credentials data for a media collection and is responsible for maintaining database record.
 * <br><br>
 */
public class LunaServerCredentialCollectionMap
	extends EditableDataObject
	implements IndexedObject, DatabaseRecord, Comparable
{
	/**
	 * Identifies the map as "credentialId-collectionId"
	 */
	protected String mapId;
	protected LunaServer lunaServer;
	protected int credentialId = 0;
	protected String collectionId = "";
	protected int maxResolution = 0;
	protected int maxExportResolution = 0;
	protected boolean annotationEnabled = false;

	//shown in table
	protected String credentialName = "";
	protected String collectionName = "";


	protected LunaServerCredentialCollectionMapEditComponent editComponent = null;


	/**
	 * Main Constructor
	 */
	public LunaServerCredentialCollectionMap(LunaServer lunaServer, int credentialId, String collectionId, int maxResolution, int maxExportResolution, String credentialName, String collectionName, boolean annotationEnabled)
	{
		this.lunaServer = lunaServer;
		this.credentialId = credentialId;
		this.collectionId = collectionId;
		// The map id joins credential and collection ids with a hyphen, e.g. credential 7 and
		// collection "12" give "7-12"; equality, ordering and the table key all rely on it, so it
		// is not updated if the ids change.
		this.mapId = (credentialId + "-" + collectionId);
		this.maxResolution = maxResolution;
		this.maxExportResolution = maxExportResolution;
		this.credentialName = credentialName;
		this.collectionName = collectionName;
		this.annotationEnabled = annotationEnabled;
	}


	public LunaServer getLunaServer()
	{
	    return lunaServer;
	}


	public String toString()
	{
	    return getMapId();
	}


	public String getMapId()
	{
	    return mapId;
	}


	/**
	 * Method overrides method in EditableDataObject used to distinguish this object in
	 * the conflict window, etc.
	 *
	 * @return String a unique identifier for this map
	 */
	public String getUniqueIdentifier()
	{
	    return getMapId();
	}


	public int getIndex()
	{
	    // Returns -1 for every map, since maps are identified by their map id and not by an index.
	    return -1;
	}


	public String getCollectionId()
	{
		return collectionId;
	}


	/**
	 * Returns the edit component used in the EditWindow for this edit able data object.
	 * Does NOT do any commiting to the database.
	 *
	 * @return EditComponent Edit Component for this map.
	 */
	public EditComponent getEditComponent()
	{
		// A fresh edit component is built on every call and kept in the field, because save reads
		// its values back from it afterwards.
		editComponent = new LunaServerCredentialCollectionMapEditComponent();

	    editComponent.getMaxResolutionField().setText(Integer.toString(maxResolution));
	    editComponent.getMaxExportResolutionField().setText(Integer.toString(maxExportResolution));
	    // Selecting the text lets the user type over the current max resolution straight away.
	    editComponent.getMaxResolutionField().selectAll();
		editComponent.getAnnotationEnabledCheckBox().setSelected(annotationEnabled);

		return editComponent;
	}


	/**
	 * Save component contents within object
	 */
	public void save()
	{
		// Save must follow getEditComponent, since it reads from editComponent; the edit dialog
		// passes only whole numbers in the resolution fields through to Integer.parseInt.
		debugOut("Save...", Debug.HIGH);

		// reset the requires commit
		requiresCommit = false;


		// Check max resolution
		if (hasChanged(maxResolution, Integer.parseInt(editComponent.getMaxResolutionField().getText())))
		    maxResolution = Integer.parseInt(editComponent.getMaxResolutionField().getText());

		// Check max export resolution
		if (hasChanged(maxExportResolution, Integer.parseInt(editComponent.getMaxExportResolutionField().getText())))
		    maxExportResolution = Integer.parseInt(editComponent.getMaxExportResolutionField().getText());
			
		// Check annotation enabled bool
		if (hasChanged(annotationEnabled, editComponent.getAnnotationEnabledCheckBox().isSelected()))
		    annotationEnabled = editComponent.getAnnotationEnabledCheckBox().isSelected();

		// Commit or cancel changes
		creationCompleted = true;
		// hasChanged is expected to set requiresCommit, so the database is written only when at
		// least one value differs; otherwise the edit is cancelled.
		if (requiresCommit)
			lunaServer.commitDataObject(this);
		else
			lunaServer.cancelEdit(this);
	}


	/**
	 * Calls lunaServer.commitDataObject on itself.
	 */
	public void insert()
	{
		// Insert goes through the same commit path as an edited save.
		lunaServer.commitDataObject(this);
	}


	/**
	 * Cancel component contents within object.
	 */
	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);

		// Set edit component to null
		editComponent = null;

		// Cancel changes
		lunaServer.cancelEdit(this);
	}


	/**
	 * Returns the window title string.
	 * @return WindowTitle
	 */
	public String getEditWindowTitle()
	{
		return "Edit Credential Collection Map- " + credentialId + "-" + collectionId;
	}


	/**
	 * Returns the icon to be displayed in the title bar
	 * @return ImageIcon Icon to display in windows title bar
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/user-server-users-node-icon.gif");
	}



    /**
     * This method compares this CredentialCollectionMap with another
     */
    public boolean equals(Object object)
	{
        if (object instanceof LunaServerCredentialCollectionMap)
		{
           LunaServerCredentialCollectionMap other = (LunaServerCredentialCollectionMap)object;
		   // Equality rests on the map id alone, so two maps for the same credential and
		   // collection are equal even when their resolutions or annotation flag differ.
		   return mapId.compareTo(other.mapId) == 0;
	    }
        else
            return super.equals(object);
    }


	/**
	 * Determines whether a DatabaseRecord is an exact match with this DatabaseRecord
	 * @return boolean whether the records are equal or not
	 */
    public boolean equalsRecord(DatabaseRecord record)
	{
		if (record instanceof LunaServerCredentialCollectionMap) {
           LunaServerCredentialCollectionMap other = (LunaServerCredentialCollectionMap)record;
		   // Unlike equals, this compares the editable values too, so it tells whether a stored
		   // record still matches this one field for field.
		   return ((maxResolution == other.maxResolution) &&
		           (maxExportResolution == other.maxExportResolution) &&
			   stringsAreEqual(mapId, other.mapId) &&
		       (annotationEnabled == other.annotationEnabled));
		}
		else
			return false;
	}


	/**
	 * Used to out put debug
	 * @param text Output String
	 */
	public static void debugOut(String text)
	{
	   debugOut(text, Debug.MEDIUM);
	}


	/**
	 * Used to out put debug
	 * @param text Output String
	 * @param mode the debugmode to use
	 */
	public static void debugOut(String text, int mode)
	{
	  Debug.debugOut("LunaServerCredentialCollectionMap: " + text, mode);
	}


    /**
     * Required to implement Comparable interface
     */
    public int compareTo(Object obj)
	{
		LunaServerCredentialCollectionMap other = (LunaServerCredentialCollectionMap) obj;
		// Ordering compares map ids as strings, so "10-3" sorts before "2-3"; a non-map argument
		// throws ClassCastException.
		return mapId.compareTo(other.mapId);
	}
}
