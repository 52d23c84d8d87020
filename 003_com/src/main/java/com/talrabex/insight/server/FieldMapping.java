package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Vector;

/**
 * A FieldMapping acts as the definition for a mapping between two or more
 * logical field standards.
 */
public class FieldMapping
	implements Serializable, Comparable
{

    /**
     * The serializable class version
     */
    static final long serialVersionUID = -4837575077092659682L;

    public static void debugOut(String message)
    {
        // Prefixes every message with "FM: " and logs it at verbosity level 3, so these lines can
        // be told apart and filtered as a group.
        Debug.debugOut("FM: " + message, 3);
    }

    /**
     * The name of the mapped field
     */
    public String fieldName;

    /**
     * The display name of the mapped field
     */
    public String fieldDisplayName;

    /**
     * This field's id, -1 by default
     */
    public int fieldID = -1;

    /**
     * This field's type, -1 by default
     */
    public int fieldType = -1;

    /**
     * A integer id for this field's group
     */
    public int fieldGroupID = 0;

    /**
     * Whether this field mapping is picked
     */
    public boolean picked = false;

    /**
     * The field standard name this field belongs to
     */
    public String fieldStandardName = null;

    /**
     * The description URL this field mapping points to (can be null)
     */
    public String fieldDescriptionURL = null;

    /**
     * This field's display order
     */
    public int displayOrder = 0;

    /**
     * Whether this field is taken from a table storing string data (and if so,
     * what type of table its held in)
     */
    public int longString = 0;

    /**
     * Whether this field's data is searchable in searches
     */
    public boolean dataFieldSearchable = true;

    /**
     * Whether this field's data is shown on thumbnails
     */
    public boolean displayedInThumbnail = true;

    /**
     * Whether this field can be used to sort images
     */
    public boolean sortable = true;

    /**
     * The reference count of this field mapping.
     */
    public int referenceCount = 0;

    /**
     * How many final fields belong to this fieldmapping.
     */
    public int finalFieldCount = 0;

    /**
     * The name of the hierarchy this field belongs to
     */
    public String hierarchyName = "";

    /**
     * The hierarchy mode used in this hierarchy
     */
    public int hierarchyMode = Field.HIERARCHY_MODE_NONE;

    //Field standard related stuff:
    //-----------------------------
    /**
     * Whether this field is a date
     */
    protected boolean date = false;

    /**
     * Whether this field is fuzzy date searchable
     */
    protected boolean fuzzyDateSearchable = false;

    /**
     * The calculated field standard object
     */
    public transient FieldStandard fieldStandard = null;    // not serialized

    /**
     * The calculated list of field mappings.
     */
    public transient Vector fieldMappings = new Vector();
    /**
     * Transient, so after deserialization this is null rather than empty; getFinalFields()
     * recreates it on first use, and code here reaches it through that method for that reason.
     */
    protected transient Vector finalFields = new Vector();

    // step count: number of mapping steps needed to reach the target standard
    // (only used while searching for mappings, never serialized)
    protected transient int stepCount = 0;

    /**
     * Serialized, unlike the field standard links above it, so the list mode survives a round trip
     * while fieldStandard and fieldMappings come back empty or null.
     */
    public int listMode = Field.LIST_ALL;

    /**
     * Creates a new FieldMapping object with the given id.
     */
    public FieldMapping(int id)
    {
        // Empty name and display name, not null, so equals() can still return true for mappings
        // made this way; the type is -1 and there is no field standard.
        this("", "", id, -1);
    }

    /**
     * Creates a new FieldMapping object from the given parameters.
     */
    public FieldMapping(String name, String displayName, int fieldID, int fieldType)
    {
        this.fieldName = name;
        this.fieldDisplayName = displayName;
        this.fieldID = fieldID;
        this.fieldType = fieldType;
    }

    /**
     * Creates a new FieldMapping object from the given parameters.
     *
     * @param picked:               true if this is the primary field for this standard, otherwise false
     * @param descriptionURL:       a URL explaining the purpose/use of this field
     * @param displayedInThumbnail: true if this is a flagged to be shown on thumbnails
     */
    public FieldMapping(String fieldName, String fieldDisplayName, int fieldID, int fieldType,
            boolean picked, FieldStandard standard, int displayOrder, String descriptionURL,
            int longString, boolean date, boolean dataFieldSearchable,
            boolean displayedInThumbnail, boolean sortable, int listMode)
    {
        this.fieldName = fieldName;
        this.fieldDisplayName = fieldDisplayName;
        this.fieldID = fieldID;
        this.fieldType = fieldType;
        this.picked = picked;
        this.fieldStandard = standard;
        this.displayOrder = displayOrder;
        this.fieldDescriptionURL = descriptionURL;
        this.longString = longString;
        this.dataFieldSearchable = dataFieldSearchable;
        this.displayedInThumbnail = displayedInThumbnail;
        this.sortable = sortable;
        this.listMode = listMode;
        // The same date flag also sets fuzzy date searchability, so the two flags start out equal;
        // matchToDates() keeps them in step later.
        setDate(date);
        setFuzzyDateSearchable(date);

        // The standard must not be null here, or this line throws a NullPointerException; the name
        // is copied so it survives serialization, which drops the transient standard object.
        this.fieldStandardName = standard.standardName;
    }

    /**
     * Returns the name of the field mapped to
     *
     * @return a java.lang.String representing the name of the field mapped to
     */
    public String getFieldName()
    {
        return fieldName;
    }

    /**
     * Returns the display name of the field mapped to
     *
     * @return a java.lang.String representing the display name of the field mapped to
     */
    public String getDisplayName()
    {
        return fieldDisplayName;
    }

    /**
     * Returns the id of the field mapped to
     *
     * @return an int representing id of the field mapped to
     */
    public int getFieldID()
    {
        return fieldID;
    }

    /**
     * Returns this fieldmapping's type
     *
     * @return an int representing the type of this fieldmapping
     */
    public int getFieldType()
    {
        return fieldType;
    }

    /**
     * Returns the id value for this FieldMapping's group id.  Default value is
     * 0
     *
     * @return an int value representing this FieldMapping object's group id
     */
    public int getFieldGroupID()
    {
        return fieldGroupID;
    }

    /**
     * Returns whether this FieldMapping is picked (primary field for its field
     * standard) or not
     *
     * @return true if this is the primary field for this field standard,
     * otherwise false
     */
    public boolean isPicked()
    {
        return picked;
    }

    /**
     * Returns the name of the field standard this field mapping belongs to
     *
     * @return a java.lang.String representing the name of the standard this
     * mapping belongs to
     */
    public String getFieldStandardName()
    {
        return fieldStandardName;
    }

    /**
     * Returns a URL explaining the purpose/use of this field
     */
    public String getFieldDescriptionURL()
    {
        return fieldDescriptionURL;
    }

    /**
     * Returns the display order
     *
     * @return an int value representing this FieldMapping object's display
     * order
     */
    public int getDisplayOrder()
    {
        return displayOrder;
    }

    /**
     * Returns whether this field is taken from a table storing string data (and
     * if so, what type of table its held in)
     *
     * @return an int value representing whether the field comes from a string
     * table
     */
    public int getStringType()
    {
        return longString;
    }

    /**
     * Returns whether this field's data is searchable in searches
     */
    public boolean isDataFieldSearchable()
    {
        return dataFieldSearchable;
    }

    /**
     * @return true if this field is flagged to show data on thumbnails
     */
    public boolean isDisplayedInThumbnail()
    {
        return displayedInThumbnail;
    }

    /**
     * @return true if this field can be used to sort images
     */
    public boolean isSortable()
    {
        return sortable;
    }

    /**
     * Returns whether this fieldmapping is a date field
     *
     * @return A boolean representing whether this fieldmapping defines a date
     * field
     */
    public boolean isDate()
    {
        return date;
    }

    /**
     * Returns whether this fieldmapping is fuzzy date searchable
     *
     * @return A boolean representing whether this fieldmapping defines a
     * fuzzy date searchable field
     */
    public boolean isFuzzyDateSearchable()
    {
        return fuzzyDateSearchable;
    }

    /**
     * @return an int value representing this FieldMapping object's list mode
     */
    public int getListMode()
    {
        return listMode;
    }

    /**
     * @return the field standard object
     */
    public FieldStandard getFieldStandard()
    {
        return fieldStandard;
    }

    /**
     * Returns the name of the hierarchy this field belongs to
     *
     * @return a java.lang.String representing the name of the hierarchy this field belogs to
     */
    public String getHierarchyName()
    {
        return hierarchyName;
    }

    /**
     * Returns the hierarchy mode this field belongs to
     *
     * @return an int representing the value of the hierarchy mode
     */
    public int getHierarchyMode()
    {
        return hierarchyMode;
    }

    /**
     * Returns the reference count for this mapping object.
     */
    public int getReferenceCount()
    {
        return referenceCount;
    }

    /**
     * Sets the name of the field mapped to
     *
     * @param fieldName name of the field mapped to
     */
    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    /**
     * Sets the display name of the field mapped to
     *
     * @param fieldDisplayName displayName of the field mapped to
     */
    public void setDisplayName(String fieldDisplayName)
    {
        this.fieldDisplayName = fieldDisplayName;
    }

    /**
     * Sets the id of the field mapped to
     */
    public void setFieldID(int fieldID)
    {
        this.fieldID = fieldID;
    }

    /**
     * Sets the type of this fieldmapping
     *
     * @param fieldType an int representing the type of this fieldmapping
     */
    public void setFieldType(int fieldType)
    {
        this.fieldType = fieldType;
    }

    /**
     * Sets the id of this FieldMapping object's group id.
     *
     * @param id an int value representing this FieldMapping object's group id
     */
    public void setFieldGroupID(int id)
    {
        this.fieldGroupID = id;
    }

    /**
     * Sets whether this FieldMapping is picked or not.
     *
     * @param picked true if this is the primary field for this field standard,
     *               otherwise false
     */
    public void setPicked(boolean picked)
    {
        this.picked = picked;
    }

    /**
     * Sets the name of the field standard this field mapping belongs to
     *
     * @param fieldStandardName The name of the standard this mapping belongs to
     */
    public void setFieldStandardName(String fieldStandardName)
    {
        this.fieldStandardName = fieldStandardName;
    }

    /**
     * Points to a URL explaining the purpose/use of this field
     *
     * @param fieldDescriptionURL a URL
     */
    public void setFieldDescriptionURL(String fieldDescriptionURL)
    {
        this.fieldDescriptionURL = fieldDescriptionURL;
    }

    /**
     * Sets the display order for this FieldMapping object.
     *
     * @param order an int value representing this FieldMapping object's display
     *              order
     */
    public void setDisplayOrder(int order)
    {
        this.displayOrder = order;
    }

    /**
     * Sets whether this field is taken from a table storing string data (and if
     * so, what type of table its held in)
     *
     * @param type an int value representing whether the field comes from a
     *             string table
     */
    public void setStringType(int type)
    {
        this.longString = type;
    }

    /**
     * Sets whether this field's data is searchable in searches
     */
    public void setDataFieldSearchable(boolean searchable)
    {
        this.dataFieldSearchable = searchable;
    }

    /**
     * Sets whether the field's data should be shown on thumbnails or not
     *
     * @param v true if this field is flagged to show data on thumbnails
     */
    public void setDisplayedInThumbnail(boolean v)
    {
        this.displayedInThumbnail = v;
    }

    /**
     * Sets whether this field can be used to sort images
     *
     * @param sortable true if this field can be used to sort images
     */
    public void setSortable(boolean sortable)
    {
        this.sortable = sortable;
    }

    /**
     * Sets whether this FieldMapping is a date field.
     *
     * @param date Whether this FieldMapping is a date field.
     */
    public void setDate(boolean date)
    {
        this.date = date;
    }

    /**
     * Sets whether this FieldMapping is a fuzzy date searchable field.
     *
     * @param fuzzyDateSearchable Whether this FieldMapping is a fuzzy date searchable field.
     */
    public void setFuzzyDateSearchable(boolean fuzzyDateSearchable)
    {
        this.fuzzyDateSearchable = fuzzyDateSearchable;
    }

    /**
     * Sets the list mode for this FieldMapping object
     *
     * @param mode an int value representing this FieldMapping object's list mode
     */
    public void setListMode(int mode)
    {
        this.listMode = mode;
    }

    /**
     * Sets the field standard object
     */
    public void setFieldStandard(FieldStandard fs)
    {
        this.fieldStandard = fs;
    }

    /**
     * Sets the name of the hierarchy this field belongs to
     *
     * @param name The name of the hierarchy this field belogs to
     */
    public void setHierarchyName(String name)
    {
        this.hierarchyName = name;
    }

    /**
     * Sets the hierarchy mode for this field
     *
     * @param mode The hierarchy mode for this field
     */
    public void setHierarchyMode(int mode)
    {
        this.hierarchyMode = mode;
    }

    //---------------------------------------------------
    // In:  obj, a FieldMapping
    // Out: true if this fieldName != null AND
    //              this displayName != null AND
    //              obj.fieldType == this fieldType AND
    //              obj.fieldID == this fieldID AND
    //              ((obj.fieldStandard == this fieldStandard == null) OR
    //               (obj.fieldStandard.equals(this.fieldStandard)))
    //              else return false
    // Note: only evals to TRUE with other FieldMappings
    //---------------------------------------------------
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        else if (obj instanceof FieldMapping)
        {
            FieldMapping fm = (FieldMapping) obj;
            // Asymmetric: only this object's name and display name are checked for null, never
            // compared with the other object's, so two mappings with different names but the same
            // type, ID and standard are equal. Contains() and removeElement() on the vectors in
            // this class depend on this rule.
            return ((this.fieldName != null) && (this.fieldDisplayName != null) &&
                    (this.fieldType == fm.fieldType) &&
                    (this.fieldID == fm.fieldID) &&
                    ((this.fieldStandard == null && fm.fieldStandard == null) || (this.fieldStandard != null && this.fieldStandard.equals(fm.fieldStandard))));
        }
        else
        {
            // A non-FieldMapping object falls back to identity comparison, which is always false
            // here because the types differ. hashCode() is not overridden, so hashed collections
            // do not follow this equality.
            return super.equals(obj);
        }
    }

    //--------------------------------------------------------------
    // Marks this mapping as a (fuzzy searchable) date if all of its
    // final fields are dates.
    //--------------------------------------------------------------
    public void matchToDates()
    {
        // Skipped only when both flags are already set, so a mapping that is already a fuzzy date
        // is never downgraded; otherwise both flags are recomputed together.
        if ((isDate() == false) || (isFuzzyDateSearchable() == false))
        {
            Vector fields = getFinalFields();
            // With no final fields the loop does not run and both flags end up false, so an empty
            // mapping is never treated as a date.
            boolean allIntersectionFieldsAreDates = false;    // assume no until proven otherwise
            Field f = null;
            for (int i = 0; i < fields.size(); i++)
            {
                f = (Field) fields.elementAt(i);
                if (i == 0)
                {
                    // The first field sets the starting value. If it is not a date, the later
                    // fields cannot make the result true, because they only ever clear it.
                    allIntersectionFieldsAreDates = f.isDate();
                }
                else
                {
                    if (f.isDate() == false)
                    {
                        allIntersectionFieldsAreDates = false;
                        break;
                    }
                }
            }
            setDate(allIntersectionFieldsAreDates);
            setFuzzyDateSearchable(allIntersectionFieldsAreDates);
        }
    }

    //-------------------------------------------------------------------
    // Returns a list of the database (InSight) fields which can be
    // mapped to this field.
    // Lazy-instantiated.
    //-------------------------------------------------------------------
    public Vector getFinalFields()
    {
        // Also covers the null left by deserialization, since finalFields is transient and the
        // field initializer does not run when an object is read back.
        if (this.finalFields == null)
        {
            this.finalFields = new Vector();
        }
        return this.finalFields;
    }

    //---------------------------------------------------------
    // Returns the first database (InSight) field in
    // getFinalFields().
    //---------------------------------------------------------
    public Field getFinalField()
    {
        // Called only for its side effect of making sure finalFields is not null; the null check
        // below is then redundant but harmless.
        getFinalFields();
        if ((this.finalFields != null) && (this.finalFields.size() > 0))
        {
            return ((Field) this.finalFields.firstElement());
        }
        return null;
    }

    //--------------------------------------------------------------------
    // In: field
    // Out: true if 'field' has a field id equal to a field id in
    //      getFinalFields()
    //--------------------------------------------------------------------
    public boolean hasFinalField(Field f)
    {
        // Ensures finalFields exists before the loop. Matching is by fieldID alone, not by
        // equals(), so a different Field object with the same ID counts as present.
        getFinalFields();
        if (f != null)
        {
            Field currentField = null;
            for (int i = 0; i < this.finalFields.size(); i++)
            {
                currentField = (Field) this.finalFields.elementAt(i);
                if (currentField.fieldID == f.fieldID)
                {
                    return true;
                }
            }
        }
        return false;
    }

    //---------------------------------------------------
    // In: a database (InSight) field
    // Add the field to the list of
    // finalFields and maintain a reference to this
    // field mapping for that field.
    //
    // finalFieldCount is set to finalFields.size() and
    // sent to the client.
    //---------------------------------------------------
    public void addFinalField(Field f)
    {
        getFinalFields();
        // Contains() uses Field.equals, unlike hasFinalField which compares IDs. The back-link to
        // this mapping is added only on first insertion, so repeated calls do not duplicate it.
        if (!this.finalFields.contains(f))
        {
            this.finalFields.addElement(f);
            f.addFieldMapping(this);
        }
        // Updated on every call, even when nothing was added, so the serialized count always
        // equals the list size.
        this.finalFieldCount = this.finalFields.size();
    }

    //-----------------------------------------------
    // Maintains a vector of semantically equivalent
    // FieldMappings.
    //-----------------------------------------------
    public void addFieldMapping(FieldMapping fm)
    {
        // Guards against the null left by deserialization, since fieldMappings is transient.
        if (this.fieldMappings == null)
        {
            this.fieldMappings = new Vector();
        }
        // Contains() uses FieldMapping.equals, so a mapping with the same type, ID and standard is
        // not added twice even if it is a different object.
        if (!this.fieldMappings.contains(fm))
        {
            this.fieldMappings.addElement(fm);
        }
    }

    //----------------------------------------------------------------
    // In: newStandard, a FieldStandard to which this fieldMapping
    //     should be converted
    // Out: a Vector of FieldMappings in the given standard reachable
    //      with the fewest mapping steps
    //----------------------------------------------------------------
    public Vector getFieldMappings(FieldStandard newStandard)
    {
        // Shadows the instance field of the same name. Results go into this fresh vector, and
        // this.fieldMappings is only read during the search.
        Vector fieldMappings = new Vector();

        Vector visitedFMs = new Vector();
        // Starts with count 0, which lets the first hop follow links out of any standard; deeper
        // hops need a mapping standard.
        findFieldMappings(newStandard, visitedFMs, fieldMappings, 0);    // pass zero to start

        debugOut("*********************************");
        debugOut("In getFieldMappings().");
        debugOut("[" + fieldStandardName + ", " + fieldID + "]");
        debugOut("Total mappings returned: " + fieldMappings.size());

        FieldMapping fmArray[] = new FieldMapping[fieldMappings.size()];
        fieldMappings.copyInto(fmArray);

        // Figure out the lowest step count
        // Eliminate all with a higher step count
        int lowestCount = -1;
        for (int i = 0; i < fmArray.length; i++)
        {
            // Uses -1 as "not set yet". If nothing was found, lowestCount stays -1 and the removal
            // loop has nothing to do.
            if ((lowestCount == -1) || (fmArray[i].stepCount < lowestCount))
            {
                lowestCount = fmArray[i].stepCount;
            }
        }
        debugOut("Lowest count: " + lowestCount);

        // Iterates a copied array so that removing from the vector does not shift indexes
        // mid-loop. For example, step counts {1, 2, 1} give lowestCount 1 and only the mapping
        // with step 2 is removed.
        for (int i = 0; i < fmArray.length; i++)
        {
            debugOut("\tMapping [" + fmArray[i].fieldStandardName + ", " + fmArray[i].fieldID + "] step count: " + fmArray[i].stepCount);
            if (fmArray[i].stepCount > lowestCount)
            {
                debugOut("\tRemoving mapping: [" + fmArray[i].fieldStandardName + ", " + fmArray[i].fieldID + "]");
                // RemoveElement removes the first element equal by equals(), which matches the
                // object itself because it is in the list.
                fieldMappings.removeElement(fmArray[i]);
            }
        }

        return fieldMappings;
    }

    //------------------------------------------------------------------------------
    // Recursive method to build up Vector of all alternate FieldMappings which
    // correspond to a field standard in terms of newStandard
    //
    //--------------------------------------------------------------------------
    protected void findFieldMappings(FieldStandard newStandard, Vector visitedFMs, Vector foundFieldMappings, int count)
    {
        // visitedFMs works as the current path stack, not a global visited set, so a mapping can
        // be reached again by another route and keep the smaller step count.
        visitedFMs.addElement(this);

        // Needs fieldStandard to be non-null on every mapping reached; one with a null standard
        // throws a NullPointerException here.
        if (fieldStandard.equals(newStandard))
        {
            if (foundFieldMappings.contains(this))
            {
                // If the step count is less, reset it
                if (count < stepCount)
                {
                    // The step count is stored on the shared mapping object, so the result of a
                    // previous search can remain on it; each new search overwrites it when the
                    // mapping is first added.
                    stepCount = count;
                }
            }
            else
            {
                stepCount = count;
                foundFieldMappings.addElement(this);
            }
        }
        else
        {
            // For example, A in standard X links to B in a non-mapping standard Y, which links to
            // C in the target. B is expanded only if it is the starting mapping at count 0, so C
            // is not reached through B.
            if ((count == 0) || fieldStandard.isMappingStandard())    // beyond the first step, only mapping standards are traversed
            {
                FieldMapping fm = null;
                for (int i = 0; i < fieldMappings.size(); i++)
                {
                    fm = (FieldMapping) fieldMappings.elementAt(i);
                    // Skips mappings already on the current path, which prevents cycles through
                    // links that point both ways.
                    if (visitedFMs.lastIndexOf(fm) < 0)
                    {
                        fm.findFieldMappings(newStandard, visitedFMs, foundFieldMappings, count + 1);
                    }
                }
            }
        }

        // pop
        int lastIndex = visitedFMs.lastIndexOf(this);
        if (lastIndex > -1)
        {
            // Removes this mapping's own entry from the path on the way back up, so sibling
            // branches can visit it again.
            visitedFMs.removeElementAt(lastIndex);
        }
    }

    //----------------------------------------------------------------------------
    // In: newStandard, a FieldStandard to which this fieldMapping
    //     should be converted
    // Out: a fieldMapping in newStandard which is semantically
    //      equivalent to this fieldMapping
    //----------------------------------------------------------------------------
    public FieldMapping getTranslatedFieldMapping(FieldStandard newStandard)
    {
        // Throws if this mapping has no field standard. If it is already in the target standard,
        // it returns itself without searching.
        if (this.fieldStandard.equals(newStandard))
        {
            return this;
        }
        else
        {
            FieldMapping translatedFM = null;

            Vector fms = getFieldMappings(newStandard);
            if (fms.size() > 0)
            {
                // When several mappings tie at the lowest step count, the first one found by the
                // depth-first search wins, so the order of fieldMappings decides the result.
                translatedFM = (FieldMapping) fms.firstElement();
            }

            return translatedFM;    // may be null
        }
    }

    //-----------------------------------------------------------------
    // Prints out field mapping data.  For debugging
    //-----------------------------------------------------------------
    public void showData()
    {
        debugOut("[" + fieldStandardName + ", " + fieldID + ", " + fieldDisplayName + "].");
        debugOut("Has " + getFinalFields().size() + " final field(s).");
        Field f = null;
        for (int i = 0; i < getFinalFields().size(); i++)
        {
            f = (Field) getFinalFields().elementAt(i);
            debugOut("\tFinal field " + i + ": [" + f.fieldID + ", " + f.fieldName + "]");
        }
        // Throws a NullPointerException after deserialization unless addFieldMapping has recreated
        // the transient list.
        debugOut("References " + this.fieldMappings.size() + " ->");
        FieldMapping fm = null;
        for (int i = 0; i < this.fieldMappings.size(); i++)
        {
            fm = (FieldMapping) this.fieldMappings.elementAt(i);
            debugOut("\t" + i + ": [" + fm.fieldStandardName + ", " + fm.fieldID + ", " + fm + "]");
        }
    }

    /**
     * Compares this FieldMapping to the given one by display order, and by
     * display name when the display orders are equal.
     *
     * @param obj a FieldMapping object
     * @return a negative value, zero, or a positive value as this object is
     * less than, equal to, or greater than the given FieldMapping
     */
    public int compareTo(Object obj)
    {
        // Throws ClassCastException for anything other than a FieldMapping. Same display order
        // falls back to the display name; otherwise order decides.
        FieldMapping fm = (FieldMapping) obj;

        if (getDisplayOrder() == fm.getDisplayOrder())
        {
            return InsightUtilities.compareStrings(getDisplayName(), fm.getDisplayName());
        }

        // Plain subtraction can overflow when the display orders are far apart, for example
        // Integer.MAX_VALUE minus -1, which flips the sign of the result.
        return getDisplayOrder() - fm.getDisplayOrder();
    }

    public String display()
    {
        return "[" + fieldStandardName + ", " + fieldID + ", " + fieldDisplayName + "]";
    }

    public String toString()
    {
        // Returns only the display name, which may be null; display() gives the standard and ID as
        // well.
        return (fieldDisplayName);
    }

}
