// Stand-in for InsightMIP.ThesaurusInsight of the UC Berkeley MIP library (not served by any
// registry). The real class answers lexicon tree searches from the MIP thesaurus service named in
// the MIP properties; that service is not part of this build, so this stand-in lists no thesaurus
// and reports that the service is not there when one is opened.
package InsightMIP;

import edu.berkeley.mip.thesaurus.ThesaurusNodeData;

import java.util.Properties;
import java.util.Vector;

public class ThesaurusInsight
{
	/** The names of the thesauri the service offers: none here. */
	public static String[] getThesaurusList()
	{
		return new String[0];
	}

	public ThesaurusInsight(String thesaurusName, Properties mipProps)
	{
		throw new IllegalStateException("The MIP thesaurus service is not available (thesaurus " + thesaurusName + ").");
	}

	public Vector doTreePathSearch(ThesaurusNodeData node)
	{
		return new Vector();
	}

	public Vector doTreeChildSearch(ThesaurusNodeData node)
	{
		return new Vector();
	}

	public Vector doTermSearch(String term)
	{
		return new Vector();
	}

	public Vector doAncillarySearch(ThesaurusNodeData node, String relation)
	{
		return new Vector();
	}
}
