/*
 * A sortable key for one step in a document path. It pairs a level number with a node value, and
 * orders entries by level first and then by value. The level object and the node name start empty.
 * findLevelAndNodeName fills them in from a series, after which getLevelName and getNodeName
 * return real names.
 */
package com.talrabex.insight.server.mpd;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;

public class MultipageDocumentPathEntry implements Serializable, Cloneable, Comparable
{
	static final long serialVersionUID = 5358501761737723105L;

	public static void debugOut(String s)
	{
		debugOut(s, 3);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut(("MPDPathEntry: " + s), level);
	}

	protected MultipageDocumentLevel level = null;
	protected int levelNumber = 0;
	protected int nodeValue = 0;
	protected String nodeName = "";

	protected transient String valueToCompare = null;


	public MultipageDocumentPathEntry(int levelNumber, int nodeValue)
	{
		this.levelNumber = levelNumber;
		this.nodeValue = nodeValue;
	}


	public void findLevelAndNodeName(MultipageDocumentSeries series)
	{
		if (series != null)
		{
			// If the series has no level for this number, level stays null and nodeName keeps its
			// old value.
			level = series.getLevel(getLevelNumber());
			if (level != null)
			{
				setNodeName(level.getNodeName(getNodeValue()));
			}
		}
	}


	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof MultipageDocumentPathEntry)
		{
			// Equality uses only the level number and node value, so two entries with different
			// names can still be equal.
			return compareTo((MultipageDocumentPathEntry)obj) == 0;
		}
		else
		{
			return super.equals(obj);
		}
	}


	/**
	 * Compares entry against this
	 * @return 0 if they are equal, <0 this is less than entry, >0 this is greater than entry
	 */
	public int compareTo(Object obj)
	{
		int rv = 0;

		if (obj instanceof MultipageDocumentPathEntry)
		{
			MultipageDocumentPathEntry pathEntry = (MultipageDocumentPathEntry)obj;

			if ((getLevelNumber() == pathEntry.getLevelNumber()))
			{
				// For example, level 2 value 7 against level 2 value 3 gives 4. Level 1 against
				// level 3 gives -2, whatever the values.
				rv = getNodeValue() - pathEntry.getNodeValue();
			}
			else
			{
				rv = getLevelNumber() - pathEntry.getLevelNumber();
			}
		}
		else
		{
			// Use string comparison
			rv = InsightUtilities.compareStrings(this.toString(), obj.toString());
		}

		return rv;
	}


	/**
	 *  Setter for field            nodeName
	 */
	public void setNodeName(String name)
	{
		this.nodeName = name;
	}


	/**
	 * Getter for field            levelNumber
	 */
	public int getLevelNumber()
	{
		return levelNumber;
	}


	/**
	 * Getter for field            nodeValue
	 */
	public int getNodeValue()
	{
		return nodeValue;
	}


	/**
	 *  getter for field            nodeName
	 */
	public String getNodeName()
	{
		return nodeName;
	}

	public String getLevelName()
	{
		// Returns an empty string until findLevelAndNodeName has found a level.
		if (level == null)
		{
			return "";
		}
		return level.getLevelName();
	}

}
