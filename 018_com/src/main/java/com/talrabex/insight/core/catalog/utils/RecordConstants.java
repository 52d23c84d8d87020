package com.talrabex.insight.core.catalog.utils;

/**
 * Collection of constants for record represented by entity type
 */
public interface RecordConstants extends FieldGroupConstants
{
    // Element name
    String RECORD_ELEMENT_NAME = "record";
    
    // Attributes
    String RECORD_ATTR_TYPE = "type";
}
