/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.std.movies.Atom.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.std.movies;

/** An atom of an atom container: its offset in the container. */
public class Atom
{
	protected int atom;

	public Atom(int atom)
	{
		this.atom = atom;
	}

	public String toString()
	{
		return "Atom[" + atom + "]";
	}
}
