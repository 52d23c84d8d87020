package com.talrabex.insight.core.dataimport.model;

import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.ITemplate;

import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a single Media element containing Source Media data.  An actual media element
 * is not used because the document was designed to be XML schema compliant in the absence of
 * parsing application managed metadata fields.
 */
public class Media extends BaseLocalDocumentObject
{
    /* Constants of knowledge needed to interact with the XML document. */
	public static final String TYPE_ATTR = "type";
	public static final String TYPE_LINK_FIELD = "linkField";
	public static final String TYPE_FIELD = "field";
	public static final String TYPE_SOURCE_MEDIA_URL = "sourceMediaURL";
	
	/** The Catalog field used as the media element's linkKey. */
	protected IEntityField linkField = null;
	
	/** The value of the link field. */
	protected String linkValue = null;
	
	/** The URL of the source media for the document */
	protected URL sourceMediaURL;

    /**
     * Constructs a Media element from a link field, its value and a source media URL.  This
     * constructor is used to programatically create a Media element, then read it with 
     * <code>getLinkField</code> and <code>getLinkValue</code>, mainly to write it to an XML 
     * document.
     *
     * @param linkField IEntityField containing information about the associated Field.
     * @param linkValue String containing information about the value of the associated Field. 
     * @param sourceMediaURL URL to the media element's source media.
     */
	public Media(IEntityField linkField, String linkValue, URL sourceMediaURL)
	{
		this.linkField = linkField;
		// A null link value throws NullPointerException here.
		this.linkValue = linkValue.trim();
		this.sourceMediaURL = sourceMediaURL;
	}

    /**
     * Constructs a Media element from the given DOM Element.  The link and value of the link field must
     * be known before construction of the media element can proceed, hence, the record is passed as a
     * parameter.
     *
     * @param template The catalog template containing the XML document.
     * @param media The Media Element containing the media data.
     * @param record The record that links the media.
     *
     * @throws XMLRemoteException
     */
	public Media(ITemplate template, Element media, Element record)
	  throws XMLRemoteException
	{
		// get the linkfield from media element and make sure it exists in the catalog
		String linkKey = getLinkFieldName(media);

		// Display name is tried before internal name, as for Field.
		linkField = template.getEntityFieldByDisplayName(linkKey);
		if(linkField == null) {
		    linkField = template.getEntityFieldByName(linkKey);
		}
		if(linkField == null) {
		    throw new XMLRemoteException("linkField '" + linkKey + "' does not exist in the catalog template");
		}

		// make sure the link field belongs to the media's record type
		if (linkField.getParentEntityType().isPrimaryType() == false)
		{
			throw new XMLRemoteException("linkField '" + linkKey + "' does not belong to the record type in the catalog template");
		}

		// now get the linkfield's value from the record element
		linkValue = getLinkFieldValue(linkKey, record);
		// The link value comes from the record element, not the media element, so the record must
		// carry that field.
		if (linkValue == null || linkValue.equals(""))
		{
			throw new XMLRemoteException("missing or empty value for linkField '" + linkKey + "' in record.");
		}

        try 
        {
            sourceMediaURL = getSourceMediaURL(media);
        } 
        catch (MalformedURLException mue) 
        {
            throw new XMLRemoteException("malformed source media url");
        }
	}
	
    /**
     * Gets the URL of the source media.
     *
     * @param media The Media element containing the source media URL.
     *
     * @throws MalformedURLException
     */
    private URL getSourceMediaURL(Element media) 
        throws MalformedURLException
    {
        NodeList sourceMedia = media.getElementsByTagName(TYPE_SOURCE_MEDIA_URL);
        // Only the first sourceMediaURL element is used; if there is none, a null element is
        // passed on.
        Element sourceMediaElement = (Element)sourceMedia.item(0);
        
        return (new URL(getTextValue(sourceMediaElement)));
    }

    /**
     * Gets the name of the link field. It is required to be found in the template.
     *
     * @param media The Media element containing the link field name.
     *
     * @return The link field name.
     */
    private String getLinkFieldName(Element media)
    {
        NodeList linkKeyList = media.getElementsByTagName(TYPE_LINK_FIELD);

		// Only the first linkField element is used; none yields a NullPointerException.
		Element linkKeyElement = (Element)linkKeyList.item(0);
		return linkKeyElement.getAttribute(TYPE_ATTR);
    }

    /**
     * Gets the value for the link field. It is required to exist in the record.
     *
     * @param linkField The name of the field being searched for.
     * @param record The record containing the link field and its value.
     *
     * @return The link field's value.
     */
    private String getLinkFieldValue(String linkField, Element record)
    {
        String linkKey = null;

        NodeList children = record.getChildNodes();
		// Only direct field children of the record are searched, not fields inside nested groups.
		for(int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if(child instanceof Element)
		    {
				if(((Element)child).getTagName().equals(TYPE_FIELD))
				{
    				String type = Record.getType((Element)child);
					// Matches the type attribute against the name written in the media element,
					// with no display/internal name resolution.
					if (type.equals(linkField))
					{
 						linkKey = Field.getTextValue((Element)child);
						if (linkKey != null) {
						    linkKey = linkKey.trim();
						}
						// The first matching field wins if the field repeats.
						break;
					}
				}
			}
		}
        return linkKey;
	}
	
    public IEntityField getLinkField() { return linkField; }
    
    public String getLinkValue() { return linkValue; }
    
    public URL getSourceMediaURL() { return sourceMediaURL; }
}
