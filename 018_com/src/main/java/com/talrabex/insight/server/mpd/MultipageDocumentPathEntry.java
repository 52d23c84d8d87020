package com.talrabex.insight.server.mpd;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;

/**
 *	MultipageDocumentPathEntry keeps track of the path information for an individual page in the document.
 *	Each MultipageDocumentSeries object keeps track of all MultipageDocumentPathEntry objects that belong
 *	to that MultipageDocumentSeries. Three individual pieces of path information are kept in each object:
 *      1. The level number.
 *      2. The node value.
 *      3. The node name; that is the name that should appear on the screen for that particular level/node value combination.
 *
 *  @see MultipageDocumentSeries
 *  @see MultipageDocumentLevel
 *  @see MultipageDocumentNode
 *
**/


public class MultipageDocumentPathEntry
    implements Serializable, Cloneable, Comparable
{
    /**
     * Changing this value stops instances serialized under the old value from being read back.
     */
    static final long serialVersionUID = 5358501761737723105L;

	/**
	* protected MultipageDocumentLevel level - this stores the MultipageDocumentLevel object that this MultipageDocumentPathEntry instance refers to.
	**/
    protected MultipageDocumentLevel level = null;

	/**
	* protected int levelNumber - this stores the level number for this MultipageDocumentPathEntry instance.
	**/
    protected int levelNumber = 0;

	/**
	* protected int nodeValue - this stores the node value for this MultipageDocumentPathEntry instance.
	* This identifies which node in the level this instance refers to.
	**/
    protected int nodeValue = 0;

	/**
	* protected String nodeName - this stores the node name for this MultipageDocumentPathEntry instance.
	**/
	protected String nodeName = "";

    protected transient String valueToCompare = null;

    public static void debugOut(String s)
    {
        debugOut(s, Debug.HIGH);
    }

    public static void debugOut(String s, int level)
    {
        Debug.debugOut("MPDPathEntry: " + s, level);
    }

    /**
	 * 	Constructor. This stores the levelNumber and nodeValue passed in.
	**/
    public MultipageDocumentPathEntry(int levelNumber, int nodeValue)
    {
        super();
        this.levelNumber = levelNumber;
        this.nodeValue = nodeValue;
    }

	/**
	 * 	findLevelAndNodeName(): this determines the correct MultipageDocumentLevel object and node name
	 *	for this path entry. Once it is determined, they are stored for later use.
	**/
	public void findLevelAndNodeName(MultipageDocumentSeries series)
    {
        // A null series, or a level number the series does not know, leaves level null and
        // nodeName unchanged. getLevelName then returns "".
        if (series != null)
        {
            level = series.getLevel(getLevelNumber());
            if (level != null)
            	setNodeName(level.getNodeName(getNodeValue()));
        }
    }

    /**
     * Two entries are equal when their level number and node value match; the node name is
     * ignored. getPathEntry in the series relies on this through Vector.indexOf.
     */
    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof MultipageDocumentPathEntry)
            return (compareTo((MultipageDocumentPathEntry)obj) == 0);
        else
            return super.equals(obj);
    }

    /**
     * Level number sorts first and node value only breaks ties. For example, level -1000 against
     * level 1 gives -1001, so that entry sorts first whatever the node values are. Only the sign
     * of the result is meaningful.
     */
    public int compareTo(Object obj)
    {
        int result = 0;

        if (obj instanceof MultipageDocumentPathEntry)
        {
            MultipageDocumentPathEntry pathEntry = (MultipageDocumentPathEntry)obj;

            if (getLevelNumber() == pathEntry.getLevelNumber())
            {
                result = (getNodeValue() - pathEntry.getNodeValue());
            }
            else
            {
                result = getLevelNumber() - pathEntry.getLevelNumber();
            }
        }
        else
            result = InsightUtilities.compareStrings(toString(), obj.toString());

        return result;
    }

    public void setNodeName(String name)
	{
		nodeName = name;
	}

    /**
	 * 	getLevelNumber(): this returns the level number for this path entry.
	**/
	public int getLevelNumber()
	{
		return levelNumber;
	}

    /**
	 * 	getNodeValue(): this returns the node value for this path entry.
	**/
	public int getNodeValue()
	{
		return nodeValue;
	}

    /**
	 * 	getNodeName(): this returns the node name for this path entry.
	**/
	public String getNodeName()
	{
		return nodeName;
	}

	/**
	 * 	getLevelName(): this returns the level name for the level associated with this path entry.
	**/
	public String getLevelName()
    {
        if (level == null)
            return "";
        else
            return level.getLevelName();
    }
}
