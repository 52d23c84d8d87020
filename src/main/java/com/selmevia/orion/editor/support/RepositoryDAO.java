/*
 * Declares the repository operations without implementing them. Most methods take a
 * LunaCollectionId first, and many also take a Template.entityType and a String identifier, so an
 * entity is addressed by collection, type and identifier. Records, relationships, status and media
 * mappings pass as dom4j Documents or Elements, while schemas and templates pass as Schema and
 * Template objects.
 */
package com.selmevia.orion.editor.support;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * The repository of the editor: the schema, templates, records, independent entities, media and
 * categories of the collections as XML documents, with their versions and event logs.
 */
public interface RepositoryDAO {

	/**
	 * The next two overloads take the same lookup arguments plus either a boolean or an int
	 * version.
	 */
	Document getRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName, String identifier,
			User user) throws Exception;

	Document getRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName, String identifier,
			User user, boolean showCommited) throws Exception;

	Document getRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName, String identifier,
			User user, int version) throws Exception;

	/**
	 * Here the entity type comes before the collection id, the reverse of getRecord; since the two
	 * types differ, swapped arguments fail to compile.
	 */
	Collection<Element> listVersions(Template.entityType type, LunaCollectionId lunaCollectionId, String id, User user)
			throws FileNotFoundException;

	Document getRelationships(LunaCollectionId lunaCollectionId, Template.entityType type, String entity,
			String identifier, User user) throws Exception;

	void saveRelationships(LunaCollectionId lunaCollectionId, Template.entityType type, String entity, String identifier,
			Document d, User user) throws Exception;

	String getPart(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName, String identifier,
			User user, String partName) throws Exception;

	/**
	 * The record document and its identifier are passed separately, and the caller sets the commit
	 * flag.
	 */
	void saveRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, Document record,
			User user, boolean commit) throws Exception;

	/**
	 * Same as the overload above, with an added rotate flag.
	 */
	void saveRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, Document record,
			User user, boolean commit, boolean rotate) throws Exception;

	void saveRecordMediaMapping(LunaCollectionId lunaCollectionId, String identifier, Document mediaMappingXml)
			throws Exception;

	void saveStatus(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, Document doc)
			throws Exception;

	void saveRecordMeta(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier,
			Element recordMeta) throws Exception;

	void deleteRecordMediaMapping(LunaCollectionId lunaCollectionId, String identifier) throws Exception;

	/**
	 * deleteRecord declares no checked exception, unlike deleteDraft, so its callers need no try
	 * block and read the outcome from the boolean.
	 */
	boolean deleteDraft(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier) throws Exception;

	boolean deleteRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, User user);

	Document unDeleteRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, User user)
			throws Exception;

	Schema getSchema(LunaCollectionId lunaCollectionId);

	Schema getSchema(LunaCollectionId lunaCollectionId, int version);

	Template getTemplate(String templateName);

	MediaVo getMedia(LunaCollectionId lunaCollectionId, String mediaId, boolean showCommitted);

	/**
	 * generateId may throw, while clearMaxEntityId reports through a boolean and declares no
	 * exception.
	 */
	String generateId(LunaCollectionId lunaCollectionId, Template.entityType type) throws Exception;

	boolean clearMaxEntityId(LunaCollectionId lunaCollectionId);

	File getExportFile(LunaCollectionId lunaCollectionId, long exportId, String filename);

	void deleteExportDir(LunaCollectionId lunaCollectionId, long exportId);

	String getCollectionName(LunaCollectionId lunaCollectionId);

	/**
	 * There are three initialize overloads: by collection id with a new schema, or by Collection,
	 * with or without a schema.
	 */
	boolean initialize(LunaCollectionId lunaCollectionId, Schema newCollectionSchema) throws Exception;

	/**
	 * Collection is written fully qualified because java.util.Collection is imported and used as
	 * the return type of listVersions, listCollections and listCategories.
	 */
	boolean initialize(com.selmevia.inscribe.domain.Collection collection) throws Exception;

	boolean initialize(com.selmevia.inscribe.domain.Collection collection, Schema newCollectionSchema) throws Exception;

	void initializeTemplates(String templateBasePath) throws Exception;

	void shutdown();

	void loadTemplate(String templateName) throws Exception;

	boolean deleteTemplate(String templateName) throws Exception;

	void writeTemplate(String templateName, Document templateDoc) throws Exception;

	void writeCollectionSchema(LunaCollectionId lunaCollectionId, Schema updatedCollectionSchema) throws Exception;

	Collection<LunaCollectionId> listCollections();

	Set<String> listTemplateNames();

	/**
	 * logEvent takes the User object, while getEvents takes the user as a String.
	 */
	void logEvent(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, String event, User user);

	List<String> getEvents(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, String event,
			String user);

	Collection<String> listCategories(LunaCollectionId lunaCollectionId);

	List<String> getMediaFields(LunaCollectionId lunaCollectionId);

	List<String> getIds(LunaCollectionId lunaCollId, Template.entityType type);

	/**
	 * Maps each collection id to a path string.
	 */
	Map<LunaCollectionId, String> getAllCollectionRepositoryPath();

	void purgeCollection(LunaCollectionId lunaCollectionId);
}
