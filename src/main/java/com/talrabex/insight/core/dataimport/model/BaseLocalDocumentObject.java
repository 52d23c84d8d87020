package com.talrabex.insight.core.dataimport.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the objects read from an import XML document.
 */
public abstract class BaseLocalDocumentObject
{
	/**
	 * Returns the text directly inside an element (its text and CDATA children), untrimmed.
	 *
	 * @param element the element, or null
	 * @return the text, or null for a null element
	 */
	protected static String getTextValue(Element element)
	{
		if (element == null)
			return null;
		StringBuffer text = new StringBuffer();
		// Only direct children count: <a>x<b>y</b>z</a> gives "xz", and comments are skipped.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(child.getNodeValue());
		}
		// An element without text gives "", not null.
		return text.toString();
	}
}
