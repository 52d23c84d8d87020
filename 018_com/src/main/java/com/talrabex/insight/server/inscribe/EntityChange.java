package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 *  Base class for a change to a single entity.
 */
public class EntityChange
   implements EntityKey, Comparable, Serializable
{
// Static Fields *******************************************************************************************************************************

/** Serialization version id. */
static final long serialVersionUID = -4227129333438729963L;

/** Used to generate unique change ids prior to insertion into the database. */
private static long TEMP_CHANGE_ID = -1;

/** Constant for declaring that the object's change category is unknown. */
public static final int CATEGORY_UNKNOWN = 0;

/**
 *  Value to indicate that the change is a change to field values of the entity.
 *
 * @see    EntityFieldChange
 */
public static final int CATEGORY_FIELD_CHANGE = 1;

/**
 *  Value to indicate that the change is a change to one to many entity mapping
 *  entries.
 *
 * @see    EntityMapChange
 */
public static final int CATEGORY_ENTITY_MAP_CHANGE = 2;

/**
 *  Value to indicate that the change is a change to many to many entity-media
 *  mappings.
 *
 * @see    EntityMediaMapChange
 */
public static final int CATEGORY_ENTITY_MEDIA_MAP_CHANGE = 3;

/** Value to indicate that the change is to delete an entity. */
public static final int CATEGORY_ENTITY_DELETE = 4;

/** Value to indicate that the change is to import an entity. */
public static final int CATEGORY_ENTITY_IMPORT = 5;

/** Constant for declaring that the object's change type is unknown. */
public static final int CHANGE_TYPE_UNKNOWN = 0;

/** Value to indicate that the change is a new entry or association. */
public static final int CHANGE_TYPE_NEW = 1;

/** Value to indicate that the change is a deletion or removal. */
public static final int CHANGE_TYPE_DELETED = 2;

/** Constant for declaring that the object's change status is unknown. */
public static final int CHANGE_STATUS_UNKNOWN = 0;

/**
 *  Value to indicate that the change has been committed for (possible) review,
 *  but it has not yet been accepted/rejected.
 */
public static final int CHANGE_STATUS_PENDING = 1;

/**
 *  Value to indicate that the change was previously pending (like
 *  CHANGE_STATUS_PENDING) but the change was rejected by a reviewer.
 */
public static final int CHANGE_STATUS_REJECTED = 2;

/**
 *  Value to indicate that the change was accepted (committed) and the process
 *  that is applying the changes is finished with this change.
 */
public static final int CHANGE_STATUS_FULLY_COMMITTED = 3;

/**
 *  Value to indicate that the change has been cancelled/overwritten due to
 *  more recent changes in the change set.
 */
public static final int CHANGE_STATUS_CANCELLED = 4;

/**
 *  Value to indicate that the change's data should be ignored for comparison
 *  purposes.
 */
public static final int APPROVAL_LEVEL_IGNORE = 0;

/**
 *  Value to indicate that the change's data should be used for comparison
 *  purposes at the lower approval level.
 */
public static final int APPROVAL_LEVEL_LOWER = 1;

/**
 *  Value to indicate that the change's data should be used for comparison
 *  purposes at the same approval level.
 */
public static final int APPROVAL_LEVEL_EQUAL = 2;
	
/**
 * Prints a message to the debug stream.
 * 
 * @param what  the text to be printed
 */
public static void debugOut(String what)
{
	debugOut(what, Debug.MEDIUM);
}

/**
 * Prints the given debug text with the EntityChange label.
 *
 * @param what	The text to be printed.
 * @param level	The debug level at which to print.
 */
public static void debugOut(String what, int level)
{
	Debug.debugOut("EntityChange: " + what, level);
}
	
/**
 * Sees if the changeID is temporary.
 * 
 * @param changeID the changeID to see if temporary
 * 
 * @return boolean true if the changeID is temporary, false otherwise
 */
public static boolean isTempChangeID(long changeID)
{
	// Temporary ids come from getNextTempChangeID and are never positive, so any id of zero or
	// less is treated as not yet stored in the database.
	return changeID <= 0;
}

/**
 * Gets a temp changeID for a new entityChange.
 * 
 * @return long the next temporary change id
 */
synchronized static public long getNextTempChangeID()
{
	// Post-decrement hands out the current value and then moves the counter down, so the ids
	// issued are -1, -2, -3 and so on. Synchronization keeps two threads from receiving the same
	// id. The counter is static, so it is shared by every change in this JVM and restarts at -1
	// when the class is loaded again.
	return TEMP_CHANGE_ID--;
}

/**
 * Looks up the name of the given change category constant.
 * 
 * @param changeCategory the constant to translate to a name (returns "CATEGORY_UNKNOWN" if the changeCategory does not exist)
 * 
 * @return String the name of the changeCategory
 */
public static String getChangeCategoryName(int changeCategory)
{
	switch (changeCategory)
	{
		case CATEGORY_FIELD_CHANGE:
			return "CATEGORY_FIELD_CHANGE";
		case CATEGORY_ENTITY_MAP_CHANGE:
			return "CATEGORY_ENTITY_MAP_CHANGE";
		case CATEGORY_ENTITY_MEDIA_MAP_CHANGE:
			return "CATEGORY_ENTITY_MEDIA_MAP_CHANGE";
		case CATEGORY_ENTITY_DELETE:
			return "CATEGORY_ENTITY_DELETE";
		case CATEGORY_ENTITY_IMPORT:
			return "CATEGORY_ENTITY_IMPORT";
	}
	
	// Any value without a case, including CATEGORY_UNKNOWN itself, falls through to this name.
	return "CATEGORY_UNKNOWN";
}

/**
 * Looks up the name of the given change type constant.
 * 
 * @param changeType the constant to translate to a name (returns "CHANGE_TYPE_UNKNOWN" if the changeType does not exist)
 * 
 * @return String the name of the changeType
 */
public static String getChangeTypeName(int changeType)
{
	switch (changeType)
	{
		case CHANGE_TYPE_NEW:
			return "CHANGE_TYPE_NEW";
		case CHANGE_TYPE_DELETED:
			return "CHANGE_TYPE_DELETED";
	}
	
	// CHANGE_TYPE_UNKNOWN and any value without a case fall through to this name.
	return "CHANGE_TYPE_UNKNOWN";
}

/**
 * Gets the constant that represents the opposite change type.
 * 
 * @return int the constant representing the opposite change type
 */
public static int getOppositeChangeType(int changeType)
{
	switch(changeType)
	{
		case CHANGE_TYPE_NEW:
			return CHANGE_TYPE_DELETED;
		case CHANGE_TYPE_DELETED:
			return CHANGE_TYPE_NEW;
	}
	
	// Only NEW and DELETED have opposites. Anything else maps to UNKNOWN, and UNKNOWN maps to
	// itself.
	return CHANGE_TYPE_UNKNOWN;
}
	
/**
 * This method looks to see whether one EntityChange is equivalent to another.
 * Two EntityChanges are equivalent if they represent the exact same change
 * being made (or requested) to an entity or its relation. For instance the two
 * EntityChanges are for the same kind of changes (value, map or media), the
 * same type (new or deleted) and are for the exact same field and value, other
 * map or media files.
 *
 * @param change  the first change to test
 * @param other  the second change to test
 *
 * @return Boolean true if change one is equivalent to change two
 */
public static boolean areChangesEquivalent(EntityChange change, EntityChange other)
{
	// Category and type are compared first, so a new change and a deletion are never equivalent
	// even when their data match. The categories come from getChangeCategory, which takes the
	// category from the subclass where it can.
	if ((change != null) && (other != null)
			&& (change.getChangeCategory() == other.getChangeCategory()) && (change.getChangeType() == other.getChangeType())
			&& EntityKeyComparer.keysAgree(change, other, true))
	{
		// Only pairs of the same subclass are compared in detail. A category that has no matching
		// subclass branch, such as delete or import, reaches the final return and gives false even
		// when the keys agree.
		if ((change instanceof EntityFieldChange) && (other instanceof EntityFieldChange))
		{
			// If both changes are value changes check that both are for the
			// same field and contain the same value.
			if ((((EntityFieldChange)change).getFieldID() == ((EntityFieldChange)other).getFieldID())
					&& (((EntityFieldChange)change).getValueChange() != null) && (((EntityFieldChange)other).getValueChange() != null)
					&& ((EntityFieldChange)change).getValueChange().equals(((EntityFieldChange)other).getValueChange()))
			{
				// found two identical value changes
				return true;
			}
		}
		else if ((change instanceof EntityMapChange) && (other instanceof EntityMapChange))
		{
			// If both changes are entity-mapping changes check that both
			// changes relate the same entities.
			if ((((EntityMapChange)change).getRelatedEntityTypeID() == ((EntityMapChange)other).getRelatedEntityTypeID())
					&& (((EntityMapChange)change).getRelatedEntityID() == ((EntityMapChange)other).getRelatedEntityID()))
			{
				// found two identical entity-mappings
				return true;
			}
		}
		else if ((change instanceof EntityMediaMapChange) && (other instanceof EntityMediaMapChange))
		{
			// If both changes are media-mapping changes check that both
			// changes relate the same media file.
			if (((EntityMediaMapChange)change).getMediaID() == ((EntityMediaMapChange)other).getMediaID())
			{
				// found two identical media-mappings
				return true;
			}
		}
	}
	
	// This is also the result when either argument is null.
	return false;
}

/**
 * This method looks to see whether one EntityChange is the negation of another.
 * Two EntityChanges are negating if they are for the same kind of changes
 * (value, map or media) and are for the exact same field and value, other map
 * or media files, but are of opposite types -- one will be of type
 * CHANGE_TYPE_NEW and the other will be of type CHANGE_TYPE_DELETED.
 *
 * @param change  the first change to test
 * @param other  the second change to test
 *
 * @return Boolean true if change one negates change two
 */
public static boolean areChangesNegating(EntityChange change, EntityChange other)
{
	// This is the same test as areChangesEquivalent except for the type check. The type must be
	// the opposite of the other change's type. Because UNKNOWN is its own opposite, two UNKNOWN
	// changes with matching data also count as negating.
	if ((change != null) && (other != null)
			&& (change.getChangeCategory() == other.getChangeCategory())
			&& (change.getChangeType() == getOppositeChangeType(other.getChangeType()))
			&& EntityKeyComparer.keysAgree(change, other, true))
	{
		if ((change instanceof EntityFieldChange) && (other instanceof EntityFieldChange))
		{
			// If both changes are value changes check that both are for the
			// same field and contain the same value.
			if ((((EntityFieldChange)change).getFieldID() == ((EntityFieldChange)other).getFieldID())
					&& (((EntityFieldChange)change).getValueChange() != null) && (((EntityFieldChange)other).getValueChange() != null)
					&& ((EntityFieldChange)change).getValueChange().equals(((EntityFieldChange)other).getValueChange()))
			{
				// found two identical value changes
				return true;
			}
		}
		else if ((change instanceof EntityMapChange) && (other instanceof EntityMapChange))
		{
			// If both changes are entity-mapping changes check that both
			// changes relate the same entities.
			if ((((EntityMapChange)change).getRelatedEntityTypeID() == ((EntityMapChange)other).getRelatedEntityTypeID())
					&& (((EntityMapChange)change).getRelatedEntityID() == ((EntityMapChange)other).getRelatedEntityID()))
			{
				// found two identical entity-mappings
				return true;
			}
		}
		else if ((change instanceof EntityMediaMapChange) && (other instanceof EntityMediaMapChange))
		{
			// If both changes are media-mapping changes check that both
			// changes relate the same media file.
			if (((EntityMediaMapChange)change).getMediaID() == ((EntityMediaMapChange)other).getMediaID())
			{
				// found two identical media-mappings
				return true;
			}
		}
	}

	// This is also the result when either argument is null.
	return false;
}

// End Static Fields ***************************************************************************************************************************

// Fields **************************************************************************************************************************************

/** The id of this change as it exists in the database. */
protected long changeID;

/**
 *  The category to which this change item belongs.
 *
 * @see    #CATEGORY_UNKNOWN
 */
protected int changeCategory = CATEGORY_UNKNOWN;

/**
 *  The type of the change.
 *
 * @see    #CHANGE_TYPE_NEW
 */
protected int changeType = CHANGE_TYPE_UNKNOWN;

/**
 *  The status of the change.
 *
 * @see    #CHANGE_STATUS_PENDING
 */
protected int changeStatus = CHANGE_STATUS_PENDING;

/**
 *  The approval level required to commit this field change as a field change.
 *
 * @see    #APPROVAL_LEVEL_IGNORE
 */
protected int approvalLevel;

/** Indicates whether this change is inverted. */
protected boolean invertedDataCommit = false;

/**
 *  Indicates whether this change holds data intended for the source table or
 *  the inverted table.
 */
protected boolean sourceDataCommit = false;

/** The id of the user who made the changes. */
protected int userID;

/** The timestamp of when the change was submitted. */
protected SimpleDate timestamp;

/** The type of entity that changed. */
protected int entityTypeID;

/** The id of the entity that has changed. */
protected long entityID;

/** The institution of the entity that has changes. */
protected String institutionID;

/** The collection of the entity that has changes. */
protected String collectionID;

/** The VC of the entity that has changes. */
protected String vcID;

/** Cached entity key string; reset whenever the key parts change. */
protected String entityKeyString = null;

// End Fields **********************************************************************************************************************************

// Constructor *********************************************************************************************************************************

/**
 *  Basic constructor for setting up this change. This constructor should be
 *  called in order to set the state of most of the internal data of the
 *  change.
 *
 * @param changeID  the change id of this change
 * @param changeCategory  the change category for the change
 * @param changeType  the change type for the change
 * @param changeStatus  the change status for the change
 * @param approvalLevel  the approval level required for committing the change
 *
 * @see    #APPROVAL_LEVEL_IGNORE
 */
public EntityChange(long changeID,
		int changeCategory,
		int changeType,
		int changeStatus,
		int approvalLevel,
		boolean invertedDataCommit,
		boolean sourceDataCommit,
		int entityTypeID,
		long entityID,
		int userID,
		SimpleDate timeStamp)
{
	// Each value is stored through its setter. The entity setters reset the cached key string, so
	// no stale key can survive construction.
	setChangeID(changeID);
	setChangeCategory(changeCategory);
	setChangeType(changeType);
	setChangeStatus(changeStatus);
	setApprovalLevel(approvalLevel);
	setInvertedDataCommit(invertedDataCommit);
	setSourceDataCommit(sourceDataCommit);
	setEntityTypeID(entityTypeID);
	setEntityID(entityID);
	setUserID(userID);
	setTimeStamp(timeStamp);
}

// End Constructor *****************************************************************************************************************************

// Mutators ************************************************************************************************************************************

/**
 * This methods sets the change's ID.
 *
 * @param changeID the change ID for the change
 */
public void setChangeID(long changeID)
{
	this.changeID = changeID;
}

/**
 *  This methods sets the change category for the change.
 *
 * @param changeCategory  the change category for the change
 * @see    #changeCategory
 */
public void setChangeCategory(int changeCategory)
{
	this.changeCategory = changeCategory;
}

/**
 * This methods sets the change type for the change.
 *
 * @param changeType  the change type for the change
 * @see    #CHANGE_TYPE_NEW
 */
public void setChangeType(int changeType)
{
	this.changeType = changeType;
}

/**
 * Sets the status of the change.
 *
 * @param changeStatus the change status for the change
 * @see    #CHANGE_STATUS_PENDING
 */
public void setChangeStatus(int changeStatus)
{
	this.changeStatus = changeStatus;
}

/**
 *  Sets the approval level required to commit this field change as a field
 *  change.
 *
 * @param approvalLevel approval level required to commit this field change as
 *                      a field change
 * @see    #APPROVAL_LEVEL_IGNORE
 */
public void setApprovalLevel(int approvalLevel)
{
	this.approvalLevel = approvalLevel;
}

/**
 * Sets whether this change is inverted or not.
 *
 * @param inverted the invertedDataCommit
 * @see    #invertedDataCommit
 */
public void setInvertedDataCommit(boolean inverted)
{
	invertedDataCommit = inverted;
}

/**
 * Sets whether this change holds data intended for the source table or for the
 * inverted table.
 * 
 * @param	isSourceData	Value indicating whether the data is source data (or inverted data).
 */
public void setSourceDataCommit(boolean isSourceData)
{
	sourceDataCommit = isSourceData;
}

/**
 * Sets the type of entity that changed.
 *
 */
public void setEntityTypeID(int entityTypeID)
{
	this.entityTypeID = entityTypeID;
	this.entityKeyString = null;
}


/**
 * Sets the id of the entity that has had changes.
 */
public void setEntityID(long entityID)
{
	this.entityID = entityID;
	this.entityKeyString = null;
}

/**
 *  Sets the id of the user who committed/suggested the change.
 *
 * @param userID  user who committed/suggested the change
 */
public void setUserID(int userID)
{
	this.userID = userID;
}

/**
 *  Sets the timestamp of when the change was submitted.
 *
 * @param timestamp  timestamp of when the change was submitted
 */
public void setTimeStamp(SimpleDate timestamp)
{
	this.timestamp = timestamp;
}

// End Mutators ********************************************************************************************************************************

// Accessors ***********************************************************************************************************************************

/**
 * This methods returns the change ID for this change.
 *
 * @return long the change ID for the change
 */
public long getChangeID()
{
	return changeID;
}

/**
 * This methods returns the change type for this change. Which can be
 * "unknown", "new" or "deleted".
 *
 * @return int the change type for the change
 * @see #changeType
 */
public int getChangeType()
{
	return changeType;
}

/**
 *  This methods returns the change status for this change.
 *
 * @return int the change status for the change
 * @see #changeStatus
 */
public int getChangeStatus()
{
	return changeStatus;
}

/**
 *  Returns the approval level required to commit this field change as a field
 *  change.
 *
 * @return int approval level required to commit this field change as a field
 *         change.
 * @see    #APPROVAL_LEVEL_IGNORE
 */
public int getApprovalLevel()
{
	return approvalLevel;
}

/**
 *  Returns whether this change is inverted.
 *
 * @return boolean whether this change is inverted.
 * @see #invertedDataCommit
 */
public boolean isInvertedDataCommit()
{
	return invertedDataCommit;
}

/**
 * Returns whether this change holds data intended for the source table or for
 * the inverted table.
 * 
 * @return	Value indicating whether the data is source data (or inverted data).
 * @see #sourceDataCommit
 */
public boolean isSourceDataCommit()
{
	return sourceDataCommit;
}


/**
 *  Returns the id of the user who committed the change.
 *
 * @return int	id of the user who committed the change
 */
public int getUserID()
{
	return userID;
}

/**
 *  Returns the timestamp of when the change was submitted.
 *
 * @return SimpleDate	timestamp of when the change was submitted
 */
public SimpleDate getTimeStamp()
{
	return timestamp;
}

/**
 *  This methods returns the change category type for this change, derived
 *  from the change's class where possible.
 *
 * @return int the change category type for the change
 * @see    #changeCategory
 */
public int getChangeCategory()
{
	// The subclass overrides the stored changeCategory. A field change whose stored category is
	// wrong still reports CATEGORY_FIELD_CHANGE, so the equivalence and negation tests group it
	// correctly.
	if (this instanceof EntityFieldChange)
	{
		// Recompute the change category since changeCategory might not be accurate for existing pend changes
		return CATEGORY_FIELD_CHANGE;
	}
	else if (this instanceof EntityMapChange)
	{
		return CATEGORY_ENTITY_MAP_CHANGE;
	}
	else if (this instanceof EntityMediaMapChange)
	{
		return CATEGORY_ENTITY_MEDIA_MAP_CHANGE;
	}
	else
	{
		// Only other subclasses and the base class rely on the stored value, for example a delete
		// or an import.
		return changeCategory;
	}
}

/**
 * Returns the entity type for this change.
 *
 * @return int	the entity type for this change
 */
public int getEntityTypeID()
{
	return entityTypeID;
}

/**
 * This method returns the entity id that has changed.
 *
 * @return long the entity id that has changed
 */
public long getEntityID()
{
	return entityID;
}

// collection key stuff
public String getInstitutionID()
{
	return institutionID;
}

public String getCollectionID()
{
	return collectionID;
}

public String getVCID()
{
	return vcID;
}

/**
 * The key string is built lazily and cached. Every setter that changes the type, id or collection
 * key clears the cache, so the next call builds it again. An empty cached string is also rebuilt.
 */
public String getEntityKeyString()
{
	if (InsightUtilities.isEmpty(entityKeyString))
		entityKeyString = EntityKeyWrapper.getEntityKeyString(this);

	return entityKeyString;
}

public String toKeyString()
{
	return CollectionKeyWrapper.toKeyString(this);
}

public void setCollectionKey(CollectionKey key)
{
	// A null key leaves the old collection ids in place, but the cached key string is still
	// cleared.
	if (key != null)
	{
		institutionID = key.getInstitutionID();
		collectionID = key.getCollectionID();
		vcID = key.getVCID();
	}
	entityKeyString = null;
}

// End Accessors *******************************************************************************************************************************

// Methods *************************************************************************************************************************************

 /**
 * Compares the entity key strings of this change and the given entity key,
 * ignoring case.
 *
 * @param   obj  the entity key to compare against
 *
 * @return  a neg. number, 0, or a pos. number if this change's key sorts
 *      before, equal to, or after the given key, respectively.
 */
public int compareTo(Object obj)
{
	// The argument must be an EntityKey, or the cast throws ClassCastException. A null argument
	// throws NullPointerException. Keys that differ only in letter case compare as equal.
	return getEntityKeyString().compareToIgnoreCase(((EntityKey)obj).getEntityKeyString());
}

/**
 * Utility method to quickly weed out entities which have changes from the list
 * of entities.
 * 
 * @param	entities	list of entities being browsed
 * @param	changes	list of changes which are pending/committed
 */
public static List removeChangedEntities(List entities, List changes)
{
	List result = new Vector();
	
	// A null entity list yields an empty result. A null change list means nothing is removed.
	for (int e = 0; (entities != null) && (e < entities.size()); e++)
	{
		// grab the entity so we can compare its key later
		Entity entity = (Entity)entities.get(e);
		
		// suss out whether or not the entity is in the changes list
		boolean found = false;
		for (int c = 0; (changes != null) && (c < changes.size()) && !found; c++)
		{
			// see if the entity and change collide
			EntityChange change = (EntityChange)changes.get(c);
			// Only entity type and id are matched, so a change for the same entity in another
			// collection still removes it. The scan costs entities times changes comparisons.
			if ((change.entityTypeID == entity.getEntityTypeID()) && (change.entityID == entity.getEntityID()))
			{
				// bingo! bail and next entity!
				found = true;
			}
		}
		
		// was it not found in changes?
		if (!found)
		{
			// add the entity to the results list
			result.add(entity);
		}
	}
	
	// The result is a new list. The order of the input entities is kept.
	return result;
}

// End Methods *********************************************************************************************************************************

}
