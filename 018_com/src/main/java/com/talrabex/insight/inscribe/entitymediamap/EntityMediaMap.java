package com.talrabex.insight.inscribe.entitymediamap;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.MediaSearchResult;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Two indexes of the same relation: entity to its media and media to its entities. setMapping
 * updates whichever side already holds a list, and never creates one.
 */
public class EntityMediaMap implements ManyToManyMap
{
	protected EntityManager manager;
	protected int entityTypeID;
	/** Key is an EntitySearchResult.  Value is a List. */
	protected Map entityToMediaMap;
	/** Key is an MediaSearchResult.  Value is a List. */
	protected Map mediaToEntityMap;

	/**
	 * While false, recordMapping drops edits, so nothing reaches mapChanges, the history or
	 * listeners.
	 */
	protected boolean recordChanges = true;
	/** Contains MapRecords that are persisted upon saving. */
	protected List mapChanges = new Vector(1);
	/** Contains all MapRecord changes during the session, granular. */
	protected List changeHistory = new Vector(1);

	protected List listeners = new Vector(0);

	public EntityMediaMap(EntityManager m)
	{
		manager = m;
		
		Comparator entKeyComparator = new Comparator()
		{
			public int compare(Object keyOne, Object keyTwo)
			{
				EntityKey key1 = (EntityKey)keyOne;
				EntityKey key2 = (EntityKey)keyTwo;
				return key1.getEntityKeyString().compareToIgnoreCase(key2.getEntityKeyString());
			}
		};

		// entities are ordered and matched by their entity key string, ignoring case
		entityToMediaMap = new TreeMap(entKeyComparator);
		
		Comparator medIDComparator = new Comparator()
		{
			public int compare(Object keyOne, Object keyTwo)
			{
				MediaSearchResult vesr1 = (MediaSearchResult)keyOne;
				MediaSearchResult vesr2 = (MediaSearchResult)keyTwo;
				// The long difference is cast to int, so IDs that differ by more than the int
				// range can compare with the wrong sign.
				return (int)(vesr1.getMediaID() - vesr2.getMediaID());
			}
		};
		
		mediaToEntityMap = new TreeMap(medIDComparator);
	}
	
	
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}
	
	
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("EntityMediaMap: " + message, level);
	}


	public List getAccessibleEntityTypes()
	{
		return manager.getAccessibleEntityTypes();
	}


	public List getAccessibleMediaPublishedEntityTypes()
	{
		return manager.getAccessibleMediaPublishedEntityTypes();
	}


	/**
	 * Returns false on a null or empty list without calling the manager. Otherwise the result
	 * comes from manager.saveEntityChanges.
	 */
	public boolean saveChanges(List changes)
	{
		// nothing to save
		if (changes == null || changes.size() <= 0)
		{
			return false;
		}

		// convert changes into EntityMediaMapChanges
		List emmChanges = new Vector(changes.size());
		for (int i = 0; changes != null && i < changes.size(); ++i)
		{
			emmChanges.add(EntityManager.convertToEntityMediaMapChange((MapRecord)changes.get(i)));
		}

		// save changes through manager
		return manager.saveEntityChanges(emmChanges, false);
	}


	public void setEntityTypeID(int id)
	{
		entityTypeID = id;
	}


	/**
	 * An entity already in the map is left as it is, so a second call does not reload its media.
	 * On the first call, pending mapChanges for it are replayed over the loaded media.
	 */
	public void addEntitySearchResult(EntitySearchResult ent)
	{
		// nothing to do
		if (ent == null)
		{
			return;
		}
		if (entityToMediaMap.containsKey(ent))
		{
			// have already seen this one; use existing list
			return;
		}

		// entity not found - create List to house mapped media
		List mediaIds = new Vector(1);
		// The list goes into the map before it is filled, so the loops below fill the stored list
		// directly.
		entityToMediaMap.put(ent, mediaIds);

		// add mapped media
		List vesrs = ent.getMediaFiles();
		for (int i = 0; vesrs != null && i < vesrs.size(); ++i)
		{
			mediaIds.add(new MediaSearchResult((ImageFile)vesrs.get(i)));
		}

		// check for changes for our new entity and process
		List changes = getMapChanges(ent);
		for (int i = 0; changes != null && i < changes.size(); ++i)
		{
			MapRecord change = (MapRecord)changes.get(i);

			// shouldn't ever get here; fault-in if we do
			if (!(change.getObjectB() instanceof MediaSearchResult))
			{
				debugOut("Exception in addEntitySearchResult(): Object B is not a MediaSearchResult.");
				continue;
			}

			// get the (potentially) temporary object
			MediaSearchResult vsr = (MediaSearchResult)change.getObjectB();

			// if store, then make sure it's there
			if (change.getMappingType() == MapRecord.TYPE_MAPPED)
			{
				if (!mediaIds.contains(vsr))
				{
					mediaIds.add(vsr);
				}
			}
			// if remove, then make sure it's gone
			else if (change.getMappingType() == MapRecord.TYPE_UNMAPPED)
			{
				mediaIds.remove(vsr);
			}
		}
	}


	/**
	 * Unlike entities, an existing media entry is merged again: matching entities are replaced
	 * with the new instance and new ones are appended. Pending changes are then replayed.
	 */
	public void addMediaSearchResult(MediaSearchResult vsr)
	{
		// nothing to do
		if (vsr == null)
		{
			return;
		}

		// check if media is in Map
		List ents = (List)mediaToEntityMap.get(vsr);
		if (ents == null)
		{
			// media not found - create List to house mapped entities
			ents = new Vector(1);
			mediaToEntityMap.put(vsr, ents);
		}

		// add mapped entities
		List isrs = vsr.getEntitySearchResults();
		for (int i = 0; isrs != null && i < isrs.size(); ++i)
		{
			EntitySearchResult temp = (EntitySearchResult)isrs.get(i);
			int index = ents.indexOf(temp);
			if (index > -1)
			{
				ents.set(index, temp);
			}
			else
			{
				ents.add(temp);
			}
		}

		// check for changes for our new media and process
		List changes = getMapChanges(vsr);
		for (int i = 0; changes != null && i < changes.size(); ++i)
		{
			MapRecord change = (MapRecord)changes.get(i);

			// shouldn't ever get here; fault-in if we do
			if (!(change.getObjectA() instanceof EntitySearchResult))
			{
				debugOut("Exception in addMediaSearchResult(): Object A is not an EntitySearchResult.");
				continue;
			}

			// get the (potentially) temporary object
			EntitySearchResult isr = (EntitySearchResult)change.getObjectA();

			// if store, then make sure it's there
			if (change.getMappingType() == MapRecord.TYPE_MAPPED)
			{
				if (!ents.contains(isr))
				{
					ents.add(isr);
				}
			}
			// if remove, then make sure it's gone
			else if (change.getMappingType() == MapRecord.TYPE_UNMAPPED)
			{
				ents.remove(isr);
			}
		}
	}


	/**
	 * Returns a new list that is never null. It holds the pending records in which obj is either
	 * side, matched with equals.
	 */
	public List getMapChanges(Object obj)
	{
		List changes = new Vector(0);
		if (obj == null)
		{
			// the easy way out
			return changes;
		}

		for (int i = 0; mapChanges != null && i < mapChanges.size(); ++i)
		{
			MapRecord change = (MapRecord)mapChanges.get(i);
			// Records built by setMapping always hold non-null sides, so equals is never called on
			// null here.
			if (change.getObjectA().equals(obj) || change.getObjectB().equals(obj))
			{
				changes.add(change);
			}
		}
		return changes;
	}


	public boolean hasChangeHistory()
	{
		return changeHistory.size() > 0;
	}


	public void clearChangeHistory()
	{
		changeHistory.clear();
	}


	/**
	 * Get a List of MapRecord objects which can be applied directly in saveChanges().
	 */
	public List getLatestChanges()
	{
		// build a new list so changeHistory is not modified
		List history = new Vector(changeHistory.size());
		for (int i = 0; i < changeHistory.size(); ++i)
		{
			MapRecord change = (MapRecord)changeHistory.get(i);
			
			// find previous state
			int ind = history.indexOf(change);
			if (ind > -1)
			{
				MapRecord oldRec = (MapRecord)history.get(ind);
				if (change.getMappingType() != oldRec.getMappingType())
				{
					// map back to nothingness
					history.remove(ind);
				}
			}
			else
			{
				// new record
				history.add(change);
			}
		}
		return history;
	}


	/**
	 * MapRecord equality is used to find an earlier record for the same pair. The type does not
	 * decide the match, since it is compared afterwards.
	 */
	protected void recordMapping(int mappingType, Object objA, Object objB)
	{
		if (!recordChanges)
		{
			return;
		}
		// create MapRecord depicting the change
		MapRecord change = new MapRecord(mappingType, objA, objB);

		// for mapChange tracking
		int index = mapChanges.indexOf(change);
		if (index > -1)
		{
			// look for previous change
			MapRecord previous = (MapRecord)mapChanges.get(index);
			if (change.getMappingType() != previous.getMappingType())
			{
				// map back to nothingness
				mapChanges.remove(index);
			}
		}
		else
		{
			mapChanges.add(change);
		}

		// for change history
		changeHistory.add(change);
		// for UI
		notifyListeners(change);
	}


	/**
	 * Reverses the newest history entry by applying the opposite setMapping. That call appends its
	 * own history entry, which is removed below so undo does not feed the history. mapChanges is
	 * still updated.
	 */
	public MapRecord undoLastChange()
	{
		MapRecord last = null;
		if (changeHistory != null && changeHistory.size() > 0)
		{
			// pull last item
			last = (MapRecord)changeHistory.get(changeHistory.size()-1);
			// remove from list
			changeHistory.remove(changeHistory.size()-1);
			// The size is taken before setMapping so the extra entry it adds can be detected.
			int size = changeHistory.size();
			// perform opposite operation stored in MapRecord
			if (last.getMappingType() == MapRecord.TYPE_MAPPED)
			{
				// remove
				setMapping(false, last.getObjectA(), last.getObjectB());
			}
			else if (last.getMappingType() == MapRecord.TYPE_UNMAPPED)
			{
				// store
				setMapping(true, last.getObjectA(), last.getObjectB());
			}
			// we just added a change to the history, so remove it
			if (changeHistory.size() > size && changeHistory.size() > 0)
			{
				// remove last item
				changeHistory.remove(changeHistory.size()-1);
			}
		}
		return last;
	}


	protected void notifyListeners(MapRecord change)
	{
		for (int i = 0; i < listeners.size(); ++i)
		{
			ManyToManyMapListener listener = (ManyToManyMapListener)listeners.get(i);
			// pass on notification
			listener.mapStateAltered(change);
		}
	}


	/**
	 * Map Object A (one of the following types only:  EntitySearchResult,
	 * MediaSearchResult) to Object B (Object A's opposite type) with the 
	 * specified add flag.  Returns true if the mapping took place.
	 * @param add true denotes add to the map.  False denotes remove from
	 * the map.
	 */
	public boolean setMapping(boolean add, Object objectA, Object objectB)
	{
		EntitySearchResult ent;
		MediaSearchResult vsr;

		// figure out which is which
		ent = objectA instanceof EntitySearchResult ? (EntitySearchResult)objectA : (EntitySearchResult)objectB;
		vsr = objectA instanceof MediaSearchResult ? (MediaSearchResult)objectA : (MediaSearchResult)objectB;

		// nothing to do
		if (ent == null || vsr == null)
		{
			return false;
		}

		// don't make new Lists if they don't exist

		// get List from entityToMediaMap if exists
		List vsrs = (List)entityToMediaMap.get(ent);
		if (vsrs != null)
		{
			if (add)
			{
				if (!vsrs.contains(vsr))
				{
					vsrs.add(vsr);
				}
			}
			else
			{
				vsrs.remove(vsr);
			}
		}

		// get List from mediaToEntityMap if exists
		List isrs = (List)mediaToEntityMap.get(vsr);
		if (isrs != null)
		{
			if (add)
			{
				if (!isrs.contains(ent))
				{
					isrs.add(ent);
				}
			}
			else
			{
				isrs.remove(ent);
			}
		}

		// record mapping change (0 = store, 1 = remove)
		recordMapping(add ? MapRecord.TYPE_MAPPED : MapRecord.TYPE_UNMAPPED, ent, vsr);

		// return true because we performed an operation
		return true;
	}


	/**
	 * Always returns a new list, never the stored one. For media, only entities whose type matches
	 * entityTypeID are returned.
	 */
	public List getMappingsList(Object obj)
	{
		List list = null;
		if (obj instanceof EntitySearchResult)
		{
			List med = (List)entityToMediaMap.get(obj);
			if (med != null)
			{
				list = new Vector(med);
			}
		}
		else if (obj instanceof MediaSearchResult)
		{
			// here it makes sense to filter based on entityTypeID
			List ent = (List)mediaToEntityMap.get(obj);
			list = new Vector(0);
			for (int i = 0; ent != null && i < ent.size(); ++i)
			{
				EntitySearchResult isr = (EntitySearchResult)ent.get(i);
				if (isr.getEntityTypeID() == entityTypeID)
				{
					list.add(isr);
				}
			}
		}
		
		if (list == null)
		{
			// no mappings
			list = new Vector(0);
		}
		return list;
	}


	public boolean isOrphan(Object obj)
	{
		if (obj instanceof EntitySearchResult)
		{
			List med = (List)entityToMediaMap.get(obj);
			return med == null || med.size() == 0 ? true : false;
		}
		else if (obj instanceof MediaSearchResult)
		{
			// Uses the filtered list, so a media item linked only to entities of other types
			// counts as an orphan.
			List ent = getMappingsList(obj);
			return ent == null || ent.size() == 0 ? true : false;
		}
		// Objects of any other type, and null, count as orphans.
		return true;
	}


	public boolean hasChanged()
	{
		return mapChanges.size() > 0;
	}


	public List getChanges()
	{
		return new Vector(mapChanges);
	}


	public void addManyToManyMapListener(ManyToManyMapListener l)
	{
		if (!listeners.contains(l))
		{
			listeners.add(l);
		}
	}
}
