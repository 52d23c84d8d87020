/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.QTSession.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime;

public final class QTSession
{
	static final String NOT_INSTALLED = "QuickTime is not installed";

	private QTSession() {}

	/**
	 * Opens a QuickTime session: fails, QuickTime is not installed.
	 */
	public static void open() throws QTException
	{
		throw new QTException(NOT_INSTALLED);
	}

	/**
	 * Closes the session; none is ever open.
	 */
	public static void close()
	{
	}

	public static boolean isInitialized()
	{
		return false;
	}

	public static void initializeVR() throws QTException
	{
		throw new QTException(NOT_INSTALLED);
	}

	public static boolean isQTVRAvailable()
	{
		return false;
	}

	public static boolean isVRInitialized()
	{
		return false;
	}

	/** Major version of the QuickTime installed: none. */
	public static int getQTMajorVersion()
	{
		return 0;
	}

	public static int getQTMinorVersion()
	{
		return 0;
	}

	/**
	 * The exception of what needs an open session (every object of the
	 * QuickTime toolbox).
	 */
	public static QTRuntimeException noSession()
	{
		return new QTRuntimeException(new QTException(NOT_INSTALLED));
	}
}
