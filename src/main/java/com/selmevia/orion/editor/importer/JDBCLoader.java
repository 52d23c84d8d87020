package com.selmevia.orion.editor.importer;

import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.domain.service.Editor;
import com.selmevia.orion.editor.jobs.LogObject;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Turns the rows of a data file into records (or independent entities) of a collection: each
 * column is a field of the collection's template (by field name, or by display name where the
 * caller passes the display name to field name map), each row one record. Values of a
 * multi-valued cell are separated by "|".
 */
public class JDBCLoader {

	public static final String VALUE_SEPARATOR = "|";

	private final Editor editor;
	private final Schema schema;
	private final ResultSet results;
	private final String file;
	private final LogObject logObj;
	private final long batchId;
	private final String authorityName;
	private final String[] columns;
	/**
	 * This stays null until a validate method runs; buildEntity then falls back to the cleaned
	 * column names.
	 */
	private String[] columnFields;
	private int currentPos = 0;

	public JDBCLoader(Editor editor, Schema schema, ResultSet results, String file, LogObject logObj) throws Exception {
		this(editor, schema, results, file, logObj, -1, null);
	}

	public JDBCLoader(Editor editor, Schema schema, ResultSet results, String file, LogObject logObj, long batchId)
			throws Exception {
		this(editor, schema, results, file, logObj, batchId, null);
	}

	public JDBCLoader(Editor editor, Schema schema, ResultSet results, String file, LogObject logObj, long batchId,
			String authorityName) throws Exception {
		this.editor = editor;
		this.schema = schema;
		this.results = results;
		this.file = file;
		this.logObj = logObj;
		this.batchId = batchId;
		this.authorityName = authorityName;
		// Column names are read once here; JDBC counts columns from 1.
		ResultSetMetaData md = results.getMetaData();
		columns = new String[md.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = md.getColumnName(i + 1);
		}
	}

	private Template template() {
		return schema.getTemplate();
	}

	/**
	 * Every column must name a field of the template.
	 */
	public void validateStructure() throws Exception {
		validate(null, template().getFieldList());
	}

	/**
	 * Every column must name a field of the template, by name or display name.
	 */
	public void validateStructure(CaseInsensitiveMap displayFieldToFieldMap) throws Exception {
		validate(displayFieldToFieldMap, template().getFieldList());
	}

	/**
	 * Every column must name a field of the authority, by name or display name.
	 */
	public void validateAuthority(CaseInsensitiveMap displayFieldToFieldMap) throws Exception {
		validate(displayFieldToFieldMap, template().getEntityFields(authorityName));
	}

	private void validate(CaseInsensitiveMap displayFieldToFieldMap, java.util.Collection<String> fields)
			throws Exception {
		columnFields = new String[columns.length];
		List<String> unknown = new ArrayList<String>();
		for (int i = 0; i < columns.length; i++) {
			String field = null;
			// A display-name match takes precedence over the column name itself, but the mapped
			// name must still be one of the fields.
			if (displayFieldToFieldMap != null && displayFieldToFieldMap.containsKey(columns[i])) {
				field = (String) displayFieldToFieldMap.get(columns[i]);
			} else if (fields.contains(Template.cleanName(columns[i]))) {
				field = Template.cleanName(columns[i]);
			}
			if (field == null || !fields.contains(field)) {
				unknown.add(columns[i]);
			}
			// Every column gets an entry, even when validation then fails.
			columnFields[i] = field;
		}
		// All unknown columns are reported together in one exception rather than one at a time.
		if (!unknown.isEmpty()) {
			throw new Exception("Column(s) not in the template: " + StringUtils.join(unknown, ", "));
		}
	}

	/**
	 * Moves to the next row; false when there is none.
	 */
	public boolean hasMore() throws Exception {
		// Each call moves the cursor, so a row must be constructed only after hasMore returns
		// true. Rows are counted from 1 because the header is not a row.
		if (results.next()) {
			currentPos++;
			return true;
		}
		return false;
	}

	/**
	 * The number of the row being loaded (1 for the first data row).
	 */
	public int getCurrentPos() {
		return currentPos;
	}

	/**
	 * Saves the row as a new record.
	 */
	public void constructRecord(User user) throws Exception {
		saveRecord(user, false, false);
	}

	/**
	 * Saves the row as a new record of the batch, with multi-valued cells split; auto enabled
	 * records are saved with status 1. False when the row has no values.
	 */
	public boolean constructMultiValueRecord(User user, boolean autoEnable, CaseInsensitiveMap displayFieldToFieldMap)
			throws Exception {
		return saveRecord(user, true, autoEnable);
	}

	private boolean saveRecord(User user, boolean multiValue, boolean autoEnable) throws Exception {
		Element entity = buildEntity(template().getPrimaryEntityName(), multiValue);
		if (entity == null) {
			return false;
		}
		// Every saved row gets a fresh id from the collection's generator.
		String id = editor.generateId(schema.getLunaCollectionId());
		Record record = new Record(schema, Template.entityType.Record, "", id, user);
		// The default batchId of -1 attaches no batch.
		if (batchId > 0) {
			record.addBatchId(batchId);
		}
		record.setStatus(autoEnable ? "1" : "0");
		// The entity is detached from the document buildEntity made before it goes into the
		// record's entity list.
		record.getDocument().getRootElement().element(Record.ENTITY_LIST).add(entity.detach());
		editor.saveRecord(schema, Template.entityType.Record, id, record.getDocument(), user, "loading record from " + file);
		logObj.log("record " + id + " loaded from row " + currentPos);
		return true;
	}

	/**
	 * Saves the row as an entity of the authority; false when the row has no values.
	 */
	public boolean constructAuthority(User user, String authorityName, long batchId,
			CaseInsensitiveMap displayFieldToFieldMap) throws Exception {
		Element entity = buildEntity(authorityName, true);
		if (entity == null) {
			return false;
		}
		List<String> related = new ArrayList<String>();
		editor.processAuthorities(schema, entity, related, "loading authority from " + file, user,
				template().getPrimaryEntityName(), false, batchId);
		logObj.log("authority " + entity.attributeValue("id") + " loaded from row " + currentPos);
		return true;
	}

	/**
	 * The entity (named root) with the row's values, each field placed in its own entity below
	 * root along the template's entity hierarchy; null when the row holds no value. The entity
	 * sits in a document of its own.
	 */
	private Element buildEntity(String root, boolean multiValue) throws Exception {
		Document doc = DocumentHelper.createDocument();
		Element rootEl = doc.addElement("entity").addAttribute("name", root);
		boolean hasValue = false;
		for (int i = 0; i < columns.length; i++) {
			String field = columnFields != null && columnFields[i] != null ? columnFields[i] : Template.cleanName(columns[i]);
			String cell = results.getString(i + 1);
			// A blank cell adds no field. A row of only blank cells yields null and nothing is
			// saved.
			if (StringUtils.isBlank(cell)) {
				continue;
			}
			// The field is placed in the entity the template gives it, built below root where
			// needed.
			Element entity = entityFor(rootEl, root, template().getEntityName(field));
			Element fieldEl = entity.addElement("field").addAttribute("name", field);
			// StringUtils.split drops empty parts and each value is trimmed, e.g. "a||b | c" gives
			// a, b and c. Without multiValue the whole trimmed cell is one value.
			String[] values = multiValue ? StringUtils.split(cell, VALUE_SEPARATOR) : new String[] { cell };
			for (String value : values) {
				fieldEl.addElement("value").setText(value.trim());
			}
			hasValue = true;
		}
		return hasValue ? rootEl : null;
	}

	/**
	 * Example: a field of entity C, where C's parent is B and B's parent is root A, lands in
	 * A/entity B/entity C.
	 */
	private Element entityFor(Element rootEl, String root, String entityName) {
		if (entityName == null || entityName.equals(root)) {
			return rootEl;
		}
		LinkedList<String> path = new LinkedList<String>();
		String e = entityName;
		// The walk stops at root, at an entity with no parent or with itself as parent, or after
		// 32 steps, so a cyclic hierarchy cannot loop forever. If root is never reached, the path
		// starts at the topmost entity found.
		while (e != null && !e.equals(root) && path.size() < 32) {
			path.addFirst(e);
			String parent = template().getParentEntityName(e);
			e = parent == null || parent.equals(e) ? null : parent;
		}
		Element current = rootEl;
		for (String name : path) {
			// An existing child is reused, so all fields of one entity share a single element.
			Element child = (Element) current.selectSingleNode("entity[@name='" + name + "']");
			if (child == null) {
				child = current.addElement("entity").addAttribute("name", name);
			}
			current = child;
		}
		return current;
	}
}
