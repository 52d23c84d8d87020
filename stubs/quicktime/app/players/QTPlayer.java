/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.app.players.QTPlayer.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.app.players;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.std.movies.MovieController;

/** Plays a movie through its controller; needs a QuickTime session. */
public class QTPlayer
{
	public QTPlayer(MovieController controller) throws QTException
	{
		QTSession.open();
	}

	public void setRate(float rate) throws QTException { throw QTSession.noSession(); }
	public float getRate() throws QTException { throw QTSession.noSession(); }
	public void setControllerVisible(boolean visible) throws QTException { throw QTSession.noSession(); }
	public void setControllerSizeReserved(boolean reserved) throws QTException { throw QTSession.noSession(); }
	public void startTasking() throws QTException { throw QTSession.noSession(); }
	public void stopTasking() throws QTException { throw QTSession.noSession(); }
}
