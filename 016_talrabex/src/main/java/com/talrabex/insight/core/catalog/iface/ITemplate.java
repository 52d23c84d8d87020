/*
 * Declares the contract for a catalog template: identity, version, creator and publication
 * properties, a primary entity type, the types, fields and elements linked to it, lookups of
 * fields and types by name, display name or ID, and the field arrays used for sorting and
 * thumbnails. It also declares fourteen int constants. As an interface it holds no state and fixes
 * no call order; implementations supply both.
 */
package com.talrabex.insight.core.catalog.iface;

import java.util.List;
import java.util.Set;

public interface ITemplate
{
   /**
    * Fourteen distinct codes running consecutively from 0 to 13; a new code needs an unused value,
    * because the constants are told apart only by their int value.
    */
   public static final int TEMPLATE_STRUCTURE_OK                                        = 0;
    public static final int TEMPLATE_STRUCUTRE_INVALID_PRIMARY_TYPE                      = 1;
    public static final int TEMPLATE_STRUCTURE_PRIMARY_ALREADY_DEFINED                   = 2;
    public static final int TEMPLATE_STRUCTURE_VOCAB_NO_CHILDREN                         = 3;
    public static final int TEMPLATE_STRUCTURE_OTHER_TYPE_INSTANCE_EXISTS                = 4;
    public static final int TEMPLATE_STRUCTURE_SELF_REFERENCE                            = 5;
    public static final int TEMPLATE_STRUCTURE_DEPENDENT_CHILD_OF_DEPENDENT              = 6;
    public static final int TEMPLATE_STRUCTURE_RELATION_EXISTS                           = 7;
    public static final int TEMPLATE_STRUCTURE_NO_TEMPLATE                               = 8;
    public static final int TEMPLATE_STRUCUTRE_NO_TYPE                                   = 9;
    public static final int TEMPLATE_STRUCTURE_TEMPLATES_DIFFER                          = 10;
    public static final int TEMPLATE_STRUCTURE_NO_PRIMARY_TYPE                           = 11;
    public static final int TEMPLATE_STRUCTURE_UNKNOWN_ELEMENT_TYPE                      = 12;
    public static final int TEMPLATE_STRUCTURE_VOCAB_TOO_MANY_FIELDS                     = 13;

    /**
     * Gets this BaseTemplate's unique ID.
     * @return int
     */
    public int getTemplateID();

    public void setTemplateID(int templateID);

    /**
     * Gets the name of this BaseTemplate.
     * @return String  The template name.
     */
    public String getTemplateName();

    /**
     * Gets the version of this BaseTemplate.
     * @return String  The template version.
     */
    public String getVersion();
    public void setVersion(String newVersion);

    
    public String getVersionInfo();
    public void setVersionInfo(String newVersionInfo);
    
    
    /**
     * Gets the description URL of this BaseTemplate.
     * @return String The URL of the BaseTemplate's description.
     */
    public String getDescriptionURL();
    public void setDescriptionURL(String newDescriptionURL);

    /**
     * Get the creator for this BaseTemplate.
     * @return the creator's ID
     */
  public int getCreatorID();
  
  public void setCreatorID(int newCreatorID);
  
  
  public boolean isPublished();
  public void setPublished(boolean flag);
  
  public void setPersonalCollectionTemplate(boolean flag);
  public boolean isPersonalCollectionTemplate();  
  /**
   * Read-only here: unlike the other flags no setter is declared, so the value comes from the
   * implementation.
   */
  public boolean isTemporary();
  

  /**
   * Get the primary entity type for this template.
   */
  public BaseEntityType getPrimaryEntityType();
  /**
   * Unlike the other setters this returns an int, which lets an implementation report an outcome
   * rather than only store the new type.
   */
  public int setPrimaryEntityType(BaseEntityType newPrimaryType);
  
  /**
   * Raw collection types: element types are not checked at compile time, so callers must cast the
   * elements they read.
   */
  public Set getLinkedTypes();
  public Set getLinkedFields();
  public List getLinkedFieldList();
  public Set getLinkedElements();
  
  public boolean removeElement(BaseTemplateElement removeElement);
  
  public Set getThumbnailOptionEntityFields();
  public Set getSortOptionEntityFields();
  
  /**
   * The linked variants and the plain variants are separate lookups, and each pair differs only in
   * matching the internal name or the display name.
   */
  public BaseEntityField getLinkedEntityFieldByName(String fieldName);
  public BaseEntityField getLinkedEntityFieldByDisplayName(String displayName);
  public BaseEntityField getEntityFieldByName(String fieldName);
  public BaseEntityField getEntityFieldByDisplayName(String displayName);
  public BaseEntityType getEntityTypeByName(String typeName);
  public BaseEntityType getEntityTypeByDisplayName(String typeDisplayName);
  
  public BaseEntityField getEntityFieldByID(int fieldID);
  
  public BaseEntityField[] getThumbnailFields();
  public BaseEntityField[] getSortFields();
  
  
  /**
   * IllegalArgumentException is unchecked, so implementations may reject an array while callers
   * are not forced to catch it.
   */
  public void setSortFields(BaseEntityField[] newFields) throws IllegalArgumentException;

  public void setThumbnailFields(BaseEntityField[] newFields) throws IllegalArgumentException;

}
