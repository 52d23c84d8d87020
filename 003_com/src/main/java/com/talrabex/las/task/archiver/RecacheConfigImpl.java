/*
 * Plain bean holding the two recache switches. Each stays false until its setter is called.
 */
package com.talrabex.las.task.archiver;

public class RecacheConfigImpl implements RecacheConfig
{
	protected boolean recacheBook = false;
	protected boolean recachePdf = false;

	public boolean getRecacheBook()
	{ return recacheBook; }

	public void setRecacheBook(boolean recacheBook)
	{ this.recacheBook = recacheBook; }

	public boolean getRecachePdf()
	{ return recachePdf; }

	public void setRecachePdf(boolean recachePdf)
	{ this.recachePdf = recachePdf; }

}
