package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.Debug;

/**
 * <p>Title: CollectionServerJoin</p>
 * <p>Description: This class represents a Collection Server join in insight. It allows users to get
 * data from separate tables as one result set.
 * </p>
 **/
public class CollectionServerJoin implements IndexedObject, DatabaseRecord
{

	/** The unique id of this join */
	protected int joinID;

	/** The server this join exists on */
	protected CollectionServer collectionServer;

	/** The starting table of this join */
	protected int startTableID = 0;

	/** The name of this join's starting table */
	protected String startTableName = "";

	/** The starting field in the starting table the join will use */
	protected String startField = "";

	/** The ending table of this join */
	protected int endTableID = 0;

	/** The name of this join's ending table */
	protected String endTableName = "";

	/** The ending field in the ending table the join will use */
	protected String endField = "";

	/** The next join in a series */
	protected int nextJoin = 0;

	/** The type of this join */
	protected int joinType = 0;

	/**
	 * Construct a CollectionServerJoin; null names are stored as empty strings
	 * @param collectionServer the server this join is on
	 * @param joinID the id of this join
	 */
	public CollectionServerJoin(CollectionServer collectionServer,
	                            int joinID,
	                            int startTableID,
	                            String startTableName,
	                            String startField,
	                            int endTableID,
	                            String endTableName,
	                            String endField,
	                            int nextJoin,
	                            int joinType)
	{

		this.collectionServer = collectionServer;
		this.joinID = joinID;

		this.startTableID = startTableID;
		// Null names become empty strings, so getName never prints "null".
		this.startTableName = startTableName == null ? "" : startTableName;
		this.startField = startField == null ? "" : startField;

		this.endTableID = endTableID;
		this.endTableName = endTableName == null ? "" : endTableName;
		this.endField = endField == null ? "" : endField;

		this.nextJoin = nextJoin;
		this.joinType = joinType;
	}

	/**
	 * Constructs a blank CollectionServerJoin
	 * @param joinId
	 * @param collectionServer
	 */
	public CollectionServerJoin(int joinId, CollectionServer collectionServer)
	{

		// The blank constructor keeps the field defaults: table IDs 0, names empty strings, next
		// join 0 and type 0.
		joinID = joinId;
		this.collectionServer = collectionServer;
	}

	/**
	 * @return text representation of this join
	 */
	public String toString()
	{

		return getName();
	}

	/**
	 * @return text representation of this join
	 */
	public String getName()
	{

		// Produces text like "A.x -> B.y"; when a name is empty, only the dot and the arrow
		// remain.
		return new StringBuffer().append(startTableName)
		                         .append(".")
		                         .append(startField)
		                         .append(" -> ")
		                         .append(endTableName)
		                         .append(".")
		                         .append(endField).toString();
	}

	/**
	 * Returns this CollectionServerJoin's join ID.
	 * @return The integer recordID used as a TreeNode's index
	 *
	 */
	public int getIndex()
	{

		return joinID;
	}

	public boolean equals(Object obj)
	{

		// Two joins are equal when their join IDs match, whatever their tables. hashCode is not
		// overridden.
		if (obj instanceof CollectionServerJoin)
		{
			CollectionServerJoin target = (CollectionServerJoin)obj;

			/////

			return joinID == target.joinID;
		}

		// Anything other than a join falls back to identity comparison.
		return super.equals(obj);
	}

	public boolean equalsRecord(DatabaseRecord rec)
	{

		// This compares by ID like equals, but returns false for any other record type instead of
		// comparing identity.
		if (rec instanceof CollectionServerJoin)
		{
			CollectionServerJoin target = (CollectionServerJoin)rec;

			/////

			return joinID == target.joinID;
		}

		return false;
	}

	/** Provides all debugging output for this object */
	public static void debugOut(String msg)
	{

		// Messages logged without a type use type 2.
		debugOut(msg, Debug.MEDIUM);
	}

	/** Provides all debugging output for this object */
	public static void debugOut(String msg, int msgType)
	{

		Debug.debugOut("CollectionServerJoin: " + msg, msgType);
	}
}
