/*
 * Record wraps a dom4j document describing one record of a collection. New records are built by
 * createDocument, while stored documents are adopted and patched so that itemID, and for
 * non-schema types entityList, exist. Accessors read and write direct children of the root, and
 * element() creates a missing container on first write. Field queries find field elements by name
 * anywhere in the tree. Those results feed the title, the display map, find-and-replace and
 * validation against the schema's template.
 */
package com.selmevia.orion.editor.domain;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.service.Editor;
import com.selmevia.orion.editor.support.BaseXMLDoc;
import com.selmevia.orion.editor.support.CollectionTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A record (or independent entity, or schema) of a collection as its XML document:
 *
 * <pre>
 * &lt;record type="Record"&gt;
 *   &lt;itemID&gt;42&lt;/itemID&gt; &lt;status&gt;0|1&lt;/status&gt;
 *   &lt;batchIds&gt;&lt;batchId/&gt;&lt;/batchIds&gt; &lt;restrictedTo&gt;&lt;user/&gt;&lt;/restrictedTo&gt; &lt;findReplaceIds&gt;&lt;id/&gt;&lt;/findReplaceIds&gt;
 *   &lt;meta&gt;&lt;createdBy/&gt;&lt;created/&gt;&lt;lastEditedBy/&gt;&lt;lastEdited/&gt;&lt;log&gt;&lt;entry user date&gt;action&lt;/entry&gt;&lt;/log&gt;&lt;/meta&gt;
 *   &lt;entityList&gt;&lt;entity name="work"&gt;&lt;field name="title"&gt;&lt;value&gt;..&lt;/value&gt;&lt;/field&gt;&lt;entity name="creator" id="7"&gt;..&lt;/entity&gt;&lt;/entity&gt;&lt;/entityList&gt;
 *   &lt;mediaList&gt;&lt;mediaId/&gt;&lt;/mediaList&gt; &lt;relations/&gt;
 * &lt;/record&gt;
 * </pre>
 *
 * The commit flag (whether the indexed version is the committed one) is kept on the object only.
 */
public class Record extends BaseXMLDoc {

	public static final String RELATIONS = "relations";
	public static final String ITEM_ID = "itemID";
	public static final String STATUS = "status";
	public static final String META = "meta";
	public static final String ENTITY_LIST = "entityList";
	public static final String MEDIA_LIST = "mediaList";

	private Schema schema;
	private Template.entityType type = Template.entityType.Record;
	/**
	 * Starts true and changes only through setCommit; it is not written to xmlDoc.
	 */
	private boolean commit = true;

	/**
	 * A new record of the type; entityName names the entity it starts with (null: the primary
	 * entity for a record, "": none).
	 */
	public Record(Schema schema, Template.entityType type, String entityName, String id, User user) {
		this.schema = schema;
		this.type = type;
		// createDocument reads this.type for the root's type attribute, so type must be assigned
		// on the line above before this call.
		xmlDoc = createDocument(id);
		// A null entityName on a Record falls back to the template's primary entity name, while ""
		// fails isNotEmpty below, so no starting entity is added.
		if (entityName == null && type == Template.entityType.Record && schema != null && schema.getTemplate() != null) {
			entityName = schema.getTemplate().getPrimaryEntityName();
		}
		if (StringUtils.isNotEmpty(entityName)) {
			xmlDoc.getRootElement().element(ENTITY_LIST).addElement("entity").addAttribute("name", entityName);
		}
		// Because the document is fresh, this writes createdBy and created as well as lastEdited,
		// lastEditedBy and a "created" log entry.
		setMetaInfo(user, "created");
	}

	/**
	 * A new record holding a copy of the given entity (an independent entity).
	 */
	public Record(Schema schema, Template.entityType type, Element entity, String id, User user) {
		this.schema = schema;
		this.type = type;
		xmlDoc = createDocument(id);
		// A dom4j element can have only one parent, so the copy is added instead, and the id
		// attribute goes on the copy, leaving the caller's element unchanged.
		Element copy = entity.createCopy();
		copy.addAttribute("id", id);
		xmlDoc.getRootElement().element(ENTITY_LIST).add(copy);
		setMetaInfo(user, "created");
	}

	/**
	 * A new, empty record of a collection with no schema at hand.
	 */
	public Record(LunaCollectionId lunaCollectionId, Template.entityType type, String id, User user) {
		// schema stays null here, so getTitle returns null and validate returns without checking
		// anything.
		this.type = type;
		xmlDoc = createDocument(id);
		setMetaInfo(user, "created");
	}

	/**
	 * A stored independent entity.
	 */
	public Record(Schema schema, String id, Document doc) {
		this(schema, id, doc, Template.entityType.Independent);
	}

	public Record(Schema schema, String id, Document doc, Template.entityType type) {
		this.schema = schema;
		this.type = type;
		this.xmlDoc = doc;
		Element root = doc.getRootElement();
		// Stored documents may lack itemID, and it is created so the setText below has an element
		// to write to.
		if (root.element(ITEM_ID) == null) {
			root.addElement(ITEM_ID);
		}
		// A null id or "new" keeps whatever itemID text the stored document already had.
		if (id != null && !"new".equals(id)) {
			root.element(ITEM_ID).setText(id);
		}
		// Schema-type documents are left without an entityList.
		if (root.element(ENTITY_LIST) == null && type != Template.entityType.Schema) {
			root.addElement(ENTITY_LIST);
		}
	}

	private Document createDocument(String id) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("record");
		root.addAttribute("type", type.toString());
		// A null id gives an empty itemID, and status starts at "0".
		root.addElement(ITEM_ID).setText(id == null ? "" : id);
		root.addElement(STATUS).setText("0");
		root.addElement(ENTITY_LIST);
		return doc;
	}

	public String getId() {
		return xmlDoc.getRootElement().elementText(ITEM_ID);
	}

	public void setId(String id) {
		Element itemId = xmlDoc.getRootElement().element(ITEM_ID);
		if (itemId == null) {
			itemId = xmlDoc.getRootElement().addElement(ITEM_ID);
		}
		itemId.setText(id);
	}

	public Template.entityType getType() {
		return type;
	}

	public Schema getSchema() {
		return schema;
	}

	public String getStatus() {
		String status = xmlDoc.getRootElement().elementText(STATUS);
		// A missing or empty status element reads as "0", matching the value createDocument
		// writes.
		return StringUtils.isEmpty(status) ? "0" : status;
	}

	public void setStatus(String status) {
		element(STATUS).setText(status == null ? "0" : status);
	}

	public boolean isCommit() {
		return commit;
	}

	public void setCommit(boolean commit) {
		this.commit = commit;
	}

	/**
	 * Returns the first root child with this name, adding one to the end of the root if there is
	 * none.
	 */
	private Element element(String name) {
		Element e = xmlDoc.getRootElement().element(name);
		if (e == null) {
			e = xmlDoc.getRootElement().addElement(name);
		}
		return e;
	}

	/**
	 * The name of the top entity of the record.
	 */
	public String getRootEntityName() {
		Element list = xmlDoc.getRootElement().element(ENTITY_LIST);
		// Returns only the first entity under entityList, or null when the list or the entity is
		// absent.
		Element entity = list == null ? null : list.element("entity");
		return entity == null ? null : entity.attributeValue("name");
	}

	public void addBatchId(long batchId) {
		Element batchIds = element("batchIds");
		// The duplicate check compares untrimmed text, so calling addBatchId(5) twice leaves a
		// single <batchId>5</batchId>.
		for (Element e : (List<Element>) batchIds.elements("batchId")) {
			if (e.getText().equals(String.valueOf(batchId)))
				return;
		}
		batchIds.addElement("batchId").setText(String.valueOf(batchId));
	}

	public void setBatchId(long batchId) {
		Element batchIds = element("batchIds");
		// Unlike addBatchId, this drops every earlier batch id, so exactly one remains.
		batchIds.clearContent();
		batchIds.addElement("batchId").setText(String.valueOf(batchId));
	}

	public List<String> getBatchIds() {
		List<String> ids = new ArrayList<String>();
		Element batchIds = xmlDoc.getRootElement().element("batchIds");
		if (batchIds != null) {
			for (Element e : (List<Element>) batchIds.elements("batchId")) {
				ids.add(e.getTextTrim());
			}
		}
		return ids;
	}

	public void addFindReplaceId(long id) {
		// No duplicate check is done, so repeated ids each add another element.
		element("findReplaceIds").addElement("id").setText(String.valueOf(id));
	}

	public List<String> getFindReplaceIds() {
		return texts("findReplaceIds", "id");
	}

	public List<String> getRestrictedTo() {
		return texts("restrictedTo", "user");
	}

	public void setRestrictedTo(List<String> users) {
		// Clearing first makes this a full replacement, and a null or empty list leaves no
		// restrictedTo element, so getRestrictedTo returns an empty list.
		clearRestrictedTo();
		if (users != null && !users.isEmpty()) {
			Element restrictedTo = element("restrictedTo");
			for (String user : users) {
				restrictedTo.addElement("user").setText(user);
			}
		}
	}

	public void clearRestrictedTo() {
		Element restrictedTo = xmlDoc.getRootElement().element("restrictedTo");
		if (restrictedTo != null) {
			restrictedTo.detach();
		}
	}

	/**
	 * The ids of the media linked to this record.
	 */
	public List<String> getMappedMedias() {
		return texts(MEDIA_LIST, "mediaId");
	}

	private List<String> texts(String listName, String itemName) {
		List<String> values = new ArrayList<String>();
		Element list = xmlDoc.getRootElement().element(listName);
		if (list != null) {
			for (Element e : (List<Element>) list.elements(itemName)) {
				// Blank items are skipped and the rest are trimmed, so <id> 7 </id> yields "7".
				if (StringUtils.isNotBlank(e.getText()))
					values.add(e.getTextTrim());
			}
		}
		return values;
	}

	/**
	 * Records who did what to the record, and when.
	 */
	public void setMetaInfo(User user, String action) {
		Element meta = element(META);
		String now = CollectionTools.formatDate();
		String username = user == null ? "" : user.getUsername();
		// createdBy and created are written only on the first call, and later calls update only
		// lastEditedBy and lastEdited. A null user is recorded as "".
		if (meta.element("createdBy") == null) {
			meta.addElement("createdBy").setText(username == null ? "" : username);
			meta.addElement("created").setText(now);
		}
		setMetaText(meta, "lastEditedBy", username == null ? "" : username);
		setMetaText(meta, "lastEdited", now);
		Element log = meta.element("log");
		if (log == null) {
			log = meta.addElement("log");
		}
		// Each call appends one log entry, so the log keeps the full history of actions.
		log.addElement("entry").addAttribute("user", username == null ? "" : username).addAttribute("date", now)
				.setText(action == null ? "" : action);
	}

	private static void setMetaText(Element meta, String name, String text) {
		Element e = meta.element(name);
		if (e == null) {
			e = meta.addElement(name);
		}
		e.setText(text);
	}

	public void updateLastEditedDate() {
		// Touches only lastEdited, leaving lastEditedBy unchanged and adding no log entry.
		setMetaText(element(META), "lastEdited", CollectionTools.formatDate());
	}

	public Date getLastEditedDate() {
		Element meta = xmlDoc.getRootElement().element(META);
		return meta == null ? null : CollectionTools.parseDate(meta.elementText("lastEdited"));
	}

	/**
	 * The first value of the template's title field.
	 */
	public String getTitle() {
		// Returns null when there is no schema, no template or no title field name.
		if (schema == null || schema.getTemplate() == null || schema.getTemplate().getTitleFieldName() == null) {
			return null;
		}
		List<String> values = getFieldValues(schema.getTemplate().getTitleFieldName());
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * Every value of the named field anywhere in the record.
	 */
	public List<String> getFieldValues(String fieldName) {
		List<String> values = new ArrayList<String>();
		// The search covers the whole document, so fields inside nested entities match too, in
		// document order. Values are kept untrimmed and empty ones are included, unlike texts().
		for (Element field : (List<Element>) xmlDoc.selectNodes("//descendant-or-self::field[@name='" + fieldName + "']")) {
			for (Element value : (List<Element>) field.elements("value")) {
				values.add(value.getText());
			}
		}
		return values;
	}

	/**
	 * The field values of the record by the template's display names, e.g. {"Title":["A"]}.
	 */
	public JsonObject getFieldsDisplayMap() {
		JsonObject map = new JsonObject();
		Template template = schema == null ? null : schema.getTemplate();
		for (Element field : (List<Element>) xmlDoc.selectNodes("//descendant-or-self::field")) {
			String name = field.attributeValue("name");
			// The template's display name is used, and the raw field name is used when there is no
			// template or the display name is empty.
			String display = template == null ? name : template.getDisplayName(name);
			if (StringUtils.isEmpty(display)) {
				display = name;
			}
			// Fields that share a display name are merged into one array, so two title fields
			// holding A and B give {"Title":["A","B"]}.
			JsonArray values = map.has(display) ? map.getAsJsonArray(display) : new JsonArray();
			for (Element value : (List<Element>) field.elements("value")) {
				values.add(value.getText());
			}
			map.add(display, values);
		}
		return map;
	}

	/**
	 * Replaces findValue with replaceValue in every value of the field.
	 */
	public void replaceValue(String fieldName, String findValue, String replaceValue) {
		for (Element field : (List<Element>) xmlDoc.selectNodes("//descendant-or-self::field[@name='" + fieldName + "']")) {
			for (Element value : (List<Element>) field.elements("value")) {
				// An empty findValue is skipped because String.replace with an empty target would
				// insert the replacement between every character. A null replaceValue deletes the
				// matches.
				if (StringUtils.isNotEmpty(findValue) && value.getText().contains(findValue)) {
					value.setText(value.getText().replace(findValue, replaceValue == null ? "" : replaceValue));
				}
			}
		}
	}

	/**
	 * Checks the field values against the template: each value must fit its field type, and each
	 * required field of an entity present in the record must have a value.
	 */
	public void validate(Editor editor) throws Exception {
		// Schema-type records and records without a template are not checked at all.
		if (schema == null || schema.getTemplate() == null || type == Template.entityType.Schema) {
			return;
		}
		Template template = schema.getTemplate();
		List<String> problems = new ArrayList<String>();
		for (Element field : (List<Element>) xmlDoc.selectNodes("//descendant-or-self::field")) {
			String name = field.attributeValue("name");
			Template.fieldType fieldType = template.getFieldType(name);
			// Fields the template does not know are not type-checked.
			if (fieldType == null) {
				continue;
			}
			for (Element value : (List<Element>) field.elements("value")) {
				// Empty values skip the type check, and missing content is caught only by the
				// required-field pass below.
				if (StringUtils.isNotEmpty(value.getText()) && !Template.fieldType.validate(fieldType, value.getText())) {
					problems.add("field " + name + ": '" + value.getText() + "' is not a valid " + fieldType);
				}
			}
		}
		for (String required : template.getRequiredFields()) {
			String entityName = template.getEntityName(required);
			// A required field is enforced only if its entity occurs somewhere in the record, so a
			// required creator field is skipped when no creator entity is present.
			if (xmlDoc.selectSingleNode("//descendant-or-self::entity[@name='" + entityName + "']") == null) {
				continue;
			}
			boolean hasValue = false;
			for (String value : getFieldValues(required)) {
				// One non-blank value anywhere in the record is enough to satisfy the requirement.
				hasValue |= StringUtils.isNotBlank(value);
			}
			if (!hasValue) {
				problems.add("field " + required + " is required");
			}
		}
		if (!problems.isEmpty()) {
			// All problems are gathered first and then reported together in one exception, joined
			// with "; ".
			throw new Exception("Record " + getId() + " is not valid: " + StringUtils.join(problems, "; "));
		}
	}

	@Override
	public String toString() {
		return "Record[" + type + ":" + getId() + "]";
	}
}
