package com.talrabex.insight.core.catalog;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IFieldProfile;
import com.talrabex.insight.core.catalog.iface.ImportExportConsts;
import com.talrabex.insight.core.catalog.utils.FieldMappingError;
import com.talrabex.insight.core.util.XMLWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
  TemplateEntityField represents an individual field in a CatalogTemplate.
  Add new fields to a CatalogTemplate by using the static createTemplateEntityField
  method for publically exposed fields, or createTemplateEntityfield for template
  managed fields (this simply calculates a name rather than passing the name in as
  a param).
*/
public class TemplateEntityField extends BaseEntityField implements Serializable, ImportExportConsts
{

	/**
	  Creates an instance of an IEntityField from the given HashMap by reading
	  known properties out of the HashMap and delegating those properties to
	  the fields set methods.
	*/
	static IEntityField createInstance(CatalogTemplate template, HashMap props,
	                                   Map fieldsByName)
	{
		// The field is built as a short text field and the lookup map is used afterwards to
		// resolve mapping names; a missing name or display name makes the factory return null, and
		// no field is created.
		TemplateEntityField field = createTemplateEntityField(
		        template, SHORT_TEXT, -1,
		        (String)props.get("name"), (String)props.get("display_name"));
		if(field == null)
			return null;

		field.updateProperties(props, fieldsByName);

		return field;
	}

	// Used to determine if the name should be recalculated from the
	// display name
	private boolean nameFromDisplayName;

	/**
	  The constructor is private; fields are created through the static
	  factory methods.
	*/
	private TemplateEntityField(CatalogTemplate template, IFieldProfile profile,
	                            int index, String name, String displayName)
	{
		super(template, index, profile, name, displayName);

		nameFromDisplayName = false;
	}

	/**
	  Returns a new TemplateEntityField for the given template with the
	  given name, display name and field profile, or null if it could not
	  be created. Order is assumed based on when the field is added.
	*/
	public static TemplateEntityField createTemplateEntityField(CatalogTemplate template,
	                              IFieldProfile profile, String name, String displayName)
	{
		return createTemplateEntityField(template, profile, -1, name, displayName);
	}

	/**
	  Returns a new TemplateEntityField for the given template with the
	  given index, name, display name and field profile, or null if the
	  arguments are missing or the template already holds an equal field. */
	public static TemplateEntityField createTemplateEntityField(CatalogTemplate template,
	                                    IFieldProfile profile, int index, String name,
	                                    String displayName)
	{
		// Empty or null names are refused before the lock is taken, so no half-built field ever
		// reaches the template's collection.
		if((template == null) || (name == null) || (name.equals("")) ||
		   (displayName == null) || displayName.equals(""))
		{
			return null;                                             // failure
		}

		TemplateEntityField field = new TemplateEntityField(
		        template, profile, index, name, displayName);

		// The duplicate check and the add run under the template's structure lock so two threads
		// cannot both pass the contains test and add equal fields.
		synchronized(field.getTemplateStructureLock())
		{
			// Equality is whatever the base class defines; an equal field already present makes
			// this factory return null rather than the existing one.
			if(field.getTemplateFields().contains(field))        // already exists?
				return null;                                     // failure

			field.getTemplateFields().add(field);                // success
		}

		return field;
	}

	/**
	  Returns a new field for the given values and adds it to the template's
	  fields unless an equal field is already there. This is not the prefered
	  way to make entity fields, see (
	  {@link #createTemplateEntityField(com.talrabex.insight.core.catalog.CatalogTemplate, com.talrabex.insight.core.catalog.iface.IFieldProfile, String, String)}
	  and
	  {@link #createTemplateEntityField(com.talrabex.insight.core.catalog.CatalogTemplate, com.talrabex.insight.core.catalog.iface.IFieldProfile, int, String, String)}).
	*/
	public static TemplateEntityField getTemplateEntityField(CatalogTemplate template,
	                                    IFieldProfile profile, int index, String name,
	                                    String displayName)
	{
		if((template == null) || (name == null) || (name.equals("")) ||
		   (displayName == null) || displayName.equals(""))
		{
			return null;                                             // failure
		}

		TemplateEntityField field = new TemplateEntityField(
		        template, profile, index, name, displayName);

		synchronized(field.getTemplateStructureLock())
		{
			// Unlike createTemplateEntityField, an equal field already present is not an error:
			// the new instance is returned even though only the earlier one stays in the
			// collection.
			if(field.getTemplateFields().contains(field) == false)
				field.getTemplateFields().add(field);
		}

		return field;
	}

	/**
	  Creates a TemplateEntityField with the given parameters, calculates
	  the name from the passed in display name. Also puts the created
	  field in the template's fields collection.
	*/
	public static TemplateEntityField createTemplateEntityfield(CatalogTemplate template,
															IFieldProfile profile,
															String displayName)
	{
		// The flag is set only after the field was added, so a failed creation leaves nothing
		// marked as name-derived.
		TemplateEntityField field = createTemplateEntityField(
		        template, profile, -1,
		        calculateNameFromDisplayName(displayName), displayName);

		if(field != null)
		{
			// Marks the name as derived so a later setDisplayName recalculates it.
			field.nameFromDisplayName = true;
			return field;
		}
		else
			return null;
	}

	/**
	  Sets the display name for this field. If this field's name was calulated
	  from its original display name, its name will be recalculated based on the
	  new display name and reflected in the Template's All and Linked Fields
	  collections.
	*/
	public boolean setDisplayName(String displayName)
	{
		// allow the name to be recalculated if it was calculated at creation
		if(nameFromDisplayName)
		{
			// The new name is checked against the template first so a rename never collides with
			// another field's name.
			String newName = calculateNameFromDisplayName(displayName);
			if(template.getEntityFieldByName(newName) != null)
				return false;

			if(super.setDisplayName(displayName))
			{
				// The field is removed and re-added around the name change because the collections
				// may locate it by name; changing the name while it is stored could strand the old
				// entry.
				template.getTemplateFields().remove(this);
				template.getLinkedFields().remove(this);
				name = newName;
				template.getTemplateFields().add(this);
				template.getLinkedFields().add(this);

				return true;
			}
			else
				return false;
		}
		else
			return super.setDisplayName(displayName);
	}

	/**
	  Creates a copy of this field and places it in the given template.
	*/
	public BaseTemplateElement copyInto(BaseTemplate template, boolean keepName)
	{
		return copyInto(template, null, keepName);
	}

	/**
	  Creates a copy of this field in the given template and, if a type is
	  given, sets it as the copy's parent entity type.
	*/
	public BaseTemplateElement copyInto(BaseTemplate template, TemplateEntityType type, boolean keepName)
	{
		// The cast throws ClassCastException if the target template is not a CatalogTemplate.
		CatalogTemplate catTemplate = (CatalogTemplate)template;
		TemplateEntityField newField = null;

		if(keepName)
		{
			newField = TemplateEntityField.createTemplateEntityField(
			        catTemplate, getFieldProfile(), getName(), getDisplayName());
		}
		else
			newField = TemplateEntityField.createTemplateEntityfield(catTemplate, getFieldProfile(), getDisplayName());

		if(newField == null)
			return null;

		// A nonzero result from setParentEntityType means failure; the new field stays in the
		// template but null is returned.
		if((type != null) && (newField.setParentEntityType(type) != 0))
			return null;

		newField.setAllowRepeatingValues(isAllowRepeatingValues());
		newField.setDataDisplayType(getDataDisplayType());
		newField.setDataFieldSearchable(isDataFieldSearchable());
		newField.setDelimiterType(getDelimiterType());
		newField.setDescriptionUrl(getDescriptionUrl());
		newField.setDisplayedInData(isDisplayedInData());
		newField.setDisplayInRelatedEntities(isDisplayInRelatedEntities());
		newField.setFieldType(getFieldType());
		newField.setFuzzyDate(isFuzzyDate());
		newField.setHierarchy(getHierarchy());
		newField.setHierarchyMode(getHierarchyMode());
		newField.setIntegerRange(getIntegerRange());
		newField.setKeywordSearchable(isKeywordSearchable());
		newField.setMaxValueLength(getMaxValueLength());
		newField.setMinApprovalToAddValue(getMinApprovalToAddValue());
		newField.setPickable(isPickable());
		newField.setRequired(isRequired());
		newField.setReadOnly(isReadOnly());
		newField.setRestrictionLevel(getRestrictionLevel());
		newField.setSelectListBehavior(getSelectListBehavior());
		newField.setSortOption(isSortOption());
		newField.setThumbnailOption(isThumbnailOption());
		newField.setUseUniqueValues(isUseUniqueValues());
		newField.setValueListAllowed(isValueListAllowed());

		// The mapping map is copied into a new HashMap so later changes to either field's mappings
		// do not affect the other; the mapped values themselves are shared.
		newField.mappingFieldsMap = new HashMap<>(mappingFieldsMap);

		return newField;
	}

	/*
	  API to write out class as XML
	*/

	/**
	  XML export of the field under the given id.
	*/
	public XMLWriter toXML(XMLWriter xmlDoc, String fieldUID) throws IOException
	{
		xmlDoc.appendElement("field", new String [] {"id"},
		                          new String[] {fieldUID}, null, false);

		xmlDoc.appendAndCloseElement("name", getName());
		xmlDoc.appendAndCloseElement("display_name", getDisplayName());
		xmlDoc.appendAndCloseElement("display_order", getDisplayOrder());
		xmlDoc.appendAndCloseElement("description_url", getDescriptionUrl());
		xmlDoc.appendAndCloseElement("is_repeating", isAllowRepeatingValues());
		xmlDoc.appendAndCloseElement("display_type", getDataDisplayTypeEnumString(getDataDisplayType()));
		xmlDoc.appendAndCloseElement("is_df_searchable", isDataFieldSearchable());
		xmlDoc.appendAndCloseElement("delimiter_type", getDelimiterTypeEnumString(getDelimiterType()));
		xmlDoc.appendAndCloseElement("is_data_display", isDisplayedInData());
		xmlDoc.appendAndCloseElement("display_in_related", isDisplayInRelatedEntities());
		// Field type 2 is written as integer; every other value is written as string.
		xmlDoc.appendAndCloseElement("field_type", getFieldType() == IFieldProfile.TYPE_INTEGER
		                              ? "TYPE_INTEGER" : "TYPE_STRING");
		xmlDoc.appendAndCloseElement("is_fuzzy", isFuzzyDate());
		xmlDoc.appendAndCloseElement("hierarchy_name", getHierarchy());
		xmlDoc.appendAndCloseElement("hierarchy_type", getHierarchyModeEnumString(getHierarchyMode()));

		// The range element is written only when a range exists; updateProperties never reads it
		// back, so import leaves the range unset.
		if(getIntegerRange() != null)
		{
			xmlDoc.appendAndCloseElement(
			        "integer_range",
			        new String[] {"min_value", "max_value"},
			        new String[] {"" + getIntegerRange().getMinValue(), "" + getIntegerRange().getMaxValue()}
			);
		}

		xmlDoc.appendAndCloseElement("is_kw_searchable", isKeywordSearchable());
		xmlDoc.appendAndCloseElement("max_value_length", getMaxValueLength());
		xmlDoc.appendAndCloseElement("min_approval_level", getMinApprovalToAddValue());
		xmlDoc.appendAndCloseElement("is_pickable", isPickable());
		xmlDoc.appendAndCloseElement("is_required", isRequired());
		xmlDoc.appendAndCloseElement("is_read_only", isReadOnly());
		xmlDoc.appendAndCloseElement("restriction_level", getRestrictionLevel());
		xmlDoc.appendAndCloseElement("select_list_type", getSelectListBehaviorEnumString(getSelectListBehavior()));
		xmlDoc.appendAndCloseElement("sort_option", isSortOption());
		xmlDoc.appendAndCloseElement("thumbnail_option", isThumbnailOption());
		xmlDoc.appendAndCloseElement("is_use_unique", isUseUniqueValues());
		xmlDoc.appendAndCloseElement("is_value_list", isValueListAllowed());

		// process field mappings
		int[] mappedStandards = getStandardsWithMappings();

		// One field_mappings element is written per standard that has mappings, each holding name
		// pairs for every mapped field.
		for (int i = 0; i < mappedStandards.length; i++)
		{
			List fieldNames = getFieldMappings(mappedStandards[i]);
			xmlDoc.appendElement("field_mappings");

			for (Iterator fieldNameIterator = fieldNames.iterator();fieldNameIterator.hasNext();)
			{
				// The standard name is always written as CDWA whatever the standard number is;
				// import maps every name to standard 0.
				xmlDoc.appendAndCloseElement("standard_name", "CDWA");
				xmlDoc.appendAndCloseElement("field_name", fieldNameIterator.next().toString());
			}

			xmlDoc.closeElement("field_mappings");
		}

		xmlDoc.closeElement("field");

		return xmlDoc;
	}

	/**
	  Gets the enum string for the given display type. Unknown values give
	  NONEXPANDABLE_SHORT_STRING.
	*/
	protected static String getDataDisplayTypeEnumString(int displayType)
	{
		switch(displayType)
		{
			case IFieldProfile.LONG_STRING :
				return "LONG_STRING";
			case IFieldProfile.NONEXPANDABLE_SHORT_STRING :
				return "NONEXPANDABLE_SHORT_STRING";
			case IFieldProfile.EXPANDABLE_SHORT_STRING :
				return "EXPANDABLE_SHORT_STRING";
		}
		// Display types outside 0 to 2 fall back to the non-expandable short string, matching the
		// reverse lookup's default of 2.
		return "NONEXPANDABLE_SHORT_STRING";
	}

	/**
	  Gets the display type value for the given enum string. Unknown strings
	  give the non-expandable short string type.
	*/
	protected static int getDataDisplayTypeEnum(String dataTypeEnum)
	{
		// A null string throws NullPointerException here, so the display_type key must be present.
		if(dataTypeEnum.equals("NONEXPANDABLE_SHORT_STRING"))
			return IFieldProfile.NONEXPANDABLE_SHORT_STRING;
		else if(dataTypeEnum.equals("LONG_STRING"))
			return IFieldProfile.LONG_STRING;
		else if(dataTypeEnum.equals("EXPANDABLE_SHORT_STRING"))
			return IFieldProfile.EXPANDABLE_SHORT_STRING;
		else
			return IFieldProfile.NONEXPANDABLE_SHORT_STRING;
	}

	/**
	  Gets the enum string for the given delimiter type. Unknown values give
	  DELIMITER_TYPE_COMMA.
	*/
	protected static String getDelimiterTypeEnumString (int delimiterType)
	{
		switch(delimiterType)
		{
			case IFieldProfile.DELIMITER_TYPE_MULTI_FIELD_NAME :
				return "DELIMITER_TYPE_MULTI_FIELD_NAME";
			case IFieldProfile.DELIMITER_TYPE_SINGLE_FIELD_NAME :
				return "DELIMITER_TYPE_SINGLE_FIELD_NAME";
			case IFieldProfile.DELIMITER_TYPE_COMMA :
				return "DELIMITER_TYPE_COMMA";
			case IFieldProfile.DELIMITER_TYPE_SEMI_COLON :
				return "DELIMITER_TYPE_SEMI_COLON";
		}
		return "DELIMITER_TYPE_COMMA";
	}

	/**
	  Gets the delimiter type value for the given enum string. Unknown strings
	  give the comma delimiter.
	*/
	protected static int getDelimiterTypeEnum (String delimiterType)
	{
		// Unknown or missing-case strings fall back to 3, the comma, matching the string lookup's
		// default.
		if(delimiterType.equals("DELIMITER_TYPE_SEMI_COLON"))
			return IFieldProfile.DELIMITER_TYPE_SEMI_COLON;
		else if(delimiterType.equals("DELIMITER_TYPE_COMMA"))
			return IFieldProfile.DELIMITER_TYPE_COMMA;
		else if(delimiterType.equals("DELIMITER_TYPE_MULTI_FIELD_NAME"))
			return IFieldProfile.DELIMITER_TYPE_MULTI_FIELD_NAME;
		else if(delimiterType.equals("DELIMITER_TYPE_SINGLE_FIELD_NAME"))
			return IFieldProfile.DELIMITER_TYPE_SINGLE_FIELD_NAME;
		else
			return IFieldProfile.DELIMITER_TYPE_COMMA;
	}

	/**
	  Gets the enum string for the given hierarchy mode. Unknown values give
	  HIERARCHY_MODE_NONE.
	*/
	protected static String getHierarchyModeEnumString(int mode)
	{
		switch(mode)
		{
			case IFieldProfile.HIERARCHY_MODE_INCLUDE_CHILDREN :
				return "HIERARCHY_MODE_INCLUDE_CHILDREN";
			case IFieldProfile.HIERARCHY_MODE_CURRENT_ONLY :
				return "HIERARCHY_MODE_CURRENT_ONLY";
			case IFieldProfile.HIERARCHY_MODE_INSCRIBE_ONLY :
				return "HIERARCHY_MODE_INSCRIBE_ONLY";
			case IFieldProfile.HIERARCHY_MODE_NONE :
				return "HIERARCHY_MODE_NONE";
		}
		return "HIERARCHY_MODE_NONE";
	}

	/**
	  Gets the hierarchy mode value for the given enum string. Unknown strings
	  give no hierarchy mode.
	*/
	protected static int getHierarchyModeEnum(String mode)
	{
		if(mode.equals("HIERARCHY_MODE_INSCRIBE_ONLY"))
			return IFieldProfile.HIERARCHY_MODE_INSCRIBE_ONLY;
		else if(mode.equals("HIERARCHY_MODE_CURRENT_ONLY"))
			return IFieldProfile.HIERARCHY_MODE_CURRENT_ONLY;
		else if(mode.equals("HIERARCHY_MODE_INCLUDE_CHILDREN"))
			return IFieldProfile.HIERARCHY_MODE_INCLUDE_CHILDREN;
		else if(mode.equals("HIERARCHY_MODE_NONE"))
			return IFieldProfile.HIERARCHY_MODE_NONE;
		else
			return IFieldProfile.HIERARCHY_MODE_NONE;
	}

	/**
	  Gets the enum string for the given select list behavior. Unknown values
	  give NO_LIST_ALL.
	*/
	protected static String getSelectListBehaviorEnumString(int behavior)
	{
		switch(behavior)
		{
			case IFieldProfile.LIST_ALL_AUTO :
				return "LIST_ALL_AUTO";
			case IFieldProfile.LIST_ALL :
				return "LIST_ALL";
			case IFieldProfile.NO_LIST_ALL :
				return "NO_LIST_ALL";
		}
		return "NO_LIST_ALL";
	}

	/**
	  Gets the select list behavior value for the given enum string. Unknown
	  strings give no list.
	*/
	protected int getSelectListBehaviorEnum(String behaviorEnum)
	{
		if(behaviorEnum.equals("LIST_ALL"))
			return IFieldProfile.LIST_ALL;
		else if(behaviorEnum.equals("LIST_ALL_AUTO"))
			return IFieldProfile.LIST_ALL_AUTO;
		else if(behaviorEnum.equals("NO_LIST_ALL"))
			return IFieldProfile.NO_LIST_ALL;
		else
			return IFieldProfile.NO_LIST_ALL;
	}

	/*
	  Helper methods
	*/

	/**
	  Updates the fieled's properties based on the contents of the given HashMap.
	  The property keys must be known in order for them to get set.
	*/
	protected void updateProperties(HashMap props, Map fieldsByName)
	{
		setDescriptionUrl((String)props.get("description_url"));

		setHierarchy((String)props.get("hierarchy_name"));

		// Integer.parseInt throws NumberFormatException if any of these keys is missing or not a
		// number, leaving the field partly updated.
		setDisplayOrder(Integer.parseInt((String)props.get("display_order")));
		setRestrictionLevel(Integer.parseInt((String)props.get("restriction_level")));
		setMaxValueLength(Integer.parseInt((String)props.get("max_value_length")));
		setMinApprovalToAddValue(Integer.parseInt(
		        (String)props.get("min_approval_level")));

		setDataDisplayType(getDataDisplayTypeEnum((String)props.get("display_type")));
		setDelimiterType(getDelimiterTypeEnum((String)props.get("delimiter_type")));

		setHierarchyMode(getHierarchyModeEnum((String)props.get("hierarchy_type")));

		setSelectListBehavior(getSelectListBehaviorEnum(
		        (String)props.get("select_list_type")));

		// Only TYPE_STRING gives 1; anything else gives 2, which toXML writes as TYPE_INTEGER, so
		// the pair round-trips.
		setFieldType((props.get("field_type").equals("TYPE_STRING"))
		              ? 1 : 2);

		// The Boolean(String) constructor gives true only for "true" ignoring case; a missing key
		// gives false.
		setAllowRepeatingValues(new Boolean((String)props.get("is_repeating")));
		setDataFieldSearchable(new Boolean((String)props.get("is_df_searchable")));
		setDisplayedInData(new Boolean((String)props.get("is_data_display")));
		setDisplayInRelatedEntities(new Boolean((String)props.get("display_in_related")));
		setFuzzyDate(new Boolean((String)props.get("is_fuzzy")));

		setKeywordSearchable(new Boolean((String)props.get("is_kw_searchable")));
		setPickable(new Boolean((String)props.get("is_pickable")));
		setRequired(new Boolean((String)props.get("is_required")));
		setReadOnly(new Boolean((String)props.get("is_read_only")));
		setSortOption(new Boolean((String)props.get("sort_option")));
		setThumbnailOption(new Boolean((String)props.get("thumbnail_option")));
		setUseUniqueValues(new Boolean((String)props.get("is_use_unique")));
		setValueListAllowed(new Boolean((String)props.get("is_value_list")));

		// process field mappings list
		if (props.get("field_name") != null)
		{
			List fieldNames = (List)props.get("field_name");

			for (Iterator iterator = fieldNames.iterator();iterator.hasNext();)
			{
				String fieldName = iterator.next().toString();

				// Mapping names are resolved against fields already read; an unknown name is
				// recorded as a mapping error instead of aborting the import.
				Object field = fieldsByName.get(fieldName);

				if(field == null)
				{
					FieldMappingError.addMappingError(getDisplayName(), fieldName);
				}
				else
				{
					// Every imported mapping goes under standard 0.
					addFieldMapping(0, field);
				}
			}
		}
	}
}
