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

public class FieldStandardsManager implements Serializable
{
	/** The serialized version id of this class. */
	static final long serialVersionUID = 5714546519273855833L;

	/** The startup field count. This is used by many objects as a global field limit. */
	public static final int STARTUP_FIELD_COUNT = 4;

	/** lock object to synchronize on updates to the Map used as fieldPool */
	public static final Object FIELD_POOL_LOCK = new Object();

	/** Manages the fieldPool staying up to date */
	protected static boolean fieldPoolUpToDate = false;

	/** Setting this to false turns off the requirement to have the collectionTemplateMap filled. */
	protected static boolean cacheCollectionTemplateMap = true;

	/** A Collection of field objects that can be managed here. */
	protected List fieldList = null;

	/** An array version of the fieldList object. */
	protected transient Field[] fieldListArray = null;

	/** The mapping group values. */
	protected static Vector fieldMappingGroups = new Vector(0);

	/** The default global field pool created when the dataserver is started up. */
	protected static Map fieldPool;

	/**
	 * Since the collection template map should never change over time, we can cache the information
	 * so the infoserver isn't queried for the collections everytime.
	 */
	protected static Map collectionTemplateMap;

	/** Basic debug interface. */
	public static void debugOut(String str) {
		debugOut(str, 3);
	}

	/** Basic debug interface. */
	public static void debugOut(String str, int dl)
	{
		Debug.debugOut("FSM: " + str, dl);
	}

	/** Basic debug interface, with a newline. */
	public static void newLine()
	{
		Debug.debugOut("", 3);
	}

	/** Set the fieldMappingGroups object. This is for using with the fieldPool. */
	public static void setFieldMappingGroups(Vector fieldMappingGroups) {
		FieldStandardsManager.fieldMappingGroups = fieldMappingGroups;
	}

	/** Set the internally managed field pool to the given one via the given form. */
	public static void setFieldPool(Set dataForm) {
		synchronized( FIELD_POOL_LOCK ) {
			// allocate a new field list
			if( dataForm != null ) {
				// A fresh map replaces the old pool, so callers holding the previous map keep the
				// old contents. A null set leaves both the pool and the up-to-date flag unchanged.
				fieldPool = new HashMap(dataForm.size());

				// copy over the fields
				Iterator it = dataForm.iterator();

				while( it.hasNext() ) {
					Field field = (Field)it.next();

					// Keys by field ID; if two fields share an ID, the later one in iteration
					// order wins.
					fieldPool.put(Integer.valueOf(field.getFieldID()), field);
				}

				fieldPoolUpToDate = true;
			}
		}
	}

	/** Returns the fieldPool object. */
	public static Map getFieldPool() {
		synchronized( FIELD_POOL_LOCK ) {
			if( !fieldPoolUpToDate ) {
				// The rebuild is expected to refill the pool, normally through setFieldPool. It
				// runs while FIELD_POOL_LOCK is held, so the lock is taken again on the same
				// thread, which is allowed because the lock is reentrant.
				TrinityConnector.rebuildFieldPool(null);
			}

			return fieldPool;
		}
	}

	/** Get the fieldMappingGroups object. */
	public static Vector getFieldMappingGroups() {
		// Guards against a null passed to setFieldMappingGroups, so callers always get a Vector.
		if( fieldMappingGroups == null )
		{
			fieldMappingGroups = new Vector(0);
		}

		return fieldMappingGroups;
	}

	/** The ID used to indentify this collection. */
	protected Integer uniqueCollectionID = null;

	/** A list of the standards the collection uses internally. */
	protected Vector fieldStandards = new Vector();

	/** The list of field objects that are to be used as thumbnails. */
	protected Vector thumbnailFields = new Vector();

	/**
	 * A pointer to the default field standard. This is the standard that is selected
	 * that all others are relative to.
	 */
	protected FieldStandard collectionStandard = null;

	/** The link field standard object. */
	protected LinkFieldStandard linkStandard = null;

	///////////////////////////////////////////////////////////////////////////////
	/** Standard Constructor. */
	public FieldStandardsManager(Integer uniqueCollectionID) {
		this.uniqueCollectionID = uniqueCollectionID;
	}

	/** Get the unique ID for this collection. */
	public Integer getUniqueCollectionID() {
		return uniqueCollectionID;
	}

	/** Get the collection standard for this standards manager, null if one is not set. */
	public FieldStandard getCollectionStandard() {
		return collectionStandard;
	}

	/** Returns the field list tied to this object. */
	public Field[] getFieldList() {
		if( fieldListArray == null ) {
			// fieldListArray is a transient cache of fieldList: it is rebuilt on first call after
			// construction, deserialization or addFieldStandard, which sets it to null. Throws
			// NullPointerException if setFieldList has never been given a non-null set.
			fieldListArray = (Field[])fieldList.toArray(new Field[0]);
		}

		return fieldListArray;
	}

	/**
	 * Set the field list object from the given field ids. Each id is looked up in the
	 * field pool and a copy of the found Field is added to the list, which is then sorted.
	 */
	public void setFieldList(Set fieldList) {
		synchronized( FIELD_POOL_LOCK )
		{
			if( fieldList != null ) {
				this.fieldList = new ArrayList();

				Iterator it = fieldList.iterator();

				while( it.hasNext() ) {
					// Reads fieldPool directly rather than through getFieldPool, so no rebuild is
					// triggered; the pool must already be filled, or a NullPointerException
					// follows. IDs with no pooled field are skipped silently.
					Field field = (Field)fieldPool.get((Integer)it.next());

					if( field != null ) {
						//Add a copy of the pooled field, so the same field reused across
						//field mappings is not shared by this list.
						this.fieldList.add(Field.copy(field));
					}
				}
			}

			// A null argument keeps the previous list, but it is still sorted again.
			if( this.fieldList != null ) {
				Collections.sort(this.fieldList);
			}
		}
	}

	/** Set the link field standard for this object. */
	public void setLinkStandard(LinkFieldStandard linkStandard) {
		this.linkStandard = linkStandard;
	}

	/** Get the link standard for this object. */
	public LinkFieldStandard getLinkStandard() {
		return linkStandard;
	}

	/**
	 * Get a Field object by performing a linear search through fields contained
	 * within this object.
	 */
	public Field getFieldByID(int fieldID) {
		for( int i = 0; i < fieldList.size(); i++ ) {
			Field field = (Field)fieldList.get(i);

			if( field.getFieldID() == fieldID ) {
				return field;
			}
		}

		return null;
	}

	/** Returns the Field object the given FieldMapping represents. */
	public Field getField(FieldMapping fm) {
		if( fm != null ) {
			FieldStandard fs = getFieldStandard(fm.fieldStandardName);

			if( fs != null ) {
				FieldMapping fm2 = fs.getFieldMapping(fm.fieldID);

				if( fm2 != null ) {
					return fm2.getFinalField();
				}
			}
		}

		return null;
	}

	/**
	 * Get a FieldMapping object by performing a linear search through all
	 * field mappings contained within this object.
	 */
	public FieldMapping getFieldMapping(FieldMapping queryFM) {
		FieldMapping foundFM = null;

		//If we're looking for field mappings by the FieldMappping object, check
		//to see if the FieldMapping is a LinkFieldMapping, in which case we need
		//to look it up using its display name.
		if( queryFM != null ) {

			if( queryFM instanceof LinkFieldMapping ) {
				FieldStandard linkFS = getLinkStandard();

				if( linkFS != null ) {

					foundFM = linkFS.getFieldMappingByDisplayName(queryFM.fieldDisplayName);

					// The name is written onto the stored mapping itself, so it is kept for later
					// lookups.
					if( foundFM != null && foundFM.fieldStandardName == null ) {
						//When we query the link standard the field standard name is not
						//known, so the name is pulled from the standard that it is a member
						//of, which will allow the end user to edit the field display name.
						foundFM.fieldStandardName = linkFS.getStandardName();
					}
				}else{
					debugOut("Link field standard not defined.",3);
				}

			}else{

				if( InsightUtilities.isNonEmpty(queryFM.getFieldStandardName()) ) {
					FieldStandard standard = getFieldStandard(queryFM.getFieldStandardName());

					if( standard != null ) {
						foundFM = standard.getFieldMapping(queryFM.getFieldID());
					}else{
						debugOut("Field standard: " + queryFM.getFieldStandardName() + " not found.",3);
					}

				}else{
					FieldStandard cs = getCollectionStandard();

					if( cs != null ) {
						// Without a standard name, the lookup goes by field name in the collection
						// standard instead of by field ID.
						foundFM = cs.getFieldMapping(queryFM.getFieldName());
					}else{
						debugOut("Collection standard missing.",3);
					}
				} // end else
			} // end else
		} //end if

		return foundFM;
	}

	/**
	 * Get the FieldMapping singular object that is contained within the given
	 * standard for the given collection field name.
	 */
	public FieldMapping getFieldMappingInStandard(String standardName, String collectionFieldName) {
		FieldStandard standard = getFieldStandard(standardName);

		FieldMapping returnedFM = null;

		try {

			if( standard != null ) {
				// Looks the name up in the collection standard, then translates it into the
				// requested standard; a null collectionStandard ends in the catch block and
				// returns null.
				FieldMapping tempFM = collectionStandard.getFieldMapping(collectionFieldName);

				if( tempFM != null ) {
					returnedFM = tempFM.getTranslatedFieldMapping(standard);
				}
			}

		}catch( Exception e ) {
			debugOut("Exception in getFieldMappingInStandard(): " + e,2);
		}

		return returnedFM;
	}

	/** Retrieve the field mapping references to the given standard name by field id. */
	public Field getFieldInStandardByID(String standardName, int fieldID) {
		Field field = getFieldByID(fieldID);

		try{
			// An unknown fieldID leaves field null, which is caught below and returned as null.
			FieldMapping tFM = field.getTranslatedFieldMapping(standardName);

			if( tFM != null && tFM != null && tFM.fieldDisplayName != null ) {
				// A new Field is built from the translated mapping, so the pooled or listed field
				// is not changed.
				Field rField = new Field(tFM.fieldID, tFM.fieldName, tFM.fieldType, tFM.fieldDescriptionURL, tFM.longString);
				rField.fieldDisplayName = tFM.fieldDisplayName;
				rField.setFieldGroupID(tFM.getFieldGroupID());

				field = rField;
			}else{
				field = null;
			}

		}catch( Exception e ) {
			debugOut("Exception in getFieldInStandardByID(): " + e,2);
			field = null;
		}

		return field;
	}

	/** Retrieve the field mapping references to the given standard name by field id. */
	public FieldMapping getFieldMappingInStandardByID(String standardName, int fieldID) {
		Field field = getFieldByID(fieldID);

		FieldMapping fm = null;

		if( field != null ) {
			//Retrieve the translated field mapping representative
			fm = field.getTranslatedFieldMapping(standardName);
		}

		return fm;
	}

	/**
	 * Query a given field standard object for the start-up thumbnail fields. If the standard
	 * was not found, a zero length array is returned.
	 */
	public FieldMapping[] getStartThumbFields(String standardName) {
		FieldMapping[] array = new FieldMapping[0];

		FieldStandard startStandard = getFieldStandard(standardName);

		if( startStandard != null ) {
			array = startStandard.getStartThumbFields();
		}else{
			debugOut("Field standard: " + standardName + " not found.",3);
		}

		return array;
	}

	/**
	 * Query a given field standard object for the start-up sort fields. If the standard
	 * was not found, a zero length array is returned.
	 */
	public FieldMapping[] getStartSortFields(String standardName) {
		FieldMapping[] array = new FieldMapping[0];

		FieldStandard startStandard = getFieldStandard(standardName);

		if( startStandard != null ) {
			array = startStandard.getStartSortFields();
		}else{
			debugOut("Field standard: " + standardName + " not found.",3);
		}

		return array;
	}

	/** Get the field list for the given standard. */
	public Vector getFieldList(String standardName) {
		FieldStandard standard = getFieldStandard(standardName);

		//If we weren't able to find the standard, return a zero lengthed Vector
		if( standard != null ) {
			return standard.getFieldMappings();
		}else{
			return new Vector(0);
		}
	}

	/** Return the hierarchy field mappings for the given standard name. */
	public Vector getHierarchyFieldMappings(String standardName) {
		FieldStandard standard = getFieldStandard(standardName);

		//If we weren't able to find the standard, return a zero lengthed Vector
		if( standard != null ) {
			return standard.getHierarchyFieldMappings();
		}else{
			return new Vector(0);
		}
	}

	/**
	 * This method finds all the FieldMapping objects contained within a standard
	 * that aren't mapped to another standard other than the given standard.
	 */
	public Vector getNonMatchedFields(String finalStandardName) {
		Vector sFields = new Vector();

		FieldStandard toFS = getFieldStandard(finalStandardName);

		try {

			if( toFS != null ) {
				FieldMapping cfm = null;

				boolean fieldFound = false;

				//Grab the collectionStandard, which is the parent of all field standards
				//and iterate through to find the difference between the collection standard
				//and the final standard given.
				for( int i = 0; i < collectionStandard.fieldMappings.size(); i++ ) {

					cfm = (FieldMapping)collectionStandard.fieldMappings.elementAt(i);
					fieldFound = false;

					//Iterate across the final standard's fields, looking for one with
					//the same final field.
					for( int y = 0; y < toFS.fieldMappings.size(); y++ ) {

						if( ((FieldMapping)toFS.fieldMappings.elementAt(y)).hasFinalField(cfm.getFinalField()) ) {
							fieldFound = true;

							break;
						}
					}

					//We went through and didn't find the field, add it to the list.
					if( !fieldFound ) {
						sFields.addElement(cfm);
					}
				}

			}else{
				debugOut("Unable to find FieldStandard for " + finalStandardName,3);
			}

		}catch( Exception e ) {
			debugOut("Exception in getNonMatchedFields(): " + e,2);
			sFields = new Vector();
		}

		// The result is sorted using FieldMapping's natural order.
		Collections.sort(sFields);

		return sFields;
	}

	/** Get the list of field standards that are contained in this object. */
	public Vector getFieldStandards()
	{
		return fieldStandards;
	}

	/** Retrieve a FieldStandard object by it's name. */
	public FieldStandard getFieldStandard(String name)
	{
		int index = getFieldStandardIndex(name);

		if( index > -1 ) {

			return (FieldStandard)fieldStandards.get(index);

		}else{

			return null;
		}
	}

	/** Get a FieldStandard by it's integer value. */
	public FieldStandard getFieldStandard(int standardID) {

		for( Iterator it = fieldStandards.iterator(); it.hasNext(); ) {
			FieldStandard fs = (FieldStandard)it.next();

			if( fs.getStandardID() == standardID ) {
				return fs;
			}
		}

		return null;
	}

	/** Get a FieldStandard index by it's name. */
	public int getFieldStandardIndex(String name) {

		//Check to see if either of the given or standard are NULL
		if( InsightUtilities.isNonEmpty(name) ) {

			FieldStandard fs = null;

			for( int i = 0; fieldStandards != null && i < fieldStandards.size(); i++ ) {
				fs = (FieldStandard)fieldStandards.elementAt(i);

				// Standards with an empty name are never matched. Names are compared ignoring
				// case, and the first match wins.
				if( InsightUtilities.isNonEmpty(fs.getStandardName()) ) {
					if( fs.getStandardName().equalsIgnoreCase(name) ) {

						return i;
					}
				}
			}
		}

		return -1;
	}

	/** Get all field standards that are used as templates. */
	public List getFieldStandardTemplates() {
		List returnList = new Vector(0);

		for( int i = 0; fieldStandards != null && i < fieldStandards.size(); i++ ) {
			if( ((FieldStandard)fieldStandards.get(i)).isTemplate() ) {
				returnList.add(fieldStandards.get(i));
			}
		}

		return returnList;
	}

	/**
	 * Add the given field standard object to the current list of the object's
	 * field standards. If overwrite is false, no changes to existing field standards will occur.
	 * Otherwise the given field standard is added to the manager if one wasn't found, and
	 * any field mappings are looked up and added as well.
	 */
	public synchronized void addFieldStandard(FieldStandard fs, boolean overwrite) {

		if( fs != null ) {
			//Check to see if it exists already.
			int index = getFieldStandardIndex(fs.getStandardName());

			if( index > -1 ) {
				//If we're suppose to overwrite the existing field standard with the given one
				if( overwrite ) {
					// With overwrite false the existing standard stays, yet the fields of the
					// given standard are still merged into fieldList below.
					fieldStandards.set(index, fs);
				}

			}else{
				//Not found, so add the new field standard.
				fieldStandards.add(fs);
			}

			//Intern the fields that the given standard uses
			List fields = fs.getFinalFields();

			//For each field within the given standard, if it wasn't found in the local field
			//list, then add it.
			for( int i = 0; fields != null && i < fields.size(); i++ ) {
				Field field = (Field)fields.get(i);

				// contains() relies on Field.equals, so a field equal to one already held is not
				// added twice. The list is not sorted again here, unlike in setFieldList.
				if( !fieldList.contains(field) ) {
					fieldList.add(field);
				}
			}

			//We need to set the fieldListArray to null so it's refreshed. The getFieldList()
			//method will generate the values when it's called.
			fieldListArray = null;
		}
	}

	/**
	 * Call to this method adds a new field mapping to the standard manager. If the
	 * field standard wasn't found, a new one is created and added first. The mapping
	 * is only added if the standard doesn't already hold one for the field id.
	 */
	public void addFieldStandard(String standardName, int standardID, int standardType, int parentStandardID, String parentStandardName, String standardDescription, int standardOrder, String standardLabel, boolean isTemplate, boolean isMappingStandard, boolean isEnabled, boolean isCollection, boolean isHierarchy, String fieldName, String fieldDisplayName, int fieldID, int fieldType, boolean isFieldRequired, int fieldGroupID, String fieldDescriptionURL, int fieldOrder, boolean isThumbnail, boolean isSearch, boolean isSort, boolean isDate, int fieldLength) {

		FieldStandard fs = null;

		fs = getFieldStandard(standardName);

		//If we weren't able to find the standard, create it and add it to the
		//trinity collection we're managing.
		if( fs == null ) {
			// A new standard shares the static fieldMappingGroups Vector rather than a copy of it.
			fs = new FieldStandard(standardName, standardID, standardType, parentStandardID, parentStandardName, standardDescription, standardOrder, standardLabel, isTemplate, isMappingStandard, isEnabled, isCollection, isHierarchy, getFieldMappingGroups());
			fieldStandards.addElement(fs);
		}

		//Create a new field mapping with the given field name, and add it to
		//the field standard object.
		if( fs.getFieldMapping(fieldID) == null ) {
			fs.addFieldMapping(new FieldMapping(fieldName, fieldDisplayName, fieldID, fieldType, isFieldRequired, fs, fieldGroupID, fieldDescriptionURL, fieldOrder, isThumbnail, isSearch, isSort, isDate, fieldLength));
		}else{
			debugOut("Field mapping '" + fieldDisplayName +"'. Already found in field standard '" + standardName + "'.",3);
		}
	}

	/**
	 * Cycle through the standards and, if none is marked as the mapping standard,
	 * mark the one with the lowest standard ID as the mapping standard.
	 */
	public void setMappingStandard() {
		FieldStandard mappingStandard = null;
		FieldStandard fs = null;

		for( int i = 0; fieldStandards != null && i < fieldStandards.size(); i++ ) {
			fs = (FieldStandard)fieldStandards.elementAt(i);

			// One standard already marked is enough to stop; nothing is changed in that case. With
			// ties on the lowest ID, the first one in list order is chosen.
			if( fs.isMappingStandard() ) {
				return;
			}

			//If mappingStandard is still null or if the current field standard has a lower ID value
			if( mappingStandard == null || fs.getStandardID() < mappingStandard.getStandardID() ) {
				mappingStandard = fs;
			}
		}

		if( mappingStandard != null ) {
			newLine();
			debugOut("ALERT: Mapping standard not specified, setting default: " + mappingStandard.getStandardName());
			newLine();

			mappingStandard.setMappingStandard(true);
		}
	}

	/**
	 * Set the field mapping from one standard name to another by field IDs.
	 * The children of each standard are mapped to the field in the other standard,
	 * in both directions.
	 */
	public void setFieldMapping(String fromStandardName, int fromFieldID, String toStandardName, int toFieldID) {

        //Map the children of the from standard to the to standard
        FieldStandard fs = getFieldStandard(toStandardName);
        // Both passes match parent names with equals(), so a standard whose parent name is null
        // is never taken as a child in getChildStandards; setParentRelations should run first.
        List childStandards = getChildStandards(fromStandardName);

        if( childStandards.size() > 0 && fs != null ) {
        	setFieldMapping(childStandards, fromFieldID, fs, toFieldID);
        }

        //Invert the parent & child relationships
        fs = getFieldStandard(fromStandardName);
        childStandards = getChildStandards(toStandardName);

        //Remove any child standard that is named like the to standard.
        Iterator it = childStandards.iterator();

        while( it.hasNext() ) {
        	FieldStandard temp = (FieldStandard)it.next();

        	if( temp.getStandardName().equals(toStandardName) ) {
        		it.remove();
        	}
        }

        //We have stuff to set the field mapping with
        if( childStandards.size() > 0 && fs != null ) {
        	setFieldMapping(childStandards, toFieldID, fs, fromFieldID);
        }
	}

	/**
	 * Set the field mapping from the given mapping field id to the fieldID within each of the
	 * field standard objects with the list.
	 */
	private void setFieldMapping(List fsList, int fromFID, FieldStandard toFS, int toFieldID) {
		FieldMapping fm = null;
		FieldMapping mfm = null;

		//Iterate over the given field standards and map to the fs.
		for( Iterator it = fsList.iterator(); it.hasNext(); ) {
			fm = ((FieldStandard)it.next()).getFieldMapping(fromFID);
			// The target mapping does not depend on the loop, so it is the same object for every
			// child standard.
			mfm = toFS.getFieldMapping(toFieldID);

			//Both field mappings need to be valid for this to work properly.
			if( fm != null && mfm != null ) {
				// Links are added in both directions, so each mapping can translate to the other.
				fm.addFieldMapping(mfm);
				mfm.addFieldMapping(fm);

			}else{

				debugOut("Error locating field mappings " + 
					"-> fieldID: " + fromFID + ", fm: " + fm +
					", mappingFieldID: " + toFieldID + ", mappingFM: " + mfm);
			} // end if
		} // end for
	} // end setFieldMapping()


	/** Get the direct children field standards of the given standard name. */
	private List getChildStandards(String fStandardName) {
		List children = new ArrayList();

		Iterator it = getFieldStandards().iterator();

		FieldStandard tempFS = null;

		while( it.hasNext() ) {
			tempFS = (FieldStandard)it.next();

			if( tempFS.getParentStandardName() != null && tempFS.getParentStandardName().equals(fStandardName) ) {
				children.add(tempFS);
			}
		}

		return children;
	}

	/** Set the startup fields if that are to be set by the DB. */
	public void setStartupFields(String standardName, boolean buildThumbCache, int thumb1, int thumb2, int thumb3, int thumb4, int sort1, int sort2, int sort3, int sort4) {
		FieldStandard standard = getFieldStandard(standardName);

		if( standard != null ) {
			standard.setCreateThumbCache(buildThumbCache);

			// The arrays are sized by STARTUP_FIELD_COUNT, but exactly four slots are filled, so
			// that count must stay at least 4.
			int[] thumbStartupFields = new int[STARTUP_FIELD_COUNT];

			thumbStartupFields[0] = thumb1;
			thumbStartupFields[1] = thumb2;
			thumbStartupFields[2] = thumb3;
			thumbStartupFields[3] = thumb4;

			int[] sortStartupFields = new int[STARTUP_FIELD_COUNT];

			sortStartupFields[0] = sort1;
			sortStartupFields[1] = sort2;
			sortStartupFields[2] = sort3;
			sortStartupFields[3] = sort4;

			standard.setStartupFields(thumbStartupFields, sortStartupFields);
		}
	}

	/**
	 * Set the default field standard. If the given standard wasn't found,
	 * then this is ignored.
	 */
	public void setCollectionStandard(int baseStandardID)
	{
		FieldStandard fs = null;

		//These are the standards processed
		for( Iterator it = fieldStandards.iterator(); it.hasNext(); ) {
			fs = (FieldStandard)it.next();

			if( fs.getStandardID() == baseStandardID ) {

				//Set the standard as the highest level (the collection template)
				fs.setType(FieldStandard.COLLECTION);
				collectionStandard = fs;

				//match all fields from the field list to the collection standard
				//so we can get it setup.
				collectionStandard.matchToFields(getFieldList());

				//DON'T BREAK HERE, MUST CHECK THE WHOLE LIST FOR INTEGRITY.

			}else if( fs.getType() == FieldStandard.CUSTOM ) {

				//Standards found from the child most collection are matched to the
				//fields found within the collection template as well.
				fs.matchToFields(getFieldList());
			}
		}
	}

	/**
	 * Using the final fields, perform a match for all standards using the
	 * setFinalField method.
	 */
	public void matchToFinalFields()
	{
		FieldStandard standard = null;

		//We have to set the collection standards final fields, then all the
		//class and user templates' final fields. This has to be done to determine which
		//fields aren't being used in the collection but are mapped to the fields
		//in the child standards.
		for( int i = 0; i < fieldStandards.size(); i++ ) {
			//Get the standard
			standard = (FieldStandard)fieldStandards.elementAt(i);

			//Since the collection standard has already been set to final fields,
			//we go ahead and match the collection fields to the baseline collection
			//standard's fields via the Field object that is contained within each FieldMapping.
			//Ignore the baseline collection template, we're already set.
			if( standard.getType() != FieldStandard.COLLECTION ) {
				// Requires setCollectionStandard to have run first, since collectionStandard is
				// otherwise null here and every non type 1 standard is matched against it.
				standard.matchToFields(collectionStandard);
			}
		}
	}

	/** Cycle through all field standards and match to hierarchies. */
	public void matchToHierarchies() {
		FieldStandard standard = null;

		for( int i = 0; i < fieldStandards.size(); i++ ) {
			standard = (FieldStandard)fieldStandards.elementAt(i);

			//Match the field standard to hierarchies
			standard.matchToHierarchies();
		}
	}

	/** Match to the date fields within all standards. */
	public void matchToDates() {
		FieldStandard standard = null;

		for( int i = 0; i < fieldStandards.size(); i++ ) {
			standard = (FieldStandard)fieldStandards.elementAt(i);

			//Match the field standard to dates
			standard.matchToDates();
		}
	}

	/** Print out the field standards and its data. */
	public void showData()
	{
		FieldStandard standard = null;
		FieldMapping fieldMapping = null;

		for( int i = 0; i < fieldStandards.size(); i++ )
		{
			//Get the standard
			standard = (FieldStandard)fieldStandards.elementAt(i);

			//Get the uniqueCollectionID
			debugOut("UniqueCollectionID " + uniqueCollectionID);

			//Show the standard attributes
			debugOut("Standard " + i + ": " + standard.standardName, 3);
			debugOut("", 3);

			//Print the field mapping data
			for( int y = 0; y < standard.fieldMappings.size(); y++ )
			{
				fieldMapping = (FieldMapping)standard.fieldMappings.elementAt(y);

				//yes, even field mapping objects show their own data
				fieldMapping.showData();
				debugOut("", 3);
			}

			for( int x = 0; x < standard.getFieldMappingGroups().size(); x++ ) {
				debugOut("Group " + x + ": " + standard.getFieldMappingGroups().get(x));
			}

			newLine();
		}
	}

	/**
	 * Check all standards for field mismatches and return a
	 * Vector of Mismatches objects that are non-default.
	 */
	public Vector getMismatchedFields() {
		Vector mismatches = new Vector();

		FieldStandard standard = null;

		for( int i = 0; i < fieldStandards.size(); i++ ) {
			//Get the standard
			standard = (FieldStandard)fieldStandards.elementAt(i);

			//if there are fields mismatched, add the Mismatches object to the list to be returned
			if( standard.getMismatches() != null && !standard.getMismatches().getMismatchedFields().isEmpty() ) {
				mismatches.addElement(standard.getMismatches());

			}else{
				debugOut("There were no mismatched fields for standard " + standard.standardName,2);
			}
		}

		return mismatches;
	}

	/** Add the Vector of thumbnail fields names to the field standards. */
	public void addThumbnailFields(Vector thumbnailFields)
	{
		this.thumbnailFields = thumbnailFields;
	}

	/**
	 * Checks cross-checks the Vector of thumbnail fields against the Mismatches
	 * objects for each standard to ensure that no mismatched fields exist on this
	 * list.
	 *
	 * @return boolean - True if no illegal mismatches are found with the thumbnail fields.
	 */
	public boolean areThumbnailFieldsValid() {
		Vector definiteMismatches = new Vector();

		String thumbField = null;

		boolean validFound = true;

		FieldStandard standard = null;

		try {

			for( int i = 0; i < fieldStandards.size(); i++ ) {
				//Get the standard
				standard = (FieldStandard)fieldStandards.elementAt(i);

				//Check for any mismatched fields within the standard
				if( standard.getMismatches() != null ) {
					//if there are fields mismatched, check to see if they're on the thumbnail field list.
					if( !standard.getMismatches().getMismatchedFields().isEmpty() ) {
						// Mismatched thumbnail fields are logged one by one instead of returning
						// early, so every one of them is reported.
						for( int x = 0; x < thumbnailFields.size(); x++ )
						{
							thumbField = (String)thumbnailFields.elementAt(x);

							if( standard != null && standard.standardName != null && thumbField != null ) {
								FieldMapping fm = getFieldMappingInStandard(standard.standardName, thumbField);

								//It was found, let's see if it's on the list.
								if( fm != null && fm.fieldName != null ) {
									if( thumbField != null ) {
										// Compares the name of the translated mapping, not the
										// thumbnail name that was given.
										if( standard.getMismatches().getMismatchedFields().contains(fm.fieldName) ) {
											validFound = false;

											//It is in the mismatch fields for the current standard, report it
											//and keep checking
											debugOut("Found a thumbnail field lacking a mapping in standard " + standard.standardName + ": " + thumbField, 2);
										}
									}
								}
							}
						}
					}
				}
			}

		}catch( Exception e ) {
			debugOut("Exception in areThumbnailFieldsValid(): " + e,2);
		}

		return validFound;
	}

	/** Set the actual parent standard name that each standard object has. */
	public void setParentRelations() {

		for( Iterator it = getFieldStandards().iterator(); it.hasNext(); ) {
			FieldStandard fs = (FieldStandard)it.next();

			// Only names that are still null are filled in; a parent ID with no match leaves the
			// name null.
			if( fs.getParentStandardName() == null ) {
				//Set the parent standard that matches the parent standard id.
				FieldStandard temp = getFieldStandardByParentID(fs.getParentStandardID());

				if( temp != null ) {
					fs.setParentStandardName(temp.getStandardName());
				}
			}
		}
	}

	/** Loops through the field standards and returns the one that matches the id value given. */
	private FieldStandard getFieldStandardByParentID(int fsID) {

		//Iterate over the standards found in this object and return
		//the first one found.
		for( Iterator it = getFieldStandards().iterator(); it.hasNext(); ) {
			FieldStandard fs = (FieldStandard)it.next();

			if( fs.getStandardID() == fsID ) {
				return fs;
			}
		}

		return null;
	}

	/** Set the standard order that the end user set on a field standard. */
	public void setEnabledStandardOrder(String standardName, int standardOrder) {
		FieldStandard fs = getFieldStandard(standardName);

		if( fs != null ) {
			//Set that the standard is enabled and set the order.
			fs.setEnabled(true);
			fs.setStandardsOrder(standardOrder);
		}
	}

	/** Set the enabled order based on a list of standard names. The standards are numbered 1-n in list order. */
	public void setEnabledStandardsOrder(List standards) {

		FieldStandard fs = null;

		//Cycle through the field standards and set them to false, then
		//set the enabled ones to true if they are found.
		for( Iterator it = fieldStandards.iterator(); it.hasNext(); ) {
			fs = (FieldStandard)it.next();

			// Every standard is disabled first, so a null or empty list leaves all of them
			// disabled.
			fs.setEnabled(false);
		}

		if( standards != null ) {

			//Now cycle through the ones on the given list (which are enabled) and set
			//them to true and set their values as they're read.
			int standardOrder = 0;

			for( Iterator it = standards.iterator(); it.hasNext(); ) {
				// Orders start at 1. Names that are not found are skipped but still take up an
				// order number, so gaps can appear.
				setEnabledStandardOrder((String)it.next(), ++standardOrder);
			}
		}
	}

	/** Get the user's enabled field standards and the order which they are in. */
	public List getStandardPreferences() {
		List preferences = new ArrayList();

		List fieldStandards = getFieldStandards();

		//Sort the list, using FieldStandard's compareTo() method.
		Collections.sort(fieldStandards);

		//Iterate over the standards and add the ones that are enabled by the user
		//to the return list.
		FieldStandard fs = null;

		for( Iterator it = fieldStandards.iterator(); it.hasNext(); ) {
			fs = (FieldStandard)it.next();

			if( fs.isEnabled() ) {
				//Just return the standard names.
				preferences.add(fs.getStandardName());
			}
		}

		return preferences;
	}

	/** Returns true if this object can be used to link-search with. */
	public boolean supportsLinkSearching() {
		// Throws NullPointerException when no link standard has been set.
		return getLinkStandard().supportsLinkSearching();
	}

	/** Is the field pool up to date? */
	public static boolean isFieldPoolUpToDate() {
		return fieldPoolUpToDate;
	}

	/** Set whether or not the field pool is up to date. */
	public static void setFieldPoolUpToDate(boolean fieldPoolUpToDate) {
		FieldStandardsManager.fieldPoolUpToDate = fieldPoolUpToDate;
	}

	/** Set the collection template map. */
	public static void setCollectionTemplateMap(Map collectionTemplateMap) {
		FieldStandardsManager.collectionTemplateMap = collectionTemplateMap;
	}

	/** Get the collectionTemplateMap for this object, null if one hasn't been set. */
	public static Map getCollectionTemplateMap() {
		return collectionTemplateMap;
	}

	/** Is the collectionTemplateMap object required to be filled? */
	public static boolean isCacheCollectionTemplateMap() {
		return cacheCollectionTemplateMap;
	}

	/** Set whether or not the collectionTemplateMap needs to be filled. */
	public static void setCacheCollectionTemplateMap(boolean cacheCollectionTemplateMap) {
		FieldStandardsManager.cacheCollectionTemplateMap = cacheCollectionTemplateMap;
	}
}
