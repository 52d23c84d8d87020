/*
 * Groups link search field mappings under the name "Link Search Fields", taking only
 * LinkFieldMapping entries through its typed addFieldMapping.
 */
package com.talrabex.insight.server.links;

import com.talrabex.insight.server.FieldStandard;

public class LinkFieldStandard
    extends FieldStandard
{
    public static final String LINK_STANDARD_NAME = "Link Search Fields";

    /**
     * Creates a new instance of LinkFieldStandard
     */
    public LinkFieldStandard() {
        super();
        standardName = LINK_STANDARD_NAME;
    }

    /**
     * Adds a LinkFieldMapping to this standard.
     */
    public void addFieldMapping(LinkFieldMapping fieldMapping) {
        super.addFieldMapping(fieldMapping);
    }

    /**
     * True once at least one mapping has been added; an empty standard reports no link searching.
     */
    public boolean supportsLinkSearching() {
        return getFieldMappingsCount() > 0;
    }
}
