package com.talrabex.insight.core.dataimport.model;

import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.core.catalog.iface.ITemplate;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Represents the data for a single Insight Catalog record.  This is a wrapper for the root FieldGroup.
 */
public class Record extends FieldGroup
{
    /** The XML element name */
    public static final String ELEMENT_NAME = "record";

    Media linkedMedia = null;

    /**
     * Constructs a Record with the given Template.
     *
     * @param template The template used for reference.
     */
    public Record(ITemplate template)
    {
        // A programmatic record always uses the template's primary type and has no parent.
        super(template, template.getPrimaryEntityType(), null);
    }

    /**
     * Constructor that takes an Element representing a Record...
     *
     * @param template The template used for reference.
     * @param record The Element representing the Record.
     * @param groupIDMap A map (ID attribute -> FieldGroup Object) that maps all FieldGroup
     *        ID attributes that have been read so far to FieldGroup objects.
     *
     * @throws XMLRemoteException
     */
    public Record(ITemplate template, Element record, Map groupIDMap)
        throws XMLRemoteException
    {
        // The superclass checks the type against the template; this check then narrows it to the
        // primary type.
        super(template, record, null, groupIDMap);

        IEntityType primaryType = template.getPrimaryEntityType();
        // Identity comparison of entity types.
        if(entityType != primaryType)
            throw new XMLRemoteException("Wrong Record type:  a Record does not refer to the " +
                                         "catalog template's primary Field Group.  " +
                                         "Use '" + primaryType.getDisplayName() +
                                         "' instead of '" + type + "'.");
    }

    public void setLinkedMedia(Media media) { this.linkedMedia = media; }

    public Media getLinkedMedia()
    {
    	return linkedMedia;
    }
}
