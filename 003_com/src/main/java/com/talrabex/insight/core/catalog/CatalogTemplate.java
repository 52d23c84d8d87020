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

/**
 *  Used to contain Catalog File Template information.
 */

public class CatalogTemplate extends BaseTemplate implements Serializable, ImportExportConsts
{

	/**
	 *  Constructs and instance with the supplied ID and name
	 *  @param templateID      the id of the template
	 *  @param templateName    the name of the template
	 */
	public CatalogTemplate (int templateID, String templateName)
	{
		super(templateID, templateName);
	}

	/**
	 *  Constructs and instance with the supplied name
	 *  @param templateName    the name of the template
	 */
	public CatalogTemplate (String templateName)
	{
		this(-1, templateName); // -1: no id assigned yet
	}

	/**
	 *  Constructs an instance with the supplied name and copies the simple properties
	 *  of the source template.  The remainder of this template's internal structure is
	 *  <b>NOT addressed by this constructor</b>; it must be copied separately via the
	 *  primary entity's copyInto(...) method.
	 *  @param  sourceTemplate  the template from which information is taken
	 *  @param  templateName    the name of the template
	 */
	private CatalogTemplate(BaseTemplate sourceTemplate, String templateName)
	{
		this(templateName);

		version = sourceTemplate.getVersion();
		versionInfo = sourceTemplate.getVersionInfo();
		descriptionURL = sourceTemplate.getDescriptionURL();
		isPublished = sourceTemplate.isPublished();
		isPersonalCollectionTemplate = sourceTemplate.isPersonalCollectionTemplate();
	}

	public static CatalogTemplate createCatalogTemplate(String templateName){
		return new CatalogTemplate(templateName);
	}

	/**
	 *  Creates an instance from the supplied template
	 *  @param sourceTemplate    the template to copy
	 */
	public static CatalogTemplate createCatalogTemplate(BaseTemplate sourceTemplate, String templateName,
														boolean copyRelatedElements)
	{
		// Starts with no id; the copy fails and null is returned when the source's primary entity
		// cannot be copied.
		CatalogTemplate rc = new CatalogTemplate(templateName);
		return updateTemplateProperties(rc, sourceTemplate, copyRelatedElements) ? rc : null;
	}

	/**
	 * Standard static method to update a current template based on another
	 * current template, copying the source's primary entity type into it.
	 * Returns false if that copy fails.
	 */
	protected static boolean updateTemplateProperties(CatalogTemplate rc, BaseTemplate sourceTemplate,
																	boolean copyRelatedElements)
	{
		rc.setVersion(sourceTemplate.getVersion());
		rc.setVersionInfo(sourceTemplate.getVersionInfo());
		rc.setDescriptionURL(sourceTemplate.getDescriptionURL());
		rc.setPublished(sourceTemplate.isPublished());
		rc.setPersonalCollectionTemplate(sourceTemplate.isPersonalCollectionTemplate());

		// Everything beyond the simple properties comes from the primary entity copying itself
		// into rc.
		return (sourceTemplate.getPrimaryEntityType().copyInto(rc, copyRelatedElements) != null);
	}

	/**
	 *  Writes the contents of this template to the specified writer.
	 *  @param  theWriter        the writer to output contents to
	 *  @exception  IOException  if there is a problem writing ou the xml
	 */
	@Override
	public XMLWriter toXML(Writer theWriter)
	    throws IOException
	{
		XMLWriter writer = new XMLWriter(theWriter, null, null, "");
		writer.appendHeader();
		writer.appendElement("p:template", new String[]
		    {"xmlns:p", "xmlns:xsi", "xsi:schemaLocation"}, new String[]
		    {"http://www.selmevia.com/xsd", "http://www.w3.org/2001/XMLSchema-instance",
		     "http://www.selmevia.com/xsd http://www.selmevia.com/xsd/catalog-template-1.0.xsd"},
		     null, false);
		
		writer.appendAndCloseElement("name", getTemplateName());
		writer.appendAndCloseElement("version", getVersion());
		writer.appendAndCloseElement("version_info", getVersionInfo());
		writer.appendAndCloseElement("description_url", getDescriptionURL());
		writer.appendAndCloseElement("creator_id", getCreatorID());
		writer.appendAndCloseElement("is_published", isPublished());
		writer.appendAndCloseElement("is_pccollections", isPersonalCollectionTemplate());
		
		// With no creation date set, the export stamps the current time instead.
		writer.appendAndCloseElement("creation_date",getCreatedDate() != null
				? CoreUtilities.formatUTCDate(getCreatedDate().getTime()) : CoreUtilities.formatUTCDate(System.currentTimeMillis()));
				
		ITemplateElement et = this.getPrimaryEntityType();
		// References use "e" plus the element's hash code; writeTemplateElements emits the same
		// ids, so both must use the same scheme.
		writer.appendAndCloseElement("primary", new String[]
		    {"ref"}, new String[] {"e" + et.hashCode()});

		writeFieldReferenceArray(writer, "thumb_fields", this.getThumbnailFields());
		writeFieldReferenceArray(writer, "sort_fields", this.getSortFields());
		writeTemplateElements(writer);

		writer.closeElement("p:template");
		return writer;
	}

	/**
	 *  Utility method used to write a simple array of field refeferences.
	 *  Missing fields are replaced by the last good field, or by a placeholder.
	 */
	protected void writeFieldReferenceArray(XMLWriter writer, String element, BaseEntityField fields[])
	{
		// Exactly four field entries are always written, whatever the array length; fields must
		// hold at least four slots or indexing throws.
		writer.appendElement(element);

		BaseEntityField lastGood = null;
		int i;

		// A null slot repeats the last non-null field, so {A, null, B, null} writes A, A, B, B.
		for (i = 0; i < 4; i++)
		{
			if (i <= 4 && fields[i] != null)
			{
				writer.appendAndCloseElement("field" + (i + 1), new String[]
				    {"ref"}, new String[] {"f" + fields[i].hashCode()});

				lastGood = fields[i];
			}
			else if (lastGood != null)
			{
				writer.appendAndCloseElement("field" + (i + 1), new String[]
				    {"ref"}, new String[] {"f" + lastGood.hashCode()});
			}
			else
			{
				writer.appendAndCloseElement("field" + (i + 1), new String[]
				    {"ref"}, new String[] {"<!-- error value substituted -->\n",
				                           "f00000000"});
			}
		}

		writer.closeElement(element);
	}

	/**
	 *  Utility method used to wite the template elements portion of the exported XML.
	 */
	protected void writeTemplateElements(XMLWriter writer)
	    throws IOException
	{
		Iterator iter = this.getLinkedElementList().iterator();
		ITemplateElement element;
		writer.appendElement("entities");

		// The primary entity is written first, ahead of the linked elements.
		element = this.getPrimaryEntityType();
		if (element != null)
		{
			element.toXML(writer, "e" + element.hashCode());
		}

		while (iter.hasNext())
		{
			element = (ITemplateElement)iter.next();
			// Fields get an "f" prefix and entities an "e" prefix, matching the ids used in the
			// primary and field-reference elements.
			String refid = ((element instanceof IEntityField) ? "f" : "e") + element.hashCode();
			element.toXML(writer, refid);
		}

		writer.closeElement("entities");
	}
}
