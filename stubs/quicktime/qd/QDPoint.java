/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.qd.QDPoint.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.qd;

public class QDPoint
{
	protected int x;
	protected int y;

	public QDPoint(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public String toString()
	{
		return "QDPoint[" + x + "," + y + "]";
	}
}
