/*
 * Models one join from a start table and field to an end table and field, chained to other joins
 * through nextJoin and prevJoin so that CcJoinManager can walk, reverse and reorient join paths. A
 * record is built either from table records or from raw IDs. With raw IDs, setTables later
 * resolves the tables and setNextJoin(List) resolves nextJoinID into a record. Each ID field
 * mirrors its object reference: setters reset the ID to 0 and then copy it from the record if one
 * is given, while getters prefer the record's own ID.
 */
package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldTableInfo;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.admin.collserver.table.CcTableRecordHandler;
import com.talrabex.insight.server.Debug;

import java.util.List;

public class CcJoinRecord implements DatabaseRecord
{
    public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("CcJoinRecord: " + msg, debugLevel);
	}

	protected int joinID;
	protected CcTableRecord startTable;
	protected int startTableID;
	protected String startFieldName;
	protected CcTableRecord endTable;
	protected int endTableID;
	protected String endFieldName;

	/**
	 * Doubly linked chain; prevJoin is normally set only by the predecessor's setNextJoin, which
	 * keeps both directions consistent.
	 */
	protected CcJoinRecord nextJoin = null;
	/**
	 * Kept in step with nextJoin; 0 means no successor.
	 */
	protected int nextJoinID;
	protected int joinType;

	protected Integer uniqueCollectionID = null;

	protected CcJoinRecord prevJoin = null;

	public CcJoinRecord(Integer uniqueCollectionID, int joinID, CcTableRecord startTable, String startFieldName, CcTableRecord endTable, String endFieldName, int joinType)
    {
        this.joinID = joinID;
        this.startFieldName = startFieldName;
        this.endFieldName = endFieldName;

        setStartTable(startTable);
        setEndTable(endTable);

        this.joinType = joinType;
        this.uniqueCollectionID = uniqueCollectionID;
    }

    /**
     * Tables and next join stay null here until setTables and setNextJoin(List) resolve the stored
     * IDs.
     */
    public CcJoinRecord(Integer uniqueCollectionID, int joinID, int startTableID, String startFieldName, int endTableID, String endFieldName, int nextJoinID, int joinType)
    {
        this.joinID = joinID;
        this.startTableID = startTableID;
        this.startFieldName = startFieldName;
        this.endTableID = endTableID;
        this.endFieldName = endFieldName;
        this.nextJoinID = nextJoinID;
        this.joinType = joinType;
        this.uniqueCollectionID = uniqueCollectionID;
    }

    public Integer getUniqueCollectionID()
    {
    	return uniqueCollectionID;
    }

    public int getJoinID()
    {
        return joinID;
    }

    public CcTableRecord getStartTable()
    {
        return startTable;
    }

    public String getStartFieldName()
    {
        return startFieldName;
    }

    public CcTableRecord getEndTable()
    {
        return endTable;
    }

    public String getEndFieldName()
    {
        return endFieldName;
    }

    public int getNextJoinID()
    {
    	return nextJoinID;
    }

    public CcJoinRecord getNextJoin()
    {
        return nextJoin;
    }

    public CcJoinRecord getPrevJoin()
    {
    	return prevJoin;
    }

    public int getJoinType()
    {
    	return joinType;
    }

    /**
     * Falls back to the raw ID as text, so a table with ID 7 and no record reads "7".
     */
    public String getStartTableName()
    {
    	if (startTable != null)
    	{
    		return startTable.getTableName();
    	}
    	else
    	{
    		return startTableID + "";
    	}
    }

    public String getEndTableName()
    {
    	if (endTable != null)
    	{
    		return endTable.getTableName();
    	}
    	else
    	{
    		return endTableID + "";
    	}
    }

    /**
     * The table record's own ID is preferred over the stored copy, in case the two have diverged.
     */
    public int getStartTableID()
    {
    	if (startTable != null)
    	{
    		return startTable.getTableID();
    	}
    	else
    	{
    		return startTableID;
    	}
    }

    public int getEndTableID()
    {
    	if (endTable != null)
    	{
    		return endTable.getTableID();
    	}
    	else
    	{
    		return endTableID;
    	}
    }

    public void setJoinID(int joinID)
    {
    	this.joinID = joinID;
    }

    public void setStartFieldName(String startFieldName)
    {
    	this.startFieldName = startFieldName;
    }

    public void setEndFieldName(String endFieldName)
    {
    	this.endFieldName = endFieldName;
    }

	public void setStartTable(CcTableRecord startTable)
	{
		// Zeroing first means passing null loses the old ID; setTables relies on saving the IDs
		// beforehand to restore them.
		startTableID = 0;
		this.startTable = startTable;

		if (this.startTable != null)
		{
			startTableID = this.startTable.getTableID();
		}
	}

	public void setEndTable(CcTableRecord endTable)
	{
		endTableID = 0;
		this.endTable = endTable;

		if (this.endTable != null)
		{
			endTableID = this.endTable.getTableID();
		}

	}

	/**
	 * Resolves nextJoinID against the list; if no join matches, getJoin returns null and the link
	 * and nextJoinID are cleared to null and 0.
	 */
	public void setNextJoin(List joins)
	{
		setNextJoin(CcJoinManager.getJoin(joins, getNextJoinID()));
	}

    public void setNextJoin(CcJoinRecord joinRecord)
    {
    	// Clears the old successor's back link only if it still points here, so a successor
    	// already claimed by another join keeps that link.
    	if (nextJoin != null && nextJoin.getPrevJoin() == this)
    	{
    		nextJoin.setPrevJoin(null);
    	}

    	nextJoinID = 0;
        nextJoin = joinRecord;

        // A self link is refused because CcJoinManager.getJoinPath follows nextJoin until null and
        // would never stop.
        if (nextJoin == this)
        {
        	nextJoin = null;
        }

        if (nextJoin != null)
        {
        	nextJoinID = nextJoin.getJoinID();
	        nextJoin.setPrevJoin(this);
        }
    }

    public void setPrevJoin(CcJoinRecord joinRecord)
    {
        prevJoin = joinRecord;
    }

    /**
     * Looks up fresh table records by the current IDs; if an ID has no match, the table becomes
     * null and its ID is kept.
     */
    public void setTables(List tables)
	{
		// IDs are read before the setters run because setStartTable(null) and setEndTable(null)
		// would zero them.
		int startID = getStartTableID();
		int endID = getEndTableID();
		setStartTable(CcTableRecordHandler.getTable(tables, startID));
		if (startTable == null)
			startTableID = startID;
		setEndTable(CcTableRecordHandler.getTable(tables, endID));
		if (endTable == null)
			endTableID = endID;
	}

	public boolean linksToPrimaryObjectTable()
	{
		return startTableLinksToPrimaryObjectTable() || endTableLinksToPrimaryObjectTable();
	}

	public boolean startTableLinksToPrimaryObjectTable()
	{
		return (startTable != null && startTable.isPrimaryObjectTable());
	}

	public boolean endTableLinksToPrimaryObjectTable()
	{
		return (endTable != null && endTable.isPrimaryObjectTable());
	}

	/**
	 * Reverses direction unless this is the last join of a path and already ends at the primary
	 * object table. For example, a trailing A => P with P primary stays as it is, while P => A is
	 * turned into A => P. Field names swap with the tables, and the ID fields follow through the
	 * setters.
	 */
	public void swapTables()
	{
		if (!endTableLinksToPrimaryObjectTable() || getNextJoin() != null)
		{
			CcTableRecord tempTable = startTable;
			String tempFieldName = startFieldName;

			setStartTable(endTable);
			setStartFieldName(endFieldName);
			setEndTable(tempTable);
			setEndFieldName(tempFieldName);
		}
	}

	/**
	 * Only the join ID is printed, so a list of joins prints as a list of IDs.
	 */
	public String toString()
	{
		return getJoinID() + "";
	}

	/**
	 * Tables without a record appear as a bracketed ID, e.g. "[12].ID to ORDERS.CUST_ID".
	 */
	public String getDisplayString()
	{
		StringBuffer displayString = new StringBuffer();
		String temp = "";

		temp = getStartTable() == null ? "[" + getStartTableID() + "]" : getStartTable().getTableName();
		temp = temp + "." + getStartFieldName();
		displayString.append(temp);

		displayString.append(" to ");

		temp = getEndTable() == null ? "[" + getEndTableID() + "]" : getEndTable().getTableName();
		temp = temp + "." + getEndFieldName();
		displayString.append(temp);

		return displayString.toString();
	}

	/**
	 * Gets the display string using the table names if the table record exists.
	 * If not, gets the table ids in brackets.
	 */
	public String getShortDisplayString()
	{
		StringBuffer displayString = new StringBuffer();

		displayString.append(getStartTable() == null ? "[" + getStartTableID() + "]" : getStartTable().getTableName());
		displayString.append(" => ");
		displayString.append(getEndTable() == null ? "[" + getEndTableID() + "]" : getEndTable().getTableName());

		return displayString.toString();
	}

	/**
	 * Gets the display string using the table names from the passed field table infos if a matching one exists.
	 * If not, gets the table ids in brackets.
	 */
	public String getShortDisplayStringFromFieldTableInfos(List collectionServerFieldTableInfos)
	{
		StringBuffer displayString = new StringBuffer();

		CollectionServerFieldTableInfo startTable = null;
		// Linear scan where the first info with a matching table ID wins; the unchecked cast means
		// any element of another type throws ClassCastException.
		for (CollectionServerFieldTableInfo info : (List<CollectionServerFieldTableInfo>) collectionServerFieldTableInfos)
		{
			if (info.getTableId() == getStartTableID()) {
				startTable = info;
				break;
			}
		}
		displayString.append(startTable == null ? "[" + getStartTableID() + "]" : startTable.getName());
		displayString.append(" => ");

		CollectionServerFieldTableInfo endTable = null;
		for (CollectionServerFieldTableInfo info : (List<CollectionServerFieldTableInfo>) collectionServerFieldTableInfos)
		{
			if (info.getTableId() == getEndTableID()) {
				endTable = info;
				break;
			}
		}
		displayString.append(endTable == null ? "[" + getEndTableID() + "]" : endTable.getName());

		return displayString.toString();
	}

	/**
	 * The join ID doubles as the record index.
	 */
	public int getIndex()
	{
		return joinID;
	}

	/**
	 * Join records match by join ID and any other record only by identity. Object.equals is not
	 * overridden here, so List.contains and List.remove in CcJoinManager compare by identity
	 * rather than by this method.
	 */
	public boolean equalsRecord(DatabaseRecord record)
	{
		if (record instanceof CcJoinRecord)
		{
			CcJoinRecord joinRecord = (CcJoinRecord) record;

			return (getJoinID() == joinRecord.getJoinID());
		}
		else
		{
			return (record == this);
		}
	}
}
