package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Two-way lookups between display names and integer codes for field types, string types, hierarchy
 * modes and field standard types.
 */
public class TypeCodeConverter 
{
    /** Display name of the unsearchable field type. */
    public static String UNSEARCHABLE = "Unsearchable";

    /** Display name of the string field type. */
    public static String STRING = "String";

    /** Display name of the integer field type. */
    public static String INTEGER = "Integer";

    /** Display name of the date field type. */
    public static String DATE = "Date";

    /** Maps the field type names above to their integer codes. */
    protected static Hashtable fieldTypeToInt = new Hashtable();

    /** Maps the integer field type codes to the names above. */
    protected static Hashtable fieldTypeToString = new Hashtable();

    static {
        // Each forward table and its reverse table must be kept in step; adding a code to one only
        // leaves the other lookup returning null or failing.
        fieldTypeToInt.put(UNSEARCHABLE, new Integer(0));
        fieldTypeToInt.put(STRING, new Integer(1));
        fieldTypeToInt.put(INTEGER, new Integer(2));
        fieldTypeToInt.put(DATE, new Integer(3));
        
        // Build the reverse mapping of fieldTypeToInt.
        fieldTypeToString.put(new Integer(0), UNSEARCHABLE);
        fieldTypeToString.put(new Integer(1), STRING);
        fieldTypeToString.put(new Integer(2), INTEGER);
        fieldTypeToString.put(new Integer(3), DATE);
    }

    /** Display name of the expandable short string type. */
    public static String EXPANDABLE_SHORT_STRING = "Expandable Short String";

    /** Display name of the long string type. */
    public static String LONG_STRING = "Long String";

    /** Display name of the nonexpandable short string type. */
    public static String NONEXPANDABLE_SHORT_STRING = "Nonexpandable Short String";

    /** Maps the string type names above to their integer codes. */
    protected static Hashtable stringTypeToInt = new Hashtable();

    /** Maps the integer string type codes to the names above. */
    protected static Hashtable stringTypeToString = new Hashtable();

    static {
        stringTypeToInt.put(EXPANDABLE_SHORT_STRING, new Integer(0));
        stringTypeToInt.put(LONG_STRING, new Integer(1));
        stringTypeToInt.put(NONEXPANDABLE_SHORT_STRING, new Integer(2));
        
        // Build the reverse mapping of stringTypeToInt.
        stringTypeToString.put(new Integer(0), EXPANDABLE_SHORT_STRING);
        stringTypeToString.put(new Integer(1), LONG_STRING);
        stringTypeToString.put(new Integer(2), NONEXPANDABLE_SHORT_STRING);
    }

    /** Display name of the hierarchy mode Field.HIERARCHY_MODE_NONE. */
    public static String HIERARCHY_MODE_NONE = "None";

    /** Display name of the hierarchy mode Field.HIERARCHY_MODE_CURRENT_ONLY. */
    public static String HIERARCHY_MODE_CURRENT_ONLY = "Current Node Only";

    /** Display name of the hierarchy mode Field.HIERARCHY_MODE_INCLUDE_CHILDREN. */
    public static String HIERARCHY_MODE_INCLUDE_CHILDREN = "Include Children of Current Node";

    /** Display name for InScribe-only access; not part of the hierarchy mode tables. */
    public static String HIERARCHY_MODE_INSCRIBE_ONLY = "InScribe Access Only";

    /** Maps the hierarchy mode names above to their integer codes. */
    protected static Hashtable hierarchyModeToInt = new Hashtable();

    /** Maps the integer hierarchy mode codes to the names above. */
    protected static Hashtable hierarchyModeToString = new Hashtable();

    static {
        // Codes come from Field's constants; HIERARCHY_MODE_INSCRIBE_ONLY is deliberately left out
        // of both tables and so cannot be converted.
        hierarchyModeToInt.put(HIERARCHY_MODE_NONE, new Integer(Field.HIERARCHY_MODE_NONE));
        hierarchyModeToInt.put(HIERARCHY_MODE_CURRENT_ONLY, new Integer(Field.HIERARCHY_MODE_CURRENT_ONLY));
        hierarchyModeToInt.put(HIERARCHY_MODE_INCLUDE_CHILDREN, new Integer(Field.HIERARCHY_MODE_INCLUDE_CHILDREN));
        
        // Build the reverse mapping of hierarchyModeToInt.
        hierarchyModeToString.put(new Integer(Field.HIERARCHY_MODE_NONE), HIERARCHY_MODE_NONE);
        hierarchyModeToString.put(new Integer(Field.HIERARCHY_MODE_CURRENT_ONLY), HIERARCHY_MODE_CURRENT_ONLY);
        hierarchyModeToString.put(new Integer(Field.HIERARCHY_MODE_INCLUDE_CHILDREN), HIERARCHY_MODE_INCLUDE_CHILDREN);
    }

    /** The collection's standard category. */
    public static String COLLECTION = "Collection";

    /** The local category. */
    public static String LOCAL = "Local";

    /** The published category. */
    public static String PUBLISHED = "Published";

    /** Maps the field standard type names above to their integer codes. */
    protected static Hashtable standardTypeToInt = new Hashtable();

    /** Maps the integer field standard type codes to the names above. */
    protected static Hashtable standardTypeToString = new Hashtable();

    static {
        // Field standard type codes start at 1, so code 0 has no name and converts to null.
        standardTypeToInt.put(COLLECTION, new Integer(1));
        standardTypeToInt.put(LOCAL, new Integer(2));
        standardTypeToInt.put(PUBLISHED, new Integer(3));
        
        // Build the reverse mapping of standardTypeToInt.
        standardTypeToString.put(new Integer(1), COLLECTION);
        standardTypeToString.put(new Integer(2), LOCAL);
        standardTypeToString.put(new Integer(3), PUBLISHED);
    }

    /**
     * Returns the public static String representation of the Type code if it exists.
     *
     * @param typeCode The type code to lookup.
     *
     * @return The public static String representation of the type. null is returned if the type code does not exist.
     */
    public static String convertFieldType(int typeCode)
    {
        return (String) fieldTypeToString.get(new Integer(typeCode));
    }

    /**
     * Returns the type code for the specified string.
	 * Names not contained in the <code>Hashtable</code> cause a
	 * <code>NullPointerException</code>.
     *
     * @param searchTypeName The string type to convert.
     *
     * @return The internal type code for the specified string.
     */
    public static int convertFieldType(String searchTypeName)
    {
        // Unboxing the null returned for an unknown name throws NullPointerException; a null name
        // throws it from Hashtable.get.
        return ((Integer) fieldTypeToInt.get(searchTypeName)).intValue();
    }

    /** Returns a <code>Iterator</code> over the names of the field types. */
    public static Iterator getFieldTypeNameIterator()
    {
        // Hashtable value order is not defined, so callers must not rely on the names coming back
        // in code order.
        return fieldTypeToString.values().iterator();
    }

    /**
     * Returns the public static String representation of the Type code if it exists.
     *
     * @param typeCode The type code to lookup.
     *
     * @return The public static String representation of the type. null is returned if the type code does not exist.
     */
    public static String convertStringType(int typeCode)
    {
        return (String) stringTypeToString.get(new Integer(typeCode));
    }

    /**
     * Returns the type code for the specified string.
	 * Names not contained in the <code>Hashtable</code> cause a
	 * <code>NullPointerException</code>.
     *
     * @param searchTypeName The string type to convert.
     *
     * @return The internal type code for the specified string.
     */
    public static int convertStringType(String searchTypeName)
    {
        return ((Integer) stringTypeToInt.get(searchTypeName)).intValue();
    }

    /** Returns a <code>Iterator</code> over the names of the string types. */
    public static Iterator getStringTypeNameIterator()
    {
        return stringTypeToString.values().iterator();
    }

    /**
     * Returns the public static String representation of the Type code if it exists.
     *
     * @param typeCode The type code to lookup.
     *
     * @return The public static String representation of the type. null is returned if the type code does not exist.
     */
    public static String convertHierarchyMode(int typeCode)
    {
        return (String) hierarchyModeToString.get(new Integer(typeCode));
    }

    /**
     * Returns the hierarchy mode code for the specified string.
	 * Names not contained in the <code>Hashtable</code> cause a
	 * <code>NullPointerException</code>.
     *
     * @param searchHierarchyModeName The hierarchy mode to convert.
     *
     * @return The internal hierarchy mode code for the specified string.
     */
    public static int convertHierarchyMode(String searchHierarchyModeName)
    {
        return ((Integer) hierarchyModeToInt.get(searchHierarchyModeName)).intValue();
    }

    /**
     * Returns the public static String representation of the type code if it exists. Null is returned if the type code does not exist.
     *
     * @param typeCode The type code to lookup.
     *
     * @return The public static String representation of the type code.
     */
    public static String convertFieldStandardType(int typeCode)
    {
        return (String) standardTypeToString.get(new Integer(typeCode));
    }

    /**
     * Returns the type code for the specified string.
	 * Names not contained in the <code>Hashtable</code> cause a
	 * <code>NullPointerException</code>.
     *
     * @param categoryName The string category to convert.
     *
     * @return The internal code for the specified string.
     */
    public static int convertFieldStandardType(String categoryName)
    {
        return ((Integer) standardTypeToInt.get(categoryName)).intValue();
    }

    /** Default debug output method. Calls <code>debugOut(String,Debug.MEDIUM)</code>. */
	public static void debugOut(String msg){debugOut(msg, Debug.MEDIUM);}

	/**
     * Debug output method. Just appends object name and dispatches to
     * <code>Debug.debugOut</code>.
     */
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("TypeCodeConverter: " + msg, level);
	}
}
