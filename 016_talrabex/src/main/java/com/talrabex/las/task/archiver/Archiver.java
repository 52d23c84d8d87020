/*
 * Archives one collection into a zip file. execute takes a lock shared by every task with the same
 * institution, collection and vc id, validates the settings, points insightWriter at the file from
 * createXMLZipFile, and calls archiveData. archiveData logs in through a CollectionAccess and
 * reads all media records. It builds one property map and hands the records, the map and the
 * writer to an ArchiveRunnerManager. It then writes the collection template, reshaped with the
 * same map, into the archive. The lock objects live in a static map shared by all instances and
 * stay there until removeArchiveLock drops them.
 */
package com.talrabex.las.task.archiver;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.util.XMLWriter;
import com.talrabex.insight.inscribe.LASXMLManager;
import com.talrabex.insight.inscribe.MedeException;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.profile.CollectionProfileKey;
import com.talrabex.insight.server.usergroup.CollectionUserGroupKey;
import com.talrabex.las.LASException;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.insight.entity.EntityAccess;
import com.talrabex.las.insight.entity.LASEntityManager;
import com.talrabex.las.task.AbstractTask;
import com.talrabex.las.task.Task;
import com.talrabex.las.task.field.Field;
import com.talrabex.las.task.field.SummaryField;
import com.talrabex.las.task.field.TitleField;
import com.talrabex.las.task.field.WhatField;
import com.talrabex.las.task.field.WhenField;
import com.talrabex.las.task.field.WhereField;
import com.talrabex.las.task.field.WhoField;
import com.talrabex.las.util.ExceptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;

/**
 * This is the task engine for archiver.  It is used to archive collections in a local native XML format.
 *
 */
public class Archiver
    extends AbstractTask
{
	/**
	 * Serial version UID of this class.
	 * Increment the least significant number when you make serialization-compatible changes.  
	 * Increment the most significant number when you make serialization-incompatible changes.
	 */
	public static final long serialVersionUID = 805;

	/** The type of this implementation. */
	public static final String taskType = "archiver";

	/**
	 * Logs under the runtime class because getClass() is used, so a subclass that declares its own
	 * logger the same way logs under the same category.
	 */
	protected final Log logger = LogFactory.getLog(getClass());

	/** The number of entities to return at a time from trinity. */
	protected int entityFetchSize = 1000;

	protected int numberOfArchiveRunner = 0;

	/** Who fields. */
	protected WhoField whoFields[] = null;

	/** What fields. */
	protected WhatField whatFields[] = null;

	/** Where fields. */
	protected WhereField whereFields[] = null;

	/** When fields. */
	protected WhenField whenFields[] = null;

	/** Title fields. */
	protected TitleField titleFields[] = null;

	/** Summary fields. */
	protected SummaryField summaryFields[] = null;

	/** lock the code to archive, and let only one thread can execute at a time */
	protected static Map<String, Object> archiveLockMap = Collections.synchronizedMap(new HashMap<String, Object>());

	/**
	*  This method validates the parameters then archives the data.
	*
	* @throws LASException Thrown by <code>validateInformation</code>
	*/
	public void execute()
		throws LASException
	{
		// Tasks with the same institution-collection-vc key run one at a time here, while tasks
		// with different keys can run in parallel. The whole run, including the finally block,
		// holds the lock.
		synchronized (getArchiveLock(this)) {
			try {
				validateInformation();

				File outputFile = createXMLZipFile();
				// The writer gets its target file before init is called, so everything written
				// afterwards goes into this archive file.
				insightWriter.setResource(outputFile);
				insightWriter.init();

				logger.info("archiving...");
				archiveData();
			} catch (LASException le) {
				logger.error("Error: " + le.getMessage());
				// A LASException is rethrown unchanged so that its own message key survives, while
				// every other failure below is turned into a LASException with a generic archive
				// key.
				le.printStackTrace();
				throw le;
			} catch (CollectionBuildingIOException ce) {
				logger.error("Error: " + ce.getMessage());
				ce.printStackTrace();
				ExceptionUtil.throwLASException("error.archive-building-template", ce.getMessage());
			} catch (IOException ie) {
				logger.error("Error: " + ie.getMessage());
				ie.printStackTrace();
				ExceptionUtil.throwLASException("error.archive-io-error", ie.getMessage());
			} catch (Exception e) {
				logger.error("Error: " + e.getMessage());
				e.printStackTrace();
				// Catching InterruptedException clears the thread's interrupt flag, so it is set
				// again here so that code further up the stack can still see the interrupt.
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				ExceptionUtil.throwLASException("error.archive-io-error", e.getMessage());
			} finally {
				// The writer is flushed and closed on success and on failure alike. Any error from
				// this is swallowed so that it cannot replace the exception already on its way
				// out.
				try {
					insightWriter.flush();
					insightWriter.close();
				} catch (Exception ie) {
				};
			}
		}
	} //end execute

	/**
	*  Validates the required information.
	*
	* @throws LASException Thrown if required infomation is missing.
	*/

	protected void validateInformation()
		throws LASException
	{
		LASException e = null;

		// The checks run in order and the first missing value stops validation, so a run reports
		// only one missing setting at a time.
		if (userServerAddress == null) {
			ExceptionUtil.throwLASException("error.user-server-address-required");
		}

		if (userName == null) {
			ExceptionUtil.throwLASException("error.user-name-required");
		}

		if (password == null) {
			ExceptionUtil.throwLASException("error.password-required");
		}

		if (institutionId == null) {
			ExceptionUtil.throwLASException("error.institution-id-required");
		}

		// collectionId is numeric, so zero and negative values count as missing.
		if (collectionId <= 0) {
			ExceptionUtil.throwLASException("error.collection-id-required");
		}

		if (vcId == null) {
			ExceptionUtil.throwLASException("error.vc-id-required");
		}

		if (e != null) {
			throw e;
		}
	} //end validateInformation

	/**
	* Archives the data from the selected collection according to the archive properties.
	*
	* @throws CollectionBuildingIOException
	* @throws LASException
	* @throws IOException
	*/
	protected void archiveData()
		throws CollectionBuildingIOException, LASException, IOException, InterruptedException
	{
		// Used for the elapsed-time log at the end. Integer division reports whole seconds, so
		// 1999 ms is logged as 1 sec.
		long startTime = System.currentTimeMillis();

		logger.debug("User Manager Address: " + userServerAddress);
		logger.debug("User name: " + userName);
		logger.debug("collection ID: " + collectionId);
		logger.debug("institution ID: " + institutionId);
		logger.debug("VC ID: " + vcId);

		// Login
		CollectionAccess cAccess = new CollectionAccess();
		try {
			// A login failure is logged with the address and user, then rethrown under the key
			// error.user-server-login with the original message.
			cAccess.loginUserManager(userServerAddress, userName, password);
		} catch (LASException e) {
			logger.info(
				"archiveData(): could not login: user manager address: "
					+ userServerAddress
					+ ", user name: "
					+ userName);
			ExceptionUtil.throwLASException("error.user-server-login", e.getMessage());
		}

		String collectionIdStr = Long.toString(collectionId);
		// The collection is selected on cAccess before the entity access and the collection
		// building object are created from it.
		cAccess.addSelectedCollection(institutionId, collectionIdStr, vcId);

		//*******Get all the media records within the selected collection********

		EntityAccess eAccess = null;

		try {
			logger.debug("archiveData(): trying to create an Entity Access.");
			eAccess = cAccess.createEntityAccess();
			logger.debug("archiveData(): created an Entity Access.");
		} catch (LASException le) {
			logger.error("archiveData(): " + le.getMessage());
			le.printStackTrace();
			throw le;
		} catch (MedeException me) {
			logger.error("archiveData(): " + me.toString());
			me.printStackTrace();
			ExceptionUtil.throwLASException("error.check-user-manager-and-collection-manager-for-mede");
		} catch (Exception e) {
			logger.error("archiveData(): " + e.toString());
			e.printStackTrace();
			ExceptionUtil.throwLASException("error.access-entity", e.getMessage());
		}

		// Get all the entity keys.
		logger.debug("archiveData(): trying to get all entity keys.");
		cAccess.getMedeCollection();

		Vector<EntitySearchResult> results = eAccess.getAllMediaRecords();
		logger.debug("archiveData(): obtained all the entity keys: size: " + results.size());
		// An empty collection aborts the archive with an error before any runner is started or any
		// template is written.
		if (results.size() < 1) {
			ExceptionUtil.throwLASException("error.archiver-no-results-obtained");
		}

		// Archive entities.
		CollectionBuildingObject collectionBuildingObject = cAccess.createCollectionBuildingObject(institutionId, collectionIdStr, vcId);
		// The same map gets the property values and then the thumb_fields and sort_fields lists.
		// It is passed both to the runner manager and to the template writer.
		Map map = createAdditionalPropertyMap(cAccess);
		addThumnailAndSortFieldMaps(map, collectionBuildingObject);

		// Looked up by bean name from the application context. init receives this task's id, the
		// logged-in access, the property map, all records and the writer this task already opened.
		ArchiveRunnerManager arManager = (ArchiveRunnerManager) applicationContext.getBean("archiveRunnerManager");
		arManager.init(id, cAccess, map, results, insightWriter);
		// run is called on this thread, so the template is written only after it returns.
		arManager.run();
		addTemplateXMLToArchive(collectionBuildingObject, institutionId, collectionIdStr, vcId, map);
		// One last insightWriter flush to ensure that all the data is written to disk.
		insightWriter.flush();
		long endTime = System.currentTimeMillis();

		logger.debug("archiveData(): " + ((endTime - startTime) / 1000) + " sec.");
	}

	/**
	 * Does nothing when collectionBuildingObject is null. Otherwise it serializes the template to
	 * UTF-8 and parses it with dom4j. It swaps thumb and sort refs from field ids to field names
	 * and merges the converted property map into it. The result is written pretty-printed into the
	 * archive.
	 */
	protected void addTemplateXMLToArchive(
		CollectionBuildingObject collectionBuildingObject,
		String institutionId,
		String collectionId,
		String vcId,
		Map map)
		throws CollectionBuildingIOException, LASException, IOException {
		// Create archive Insight template.

		BaseTemplate template = null;
		if (collectionBuildingObject != null) {
			template = collectionBuildingObject.getCollectionTemplate();
			// 4096 is only the starting capacity, and the buffer grows as the template is written.
			ByteArrayOutputStream os = new ByteArrayOutputStream(4096);
			OutputStreamWriter pw = new OutputStreamWriter(os, "UTF8");

			XMLWriter writer;

			writer = template.toXML(pw);

			writer.flush();
			// Decoded with the same charset the OutputStreamWriter used, so non-ASCII text
			// round-trips.
			String xmlStr = os.toString("UTF-8");
			Document indexProperties = null;
			Document xmlTemplate = null;

			try {
				String indexPropertiesStr = LASXMLManager.convertAdditionalProperties(map);
				logger.debug(indexPropertiesStr);
				// The converted properties are wrapped in a single data root so that several
				// top-level elements form one well-formed document. A parse failure is only
				// printed and leaves indexProperties null.
				indexProperties = DocumentHelper.parseText("<data>" + indexPropertiesStr + "</data>");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				xmlTemplate = DocumentHelper.parseText(xmlStr);
				fixThumbSortFields("thumb_fields", xmlTemplate);
				fixThumbSortFields("sort_fields", xmlTemplate);
				// These four children are moved out of indexProperty and into collectionInfo.
				Element theme = indexProperties.getRootElement().element("indexProperty").element("theme");
				Element headerGraphicUrl = indexProperties.getRootElement().element("indexProperty").element("headerGraphicUrl");
				Element accessLevel = indexProperties.getRootElement().element("indexProperty").element("accessLevel");
				Element userGroup = indexProperties.getRootElement().element("indexProperty").element("userGroup");

				// A dom4j element can belong to only one parent, so each one is detached before it
				// is added under collectionInfo.
				theme.detach();
				headerGraphicUrl.detach();
				accessLevel.detach();
				userGroup.detach();

				indexProperties.getRootElement().element("collectionInfo").add(theme);
				indexProperties.getRootElement().element("collectionInfo").add(headerGraphicUrl);
				indexProperties.getRootElement().element("collectionInfo").add(accessLevel);
				indexProperties.getRootElement().element("collectionInfo").add(userGroup);

				// Two extra sortable string fields with fixed ids 1000 and 1001 are added to the
				// template's entities, next to the collection's own fields.
				Element modTime = DocumentHelper.createElement("field").addAttribute("id", "1000");
				modTime.addElement("name").setText("_processedDate");
				modTime.addElement("display_name").setText("Processed Date");
				modTime.addElement("display_order").setText("1000");
				modTime.addElement("is_fuzzy").setText("false");
				modTime.addElement("field_type").setText("TYPE_STRING");
				modTime.addElement("sort_option").setText("true");

				Element modTimeMilli = DocumentHelper.createElement("field").addAttribute("id", "1001");
				modTimeMilli.addElement("name").setText("_processedDateMilli");
				modTimeMilli.addElement("display_name").setText("Processed Date (epoch)");
				modTimeMilli.addElement("display_order").setText("1001");
				modTimeMilli.addElement("is_fuzzy").setText("false");
				modTimeMilli.addElement("field_type").setText("TYPE_STRING");
				modTimeMilli.addElement("sort_option").setText("true");

				xmlTemplate.getRootElement().element("entities").add(modTime);
				xmlTemplate.getRootElement().element("entities").add(modTimeMilli);

				if (indexProperties != null) {
					// Each top-level element of the property document, collectionInfo included, is
					// detached and appended to the template root.
					for (Element e : indexProperties.getRootElement().elements()) {
						e.detach();
						xmlTemplate.getRootElement().add(e);
					}
				}
			} catch (DocumentException e) {
				e.printStackTrace();
			}

			OutputFormat format = OutputFormat.createPrettyPrint();
			StringWriter w = new StringWriter();
			org.dom4j.io.XMLWriter writer1;
			try {
				writer1 = new org.dom4j.io.XMLWriter(w, format);
				writer1.write(xmlTemplate);
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// For institution inst1, collection 42 and vc main, the entry name is
			// template-inst1-42-main.xml.
			String templateXMLFileName = "template-" + institutionId + "-" + collectionId + "-" + vcId + ".xml";
			insightWriter.write(w.toString(), templateXMLFileName);
		}
	}

	/**
	 * Rewrites every child of the template root's key element so that its ref attribute holds a
	 * field name instead of a field id. For example, ref="3" becomes ref="title" when the entities
	 * field with id 3 has the name title. The key element must exist under the root.
	 */
	private void fixThumbSortFields(String key, Document xmlTemplate) {
		logger.debug(key + "|" + xmlTemplate.getRootElement().element(key).asXML());
		for (Element e : (List<Element>) xmlTemplate.getRootElement().element(key).elements()) {
			String ref = e.attributeValue("ref");
			e.attribute("ref").setValue(lookupFieldName(ref, xmlTemplate));
			logger.debug(e.asXML());
		}
	}

	/**
	 * Scans the entities field elements in document order and compares ids without regard to case.
	 * It returns the name text of the first match, or null when no id matches.
	 */
	private String lookupFieldName(String ref, Document xmlTemplate) {
		for (Element e : (List<Element>) xmlTemplate.getRootElement().element("entities").elements("field")) {
			if (e.attributeValue("id").equalsIgnoreCase(ref))
				return e.elementText("name");
		}
		return null;
	}

	/**
	 *  Gets the type attribute of the Archiver object
	 *
	 * @return    The type.
	 */
	public String toString()
	{
		// Returns the static constant, so each subclass overrides this to report its own type.
		return taskType;
	} //end toString

	/**
	 * Collects the field names from the thumbnail and the sort mappings, in mapping order,
	 * skipping null entries. Each list is stored only when its mapping list is non-null, and
	 * nothing is stored if either argument is null. The keys thumb_fields and sort_fields match
	 * the element names fixThumbSortFields looks up in the template.
	 */
	protected void addThumnailAndSortFieldMaps(Map<String, Object> additionalPropertyMap, CollectionBuildingObject collectionBuildingObject) {

		List<String> thumbnailFieldList = new ArrayList<String>();
		List<String> sortFieldList = new ArrayList<String>();
		if (additionalPropertyMap != null && collectionBuildingObject != null) {
			List<FieldMapping> fieldMappings = collectionBuildingObject.getThumbnailFieldMappings();
			if (fieldMappings != null) {
				for (int i = 0; i < fieldMappings.size(); i++) {
					Object obj = fieldMappings.get(i);
					if (obj != null) {
						FieldMapping fieldMapping = (FieldMapping) obj;
						String fieldName = fieldMapping.getFieldName();
						thumbnailFieldList.add(fieldName);
					}
				}
				additionalPropertyMap.put("thumb_fields", thumbnailFieldList);
			}
		}

		if (additionalPropertyMap != null && collectionBuildingObject != null) {
			List<FieldMapping> fieldMappings = collectionBuildingObject.getSortFieldMappings();
			if (fieldMappings != null) {
				for (int i = 0; i < fieldMappings.size(); i++) {
					Object obj = fieldMappings.get(i);
					if (obj != null) {
						FieldMapping fieldMapping = (FieldMapping) obj;
						String fieldName = fieldMapping.getFieldName();
						sortFieldList.add(fieldName);
					}
				}
				additionalPropertyMap.put("sort_fields", sortFieldList);
			}
		}
	}

	/**
	* Gets the name-value pairs for the default Archiver XML format.
	*
	* @param cAccess the collection access.
	*
	* @return a Map of the name-value pairs.
	*
	* @throws LASException Thrown by the nested call.
	*/
	protected Map<String, Object> createAdditionalPropertyMap(CollectionAccess cAccess)
		throws LASException {
		Map<String, Object> map = new HashMap<String, Object>();

		// Gathers task settings and collection details into the map. A missing unique collection
		// id, or any failure while reading the collection field info, ends the method with a
		// LASException.
		map.put("accessLevel", accessLevel);

		Vector standardPrefs = cAccess.getStandardPreferences();
		String standardCollectionName = null;
		if (standardPrefs != null) {
			// Only the first standard preference is used, as the standard collection name.
			Object obj = standardPrefs.get(0);
			if (obj != null) {
				standardCollectionName = obj.toString();
			}
		}

		TrinityCollectionInfo tci = cAccess.getMedeCollection();

		String shortDescription = cAccess.getShortDescription();
		String collectionServerAddress = tci.getServerAddress();
		String serverPort = Integer.toString(tci.getServerPort());
		logger.debug("archiveData():  collectionServerAddress = " + collectionServerAddress);

		Integer uniqueCollectionId = tci.getUniqueCollectionID();

		logger.debug("archiveData():  = uniqueCollectionId " + uniqueCollectionId);

		// A null unique id triggers a second lookup. If that also yields null, the method fails
		// with error.unique-collection-id-not-available.
		if (uniqueCollectionId == null) {
			// Try a different alternative.
			uniqueCollectionId = workaroundForUniqueCollectionId(tci);
		}

		if (uniqueCollectionId == null) {
			ExceptionUtil.throwLASException("error.unique-collection-id-not-available");
		}

		String collectionName = tci.getCollectionName();
		String userId = Integer.toString(tci.getUserID());
		String collectionID = tci.getCollectionID();
		String institutionID = tci.getInstitutionID();
		String temp = tci.getUserName();
		// A null user name is stored as an empty string.
		String userName = (temp != null) ? temp : "";
		String serverId = Integer.toString(tci.getServerID());
		String userGroupCodeKey = "";
		String sessionCodeKey = "";
		String profileId = "";
		CollectionUserGroupKey collectionUserGroupKey = cAccess.getCollectionUserGroupKey(userGroup);
		if (collectionUserGroupKey != null) {
			CollectionProfileKey profileKey = collectionUserGroupKey.getProfile();
			if (profileKey != null) {
				// Both code keys and the profile id are filled only when the user group has a key
				// and that key has a profile. Otherwise all three are stored as empty strings.
				userGroupCodeKey = sessionCodeKey = collectionUserGroupKey.getCodeKey();
				profileId = Integer.toString(profileKey.getProfileID());
			}
		}
		String sessionGroupName = userGroup;

		//-------Add the additional properties to the hashtable------------------
		map.put("serverAddress", collectionServerAddress);
		map.put("serverPort", serverPort);
		map.put("collectionID", collectionID);
		map.put("institutionID", institutionID);
		map.put("uniqueCollectionId", uniqueCollectionId.toString());
		map.put("collectionName", collectionName);
		map.put("standardCollectionName", standardCollectionName);
		map.put("userID", userId);
		map.put("userName", userName);
		map.put("serverId", serverId);
		map.put("userGroupCodeKey", userGroupCodeKey);
		map.put("profileID", profileId);
		map.put("sessionCodeKey", sessionCodeKey);
		map.put("sessionGroupName", sessionGroupName);
		// Each configured field array is converted with Field.toStringArray before it goes into
		// the map.
		map.put("summary", Field.toStringArray(summaryFields));
		map.put("theme", theme);
		map.put("headerGraphicUrl", headerGraphicURL);
		map.put("title", Field.toStringArray(titleFields));
		map.put("userGroup", userGroup);

		map.put("what", Field.toStringArray(whatFields));

		map.put("when", Field.toStringArray(whenFields));

		map.put("where", Field.toStringArray(whereFields));

		map.put("who", Field.toStringArray(whoFields));

		map.put("introductionText", shortDescription);

		try {
			// The field list is added under collectionInfo only when it is non-null. Any exception
			// is rethrown as error.collection-info-not-available.
			List list = createCollectionFieldInfo(cAccess);
			if (list != null) {
				map.put("collectionInfo", list);
			}
		} catch (Exception e) {
			ExceptionUtil.throwLASException("error.collection-info-not-available", e.getMessage());
		}

		return map;
	}

	public List createCollectionFieldInfo(CollectionAccess ca) throws Exception {

		// Creates an entity manager from the given access and returns its entity field list as is.
		LASEntityManager entityManager = ca.createEntityManager();
		List list = entityManager.getEntityFieldList();
		return list;
	}

	/**
	 * Sets the array of Who fields.
	 */
	public void setWhoFields(WhoField who[]) {
		// Stores the caller's array reference directly, and the getter returns that same
		// reference.
		whoFields = who;
	}

	/**
	 * Get the array of Who fields.
	 */
	public WhoField[] getWhoFields() {
		return whoFields;
	}

	/**
	 * Sets the array of What fields.
	 */
	public void setWhatFields(WhatField what[]) {
		whatFields = what;
	}

	/**
	 * Get the array of What fields.
	 */
	public WhatField[] getWhatFields() {
		return whatFields;
	}

	/**
	 * Sets the array of Where fields.
	 */
	public void setWhereFields(WhereField where[]) {
		whereFields = where;
	}

	/**
	 * Get the array of Where fields.
	 */
	public WhereField[] getWhereFields() {
		return whereFields;
	}

	/**
	 * Sets the array of When fields.
	 */
	public void setWhenFields(WhenField when[]) {
		whenFields = when;
	}

	/**
	 * Get the array of When fields.
	 */
	public WhenField[] getWhenFields() {
		return whenFields;
	}

	/**
	 * Sets the array of Title fields.
	 */
	public void setTitleFields(TitleField title[]) {
		titleFields = title;
	}

	/**
	 * Get the array of Title fields.
	 */
	public TitleField[] getTitleFields() {
		return titleFields;
	}

	/**
	 * Sets the array of Summary fields.
	 */
	public void setSummaryFields(SummaryField summary[]) {
		summaryFields = summary;
	}

	/**
	 * Get the array of Summary fields.
	 */
	public SummaryField[] getSummaryFields() {
		return summaryFields;
	}

	public static Object getArchiveLock(Task task) {
		// Builds the key from the three task ids. For example, institution inst1, collection 42
		// and vc main give "inst1-42-main", and equal keys always map to the same lock object.
		String key = task.getInstitutionId() + "-" + task.getCollectionId() + "-" + task.getVcId();

		return getArchiveLock(key);
	}

	public static Object getArchiveLock(String key) {
		Object lock = null;

		// The synchronizedMap only guards single calls. Locking the map itself makes the
		// get-then-put atomic, so two threads asking for a new key get one shared lock object.
		synchronized (archiveLockMap) {
			lock = archiveLockMap.get(key);
			if (lock == null) {
				lock = new Object();
				archiveLockMap.put(key, lock);
			}
		}

		return lock;
	}

	public static boolean removeArchiveLock(Task task) {
		String key = task.getInstitutionId() + "-" + task.getCollectionId() + "-" + task.getVcId();

		return removeArchiveLock(key);
	}

	protected static boolean removeArchiveLock(String key) {
		boolean isArchiveLockRemoved = false;

		synchronized (archiveLockMap) {
			// Returns true only if a lock was stored under the key. After removal, the next
			// getArchiveLock for that key creates a new object, which does not exclude a thread
			// still holding the old one.
			Object lock = archiveLockMap.remove(key);

			if (lock != null) {
				isArchiveLockRemoved = true;
			}
		}

		return isArchiveLockRemoved;
	}

	/**
	 * Logs in again with a separate CollectionAccess and selects the same collection with the vc
	 * id "NA". It reads the unique id from that collection's info and may return null.
	 */
	protected Integer workaroundForUniqueCollectionId(TrinityCollectionInfo tci)
		throws LASException {
		Integer uniqueCollectionId = null;

		// try to grab the tci parent
		CollectionAccess parentAccess = new CollectionAccess();
		try {
			// A failed login here is only logged, and the lookup goes on.
			parentAccess.loginUserManager(userServerAddress, userName, password);
		} catch (LASException e) {
			logger.info(
				"workaroundForUniqueCollectionId(): could not login: user manager address: "
					+ userServerAddress
					+ ", user name: "
					+ userName);
		}

		String collectionIdStr = Long.toString(collectionId);
		parentAccess.addSelectedCollection(institutionId, collectionIdStr, "NA");

		EntityAccess eAccess = null;

		try {
			logger.debug("workaroundForUniqueCollectionId(): trying to create the parent's Entity Access.");
			eAccess = parentAccess.createEntityAccess();
			logger.debug("workaroundForUniqueCollectionId(): created the parent's Entity Access.");
		} catch (Exception le) {
			logger.error("workaroundForUniqueCollectionId(): " + le.getMessage());
			le.printStackTrace();
		}

		TrinityCollectionInfo parentTci = parentAccess.getMedeCollection();
		//now grab the uniqueCollectionId from the parent (fake) TCI
		uniqueCollectionId = parentTci.getUniqueCollectionID();

		return uniqueCollectionId;
	}

} //end Archiver
