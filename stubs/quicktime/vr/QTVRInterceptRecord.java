/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.vr.QTVRInterceptRecord.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.vr;

import quicktime.QTSession;
import quicktime.qd.QDPoint;

/** A QTVR message handed to an interceptor; only QuickTime makes one. */
public class QTVRInterceptRecord
{
	private QTVRInterceptRecord() {}

	public int getSelector() { throw QTSession.noSession(); }
	public float getAngle() { throw QTSession.noSession(); }
	public float getFieldOfView() { throw QTSession.noSession(); }
	public QDPoint getViewCenter() { throw QTSession.noSession(); }
	public int getHotSpotID() { throw QTSession.noSession(); }
	public int getHotSpotType() { throw QTSession.noSession(); }
}
