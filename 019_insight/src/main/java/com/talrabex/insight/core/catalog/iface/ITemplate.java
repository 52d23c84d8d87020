/*
 * Declares the contract for a catalog template: identifying and versioning metadata, creator and
 * publication flags, a primary entity type, sets of linked types, fields and elements, lookups of
 * fields and types by name, display name or ID, and the thumbnail and sort field choices. The int
 * constants at the top name template structure outcomes, with zero meaning the structure is fine
 * and 1 to 13 each naming a distinct problem.
 */
package com.talrabex.insight.core.catalog.iface;

import java.util.Set;

/**
 * Presents the functionality for a template.
 */

public interface ITemplate
{
	/**
	 * Predefined template structure errors
	 */
	public static final int TEMPLATE_STRUCTURE_OK = 0;
	/**
	 * Each code has its own int value, so callers can compare a result against these names; a new
	 * code needs a value not used here.
	 */
	public static final int TEMPLATE_STRUCUTRE_INVALID_PRIMARY_TYPE = 1;
	public static final int TEMPLATE_STRUCTURE_PRIMARY_ALREADY_DEFINED = 2;
	public static final int TEMPLATE_STRUCTURE_VOCAB_NO_CHILDREN = 3;
	public static final int TEMPLATE_STRUCTURE_OTHER_TYPE_INSTANCE_EXISTS = 4;
	public static final int TEMPLATE_STRUCTURE_SELF_REFERENCE = 5;
	public static final int TEMPLATE_STRUCTURE_DEPENDENT_CHILD_OF_DEPENDENT = 6;
	public static final int TEMPLATE_STRUCTURE_RELATION_EXISTS = 7;
	public static final int TEMPLATE_STRUCTURE_NO_TEMPLATE = 8;
	public static final int TEMPLATE_STRUCUTRE_NO_TYPE = 9;
	public static final int TEMPLATE_STRUCTURE_TEMPLATES_DIFFER = 10;
	public static final int TEMPLATE_STRUCTURE_NO_PRIMARY_TYPE = 11;
	public static final int TEMPLATE_STRUCTURE_UNKNOWN_ELEMENT_TYPE = 12;
	public static final int TEMPLATE_STRUCTURE_VOCAB_TOO_MANY_FIELDS = 13;


	public int getTemplateID();

	public void setTemplateID(int id);

	public String getTemplateName();

	public String getVersion();

	public void setVersion(String version);

	public String getVersionInfo();

	public void setVersionInfo(String info);

	public String getDescriptionURL();

	public void setDescriptionURL(String url);

	public abstract int getCreatorID();

	public abstract void setCreatorID(int creatorID);

	public abstract boolean isPublished();

	public abstract void setPublished(boolean publish);

	public void setPersonalCollectionTemplate(boolean personalCollectionTemplate);

	public boolean isPersonalCollectionTemplate();

	public abstract boolean isTemporary();


	public BaseEntityType getPrimaryEntityType();

	/**
	 * Unlike the getter, which returns the type itself, this setter returns an int instead of
	 * nothing.
	 */
	public int setPrimaryEntityType(BaseEntityType entityType);

	/**
	 * These sets are raw, so this interface does not fix their element types and callers must cast
	 * what they take out.
	 */
	public Set getLinkedTypes();

	public Set getLinkedFields();

	public Set getLinkedElements();

	public boolean removeElement(BaseTemplateElement elem);

	public Set getThumbnailOptionEntityFields();

	public Set getSortOptionEntityFields();

	/**
	 * The Linked lookups are declared apart from the plain getEntityFieldByName and
	 * getEntityFieldByDisplayName below.
	 */
	public BaseEntityField getLinkedEntityFieldByName(String name);

	public BaseEntityField getLinkedEntityFieldByDisplayName(String displayName);

	public BaseEntityField getEntityFieldByName(String name);

	public BaseEntityField getEntityFieldByDisplayName(String displayName);

	public BaseEntityType getEntityTypeByName(String name);

	public BaseEntityType getEntityTypeByDisplayName(String displayName);

	public BaseEntityField getEntityFieldByID(int ID);

	public BaseEntityField[] getThumbnailFields();

	public BaseEntityField[] getSortFields();

	/**
	 * Both array setters declare IllegalArgumentException for arrays an implementation rejects.
	 */
	public void setSortFields(BaseEntityField[] sortFields) throws IllegalArgumentException;

	public void setThumbnailFields(BaseEntityField thumbnailFields[]) throws IllegalArgumentException;
}
