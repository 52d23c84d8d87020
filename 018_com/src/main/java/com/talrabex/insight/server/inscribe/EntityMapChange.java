package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.util.List;
import java.util.Vector;

/**
 * A class for changing the mapping between two entities.
 */

public class EntityMapChange extends EntityChange
{
	static final long serialVersionUID = 453767821829085066L;
	protected int relEntityTypeID;
	protected long relEntityID;
	/**
	 * The related entity object is optional and set apart from the ids; nothing keeps it matched
	 * to relEntityTypeID and relEntityID.
	 */
	protected Entity relEntity;

	//--------------------
	// Static methods


	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, final int level)
	{
		Debug.debugOut("EntityMapChange: " + msg, level);
	}

	//--------------------
	// Constructors

	/**
	 * Constructor to create a representation of a change that joins two entities.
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
	 * @param relatedEntityTypeID The entity type id of the entity linked to the entity..
	 * @param relatedEntityID The entity id of the entity linked to the entity.
	 */
	public EntityMapChange(long changeID, int changeType, int changeStatus, int approvalLevel, boolean invertedDataCommit, boolean sourceDataCommit,
			int entityTypeID, long entityID, int userID, SimpleDate timeStamp, int relatedEntityTypeID, long relatedEntityID)
	{
		// change category 2: map change
		super(changeID, CATEGORY_ENTITY_MAP_CHANGE, changeType, changeStatus, approvalLevel, invertedDataCommit, sourceDataCommit,
				entityTypeID, entityID, userID, timeStamp);
		setRelatedEntityTypeID(relatedEntityTypeID);
		setRelatedEntityID(relatedEntityID);
	}

	//--------------------
	// Setter methods

	public void setRelatedEntityTypeID(int relatedEntityTypeID)
	{
		this.relEntityTypeID = relatedEntityTypeID;
	}

	public void setRelatedEntityID(long relatedEntityID)
	{
		this.relEntityID = relatedEntityID;
	}

	public void setRelatedEntity(Entity relEntity)
	{
		this.relEntity = relEntity;
	}

	//--------------------
	// Getter methods

	public int getRelatedEntityTypeID()
	{
		return relEntityTypeID;
	}

	public long getRelatedEntityID()
	{
		return relEntityID;
	}

	public Entity getRelatedEntity()
	{
		return relEntity;
	}
	
	public EntityKey getRelatedEntityKey()
	{
		// Passes this change as the collection key, so the related key takes this change's
		// institution, collection and vc ids.
		return new EntityKeyWrapper(getRelatedEntityTypeID(), getRelatedEntityID(), this);
	}

	//--------------------
	// Java methods

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("[ETID: " + getEntityTypeID() + ", EID: " + getEntityID() + "]");
		buf.append("-" + getChangeCategoryName(getChangeCategory()) + "-" + getChangeTypeName(getChangeType()) +
				"-[RETID: " + getRelatedEntityTypeID() + "]" +
				"-[REID: " + getRelatedEntityID() + "]");

		return buf.toString();
	}

	//--------------------

	/**
	 * Returns the list of Entity objects that aren't the related entity of
	 * any of the given EntityMapChange objects.
	 *
	 * @param entityList The Entity objects to filter.
	 * @param entityMapChangeList The EntityMapChange objects to check against.
	 *
	 * @return A new list of the Entity objects not referenced by any change.
	 */
	public static List removeChangedEntities(List entityList, List entityMapChangeList)
	{
		// Always a new list; null inputs give an empty list, or keep every entity when only the
		// change list is null.
		List resList = new Vector();
		boolean skip = false;
		Entity anEntity = null;
		EntityMapChange aChange = null;

		for (int i = 0;(entityList != null) && (i < entityList.size()); i++)
		{
			anEntity = (Entity)entityList.get(i);
			// the skip boolean is to test to see if I've found this entity
			// in any of the EntityMapChange objects. If any of them match
			// the entity type id and entity id, then I'll skip this entity.
			skip = false;

			// Stops at the first matching change, because a single match is enough to drop the
			// entity.
			for (int j = 0;(entityMapChangeList != null) && (j < entityMapChangeList.size()) && !skip; j++)
			{
				aChange = (EntityMapChange)entityMapChangeList.get(j);
				// if any of the objects match the entity type id and entity id
				// of the current entity, there is an EntityMapChange object for
				// this entity and I'm not going to add it to my list of entities
				if ((aChange.relEntityTypeID == anEntity.getEntityTypeID()) && (aChange.relEntityID == anEntity.getEntityID()))
				{
					skip = true;
				}
			}

			// I didn't find any EntityMapChange objects for the current
			// entity, so it isn't being handled in the EntityMapChange
			// objects.
			if (!skip)
				resList.add(anEntity);
		}

		return resList;
	}
}
