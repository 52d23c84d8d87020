/*
 * Holds one join from a column of a start table to a column of an end table, with an optional link
 * to a following join so that joins can be chained.
 */
package com.talrabex.insight.server.indexer;

import java.io.Serializable;

public class TrinityJoin implements Serializable
{

static final long serialVersionUID = -2319868231959961693L;

	public int joinID = 0;
	public TrinityTable startTable = null;
	public String startTableField = null;
	public TrinityTable endTable = null;
	public String endTableField = null;
	public TrinityJoin nextJoin = null;
	public int nextJoinID = 0;

	public TrinityJoin()
	{
	}

	/**
	 * The nextJoinID field is not set here and keeps its default of 0.
	 */
	public TrinityJoin(int joinID, TrinityTable st, String stf,
					   TrinityTable et, String etf, TrinityJoin nj)
	{
		this.joinID = joinID;
		startTable = st;
		startTableField = stf;
		endTable = et;
		endTableField = etf;
		nextJoin = nj;
	}

	public String toString()
	{
		// Both startTable and endTable must be set before this is called, since it reads their
		// names.
		return "["+startTable.name+"."+startTableField+" TO "+endTable.name+"."+endTableField+"]";
	}
}
