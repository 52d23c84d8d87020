package com.talrabex.insight.core.catalog.iface;

import com.talrabex.insight.core.util.IntegerRange;

import java.util.List;

/**
 * A field of an entity type in a catalog template.
 */
public interface IEntityField extends ITemplateElement {

	/** @return IFieldProfile.TYPE_STRING or IFieldProfile.TYPE_INTEGER */
    public int getFieldType();
    /** @return the allowed range of an integer field, or null for any value */
    public IntegerRange getIntegerRange();
    /** @return the ids of the mapping standards this field has mappings for */
    public int[] getStandardsWithMappings();
    /** @return the mappings of this field in the standard */
    public List getFieldMappings(int standard);
    /** @return true if the mapping was added */
    public boolean addFieldMapping(int standard, Object mapping);
}
