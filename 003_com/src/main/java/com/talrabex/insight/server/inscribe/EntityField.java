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
 * An EntityField is used to hold information about a field of an EntityType.  This information is useful to Inscribe so it
 * can represent the field in the Inscribe user interface, and to check various aspects of the field when updates are done.
 */
public class EntityField implements Serializable {

	/** The serial version UID for this class */
	static final long serialVersionUID = 1505028925343967699L;

	/** The database ID of the parent entity type for this field */
	protected int entityTypeID;

	/** The parent entity type for this field */
	protected EntityType entityType;

	/** The database ID of this field */
	protected int fieldID;

	/** The field object that contains the description this field */
	protected Field field;

	/** The TrinityIndexerField that refers to this field in the Trinity editing catalog */
	protected transient TrinityIndexerField trinityField;

	/** The database ID of the join that links this field with the main edit table of this field's parent entity type */
	protected int joinID;

	/** The TrinityJoin that links this field with the main edit table of this field's parent entity type */
	protected transient TrinityJoin join;

	/** The database ID of the table that holds the actual values of this field */
	protected int fieldTableID;

	/** The TrinityTable that holds the actual values of this field */
	protected transient TrinityTable fieldTable;

	/** The column name in the field table of the column that holds the value for this field */
	protected transient String fieldValueColumnName;

	/**
	 * The column name in the field table of the column that holds the "preferred" state of the value for this field (y or n)
	 */
	protected transient String prefValueColumnName;

	/** The column name in the field table of the column that holds the hierarchy ID of the hierarchy the field uses */
	protected transient String srcHierarchyIDColumnName;

	/**
	 * The column name in the field table of the column that holds the hierarchy node ID of the hierarchy node the field uses
	 */
	protected transient String srcHierarchyNodeIDColumnName;

	/** The name of the field used to group multiple values of this field. */
	public String groupingFieldName = null;

	/** The table used to group multiple values of this field. */
	public TrinityTable groupingTable = null;

	/** Prints a message to the debug log at debug level 2 */
	public static void debugOut(String message) {
		debugOut(message, 2);
	}

	/**
	 * Prints a message to the debug log at a given debug level.
	 *
	 * @param  message The message to print
	 * @param  debugLevel The debugging level that the message will print at
	 */
	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("EntityField: " + message, debugLevel);
	}

	/**
	 * Converts an IEntityField to an EntityField.
	 */
	public static EntityField convertCatalogTemplateEntityField(EntityType type, IEntityField catalogField) {
		// The field is keyed by the catalog field's parent type ID, not by the ID of the type
		// passed in; join, table and column values keep the short constructor's defaults of -1 and
		// empty strings.
		EntityField rc = new EntityField(catalogField.getParentEntityType().getID(), catalogField.getID());

		// The parent type is stored as given, so it may differ from the catalog field's parent
		// type.
		rc.setEntityType(type);
		// The Field is built from the catalog field's ID, name and type only, so its display order
		// and display name stay whatever Field sets by default.
		rc.setField(new Field(catalogField.getID(), catalogField.getName(), catalogField.getFieldType()));
		// The ID is set again through the setter after construction, so the Field carries the
		// catalog ID whatever its constructor does with the first argument.
		rc.getField().setFieldID(catalogField.getID());
		return rc;
	}

	/** Sorts a list of EntityFields by their display order, then by display name */
	public static void sortEntityFields(List eFields) {
		// A null or empty list is left as it is, with no sort attempted.
		if (InsightUtilities.isNonEmpty(eFields)) {
			Comparator eFieldComparator = new Comparator() {
				public int compare(Object o1, Object o2) {
					EntityField field1 = (EntityField) o1;
					EntityField field2 = (EntityField) o2;

					// Equal display orders fall back to display name, and a field with no Field
					// object sorts as order 0 with name "".
					if (field1.getDisplayOrder() == field2.getDisplayOrder()) {
						return InsightUtilities.compareStrings(field1.getDisplayName(), field2.getDisplayName());
					} else {
						// Subtraction gives the sign of the order difference; for example order 3
						// against order 5 gives -2, so order 3 comes first.
						return field1.getDisplayOrder() - field2.getDisplayOrder();
					}
				}
			};

			// Collections.sort is stable, so fields with equal order and equal name keep their
			// list order.
			Collections.sort(eFields, eFieldComparator);
		}
	}

	/** Flags that this field is readOnly. (default is false). */
	protected boolean isReadOnly = false;

	/** Holds that restriction level for this field. (default is -1) */
	protected int restrictionLevel = -1;

	/** Flags that this field is required. (default is false). */
	protected boolean isRequired = false;

	/** Holds the integer range of this field, if this field is of the type integer. (default is null). */
	protected IntegerRange intRange = null;

	/** Flags that a value list is allowed for this field. (default is false). */
	protected boolean valueListAllowed = false;

	/** Hold the min approval level required for this field. (default is 0). */
	protected int minApprovalToAddValue = 0;

	/** Flags that repeated values are allowed for this field. (default is false). */
	protected boolean repeatedValuesAllowed = false;

	/** Flags whether or not to always validate a new value. (default is false). */
	protected boolean alwaysValidateNewValue = false;

	/** Flags whether or not to display in related entities. (default is false). */
	protected boolean displayInRelatedEntities = false;

	/** The maximum length for a value of this field. (default is -1). */
	protected int maxValueLength = -1;

	/** Creates a new EntityField object that contains the relevant data passed to it. */
	public EntityField(int entityTypeID, int fieldID) {
		// The join and field table IDs default to -1 and every column name to an empty string
		// until the full constructor is used.
		this(entityTypeID, fieldID, -1, -1, "", "", "", "");
	}

	/**
	 * Creates a new EntityField object with values passed in by other objects.
	 *
	 * @param entityTypeID The ID of the parent entity type
	 * @param fieldID The database ID of this field
	 * @param joinID The database ID of the join that connects this field with the main edit table of its parent entity type
	 * @param fieldTableID The database ID of the table that contains the actual values for this field
	 * @param fieldValueColumnName The column name that contains the value for this field
	 * @param prefValueColumnName The column name that contains whether this value is marked as "preferred" (y or n)
	 * @param hierarchyIDColumnName The column name that contains the hierarchy ID used by this field
	 * @param hierarchyNodeIDColumnName The column name that contains  the hierarchy node ID used by this field
	 */
	public EntityField(
		int entityTypeID,
		int fieldID,
		int joinID,
		int fieldTableID,
		String fieldValueColumnName,
		String prefValueColumnName,
		String hierarchyIDColumnName,
		String hierarchyNodeIDColumnName) {

		// Only IDs and column names are set here; the parent type, Field object and Trinity
		// objects stay null until their setters are called.
		this.entityTypeID = entityTypeID;
		this.fieldID = fieldID;
		this.joinID = joinID;
		this.fieldTableID = fieldTableID;
		this.fieldValueColumnName = fieldValueColumnName;
		this.prefValueColumnName = prefValueColumnName;
		this.srcHierarchyIDColumnName = hierarchyIDColumnName;
		this.srcHierarchyNodeIDColumnName = hierarchyNodeIDColumnName;
	}

	/**
	 * Sets the parent EntityType of this field.
	 *
	 * @param eType The EntityType that is the parent
	 */
	public void setEntityType(EntityType eType) {
		entityType = eType;
	}

	/**
	 * Sets the Field object that holds information for this EntityField
	 *
	 * @param field The field object to set
	 */
	public void setField(Field field) {
		this.field = field;
	}

	/**
	 * Sets the TrinityIndexerField that this object represents in Trinity
	 *
	 * @param field The indexer field object to set
	 */
	public void setTrinityField(TrinityIndexerField field) {
		trinityField = field;
	}

	/**
	 * Sets the TrinityJoin that links this field's field table to the main edit table of its entity type
	 *
	 * @param join The join to set
	 */
	public void setJoin(TrinityJoin join) {
		this.join = join;
	}

	/**
	 * Sets the TrinityTable of this field's field table
	 *
	 * @param table The field table to set
	 */
	public void setFieldTable(TrinityTable table) {
		fieldTable = table;
	}

	/**
	 * Sets the field's restriction level
	 *
	 * @param level The restriction level
	 */
	public void setRestrictionLevel(int level) {
		this.restrictionLevel = level;
	}

	/**
	 * Sets whether or not this field is read only.
	 *
	 * @param readOnly Whether or not this field is readOnly
	 */
	public void setReadOnly(boolean readOnly) {
		isReadOnly = readOnly;
	}

	/**
	 * Sets whether or not this field is required.
	 *
	 * @param required Whether or not this field is required
	 */
	public void setRequired(boolean required) {
		this.isRequired = required;
	}

	/**
	 * Sets the IntegerRange that this field falls in. This stores the min and max value for fields of type integer, and is
	 * usually null for fields of other types.
	 *
	 * @param intRange The IntegerRange object for this field
	 */
	public void setIntegerRange(IntegerRange intRange) {
		this.intRange = intRange;
	}

	/**
	 * Sets whether value lists are allowed for this field. If so, the field may have multiple values associated with it.
	 *
	 * @param allowed Whether or not value lists are allowed for this field
	 */
	public void setValueListAllowed(boolean allowed) {
		valueListAllowed = allowed;
	}

	/**
	 * Sets the min approval level required to add a value to this field.
	 *
	 * @param level The min approval level required to add a value
	 */
	public void setMinApprovalToAddValue(int level) {
		minApprovalToAddValue = level;
	}

	/**
	 * Sets whether this field allows repeated values for a same resource.
	 *
	 * @param allowed Whether or not repeated values are allowed
	 */
	public void setRepeatedValuesAllowed(boolean allowed) {
		repeatedValuesAllowed = allowed;
	}

	/**
	 * Sets whether this field should be displayed in related entities.
	 *
	 * @param display Whether or not to display this field in related entities
	 */
	public void setDisplayInRelatedEntities(boolean display) {
		displayInRelatedEntities = display;
	}

	/**
	 * Sets whether to always validate the new value for this field.
	 *
	 * @param always Whether to always validate the new value for this field
	 */
	public void setAlwaysValidateNewValue(boolean always) {
		alwaysValidateNewValue = always;
	}

	/**
	 * Sets the maximum length of values of this field.
	 *
	 * @param length The maximum length of values of this field
	 */
	public void setMaxValueLength(int length) {
		maxValueLength = length;
	}

	/**
	 * Returns the database ID of this field's parent entity type
	 *
	 * @return The database ID of this field's parent entity type
	 */
	public int getEntityTypeID() {
		return entityTypeID;
	}

	/**
	 * Returns this field's parent entity type
	 *
	 * @return This field's parent entity type
	 */
	public EntityType getEntityType() {
		return this.entityType;
	}

	/**
	 * Returns the database ID of this field
	 *
	 * @return The database ID of this field
	 */
	public int getFieldID() {
		return fieldID;
	}

	/**
	 * Returns this field's field object
	 *
	 * @return This field's field object
	 */
	public Field getField() {
		return this.field;
	}

	/**
	 * Returns this field's TrinityIndexerField object
	 *
	 * @return This field's TrinityIndexerField object
	 */
	public TrinityIndexerField getTrinityField() {
		return this.trinityField;
	}

	/**
	 * Returns the database ID of this field's join to the main edit table of its parent entity type
	 *
	 * @return The database ID of this field's join to the main edit table of its parent entity type
	 */
	public int getJoinID() {
		return joinID;
	}

	/**
	 * Returns the TrinityJoin object this field uses to link its field table to the main edit table of its parent entity type
	 *
	 * @return The TrinityJoin object this field uses to link its field table to the main edit table of its parent entity type
	 */
	public TrinityJoin getJoin() {
		return join;
	}

	/**
	 * Returns the database ID of this field's field table
	 *
	 * @return The database ID of this field's field table
	 */
	public int getFieldTableID() {
		return fieldTableID;
	}

	/**
	 * Returns the TrinityTable object this field uses to hold values for it
	 *
	 * @return The TrinityTable object this field uses to hold values for it
	 */
	public TrinityTable getFieldTable() {
		return fieldTable;
	}

	/**
	 * Returns the column name for this field's value
	 *
	 * @return The column name for this field's value
	 */
	public String getFieldValueColumnName() {
		return fieldValueColumnName;
	}

	/**
	 * Returns the name of the column that holds the preferred state of values for this field.
	 *
	 * @return The column name for the preferred state of this field's values
	 */
	public String getPrefValueColumnName() {
		return prefValueColumnName;
	}

	/**
	 * Returns the column name for the hierarchy ID source for this field
	 *
	 * @return The column name for the hierarchy ID source for this field
	 */
	public String getSrcHierarchyIDColumnName() {
		return srcHierarchyIDColumnName;
	}

	/**
	 * Returns the column name for the hierarchy node ID source for this field
	 *
	 * @return The column name for the hierarchy node ID source for this field
	 */
	public String getSrcHierarchyNodeIDColumnName() {
		return srcHierarchyNodeIDColumnName;
	}

	/**
	 * Returns the restriction level for this field.
	 *
	 * @return The restrictionLevel
	 */
	public int getRestrictionLevel() {
		return restrictionLevel;
	}

	/**
	 * Returns true if this field is read only.
	 *
	 * @return true if this field is read only
	 */
	public boolean isReadOnly() {
		return isReadOnly;
	}

	/**
	 * Returns true if this field is required.
	 *
	 * @return Whether or not this field is required
	 */
	public boolean isRequired() {
		return isRequired;
	}

	/**
	 * Returns the IntegerRange object that defines this field's integer range
	 *
	 * @return The IntegerRange object that defines this field's integer range
	 */
	public IntegerRange getIntegerRange() {
		return intRange;
	}

	/**
	 * Returns whether or not this field can hold a value list (i.e. if there can be several values for a field in a resource)
	 *
	 * @return Whether or not this field supports value lists
	 */
	public boolean isValueListAllowed() {
		return valueListAllowed;
	}

	/**
	 * Returns the min approval level required to add a value to this field.
	 */
	public int getMinApprovalToAddValue() {
		return minApprovalToAddValue;
	}

	/**
	 * Returns whether this field allows repeated values for the same resource.
	 */
	public boolean areRepeatedValuesAllowed() {
		return repeatedValuesAllowed;
	}

	/**
	 * Returns whether to always validate the new value for the field.
	 */
	public boolean isAlwaysValidateNewValue() {
		return alwaysValidateNewValue;
	}

	/**
	 * Returns true if this field should be displayed in related entities.
	 *
	 * @return Whether or not this field should be displayed in related entities
	 */
	public boolean isDisplayInRelatedEntities() {
		return displayInRelatedEntities;
	}

	/**
	 * Returns the maximum length allowed for values for this field.
	 *
	 * @return The maximum length allowed for values for this field (-1 by default)
	 */
	public int getMaxValueLength() {
		return maxValueLength;
	}

	/**
	 * Gets the name of the field that we will group multiple values of this EntityField instance.
	 *
	 * @return the name of the field that we will group multiple values of this EntityField instance
	 */
	public String getGroupingFieldName() {
		return groupingFieldName;
	}

	/**
	 * Gets the grouping table that multiple values of this EntityField instance are put into
	 *
	 * @return The grouping table for multiple values of this EntityField instance
	 */
	public TrinityTable getGroupingTable() {
		return groupingTable;
	}

	/**
	 * Sets the name of the field that we will group multiple values of this EntityField instance.
	 *
	 * @param fieldName The name of the field that we will group multiple values of this EntityField instance
	 */
	public void setGroupingFieldName(String fieldName) {
		groupingFieldName = fieldName;
	}

	/**
	 * Sets the grouping table that multiple values of this EntityField instance are put into
	 *
	 * @param table The grouping table for multiple values of this EntityField instance
	 */
	public void setGroupingTable(TrinityTable table) {
		groupingTable = table;
	}

	/**
	 * Gets the display order of this EntityField, based on its Field
	 *
	 * @return The display order of this EntityField
	 */
	public int getDisplayOrder() {
		// With no Field object the display order is 0, which sorts such fields among any real
		// order-0 fields.
		if (getField() != null) {
			return getField().getFieldDisplayOrder();
		}
		return 0;
	}

	/**
	 * Gets the display name of this entity field
	 *
	 * @return The display name of this entity field
	 */
	public String getDisplayName() {
		// Returns "" rather than null, so callers can compare display names without null checks.
		if (getField() != null && getField().fieldDisplayName != null) {
			return getField().fieldDisplayName;
		}
		return "";
	}

	/**
	 * Tests an integer against this EntityField's IntegerRange (if it has one)
	 *
	 * @param intValue The integer to test
	 * @return true if the integer falls within this EntityField's IntegerRange, false otherwise
	 */
	public boolean isIntegerInRange(int intValue) {
		// A field with no IntegerRange accepts every integer.
		if (intRange == null) {
			return true;
		} else {
			return intRange.isWithinRange(intValue);
		}
	}

	/**
	 * Tests a long, narrowed to an int, against this EntityField's IntegerRange (if it has one)
	 *
	 * @param longValue The long to test
	 * @return true if the value falls within this EntityField's IntegerRange, false otherwise
	 */
	public boolean isLongInRange(long longValue) {
		if (intRange == null) {
			return true;
		} else {
			// The cast keeps only the low 32 bits, so a long outside the int range is tested as a
			// wrapped value; for example 4294967297 is tested as 1.
			return intRange.isWithinRange((int) longValue);
		}
	}

	/**
	 * Tests this entity field against another java object for equality. Entity fields with same entity type ID and field ID
	 * are considered equal. Objects that are not entity fields are never equal.
	 */
	public boolean equals(Object obj) {
		// Only the entity type ID and field ID are compared; Field, join, table and flags play no
		// part, and hashCode uses the same two IDs.
		if (obj instanceof EntityField) {
			EntityField eField = (EntityField) obj;

			return getEntityTypeID() == eField.getEntityTypeID() && getFieldID() == eField.getFieldID();
		} else {
			return false;
		}
	}

	/** @return A hash code built from the entity type ID and field ID, matching equals */
	public int hashCode() {
		return 31 * getEntityTypeID() + getFieldID();
	}

	/** @return The string form of this field's Field object */
	public String toString() {
		// This throws NullPointerException when no Field object has been set.
		return getField().toString();
	}
}
