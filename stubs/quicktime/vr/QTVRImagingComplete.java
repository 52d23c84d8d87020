/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.vr.QTVRImagingComplete.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.vr;

import quicktime.qd.QDGraphics;

/** Told when a VR movie finished drawing. */
public interface QTVRImagingComplete
{
	int execute(QTVRInstance vr, QDGraphics drawContext);
}
