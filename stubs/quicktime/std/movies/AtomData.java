/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.std.movies.AtomData.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.std.movies;

import quicktime.QTSession;

/** The data of an atom; only a QuickTime session makes one. */
public class AtomData
{
	private AtomData() {}

	public String getCString(int offset)
	{
		throw QTSession.noSession();
	}

	public String getPString(int offset)
	{
		throw QTSession.noSession();
	}

	public short getShort(int offset)
	{
		throw QTSession.noSession();
	}

	public int getInt(int offset)
	{
		throw QTSession.noSession();
	}

	public long getLong(int offset)
	{
		throw QTSession.noSession();
	}

	public float getFloat(int offset)
	{
		throw QTSession.noSession();
	}

	public double getDouble(int offset)
	{
		throw QTSession.noSession();
	}
}
