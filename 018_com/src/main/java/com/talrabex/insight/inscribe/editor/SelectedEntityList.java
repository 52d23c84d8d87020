package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntitySearchResult;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The full list of entity keys plus an optional selection held as sorted indices into it. When
 * nothing is selected, size, get, indexOf and getEntityKeys act on the full list instead.
 */
public class SelectedEntityList 
{
	/** Prints a debug message to stdout.
	 * @param mesg the message to send to stdout
	 */
	public static void debugOut(String mesg) {
		debugOut(mesg, Debug.MEDIUM);
	}
	
	/** Prints a debug message to stdout at the provided level.
	 * @param mesg the message to send to stdout
	 * @param level the Debug level for the given message.
	 */
	public static void debugOut(String mesg, int level) {
		Debug.debugOut("SelectedEntityList: " + mesg, level);
	}

	protected Map keyStrToIdxMap;
	protected Vector theEntityKeys;
	/**
	 * Holds Integer positions in theEntityKeys, kept in ascending order by add and addAll.
	 */
	protected List selectedIndices = new Vector(0);
    protected SearchView searchView = null;

	public SelectedEntityList(List inEntities, SearchView sv)
	{
		searchView = sv;
		setEntities(inEntities);
	}

	/** Replaces all elements with the EntityKeys found in the given list. */
	public void setEntities(List entities)
	{
		clearAll();
		
		// Keys are mapped by their key string. If two keys share a string, the map keeps only the
		// later position, so the earlier one can never be selected.
		keyStrToIdxMap = new Hashtable( (entities != null) ? entities.size() : 0);
		theEntityKeys = new Vector( (entities != null) ? entities.size() : 0 );

		for (int i=0; entities != null && i<entities.size(); i++) {
			// Elements that are not EntityKeys are skipped, so positions can differ from those in
			// the input list.
			if (entities.get(i) instanceof EntityKey) {

				EntityKey ek = (EntityKey) entities.get(i);

				theEntityKeys.add( ek );
				keyStrToIdxMap.put( ek.getEntityKeyString() , new Integer(theEntityKeys.size() - 1) );
			}
		}
		
	}
	
	public void clearSelection() {
		selectedIndices.clear();
	}
	
	public void clearAll() {
		if (keyStrToIdxMap != null) {
			keyStrToIdxMap.clear();
		}
		
		if (theEntityKeys != null) {
			theEntityKeys.clear();
		}
		
		if (selectedIndices != null) {
			selectedIndices.clear();
		}
	}
	
	/**
	 * How many items are selected, or how many there are in total if none are selected
	 */
	public int size() {
		if (selectedIndices.size() > 0) {
			return (selectedIndices.size());
		}

		// When nothing is selected, this reports the total count, not zero.
		return (theEntityKeys.size()); // no things selected..
	}

	public boolean add(EntityKey ek) {
		if (ek != null) {
			Integer idx = (Integer) keyStrToIdxMap.get( ek.getEntityKeyString() ); 
		
			if (idx != null && idx.intValue() >= 0 && idx.intValue() < theEntityKeys.size()) {
				// Adding a key that is already selected changes nothing but still returns true.
				if (! selectedIndices.contains(idx)) {
					selectedIndices.add( idx );
					Collections.sort(selectedIndices);
				}
				return (true);
			}
		}

		return (false);
	}
	
	public void addAll() {
		clearSelection();
		// This selects every mapped position. Because the map holds one position per distinct key
		// string, duplicate key strings yield fewer indices than theEntityKeys holds.
		Iterator it = keyStrToIdxMap.values().iterator();
		
		while (it.hasNext()) {
			selectedIndices.add( it.next() );
		}
		
		Collections.sort(selectedIndices);
	}

	public boolean remove(EntityKey ek) {
		if (ek == null) {
			return (false);
		}

		Integer idx = (Integer) keyStrToIdxMap.get( ek.getEntityKeyString() ); 

		if (idx != null) {
			// The Integer object overload is used here, so this removes by value, not by position.
			return ( selectedIndices.remove(idx) );
		}

		return (false);
	}
	
	/** Get a selected EntityKey object, converted to a thumbnail. If none selected, index into all EntityKeys. */
	public EntityKey get(int index) {
		return ( get(index, true) );
	}

	
	/** Get a selected EntityKey object. If none selected, index into all EntityKeys. */
	public EntityKey get(int index, boolean convertToThumbNail) {       // return an EntityKey
		EntityKey displayKey = null;
		

		if (selectedIndices.size() > 0) { // SELECTED
			if (index < 0 || index >= selectedIndices.size()) {
				return (null);
			}
			
			Integer i = (Integer) selectedIndices.get( index );
			// From here on, index refers to a position in theEntityKeys, which the thumbnail is
			// written back to.
			index = i.intValue();

			if (index >= 0 && index < theEntityKeys.size()) {
				displayKey = (EntityKey) theEntityKeys.get(index);
			}
			
		} else {
			// UNSELECTED
			if (index < 0 || index >= theEntityKeys.size()) {
				return (null);
			}			
			
			displayKey = (EntityKey) theEntityKeys.get(index);
		}
		
		// CONVERT TO A THUMBNAIL
		if (displayKey != null ) {
			if (convertToThumbNail && ! (displayKey instanceof EntityThumbnail)) {
				debugOut("Retrieve EntityThumbnail for " + displayKey.getEntityKeyString());
				
				EntitySearchResult displaySearchResult = null;
				
				if (displayKey instanceof EntitySearchResult) {
					displaySearchResult = (EntitySearchResult) displayKey;
				} else {
					// A key that is neither a thumbnail nor a search result is looked up through
					// the entity manager with the view's current query.
					displaySearchResult = EntityManager.getInstance().getEntitySearchResult(displayKey, searchView.getEntitySearchQuery());
				}
				
				EntityThumbnail thumb = new EntityThumbnail( displaySearchResult );	
				// The thumbnail is cached in place, so later calls return it without another
				// lookup.
				theEntityKeys.set(index, thumb);
				
				return(thumb);
				
			} else {
				
				return (displayKey);
			}
		}
		
		return (null);
	}
	

	public Vector getManuallySelectedEntityKeys() {
		Vector v = new Vector(0);

		for (int i=0; selectedIndices != null && i<selectedIndices.size(); i++) {
			Integer idx = (Integer) selectedIndices.get(i);
			// This returns keys in ascending list order, not in the order they were selected.
			v.add( theEntityKeys.get(idx.intValue()) );
		}

		return(v);
	}

	
	/** Get the selected EntityKey objects, or all of them if none are selected. */ 
	public Vector getEntityKeys() {
		if (selectedIndices.size() > 0) {
			return ( getManuallySelectedEntityKeys() );
		}

		return (theEntityKeys);
	}
	
	
	
	public boolean contains(EntityKey ek) {
		// With no selection this returns false even for keys that are in the list.
		if (selectedIndices.size() <= 0 || ek == null) {
			return(false);
		}
		
		Integer idx = (Integer) keyStrToIdxMap.get( ek.getEntityKeyString() );

		if (idx == null) {
			return (false);
		}

		return ( selectedIndices.contains(idx) );
	}
	
	
	
	public int indexOf(EntityKey ek)
	{
		if (ek == null) {
			return (-1);
		}
		
		Integer idx = (Integer) keyStrToIdxMap.get( ek.getEntityKeyString() );
		
		if (idx == null) {
			return (-1);
		}
		
		if (selectedIndices.size() > 0) {
			// With a selection this returns the position within the selection, or -1 if the key is
			// not selected.
			return( selectedIndices.indexOf(idx) ); // --> This is the relative index into the selection
		}
		
		return (idx.intValue());               // --> This is the position in theEntityKeys
	}
	

	/** Replaces object in the Vector theEntityKeys at a given index, even if things are selected. */
	public void replace(EntityKey ek) {
		if (ek == null) {
			return;
		}

		Integer idx = (Integer) keyStrToIdxMap.get( ek.getEntityKeyString() );

		if (idx == null || idx.intValue() < 0 || idx.intValue() >= theEntityKeys.size()) {
			return;
		}

		// The key is replaced at its mapped position whatever the selection. Selection indices
		// stay valid because the size does not change.
		theEntityKeys.set( idx , ek );
	}

	
}
