package com.talrabex.insight.core.catalog.iface;

/**
 * Records edits made to a source entity type, to be applied to a target entity type.
 */
public interface IEntityTypeEdit extends ITemplateEdit {

	/**
	 * Get the source entity type that the editable entity type changes were made to.
	 * @return the source entity type that the editable entity type changes were made to
	 */
	public IEntityType getSourceEntityType();
	
	/**
	 * Get the target entity type that the editable entity type changes will be applied to.
	 */
	public IEntityType getTargetEntityType();
	
    /**
     * Entity type property IDs start at 201, clear of the field IDs from 101 and the shared IDs 0
     * to 8.
     */
    public final static int EDIT_FIELDGROUP_TYPE = 201;
    public final static int EDIT_RESTRICTION_LEVEL = 202;
    public final static int EDIT_IS_VOCABULARY = 203;
    public final static int EDIT_IS_DEPENDENT = 204;
    public final static int EDIT_IS_DUPCHECK_ENABLED = 205;
    public final static int EDIT_IS_REFCHECK_ENABLED = 206;
    public final static int EDIT_TABLE_ID = 207;
    public final static int EDIT_TABLE_COLNAME = 208;
}
