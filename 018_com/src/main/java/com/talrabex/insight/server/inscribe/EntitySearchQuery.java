/*
 * Describes an entity search sent to the server: the entity type to search, the fields to show as
 * captions and to sort by, the field criteria and keywords, plus slots for results and a total
 * count filled in later. Callers build a query with the add and set methods. Those methods drop
 * null arguments or turn a null list into an empty one, so the list fields stay non-null for the
 * count methods. equals decides whether two queries ask for the same thing and ignores name,
 * results and count.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class EntitySearchQuery
    implements Serializable
{
	static final long serialVersionUID = -2588948116568371537L;
    protected String queryName;
    protected int entityTypeID;
    
    /**
     * Logs at Debug.HIGH; the two-argument form puts the class name in front of each message.
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.HIGH);
    }

    public static void debugOut(String msg, int level)
    {
    	Debug.debugOut("EntitySearchQuery: " + msg, level);
    }

    protected List captionFields = new Vector(0);
    protected List sortFields = new Vector(0);
    protected boolean isKeywordSearch = false;
    protected List fieldCriteria = new Vector(0);
    protected List keywords = new Vector(0);

    /**
     * Transient, so results never travel with the query when it is serialized and come back null
     * after deserialization, while resultCount is kept.
     */
    protected transient List results = null;
    protected int resultCount = 0;

    /**
     * Read only by equals: two queries with different IDs, or one with an ID and one without,
     * never compare equal.
     */
    protected Integer uniqueCollectionID = null;


    /**
     * Null captions are ignored, but the argument is still returned either way.
     */
    public Field addCaptionField(Field caption)
    {
        if (caption != null)
        {
            captionFields.add(caption);
        }

        return caption;
    }


    public Field addSortField(Field sort)
    {
        if (sort != null)
        {
            sortFields.add(sort);
        }

        return sort;
    }


    public FieldCriterion addFieldCriterion(FieldCriterion criterion)
    {
        if (criterion != null)
        {
            fieldCriteria.add(criterion);
        }

        return criterion;
    }


    public String addKeyword(String keyword)
    {
        if (keyword != null)
        {
            keywords.add(keyword);
        }

        return keyword;
    }


    public void setName(String name)
    {
        queryName = name;
    }


    public void setEntityTypeID(int id)
    {
        entityTypeID = id;
    }


    public void setKeywordSearch(boolean aFlag)
    {
        isKeywordSearch = aFlag;
    }


    /**
     * A null list becomes an empty one so getCaptionFieldCount never meets null; a non-null list
     * is kept by reference, not copied.
     */
    public void setCaptionFields(List captions)
    {
        captionFields = captions;
        
        if (captionFields == null)
        {
            captionFields = new Vector(0);
        }
    }


    public void setSortFields(List sorts)
    {
        sortFields = sorts;
        
        if (sortFields == null)
        {
            sortFields = new Vector(0);
        }
    }


    public void setResults(List results)
    {
        this.results = results;
    }


    public void setResultCount(int count)
    {
        this.resultCount = count;
    }


    public String getName()
    {
        return queryName;
    }


    public int getEntityTypeID()
    {
        return entityTypeID;
    }


    public boolean isKeywordSearch()
    {
        return isKeywordSearch;
    }


    public List getCaptionFields()
    {
        return captionFields;
    }


    public List getSortFields()
    {
        return sortFields;
    }
    
    
    public int getCaptionFieldCount()
    {
        return captionFields.size();    
    }
    
    
    public int getSortFieldCount()
    {
        return sortFields.size();
    }


    public List getFieldCriteria()
    {
        return fieldCriteria;
    }
    
    
	public FieldCriterion getFieldCriterionByID(int fieldID)
	{
		return getFieldCriterion(fieldID);
	}

	
    /**
     * A linear scan that returns the first criterion whose field has the given fieldID, skipping
     * criteria without a field, and null when nothing matches. For example, with criteria on
     * fields 4 and 9, asking for 9 returns the second.
     */
    public FieldCriterion getFieldCriterion(int fieldID)
    {
    	FieldCriterion fc = null;

    	for (int i = 0; fieldCriteria != null && i < fieldCriteria.size(); i++)
    	{
    		fc = (FieldCriterion)fieldCriteria.get(i);

    		if (fc.getField() != null && fc.getField().fieldID == fieldID)
    		{
    			return fc;
    		}
    	}

    	return null;
    }
    
    
    public int getFieldCriteriaCount()
    {
        return fieldCriteria.size();
    }


    public List getKeywords()
    {
        return keywords;
    }
    
    
    public int getKeywordCount()
    {
        return keywords.size();
    }


    public List getResults()
    {
        return results;
    }
    
    
    public int getResultCount()
    {
        return resultCount;
    }
    
    
	/**
	 * Two queries match when their unique collection IDs are both null or equal, and their entity
	 * type and caption, sort, criteria and keyword lists agree.
	 */
	public boolean equals(Object additionalEsq)
    {
		if (additionalEsq instanceof EntitySearchQuery)
		{
			EntitySearchQuery esq = (EntitySearchQuery)additionalEsq;

			if (uniqueCollectionID != null)
			{
				if (esq.uniqueCollectionID != null)
				{
					if (!uniqueCollectionID.equals(esq.uniqueCollectionID))
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			else if (esq.uniqueCollectionID != null)
			{
				return false;
			}

			// Because && binds tighter than ||, the keyword flag counts only when either query has
			// criteria or keywords. Two type-3 queries with the same caption and sort fields, no
			// criteria and no keywords are equal even if only one is flagged as a keyword search.
			return getEntityTypeID() == esq.getEntityTypeID() 
               && (InsightUtilities.listsEqual(getCaptionFields(), esq.getCaptionFields()))
               && (InsightUtilities.listsEqual(getSortFields(), esq.getSortFields()))
               && (InsightUtilities.listsEqual(getFieldCriteria(), esq.getFieldCriteria()))
               && (InsightUtilities.listsEqual(getKeywords(), esq.getKeywords()))
               && (isKeywordSearch() == esq.isKeywordSearch() 
               	|| (InsightUtilities.listEmpty(getFieldCriteria()) && InsightUtilities.listEmpty(esq.getFieldCriteria())) 
               		&& (InsightUtilities.listEmpty(getKeywords()) && InsightUtilities.listEmpty(esq.getKeywords())));
		}
		else
		{
			// Objects that are not queries fall back to identity comparison.
			return super.equals(additionalEsq);
		}
    }
	
	/**
	 * Returns the name, or an empty string when none is set, so the query never shows a null
	 * label.
	 */
	public String toString()
	{
		if (getName() != null)
		{
			return getName();
		}
		
		return "";
	}


	public void setUniqueCollectionID(Integer uniqueCollectionID)
    {
		this.uniqueCollectionID = uniqueCollectionID;
    }
}
