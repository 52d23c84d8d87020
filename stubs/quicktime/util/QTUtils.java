/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.util.QTUtils.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.util;

public final class QTUtils
{
	private QTUtils() {}

	/**
	 * The four characters of an OSType code (big-endian), e.g. 0x6C696E6B is "link".
	 */
	public static String fromOSType(int osType)
	{
		char[] chars = new char[4];
		for (int i = 0; i < 4; i++)
			chars[i] = (char) ((osType >>> (24 - 8 * i)) & 0xFF);
		return new String(chars);
	}

	/**
	 * Frees the memory held by QuickTime objects no longer referenced.
	 */
	public static void reclaimMemory()
	{
		System.gc();
		System.runFinalization();
	}
}
