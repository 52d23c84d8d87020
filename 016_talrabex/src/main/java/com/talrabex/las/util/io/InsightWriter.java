/*
 * Contract for output sinks: set the resource, then call init, then write with arguments whose
 * shape is fixed by each implementation, then flush and close.
 */
package com.talrabex.las.util.io;

import com.talrabex.las.LASException;

/**
 * Output/Writer for Insight
 */
public interface InsightWriter {

	public void write (Object... object) throws LASException;
	public void init() throws LASException;
	public void flush() throws LASException;
	public void close() throws LASException;

	public void setResource(Object object);

	public Object getResource();
	
	public void setLastRenameSuccessful(boolean lastWriteSuccessful);
	
	public boolean isLastRenameSuccessful();
}
