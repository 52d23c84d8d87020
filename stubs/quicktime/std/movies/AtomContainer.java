/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.std.movies.AtomContainer.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.std.movies;

import quicktime.QTSession;
import quicktime.std.StdQTException;

/** A QuickTime atom container; only a QuickTime session makes one. */
public class AtomContainer
{
	private AtomContainer() {}

	public Atom findChildByID_Atom(Atom parentAtom, int atomType, int id) throws StdQTException
	{
		throw QTSession.noSession();
	}

	public Atom nextChildAnyType(Atom parentAtom, Atom currentChild) throws StdQTException
	{
		throw QTSession.noSession();
	}

	public int getAtomType(Atom atom) throws StdQTException
	{
		throw QTSession.noSession();
	}

	public int getAtomID(Atom atom) throws StdQTException
	{
		throw QTSession.noSession();
	}

	public AtomData getAtomData(Atom atom) throws StdQTException
	{
		throw QTSession.noSession();
	}
}
