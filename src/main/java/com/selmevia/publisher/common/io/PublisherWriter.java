package com.selmevia.publisher.common.io;

import com.talrabex.las.LASException;

/**
 * Output of the publisher: a writer opens its resource on init, takes write calls and finishes
 * the output on close.
 */
public interface PublisherWriter {

	/**
	 * What the arguments mean is up to each implementation: ZipWriter takes the contents, then the
	 * entry name.
	 */
	public void write(Object... objects) throws LASException;

	/**
	 * Runs before write; implementations read the resource set through setResource here.
	 */
	public void init() throws LASException;

	public void flush() throws LASException;

	/**
	 * With a temp file in use, the output reaches the resource only here.
	 */
	public void close() throws LASException;

	public void setResource(Object object);

	public Object getResource();

	/**
	 * Whether the output is first written to a temporary file that replaces the resource on close
	 * (true), or the resource is written in place (false).
	 */
	public void setTempFileUsed(boolean tempFileUsed);
}
