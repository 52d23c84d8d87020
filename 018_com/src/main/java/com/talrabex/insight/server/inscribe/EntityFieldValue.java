package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 *  Wrapper object used by <code> Entity </code> to hold set
 *  of field values with in an entity. This is a sub part of
 *	entity used to support a one to many field values.
 *  <p><b>Field value data includes </b><ul>
 *      <li>Field id
 *      <li>Field data object
 *      <li>Field value(s)
 *  </ul>
 */
public class EntityFieldValue implements Serializable
{
	static final long serialVersionUID = -44466508083430420L;

	// the id of the field that this value(set) belongs to
	protected int fieldID = -1;

	// the field object for display and more detailed info about this field
	protected Field field = null;

	// the set of values for this field, this may be one to many;
	// null and blank values are never stored
	protected List values = new Vector(1);

	//------------
	// Constructors
	//------------

	public EntityFieldValue(int fieldID)
	{
		this(fieldID, null, null);
	}

	public EntityFieldValue(int fieldID, String value)
	{
		this(fieldID, null, value);
	}

	public EntityFieldValue(Field field, String value)
	{
	    this(field.fieldID, field, value);
	}

	public EntityFieldValue(int fieldID, Field field, String value)
	{
		this.field = field;
		this.fieldID = fieldID;

		// A null or blank value adds nothing, so the value list can start empty.
		addValue(value);
	}


	//------------

	public String addValue(String value)
	{
		if (value != null)
		{
			// Values are trimmed before the blank and duplicate checks, so " a " and "a" count as
			// the same value.
			value = value.trim();
		}

		// only store non-blank values that are not already present
		if ((value != null) && (value.length() > 0))
		{
			if (values == null)
				values = new Vector(1);
	
			if (!values.contains(value))
				values.add(value);
		}

		// Returns the trimmed value, or null for null input, whether or not it was stored.
		return value;
	}

	public boolean containsValue(String value)
	{
		if (value != null)
		{
			return values.contains(value);
		}
		else
		{
			return false;
		}
	}

	public void removeAllValues()
	{
		values.clear();
	}

	public boolean removeValue(String value)
	{
	    // Exact match only; the argument is not trimmed the way addValue trims.
	    return values.remove(value);
	}

	public boolean replaceValue(String old, String newValue)
	{
		// The replacement is neither trimmed nor checked against blanks or duplicates, so it can
		// break the rules addValue keeps.
		if (newValue == null)
			return false;

		int index = values.indexOf(old);
		if (index > -1)
		{
			values.set(index, newValue);
			return true;
		} else
		{
			return false;
		}
	}

	//------------

	public int getFieldID()
	{
		return fieldID;
	}

	public Field getField()
	{
		return field;
	}

	// Display order of the underlying field, or 0 if there is no field
    public int getDisplayOrder()
    {
        return (getField() != null ? getField().getFieldDisplayOrder() : 0);
    }

	public String getValue()
	{
		// Gives the first stored value, or null when none are stored.
		if ((values == null) || (values.size() == 0))
		{
			return null;
		}
		else
		{
			return (String)values.get(0);
		}
	}

	/** Returns all values for a field.
	 */
	public List getValues()
	{
		return values;
	}

	/** Sorts the stored values in their natural (String) order.
	 */
	public void sortValues()
	{
	    // Needs every element to be a String; it fails if the list is null.
	    Collections.sort(values);
	}

	/**
	 *  Sets the field object for this value set.
	 *  @param field The field these values belong to.
	 */
	public void setField(Field field)
	{
	    this.field = field;
	}

	//--------------------
	// Static methods

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, final int level)
	{
		Debug.debugOut("EntityFieldValue: " + msg, level);
	}


	 public static void sortEntityFieldValues(List entityFieldValues)
	 {
		 if (InsightUtilities.isNonEmpty(entityFieldValues))
		 {
				// do the sort
			 Collections.sort(entityFieldValues, new Comparator()
				{
					public int compare(Object entityFieldValue1Obj, Object entityFieldValue2Obj)
					{
						EntityFieldValue entityFieldValue1 = (EntityFieldValue)entityFieldValue1Obj;
						EntityFieldValue entityFieldValue2 = (EntityFieldValue)entityFieldValue2Obj;

						// Entries with a Field sort before those without; two entries without a
						// Field are ordered by field id.
						if ((entityFieldValue1.getField() == null) && (entityFieldValue2.getField() == null))
						{
							return (entityFieldValue1.getFieldID() - entityFieldValue2.getFieldID());
						}
						else if ((entityFieldValue1.getField() == null) || (entityFieldValue2.getField() == null))
						{
							return (entityFieldValue1.getField() != null) ? -1 : 1;
						}
						else
						{
							 int entityFieldDisplayOrderDiff = entityFieldValue1.getDisplayOrder() - entityFieldValue2.getDisplayOrder();

							// if the objects have the same index, then I'll compare their
							// values as well, else the index difference is the comparison
							// accuracy I need.
							if (entityFieldDisplayOrderDiff == 0)
								entityFieldDisplayOrderDiff = (InsightUtilities.compareStrings(entityFieldValue1.getField().getFieldDisplayName(), entityFieldValue2.getField().getFieldDisplayName()));
								return entityFieldDisplayOrderDiff;
						}

					}
				});

				// need to go sort all the interior values now
				for (int i = 0; (entityFieldValues != null) && (i < entityFieldValues.size()); i++)
					((EntityFieldValue)entityFieldValues.get(i)).sortValues();
		 }
	 }
}
