package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.ProgressListener;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.manytomanymap.ManyToManyMap;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds object and media records keyed by ID and relates them through the inherited many-to-many
 * map; records with no mapping are tracked as orphans.
 */
public class CcObjectMediaMappingManager
    extends ManyToManyMap
{
	/**
	 * This class serves as a data holder for representing the mappings between
	 * records and their images.  It also groups such records into categories
	 * that can be used by the Object Media Mapping wizard.
	 */

	//**************************************
	// Instance variables
	//**************************************

    protected Map objectMap;					//stores object ID's --> object records
    /**
     * objectMap and imageMap must stay in step with objectRecords and imageRecords; the add
     * methods update both, keyed by the boxed Long ID.
     */
    protected Map imageMap;						//stores image ID's --> image records
    protected List objectRecords;				//All records of the object type in this mapping
    protected List imageRecords;				//All records of the image type in this mapping
    protected Comparator comparator;			//sorts object records by sort-string values
    protected Object mediaGroup;
	protected CollectionServer server; 			//the CollServer attached to this mapping
	protected Field[] fields; 					//the fields which define this data group
	protected ProgressListener progressListener;//lets others know how much loading is done

	/**
	 * Writes logging information to the server if logging is enabled or if
	 * the message priority is high enough.
	 *
	 * @param msg The message to log.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}

	/**
	 * Writes logging information to the server if logging is enabled or if
	 * the message priority is high enough.
	 *
	 * @param msg The message to log.
	 * @param logLevel The priority level of the message.
	 */
	public static void debugOut(String msg, int logLevel)
	{
		Debug.debugOut("CcObjectMediaMappingManager: " + msg, logLevel);
	}

	/**
	 * Constructor.
	 *
	 * @param server The Collection Server attached to this mapping.
	 */
	public CcObjectMediaMappingManager(CollectionServer server)
	{
		super();

		objectMap = new TreeMap();
		imageMap = new TreeMap();
		objectRecords = new Vector();
		imageRecords = new Vector();
		mediaGroup = null;
		this.server = server;

		// One comparator serves both record kinds; it assumes both arguments are of the same kind,
		// since only o1's type is checked.
		comparator = new Comparator()
		{
			/**
			 * This allows object records to be sorted based on their sort
			 * string values.  It also allows the media records to sort
			 * numerically based on ID.
			 *
			 * @param o1 The first element.
			 * @param o2 The second element.
			 *
			 * @return The comparison to these elements.
			 */
			public int compare(Object o1, Object o2)
			{
				if (o1 instanceof CcObjectRecord)
				{
					return(((CcObjectRecord) o1).getSortString().compareTo(
							((CcObjectRecord) o2).getSortString()));
				}
				else
				{
					// The long difference is cast to int, so IDs more than the int range apart can
					// wrap and sort in the wrong order.
					return((int) (((CcMediaRecord) o1).getImageID() -
							((CcMediaRecord) o2).getImageID()));
				}
			}
		};
	}

	/**
	 * Sets this an a media group.
	 *
	 * @param group The media group.
	 */
	public void setMediaGroup(Object group)
	{
		mediaGroup = group;
	}

	/**
	 * Gets the media group.
	 *
	 * @return The media group.
	 */
	public Object getMediaGroup()
	{
		return(mediaGroup);
	}

	/**
	 * Sets the object which will listen to this mapping as it carries out
	 * tasks in the background which might take some time.
	 *
	 * @param listener The object listening to this map.
	 */
	public void setProgressListener(ProgressListener listener)
	{
		progressListener = listener;
	}

	/**
	 * Gets the object which is listening to this mapping for progress made
	 * when performing time-consuming action.
	 *
	 * @return The object listening to this action.
	 */
	public ProgressListener getProgressListener()
	{
		return(progressListener);
	}

	/**
	 * This method is used to tell whether the data provider has already
	 * loaded some of the available data, is the manager is just initializing
	 * and is without locally-stored data objects.
	 *
	 * @return Whether or not this data provider already has data.
	 */
	public boolean isPopulated()
	{
		return(!objectRecords.isEmpty() || !imageRecords.isEmpty());
	}

	/**
	 * Attaches the given group of fields to this data mapping.
	 *
	 * @param fields The fields information to attach to this group.
	 */
	public void setFields(Field[] fields)
	{
		this.fields = fields;

		// The first call asks the connector to load all records and marks the map changed; later
		// calls only refresh field values for the new fields.
		if (!isPopulated())
		{
			//signal to populate the object records

			server.getCollectionServerConnector().populateObjectImageMappingManager(this);
			setRecordChanges(true);
		}
		else
		{
			//It is possible that the user is loading rollover info for different
			//fields

			server.getCollectionServerConnector().setObjectFieldValues(this);
		}
	}

	/**
	 * Sets the fields for the object records with this mapping.
	 */
	public void setObjectRecordFields()
	{
		int size = objectRecords.size();
		CcObjectRecord objRec;

		for (int i = 0; i < size; i++)
		{
			objRec = (CcObjectRecord) objectRecords.get(i);
			objRec.setFields(getFields());
		}
	}

	/**
	 * Get the Collection Server attached to this data mapping.
	 *
	 * @return The Collection Server.
	 */
	public CollectionServer getServer()
	{
		return(server);
	}

	/**
	 * Get the fields which define what kind of data this group has.
	 *
	 * @return The field information.
	 */
	public Field[] getFields()
	{
		return(fields);
	}

	/**
	 * Sets a field value in a particular object record.
	 *
	 * @param objectID The ID of the object which possesses this field.
	 * @param fieldID The number of the particular field to use.
	 * @param fieldValue The value to attach to this particlar field.
	 */
	public void setFieldValue(long objectID, int fieldID, String fieldValue)
	{
		CcObjectRecord objRec = getObjectRecord(objectID);
		if (objRec != null)
		{
			objRec.setFieldValue(fieldID, fieldValue);
		}
	}

	/**
	 * Since we cannot assume that media records will store any field-value
	 * information, handle setting the data in this manner.
	 *
	 * @param imageID The image ID.
	 * @param mediaType The type of media this record represents.
	 * @param imageUrl The URL to where the image can be found.
	 * @param imageFilename The name of the file to this image.
	 *
	 * @return The media record.
	 */
	public CcMediaRecord setImageData(long imageID, int mediaType, String imageUrl, String imageFilename)
	{
		return(setImageData(imageID, mediaType, imageUrl, imageFilename, false));
	}

	/**
	 * Since we cannot assume that media records will store any field-value
	 * information, handle setting the data in this manner.
	 *
	 * @param imageID The image ID.
	 * @param mediaType The type of media this record represents.
	 * @param imageUrl The URL to where the image can be found.
	 * @param imageFilename The name of the file to this image.
	 * @param makeOrphaned Create a new media record if none exists.
	 *
	 * @return The media record.
	 */
	public CcMediaRecord setImageData(long imageID, int mediaType, String imageUrl,
			String imageFilename, boolean makeOrphaned)
	{
		CcMediaRecord imgRec = getImageRecord(imageID);

		if (makeOrphaned)
		{
			if (imgRec == null)
			{
				imgRec = new CcMediaRecord(imageID);
				addImageRecord(imgRec);
			}
		}

		if (imgRec != null)
		{
			// Data already present on a complete record is kept; only incomplete records take the
			// new type, URL and filename.
			if (!(imgRec.isRecordComplete()))
			{
				imgRec.setMediaType(mediaType);
				imgRec.setImageUrl(imageUrl);
				imgRec.setImageFilename(imageFilename);
			}
		}

		return(imgRec);
	}

	/**
	 * Adds a object record to the mapping.
	 *
	 * @param objRec The object record.
	 *
	 * @return Whether or not the record in inserted.
	 */
	public boolean addObjectRecord(CcObjectRecord objRec)
	{
		return(addObjectRecord(objRec, true));
	}

	/**
	 * Adds a object record to the mapping.
	 *
	 * @param objRec The object record.
	 * @param orphan Whether to set as orphaned.
	 *
	 * @return Whether or not the record in inserted.
	 */
	public boolean addObjectRecord(CcObjectRecord objRec, boolean orphan)
	{
		// Duplicate IDs are rejected and return false, leaving the first record in place.
		Long ID = new Long(objRec.getObjectID());
		if (!(objectMap.containsKey(ID)))
		{
			objectRecords.add(objRec);
			// New records start as orphans by default because they have no mappings yet.
			if (orphan)
			{
				addOrphan(objRec);
			}
			objectMap.put(ID, objRec);
			return(true);
		}
		else
		{
			return(false);
		}
	}

	/**
	 * Adds a image record to the mapping.
	 *
	 * @param imgRec The image record.
	 *
	 * @return Whether or not the record in inserted.
	 */
	public boolean addImageRecord(CcMediaRecord imgRec)
	{
		return(addImageRecord(imgRec, true));
	}

	/**
	 * Adds a image record to the mapping.
	 *
	 * @param imgRec The image record.
	 * @param orphan Whether to set as orphaned.
	 *
	 * @return Whether or not the record in inserted.
	 */
	public boolean addImageRecord(CcMediaRecord imgRec, boolean orphan)
	{
		// Duplicate IDs are rejected and return false, leaving the first record in place.
		Long ID = new Long(imgRec.getImageID());
		if (!(imageMap.containsKey(ID)))
		{
			imageRecords.add(imgRec);
			if (orphan)
			{
				addOrphan(imgRec);
			}
			imageMap.put(ID, imgRec);
			return(true);
		}
		else
		{
			return(false);
		}
	}

	/**
	 * Removes a image record from the mapping.
	 *
	 * @param imgRec The image record.
	 *
	 * @return Whether or not the record is removed.
	 */
	public boolean removeImageRecord(CcMediaRecord imgRec)
	{
		Long ID = new Long(imgRec.getImageID());
		// Removes from both stores and from the inherited map, and always returns true even if the
		// record was absent.
		imageMap.remove(ID);
		imageRecords.remove(imgRec);
		removeObject(imgRec);
		return(true);
	}

	/**
	 * Creates a mapping between an object and image.
	 *
	 * @param objectID The ID of the object to map.
	 * @param imageID The ID of the image to map to.
	 */
	public void addObjectImageMapping(long objectID, long imageID)
	{
		addObjectImageMapping(objectID, imageID, false);
	}

	/**
	 * Creates a mapping between an object and image.
	 *
	 * @param objectID The ID of the object to map.
	 * @param imageID The ID of the image to map to.
	 * @param newRec Whether to create a new record.
	 */
	public void addObjectImageMapping(long objectID, long imageID, boolean newRec)
	{
		CcObjectRecord objRec = getObjectRecord(objectID);
		CcMediaRecord imgRec = getImageRecord(imageID);

		// Only with newRec are missing records created, and then not as orphans since they are
		// mapped at once; otherwise a missing ID passes null to map.
		if (newRec)
		{
			if (objRec == null)
			{
				objRec = new CcObjectRecord(objectID);
				addObjectRecord(objRec, false);
			}

			if (imgRec == null)
			{
				imgRec = new CcMediaRecord(imageID);
				addImageRecord(imgRec, false);
			}
		}
		map(objRec, imgRec);
	}

	/**
	 * Gets an object record for the particular object ID.
	 *
	 * @param objectid The obejct ID.
	 *
	 * @return The object record.
	 */
	public CcObjectRecord getObjectRecord(long objectid)
	{
		Long ID = new Long(objectid);
		return((CcObjectRecord) objectMap.get(ID));
	}

	/**
	 * Gets an object record for the particular image ID.
	 *
	 * @param imageid The image ID.
	 *
	 * @return The image record.
	 */
	public CcMediaRecord getImageRecord(long imageid)
	{
		Long ID = new Long(imageid);
		return((CcMediaRecord) imageMap.get(ID));
	}

		/**
	 * Gets a list of all object records contained in this mapping.
	 *
	 * @return The list object records found.
	 */
	public List getAllObjectRecords()
	{
		// Returns the live list, not a copy; callers' changes affect this mapping.
		return(objectRecords);
	}

	/**
	 * Gets a list of all image records contained in this mapping.
	 *
	 * @return The list image records found.
	 */
	public List getAllImageRecords()
	{
		return(imageRecords);
	}

	/**
	 * Gets a list of any object records which match the given query (Field
	 * and value).
	 *
	 * @param f The field to look for.
	 * @param value The value to look for.
	 *
	 * @return The list of all object records fulfilling the field and value.
	 */
	public List getMatchingObjectRecords(Field f, String value)
	{
		List retrievedRecs = new Vector();
		CcObjectRecord objRec;

		int size = objectRecords.size();
		for (int i = 0; i < size; i++)
		{
			objRec = (CcObjectRecord) objectRecords.get(i);
			// Scans every object record, so cost grows with the record count; the result is sorted
			// by sort string.
			if (objRec.contains(f.fieldID, value))
			{
				retrievedRecs.add(objRec);
			}
		}
		Collections.sort(retrievedRecs, comparator);

		return(retrievedRecs);
	}

	/**
	 * Gets an object record for the particular image ID. This selection of records
	 * will only ever include one item, but not all records use ID numbers. Since
	 * different record classes can be added here, we'll allow this general method
	 *
	 * @param imageID The image ID.
	 *
	 * @return The object records.
	 */
	public List getMatchingImageRecords(long imageID)
	{
		List retrievedRecs = new Vector(1);
		CcMediaRecord imageRec = getImageRecord(imageID);
		if (imageRec != null)
		{
			retrievedRecs.add(imageRec);
		}
		Collections.sort(retrievedRecs, comparator);

		return(retrievedRecs);
	}

	/**
	 * Gets all the object records that are orphaned and do not map to an
	 * image.
	 *
	 * @return The list of orphaned object records.
	 */
	public List getOrphanedObjectRecords()
	{
		// The orphan set holds both kinds, so it is filtered by type before sorting.
		Iterator it = getOrphans();
		List retrievedRecs = new ArrayList();
		Object nextObj;

		while(it.hasNext())
		{
			nextObj = it.next();
			if (nextObj instanceof CcObjectRecord)
			{
				retrievedRecs.add(nextObj);
			}
		}

		Collections.sort(retrievedRecs, comparator);
		return(retrievedRecs);
	}

	/**
	 * Gets all the image records that are orphaned and do not map to any
	 * object.
	 *
	 * @return The list of orphaned image records.
	 */
	public List getOrphanedImageRecords()
	{
		Iterator it = getOrphans();
		List retrievedRecs = new ArrayList();
		Object nextObj;

		while(it.hasNext())
		{
			nextObj = it.next();
			if (nextObj instanceof CcMediaRecord)
			{
				retrievedRecs.add(nextObj);
			}
		}

		Collections.sort(retrievedRecs, comparator);
		return(retrievedRecs);
	}

	/**
	* Sorts the object records.
	*/
	public void sortObjectRecords()
	{
		Collections.sort(objectRecords, comparator);
	}

	/**
	* Sorts the media records.
	*/
	public void sortImageRecords()
	{
		Collections.sort(imageRecords, comparator);
	}

	/**
	 * Gets the list of object records or media records the given record is
	 * mapped to.
	 *
	 * @param obj CcObjectRecord or CcMediaRecord.
	 *
	 * @return The list of mapped records.
	 */
	public List getMappingsList(Object obj)
	{
		// The inherited list is sorted in place before being returned; null means the record has
		// no entry.
		List mappings = super.getMappingsList(obj);
		if (mappings != null)
		{
			Collections.sort(mappings, comparator);
		}
		return(mappings);
	}
}
