/*
 * Declares a catalog template and what callers do with it. It carries identity and publishing
 * properties and a primary entity type. It holds the sets and lists of entity types, fields and
 * elements linked into it, with lookups by name, display name or id. It also covers the thumbnail
 * and sort field arrays, comparison with another template, and XML output. The int codes declared
 * first give the possible outcomes of a structure check: 0 means no problem, and each other value
 * names one distinct reason.
 */
package com.talrabex.insight.core.catalog.iface;

import com.talrabex.insight.core.catalog.utils.TemplateCompareException;
import com.talrabex.insight.core.util.XMLWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.List;
import java.util.Set;

public interface ITemplate {

    /**
     * Callers can test a result against TEMPLATE_STRUCTURE_OK (0) rather than matching each of the
     * thirteen failure codes.
     */
    public final static int TEMPLATE_STRUCTURE_OK = 0;
    public final static int TEMPLATE_STRUCUTRE_INVALID_PRIMARY_TYPE = 1;
    public final static int TEMPLATE_STRUCTURE_PRIMARY_ALREADY_DEFINED = 2;
    public final static int TEMPLATE_STRUCTURE_VOCAB_NO_CHILDREN = 3;
    public final static int TEMPLATE_STRUCTURE_OTHER_TYPE_INSTANCE_EXISTS = 4;
    public final static int TEMPLATE_STRUCTURE_SELF_REFERENCE = 5;
    public final static int TEMPLATE_STRUCTURE_DEPENDENT_CHILD_OF_DEPENDENT = 6;
    public final static int TEMPLATE_STRUCTURE_RELATION_EXISTS = 7;
    public final static int TEMPLATE_STRUCTURE_NO_TEMPLATE = 8;
    public final static int TEMPLATE_STRUCUTRE_NO_TYPE = 9;
    public final static int TEMPLATE_STRUCTURE_TEMPLATES_DIFFER = 10;
    public final static int TEMPLATE_STRUCTURE_NO_PRIMARY_TYPE = 11;
    public final static int TEMPLATE_STRUCTURE_UNKNOWN_ELEMENT_TYPE = 12;
    public final static int TEMPLATE_STRUCTURE_VOCAB_TOO_MANY_FIELDS = 13;


    public int getTemplateID();
    public void setTemplateID(int templateID);
    
    public String getTemplateName();
    public String getVersion();
    public void setVersion(String version);
    public String getVersionInfo();
    public void setVersionInfo(String newInfo);
    public String getDescriptionURL();
    public void setDescriptionURL(String descriptionURL);
    public int getCreatorID();
    public void setCreatorID(int creatorID);
    public boolean isPublished();
    public void setPublished(boolean isPublished);
    public void setPersonalCollectionTemplate(boolean isPersonalCollectionTemplate);
    public boolean isPersonalCollectionTemplate();
    public boolean isTemporary();
    public Date getCreatedDate();
    public void setCreatedDate(Date createdDate);
    /**
     * Compares this template with templ1 and returns a List of differences, or throws
     * TemplateCompareException. The flag is passed on to choose whether effective names are used
     * when matching.
     */
    public List getChangedValues(ITemplate templ1, boolean useEffectiveName) throws TemplateCompareException;
	
    public BaseEntityType getPrimaryEntityType();
    /**
     * Returns an int where the neighbouring setters return void, the same pattern as
     * ITemplateElement.setParentEntityType.
     */
    public int setPrimaryEntityType(BaseEntityType primaryEntityType);
    
    /**
     * Linked fields and elements come both as Sets and as Lists. Use the List forms when order
     * matters, since java.util.Set by itself promises no iteration order.
     */
    public Set getLinkedTypes();
    public Set getLinkedFields();
    public List getLinkedFieldList();
    public Set getLinkedElements();
    public List getLinkedElementList();
    public boolean removeElement(BaseTemplateElement element);
    public Set getThumbnailOptionEntityFields();
    public Set getSortOptionEntityFields();
    
    /**
     * Lookups come in linked and unlinked forms, each keyed by internal name or by display name.
     * These are separate keys, so a display name passed to a ByName method is matched as a name.
     */
    public BaseEntityField getLinkedEntityFieldByName(String entityFieldName);
    public BaseEntityField getLinkedEntityFieldByDisplayName(String entityFieldDisplayName);
    public BaseEntityField getEntityFieldByName(String entityFieldName);
    public BaseEntityField getEntityFieldByDisplayName(String entityFieldDisplayName);
    public BaseEntityType getEntityTypeByName(String entityTypeName);
    public BaseEntityType getEntityTypeByDisplayName(String entityTypeDisplayName);
    public BaseEntityType getEntityTypeByID(int entityTypeID);
    public BaseEntityField getEntityFieldByID(int entityFieldID);
    
    /**
     * Thumbnail and sort fields are handled as whole arrays. Both setters declare
     * IllegalArgumentException for an array they reject.
     */
    public BaseEntityField[] getThumbnailFields();
    public BaseEntityField[] getSortFields();
    public void setSortFields(BaseEntityField[] fields) throws IllegalArgumentException;
    public void setThumbnailFields(BaseEntityField[] fields) throws IllegalArgumentException;
    
    /**
     * Writes to the given Writer and returns an XMLWriter. Any IOException from the output
     * propagates to the caller.
     */
    public XMLWriter toXML(Writer writer) throws IOException;
}
