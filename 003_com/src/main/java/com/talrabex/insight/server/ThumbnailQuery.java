/*
 * Serializable description of one thumbnail search: the collection key ids, group, caption and
 * sort fields, criteria, thumbnail size, paging window, and a transient link to its result cache.
 * equals compares group, size, free-text flag, key, caption fields, sort fields and criteria.
 * hashCode uses only the first three of those, so equal queries hash alike. Paging, profile,
 * collection name and cache are ignored by both, which lets ThumbnailQueryCache find a stored
 * query with indexOf. toString and toCsvString render the query as debug text and as one CSV log
 * row. Each takes the result count from the cache's distribution when one is present.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CSVLogger;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

/**
 *	The client/server communication object specifying a search request.
 *	This object is used for all thumbnail searches.
 */
public class ThumbnailQuery implements CollectionKey, Serializable
{
    // debug routine
    public static void debugOut(String outThis)
    {
        debugOut(outThis, 3);
    }
    public static void debugOut(String outThis, int debugLevel)
    {
        Debug.debugOut("ThumbnailQuery: " + outThis,debugLevel);
    }

	/**
	 * Check if any of the criteria is a keywords field criterion
	 */
	 public static boolean isKeywordsFieldSearch(Object[] criteria) 
	 {
	 	// Returns false for a null or empty array, and true at the first element that is a
	 	// KeywordsFieldCriterion.
	 	for (int i = 0; (criteria != null) && (i < criteria.length); i++) 
	 	{
	 		if (criteria[i] instanceof KeywordsFieldCriterion) 
	 		{
	 			return true;
	 		}
	 	}
	 	return false;
	 }

	static final long serialVersionUID = -8452408123576256825L;

	public String institutionID;
	public String collectionID;
	public String vcID;
	/**
	 * Only the second constructor sets this, so a query from the short constructor keeps this
	 * default text.
	 */
	public String collectionName = "Collection Name";

	public int groupID;

	public FieldMapping[] captionFields;
	public FieldMapping[] sortFields;

	/**
	 * Defaults to an empty array. The full constructor stores sStrings as given, which may be
	 * null, so readers below check for null. When freeTextSearch is true the elements are treated
	 * as keyword strings.
	 */
	public Object[] criteria = new FieldCriterion[0];
	public boolean freeTextSearch = false;
	public boolean absoluteOrdering = false;
	public int thumbnailSize;	// Image size (to retrive smaller or larger image)

	public int profileID;
	public int userCollection;
	public boolean excludeSps = false;
	public boolean refuseResultCache = false;

	public int start = 0; // start and length page a simple thumbnail query 
	public int length = 50;
	/**
	 * Count reported by toString and toCsvString when no cache distribution is available.
	 */
	public int resultCount = 0;

	/**
	 * Transient, so it is not written on serialization; a deserialized copy returns null from
	 * getThumbnailResultCache until a cache is set again.
	 */
	protected transient ThumbnailResultCache queryResults;

	public ThumbnailQuery(CollectionKey key, String collectionName, int gid, FieldMapping[] captionFields, FieldMapping[] sortFields, Object[] sStrings, boolean useOr, int tSize, int profileID, int userCollection, boolean refuseResultCache)
	{
        // Same as the full constructor with absoluteOrdering false.
        this(key, collectionName, gid, captionFields, sortFields, sStrings, useOr, tSize, profileID, userCollection, refuseResultCache, false);
	}

	public ThumbnailQuery(CollectionKey key, String collectionName, int gid, FieldMapping[] captionFields, FieldMapping[] sortFields, Object[] sStrings, boolean useOr, int tSize, int profileID, int userCollection, boolean refuseResultCache, boolean absoluteOrdering)
	{
        // Copies the three key ids so this query can itself act as a CollectionKey; key must not
        // be null.
        this.institutionID = key.getInstitutionID();
        this.collectionID = key.getCollectionID();
        this.vcID = key.getVCID();

    	this.collectionName = collectionName;
        this.groupID = gid;
        this.captionFields = captionFields;
		this.sortFields = sortFields;

		criteria = sStrings;
		freeTextSearch = useOr;
		thumbnailSize = tSize;
		this.profileID = profileID;
		this.userCollection = userCollection;
		this.refuseResultCache = refuseResultCache;
		this.absoluteOrdering = absoluteOrdering;
	}

	/**
	 * Short form: captionFields and sortFields stay null, criteria keeps the empty default and
	 * collectionName keeps its default text.
	 */
	public ThumbnailQuery(CollectionKey key, int gid, int tSize, int profileID, int userCollection, boolean refuseResultCache)
	{
        this.institutionID = key.getInstitutionID();
        this.collectionID = key.getCollectionID();
        this.vcID = key.getVCID();

        this.groupID = gid;
		thumbnailSize = tSize;
		this.profileID = profileID;
		this.userCollection = userCollection;
		this.refuseResultCache = refuseResultCache;
		absoluteOrdering = false;
	}

    public String getCollectionName()
    {
    	return collectionName;
    }

	public int getGroupID()
	{
		return groupID;
	}

	public FieldMapping[] getCaptionFields()
	{
		return captionFields;
	}
	public FieldMapping[] getSortFields()
	{
		return sortFields;
	}

	public Object[] getCriteria()
	{
		return criteria;
	}

	public boolean isFreeTextSearch()
	{
		return freeTextSearch;
	}

	public int getThumbnailSize()
	{
		return thumbnailSize;
	}

	public int getStart()
	{
		return start;
	}
	public int getLength()
	{
		return length;
	}
	public int getResultCount()
	{
		return resultCount;
	}

	public ThumbnailResultCache getThumbnailResultCache()
	{
		return queryResults;
	}

	//SPS is not supported
	public boolean excludeSps()
	{
		return false;
	}

	public boolean refuseResultCache()
	{
		return refuseResultCache;
	}

	public int getProfileID()
	{
		// Defaults to the server-bound form.
		return getProfileID(true);
	}

	public int getProfileID(boolean toServer)
	{
		// excludeSps() returns false, so this returns profileID whichever argument is passed;
		// getUserCollection behaves the same way.
		if(toServer && excludeSps())
		{
			return -1;
		}
		return profileID;
	}

	public int getUserCollection()
	{
		return getUserCollection(true);
	}

	public int getUserCollection(boolean toServer)
	{
		if(toServer && excludeSps())
		{
			return -1;
		}
		return userCollection;
	}

	public void setThumbnailResultCache(ThumbnailResultCache results)
	{
		queryResults = results;
	}

	public void setStart(int value)
	{
		start = value;
	}

	public void setLength(int value)
	{
		length = value;
	}

	public void setResultCount(int value)
	{
		resultCount = value;
	}

	public boolean equals(Object checkThis)
    {
        ThumbnailQuery tq = null;

        if(checkThis == null)
        {
            return false;
        }
         else if (checkThis instanceof ThumbnailQuery)
        {
            tq = (ThumbnailQuery) checkThis;
            // start, length, resultCount, profile, user collection, ordering, collectionName and
            // the cache are not compared. Two pages of the same search are therefore equal.
            return ((groupID == tq.groupID) &&
                    (thumbnailSize == tq.thumbnailSize) &&
                    (freeTextSearch == tq.freeTextSearch) &&
                    (CollectionKeyDistributor.keysAgree(this, tq)) &&
                    captionFieldsEqual(tq.captionFields) &&
                    InsightUtilities.arraysEqual(sortFields, tq.sortFields) &&
                    InsightUtilities.arraysEqual(criteria, tq.criteria));
        }
         else
        {
        	// super is Object here, so this is a reference check. It is false because checkThis is
        	// not a ThumbnailQuery and so cannot be this object.
        	return super.equals(checkThis);
        }
    }

    public int hashCode()
    {
        // Uses only fields that equals also compares, so equal queries always hash alike. Example:
        // groupID 2, size 100, free text gives (2*31+100)*31+1 = 5023.
        int result = groupID;
        result = 31 * result + thumbnailSize;
        result = 31 * result + (freeTextSearch ? 1 : 0);
        return result;
    }

    /**
     * A null array on either side returns false, even when both are null. Entries are then
     * compared by position.
     */
    protected boolean captionFieldsEqual(FieldMapping[] otherCaptionFields)
    {
        //make sure caption fields are not null and they're the same size
        if((captionFields == null) ||
            (otherCaptionFields == null) ||
            (captionFields.length != otherCaptionFields.length))
        {
            return false;
        }

        //loop over each caption field
        for(int i=0; i < captionFields.length; i++)
        {
            //make sure neither field is null
            if((captionFields[i] == null) && (otherCaptionFields[i] != null) ||
                (captionFields[i] != null) && (otherCaptionFields[i] == null))
            {
                return false;
            }

	        //if both fields aren't null
	        if((captionFields[i] != null) && (otherCaptionFields[i] != null))
	        {
	            //if the first field's id is not 0 and fields are NOT equal
	            if((captionFields[i].fieldID != 0) && (!captionFields[i].equals(otherCaptionFields[i])))
	            {
	                return false;
	            }
	        }
        }

        //all is well
        return true;
    }

	/**
	 * This method is used to write out the data members and the
	 *	result count, for debugging purposes.
	 *
	 * @return	A string containing the data members of this object
	 */
    public String toString()
    {
		StringBuffer toReturn = new StringBuffer();

		toReturn.append("[InstID: " + institutionID + "]" + "-[CollID: " + collectionID + "]" + "-[VcID: " + vcID + "]" + "-[ProfileID: " + profileID + "]");
		toReturn.append("\nSearch group ID: " + groupID);
		// Free-text criteria are quoted and comma separated. Example: {"red","barn"} gives
		// Keywords: "red", "barn".
		if(freeTextSearch)
		{
			toReturn.append("\nKeywords: ");

			if(criteria != null && criteria.length > 0)
			{
				for(int i =0; (criteria != null) && (i < criteria.length); i++)
				{
					if(i > 0)
					{
						toReturn.append(", ");
					}
					toReturn.append("\"" + criteria[i] + "\"");
				}
			}
			else
			{
				toReturn.append("NO KEYWORDS SPECIFIED");
			}
		}
		else
		{
			// Otherwise each criterion is printed on its own line using its own toString.
			toReturn.append("\nSearch criteria: ");

			if(criteria != null && criteria.length > 0)
			{
				for(int i =0; (criteria != null) && (i < criteria.length); i++)
				{
					toReturn.append("\n" + criteria[i]);
				}
			}
			else
			{
				toReturn.append("NO SEARCH CRITERIA SPECIFIED");
			}
		}

		// The cache distribution's totalCount takes precedence over the resultCount field.
		if((queryResults != null) && (queryResults.getDistribution() != null))
		{
			toReturn.append("\nResult count: " + queryResults.getDistribution().totalCount);
		}
		else
		{
			toReturn.append("\nResult count: " + resultCount);
		}

        return toReturn.toString();
    }

    /* OUTPUT CSV FORMAT
     * Collection ID
     * Insitution ID
     * VCID
     * Profile ID
     * Search Group ID
     * Result Count
     * - search type
     * - media fetch type
     * - field mapping 1 - id
     * - field mapping 1 - name
     * - field criterion 1 -relation
     * - value 1
     * - Boolean Operator 2
     * - field mapping 2 - id
     * - field mapping 2 - name
     * - field criterion 2 -relation
     * - value 2
     * - Boolean Operator 3
     * - field mapping 3 - id
     * - field mapping 3 - name
     * - field criterion 3 -relation
     * - value 3
     */
	public void toCsvString(Writer build)throws IOException
	{
		// Writes 22 values in the order of the block comment: six fixed columns, then sixteen
		// criterion columns. vcID is read directly, so getVCID's "NA" substitution does not apply
		// here.
		CSVLogger.write(build,collectionID);
		CSVLogger.write(build,institutionID);
		CSVLogger.write(build,vcID);
		CSVLogger.write(build,profileID+"");
		CSVLogger.write(build,groupID+"");
		if(queryResults != null && queryResults.getDistribution() != null)
		{
			CSVLogger.write(build,queryResults.getDistribution().totalCount+"");
		}
		else
		{
			CSVLogger.write(build,resultCount+"");
		}

		// All sixteen columns start empty so every column is written even when unused. Criterion
		// index 0, 1 and 2 fill the first, second and third group of columns.
		String searchType = "";
		String keywordValue = "";
		String mediaFetchType = "";
		String fieldID = "";
		String fieldName = "";
		String relation = "";
		String value = "";
		String booleanOp = "";
		String booleanFieldID = "";
		String booleanFieldName = "";
		String booleanRelation = "";
		String booleanValue = "";
		String booleanOp2 = "";
		String booleanFieldID2 = "";
		String booleanFieldName2 = "";
		String booleanRelation2 = "";
		String booleanValue2 = "";
		// "Keyword" survives only when there are no criteria; the first criterion changes it to
		// "Field Relation Value". Every element must be a String here, or the cast throws
		// ClassCastException.
		if(freeTextSearch)
		{
			searchType= "Keyword";
			if(criteria != null && criteria.length > 0)
			{
				// The loop is capped by MAX_CRITERIA_COUNT, but only indices 0 to 2 have columns.
				// Criteria beyond that are read and fill nothing.
				for(int i =0; (criteria != null) && (i < criteria.length) && (i < ThumbnailQueryLogger.MAX_CRITERIA_COUNT); i++)
				{
					searchType = "Field Relation Value";
					String criterion = (String)criteria[i];
					if(i == 0)
					{
						fieldName = "KEYWORDS";
						value = criterion;
					}
					else if(i == 1)
					{
						// Free-text keywords always join with "AND" and leave the field-id columns
						// empty.
						booleanOp = "AND";
						booleanFieldName = "KEYWORDS";
						booleanValue = criterion;
					}
					else if(i == 2)
					{
						booleanOp2 = "AND";
						booleanFieldName2 = "KEYWORDS";
						booleanValue2 = criterion;
					}
				}
			}

		}
		else
		{
			// searchType ends as the value set by the last criterion processed. Example:
			// [FieldCriterion, MediaFetchFieldCriterion] writes "Media Fetch" with the first field
			// columns filled.
			if(criteria != null && criteria.length > 0)
			{
				for(int i =0; (criteria != null) && (i < criteria.length) && (i < ThumbnailQueryLogger.MAX_CRITERIA_COUNT); i++)
				{
					// A media-fetch criterion fills only mediaFetchType but still uses its index.
					// One at index 0 leaves the first field columns empty, and the next criterion
					// fills the second group.
					if(criteria[i] instanceof MediaFetchFieldCriterion)
					{
						searchType = "Media Fetch";
						MediaFetchFieldCriterion criterion = (MediaFetchFieldCriterion)criteria[i];
						mediaFetchType = criterion.getMediaTypeString();
					}
					else if(criteria[i] instanceof KeywordsFieldCriterion)
					{
						searchType = "Field Relation Value";
						KeywordsFieldCriterion criterion = (KeywordsFieldCriterion)criteria[i];
						if(i == 0)
						{
							if(criterion.fieldMapping != null)
							{
								fieldName = criterion.fieldMapping.fieldName;
							}
							else
							{
								fieldName = "KEYWORDS";
							}
							// A relationship of 0 leaves the relation column empty here. The
							// FieldCriterion branch writes "No Relation" instead.
							if(criterion.relationship != 0)
							{
								relation = getRelationString(criterion.relationship);
							}
							if(criterion.equivalence != null)
							{
								if(criterion.equivalence.toString() != null)
								{
									value = criterion.equivalence.toString();
								}
								else
								{
									value = "";
								}
							}
						}
						else if(i == 1)
						{
							// booleanOperator 0 is logged as OR and any other value as AND.
							booleanOp = 	criterion.booleanOperator==0? "OR":"AND";
							if(criterion.fieldMapping != null)
								booleanFieldName = criterion.fieldMapping.fieldName;
							else
							{
								booleanFieldName = "KEYWORDS";
							}
							if(criterion.relationship != 0)
							{
								booleanRelation = getRelationString(criterion.relationship);
							}
							if(criterion.equivalence != null)
							{
								if(criterion.equivalence.toString() != null)
									booleanValue = criterion.equivalence.toString();
								else
									booleanValue = "";
							}
						}
						else if(i == 2)
						{
							booleanOp2 = criterion.booleanOperator==0? "OR":"AND";
							if(criterion.fieldMapping != null)
								booleanFieldName2 = criterion.fieldMapping.fieldName;
							else
							{
								booleanFieldName2 = "KEYWORDS";
							}
							if(criterion.relationship != 0)
							{
								booleanRelation2 = getRelationString(criterion.relationship);
							}
							if(criterion.equivalence != null)
							{
								if(criterion.equivalence.toString() != null)
									booleanValue2 = criterion.equivalence.toString();
								else
									booleanValue2 = "";
							}
						}
					}
					else if(criteria[i] instanceof FieldCriterion)
					{
						searchType = "Field Relation Value";
						FieldCriterion criterion = (FieldCriterion)criteria[i];
						if(i == 0)
						{
							if(criterion.fieldMapping != null)
							{
								fieldID = criterion.fieldMapping.fieldID+"";
								fieldName = criterion.fieldMapping.fieldName;
							}
							// Always written, so a relationship of 0 appears as "No Relation".
							relation = getRelationString(criterion.relationship);
							if(criterion.equivalence != null)
							{
								if(criterion.equivalence.toString() != null)
									value = criterion.equivalence.toString();
								else
									value = "";
							}
						}
						else if(i == 1)
						{
							booleanOp = 	criterion.booleanOperator==0? "OR":"AND";
							if(criterion.fieldMapping != null)
							{
								booleanFieldID = criterion.fieldMapping.fieldID+"";
								booleanFieldName = criterion.fieldMapping.fieldName;
							}
							booleanRelation = getRelationString(criterion.relationship);
							if(criterion.equivalence != null)
							{
								if(criterion.equivalence.toString() != null)
									booleanValue = criterion.equivalence.toString();
								else
									booleanValue = "";
							}
						}
						else if(i == 2)
						{
							booleanOp2 = criterion.booleanOperator==0? "OR":"AND";
							if(criterion.fieldMapping != null)
							{
								booleanFieldID2 = criterion.fieldMapping.fieldID+"";
								booleanFieldName2 = criterion.fieldMapping.fieldName;
							}
							booleanRelation2 = getRelationString(criterion.relationship);
							if(criterion.equivalence != null)
							{
								if(criterion.equivalence.toString() != null)
									booleanValue2 =criterion.equivalence.toString();
								else
									booleanValue2 = "";
							}
						}
					}
					else if(criteria[i] instanceof String)
					{
						// Plain strings outside free-text mode are logged like free-text keywords,
						// joined with "AND".
						searchType = "Field Relation Value";
						String criterion = (String)criteria[i];
						if(i == 0)
						{
							fieldName = "KEYWORDS";
							value = criterion;
						}
						else if(i == 1)
						{
							booleanOp = "AND";
							booleanFieldName = "KEYWORDS";
							booleanValue = criterion;
						}
						else if(i == 2)
						{
							booleanOp2 = "AND";
							booleanFieldName2 = "KEYWORDS";
							booleanValue2 = criterion;
						}
					}
				}
			}
			else
			{
				// "Show All" is written only for a non-free-text query with no criteria.
				searchType = "Show All";
			}
		}

		CSVLogger.write(build,searchType);
		CSVLogger.write(build,mediaFetchType);
		CSVLogger.write(build,fieldID);
		CSVLogger.write(build,fieldName);
		CSVLogger.write(build,relation);
		CSVLogger.write(build,value);
		CSVLogger.write(build,booleanOp);
		CSVLogger.write(build,booleanFieldID);
		CSVLogger.write(build,booleanFieldName);
		CSVLogger.write(build,booleanRelation);
		CSVLogger.write(build,booleanValue);
		CSVLogger.write(build,booleanOp2);
		CSVLogger.write(build,booleanFieldID2);
		CSVLogger.write(build,booleanFieldName2);
		CSVLogger.write(build,booleanRelation2);
		CSVLogger.write(build,booleanValue2);
	}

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
		// Replaces a null vcID with "NA" and stores it, so the field itself reads "NA" afterwards.
		if(vcID == null)
		{
			vcID = "NA";
		}
		return vcID;
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}
	private String getRelationString(int relationship)
	{
		// Maps relationship codes 0 to 12 to labels, for example 3 to "Begins With". Any other
		// code yields an empty string.
		String str = "";
		switch(relationship)
		{
				case(0):
				{
					str =  "No Relation";
					break;
				}
				case(3):
				{
					str = "Begins With";
					break;
				}
				case(2):
				{
					str = "Contains";
					break;
				}
				case(9):
				{
					str = "Does Not Contain";
					break;
				}

				case(10):
				{
					str = "Does Not Equal";
					break;
				}
				case(5):
				{
					str = "Greater Than";
					break;
				}
				case(6):
				{
					str = "Less Than";
					break;
				}
				case(4):
				{
					str = "Ends With";
					break;
				}
				case(1):
				{
					str = "Equals";
					break;
				}
				case(7):
				{
					str = "Greater Than Or Equal";
					break;
				}
				case(8):
				{
					str = "Less Than Or Equal";
					break;
				}
				case(11):
				{
					str = "Empty Field";
					break;
				}
				case(12):
				{
					str = "Non-Empty Field";
					break;
				}
		}
		return str;
	}
}
