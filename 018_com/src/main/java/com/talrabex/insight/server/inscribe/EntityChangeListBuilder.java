package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Groups entity changes into EntityChangeList items, one per compatible entity key. Each change is
 * added to an existing matching list or to a new one.
 */
public class EntityChangeListBuilder
	implements Serializable
{
// Static fields *******************************************************************************************************************************

/** Serialization version id. */
static final long serialVersionUID = -2671616775213549759L;

/**
 * Prints a message to the debug stream.
 *
 * @param what	the text to be printed
 */
public static void debugOut(String what)
{
	debugOut(what, Debug.MEDIUM);
}

/**
 * Prints the given debug text with the EntityChangeListBuilder label.
 *
 * @param what	The text to be printed.
 * @param level	The debug level at which to print.
 */
public static void debugOut(String what, int level)
{
	Debug.debugOut("EntityChangeListBuilder: " + what, level);
}

// End Static Fields ***************************************************************************************************************************

// Fields **************************************************************************************************************************************

/** The list of EntityChangeList items being managed currently. */
protected List changeLists = new Vector(1);

// End Fields **********************************************************************************************************************************

// Accessors ***********************************************************************************************************************************

/**
 *  Returns the list of EntityChangeList items that are currently being managed
 *  by this builder.
 *
 * @return List	the list of EntityChangeList items that are currently being managed
 *		by this builder
 * @see #changeLists
 */
public List getEntityChangeLists()
{
	return changeLists;
}

// End Accessors *******************************************************************************************************************************

// Methods *************************************************************************************************************************************

/**
 *  Looks up and, optionally, creates the EntityChangeList which is associated
 *  with the given entity key. This method will either see whether the
 *  given key is compatible with the EntityChangeList items currently
 *  being managed by this builder, or will create a new EntityChangeList if the
 *  createNew value is true.
 *
 * @param searchKey  entity key to search for among the current EntityChangeList
 *		items or around which a new EntityChangeList is to be created
 * @param createNew  boolean value indicating whether a new EntityChangeList can
 *		be created
 *
 * @return EntityChangeList	EntityChangeList to which the given key is
 *		compatible, will be null if no such EntityChangeList object is found 
 *		or created
 */
public EntityChangeList getEntityChangeList(EntityKey searchKey, boolean createNew)
{
	// This does a deep search, checking every list, newest first.
	return getEntityChangeList(searchKey, createNew, false);
}

/**
 * Looks up and, optionally, creates the EntityChangeList which is associated
 * with the given entity key. This method will either see whether the
 * given key is compatible with the EntityChangeList items currently
 * being managed by this builder, or will create a new EntityChangeList if the
 * createNew value is true.
 *
 * @param	searchKey	entity key to search for among the current EntityChangeList
 *		items or around which a new EntityChangeList is to be created
 * @param	createNew	boolean value indicating whether a new EntityChangeList can
 *		be created
 * @param	shallowSearch	boolean value indicating whether only the most recently
 *		added list is to be checked
 *
 * @return EntityChangeList EntityChangeList to which the given key is
 *		compatible, will be null if no such EntityChangeList object is found 
 *		or created
 */
public EntityChangeList getEntityChangeList(EntityKey searchKey, boolean createNew, boolean shallowSearch)
{
	EntityChangeList changeList = null;
	EntityChangeList tmpChangeList = null;
	
	// check if the key is non-null
	if (searchKey != null)
	{
		// Search through all the EntityChangeList items to see whether the
		// key matches one of them
		for (int ii = changeLists.size() - 1; ii >= 0; ii--)
		{
			// Grab the current EntityChangeList
			changeList = (EntityChangeList)changeLists.get(ii);

			// The scan runs from newest to oldest, so when several lists match, the one added most
			// recently wins. Each list is checked first by its own key and then through its
			// related lists.
			if (changeList.compareTo(searchKey) == 0)
			{
				// found a match
				break;
			}
			else if ((tmpChangeList = changeList.getRelatedChangeListDeep(searchKey)) != null)
			{
				// found a match in one of changeList's relations
				changeList = tmpChangeList;
				break;
			}
			
			// The variable is cleared so that a miss on this list does not leak out as a match
			// once the loop ends.
			changeList = null;
			
			// A shallow search looks only at the newest list. This makes appending a run of
			// changes for the same entity cheap.
			if (shallowSearch)
			{
				// only the last list is looked at in a shallow search
				break;
			}
		} // end for each list in builder

		// If no matches were found and createNew is true then create
		// a new EntityChangeList and add it to the list of available
		// EntityChangeList items. Otherwise return null.
		if ((changeList == null) && createNew)
		{
			// A new list goes to the end, which is where both the next shallow search and the next
			// reverse scan start.
			changeList = new EntityChangeList(searchKey);
			changeLists.add(changeList);
		}
	}
	
	return changeList;
}

/**
 *  Looks up and, optionally, creates the EntityChangeList which is associated
 *  with the given entity type and id. A new EntityChangeList is created if no
 *  match is found and the createNew value is true.
 *
 * @param entityTypeID  the type of the entity to search for
 * @param entityID  the id of the entity to search for
 * @param createNew  boolean value indicating whether a new EntityChangeList can
 *		be created
 *
 * @return EntityChangeList	matching EntityChangeList, will be null if no such
 *		EntityChangeList object is found or created
 */
public EntityChangeList getEntityChangeList(int entityTypeID, long entityID, boolean createNew)
{
	// Unlike the key-based lookup, this matches only on type and id. Related lists are not
	// searched, and collection ids are ignored.
	EntityChangeList changeList = null;
	
	// Search through all the EntityChangeList items for a match
	for (int ii = changeLists.size() - 1; ii >= 0; ii--)
	{
		// Grab the current EntityChangeList
		changeList = (EntityChangeList)changeLists.get(ii);

		// check if they are in the same ID space
		if ((changeList.getEntityTypeID() == entityTypeID) && 
				(changeList.getEntityID() == entityID))
		{
			// found a match
			break;
		}
		else
		{
			changeList = null;
		}
	} // end for each list in builder

	// If no matches were found and createNew is true then create
	// a new EntityChangeList and add it to the list of available
	// EntityChangeList items. Otherwise return null.
	if ((changeList == null) && createNew)
	{
		// The list is built around a wrapper key that holds only the type and id.
		changeList = new EntityChangeList(new EntityKeyWrapper(entityTypeID, entityID));
		changeLists.add(changeList);
	}

	return changeList;
}

/**
 *  Adds the given EntityChange to the list of EntityChangeList items being
 *  managed by this builder. This method will look through the current set of
 *  EntityChangeList items and it will either place the given EntityChange into
 *  an existing compatible EntityChangeList or, if necessary, it will create a
 *  new EntityChangeList to contain the object.
 *
 * @param change	EntityChange object to add to the list of current
 *		EntityChangeList items or to a newly created EntityChangeList
 *
 * @return EntityChangeList the EntityChangeList that now contains the given
 *		change object, or null if the change is null.
 */
public EntityChangeList addEntityChange(EntityChange change)
{
	// By default the list may be created and the search is deep.
	return addEntityChange(change, true, false);
}

/**
 * With createList false, a change that has no matching list is dropped and null is returned.
 */
public EntityChangeList addEntityChange(EntityChange change, boolean createList, boolean shallowSearch)
{
	EntityChangeList changeList = null;
	
	// check if the change is non-null
	if (change != null)
	{
		// Find the matching list, or create a new one if allowed.
		changeList = getEntityChangeList(change, createList, shallowSearch);

		// Check if an EntityChangeList compatible with the given EntityChange
		// could be found (or added).
		if (changeList != null)
		{
			// Add the change to that list
			changeList.addEntityChange(change);
		}
	}
	
	return changeList;
}

/**
 * The list is chosen by the given key, not by the change's own key, so the change can be filed
 * under some other entity's list.
 */
public void addEntityChange(EntityKey key, EntityChange change)
{
	// check if the change is non-null
	if (change != null)
	{
		// Find the matching list, or create a new one.
		EntityChangeList changeList = getEntityChangeList(key, true);

		// Check if an EntityChangeList compatible with the given EntityChange
		// could be found (or added).
		if (changeList != null)
		{
			// Add the change to that list
			changeList.addEntityChange(change);
		}
	}
}

/**
 * This methods adds the given change to the entity change list related to
 * the entity type and id.
 *
 * @param entityTypeID the type of entity to add the change to
 * @param entityID the id of the entity to add the change to
 * @param change the change to be added
 */
public void addEntityChange(int entityTypeID, long entityID, EntityChange change)
{
	// check if the change is non-null
	if (change != null)
	{
		// Find the matching list, or create a new one.
		EntityChangeList changeList = getEntityChangeList(entityTypeID, entityID, true);

		// Check if an EntityChangeList compatible with the given EntityChange
		// could be found (or added).
		if (changeList != null)
		{
			// Add the change to that list
			changeList.addEntityChange(change);
		}
	}
}

/**
 * Wraps the single entity in a one-element list so it shares the plural path. Nothing happens if
 * either argument is null.
 */
public void addDependentEntityChangeList(EntityKey key, Entity entity)
{
	if ((key != null) && (entity != null))
	{
		List entities = new Vector(1);
		entities.add(entity);
		addDependentEntityChangeLists(key, entities);
	}
}

public void addDependentEntityChangeLists(EntityKey key, List entities)
{
	if ((entities != null) && (entities.size() > 0))
	{
		// Creation is allowed, so the list is normally non-null. A null key, however, returns null
		// here and the loop below would then throw.
		EntityChangeList changeList = getEntityChangeList(key, true);

		for (int e = 0; e < entities.size(); e++)
			changeList.addDependentEntityChangeList((Entity)entities.get(e));
	}
}

public void removeEmptyChangeLists()
{
	if (changeLists != null)
	{
		// Lists are collected first and removed afterward, so the index loop does not skip entries
		// as the list shrinks.
		List toRemove = new Vector(0);
		for (int ii = 0; ii < changeLists.size(); ii++)
		{
			EntityChangeList cl = (EntityChangeList)changeLists.get(ii);
			// Lists are checked deeply, so a list whose own changes are empty but whose related
			// lists hold changes is kept.
			List changes = cl.getEntityChangesDeep();
			if ((changes == null) || (changes.size() == 0))
				toRemove.add(cl);
		}
		
		for (int ii = 0; ii < toRemove.size(); ii++)
			changeLists.remove((EntityChangeList)toRemove.get(ii));
	}
}

public List getEntityKeys()
{
	return getEntityKeys(false);
}

/**
 * With deep set, the keys of related lists are included. Duplicates are not removed.
 */
public List getEntityKeys(boolean deep)
{
	List keys = new Vector(0);

	for (int ii = 0; ((changeLists != null) && (ii < changeLists.size())); ii++)
	{
		if (deep)
			keys.addAll(((EntityChangeList)changeLists.get(ii)).getEntityKeysDeep());
		else
			keys.addAll(((EntityChangeList)changeLists.get(ii)).getEntityKeys());
	}
	
	return keys;
}

/**
 * An empty or null list is ignored, so it never clears entities that were already set.
 */
public void setEntities(List entities)
{
	if ((entities != null) && (entities.size() > 0))
	{
		for (int ii = 0; ((changeLists != null) && (ii < changeLists.size())); ii++)
			((EntityChangeList)changeLists.get(ii)).setEntities(entities);
	}
}

/**
 * Every change list appends into one shared vector, which is returned even when it is empty.
 */
public Vector getMediaIDs()
{
	Vector mediaIDs = new Vector(0);
	for (int ii = 0; ((changeLists != null) && (ii < changeLists.size())); ii++)
		((EntityChangeList)changeLists.get(ii)).getMediaIDs(mediaIDs);
	
	return mediaIDs;
}

/**
 * An empty or null vector is ignored, so earlier media files are never cleared.
 */
public void setMediaFiles(Vector mediaFiles)
{
	if ((mediaFiles != null) && (mediaFiles.size() > 0))
	{
		for (int ii = 0; ((changeLists != null) && (ii < changeLists.size())); ii++)
			((EntityChangeList)changeLists.get(ii)).setMediaFiles(mediaFiles);
	}
}

// End Methods *********************************************************************************************************************************

}
