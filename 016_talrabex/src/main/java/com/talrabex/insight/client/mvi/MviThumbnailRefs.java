package com.talrabex.insight.client.mvi;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;

import java.util.Vector;

/**
 * This class keeps all of the connections to other Thumbnails
 */

public class MviThumbnailRefs 
{
	//links to adjacent thumbnails (indexed by nodes' directional constants)
	protected Vector thumbRefs = new Vector(4);

	public MviThumbnailRefs()
	{			
		//fill at construction with a null link for each direction
		for(int i=0; i<4; i++)
		{
			thumbRefs.addElement((MviThumbnail)null);			
		}
	}

	/** 
	 * Set the adjacent link at direction to (adjacentThumb)
	 * @param adjacentThumb the adjacent thumbnail, or null to clear the link
	 * @param direction the direction of the link
	 */
	public void setThumbnail(MviThumbnail adjacentThumb, int direction)
	{
		// Remove then insert keeps the size at four; a direction outside 0 to 3 throws.
		thumbRefs.removeElementAt(direction);				
		thumbRefs.insertElementAt(adjacentThumb, direction);					
	}
	
	/** 
	 * Get the adjacent thumbnail.
	 * @param direction the direction to get the thumbnail from
	 * @return the adjacent thumbnail associated of the input direction
	 */
	public MviThumbnail getThumbnail(int direction)
	{
		return (MviThumbnail)thumbRefs.elementAt(direction);
	}	

	/** 
	 * Get the adjacent thumbnails
	 * @return Vector containing the Thumbnails adjacent
	 */
	public Vector getThumbnailRefs()
	{
		// The live vector is returned, so changes by callers alter these links.
		return thumbRefs;
	}	

	// Clears all links, including the back-links held by the neighbours.
	public void severAllTies()
	{		
		for(int i=0; i<4; i++)
		{
			MviThumbnail limb = getThumbnail(i);
			if(limb!=null)
			{
                // Clearing the neighbour's opposite link first keeps both sides consistent;
                // without it the neighbour would still point back here.
                limb.getThumbnailRefs().setThumbnail(null, MultiviewImageSlide.oppositeDirection(i));
			}
			setThumbnail(null, i);
		}
	}
		
	/**
	 *  Insight's own internal debugging.
	 *
	 *@param   	dbg			The debugging statement to be printed out.
	 */
	public static void debugOut(String dbg)
    {
		debugOut(dbg, Debug.MEDIUM);
	}


	/**
	 *  Insight's own internal debugging.
	 *
	 *@param   	dbg			The debugging statement to be printed out.
	 *@param    priority    The debug's priority.
	 */
	public static void debugOut(String dbg, int priority)
    {
		Debug.debugOut("MviThumbRefs: " + dbg, priority);
	}

}
