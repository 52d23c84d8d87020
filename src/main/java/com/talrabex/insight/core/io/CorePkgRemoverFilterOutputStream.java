package com.talrabex.insight.core.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream under a CorePkgRemoverOutputStream: the bytes of a class descriptor are
 * held back and written through a ClassDescriptionFilter, which removes the core
 * package names; all other bytes go straight through.
 */
public class CorePkgRemoverFilterOutputStream extends FilterOutputStream
{
	protected boolean receivingClassDesc = false;
	protected ByteArrayOutputStream baos = new ByteArrayOutputStream();
	protected ClassDescriptionFilter cDescFilter;

	public CorePkgRemoverFilterOutputStream(OutputStream out)
	{
		super(out);
		// The filter writes straight to the underlying stream, past this one's holding buffer.
		cDescFilter = new ClassDescriptionFilter(out, true);
	}

	/** The next bytes written are a class descriptor. */
	public void receiveClassDescriptor()
	{
		receivingClassDesc = true;
	}

	/** Writes the held class descriptor, filtered. */
	public void filterClassDescriptor() throws IOException
	{
		receivingClassDesc = false;
		// Bytes held since receiveClassDescriptor are filtered, then the buffer is cleared for the
		// next descriptor.
		cDescFilter.filterClassDescriptor(new ByteArrayInputStream(baos.toByteArray()));
		baos.reset();
	}

	public void write(int ch) throws IOException
	{
		// Single bytes take the array path so they are held back too; FilterOutputStream's own
		// array write would call back here.
		write(new byte[] { (byte)ch }, 0, 1);
	}

	public void write(byte[] data, int off, int len) throws IOException
	{
		if (receivingClassDesc)
			baos.write(data, off, len);
		else
			out.write(data, off, len);
	}

	public void flush() throws IOException
	{
		// Held descriptor bytes are not flushed; only filterClassDescriptor writes them.
		out.flush();
	}
}
