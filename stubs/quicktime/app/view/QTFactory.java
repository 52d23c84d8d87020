/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.app.view.QTFactory.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.app.view;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.std.movies.MovieController;

public final class QTFactory
{
	private QTFactory() {}

	/** Makes the component that shows a movie; needs a QuickTime session. */
	public static QTComponent makeQTComponent(MovieController controller) throws QTException
	{
		QTSession.open();
		throw QTSession.noSession();
	}
}
