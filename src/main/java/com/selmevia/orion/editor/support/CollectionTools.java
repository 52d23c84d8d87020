package com.selmevia.orion.editor.support;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.Template;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Helpers for collection schemas, templates and records: ids of index entries, new and valid
 * schema and template documents, content digests and dates.
 */
public class CollectionTools {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Authority index ids hold the collection, this marker and the authority id.
	 */
	public static final String AUTHORITY_MARKER = "authority";

	/**
	 * The index id of an independent entity, e.g. "inst~1~5~authority~17".
	 */
	public static String constructAuthorityId(LunaCollectionId lunaCollectionId, String id) {
		// This relies on the collection id's toString, so getAuthorityId reads the id back as the
		// last piece.
		return lunaCollectionId + LunaCollectionId.SEPARATOR + AUTHORITY_MARKER + LunaCollectionId.SEPARATOR + id;
	}

	/**
	 * The authority id in an authority index id (the part after the last "~"); other text is
	 * returned as it is.
	 */
	public static String getAuthorityId(String indexId) {
		if (indexId == null) {
			return null;
		}
		int i = indexId.lastIndexOf(LunaCollectionId.SEPARATOR);
		// "inst~1~5~authority~17" gives "17". An authority id that itself holds the separator
		// comes back only in its last piece.
		return i < 0 ? indexId : indexId.substring(i + 1);
	}

	/**
	 * The index id of a record, a media, or a record with one of its media: the inscribe media
	 * id of the pair.
	 */
	public static String constructLunaMediaId(LunaCollectionId lunaCollectionId, String recordId, String mediaId) {
		return InscribeMedia.constructId(lunaCollectionId, recordId, mediaId);
	}

	public static String formatDate() {
		// Each call makes its own SimpleDateFormat, because an instance keeps state while
		// formatting or parsing. It uses the default time zone.
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	public static Date parseDate(String date) {
		// Blank input and unparseable input both give null, so callers cannot tell them apart.
		if (StringUtils.isBlank(date)) {
			return null;
		}
		try {
			// parse reads from the start and ignores text after a complete date.
			return new SimpleDateFormat(DATE_FORMAT).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A new collection schema: the collection's id and name and an empty template with one
	 * primary record entity.
	 */
	public static Document createNewSchema(LunaCollectionId lunaCollectionId) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("collection");
		// String.valueOf writes "null" for a missing id; the name is then "".
		root.addElement("id").setText(String.valueOf(lunaCollectionId));
		root.addElement("name").setText(lunaCollectionId == null ? "" : lunaCollectionId.getCollectionId());
		root.addElement(Template.COLLECTIONINFO);
		addPrimaryEntity(root.addElement(Template.ENTITIES), "record", "Record");
		return doc;
	}

	/**
	 * A new template document of the given name.
	 */
	public static Document createNewTemplate(String templateName, String description, String username) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("template");
		root.addElement(Template.TEMPLATE_NAME).setText(templateName);
		root.addElement(Template.DESCRIPTION).setText(description == null ? "" : description);
		root.addElement("creator").setText(username == null ? "" : username);
		// The entity name is the cleaned template name; the display name is the name as given.
		addPrimaryEntity(root.addElement(Template.ENTITIES), Template.cleanName(templateName), templateName);
		return doc;
	}

	private static void addPrimaryEntity(Element entities, String name, String display) {
		Element entity = entities.addElement("entity");
		entity.addAttribute(Template.ENTITY_NAME, name);
		entity.addAttribute(Template.ENTITY_TYPE, Template.entityType.Record.toString());
		entity.addElement(Template.DISPLAY_NAME).setText(display);
		entity.addElement(Template.IS_PRIMARY).setText("true");
	}

	/**
	 * A full template document around the given entities element.
	 */
	public static Document getFullTemplateDoc(Element entities) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("template");
		// detach takes the element out of its current tree, so the caller's document loses it.
		entities.detach();
		root.add(entities);
		return doc;
	}

	/**
	 * A schema needs an entities element with a root entity; the collection id is written in when
	 * missing.
	 */
	public static void validateSchema(Document doc, LunaCollectionId lunaCollectionId) throws Exception {
		if (doc == null || doc.getRootElement() == null) {
			throw new Exception("Schema of collection " + lunaCollectionId + " is empty");
		}
		validateEntities(doc, "schema of collection " + lunaCollectionId);
		// The id is only added when missing. An existing id is not compared with the collection.
		if (doc.getRootElement().element("id") == null && lunaCollectionId != null) {
			doc.getRootElement().addElement("id").setText(lunaCollectionId.toString());
		}
	}

	public static void validateTemplate(Document doc, String templateName) throws Exception {
		if (doc == null || doc.getRootElement() == null) {
			throw new Exception("Template " + templateName + " is empty");
		}
		validateEntities(doc, "template " + templateName);
	}

	private static void validateEntities(Document doc, String what) throws Exception {
		// At least one entity must sit directly under an entities element somewhere in the
		// document.
		Node root = doc.selectSingleNode("//descendant-or-self::entities/entity");
		if (root == null) {
			throw new Exception("The " + what + " has no entities");
		}
		// Every entity at any depth needs a name.
		for (Element entity : (List<Element>) doc.selectNodes("//descendant-or-self::entities//entity")) {
			if (StringUtils.isEmpty(entity.attributeValue(Template.ENTITY_NAME))) {
				throw new Exception("The " + what + " has an entity without a name");
			}
			// valueOf throws for an unknown type and for a missing one, which fails the
			// validation.
			Template.entityType.valueOf(entity.attributeValue(Template.ENTITY_TYPE));
		}
	}

	/**
	 * The entities of a record must be entities of the schema's template.
	 */
	public static void validateRecord(Document schemaDoc, Document recordXml) throws Exception {
		for (Element entity : (List<Element>) recordXml.selectNodes("//descendant-or-self::entityList//entity")) {
			String name = entity.attributeValue("name");
			// Entities are matched by name only, anywhere under the schema's entities. A record
			// without entityList entities passes.
			if (schemaDoc.selectSingleNode("//descendant-or-self::entities//entity[@name='" + name + "']") == null) {
				throw new Exception("Entity " + name + " is not defined in the schema");
			}
		}
	}

	/**
	 * The user who created the schema (or template).
	 */
	public static String getCreator(Document doc) {
		if (doc == null) {
			return null;
		}
		Element root = doc.getRootElement();
		// meta/createdBy wins over the root's creator element. The result is null when neither is
		// set.
		if (root.element("meta") != null && StringUtils.isNotEmpty(root.element("meta").elementText("createdBy"))) {
			return root.element("meta").elementText("createdBy");
		}
		return root.elementText("creator");
	}

	/**
	 * A digest of the content of an entity (its fields and sub-entities, without ids), so equal
	 * authorities get equal digests.
	 */
	public static String encrypt(Element entity) {
		// The method works on a copy, so the caller's element keeps its ids.
		Element copy = entity.createCopy();
		if (copy.attribute("id") != null)
			copy.remove(copy.attribute("id"));
		// Ids are removed at every depth, so the same content under different ids gives the same
		// digest.
		for (Element e : (List<Element>) copy.selectNodes(".//entity")) {
			if (e.attribute("id") != null)
				e.remove(e.attribute("id"));
		}
		return digest(copy.asXML());
	}

	public static String encrypt(Document doc) {
		Element entityList = doc.getRootElement().element("entityList");
		Element entity = entityList == null ? null : entityList.element("entity");
		// Without an entityList entity, the whole document is digested.
		return entity == null ? digest(doc.asXML()) : encrypt(entity);
	}

	private static String digest(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Whitespace between tags is removed first, so indentation alone does not change the
			// digest; whitespace inside text still does. The result is 32 hex characters.
			return Hex.encodeHexString(md.digest(text.replaceAll(">\\s+<", "><").getBytes("UTF-8")));
		} catch (Exception e) {
			// Every Java platform provides MD5 and UTF-8, so this should not happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Two records differ when their content (all but the meta element) differs.
	 */
	public static boolean recordsDifferent(Document a, Document b) {
		return !content(a).equals(content(b));
	}

	private static String content(Document doc) {
		// The method clones the document so the caller's meta element stays in place.
		Document copy = (Document) doc.clone();
		Element meta = copy.getRootElement().element("meta");
		if (meta != null) {
			meta.detach();
		}
		// Whitespace between tags is dropped, as in digest, so indentation alone does not make
		// records differ.
		return copy.asXML().replaceAll(">\\s+<", "><");
	}
}
