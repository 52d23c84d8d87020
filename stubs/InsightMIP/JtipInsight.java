// Stand-in for InsightMIP.JtipInsight of the UC Berkeley MIP library (not served by any registry).
// The real class reads tiled (JTIP) images from the MIP image service named in the MIP properties;
// that service is not part of this build, so this stand-in reports that no JTIP service is there,
// which the Insight server takes as "no JTIP support".
package InsightMIP;

import java.util.Properties;
import java.util.Vector;

public class JtipInsight
{
	public JtipInsight(Properties mipProps) throws Exception
	{
		throw new Exception("The MIP JTIP image service is not available.");
	}

	public int getLevelCount(String imageID) throws Exception
	{
		return 0;
	}

	public JtipLevelDescriptor getLevelDescriptor(String imageID, int level) throws Exception
	{
		return null;
	}

	public void fetchJpegData(Vector tiles) throws Exception
	{
	}
}
