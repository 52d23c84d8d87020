package com.talrabex.insight.oai.iface;

/**
 * The position of a list request in its result set: offset, page size, set size and metadata
 * format, written out as the token key a harvester sends back to resume.
 */
public interface IResumptionToken
{
	/**
	 * The index of the first item of the current page; ListRecords narrows it to an int for node
	 * indexes.
	 */
	public long getResumptionOffset();

	/**
	 * Moves the offset on by one page.
	 */
	public void incrementOffset();

	/**
	 * The page size: the most items one response holds.
	 */
	public int getResumptionLimit();

	public String getMetadataPrefix();

	/**
	 * Returns the size of the whole result set, -1 while it is unknown.
	 */
	public long getSetSize();

	public void setSetSize(long newSize);

	public String getTokenKey();
}
