package com.talrabex.insight.server;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keys are objectID strings and each value is a Vector of results for that object. A key may map
 * to an empty Vector after removeIscrs.
 */
public class IscrMap extends Hashtable
{

	public static void debugOut( String s )
	{
		IscrMap.debugOut( s, 3 );
	}

	public static void debugOut( String s, int level )
	{
		Debug.debugOut( "IscrMap: " + s, level );
	}

	/**
	 * A static way to determine if an ISCR exists in the Map
	 * @param mapping The ISCR map to check
	 * @param iscr The ISCR being looked for
	 * @return True if the specified ISCR exists, otherwise False
	 */
	public static boolean doesIscrExist( Hashtable mapping, InsightSmartClientResults iscr )
	{
		if( iscr != null && mapping != null )
		{
			long objectID = iscr.getObjectID();
			long imageID = iscr.getImageID();
			boolean hasMvi = iscr.isMultiview();
			boolean hasMpd = iscr.isMultipage();
			// Keys are the decimal text of objectID, the same form used by addIscr.
			Vector iscrVector = (Vector)mapping.get( objectID + "" );
			if( iscrVector != null && iscrVector.size() > 0 )
			{
				for( int i = 0;i < iscrVector.size();i++ )
				{
					InsightSmartClientResults vectorIscr = (InsightSmartClientResults)iscrVector.elementAt( i );
					// Two results are duplicates only when all four fields match, so one objectID
					// may hold several images or view modes.
					if( objectID == vectorIscr.getObjectID() &&
					  imageID == vectorIscr.getImageID() &&
					  hasMvi == vectorIscr.isMultiview() &&
					  hasMpd == vectorIscr.isMultipage() )
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	public IscrMap( int initialCapacity )
	{
		super( initialCapacity );
	}

	/**
	 * Determines if a specified ISCR already exists in the Map
	 * @param iscr The ISCR to check for
	 * @return True if the specified ISCR exists, otherwise False
	 */
	public boolean doesIscrExist( InsightSmartClientResults iscr )
	{
		return IscrMap.doesIscrExist( this, iscr );
	}

	/**
	 * Adds specified ISCR to the Map.  The Map content will be modified and is synchronized.
	 * The added ISCR will be verified that it is not already in the Map.
	 * @param iscr The ISCR to add
	 * @returns True if the ISCR was added to the Map, otherwise False
	 */
	public synchronized boolean addIscr( InsightSmartClientResults iscr )
	{
		if( iscr != null && doesIscrExist( iscr ) == false  )
		{
			Vector iscrs = getIscrs( iscr.objectID );
			if( iscrs == null )
			{
				iscrs = new Vector( 1 );
				put( iscr.objectID + "", iscrs );
			}
			iscrs.addElement( iscr );
			return true;
		}

		return false;
	}

	/**
	 * Removes ISCR's that have the specified objectID
	 * @param objectID the objectID
	 */
	public void removeIscrs( long objectID )
	{
		// Only empties the Vector and leaves the key mapped to an empty Vector.
		Vector iscrs = (Vector)get( objectID + "" );
		if( iscrs != null )
			iscrs.clear();
	}

	/**
	 * Algorithm to remove the specified ObjectKeyWrapper (which contains an ISCR) from
	 * this Map.  ISCR is identified by objectID.
	 * @param key The ObjectKeyWrapper to remove
	 */
	public void removeIscr( ObjectKeyWrapper key )
	{
		if( key != null )
		{
			Vector iscrs = getIscrs( key.getObjectID() );

			if( iscrs != null && iscrs.size() > 0 )
			{
				// indexOf uses equals against the wrapper, and the search repeats until no element
				// matches, so every match is removed.
				for( int index = iscrs.indexOf( key );index > -1;index = iscrs.indexOf( key ) )
				{
					iscrs.removeElementAt( index );
				}
			}
		}
	}

	/**
	 * Retrieves ISCR from the Map that matches all the specified parameters.  If no ISCR
	 * is found, null is returned.  If an exact ISCR (with hasMvi and hasMpd)
	 * cannot be found but and ISCR with the same objectID and imageID exists; that ISCR
	 * will be copied and the specified hasMvi, hasMpd, and absoluteOrder will be applied
	 * to the copy before being returned.
	 * @param objectID The objectID of the desired ISCR
	 * @param mediaID The mediaID of the desired ISCR
	 * @param hasMvi Does the desired ISCR have an MVI
	 * @param hasMpd Does the desired ISCR have an MPD
	 * @param absoluteOrder The relative position in the collection
	 * @return The ISCR that is sought or a copy of the ISCR that matches objectID and
	 * mediaID that is amended for the parameters that are specified.
	 */
	public InsightSmartClientResults getIscr( long objectID, long mediaID, boolean hasMvi, boolean hasMpd, int absoluteOrder )
	{
		Vector iscrs = getIscrs( objectID );
		if( iscrs != null )
		{
			InsightSmartClientResults toReturn = null;
			InsightSmartClientResults almostMatch = null;
			for( int i = 0;i < iscrs.size();i++ )
			{
				try
				{
					InsightSmartClientResults iscr = (InsightSmartClientResults)iscrs.elementAt( i );
					if( iscr != null && iscr.getObjectID() == objectID && iscr.getImageID() == mediaID )
					{
						almostMatch = iscr;
						if( iscr.isMultiview() == hasMvi && iscr.isMultipage() == hasMpd )
						{
							toReturn = iscr;
							break;
						}
					}
				}
				catch( Exception e )
				{
				}
			}

			if( toReturn == null && almostMatch != null )
			{
				// The stored entry is not modified; only the copy receives the requested flags and
				// order.
				toReturn = new InsightSmartClientResults( almostMatch );
				toReturn.hasMviSeries = hasMvi;
				toReturn.hasMpdSeries = hasMpd;
				toReturn.absoluteOrder = absoluteOrder;
			}

			// Null when the Vector has no entry for mediaID.
			return toReturn;
		}
		else
			return null;
	}

	/**
	 * Retrieves Vector of InsightSmartClientResults elements that have the specified
	 * objectID.
	 * @param objectID The objectID
	 * @return The Vector of InsightSmartClientResults that have the specified objectID
	 */
	public Vector getIscrs( long objectID )
	{
		return getIscrs( objectID + "" );
	}

	/**
	 * Retrieves Vector of InsightSmartClientResults elements that have the specifie objectID
	 * @param objectIDStr The objectID
	 * @return The Vector of InsightSmartClientResults that have the specifie objectID, or
	 * null if none exist
	 */
	public Vector getIscrs( String objectIDStr )
	{
		if( objectIDStr != null )
			return (Vector)get( objectIDStr );
		return null;
	}
}
