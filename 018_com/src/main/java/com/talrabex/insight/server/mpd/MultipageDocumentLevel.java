package com.talrabex.insight.server.mpd;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Class to keep track of document series levels in the hierarchy.
 * This class also keeps track of all possible node values
 * under a particular level.  Additionally, the names of each of these nodes can
 * be recovered from this class.
 *
 */

public class MultipageDocumentLevel implements Serializable, Cloneable
{
	static final long serialVersionUID = 194976083495093709L;

	/** The name of this level */
	protected String levelName = "";

	/** The position of this level in the hierarchy. */
	protected int levelNumber = 0;

	/** This level's unique InSS identifier. */
	protected int fieldID = 0;

	/** A set of all node values under this level and their name tags.*/
	protected Hashtable levelNodes = new Hashtable();

	/**
	 * Sets up the data members of this level.
	 *
	 * @param name The name of this level.
	 * @param number The number of this level.
	 * @param field The id of this level.
	 */

	public MultipageDocumentLevel(String name, int number, int field)
	{
		levelName = name;
		levelNumber = number;
		fieldID = field;
	}

	/**
	 * Provides a deep copy.
	 *
	 * @return The copy.
	 */

	public Object clone()
	{ return InsightUtilities.deepCopy(this); }

	/**
	 * Provides method to register node values under this level and their name tags.
	 *
	 * @param value The node value.
	 * @param name The node name.
	 */

	public void addLevelNodeDefinition(int value, String name)
	{
		// Registering a value again replaces its earlier name.
		levelNodes.put(new Integer(value), name);
	}

	/**
	 * Provides a way to fetch a node's name given its corresponding value.
	 *
	 * @param value The node value to look for.
	 *
	 * @return The node name.
	 */

	public String getNodeName(int value)
	{
		// An unregistered value gives "" rather than null.
		String toReturn = (String) levelNodes.get(new Integer(value));
		if (toReturn == null)
		{
			toReturn = "";
		}

		return toReturn;

	}

	/**
	 * Sets the name of this level.
	 *
	 * @param name The name of this level.
	 */

	public void setLevelName(String name)
	{ levelName = name; }

	/**
	 * Sets the position of this level in the hierarchy.
	 *
	 * @param number The number of this level.
	 */

	public void setLevelNumber(int number)
	{ levelNumber = number; }

	/**
	 * Sets this level's field ID.
	 *
	 * @param id This level's ID.
	 */

	public void setFieldID(int id)
	{ fieldID = id; }

	/**
	 * Gets the name of this level.
	 *
	 * @return This level's name.
	 */

	public String getLevelName()
	{ return levelName; }

	/**
	 * Gets level number.
	 *
	 * @return The level number.
	 */

	public int getLevelNumber()
	{ return levelNumber; }

	/**
	 * Gets this level's field ID.
	 *
	 * @return This level's ID.
	 */

	public int getFieldID()
	{ return fieldID; }

	/**
	 * Writes all debug output for this class.
	 *
	 * @param message The text to output.
	 */

	public static void debugOut(String message) { debugOut(message, Debug.HIGH); }
	public static void debugOut(String message, int level) { Debug.debugOut("MPDLevel: " + message, level); }

} //MultipageDocumentLevel
