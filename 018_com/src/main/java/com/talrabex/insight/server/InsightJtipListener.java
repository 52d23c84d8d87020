package com.talrabex.insight.server;

/**
 * Receives progress updates while a JTIP file download runs; the counts are running totals, not
 * increments.
 */
public interface InsightJtipListener {
	/**
	 * Sets the current byte count for the JTIP file download currently in progress.
	 *
	 * @param byteCount  the current byte count.
	 */
	void setJtipByteCount(int byteCount);
	
	
	/**
	 * Sets the current tile count for the JTIP file download currently in progress.
	 *
	 * @param tileCount  the current tile count.
	 */
	void setJtipTileCount(int tileCount);
	
	
	/**
	 * Sets the current progress for the JTIP file download currently in progress.
	 * 
	 * @param jtipProgress  the current JTIP file download progress.
	 */
	void setJtipProgress(int jtipProgress);
	
	/**
	 * Indicates that the JTIP file download is complete.
	 */
	void jtipDownloadComplete();
}
