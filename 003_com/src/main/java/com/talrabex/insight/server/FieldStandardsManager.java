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
	/**
	 * Keep this value fixed so that instances serialized earlier can still be read.
	 */
	static final long serialVersionUID = 5714546519273855833L;


	/**
	 * This is the number of thumbnail and sort slots passed to setStartupFields.
	 */
	public static final int STARTUP_FIELD_COUNT = 4;

	public static final Object FIELD_POOL_LOCK = new Object();
 
 protected static boolean fieldPoolUpToDate = false;
 protected static boolean cacheCollectionTemplateMap = true;	//this could potentially be an InsightConfig setting.
 
	/**
	 * Level 3 is the default for this class's messages. Errors found in catch blocks are logged at
	 * level 2.
	 */
	public static void debugOut(String x){ debugOut(x, 3); }

	public static void debugOut(String x, int level)
	{Debug.debugOut("FSM: " + x, level);}

	public static void newLine()
	{Debug.debugOut("", 3);}

	protected static Vector fieldMappingGroups = new Vector(0);

	protected List fieldList = null;
 transient protected Field[] fieldListArray = null;

	public static void setFieldMappingGroups(Vector fmGroups)
	{	fieldMappingGroups = fmGroups;}

	protected static Map fieldPool;
	protected static Map collectionTemplateMap;

	public static void setFieldPool(Set globalFieldSet)
	{
		// A null set leaves both the old pool and the up-to-date flag unchanged. If two fields
		// share an ID, the one iterated last wins.
		synchronized(FIELD_POOL_LOCK)
		{
			if(globalFieldSet != null)
			{
				fieldPool = new HashMap(globalFieldSet.size());
				
				// insert each field into the HashMap (fieldID is the key) for fast lookups.
				for(Iterator it = globalFieldSet.iterator(); it.hasNext(); )
				{
					Field field = (Field) it.next();
					fieldPool.put(new Integer(field.getFieldID()), field);
				}
			
				fieldPoolUpToDate = true;
			}
		}
	}
	
	// threadsafe way to get the fieldPool
	public static Map getFieldPool()
	{
		// The rebuild runs while this lock is held. Java monitors are reentrant, so a rebuild that
		// calls setFieldPool on the same thread does not block.
		synchronized(FIELD_POOL_LOCK)
		{
   // Callers clear the flag through setFieldPoolUpToDate to force a rebuild on the next read.
   if(!fieldPoolUpToDate)
				TrinityConnector.rebuildFieldPool(null);
	
			return fieldPool;
		}
	}
	
	public static Vector getFieldMappingGroups()
	{
		// A null set through setFieldMappingGroups is replaced here by an empty vector, so callers
		// never receive null.
		if(fieldMappingGroups == null)
			fieldMappingGroups = new Vector(0);
			
		return fieldMappingGroups;
	}

 protected Integer uniqueCollectionID = null;
	protected Vector fieldStandards = new Vector();
	protected Vector thumbnailFields = new Vector();
	protected FieldStandard collectionStandard = null;
	protected LinkFieldStandard linkStandard = null;	

	public FieldStandardsManager(Integer uniqueCollectionID)
 {
  this.uniqueCollectionID = uniqueCollectionID;	
 }

 public Integer getUniqueCollectionID()
 {return uniqueCollectionID;}

	public FieldStandard getCollectionStandard()
	{return collectionStandard; }

 //This method will return the master field array, which
	//is a list of Field objects used by this collection. The array
	//is built from the field list on first use and cached.
	public Field[] getFieldList()
 {
  // The array is transient, so after deserialization it is null and is rebuilt here from
  // fieldList. addFieldStandard resets it to null whenever fieldList grows, so callers must not
  // hold an old array and expect it to reflect later additions.
  if(fieldListArray == null) 
   fieldListArray = (Field[]) fieldList.toArray(new Field[0]);
		
  return fieldListArray;
 }
 
 public void setFieldList(Set IDs)
 {
  // get the field ids from the field standard and
		// populate the fieldList member using the global field pool to get details
		synchronized(FIELD_POOL_LOCK)
		{
   if(IDs != null)
   {
    fieldList = new ArrayList();
    Field field = null;
    
    // use the global field pool as a lookup table, so we don't have to go 
				// to trinity and create Field objects for each field. Also must copy the
				// field, otherwise they'd all point to the same member data
    for(Iterator it = IDs.iterator(); it.hasNext(); )
    {
     // IDs with no entry in the pool are dropped without notice, so the list can be shorter than
     // the ID set.
     field = (Field) fieldPool.get((Integer) it.next());
     if(field != null)
					 fieldList.add(Field.copy(field));
    }
   }

			// When IDs is null the previous list is kept and only re-sorted. The order comes from
			// Field's natural ordering.
			if(fieldList != null)
				Collections.sort(fieldList);
			fieldListArray = null;
		}
	}
	
	public void setLinkStandard(LinkFieldStandard lfs)
	{linkStandard = lfs;}
	
	public LinkFieldStandard getLinkStandard()
	{return linkStandard;}

 /** Returns a Field object matching the fieldID specified */
	public Field getFieldByID(int fieldID)
	{
		for(int i = 0; i < fieldList.size(); i++)
		{
			Field field = (Field)fieldList.get(i);

			if(field.getFieldID() == fieldID)
				return field;
		}

		return null;
	}

	
	/** Call on a FieldStandardManager to get the final Field object
    * (not those used by the FieldMapping objects) corresponding to a FieldMapping.
    * Returns null if no match found.
  */
	public Field getField(FieldMapping mapping)
	{
		if(mapping != null)
		{
			FieldStandard fs = getFieldStandard(mapping.fieldStandardName);

			if(fs != null)
			{
				FieldMapping fm = fs.getFieldMapping(mapping.fieldID);

				if(fm != null)
					return fm.getFinalField();
			}
		}

		return null;
	}

	/**
   * This method will take a field mapping and return
   * the complete field mapping from within the FieldStandardManager
   * structure.   This is necessary because a FieldMapping object used
   * within a field standard files does not have a field standard name.
  */
	public FieldMapping getFieldMapping(FieldMapping fm)
	{
		FieldMapping toReturn = null;

		if(fm != null)
		{
			if(fm instanceof LinkFieldMapping)
			{
				FieldStandard fs = getLinkStandard();
				
				if(fs != null)
				{
					toReturn = fs.getFieldMappingByDisplayName(fm.fieldDisplayName);
					
					// The link standard's mappings may carry no standard name, so it is filled in
					// on the stored mapping itself.
					if(toReturn != null && toReturn.fieldStandardName == null)
						toReturn.fieldStandardName = fs.getStandardName();
				}
				else
					debugOut("Link field standard not defined.");
			}
			else if(InsightUtilities.isNonEmpty(fm.getFieldStandardName()))
			{
				FieldStandard fs = getFieldStandard(fm.getFieldStandardName());

				if(fs != null)
					toReturn = fs.getFieldMapping(fm.getFieldID());
				else
					debugOut("Field standard: " + fm.getFieldStandardName() + " not found.");
			}
			else
			{
				//assume that this is a collection standard field mapping, since
				//it does not belong to a standard.
				FieldStandard fs = getCollectionStandard();

				if(fs != null)
					toReturn = fs.getFieldMapping(fm.getFieldName());
				else
					debugOut("Collection standard missing.");
			}
		}

		return toReturn;
	}


	/**
    * This method will return the FieldMapping from <b>newStandard</b>
    * that maps to the collection standard field <b>fieldName</b>.
	 * @param newStandard The name of the new field standard.
	 * @param fieldName The name of the field being translated.
   * @return The FieldMapping object translated to <b>newStandard</b>.
  */
	public FieldMapping getFieldMappingInStandard(
    String newStandard,
    String fieldName)
	{
		FieldStandard newFS = getFieldStandard(newStandard);
		FieldMapping newFM = null;

		try
		{
			if(newFS != null)
			{
				//if the fieldMapping has finalFields, the following will try
				//to find matches within the new field standard.
				FieldMapping fm = collectionStandard.getFieldMapping(fieldName);

				if(fm != null)
					newFM = fm.getTranslatedFieldMapping(newFS);
			}
		}
		catch(Exception exc)
		{debugOut("Exception in getFieldMappingInStandard(): " + exc, 2);}

		return newFM;
	}

	/**
   * This method returns a Field object from within the FieldStandard 
	 * newStandard that translates to the same field as fieldID from 
	 * the Collection standard.
	 * @param newStandard The destination field standard name.
	 * @param fieldID The collection standard fieldID to translate 
	 * from.
   * @return The translated Field object or null.
  */
	public Field getFieldInStandardByID(
    String newStandard,
    int fieldID)
	{
		Field field = getFieldByID(fieldID);
		FieldMapping newFM = null;
		Field toReturn = null;

		try
		{
			//the following should return a FieldMapping from the newStandard which
			//should reflect the .fieldDisplayName of the original field mapping.
			newFM = field.getTranslatedFieldMapping(newStandard);

			if(newFM != null && newFM != null && newFM.fieldDisplayName != null)
			{
				//use the data from the FieldMapping to construct a Field
				//object.
				Field newField = new Field(
										newFM.fieldID, 
										newFM.fieldName,
										newFM.fieldType, 
										newFM.fieldDescriptionURL,
										newFM.longString);
	
				// The field display name may be translated as well, so make sure we set that here.
				newField.fieldDisplayName = newFM.fieldDisplayName;
				newField.setFieldGroupID(newFM.getFieldGroupID());
	
				toReturn = newField;
			}
		}
		catch(Exception exc)
		{debugOut("Exception in getFieldInStandardByID(): " + exc, 2);}

		return toReturn;
	}

	/**
    * This method returns a FieldMapping from within the FieldStandard
	 * newStandard that translates to the same field as fieldID from
	 * the Collection standard.
	 * @param newStandard The destination field standard name.
	 * @param fieldID The collection standard fieldID to translate
	 * from.
    * @return The translated FieldMapping object or null.
  */
	public FieldMapping getFieldMappingInStandardByID(
    String newStandard,
    int fieldID)
	{
		Field field = getFieldByID(fieldID);

		if(field != null)
		{
			return field.getTranslatedFieldMapping(newStandard);
		}

		return null;
	}

	/**
   * This method returns a array of FieldMappings in order that are marked
   * "thumbnail".
   *
	 * @param standardName Standard name of the field mappings.
   * @return A collection of FieldMappings
  */
	public FieldMapping[] getStartThumbFields(String standardName)
	{
		FieldMapping[] toReturn = new FieldMapping[0];

		FieldStandard fs = getFieldStandard(standardName);
		if(fs != null)
			toReturn = fs.getStartThumbFields();
		else
			debugOut("Field standard: " + standardName + " not found.");

		return toReturn;
	}

	/**
	 * This method returns a array of FieldMappings in order that are marked
	 * like startup sort fields.
	 *
	 * @param standardName Standard name of the field mappings.
	 * @return A collection of FieldMappings
	 */
	public FieldMapping[] getStartSortFields(String standardName)
	{
		FieldMapping[] toReturn = new FieldMapping[0];

		FieldStandard fs = getFieldStandard(standardName);
		if(fs != null)
			toReturn = fs.getStartSortFields();
		else
			debugOut("Field standard: " + standardName + " not found.");

		return toReturn;
	}


	/**
   * This method creates a Vector of FieldMapping objects
   * for <b>standardName</b>
   *
   * Interface version of FieldStandard.getFieldMappings().
	 *
	 * @param standardName Standard name of the field mappings.
	 * @return A collection of FieldMappings
   */
	public Vector getFieldList(String standardName)
	{
		FieldStandard fs = getFieldStandard(standardName);
		if(fs != null)
			return fs.getFieldMappings();
		
		return new Vector(0);
	}
	
	/**
	 * This method will return a collection of hierarchical
	 * field mappings from within fieldStandard.
	 *
	 * @param standardName name of the standard to pull the hierarchies from.
	 * @return A Vector of hierarchical FieldMappings.
	 */
	public Vector getHierarchyFieldMappings(String standardName)
	{
		FieldStandard fs = getFieldStandard(standardName);
		if(fs != null)
		{
			return fs.getHierarchyFieldMappings();
		}
		else
			return new Vector(0);
	}

	/**
   * This method returns a Vector of all FieldMapping objects
   * belonging to the Collection Standard (final fields) that have
   * <b>no</b> match in <b>standardName</b>.
   *
	 * @param standardName Standard name of the field mappings.
   * @return A Vector of <strong>non</strong>-matched FieldMappings
  */
	public Vector getNonMatchedFields(String standardName)
	{
		Vector toReturn = new Vector();

		FieldStandard fs = getFieldStandard(standardName);

		try
		{
			if(fs != null)
			{
				FieldMapping collectionMapping = null;
				boolean matchFound = false;
				FieldMapping fm = null;

				for(int i = 0; i < collectionStandard.fieldMappings.size(); i++)
				{
					collectionMapping = (FieldMapping)collectionStandard.fieldMappings.elementAt(i);
					matchFound = false;
					fm = null;

					for(int j = 0; j < fs.fieldMappings.size(); j++)
					{
						fm = (FieldMapping)fs.fieldMappings.elementAt(j);

						if(fm.hasFinalField(collectionMapping.getFinalField()))
						{
							matchFound = true;
							break;
						}
					}

					if(!matchFound)
					{
						toReturn.addElement(collectionMapping);
					}
				}
			}
			else
				debugOut("Unable to find FieldStandard for " + standardName);
		}
		catch(Exception exc)
		{
			debugOut("Exception in getNonMatchedFields(): " + exc, 2);
			toReturn = new Vector();
		}

		Collections.sort(toReturn);
		return toReturn;
	}

	public Vector getFieldStandards()
	{
		return fieldStandards;
	}

	/**
	 * The lookup uses getFieldStandardIndex, so names match without regard to case.
	 */
	public FieldStandard getFieldStandard(String standardName)
	{
		int index = getFieldStandardIndex(standardName);
		if(index > -1)
			return (FieldStandard)fieldStandards.get(index);
		else
			return null;
	}

	/**
	 * This returns the first standard whose ID matches, or null.
	 */
	public FieldStandard getFieldStandard(int standardID)
	{
		for(Iterator stdIt = fieldStandards.iterator(); stdIt.hasNext(); )
		{
			FieldStandard candidate = (FieldStandard)stdIt.next();
			if(candidate.getStandardID() == standardID)
				return candidate;
		}
		return null;
	}

	/**
	 * Names are compared without regard to case, and the first match wins. A null or empty name
	 * always gives -1.
	 */
	public int getFieldStandardIndex(String standardName)
	{
		if(InsightUtilities.isNonEmpty(standardName))
		{
			FieldStandard testFS = null;

			for(int i = 0; fieldStandards != null && i < fieldStandards.size(); i++)
			{
				testFS = (FieldStandard)fieldStandards.elementAt(i);

					if(InsightUtilities.isNonEmpty(testFS.getStandardName()))
					{
						if(testFS.getStandardName().equalsIgnoreCase(standardName))
						{
							return i;
						}
					}

			}
 }

		return -1;
	}

 /** Filters this manager's FieldStandard vector for standard templates. */
 public List getFieldStandardTemplates()
 {
  List standardTemplates = new Vector(0);

  for(int i = 0; fieldStandards != null && i < fieldStandards.size(); i++)
  {
   if(((FieldStandard)fieldStandards.get(i)).isTemplate())
    standardTemplates.add(fieldStandards.get(i));
  }

  return standardTemplates;
 }
 

	/**
	 * This locks on the instance, not on FIELD_POOL_LOCK. It therefore does not exclude
	 * setFieldList, which replaces fieldList under the other lock.
	 */
	public synchronized void addFieldStandard(FieldStandard fs, boolean replaceIfFound)
	{
		if(fs != null)
		{
			//let's check to see if this standard is already
			//in the manager
			int index = getFieldStandardIndex(fs.getStandardName());

			// If the name already exists and replaceIfFound is false, the stored standard is kept.
			// The final fields of the passed standard are still merged below.
			if(index > -1)
			{
				if(replaceIfFound)
				{
					fieldStandards.set(index, fs);
				}
			}
			else
			{
				fieldStandards.add(fs);
			}

			// add final fields as we go to the field list
			List finalFields = fs.getFinalFields();
			for(int i = 0; finalFields != null && i < finalFields.size(); i++)
			{
				Field field = (Field)finalFields.get(i);
				// Duplicates are detected with Field.equals, so a field already in the list is not
				// added twice.
				if(!fieldList.contains(field))
					fieldList.add(field);
			}
   // The cached array no longer matches fieldList, so it is cleared and getFieldList() rebuilds it
   // on next use.
   fieldListArray = null;
		}
	}

	public void addFieldStandard(
    String standardName,
    int standardID,
    int parentStandardID,
    int type,
    String version,
    String versionInfo,
    int standardsOrder,
    String descriptionUrl,
    boolean mappingStandard,
    boolean enabled,
    boolean template,
    boolean pcTemplate,
    boolean published,
    //field mapping data-----------------------------
    String fieldName,
    String fieldDisplayName,
    int fieldID,
    int fieldType,
    boolean pickedField,
    int displayOrder,
    String descriptionURL,
    int longString,
    boolean isDate,
    boolean searchable,
    boolean displayInThumbnail,
    boolean sortable,
    int listMode)
	{
		// Repeated calls with the same standardName fill one standard, one row per field mapping.
		// Rows must be fed in one at a time in this way.
		FieldStandard existingFS = getFieldStandard(standardName);

		if(existingFS == null)
		{
			existingFS = new FieldStandard(
										standardName,
										standardID,
										parentStandardID,
										type,
										version,
										versionInfo,
										standardsOrder,
										descriptionUrl,
										mappingStandard,
										enabled,
          template,
          pcTemplate,
          published,
										getFieldMappingGroups());

			// move to local data members
			fieldStandards.addElement(existingFS);
		}

		FieldMapping existingFM = existingFS.getFieldMapping(fieldID);

		// A second row with the same fieldID for a standard is only logged. The first mapping is
		// kept unchanged.
		if(existingFM == null)
		{
			existingFM = new FieldMapping(fieldName,
																						fieldDisplayName,
																						fieldID,
        fieldType,
        pickedField,
        existingFS,
        displayOrder,
        descriptionURL,
        longString,
        isDate,
        searchable,
        displayInThumbnail,
        sortable,
        listMode);

			existingFS.addFieldMapping(existingFM);
		}
		else
		{
			debugOut("Field mapping '"+ fieldDisplayName +"'. Already found in field standard '" +standardName+ "'.");
		}
	}

 /**
    * Ideally we not depend on this, it is for times in which the xml/properties
   * does not specify a mapping standard.  We'll look for the lowest standardID
   * which is assumed to be the oldest so will more likely be a base standard.
  */
	public void setMappingStandard()
	{
		FieldStandard lowestFs = null;
		FieldStandard fs = null;

		for(int i = 0; fieldStandards != null && i < fieldStandards.size(); i++)
		{
			fs = (FieldStandard)fieldStandards.elementAt(i);

			//if we have found a mapping standard, exit.
			if(fs.isMappingStandard())
				return;

			//keep track of the lowest standard id so far.
			if(lowestFs == null || fs.getStandardID() < lowestFs.getStandardID())
				lowestFs = fs;
		}

		if(lowestFs != null)
		{
			newLine();
			debugOut("ALERT: Mapping standard not specified, setting default: " + lowestFs.getStandardName());
			newLine();
			lowestFs.setMappingStandard(true);
		}
	}

 /**
    * This method creates mappings between the field mapping identified
   * by <b>fieldID</b> & <b>standardName</b> and the field mapping
   * identified by <b>mappingFieldID</b> & <b>mappingStandardName</b>.
   * @param standardName field standard name to create the mapping from.
   * @param fieldID field id to create the mapping from (from fieldName).
   * @param mappingStandardName field standard name to create the mapping TO.
   * @param mappingFieldID field name to create the mapping TO (from fieldName).
  */
	public void setFieldMapping(
    String standardName,
    int fieldID,
    String mappingStandardName,
    int mappingFieldID)
	{
		//the first requirement is to create the field mapping between
		//the fields from the specified standards.
		FieldStandard mappingFS = getFieldStandard(mappingStandardName);
		//add the mapping to each of the field standards from the standard name
		List childStandards = getChildStandards(standardName);
		if(childStandards.size() > 0 && mappingFS != null)
		{
			setFieldMapping(childStandards, fieldID, mappingFS, mappingFieldID);
		}

		//now we need to handle the mapping standards fields.  And strip any that are
		//mapped to the same field standard to prevent a duplication of mappings.
		mappingFS = getFieldStandard(standardName);
		// Child lookup matches getParentStandardName() exactly, with case counting.
		// setParentRelations must run first, or standards with no parent name set are skipped.
		childStandards = getChildStandards(mappingStandardName);
		//As a side effect this also basically removes self references from the list of
		//children standards.
		for(Iterator stdIt = childStandards.iterator(); stdIt.hasNext(); )
		{
			FieldStandard oneChild = (FieldStandard)stdIt.next();
			if(oneChild.getStandardName().equals(mappingStandardName))
				stdIt.remove();
		}

		//add the mapping to each of the field standards from the mapping
		if(childStandards.size() > 0 && mappingFS != null)
		{
			setFieldMapping(childStandards, mappingFieldID, mappingFS, fieldID);
		}
	}

	private void setFieldMapping(List standards, int fieldID, FieldStandard mappingStandard, int mappingFieldID)
	{
	// Each link is added on both mapping objects. A pair where either side is missing is only
	// logged and skipped.
	for(Iterator stdIt = standards.iterator(); stdIt.hasNext(); )
	{
			FieldStandard fs = (FieldStandard)stdIt.next();
			FieldMapping fm = fs.getFieldMapping(fieldID);
			FieldMapping mappingFM = mappingStandard.getFieldMapping(mappingFieldID);

		if(fm != null && mappingFM != null)
		{
				fm.addFieldMapping(mappingFM);
				mappingFM.addFieldMapping(fm);
		}
		else
				debugOut("Error locating field mappings" +
												" -> fieldID: " + fieldID +
												", fm: " + fm +
												", mappingFieldID: " + mappingFieldID +
												", mappingFM: " + mappingFM);
		}
	}

	private List getChildStandards(String standardName)
	{
		List toReturn = new ArrayList();
		for(Iterator stdIt = getFieldStandards().iterator(); stdIt.hasNext(); )
		{
			FieldStandard candidate = (FieldStandard)stdIt.next();

			// A candidate with a null parent name is skipped, so parent names should be set
			// on every standard before this is called.
			if(candidate.getParentStandardName() != null && candidate.getParentStandardName().equals(standardName))
			{
				toReturn.add(candidate);
			}
		}

		return toReturn;
	}

	public void setStartupFields(
    String standardName,
    boolean createThumbCache,
    int thumbnail1FieldID,
    int thumbnail2FieldID,
    int thumbnail3FieldID,
    int thumbnail4FieldID,
    int sort1FieldID,
    int sort2FieldID,
    int sort3FieldID,
    int sort4FieldID)
	{
		FieldStandard fs = getFieldStandard(standardName);
		if(fs != null)
		{
			fs.setCreateThumbCache(createThumbCache);

			int[] thumbnailFieldIDs = new int[STARTUP_FIELD_COUNT];
			thumbnailFieldIDs[0] = thumbnail1FieldID;
			thumbnailFieldIDs[1] = thumbnail2FieldID;
			thumbnailFieldIDs[2] = thumbnail3FieldID;
			thumbnailFieldIDs[3] = thumbnail4FieldID;

			int[] sortFieldIDs = new int[STARTUP_FIELD_COUNT];
			sortFieldIDs[0] = sort1FieldID;
			sortFieldIDs[1] = sort2FieldID;
			sortFieldIDs[2] = sort3FieldID;
			sortFieldIDs[3] = sort4FieldID;

			fs.setStartupFields(thumbnailFieldIDs,
																								sortFieldIDs);
		}
	}

	/**
   * This method will find the Standard by StandardID and set the collectionStandard
   * member.  Since this is called after all standards have been added,
   * we will also call the final field matching here as well.
   *
   * @param standardID  ID of the standard to set as the Collection Standard.
  */
	public void setCollectionStandard(int standardID)
	{
		FieldStandard fs;
		Iterator it = fieldStandards.iterator();
		while(it.hasNext())
		{
			fs = (FieldStandard)it.next();

			if(fs.getStandardID() == standardID)
			{
				// type 1: collection standard
				fs.setType(FieldStandard.COLLECTION);
				collectionStandard = fs;

				//OK, let's set the final field pointers for all
				//FieldMapping objects within the standards.
    collectionStandard.matchToFields(getFieldList());
			}
			else if(fs.getType() == FieldStandard.CUSTOM)
			{
				//OK, let's set the final field pointers for all
				//FieldMapping objects within the standards.
    fs.matchToFields(getFieldList());
			}
		}
	}

	/**
	 * This method will set all final field pointers for the FieldMapping
	 * objects within the FieldStandard objects.
	 */
	public void matchToFinalFields()
		{
		FieldStandard fs = null;

		for(int i = 0; i < fieldStandards.size(); i++)
		{
			fs = (FieldStandard)fieldStandards.elementAt(i);

			if(fs.getType() != FieldStandard.COLLECTION)
			{
				fs.matchToFields(collectionStandard);
			}
		}
	}

	public void matchToHierarchies()
	{
		FieldStandard fs = null;

		for(int i = 0; i < fieldStandards.size(); i++)
		{
			fs = (FieldStandard)fieldStandards.elementAt(i);

			fs.matchToHierarchies();
		}
	}

	public void matchToDates()
	{
		FieldStandard fs = null;

		for(int i = 0; i < fieldStandards.size(); i++)
		{
			fs = (FieldStandard)fieldStandards.elementAt(i);

			fs.matchToDates();
		}
	}

	public void showData()
	{
		FieldStandard fs = null;
		FieldMapping fm = null;

		for(int i = 0; i < fieldStandards.size(); i++)
		{
			fs = (FieldStandard)fieldStandards.elementAt(i);

			debugOut("UniqueCollectionID " + uniqueCollectionID);
			debugOut("Standard " + i + ": " + fs.standardName, 3);
			debugOut("", 3);

			fm = null;

			for(int j = 0; j < fs.fieldMappings.size(); j++)
			{
				fm = (FieldMapping)fs.fieldMappings.elementAt(j);
				fm.showData();
				debugOut("", 3);
			}

			for(int j = 0; j < fs.getFieldMappingGroups().size(); j++)
			{
				debugOut("Group " + j + ": " + fs.getFieldMappingGroups().get(j));
			}

			newLine();
		}
	}

	/**
	 * This method will return a list of Mismatch objects from the
	 * FieldStandard member variables.
	 *
	 * @return Vector of Mismatch objects or an empty if no listings
	 */
	public Vector getMismatchedFields()
	{
		Vector toReturn = new Vector();
		FieldStandard fs = null;

		for(int i = 0; i < fieldStandards.size(); i++)
		{
			fs = (FieldStandard)fieldStandards.elementAt(i);

			if(fs.getMismatches() != null && !fs.getMismatches().getMismatchedFields().isEmpty())
				toReturn.addElement(fs.getMismatches());
			else
        debugOut("There were no mismatched fields for standard " + fs.standardName, 2);
		}

		return toReturn;
	}
	
	public void addThumbnailFields(Vector thumbnailFields)
	{this.thumbnailFields = thumbnailFields;}

	/**
    @return true if any and all thumbnail fields map into EVERY field standard
  */
	public boolean areThumbnailFieldsValid()
	{
		Vector toReturn = new Vector();
		boolean allThumbnailFieldsAreGood = true;

		try
		{
			FieldStandard fs = null;
			String thumbnailField = null;
			FieldMapping fm = null;

			for(int i = 0; i < fieldStandards.size(); i++)
			{
				fs = (FieldStandard)fieldStandards.elementAt(i);

				//check to make sure there are any mismatches to compare thumbnail fields with
				if(fs.getMismatches() != null && !fs.getMismatches().getMismatchedFields().isEmpty())
				{
					for(int j = 0; j < thumbnailFields.size(); j++)
					{
						thumbnailField = (String)thumbnailFields.elementAt(j);
						if(fs != null && fs.standardName != null && thumbnailField != null)
						{
							//check to see if this thumbnail fields exists in the current standard.
							//getFieldMappingInStandard returns the thumbnail field mapping from the
							//"to" standard.
							fm = getFieldMappingInStandard(fs.standardName, thumbnailField);

							if(fm != null && fm.fieldName != null && thumbnailField != null)
							{
								//If the field mapping name matches a field mapping name from the mismatched
								//category, then we have a problem.
								if(fs.getMismatches().getMismatchedFields().contains(fm.fieldName))
								{
									allThumbnailFieldsAreGood = false;
									debugOut("Found a thumbnail field lacking a mapping in standard " + fs.standardName + ": " + thumbnailField, 2);
								}
							}
						}
					}
				}
			}
		}
		catch(Exception exc)
		{debugOut("Exception in areThumbnailFieldsValid(): " + exc, 2);}

		return allThumbnailFieldsAreGood;
	}

	public void setParentRelations()
	{
		for(Iterator stdIt = getFieldStandards().iterator(); stdIt.hasNext(); )
		{
			FieldStandard standard = (FieldStandard)stdIt.next();

			// Only standards whose parent name is still unset are filled in. The parent is the
			// standard whose ID equals the parent ID; with no match the name stays null.
			if(standard.getParentStandardName() == null)
			{
				FieldStandard parentStandard = getFieldStandardByParentID(standard.getParentStandardID());

				if(parentStandard != null)
				{
					standard.setParentStandardName(parentStandard.getStandardName());
				}
			}
		}
	}

	private FieldStandard getFieldStandardByParentID(int parentID)
	{
		for(Iterator stdIt = getFieldStandards().iterator(); stdIt.hasNext(); )
		{
			FieldStandard candidate = (FieldStandard)stdIt.next();
			if(candidate.getStandardID() == parentID)
				return candidate;
		}
		return null;
	}

	public void setEnabledStandardOrder(String standardName, int order)
	{
		FieldStandard std = getFieldStandard(standardName);
		if(std != null)
		{
			std.setEnabled(true);
			std.setStandardsOrder(order);
		}
	}

	/**
	 * Every standard is disabled first. Only the named ones are re-enabled, in list order starting
	 * at 1.
	 */
	public void setEnabledStandardsOrder(List enabledStandards)
	{
		for(Iterator it = fieldStandards.iterator(); it.hasNext(); )
		{
			((FieldStandard)it.next()).setEnabled(false);
		}

		if(enabledStandards != null)
		{
			int order = 0;

			for(Iterator it = enabledStandards.iterator(); it.hasNext(); )
			{
				// Unknown names are skipped but still use up a number. For example, for
				// ["A","X","B"] with X unknown, A gets order 1 and B gets order 3.
				setEnabledStandardOrder((String)it.next(), ++order);
			}
		}
	}
	
	public List getStandardPreferences()
	{
		List toReturn = new ArrayList();
		List standards = getFieldStandards();
		// getFieldStandards returns the member vector itself, so this sort reorders the manager's
		// own standards. That also changes the indexes that getFieldStandardIndex returns
		// afterwards.
		Collections.sort(standards);
		
		for(Iterator stdIt = standards.iterator(); stdIt.hasNext(); )
		{
			FieldStandard candidate = (FieldStandard)stdIt.next();
			if(candidate.isEnabled())
				toReturn.add(candidate.getStandardName());
		}

		return toReturn;
	}

	/**
	 * A link standard must be set before this is called.
	 */
	public boolean supportsLinkSearching()
	{return getLinkStandard().supportsLinkSearching();	}

 public static boolean isFieldPoolUpToDate() {
  return fieldPoolUpToDate;
 }

 public static void setFieldPoolUpToDate(boolean fieldPoolUpToDate) {
  FieldStandardsManager.fieldPoolUpToDate = fieldPoolUpToDate;
 }

 public static void setCollectionTemplateMap(Map collectionTemplateMap) {
  FieldStandardsManager.collectionTemplateMap = collectionTemplateMap;
 }

 public static Map getCollectionTemplateMap() {
  return collectionTemplateMap;
 }

 public static boolean isCacheCollectionTemplateMap() {
  return cacheCollectionTemplateMap;
 }

 public static void setCacheCollectionTemplateMap(boolean cacheCollectionTemplateMap) {
  FieldStandardsManager.cacheCollectionTemplateMap = cacheCollectionTemplateMap;
 }
}
