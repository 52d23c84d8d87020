package com.talrabex.insight.core.dataimport.model;

import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.core.catalog.iface.ITemplate;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Top-level field group of the import; its type must be the template's primary entity type.
 */
public class Record extends FieldGroup {
    
    /**
     * The 'record' element.
     */
    public static final String ELEMENT_NAME = "record";
    
	/**
	 * Construct a Record directly for the template's primary type.
	 */
    public Record(ITemplate template) {
        // A record has no parent group, so it registers with nothing.
        super(template, template.getPrimaryEntityType(), null);
    }

	/**
	 * Construct a Record from the XML Document
	 */
    public Record(ITemplate template, Element record, Map groupIDMap) throws XMLRemoteException {
        super(template, record, null, groupIDMap);

		IEntityType primaryType = template.getPrimaryEntityType();

		// Checked after the whole subtree is parsed, so child errors surface before a wrong record
		// type does.
		if (this.entityType != primaryType)
			throw new XMLRemoteException("Wrong Record type:  a Record does not refer to " +
					"the catalog template's primary Field Group.  Use '" + primaryType.getDisplayName() + "' " +
					"instead of '" + this.type + "'.");
	}
    
    public void setLinkedMedia(Media media) {
        this.linkedMedia = media;
    }

	/**
	 * Return the Media linked to this record
	 */
	public Media getLinkedMedia() {
	    return this.linkedMedia;
	}

	Media linkedMedia = null;
}
