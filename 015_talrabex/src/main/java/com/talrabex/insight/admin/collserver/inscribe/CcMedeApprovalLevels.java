package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

/**
 * This class represents the values in a CcMedeApprovalLevels record in the database.
 * <p>
 * An object in this class "knows":
 * <ul>
 * <li> The collection with which it is associated
 * <li> Its unique collection identifier
 * <li> The approval level of committed source data
 * <li> The approval level of committed inverted data
 * </ul>
 * In addition, this class can return its EditComponent.
 */
public class CcMedeApprovalLevels
	extends EditableDataObject
	implements IndexedObject, DatabaseRecord
{

	protected Integer uniqueCollectionID;
	protected Collection collection;

	/**
	 * -1 means no level is set. The record handler writes a row only for a level above -1, and
	 * save() also falls back to -1 when parsing fails.
	 */
	protected int invertedDataApprovalLevel = -1;
	protected int sourceDataApprovalLevel = -1;
	/**
	 * The record handler's getRecord uses these to find the stored row. Both start at -1.
	 */
	protected int originalInvertedDataApprovalLevel = -1;
	protected int originalSourceDataApprovalLevel = -1;

	protected CcMedeApprovalLevelsEditComponent editComponent = null;



	/**
	 * This is the constructor.
	 *
	 * @param uniqueCollectionID The unique identifier of this object.
	 * @param collection The collection with which this object is associated.
	**/
	public CcMedeApprovalLevels(Integer uniqueCollectionID, Collection collection)
	{
		this.uniqueCollectionID = uniqueCollectionID;
		this.collection = collection;
	}

	/**
	 * This method returns the unique identifier of the collection with which this object is associated.
	 *
	 * @return The collection unique identifier.
	**/
	public Integer getUniqueCollectionID()
	{
		return (uniqueCollectionID);
	}

	/**
	 * This method returns the collection with which this object is associated.
	 *
	 * @return The collection.
	**/
	public Collection getCollection()
	{
		return (collection);
	}

	public String toString()
	{
		return (getName());
	}

	/**
	* This method is implemented mandatorily by all kinds of DataObjects and returns a String which is the
	* name of that object.
	*
	* @return This approval levels object's name; in this case, the invertedDataApprovalLevel.
	**/
	public String getName()
	{
		// The name is the inverted level plus a space; for example, level 3 gives "3 ". The node's
		// table shows this value through toString in its first column.
		return (invertedDataApprovalLevel + " ");
	}

	/**
	 * In case we are in a list. Not currently used.
	**/
	public int getIndex()
	{
		return (-1);
	}

	/**
	 * This method returns the edit component for this object.
	 *
	 * @return The CcMedeApprovalLevelsEditComponent that represents this object in an edit window.
	**/
	public EditComponent getEditComponent()
	{
		// Each call builds a new component filled from the current levels. save() reads from
		// whichever component was built most recently.
		editComponent = new CcMedeApprovalLevelsEditComponent();
		editComponent.getInvertedDataApprovalLevelField().setText(invertedDataApprovalLevel + "");
		editComponent.getSourceDataApprovalLevelField().setText(sourceDataApprovalLevel + "");
		editComponent.getInvertedDataApprovalLevelField().selectAll();
		editComponent.getInvertedDataApprovalLevelField().requestFocus();

		return (editComponent);
	}

	/**
	* This method records any changes in the inverted data approval level or the source data approval level value in the object; it
	* also determines if a commit is required.
	**/
	public void save()
	{
		debugOut("Save...", Debug.HIGH);

		// reset commit changes indicator
		requiresCommit = false;


		// read data from each field into the object's local variable
		try
		{
			if (hasChanged(invertedDataApprovalLevel + "", editComponent.getInvertedDataApprovalLevelField().getText() + ""))
			{
				invertedDataApprovalLevel = Integer.parseInt(editComponent.getInvertedDataApprovalLevelField().getText());
			}
		}
		catch (Exception ex)
		{
			// Any text that does not parse, including an empty field, sets the level to -1, so
			// blanking the field clears the level. Text is parsed only when hasChanged reports a
			// difference.
			invertedDataApprovalLevel = -1;
		}

		try
		{
			if (hasChanged(sourceDataApprovalLevel + "", editComponent.getSourceDataApprovalLevelField().getText() + ""))
			{
				sourceDataApprovalLevel = Integer.parseInt(editComponent.getSourceDataApprovalLevelField().getText());
			}
		}
		catch (Exception ex)
		{
			sourceDataApprovalLevel = -1;
		}

		// update the creation status of this instance
		creationCompleted = true;

		// The object is committed only if a field changed. Otherwise the edit is cancelled with
		// the server, as cancel() does.
		if (requiresCommit)
		{
			collection.getServer().commitDataObject(this);
		}
		else
		{
			collection.getServer().cancelEdit(this);
		}
	}

	/**
	* This method is implemented mandatorily by all kinds of DataObjects and is activated when the user presses
	* the &quot;Cancel&quot; button in the CcMedeApprovalLevelsEditWindow.
	**/
	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);

		// After this, save() has no component to read, so a new getEditComponent() call must come
		// before the next save().
		editComponent = null;

		collection.getServer().cancelEdit(this);
	}

	/**
	* mandatory fields in abstract EditableDataObject
	* returns the title of the edit window
	*
	* @return The title of the edit window.
	*/
	public String getEditWindowTitle()
	{
		return ("Edit Inscribe Approval Levels");
	}

	/**
	* returns the icon of the edit window
	*
	* @return The edit window icon.
	**/
	public ImageIcon getEditWindowIcon()
	{
		return (IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif"));
	}

	/**
	 * This method returns the unique identifier for this object so that it may be accessed to, say,
	 * carry out a commit. It will always return &quot;approval-levels&quot;.
	 *
	 * @return The unique identifier of this object; in this case, &quot;approval-levels&quot;.
	**/
	public String getUniqueIdentifier()
	{
		// The identifier does not include the collection ID, so it is the same for every
		// collection.
		return ("approval-levels");
	}

	/**
	 * This method returns the original unique identifier for this object so that it may be accessed
	 * when, say, carrying out operations involving a record previously retrieved from the database.
	 * It will always return  &quot;approval-levels&quot;.
	 *
	 * @return The original unique identifier of this object; in this case, &quot;approval-levels&quot;.
	**/
	public String getOriginalUniqueIdentifier()
	{
		return ("approval-levels");
	}

	/**
	* Compares the approval levels of this object with those of another CcMedeApprovalLevels.
	*
	* @param o The object to be compared to this object for equality.
	* @return True if the two objects are equal; false if not.
	**/
	public boolean equals (Object o)
	{
		if (o instanceof CcMedeApprovalLevels)
		{
			CcMedeApprovalLevels compareTo = (CcMedeApprovalLevels)o;

			// look at the appropriate fields
			return ((this.invertedDataApprovalLevel == compareTo.invertedDataApprovalLevel) &&
					(this.sourceDataApprovalLevel == compareTo.sourceDataApprovalLevel));
		}
		else
		{
			return (super.equals(o));
		}
	}

	/*
	* Compares the approval levels in this CcMedeApprovalLevels to those of the matched CcMedeApprovalLevels.
	*
	* @return True if all of the fields match and false otherwise.
	*/
	public boolean equalsRecord (DatabaseRecord record)
	{
		if (record instanceof CcMedeApprovalLevels)
		{
			CcMedeApprovalLevels compareTo = (CcMedeApprovalLevels)record;

			// look at the appropriate fields
			return ((this.invertedDataApprovalLevel == compareTo.invertedDataApprovalLevel) &&
					(this.sourceDataApprovalLevel == compareTo.sourceDataApprovalLevel));
		}
		else
		{
			// Unlike equals, a record of any other type never matches; it is not passed on to
			// super.
			return (false);
		}
	}

	/**
	* This method outputs debug information to the log for the object. Each level is prepended with a
	* predefined string for easy debugging.
	*
	* @param message The debug information to be displayed in the log.
	**/
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	* This method outputs debug information to the log for the object. Each level is prepended with a
	* predefined string for easy debugging.
	*
	* @param message The debug information to be displayed in the log.
	* @param level The level which the message will be output.
	**/
	public static void debugOut(String message, int level)
	{
		Debug.debugOut(("CcMedeApprovalLevels: " + message), level);
	}
}
