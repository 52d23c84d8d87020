/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.QTRuntimeException.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime;

public class QTRuntimeException extends RuntimeException
{
	/** The handler told of runtime exceptions, may be null */
	static QTRuntimeHandler handler;

	public QTRuntimeException(Throwable cause)
	{
		super(cause);
	}

	public static void registerHandler(QTRuntimeHandler newHandler)
	{
		handler = newHandler;
	}
}
