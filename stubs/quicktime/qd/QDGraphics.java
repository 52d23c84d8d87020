/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.qd.QDGraphics.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.qd;

import quicktime.QTSession;
import quicktime.std.StdQTException;
import quicktime.std.movies.Movie;

/** A QuickDraw drawing port; only a QuickTime session makes one. */
public class QDGraphics
{
	private QDGraphics() {}

	public static QDGraphics fromMovie(Movie movie) throws StdQTException
	{
		throw QTSession.noSession();
	}

	public void setForeColor(QDColor color) throws StdQTException
	{
		throw QTSession.noSession();
	}

	public void paintRgn(Region region) throws StdQTException
	{
		throw QTSession.noSession();
	}
}
