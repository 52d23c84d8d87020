/*
 * Imports authority entries from an uploaded XML, CSV or XLS file and reads, commits, reverts,
 * merges and saves records through the repository and the search index. During an import, one
 * FileImportStatus per batch and file is pushed to fileImportStatusService after every change, so
 * progress can be followed while the loop runs. Reading a record replaces each independent-entity
 * reference with the full authority content, recursing through nested references, and then
 * attaches the stored relationships. Merging rewrites every parent record that references the
 * merged ids, then deletes those ids. Index commits come after loops, not per record.
 */
package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.FileImportStatus;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.service.FileImportStatusService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.utils.FileUtils;
import com.selmevia.orion.editor.domain.Category;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.importer.JDBCLoader;
import com.selmevia.orion.editor.importer.JDBCReader;
import com.selmevia.orion.editor.jobs.LogObject;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Editor {

	private static final Logger logger = Logger.getLogger(Editor.class);
	public enum replaceMode {
		VALUE,
		ENTIREFIELD,
	};
	
	/**
	 * Page size reported by getDefaultResultsSize; nothing else shown here reads it.
	 */
	protected int defaultResultsSize = 25;
	/**
	 * Used directly by revertRecord to rewrite the index document, rather than going through
	 * saveRecord.
	 */
	protected SearchDAO searcher;
	/**
	 * Receives the same status object, keyed by batchId and fileName, after every count or message
	 * change.
	 */
	protected FileImportStatusService fileImportStatusService;

	/**
	 * Returns the number of records processed without error. Per-record failures set status 2, add
	 * a message and let the loop go on. File-level failures set status 2 and rethrow: a bad
	 * extension, an unreadable file or an invalid header structure. The finally block always
	 * finalizes the status.
	 */
	public int loadAuthorityFile(Schema schema, String authorityName, String fileName, User user, LogObject logObj, long batchId) throws Exception {
		int recordCount = 0;
		FileImportStatus status = new FileImportStatus(batchId, fileName);
		status.setStatus(1);
		fileImportStatusService.addStatus(batchId, fileName, status);
		logObj.log("Loading authority file: " + fileName + " ( collection ID: " + schema.getLunaCollectionId() + " )");
		// Resolves the uploaded file name to its full path inside the schema's collection.
		String file = getFileManager().getFullPath(schema.getLunaCollectionId(), fileName, null);
		String ext = FileUtils.getFileExtension(fileName);
		// A first gate; the branch at the try still accepts only csv, xls or xml, and fails any
		// other extension that passes here.
		if (!isValidDataFileExtension(ext)) {
			String msg = "Datafile contains invalid extension: " + ext;
			status.setStatus(2);
			status.addMessage(msg);
			fileImportStatusService.addStatus(batchId, fileName, status);
			logObj.log(msg);
			throw new Exception(msg);
		}
		// maps display field names back to the entity's field names
		LinkedHashMap<String, String> fieldToDisplayFieldMap = getEntityFields(schema, authorityName);
		// Inverts the map so that column headers can be looked up by display name regardless of
		// case, e.g. a header "TITLE" finds the field whose display name is "Title". When two
		// fields share a display name, the later one wins.
		CaseInsensitiveMap displayFieldToFieldMap = new CaseInsensitiveMap();
		for (String s : fieldToDisplayFieldMap.keySet()) {
			displayFieldToFieldMap.put(fieldToDisplayFieldMap.get(s), s);
		}
		try {
			if (!ext.equalsIgnoreCase("csv") && !ext.equalsIgnoreCase("xls")) {
				if (!ext.equalsIgnoreCase("xml")) {
					String msg = "unsupported file extension:" + ext;
					status.setStatus(2);
					status.addMessage(msg);
					logObj.log(msg);
					fileImportStatusService.addStatus(batchId, fileName, status);
					throw new Exception(msg);
				}
				// The whole file is read into memory and trimmed, because the XML parser rejects
				// whitespace before the XML declaration.
				String text = FileUtils.readFile(new File(file));
				text = StringUtils.trim(text);
				SAXReader xmlReader = new SAXReader();
				// External general and parameter entities and external DTDs are switched off, so
				// parsing depends only on the file text.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document d = xmlReader.read(new StringReader(text));
				int recordPos = 0;
				// The two case conversions yield "entity" and "ENTITY", so only those two
				// spellings match. The node list is fixed before the loop starts.
				for (Element el : (List<Element>) d.selectNodes("//descendant-or-self::*[self::entity or self::"
						+ "entity".toLowerCase() + " or self::" + "entity".toUpperCase() + "]")) {
					// Total is counted before processing, so failed records are included in it.
					status.incrementTotalCount();
					recordPos++;
					fileImportStatusService.addStatus(batchId, fileName, status);
					try {
						// Detaching and renaming to lowercase lets an ENTITY element be processed
						// exactly like an entity element.
						el.detach();
						el.setName("entity");
						String id = el.attributeValue("id");
						// An absent or empty id attribute falls back to an id generated for the
						// collection.
						if (StringUtils.isEmpty(id)) {
							id = generateId(schema.getLunaCollectionId());
						}
						logger.info("authority record id:" + id);
						ArrayList<String> related = new ArrayList<String>();
						String start = schema.getTemplate().getPrimaryEntityName();
						// The primary entity name of the template is the starting point, and the
						// related list starts empty for each record.
						processAuthorities(schema, el, related, "processing authority from upload", user, start, false, batchId);
						recordCount++;
						status.incrementSuccessfulCount();
						fileImportStatusService.addStatus(batchId, fileName, status);
					}
					catch (Exception e) {
						status.setStatus(2);
						status.addMessage(e.getMessage());
						fileImportStatusService.addStatus(batchId, fileName, status);
						// The position is 1-based and counts failed records, so it matches the
						// order of entries in the file.
						logObj.log("Record Position: " + recordPos + " - " + e.getMessage());
						logger.error(e.getMessage());
						e.printStackTrace();
					}
				}
			}
			else {
				try {
					JDBCReader reader = new JDBCReader();
					if (ext.equalsIgnoreCase("csv")) {
						// CSV is split on commas; every other extension reaching this branch is
						// xls.
						reader.configureCSV(file, ",");
					}
					else {
						reader.configureXLS(file);
					}
					logObj.log("Fields: " + StringUtils.join(schema.getTemplate().getFieldList(), ", "));
					logObj.log("Display Fields: " + StringUtils.join(fieldToDisplayFieldMap.values(), ", "));
					ResultSet results = null;
					// A read failure is recorded here, rethrown, logged again by the outer catch
					// and rethrown to the caller.
					try {
						results = reader.getFileResults();
					}
					catch (Exception e) {
						status.setStatus(2);
						status.addMessage("Problem occurred when reading data file!");
						logObj.log("Problem occurred when reading data file!");
						status.addMessage(e.getMessage());
						logObj.log(e.getMessage());
						fileImportStatusService.addStatus(batchId, fileName, status);
						throw e;
					}
					JDBCLoader loader = new JDBCLoader(this, schema, results, file, logObj, batchId, authorityName);
					try {
						// Headers are validated against the display-name map before any row is
						// read, so a bad structure fails the whole file.
						loader.validateAuthority(displayFieldToFieldMap);
					}
					catch (Exception e) {
						status.setStatus(2);
						status.addMessage("Invalid Structure");
						logObj.log("Invalid Structure");
						status.addMessage(e.getMessage());
						logObj.log(e.getMessage());
						fileImportStatusService.addStatus(batchId, fileName, status);
						throw e;
					}
					ArrayList<String> cols = new ArrayList<String>();
					// JDBC column indexes start at 1, hence the inclusive bound.
					for (int i = 1; i <= results.getMetaData().getColumnCount(); i++) {
						cols.add(results.getMetaData().getColumnName(i));
					}
					logger.debug(cols.toString());
					// A row that returns true raises both counts. A row that throws raises only
					// the total. A row that returns false raises neither, so it is absent from the
					// total.
					while (loader.hasMore()) {
						try {
							boolean success = loader.constructAuthority(user, authorityName, batchId, displayFieldToFieldMap);
							if (success) {
								recordCount++;
								status.incrementSuccessfulCount();
								status.incrementTotalCount();
							}
						}
						catch (Exception e) {
							status.setStatus(2);
							String msg = "Row #" + loader.getCurrentPos() + " - " + e.getMessage();
							status.addMessage(msg);
							logObj.log(msg);
							status.incrementTotalCount();
							e.printStackTrace();
						}
						// Pushed once per row, whatever the outcome of that row.
						fileImportStatusService.addStatus(batchId, fileName, status);
					}
					// Closed only when every row has been looped over without an outer exception.
					results.close();
					reader.close();
				}
				catch (Exception e) {
					logger.error("Error while processing  the import data file", e);
					throw e;
				}
			}
		}
		finally {
			// Runs even when the file fails. The index is committed only if at least one record
			// succeeded, e.g. 0 of 5 successful rows skips the commit.
			fileImportStatusService.finalizeStatus(batchId, fileName);
			if (recordCount > 0) {
				commitIndex();
			}
		}
		// Read after finalizeStatus; values other than 3 or 4 log no closing line.
		if (status.getStatus() == 3) {
			logObj.log("Data import ended with error(s).");
		}
		else if (status.getStatus() == 4) {
			logObj.log("Data import ended successfully.");
		}
		logObj.log("Total number of records identified: " + status.getTotalRecordCount());
		return recordCount;
	}

	/**
	 * These overloads fix the type to Record, the entity name to null and the version to -1.
	 */
	public Record getRecord(LunaCollectionId lunaCollectionId, String id, User user) throws Exception {
		return getRecord(lunaCollectionId, Template.entityType.Record, null, id, user, -1, false);
	}

	public Record getRecord(LunaCollectionId lunaCollectionId, String id, User user, boolean isDraft) throws Exception {
		return getRecord(lunaCollectionId, Template.entityType.Record, null, id, user, -1, isDraft);
	}

	public Record getRecord(LunaCollectionId lunaCollectionId, String id, User user, int version) throws Exception {
		return getRecord(lunaCollectionId, Template.entityType.Record, null, id, user, version, false);
	}

	/**
	 * The false flag is the same one getRecord passes for drafts. Record and Independent types are
	 * saved with rotation; any other type is treated as media. Nothing is saved or committed when
	 * no document is found.
	 */
	public void commitRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String id, User user) throws Exception {
		Document recordXml = getRepository().getRecord(lunaCollectionId, type, null, id, user, false);
		if (recordXml != null) {
			if (type == Template.entityType.Record || type == Template.entityType.Independent) {
				saveRecord(getSchema(lunaCollectionId), type, id, recordXml, user, "commit", true);
			}
			else {
				saveMedia(lunaCollectionId, new MediaVo(id, recordXml), user, "commit", true);

			}
			commitIndex();
		}
	}
	/*
	 * Reverts the record to its last committed version.
	 * - removes the draft from the repository
	 * - updates the search index document
	 */
	public void revertRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String id, User user) throws Exception {
		Document recordXml = getRepository().getRecord(lunaCollectionId, type, null, id, user, true);
		List<String> relatedEntities = null;
		List<MediaVo> linkedMedias = null;
		
		if (recordXml != null) {
			if (type == Template.entityType.Record || type == Template.entityType.Independent) {
				// The record is built from the fetched document before the draft is deleted, so
				// its content survives the deletion.
				Record record = new Record(getSchema(lunaCollectionId), id, recordXml, type);
				record.setCommit(true);
				getRepository().deleteDraft(lunaCollectionId, type, id);

				// Only Record types collect linked media and related entities; Independent types
				// pass null for both.
				if (type == Template.entityType.Record)	{
					List<String> linkedMediaIds = record.getMappedMedias();
					if (CollectionUtils.isNotEmpty(linkedMediaIds)) {
						linkedMedias = new ArrayList<MediaVo>(linkedMediaIds.size());
						for (String mediaId : linkedMediaIds) {
							// Media that cannot be loaded are skipped rather than failing the
							// revert.
							MediaVo mediaXml = getMediaXml(lunaCollectionId, mediaId, true);
							if (mediaXml != null) {
								linkedMedias.add(mediaXml);
							}
						}
					}
					List<String> fields = new ArrayList<String>();
					fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());
					// Fetches at most one hit and only its related-entity field, so the current
					// index entry's relations carry over into the rewritten document.
					SearchResponseDAO searchResults = findRecords(lunaCollectionId, Template.entityType.Record, null, SearchDAO.INTERNAL._RECORDID.toString() + ":" + id, fields, null, null, 0, 1);
					if (searchResults != null
							&& searchResults.size() > 0
							&& searchResults.getResults(0).containsKey(
									SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
						relatedEntities = new ArrayList<String>();
						for (Object relEntityId : (java.util.Collection) searchResults.getResults(0).get(
								SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
							relatedEntities.add(relEntityId.toString());
						}
						
					}

				}
				searcher.saveRecord(lunaCollectionId, getSchema(lunaCollectionId).getTemplate(), type, id, record, relatedEntities, linkedMedias, null, user, true);

				// The event is logged as "committed" even though this path reverts.
				getRepository().logEvent(lunaCollectionId, type, id, "committed", user);
			}
			else {
				// Media go through saveMedia with the action "revert".
				saveMedia(lunaCollectionId, new MediaVo(id, recordXml), user, "revert", true);

			}
		}
	}
	
	public int getDefaultResultsSize() {
		return defaultResultsSize;
	}

	public java.util.Collection<Element> listVersions(Template.entityType type, LunaCollectionId lunaCollectionId, String id, User user) throws FileNotFoundException {
		return getRepository().listVersions(type, lunaCollectionId, id, user);
	}

	public Category getCategory(LunaCollectionId lunaCollectionId, String identifier, User user, int version) throws Exception {
		logger.info("EDITOR: getting Category > " + lunaCollectionId + " --> "  + identifier + "(" + version + ")" );
		Document doc = getRepository().getRecord(lunaCollectionId, Template.entityType.Category, null, identifier, user, version);
		return new Category(lunaCollectionId, identifier, doc);
	}

	public Record getRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName, String identifier, User user, int version) throws Exception {
		return getRecord(lunaCollectionId, type, entityName, identifier, user, version, false);
	}

	/**
	 * The identifier must be non-null, since equals is called on it. When the identifier is "new",
	 * isDraft is ignored and the versioned lookup is used.
	 */
	public Record getRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName, String identifier, User user, int version, boolean isDraft) throws Exception {
		logger.info("EDITOR: getting record > " + lunaCollectionId + " " + type.toString() + "[" + entityName + "]" + " --> "  + identifier + "(" + version + ")" );
		Document doc = null;
		if (isDraft && !identifier.equals("new")) {
			doc = getRepository().getRecord(lunaCollectionId, type, entityName, identifier, user, false);
		}
		else {
			doc = getRepository().getRecord(lunaCollectionId, type, entityName, identifier, user, version);
		}
		if (doc == null) {
			return null;
		}
		//process indy in record
		java.util.Collection indies = getSchema(lunaCollectionId).getTemplate().getEntitiesByType(Template.entityType.Independent);
		if (indies != null) {
			// Matches entity elements at any depth that carry a non-empty id. The count is taken
			// once, so replacements do not change the loop bound.
			List<Element> entities = doc.selectNodes("//child::entity[@id!='']");
			int n = entities.size();
			for (int i = 0; i<n; i++)	{
				Element indy = (Element) entities.get(i);
				if (indies.contains(indy.attributeValue("name"))) {
					// The authority's first entity element keeps the reference's id. It takes the
					// reference's exact position through dom4j's list backed by the parent, so
					// sibling order is preserved.
					Document indyDoc = getAuthority(lunaCollectionId, indy.attributeValue("id"), indies, user);
					if (indyDoc != null) {
						Element p = indyDoc.getRootElement().element("entityList")
								.element("entity");
						p.addAttribute("id", indy.attributeValue("id"));
						p.detach();
						List<Element> indyLevelentities = indy.getParent().elements("entity");
						indyLevelentities.set(indyLevelentities.indexOf(indy), p);
					}
					else {
						logger.error("Error while getting authority " + indy.attributeValue("id"));
						indy.detach();
					}
				}
			}
		}
		// A "new" record has no stored relationships. When they exist, the relations element is
		// moved under the record's root.
		if (!identifier.equals("new")) {
			Document rel = getRepository().getRelationships(lunaCollectionId, type, entityName, identifier, user);
			if (rel != null) {
				Element relate = rel.getRootElement().element(Record.RELATIONS);
				relate.detach();
				doc.getRootElement().add(relate);
			}
		}
		Record r = new Record(getSchema(lunaCollectionId), identifier, doc, type);
		return r;
	}
	
	/**
	 * Applies the same expansion as getRecord to nested references inside an authority, recursing
	 * through each level. Returns null when the authority itself is missing.
	 */
	private Document getAuthority(LunaCollectionId lunaCollectionId, String entityId, java.util.Collection entityNameList, User user) throws Exception {
		Document authorityDoc = getRepository().getRecord(lunaCollectionId, Template.entityType.Independent, null, entityId, user);
		if (authorityDoc != null)	{
			List<Element> entities = authorityDoc.selectNodes("//entityList/entity/entity[@id!='']");
			int n = entities.size();
			for (int i = 0; i<n; i++)	{
				Element indy = (Element) entities.get(i);
				if (entityNameList.contains(indy.attributeValue("name"))) {
					Document indyDoc = getAuthority(lunaCollectionId, indy.attributeValue("id"), entityNameList, user);
					if (indyDoc != null) {
						Element p = indyDoc.getRootElement().element("entityList")
								.element("entity");
						p.addAttribute("id", indy.attributeValue("id"));
						p.detach();
						List<Element> indyElements = indy.getParent().elements("entity");
						indyElements.set(indyElements.indexOf(indy), p);
					}
					else {
						logger.error("Error while getting authority " + indy.attributeValue("id"));
						indy.detach();
					}
				}
			}
		}
		return authorityDoc;
	}
	
	public void mergeRecords(Schema s, Template.entityType type, String entityName, String identifier, java.util.Collection<String> mergeIds, User user, LogObject logObj) throws Exception {
		String query = "";
		String xpath = "";
		// Parent records are searched under the parent entity's type. When there is no parent, or
		// the parent is of Record type, plain records with an empty parent name are searched.
		String parent = s.getTemplate().getParentEntityName(entityName);
		Template.entityType pType = Template.entityType.Record;
		if (parent != null)	{
			pType = s.getTemplate().getEntityType(parent);
		}
		if (pType == Template.entityType.Record)	{
			parent = "";
		}
		// Needs at least one id that differs, ignoring case, from identifier; otherwise the
		// substring calls below get a negative end index. For ids A, B, C and identifier B the
		// query becomes "(_RELATED_ENTITY:A OR _RELATED_ENTITY:C )" and the XPath "@id='A' or
		// @id='C'".
		for (String oldId : mergeIds) {
			if (oldId.equalsIgnoreCase(identifier))	{
				continue;
			}
			query += SearchDAO.INTERNAL._RELATED_ENTITY + ":" + oldId + " OR ";
			xpath += "@id='" + oldId + "' or ";
		}
		query = "(" + query.substring(0, query.length() - 3) + ")";
		xpath = xpath.substring(0, xpath.length() - 4);
		logObj.log("merge Records: " + query);
		int start = 0;
		int num = 100;
		java.util.Collection<String> ids = new ArrayList<String>();
		java.util.Collection<String> f = new ArrayList<String>();
		f.add(SearchDAO.INTERNAL._ID.toString());
		logObj.log("searching...\r\n");
		SearchResponseDAO sr = findRecords(s.getLunaCollectionId(), pType, parent, query, f, null, null, start, num);
		LunaCollectionId lunaCollectionId = s.getLunaCollectionId();
		logObj.log(sr.totalNumFound() + " records found...\r\ncompiling results\r\n");
		// Pages through 100 hits at a time, collecting only ids. For 250 hits, pages start at 0,
		// 100 and 200, and the query at 300 ends the loop.
		while (start < sr.totalNumFound()) {
			for (int i = 0; i<sr.size();i++) {
				Map<String, java.util.Collection<Object>> m = sr.getResults(i);
				String id = (String) m.get(SearchDAO.INTERNAL._ID.toString()).iterator().next();
				ids.add(id);
			}
			start += num;
			sr = findRecords(lunaCollectionId, pType, parent, query, f, null, null, start, num);
		}
		logObj.log("replacing entity relations ...\r\n");
		try {
			for (String id : ids)	{
				Record r = getRecord(lunaCollectionId, pType, entityName, id, user, -1, false);
				String note = "";
				Document d = r.getDocument();
				logger.info("xPath:" + xpath);
				logger.info("MERGE:" + id);

				// Each matching reference is removed, and a new reference to identifier is
				// appended at the end of the same parent element.
				for (Element e : (List<Element>) d.selectNodes("//descendant-or-self::entity[" + xpath + "]")) {
					note += "replacing entity id:" + e.attributeValue("id") + " for " + identifier + "\n";
					Element p = e.getParent();
					e.detach();
					p.addElement("entity").addAttribute("id", identifier).addAttribute("name", entityName);
				}
				
				saveRecord(s, pType, id, d, user, note);
			}
			
			// The old records are deleted only after every referencing record has been rewritten.
			for (String oldId : mergeIds) {
				if (oldId.equalsIgnoreCase(identifier))	{
					continue;
				}
				logObj.log("deleting:" + oldId);
				deleteRecord(lunaCollectionId, type, oldId, user);
			}
		}
		finally {
		
			// Commits whatever was saved, even when a save or delete throws.
			commitIndex();
		}
		logObj.log("merge records complete...\r\n");
		logger.info("merge:COMPLETE");
	}

	/**
	 * Saves with rotation on.
	 */
	public Record saveRecord(Schema s, Template.entityType type, String identifier, Document record, User user, String action) throws Exception {
		return saveRecord(s, type, identifier, record, user, action, true);
	}

	/**
	 * The remaining two flags default to false and true.
	 */
	public Record saveRecord(Schema s, Template.entityType type, String identifier, Document record, User user, String action, boolean rotate) throws Exception {
		return saveRecord(s, type, identifier, record, user, action, rotate, false, true);
	}
	
}
