package com.talrabex.insight.admin.manytomanymap;

import com.talrabex.insight.server.Debug;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class represents a many-to-many map, similar to (but different from)
 * <code>HashSet</code> and others, that represents a true "many-to-many"
 * collection object. Some other implementations implement a "one-to-many"
 * object, thus the limitation of only being able to map the
 * <code>Value</code> in a key/value pair to only one <code>Key</code>.
 * This implementation allows for mapping of one object to many other distinct
 * objects, and from many objects to one object, e.g. allowing a true
 * "many-to-many" paradigm for your many-to-many needs. 
 *
 */
public class ManyToManyMap
{
    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message,int level)
    {
        Debug.debugOut("ManyToManyMap: " + message, level);
    }

    /** The main map which contains all mappings that uses objects on the left as keys. */
    protected Map mainMap = new Hashtable();
    /**
     * The inverse map which contains all mappings that use objects on the right as keys.
     * This map is maintained in parallel with the normarl, main map to avoid having to search
     * both the keys and values contained in <code>mainMap</code> for fast, successful lookups.
     **/
    protected Map inverseMap = new Hashtable();
    /** A Map containing any objects that are orphaned in the map. */
    protected Map orphans = new Hashtable();
    /** The number of mappings in the map. */
    protected int mapCount = 0;
    /** Used to synchronize any events on either map. */
    protected Object lockObject = new Object();
    /** Whether changes to the map are recorded. */
    protected boolean recordChanges = false;
    /** Recorded map mutations, prior to committal to the map. */
    protected List mapChanges = new Vector(1);
    /** Documents the entire history of mappings, undoing all changes to the map if applied. */
    protected List changeHistory = new Vector(1);
    /** Listeners to map state changes. */
    protected List listeners = new Vector(0);

    /** Constructor. */
    public ManyToManyMap()
    {
    }

    /** Returns the number of mappings in this map. */
    public int size()
    {
        // Counts successful map() calls minus successful unmap() calls; removeObject() does not
        // change it, so it can drift from the real number of pairs.
        return mapCount;
    }

    /** Removes all mappings from this map. */
    public void clear()
    {
        // Orphans, pending changes and history are left as they are; only the two maps and the
        // count are reset.
        synchronized (lockObject)
        {
            mainMap.clear();
            inverseMap.clear();
            mapCount = 0;
        }
    }

    /**
     * Gets all mapped objects for a given key.
     *
     * @param key an object, which if contained in mainMap, an iterator of mappings is returned.
     * @return An iterator containing all mappings for the given key,
     * or <code>null</code> if <code>key</code> is <code>null</code>
     */
    public Iterator getMappings(Object key)
    {
        Iterator iterator = null;
        // The list is a fresh copy, so changing it does not touch the map's own lists.
        List mappings = getMappingsList(key);
        //the list is null only when key is null
        if (mappings != null)
        {
            iterator = mappings.iterator();
        }
        return iterator;
    }

    /**
     * Gets all mapped objects for a given key.
     *
     * @param key an object, which if contained in this map, will return all of it's mappings.
     * @return A list containing all mappings for the given key,
     * or <code>null</code> if <code>key</code> is <code>null</code>
     */
    public List getMappingsList(Object key)
    {
        Vector mappings = null;
        if (key != null)
        {
            List values = (List)mainMap.get(key);
            //fall back to the inverse map if the key is not on the left side
            if (values == null)
            {
                // An object that is only ever a value is found through the inverse map, so lookups
                // work from either side.
                values = (List)inverseMap.get(key);
            }
            if (values == null)
            {
                // A non-null key with no mappings gives an empty list, never null; manageOrphan
                // relies on that to mark it as an orphan.
                mappings = new Vector(0);
            }
            else
            {
                mappings = new Vector(values);
            }
        }
        return mappings;
    }

    /**
     * Returns an iterator over the entries of the main map, each pairing a key with the list of
     * objects mapped to it.
     *
     * @return an iterator over all entries of <code>mainMap</code>.
     *
     * @see java.util.Map#entrySet()
     **/
    public Iterator getMappings()
    {
        // This iterates the live main map with no lock and shows only the left side; removing
        // through it changes the map directly.
        return mainMap.entrySet().iterator();
    }

    /**
     * Determines whether a given pairing of objects is mapped to one another.
     *
     * @param object1 One side of the mapping extremity, e.g. a key or value.
     * @param object2 One side of the mapping extremity, e.g. a key or value.
     * @return Whether <code>object1</code> and <code>object2</code> are mapped to one another.
     */
    public boolean isMapped(Object object1, Object object2)
    {
        // check both orderings against the main map;
        // If either method returns true, then this method returns true;
        return (isMapped(object1, object2, false) || isMapped(object2, object1, false));
    }

    /**
     * Determines whether a given (key,value) pair exists in this map.
     *
     * @param key is an object, presumably a key, to hash and search for in the map.
     * @param value is an object, presumably a value, to search for as a map platform for
     * <code>key</code>.
     * @param invert Whether to invert the searching criteria to search by the <code>value</code>
     * instead of using <code>key</code> as the hashing mechanism.
     */
    private boolean isMapped(Object key, Object value, boolean invert)
    {
        boolean isMapped = false;
        if (key != null && value != null)
        {
            Object keyCopy = key;
            Object valueCopy = value;
            // invert only chooses which map is searched; the public isMapped passes false both
            // times and checks mainMap in both orders.
            Map map = ((invert) ? inverseMap : mainMap);
            List values = (List)map.get(keyCopy);
            if (values != null)
            {
                isMapped = values.contains(valueCopy);
            }
        }
        return isMapped;
    }

    /**
     * Gets all of the orphans in this map.
     *
     * @return all objects in the map that have been removed and didn't contain any mappings and
     * thus became "stand-alone" or "orphans" from the rest of the family.
     */
    public Iterator getOrphans()
    {
        return orphans.keySet().iterator();
    }

    /**
     * Adds an orphan to the map, to reserve a place for the object given. The object is recorded
     * as an orphan only if it has no mappings.
     *
     * @param key is an object to map that has no other dependencies.
     */
    public void addOrphan(Object key)
    {
        manageOrphan(key);
    }

    /**
     * Manage orphans existing in the map, by doing one of the following:
     * <ol>
     * <li>keys that are still mapped to something are removed from <code>orphans</code>;
     * <li>keys that have no mappings are added to <code>orphans</code>.
     * </ol>
     *
     * @param key the object to manage within the orphan map.
     */
    public void manageOrphan(Object key)
    {
        if (key != null)
        {
            manageOrphan(key, getMappingsList(key));
        }
    }

    /**
     * Same as <code>manageOrphan(Object</code>), but is sent values to elliviate obtaining
     * them from another lookup.
     */
    private void manageOrphan(Object key, List values)
    {
        if (key != null && values != null)
        {
            if (values.size() > 0)
            {
                // An object that gains a mapping stops being an orphan.
                orphans.remove(key);
            }
            else if (!orphans.containsKey(key))
            {
                //append the new-fangled orphan to the list
                orphans.put(key, "");
            }
        }
    }

    /**
     * This method maps two objects together, assuming one object represents the "key" and the
     * other object represents the "value" for some unit map if a collection of identities
     * representing "value" objects.
     * To map more than one "value" object to a common "key" object, simple multiple calls to
     * this method.
     *
     * @param object1 One side of the mapping extremity, e.g. a key or value.
     * @param object2 One side of the mapping extremity, e.g. a key or value.
     * @return Whether the map has changed.
     */
    public boolean map(Object object1, Object object2)
    {
        boolean mapped = false;
        //ensure atomic operation
        synchronized (lockObject)
        {
            //determine whether we should reverse the object order
            boolean inverted = false;
            // If object1 already sits on the right side, the pair is swapped so each object stays
            // on one side. For example, after map(a, b), a later map(b, c) is stored as c -> b.
            if (containsKeyInverted(object1))
            {
                //if we're swapping keys on the fly, swap back in a record change
                Object tmpObject = object1;
                object1 = object2;
                object2 = tmpObject;
                inverted = true;
            }

            //map both the normal way, then inversely
            if (!isMapped(object1, object2) && map(object1, object2, false) && map(object2, object1, true))
            {
                // The record keeps the caller's original order, so undo and listeners see the pair
                // as it was passed in.
                recordMapping(MapRecord.TYPE_MAPPED, (inverted) ? object2 : object1,
                               (inverted) ? object1 : object2);
                mapCount++;
                mapped = true;
            }
        }
        return mapped;
    }

    /**
     * @param key is an object, presumably a key, to hash for the object <code>value</code>.
     * @param value is an object, presumably a value, to be mapped to <code>key</code>.
     * @param invert Whether to invert key usage as hashing mechanism or
     * <code>value</code> to map back to <code>key</code>. Default is noninverted, e.g.
     * using <code>key</code> as the hash mechanism.
     */
    private boolean map(Object key, Object value, boolean invert)
    {
        boolean mapped = false;
        if (key != null && value != null)
        {
            Object keyCopy = key;
            Object valueCopy = value;

            //get the map to hash a mapping within
            Map map = ((invert) ? inverseMap : mainMap);
            //get the vector to add the "value" in
            List values = (List)map.get(keyCopy);

            //if no list exists for the key yet, create one
            if (values == null)
            {
                values = new Vector(1);
                //put the mapping right back into the map
                map.put(keyCopy, values);
            }

            //don't add twice
            if (!values.contains(valueCopy))
            {
                //add the value object to the vector
                values.add(valueCopy);
            }

            // check to see if we just mapped an orphan to an object
            if (values.size() > 0)
            {
                // Both sides are cleared of orphan status once they hold at least one mapping.
                manageOrphan(keyCopy, values);
            }
            mapped = true;
        }
        return mapped;
    }

    /**
     * Splits two objects mapped to one another.
     *
     * @param object1 One side of the mapping extremity, e.g. a key or value.
     * @param object2 One side of the mapping extremity, e.g. a key or value.
     * @return Whether the map has changed.
     */
    public boolean unmap(Object object1, Object object2)
    {
        boolean unmapped = false;
        //ensure atomic operation
        synchronized (lockObject)
        {
            //determine whether we should reverse the object order
            boolean inverted = false;
            // Swaps the pair only when it is not stored in the given order, so the pair is looked
            // up on the sides where it was stored.
            if (!isMapped(object1, object2, false) && containsKeyInverted(object1))
            {
                Object tmpObject = object1;
                object1 = object2;
                object2 = tmpObject;
                inverted = true;
            }

            //unmap both the normal way, then inversely
            if (unmap(object1, object2, false) && unmap(object2, object1, true))
            {
                recordMapping(MapRecord.TYPE_UNMAPPED, (inverted) ? object2 : object1,
                               (inverted) ? object1 : object2);
                mapCount--;
                unmapped = true;
            }
        }
        return unmapped;
    }

    /**
     * @param key is an object, presumably a key, to hash for the object <code>value</code>.
     * @param value is an object, presumably a value, to be unmapped from <code>key</code>.
     * @param invert Whether to invert key usage as hashing mechanism or
     * <code>value</code> to unmap from <code>key</code>. Default is noninverted, e.g.
     * using <code>key</code> as the hash mechanism.
     */
    private boolean unmap(Object key, Object value, boolean invert)
    {
        boolean unmapped = false;
        if (key != null && value != null)
        {
            Object keyCopy = key;
            Object valueCopy = value;

            //get the map to hash a mapping within
            Map map = ((invert) ? inverseMap : mainMap);
            List values = (List)map.get(keyCopy);

            //if the value exists, then remove the mapping
            if (values != null)
            {
                unmapped = values.remove(valueCopy);
            }

            // if there are no more mappings for the key, then remove mapping for the key
            if (values == null || values.size() <= 0)
            {
                // Drops the empty list so that containsKey and the fallback in getMappingsList
                // stop seeing the key.
                map.remove(keyCopy);
                //record the key as an orphan if it has no mappings left
                manageOrphan(keyCopy, values);
            }
        }
        return unmapped;
    }

    /**
     * Checks whether a given key exists as a key object.
     *
     * @param key Presumably a key object.
     * @return whether key exists as a key type object within <code>mainMap</code>.
     */
    protected boolean containsKey(Object key)
    {
        return containsKey(key, false);
    }

    /**
     * Checks whether a given key exists as a key object of the inverse map.
     *
     * @param key Presumably a key object.
     * @return whether key exists as a key type object within <code>inverseMap</code>.
     */
    protected boolean containsKeyInverted(Object key)
    {
        return containsKey(key, true);
    }

    /**
     * Checks whether a given key exists as a key object.
     *
     * @param key Presumably a key object.
     * @param inverted Whether to check the inverse map instead of the main map.
     * @return whether key exists as a key type object within the chosen map.
     */
    private boolean containsKey(Object key, boolean inverted)
    {
        if (key != null)
        {
            Map map = ((inverted) ? inverseMap : mainMap);
            return map.containsKey(key);
        }
        else
            return false;
    }

    /**
     * Checks whether the key type given exists as a key in the map.
     * Currently this always returns <tt>false</tt>.
     *
     * @param key A key-type object.
     * @return <tt>false</tt>.
     */
    protected boolean containsKeyType(Object key)
    {
        return containsKeyType(key, false);
    }

    /**
     * Checks whether the given object exists as a key in the inverse map.
     *
     * @param key A key-type object.
     * @return whether <tt>key</tt> is a key within <code>inverseMap</code>.
     */
    protected boolean containsKeyTypeInverted(Object key)
    {
        // This calls containsKey directly, so unlike containsKeyType it gives a real answer.
        return containsKey(key, true);
    }

    /**
     * Checks whether the key type given exists as a key in the map.
     * Currently this always returns <tt>false</tt>.
     *
     * @param key A key-type object.
     * @param inverted Whether to search for the key in normal map, or the inverse.
     * @return <tt>false</tt>.
     */
    private boolean containsKeyType(Object key, boolean inverted)
    {
        if (key != null)
        {
            Map map = ((inverted) ? inverseMap : mainMap);
        }
        return false;
    }

    /**
     * @param doRecord Whether to record changes in the map or not. When set to true,
     * changes in mappings are stored in <code>mapChanges</code>, and every change is also
     * appended to <code>changeHistory</code>.
     */
    public void setRecordChanges(boolean doRecord)
    {
        // Turning recording off leaves any changes already stored in place.
        recordChanges = doRecord;
    }

    public boolean hasChanged()
    {
        //if there are records of changes in the map, then this map has changed
        return (mapChanges.size() > 0);
    }

    public List getChanges()
    {
        // Returns a copy, so callers cannot change the pending list.
        return new Vector(mapChanges);
    }

    /** Whether or not <code>changeHistory</code> contains any records. */
    public boolean hasChangeHistory()
    {
        return changeHistory.size() > 0;
    }

    /**
     * Records a mapping in the map in case all mapping changes are to be undone, e.g. for changing
     * items that have not been explicitly committed to the map by forcefully
     * <code>clear()</code>ing or reconstructing the entire map.
     *
     * @param mappingType Whether this mapping change is an addition (0) or removal (1) of a
     * mapping.
     * @param objectA One side of the many-to-many mapping extremity.
     * @param objectB The other side of the many-to-many mapping extremity.
     */
    protected void recordMapping(int mappingType, Object objectA, Object objectB)
    {
        //ensure that the mapping doesn't have an assciation in <mapChanges> that negate the mapping
        if (recordChanges)
        {
            //check for removals of record mapping
            MapRecord record = new MapRecord(mappingType, objectA, objectB);

            // indexOf relies on MapRecord.equals; a matching record of the other type cancels out.
            // For example, map(a, b) followed by unmap(a, b) leaves no pending change.
            int index = mapChanges.indexOf(record);
            if (index > -1)
            {
                MapRecord existing = (MapRecord)mapChanges.get(index);
                //remove the mapping entry altogether
                if (record.getMappingType() != existing.getMappingType())
                    mapChanges.remove(index);
            }
            else
                mapChanges.add(record);
            //always plug the change record into the history
            changeHistory.add(record);

            //notify anyone listening on changes to the map of the changes
            notifyListeners(record);
        }
    }

    /**
     * Undoes the last recorded change in this map by removing the last record from
     * <code>changeHistory</code>. If the record item is a mapping addition, the mapping is
     * removed; if it is a removal, the mapping is added again. Any history entry added by that
     * reversal is removed afterwards.
     *
     * @return The data affected by the undo method call. If this value is <code>null</code>, then
     * there was no mapping to <code>undo</code>.
     */
    public MapRecord undoLastChange()
    {
        MapRecord record = null;
        if (changeHistory != null && changeHistory.size() > 0)
        {
            //get the last change addition/removal
            record = (MapRecord)changeHistory.get(changeHistory.size() - 1);
            // The record is removed before map/unmap runs, so the entry that call adds is new and
            // can be told apart by the size check below.
            changeHistory.remove(changeHistory.size() - 1);
            //now, undo the last change addition/removal, and record the change
            //in <changeHistory>, which will re-add the old change entry
            int startCount = changeHistory.size();

            //re-add item that was removed, or remove item that was added
            if (record.getMappingType() == MapRecord.TYPE_MAPPED)
                unmap(record.getObjectA(), record.getObjectB());
            else if (record.getMappingType() == MapRecord.TYPE_UNMAPPED)
                map(record.getObjectA(), record.getObjectB());

            //remove the old historical entry of the change added during the map/unmap method call
            if (changeHistory.size() > startCount)
            {
                if (changeHistory.size() > 0)
                    changeHistory.remove(changeHistory.size() - 1);
            }
        }
        return record;
    }

    /**
     * Attaches a listener to this <code>ManyToManyMap</code> to monitor changes in the mappings
     * maintained by the instance of the <code>ManyToManyMap</code> class.
     *
     * @param listener A listener to monitor changes in the map.
     */
    public void addManyToManyMapListener(ManyToManyMapListener listener)
    {
        // Adding the same listener twice does nothing, so each listener is notified once per
        // change.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    /**
     * Notifies listeners of a map state change. Currently, only addition or removal of mappings
     * triggers this method.
     * @param record The record of the data that caused the state of the map to change.
     */
    protected void notifyListeners(MapRecord record)
    {
        // Listeners run on the calling thread while the map lock is held, because recordMapping is
        // called from inside map and unmap.
        for (int index = 0; index < listeners.size(); index++)
        {
            ((ManyToManyMapListener)listeners.get(index)).mapStateAltered(record);
        }
    }

    /**
     * The forced removal of an object from the map in all of its forms, including any recorded
     * changes and history entries that refer to it. After this method is run,
     * <code>containsKey(object)</code>, <code>containsKeyInverted(object)</code>, and
     * <code>orphans.containsKey(object)</code> will all return <code>false</code>.
     *
     * @param object An object to force removal of from the map.
     */
    public void removeObject(Object object)
    {
        //remove the object's own entry in the main map
        mainMap.remove(object);
        //hunt down any mappings to the object
        Iterator mains = mainMap.values().iterator();
        while (mains.hasNext())
        {
            List line = (List)mains.next();
            line.remove(object);
        }
        //repeat the two above steps for the inverse map
        inverseMap.remove(object);
        Iterator inverses = inverseMap.values().iterator();
        while (inverses.hasNext())
        {
            List line = (List)inverses.next();
            line.remove(object);
        }
        // eliminate orphan status of the removed object, even though it will be removed from the map
        orphans.remove(object);

        //collect all records of the given object
        List entryCopy = new Vector(1);
        //first filter the pending changes
        Iterator iterator = mapChanges.iterator();
        while (iterator.hasNext())
        {
            MapRecord record = (MapRecord)iterator.next();
            // getObjectA().equals is called on every record, so a record holding a null object
            // would throw here.
            if (record.getObjectA().equals(object) || record.getObjectB().equals(object))
            {
                entryCopy.add(record);
            }
        }
        // Matches are collected first and removed afterwards, because removing inside the loop
        // would break the iterator.
        mapChanges.removeAll(entryCopy);
        //filter any entries for the object out of the full history
        entryCopy.clear();
        iterator = changeHistory.iterator();
        while (iterator.hasNext())
        {
            MapRecord record = (MapRecord)iterator.next();
            if (record.getObjectA().equals(object) || record.getObjectB().equals(object))
            {
                entryCopy.add(record);
            }
        }
        changeHistory.removeAll(entryCopy);
    }
}
