package com.talrabex.insight.client;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ObjectKey;

import java.awt.Point;

/**
* Allows media to be opened in the MediaWorkspace.
*/

public class InsightLaunchMedium implements ObjectKey
{

    /** The collection this medum (image) belongs to. */
    protected CollectionKey key = null;


    /** Unique single image id from the database mapping to this object. */
    protected long objectID = 0;

    /** Unique identifier of the image. */
    protected long mediaID = 0;


    /** The media resolution. **/
    protected int mediaRes;


    /** The media position and whether it has been set. **/
    protected boolean isMediaPosSet = false;
    /**
     * Starts at (0, 0); isMediaPosSet tells an unset position apart from a real origin.
     */
    protected Point mediaPos = new Point();


	//*****************************************************************************************************
	//

    /**
    * Handles debug messages thrown from this class.
    * @param String theMessage - the message to handle;
    */

	public static void debugOut(String theMessage)
	{
		debugOut(theMessage, InsightConstants.DEFAULT_DEBUG_IMPORTANCE);
	}//end debugOut()

    /**
    * Handles debug messages thrown from this class.
    * @param String theMessage - the message to handle;
	* @param int importance - the importance of this debug message.
    */

	public static void debugOut(String theMessage, int importance)
	{
		Debug.debugOut("InsightLaunchMedium: "+theMessage, importance);

	}//end debugOut


    //*****************************************************************************************************
    //

    /**
    * Cretes a new InsightLaunchMedium.
    *
    * @param key the CollectionKey for this collection.
    */
    public InsightLaunchMedium(CollectionKey key)
    {
        this.key = key;
    }//end constructor()

    //*****************************************************************************************************
    //

    /**
     * Mutator method for the unique image object id.
     * @param objectID the unique image object id to set.
     */
    public void setObjectID(long objectID)
    {
        this.objectID = objectID;
    }//end setObjectID()


    /**
     * Mutatory method for the unique media id.
     * @param mediaID the unique media id to set.
     */
    public void setMediaID(long mediaID)
    {
        this.mediaID = mediaID;
    }//end setMediaID()


    /**
     * Mutator method for the media resolution.
     * @param mediaRes the media resolution to set.
     */
    public void setMediaResolution(int mediaRes)
    {
        // Not checked against any range; until set it stays 0.
        this.mediaRes = mediaRes;
    }//end setMediaResolution()


    /**
     * Mutator method for the media x position.
     * @param x the media x position to set.
     */
    public void setMediaX(int x)
    {
        // Setting either coordinate alone marks the whole position as set, so the other axis may
        // still hold its default of 0.
        this.mediaPos.x = x;
        isMediaPosSet = true;
    }//end setMediaX()


    /**
     * Mutator method for the media y position.
     * @param y the media y position to set.
     */
    public void setMediaY(int y)
    {
        this.mediaPos.y = y;
        isMediaPosSet = true;
    }//end setMediaY()


    /**
     * Accesor method for the media resolution.
     * @return the media resolution.
     */
    public int getMediaResolution()
    {
        return mediaRes;
    }//end getMediaResolution()


    /**
     * Has the media position been set?
     * @return true if the media position has been set; otherwise false.
     */
    public boolean isMediaPositionSet()
    {
        return isMediaPosSet;
    }//end isMediaPositionSet()


    /**
     * Accesor method for the media position.
     * @return the media position.
     */
    public Point getMediaPosition()
    {
        // The stored Point itself is returned, so changes made by a caller alter this medium's
        // position without setting isMediaPosSet.
        return mediaPos;
    }//end getMediaPosition()


    /**
    * Returns the unique image object id.
    * @return the unique image object id.
    */
    public long getObjectID()
    {
        return objectID;
    }//end getObjectID()


    /**
    * Returns the unique media id.
    * @return the unique media id.
    */
    public long getImageID()
    {
        // Returns mediaID, the value given to setMediaID.
        return mediaID;
    }//end getImageID()


    /**
    * Returns the media type.
    *
    * @return the media type; always 1.
    */
    public int getMediaType()
    {
        // Fixed at 1 for every instance, whatever media was launched.
        return 1;
    }//end getMediaType()


    /**
    * Returns whether this medium is part of a multiview set.
    *
    * @return always false.
    */
    public boolean isMultiview()
    {
        return false;
    }//end isMultiview()


	/**
	* Returns whether this medium is multipage.
	*
	* @return always false.
	*/
    public boolean isMultipage()
    {
        return false;
    }//end isMultipage()


	/**
	* Returns this images' Institution ID.
	*
	* @return this images' Institution ID.
	*/
    public String getInstitutionID()
    {
        // The collection ID getters delegate to the CollectionKey given at construction; a null
        // key makes each of them throw.
        return key.getInstitutionID();
    }//end getInstitutionID()


    /**
    * Returns the ID of this image's collection.
    *
    * @return the ID of this image's collection.
    */
    public String getCollectionID()
    {
        return key.getCollectionID();
    }//end getCollectionID()


    /**
    * Returns the VCID of this image's collection.
    *
    * @return the VCID of this image's collection.
    */
    public String getVCID()
    {
        return key.getVCID();
    }//end getVCID()


    /**
    * Generates a key String for this medium from its collection key.
    *
    * @return a key String for this medium.
    */
	public String toKeyString()
	{
        // The key string comes only from the collection key, so two media in the same collection
        // give the same string.
        return CollectionKeyWrapper.toKeyString(key);
	}//end toKeyString()

}//end class InsightLaunchMedium
