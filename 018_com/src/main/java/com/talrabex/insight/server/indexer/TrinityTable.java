/*
 * Holds a table's integer ID and name as a serializable value, read back through two getters.
 */
package com.talrabex.insight.server.indexer;

import java.io.Serializable;

public class TrinityTable implements Serializable
{
    //serializer support
    static final long serialVersionUID = 6795149472020855176L;

	public int tableID = 0;
	public String name = null;

	/**
	 * Leaves tableID at zero and name null unless the public fields are assigned directly.
	 */
	public TrinityTable()
	{

	}

	public TrinityTable(int tableID, TrinityCollection tc, String name)
	{
		this.tableID = tableID;
		this.name = name;
	}

	public int getTableID()
	{
		return tableID;
	}
	public String getTableName()
	{
		return name;
	}
}
