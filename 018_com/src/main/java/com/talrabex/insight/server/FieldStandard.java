package com.talrabex.insight.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Wrapper class for an Insight Field Standard.  Holds the list of FieldMappings
 * for this standard and provides various useful methods/functions.
 */

public class FieldStandard implements Serializable,Comparable
{

    static final long serialVersionUID = -8789183209653359378L;

    static public final int COLLECTION = 1;
    static public final int LOCAL = 2;
    static public final int PUBLISHED = 3;
    static public final int CUSTOM  = 4;
    static public final int UNDEFINED  = 0;

    /**
     * Orders standards by name ignoring case. A non-FieldStandard or a null name sorts as an empty
     * name, so it comes before every named standard instead of throwing.
     */
    protected static Comparator STANDARD_NAME_COMPARATOR = new Comparator()
    {
        public int compare(Object objectOne, Object objectTwo)
        {
            String displayNameOne = "";
            String displayNameTwo = "";

            if(objectOne instanceof FieldStandard)
                displayNameOne = ((FieldStandard)objectOne).getStandardName();
            if(objectTwo instanceof FieldStandard)
                displayNameTwo = ((FieldStandard)objectTwo).getStandardName();

            if(displayNameOne == null)
                displayNameOne = "";

            if(displayNameTwo == null)
                displayNameTwo = "";

            return displayNameOne.compareToIgnoreCase(displayNameTwo);
        }
    };


    //***********************************************************************
    //* Begin Debugging Methods
    //***********************************************************************

    /**
     * Prints out debug msgs with FieldStandard prepended at debug level 3.
     * @param message String the message to debug
     */
    public static void debugOut(String message)
    {
        debugOut(message, Debug.HIGH);
    }

    /**
     * Prints out debug msgs with FieldStandard prepended at the given debug level.
     * @param message String the message to debug
     * @param debugLevel int the debug level
     */
    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut(("FieldStandard: " + message), debugLevel);
    }

    //***********************************************************************
    //* Begin 'Temp FieldStandard' ID Methods
    //***********************************************************************

    private static int TEMP_STANDARD_ID = -1;

    /**
     * Zero and negative IDs count as temporary. The counter below starts at -1 and only decreases,
     * so a temporary ID can never match a positive ID.
     */
    public static boolean isTempStandardID(int standardID)
    {
        return (standardID <= 0);
    }

    /**
     * Gives "-1", then "-2", and so on, as a string. It is synchronized so two callers never get
     * the same value from the post-decrement.
     */
    public static synchronized String getNextTempStandardID()
    {
        return (TEMP_STANDARD_ID-- + "");
    }

    //***********************************************************************
    //* Begin Sorting Methods
    //***********************************************************************

    public static void sortFieldStandardsByName(List fieldStandards)
    {
        // Sorts the given list in place. A null or empty list is left alone.
        if(InsightUtilities.isNonEmpty(fieldStandards))
            Collections.sort(fieldStandards, STANDARD_NAME_COMPARATOR);
    }

	//***********************************************************************
    //* Begin Member Methods
    //***********************************************************************

    public String standardName;
	public String parentStandardName;
    public int standardID;
    /**
     * When this equals standardID, the constructor copies standardName into parentStandardName.
     */
    public int parentStandardID;     // i.e. 'Merged Collection', or 'Insighted Collection'
    public int type;
    public String version;
    public String versionInfo;
    public int standardsOrder; //The order that this standard takes in the standards widget
    public String descriptionUrl; //contains the description url for this standard.
    public boolean isMappingStandard;
    public boolean isEnabled;    // i.e. is this standard usable by users
    public boolean isTemplate;

    protected InsightUser standardCreator = null;
    public FieldMapping[] thumbnailFieldMappings;
    public FieldMapping[] sortFieldMappings;
    protected FieldStandardMismatches mismatches = null;

    // List of all FieldMappings assigned to this standard; the collection
    // fm's and the inherited published fm's are kept at the same level.
    protected Vector fieldMappings;      // array of FieldMappings
    protected Vector hierarchyFieldMappings;       // array of hierarchy FieldMappings (subset of above)

    protected Vector fieldMappingGroups; //array of FieldMapping Groups associated with field standard
    protected boolean createThumbCache; //flag determining whether thumbnail cache should be created for this standard, defaults to false
    /**
     * This field is transient; readObject sets it to an empty Vector after deserialization, so
     * addFieldMappingToGroup and the grouping pass in matchToFields(FieldStandard) can use it.
     */
    protected transient Vector usedFinalFields;  // Used to keep track of the final fields already mapped to another FieldMapping

	public boolean isPCTemplate;
    public boolean isPublished;


    public FieldStandard()
    {
        // Four start slots each for thumbnails and sort. setStartupFields only accepts ID arrays
        // of exactly this length.
        thumbnailFieldMappings  = new FieldMapping[4];
        sortFieldMappings       = new FieldMapping[4];
        fieldMappings           = new Vector();
        hierarchyFieldMappings  = new Vector();
        fieldMappingGroups      = new Vector();
        usedFinalFields         = new Vector();
        createThumbCache        = false;
        mismatches              = new FieldStandardMismatches(standardName);
    }

    public FieldStandard(String standardName, int standardID, int parentStandardID, int type,
						 String version, String versionInfo, int standardsOrder, String descriptionUrl,
		                 boolean isMappingStandard, boolean isEnabled, boolean isTemplate,
						 boolean isPCTemplate, boolean isPublished, Vector fieldMappingGroups)
    {
        this.standardName = standardName;
        this.standardID = standardID;
        this.parentStandardID = parentStandardID;
        this.type = type;
        this.version = version;
        this.versionInfo = versionInfo;
        this.standardsOrder = standardsOrder;
        this.descriptionUrl = descriptionUrl;
        this.isMappingStandard = isMappingStandard;
        this.isEnabled = isEnabled;
        this.isTemplate = isTemplate;
		this.isPCTemplate = isPCTemplate;
        this.isPublished = isPublished;

        // Every constructor must create these containers. The add and group methods use them
        // without null checks.
        thumbnailFieldMappings = new FieldMapping[4];
        sortFieldMappings = new FieldMapping[4];

        fieldMappings = new Vector();
        hierarchyFieldMappings = new Vector();

        this.fieldMappingGroups = new Vector();
        this.createThumbCache = false;
        this.usedFinalFields = new Vector();

        // Add the parent standard name here if the standards are the same
        if(standardID == this.parentStandardID)
            parentStandardName = standardName;

        //create the mismatches object for this standard
        mismatches = new FieldStandardMismatches(standardName);

        //copy the associated field mapping groups
        FieldMappingGroup fmGroup = null;
		// Each group is deep-copied, so changes to groups here do not affect the caller's vector.
		// A null vector leaves this standard with no groups.
		for(int i = 0; fieldMappingGroups != null && i < fieldMappingGroups.size(); i++)
		{
			fmGroup = (FieldMappingGroup)InsightUtilities.deepCopy(fieldMappingGroups.get(i));
			this.fieldMappingGroups.add(fmGroup);
		}
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        usedFinalFields = new Vector();
    }


    /* Gets/Sets */

    public String getStandardName() { return standardName; }
    public int getStandardID() { return standardID; }
    public int getType() { return type; }
    public String getVersion() { return version; }
    public String getVersionInfo() { return versionInfo; }
    public int getStandardsOrder() { return standardsOrder; }
    public String getDescriptionUrl() { return descriptionUrl; }
    public boolean isMappingStandard() { return isMappingStandard; }
    public boolean isEnabled() { return isEnabled; }
    public boolean isTemplate() { return isTemplate; }
    public InsightUser getStandardCreator() { return standardCreator; }
    public boolean createThumbCache() { return createThumbCache; }
    public FieldStandardMismatches getMismatches() { return mismatches; }

    public void setStandardName(String standardName) { this.standardName = standardName; }
    public void setStandardID(int standardID) { this.standardID = standardID; }
    public void setType(int type) { this.type = type; }
    public void setVersion(String version) { this.version = version; }
    public void setVersionInfo(String versionInfo) { this.versionInfo = versionInfo; }
    public void setStandardsOrder(int standardsOrder) { this.standardsOrder = standardsOrder; }

    public void setMappingStandard(boolean isMappingStandard) { this.isMappingStandard = isMappingStandard; }
    public void setEnabled(boolean isEnabled) { this.isEnabled = isEnabled; }
    public void setTemplate(boolean isTemplate) { this.isTemplate = isTemplate; }
    public void setStandardCreator(InsightUser standardCreator) { this.standardCreator = standardCreator; }
    public void setCreateThumbCache(boolean createThumbCache) { this.createThumbCache = createThumbCache; }
    /**
     * Unlike the constructor, this stores the given vector itself and does not copy it.
     */
    public void setFieldMappingGroups(Vector fieldMappingGroups) { this.fieldMappingGroups = fieldMappingGroups; }

    /**
     * Two standards are equal only when both name and type match. A String is compared to the name
     * alone, so equality is not symmetric. hashCode is not overridden, so equal standards may hash
     * differently.
     */
    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;

        if(obj instanceof FieldStandard)
        {
            FieldStandard fs = (FieldStandard)obj;
            // A null name is never equal to another standard. In the String branch below, a null
            // name throws instead.
            return (standardName != null && type == fs.type && standardName.equals(fs.standardName));
        }
        else if (obj instanceof String)
        {
            String fStandardName = (String)obj;
            return standardName.equals(fStandardName);
        }
        else
            return super.equals(obj);
    }

    public void addFieldMapping(FieldMapping mapping)
    {
        // Duplicates are ignored. The list stays sorted through addToSortedList.
        if(!fieldMappings.contains(mapping))
        {
            InsightUtilities.addToSortedList(fieldMappings, mapping);

            // The first mapping added fills all four thumbnail and sort start slots. This way
            // showStartupFields and other readers never see an empty slot once any mapping exists.
            if(fieldMappings.size() == 1)
            {
                // default to the 1st field as the start field
                for(int i = 0; i < thumbnailFieldMappings.length; i++)
                    thumbnailFieldMappings[i] = mapping;

                for(int i = 0; i < sortFieldMappings.length; i++)
                    sortFieldMappings[i] = mapping;
            }
        }
    }


    /**
     * Method to remove FieldMapping
     *
     * @param fm FieldMapping to remove from this field standard
     */
    public void deleteFieldMapping(FieldMapping fm)
    {
        // Group membership is cleared even when the mapping was not in the main list.
        if(fieldMappings.contains(fm))
            fieldMappings.remove(fm);

        removeFieldMappingFromAllGroups(fm);
    }

    /**
     * Member method which adds a field mapping to a field mapping group via fieldGroupID.
     * A fieldGroupID of 0 adds the field mapping to a new dummy group.
     *
     * @param fm field mapping to add
     * @param fieldGroupID id to field mapping group
     */
    public void addFieldMappingToGroup(FieldMapping fm, int fieldGroupID)
    {
        // Clearing the mapping from every group first keeps it in at most one group. A nonzero ID
        // with no matching group leaves the mapping ungrouped, but its group ID is still set and
        // its final fields are still recorded as used.
        if(fm != null)
        {
            //remove field from all groups first to make sure it is in only one group
            removeFieldMappingFromAllGroups(fm);

            //distinguish the dummy group from all others
            fm.setFieldGroupID(fieldGroupID);
            if(fieldGroupID == 0)
                addToDummyFieldMappingGroup(fm);
            else
            {
                //get the field mapping group and add the field mapping to it
                FieldMappingGroup fieldMappingGroup = getFieldMappingGroupByID(fieldGroupID);

                if(fieldMappingGroup != null)
                    fieldMappingGroup.addFieldMapping(fm);
            }

            //add all the final fields of the field mapping to the usedFinalFields container
            for(int i = 0; fm.getFinalFields() != null && i < fm.getFinalFields().size(); i++)
                usedFinalFields.add(fm.getFinalFields().get(i));
        }
    }

	/**
	 * Removes the specified field mapping from all field mapping groups
	 * associated with this field standard
	 *
	 * @param fm - the field mapping to remove
	 */
	protected void removeFieldMappingFromAllGroups(FieldMapping fm)
	{
		//make sure that the field mapping isn't in any other groups
		if(fm != null)
		{
			// The group list can hold bare FieldMappings as well as groups. A bare mapping equal
			// to fm is removed from the list itself, while the loop is still walking it.
			Vector groups = getFieldMappingGroups();

			Object object = null;
			for(int index = 0; index < groups.size(); index++)
			{
				object = groups.get(index);

				if(object instanceof FieldMappingGroup)
					((FieldMappingGroup)object).removeFieldMapping(fm);
				else if(object instanceof FieldMapping)
				{
					if(groups.contains(fm))
						groups.remove(fm);
				}
			}
		}
	}


    /**
     * Returns the field mapping groups for this field standard
     *
     * @return Vector field mapping groups
     */
    public Vector getFieldMappingGroups()
    {
        return fieldMappingGroups;
    }


    /**
     * Returns the field mapping group with the corresponding id
     *
     * @param fieldGroupID id of field mapping group
     * @return FieldMappingGroup field mapping group, or null if not found
     */
    public FieldMappingGroup getFieldMappingGroupByID(int fieldGroupID)
    {
        // Only FieldMappingGroup entries are searched. The first match wins.
        for(int i = 0; i < fieldMappingGroups.size(); i++)
        {
            Object obj = fieldMappingGroups.get(i);
            if(obj instanceof FieldMappingGroup)
            {
                if(((FieldMappingGroup)obj).getFieldGroupID() == fieldGroupID)
                    return (FieldMappingGroup)obj;
            }
        }

        return null;
    }


    /**
     * Member method which creates a new dummy field mapping group in this standard
     * and adds the field mapping to it
     *
     * @param fm, FieldMapping, field mapping to add to dummy group
     */
    public synchronized void addToDummyFieldMappingGroup(FieldMapping fm)
    {
        if(fm != null)
        {
            //get max field group id
            int maxFieldGroupID = 0;
            for(int i = 0; fieldMappingGroups != null && i < fieldMappingGroups.size(); i++)
            {
                Object obj = fieldMappingGroups.get(i);
                if(obj instanceof FieldMappingGroup)
                {
                    if(((FieldMappingGroup)obj).getFieldGroupID() > maxFieldGroupID)
                        maxFieldGroupID = ((FieldMappingGroup)obj).getFieldGroupID();
                }
            }

            //create the dummy group
            int groupID = maxFieldGroupID + 1;
            // Type 1 marks a dummy group. It takes the mapping's display name and display order,
            // so it sorts among the real groups.
            FieldMappingGroup fmGroup = new FieldMappingGroup(groupID, fm.getDisplayName(), 1, fm.getDisplayOrder());     //group type of 1 specific to dummy group
            fieldMappingGroups.add(fmGroup);

            //add field mapping to it
            fmGroup.addFieldMapping(fm);

            //sort the field mapping groups
            sortFieldMappingGroups();
        }
    }


     /**
      * Method which sorts the field group mappings in this field standard by display order then by display name (if order is equal)
      *
      */
    public void sortFieldMappingGroups()
    {
        //setup comparator
        Comparator fmGroupComparator = new Comparator()
        {
            // Sorts by display order, then by display name ignoring case. Entries that are neither
            // a group nor a mapping compare as order 0 with an empty name.
            public int compare(Object obj1, Object obj2)
            {
                int displayOrder1 = 0;
                int displayOrder2 = 0;
                String displayName1 = "";
                String displayName2 = "";

                if(obj1 instanceof FieldMappingGroup)
                {
                    displayOrder1 = ((FieldMappingGroup)obj1).getDisplayOrder();
                    displayName1 = ((FieldMappingGroup)obj1).getFieldGroupDisplayName();
                }
                else if(obj1 instanceof FieldMapping)
                {
                    displayOrder1 = ((FieldMapping)obj1).getDisplayOrder();
                    displayName1 = ((FieldMapping)obj1).getDisplayName();
                }

                if(obj2 instanceof FieldMappingGroup)
                {
                    displayOrder2 = ((FieldMappingGroup)obj2).getDisplayOrder();
                    displayName2 = ((FieldMappingGroup)obj2).getFieldGroupDisplayName();
                }
                else if(obj2 instanceof FieldMapping)
                {
                    displayOrder2 = ((FieldMapping)obj2).getDisplayOrder();
                    displayName2 = ((FieldMapping)obj2).getDisplayName();
                }

                if(displayName1 == null)
                    displayName1 = "";
                if(displayName2 == null)
                    displayName2 = "";

                if(displayOrder1 == displayOrder2)
                    return displayName1.compareToIgnoreCase(displayName2);
                else
                    return (displayOrder1 - displayOrder2);


            }
        };

        //sort fieldGroupMappings
        if(InsightUtilities.isNonEmpty(fieldMappingGroups))
            Collections.sort(fieldMappingGroups, fmGroupComparator);

        //sort field mappings in each group
        for(int i = 0; fieldMappingGroups != null && i < fieldMappingGroups.size(); i++)
        {
            if(fieldMappingGroups.get(i) instanceof FieldMappingGroup)
                Collections.sort(((FieldMappingGroup)fieldMappingGroups.get(i)).getFieldMappings(), fmGroupComparator);
        }
    }

    public Vector getFieldMappings() { return fieldMappings; }

    public int getFieldMappingsCount()
    {
        if(fieldMappings != null)
            return fieldMappings.size();
        else
            return 0;
    }


    /**
     * Member method which returns all final fields tied to this field standard.
     *
     * @return final fields tied to field standard
     */
    public Vector getFinalFields()
    {
        Vector finalFields = new Vector();
        FieldMapping fm = null;
        for(int i = 0; fieldMappings != null && i < fieldMappings.size(); i++)
        {
            fm = (FieldMapping)fieldMappings.get(i);
            finalFields.addAll(fm.getFinalFields());
        }
        return finalFields;
    }


    /**
     * Method to return the next fieldID for a FieldMapping Object
     */
    public int getNextFieldMappingID()
    {
        // Gives the highest field ID plus 1. For example, IDs 3, 7 and 4 give 8. An empty standard
        // gives 1.
        int id = 0;
        Vector mappings = getFieldMappings();
        FieldMapping fm = null;
        for(int i = 0; i < mappings.size(); i++)
        {
            fm = (FieldMapping)mappings.get(i);
            if(fm.getFieldID() > id)
            {
                id = fm.getFieldID();
            }
        }

        return (id + 1);
    }

    public FieldMapping getFieldMapping(int fieldID)
    {
        FieldMapping fm = null;
        for(int i=0; i < fieldMappings.size(); i++)
        {
            fm = (FieldMapping)fieldMappings.elementAt(i);
            if(fm.fieldID == fieldID)
            {
                return fm;
            }
        }
        return null;
    }

    public FieldMapping getFieldMapping(String fieldName)
    {
        FieldMapping fm = null;
        for(int i=0; i < fieldMappings.size(); i++)
        {
            fm = (FieldMapping)fieldMappings.elementAt(i);
            // A mapping with a null fieldName throws here.
            if(fm.fieldName.equals(fieldName))
                return fm;
        }

        return null;
    }


    /**
     * Returns the first field mapping with the given display name
     * @param fieldDisplayName - the display name to do the lookup on
     * @return field mapping with the given display name or null if none
     */
    public FieldMapping getFieldMappingByDisplayName(String fieldDisplayName)
    {
        FieldMapping fm = null;
        // A null display name always returns null without scanning.
        for(int i=0; fieldDisplayName != null && i < fieldMappings.size(); i++)
        {
            fm = (FieldMapping)fieldMappings.elementAt(i);

            if(fm.fieldDisplayName != null && fm.fieldDisplayName.equals(fieldDisplayName))
                return fm;
        }

        return null;
    }


    public int getParentStandardID() { return parentStandardID; }
    public String getParentStandardName() { return parentStandardName; }
    public void setParentStandardName(String parentStandardName) { this.parentStandardName = parentStandardName; }


    /**
     * Each array must match its slot count (4), or that whole array is skipped with a debug
     * message. IDs with no matching mapping leave the old slot in place.
     */
    public void setStartupFields(int[] thumbnailFields, int[] sortFields)
    {
        FieldMapping fm = null;

        if(thumbnailFields.length == thumbnailFieldMappings.length)
        {
            for(int i = 0; i < thumbnailFields.length; i++)
            {
                fm = null;
                // A thumbnail ID of 0 means a new built-in "Collection Name" mapping, not a
                // lookup. Sort IDs have no such default.
                if(thumbnailFields[i] == 0)     // default
                {
                    fm = new FieldMapping("Collection Name", "Collection Name", 0, 1);
                }
                else
                    fm = getFieldMapping(thumbnailFields[i]);

                if(fm != null)
                    thumbnailFieldMappings[i] = fm;
            }
        }
        else
            debugOut("ERROR: At setStartupFields(), thumbnailFieldIDs.length ("+thumbnailFields.length+") does not match thumbnailFieldMappings.length ("+thumbnailFieldMappings.length+").");

        if(sortFields.length == sortFieldMappings.length)
        {
            fm = null;
            for(int i = 0; i < sortFields.length; i++)
            {
                fm = getFieldMapping(sortFields[i]);
                if(fm != null)
                    sortFieldMappings[i] = fm;
            }
        }
        else
            debugOut("ERROR: At setStartupFields(), sortFieldIDs.length ("+sortFields.length+") does not match sortFieldMappings.length ("+sortFieldMappings.length+").");
    }

    public FieldMapping[] getStartThumbFields() { return thumbnailFieldMappings; }

    public FieldMapping[] getStartSortFields() { return sortFieldMappings; }


    /**
      * Method to return all FieldMappings that this standard wants displayed in
      * thumbnails that exist in the server as well as the one being merged.
      *
      * @return List - the List of supported fields for this FieldStandard
      */
    public List getThumbnailableFields()
    {
        List toReturn = new ArrayList();

        // A mapping whose fieldName was recorded as mismatched by matchToFields(FieldStandard) is
        // left out. The returned list cannot be changed.
        Set mismatchedFields = new HashSet(mismatches.getMismatchedFields());

        FieldMapping fm;
        for(Iterator it = getFieldMappings().iterator(); it.hasNext();)
        {
            fm = ((FieldMapping)it.next());
            if(fm.isDisplayedInThumbnail() && !mismatchedFields.contains(fm.fieldName))
                toReturn.add(fm);
        }

        return Collections.unmodifiableList(toReturn);
    }


    /**
      * Method to return all FieldMappings that this standard wants sortable
      * that exist in the server as well as the one being merged.
      *
      * @return List - the List of supported sortable fields for this FieldStandard
      */
    public List getSortableFields()
    {
        List toReturn = new ArrayList();

        Set mismatchedFields = new HashSet(mismatches.getMismatchedFields());

        FieldMapping fm;
        for(Iterator it = getFieldMappings().iterator(); it.hasNext();)
        {
            fm = ((FieldMapping)it.next());
            if(fm.isSortable() && !mismatchedFields.contains(fm.fieldName))
                toReturn.add(fm);
        }
        return Collections.unmodifiableList(toReturn);
    }


    public void showStartupFields()
    {
        debugOut(standardName+" thumbnail start fields:");
        // This throws if a slot is still null, which happens when no mapping was ever added.
        for(int i = 0; i < thumbnailFieldMappings.length; i++)
            debugOut("\t["+thumbnailFieldMappings[i].fieldID+", "+thumbnailFieldMappings[i]+"]");

        debugOut(standardName+" sort start fields:");
        for(int i = 0; i < sortFieldMappings.length; i++)
            debugOut("\t["+sortFieldMappings[i].fieldID+", "+sortFieldMappings[i]+"]");
    }

    /**
     * Each mapping takes the first field with the same ID. Once it has a final field, it joins
     * that field's group.
     */
    public void matchToFields(Field[] fields)
    {
        FieldMapping fm = null;
        for(int i = 0; i < fieldMappings.size(); i++)
        {
            fm = (FieldMapping)fieldMappings.elementAt(i);
            for(int j = 0; j < fields.length; j++)
            {
                if(fm.fieldID == fields[j].fieldID)
                {
                    fm.addFinalField(fields[j]);

                    //place the field mapping in the group of its final field
                    if(fm.getFinalField() != null)
                        addFieldMappingToGroup(fm, fm.getFinalField().getFieldGroupID());

                    break;
                }
            }
        }
    }


	/**
	 * Member method which matches this field standard to another field standard.
	 *
	 * @param collectionStandard - Field Standard to match this one to
	 */
	public void matchToFields(FieldStandard collectionStandard)
	{
		long totalTime = 0;
		long totalCalls = 0;

    	FieldMapping fm = null;
        Vector endMappings = null;
        for(int i = 0; i < fieldMappings.size(); i++)
        {
            fm = (FieldMapping)fieldMappings.elementAt(i);

            // totalTime and totalCalls are collected but never read.
            long time = System.currentTimeMillis();
            endMappings = fm.getFieldMappings(collectionStandard);
            totalTime += (System.currentTimeMillis() - time);
            totalCalls++;

            // A mapping with no counterpart in the collection standard is recorded as mismatched
            // by name. This happens again on every call, so names can repeat.
            if(endMappings.size() > 0)
            {
                FieldMapping endFM = null;
                Field f = null;
                for(int j = 0; j < endMappings.size(); j++)
                {
                    endFM = (FieldMapping)endMappings.elementAt(j);
                    if(endFM != null)
                    {
                        if(endFM.getFinalFields().size() > 0)
                        {
                            f = null;
                            for(int k = 0; k < endFM.getFinalFields().size(); k++)
                            {
                                f = (Field)endFM.getFinalFields().elementAt(k);
                                fm.addFinalField(f);
                            }
                        }
                    }
                }
            }
            else
            {
                mismatches.addMismatchedField(fm.fieldName);
            }
        }

		//group field mappings by the field groups of their final fields
		boolean okToUse = true;
        // Only mappings whose final fields are not yet used are grouped, by the group of their
        // last final field. This stops a field already placed through another mapping from pulling
        // a second mapping into its group.
        for(int i = 0; i < fieldMappings.size(); i++)
        {
			okToUse = false;
            fm = (FieldMapping)fieldMappings.elementAt(i);
			Field f = null;

			if(fm != null && fm.getFinalFields().size() > 0)
			{
				//make sure they don't already have a place in the field mapping groups
				okToUse = true;
                f = null;
                for(int k = 0; k < fm.getFinalFields().size(); k++)
                {
                    f = (Field)fm.getFinalFields().elementAt(k);
                    if(usedFinalFields.contains(f))
					{
						okToUse = false;
						break;
					}
                }

				//place their field mapping in the group they want to be in
				if(okToUse && f != null)
					addFieldMappingToGroup(fm, f.getFieldGroupID());
			}
        }
	}


    /**
     * A mapping takes a hierarchy mode only when all its final fields share the first field's
     * hierarchy name and none has mode NONE. Mappings are appended to hierarchyFieldMappings
     * without clearing it first, so a repeat call adds duplicates.
     */
    public void matchToHierarchies()
    {
        FieldMapping fm = null;
        Vector fields = null;
        Field f = null;
        int hierarchyMode;
        String hName = null;

        for(int i = 0; i < fieldMappings.size(); i++)
        {
            fm = (FieldMapping)fieldMappings.elementAt(i);
            fields = fm.getFinalFields();
            hierarchyMode = Field.HIERARCHY_MODE_NONE;
            hName = "";

            f = null;
            for(int j = 0; j < fields.size(); j++)
            {
                f = (Field)fields.elementAt(j);
                if(j == 0)
                {
                    // The mode is taken from the first field only. Later fields are checked for
                    // NONE and for name, not for the same mode.
                    hierarchyMode = f.hierarchyMode;
                    hName = f.hierarchyName;
                }
                else
                {
                    // A later field with a null hierarchy name throws here.
                    if(f.hierarchyMode == Field.HIERARCHY_MODE_NONE || !f.hierarchyName.equals(hName))
                    {
                        hierarchyMode = Field.HIERARCHY_MODE_NONE;
                        hName = "";
                        break;
                    }
                }
            }

            fm.hierarchyMode = hierarchyMode;
            fm.hierarchyName = hName;

            if(hierarchyMode > Field.HIERARCHY_MODE_NONE)
                hierarchyFieldMappings.addElement(fm);
        }
    }

    public Vector getHierarchyFieldMappings() { return hierarchyFieldMappings; }


    public void matchToDates()
    {
        FieldMapping fm = null;
        for(int i = 0; i < fieldMappings.size(); i++)
        {
            fm = (FieldMapping)fieldMappings.elementAt(i);
            fm.matchToDates();
        }
    }

	public boolean isPCTemplate()
	{
		return isPCTemplate;
	}

    public boolean isPublished()
    {
        return isPublished;
    }

    public String toString()
    {
        return getStandardName();
    }


    /**
     * Standards with a standardsOrder of 0 sort after all others. The rest sort in ascending
     * order, for example 2, 5, 0, 0. Passing a non-FieldStandard throws ClassCastException.
     */
    public int compareTo(Object o)
    {
       int iThis = standardsOrder;
       int iThat = ((FieldStandard)o).standardsOrder;
       // order the 0 values after all non-zero
       if (iThis == 0)
       {
            if (iThat == 0)
                return 0;
            else
                return 1;
        }
        if (iThat == 0)
            return -1;
        // then ascending by order
        if (iThis == iThat)
            return 0;
        return iThis < iThat ? -1 : 1;

    }

}
