/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.QTException.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime;

public class QTException extends Exception
{
	protected int errorCode;

	public QTException(String message)
	{
		super(message);
	}

	public QTException(int errorCode)
	{
		super("QuickTime error " + errorCode);
		this.errorCode = errorCode;
	}

	public int errorCode()
	{
		return errorCode;
	}
}
