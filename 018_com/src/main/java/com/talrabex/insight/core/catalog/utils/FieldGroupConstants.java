package com.talrabex.insight.core.catalog.utils;

/**
 * Collections of constants for field group represented
 * by the entity type
 */
public interface FieldGroupConstants extends FieldContstants
{
    // Element value
    String FIELD_GROUP_ELEMENT_NAME = "fieldGroup";
    
    // Attributes
    String FIELD_GROUP_ATTR_TYPE = "type";
    /**
     * Declared for group references; the writer itself never emits an id.
     */
    String FIELD_GROUP_ATTR_ID = "id";
    
    // Nested element
    String FIELD_GROUP_REF_ELEMENT_NAME = "fieldGroupRef";
    
    // Attributes for the nested element
    String FIELD_GROUP_REF_ATTR_REF = "ref";
}
