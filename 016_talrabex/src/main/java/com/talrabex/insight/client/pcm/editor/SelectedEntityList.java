package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.pcm.PersonalCollectionsSearchView;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.MedeSmartClient;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>Description: This class manages a set of EntityKeys that are selected as a result of an Entity
 * search.  The manager methods of this class attempt to ensure the uniqueness of the keys, and
 * to provide an easy interface to add, replace, and remove entity keys and to iterate
 * and access them as a set.</p>
 */
public class SelectedEntityList
{
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("SelectedEntityList: " + s, level);
	}

	//////////////////

	protected PersonalCollectionsSearchView searchView = null;
	protected Map keyStrToIdxMap;
	protected Vector theEntityKeys;

	/**
	 * Holds Integer positions into theEntityKeys, kept in ascending order by add and addAll; an
	 * empty list means nothing was picked by hand, so every key counts as selected.
	 */
	protected List selectedIndices = new Vector(0); // int's zero-based!


	public SelectedEntityList(List resultSet, PersonalCollectionsSearchView searchView)
	{
		this.searchView = searchView;
		setEntities(resultSet);
	}

	/**
	 * Reset the set of possible entity keys that the 'selectedIndices' list refers to.
	 */
	public void setEntities(List resultSet)
	{
		clearAll();

		// Both collections are rebuilt rather than reused; a null result set leaves them empty.
		keyStrToIdxMap = new Hashtable(resultSet != null ? resultSet.size() : 0);
		theEntityKeys = new Vector(resultSet != null ? resultSet.size() : 0);

		for (int i=0; (resultSet!=null && i<resultSet.size()); i++)
		{
			// Elements that are not EntityKeys are skipped, so positions in theEntityKeys can
			// differ from positions in resultSet.
			if (resultSet.get(i) instanceof EntityKey)
			{
				EntityKey key = (EntityKey) resultSet.get(i);
				theEntityKeys.add(key);
				// A later key with the same key string overwrites the earlier mapping, so only the
				// last duplicate can be selected by key, while both stay in theEntityKeys.
				keyStrToIdxMap.put(key.getEntityKeyString(), new Integer(theEntityKeys.size()-1));
			}
		}
	}


	public void clearSelection()
	{
		selectedIndices.clear();
	}

	public void clearAll()
	{
		if (keyStrToIdxMap != null)
		{
			keyStrToIdxMap.clear();
		}

		if (theEntityKeys != null)
		{
			theEntityKeys.clear();
		}

		if (selectedIndices != null)
		{
			selectedIndices.clear();
		}
	}

	/**
	 * Provide the number of SELECTED indices..., if no specific entity if manually selected, use all by default.
	 */
	public int size()
	{
		// With nothing selected by hand the whole list is treated as selected, e.g. 0 selected of
		// 5 keys gives 5, and 2 selected gives 2.
		if (selectedIndices.size() > 0)
		{
			return selectedIndices.size();
		}
		else
		{
			return theEntityKeys.size();
		}
	}

	/**
	 * Add a key into the indexes.
	 * @param key EntityKey to select
	 * @return true if the key is known (and now selected), false if not
	 */
	public boolean add(EntityKey key)
	{
		if (key != null)
		{
			Integer index = (Integer) keyStrToIdxMap.get(key.getEntityKeyString());
			if (index != null && index.intValue() >= 0 && index.intValue() < theEntityKeys.size())
			{
				// Selecting an already selected key adds nothing but still returns true.
				if (!selectedIndices.contains(index))
				{
					selectedIndices.add(index);
					// Sorting keeps get(i) walking selected keys in their original result order,
					// whatever order they were selected in.
					Collections.sort(selectedIndices);
				}
				return true;
			}
		}

		return false;
	}

	public void addAll()
	{
		clearSelection();

		Iterator itr = keyStrToIdxMap.values().iterator();

		while (itr.hasNext())
		{
			selectedIndices.add(itr.next());
		}

		Collections.sort(selectedIndices);
	}

	/**
	 * Remove a key from the selection.
	 *
	 * @return true if removed and false if not
	 */
	public boolean remove(EntityKey key)
	{
		if (key != null)
		{
			Integer index = (Integer) keyStrToIdxMap.get(key.getEntityKeyString());
			if (index != null)
			{
				// The Integer is removed as an object, not as a position.
				return selectedIndices.remove(index);
			}
		}
		return false;
	}

	public EntityKey get(int index)
	{
		return get(index, true);
	}

	public EntityKey get(int index, boolean retrieveThumbnail)
	{
		EntityKey key = null;

		// Here index is a position within the selection, and it is turned into a position in
		// theEntityKeys before lookup.
		if (selectedIndices.size() > 0)
		{
			if (index >= 0 && index < selectedIndices.size())
			{
				index = ((Integer) selectedIndices.get(index)).intValue();
				if (index >= 0 && index < theEntityKeys.size())
				{
					key = (EntityKey) theEntityKeys.get(index);
				}
			}

		}
		else if (index >= 0 && index < theEntityKeys.size())
		{
			key = (EntityKey) theEntityKeys.get(index);
		}

		if (key != null)
		{
			// A fetched thumbnail replaces the plain key in theEntityKeys, so later calls return
			// it without fetching again.
			if (retrieveThumbnail && !(key instanceof EntityThumbnail)) // Retrieve if required
			{
				debugOut("Retrieve EntityThumbnail for " + key.getEntityKeyString());
				EntitySearchResult esr;

				if (key instanceof EntitySearchResult)
				{
					esr = (EntitySearchResult) key;
				}
				else
				{
					esr = null;
					CollectionBuildingManager cbm = searchView.getCollectionParameters().getCollectionBuildingManager();
					CollectionBuildingObject cbo = searchView.getCollectionParameters().getCollectionBuildingObject();

					try
					{
						MedeSmartClient msc = cbm.getMedeSmartClient(cbo);
						// When connections are not good or any exception is thrown, esr stays null
						// and the thumbnail is built with a null search result.
						if (msc.areConnectionsGood())
						{
							esr = msc.getEntitySearchResult(key, searchView.getCollectionParameters().getEntitySearchQuery());
							msc.closeConnections();
						}
					}
					catch (Exception exc)
					{
						debugOut("Failed to retrieve EntitySearchResult for " + key.getEntityKeyString() + ": " + exc, Debug.LOW);
					}
				}

				EntityThumbnail thumbnail = new EntityThumbnail(searchView.getCollectionParameters().getCollectionBuildingObject().getTCI(), esr);
				theEntityKeys.set(index, thumbnail);
				return thumbnail;
			}
			else
			{
				return key;
			}
		}
		else
		{
			return null;
		}
	}

	public Vector getManuallySelectedEntityKeys()
	{
		Vector entityKeys = new Vector(0);

		for (int i=0; selectedIndices!=null && i<selectedIndices.size(); i++)
		{
			// Keys come back in ascending index order, since selectedIndices is kept sorted.
			entityKeys.add(theEntityKeys.get(((Integer) selectedIndices.get(i)).intValue()));
		}

		return entityKeys;
	}

	public Vector getEntityKeys()
	{
		if (selectedIndices.size() > 0)
		{
			return getManuallySelectedEntityKeys();
		}
		else
		{
			// This is the backing Vector itself, so changes made by the caller change this list.
			return theEntityKeys;
		}
	}

	public List getSelectedIndices()
	{
		return selectedIndices;
	}

	public boolean contains(EntityKey key)
	{
		if (selectedIndices.size() > 0 && key != null)
		{
			Integer index = (Integer) keyStrToIdxMap.get(key.getEntityKeyString());
			if (index != null)
			{
				return selectedIndices.contains(index);
			}
		}
		return false;
	}

	public int indexOf(EntityKey key)
	{
		if (key != null)
		{
			Integer index = (Integer) keyStrToIdxMap.get(key.getEntityKeyString());

			if (index != null)
			{
				if (selectedIndices.size() > 0)
				{
					// This returns the position within the selection, or -1 when the key is known
					// but not selected.
					return selectedIndices.indexOf(index);
				}
				else
				{
					return index.intValue();
				}
			}
		}

		return -1;
	}

	public void replace(EntityKey key)
	{
		if (key != null)
		{
			Integer index = (Integer) keyStrToIdxMap.get(key.getEntityKeyString());

			if (index != null && index.intValue() >= 0 && index.intValue() < theEntityKeys.size())
			{
				// Only keys already known by their key string can be replaced; unknown keys are
				// ignored and the selection is left as it is.
				theEntityKeys.set(index.intValue(), key);
			}
		}
	}
}
