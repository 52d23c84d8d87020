// Stand-in for InsightMIP.JaguarInsight of the UC Berkeley MIP library (not served by any registry).
// The real class sends queries to the MIP "Jaguar" query service named in the MIP properties; that
// service is not part of this build, so this stand-in reports that it is not there.
package InsightMIP;

import java.util.Properties;
import java.util.Vector;

public class JaguarInsight
{
	public JaguarInsight(Properties mipProps) throws Exception
	{
		throw new Exception("The MIP Jaguar query service is not available.");
	}

	/** Returns the rows of the query, each a Vector of its column values. */
	public Vector doSimpleQuery(String select, String from, String where, String prologue) throws Exception
	{
		return new Vector();
	}
}
