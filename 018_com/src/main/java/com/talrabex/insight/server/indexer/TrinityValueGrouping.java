package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;

/**
 * This class maps a grouping to its value.
 */
public class TrinityValueGrouping
	implements Serializable
        {
	/**
	 * Fixed serialVersionUID so serialized instances stay readable while the fields remain
	 * compatible.
	 */
	static final long serialVersionUID = 7838353165765452448L;

	/**
	 * Output a string to debug.
	 *
	 * @param s
	 */
	public static void debugOut(String s)
		{
		debugOut(s, Debug.HIGH);
		}

	/**
	 * Output a string to debug at a specified level.
	 *
	 * @param s
	 * @param level debug level to use
	 */
	public static void debugOut(String s, int level)
		{
		Debug.debugOut("TrinityValueGrouping: " + s, level);
		}


	protected String value;
	protected String grouping;

	/**
	 * Create a TrinityValueGrouping.
	 *
	 * @param value
	 * @param grouping
	 */
	public TrinityValueGrouping(String value, String grouping)
		{
		this.value = value;
		this.grouping = grouping;
		}

	/**
	 * Set the value.
	 *
	 * @param value
	 */
	public void setValue(String value)
		{
		this.value = value;
		}

	/**
	 * Set the grouping.
	 *
	 * @param grouping
	 */
	public void setGrouping(String grouping)
		{
		this.grouping = grouping;
		}

	/**
	 * Return the value.
	 *
	 * @return the value
	 */
	public String getValue()
		{
		return value;
		}

	/**
	 * Return the grouping.
	 *
	 * @return the grouping
	 */
	public String getGrouping()
		{
		return grouping;
		}

	/**
	 * Return this object as a string, which is its value.
	 *
	 * @return the value.
	 */
	@Override
	public String toString()
		{
		// Returns null if the value is null. Collections and displays that use toString show only
		// the value, not the grouping.
		return getValue();
		}
	}
