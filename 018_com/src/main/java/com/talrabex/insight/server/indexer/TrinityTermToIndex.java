package com.talrabex.insight.server.indexer;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * An index term with its entity mappings, keyed by entity ID (as a Long). Each key holds a Vector
 * of TrinityTermObjectToMap.
 */
public class TrinityTermToIndex implements Serializable
{
	//serializer support
    static final long serialVersionUID = 1727311724335904032L;

	protected final String term;
	protected Hashtable entityIDs = new Hashtable(1);

	/**
	 * Constructor
	 *
	 * @param inTerm	the term to be indexed
	 */
	public TrinityTermToIndex(String inTerm)
	{ term = inTerm; }

	/**
	 * getTerm
	 *
	 * @return	String which represents the indexed term
	 */
	public String getTerm() { return term; }

	/**
	 * getEntityIDs
	 *
	 * @return an Iterator over the vectors of entity mappings, one vector per EntityID
	 */
	public Iterator getEntityIDs()
	{ return (entityIDs.values().iterator()); }

	/**
	 * getEntityIDCount
	 *
	 * @return	the number of entity mappings currently associated w/
	 * 			the indexed term
	 */
	public int getEntityIDCount()
	{ return getReferenceCount(); }

	/**
	 * addObjectID
	 *
	 * @param objectID	the ObjectID to be linked with term
	 */
	public void addObjectID(int entityTypeID, long objectID, int fieldID, String grouping)
	{ addEntityID(entityTypeID, objectID, fieldID, grouping); }

	/**
	 * addEntityID
	 *
	 * @param entityTypeID	the EnTypeID associated w/ the ObjectID
	 * @param entityID		an EntityID to link to the indexed term
	 */
	public void addEntityID(int entityTypeID, long entityID, int fieldID, String grouping)
	{
		// check to see if we are adding the term to grouping
		if(grouping != null)
		{
			// get the appropraite vector of object info
			Long entityIDObject = new Long(entityID);
			Vector objectInfoVector = (Vector)entityIDs.get(entityIDObject);
			if(objectInfoVector == null)
			{
				objectInfoVector = new Vector(1);
				entityIDs.put(entityIDObject, objectInfoVector);
			}// END if(objectInfoVector == null)

			// check to see if we already have this object mapping for the
			// appropriate field
			boolean exists = false;
			// A mapping counts as a duplicate only when type, entity, field and grouping all
			// match. Example: the same entity in field 4 and in field 5 gives two entries.
			for(int i = 0, l = objectInfoVector.size(); i < l; i++)
			{
				// get the next object info in the vector
				TrinityTermObjectToMap objectInfo = (TrinityTermObjectToMap)objectInfoVector.get(i);

				// check to see if we have a dupe
				if( objectInfo.getEntityTypeID() == entityTypeID &&
					objectInfo.getEntityID() == entityID &&
					objectInfo.getFieldID() == fieldID &&
					objectInfo.getGrouping().equals(grouping))
				{
					exists = true;
					break;
				}

			}// END for(int i = 0, l = objectInfoVector.size(); i < l; i++)

			// see if we should add the term to grouping
			if(!exists) { objectInfoVector.add(new TrinityTermObjectToMap(entityTypeID, entityID, fieldID, grouping)); }

		}// END if(grouping != null)

	}// END: addEntityID(int, long, int, String)

	/**
	 * getReferenceCount
	 *
	 * @return	an integer representing the number of entity mappings
	 * 			that are currently linked to the indexed term
	 */
	public int getReferenceCount()
	{
		int retVal = 0;
		for(Iterator groupingObjs = getEntityIDs(); groupingObjs.hasNext();)
		{
			retVal += ((Vector)groupingObjs.next()).size();

		}// END for(Iterator groupingObjs = getEntityIDs(); groupingObjs.hasNext();)
		return retVal;
	}


}// END class TrinityTermToIndex
