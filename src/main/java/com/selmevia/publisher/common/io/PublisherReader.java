package com.selmevia.publisher.common.io;

import com.talrabex.las.LASException;

/**
 * Input of the publisher: a reader opens its resource (a file, a directory, a stream) on init and
 * reads it.
 */
public interface PublisherReader {

	/**
	 * Runs after setResource.
	 */
	public void init() throws LASException;

	/**
	 * Implementations may return null and deliver their output through their parsers or writer.
	 */
	public Object read() throws LASException;

	/**
	 * Call before init, which opens whatever is set here.
	 */
	public void setResource(Object object);

	public Object getResource();

	/**
	 * Releases what init opened.
	 */
	public void close() throws LASException;
}
