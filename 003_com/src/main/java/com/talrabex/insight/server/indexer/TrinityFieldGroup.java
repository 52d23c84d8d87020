/*
 * Stores a field group's ID, display name and type, with the type defaulting to GROUP_TYPE_SINGLE.
 */
package com.talrabex.insight.server.indexer;

import java.io.Serializable;

public class TrinityFieldGroup implements Serializable
{
	static final long serialVersionUID = 6348440103568984817L;
	
	public static final int GROUP_TYPE_SINGLE = 1;
	public static final int GROUP_TYPE_MULTIPLE = 2;

	public int fieldGroupID = 0;
	public String displayName = null;
	public int fieldGroupType = GROUP_TYPE_SINGLE;

	/**
	 * Creates a new instance of TrinityFieldGroup
	 */
	public TrinityFieldGroup()
	{
	}

	/**
	 * The collection argument is not kept, and type is stored without a range check.
	 */
	public TrinityFieldGroup(int fieldGroupID,
						TrinityCollection collection,
						String displayName,
						int type)
	{
		this.fieldGroupID = fieldGroupID;
		this.displayName = displayName;
		this.fieldGroupType = type;
	}
}
