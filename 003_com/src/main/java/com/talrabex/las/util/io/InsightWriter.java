package com.talrabex.las.util.io;

import com.selmevia.publisher.common.io.PublisherWriter;

/**
 * InsightWriter interface extends PublisherWriter interface with an
 * <code>InsightReader</code> field and set/get methods.
 */
public interface InsightWriter extends PublisherWriter {
	/**
	 * Set the <code>InsightReader</code> for this <code>InsightWriter</code>.
	 * 
	 * @param reader
	 */
	public void setInsightReader(InsightReader reader);
	
	/*
	 * Get the <code>InsightReader</code> for this <code>InsightWriter</code>.
	 * 
	 * @return the <code>InsightReader</code> for this <code>InsightWriter</code>.
	 */
	public InsightWriter getInsightReader();
	
	/**
	 * Set whether or not the last rename was successful
	 */
	public void setLastRenameSuccessful(boolean paramBool);
	
	/**
	 * Get whether or not the last rename was successful
	 */
	public boolean isLastRenameSuccessful();
}
