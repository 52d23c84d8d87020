package com.talrabex.insight.core.catalog;

import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.core.catalog.iface.ImportExportConsts;
import com.talrabex.insight.core.util.XMLWriter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class represents an external format type.  An external format type contains the name,
 * and the display name of a catalog entity type.  In terms of the XML import/export files,
 * this is equivalent to an "entity" element.
 */
public class TemplateEntityType extends BaseEntityType implements Serializable, ImportExportConsts
{
  /**
   * Create a TemplateEntityType from a <code>HashMap</code>.  All values will be set.
   *
   * @param  template the template to contain the new type
   * @param  props the <code>HashMap</code> containing the type properties.
   * @return See Method Description
   */
  static IEntityType createInstance(
      CatalogTemplate template,
      HashMap props
  )
  {

    // The created type gets id -1, and its remaining properties are read from props by
    // updateProperties.
    TemplateEntityType entity = createTemplateEntityType(
        template,
        -1,
        (String) props.get("name"),
        (String) props.get("display_name")
    );

    // A duplicate name or an empty name makes createTemplateEntityType return null, and no type
    // is created.
    if (entity == null)
      return null;

    entity.updateProperties(props);

    return entity;
  }

  /**
   * Set when this type was created using the nameFromDisplayName mode
   */
  private boolean nameFromDisplayName = false;

  private TemplateEntityType(
      CatalogTemplate template,
      int typeID,
      String name,
      String displayName)
  {
    // Name uniqueness is not enforced here. It is enforced by the factory methods that register
    // the instance.
    super(
        template,
        typeID,
        name,
        displayName);
  }

  /**
   * Create a new type for this template; the entity type must have
   * a name and display name, or it will not be created.
   * <p>
   * If a type with the same name exists in the template,
   * or either the name or display name is null or empty,
   * the instance will not be added to the template
   *
   * @param template template which the entity type will belong to
   * @param name internal name of the entity type
   * @param displayName the display name
   */
  public static TemplateEntityType createTemplateEntityType(
      CatalogTemplate template,
      String name,
      String displayName)
  {
    // -1 is the id used for types that have no id yet.
    return createTemplateEntityType(template, -1, name, displayName);
  }

  /**
   * Create a new type whose name will come from the display name.
   * <p>
   * If the display name is changed, the change will be propagated to the name to make sure
   * that it is always unique.  No spaces or non alpha-numeric characters will be allowed in the name
   * <p>
   * If a type with the same name exists in the template,
   * or either the name or display name is null or empty,
   * the instance will not be added to the template
   *
   * @param template the template that this type will belong to
   * @param displayName the display name, uses the display name as the names
   */
  public static TemplateEntityType createTemplateEntityType(CatalogTemplate template, String displayName)
  {
    // The name is derived from the display name. A null or empty result makes the creation below
    // return null.
    String name = calculateNameFromDisplayName(displayName);

    TemplateEntityType rc = createTemplateEntityType(template, -1, name, displayName);

    if (rc != null)
    {
      // Marks the type so that later display name changes also rename it.
      rc.nameFromDisplayName = true;
      return rc;
    }

    return null;
  }



  public static TemplateEntityType createTemplateEntityType(
      CatalogTemplate template,
      int typeID,
      String name,
      String displayName)
  {
    TemplateEntityType rc = null;

    if (template == null)
      return null;

    if (name == null || name.equals(""))
      return null;

    if (displayName == null || displayName.equals(""))
      return null;

    rc = new TemplateEntityType(template, typeID, name, displayName);
    // The flag is cleared here; the display-name factory sets it after registration.
    rc.nameFromDisplayName = false;

    if(rc != null)
    {
      //its possible for two threads to check name constraints, then end up creating
      //the same type.  Thus they must be synchronized with each other during this
      //check-(create)
      synchronized(rc.getTemplateStructureLock())
      {
        // Equality decides whether the type counts as already present. A duplicate gives null and
        // the new instance is not registered.
        if(rc.getTemplateTypes().contains(rc))
          return null;
        else
          rc.getTemplateTypes().add(rc);
      }
    }

    return rc;
  }


  /**
   * Set the display name for this type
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
    // A display name equal to the current name once trimmed is stored without renaming the type.
    // The collections are not touched.
    if(displayName.trim().equals(name))
    {
      return super.setDisplayName(displayName);
    }
    else if(nameFromDisplayName)
    {
      String newName = calculateNameFromDisplayName(displayName);

      // A clash with an existing type name is rejected before the display name changes, so a
      // refusal leaves the type as it was.
      if(template.getEntityTypeByName(newName) != null)
        return false;
      else if(super.setDisplayName(displayName) == false)
        return false;
      else
      {
        // remove this from the old datastructures, and then re-insert it
        template.getTemplateTypes().remove(this);
        // The type is removed under its old name and re-added after the rename, so collections
        // that key on the name stay consistent.
        template.getLinkedTypes().remove(this);

        name = newName;

        // insert into the new datastructures
        template.getTemplateTypes().add(this);
        template.getLinkedTypes().add(this);

        return true;
      }//else
    }//else if
    else
      return super.setDisplayName(displayName);
  }//setDisplayName(String)

//-----------------------------------------------------------------------

  /**
   * Create an exact replica of this type push it into the specified template
   * An exact replica is "exact" in all aspects except the status values, which
   * are not duplicated.
   * <p>
   * This is just a call to the private overload which also takes a parent type.
   *
   * @param template the Template to copy this type into
   * @param addToTemplate if true, the copy keeps this type's name; otherwise its name is
   * calculated from the display name.
   * @return the element created, or null if it could not be created
   */
  public BaseTemplateElement copyInto(BaseTemplate template, boolean addToTemplate)
  {
    return copyInto(template, null, addToTemplate);
  }

//-----------------------------------------------------------------------

  /**
   * Clones this type, but pushes it into the specified type
   * as a sub type.  It clones the type, sub types and/or fields contained
   * and all child types' sub types and fields, recursively.
   * <p>
   * Unless the name is kept, the newly created type's name will be calculated from the display name
   *
   * @param parentCatalogTemplate the Parent Catalog Template to copy this type into
   * @param parentCatalogType the type to copy the sub types and fields into. If this
   * param is null, this type will be created in the catalog's list of types. If a valid type
   * is specified it will be created as a sub type of that type
   * @param addToTemplate if true, the copies keep their names
   * @return the type created, or null if it could not be created
   */
  private BaseTemplateElement copyInto
  (
    BaseTemplate parentCatalogTemplate,
    TemplateEntityType parentCatalogType,
    boolean addToTemplate
  )
  {
    try{
    Object obj;
    CatalogTemplate template = (CatalogTemplate) parentCatalogTemplate;

    // we need to clone this type
    TemplateEntityType newType = addToTemplate ? createTemplateEntityType(template, getName(), getDisplayName())
                                                : createTemplateEntityType(template, getDisplayName());
    if(newType == null) //no new type created
      return null;

    // Only a top-level copy of the primary type becomes the template's primary type. A non-zero
    // result aborts the copy, but the new type stays registered.
    if((parentCatalogType == null) && (isPrimaryType()))
    {
      if(template.setPrimaryEntityType(newType) != 0)
        return null;
    }
    else if (parentCatalogType != null)
      newType.setParentEntityType(parentCatalogType);

    // now iterate through the sub-items we are copying
    Iterator it = getElements().iterator();
    // Child types and fields are copied under newType before this type's own attributes are set.
    // Elements of any other class are skipped.
    while(it.hasNext())
    {
      obj = it.next();
      if(obj instanceof TemplateEntityType)
      {
        // The first child that fails to copy aborts the whole copy with null. Children copied
        // before it remain in the template.
        if(((TemplateEntityType) obj).copyInto(parentCatalogTemplate, newType, addToTemplate) == null)
          return null;
      }// if
      else if(obj instanceof TemplateEntityField)
      {
        if(((TemplateEntityField) obj).copyInto(parentCatalogTemplate, newType, addToTemplate) == null)
          return null;
      }// else if
    }//while

    // attribute 0: dependent, attribute 1: vocabulary
    newType.setUnvalidatedAttribute(0, new Boolean(isDependent()));
    // These attributes are copied only after all children succeed, so an aborted copy leaves
    // newType with default attributes.
    newType.setDupeCheckEnabled(isDupeCheckEnabled());
    newType.setFieldGroupType(getFieldGroupType());
    newType.setRefCheckEnabled(isRefCheckEnabled());
    newType.setRestrictionLevel(getRestrictionLevel());
    newType.setUnvalidatedAttribute(1, new Boolean(isVocabulary()));

    // we are done
    return newType;

    }//try
    catch(Exception e)
    {
      // Any exception during the copy is printed and turned into a null result. Elements created
      // before the failure stay in the template.
      e.printStackTrace();
      return null;
    }
  }//copyInto(BaseTemplate, TemplateEntityType, boolean)

//-----------------------------------------------------------------------

  /**
   * Creates an XML representation of the type for use in export (import export condense) files
   *
   * @param xml    an existing XMLWriter to which you want to append this type
   * @return the XMLWriter with the type appended
   */
  public XMLWriter toXML(XMLWriter xml, String refid)
   throws java.io.IOException
  {
    // The entity element is opened with refid as its id. Child types and fields are not written
    // inline; they appear only as references inside elements.
    xml.appendElement("entity", new String[]{"id"}, new String[]{refid}, null, false);

    xml.appendAndCloseElement("name", getName());
    xml.appendAndCloseElement("display_name", getDisplayName());
    xml.appendAndCloseElement("display_order", getDisplayOrder());
    xml.appendAndCloseElement("is_dependent", isDependent());
    xml.appendAndCloseElement("is_dupcheck_enabled", isDupeCheckEnabled());
    xml.appendAndCloseElement("is_primary", isPrimaryType());
    xml.appendAndCloseElement("field_group_type", getGroupTypeEnumString(getFieldGroupType()));
    xml.appendAndCloseElement("restriction_level", getRestrictionLevel());
    xml.appendAndCloseElement("is_vocabulary", isVocabulary());
    xml.appendAndCloseElement("is_refcheck_enabled", isRefCheckEnabled());
    // The table id and the entity id column are exported too, and updateProperties reads them
    // back.
    xml.appendAndCloseElement("table_id", getTableID());
    xml.appendAndCloseElement("entity_id_column_name", getEntityIDColumnName());

    xml.appendElement("elements");
    Iterator it = getElements().iterator();
    while (it.hasNext())
    {
      Object obj = it.next();

      String ref = "";

      if (obj instanceof IEntityField)
      {
        // A reference is "f" or "e" followed by the element's hashCode(). It resolves only if each
        // element's own id was written from the same hashCode.
        ref = "f" + obj.hashCode();
        xml.appendAndCloseElement("field", new String[]{"ref"}, new String[]{ref});
      }//if

      else
      {
        // Anything that is not an IEntityField is written as an entity reference.
        ref = "e" + obj.hashCode();
        xml.appendAndCloseElement("entity", new String[]{"ref"}, new String[]{ref});
      }
    }//while

   xml.closeElement("elements");

   xml.closeElement("entity");

   return xml;

  }//toXML(XMLWriter, String)

//-----------------------------------------------------------------------

  protected static String getGroupTypeEnumString(int group_type)
  {
    // Unknown codes, including 0, are written as GROUP_TYPE_SINGLE and therefore read back as 1.
    String tag = "";

    switch(group_type)
    {
      case 1:
        tag = "GROUP_TYPE_SINGLE";
        break;

      case 2:
        tag = "GROUP_TYPE_FIELDS";
        break;

      case 3:
        tag = "GROUP_TYPE_GROUPS";
        break;

      case 4:
        tag = "GROUP_TYPE_FIELDS_AND_GROUPS";
        break;

      default:
        tag = "GROUP_TYPE_SINGLE";
        break;
    }

    return tag;
  }

  protected static int getGroupTypeEnum(String group_type)
  {
    // Unknown tags read as 1 (single), matching the export fallback. A null tag throws
    // NullPointerException.
    if(group_type.equals("GROUP_TYPE_SINGLE"))
      return IEntityType.GROUP_TYPE_SINGLE;

    if(group_type.equals("GROUP_TYPE_FIELDS"))
      return IEntityType.GROUP_TYPE_FIELDS;

    if(group_type.equals("GROUP_TYPE_GROUPS"))
      return IEntityType.GROUP_TYPE_GROUPS;

    if(group_type.equals("GROUP_TYPE_FIELDS_AND_GROUPS"))
      return IEntityType.GROUP_TYPE_FIELDS_AND_GROUPS;

    return IEntityType.GROUP_TYPE_SINGLE;
  }

//-----------------------------------------------------------------------

  protected void updateProperties(HashMap props)
  {
      // Numeric properties go through Integer.parseInt, so a missing or non-numeric value throws
      // NumberFormatException and the remaining properties are not set.
      setEntityIDColumnName((String)props.get("entity_id_column_name"));
      setFieldGroupType(getGroupTypeEnum((String)props.get("field_group_type")));
      setRestrictionLevel(Integer.parseInt((String)props.get("restriction_level")));
      setDisplayOrder(Integer.parseInt((String)props.get("display_order")));
      setTableID(Integer.parseInt((String)props.get("table_id")));
      // Boolean values are true only for "true" in any letter case. A missing key gives false.
      setDependentImport(new Boolean((String)props.get("is_dependent")));
      setDupeCheckEnabled(new Boolean((String)props.get("is_dupcheck_enabled")));
      setVocabulary(new Boolean((String)props.get("is_vocabulary")));
      setRefCheckEnabled(new Boolean((String)props.get("is_refcheck_enabled")));
  }//updateProperties(HashMap)

//-----------------------------------------------------------------------

}//class TemplateEntityType
