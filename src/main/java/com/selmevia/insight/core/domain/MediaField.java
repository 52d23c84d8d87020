/*
 * Holds the description of one collection field as plain mutable properties, filled by setters or
 * by the five-argument constructor. Every property starts at zero, null or false except
 * searchable, which starts true. The W4 role is stored as text and turned into the nested W4Type
 * enum only when getType is called, so the stored text must match an enum constant name. Instances
 * are Serializable with a fixed serialVersionUID.
 */
package com.selmevia.insight.core.domain;

import java.io.Serializable;

/**
 * A field of a published collection: its name, display, type and the roles it plays (searchable,
 * sortable, preview, summary, W4 ...).
 */
public class MediaField implements Serializable {

	protected int fieldId = 0;
	protected String fieldName = null;
	protected String fieldRef = null;
	protected String displayName = null;
	protected int displayOrder = 0;
	protected int fieldType = 0;
	protected int maxValueLength = 0;
	protected boolean multivalued = false;
	protected boolean required = false;
	protected boolean dateField = false;
	protected boolean displayTitleField = false;
	protected boolean expandableString = false;
	/**
	 * The only flag that defaults to true, so a field from either constructor is searchable until
	 * setSearchable(false) is called.
	 */
	protected boolean searchable = true;
	protected boolean sortable = false;
	protected boolean previewField = false;
	/**
	 * Stored apart from previewField and nothing here ties the two, so a sort value can be set
	 * while previewField is false.
	 */
	protected int previewFieldSort = 0;
	protected boolean summaryDescriptionField = false;
	protected int summaryDescriptionFieldSort = 0;
	protected int defaultCollectionSort = 0;
	/**
	 * Raw text of the role that getType converts, so it must be null or exactly one of the W4Type
	 * constant names.
	 */
	protected String w4Type = null;
	protected String institutionId = null;
	protected int collectionId = 0;
	protected int uniqueCollectionId = 0;

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldRef() {
		return fieldRef;
	}

	public void setFieldRef(String fieldRef) {
		this.fieldRef = fieldRef;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public int getMaxValueLength() {
		return maxValueLength;
	}

	public void setMaxValueLength(int maxValueLength) {
		this.maxValueLength = maxValueLength;
	}

	public boolean isMultivalued() {
		return multivalued;
	}

	public void setMultivalued(boolean multivalued) {
		this.multivalued = multivalued;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isDateField() {
		return dateField;
	}

	public void setDateField(boolean dateField) {
		this.dateField = dateField;
	}

	public boolean isDisplayTitleField() {
		return displayTitleField;
	}

	public void setDisplayTitleField(boolean displayTitleField) {
		this.displayTitleField = displayTitleField;
	}

	public boolean isExpandableString() {
		return expandableString;
	}

	public void setExpandableString(boolean expandableString) {
		this.expandableString = expandableString;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public boolean isPreviewField() {
		return previewField;
	}

	public void setPreviewField(boolean previewField) {
		this.previewField = previewField;
	}

	public int getPreviewFieldSort() {
		return previewFieldSort;
	}

	public void setPreviewFieldSort(int previewFieldSort) {
		this.previewFieldSort = previewFieldSort;
	}

	public boolean isSummaryDescriptionField() {
		return summaryDescriptionField;
	}

	public void setSummaryDescriptionField(boolean summaryDescriptionField) {
		this.summaryDescriptionField = summaryDescriptionField;
	}

	public int getSummaryDescriptionFieldSort() {
		return summaryDescriptionFieldSort;
	}

	public void setSummaryDescriptionFieldSort(int summaryDescriptionFieldSort) {
		this.summaryDescriptionFieldSort = summaryDescriptionFieldSort;
	}

	public int getDefaultCollectionSort() {
		return defaultCollectionSort;
	}

	public void setDefaultCollectionSort(int defaultCollectionSort) {
		this.defaultCollectionSort = defaultCollectionSort;
	}

	public String getW4Type() {
		return w4Type;
	}

	public void setW4Type(String w4Type) {
		this.w4Type = w4Type;
	}

	public String getInstitutionId() {
		return institutionId;
	}

	public void setInstitutionId(String institutionId) {
		this.institutionId = institutionId;
	}

	public int getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(int collectionId) {
		this.collectionId = collectionId;
	}

	public int getUniqueCollectionId() {
		return uniqueCollectionId;
	}

	public void setUniqueCollectionId(int uniqueCollectionId) {
		this.uniqueCollectionId = uniqueCollectionId;
	}

	private static final long serialVersionUID = 1L;

	public MediaField() {
	}

	/**
	 * Sets only the id, type, name, display name and display order; every other property keeps its
	 * declared default, so searchable is true and the remaining flags are false.
	 */
	public MediaField(int fieldId, int fieldType, String fieldName, String displayName, int displayOrder) {
		this.fieldId = fieldId;
		this.fieldType = fieldType;
		this.fieldName = fieldName;
		this.displayName = displayName;
		this.displayOrder = displayOrder;
	}

	/**
	 * The W4 (who, what, when, where) roles a field can have.
	 */
	public enum W4Type {
		/**
		 * These constant names, in this exact upper case, are the only non-null values that w4Type
		 * can hold without getType throwing.
		 */
		WHO, WHAT, WHEN, WHERE
	}

	/**
	 * Reads the same field as isMultivalued, so the two accessors always agree.
	 */
	public boolean getMultivalued() {
		return multivalued;
	}

	/**
	 * Reads the same field as isRequired, so the two accessors always agree.
	 */
	public boolean getRequired() {
		return required;
	}

	/**
	 * The W4 role of the field, null when it has none.
	 */
	public W4Type getType() {
		// valueOf is exact and case-sensitive: "WHEN" gives W4Type.WHEN, while "when" throws
		// IllegalArgumentException; only a null w4Type maps to null.
		return w4Type == null ? null : W4Type.valueOf(w4Type);
	}

	@Override
	public String toString() {
		// Shows only the id and name, for example MediaField[7, title] for field 7 named title;
		// the display name and flags are left out.
		return "MediaField[" + fieldId + ", " + fieldName + "]";
	}
}
