/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.vr.QTVRInstance.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.vr;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.std.movies.AtomContainer;
import quicktime.std.movies.MovieController;
import quicktime.std.movies.Track;

/** The QTVR instance of a VR movie track; needs a QuickTime session. */
public class QTVRInstance
{
	public QTVRInstance(Track track, MovieController controller) throws QTException
	{
		QTSession.open();
	}

	public AtomContainer getNodeInfo(int nodeID) throws QTVRException { throw QTSession.noSession(); }
	public AtomContainer getVRWorld() throws QTVRException { throw QTSession.noSession(); }
	public int getHotSpotType(int hotSpotID) throws QTVRException { throw QTSession.noSession(); }
	public int getCurrentNodeID() { throw QTSession.noSession(); }
	public int getNodeType(int nodeID) { throw QTSession.noSession(); }
	public void goToNodeID(int nodeID) throws QTVRException { throw QTSession.noSession(); }
	public float getFieldOfView() throws QTVRException { throw QTSession.noSession(); }
	public void setFieldOfView(float fieldOfView) throws QTVRException { throw QTSession.noSession(); }
	public boolean callInterceptedProc(QTVRInterceptRecord record) throws QTVRException { throw QTSession.noSession(); }
	public void setMouseOverHotSpotProc(QTVRMouseOverHotSpot proc, int flags) throws QTVRException { throw QTSession.noSession(); }
	public void removeMouseOverHotSpotProc() throws QTVRException { throw QTSession.noSession(); }
	public void setLeavingNodeProc(QTVRLeavingNode proc, int flags) throws QTVRException { throw QTSession.noSession(); }
	public void removeLeavingNodeProc() throws QTVRException { throw QTSession.noSession(); }
	public void installInterceptProc(int selector, QTVRInterceptor interceptor, int flags) throws QTVRException { throw QTSession.noSession(); }
	public void removeInterceptProc(int selector) throws QTVRException { throw QTSession.noSession(); }
}
