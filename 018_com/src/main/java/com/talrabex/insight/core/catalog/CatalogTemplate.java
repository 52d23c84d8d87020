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
import java.util.Collections;
import java.util.Iterator;

/**
 * The <code>CatalogTemplate</code> class represents the structural metadata of a catalog.
 * Templates consist of a heterogeneous collection of <code>TemplateEntity</code> or
 * <code>TemplateEntityField</code> objects. <code>TemplateEntities</code> organize
 * <code>TemplateEntityFields</code> into arbitrarily nested relationships such that they can be
 * mapped to a
 * relational database, or used as specifications in a meta XML schema.
 *
 */
public class CatalogTemplate extends BaseTemplate implements Serializable, ImportExportConsts
{
	/**
	 * Convenience constructor to set this template's ID and name.
	 * @param templateName the name of this template
	 * @param entityID
	 */
	public CatalogTemplate(int entityID, String templateName)
	{
		super(entityID, templateName);
	}

	/**
	 * Creates a new <code>CatalogTemplate</code> object with a default ID of -1.
	 * @param entityName The name associated with this <code>CatalogTemplate</code>
	 * @see BaseTemplate#getTemplateName()
	 */
	public CatalogTemplate(String entityName)
	{
		this(-1, entityName);
	}

	/**
	 * Convenience method for separating the constructor for use in the static create methods.
	 * @param baseTemplate
	 * @param customTemplateName
	 */
	private CatalogTemplate(BaseTemplate baseTemplate, String customTemplateName)
	{
		this(customTemplateName);

		version = baseTemplate.getVersion();
		versionInfo = baseTemplate.getVersionInfo();
		descriptionURL = baseTemplate.getDescriptionURL();
		isPublished = baseTemplate.isPublished();
		isPersonalCollectionTemplate = baseTemplate.isPersonalCollectionTemplate();

	}

	/**
	 * Use to create a purely new template. This will do nothing more than just call the constructor.
	 * @param templateName
	 * @return
	 */
	public static CatalogTemplate createCatalogTemplate(String templateName)
	{
		return new CatalogTemplate(templateName);
	}

	/**
	 * Creates a catalog template from the given base template.
	 * @param baseTemplate
	 * @param customTemplateName
	 * @param importMappings
	 * @return the new template, or null if the primary entity type could not be copied
	 */
	public static CatalogTemplate createCatalogTemplate(BaseTemplate baseTemplate, String customTemplateName,
		boolean importMappings)
	{
		CatalogTemplate catTemplate = new CatalogTemplate(customTemplateName);

		if (updateTemplateProperties(catTemplate, baseTemplate, importMappings))
			return catTemplate;
		else
			return null;
	}

	/**
	 * Utility method that updates both CatalogTemplates and PersistantCatalogTemplates.
	 * @param catTemplate
	 * @param baseTemplate
	 * @param importMappings
	 * @return
	 */
	protected static boolean updateTemplateProperties(CatalogTemplate catTemplate, BaseTemplate baseTemplate,
		boolean importMappings)
	{
		catTemplate.setVersion(baseTemplate.getVersion());
		catTemplate.setVersionInfo(baseTemplate.getVersionInfo());
		catTemplate.setDescriptionURL(baseTemplate.getDescriptionURL());
		catTemplate.setPublished(baseTemplate.isPublished());
		catTemplate.setPersonalCollectionTemplate(baseTemplate.isPersonalCollectionTemplate());

		// The properties above are copied even when this returns false, so the caller must drop
		// the template on false.
		return baseTemplate.getPrimaryEntityType().copyInto(catTemplate, importMappings) != null;
	}

	/**
	 * this is the main method used in serialization of a single CatalogTemplate.
	 */
	public XMLWriter toXML(Writer writer)
		throws IOException
	{
		// XML ids are formed as "e" or "f" plus hashCode(), so the primary ref, field refs and
		// entity ids only match while hashCode stays stable for the duration of the write.
		XMLWriter xml = new XMLWriter(writer, null, null, "");

		xml.appendHeader();
		xml.appendElement("p:template",
			new String[] {
				"xmlns:p", "xmlns:xsi", "xsi:schemaLocation"},
				new String[] {
					"http://www.selmevia.com/xsd", "http://www.w3.org/2001/XMLSchema-instance",
					"http://www.selmevia.com/xsd http://www.selmevia.com/xsd/catalog-template-1.0.xsd" },
				null, false);

		xml.appendAndCloseElement("name", this.getTemplateName());
		xml.appendAndCloseElement("version", this.getVersion());
		xml.appendAndCloseElement("version_info", this.getVersionInfo());
		xml.appendAndCloseElement("description_url", this.getDescriptionURL());
		xml.appendAndCloseElement("creator_id", this.getCreatorID());
		xml.appendAndCloseElement("is_published", this.isPublished());
		xml.appendAndCloseElement("is_pccollections", this.isPersonalCollectionTemplate());
		// A template with no creation date is stamped with the current time, so exporting it twice
		// gives different dates.
		xml.appendAndCloseElement("creation_date", getCreatedDate() != null
			? CoreUtilities.formatUTCDate(getCreatedDate().getTime())
			: CoreUtilities.formatUTCDate(System.currentTimeMillis()));

		// write the primary element
		if (getPrimaryEntityType() != null)
			xml.appendAndCloseElement("primary", new String[] {"ref"},
				new String[] {"e" + getPrimaryEntityType().hashCode()});

		writeFieldReferenceArray(xml, "thumb_fields", getThumbnailFields());
		writeFieldReferenceArray(xml, "sort_fields", getSortFields());
		writeTemplateElements(xml);

		xml.closeElement("p:template");

		return xml;
	}

	/**
	 * utility method cutting-down duplicate code to write an array of minimix field references.
	 */
	protected void writeFieldReferenceArray(XMLWriter xml, String arrayName, BaseEntityField refFields[])
	{
		xml.appendElement(arrayName);

		BaseEntityField lastRef = null; // last good ref, used as default

		// Exactly four fieldN elements are written, so refFields must have at least four entries
		// or indexing throws.
		for (int i = 0; i < 4; i++)
		{
			// Always true inside this loop.
			if (i <= 4)
			{
				if (refFields[i] != null)
				{
					xml.appendAndCloseElement("field" + (i + 1), new String[] {"ref"},
						new String[] {"f" + refFields[i].hashCode()});
					// A null slot repeats the last non-null reference, e.g. {A, null, B, null}
					// writes A, A, B, B.
					lastRef = refFields[i];
				}
				else if (lastRef != null)
					xml.appendAndCloseElement("field" + (i + 1), new String[] {"ref"},
						new String[] {"f" + lastRef.hashCode()});
				else
					xml.appendAndCloseElement("field" + (i + 1), new String[] {"ref"},
						new String[] {"f00000000"});
			}
		}

		xml.closeElement(arrayName);
	}

	/**
	 * writes the elements contained in the catalog template
	 * @param xml the XMLWriter used for output, with xml document in progress
	 */
	protected void writeTemplateElements(XMLWriter xml)
		throws IOException
	{
		// Without a primary type nothing is linked, and getLinkedElementList would throw.
		Iterator itr = (getPrimaryEntityType() != null ? getLinkedElementList() : Collections.EMPTY_LIST).iterator();
		Object nextElem;

		xml.appendElement("entities");

		//write primary first
		ITemplateElement primaryEntityType = getPrimaryEntityType();
		// The primary entity is written first, ahead of the linked elements.
		if (primaryEntityType != null)
			primaryEntityType.toXML(xml, "e" + primaryEntityType.hashCode());

		while (itr.hasNext())
		{
			nextElem = itr.next();
			((ITemplateElement)nextElem).toXML(xml, (nextElem instanceof IEntityField ? "f" : "e")
				+ ((ITemplateElement)nextElem).hashCode());
		}

		xml.closeElement("entities");
	}
}
