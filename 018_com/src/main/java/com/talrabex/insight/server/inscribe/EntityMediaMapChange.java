package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.SimpleDate;

/**
 * A Change Object class for maping entity media.
 */

public class EntityMediaMapChange extends EntityChange
{
	static final long serialVersionUID = 2683183898336582920L;
	protected long mediaID;
	/**
	 * The media file is optional and set apart from mediaID; nothing keeps the two matched.
	 */
	protected ImageFile mediaFile;

	//--------------------
	// Static methods

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, final int level)
	{
		Debug.debugOut("EntityMediaMapChange: " + msg, level);
	}

	//--------------------
	// Constructors

	/**
	 * Constructor to create a representation of a change that joins an entity to a media object.
	 * @param changeID ID that identifies this change.
	 * @param changeType The change type for the change.
	 * @param changeStatus The change status for the change.
	 * @param approvalLevel The approval level required for committing the change.
	 * @param invertedDataCommit True if this change is inverted.
	 * @param sourceDataCommit True if this change holds data intended for the source table, not the inverted table.
	 * @param entityTypeID The id of the entity type that the change applies to.
	 * @param entityID The id of the specific entity that is link to.
	 * @param userID The id of the user that submitted this change.
	 * @param timeStamp The date when this change was committed.
	 * @param mediaID The unique media id to link to this entity.
	 */
	public EntityMediaMapChange(long changeID, int changeType, int changeStatus, int approvalLevel,
			boolean invertedDataCommit, boolean sourceDataCommit, int entityTypeID, long entityID,
			int userID, SimpleDate timeStamp, long mediaID)
	{
		// change category 3: media map change
		super(changeID, CATEGORY_ENTITY_MEDIA_MAP_CHANGE, changeType, changeStatus, approvalLevel,
				invertedDataCommit, sourceDataCommit, entityTypeID, entityID, userID, timeStamp);
		// Only the id is set here; the media file stays null until setMediaFile is called.
		setMediaID(mediaID);
	}

	//--------------------
	// Setter methods

	public void setMediaID(long mediaID)
	{
		this.mediaID = mediaID;
	}

	public void setMediaFile(ImageFile mediaFile)
	{
		this.mediaFile = mediaFile;
	}

	//--------------------
	// Getter methods

	public long getMediaID()
	{
		return mediaID;
	}

	public ImageFile getMediaFile()
	{
		return mediaFile;
	}

	//--------------------
	// Java methods

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("[ETID: " + getEntityTypeID() + ", EID: " + getEntityID() + "]");
		// The media file is left out, so the log line shows only the id.
		buf.append("-" + getChangeCategoryName(getChangeCategory()) + "-" + getChangeTypeName(getChangeType()) +
				"-[MediaID: " + getMediaID() + "]");

		return buf.toString();
	}
}
