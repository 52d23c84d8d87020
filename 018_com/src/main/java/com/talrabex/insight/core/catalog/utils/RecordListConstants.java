package com.talrabex.insight.core.catalog.utils;

/**
 * Collection of record list constants for ROOT element
 */
public interface RecordListConstants extends RecordConstants
{
    // Element name
    String RECORD_LIST_ELEMENT_NAME = "recordList";
}
