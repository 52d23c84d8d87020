package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.links.LinkFieldStandard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Handles all the collection and field mappings from one collection
 * to another
 */
public class FieldStandardsManager implements Serializable {

    /**
     * Fixed serial version so serialized managers stay compatible while the class keeps the same
     * fields; fieldListArray is transient and is rebuilt from fieldList on first use.
     */
    static final long serialVersionUID = 5714546519273855833L;

    // constants
    public static final int STARTUP_FIELD_COUNT = 4;

    // global static data
    public static final Object FIELD_POOL_LOCK = new Object();
    /**
     * Shared by every manager; it goes false to force the next getFieldPool() call to rebuild the
     * pool, and setFieldPool() sets it true again.
     */
    protected static boolean fieldPoolUpToDate = false;
    protected static boolean cacheCollectionTemplateMap = true;
    protected List fieldList = null;
    protected transient Field fieldListArray[] = null;
    /**
     * Shared by every manager; new standards built in addFieldStandard() are handed this same
     * vector.
     */
    protected static Vector fieldMappingGroups = new Vector(0);

    // static caches
    protected static Map fieldPool;
    /**
     * Shared cache that is only set and read through the static accessors below; whether callers
     * use it is governed by cacheCollectionTemplateMap.
     */
    protected static Map collectionTemplateMap;
    public static void debugOut(String methodName) {
        debugOut( methodName, Debug.HIGH);
    }
    public static void debugOut(String methodName, int debugLevel) {
        Debug.debugOut("FSM: " + methodName, debugLevel);
    }
    public static void newLine() { Debug.debugOut("", Debug.HIGH); }

    /*
     * updates the field mapping groups
     */
    public static void setFieldMappingGroups(Vector fieldMappingGroups) {
        FieldStandardsManager.fieldMappingGroups = fieldMappingGroups;
    }
    public static void setFieldPool(Set fields) {
        // Replacing the pool and setting the flag both happen under FIELD_POOL_LOCK, so readers in
        // getFieldPool() and setFieldList() never see a half-filled map.
        synchronized(FIELD_POOL_LOCK) {
            // A null set leaves both the old pool and the up-to-date flag unchanged.
            if(fields != null) {
                // A fresh map is built rather than clearing the old one, so any map already
                // returned by getFieldPool() is left as it was.
                fieldPool = new HashMap(fields.size());
                Field field = null;
                Iterator iter = fields.iterator();
                while(iter.hasNext()) {
                    field = (Field)iter.next();
                    // The pool is keyed by Integer field id; if two fields share an id, the later
                    // one in iteration order wins.
                    fieldPool.put(new Integer(field.getFieldID()),field);
                }
                fieldPoolUpToDate = true;
            }
        }
    } // end setFieldPool()
    public static Map getFieldPool() {
        Map tempMap = null;
        synchronized(FIELD_POOL_LOCK) {
            // The rebuild runs while this thread holds FIELD_POOL_LOCK. Java monitors are
            // reentrant, so if the rebuild calls setFieldPool() on the same thread, it cannot
            // deadlock.
            if(!fieldPoolUpToDate) {
                TrinityConnector.rebuildFieldPool(null);
            }
            // The map is returned without being copied, and it stays the live map only until the
            // next setFieldPool() replaces it.
            tempMap = fieldPool;
        }
        return tempMap;
    }

    /**
     * returns the field mapping groups stored by the field manager
     */
    public static Vector getFieldMappingGroups() {
        // Guards against setFieldMappingGroups(null), so callers always get a vector.
        if(fieldMappingGroups == null) fieldMappingGroups = new Vector(0);
        return fieldMappingGroups;
    }

    // instance data
    /** tracks the collection id */
    protected Integer uniqueCollectionID = null;
    /** the alternate field standards currently in effect */
    protected Vector fieldStandards = new Vector();
    /** a list of the thumbnail fields */
    protected Vector thumbnailFields = new Vector();
    /** the collection standard */
    protected FieldStandard collectionStandard = null;
    /** the links standard **/
    protected LinkFieldStandard linkStandard = null;

    /**
     *    Constructor for the Field Standards Manager.
     */
    public FieldStandardsManager(Integer uniqueCollectionID) {
        this.uniqueCollectionID = uniqueCollectionID;
    }

    /**
     *  returns the unique collection id.
     */
    public Integer getUniqueCollectionID() {
        return uniqueCollectionID;
    }

    /**
     *    Gets the collectionStandard attribute of the FieldStandardsManager
     * object
     *
     *@return    The collectionStandard value
     */
    public FieldStandard getCollectionStandard() {
        return collectionStandard;
    }

    /** returns the list of final fields available in the collection
     */
    public Field[] getFieldList() {
            // The array is cached from fieldList. addFieldStandard() and setFieldList() clear the
            // cache when they change the list; fieldList must already be set, or this call throws.
            if(fieldListArray == null)
                    fieldListArray = (Field[])fieldList.toArray(new Field[0]);
            return fieldListArray;
    }

    /**
     * Fills the field list with copies of the pooled fields whose ids
     * are in the passed set, sorted.
     */
    public void setFieldList(Set fields) {
        Field field = null;
        Iterator iter = null;
        // Taken so the pool cannot be swapped by setFieldPool() while ids are being looked up.
        synchronized(FIELD_POOL_LOCK) {
            if(fields != null) {
                fieldList = new ArrayList();
                iter = fields.iterator();
                while(iter.hasNext()) {
                    // The set must hold Integer ids, matching the pool keys. Ids that are not in
                    // the pool are skipped without any message.
                    field = (Field)fieldPool.get((Integer)iter.next());
                    if(field != null) {
                            // Copies are stored so that later changes to this collection's fields
                            // leave the shared pool entries untouched.
                            fieldList.add(Field.copy(field));
                    }
                }
            }
            // A null set keeps the previous list, but that list is still re-sorted using Field's
            // natural order.
            if(fieldList != null) {
                    Collections.sort(fieldList);
            }
            fieldListArray = null;
        }
    }

    /**
     *  Adds the link standard to the mix
     */
    public void setLinkStandard(LinkFieldStandard standard) {
        linkStandard = standard;
    } // end setLinkStandard()

    /**
     *  Gets the link standard
     */
    public LinkFieldStandard getLinkStandard() { return linkStandard; }

    /**
     * Gets the final field for the collection
     */
    public Field getFieldByID(int fieldID) {
        Field field = null;
        // A linear scan that returns the first field with the id; fieldList must be non-null.
        for(int i = 0; i < fieldList.size(); i++) {
            field = (Field)fieldList.get(i);
            if (field.getFieldID() == fieldID) {
                return field;
            }
        }
        return null;
    }

    /**
     * Gets the specified field as a full Field object.
     * Returns null if the field was not found.
     */
    public Field getField(FieldMapping fm) {
        FieldStandard fields = null;
        FieldMapping fm2 = null;

        if( fm != null) {
            fields = getFieldStandard( fm.fieldStandardName);
            if( fields != null) {
                // The mapping is looked up by id inside the named standard; a null result at any
                // step yields null.
                fm2 = fields.getFieldMapping( fm.fieldID);
                if( fm2 != null) return fm2.getFinalField();
            }
        }
        return null;
    } // end getField()

    /**
     *  Gets the field mapping matching the passed mapping.
     * If there is no field standard in the mapping, it is checked against
     * the collection standard.
     */
    public FieldMapping getFieldMapping(FieldMapping fm) {
        FieldStandard stdr = null;
        FieldMapping fm2 = null;

        if (fm != null) {
            // Link mappings are matched by display name against the link standard, not by id or
            // field name.
            if(fm instanceof LinkFieldMapping) {
                FieldStandard standard = getLinkStandard();
                if( standard != null) {
                    fm2 = standard.getFieldMappingByDisplayName(fm.fieldDisplayName);
                    if( fm2 != null && fm2.fieldStandardName == null) {
                        // This writes into the mapping held by the link standard itself, so the
                        // standard name stays set for every later caller.
                        fm2.fieldStandardName = standard.getStandardName();
                    }
                }
                else {
                    debugOut("Link field standard not defined.");
                }
            }
            else if (InsightUtilities.isNonEmpty(fm.getFieldStandardName())) {

                stdr = getFieldStandard(fm.getFieldStandardName());

                // If we found the field standard, then grab the mapping
                // based on the field id.
                if (stdr != null) {
                    // A named standard is searched by field id.
                    fm2 = stdr.getFieldMapping(fm.getFieldID());
                }
                else {
                    debugOut("Field standard: " + fm.getFieldStandardName() +
                    " not found.");
                }
            }
            else {
                // When no standard name is given, the collection standard is searched by field
                // name instead of by id.
                stdr = getCollectionStandard();

                // If we found the field standard, then grab the mapping
                // based on the field name.
                if (stdr != null) {
                    fm2 = stdr.getFieldMapping(fm.getFieldName());
                }
                else {
                    debugOut("Collection standard missing.");
                }
            }
        }
        return fm2;
    }

    /**
     *    Gets the collection field mapping with the passed name,
     * translated into the passed standard.
     */
    public FieldMapping getFieldMappingInStandard(String standard, String name) {
        FieldStandard stdr = getFieldStandard(standard);
        FieldMapping fm = null;

        try {
            // If we found the field standard, then grab the mapping and
            // translate it into the specified field standard
            if (stdr != null) {
                // The name is always resolved in the collection standard; the named standard is
                // only the target of the translation.
                FieldMapping fmTemp = collectionStandard.getFieldMapping(name);

                if (fmTemp != null) {
                    fm = fmTemp.getTranslatedFieldMapping(stdr);
                }
            }
        }
        catch (Exception e) {
            debugOut("Exception in getFieldMappingInStandard(): " + e, Debug.MEDIUM);
        }
        return fm;
    }


    /**
     *    Gets the field with the passed id as it appears in the
     * passed standard.
     */
    public Field getFieldInStandardByID(String standard, int id) {
        Field fieldRet = null;
        FieldMapping fm = null;
        Field field = null;
        // grab the field from the collection and get the mapping
        // in the passed in standard

        field = getFieldByID(id);

        try {
            // An unknown id leaves field null. The resulting exception is caught below, and null
            // is returned.
            fm = field.getTranslatedFieldMapping(standard);
            if(fm != null && fm != null) {
                // Only mappings that have a display name produce a field; otherwise the result is
                // null.
                if(fm.fieldDisplayName != null) {
                    Field newField = new Field(fm.fieldID,
                             fm.fieldName,
                             fm.fieldType,
                             fm.fieldDescriptionURL,
                             fm.longString);

                    newField.fieldDisplayName = fm.fieldDisplayName;
                    // The group id comes from the translated mapping, so the new field reflects
                    // the passed standard rather than the collection.
                    newField.setFieldGroupID(fm.getFieldGroupID());
                    fieldRet = newField;
                }
            }
        }
        catch (Exception e) {
            debugOut("Exception in getFieldInStandardByID(): " + e, Debug.MEDIUM);
        }
        return fieldRet;
    }


    /**
     * Returns the field mapping of the passed field id
     * in the passed in standard. Or null if one hasn't
     * been found.
     */
    public FieldMapping getFieldMappingInStandardByID( String standard, int id) {
        FieldMapping fieldRet = null;
        Field field = null;
        // grab the field from the collection and get the mapping
        // in the passed in standard

        field = getFieldByID(id);
        if( field != null) {
            fieldRet = field.getTranslatedFieldMapping(standard);
        }
        return fieldRet;
    }


    /**
     *  Gets the start thumbnail fields of the passed standard
     *
     *@return           The startThumbFields value
     */
    public FieldMapping[] getStartThumbFields(String standard) {

        FieldMapping[] startThumb = new FieldMapping[0];
        FieldStandard stdr = getFieldStandard(standard);

        // If we found the field standard, the load in the startup fields
        if (stdr != null) {
            // When the standard is unknown, the empty array is returned, never null.
            startThumb = stdr.getStartThumbFields();
        }
        else {
            debugOut("Field standard: " + standard + " not found.");
        }
        return startThumb;
    }

    /**
     *  gets the start sort fields of the passed standard
     *
     *@return              The startSortFields value
     */
    public FieldMapping[] getStartSortFields(String standard) {
        FieldMapping[] sortFields = new FieldMapping[0];
        FieldStandard stdr = getFieldStandard(standard);

        // If we found the field standard, the load in the startup fields
        if (stdr != null) {
            sortFields = stdr.getStartSortFields();
        }
        else {
            debugOut("Field standard: " + standard + " not found.");
        }
        return sortFields;
    }

    /**
     *  Returns a vector of FieldMappings for the specified FieldStandard.
     */
    public Vector getFieldList(String standardName) {
        FieldStandard stdr = getFieldStandard(standardName);
        // This returns the standard's own vector, not a copy; an unknown name gives a new empty
        // vector.
        if( stdr != null) return stdr.getFieldMappings();
        else return new Vector( 0);
    }

    /**
     * Gets the hierarchy fields in the selected standard
     */
    public Vector getHierarchyFieldMappings( String standard) {
        FieldStandard stdr = getFieldStandard( standard);
        if( stdr != null) return stdr.getHierarchyFieldMappings();
        else return new Vector(0);
    }

    /**
    * Finds the list of fields that do not match the given standard
    * Note: this assumes that there is exactly one mappings for any
    *       final field, and there can be no more that one final field
    *       for each mapping.
     *
     *@return    The nonMatchedFields value
    */
    public Vector getNonMatchedFields(String standard) {
        Vector nonMatchedFields = new Vector();
        FieldMapping m1 = null;
        FieldMapping m2 = null;
        FieldStandard stdr = getFieldStandard(standard);
        try {
            if(stdr != null) {
                // For every field in Final Standard
                for (int i = 0; i < collectionStandard.fieldMappings.size(); i++) {
                    m1 = (FieldMapping)collectionStandard.fieldMappings.elementAt(i);

                    // Find matching MAPPING within standard using its Final Field
                    boolean match = false;

                    for (int j = 0; j < stdr.fieldMappings.size(); j++) {
                        m2 = (FieldMapping)stdr.fieldMappings.elementAt(j);
                        if (m2.hasFinalField(m1.getFinalField())) {
                            match = true;
                            break;
                        }
                    }

                    if (!match) {
                        nonMatchedFields.addElement(m1);
                    }
                }
            } else {
                debugOut("Unable to find FieldStandard for " + standard, Debug.HIGH);
            }
        }
        catch (Exception e) {
            debugOut("Exception in getNonMatchedFields(): " + e, Debug.MEDIUM);
            // Any failure discards partial results, so callers get either the full list or an
            // empty one.
            nonMatchedFields = new Vector();
        }
        // Sorting uses FieldMapping's natural ordering.
        Collections.sort(nonMatchedFields);
        return nonMatchedFields;
    }


    /**
     *    Gets the fieldStandards attribute of the FieldStandardsManager
     * object
     *
     *@return    The fieldStandards value
     */
    public Vector getFieldStandards() {
        return fieldStandards;
    }

    /**
     *    Gets the field standard with the passed name, or null if
     * it is not known.
     */
    public FieldStandard getFieldStandard(String standard) {

        int stndIndex = getFieldStandardIndex(standard);

        // Names match without regard to case, and the first standard with that name wins.
        return (stndIndex > -1) ? (FieldStandard) fieldStandards.get(stndIndex) : null;
    }

    /**
     * Returns the FieldStandard corresponding to the passed in standard id.
     * Returns null if existing standard is not found.
     */
    public FieldStandard getFieldStandard(int standardID) {
        for(Iterator stdIter = this.fieldStandards.iterator(); stdIter.hasNext();) {
            FieldStandard fieldStandard = (FieldStandard)stdIter.next();
            if(fieldStandard.getStandardID() == standardID) return fieldStandard;
        }
        return null;
    }

    /**
     *  Returns the index of the specified FieldStandard.
     */
    public int getFieldStandardIndex(String standard) {
        FieldStandard stndr = null;

        // A null or empty name never matches, even if a standard has such a name.
        if (InsightUtilities.isNonEmpty(standard)) {
            stndr = null;
            for (int i = 0; fieldStandards != null && i < fieldStandards.size(); i++) {
                stndr = (FieldStandard) fieldStandards.elementAt(i);
                if (InsightUtilities.isNonEmpty(stndr.getStandardName()) && stndr.getStandardName().equalsIgnoreCase(standard)) {
                    return i;
                }
            }

        }

        return -1;
    }


    /**
     * Get the list of templates (FieldStandard objects) known.
     */
    public List getFieldStandardTemplates() {
        List templates = new Vector(0);

        for(int i = 0; fieldStandards != null && i < fieldStandards.size(); i++) {
            if( ((FieldStandard)fieldStandards.get( i)).isTemplate()) {
                templates.add(fieldStandards.get( i));
            }
        }
        return templates;
    } // end getFieldStandardTemplates()


    /**
     * Adds the passed standard and its final fields.
     *
     *@param  overWrite     true to overwrite any existing standard of the same
     *                      name.
     */
    public synchronized void addFieldStandard(FieldStandard standard,
            boolean overWrite) {

        if (standard != null) {

            // See if this standard exists already; replace it only if overwrite is set
            int index = getFieldStandardIndex(standard.getStandardName());

            if (index > -1) {
                // When overWrite is false, the old standard stays in place, but the final fields
                // of the passed standard are still merged below.
                if (overWrite) {
                    fieldStandards.set(index, standard);
                }
            } else {
                fieldStandards.add(standard);
            }

            // add's each of the final fields associated to a standard to array
            List finalFields = standard.getFinalFields();
            if ( finalFields != null) {
                 for ( int i = 0; i < finalFields.size(); i++) {
                     Field f = (Field)finalFields.get(i);
                     // Duplicates are detected with Field.equals; fieldList must already be set.
                     if (!fieldList.contains(f)) {
                         fieldList.add(f);
                     }
                 }

            }
            // Clears the cached array so getFieldList() rebuilds it to include the newly added
            // fields.
            fieldListArray = null;
        }
    }

    /**
     * Adds the passed info to a field standard. If a standard with
     * the same name is already known, then the mapping is added to the
     * existing standard and no standard name info is replaced. Otherwise,
     * a new field standard is created.
     */
    public void addFieldStandard(  String stdName, int stdID,
                                                    int stdType, int stdFlags, String parentStdName,
                                                    String stdDesc, int parentStdID,
                                                    String profileUsed,
                                                    boolean isTemplate, boolean isMappingStdr,
                                                    boolean isEnabled, boolean isCollectionStdr,
                                                    boolean isHierarchy, String fmapStdName,
                                                    String fmapDN, int fmapID, int fmapType,
                                                    boolean fmapComputed, int fmapGrpID, String fmapName,
                                                    int fmapSortOrder, boolean fmapShowInThumb,
                                                    boolean fmapShowInSort, boolean fmapIsLink,
                                                    boolean fmapHidden, int fmapFlags) {

        // see if the standard is known
        FieldStandard stdr = getFieldStandard(stdName);

        // If the standard is unknown, create a new one.
        if(stdr == null) {
                // The standard-level arguments are used only when the name is first seen; later
                // rows for the same name add mappings only.
                stdr = new FieldStandard(stdName, stdID, stdType, stdFlags,
                            parentStdName, stdDesc, parentStdID,
                            profileUsed, isTemplate, isMappingStdr,
                            isEnabled, isCollectionStdr, isHierarchy,
                            getFieldMappingGroups());
                // Appended without the overwrite check, because the lookup just above found no
                // standard with this name.
                this.fieldStandards.addElement(stdr);
            }

        // If the field mapping is unknown then add it, otherwise log it
        // as a data error.
        if( stdr.getFieldMapping( fmapID) == null) {
            // Within one standard, the first row for a field id wins; later rows with the same id
            // are only logged.
            stdr.addFieldMapping( new FieldMapping( fmapStdName, fmapDN, fmapID,
                                                fmapType, fmapComputed, stdr,
                                                fmapGrpID, fmapName, fmapSortOrder,
                                                fmapShowInThumb, fmapShowInSort,
                                fmapIsLink, fmapHidden, fmapFlags));
        }
        else {
            debugOut("Field mapping '" + fmapDN +
                                "'. Already found in field standard '" + stdName + "'.");
        }

    } // end addFieldStandard()


    /**
     *  Sets the mapping standard
     */
    public void setMappingStandard() {
        FieldStandard stdr = null;
        FieldStandard defaultStdr = null;

            // Iterate through all the field standards to find if a mapping
            // standard has been declared
            for(int i = 0; fieldStandards != null && i < fieldStandards.size(); i++) {
                stdr = (FieldStandard)fieldStandards.elementAt(i);
                // If any standard is already flagged as the mapping standard, nothing changes.
                if(stdr.isMappingStandard()) {
                    // Return imediately if mapping standard found
                    return;
                }
                else if( defaultStdr == null ||
                    (stdr.getStandardID() < defaultStdr.getStandardID())) {

                    // Otherwise the standard with the lowest id becomes the default; for example,
                    // with ids 7, 3 and 5, id 3 is chosen. On equal ids, the first one found is
                    // kept.
                    defaultStdr = stdr;
                }
            }
            // if no mapping standard declared then we will use the default standard
            if( defaultStdr != null) {
                newLine();
                debugOut("ALERT: Mapping standard not specified, setting default: " + defaultStdr.getStandardName());
                newLine();
                defaultStdr.setMappingStandard( true);
            }
    }

    /**
     *    Links the given field of the first standard's children with the
     * given field of the second standard, and the reverse.
     */
    public void setFieldMapping(String stdName1, int fieldID1, String stdName2, int fieldID2) {
        // decipher field inheritance structure for standardName1
        FieldStandard stdr2 = getFieldStandard(stdName2);

        // The first direction links the children of stdName1 to stdName2 without excluding
        // stdName1 itself; only the second direction removes the named parent from its own child
        // list.
        List childStandards = getChildStandards(stdName1);
        if(childStandards.size() > 0 && stdr2 != null) setFieldMapping(childStandards, fieldID1, stdr2, fieldID2);

        // decipher field inheritance structure for standardName2
        FieldStandard stdr1 = getFieldStandard(stdName1);

        childStandards = getChildStandards(stdName2);
        // remove the parent standard itself from the child list
        for(Iterator itr = childStandards.iterator(); itr.hasNext();) {
            FieldStandard stdr = (FieldStandard)itr.next();
            // This comparison is case-sensitive, while getFieldStandard() matches names without
            // regard to case.
            if(stdr.getStandardName().equals(stdName2)) itr.remove();
        }
        if(childStandards.size() > 0 && stdr1 != null) setFieldMapping(childStandards, fieldID2, stdr1, fieldID1);
    } // end setFieldMapping()

    /**
     *  Sets the fieldMapping attribute of the FieldStandardsManager object for
     * all children standards of the parent standard. This is used to enable
     * inherting of fields for children collections
     */
    private void setFieldMapping(List childStandards, int fieldID1, FieldStandard parentStdr, int fieldID2) {
        FieldMapping fm1 = null, fm2 = null;

        for(Iterator csItr = childStandards.iterator(); csItr.hasNext();) {
            FieldStandard childStdr = (FieldStandard)csItr.next();

            // find the two fields in the fieldStandardsManager's list
            fm1 = childStdr.getFieldMapping(fieldID1);
            // The parent lookup does not depend on the loop, but a missing parent mapping is
            // logged once for each child.
            fm2 = parentStdr.getFieldMapping(fieldID2);

            if(fm1 != null && fm2 != null) {
                // The link is added in both directions, so each mapping can reach the other.
                fm1.addFieldMapping(fm2);
                fm2.addFieldMapping(fm1);
            }
            else {
                debugOut(
                        "Error locating field mappings -> fieldID: " + fieldID1 +
                        ", fm: " + fm1 + ", mappingFieldID: " + fieldID2 +
                        ", mappingFM: " + fm2);
            }
        } // ends for(Iterator csItr = childStandards.iterator(); csItr.hasNext();)
    } // end setFieldMapping()

    /**
     * Finds the child standards of the parent standard indicated.
     */
    private List getChildStandards(String parentName) {
        List children = new ArrayList();

        for(Iterator stdItr = getFieldStandards().iterator(); stdItr.hasNext();) {
            FieldStandard stdr = (FieldStandard)stdItr.next();
            // A standard whose parent name setParentRelations() could not fill in from its parent
            // id is nobody's child and is skipped.
            if(stdr.getParentStandardName() != null && stdr.getParentStandardName().equals(parentName)) children.add( stdr);
        }

        return children;
    } // end getChildStandards()

    /**
     *    Sets up the thumbnail cache flag and the startup thumbnail and
     *    sort-by fields for the given standard
     */
    public void setStartupFields(String standard, boolean cacheThumbs,
            int startFields1, int startFields2,
            int startFields3, int startFields4,
            int orderBy1, int orderBy2, int orderBy3,
            int orderBy4) {

        FieldStandard stdr =  getFieldStandard(standard);
        // If we found the field standard, the load in the startup fields
        if (stdr != null) {
            // An unknown standard name is ignored without any message.
            stdr.setCreateThumbCache(cacheThumbs);
            // The method takes int[] arrays of all four thumbnail fields and sort-by fields.
            int ids[] = {startFields1, startFields2, startFields3, startFields4};
            int sorts[] = {orderBy1, orderBy2, orderBy3, orderBy4};
            stdr.setStartupFields(ids, sorts);
        }
    }


    /**
     *  Sets the collection standard that corresponds to the passed in field standard id.
     */
    public void setCollectionStandard(int standardID) {
        // iterates through the list of standards
        // finding the standard represented by the final standard
        // information
        for(Iterator itr = fieldStandards.iterator(); itr.hasNext();) {
            FieldStandard standard = (FieldStandard)itr.next();
            if (standard.getStandardID() == standardID) {
                // Type 1 marks the collection standard; matchToFinalFields() skips standards of
                // this type.
                standard.setType( FieldStandard.COLLECTION);
                collectionStandard = standard;
                // getFieldList() requires fieldList to be set before the collection standard is
                // chosen.
                collectionStandard.matchToFields(getFieldList());
            } else if(standard.getType() == FieldStandard.CUSTOM) {
                // Standards of type 4 are matched to the final field list, as the collection
                // standard is, rather than to another standard.
                standard.matchToFields(getFieldList());
            }
        }
    }

    /**
     *  Matches all the standards to the final standard
     */
    public void matchToFinalFields() {
        FieldStandard stndr = null;

        // if the current standard is not the collection standard,
        // match it against the collection standard
        for (int i = 0; i < fieldStandards.size(); i++) {
            stndr = (FieldStandard) fieldStandards.elementAt(i);
            // setCollectionStandard() must run first, so that collectionStandard is set and marked
            // type 1.
            if( stndr.getType() != FieldStandard.COLLECTION)   {
                stndr.matchToFields(collectionStandard);
            }

        }
    }


    /**
     *  Matches all the standards to hierarchies
     */
    public void matchToHierarchies() {
        FieldStandard stndr = null;

        for (int i = 0; i < fieldStandards.size(); i++) {
            stndr = (FieldStandard) fieldStandards.elementAt(i);
            stndr.matchToHierarchies();
        }
    }

    /**
     *  Matches all the standards to dates
     */
    public void matchToDates() {
        FieldStandard stndr = null;

        for (int i = 0; i < fieldStandards.size(); i++) {
            stndr = (FieldStandard) fieldStandards.elementAt(i);
            stndr.matchToDates();
        }
    }

    /**
     *    Prints all the data for a given standard
     */
    public void showData() {
        FieldStandard stndr = null;
        for (int i = 0; i < fieldStandards.size(); i++) {
            stndr = (FieldStandard) fieldStandards.elementAt(i);
            debugOut("UniqueCollectionID " + uniqueCollectionID);
            debugOut("Standard " + i + ": " + stndr.standardName, Debug.HIGH);
            debugOut("", Debug.HIGH);
            for (int j = 0; j < stndr.fieldMappings.size(); j++) {
                ((FieldMapping) stndr.fieldMappings.elementAt(j)).showData();
                debugOut("", Debug.HIGH);
            }

            for (int k = 0; k < stndr.getFieldMappingGroups().size(); k++) {
                debugOut("Group " + k + ": " + stndr.getFieldMappingGroups().get(k));
            }

            newLine();
        }
    }

    /**
     *  Gets the vector of mismatched fields
     */
    public Vector getMismatchedFields() {
        Vector mismatches = new Vector();
        FieldStandard stndr;
        for (int i = 0; i < fieldStandards.size(); i++) {
            stndr = (FieldStandard) fieldStandards.elementAt(i);

            FieldStandardMismatches temp = stndr.getMismatches();

            // Standards with no mismatches are only logged, so the result holds one entry per
            // standard that has mismatches.
            if (temp == null || temp.getMismatchedFields().isEmpty()) {
                    debugOut("There were no mismatched fields for standard " +
                                    stndr.standardName, Debug.MEDIUM);
            } else {
                    mismatches.addElement(stndr.getMismatches());
            }
        }
        return mismatches;
    }

    /**
     *    Replaces the thumbnail fields with the passed ones
     */
    public void addThumbnailFields(Vector newThumbFields) {
        thumbnailFields = newThumbFields;
    }


    /**
     * Makes sure that all thumbnail fields exist in all of the field
     * standards. This helps ensure that if a thumbnail field is not in
     * one of the standards that we choke gracefully with an error
     * message instead of introducint a potential NPE in the future.  If
     * this code finds that there is no mapping for a thumbnail field
     * then it will return false. If all thumbnails have a mapping in all
     * of the standards, then this method will return true.
     *
     */
    public boolean areThumbnailFieldsValid() {
        // initialize values
        Vector mismatches = new Vector();
        boolean isValid = true;

        try {
            FieldStandard standard = null;
            String thumbField = null;
            FieldMapping fieldMapping = null;

            for (int i = 0; i < fieldStandards.size(); i++) {
                standard = (FieldStandard) fieldStandards.elementAt(i);

                FieldStandardMismatches temp = standard.getMismatches();

                // Only standards that report mismatches are checked against the thumbnail fields.
                if ((temp != null) && (!temp.getMismatchedFields().isEmpty())) {

                    // figure out which (if any) thumbs were excluded
                    for (int j = 0; j < thumbnailFields.size(); j++) {
                        // The thumbnail vector must hold field names as Strings; anything else
                        // throws, is caught below, and leaves the result as it stood.
                        thumbField = (String) thumbnailFields.elementAt(j);

                        if ((standard !=  null) &&
                            (standard.standardName != null) &&
                            (thumbField != null)) {

                            // The thumbnail name is resolved through the collection standard and
                            // then translated into this standard.
                            fieldMapping = getFieldMappingInStandard(standard.standardName, thumbField);
                            if ((fieldMapping != null) &&
                                (fieldMapping.fieldName != null) &&
                                (thumbField != null) &&
                                (standard.getMismatches().getMismatchedFields().contains(fieldMapping.fieldName))) {

                                // The loop keeps going after a failure, so every bad thumbnail is
                                // logged before false is returned.
                                isValid = false;
                                debugOut("Found a thumbnail field lacking a mapping in standard " +
                                         standard.standardName + ": " + thumbField, Debug.MEDIUM);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            debugOut("Exception in areThumbnailFieldsValid(): " + e, Debug.MEDIUM);
        }
        return isValid;
    }

    /**
     *  Sets the parent relationships for the collection
     */
    public void setParentRelations() {
        // iterate through the list of field standards
        for(Iterator itr = getFieldStandards().iterator(); itr.hasNext();) {
                FieldStandard standard = (FieldStandard)itr.next();
                // Existing parent names are kept; only missing ones are filled in from the parent
                // id.
                if( standard.getParentStandardName() == null) {
                    FieldStandard parentStandard = getFieldStandardByParentID(standard.getParentStandardID());
                    if( parentStandard != null) {
                        standard.setParentStandardName( parentStandard.getStandardName());
                    }
                }
        } // ends for(Iterator itr = getFieldStandards().iterator(); itr.hasNext();)
    } // end setParentRelations()

    /**
     * Finds standard with the passed in standard id.
     */
    private FieldStandard getFieldStandardByParentID(int standardID) {
        for(Iterator stdIter = getFieldStandards().iterator(); stdIter.hasNext();) {
            FieldStandard standard = (FieldStandard)stdIter.next();
            if(standard.getStandardID() == standardID) return standard;
        }
        return null;
    } // end getFieldStandardByParentID

    /**
     *    Sets the standard and order position in the
     *    collection standards order.
     */
    public void setEnabledStandardOrder(String stdName, int order) {
            FieldStandard stdr = getFieldStandard(stdName);
            if(stdr != null) {
                // An unknown name is skipped, but it still uses up its order position.
                stdr.setEnabled(true);
                stdr.setStandardsOrder(order);
            }
    }

    /**
     *    Takes a list of strings that indicate the names
     *    of the enabled standards that this collection utilizes.
     */
    public void setEnabledStandardsOrder(List standards) {
        int pos = 0;
        FieldStandard stdr = null;

        // disable all the standards
        for(Iterator itr = this.fieldStandards.iterator(); itr.hasNext();) {
            stdr = (FieldStandard)itr.next();
            stdr.setEnabled(false);
        }

        if (standards != null) {
            for (Iterator stdIter = standards.iterator(); stdIter.hasNext();) {
                // Positions start at 1 and follow the order of the passed list; for example, the
                // list A, B, C gives 1, 2, 3.
                setEnabledStandardOrder((String)stdIter.next(), ++pos);
            }
        }
    }


    /**
     *    Gets a list of field standard
     *    preferences for this collection
     *
     *@return    The standardPreferences value
     */
    public List getStandardPreferences() {
        List preferences = new ArrayList();
        List standards = getFieldStandards();
        // This sorts the manager's own fieldStandards vector in place, which changes the indexes
        // that getFieldStandardIndex() returns.
        Collections.sort(standards);

        FieldStandard stdr;

        for(Iterator itr = standards.iterator(); itr.hasNext();) {
                stdr = (FieldStandard)itr.next();
                if (stdr.isEnabled()) {
                    preferences.add(stdr.getStandardName());
                }
        }
        return preferences;
    }

    /**
     * Returns true if link searching is supported for the collection.
     */
    public boolean supportsLinkSearching() {
        // A link standard must have been set first, or this call throws.
        return getLinkStandard().supportsLinkSearching();
    } // end supportsLinkSearching()

    /**
     * Returns true if the flag is set to indicate field pool is up-to-date.
     */
    public static boolean isFieldPoolUpToDate() {
        return fieldPoolUpToDate;
    }

    /**
     * Sets the flag to indicate the field pool is up-to-date.
     */
    public static void setFieldPoolUpToDate(boolean fieldPoolUpToDate) {
        FieldStandardsManager.fieldPoolUpToDate = fieldPoolUpToDate;
    }

    /**
     * Sets the template mapping.
     */
    public static void setCollectionTemplateMap(Map templateMap) {
        collectionTemplateMap = templateMap;
    }

    /**
     * Retrieves the template mapping.
     */
    public static Map getCollectionTemplateMap() {
        return collectionTemplateMap;
    }
    /**
     * Returns the cacheCollectionTemplateMap property value.
     */
    public static boolean isCacheCollectionTemplateMap() {
        return cacheCollectionTemplateMap;
    } // end isCacheCollectionTemplateMap()
    /**
     * Sets the cacheCollectionTemplateMap property value.
     */
    public static void setCacheCollectionTemplateMap(boolean cacheCollectionTemplateMap) {
        FieldStandardsManager.cacheCollectionTemplateMap = cacheCollectionTemplateMap;
    } // end setCacheCollectionTemplateMap()
} // end FieldStandardsManager
