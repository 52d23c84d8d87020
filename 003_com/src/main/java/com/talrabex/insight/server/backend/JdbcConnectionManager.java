package com.talrabex.insight.server.backend;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The manager is itself the list of profiles, so Vector methods act on it directly.
 */
public class JdbcConnectionManager extends Vector implements JdbcConnectorConstants
{

	/**
	 * Pass a connection profile to be added the main managment list.
	 *
	 * @param profile
	 * @return
	 */
	public JdbcConnectionProfile add(JdbcConnectionProfile profile)
	{
		// Add it and return it
		addElement(profile);
		// The manager is set only after the profile is in the list.
		profile.setManager(this);
		return profile;
	}

	/**
	 * Returns the JdbcConnectionProfile with the fewest users right now.
	 *
	 * @return
	 */
	public JdbcConnectionProfile getLowestLoad()
	{
		Enumeration en = elements();
		JdbcConnectionProfile lowest = null;

		while(en.hasMoreElements())
		{
			JdbcConnectionProfile current = (JdbcConnectionProfile)en.nextElement();

			// Ties keep the earlier profile. An empty manager returns null.
			if (lowest == null || current.getLoad() < lowest.getLoad())
			{
				lowest = current;
			}
		}

		return lowest;
	}

	/**
	 * Drops the oldest profile, the one at index zero; does nothing when empty.
	 */
	public void dropProfile()
	{
		if (size() > 0)
		{
		   remove(0);
	    }
	}
}
