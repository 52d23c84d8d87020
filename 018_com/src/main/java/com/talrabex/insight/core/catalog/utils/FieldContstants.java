package com.talrabex.insight.core.catalog.utils;

/**
 * Collection of constants for field element
 */
public interface FieldContstants
{
    // Element name
    String FIELD_ELEMENT_NAME = "field";
    
    // Attributes
    String FIELD_ATTR_TYPE = "type";
}
