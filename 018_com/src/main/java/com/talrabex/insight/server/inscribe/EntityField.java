package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.util.IntegerRange;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.indexer.TrinityIndexerField;
import com.talrabex.insight.server.indexer.TrinityJoin;
import com.talrabex.insight.server.indexer.TrinityTable;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *  Entity field defnitions for use with the Inscribe API. These are differant
 *  from <code> Field </code> objects in that they conain various static metadata
 *  on the field that describes its behavior with in an Inscribe process. Contains
 *  entity type and field data.
 *  <p><b>Entity type data includes </b><ul>
 *      <li>Entity type id
 *      <li>Entity type object
 *  </ul>
 *  <p><b>Field data includes </b><ul>
 *      <li>Field id
 *      <li>Field object
 *      <li>Join id
 *      <li>Join object
 *      <li>Field table id
 *      <li>Field table object
 *      <li>Field value column name
 *      <li>Field pref column name
 *      <li>Field hierarchy id column name
 *      <li>Field hierarchy node id column name
 *      <li>Restriction level
 *      <li>Read only
 *      <li>Required
 *      <li>Integer range
 *      <li>Value lists allowed
 *      <li>Min approval to add vaue
 *      <li>Repeated values allowed
 *      <li>Always validate the entered values
 *      <li>Display in related entities
 *      <li>Max value length
 *  </ul>
 *
 */
public class EntityField implements Serializable
{
	/**
	 * Serialized forms depend on this value; changing it makes previously written EntityField
	 * streams unreadable.
	 */
	static final long serialVersionUID = 1505028925343967699L;
	protected int entityTypeID;
	protected EntityType entityType;
	protected int fieldID;
	protected Field field;
	/**
	 * Transient: the indexer field, join and field table objects are not serialized, so after
	 * deserialization they are null until set again; only their ids survive.
	 */
	protected transient TrinityIndexerField trinityField;

	protected int joinID;
	protected transient TrinityJoin join;

	protected int fieldTableID;
	protected transient TrinityTable fieldTable;

	/**
	 * The four column names are transient too, so a deserialized EntityField carries null column
	 * names, not the empty strings the two-argument constructor sets.
	 */
	protected transient String fieldValueColumnName;
	protected transient String prefValueColumnName;
	protected transient String srcHierarchyIDColumnName;
	protected transient String srcHierarchyNodeIDColumnName;

	/**
	 * Defaults: no restriction level (-1), not read only, not required, no integer range, no max
	 * length (-1).
	 */
	protected int restrictionLevel = -1;
	protected boolean isReadOnly = false;
	protected boolean isRequired = false;
	protected IntegerRange intRange = null;
	protected boolean valueListAllowed = false;
	protected int minApprovalToAddValue = 0;
	protected boolean repeatedValuesAllowed = false;
	protected boolean alwaysValidateNewValue = false;
	protected boolean displayInRelatedEntities = false;
	protected int maxValueLength = -1;  // -1 means no max length set


	//------------
	// Constructors
	//------------

	//--------------------
	/** Minimal "default" constructor. Creates an EntityField with entity type and
	 *  field data in which all other data is set to defaults: the join and field
	 *  table ids are -1 and the column names are empty.
	 *
	 * @param entityTypeID		The EntityType id for this field to be linked to.
	 * @param fieldID			The fields ID.
	 */
	public EntityField(int entityTypeID, int fieldID)
	{
		// Join and field table ids of -1 and empty column names mark a field with no table
		// binding; the object references stay null until their setters are called.
		this(entityTypeID, fieldID, -1, -1, "", "", "", "");
	}


	//--------------------
	/** Constructs an EntityField object from a group of params that descibe what
	 *  one could need to know about a field/entity to work with an Inscribe funciton.
	 *
	 * @param entityTypeID				EntityType id for this field to be linked to.
	 * @param fieldID					Fields ID.
	 * @param joinID					ID of places to join to this field table.
	 * @param fieldTableID				Field table id.
	 * @param fieldValueColumnName		Field column name that stores values.
	 * @param prefValueColumnName		Field column name that stores preferred values.
	 * @param srcHierarchyIDColumnName 	Field column that stores hierarchy ids
	 * @param srcHierarchyNodeIDColumnName
	 *										Field column that store hierarchy node id's
	 */
	public EntityField(int entityTypeID, int fieldID, int joinID, int fieldTableID, String fieldValueColumnName, String prefValueColumnName, String srcHierarchyIDColumnName, String srcHierarchyNodeIDColumnName)
	{
		this.entityTypeID = entityTypeID;
		this.fieldID = fieldID;
		this.joinID = joinID;
		this.fieldTableID = fieldTableID;
		this.fieldValueColumnName = fieldValueColumnName;
		this.prefValueColumnName = prefValueColumnName;
		this.srcHierarchyIDColumnName = srcHierarchyIDColumnName;
		this.srcHierarchyNodeIDColumnName = srcHierarchyNodeIDColumnName;
	}


	/*-----------------------------------------------------------------------------*\
	|* Setter methods                                                              *|
	\*-----------------------------------------------------------------------------*/

	//--------------------
	/** Sets the EntityTupe object for this EntityField.
	 *  @param entityType The EntityTupe who this field belongs to.
	 */
	public void setEntityType(EntityType entityType)
	{
	    this.entityType = entityType;
	}

	//--------------------
	/** Sets the field object for this field.
	 *  @param field For more info on fields see doc for <code> Field </code>.
	 */
	public void setField(Field field)
	{
	    this.field = field;
	}

	//--------------------
	/** Sets the Trinity Indexer Field object for this Entity Field.
	 *  @param trinityField The Trinity Indexer field for this field.
	 */
	public void setTrinityField(TrinityIndexerField trinityField)
	{
	    this.trinityField = trinityField;
	}

	//--------------------
	/** Sets the Join object for this field.
	 *  @param join For more info on joins see doc <code> Join </code>.
	 */
	public void setJoin(TrinityJoin join)
	{
	    this.join = join;
	}

	//--------------------
	/** Sets the FieldTable object for this field.
	 *  @param fieldTable For more info on field table see doc <code> Field </code>.
	 */
	public void setFieldTable(TrinityTable fieldTable)
	{
	    this.fieldTable = fieldTable;
	}

	//--------------------
	/** Sets the restriction level on this field.
	 *  @param restrictionLevel Level to restrict this field at.
	 */
	public void setRestrictionLevel(int restrictionLevel)
	{
	    this.restrictionLevel = restrictionLevel;
	}

	//--------------------
	/** Sets if this field is "read only".
	 *  @param isReadOnly <code> True </code> to set this as read only, <code> False </code> allows
	 *			  this field to be modifiable.
	 */
	public void setReadOnly(boolean isReadOnly)
	{
	    this.isReadOnly = isReadOnly;
	}

	//--------------------
	/** Sets this field as requied, meaning a field is a "Must have" for this entity type.
	 *  @param required <code> True </code> means must have, <code> False </code> otherwise.
	 */
	public void setRequired(boolean required)
	{
	    isRequired = required;
	}


	/** Sets the range that integer values of this field must be within.
	 *  @param intRange The range this integer value must be within, or null
	 *		   for no range check.
	 */
	public void setIntegerRange(IntegerRange intRange)
	{
	    this.intRange = intRange;
	}

	//--------------------
	/** Sets if this value has value lists allowed or not.
	 *  @param valueListAllowed <code> True </code> means value lists are allwed, <code>
	 *			  False </code> means value lists are not allowed.
	 */
	public void setValueListAllowed(boolean valueListAllowed)
	{
	    this.valueListAllowed = valueListAllowed;
	}

	//--------------------
	/** Minimum approval level required to add a value to this field.
	 *  @param minApprovalToAddValue Minimom approval level required to add a value.
	 */
	public void setMinApprovalToAddValue(int minApprovalToAddValue)
	{
	    this.minApprovalToAddValue = minApprovalToAddValue;
	}

	//--------------------
	/** Sets if this field allows for multiple repeating values or not.
	 *  @param repeatedValuesAllowed <code> True </code> means multiple values
	 *			  are allowed, <code> False </code> means only one will be
	 *			  used.
	 */
	public void setRepeatedValuesAllowed(boolean repeatedValuesAllowed)
	{
	    this.repeatedValuesAllowed = repeatedValuesAllowed;
	}


	/** Condition on if this field is to be displayed in related entities.
	 *  @param displayInRelatedEntities <code> True </code> if it s to be displayed
	 *			  in related entities, <code> False </code> if not.
	 */
	public void setDisplayInRelatedEntities(boolean displayInRelatedEntities)
	{
	    this.displayInRelatedEntities = displayInRelatedEntities;
	}


	/** Condition on if this field is to be always validated when a
	 *  value is entered for it.
	 *  @param alwaysValidateNewValue <code> True </code> if new values are to be
	 *			  always validated, <code> False </code> if not.
	 */
	public void setAlwaysValidateNewValue(boolean alwaysValidateNewValue)
	{
	    this.alwaysValidateNewValue = alwaysValidateNewValue;
	}


	/** Sets the max length this field may be if it is a text field. If the max
	 *  length is not set for this value, then this value is -1.
	 *  @param maxValueLength The max length this text field can have.
	 */
	public void setMaxValueLength(int maxValueLength)
	{
	    this.maxValueLength = maxValueLength;
	}


	/*-----------------------------------------------------------------------------*\
	|* Accessor methods                                                            *|
	\*-----------------------------------------------------------------------------*/

	//--------------------
	/** Gets the entity type ID of the table this field is part of.
	 *  @return Returns the entity type id this field blongs to.
	 */
	public int getEntityTypeID()
	{
		return entityTypeID;
	}

	//--------------------
	/** Gets the entity type for the table this field is part of.
	 *  @return Returns the entity type this field blongs to.
	 */
	public EntityType getEntityType()
	{
		return entityType;
	}

	//--------------------
	/** Gets the field ID for this field. This will be unique to the field.
	 *
	 * @return Returns the id of this field.
	 */
	public int getFieldID()
	{
		return fieldID;
	}

	//--------------------
	/** Gets the field object for this Entity field.
	 *  @return Returns the field this object belongs to.
	 */
	public Field getField()
	{
		return field;
	}

	//--------------------
	/** Gets the Trinity Indexer field object for this Entity field.
	 *  @return Returns the Trinity Indexer field of this object.
	 */
	public TrinityIndexerField getTrinityField()
	{
		return trinityField;
	}

	//--------------------
	/** Gets the join ID for this Field.
	 *  @return Returns the id of the join table to link to this field's table.
	 */
	public int getJoinID()
	{
		return joinID;
	}

	//--------------------
	/** Gets the join object for this Field.
	 *  @return Returns the join to link to this field's table.
	 */
	public TrinityJoin getJoin()
	{
		return join;
	}

	//--------------------
	/** Gets the field table ID for this Entity Field.
	 *  @return Returns the id of the field table for this field.
	 */
	public int getFieldTableID()
	{
		return fieldTableID;
	}

	//--------------------
	/** Gets the field table object for this Entity Field.
	 *  @return Returns the fields table object.
	 */
	public TrinityTable getFieldTable()
	{
		return fieldTable;
	}


	//--------------------
	/** Gets the field value column name for this field.
	 *  @return Returns the column name of a particular field.
	 */
	public String getFieldValueColumnName()
	{
		return fieldValueColumnName;
	}


	/** Gets the preferred value column name for this field.
	 *  @return Returns the column name of a particular field's preferd value column.
	 */
	public String getPrefValueColumnName()
	{
		return prefValueColumnName;
	}


	/** Gets the field source hierarchy ID column name for this field.
	 *  @return Returns the column name of a particular field's hierarchy id column.
	 */
	public String getSrcHierarchyIDColumnName()
	{
		return srcHierarchyIDColumnName;
	}


	/** Gets the field source hierarchy node ID column name for this field.
	 *  @return Returns the column name of a particular field's hierarchy node id column.
	 */
	public String getSrcHierarchyNodeIDColumnName()
	{
		return srcHierarchyNodeIDColumnName;
	}


	/** Gets the restriction level for this field.
	 *  @return Returns the restriction level set for this field.
	 */
	public int getRestrictionLevel()
	{
		return restrictionLevel;
	}

	//--------------------
	/** Returns if this field is aloud only read access or not.
	 *  @return Returns <code> True </code> if this is an read only field,
	 *		<code> False </code> if the field can be modified.
	 */
	public boolean isReadOnly()
	{
		return isReadOnly;
	}


	/** Returns if this field has to be filled.
	 *  @return Returns <code> True </code> if this is an required field,
	 *		<code> False </code> if this can be set to null.
	 */
	public boolean isRequired()
	{
		return isRequired;
	}


	/** Returns the integer range for this value if any.
	 *  @return Returns the integer range for this value if any.
	 */
	public IntegerRange getIntegerRange()
	{
		return intRange;
	}


	/** Returns if this field is allowed to have a value list.
	 *  @return Returns <code> True </code> if this field has value list allowed,
	 *		<code> False </code> otherwise.
	 */
	public boolean isValueListAllowed()
	{
		return valueListAllowed;
	}


	/** Gets the minimum approval level required to add a value to this field.
	 *  @return Returns the minimum approval level required to add a value.
	 */
	public int getMinApprovalToAddValue()
	{
		return minApprovalToAddValue;
	}


	/** Returns if this fields values set me have repeated values or not.
	 *  @return Returns <code> True </code> is this field can contain multiple
	 *			values, <code> False </code> if this value can have at most one value.
	 */
	public boolean areRepeatedValuesAllowed()
	{
		return repeatedValuesAllowed;
	}


	/** On if this field is to be always validated when a
	 *  value is entered for it.
	 *  @return Returns <code> True </code> if this field is to always
	 *			be validated when a new value for it is entered.
	 *			<code> False </code> if not to always validate if entered.
	 */
	public boolean isAlwaysValidateNewValue()
	{
		return alwaysValidateNewValue;
	}



	/** Determins if this field is to be displayed in related enties.
	 *  @return Returns <code> True </code> if this field should be displayed
	 *			in an entities related entities, <code> False </code> if not.
	 */
	public boolean isDisplayInRelatedEntities()
	{
		return displayInRelatedEntities;
	}

	//--------------------
	/** Gets the max length this field's value may be. The max length
	 *  only applies only when this value is a string.
	 *  @return Returns maximum size of this string, or -1 if not set.
	 */
	public int getMaxValueLength()
	{
		return maxValueLength;
	}


	/**
	 * Public and not transient, so callers may write these directly and the grouping table is
	 * serialized along with the rest of the object.
	 */
	public String groupingFieldName = null; // name of the field to store the value in in the current values table
	public TrinityTable groupingTable = null; // table to look into for grouping data.


	public String getGroupingFieldName()
	{
		return groupingFieldName;
	}

	public TrinityTable getGroupingTable()
	{
		return groupingTable;
	}


	public void setGroupingFieldName(String groupingFieldName)
	{
		this.groupingFieldName = groupingFieldName;
	}

	public void setGroupingTable(TrinityTable groupingTable)
	{
		this.groupingTable = groupingTable;
	}

	  //--------------------
    // Display order of the underlying field, or 0 if there is no field
    public int getDisplayOrder()
    {
        // A missing field sorts as display order 0, so in sortEntityFields it ties with fields
        // whose order is really 0 and falls back to the display name.
        return (getField() != null ? getField().getFieldDisplayOrder() : 0);
    }

    //--------------------
    // Display name of the underlying field, or "" if there is none
    public String getDisplayName()
    {
        // Never returns null, so the name comparison in sortEntityFields always receives two
        // non-null strings.
        return (getField() != null && getField().fieldDisplayName != null ? getField().fieldDisplayName : "");
    }


	/** Returns if the supplied interger value is within the range set for this field.
	 *  @param value The value to check.
	 *  @return Returns <code> True </code> if the supplied value is ok for this field
	 *		or no range is set, <code> False </code> otherwise.
	 */
	public boolean isIntegerInRange(int value)
	{
		// A null range means no constraint, so every value passes.
		if (intRange == null)
		    return true;

		return intRange.isWithinRange(value);
	}


	/** Returns if the supplied long value, cast to an int, is within the range set for this field.
	 *  @param value The value to check.
	 *  @return Returns <code> True </code> if the supplied value is ok for this field
	 *		or no range is set, <code> False </code> otherwise.
	 */
	public boolean isLongInRange(long value)
	{
		if (intRange == null)
		    return true;

		// The long is narrowed to an int before the check, which keeps only its low 32 bits; for
		// example 4294967297L becomes 1 and is tested as 1.
		return intRange.isWithinRange( (int) value);
	}


	/*-----------------------------------------------------------------------------*\
	|* Java methods                                                                *|
	\*-----------------------------------------------------------------------------*/

	public boolean equals(Object otherObj)
	{
		// Equality uses only the entity type id and field id; the Field object, table data and
		// flags are ignored.
		if (otherObj instanceof EntityField)
		{
			EntityField otherEF = (EntityField)otherObj;
			return (getEntityTypeID() == otherEF.getEntityTypeID()) &&
				(getFieldID() == otherEF.getFieldID());
		}
		else
		{
			return false;
		}
	}

	// hash code from the entity type id and field id, matching equals
	public int hashCode()
	{
		return 31 * getEntityTypeID() + getFieldID();
	}

	public String toString()
	{
		// Falls back to the default object text when no Field has been set, as after the
		// two-argument constructor alone.
		return (getField() != null ? getField().toString() : super.toString());
    }

    //--------------------
	// Static methods

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, final int level)
	{
		Debug.debugOut("EntityField: " + msg, level);
	}



	/**
	 * Converts an IEntityField from the Catalog API library template to an EntityField.
	 * @param entityType The EntityType who this field belongs to.
	 * @param iField The catalog template field to convert.
	 * @return The new EntityField.
	 */
	public static EntityField convertCatalogTemplateEntityField(EntityType entityType, IEntityField iField)
	{
		// The entity type id comes from the catalog field's parent, not from the entityType
		// argument, so the two are not checked against each other.
		EntityField entityField = new EntityField(iField.getParentEntityType().getID(), iField.getID());
		entityField.setEntityType(entityType);
		entityField.setField(new Field(iField.getID(), iField.getName(), iField.getFieldType()));
		// Sets the field id again on the new Field after construction, so the id is set even if
		// that constructor does not store it.
		entityField.getField().setFieldID(iField.getID());
		return entityField;
	}


	/**
	 * Sorts the specified list of EntityField objects by their display order
	 * property. If two or more fields have the same display order, then their
	 * display names will be compared instead (in an attempt to alphabetize the
	 * list).
	 * <p>
	 * If the specified list is null or has a size of 0, then the specified list
	 * will be left as is and no sorting will occur.
	 *
	 *
	 * @param   entityFields    The list of EntityField objects to sort. This
	 *      list is sorted "in place", ie. no new sorted list is created and returned.
	 */
	public static void sortEntityFields(List entityFields)
	{
		// Null or empty lists are left untouched, so callers may pass either without a check.
		if (InsightUtilities.isNonEmpty(entityFields))
		{
			Collections.sort(entityFields, new Comparator()
			{
				public int compare(Object entityFieldObj1, Object entityFieldObj2)
				{
					EntityField entityField1 = (EntityField)entityFieldObj1;
					EntityField entityField2 = (EntityField)entityFieldObj2;
					// Display orders are subtracted, so the result has the correct sign only while
					// the difference fits in an int; order 0 stands for a missing field.
					int entityFieldDisplayOrderDiff = entityField1.getDisplayOrder() - entityField2.getDisplayOrder();

					// if the objects have the same index, then I'll compare their
					// values as well, else the index difference is the comparison
					// accuracy I need.
					if (entityFieldDisplayOrderDiff == 0)
						entityFieldDisplayOrderDiff = (InsightUtilities.compareStrings(entityField1.getDisplayName(), entityField2.getDisplayName()));

					return entityFieldDisplayOrderDiff;
				}
			});
		}
	}



}
