/*
 * Describes one field standard: its identity and ordering data, a sorted list of field mappings,
 * groups of those mappings, four thumbnail and four sort start slots, and a record of mismatched
 * field names. Mappings are added first. The matchToFields overloads then attach final fields to
 * each mapping, taken either from a Field array or from another standard, and file the mapping
 * into a group, which also records its final fields in the shared usedFinalFields list.
 * matchToHierarchies and matchToDates derive more data from those final fields, so they only give
 * useful results after matching. Standards sort by standardsOrder through compareTo, or by name
 * through STANDARD_NAME_COMPARATOR.
 */
package com.talrabex.insight.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Natural order comes from standardsOrder, while equals compares name and type, so two standards
 * can compare as 0 yet be unequal.
 */
public class FieldStandard
	implements java.io.Serializable, Comparable
{
	/**
	 * A fixed stream identifier, so serialized instances stay readable as long as the field layout
	 * is compatible.
	 */
	static final long serialVersionUID = -8789183209653359378L;

	//standard types
	public static final int COLLECTION = 1;
    	/**
    	 * Values for the type field; equals also compares type, so a LOCAL and a CUSTOM standard
    	 * with the same name are not equal.
    	 */
    	public static final int LOCAL      = 2;
    	public static final int PUBLISHED  = 3;
	public static final int CUSTOM     = 4;
	public static final int UNDEFINED  = 0;

	/**
	 * Counter for temporary ids; it starts at -1 and only ever decreases.
	 */
	private static int TEMP_STANDARD_ID = -1;

	public String standardName;

	public String parentStandardName;

	public int    standardID;

	public int    parentStandardID;

	public int    type;

	public String version;

	public String versionInfo;

	public int    standardsOrder;

	public String descriptionUrl;

	public boolean isMappingStandard;

	public boolean isEnabled;

	public boolean isTemplate;
	
	public boolean isPCTemplate;
	
	public boolean isPublished; // indicates whether this field standard is published or not


	/** Prints specified string through Debug with the default severity 3.
	  */
	public static void debugOut(String text)
		{ debugOut(text, 3); }


	/** Prints specified string through Debug,
	  * using the specified debug severity.
	  */
	public static void debugOut(String text, int severity) {
		Debug.debugOut("FieldStandard: " + text, severity);
	}

	/**
	 * Zero counts as temporary as well as the negative values handed out by getNextTempStandardID.
	 */
	public static boolean isTempStandardID(int standardID){
		return (standardID <= 0);
	}

	/**
	 * Returns the current counter value as text, then decrements it, so successive calls give
	 * "-1", "-2", "-3"; synchronized so two callers never receive the same id.
	 */
	public static synchronized String getNextTempStandardID(){
		return (TEMP_STANDARD_ID-- + "");
	}

    /**
     * A null or empty list is left as it is; otherwise it is sorted by name, ignoring case.
     */
    public static void sortFieldStandardsByName(List standards){
        if (InsightUtilities.isNonEmpty(standards)){
            Collections.sort(standards, STANDARD_NAME_COMPARATOR);
        }
    }


	protected InsightUser standardCreator;

	//these are the *current* thumb fields
	public FieldMapping thumbnailFieldMappings[];

	//ditto, for sort fields
	public FieldMapping sortFieldMappings[];


	/**
	 * Created only by the full constructor; the no-argument constructor leaves it null, and
	 * getThumbnailableFields and getSortableFields read it.
	 */
	protected FieldStandardMismatches mismatches;

	/**
	 * Kept in sorted order by addFieldMapping, which skips any mapping the vector already
	 * contains.
	 */
	protected Vector fieldMappings;

	/**
	 * Filled by matchToHierarchies, which appends to it and never clears it.
	 */
	protected Vector hierarchyFieldMappings;

    /**
     * Elements may be FieldMappingGroup objects or bare FieldMapping objects; every reader checks
     * the type before casting.
     */
    protected Vector fieldMappingGroups;

    protected boolean createThumbCache;

	//final fields already placed in a group; shared by the whole standard
	//and checked when matching to another standard
	protected transient Vector usedFinalFields;


    /**
     * Both slot arrays have length 4, and setStartupFields requires arrays of the same length; the
     * name and id fields keep Java defaults.
     */
    public FieldStandard()
		{
		// set defaults
		thumbnailFieldMappings = new FieldMapping[4];
		sortFieldMappings = new FieldMapping[4];


		standardCreator = null;
		mismatches = null;
		fieldMappings = new Vector();
		hierarchyFieldMappings = new Vector();
		fieldMappingGroups = new Vector();
		createThumbCache = false;

		usedFinalFields = new Vector();
		}


	/**
	 * The groups passed in are not kept; each one goes through InsightUtilities.deepCopy and into
	 * a new vector, and a null vector gives no groups.
	 */
	public FieldStandard(String standardName,
							int standardID,
							int parentStandardID,
							int type,
							String version,
							String versionInfo,
							int standardsOrder,
							String descriptionUrl,
							boolean isMappingStandard,
							boolean isEnabled,
							boolean isTemplate,
							boolean isPCTemplate,
							boolean isPublished,
							Vector fieldMappingGroups)
		{
		// set defaults
		thumbnailFieldMappings = new FieldMapping[4];
		sortFieldMappings = new FieldMapping[4];

		standardCreator = null;
		mismatches = null;
		fieldMappings = new Vector();
		hierarchyFieldMappings = new Vector();
		this.fieldMappingGroups = new Vector();
		createThumbCache = false;

		// set standard value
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

		// A standard that is its own parent takes its own name as parent name; otherwise
		// parentStandardName stays null until setParentStandardName.
		if (this.standardID == this.parentStandardID) parentStandardName = this.standardName;

		mismatches = new FieldStandardMismatches(this.standardName);

		usedFinalFields = new Vector();

		for (int i = 0; fieldMappingGroups != null && i < fieldMappingGroups.size(); i++) {
			FieldMappingGroup fmg =
				(FieldMappingGroup)InsightUtilities.deepCopy(fieldMappingGroups.get(i));
			this.fieldMappingGroups.add(fmg);
		}
		}

	/**
	 * usedFinalFields is transient, so default deserialization leaves it null; it is recreated
	 * empty, so grouping history is not carried across serialization.
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
		{
		in.defaultReadObject();
		usedFinalFields = new Vector();
		}

	public String getStandardName()
		{ return standardName; }

	public int getStandardID()
		{ return standardID; }

	public int getType()
		{ return type; }

	public String getVersion()
		{ return version; }

	public String getVersionInfo()
		{ return versionInfo; }

	public int getStandardsOrder()
		{ return standardsOrder; }

	public String getDescriptionUrl()
		{ return descriptionUrl; }

	public boolean isMappingStandard()
		{ return isMappingStandard; }

	public boolean isEnabled()
		{ return isEnabled; }

	public boolean isTemplate()
		{ return isTemplate; }

	public InsightUser getStandardCreator()
		{ return standardCreator; }

	public boolean createThumbCache()
		{ return createThumbCache; }


	public FieldStandardMismatches getMismatches()
		{ return mismatches; }


	public void setStandardName(String standardName)
		{ this.standardName = standardName; }

	public void setStandardID(int standardID)
		{ this.standardID = standardID; }

	public void setType(int type)
		{ this.type = type; }

	public void setVersion(String version)
		{ this.version = version; }

	public void setVersionInfo(String versionInfo)
		{ this.versionInfo = versionInfo; }

	public void setStandardsOrder(int standardsOrder)
		{ this.standardsOrder = standardsOrder; }

	public void setMappingStandard(boolean isMappingStandard)
		{ this.isMappingStandard = isMappingStandard; }

	public void setEnabled(boolean isEnabled)
		{ this.isEnabled = isEnabled; }

	public void setTemplate(boolean isTemplate)
		{ this.isTemplate = isTemplate; }

	public void setStandardCreator(InsightUser standardCreator)
		{ this.standardCreator = standardCreator; }

	public void setCreateThumbCache(boolean createThumbCache)
		{ this.createThumbCache = createThumbCache; }

	/**
	 * Stores the caller's vector itself, unlike the constructor, so later changes made through
	 * either reference are seen by both.
	 */
	public void setFieldMappingGroups(Vector fieldMappingGroups)
		{ this.fieldMappingGroups = fieldMappingGroups; }


	/**
	 * Two standards are equal only when this name is non-null, the types match and the names are
	 * equal; for example, "A" with type LOCAL differs from "A" with type CUSTOM. A String is
	 * compared with the name alone, and any other object falls back to Object.equals.
	 */
	public boolean equals(Object o){
		if (o == null){
			return false;
		}
		else if (o instanceof FieldStandard){
			FieldStandard fs = (FieldStandard)o;
			if (standardName != null && type == fs.type){
				return standardName.equals(fs.standardName);
			}
			else{
				return false;
			}
		}
		else if (o instanceof String)
			{
			String objName = (String)o;
			// This branch requires standardName to be non-null.
			return standardName.equals(objName);
			}
		else{
			return super.equals(o);
		}
	}


	/**
	 * A mapping already in the list is ignored. When the first mapping arrives it fills all eight
	 * thumbnail and sort slots, so no slot is empty from then on; later additions leave the slots
	 * alone.
	 */
	public void addFieldMapping(FieldMapping mapping){
		boolean toBeAdded = !fieldMappings.contains(mapping);
		if (toBeAdded){
			InsightUtilities.addToSortedList(fieldMappings, mapping);
			if (fieldMappings.size() == 1){
				//set all thumbnail and sort fields as the first field
				for (int c = 0; c < thumbnailFieldMappings.length; c++){
					thumbnailFieldMappings[c] = mapping;
					}
				for (int c = 0; c < sortFieldMappings.length; c++){
					sortFieldMappings[c] = mapping;
					}
				}
		}
	}

    /**
     * The mapping is removed from the groups even when it is absent from the top-level list.
     */
    public void deleteFieldMapping(FieldMapping fm){
        if (fieldMappings.contains(fm)){
            fieldMappings.remove(fm);
        }

        removeFieldMappingFromAllGroups(fm);
    }

    /**
     * Removes the mapping from every group first, so it belongs to at most one group. Group id 0
     * creates a new single-mapping group. A non-zero id with no matching group leaves the mapping
     * ungrouped, though its group id is still set.
     */
    public void addFieldMappingToGroup(FieldMapping flM, int fgID) {
        if (flM != null){
            removeFieldMappingFromAllGroups(flM);

            flM.setFieldGroupID(fgID);

            if(fgID == 0) {
                addToDummyFieldMappingGroup(flM);
            }

            else {
                FieldMappingGroup fmg = getFieldMappingGroupByID(fgID);

                if(fmg != null) {
                    fmg.addFieldMapping(flM);
                }
            }

            // Records these final fields as used; the second pass of matchToFields(FieldStandard)
            // skips any mapping whose final fields are already here. The Vector can hold
            // duplicates.
            for (int i = 0; flM.getFinalFields() != null && i < flM.getFinalFields().size(); i++) {
                usedFinalFields.add(flM.getFinalFields().get(i));
            }
        }
    }


	/**
	 * Removes this mapping from every FieldMappingGroup, and from the
	 * top level list where it is kept ungrouped.
	 */
	protected void removeFieldMappingFromAllGroups(FieldMapping flM)
	{
		// Groups lose the mapping through their own removeFieldMapping; a bare FieldMapping entry
		// means ungrouped mappings sit in this same vector, so the mapping is removed from it
		// directly.
		if (flM != null){
			FieldMappingGroup group = null;
			Vector v = getFieldMappingGroups();
			Object o = null;
			for (int c = 0; c < v.size(); c++){
				o =  v.get(c);
				if (o instanceof FieldMappingGroup){
					group = (FieldMappingGroup)o;
					group.removeFieldMapping(flM);
				}
				else if (o instanceof FieldMapping){
					if (v.contains(flM)){
						v.remove(flM);
					}
				}
			}
		}
	}


    public Vector getFieldMappingGroups() {
        return fieldMappingGroups;
    }

    /**
     * Returns the first group with the id, skipping bare mappings, or null when none has it.
     */
    public FieldMappingGroup getFieldMappingGroupByID(int ID) {

        for(int i = 0; i < fieldMappingGroups.size(); i++) {
            Object o = null;
            o = fieldMappingGroups.get(i);

            if(o instanceof FieldMappingGroup) {
                if (((FieldMappingGroup)o).getFieldGroupID() == ID)
                    return (FieldMappingGroup)o;
            }
        }

        return null;
    }

    /**
     * The new group id is one above the highest existing id. For example, ids 1, 3 and 7 give 8,
     * and no groups give 1. The group takes the mapping's display name and display order, and the
     * list is re-sorted afterward.
     */
    public synchronized void addToDummyFieldMappingGroup(FieldMapping flM)
    {
        if (flM != null) {
            int maxID = 0;

            for(int i = 0; fieldMappingGroups != null && i < fieldMappingGroups.size(); i++) {
                Object o = null;
                o = fieldMappingGroups.get(i);

                if(o instanceof FieldMappingGroup) {
                    if (((FieldMappingGroup)o).getFieldGroupID() > maxID)
                        maxID = ((FieldMappingGroup)o).getFieldGroupID();
                }
            }
            
            FieldMappingGroup fmg = new FieldMappingGroup (
                                                    maxID+1,
                                                    flM.getDisplayName(),
                                                    1,
                                                    flM.getDisplayOrder());

            fieldMappingGroups.add(fmg);
            fmg.addFieldMapping(flM);

            sortFieldMappingGroups();
        }
    }

    /**
     * The same comparator sorts the top-level entries, then the mappings inside each group; bare
     * mappings at top level have no second level to sort.
     */
    public void sortFieldMappingGroups() {

       	Comparator dnComparator = new FieldStandardClosure2(this);

    	//sort top level display names
        if(InsightUtilities.isNonEmpty(fieldMappingGroups))
            Collections.sort(fieldMappingGroups, dnComparator);

        //sort 2nd level display names
        for(int i = 0; fieldMappingGroups != null && i < fieldMappingGroups.size(); i++) {
            if (fieldMappingGroups.get(i) instanceof FieldMappingGroup)
                Collections.sort(((FieldMappingGroup)fieldMappingGroups.get(i)).getFieldMappings(), dnComparator);
        }
    }


	/** Returns this FieldStandard's Vector of child FieldMapping objects.
	  */
	public Vector getFieldMappings(){ return fieldMappings; }

	/**
	 * Returns 0 rather than failing when the list is null.
	 */
	public int getFieldMappingsCount(){
		int count = 0;
		if (this.fieldMappings != null){
			count = fieldMappings.size();
			}
		return count;
		}


	/**
	 * Concatenates every mapping's final fields in list order; a field shared by two mappings
	 * appears twice.
	 */
	public Vector getFinalFields(){
		Vector rtnFields = new Vector();
		for (int c = 0; fieldMappings != null && c < fieldMappings.size(); c++){
			rtnFields.addAll(((FieldMapping)fieldMappings.get(c)).getFinalFields());
			}
		return rtnFields;
		}

	/** Returns the next sequential FieldMapping.fieldID available.
	  */
	public int getNextFieldMappingID(){
		int rtnVal = 0;
		int maxID = 0;
		Vector vctFM = this.getFieldMappings();
		FieldMapping currFM = null;
		for (int c = 0; c < vctFM.size(); c++){
			currFM = (FieldMapping)vctFM.get(c);
			if (currFM.getFieldID() > maxID){
				maxID = currFM.getFieldID();
			}
		}
		rtnVal = (maxID + 1);
		return rtnVal;
		}


	/**
	 * Linear scan that returns the first mapping with the id, or null.
	 */
	public FieldMapping getFieldMapping(int fieldID)
	{
		FieldMapping retVal = null;
		FieldMapping field = null;

		for (int i = 0; i < fieldMappings.size(); i++)
		{
			field = (FieldMapping)fieldMappings.elementAt(i);

			if (field.fieldID == fieldID)
			{
				retVal = field;
				break;
				}
			}

		return retVal;
		}


	/**
	 * Exact, case-sensitive name match; every scanned mapping needs a non-null fieldName.
	 */
	public FieldMapping getFieldMapping(String fieldName)
	{
		FieldMapping retVal = null;
		FieldMapping field = null;

		for (int i = 0; i < fieldMappings.size(); i++)
			{
			field = (FieldMapping)fieldMappings.elementAt(i);

			if (field.fieldName.equals(fieldName))
				{
				retVal = field;
				break;
				}
			}

		return retVal;
		}


	/**
	 * A null display name returns null without scanning, and mappings with no display name are
	 * skipped.
	 */
	public FieldMapping getFieldMappingByDisplayName(String fieldDisplayName)
	{
		FieldMapping retVal = null;
		FieldMapping field = null;

		for (int i = 0; fieldDisplayName != null && i < fieldMappings.size(); i++)
			{
			field = (FieldMapping)fieldMappings.elementAt(i);

			if (field.fieldDisplayName != null && field.fieldDisplayName.equals(fieldDisplayName))
				{
				retVal = field;
				break;
				}
			}

		return retVal;
		}

	public int getParentStandardID(){ return parentStandardID;}

	public String getParentStandardName(){ return parentStandardName;}

	public void setParentStandardName(String parentStandardName){ this.parentStandardName = parentStandardName;}


	/** Stores the initial thumbnail and sort fields displayed at startup.
	  */
	public void setStartupFields(int thumbnailFieldIDs[], int sortFieldIDs[])
	{
		if (thumbnailFieldIDs.length == thumbnailFieldMappings.length)
		{
			FieldMapping fm = null;
			for (int k = 0; k < thumbnailFieldIDs.length; k++)
			{
				fm = null;

				// Id 0 means a placeholder "Collection Name" mapping built here, which is not
				// added to fieldMappings; sort ids get no such case.
				if (thumbnailFieldIDs[k] == 0) //collection (dummy) field
					fm = new FieldMapping("Collection Name", "Collection Name", 0, 1);
				else
					fm = getFieldMapping(thumbnailFieldIDs[k]);

				if (fm != null)
				{
					thumbnailFieldMappings[k] = fm;
					}
				}
			}

		else
			debugOut("ERROR: At setStartupFields(), thumbnailFieldIDs.length ("
				+ thumbnailFieldIDs.length + ") does not match thumbnailFieldMappings.length ("
				+ thumbnailFieldMappings.length + ").");


		if (sortFieldIDs.length == sortFieldMappings.length)
		{
			FieldMapping fm = null;

			for (int k = 0; k < sortFieldIDs.length; k++)
				{
				fm = getFieldMapping(sortFieldIDs[k]);

				if (fm != null)
					{
					sortFieldMappings[k] = fm;
					}
				}
			}

		else
			debugOut("ERROR: At setStartupFields(), sortFieldIDs.length (" + sortFieldIDs.length
				+ ") does not match sortFieldMappings.length (" + sortFieldMappings.length + ").");

		}


	/** Returns the start thumbnail fields of this field standard.
	  */
	public FieldMapping[] getStartThumbFields(){ return thumbnailFieldMappings; }


	/** Returns all the start sort fields of this field standard.
	  */
	public FieldMapping[] getStartSortFields(){ return sortFieldMappings; }


	/** Returns the thumbnailable fields that are not mismatched.
	  */
	public List getThumbnailableFields()
		{
		// Returns an unmodifiable snapshot of mappings shown in thumbnails whose fieldName is not
		// among the mismatched names recorded by matchToFields(FieldStandard).
		List fieldMappings = new ArrayList();
		Set   mismatched = new HashSet(mismatches.getMismatchedFields());

		for (FieldMapping fieldMapping : (Vector<FieldMapping>)getFieldMappings()){
			if (fieldMapping.isDisplayedInThumbnail()){
				if (!mismatched.contains(fieldMapping.fieldName)){
					fieldMappings.add(fieldMapping);
				}
			}
		}

		return Collections.unmodifiableList(fieldMappings);
	}


	/** Returns the sortable fields that are not mismatched.
	  */
	public List getSortableFields()
		{
		// Same filter as getThumbnailableFields, but keeps sortable mappings.
		List fieldMappings = new ArrayList();
		Set  mismatched = new HashSet(mismatches.getMismatchedFields());

		for (FieldMapping fieldMapping : (Vector<FieldMapping>)getFieldMappings()){
			if (fieldMapping.isSortable()){
				if (!mismatched.contains(fieldMapping.fieldName)){
					fieldMappings.add(fieldMapping);
				}
			}
		}

		return Collections.unmodifiableList(fieldMappings);
	}



	/**
	 * Dereferences every slot, so it needs all slots filled, which happens once any mapping has
	 * been added.
	 */
	public void showStartupFields()
		{
		debugOut(standardName + " thumbnail start fields:");

		for (int c = 0; c < thumbnailFieldMappings.length; c++)
			{
			debugOut("\t[" + thumbnailFieldMappings[c].fieldID + ", " + thumbnailFieldMappings[c] + "]");
			}

		debugOut(standardName + " sort start fields:");

		for (int c = 0; c < sortFieldMappings.length; c++)
			{
			debugOut("\t[" + sortFieldMappings[c].fieldID + ", " + sortFieldMappings[c] + "]");
			}
		}


	/** Iterates through the Insight fields for a proxy and matches all of the
	  * FieldMappings in this FieldStandard.
	  */
	public void matchToFields(Field[] fields)
	{
		// Each mapping takes only the first Field with an equal fieldID, then moves into the group
		// named by its final field, which also records that field as used.
		FieldMapping mapping = null;

		for (int i = 0; i < fieldMappings.size(); i++)
		{
			mapping = (FieldMapping)fieldMappings.elementAt(i);

			for (int k = 0; k < fields.length; k++)
			{
				if (mapping.fieldID == fields[k].fieldID)
				{
					mapping.addFinalField(fields[k]);

					if (mapping.getFinalField() != null) {
						this.addFieldMappingToGroup(mapping, mapping.getFinalField().getFieldGroupID());
					}

					break;
					}
				}
			}
		}


	/**
	 * The first pass copies onto each mapping the final fields of its counterparts in fs, and a
	 * mapping with no counterpart has its name recorded as mismatched. The second pass groups the
	 * mappings.
	 */
	public void matchToFields(FieldStandard fs)
	{
		FieldMapping mapping = null;
		FieldMapping tempMapping = null;
		FieldMapping resultMapping = null;
		
		long total = 0; // total amount of time
		long operations = 0; // number of calls
		long start; // start time
		long stop; // stop time


		for (int i = 0; i < fieldMappings.size(); i++)
		{
			mapping = (FieldMapping)fieldMappings.elementAt(i);
			
			start = System.currentTimeMillis();
			Vector ffvec = mapping.getFieldMappings(fs);

			stop = System.currentTimeMillis();
			total += (stop - start);			
			operations++;
			
			if (ffvec.size() > 0)
			{
				FieldMapping ffRoot = null;

				for (int k = 0; k < ffvec.size(); k++)
				{
					ffRoot = (FieldMapping)ffvec.elementAt(k);
					
					if (ffRoot != null && ffRoot.getFinalFields().size() > 0)
					{
						for (int m = 0; m < ffRoot.getFinalFields().size(); m++)
						{
							mapping.addFinalField((Field)ffRoot.getFinalFields().elementAt(m));
						}
					}
				}
			}
			else
			{
				mismatches.addMismatchedField(mapping.fieldName);
			}
		}

		int itsSmart = 1;

		// group each mapping whose final fields are not already used by another group
		for (int k = 0; k < fieldMappings.size(); k++)
		{
			int stopFlag = 0;
			mapping = (FieldMapping)fieldMappings.elementAt(k);

			if (mapping != null && mapping.getFinalFields().size() > 0)
				{
				int addFlag = 1;
				Field f = null;
			
				for (int j = 0; j < mapping.getFinalFields().size(); j++)
					{
					f = (Field)mapping.getFinalFields().elementAt(j);

					if (usedFinalFields.contains(f))
					 {
					addFlag = 0;
					break;
					}
				}


				// f is the last final field checked, since the loop ran to the end, so its group
				// id decides the group.
				if (addFlag != 0 && f != null) addFieldMappingToGroup(mapping, f.getFieldGroupID());
				}
			}
	}


	/**
	 * A mapping keeps the first final field's hierarchy mode and name only if every later final
	 * field has a mode other than HIERARCHY_MODE_NONE and the same name. Fields (mode M, "Geo")
	 * and (mode M2, "Geo") give M and "Geo", while a second field named "Time" gives NONE and "".
	 * A mapping with no final fields gets NONE.
	 */
	public void matchToHierarchies()
	{
		FieldMapping mapping     = null;
		Field        thisField   = null;
		int          HierMode    = Field.HIERARCHY_MODE_NONE;
		String	     HierName	 = "";
		FieldMapping thisMapping = null;

		for (int i = 0; i < fieldMappings.size(); i++) {
			thisMapping = (FieldMapping)fieldMappings.elementAt(i);

			Vector finalFields = thisMapping.getFinalFields();

			HierMode = Field.HIERARCHY_MODE_NONE;
			HierName = "";
			thisField = null;
			for (int j = 0; j < finalFields.size(); j++)
			{
				thisField = (Field) finalFields.elementAt(j);
				if (j == 0)
				{
					HierMode = thisField.hierarchyMode;
					HierName = thisField.hierarchyName;
				}
				else
				{
					if(thisField.hierarchyMode == Field.HIERARCHY_MODE_NONE ||
							(!thisField.hierarchyName.equals(HierName)))
						{
							HierMode = Field.HIERARCHY_MODE_NONE;
							HierName = "";
						break;
						}
				}
			}
			thisMapping.hierarchyMode = HierMode;
			thisMapping.hierarchyName = HierName;
			// Repeated calls append qualifying mappings again.
			if (HierMode > Field.HIERARCHY_MODE_NONE)
				hierarchyFieldMappings.addElement(thisMapping);
			} //for
	}

    /**
     * Returns the mappings found to belong to a hierarchy by matchToHierarchies().
     */
    public Vector getHierarchyFieldMappings() {
        return hierarchyFieldMappings;
    }

	/**
	 * Each mapping works out its own date matching from its final fields.
	 */
	public void matchToDates(){

		FieldMapping mapping     = null;

		for (int i = 0; i < fieldMappings.size(); i++){
			mapping = (FieldMapping)fieldMappings.elementAt(i);
            mapping.matchToDates();
			}

		return;
		}


	 public boolean isPCTemplate()
	 {
	 	return isPCTemplate;
	 }

	 /**
	  * Denotes whether this field standard is published or not
	  * @return boolean value: true if it's published
	  */
	 public boolean isPublished() {
	 	return isPublished;
	 }


	/**
	 * Returns the name, which may be null.
	 */
	public String toString(){
		return getStandardName();
	}

	/**
	 * An order of 0 means unordered and sorts after every non-zero order; two zeros are equal, and
	 * other values sort ascending. For example, orders 3, 0, 1 sort as 1, 3, 0.
	 */
	public int compareTo(Object o){
		int result = -1;
		int order1 = standardsOrder;
		int order2 = ((FieldStandard)o).standardsOrder;

		if (order1 == 0){
			if (order2 == 0){
				result = 0;
			}
			else{
				result = 1;
			}
		}
		else{
			if (order2 == 0){
				result = -1;
			}
			else if (order1 == order2){
				result = 0;
			}
			else{
				result = ((order1 < order2) ? -1 : 1);
			}
		}
		return result;
	}

	/**
	 * Objects that are not standards, and null names, compare as empty strings; the comparison
	 * ignores case.
	 */
	protected static Comparator STANDARD_NAME_COMPARATOR =  new Comparator() {
	public int compare(Object o1, Object o2){
		String dn1 = "";
		String dn2 = "";
		if (o1 instanceof FieldStandard){
			dn1 = ((FieldStandard)o1).getStandardName();
			}

		if (o2 instanceof FieldStandard){
			dn2 = ((FieldStandard)o2).getStandardName();
			}

		if (dn1 == null){
			dn1 = "";
			}
		if (dn2 == null){
			dn2 = "";
			}
		return dn1.compareToIgnoreCase(dn2);
		}
	};



}
