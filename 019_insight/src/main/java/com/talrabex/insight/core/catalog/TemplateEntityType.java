package com.talrabex.insight.core.catalog;

import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;

import java.io.Serializable;
import java.util.Iterator;

/**
 * TemplateEntityType is the concrete implementation of {@link BaseEntityType} needed for template
 * construction. It extends upon BaseEntityType by adding an attribute nameFromDisplayName that
 * indicates whether the type name is derived from the display name.
 */
public class TemplateEntityType extends BaseEntityType implements Serializable
{
	/* ============================= Private instance members ============================ */

	/** Flag to indicate whether the name of the type is derived from the display name. */
	private boolean nameFromDisplayName = false;

	/* ============================= Constructors ============================ */

	/**
	 * Basic constructor.
	 * 
	 * @param template The template to which this type belongs
	 * @param id The entity type id
	 * @param name The entity type name
	 * @param dispName The entity type display name
	 */
	private TemplateEntityType(CatalogTemplate template, int id, String name, String dispName)
	{
		super(template, id, name, dispName);
	}

	/* ============================= Public Methods ============================ */

	/**
	 * Factory method for creating new types. Returns null if any problems occur in creation.
	 * 
	 * @param template The template to which this type will belong
	 * @param name The entity type name
	 * @param displayName The entity type display name
	 * @return The new type, or null if any problems occur in creation
	 */
	public static TemplateEntityType createTemplateEntityType(CatalogTemplate template, String name, String displayName)
	{
		return createTemplateEntityType(template, -1, name, displayName);
	}

	/**
	 * Factory method for creating new entity types. Returns null if any problems occur in creation.
	 * 
	 * @param template The template to which this type will belong
	 * @param id The entity type id
	 * @param name The entity type name
	 * @param displayName The entity type display name
	 * @return The new type, or null if any problems occur in creation
	 */
	public static TemplateEntityType createTemplateEntityType(CatalogTemplate template, int id, String name, String displayName)
	{
		if (template == null || name == null || name.equals("") || displayName == null || displayName.equals(""))
		{
			return null;
		}

		TemplateEntityType newEntityType = new TemplateEntityType(template, id, name, displayName);

		// The check and the add are done atomically under the template structure lock, so equal
		// types cannot both be registered.
		synchronized (newEntityType.getTemplateStructureLock())
		{
			if (newEntityType.getTemplateTypes().contains(newEntityType))
			{
				return null;
			}

			newEntityType.getTemplateTypes().add(newEntityType);
			return newEntityType;
		}
	}

	/**
	 * Same as {@link #createTemplateEntityType(CatalogTemplate, String, String)} but creates the
	 * name of the type by cleaning the display name, ie. replacing spaces with underscores. The
	 * {@link #nameFromDisplayName} flag is set to true if successful in order to shadow the name
	 * with the display name.
	 * 
	 * @param template The template to which this type will belong
	 * @param displayName The type display name
	 * @return The new type, or null if any problems occur in creation
	 */
	public static TemplateEntityType createTemplateEntityType(CatalogTemplate template, String displayName)
	{
		TemplateEntityType type = createTemplateEntityType(template, -1,
				calculateNameFromDisplayName(displayName), displayName);

		if (type != null)
		{
			type.nameFromDisplayName = true;
		}
		else
		{
			return null;
		}

		return type;
	}

	/**
	 * Cleans the display name.
	 * 
	 * @param displayName The name to clean
	 * @return The 'cleaned' version of the given name
	 */
	static private String calculateNameFromDisplayName(String displayName)
	{
		StringBuffer name = new StringBuffer(displayName);

		int spaceIdx = 0;

		while (spaceIdx != -1)
		{
			// The search resumes at the replaced index. Replaced characters are now '_', so the
			// loop ends once no spaces remain.
			spaceIdx = name.indexOf(" ", spaceIdx);

			if (spaceIdx != -1)
			{
				name.setCharAt(spaceIdx, '_');
			}
		}

		return name.toString();
	}

	/**
	 * In addition to the work performed by the super method, if the {@link #nameFromDisplayName}
	 * flag is set, the given name will result in modifying the type's name in keeping with the
	 * "cleaned" {@link #calculateNameFromDisplayName(String)} version of the name.
	 * 
	 * @param displayName The new display name of the type
	 * @return true if rename was successful, false otherwise
	 */
	public boolean setDisplayName(String displayName)
	{
		if (displayName.trim().equals(name)) return true;

		if (nameFromDisplayName)
		{
			String newName = calculateNameFromDisplayName(displayName);
			// The new derived name is checked for uniqueness before anything changes, so a refusal
			// leaves the type untouched.
			if (template.getEntityTypeByName(newName) != null) return false;
			if (super.setDisplayName(displayName))
			{
				// Removal has to happen before the name changes and re-adding after, so
				// collections keyed on the name stay consistent.
				template.getTemplateTypes().remove(this);
				template.getLinkedTypes().remove(this);
				this.name = newName;
				template.getTemplateTypes().add(this);
				template.getLinkedTypes().add(this);
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return super.setDisplayName(displayName);
		}
	}

    /**
     * Creates a copy of a template entity type, with its child types and fields, in the provided template.
     * @param template Template to which the copied type is added.
     * @param incPrimaryTypeName If true, copied elements keep their names; otherwise their names are derived from their display names
     * @return The newly copied template entity type
     */    
    public BaseTemplateElement copyInto(BaseTemplate template, boolean incPrimaryTypeName)
    {
    	return copyInto(template, (TemplateEntityType) null, incPrimaryTypeName);
    }
    
	/**
	 * Creates a copy of a template entity type, with its child types and fields, in the provided
	 * template. If the provided parent entity type is non-null, it will be set as the
	 * new parent of the copied type. Alternatively, if the provided parent entity type is null
	 * but this type is set as the primary type in the current template, the copied type will be
	 * set as the primary type in the provided copy template as well.
	 * @param dstTemplate Template to receive a copy of the type
	 * @param newParentType Template entity type, to be set as the new parent
	 * @param incPrimaryTypeName If true, copied elements keep their names; otherwise their names are derived from their display names
	 * @return the newly copied template entity type, or null if unable
	 */
	private BaseTemplateElement copyInto(BaseTemplate dstTemplate, TemplateEntityType newParentType, boolean incPrimaryTypeName)
	{
		try
		{
			CatalogTemplate castDstTemplate = (CatalogTemplate) dstTemplate;
			TemplateEntityType newEntityType = incPrimaryTypeName ? // keep the name, or derive it from the display name
				 								createTemplateEntityType(castDstTemplate, getName(), getDisplayName())
			                         			: createTemplateEntityType(castDstTemplate, getDisplayName());
			
			if (newEntityType == null)
			{
				return null;
			}
			
			// Without a new parent, a copy of the primary type becomes the primary type
			// of the destination template
			if (newParentType == null && this.isPrimaryType())
			{
				// Only the top of the copy, with no parent, can become the destination's primary
				// type. A nonzero result aborts the whole copy.
				if (castDstTemplate.setPrimaryEntityType(newEntityType) != 0)
				{
					return null;
				}
			}
			// Otherwise attach the newly copied type to the given parent
			else if (newParentType != null)
			{
				// The result of setParentEntityType is ignored here, unlike the field copy, which
				// treats a nonzero result as failure.
				newEntityType.setParentEntityType(newParentType);
			}
			
			// Copy in each element that is a child of this type to the newly copied type
			Iterator elemIter = this.getElements().iterator();
			while (elemIter.hasNext())
			{
				Object element = elemIter.next();
				if (element instanceof TemplateEntityType)
				{
					// Child types are copied recursively with the new type as their parent. Any
					// failure in the subtree makes the whole copy return null.
					if (((TemplateEntityType) element).copyInto(dstTemplate, newEntityType, incPrimaryTypeName) == null)
					{
						return null;
					}
				}
				else if (element instanceof TemplateEntityField)
				{
					if (((TemplateEntityField) element).copyInto(dstTemplate, newEntityType, incPrimaryTypeName) == null)
					{
						return null;
					}
				}
			}

			// Copy the remaining attributes (0: dependent, 1: vocabulary)
			newEntityType.setUnvalidatedAttribute(0, new Boolean(this.isDependent()));
			// Attributes are set after the children are copied. A failure while copying children
			// leaves the new type with default attributes.
			newEntityType.setDupeCheckEnabled(this.isDupeCheckEnabled());
			newEntityType.setFieldGroupType(this.getFieldGroupType());
			newEntityType.setRefCheckEnabled(this.isRefCheckEnabled());
			newEntityType.setRestrictionLevel(this.getRestrictionLevel());
			newEntityType.setUnvalidatedAttribute(1, new Boolean(this.isVocabulary()));
			
			return newEntityType;
		}
		catch (Exception e)
		{
			// Any exception, including a ClassCastException when the destination is not a
			// CatalogTemplate, is turned into a null result.
			return null;
		}
	}
}
