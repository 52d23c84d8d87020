/*
 * A record that DatabaseRecordHandler can compare against another after writing it.
 */
package com.talrabex.insight.admin;

public interface DatabaseRecord extends IndexedObject
{
    public abstract boolean equalsRecord(DatabaseRecord record);
}
