package com.talrabex.insight.admin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * This class provides an abstract representation of an object that can be passed to an
 * EditDialog for changing eg. add/edit user's properties.
 */
public abstract class EditableDataObject
{	
	/** Used in the commit algorithms (indicates whether changes have occurred) */
	protected boolean requiresCommit = false;
	
	/** Whether or not the creation of this object has been completed. */
	protected boolean creationCompleted = false;

	/**
	 * This method returns the component with whose values should be changed.
	 * @return the EditComponent
	 */
	public abstract EditComponent getEditComponent();
	
	public abstract ImageIcon getEditWindowIcon();
	
	public abstract void save();
	
	public abstract void cancel();

	public abstract String getEditWindowTitle();

	/**
	 * @return the Label for the save button.
	 */
	public String getSaveButtonText() { return "Save"; }

	/**
	 * @return whether or not the save button should be displayed.
	 */
	public boolean getShowSaveButton() { return true; }

	/**
	 * @return the Label for the cancel button.
	 */
	public String getCancelButtonText() { return "Cancel"; }

	/**
	 * Returns a unique identifier for this InsightAdministrator object. By default returns "NONE".
	 */
	public String getUniqueIdentifier() { return "NONE"; }
	
	/**
	 * Returns the original unique identifier for this InsightAdministrator object. By default
	 * returns the same value as getUniqueIdentifier().
	 */
	public String getOriginalUniqueIdentifier() { return getUniqueIdentifier(); }

	/**
	 * Checks if the given value has changed from its original value. If it
	 * has, this object is marked as requiring a commit.
	 * @param newObj	the object to compare with the current value.
	 * @return true if the new value is different than the current one.
	 */
	public boolean hasChanged(Object curObj, Object newObj)
	{
		// Two nulls are equal. One null is different. Otherwise equals decides.
		boolean isDifferent = true;
		
		if (curObj == null && newObj == null)
			isDifferent = false;
		else if (curObj == null && newObj != null)
			isDifferent = true;
		else if (curObj != null && newObj == null)
			isDifferent = true;
		else if (curObj.equals(newObj))
			isDifferent = false;
		else
			isDifferent = true;
			
		// A change sets requiresCommit but nothing here clears it, so the flag stays set across
		// later calls.
		if (isDifferent) requiresCommit = true;
			
		return isDifferent;
	}

	/**
	 * Checks if the given value has changed from its original value; null and
	 * empty strings count as equal. If it has changed, this object is marked
	 * as requiring a commit.
	 * @param newObj	the object to compare with the current value.
	 * @return true if the new value is different than the current one.
	 */
	public boolean hasChanged(String curObj, String newObj)
	{
		boolean isDifferent = true;
		
		// Null and the empty string count as the same value, so clearing an unset field is not a
		// change.
		if ((curObj == null || curObj.length()==0) && (newObj == null || newObj.length() == 0))
			isDifferent = false;
		else if (curObj == null && newObj != null)
			isDifferent = true;
		else if (curObj != null && newObj == null)
			isDifferent = true;
		else if (curObj.equals(newObj))
			isDifferent = false;
		else
			isDifferent = true;
			
		if (isDifferent) requiresCommit = true;
			
		return isDifferent;
	}

	/**
	 * Checks if the given value has changed from its original value. If it
	 * has, this object is marked as requiring a commit.
	 * @param newObj	the object to compare with the current value.
	 * @return true if the new value is different than the current one.
	 */
	public boolean hasChanged(int curObj, int newObj)
	{
		boolean isDifferent = true;
			
			isDifferent = curObj == newObj ? false : true;
			
		if (isDifferent) requiresCommit = true;
			
		return isDifferent;
	}

	/**
	 * Checks if the given value has changed from its original value. If it
	 * has, this object is marked as requiring a commit.
	 * @param newObj	the object to compare with the current value.
	 * @return true if the new value is different than the current one.
	 */
	public boolean hasChanged(long curObj, long newObj)
	{
		boolean isDifferent = true;
			
			isDifferent = curObj == newObj ? false : true;
			
		if (isDifferent) requiresCommit = true;
			
		return isDifferent;
	}

	/**
	 * Checks if the given value has changed from its original value. If it
	 * has, this object is marked as requiring a commit.
	 * @param newObj	the object to compare with the current value.
	 * @return true if the new value is different than the current one.
	 */
	public boolean hasChanged(boolean curObj, boolean newObj)
	{
		boolean isDifferent = true;
			
			isDifferent = curObj == newObj ? false : true;
			
		if (isDifferent) requiresCommit = true;
			
		return isDifferent;
	}

	/**
	 * Checks if the given list has changed from its original value. If a commit
	 * is already required, the list counts as changed. If it has changed, this
	 * object is marked as requiring a commit.
	 * @param newObj	the object to compare with the current value.
	 * @return true if the new value is different than the current one.
	 */
	public boolean hasChanged(List curObj, List newObj)
	{
		List origList = curObj;
		List curList = newObj;
		boolean isDifferent = false;
		
		// check to see if an item was added or removed
		if (requiresCommit || origList.size() != curList.size())
			isDifferent = true;
		else
		{
			// check to see that all elements are identical
			for (int itemNum = 0; itemNum < curList.size() && !isDifferent; itemNum++)
			{
				Object curItem = curList.get(itemNum);
				if (!origList.contains(curItem))
					isDifferent = true;
			}	
		}

		if (isDifferent) requiresCommit = true;
		
		return isDifferent;
	}

	/**
	 * Checks if the given table has changed from its original value, comparing
	 * values only. If a commit is already required, the table counts as changed.
	 * If it has changed, this object is marked as requiring a commit.
	 * @param newObj	the object to compare with the current value.
	 * @return true if the new value is different than the current one.
	 */
	public boolean hasChanged(Hashtable curObj, Hashtable newObj)
	{
		Hashtable origTable = curObj;
		Hashtable curTable = newObj;
		boolean isDifferent = false;
		
		// check to see if an item was added or removed
		if (requiresCommit || origTable.size() != curTable.size())
			isDifferent = true;
		else
		{
			// check if all elements are the same
			// NOTE: if a real Hashtable comparison is necessary someday, they should
			// be used to check equal keys and/or equal values
			Enumeration tableElems = curTable.elements();
			
			while (tableElems.hasMoreElements() && !isDifferent)
			{
				Object curElem = tableElems.nextElement();
				
				if (!origTable.containsValue(curElem))
					isDifferent = true;
			}
		}
		if (isDifferent) requiresCommit = true;
		
		return isDifferent;
	}
	
	/**
	 * Compares the two specified Strings to see if both are the same. Null and
	 * empty strings are treated as equal; otherwise, if either string is null,
	 * this method will return false.
	 */
	public static boolean stringsAreEqual(String string1, String string2)
	{
		// Null and empty are equal here, consistent with hasChanged for strings.
		if ((string1 == null || string1.length() == 0) && (string2 == null || string2.length() == 0))
			return true;
		else if (string1 == null || string2 == null)
			return false;
		return string1.equals(string2);
	}
}
