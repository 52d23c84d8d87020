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
* Controls the state of a many-to-many object-image mapping edit component.
* In this case, the objects are CcObjectRecords and the images are CcMediaRecords.
*
* @see ManyToManyMap
* @see CcObjectRecord
* @see CcMediaRecord
*/
public class CcObjectMediaMappingManager
	extends ManyToManyMap

{


	/**
	* Standard logging/debugging method.
	*
	* @param s The String to log.
	*/
	public static void debugOut(String s) {

		debugOut(s, Debug.MEDIUM);
	}

	/**
	* Standard logging/debugging method.
	*
	* @param s The String to log.
	* @param level  The debug level of the current message.
	*/
	public static void debugOut(String s, int level) {

		Debug.debugOut("CcObjectMediaMappingManager: " + s, level);
	}


    protected Integer uniqueCollectionID;
	protected CollectionServer server;

	/**
	 * Keyed by Long ID for lookup, while the lists below keep insertion or sort order; the add and
	 * remove methods keep each map and its list in step.
	 */
	protected Map objectMap = new TreeMap();
	protected Map imageMap = new TreeMap();

	protected List objectRecords = new Vector();
	protected List imageRecords = new Vector();

	protected Field[] fields;

	protected Comparator comparator;
	protected ProgressListener progressListener;
	protected Object mediaGroup = null;

    /**
	* Constructor; initializes the comparator.  Object records are ordered by their
	* sort string, media records by their image ID.
	*
	* @param uniqueCollectionID An ID for the collection.
	* @param server  A CollectionServer instance.
	*/
    public CcObjectMediaMappingManager(Integer uniqueCollectionID, CollectionServer server) {

		this.server = server;
		this.uniqueCollectionID = uniqueCollectionID;

		comparator = new Comparator(){
			public int compare(Object o1, Object o2) {
				// Only the type of o1 is checked, so both arguments must be the same record type;
				// a mixed pair throws ClassCastException.
				if (o1 instanceof CcObjectRecord) {
					return ( (CcObjectRecord)o1).getSortString().compareTo(
						((CcObjectRecord)o2).getSortString() );
				}
				else {
					// The long difference is cast to int, so IDs more than Integer.MAX_VALUE apart
					// can give the wrong sign; for example, 3000000000 - 0 becomes negative.
					return (int) ( ( (CcMediaRecord)o1).getImageID() -
						((CcMediaRecord)o2).getImageID() );
				}
			}
		};
	}


	public Integer		getUniqueCollectionID() {

		return this.uniqueCollectionID;
	}


	public void			setMediaGroup(Object mediaGroup) {

		this.mediaGroup = mediaGroup;
	}


	public Object		getMediaGroup() {

		return this.mediaGroup;
	}


	public void			setProgressListener(ProgressListener progressListener) {

		this.progressListener = progressListener;
	}


	public ProgressListener	getProgressListener() {

		return this.progressListener;
	}


	public boolean isPopulated() {

		// Counts as populated if either list has a record, even when the other is empty.
		return (!objectRecords.isEmpty() || !imageRecords.isEmpty());
	}


	/**
	* Sets the fields for the object records.  If the manager holds no records yet,
	* it is populated from the collection server; otherwise only the object field
	* values are reloaded.
	*
	* @param fields The fields to use.
	*/
    public void		setFields(Field[] fields) {

		this.fields = fields;
		// The first call loads every record from the server and marks the map as changed; later
		// calls only refresh object field values, so fields must be set before that refresh.
		if (!isPopulated()) {
			server.getCollectionServerConnector().populateObjectImageMappingManager(this);
			setRecordChanges(true);
		}
		else {
			server.getCollectionServerConnector().setObjectFieldValues(this);
		}
	}


	public void			setObjectRecordFields() {

		for (int i = 0; i < objectRecords.size(); i++) {

			((CcObjectRecord)objectRecords.get(i)).setFields(getFields());
		}
	}


    public CollectionServer	getServer() {

		return this.server;
	}


    public Field[]	getFields() {

		return this.fields;
	}

	/**
	* Sets a field value for a particular object record.
	*
	* @param uniqueObjectID A valid uniqueObjectID.
	* @param fieldIndex An index into the field array.
	* @param fieldValue A field value.
	*/
	public void setFieldValue(long uniqueObjectID, int fieldIndex, String fieldValue) {

		CcObjectRecord rec = getObjectRecord(uniqueObjectID);

		if (rec != null) rec.setFieldValue(fieldIndex, fieldValue);
	}

	/**
	* Sets data in an existing CcMediaRecord.  If no record already exists with the given image ID, a new record is *not* added.
	*
	* @param imageID A valid imageID.
	* @param mediaType A media type.
	* @param imageUrl The URL to retrieve a full size image from.
	* @param imageFilename The name of the file that the URL describes for retrieval.
	* @return The media record that was set.
	* @see CcMediaRecord
	*/
	public CcMediaRecord setImageData(long imageID, int mediaType, String imageUrl, String imageFilename) {

		return setImageData(imageID, mediaType, imageUrl, imageFilename, false);
	}

	/**
	* Sets data in an existing CcMediaRecord, and if indicated, creates a new one, if no record already
	* exists with the given image ID.  Records that are already complete are left unchanged.

	* @param imageID A valid imageID.
	* @param mediaType A media type.
	* @param imageUrl The URL to retrieve a full size image from.
	* @param imageFilename The name of the file that the URL describes for retrieval.
	* @param createIfMissing If no record already exists with a matching imageID, a new one will be created, if this parameter is true.
	* @return The media record that was set.
	* @see CcMediaRecord
	*/
	public CcMediaRecord setImageData(long imageID, int mediaType, String imageUrl, String imageFilename, boolean createIfMissing) {

		CcMediaRecord rec = getImageRecord(imageID);

		if (createIfMissing && rec == null) {
			rec = new CcMediaRecord(imageID);
			addImageRecord(rec);
		}

		// Records already marked complete keep their data, so repeated server data does not
		// overwrite them.
		if (rec != null && !rec.isRecordComplete()) {
				rec.setMediaType(mediaType);
				rec.setImageUrl(imageUrl);
				rec.setImageFilename(imageFilename);
		}

		return rec;
	}

	/**
	* Adds an object record as an orphan, unless a record with the same object ID
	* was already added.
	*
	* @param rec  A CcObjectRecord instance.
	* @return Whether the record was added.
	*/
	public boolean addObjectRecord(CcObjectRecord rec) {

		return addObjectRecord(rec, true);
	}

	/**
	* Adds an object record, unless a record with the same object ID was already added.
	*
	* @param rec  A CcObjectRecord instance.
	* @param isOrphan Whether this record should be added as orphan.
	* @return Whether the record was added.
	*/
	public boolean addObjectRecord(CcObjectRecord rec, boolean isOrphan) {

		// Duplicates are found by object ID alone, so a second record with an ID already present
		// is dropped and false is returned.
		Long uniqueObjectID = new Long(rec.getObjectID());

		boolean added = false;

		if (!objectMap.containsKey(uniqueObjectID)) {

			objectRecords.add(rec);
			// The orphan is added before the map entry, and only for a new ID, so a duplicate
			// never becomes a second orphan.
			if (isOrphan) addOrphan(rec);
			objectMap.put(uniqueObjectID, rec);
			added = true;
		}

		return added;
	}

	/**
	* Adds a media record as an orphan, unless a record with the same image ID
	* was already added.
	*
	* @param rec  A CcMediaRecord instance.
	* @return Whether the record was added.
	*/
	public boolean addImageRecord(CcMediaRecord rec) {

		return addImageRecord(rec, true);
	}

	/**
	* Adds a media record, unless a record with the same image ID was already added.
	*
	* @param rec  A CcMediaRecord instance.
	* @param isOrphan Whether this record should be added as orphan.
	* @return Whether the record was added.
	*/
	public boolean addImageRecord(CcMediaRecord rec, boolean isOrphan) {

		Long uniqueImageID = new Long(rec.getImageID());
		boolean added = false;

		if (!imageMap.containsKey(uniqueImageID)) {

			imageRecords.add(rec);
			if (isOrphan) addOrphan(rec);

			imageMap.put(uniqueImageID, rec);
			added = true;
		}

		return added;
	}

	/**
	* Removes a record from the image record map and list, and removes it from
	* the many-to-many map.
	*
	* @param rec  A CcMediaRecord instance.
	* @return Always true.
	*/
	public boolean removeImageRecord(CcMediaRecord rec) {

		Long uniqueImageID = new Long(rec.getImageID());

		imageMap.remove(uniqueImageID);
		// Removes the record from the list, map and many-to-many map; no entry is needed
		// beforehand, and the result is always true.
		imageRecords.remove(rec);
		removeObject(rec);

		return true;
	}


    /**
	* Maps the object record with the given object ID to the media record with the given image ID.
	*
	* @param idForObject The Object ID.
	* @param imageID The Image ID.
	*/
    public void	addObjectImageMapping(long idForObject, long imageID) {

		addObjectImageMapping(idForObject, imageID, false);
	}

    /**
	* Maps the object record with the given object ID to the media record with the given image ID.
	* Missing records are created, without being added as orphans, if indicated.
	*
	* @param idForObject The Object ID.
	* @param imageID The Image ID.
	* @param createMissingRecords If no record exists with the supplied ID, create one.
	*/
    public void		addObjectImageMapping(long idForObject, long imageID, boolean createMissingRecords) {

		CcObjectRecord objRec = getObjectRecord(idForObject);
		CcMediaRecord imgRec = getImageRecord(imageID);

		// Records created here are not added as orphans, since they are mapped right away.
		if (createMissingRecords) {
			if (objRec == null) {
				objRec = new CcObjectRecord(idForObject);
				addObjectRecord(objRec, false);
			}
			if (imgRec == null) {
				imgRec = new CcMediaRecord(imageID);
				addImageRecord(imgRec, false);
			}
		}

		// When createMissingRecords is false, either record may still be null when passed to
		// map().
		map(objRec, imgRec);
	}

	/**
	* Retrieves a record of type <code>CcObjectRecord</code> for the object ID specified, or null
	* if no matching record has been added.
	*
	* @param uniqueObjectID A valid object ID.
	* @return A record of type <code>CcObjectRecord</code>.
	*/
	public CcObjectRecord getObjectRecord(long uniqueObjectID) {

		return (CcObjectRecord)objectMap.get(new Long(uniqueObjectID));
	}

	/**
	* Retrieves a record of type <code>CcMediaRecord</code> for the image ID specified, or null
	* if no matching record has been added.
	*
	* @param uniqueImageID A valid image ID.
	* @return A record of type <code>CcMediaRecord</code>.
	*/
	public CcMediaRecord	getImageRecord(long uniqueImageID) {

		return (CcMediaRecord)imageMap.get(new Long(uniqueImageID));
	}

	/**
	* Returns all object records.
	* @return List A list of <code>CcObjectRecord</code>.
	*/
	public List	getAllObjectRecords() {

		return this.objectRecords;
	}

	/**
	* Returns all media records.
	* @return List A list of <code>CcMediaRecord</code>.
	*/
	public List	getAllImageRecords() {

		return this.imageRecords;
	}

	/**
	* Returns the sorted object records whose value for the given field contains the match string.
	* @return List A list of <code>CcObjectRecord</code>.
	*/
	public List	getMatchingObjectRecords(Field fd, String matchString) {

		List theRecords = new Vector();
		CcObjectRecord rec;

		for (int i = 0; i < objectRecords.size(); i++) {

			rec = (CcObjectRecord)objectRecords.get(i);
			// fd.fieldID is read directly, so a null Field throws NullPointerException.
			if (rec.contains(fd.fieldID, matchString)) theRecords.add(rec);
		}

		Collections.sort(theRecords, comparator);
		return theRecords;
	}

	/**
	* Returns a list holding the media record with the given image ID, if there is one.
	* @return List A list of <code>CcMediaRecord</code>.
	*/
	public List	getMatchingImageRecords(long imageID) {

		// A list of at most one record: a hit on imageID, or empty when there is none.
		List theRecords = new Vector(1);

		CcMediaRecord rec = getImageRecord(imageID);
		if (rec != null) theRecords.add(rec);

		Collections.sort(theRecords, comparator);
		return theRecords;
	}

	/**
	* Returns the sorted orphaned object records.
	* @return List A list of <code>CcObjectRecord</code>.
	*/
	public List	getOrphanedObjectRecords() {

		List theRecords = new ArrayList();
		Object o;
		Iterator orphans = getOrphans();

		while (orphans.hasNext()) {
			o = orphans.next();
			if (o instanceof CcObjectRecord) theRecords.add(o);
		}

		Collections.sort(theRecords, comparator);
		return theRecords;
	}

	/**
	* Returns the sorted orphaned media records.
	* @return List A list of <code>CcMediaRecord</code>.
	*/
	public List	getOrphanedImageRecords() {

		List theRecords = new ArrayList();
		Object o;
		Iterator orphans = getOrphans();

		while (orphans.hasNext()) {
			o = orphans.next();
			if (o instanceof CcMediaRecord) theRecords.add(o);
		}

		Collections.sort(theRecords, comparator);
		return theRecords;
	}

	/**
	* Sorts the object records.
	*/
	public void	sortObjectRecords() {

		// Sorts the shared list in place, so lists returned earlier by getAllObjectRecords()
		// change order too.
		Collections.sort(objectRecords, comparator);
	}

	/**
	* Sorts the media records.
	*/
	public void	sortImageRecords() {

		Collections.sort(imageRecords, comparator);
	}


	/**
	* Returns the sorted list of records mapped to the given record, or null if there is none.
	*
	* @param objectRec A valid record.
	* @return The sorted mappings list.
	*/
	public List	getMappingsList(Object objectRec) {

		List list = super.getMappingsList(objectRec);
		// The superclass's list is sorted in place, and null is passed through unchanged.
		if (list != null) Collections.sort(list, comparator);
		return list;
	}

}
