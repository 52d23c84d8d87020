/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.vr.QTVREnteringNode.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.vr;

/** Told when a node of a VR movie is entered. */
public interface QTVREnteringNode
{
	int execute(QTVRInstance vr, int nodeID);
}
