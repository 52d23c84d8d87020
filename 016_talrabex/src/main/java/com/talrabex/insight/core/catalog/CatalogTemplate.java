/*
 * Builds catalog templates, either empty or copied from another template, and writes them out as
 * an XML document. A copy first takes over version, description URL and the published and
 * personal-collection flags. It then asks the source's primary entity type to copy itself into the
 * new template, and a null result from that walk makes the copying factory return null. XML output
 * writes the metadata, then references to the primary entity and to the thumbnail and sort fields,
 * then every template element. Ids come from hashCode with an "e" prefix for entity types and "f"
 * for fields, so each reference matches its element's definition within the same document.
 */
package com.talrabex.insight.core.catalog;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.ITemplateElement;
import com.talrabex.insight.core.catalog.iface.ImportExportConsts;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.XMLWriter;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Iterator;

public class CatalogTemplate
extends BaseTemplate
implements Serializable, ImportExportConsts {

    public CatalogTemplate(int templateID, String templateName) {
        super(templateID, templateName);
    }

    public CatalogTemplate(String templateName) {
        // Uses -1 as the template ID when only a name is given.
        this(-1, templateName);
    }


    /**
    * Copies the basic properties of the source template into a new template with the given name.
    */
    private CatalogTemplate(BaseTemplate sourceTemplate, String newTemplateName) {
        // Assigns the inherited fields directly and copies no entity structure, unlike
        // updateTemplateProperties, which also walks the source's elements.
        this(newTemplateName);

        version = sourceTemplate.getVersion();
        versionInfo = sourceTemplate.getVersionInfo();
        descriptionURL = sourceTemplate.getDescriptionURL();
        isPublished = sourceTemplate.isPublished();
        isPersonalCollectionTemplate = sourceTemplate.isPersonalCollectionTemplate();
    }


    /**
    * Factory method for creating a useable CatalogTemplate.
    * Currently the method creates a barebones template object.
    */
    public static CatalogTemplate createCatalogTemplate(String newTemplateName) {

        CatalogTemplate rc = new CatalogTemplate(newTemplateName);

        return rc;
    }

    /**
    * Factory method for generating a copy of a template.
    * @param sourceTemplate The template to base the copy on.
    * @param newTemplateName The name to save the copy with.
    * @return A new CatalogTemplate object which is a copy of the source template.
    * Returns null if the copy fails.
    */
    public static CatalogTemplate createCatalogTemplate(BaseTemplate sourceTemplate,
                                                        String newTemplateName,
                                                        boolean forImport)
    {
        // The copy starts with ID -1, and forImport is passed on unchanged to the primary entity
        // type's copyInto.
        CatalogTemplate rc = new CatalogTemplate(newTemplateName);

        return updateTemplateProperties(rc, sourceTemplate, forImport) ? rc : null;
    }

    /**
     * Shared with the persistent subclass's factory. It returns false only when copyInto on the
     * source's primary entity type returns null, and the property setters run before that walk
     * either way.
     */
    protected static boolean updateTemplateProperties(CatalogTemplate rc,
                                                      BaseTemplate sourceTemplate,
                                                      boolean forImport)
    {
        rc.setVersion(sourceTemplate.getVersion());
        rc.setVersionInfo(sourceTemplate.getVersionInfo());
        rc.setDescriptionURL(sourceTemplate.getDescriptionURL());
        rc.setPublished(sourceTemplate.isPublished());
        rc.setPersonalCollectionTemplate(sourceTemplate.isPersonalCollectionTemplate());

        //walk the template, creating new items and establishing links
        return (sourceTemplate.getPrimaryEntityType().copyInto(rc, forImport) != null);
    }

    public XMLWriter toXML(Writer theWriter)
    throws IOException
    {
        XMLWriter writer = new XMLWriter(theWriter, null, null, "");

        writer.appendHeader();

        // Opens the root element with namespace and schema-location attributes; it stays open
        // until the closeElement call after all children are written.
        writer.appendElement("p:template",
                             new String[] {
                                             "xmlns:p", "xmlns:xsi", "xsi:schemaLocation"
                             },
                             new String[] {
                                             "http://www.catalog-vendor.example/xsd",
                                             "http://www.w3.org/2001/XMLSchema-instance",
                                             "http://www.catalog-vendor.example/xsd http://www.catalog-vendor.example/xsd/catalog-template-1.0.xsd"
                             },
                             null,
                             false);

        writer.appendAndCloseElement("name", getTemplateName());
        writer.appendAndCloseElement("version", getVersion());
        writer.appendAndCloseElement("version_info", getVersionInfo());
        writer.appendAndCloseElement("description_url", getDescriptionURL());
        writer.appendAndCloseElement("creator_id", getCreatorID());
        writer.appendAndCloseElement("is_published", isPublished());
        writer.appendAndCloseElement("is_pccollections", isPersonalCollectionTemplate());

        // Falls back to the current time when no created date is set, so every output carries a
        // creation date in UTC format.
        writer.appendAndCloseElement("creation_date",
                                     getCreatedDate() != null ?
                                         CoreUtilities.formatUTCDate(getCreatedDate().getTime()) :
                                         CoreUtilities.formatUTCDate(System.currentTimeMillis()));


        // The "e" plus hashCode id matches the id that writeTemplateElements gives the primary
        // entity's own definition.
        writer.appendAndCloseElement("primary",
                                     new String[] {"ref"},
                                     new String[] {"e"+getPrimaryEntityType().hashCode()});

        writeFieldReferenceArray(writer, "thumb_fields", getThumbnailFields());
        writeFieldReferenceArray(writer, "sort_fields", getSortFields());

        writeTemplateElements(writer);

        writer.closeElement("p:template");

        return writer;
    }

    /**
     * Always writes exactly four children, field1 to field4, each holding a ref to a field. A null
     * slot repeats the ref of the last non-null field before it, and with none before it a fixed
     * placeholder is written. For example, [A, null, B, null] gives fA, fA, fB, fB. The array
     * needs at least four entries, or indexing throws.
     */
    protected void writeFieldReferenceArray(XMLWriter writer, String element, BaseEntityField[] fields) {
        writer.appendElement(element);

        BaseEntityField lastGood = null;

        for(int i = 0; i < 4; i++) {

            if (i > 4 || fields[i] == null) {
                if (lastGood != null) {
                    writer.appendAndCloseElement("field"+(i+1),
                                                 new String[] {"ref"},
                                                 new String[] {"f"+lastGood.hashCode()});
                }
                else {
                    writer.appendAndCloseElement("field"+(i+1),
                                                 new String[] {"ref"},
                                                 new String[] {"<!-- error value substituted -->\n", "f00000000"});

                }
                continue;
            }

            writer.appendAndCloseElement("field"+(i+1),
                                         new String[] {"ref"},
                                         new String[] {"f"+fields[i].hashCode()});

            lastGood = fields[i];
        }

        writer.closeElement(element);
    }


    /**
    * Writes out each XML element for this Template.
    */
    protected void writeTemplateElements(XMLWriter writer)
    throws IOException
    {
        Iterator iter = getLinkedElementList().iterator();

        writer.appendElement("entities");

        // The primary entity type is written first, ahead of the linked elements, and only when it
        // is present.
        ITemplateElement element = getPrimaryEntityType();

        if (element != null) {
            element.toXML(writer, "e"+element.hashCode());
        }

        while (iter.hasNext()) {
            element = (ITemplateElement)iter.next();

            // The prefix is chosen by type, "f" for IEntityField and "e" otherwise, matching the
            // prefixes used in the primary and field references.
            String refid = (element instanceof IEntityField ? "f" : "e")+element.hashCode();

            element.toXML(writer, refid);
        }

        writer.closeElement("entities");
    }
}
