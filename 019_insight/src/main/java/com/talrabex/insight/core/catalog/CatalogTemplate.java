package com.talrabex.insight.core.catalog;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;

import java.io.Serializable;

/**
 * A CatalogTemplate is the concrete BaseTemplate used by the catalog.
 *
 */
public class CatalogTemplate extends BaseTemplate implements Serializable
{
    /* ============================= Constructors ============================ */
    
    /**
     * Constructs a new CatalogTemplate.
     * 
     * @param id Identifier for the template
     * @param name Name of the template. 
     */
    public CatalogTemplate(int id, String name)
    {
        super(id, name);
    }
    
    /**
     * Constructs a CatalogTemplate with no assigned id.
     * 
     * @param name Name of the template. 
     */
    public CatalogTemplate(String name)
    {
        // -1 is passed as the id, so a template built from a name alone carries -1 until an id is
        // assigned.
        this(-1, name);
    }
    
    /**
     * Constructs a copy of the given BaseTemplate as a CatalogTemplate with the given name.
     * Note that this copies only the template's own properties, not its entity types and fields.
     * 
     * @param template Template to copy
     * @param newName The name of the new template
     */
    private CatalogTemplate(BaseTemplate template, String newName)
    {
        this(newName);
        // Only template-level properties are carried over. Entity types and fields are left for
        // createCatalogTemplate to copy separately.
        version = template.getVersion();
        versionInfo = template.getVersionInfo();
        descriptionURL = template.getDescriptionURL();
        isPublished = template.isPublished();
        isPersonalCollectionTemplate = template.isPersonalCollectionTemplate();
    }
    
    /* ============================= Public Methods ============================ */      
    
    /**
     * Creates a CatalogTemplate with the given parameters.
     * @param name Name of the template. 
     */
    public static CatalogTemplate createCatalogTemplate(String name)
    {
        return new CatalogTemplate(name);
    }
    
    /**
     * Creates a CatalogTemplate with the given parameters, copying the given template's properties and
     * the structure below its primary entity type.
     * @param template Template to copy
     * @param newName The name of the new template
     * @param incPrimaryTypeName If true, copied elements keep their names; otherwise their names are derived from their display names
     * @return The CatalogTemplate created, or null if unable.
     */
    public static CatalogTemplate createCatalogTemplate(BaseTemplate template, String newName, boolean incPrimaryTypeName)
    {
        // Properties are copied through setters here rather than through the private copy
        // constructor, which assigns the same five fields directly.
        CatalogTemplate newTemplate = new CatalogTemplate(newName);
        newTemplate.setVersion(template.getVersion());
        newTemplate.setVersionInfo(template.getVersionInfo());
        newTemplate.setDescriptionURL(template.getDescriptionURL());
        newTemplate.setPublished(template.isPublished());
        newTemplate.setPersonalCollectionTemplate(template.isPersonalCollectionTemplate());
        
        // The template is returned only if copying the primary entity type, with its whole
        // subtree, succeeds. When copyInto yields null the new template is dropped, but fields and
        // types already added to it stay in it.
        return template.getPrimaryEntityType().copyInto(newTemplate, incPrimaryTypeName) == null ? null : newTemplate;
    }
}
