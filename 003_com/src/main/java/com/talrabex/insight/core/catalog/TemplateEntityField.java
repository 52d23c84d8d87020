package com.talrabex.insight.core.catalog;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IFieldProfile;
import com.talrabex.insight.core.catalog.iface.ImportExportConsts;
import com.talrabex.insight.core.catalog.utils.FieldMappingError;
import com.talrabex.insight.core.util.XMLWriter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class represents an external format field.  An external format field contains the name,
 * and the display name of a catalog entity field.  In terms of the XML import/export files,
 * this is equivalent to a "field" element.
 */
public class TemplateEntityField extends BaseEntityField implements Serializable, ImportExportConsts
{
  /**
   * Create a TemplateEntityField from a <code>HashMap</code>.  The field profile
   * will be set to a "short text" field.  Field mappings which cannot be found in
   * the fields map are recorded as mapping errors.
   *
   * @param  template the template to contain the new field
   * @param  props the <code>HashMap</code> containing the field properties.
   * @param cdwaFieldsMap the fieldsmap of the target system
   * @return See Method Description
   */
  static IEntityField createInstance(CatalogTemplate template, HashMap props, Map cdwaFieldsMap)
  {
    // The field starts with the short text profile and an id of -1; every other property is then
    // read from props by updateProperties.
    TemplateEntityField field = createTemplateEntityField(
        template,
        SHORT_TEXT,
        -1,
        (String) props.get("name"),
        (String) props.get("display_name")
    );

    // Mapping names are looked up in cdwaFieldsMap, and names not found there are recorded through
    // FieldMappingError, so an unknown mapping does not stop the field from loading.
    if (field == null)
      return null;

    field.updateProperties(props, cdwaFieldsMap);

    return field;
  }

  /**
   * Set when this field was created using the nameFromDisplayName mode
   */
  private boolean nameFromDisplayName = false;

  /**
   * Constructs a new <code>TemplateEntityField</code>.  This is private so that fields are
   * only created through the factory methods, which make sure that field names are unique.
   *
   * @param template the template that this is being added to.
   * @param profile the field profile
   * @param id the field identifier
   * @param name the field's name, used as the tag in the import or export file
   * @param displayName the name which is displayed to the user.
   */
  private TemplateEntityField(CatalogTemplate template, IFieldProfile profile, int id, String name, String displayName)
  {
    super(
        template, //parentTemplate
        id, //fieldID
        profile, //fieldTypeID
        name, //fieldName
        displayName //fieldDisplayName
    );
  }

  /**
   * Create a new Field in the template.
   * The entity field must have a name and display name, or it will not be created
   *
   * @param template the template that is to contain the new field.
   * @param profile the field profile for the new entity
   * @param name the internal name (used in XML representation) for this entity.
   * @param displayName the name presented to users, and to external systems
   * @return the new entity field created, or null if one of required fields is not provided
   * null or empty string, or if the field already exists in the template
   */
  public static TemplateEntityField createTemplateEntityField(CatalogTemplate template, IFieldProfile profile, String name,
      String displayName)
  {
    return createTemplateEntityField(template, profile, -1, name, displayName);
  }

  /**
   * Create a new TemplateEntityField to contain information about
   * an XML import/export file. This is a call to the private constructor
   * TemplateEntityField() which takes the same parameters.
   *
   * @param template the template to contain the new field
   * @param profile the field profile for the new field
   * @param id the field identifier
   * @param name  the fields name, used as the tag in the import or export XML.
   * @param displayName  the name which is displayed to the user.
   * @return A new TemplateEntityField, or null if the template is null, the name or display name
   * is null or empty, or the field already exists in the template.
   */
  public static TemplateEntityField createTemplateEntityField(CatalogTemplate template, IFieldProfile profile, int id,
      String name, String displayName)
  {
    TemplateEntityField rc = null;

    // Each of these checks returns before any field is constructed, so a rejected request never
    // adds anything to the template.
    if (template == null)
      return null;

    if (name == null || name.equals(""))
      return null;

    if (displayName == null || displayName.equals(""))
      return null;

    rc = new TemplateEntityField(template, profile, id, name, displayName);

    if(rc != null)
    {
      // The contains check and the add must run together under the template structure lock.
      // Otherwise two threads could both find the field absent and both add it.
      synchronized(rc.getTemplateStructureLock())
      {
        // A field equal to one already in the template's field collection gives null, and the new
        // instance is dropped without being registered.
        if(rc.getTemplateFields().contains(rc))
          return null;
        else
          rc.getTemplateFields().add(rc);
      }//synch
    }

    return rc;
  }

  /**
   * Takes the same arguments as createTemplateEntityField but never rejects a duplicate. When an
   * equal field is already registered, that field stays in the collection and the new,
   * unregistered instance is still returned.
   */
  public static TemplateEntityField getTemplateEntityField(CatalogTemplate template, IFieldProfile profile, int id,
      String name, String displayName)
  {
    TemplateEntityField rc = null;

    if (template == null)
      return null;

    if (name == null || name.equals(""))
      return null;

    if (displayName == null || displayName.equals(""))
      return null;

    rc = new TemplateEntityField(template, profile, id, name, displayName);

    if(rc != null)
    {
      // The same lock as in createTemplateEntityField, so the check and the add cannot interleave
      // with another creation.
      synchronized(rc.getTemplateStructureLock())
      {
        if(!rc.getTemplateFields().contains(rc))
          rc.getTemplateFields().add(rc);
      }//synch
    }

    return rc;
  }

  /**
   * Create a new Field in the template, will use the name as a name and the display name value.
   * If the display name is changed, the change will be propogated to the name so as to make sure
   * that it is always a unique value.  No spaces or non-alpha-numeric characters will be allowed in the name.
   *
   * @param template the template that is to contain the new field.
   * @param profile the field profile for the new entity.
   * @param displayName the name presented to users, and to external systems; also used as the internal name.
   * @return the new entity field created, or null if one of required fields is not provided
   * null or empty string, or if the field already exists in the template
   */
  public static TemplateEntityField createTemplateEntityfield(CatalogTemplate template, IFieldProfile profile,
      String displayName)
  {
    // The internal name is derived from the display name. A null or empty result makes the
    // creation below return null.
    String name = calculateNameFromDisplayName(displayName);

    TemplateEntityField rc = createTemplateEntityField(template, profile, -1, name, displayName);

    if (rc != null)
    {
      // The flag is set only once the field is registered. From then on setDisplayName keeps the
      // name in step with the display name.
      rc.nameFromDisplayName = true;
      return rc;
    }
    return null;
  }

  /**
   * Set the display name for this field.
   * <p>
   * Overrides the default behavior so that if
   * in nameFromDisplayName mode, it changes the name to reflect the display name
   *
   * @see BaseTemplateElement#setDisplayName(String)
   *
   * @return true if they can use this name
   */
  public boolean setDisplayName(String displayName)
  {
    if(nameFromDisplayName)
    {
      // Uniqueness is checked against the derived name, not the display name. A clash is rejected
      // before anything is changed, so the field keeps both its old name and its old display name.
      String newName = calculateNameFromDisplayName(displayName);

      // can they use this name?
      if (template.getEntityFieldByName(newName) != null)
        return false;
      // If the base class refuses the display name, the name and the template collections are left
      // untouched.
      if (super.setDisplayName(displayName) == false)
        return false;

      // remove this from the old datastructures, and then re-insert it
      template.getTemplateFields().remove(this);
      // The field is removed while it still has its old name and is re-added after the rename.
      // This way any collection that hashes or orders by name finds the entry on removal and files
      // it under the new key on insertion.
      template.getLinkedFields().remove(this);

      // Changing the name without the remove and re-add above would leave the template collections
      // holding the field under its old name.
      name = newName;

      // insert this in the new datastructures
      template.getTemplateFields().add(this);
      template.getLinkedFields().add(this);

      return true;
    }
    else
      return super.setDisplayName(displayName);
  }


  /**
   * Create an exact replica of this entity push it into the specified entity
   * An exact replica is "exact" in all aspects except the status values, which
   * are not duplicated.
   * <p>
   * This calls the overloaded version which takes a TemplateEntityType which
   * is used as the containing type.
   *
   * @param template the Template to copy this entity field into
   * @param addToTemplate if true, the copy keeps this field's name; otherwise its name is
   * calculated from the display name.
   * @return the element created, or null if it could not be created
   */
  public BaseTemplateElement copyInto(BaseTemplate template, boolean addToTemplate)
  {
    // A null parent type puts the copy in the catalog's own list of fields rather than under a
    // type.
    return copyInto(template, null, addToTemplate);

  }//copyInto(BaseTemplate, boolean)

//-----------------------------------------------------------------------

  /**
   * Create an exact replica of this entity push it into the specified type
   * An exact replica is "exact" in all aspects except the status values, which
   * are not duplicated.
   * <p>
   * Unless the name is kept, the newly created field's name will be calculated from the display name
   *
   * @param parentTemplate the Parent Catalog Template to copy this entity field into
   * @param parentEntityType the type to copy the entity field into.
   * If this param is null, this field will be created in the catalog's list ov fields.
   * If a valid type is specified it will be created as a field of that type
   * @param addToTemplate if true, the copy keeps this field's name
   *
   * @return the field created, or null if it could not be created
   */
  public BaseTemplateElement copyInto(BaseTemplate parentTemplate, TemplateEntityType parentEntityType, boolean addToTemplate)
  {
    // Any template that is not a CatalogTemplate fails here with a ClassCastException.
    CatalogTemplate template = (CatalogTemplate) parentTemplate;

    // we need to clone this field
    TemplateEntityField newField =
            addToTemplate ? createTemplateEntityField(template, getFieldProfile(), getName(), getDisplayName())
            : createTemplateEntityfield(template, getFieldProfile(), getDisplayName());

    //check for a problem cloning the field
    if(newField == null)
      return null;

    // The copy is already registered in the template at this point. A non-zero result from
    // setParentEntityType only makes this method return null.
    if(parentEntityType != null)
    {
      if(newField.setParentEntityType(parentEntityType) != 0)
        return null;
    }

    // Every configurable property is copied one by one. Status values are not copied, which is
    // what the method comment means by "exact in all aspects except the status values".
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
    //after we have set all the other props, we set the mappings for the field.
    newField.mappingFieldsMap = new HashMap(mappingFieldsMap);

    // The mapping map is a new HashMap over the same entries, so adding or removing a mapping on
    // the copy does not change this field's map.
    return newField;
  }//copyInto(BaseTemplate, TemplateEntityType, boolean)

//-----------------------------------------------------------------------

  /**
   * Creates an XML representation of the field for use in export (import export condense) files
   *
   * @param xml    an existing XMLWriter to which you want to append this field
   * @return the XMLWriter with the field appended
   */
  public XMLWriter toXML(XMLWriter xml, String id)
   throws java.io.IOException
  {
    // The field element is opened here with its id attribute. Each child below closes itself, and
    // the field element itself is closed at the end of this method.
    xml.appendElement("field", new String[]{"id"}, new String[]{id}, null, false);

    xml.appendAndCloseElement("name", getName());
    xml.appendAndCloseElement("display_name", getDisplayName());
    xml.appendAndCloseElement("display_order", getDisplayOrder());
    xml.appendAndCloseElement("description_url", getDescriptionUrl());
    xml.appendAndCloseElement("is_repeating", isAllowRepeatingValues());
    xml.appendAndCloseElement("display_type", getDataDisplayTypeEnumString(getDataDisplayType()));
    xml.appendAndCloseElement("is_df_searchable", isDataFieldSearchable());
    xml.appendAndCloseElement("delimiter_type", getDelimiterTypeEnumString(getDelimiterType()));
    xml.appendAndCloseElement("is_data_display", isDisplayedInData());
    xml.appendAndCloseElement("display_in_related", isDisplayInRelatedEntities());
    // Only field type 2 is written as TYPE_INTEGER. On import, TYPE_STRING reads back as 1 and
    // anything else as 2, so a type other than 1 or 2 is written as TYPE_STRING and comes back as
    // 1.
    xml.appendAndCloseElement("field_type", (getFieldType() == 2) ? "TYPE_INTEGER" : "TYPE_STRING");
    xml.appendAndCloseElement("is_fuzzy", isFuzzyDate());
    xml.appendAndCloseElement("hierarchy_name", getHierarchy());
    xml.appendAndCloseElement("hierarchy_type", getHierarchyModeEnumString(getHierarchyMode()));
    // The integer_range element is left out entirely when no range is set. Its bounds are written
    // as attributes rather than as child elements.
    if (getIntegerRange() != null)
      xml.appendAndCloseElement("integer_range",
                                new String[]{"min_value", "max_value"},
                                new String[]{""+getIntegerRange().getMinValue(), ""+getIntegerRange().getMaxValue()});
    xml.appendAndCloseElement("is_kw_searchable", isKeywordSearchable());
    xml.appendAndCloseElement("max_value_length", getMaxValueLength());
    xml.appendAndCloseElement("min_approval_level", getMinApprovalToAddValue());
    xml.appendAndCloseElement("is_pickable", isPickable());
    xml.appendAndCloseElement("is_required", isRequired());
    xml.appendAndCloseElement("is_read_only", isReadOnly());
    xml.appendAndCloseElement("restriction_level", getRestrictionLevel());
    xml.appendAndCloseElement("select_list_type", getSelectListBehaviorEnumString(getSelectListBehavior()));
    xml.appendAndCloseElement("sort_option", isSortOption());
    xml.appendAndCloseElement("thumbnail_option", isThumbnailOption());
    xml.appendAndCloseElement("is_use_unique", isUseUniqueValues());
    xml.appendAndCloseElement("is_value_list", isValueListAllowed());

    // One field_mappings element is written for each standard that has mappings. Each mapped field
    // contributes a standard_name and field_name pair.
    int standardMappings[] = getStandardsWithMappings();
    for(int i = 0; i < standardMappings.length; i++)
    {
      List fieldMappings = getFieldMappings(standardMappings[i]);
      xml.appendElement("field_mappings");
      for (Iterator it = fieldMappings.iterator(); it.hasNext(); )
      {
        // The standard name is written as CDWA whatever the standard id is. On import, all
        // mappings are added under standard 0.
        xml.appendAndCloseElement("standard_name", "CDWA");
        xml.appendAndCloseElement("field_name", it.next().toString());
      }

      xml.closeElement("field_mappings");
    }

    xml.closeElement("field");

    return xml;
  }//toXML(XMLWriter, String)

//-----------------------------------------------------------------------

  protected static String getDataDisplayTypeEnumString(int data_display_Type)
  {
    // Unknown codes are written as NONEXPANDABLE_SHORT_STRING, the same tag as code 2. An
    // out-of-range value therefore reads back as 2.
    String tag = "";
    switch(data_display_Type)
    {
      case 0:
        tag = "EXPANDABLE_SHORT_STRING";
        break;
      case 1:
        tag =  "LONG_STRING";
        break;
      case 2:
        tag = "NONEXPANDABLE_SHORT_STRING";
        break;
      default:
        tag =  "NONEXPANDABLE_SHORT_STRING";
    }
    return tag;
  }

  protected static int getDataDisplayTypeEnum(String data_display_Type)
  {
    // Unknown tags read as 2, matching the fallback on export. A null tag throws
    // NullPointerException.
    if(data_display_Type.equals("NONEXPANDABLE_SHORT_STRING"))
      return IFieldProfile.NONEXPANDABLE_SHORT_STRING;
    if(data_display_Type.equals("LONG_STRING"))
      return IFieldProfile.LONG_STRING;
    if(data_display_Type.equals("EXPANDABLE_SHORT_STRING"))
      return IFieldProfile.EXPANDABLE_SHORT_STRING;

    return IFieldProfile.NONEXPANDABLE_SHORT_STRING;
  }

//-----------------------------------------------------------------------

  protected static String getDelimiterTypeEnumString(int delim_Type)
  {
    // Unknown codes, including 0, are written as DELIMITER_TYPE_COMMA. For example, 0 is exported
    // as comma and imported back as 3.
    String tag = "DELIMITER_TYPE_COMMA";
    switch(delim_Type)
    {
      case 1:
        tag = "DELIMITER_TYPE_MULTI_FIELD_NAME";
        break;
      case 2:
        tag = "DELIMITER_TYPE_SINGLE_FIELD_NAME";
        break;
      case 3:
        tag = "DELIMITER_TYPE_COMMA";
        break;
      case 4:
        tag = "DELIMITER_TYPE_SEMI_COLON";
        break;
      default:
        tag = "DELIMITER_TYPE_COMMA";
    }
    return tag;
  }

  protected static int getDelimiterTypeEnum(String delim_Type)
  {
    // Unknown tags read as 3 (comma), matching the export fallback. A null tag throws
    // NullPointerException.
    if(delim_Type.equals("DELIMITER_TYPE_SEMI_COLON"))
      return IFieldProfile.DELIMITER_TYPE_SEMI_COLON;
    if(delim_Type.equals("DELIMITER_TYPE_COMMA"))
      return IFieldProfile.DELIMITER_TYPE_COMMA;
    if(delim_Type.equals("DELIMITER_TYPE_MULTI_FIELD_NAME"))
      return IFieldProfile.DELIMITER_TYPE_MULTI_FIELD_NAME;
    if(delim_Type.equals("DELIMITER_TYPE_SINGLE_FIELD_NAME"))
      return IFieldProfile.DELIMITER_TYPE_SINGLE_FIELD_NAME;

    return IFieldProfile.DELIMITER_TYPE_COMMA;
  }

//-----------------------------------------------------------------------

  protected static String getHierarchyModeEnumString(int hierarchy_Mode)
  {
    // Unknown modes are written as HIERARCHY_MODE_NONE and therefore read back as 0.
    String tag = "";
    switch(hierarchy_Mode)
    {
      case 0:
        tag = "HIERARCHY_MODE_NONE";
        break;
      case 1:
        tag = "HIERARCHY_MODE_CURRENT_ONLY";
        break;
      case 2:
        tag = "HIERARCHY_MODE_INCLUDE_CHILDREN";
        break;
      case 3:
        tag = "HIERARCHY_MODE_INSCRIBE_ONLY";
        break;
      default:
        tag = "HIERARCHY_MODE_NONE";
    }
    return tag;
  }

  protected static int getHierarchyModeEnum(String hierarchy_Mode)
  {
    // Unknown tags read as 0 (none). A null tag throws NullPointerException.
    if(hierarchy_Mode.equals("HIERARCHY_MODE_INSCRIBE_ONLY"))
      return IFieldProfile.HIERARCHY_MODE_INSCRIBE_ONLY;
    if(hierarchy_Mode.equals("HIERARCHY_MODE_CURRENT_ONLY"))
      return IFieldProfile.HIERARCHY_MODE_CURRENT_ONLY;
    if(hierarchy_Mode.equals("HIERARCHY_MODE_INCLUDE_CHILDREN"))
      return IFieldProfile.HIERARCHY_MODE_INCLUDE_CHILDREN;
    if(hierarchy_Mode.equals("HIERARCHY_MODE_NONE"))
      return IFieldProfile.HIERARCHY_MODE_NONE;

    return IFieldProfile.HIERARCHY_MODE_NONE;
  }

//-----------------------------------------------------------------------

  protected static String getSelectListBehaviorEnumString(int select_list_beh)
  {
    // Unknown behaviours are written as NO_LIST_ALL and therefore read back as 0.
    String tag = "";
    switch(select_list_beh)
    {
      case 0:
        tag = "NO_LIST_ALL";
        break;
      case 1:
        tag = "LIST_ALL";
        break;
      case 2:
        tag = "LIST_ALL_AUTO";
        break;
      default:
        tag = "NO_LIST_ALL";
    }
    return tag;
  }

  protected int getSelectListBehaviorEnum(String select_list_beh)
  {
    // Unknown tags read as 0. A null tag throws NullPointerException.
    if(select_list_beh.equals("LIST_ALL"))
      return IFieldProfile.LIST_ALL;
    if(select_list_beh.equals("LIST_ALL_AUTO"))
      return IFieldProfile.LIST_ALL_AUTO;
    if(select_list_beh.equals("NO_LIST_ALL"))
      return IFieldProfile.NO_LIST_ALL;

    return IFieldProfile.NO_LIST_ALL;
  }

//-----------------------------------------------------------------------

  /**
   * Set the properties for the current field.
   * Field mappings that cannot be found are recorded as mapping errors.
   * TODO: Add the cdwa standard's name isntead of an id.
   *
   * @param props the properties to set in the entityfield
   * @param cdwaFieldsMap map for looking up the cdwa fields mapped in xml.
   */
  protected void updateProperties(HashMap props, Map cdwaFieldsMap)
  {
    // Text properties are taken as they are, so a missing key leaves the property null.
    setDescriptionUrl((String) props.get("description_url"));
    setHierarchy((String) props.get("hierarchy_name"));
    // Integer.parseInt throws NumberFormatException when a numeric property is missing or not a
    // number, and updateProperties stops at that point.
    setDisplayOrder(Integer.parseInt((String)props.get("display_order")));
    setRestrictionLevel(Integer.parseInt((String)props.get("restriction_level")));
    setMaxValueLength(Integer.parseInt((String)props.get("max_value_length")));
    setMinApprovalToAddValue(Integer.parseInt((String)props.get("min_approval_level")));
    // The enum lookups throw NullPointerException when the matching key is absent from props.
    setDataDisplayType(getDataDisplayTypeEnum((String)props.get("display_type")));
    setDelimiterType(getDelimiterTypeEnum((String)props.get("delimiter_type")));
    setHierarchyMode(getHierarchyModeEnum((String)props.get("hierarchy_type")));
    setSelectListBehavior(getSelectListBehaviorEnum((String)props.get("select_list_type")));
    // Exactly TYPE_STRING gives 1 and any other string gives 2. A missing field_type key throws
    // NullPointerException.
    setFieldType(props.get("field_type").equals("TYPE_STRING") ? 1 : 2);
    // new Boolean(String) is true only for "true" in any letter case. A missing key or any other
    // text gives false.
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

    // field mappings, add object(fields) from catalog names
    if(props.get("field_name") != null)
    {
      // The field_name entry is expected to be a List. Each element's toString() is used as the
      // lookup key in cdwaFieldsMap.
      List field_nameList = (List)props.get("field_name");
      String key;
      Object obj;
      for (Iterator it = field_nameList.iterator(); it.hasNext(); )
      {
        key = it.next().toString();
        obj = cdwaFieldsMap.get(key);
        if(obj == null)
        {
          // An unknown mapping is recorded against this field's display name and then skipped, and
          // the rest of the list is still processed.
          FieldMappingError.addMappingError(getDisplayName(), key);
        }
        else
          addFieldMapping(0, obj);
      }
    }
  }//updateProperties(HashMap, Map)

//-----------------------------------------------------------------------

}//class TemplateEntityField
