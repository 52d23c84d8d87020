/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.vr.QTVRInterceptor.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.vr;

/** Intercepts the messages of a VR movie. */
public interface QTVRInterceptor
{
	boolean execute(QTVRInstance vr, QTVRInterceptRecord message);
}
