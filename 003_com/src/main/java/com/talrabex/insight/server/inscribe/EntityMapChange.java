package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.util.List;
import java.util.Vector;

/** A simple class for representing an EntityMapChange */
public class EntityMapChange extends EntityChange {

	/** The serial version UID for this class */
	static final long serialVersionUID = 453767821829085066L;

	/** The database ID of the related entity type */
	protected int relEntityTypeID;

	/** The database ID of the related entity */
	protected long relEntityID;

	/** The related entity itself */
	protected Entity relEntity;

	/** Prints a message to the debug log at debug level 2 */
	public static void debugOut(String message) {
		debugOut(message, 2);
	}

	/**
	 * Prints a message to the debug log at a given debug level.
	 *
	 * @param message The message to print
	 * @param debugLevel The debugging level that the message will print at
	 */
	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("EntityMapChange: " + message, debugLevel);
	}

	/** Constructor - passes everything up to EntityChange with change category 2 */
	public EntityMapChange(
		long changeID,
		int changeType,
		int changeStatus,
		int approvalLevel,
		boolean invertedCommit,
		boolean sourceCommit,
		int entityTypeID,
		long entityID,
		int userID,
		SimpleDate timestamp,
		int relEntityTypeID,
		long relEntityID) {

		// Category 2 marks this change as a map change.
		super(
			changeID,
			2,
			changeType,
			changeStatus,
			approvalLevel,
			invertedCommit,
			sourceCommit,
			entityTypeID,
			entityID,
			userID,
			timestamp);

		setRelatedEntityTypeID(relEntityTypeID);
		setRelatedEntityID(relEntityID);
	}

	/** Sets the database ID of the related entity type */
	public void setRelatedEntityTypeID(int typeID) {
		relEntityTypeID = typeID;
	}

	/** Sets the database ID of the related entity */
	public void setRelatedEntityID(long id) {
		relEntityID = id;
	}

	/** Sets the related entity */
	public void setRelatedEntity(Entity entity) {
		relEntity = entity;
	}

	/** Returns the database ID of the related entity type */
	public int getRelatedEntityTypeID() {
		return relEntityTypeID;
	}

	/** Returns the database ID of the related entity */
	public long getRelatedEntityID() {
		return relEntityID;
	}

	/** Returns the related entity */
	public Entity getRelatedEntity() {
		return relEntity;
	}

	/** Returns an EntityKey that represents the related entity that is being mapped to */
	public EntityKey getRelatedEntityKey() {
		// The change itself is passed as the collection key, so the related key takes on the
		// collection IDs of this change.
		return new EntityKeyWrapper(getRelatedEntityTypeID(), getRelatedEntityID(), this);
	}

	/** Returns a string representation of the object */
	public String toString() {
		String rc =
			("[ETID: "
				+ getEntityTypeID()
				+ ", EID: "
				+ getEntityID()
				+ "]"
				+ "-"
				+ getChangeCategoryName(getChangeCategory())
				+ "-"
				+ getChangeTypeName(getChangeType())
				+ "-[RETID: "
				+ getRelatedEntityTypeID()
				+ "]"
				+ "-[REID: "
				+ getRelatedEntityID()
				+ "]");

		return rc;
	}

	/**
	 * Removes from a list of entities those that are the related entity of any of the given map changes.
	 *
	 * @param entities The list of entities to filter
	 * @param entityChanges The list of entity map changes whose related entities are removed
	 * @return A new list of the entities that are not the related entity of any of the map changes
	 */
	public static List removeChangedEntities(List entities, List entityChanges) {
		// Always returns a new list; a null entities list gives an empty list and a null change
		// list keeps every entity.
		List remainingEntities = new Vector();
		for (int i = 0; entities != null && i < entities.size(); i++) {
			Entity entity = (Entity) entities.get(i);

			boolean found = false;

			// The inner loop stops at the first change that matches this entity.
			for (int j = 0; entityChanges != null && j < entityChanges.size() && !found; j++) {
				EntityMapChange change = (EntityMapChange) entityChanges.get(j);

				// Only the related type ID and entity ID are compared; collection keys are not
				// checked.
				if (change.relEntityTypeID == entity.getEntityTypeID()
					&& change.relEntityID == entity.getEntityID()) {

					found = true;
				}
			}

			if (!found) {
				remainingEntities.add(entity);
			}
		}

		return remainingEntities;
	}

}
