package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;

import java.io.Serializable;

/**
 * Serializable record of a collection and the connect string used to reach its database.
 */
public class TrinityCollection implements Serializable
{
	/**
	 * Fixed so serialized instances stay readable while the fields stay compatible.
	 */
	static final long serialVersionUID = 7825939768646292761L;

	public int collectionID = 0;
	public String name = null;
	public String connectString = null;

	/**
	 * Creates a new instance of TrinityCollection
	 */
	public TrinityCollection()
	{
	}

	public TrinityCollection(int collectionID,
							 String name,
							 String connectString)
	{
		this.collectionID = collectionID;
		this.name = name;
		this.connectString = connectString;
	}

	/**
	 * Gets the DatabaseConnector object described in the connectString.
	 * Returns null if the connectString is null.
	 * @return The DatabaseConnector object.
	 */
	public DatabaseConnector getConnector()
	{
		// No connector is built without a connect string; callers must handle null.
		if (connectString != null)
		{
			return DatabaseConnectorGenerator.getDefaultGenerator().getConnector(connectString);
		}
		else
		{
			return null;
		}
	}
}
