/*
 * Ties a source media URL to a record through a link field whose value identifies that record. The
 * XML path reads the 'type' attribute of the first linkField element and resolves it to a catalog
 * field, first by display name and then by name. It requires that field to sit on the primary
 * record type and finds the field's value among the record's direct field children. Finally it
 * parses the first sourceMediaURL element's text as a URL.
 */
package com.talrabex.insight.core.dataimport.model;

import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.ITemplate;

import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Media extends BaseLocalDocumentObject {

    /**
     * The 'type' attribute.
     */
    public static final String TYPE_ATTR = "type";

	/**
	 * The 'linkField' element.
	 */
    public static final String TYPE_LINK_FIELD = "linkField";

	/**
	 * The 'field' element.
	 */
    public static final String TYPE_FIELD = "field";

	/**
	 * The 'sourceMediaURL' element.
	 */
	public static final String TYPE_SOURCE_MEDIA_URL = "sourceMediaURL";

    /**
     * Construct Media directly.
     */
    public Media(IEntityField linkField, String linkValue, URL sourceMediaURL) {
        this.linkField = linkField;
        // linkValue must be non-null; it is trimmed the same way the XML path trims it.
        this.linkValue = linkValue.trim();
        this.sourceMediaURL = sourceMediaURL;
    }    

	/**
	 * Construct Media from the XML Document
	 */
	public Media(ITemplate template, Element media, Element record)
		throws XMLRemoteException
	{
		// Get the "linkField" field name, verify its catalog definition
		String linkFieldName = getLinkFieldName(media);
		linkField = template.getEntityFieldByDisplayName(linkFieldName);
			
		if (linkField == null) {
			linkField = template.getEntityFieldByName(linkFieldName);
		}
			
		if (linkField == null) {
	        throw new XMLRemoteException("linkField '" + linkFieldName +
				"' does not exist in the catalog template");
        }

		// Only fields of the primary type qualify, which matches getLinkFieldValue searching just
		// the record's direct children.
		if (!linkField.getParentEntityType().isPrimaryType()) {
	        throw new XMLRemoteException("linkField '" + linkFieldName +
				"' does not belong to the record type in the catalog template");
        }

		// Get the value of the "linkField" field in the record
		linkValue = getLinkFieldValue(linkFieldName, record);
		
		// A value that was only whitespace is empty after trimming and is rejected here.
		if (linkValue == null || linkValue.equals("")) {
        	throw new XMLRemoteException("missing or empty value for linkField '" +
				linkFieldName + "' in record.");
        }

		// Get the media url
		try {
			sourceMediaURL = getSourceMediaURL(media);
		} catch(MalformedURLException e) {
			throw new XMLRemoteException("malformed source media url");
		}
	}

	/**
	 * getElementsByTagName searches the whole subtree, so the first sourceMediaURL at any depth is
	 * used.
	 */
	private URL getSourceMediaURL(Element media)
		throws MalformedURLException
	{
    	String mediaURL;

		// Get the tag
		NodeList nodeList = media.getElementsByTagName(TYPE_SOURCE_MEDIA_URL);
		Element urlElement = (Element) nodeList.item(0);

		// Get the url
		mediaURL = getTextValue(urlElement);

		// Throws MalformedURLException for an unknown protocol or bad syntax; the constructor
		// turns it into an XMLRemoteException.
		return new URL(mediaURL);
	}

	private String getLinkFieldName(Element media)
	{
		Element fieldNameElement;
		String linkFieldName;

		// Takes the first linkField element found anywhere below the media element.
		NodeList nodeList = media.getElementsByTagName(TYPE_LINK_FIELD);
		fieldNameElement = (Element) nodeList.item(0);

		linkFieldName = fieldNameElement.getAttribute(TYPE_ATTR);
		return linkFieldName;
	}

	/**
	 * Example: a direct child of the form field type="SKU" whose text reads as " A1 " yields "A1".
	 * Fields nested in child groups are not searched, and null is returned when nothing matches.
	 */
	private String getLinkFieldValue(String linkField, Element record)
	{
		Node child;
		NodeList children;
		String value = null;

		children = record.getChildNodes();

		for (int i = 0; i < children.getLength(); ++i) {
			child = children.item(i);

			// Skips text nodes, elements other than 'field', and fields whose type attribute
			// differs from the link field name.
			if (!(child instanceof Element) ||
				!(((Element) child).getTagName().equals(TYPE_FIELD)) ||
				!(Record.getType((Element) child).equals(linkField))) continue;

			value = Field.getTextValue((Element) child);
			if (value != null) {
                value = value.trim();
            }
			// The first matching field wins, even when its text is null.
			break;
		}

		return value;
	}

	public IEntityField getLinkField() {
	    return this.linkField;
	}

	public String getLinkValue() {
	    return this.linkValue;
	}

	public URL getSourceMediaURL() {
	    return this.sourceMediaURL;
	}

	protected IEntityField linkField;
	protected String linkValue;
	protected URL sourceMediaURL;
}
