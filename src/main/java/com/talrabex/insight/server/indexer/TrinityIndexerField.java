package com.talrabex.insight.server.indexer;

/**
 * A field as the indexers read it from IRFIELDS: a <code>TrinityField</code> that
 * also records whether this indexing run has processed it yet.
 */
public class TrinityIndexerField extends TrinityField
{
	static final long serialVersionUID = 4781026934117558321L;

	/**
	 * Set once the values of this field have been indexed in the present run.
	 */
	protected boolean processed = false;

	/**
	 * Every new instance starts as false, so a field read afresh for a run counts as unprocessed.
	 */
	public boolean isProcessed()
	{
		return processed;
	}

	public void setProcessed(boolean processed)
	{
		this.processed = processed;
	}
}
