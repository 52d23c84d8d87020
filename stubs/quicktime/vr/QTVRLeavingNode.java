/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.vr.QTVRLeavingNode.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.vr;

/** Told when a node of a VR movie is left. */
public interface QTVRLeavingNode
{
	int execute(QTVRInstance vr, int fromNodeID, int toNodeID, boolean[] cancel);
}
