package com.talrabex.insight.core.insightwizard.parser;

import java.io.Serializable;

/**
 * Holds one parsed attribute as name, qualified name, namespace URI, type and value; the getters
 * return these exactly as stored.
 */
public class AttributeEntry implements Serializable {

	/**
	 * The fixed serial version keeps serialized entries readable after the class changes, provided
	 * the field layout stays compatible.
	 */
	static final long serialVersionUID = 4130543460214922192L;

	// Class Attributes
	String uri;
	String type;
	String localName;
	String qName;
	String value;

	/** Class Constructor */
	AttributeEntry(String localName, String qName, String uri, String type, String value) {
		// All fields are left as given, so any of them may be null.
		this();
		this.localName = localName;
		this.qName = qName;
		this.uri = uri;
		this.type = type;
		this.value = value;
	}

	public AttributeEntry() {
	}

	/**
	 * Returns the local name
	 * @return   The local name
	 */
    public String getLocalName() {
        return localName;
    }

	/**
	 * Returns the qualified name
	 * @return   The qualified name
	 */
    public String getQName() {
        return qName;
    }

	/**
	 * Returns the URI
	 * @return   The URI
	 */
    public String getURI() {
        return uri;
    }

	/**
	 * Returns the type
	 * @return   The type
	 */
    public String getType() {
        return type;
    }

	/**
	 * Returns the value
	 * @return   The value
	 */
    public String getValue() {
        return value;
    }

	/**
	 * Debugging assistance
	 * @return   Entry as String
	 */
	public String toString() {
		return "LNAME: "+localName+" QNAME: "+qName+" URI: "+uri+" TYPE: "+type+" VALUE: "+value;
	}

}
