package com.talrabex.insight.core.util;

/**
 * A fixed-size byte buffer and the number of bytes of it in use; used to read a
 * stream of unknown length buffer by buffer.
 */
public class ByteBufferManager
{
	/** Size of each buffer. */
	public static final int DEFAULT_BUFFER_SIZE = 8192;

	protected byte[] buffer;
	protected int length = 0;

	public ByteBufferManager()
	{
		buffer = new byte[DEFAULT_BUFFER_SIZE];
	}

	public byte[] getBuffer()
	{
		// The array itself is returned, so reads fill it in place.
		return buffer;
	}

	/** @return the number of bytes the buffer holds at most */
	public int getMaximumLength()
	{
		return buffer.length;
	}

	/** @return the number of bytes in use */
	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		// Not checked against getMaximumLength; callers keep it within the buffer.
		this.length = length;
	}
}
