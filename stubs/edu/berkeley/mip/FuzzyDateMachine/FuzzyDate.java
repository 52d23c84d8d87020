// Stand-in for edu.berkeley.mip.FuzzyDateMachine.FuzzyDate of the UC Berkeley MIP library (not
// served by any registry): the span of days a loosely written date covers, as Julian day numbers.
package edu.berkeley.mip.FuzzyDateMachine;

public class FuzzyDate
{
	protected long startJulian;
	protected long endJulian;

	public FuzzyDate(long startJulian, long endJulian)
	{
		this.startJulian = startJulian;
		this.endJulian = endJulian;
	}

	public long getStartJulian() { return startJulian; }
	public long getEndJulian() { return endJulian; }
}
