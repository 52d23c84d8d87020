package com.talrabex.insight.core.catalog;

import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.core.catalog.iface.ImportExportConsts;
import com.talrabex.insight.core.util.XMLWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
  TemplateEntityType represents an individual entity in a CatalogTemplate.
  Add new entities to a CatalogTemplate by using the static createTemplateEntityType
  method for publically exposed entities, or createTemplateEntityType for template
  managed entities (this simply calculates a name rather than passing the name in as
  a param).
*/
public class TemplateEntityType extends BaseEntityType implements Serializable, ImportExportConsts
{

	/**
	  Creates an instance of an IEntityType from the given HashMap by reading
	  known properties out of the HashMap and delegating those properties to
	  the fields set methods.
	*/
	static IEntityType createInstance(CatalogTemplate template, HashMap props)
	{
		// A missing name or display name makes the factory return null, and no type is created.
		TemplateEntityType type = createTemplateEntityType(
		        template, -1, (String)props.get("name"),
		        (String)props.get("display_name"));
		if(type == null)
			return null;

		type.updateProperties(props);

		return type;
	}

	// Used to dtermine if the name should be recalculated from the
	// display name
	private boolean nameFromDisplayName;

	/**
	  The constructor is private; types are created through the static
	  factory methods.
	*/
	private TemplateEntityType(CatalogTemplate template, int order, String name, String displayName)
	{
		super(template, order, name, displayName);

		nameFromDisplayName = false;
	}

	/**
	  Returns a new TemplateEntityType for the given template with the given
	  name and display name, or null if it could not be created. Order is
	  assumed based on when the entity is added.
	*/
	public static TemplateEntityType createTemplateEntityType(CatalogTemplate template, String name, String displayName)
	{
		return createTemplateEntityType(template, -1, name, displayName);
	}

	/**
	  Returns a new TemplateEntityType for the given template with the given
	  order, name and display name, or null if the arguments are missing or
	  the template already holds an equal type.
	*/
	public static TemplateEntityType createTemplateEntityType(CatalogTemplate template,
	                                                          int order, String name,
	                                                          String displayName)
	{
		if((template == null) || (name == null) ||
		   (name.equals("")) || (displayName == null) || displayName.equals(""))
		{
			return null;                                           // failure
		}
		else
		{
			TemplateEntityType type = new TemplateEntityType(template, order, name, displayName);

			// Duplicate check and add share the template's structure lock so concurrent creators
			// cannot both add equal types.
			synchronized(type.getTemplateStructureLock())
			{
				if(type.getTemplateTypes().contains(type))
					return null;                                   // failure

				type.getTemplateTypes().add(type);                 // success
			}

			return type;
		}
	}

	/**
	  Returns a new TemplateEntityType for the given template with the given
	  display name. The entity name will be calculated from the display name.
	  Also puts the type in the template's types collection.
	  Use this method over
		{@link #createTemplateEntityType(com.talrabex.insight.core.catalog.CatalogTemplate, String, String)}
	  and
		{@link #createTemplateEntityType(com.talrabex.insight.core.catalog.CatalogTemplate, int, String, String)}
	  when not having context of a template's type collections.
	*/
	public static TemplateEntityType createTemplateEntityType(CatalogTemplate template, String displayName)
	{
		TemplateEntityType type = createTemplateEntityType(template, -1, calculateNameFromDisplayName(displayName), displayName);

		if(type != null)
		{
			type.nameFromDisplayName = true;
			return type;
		}
		else
			return null;
	}

	/**
	  Sets the display name. If the name was calculated from the display name,
	  it is recalculated and the template's All and Linked Types collections
	  are updated; this fails if another type already has the new name.
	*/
	public boolean setDisplayName(String displayName)
	{
		// If the trimmed display name equals the current name, the display name is stored without
		// renaming the type.
		if(displayName.trim().equals(name))
			return super.setDisplayName(displayName);
		else
		{
			// allow the name to be recalculated if it was calculated at creation
			if(nameFromDisplayName)
			{
				String newName = calculateNameFromDisplayName(displayName);
				if(template.getEntityTypeByName(newName) != null)
					return false;

				if(super.setDisplayName(displayName))
				{
					// The type is taken out of both collections before the name changes and put
					// back afterwards, so no collection keeps an entry under the stale name.
					template.getTemplateTypes().remove(this);
					template.getLinkedTypes().remove(this);
					name = newName;
					template.getTemplateTypes().add(this);
					template.getLinkedTypes().add(this);

					return true;
				}
				else
					return false;
			}
			else
				return super.setDisplayName(displayName);
		}
	}

	/**
	  Creates a copy of this type and places it in the given template.
	*/
	public BaseTemplateElement copyInto(BaseTemplate template, boolean keepName)
	{
		return copyInto(template, null, keepName);
	}

	private BaseTemplateElement copyInto(BaseTemplate template, TemplateEntityType parentType, boolean keepName)
	{
		try
		{
			CatalogTemplate catTemplate = (CatalogTemplate)template;
			TemplateEntityType newType = null;
			
			if(keepName)
				newType = TemplateEntityType.createTemplateEntityType(catTemplate, getName(), getDisplayName());
			else
				newType = TemplateEntityType.createTemplateEntityType(catTemplate, getDisplayName());
	
			if(newType == null)
				return null;
	
			// Only a top-level copy of the primary type becomes the new template's primary type;
			// nested copies are attached to their copied parent instead.
			if((parentType == null) && isPrimaryType())
			{
				// A nonzero result from setPrimaryEntityType means failure, but the new type stays
				// in the template.
				if(catTemplate.setPrimaryEntityType(newType) != 0)
					return null;
			}
			else if(parentType != null)
				newType.setParentEntityType(parentType);
	
			Object element = null;
			Iterator it = getElements().iterator();
			while(it.hasNext())
			{
				element = it.next();
	
				if(element instanceof TemplateEntityType)
				{
					// Children are copied recursively with the new type as parent; any failed
					// child aborts the whole copy with null, leaving already copied elements in
					// the template.
					element = ((TemplateEntityType)element).copyInto(template, newType, keepName);
					if(element == null)
						return null;
				}
				else if(element instanceof TemplateEntityField)
				{
					element = ((TemplateEntityField)element).copyInto(template, newType, keepName);
					if(element == null)
						return null;
				}
			}
	
			// Attributes 0 and 1 are set unvalidated with the dependent and vocabulary flags.
			newType.setUnvalidatedAttribute(0, new Boolean(isDependent()));
			newType.setDupeCheckEnabled(isDupeCheckEnabled());
			newType.setFieldGroupType(getFieldGroupType());
			newType.setRefCheckEnabled(isRefCheckEnabled());
			newType.setRestrictionLevel(getRestrictionLevel());
			newType.setUnvalidatedAttribute(1, new Boolean(isVocabulary()));

			return newType;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/*
	  API to write out class as XML
	*/

	/**
	  XML export of the type under the given id, with references to its
	  child fields and entities.
	*/
	public XMLWriter toXML(XMLWriter xmlDoc, String entityUID) throws IOException
	{
		xmlDoc.appendElement("entity", new String[] {"id"},
		                          new String[] {entityUID}, null, false);
		xmlDoc.appendAndCloseElement("name", getName());
		xmlDoc.appendAndCloseElement("display_name", getDisplayName());
		xmlDoc.appendAndCloseElement("display_order", getDisplayOrder());
		xmlDoc.appendAndCloseElement("is_dependent", isDependent());
		xmlDoc.appendAndCloseElement("is_dupcheck_enabled", isDupeCheckEnabled());
		xmlDoc.appendAndCloseElement("is_primary", isPrimaryType());
		xmlDoc.appendAndCloseElement("field_group_type", getGroupTypeEnumString(getFieldGroupType()));
		xmlDoc.appendAndCloseElement("restriction_level", getRestrictionLevel());
		xmlDoc.appendAndCloseElement("is_vocabulary", isVocabulary());
		xmlDoc.appendAndCloseElement("is_refcheck_enabled",isRefCheckEnabled());
		xmlDoc.appendAndCloseElement("table_id", getTableID());
		xmlDoc.appendAndCloseElement("entity_id_column_name", getEntityIDColumnName());

		xmlDoc.appendElement("elements");

		Iterator itElements = getElements().iterator();
		while(itElements.hasNext())
		{
			Object element = itElements.next();

			if(element instanceof IEntityField)
			{
				// Child references use a prefix plus hashCode, f for fields and e for entities, so
				// the ids written for the elements themselves must be built the same way for
				// references to resolve.
				String uid = "f" + element.hashCode();
				xmlDoc.appendAndCloseElement("field", new String[] {"ref"},
				                              new String[] {uid});
			}
			else
			{
				String uid = "e" + element.hashCode();
				xmlDoc.appendAndCloseElement("entity", new String[] {"ref"},
				                              new String[] {uid});
			}
		}

		xmlDoc.closeElement("elements");
		xmlDoc.closeElement("entity");

		return xmlDoc;
	}

	/**
	  Gets the enum string for the given entity group type. Unknown values
	  give GROUP_TYPE_SINGLE.
	*/
	protected static String getGroupTypeEnumString(int groupType)
	{
		switch(groupType)
		{
			case IEntityType.GROUP_TYPE_FIELDS :
				return "GROUP_TYPE_FIELDS";
			case IEntityType.GROUP_TYPE_FIELDS_AND_GROUPS :
				return "GROUP_TYPE_FIELDS_AND_GROUPS";
			case IEntityType.GROUP_TYPE_GROUPS :
				return "GROUP_TYPE_GROUPS";
				// the default is the single entity type
			case IEntityType.GROUP_TYPE_SINGLE :
			default :
				return "GROUP_TYPE_SINGLE";
		}
	}

	/**
	  Gets the group type value for the given enum string. Unknown strings
	  give the single group type.
	*/
	protected static int getGroupTypeEnum(String groupTypeEnum)
	{
		if(groupTypeEnum.equals("GROUP_TYPE_SINGLE"))
			return IEntityType.GROUP_TYPE_SINGLE;
		else if(groupTypeEnum.equals("GROUP_TYPE_FIELDS"))
			return IEntityType.GROUP_TYPE_FIELDS;
		else if(groupTypeEnum.equals("GROUP_TYPE_GROUPS"))
			return IEntityType.GROUP_TYPE_GROUPS;
		else if(groupTypeEnum.equals("GROUP_TYPE_FIELDS_AND_GROUPS"))
			return IEntityType.GROUP_TYPE_FIELDS_AND_GROUPS;
		else
			return IEntityType.GROUP_TYPE_SINGLE;
	}

	/*
	  Helper methods
	*/

	/**
	  Updates the entity's properties based on the contents of the given HashMap.
	  The property keys must be known in order for them to get set.
	*/
	protected void updateProperties(HashMap props)
	{
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric value;
		// Boolean(String) treats a missing key as false.
		setEntityIDColumnName((String)props.get("entity_id_column_name"));
		setFieldGroupType(getGroupTypeEnum((String)props.get("field_group_type")));
		setRestrictionLevel(Integer.parseInt((String)props.get("restriction_level")));
		setDisplayOrder(Integer.parseInt((String)props.get("display_order")));
		setTableID(Integer.parseInt((String)props.get("table_id")));
		setDependentImport(new Boolean((String)props.get("is_dependent")));
		setDupeCheckEnabled(new Boolean((String)props.get("is_dupcheck_enabled")));
		setVocabulary(new Boolean((String)props.get("is_vocabulary")));
		setRefCheckEnabled(new Boolean((String)props.get("is_refcheck_enabled")));
	}

}
