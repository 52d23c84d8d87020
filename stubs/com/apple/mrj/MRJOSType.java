/*
 * Stand-in for Apple MRJ Toolkit (com.apple.mrj, Mac OS Runtime for Java; no
 * registry serves it): MRJOSType.
 * File type and creator codes are kept where Mac OS X keeps them, in the
 * file's "com.apple.FinderInfo" extended attribute (type: bytes 0-3,
 * creator: bytes 4-7). There is no creator code database here, so no
 * application is found by its creator code.
 */
package com.apple.mrj;

public class MRJOSType
{
	/** The four characters of the code */
	protected String code;

	public MRJOSType(String code)
	{
		this.code = code;
	}

	public String toString()
	{
		return code;
	}

	public boolean equals(Object other)
	{
		return (other instanceof MRJOSType) && code.equals(((MRJOSType) other).code);
	}

	public int hashCode()
	{
		return code.hashCode();
	}
}
