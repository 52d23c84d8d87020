/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.std.movies.Movie.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.DataRef;

/** A QuickTime movie; needs a QuickTime session. */
public class Movie
{
	private Movie() {}

	public static Movie fromDataRef(DataRef dataRef, int flags) throws QTException
	{
		QTSession.open();
		throw QTSession.noSession();
	}

	public int getTrackCount() throws StdQTException { throw QTSession.noSession(); }
	public Track getTrack(int index) throws QTException { throw QTSession.noSession(); }
	public Track getQTVRTrack(int index) throws QTException { throw QTSession.noSession(); }
	public Track getIndTrackType(int index, int trackType, int flags) throws QTException { throw QTSession.noSession(); }
	public void setActive(boolean active) throws StdQTException { throw QTSession.noSession(); }
	public void goToBeginning() throws StdQTException { throw QTSession.noSession(); }
	public void goToEnd() throws StdQTException { throw QTSession.noSession(); }
	public int getTime() throws StdQTException { throw QTSession.noSession(); }
	public void setTimeValue(int time) throws StdQTException { throw QTSession.noSession(); }
	public int getTimeScale() throws StdQTException { throw QTSession.noSession(); }
	public int getDuration() throws StdQTException { throw QTSession.noSession(); }
	public float getVolume() throws StdQTException { throw QTSession.noSession(); }
	public void setVolume(float volume) throws StdQTException { throw QTSession.noSession(); }
	public int maxLoadedTimeInMovie() throws QTException { throw QTSession.noSession(); }
	public void task(int maxMilliSecToUse) throws QTException { throw QTSession.noSession(); }
}
