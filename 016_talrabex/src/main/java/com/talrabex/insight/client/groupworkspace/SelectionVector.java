package com.talrabex.insight.client.groupworkspace;

import java.util.List;
import java.util.Vector;

/**
 * This class manages all group thumbnail objects that are selected in the browse
 * caddy on the user interface.  The main goal of this class is to expose a
 * Vector of GroupThumbnails.  In addition, this class contains several helper
 * methods that are used elsewhere in the class or are used by actions/buttons
 * throughout  the user interface.
 */

public class SelectionVector
{
    /**
     * Holds each thumbnail at most once, in the order added. That order drives getFirstElement,
     * getLastElement and the next/previous stepping.
     */
    protected Vector vector = new Vector();

	/**
	 * Add a GroupThumbnail into the vector, if it isn't already stored there exactly.
	 * @param thumb
	 */
	public void add( GroupThumbnail thumb )
	{
		// Duplicates are judged by equals, so a thumbnail equal to one already stored is ignored
		// and the stored instance stays.
		if ( !vector.contains( thumb ) )
		{
			vector.addElement( thumb );
		}
	}

	/**
	 * Remove a GroupThumbnail from the vector
	 * @param thumb
	 */
	public void remove( GroupThumbnail thumb )
	{
		if ( vector.contains( thumb ) )
		{
			removeFromVector( thumb );
		}
	}

	/**
	 * Remove all objects from the vector
	 */
	public void removeAll()
	{
		vector.removeAllElements();
		// The field is emptied and then replaced. A Vector obtained earlier from
		// getSelectionVector is left empty and does not see later additions, so callers must fetch
		// it again.
		vector = new Vector();
	}

	/**
	 * Returns the first object in the vector or null if it is empty
	 * @return
	 */
	public GroupThumbnail getFirstElement()
	{
		if ( !vector.isEmpty() )
		{
			return ( GroupThumbnail ) vector.firstElement();
		}
		
		return null;
	}

	/**
	 * Returns the last object in the vector or null if it is empty
	 * @return
	 */
	public GroupThumbnail getLastElement()
	{
		if ( !vector.isEmpty() )
		{
			return ( GroupThumbnail ) vector.lastElement();
		}
		
		return null;
	}

	/**
	 * Returns the actual master vector of squares in the selection.
	 * @return
	 */
	public Vector getSelectionVector()
	{
		// Returns the live backing Vector, not a copy. Elements added through it skip the
		// duplicate check in add.
		return vector;
	}

	public GroupThumbnail getElementAt( int i )
	{
		// Throws ArrayIndexOutOfBoundsException when i is outside 0..size()-1; it never returns
		// null for a bad index.
		return ( GroupThumbnail ) vector.get( i );
	}

	/**
	 * Returns the next element after the object passed in, or null if it is not in
	 * the selection vector
	 * @param thumb
	 * @return
	 */
	public GroupThumbnail nextElement( GroupThumbnail thumb )
	{
		if ( contains( thumb ) )
		{
			// indexOf finds the first equal element, which is the only one while add is the sole
			// way in.
			int index = vector.indexOf( thumb );
			
			index++;
			
			// Wraps around: with 3 elements, the next after index 2 is index 0. A single element
			// is its own next.
			if ( index > ( vector.size() - 1 ) )
			{
				index = 0;
			}
			
			return ( GroupThumbnail ) vector.get( index );
		}
		
		return null;
	}

	/**
	 * Returns the previous element before the object passed in, or null if it is not
	 * in the selection vector
	 * @param thumb
	 * @return
	 */
	public GroupThumbnail previousElement( GroupThumbnail thumb )
	{
		if ( contains( thumb ) )
		{
			int index = vector.indexOf( thumb );
			
			// Wraps the other way: the previous of index 0 in a 3-element selection is index 2.
			if ( --index < 0 )
			{
				index = vector.size() - 1;
			}
			
			return ( GroupThumbnail ) vector.get( index );
		}
		
		return null;
	}

	/**
	 * Returns true if the vector contains a multiview image group thumbnail
	 * @return
	 */
	public boolean containsMultiviewImages()
	{
		for ( int i = 0; i < vector.size(); i++ )
		{
			GroupThumbnail aThumb = ( GroupThumbnail ) vector.get( i );
			
			if ( aThumb.isMultiview() )
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns true if the vector contains a multipage document group thumbnail
	 * @return
	 */
	public boolean containsMultipageDocuments()
	{
		for ( int i = 0; i < vector.size(); i++ )
		{
			GroupThumbnail aThumb = ( GroupThumbnail ) vector.get( i );
			
			if ( aThumb.isMultipage() )
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns true if the vector contains ONLY multiview image group thumbnails
	 * @return
	 */
	public boolean containsOnlyMultiviewImages()
	{
		// An empty selection returns true here.
		for ( int i = 0; i < vector.size(); i++ )
		{
			GroupThumbnail aThumb = ( GroupThumbnail ) vector.get( i );
			
			if ( !aThumb.isMultiview() )
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Returns true if the vector contains group thumbnails for image group objects of
	 * any submedia type
	 * @return
	 */
	public boolean containsImages()
	{
		return containsMediaType( 1 );
	}

	/**
	 * Returns true if the vector contains group thumbnails for audio group objects
	 * @return
	 */
	public boolean containsAudio()
	{
		return containsMediaType( 2 );
	}

	/**
	 * Returns true if the vector contains only group thumbnails for audio group objects
	 * @return
	 */
	public boolean containsOnlyAudio()
	{
		return containsOnlyMediaType( 2 );
	}

	/**
	 * Returns true if the vector contains any group thumbnails for video group objects
	 * @return
	 */
	public boolean containsVideo()
	{
		return containsMediaType( 3 );
	}

	/**
	 * Returns true if the vector contains ONLY video group thumbnails
	 * @return
	 */
	public boolean containsOnlyVideo()
	{
		return containsOnlyMediaType( 3 );
	}

	/**
	 * Returns true if the vector contains Qtvr media type thumbnails
	 * @return
	 */
	public boolean containsQtvr()
	{
		return containsMediaType( 4 );
	}

	/**
	 * Returns true if the vector contains ONLY qtvr media type thumbnails
	 * @return
	 */
	public boolean containsOnlyQtvr()
	{
		return containsOnlyMediaType( 4 );
	}

	/**
	 * Returns true if the vector contains objects of the specified media type
	 * @return
	 */
	public boolean containsMediaType( int mediaType )
	{
		for ( int i = 0; i < vector.size(); i++ )
		{
			GroupThumbnail aThumb = ( GroupThumbnail ) vector.get( i );
			
			if ( aThumb.getMediaType() == mediaType )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the vector contains only objects of the specified 
	 * media type
	 * @return
	 */
	public boolean containsOnlyMediaType( int mediaType )
	{
		// An empty selection yields true, so callers that want "non-empty and only this type" must
		// also check isEmpty.
		for ( int i = 0; i < vector.size(); i++ )
		{
			GroupThumbnail aThumb = ( GroupThumbnail ) vector.get( i );
			
			if ( aThumb.getMediaType() != mediaType )
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Returns true if the vector contains any 'misc' media type group thumbnails
	 * @return
	 */
	public boolean containsMisc()
	{
		return containsMediaType( 5 );
	}

	/**
	 * Returns true if the vector contains ONLY misc media type thumbnails
	 * @return
	 */
	public boolean containsOnlyMisc() 
	{
		return containsOnlyMediaType( 5 );
	}

	/**
	 * Get all GroupThumbnails of a particular media type, not sub-media type
	 * Multiview images will be included
	 * Multipaged documents will be included
	 * @param mediaType
	 * @return
	 */
	public List getThumbnailsByMediaType( int mediaType )
	{
		// Builds a new list on each call. Changing it does not alter the selection, though the
		// thumbnails themselves are shared.
		List thumbs = new Vector( 0 );

		for ( int i = 0; vector != null && i < vector.size(); i++ )
		{
			GroupThumbnail aThumb = ( GroupThumbnail ) vector.get( i );

			if ( aThumb.getMediaType() == mediaType )
			{
				thumbs.add( aThumb );
			}
		}

		return thumbs;
	}

	/**
	 * Returns a vector of all group thumbnails in the vector that represent
	 * group information objects that have the multiview image submedia type
	 * @return
	 */
	public Vector getMultiviewImages()
	{
		Vector mviThumbs = new Vector();
		
		for ( int i = 0; i < vector.size(); i++ )
		{
			GroupThumbnail aThumb = ( GroupThumbnail ) vector.get( i );
		
			if ( aThumb.isMultiview() )
			{
				mviThumbs.addElement( aThumb );
			}
		}
		
		return mviThumbs;
	}

	/**
	 * Returns the number of multiview image thumbnails in the vector 
	 * (for helping to check whether individual mvi thumbs have been 
	 * selected or not)
	 * @return
	 */
	public int getMultiviewImageCount()
	{
		int count = 0;
		
		for ( int i = 0; i < vector.size(); i++ )
		{
			GroupThumbnail aThumb = ( GroupThumbnail ) vector.get( i );
		
			if ( aThumb.isMultiview() )
			{
				count++;
			}
		}
		
		return count;
	}

	/**
	 * Returns a Vector of all group thumbnails in the selection vector that 
	 * represent group info objects with multipage document submedia type
	 * 
	 * @return - a vector of all group thumbnails in the selection vector that
	 * represent group info objects with multipage document submedia type
	 */
	public Vector getMultipageDocuments()
	{
		Vector mpdThumbs = new Vector();
		
		for ( int i = 0; i < vector.size(); i++ )
		{
			GroupThumbnail aThumb = ( GroupThumbnail ) vector.get( i );
		
			if ( aThumb.isMultipage() )
			{
				mpdThumbs.addElement( aThumb );
			}
		}
		
		return mpdThumbs;
	}

	/**
	 * Gets number of multipage document group thumbnails in the vector
	 * (helps to check whether individual mpd thumbs have been selected or not)
	 * 
	 * @return - the number of multipage document group thumbnails in the vector
	 */
	public int getMultipageDocumentsCount()
	{
		int count = 0;
		
		for ( int i = 0; i < vector.size(); i++ )
		{
			GroupThumbnail aThumb = ( GroupThumbnail ) vector.get( i );
		
			if ( aThumb.isMultipage() )
			{
				count++;
			}
		}
		
		return count;
	}

    /**
	 * Returns true if the GroupThumbnail passed in is stored exactly in the vector,
	 * false otherwise
	 * @param thumb
	 * @return
	 */
	public boolean contains( GroupThumbnail thumb )
	{
		// A null argument yields false without searching, which makes nextElement and
		// previousElement return null for it.
		if ( thumb == null )
		{
			return false;
		}
		
		if ( !vector.isEmpty() ) 
		{
			return vector.contains( thumb );
		}
		
		return false;
	}

    /**
	 * Returns the number of elements in the vector
	 * @return
	 */
	public int size()
	{
		return vector.size();
	}

    /**
	 * Returns true if the vector is empty
	 * @return
	 */
	public boolean isEmpty()
	{
		return vector.isEmpty();
	}

    /**
	 * Removes the first element of the vector that equals the given thumbnail.
	 * @param gt
	 */
	protected void removeFromVector( GroupThumbnail gt )
	{
		GroupThumbnail thumb;
		
		for ( int i = 0; i < vector.size(); i++ )
		{
			thumb = ( GroupThumbnail ) vector.get( i );
			
			// Matches with the argument's equals, the same test Vector.contains uses, so remove
			// finds what contains found. Only the first match is removed.
			if ( gt.equals( thumb ) )
			{
				vector.removeElementAt( i );
				break;
			}
		}
	}
}
