/*
 * Passes written bytes straight to the wrapped stream, except between receiveClassDescriptor and
 * filterClassDescriptor, when they are held in a buffer instead. filterClassDescriptor then gives
 * the buffered bytes to a ClassDescriptionFilter that writes to the same wrapped stream, and
 * clears the buffer. Callers must bracket each class descriptor with those two calls.
 */
package com.talrabex.insight.server.io;

import com.talrabex.insight.server.Debug;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class InsightPkgRemoverFilterOutputStream extends FilterOutputStream
{
	
	/**
	 * Chooses where write sends bytes: the buffer while true, the wrapped stream while false.
	 */
	protected boolean receivingClassDesc = false;
	protected InsightByteArrayOutputStream baos = new InsightByteArrayOutputStream();
	protected ClassDescriptionFilter cDescFilter;
	
	public static void debugOut(String message)
	{
		debugOut(message, Debug.HIGH);
	}
	
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("PkgRemoverFilterStream: " + message, level);
	}
	
	
	
	public InsightPkgRemoverFilterOutputStream(OutputStream out) throws IOException
	{
		super(out);
		cDescFilter = new ClassDescriptionFilter(out, true);
	}
	
	
	public void receiveClassDescriptor()
	{ receivingClassDesc = true; }
	
	
	public void filterClassDescriptor() throws IOException
	{
		receivingClassDesc = false;
		cDescFilter.filterClassDescriptor(baos.getInputStream());
		baos.reset();
	}
	
	
	public void write(int ch) throws IOException
	{
		byte bs[] = new byte[1];
		
		// The cast keeps only the low eight bits, so 0x141 is written as 0x41.
		bs[0] = (byte) ch;
		write(bs);
	}
	
	
	public void write(byte[] bs) throws IOException
	{ write(bs, 0, bs.length); }
	
	
	public void write(byte[] data, int off, int len) throws IOException
	{
		if (receivingClassDesc)
		{ baos.write(data, off, len); }
		else
		{ out.write(data, off, len); }
	}
	
	
	public void flush() throws IOException
	{ out.flush(); }
	
	
	public void close() throws IOException
	{
		// A failing flush is swallowed so the buffer and the wrapped stream are still closed.
		try
		{ flush(); }
		catch (IOException e)
		{}
		
		baos.close();
		out.close();
	}
	
	
}
