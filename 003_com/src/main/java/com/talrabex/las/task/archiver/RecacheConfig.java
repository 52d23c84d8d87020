/*
 * Holds two switches, one for recaching books and one for recaching PDFs.
 */
package com.talrabex.las.task.archiver;

public interface RecacheConfig
{
	boolean getRecacheBook();
	void setRecacheBook(boolean recacheBook);
	boolean getRecachePdf();
	void setRecachePdf(boolean recachePdf);
}
