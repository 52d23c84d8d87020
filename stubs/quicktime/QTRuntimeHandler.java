/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.QTRuntimeHandler.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime;

public interface QTRuntimeHandler
{
	void exceptionOccurred(QTRuntimeException e, Object eGenerator, String methodNameIfKnown, boolean unrecoverableFlag);
}
