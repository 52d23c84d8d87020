/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.std.movies.Track.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.std.movies;

/** A track of a movie; only a QuickTime session makes one. */
public class Track
{
	private Track() {}
}
