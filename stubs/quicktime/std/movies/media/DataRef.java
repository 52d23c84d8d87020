/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.std.movies.media.DataRef.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.QTSession;

/** A reference to movie data by URL; needs a QuickTime session. */
public class DataRef
{
	public DataRef(String url) throws QTException
	{
		QTSession.open();
	}
}
