/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.vr.QTVRException.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.vr;

import quicktime.std.StdQTException;

public class QTVRException extends StdQTException
{
	public QTVRException(int errorCode)
	{
		super(errorCode);
	}
}
