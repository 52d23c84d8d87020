package com.selmevia.orion.editor.domain;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.orion.editor.support.BaseXMLDoc;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * The schema of a collection: its XML document (collection name, creator, collection
 * properties and the entity template) and the Template read from it. The default collection
 * has no schema document and so no template.
 */
public class Schema extends BaseXMLDoc {

	private final LunaCollectionId lunaCollectionId;

	private Template template = null;

	public Schema(LunaCollectionId lunaCollectionId, Document schemaXml) {
		this.lunaCollectionId = lunaCollectionId;
		this.xmlDoc = schemaXml;
	}

	public LunaCollectionId getLunaCollectionId() {
		return lunaCollectionId;
	}

	/**
	 * Built on first use and then reused. Synchronized so concurrent callers share one Template.
	 * Null when there is no schema document.
	 */
	public synchronized Template getTemplate() {
		if (template == null && xmlDoc != null) {
			template = new Template(xmlDoc);
		}
		return template;
	}

	private List<String> texts(String xpath) {
		List<String> values = new ArrayList<String>();
		// Without a schema document every lookup yields an empty list.
		if (xmlDoc != null) {
			for (Node n : (List<Node>) xmlDoc.selectNodes(xpath)) {
				values.add(n.getText().trim());
			}
		}
		return values;
	}

	/**
	 * The fields of one of the W4 groups ("what", "when", "where", "who") of the collection's
	 * index properties.
	 */
	public List<String> getW4Fields(String w4) {
		// The group name becomes part of the path and matches at any depth under indexProperty.
		return texts("/*/indexProperty//" + w4);
	}

	public List<String> getRelatedItemFields() {
		return texts("/*/collectionInfo//related_item_fields/name");
	}

	public String getDefaultDateField() {
		List<String> values = texts("/*/collectionInfo//default_date_field/name");
		// Only the first match is used; null when none is defined.
		return values.isEmpty() ? null : values.get(0);
	}
}
