/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.app.display.QTCanvas.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.app.display;

import java.awt.Canvas;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.app.players.QTPlayer;

/** The AWT canvas QuickTime draws on; needs a QuickTime session. */
public class QTCanvas extends Canvas
{
	public QTCanvas()
	{
		if (!QTSession.isInitialized())
			throw QTSession.noSession();
	}

	public void setClient(QTPlayer client, boolean layoutFlag) throws QTException
	{
		throw QTSession.noSession();
	}
}
