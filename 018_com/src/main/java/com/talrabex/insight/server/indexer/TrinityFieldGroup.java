package com.talrabex.insight.server.indexer;

import java.io.Serializable;

/**
*  This class contains information about a Trinity field group.
*/

public class TrinityFieldGroup
	implements Serializable
{
	/**
	*  The serial version UID for Serializable implementation.
	*/
    static final long serialVersionUID = 6348440103568984817L;

	/**
	*  Constant represents a field group with only one field.
	*/
	public static final int GROUP_TYPE_SINGLE = 1;
	/**
	*  Constant represents a field group with multiple fields.
	*/
	public static final int GROUP_TYPE_MULTIPLE = 2;

	/**
	*  Represents the field group id.
	*/
	public int fieldGroupID = 0;
	/**
	*  The name of the field gruop as displayed to the client.
	*/
	public String displayName = null;
	/**
	*  The field group type.  See GROUP_TYPE_* constants.
	*/
	public int fieldGroupType = GROUP_TYPE_SINGLE;

	/**
	*  Consructs a TrinityFieldGroup instance  that does not represent a field
	*  group.
	*/

	public TrinityFieldGroup()
	{
	}

	/**
	*  Consructs a TrinityFieldGroup instance.
	*
	*  @param fieldGroupID The field group's ID taken from the database.
	*  @param collection The collection which contains the current field group.
	*  @param displayName The name of the field group as displayed to the
	*         client.
	*  @param fieldGroupType The group type.  See GROUP_TYPE_* constants.
	*
	*  @see GROUP_TYPE_SINGLE
	*  @see GROUP_TYPE_MULTIPLE
	*/

	public TrinityFieldGroup(int fieldGroupID, TrinityCollection collection, String displayName, int fieldGroupType)
	{
		// The collection argument is accepted but not stored.
		this.fieldGroupID = fieldGroupID;
		this.displayName = displayName;
		this.fieldGroupType = fieldGroupType;
	}

}
