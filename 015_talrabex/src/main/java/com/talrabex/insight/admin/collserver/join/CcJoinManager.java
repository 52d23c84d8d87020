package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.server.Debug;

import java.util.List;
import java.util.Vector;

/**
 * Holds the joins and tables of one collection, links each join record to its next join and its
 * table records, and orients join paths relative to the primary object table.
 */
public class CcJoinManager
{
	/**
	 * Returns the joinRecord with the passed joinID
	 */
    public static CcJoinRecord getJoin(List joins, int joinID)
    {
        // A null list is treated as empty, so the result is null rather than an exception.
        for(int i = 0; joins != null && i < joins.size(); i++)
        {
            CcJoinRecord joinRecord = (CcJoinRecord) joins.get(i);

            if (joinRecord.getJoinID() == joinID)
            {
                return joinRecord;
            }
        }

        return null;
    }

    public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("CcJoinManager: " + msg, debugLevel);
	}

    /**
     * Static, so IDs handed out by getNextJoinID are shared by every manager; constructors only
     * ever raise it, never lower it.
     */
    protected static int maxJoinID = 0;
	protected List joins;
	protected List tables;
	protected int joinsType;
	protected CcTableRecord primaryObjectTable;
	protected boolean hasChanged = false;

	protected Object maxIDLockObj = new Object();

	protected Collection collection = null;

    public CcJoinManager(Collection collection, List joins, List tables, int joinsType, int maxJoinID)
    {
        this.joins = joins;
        this.tables = tables;
    	this.joinsType = joinsType;

    	// Keeps the larger of the passed and shared values, so an older data set never makes IDs
    	// be reused.
    	if (maxJoinID > CcJoinManager.maxJoinID)
    	{
    		CcJoinManager.maxJoinID = maxJoinID;
    	}

    	this.collection = collection;

    	initializeManager();
    }

    public CcJoinManager(int maxJoinID)
    {
    	if (maxJoinID > CcJoinManager.maxJoinID)
    	{
    		CcJoinManager.maxJoinID = maxJoinID;
    	}
    }

    /**
     * Returns the collection associated with the joins and tables.
     */
    public Collection getCollection()
    {
    	return collection;
    }

    public List getJoins()
    {
        return joins;
    }

    public List getTables()
    {
    	return tables;
    }

    public int getJoinsType()
    {
    	return joinsType;
    }

    public boolean hasChanged()
    {
    	return hasChanged;
    }

    /**
     * Duplicates, as judged by the list's contains, are ignored and do not mark the manager as
     * changed.
     */
    public void addJoin(CcJoinRecord record)
    {
        if (!joins.contains(record))
        {
            joins.add(record);
            hasChanged = true;
        }
    }

    public void removeJoin(CcJoinRecord record)
    {
        if (record != null)
        {
            // Clearing the next join first also clears that join's back link, then the rest are
            // relinked from their stored next IDs.
            record.setNextJoin((CcJoinRecord) null);
            joins.remove(record);
            setNextJoins();
            hasChanged = true;
        }
    }

    public int getNextJoinID()
    {
    	synchronized(maxIDLockObj)
    	{
    		// Pre-increment, so with maxJoinID 7 the next ID is 8; the lock is per instance while
    		// the counter is static, so two managers can still race.
    		return ++maxJoinID;
    	}
    }

	/**
	 * Order matters: next links must exist before paths are walked, and tables plus the primary
	 * table must be set before paths are checked against it.
	 */
	protected void initializeManager()
	{
        setNextJoins();
        setTables();
        getPrimaryObjectTable();
        verifyJoinPathsIntegrity();
	}

    protected void setNextJoins()
    {
        for (int i = 0; joins != null && i < joins.size(); i++)
        {
        	((CcJoinRecord) joins.get(i)).setNextJoin(joins);
        }
    }

    protected void setTables()
    {
        for (int i = 0; joins != null && i < joins.size(); i++)
        {
        	((CcJoinRecord) joins.get(i)).setTables(tables);
        }
    }

    protected CcTableRecord getPrimaryObjectTable()
    {
    	// Joins type 2 has no primary object table; both this and the path check are skipped for
    	// it.
    	if (joinsType == 2)
    	{
    		return null;
    	}

    	if (primaryObjectTable == null)
    	{
    		CcTableRecord table;
    		// Fallback when no table is flagged: e.g. table IDs 5, 3 and 9 with no flag pick table
    		// 3.
    		int lowestTableID = Integer.MAX_VALUE;

    		for (int i = 0; i < tables.size(); i++)
        	{
        		table = (CcTableRecord) tables.get(i);

        		if (table.isPrimaryObjectTable())
        		{
        			primaryObjectTable = table;
        			break;
        		}
        		else if (table.getTableID() < lowestTableID)
        		{
        			lowestTableID = table.getTableID();
        			primaryObjectTable = table;
        		}
        	}
    		
    		// without a flagged primary object table the lowest ID table is taken; mark it as the primary one
    		if (primaryObjectTable != null)
    		{
    			primaryObjectTable.setIsPrimaryObjectTable(true);
    		}
    	}

        return primaryObjectTable;
    }

    protected void verifyJoinPathsIntegrity()
    {
    	if (joinsType == 2)
    	{
    		return;
    	}

    	List joinPaths = getJoinPaths();
    	List joinPath;

    	// Each path whose last join does not reach the primary object table is reversed.
    	for (int i = 0; i < joinPaths.size(); i++)
    	{
    		joinPath = (List) joinPaths.get(i);

    		if (!pathValid(joinPath))
    		{
    			invertPath(joinPath);
    		}
    	}
    }

    /**
     * Returns a List of Lists each of whose element List contains a path of joins
     * between tables and having CcJoinRecord objects as the elements of the inner Lists.
     */
    public List getJoinPaths()
    {
    	List rootJoins = new Vector();
    	CcJoinRecord currentJoin;
    	List temp;

        for (int i = 0; i < joins.size(); i++)
        {
        	currentJoin = (CcJoinRecord) joins.get(i);

    		// A root is a join that no other join points to as its next join; each root starts one
    		// path.
    		if (currentJoin.getPrevJoin() == null && !rootJoins.contains(currentJoin))
        	{
           		rootJoins.add(currentJoin);
        	}
        }

        List foundJoinPaths = new Vector(rootJoins.size());

        for (int i = 0; i < rootJoins.size(); i++)
        {
        	foundJoinPaths.add(getJoinPath((CcJoinRecord) rootJoins.get(i)));
        }

        // For view joins the found join paths are ordered by their dependencies: a join path whose
        // first start table is the end table of a join in a later path in the list is skipped for now.
        // The first path without such a reference is moved from foundJoinPaths to joinPaths, and this
        // repeats until every path has been moved.

        List joinPaths = null;

        // Worked case: paths A and B where A's first start table is an end table in B give order
        // B, then A. A path that never clears is only taken once it is the last one left, so the
        // loop always ends.
        if (joinsType == 2)
        {
        	joinPaths = new Vector(foundJoinPaths.size());
        	CcJoinRecord firstJoinRecord;
        	CcTableRecord firstJoinTable;
        	boolean refFound;	// indicates we found the join table (first) referenced in another join path

        	while (foundJoinPaths.size() > 0)
        	{
        		for (int i = 0; i < foundJoinPaths.size(); )
        		{
        			temp = (List) foundJoinPaths.get(i);

        			// An empty path has no start table to check and is moved at once.
        			if (temp.size() > 0)
        			{
		        		firstJoinRecord = (CcJoinRecord) temp.get(0);
		        		firstJoinTable = firstJoinRecord.getStartTable();
		        		refFound = false;

		        		for (int j = i + 1; j < foundJoinPaths.size(); j++)
		        		{
		        			if (findRecordWithEndEquals((List) foundJoinPaths.get(j), firstJoinTable) != null)
		        			{
		        				refFound = true;
		        				break;
		        			}
		        		}

		        		if (refFound)
		        		{
		        			i++;
		        			continue;
		        		}
        			}

        			// After a move, the scan restarts from the front because the list indices have
        			// shifted.
        			foundJoinPaths.remove(i);
        			joinPaths.add(temp);
        			break;
        		}
        	}
        }
        else
        {
        	joinPaths = foundJoinPaths;
        }

        return joinPaths;
    }
    
    private CcJoinRecord findRecordWithEndEquals(List joinPath, CcTableRecord table)
    {
    	CcJoinRecord joinRecord;
    	CcTableRecord endTable;

    	for (int i = 0; i < joinPath.size(); i++)
		{
    		joinRecord = (CcJoinRecord) joinPath.get(i);
    		endTable = joinRecord.getEndTable();

    		if (endTable != null && endTable.equals(table))
    		{
    			return joinRecord;
    		}
		}

    	return null;
    }

    protected List getJoinPath(CcJoinRecord rootJoin)
    {
    	List path = new Vector();

    	// Follows next links until null; a cycle among next joins would not end.
    	while (rootJoin != null)
    	{
    		path.add(rootJoin);
    		rootJoin = rootJoin.getNextJoin();
    	}

    	return path;
    }

    /**
     * Returns true when the last join touches the primary object table, and in that case also
     * orients that join.
     */
    protected boolean pathValid(List path)
    {
    	boolean invertPath = false;

    	if (path.size() > 0)
    	{
    		CcJoinRecord lastJoin = (CcJoinRecord) path.get(path.size() - 1);

            invertPath = lastJoin.linksToPrimaryObjectTable();
			
            if (invertPath)
            {
            	// the last join links to the primary object table; orient its tables
            	lastJoin.swapTables();
            }
    	}

    	return invertPath;
    }

    protected void invertPath(List path)
    {
    	if (path != null)
    	{
    		CcJoinRecord nextJoin = null;
    		CcJoinRecord tempJoin = null;
    		CcJoinRecord currentJoin;

    		// force the processing of the join to begin
    		// with the last item and work back to the first,
    		// otherwise the reference to the next join of the
    		// current join will be lost
	    	for (int i = path.size() - 1; i >= 0; i--)
	    	{
	    		currentJoin = (CcJoinRecord) path.get(i);

	            if (i > 0)
				{
	            	nextJoin = (CcJoinRecord) path.get(i - 1);
				}
	            else
	            {
	            	nextJoin = null;
	            }

	            if (i == path.size() - 1)
	            {
	            	// The old last join becomes the new head, so it must have no previous join.
	            	currentJoin.setPrevJoin(null);
	            }

	            currentJoin.swapTables();
	            currentJoin.setNextJoin(nextJoin);
	    	}
    	}
    }

}
