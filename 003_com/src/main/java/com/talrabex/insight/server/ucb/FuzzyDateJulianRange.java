/*
 * Holds a serializable pair of start and end Julian numbers built from a parsed fuzzy date. Two
 * ranges are equal when both bounds match.
 */
package com.talrabex.insight.server.ucb;

import java.io.Serializable;

public class FuzzyDateJulianRange implements Serializable
{
    static final long serialVersionUID = 8944398357534612373L;
    protected long startJulian = 0;
    protected long endJulian = 0;

    public FuzzyDateJulianRange(long startJulian, long endJulian)
    {
    	this.startJulian = startJulian;
    	this.endJulian   = endJulian;
    }

    public boolean equals(Object obj)
    {
		if (obj == null)
		    return false;

		if (obj instanceof FuzzyDateJulianRange)
		{
		    FuzzyDateJulianRange range = (FuzzyDateJulianRange) obj;
		    return getStartJulian() == range.getStartJulian() &&
			   getEndJulian() == range.getEndJulian();
		}

		// Objects of other classes fall back to Object identity, which is false here.
		return super.equals(obj);
    }

	public long getStartJulian()
	{
		return startJulian;
	}

	public long getEndJulian()
	{
		return endJulian;
	}
}
