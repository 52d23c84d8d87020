/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.std.StdQTException.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.std;

import quicktime.QTException;

public class StdQTException extends QTException
{
	public StdQTException(int errorCode)
	{
		super(errorCode);
	}
}
