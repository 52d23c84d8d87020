package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.KeywordsFieldCriterion;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * <p>Title: MediaSearchQuery<p>
 * <p>Description: MediaSearchQuery is a container for searching for multiple
 * FieldCriterion objects in the MEDE interface.</p>
 * <p>
 * 
 */
public class MediaSearchQuery implements Serializable
{
	/**
	 * Changing this breaks deserialization of instances serialized before the change.
	 */
	static final long serialVersionUID = 6800138574269894348L;

	/**
	 * debugOut(String)
	 * 
	 * Passes the provided string to Debug with the class name as a prefix.
	 */
	public static void debugOut(String mess)
	{
		debugOut(mess, Debug.HIGH);
	}

	/**
	 * debugOut(String, int)
	 * 
	 * Passes the provided string to Debug with the class name as a prefix.
	 */
	public static void debugOut(String mess, int level)
	{
		Debug.debugOut("MediaSearchQuery: " + mess, level);
	}
	
	/** list of search criteria */
	protected List criteria = new Vector(0);
	/** this complex search pattern */
	protected KeywordsFieldCriterion keywordCriterion = null;
	
	/** the type of entity for the query */
	protected int primaryEntityTypeID;
	
	// pass FieldCriterion in for each different search critrion
	public FieldCriterion addFieldCriterion(FieldCriterion fieldCrit){
		// Null criteria are ignored, but the argument is still returned to the caller.
		if(fieldCrit != null){
			criteria.add(fieldCrit);
		}
		return fieldCrit;
	}
	
	/** 
	 * get the search criterion
	 * @return List
	 */
	public List getSearchCriteria(){
		// Returns the live list, so changes made by the caller change this query.
		return criteria;
	}
	
    public KeywordsFieldCriterion getKeywordCriterion()
    {
        return keywordCriterion;
    }

    /**
     * set the keyword criterion for this query
     * @param criterion KeywordsFielddCriterion
     * @param entityTypeID int the entity type for the search
     */
    public void setKeywordCriterion(KeywordsFieldCriterion criterion, int entityTypeID)
    {
        // The keyword criterion and the entity type are set together; primaryEntityTypeID stays 0
        // until this is called.
        keywordCriterion = criterion;
        primaryEntityTypeID = entityTypeID;
    }

    /**
     * get the primary entity type ID
     * @return int
     */
	public int getPrimaryEntityTypeID()
	{
		return primaryEntityTypeID;
	}
}
