/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.qd.Region.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.qd;

/** A QuickDraw region; only a QuickTime session makes one. */
public class Region
{
	private Region() {}
}
