/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.vr.QTVRMouseOverHotSpot.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.vr;

/** Told when the mouse is over a hot spot of a VR movie. */
public interface QTVRMouseOverHotSpot
{
	int execute(QTVRInstance vr, int hotSpotID, int flags);
}
