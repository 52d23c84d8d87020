/*
 * Pairs a value ID with its Vector of terms, both fixed at construction and returned as stored.
 */
package com.talrabex.insight.server.inscribe;

import java.util.Vector;

public class ValueTermDetails
{
	protected long valueID;
	protected Vector terms;

	public ValueTermDetails(long in_valueID, Vector in_terms)
	{
		valueID = in_valueID;
		terms = in_terms;
	}

	public long getValueID()
	{
		return valueID;
	}

	public Vector getTerms()
	{
		return terms;
	}
}
