package com.talrabex.insight.server.mpd;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;

/**
 * One step of a node's path: a level number and a node value within that level. Entries are
 * ordered by level number first, then by node value, and equality follows that ordering, so the
 * node name and level are not part of identity.
 */
public class MultipageDocumentPathEntry
	implements Serializable, Cloneable, Comparable
{
	/** Serialization version id. */
	static final long serialVersionUID = 5358501761737723105L;

	/** The level associated with this path entry */
	protected MultipageDocumentLevel level = null;

	/** The level number */
	protected int levelNumber = 0;

	/** The node number */
	protected int nodeValue = 0;

	/** The string name associated with the node value */
	protected String nodeName = "";

	/** Value to compare against. */
	protected transient String valueToCompare = null;

    /**
     *  The debugOut() method is a convenience method. It simplifies the
     *  process of invoking the debug method.
     *
     *  @param   outputString The string to display.
     */
    public static void debugOut(String outputString)
    {
        debugOut(outputString, 3);
    }

    /**
     *  The debugOut() method is a convenience method. It simplifies the
     *  process of invoking the debug method.
     *
     *  @param   outputString The string to display.
     *  @param   debugLevel The DEBUG level at which this message should be
     * displayed.
     */
    public static void debugOut(
    	String outputString,
    	int debugLevel)
    {
		Debug.debugOut(
        	"MPDPathEntry: " + outputString,
        	debugLevel);
    }

	public MultipageDocumentPathEntry(
		int levelNumber,
		int nodeValue)
	{
		this.levelNumber = levelNumber;
		this.nodeValue = nodeValue;
	}

	/**
	 * Resolves the level and node name from the series; leaves both unchanged when the series is
	 * null or the level number is not defined there.
	 */
	public void findLevelAndNodeName(MultipageDocumentSeries mpd)
	{
		if(mpd != null)
		{
			level = mpd.getLevel(getLevelNumber());
			if(level != null){
				setNodeName(level.getNodeName(getNodeValue()));
			}
		}
	}

	public boolean equals(Object o)
	{
		if(o != null && o instanceof MultipageDocumentPathEntry)
		{
			// Equal when level number and node value match; hashCode is not overridden, so these
			// entries are found by equals in a Vector, not by hashing.
			return (compareTo((MultipageDocumentPathEntry)o) == 0);
		}
		else
		{
			return super.equals(o);
		}
	}

	public int compareTo(Object o)
	{
		if(o instanceof MultipageDocumentPathEntry)
		{
			MultipageDocumentPathEntry pe = (MultipageDocumentPathEntry)o;
			if(getLevelNumber() == pe.getLevelNumber()){
				// Subtraction relies on values small enough not to overflow int; otherwise the
				// sign would flip.
				return (getNodeValue() - pe.getNodeValue());
			}
			else{
				return (getLevelNumber() - pe.getLevelNumber());
			}
		}
		else
		{
			// Mixed types fall back to comparing string forms; a null argument throws here.
			return InsightUtilities.compareStrings(toString(), o.toString());
		}
	}

	public void setNodeName(String nn){
		nodeName = nn;
	}

	public int getLevelNumber()
	{
		return levelNumber;
	}

	public int getNodeValue()
	{
		return nodeValue;
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public String getLevelName()
	{
		if(level == null){
			return "";
		}
		return level.getLevelName();
	}
}
