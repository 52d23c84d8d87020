package com.talrabex.insight.core.catalog.iface;

/**
 * Records edits made to a source field, to be applied to a target field, with property IDs passed
 * to addChange.
 */
public interface IEntityFieldEdit extends ITemplateEdit {

	/**
	 * Get the source field that the editable field changes were made to.
	 * @return the source field that the editable field changes were made to
	 */
	public IEntityField getSourceField();
	
	/**
	 * Get the target field that the editable field changes will be applied to.
	 */
	public IEntityField getTargetField();
	
    /**
     * Field property IDs start at 101 so they never collide with the shared template IDs 0 to 8 in
     * ITemplateEdit or the entity type IDs from 201 in IEntityTypeEdit.
     */
    public final static int EDIT_IS_REQUIRED = 101;
    public final static int EDIT_INTRANGE = 102;
    public final static int EDIT_REPEAT_VALUES = 103;
    public final static int EDIT_ENFORCE_UNIQUE = 104;
    public final static int EDIT_FIELD_TYPE = 105;
    public final static int EDIT_DATA_DISPLAY_TYPE = 106;
    public final static int EDIT_IS_KEYWORD_SEARCHABLE = 107;
    public final static int EDIT_DISPLAY_DATA = 108;
    public final static int EDIT_SELECT_LIST_BEHAVIOR = 109;
    public final static int EDIT_DELIM_TYPE = 110;
    public final static int EDIT_IS_THUMBNAIL = 111;
    public final static int EDIT_IS_SORT = 112;
    public final static int EDIT_VALUE_LIST_ALLOWED = 113;
    public final static int EDIT_RESTRICTION_LEVEL = 114;
    public final static int EDIT_MIN_APPROVAL = 115;
    public final static int EDIT_DISPLAY_IN_RELATED = 116;
    public final static int EDIT_PICKABLE = 117;
    public final static int EDIT_HIERARCHY_MODE = 118;
    public final static int EDIT_HIERARCHY_NAME = 119;
    public final static int EDIT_TABLE_ID = 120;
    public final static int EDIT_COLUMN_NAME = 121;
    public final static int EDIT_IS_DATA_FIELD_SEARCHABLE = 122;
    public final static int EDIT_IS_FUZZY_DATE = 123;

	/**
	 * These two IDs follow on from the per-field properties, and each new ID must take the next
	 * unused value in this range.
	 */
	public final static int EDIT_THUMBFIELD_CHANGE = 124;
	public final static int EDIT_SORTFIELD_CHANGE = 125;
	
	public final static int EDIT_FIELD_MAPPING = 126;
}
