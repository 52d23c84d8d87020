/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.std.movies.MovieController.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.std.StdQTException;

/** The controller of a movie; needs a QuickTime session. */
public class MovieController
{
	public MovieController(Movie movie) throws QTException
	{
		QTSession.open();
	}

	public void setKeysEnabled(boolean enabled) throws StdQTException { throw QTSession.noSession(); }
	public void setLooping(boolean looping) throws StdQTException { throw QTSession.noSession(); }
	public void activate() throws QTException { throw QTSession.noSession(); }
	public void play(float rate) throws StdQTException { throw QTSession.noSession(); }
	public float getPlayRate() throws StdQTException { throw QTSession.noSession(); }
}
