package com.talrabex.insight.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;


/** <p>Overview: The <code>Field</code> class represents a field attribute for an object class. <br>
  *             This class contains the properties about a field necessary to be used with the Insight<br>
  *             Server framework.</p>
  *
  */
public class Field
	implements Serializable, Comparable
{
	static final long serialVersionUID = 4735707541096152034L;

	// Public Class Constants

	/** <code>Field</code> type to assign to an unsearchable field. */
	public static final int TYPE_UNSEARCHABLE = 0;

	/** <code>Field</code> type to assign to a String field. */
	public static final int TYPE_STRING = 1;

	/** <code>Field</code> type to assign to an Integer field. */
	public static final int TYPE_INTEGER = 2;

	/** <code>Field</code> type to assign to a Date field. */
	public static final int TYPE_DATE = 3;

	/** <code>Field</code> string type to assign to an expandable short String field. */
	public static final int EXPANDABLE_SHORT_STRING = 0;

	/** <code>Field</code> string type to assign to a long String field. */
	public static final int LONG_STRING = 1;

	/** <code>Field</code> string type to assign to a non-expandable short String field. */
	public static final int NONEXPANDABLE_SHORT_STRING = 2;
	
	/** Hierachy mode designating there is no hierarchy */
	public static int HIERARCHY_MODE_NONE = 0;
	
	/** Hierachy mode designating the hierarchy includes only the current node. */
	public static int HIERARCHY_MODE_CURRENT_ONLY = 1;

	/** Hierachy mode designating the hierarchy includes the current node and all its descendants. */
	public static int HIERARCHY_MODE_INCLUDE_CHILDREN = 2;
	
	/** Hierachy mode designating the only record that can be inscribed is the current node. */
	public static int HIERARCHY_MODE_INSCRIBE_ONLY = 3;

	/** List mode: the field's elements are not listed all at once. */
	public static int NO_LIST_ALL = 0;

	/** List mode: all elements of the field are listed. */
	public static int LIST_ALL = 1;
	
	/** List mode: all elements of the field are listed automatically. */
	public static int LIST_ALL_AUTO = 2;
	
	/** Name used for the keywords field. */
	public static final String KEYWORDS = "KEYWORDS";


// Public Variables

	/** The field's unique id. */
	public int fieldID;

	/** The field name, this will need to match the database field name. */
	public String fieldName = "";

	/** The field's name that is displayed to the user. Expecting this to be presentation ready. */
	public String fieldDisplayName = "";

	/** The position a field should be listed when presented to the user. Lower numbers are listed first.*/
	public int fieldDisplayOrder = 0;

	/**
	 * The field group, if any, whom this field belongs to. <br>
	 * <b>Note:</b> Is optional, depending on what the client will be displaying to the user, guidlines are to initialize this to 0. */
	public int fieldGroupID = 0;
	
	/**
	 * The database table name in which this field belongs to.
	 *
	 */
	public String tableName = "Objects";

	/** The URL of the field's description meant to be displayed to the user. */
	public String descriptionURL = "";

	/** The type of field as defined by the TYPE_* variables in this class. */
	public int fieldType = 0;

	/**
	 * Determines whether this field will be viewable as a pickable list.
	 *
	 */
	public boolean pickable = false;

	/**
	 * Determines whether this field will be viewable as a vocabulary type list.
	 *
	 */
	public boolean vocabulary = false;

	/**
	 * Determines whether the field will be viewable as a expandable short string or a long string.
	 *
	 */
	public int stringType = 0;

	/** Determines wether this is a multivalued field. */	
	public boolean multiValue = false;
	
	/** Determines wether this is a date field. */	
	public boolean date = false;
	
	/** Determines whether this field is searchable by a keyword search. */
	public boolean keywordSearchable = false;

	/** The typeCode for the field, or empty string. */
	public String typeCode = "";

	/** The hierarchy mode the field belongs to. */
	public int hierarchyMode = HIERARCHY_MODE_NONE;
	
	/**  The name of the hierarchy the field belongs to */
	public String hierarchyName = "";

	/** The list mode of the field, as defined by the LIST_ALL* and NO_LIST_ALL variables in this class. */
	public int listMode = LIST_ALL;

	/**
	 * Holds FieldMappings for this field. A field may be mapped to more than one
	 * metadata source.
	 */
	protected transient Vector fieldMappings = new Vector();


// Constructors

	/** Creates a new instance of the <code>Field</code> class. */
	public Field() { }

	
	/**
	 * Creates a new instance of the <code>Field</code> class with the specified type
	 * of field and no drill down.
	 *
	 * @param    fieldID  Unused.
	 * @param    tableName  Name of the table the <code>Field</code> belongs to.
	 * @param    fieldName  Name of the <code>Field</code>.
	 * @param    type   Type of the <code>Field</code>.
	 * @param    descriptionURL  URL of the field's description.
	 * @param    stringType   The String type.
	 *
	 */
	public Field(int fieldID, String tableName, String fieldName, int type, String descriptionURL, int stringType)
	{
		// Interning lets equal names share one String instance; a null tableName, fieldName or
		// descriptionURL throws NullPointerException here. The fieldID argument is never stored,
		// so fieldID stays 0 until setFieldID is called.
		this.tableName = tableName.intern();
		this.fieldName = fieldName.intern();
		this.fieldType = type;
		this.descriptionURL = descriptionURL.intern();
		this.stringType = stringType;
	}


	/**
	 * Creates a new instance of the <code>Field</code> class with the specified type
	 * of field and no drill down.
	 *
	 * @param fieldID Unused.
	 * @param tableName Name of the table the <code>Field</code> belongs to.
	 * @param fieldName Name of the <code>Field</code>.
	 * @param type Type of the <code>Field</code>.
	 *
	 */
	public Field(int fieldID, String tableName, String fieldName, int type)
	{
		// The fieldID argument is ignored, and descriptionURL keeps its default of "". A null name
		// throws NullPointerException on intern.
		this.tableName = tableName.intern();
		this.fieldName = fieldName.intern();
		this.fieldType = type;
	}


	/**
	 * Creates a new pick list <code>Field</code> with the specified name and whether or
	 * not there is a poping choice list.
	 *
	 * @param    fieldID  Unused.
	 * @param    fieldName  Name of the <code>Field</code>.
	 * @param    type   Type of the <code>Field</code>.
	 * @param    pickable  Whether the field is pickable.
	 *
	 */
	public Field(int fieldID, String fieldName, int type, boolean pickable)
	{
		// tableName keeps its default "Objects", and the fieldID argument is not stored.
		this.fieldName = fieldName.intern();
		this.fieldType = type;
		this.pickable = pickable;
	}


	/**
	 * Creates a new instance of the <code>Field</code> class with the specified type
	 * of field and no drill down.
	 *
	 * @param    fieldID  Unused.
	 * @param    fieldName  Name of the <code>Field</code>.
	 * @param    type   Type of the <code>Field</code>.
	 * @param    descriptionURL  URL of the field's description, may be null.
	 * @param    stringType   The String type.
	 *
	 */
	public Field(int fieldID, String fieldName, int type, String descriptionURL, int stringType)
	{
		this.fieldName = fieldName.intern();
		this.fieldType = type;
		// Only this constructor accepts a null descriptionURL and maps it to "", so
		// getDescriptionUrl never returns null from this path.
		this.descriptionURL = (descriptionURL == null) ? "" : descriptionURL.intern();
		this.stringType = stringType;
	}


	/**
	 * Creates a new instance of the <code>Field</code> class with the specified type
	 * of field and no drill down.
	 *
	 * @param    fieldID  Unused.
	 * @param    fieldName  Name of the <code>Field</code>.
	 * @param    type   Type of the <code>Field</code>.
	 *
	 */
	public Field(int fieldID, String fieldName, int type)
	{
		// fieldID stays 0 here, and because equals and hashCode use only fieldID, every Field
		// built this way is equal to the others until setFieldID is called.
		this.fieldName = fieldName.intern();
		this.fieldType = type;
	}


	/** Restores the transient mapping list after deserialization. */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		fieldMappings = new Vector();
	}

// Public Static Methods

	/**
	 * This method will copy an existing Field object to a new one
	 * @param  field  the Field object to copy
	 * @return  The new Field object
	 */
	static public Field copy(Field field)
	{
		// Every public field is copied by reference; the Strings are immutable, so sharing them is
		// harmless. The mappings are not carried over: the copy starts with an empty Vector.
		Field rc = new Field();
		rc.fieldID = field.fieldID;
		rc.fieldName = field.fieldName;
		rc.fieldDisplayName = field.fieldDisplayName;
		rc.fieldDisplayOrder = field.fieldDisplayOrder;
		rc.fieldGroupID = field.fieldGroupID;
		rc.tableName = field.tableName;
		rc.descriptionURL = field.descriptionURL;
		rc.fieldType = field.fieldType;
		rc.pickable = field.pickable;
		rc.vocabulary = field.vocabulary;
		rc.stringType = field.stringType;
		rc.multiValue = field.multiValue;
		rc.date = field.date;
		rc.keywordSearchable = field.keywordSearchable;
		rc.hierarchyMode = field.hierarchyMode;
		rc.hierarchyName = field.hierarchyName;
		rc.listMode = field.listMode;
		rc.typeCode = field.typeCode;
		// fieldMappings is transient and is not carried over. Recreating the
		// Vector keeps addFieldMapping and getTranslatedFieldMapping from failing on the copy.
		rc.fieldMappings = new Vector();
		return rc;
	}

// Public Methods

	/** Add a FieldMapping for this Field object. */
	public void addFieldMapping(FieldMapping fm)
	{
		// Duplicates are decided by FieldMapping.equals, so adding the same mapping twice leaves
		// one entry. A deserialized Field starts with an empty Vector.
		if (!fieldMappings.contains(fm))
		{
			fieldMappings.addElement(fm);
		}
	}

	/** This will fetch the FieldMapping that has the given standard name for this Field */
	public FieldMapping getTranslatedFieldMapping(String standardName)
	{
		// This is a linear scan that returns the first mapping whose standard name matches, or
		// null when none does. A mapping with a null fieldStandardName throws NullPointerException
		// here.
		FieldMapping fm = null;
		for (int i=0; i<fieldMappings.size(); i++)
		{
			fm = (FieldMapping)fieldMappings.elementAt(i);
			if (fm.fieldStandardName.equals(standardName))
			{
				return fm;
			}
		}
		return null;
	}
	
	/**
	 * Gets the unique identifier of this <code>Field</code>.
	 *
	 * @return   <code>int</code>, the unique id of this <code>Field</code>.
	 *
	 */
	public int getFieldID()
	{
		return fieldID;
	}


	/**
	 * Determines the type of data the <code>Field</code> holds.
	 *
	 * @return   <code>int</code> designating the type of data this <code>Field</code>
	 *         holds.
	 *
	 */
	 public int getFieldType()
	 {
		 return fieldType;
	 }


	/**
	 * Gets the group's ID this <code>Field</code> belongs to.
	 *
	 * @return   <code>int</code> the group ID this <code>Field</code> belongs to.
	 *
	 */
	public int getFieldGroupID()
	{
		return fieldGroupID;
	}


	/**
	 * Gets the name of this <code>Field</code>.
	 *
	 * @return   <code>String</code> containing the name of this <code>Field</code>
	 *
	 */
	public String getFieldName()
	{
		return fieldName;
	}


	/**
	 * Gets the name of this <code>Field</code> that should be presented to the user.
	 *
	 * @return   <code>String</code> containing the name of this <code>Field</code> that
	 *         should be presented to the user.
	 *
	 */
	public String getFieldDisplayName()
	{
		return fieldDisplayName;
	}


	/**
	 * Gets the order this field should be listed in.
	 *
	 * @return   <code>int</code> the order this field should be listed in.
	 *
	 */
	public int getFieldDisplayOrder()
	{
		return fieldDisplayOrder;
	}


	/**
	 * Description
	 *
	 * @return   <code>String</code> the URL of this <code>Field</code>'s description.
	 *
	 */
	public String getDescriptionUrl()
	{
		return descriptionURL;
	}

	/**
	 * Date
	 *
	 * @return   <code>boolean</code> true if this is a date field
	 *
	 */
	 public boolean isDate()
	 {
		 return date;
	 }

	/**
	 * Pickable
	 *
	 * @return   <code>boolean</code> true if the user gets a drill down choice list of choices for this
	 *         <code>Field</code>
	 *
	 */
	public boolean isPickable()
	{
		return pickable;
	}


	/**
	 * Vocabulary
	 *
	 * @return   <code>boolean</code> true if the user gets a vocabulary list for the field
	 *
	 */
	public boolean isVocabulary()
	{
		return vocabulary;
	}


	/**
	 * String Type
	 *
	 * @return   <code>int</code> returns whether this is an expandable short string, a long string or a non-expandable
	 *         short string as designated by the class static constants
	 *
	 */
	public int getStringType()
	{
		return stringType;
	}

	/**
	 * Multi Value
	 *
	 * @return   <code>boolean</code> whether this is a multi-valued field
	 *
	 */
	public boolean isMultiValue()
	{
		return multiValue;
	}
	
	/**
	 * Keyword Searchable
	 *
	 * @return   <code>boolean</code> whether this field is searchable by a keyword search
	 *
	 */
	public boolean isKeywordSearchable()
	{
		return keywordSearchable;
	}
	
	/** Returns the typecode associated with this field or empty string */
	public String getTypeCode()
	{
		return typeCode;
	}

	/** Return the hierarchy mode the field belongs to */
	public int getHierarchyMode()
	{
		return hierarchyMode;
	}

	/** Return the name of the hierarchy the field belongs to */
	public String getHierarchyName()
	{
		return hierarchyName;
	}

// Public Persistent Modifiers

	/**
	 * Sets the unique id of this <code>Field</code>.
	 *
	 * @param    id  unique id to be set for this <code>Field</code>.
	 *
	 */
	public void setFieldID(int id) {
		fieldID = id;
	}


	/**
	 * Sets the name of this <code>Field</code>.
	 *
	 * @param    name   Unique String name for this <code>Field</code>.
	 *
	 */
	public void setFieldName(String name) {
		// A null name throws NullPointerException from intern; setTypeCode and setHierarchyName
		// store null without complaint.
		fieldName = name.intern();
	}


	/**
	 * Sets the group id which this field belong to.
	 *
	 * @param    groupID  group id which this field belongs to.
	 *
	 */
	public void setFieldGroupID(int groupID)
	{
		this.fieldGroupID = groupID;
	}

	/**
	 * Sets the name of this <code>Field</code> which will be presented to the user.
	 *
	 * @param    name   String name which will be presented to the user.
	 *
	 */
	public void setFieldDisplayName(String name)
	{
		// Interning here is why toString can return the display name without copying it. A null
		// argument throws.
		this.fieldDisplayName = name.intern();
	}


	/**
	 * Sets the order of where this <code>Field</code> should be presented to the user
	 *         when a <code>Vector</code> of Fields are present together.
	 *
	 * @param    order  order of where this <code>Field</code> should be presented to the
	 *         user.
	 *
	 */
	public void setFieldDisplayOrder(int order) {
		fieldDisplayOrder = order;
	}


	/**
	 * Sets the description URL this field points to.
	 *
	 * @param    url  URL this field points to.
	 *
	 */
	public void setDescriptionUrl(String url)
	{
		// Unlike the five-argument constructor, this setter does not turn null into "", so a null
		// url throws.
		descriptionURL = url.intern();
	}


	/**
	 * Sets the field type of data this <code>Field</code> will contain.
	 *
	 * @param    type   The type of data this <code>Field</code> will contain.
	 *
	 */
	public void setFieldType(int type)
	{
		fieldType = type;
	}

	/**
	 * Sets whether this <code>Field</code> is pickable.
	 *
	 * @param    pickable   The drill down option
	 *
	 */
	public void setPickable(boolean pickable)
	{
		this.pickable = pickable;
	}

	/**
	 * Sets whether this <code>Field</code> has a vocabulary list.
	 *
	 * @param    vocab   The vocabulary option
	 *
	 */
	public void setVocabulary(boolean vocab)
	{
		vocabulary = vocab;
	}

	/**
	 * Sets the type of String this Field will contain.
	 *
	 * @param    type   The String type
	 *
	 */
	public void setStringType(int type)
	{
		stringType = type;
	}

	/**
	 * Sets whether this field is multi valued instead of a single string
	 *
	 * @param    multiValue  boolean indicating whether this field is multivalued
	 *
	 */
	public void setMultiValue(boolean multiValue)
	{
		this.multiValue = multiValue;
	}
	
	/**
	 * Sets whether this field is of the date flavor
	 *
	 * @param    date  true if this is a date field
	 *
	 */
	public void setDate(boolean date)
	{
		this.date = date;
	}
	
	/**                                                                             

	 * Sets whether this field is  searchable by a keyword search

	 *

	 * @param    src  true if the field is keyword searchable

	 *

	 */

	public void setKeywordSearchable( boolean src)

	{

		keywordSearchable = src;

	}

	/** Set the typecode associated with this field or empty string */
	public void setTypeCode(String code)
	{
		typeCode = code;
	}

	/** Set the hiearchy mode the field belongs to */
	public void setHierarchyMode(int mode)
	{
		hierarchyMode = mode;
	}

	/** Set the name of the hierarchy the field belongs to */
	public void setHierarchyName(String name)
	{
		hierarchyName = name;
	}

// Public Overridden Methods

	/**
	 * Method to compare two objects for equality. <br>
	 * <b>Note:</b> This method only compares the fieldID.
	 *
	 * @param    object  <code>Field</code> to compare this <code>Field</code> to
	 *
	 * @return   <code>boolean</code> true if it is the same <code>Field</code> object,
	 * otherwise false.
	 *
	 */
	public boolean equals(Object object)
	{
		// Two Fields are equal when their fieldIDs match, whatever their names or tables are. For
		// any other type this falls back to identity, which is always false.
		if (object instanceof Field)
			return (fieldID == ((Field)object).fieldID ? true : false);
		return super.equals(object);
	}


	/**
	 * Simple toString.
	 *
	 * @return   the display name of this <code>Field</code>
	 *
	 */
	public String toString()
	{
		// Returns "" until a display name is set, since no constructor assigns one.
		return fieldDisplayName;
	}


	/**
	 * Used for numeric comparision of fieldDisplayOrder values. For use
	 * with JAVA util Collections classes.
	 *
	 * @return   the difference of the display orders
	 *
	 */
	public int compareTo(Object o)
	{
		// The order follows fieldDisplayOrder only, so two Fields can compare as 0 yet be unequal
		// by fieldID. Subtraction can overflow with extreme values; for example Integer.MIN_VALUE
		// - 1 wraps to a positive number. A non-Field argument throws ClassCastException.
		return fieldDisplayOrder - ((Field)o).getFieldDisplayOrder();
	}

	/**
	 * Simple hashCode.
	 * @return   the hash code of the fieldID
	 *
	 */
	public int hashCode()
	{
		// This hashes only fieldID, which keeps it consistent with equals; the result is fieldID
		// itself.
		return (new Integer(fieldID)).hashCode();
	}
}
