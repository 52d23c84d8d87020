package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;

import java.io.Serializable;

/**
*  The class contains fields specific to a Trinity collection.
*/

public class TrinityCollection
	implements Serializable
{
	/**
	*  The serial version UID for Serializable implementation.
	*/
    static final long serialVersionUID = 7825939768646292761L;

	/**
	*  Represents the collection id.
	*/
	public int collectionID = 0;
	/**
	*  Represents the name of the collection.
	*/
	public String name = null;
	/**
	*  Xml formatted string which contains JDBC connection information for the
	*  current collection.
	*/
	public String connectString = null;

	/**
	*  Consructs a TrinityCollection instance that does not represent a
	*  collection.
	*/

	public TrinityCollection()
	{
	}

	/**
	*  Consructs a TrinityCollection instance.
	*
	*  @param collectionID The current collection's id taken from the database.
	*  @param name The name of the current collection.
	*  @param connectString Xml formatted string which contains JDBC connection
	*         information for the current collection.
	*/

	public TrinityCollection(int collectionID, String name, String connectString)
	{
		this.collectionID = collectionID;
		this.name = name;
		this.connectString = connectString;
	}

	/**
	*  Returns a intialized DatabaseConnector based on the local connectString
	*  field.
	*
	*  @return an intialized DatabaseConnector based on the local connectString
	*          field.  If this collection's connectString field is null, null
	*          is returned.
	*/

	public DatabaseConnector getConnector()
	{
		DatabaseConnector conn = null;

		// A collection built with the no-argument constructor has no connect string and so yields
		// no connector.
		if (connectString != null)
		{
			// The connector comes from the shared default generator, fed the XML connect string as
			// is.
			conn = DatabaseConnectorGenerator.getDefaultGenerator().getConnector(connectString);
		}

		return (conn);
	}

}
