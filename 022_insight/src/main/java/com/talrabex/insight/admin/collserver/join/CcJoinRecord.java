package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.admin.collserver.table.CcTableRecordHandler;
import com.talrabex.insight.server.Debug;

import java.util.List;

/**
 * One row of ISJoins: a link from a field of a start table to a field of an end table, optionally
 * chained to a following join through nextJoin/nextJoinID, with prevJoin kept as the back link.
 */
public class CcJoinRecord implements DatabaseRecord
{
	protected int joinID;
	protected CcTableRecord startTable;
	protected int startTableID;
	protected String startFieldName;
	protected CcTableRecord endTable;
	protected int endTableID;
	protected String endFieldName;
	protected CcJoinRecord nextJoin = null;
	protected int nextJoinID;
	protected int joinType;
	protected CcJoinRecord prevJoin = null;


	/**
	 * Constructor
	 * @param joinID
	 * @param startTableRecord
	 * @param startFieldName
	 * @param endTableRecord
	 * @param endFieldName
	 * @param joinType
	 */
	public CcJoinRecord(int joinID, CcTableRecord startTableRecord, String startFieldName,
						CcTableRecord endTableRecord, String endFieldName, int joinType) {

		this.joinID = joinID;
		this.startFieldName = startFieldName;
		this.endFieldName = endFieldName;
		// The setters keep each table object and its cached ID in step, so the ID fields come from
		// the records rather than being passed separately.
		setStartTable(startTableRecord);
		setEndTable(endTableRecord);
		this.joinType = joinType;
	}


	/**
	 * Constructor (used by CcJoinRecordHandler when creating record from db)
	 * @param joinID
	 * @param startTableID
	 * @param startFieldName
	 * @param endTableID
	 * @param endFieldName
	 * @param nextJoinID
	 * @param joinType
	 */
	public CcJoinRecord(int joinID, int startTableID, String startFieldName, int endTableID,
						String endFieldName, int nextJoinID, int joinType) {
		// Only IDs are filled here; the table and next-join objects stay null until
		// setTables(List) and setNextJoin(List) resolve them, and the getters fall back to the raw
		// IDs meanwhile.
		this.joinID = joinID;
		this.startTableID = startTableID;
		this.startFieldName = startFieldName;
		this.endTableID = endTableID;
		this.endFieldName = endFieldName;
		this.nextJoinID = nextJoinID;
		this.joinType = joinType;
	}

	//===========================================================================

	/**
	 * Debug logger
	 * @param message
	 */
	public static void debugOut(String message) {
		debugOut(message, 2);
	}

	/**
	 * Debug logger
	 * @param message
	 * @param level
	 */
	public static void debugOut(String message, int level) {
		Debug.debugOut("CcJoinRecord: "+message, level);
	}

	/**
	 * Returns the join ID
	 * @return int
	 */
	public int getJoinID() {
		return this.joinID;
	}

 	/**
 	 * Returns the start table
 	 * @return CcTableRecord
 	 */
	public CcTableRecord getStartTable(){
		return this.startTable;
	}

	/**
	 * Returns the join start field name
	 * @return
	 */
	public String getStartFieldName() {
		return this.startFieldName;
	}

	/**
	 * Returns the join end table
	 * @return CcTableRecord
	 */
	public CcTableRecord getEndTable() {
		return this.endTable;
	}

	/**
	 * Returns the join end field name
	 * @return
	 */
	public String getEndFieldName() {
		return this.endFieldName;
	}

	/**
	 * returns the id of the next join
	 * @return
	 */
	public int getNextJoinID() {
		return this.nextJoinID;
	}

	/**
	 * Returns the next join object
	 * @return
	 */
	public CcJoinRecord getNextJoin() {
		return this.nextJoin;
	}


	/**
	 * Returns the preceding join object
	 * @return
	 */
	public CcJoinRecord getPrevJoin() {
		return this.prevJoin;
	}

	/**
	 * Returns the join type
	 * @return
	 */
	public int getJoinType() {
		return this.joinType;
	}

	/**
	 * Returns the join start table's name.
	 * If startTable is null, returns startTableID
	 * @return
	 */
	public String getStartTableName() {

		if (this.startTable != null)
			return this.startTable.getTableName();

		// Unresolved table: the numeric ID is shown instead of a name, e.g. "12".
		return this.startTableID + "";
	}


	/**
	 * Returns the join end table's name.
	 * If endTable is null, returns endTableID
	 * @return
	 */
	public String getEndTableName() {

		if (this.endTable != null)
			return this.endTable.getTableName();

		return this.endTableID + "";
	}


	/**
	 * Returns the start table's ID - if startTable is null, returns startTableID
	 * @return
	 */
	public int getStartTableID() {

		// A resolved table record takes precedence, so a changed table ID is reflected without
		// resetting this join.
		if (this.startTable != null)
			return this.startTable.getTableID();

		return this.startTableID;
	}


	/**
	 * Returns the end table's ID - if endTable is null, returns endTableID
	 * @return
	 */
	public int getEndTableID() {

		if(this.endTable != null)
			return this.endTable.getTableID();

		return this.endTableID;
	}

	/**
	 * Sets the join ID.
	 * @param joinID
	 */
	public void setJoinID(int joinID) {
		this.joinID = joinID;
	}


	/**
	 * Sets the start field name
	 * @param startFieldName
	 */
	public void setStartFieldName(String startFieldName) {
		this.startFieldName = startFieldName;
	}


	/**
	 * Sets the end field name
	 * @param endFieldName
	 */
	public void setEndFieldName(String endFieldName) {
		this.endFieldName = endFieldName;
	}


	/**
	 * Sets the start table and it's id.
	 * Only sets the id if the startTable is not null
	 * @param startTable
	 */
	public void setStartTable(CcTableRecord startTable) {

		// Clearing first means a null table leaves the ID at 0 rather than keeping a stale value.
		this.startTableID = 0;
		this.startTable = startTable;

		if (this.startTable != null)
			this.startTableID = this.startTable.getTableID();
	}


	/**
	 * Sets the end table and it's id.
	 * Only sets the id if the endTable is not null.
	 * @param endTable
	 */
	public void setEndTable(CcTableRecord endTable) {

		this.endTableID = 0;
		this.endTable = endTable;

		if (this.endTable != null)
			this.endTableID = this.endTable.getTableID();
	}

	/**
	 * Sets the next join using the join manager and the joins nextJoinID
	 * @param joins
	 */
	public void setNextJoin(List joins) {
		// Looks up the join whose ID equals the stored nextJoinID; the result passes through the
		// object setter, so a failed lookup leaves nextJoinID at 0.
		this.setNextJoin(CcJoinManager.getJoin(joins, this.getNextJoinID()));
	}


	/**
	 * Sets the next join.
	 * Clears the old next join's previous join if it is currently THIS join,
	 * and makes THIS join the previous join of the new next join.
	 * @param nextJoin
	 */
	public void setNextJoin(CcJoinRecord nextJoin) {

		//if old nextJoin's prev join is this object, disassociate the old join.
		if (this.nextJoin != null && this.nextJoin.getPrevJoin() == this)
			this.nextJoin.setPrevJoin(null);

		// Reset before assigning so a null or self reference ends up stored as ID 0.
		this.nextJoinID = 0;
		this.nextJoin = nextJoin;

		//just to make sure there isn't a duplicate object reference
		if (this.nextJoin == this)
			this.nextJoin = null;

		if (this.nextJoin != null) {

			// The ID is taken from the next join itself, so nextJoinID always matches the linked
			// object when one is set.
			this.nextJoinID = this.nextJoin.getJoinID();

			//associate this setting in the next join
			this.nextJoin.setPrevJoin(this);
		}
	}


	/*
	 * Sets the prev join
	 * Doesn't set off reciprocal action.
	 */
	public void setPrevJoin(CcJoinRecord prevJoin) {
		this.prevJoin = prevJoin;
	}

	/**
	 * Sets both the start and end tables based on start and end table IDs and param table records.
	 * @param tables array
	 */
	public void setTables(List tables) {

		// Must run after the IDs are set: getStartTableID/getEndTableID return the cached IDs
		// while the table objects are null.
		int startID = getStartTableID();
		int endID = getEndTableID();
		this.setStartTable(CcTableRecordHandler.getTable(tables, startID));
		if (this.startTable == null)
			this.startTableID = startID;
		this.setEndTable(CcTableRecordHandler.getTable(tables, endID));
		if (this.endTable == null)
			this.endTableID = endID;
	}


	/**
	 * Returns true if this join is linked to the primary object table by either a start or end table
	 * @return
	 */
	public boolean linksToPrimaryObjectTable() {
		return startTableLinksToPrimaryObjectTable() || endTableLinksToPrimaryObjectTable();
	}


	/**
	 * Returns true if the start table links to the primary object table
	 * @return
	 */
	public boolean startTableLinksToPrimaryObjectTable() {
		return startTable != null && startTable.isPrimaryObjectTable();
	}


	/**
	 * Returns true if the end table links to the primary object table
	 * @return
	 */
	public boolean endTableLinksToPrimaryObjectTable() {

		return endTable != null && endTable.isPrimaryObjectTable();
	}


	/**
	 * Flips this join so the end table becomes the start table and vise versa
	 */
	public void swapTables() {

		// A join whose end is already the primary object table is left as is when it ends a chain
		// (no next join); otherwise start and end swap with their field names.
		if (!this.endTableLinksToPrimaryObjectTable() || this.getNextJoin() != null) {

			// Held aside because setStartTable below overwrites startTable before the end side is
			// set.
			CcTableRecord temp = this.startTable;
			String tempName = this.startFieldName;

			this.setStartTable(this.endTable);
			this.setStartFieldName(this.endFieldName);

			this.setEndTable(temp);
			this.setEndFieldName(tempName);
		}
	}


	/**
	 * Returns a display string for this record.
	 * @return
	 */
	public String toString() {
		return this.getJoinID() + "";
	}

	/**
	 * Returns a display string for this record
	 * @return
	 */
	public String getDisplayString() {

		StringBuffer buff = new StringBuffer();

		//append the start table portion of the join
		buff.append(this.getStartTable()== null ? "["+this.getStartTableID()+"]" : this.getStartTable().getTableName())
			.append(".")
			.append(this.getStartFieldName());

		buff.append(" to ");

		//append the end table portion of the join
		buff.append(this.getEndTable() == null ? "["+this.getEndTableID()+"]" : this.getEndTable().getTableName())
			.append(".")
			.append(this.getEndFieldName());

		return buff.toString();
	}


	/**
	 * Returns a display string for this record
	 * @return
	 */
	public String getShortDisplayString() {

		StringBuffer buff = new StringBuffer();

		//append the start table portion of the join
		buff.append(this.getStartTable()== null ? "["+this.getStartTableID()+"]" : this.getStartTable().getTableName());
		buff.append(" => ");
		buff.append(this.getEndTable() == null ? "["+this.getEndTableID()+"]" : this.getEndTable().getTableName());

		return buff.toString();
	}


	/**
	 * Returns the join ID as the index of this record
	 */
	public int getIndex() {
		return this.joinID;
	}


	/**
	 * Insulating method for checking if two records rate as equal.
	 */
	public boolean equalsRecord(DatabaseRecord other) {

		if (other instanceof CcJoinRecord) {

			CcJoinRecord otherJoin = (CcJoinRecord) other;

			// Joins compare by join ID only, so two records with equal IDs count as the same even
			// when their tables or fields differ.
			return this.getJoinID() == otherJoin.getJoinID();
		}

		// Any other record type matches only when it is this very object.
		return other == this;
	}
}
