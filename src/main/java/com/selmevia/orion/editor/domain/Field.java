package com.selmevia.orion.editor.domain;

import org.dom4j.Element;

/**
 * One field of a template, read from its &lt;field name=".." fType=".."&gt; element: display
 * name, type, and the flags for required, searchable and shown in the viewer.
 */
public class Field {

	private final String entityName;
	private final Element element;

	public Field(String entityName, Element element) {
		this.entityName = entityName;
		this.element = element;
	}

	public String getEntityName() {
		return entityName;
	}

	public Element getElement() {
		return element;
	}

	public String getName() {
		return element.attributeValue(Template.ENTITY_NAME);
	}

	/**
	 * The display name; the field name when the template gives none.
	 */
	public String getDisplay() {
		String display = element.elementText(Template.DISPLAY_NAME);
		// Only a missing element falls back to the name; an empty one gives "".
		return display == null ? getName() : display;
	}

	public Template.fieldType getFieldType() {
		String fType = element.attributeValue(Template.FIELD_TYPE);
		// Matched upper-cased, e.g. "string" gives STRING; a name outside the enum throws
		// IllegalArgumentException.
		return fType == null ? Template.fieldType.STRING : Template.fieldType.valueOf(fType.toUpperCase());
	}

	public boolean isRequired() {
		Element validation = element.element(Template.VALIDATION);
		// A required flag under the validation element wins over one on the field itself.
		String required = validation != null && validation.element(Template.IS_REQUIRED) != null
				? validation.elementText(Template.IS_REQUIRED) : element.elementText(Template.IS_REQUIRED);
		// A missing element or any text but "true" (any case) gives false.
		return Boolean.parseBoolean(required);
	}

	public boolean isIsLUNASearchable() {
		return Boolean.parseBoolean(element.elementText(Template.IS_SEARCHABLE));
	}

	public boolean isIsLUNAViewerEnabled() {
		return Boolean.parseBoolean(element.elementText(Template.IS_VISIBLE_IN_LUNA_VIEWER));
	}
}
