/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.qd.QDColor.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.qd;

public class QDColor
{
	public static final QDColor yellow = new QDColor(1f, 1f, 0f);

	protected float red;
	protected float green;
	protected float blue;

	public QDColor(float red, float green, float blue)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
