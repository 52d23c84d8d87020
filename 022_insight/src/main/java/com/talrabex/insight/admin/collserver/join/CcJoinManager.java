package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.server.Debug;

import java.util.List;
import java.util.Vector;

/**
* CcJoinManager
* <p>
*  	Processes CcJoinRecords for use in the main join tree.
*
*/
public class CcJoinManager
{
	/////////Statics//////////
	///////////////////////////

	public static CcJoinRecord getJoin(List joins, int id)
	{
		// A null list or an id with no match gives null. The first join with a matching id is
		// returned.
		for(int i = 0; joins != null && i < joins.size(); i++)
		{
			CcJoinRecord tempJoin = (CcJoinRecord) joins.get(i);

			if(tempJoin.getJoinID() == id)
				return tempJoin;
		}

		return null;

	} // getJoin(List, int)


	public static void debugOut(String s) { debugOut(s, 2); }
	public static void debugOut(String s, int level) { Debug.debugOut("CcJoinManager: " + s, level); }

	///////Class Members/////
	///////////////////////////

	protected List joins;
	protected List tables;
	//joins type 2 are inverse joins
	protected int joinsType;

	//defines what table is the primary object one.
	//the paths are inverted, in the verifyJoinPathsIntegrity method, if they don't comply with the primary object table
	protected CcTableRecord primaryObjectTable;

	protected boolean hasChanged = false;
	protected int maxJoinID = 0;
	protected Object maxIDLockObj = new Object();

	public CcJoinManager(List joins, List tables, int joinsType, int maxId)
	{
		this.joins = joins;
		this.tables = tables;
		this.joinsType = joinsType;

		this.maxJoinID = maxId;

		initializeManager();

	} // Constructor(List, List, int, int)

	public List getJoins() { return joins; }
	public List getTables() { return tables; }
	public int getJoinsType() { return joinsType; }
	public boolean hasChanged() { return hasChanged; }

	public void addJoin(CcJoinRecord newRecord)
	{
		if(!joins.contains(newRecord))
		{
			joins.add(newRecord);
			hasChanged = true;
		}

	} // addJoin


	public void removeJoin(CcJoinRecord joinRecord)
	{
		if(joinRecord != null)
		{
			//unlink the record before removing it, then relink the remaining joins
			joinRecord.setNextJoin((CcJoinRecord) null);
			joins.remove(joinRecord);
			setNextJoins();
			hasChanged = true;
		}	

	} // removeJoin


	public int getNextJoinID()
	{
		synchronized(maxIDLockObj)
		{
			// Pre-increment: a manager built with maxId 10 hands out 11 first. The lock keeps
			// concurrent callers from getting the same id.
			return ++maxJoinID;
		}

	} // getNextJoinID()


	//////////////////////////////
	///////// PROTECTED //////////
	//////////////////////////////


	/*
	* additional CcJoinManager initialization
	*/
	protected void initializeManager()
	{
		/*
		* set up table references and join objects and verify paths
		*/
		setNextJoins();
		// Order matters here. Next links must exist before paths are walked, and the primary table
		// must be chosen and tagged before verifyJoinPathsIntegrity calls pathValid.
		setTables();
		getPrimaryObjectTable();

		//verify join paths integrity, in case tree is not
		//connected appropriately
		verifyJoinPathsIntegrity();

	} // initializeManager


	/**
	* sequentially populates nextJoin attribute of the 
	* <strong>CcJoinRecord</strong> objects.
	*/
	protected void setNextJoins()
	{
		for(int i = 0; joins != null && i < joins.size(); i++)
		{
			CcJoinRecord tempJoin = (CcJoinRecord) joins.get(i);

			tempJoin.setNextJoin(joins);
		}

	} // setNextJoins()


	/**
	* populates tables attribute of the <strong>CcJoinRecord</strong> objects
	* with references to the tables List.
	*/
	protected void setTables()
	{
		for(int i = 0; joins != null && i < joins.size(); i++)
		{
			CcJoinRecord tempJoin = (CcJoinRecord) joins.get(i);

			tempJoin.setTables(tables);
		}

	} // setTables()

	protected CcTableRecord getPrimaryObjectTable() 
	{ 
		// Inverse joins (type 2) have no primary object table, and verifyJoinPathsIntegrity skips
		// them as well.
		if(joinsType == 2) return null;

		if(primaryObjectTable == null) {
			int smallestID = Integer.MAX_VALUE;
			//gets primaryObjectTable or smallest table id
			for(int i = 0; i < tables.size(); i++) {
				CcTableRecord currentTable = (CcTableRecord) tables.get(i);

				// A table already flagged wins at once, even over a smaller id seen earlier.
				// Failing that, the smallest id wins: ids 7, 3 and 5 with no flag pick 3. An empty
				// table list leaves it null.
				if(currentTable.isPrimaryObjectTable()) {
					primaryObjectTable = currentTable;
					break;
				}

				if(currentTable.getTableID() < smallestID) {
					smallestID = currentTable.getTableID();
					primaryObjectTable = currentTable;
				}
			}

			//tags the chosen table as a primaryObjectTable
			if(primaryObjectTable != null)
				primaryObjectTable.setIsPrimaryObjectTable(true);
		}

		return primaryObjectTable; 
	}


	/**
	* verifies paths integrity.
	* <p>
	* 	verifies each join path against the <strong>Primary Object Table</strong>;
	* 	if not valid, inverts the path.
	*/
	protected void verifyJoinPathsIntegrity() 
	{
		if(joinsType == 2) return;

		List joinPaths = getJoinPaths();

		for(int i = 0; i < joinPaths.size(); i++)
		{
			List currentPath = (List) joinPaths.get(i);

			if(!pathValid(currentPath))
				invertPath(currentPath);
		}

	} // verifyJoinPathsIntegrity


	/**
	* generates and returns a <strong>List</strong> containing 
	* all join paths.
	* 
	@return List
	*/
	public List getJoinPaths()
	{
		List pathRoots = new Vector();
		
		//retrieve all root nodes: a join record which returns a null previous join
		for(int i = 0; i < joins.size(); i++) {
			CcJoinRecord tmpRecord = (CcJoinRecord) joins.get(i);

			// Path roots are joins with no previous join.
			if(tmpRecord.getPrevJoin() == null && !pathRoots.contains(tmpRecord))
				pathRoots.add(tmpRecord);
		}		
		
		List joinPaths = new Vector(pathRoots.size());

		for(int i = 0; i < pathRoots.size(); i++)
		{
			CcJoinRecord currentRecord = (CcJoinRecord) pathRoots.get(i);

			joinPaths.add(getJoinPath(currentRecord));
		}

		if(joinsType == 2) {
			List sortedJoinPaths = new Vector(joinPaths.size());

			// For type 2, paths are ordered so that a path comes after any later path whose end
			// table is its root's start table. The last remaining path always qualifies, and empty
			// paths are taken at once, so each pass removes one path and the loop ends.
			while(joinPaths.size() > 0) {
				for(int i = 0; i < joinPaths.size(); i++){

					List currentJoinPath = (List) joinPaths.get(i);

					if(currentJoinPath.size() > 0){

						CcJoinRecord root = (CcJoinRecord) currentJoinPath.get(0);
						CcTableRecord startTable = root.getStartTable();

						boolean startTableFound = false;
						for(int j = i + 1; j < joinPaths.size(); j++) {
							//we keep going trying to find a table...
							if(findRecordWithEndEquals((List)joinPaths.get(j), startTable) != null) {
								startTableFound = true;
								break;
							}
						}	

						if(startTableFound) continue;
					}

					joinPaths.remove(i);
					sortedJoinPaths.add(currentJoinPath);
					break;
				}
			}

			return sortedJoinPaths;
		}

		return joinPaths;

	} // getJoinPaths

	private CcJoinRecord findRecordWithEndEquals(List joinPath, CcTableRecord currentEndTable) {
		for(int i = 0; i < joinPath.size(); i++) {
			CcJoinRecord temp = (CcJoinRecord) joinPath.get(i);

			CcTableRecord tmpEndTable = temp.getEndTable();

			if(tmpEndTable != null && tmpEndTable.equals(currentEndTable)) return temp;
		}

		return null;
	}

	/**
	* retrieves the join path (a series of connected join records)
	* starting at the <strong>CcJoinRecord</strong> instance pointed by
	* rootRecord.
	*/
	protected List getJoinPath(CcJoinRecord rootRecord)
	{
		List joinPathVec = new Vector();

		while(rootRecord != null)
		{
			joinPathVec.add(rootRecord);

			rootRecord = rootRecord.getNextJoin();
		}

		return joinPathVec;
	} // getJoinPath


	/**
	* verifies if the last join of the path links to the <strong>Primary Object Table</strong>.
	*/
	protected boolean pathValid(List joinPath)
	{
		boolean valid = false;

		//Verify if the path's last join links to the Primary Object table
		if(joinPath.size() > 0)
		{
			CcJoinRecord tmpJoin = (CcJoinRecord) joinPath.get(joinPath.size() - 1);

			valid = tmpJoin.linksToPrimaryObjectTable();

			// pathValid is not read-only: a valid path has its last join's tables swapped here,
			// while an invalid path has all of its joins swapped in invertPath.
			if(valid) tmpJoin.swapTables();
		}

		return valid;

	} // pathValid


	/**
	* inverts the passed in join path, reversing the order of its
	* join records and swapping their tables.
	*/
	protected void invertPath(List joinPath)
	{
		if(joinPath != null)
		{
			Object joinRecordToInvert = null;
			Object nextRecord = null;

			// This walks from the last record to the first. The old last record becomes the head
			// with no previous join, each record then points to its left neighbour, and the old
			// first record gets a null next join.
			for(int i = joinPath.size() - 1; i >= 0; i--)
			{
				joinRecordToInvert = joinPath.get(i);

				//get the next record, if any, and set it to the record
				//to the left of joinRecordToInvert
				nextRecord = null;

				if(i > 0)
					nextRecord = joinPath.get(i - 1);

				CcJoinRecord tmpJoinRecord = (CcJoinRecord) joinRecordToInvert;

				if(i == joinPath.size() - 1) tmpJoinRecord.setPrevJoin(null);

				tmpJoinRecord.swapTables();
				tmpJoinRecord.setNextJoin((CcJoinRecord) nextRecord);

			} // for

		} // if

	} // invertPath


} // CcJoinManager
