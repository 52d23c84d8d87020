package com.talrabex.insight.server;

import java.io.IOException;
import java.io.Writer;

/**
 * This is a query needed to obtain the initial set of thumbnail images and the
 * results that were obtained by that same query.
 */
public class ThumbnailQuery
	implements CollectionKey, java.io.Serializable
{
	/**
	 * Fixed so that serialized instances stay readable after the class changes. The cached results
	 * are transient and are not serialized with the query.
	 */
	static final long serialVersionUID = -8452408123576256825L;

	/** The name of the institution this query is made upon. **/
	public String institutionID;

	/** The ID of the collection this query was made upon. */
	public String collectionID;

	/** The name of the view collection this query was made upon. */
	public String vcID;

	/** The name of the collection. */
	public String collectionName = "Collection Name";

	/** The group ID of the search set queried upon. */
	public int groupID;

	/** The different browse caption fields (<code>FieldMapping</code>s) needed in the query. */
	public FieldMapping[] captionFields;

	/** The different browse sort fields (<code>FieldMapping</code>s) needed in the query. */
	public FieldMapping[] sortFields;

	/**
	 * The different search criteria (<code>FieldCriterion</code>s or
	 * <code>MediaFetchFieldCriterion</code>s) specified in the query.
	 */
	public Object[] criteria = new FieldCriterion[0];

	/** Specifies whether or not this was a free text fieldSearch query. */
	public boolean freeTextSearch = false;

	/** Specifies whether or not the actual result rows should be retrieved. */
	public boolean absoluteOrdering = false;

	/** The size of the thumbnails to fetch. */
	public int thumbnailSize;

	/** The ID of the profile that we should apply to the return results.  */
	public int profileID;

	/** The user collection ID. */
	public int userCollection;

	/** Specifies whether or not this query should exclude SPSs. */
	public boolean excludeSps = false;

	/**
	 * Flag that indicates if we should retrieve this results from / put this
	 * results into the cache.
	 */
	public boolean refuseResultCache = false;

	/**
	 * The starting position in the result set to be retrieved in this search
	 * (default value is 0).
	 */
	public int start = 0;

	/** The number of results to fetch (default value is 50). */
	public int length = 50;

	/** The number of results of this query. */
	public int resultCount = 0;

	/** The cached results for this query. */
	protected transient ThumbnailResultCache queryResults;


	/**
	 * Creates a <code>ThumbnailQuery</code> object.
	 *
	 * @param collectionName the human-readable name of the collection.
	 * @param groupID the search set ID.
	 * @param captionFields the caption fields that will be retrieved along with each thumbnail.
	 * @param sortFields the fields that will be used to determine the ordering of the results.
	 * @param criteria the <code>FieldCriterion</code> or <code>MediaFetchFieldCriterion</code> objects used to form the query.
	 * @param freeTextSearch whether or not the user is performing a free text search.
	 * @param thumbnailSize the size of the thumbnails needed.
	 * @param profileID the ID of the profile that we should apply to the search terms.
	 * @param refuseResultCache whether or not to use distributions from / save distributions to the result cache.
	 */
	public ThumbnailQuery(CollectionKey key, String collectionName, int groupID,
						  FieldMapping[] captionFields, FieldMapping[] sortFields,
						  Object[] criteria, boolean freeTextSearch,
						  int thumbnailSize, int profileID,
						  int userCollection, boolean refuseResultCache)
	{
		// Same as the full constructor, with absoluteOrdering false.
		this(key, collectionName, groupID, captionFields, sortFields,
			 criteria, freeTextSearch, thumbnailSize, profileID,
			 userCollection, refuseResultCache, false);
	}

	/**
	 * Creates a <code>ThumbnailQuery</code> object.
	 *
	 * @param collectionName the human-readable name of the collection.
	 * @param groupID the search set ID.
	 * @param captionFields the caption fields that will be retrieved along with each thumbnail.
	 * @param sortFields the fields that will be used to determine the ordering of the results.
	 * @param criteria the <code>FieldCriterion</code> or <code>MediaFetchFieldCriterion</code> objects used to form the query.
	 * @param freeTextSearch whether or not the user is performing a free text search.
	 * @param thumbnailSize the size of the thumbnails needed.
	 * @param profileID the ID of the profile that we should apply to the search terms.
	 * @param refuseResultCache whether or not to use distributions from / save distributions to the result cache.
	 * @param absoluteOrdering retrieve the actual result rows.
	 */
	public ThumbnailQuery(CollectionKey key, String collectionName, int groupID,
						  FieldMapping[] captionFields, FieldMapping[] sortFields,
						  Object[] criteria, boolean freeTextSearch,
						  int thumbnailSize, int profileID,
						  int userCollection, boolean refuseResultCache,
						  boolean absoluteOrdering)
	{
		// Key values are copied once; later changes to the key are not seen here.
		this.institutionID = key.getInstitutionID();
		this.collectionID = key.getCollectionID();
		this.vcID = key.getVCID();
		this.collectionName = collectionName;
		this.groupID = groupID;
		this.captionFields = captionFields;
		this.sortFields = sortFields;
		// The arrays are kept by reference, so changing the caller's arrays later changes what
		// equals compares.
		this.criteria = criteria;
		this.freeTextSearch = freeTextSearch;
		this.thumbnailSize = thumbnailSize;
		this.profileID = profileID;
		this.userCollection = userCollection;
		this.refuseResultCache = refuseResultCache;
		this.absoluteOrdering = absoluteOrdering;
	}

	/**
	 * Creates a <code>ThumbnailQuery</code> object from a
	 * <code>CollectionKey</code>.
	 *
	 * @param key the collection key
	 * @param groupID the group's ID
	 * @param thumbnailSize the requested size of the thumbnails
	 * @param profileID the profile ID
	 * @param userCollection the user collection ID
	 * @param refuseResultCache a flag to indicate if we can use the cache
	 */
	public ThumbnailQuery(CollectionKey key, int groupID, int thumbnailSize,
						  int profileID, int userCollection,
						  boolean refuseResultCache)
	{
		// Leaves caption and sort fields null, criteria as an empty FieldCriterion array,
		// collectionName at its default and freeTextSearch false.
		this.institutionID = key.getInstitutionID();
		this.collectionID = key.getCollectionID();
		this.vcID = key.getVCID();
		this.groupID = groupID;
		this.thumbnailSize = thumbnailSize;
		this.profileID = profileID;
		this.userCollection = userCollection;
		this.refuseResultCache = refuseResultCache;
		this.absoluteOrdering = false;
	}

	/**
	 * Retreives the collection name.
	 *
	 * @return the human-readable collection name.
	 */
	public String getCollectionName()
	{
		return collectionName;
	}

	/**
	 * Retrieves the collection search set group ID.
	 *
	 * @return the group ID.
	 */
	public int getGroupID()
	{
		return groupID;
	}

	/**
	 * Retrieves the caption fields.
	 *
	 * @return the caption fields.
	 */
	public FieldMapping[] getCaptionFields()
	{
		return captionFields;
	}

	/**
	 * Retrieves the sort fields.
	 *
	 * @return the fields to used for sorting the results.
	 */
	public FieldMapping[] getSortFields()
	{
		return sortFields;
	}

	/**
	 * Retrieves the search criteria.
	 *
	 * @return the search criteria.
	 */
	public Object[] getCriteria()
	{
		return criteria;
	}

	/**
	 * Checks whether or not the user performed a free text search.
	 *
	 * @return <code>true</code> if the user performed a free text search, or <code>false</code> otherwise.
	 */
	public boolean isFreeTextSearch()
	{
		return freeTextSearch;
	}

	/**
	 * Retrieves the thumbnail size.
	 *
	 * @return the thumbnail size.
	 */
	public int getThumbnailSize()
	{
		return thumbnailSize;
	}

	/**
	 * Retrieves the query starting position.
	 *
	 * @return the starting position for this query.
	 */
	public int getStart()
	{
		return start;
	}

	/**
	 * Retrieves the query length.
	 *
	 * @return the length of the query to be returned.
	 */
	public int getLength()
	{
		return length;
	}

	/**
	 * Retrieves the result count.
	 *
	 * @return the result count
	 */
	public int getResultCount()
	{
		return resultCount;
	}

	/**
	 * Retrieves the query results.
	 *
	 * @return the query results
	 */
	public ThumbnailResultCache getThumbnailResultCache()
	{
		return queryResults;
	}

	/**
	 * Checks whether or not we should exclude SPSs.
	 *
	 * @return always <code>false</code>.
	 */
	public boolean excludeSps()
	{
		// Ignores the excludeSps field. The -1 branches of getProfileID and getUserCollection
		// therefore depend on this method alone.
		return false;
	}

	/**
	 * Checks whether or not to use distributions from / save distributions to
	 * the result cache.
	 *
	 * @return the refuseResultCache flag.
	 */
	public boolean refuseResultCache()
	{
		return refuseResultCache;
	}

	/**
	 * Retrieves the profile ID.
	 *
	 * @return the profile ID.
	 */
	public int getProfileID()
	{
		return getProfileID(true);
	}

	/**
	 * Retrieves the profile ID.
	 *
	 * @param excludeSpsCheck if set to <code>true</code>, this method queries the
	 * <code>excludeSps()</code> method and will return <code>-1</code> if it returns <code>true</code>, or
	 * the actual profile ID otherwise;  otherwise this method always returns the actual profile ID value.
	 *
	 * @return the profile ID, if <code>excludeSpsCheck</code> is set to <code>false</code> or if
	 * <code>excludeSps</code> is set to <code>false</code>;  -1 if <code>excludeSpsCheck</code> is set to <code>true</code>
	 * and <code>excludeSps</code> is set to <code>true</code>.
	 */
	public int getProfileID(boolean excludeSpsCheck)
	{
		if (excludeSpsCheck && excludeSps())
			return -1;
		else
			return profileID;
	}

	/**
	 * Retrieves the user collection ID.
	 *
	 * @return the user collection ID.
	 */
	public int getUserCollection()
	{
		return getUserCollection(true);
	}

	/**
	 * Retrieves the user collection ID.
	 *
	 * @param excludeSpsCheck if set to <code>true</code>, this method queries the
	 * <code>excludeSps()</code> method and will return <code>-1</code> if it returns <code>true</code>, or
	 * the actual user collection ID otherwise;  otherwise this method always returns the actual user collection ID value.
	 *
	 * @return the user collection ID, if <code>excludeSpsCheck</code> is set to <code>true</code> and
	 * <code>excludeSps</code> is set to <code>false</code>, or if <code>excludeSpsCheck</code> is set to <code>false</code>.  -1
	 * if <code>excludeSpsCheck</code> is set to <code>true</code> and <code>excludeSps</code> is set to <code>true</code>.
	 */
	public int getUserCollection(boolean excludeSpsCheck)
	{
		if (excludeSpsCheck && excludeSps())
			return -1;
		else
			return userCollection;
	}

	/**
	 * Sets the query results.
	 *
	 * @param thumbnailResults a result set data strucuture.
	 */
	public void setThumbnailResultCache(ThumbnailResultCache thumbnailResults)
	{
		this.queryResults = thumbnailResults;
	}

	/**
	 * Sets the query starting position.
	 *
	 * @param start the new starting position for this query.
	 */
	public void setStart(int start)
	{
		this.start = start;
	}

	/**
	 * Sets the query length.
	 *
	 * @param length the new query length for this query.
	 */
	public void setLength(int length)
	{
		this.length = length;
	}

	/**
	 * Sets the result count.
	 *
	 * @param resultCount the new result count to use.
	 */
	public void setResultCount(int resultCount)
	{
		this.resultCount = resultCount;
	}

	/**
	 * Checks whether or not this query matches another query.
	 *
	 * @param object the object with which to compare this query with.
	 * @return <code>true</code> if <code>object</code> matches this query, or <code>false</code> otherwise.
	 */
	public boolean equals(Object object)
	{
		// Only the search identity is compared: group, thumbnail size, free-text flag, collection
		// key, caption fields, sort fields and criteria. Start, length, profile, user collection,
		// the cache and ordering flags and the result count are ignored, so different pages of one
		// search are equal. ProxyPagingList matches its entries with this method.
		if (object == null)
			return false;

		if (object instanceof ThumbnailQuery)
		{
			ThumbnailQuery that = (ThumbnailQuery)object;

			return (
				(this.groupID == that.groupID) &&
				(this.thumbnailSize == that.thumbnailSize) &&
				(this.freeTextSearch == that.freeTextSearch) &&
				(CollectionKeyDistributor.keysAgree(this, that)) &&
				(captionFieldsEqual(that.captionFields)) &&
				(InsightUtilities.arraysEqual(this.sortFields, that.sortFields)) &&
				(InsightUtilities.arraysEqual(this.criteria, that.criteria)));
		}
		else
			return super.equals(object);
	}

	/**
	 * Built only from fields that equals also compares, so equal queries always share a hash. For
	 * example, group 2, size 3 and free text give (2*31+3)*31+1 = 2016.
	 */
	public int hashCode()
	{
		int result = groupID;
		result = 31 * result + thumbnailSize;
		result = 31 * result + (freeTextSearch ? 1 : 0);
		return result;
	}

	/**
	 * The same array, or two nulls, counts as equal; otherwise lengths and null positions must
	 * match. An element of this query with fieldID 0 matches any non-null element, and only this
	 * side's fieldID is checked.
	 */
	protected boolean captionFieldsEqual(FieldMapping[] captionFields)
	{
		if (this.captionFields == captionFields)
			return true;
		if ((this.captionFields == null) ||
			(captionFields == null) ||
			(this.captionFields.length != captionFields.length))
		{
			return false;
		}
		else
		{
			for (int i = 0; i < this.captionFields.length; i++)
			{
				if (((this.captionFields[i] == null) && (captionFields[i] != null)) ||
					((this.captionFields[i] != null) && (captionFields[i] == null)))
				{
					return false;
				}
				else if ((this.captionFields[i] != null) && (captionFields[i] != null) &&
						 (this.captionFields[i].fieldID != 0) &&
						 (!this.captionFields[i].equals(captionFields[i])))
				{
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * @see java.lang.Object#toString
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		// vcID is read from the field, so a null shows as null unless getVCID has already replaced
		// it with "NA".
		buffer.append("[InstID: " +institutionID+ "]" +
					  "-[CollID: " +collectionID+ "]" +
					  "-[VcID: " +vcID+ "]" +
					  "-[ProfileID: " +profileID+ "]");
		buffer.append("\nSearch group ID: " +groupID);

		if (freeTextSearch)	// then this was a free text search query
		{
			buffer.append("\nKeywords: ");

			if ((criteria == null) || (criteria.length <= 0))
				buffer.append("NO KEYWORDS SPECIFIED");
			else
			{
				for (int i = 0; (criteria != null) && (i < criteria.length); i++)
				{
					if (i > 0)
						buffer.append(", ");

					buffer.append("\"" +criteria[i]+ "\"");
				}
			}
		}
		else // this was a field search query
		{
			buffer.append("\nSearch criteria: ");

			if ((criteria == null) || (criteria.length <= 0))
				buffer.append("NO SEARCH CRITERIA SPECIFIED");
			else
			{
				for (int i = 0; (criteria != null) && (i < criteria.length); i++)
					buffer.append("\n" +criteria[i]);
			}
		}

		// A distribution's total takes precedence over the stored resultCount; the CSV output
		// follows the same rule.
		if ((queryResults != null) && (queryResults.getDistribution() != null))
			buffer.append("\nResult count: " +queryResults.getDistribution().totalCount);
		else
			buffer.append("\nResult count: " +resultCount);

		return buffer.toString();
	}

	/**
	 * Writes the query in CSV format to a <code>Writer</code> object.
	 *
	 * @param csvFileWriter the <code>Writer</code> object to write the data to.
	 * @throws IOException if the write operations fail.
	 */
	public void toCsvString(Writer csvFileWriter) throws IOException
	{
		// The write order is the column order: collection, institution, view collection, profile,
		// group, result count, then sixteen criteria columns, for 22 values per query.
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, collectionID);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, institutionID);
		// The raw field is written, so a null vcID is not turned into "NA" here.
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, vcID);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, profileID +"");
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, groupID +"");

		if ((queryResults != null) && (queryResults.getDistribution() != null))
			com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, queryResults.getDistribution().totalCount +"");
		else
			com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, resultCount +"");

		// Every column starts empty and is written even when unused, so all rows keep the same
		// width.
		String searchType = "";
		String mediaType = "";
		String fieldId1 = "";
		String fieldName1 = "";
		String relation1 = "";
		String value1 = "";
		String op2 = "";
		String fieldId2 = "";
		String fieldName2 = "";
		String relation2 = "";
		String value2 = "";
		String op3 = "";
		String fieldId3 = "";
		String fieldName3 = "";
		String relation3 = "";
		String value3 = "";

		if (this.freeTextSearch)	// then this was a free text search query
		{
			searchType = "Keyword";
			if ((criteria == null) || (criteria.length <= 0))
			{ /* do nothing */ }
			else
			{
				// Only indexes 0 to 2 have columns; later criteria are skipped even if the cap is
				// larger.
				for (int i = 0; (criteria != null) && (i < criteria.length) && (i < ThumbnailQueryLogger.MAX_CRITERIA_COUNT); i++)
				{
					// Any keyword switches the type, so "Keyword" remains only when there are no
					// keywords. Each criterion must be a String here, or the cast throws.
					searchType = "Field Relation Value";
					String crit = (String)criteria[i];

					if (i == 0)
					{
						// Free-text criteria use the fixed name KEYWORDS and write no field ID.
						fieldName1 = "KEYWORDS";
						value1 = crit;
					}
					else if (i == 1)
					{
						op2 = "AND";
						fieldName2 = "KEYWORDS";
						value2 = crit;
					}
					else if (i == 2)
					{
						op3 = "AND";
						fieldName3 = "KEYWORDS";
						value3 = crit;
					}
				}
			}
		}
		else // this was a field search query
		{
			if ((criteria == null) || (criteria.length <= 0))
				searchType = "Show All"; // NO SEARCH CRITERIA SPECIFIED
			else
			{
				for (int i = 0; (criteria != null) && (i < criteria.length) && (i < ThumbnailQueryLogger.MAX_CRITERIA_COUNT); i++)
				{
					// searchType ends up describing the last criterion handled. A media fetch
					// criterion fills only mediaType and leaves its slot's columns empty.
					if (criteria[i] instanceof MediaFetchFieldCriterion)
					{
						searchType = "Media Fetch";
						MediaFetchFieldCriterion crit = (MediaFetchFieldCriterion)criteria[i];

						mediaType = crit.getMediaTypeString();
					}
					else if (criteria[i] instanceof KeywordsFieldCriterion)
					{
						searchType = "Field Relation Value";
						KeywordsFieldCriterion crit = (KeywordsFieldCriterion)criteria[i];

						// use the fieldMapping for the field name if there is one
						if (i == 0)
						{
							// Keyword criteria write no field ID, and their relation stays empty
							// when it is NO_RELATIONSHIP.
							if (crit.fieldMapping != null)
								fieldName1 = crit.fieldMapping.fieldName;
							else
								fieldName1 = "KEYWORDS";

							if (crit.relationship != FieldCriterion.NO_RELATIONSHIP)
								relation1 = getRelationString(crit.relationship);

							if (crit.equivalence != null)
								value1 = (crit.equivalence.toString() != null ? crit.equivalence.toString() : "");
						}
						else if (i == 1)
						{
							// Any operator other than OR is logged as AND; the first criterion's
							// operator is never written.
							op2 = (crit.booleanOperator == FieldCriterion.OR ? "OR" : "AND");

							if (crit.fieldMapping != null)
								fieldName2 = crit.fieldMapping.fieldName;
							else
								fieldName2 = "KEYWORDS";

							if (crit.relationship != FieldCriterion.NO_RELATIONSHIP)
								relation2 = getRelationString(crit.relationship);

							if (crit.equivalence != null)
								value2 = (crit.equivalence.toString() != null ? crit.equivalence.toString() : "");
						}
						else if (i == 2)
						{
							op3 = (crit.booleanOperator == FieldCriterion.OR ? "OR" : "AND");

							if (crit.fieldMapping != null)
								fieldName3 = crit.fieldMapping.fieldName;
							else
								fieldName3 = "KEYWORDS";

							if (crit.relationship != FieldCriterion.NO_RELATIONSHIP)
								relation3 = getRelationString(crit.relationship);

							if (crit.equivalence != null)
								value3 = (crit.equivalence.toString() != null ? crit.equivalence.toString() : "");
						}
					}
					else if (criteria[i] instanceof FieldCriterion) // simple field search
					{
						searchType = "Field Relation Value";
						FieldCriterion crit = (FieldCriterion)criteria[i];

						if (i == 0)
						{
							if (crit.fieldMapping != null)
							{
								fieldId1 = crit.fieldMapping.fieldID +"";
								fieldName1 = crit.fieldMapping.fieldName;
							}

							// Plain field criteria always write a relation, including "No
							// Relation". Without a field mapping, the ID and name columns stay
							// empty.
							relation1 = getRelationString(crit.relationship);

							if (crit.equivalence != null)
								value1 = (crit.equivalence.toString() != null ? crit.equivalence.toString() : "");
						}
						else if (i == 1)
						{
							op2 = (crit.booleanOperator == FieldCriterion.OR ? "OR" : "AND");

							if (crit.fieldMapping != null)
							{
								fieldId2 = crit.fieldMapping.fieldID +"";
								fieldName2 = crit.fieldMapping.fieldName;
							}

							relation2 = getRelationString(crit.relationship);

							if (crit.equivalence != null)
								value2 = (crit.equivalence.toString() != null ? crit.equivalence.toString() : "");
						}
						else if (i == 2)
						{
							op3 = (crit.booleanOperator == FieldCriterion.OR ? "OR" : "AND");

							if (crit.fieldMapping != null)
							{
								fieldId3 = crit.fieldMapping.fieldID +"";
								fieldName3 = crit.fieldMapping.fieldName;
							}

							relation3 = getRelationString(crit.relationship);

							if (crit.equivalence != null)
								value3 = (crit.equivalence.toString() != null ? crit.equivalence.toString() : "");
						}
					}
					else if (criteria[i] instanceof String) // free text search
					{
						// Bare strings among field criteria are logged like keywords and joined
						// with AND.
						searchType = "Field Relation Value";
						String crit = (String)criteria[i];

						if (i == 0)
						{
							fieldName1 = "KEYWORDS";
							value1 = crit;
						}
						else if (i == 1)
						{
							op2 = "AND";
							fieldName2 = "KEYWORDS";
							value2 = crit;
						}
						else if (i == 2)
						{
							op3 = "AND";
							fieldName3 = "KEYWORDS";
							value3 = crit;
						}
					}
				}
			}
		}

		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, searchType);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, mediaType);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, fieldId1);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, fieldName1);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, relation1);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, value1);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, op2);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, fieldId2);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, fieldName2);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, relation2);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, value2);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, op3);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, fieldId3);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, fieldName3);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, relation3);
		com.talrabex.insight.core.util.CSVLogger.write(csvFileWriter, value3);
	}

	/**
	 * Retrieves the institution ID.
	 *
	 * @return the institution ID;  <code>null</code> if not set.
	 */
	public String getInstitutionID()
	{
		return this.institutionID;
	}

	/**
	 * Retrieves the collection ID.
	 *
	 * @return the colleciton ID;  <code>null</code> if not set.
	 */
	public String getCollectionID()
	{
		return this.collectionID;
	}

	/**
	 * Retrieves the view collection name.
	 *
	 * @return the view collection name, or "NA" if not set.
	 */
	public String getVCID()
	{
		// Replaces a null vcID with "NA" in the field itself, so later toString and CSV output
		// also see "NA".
		if (this.vcID == null)
			this.vcID = "NA";

		return this.vcID;
	}

	/**
	 * Converts this <code>ThumbnailQuery</code> into a collection key string.
	 *
	 * @return the corresponding (i.e., without the query details) collection key representing this query.
	 */
	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}

	/**
	 * Unknown relation codes give an empty column.
	 */
	private String getRelationString(int relation)
	{
		switch(relation)
		{
			case FieldCriterion.NO_RELATIONSHIP:
				return "No Relation";
			case FieldCriterion.EQUALTO:
				return "Equals";
			case FieldCriterion.CONTAINS:
				return "Contains";
			case FieldCriterion.BEGINS_WITH:
				return "Begins With";
			case FieldCriterion.ENDS_WITH:
				return "Ends With";
			case FieldCriterion.GREATER_THAN:
				return "Greater Than";
			case FieldCriterion.LESS_THAN:
				return "Less Than";
			case FieldCriterion.GREATER_THAN_EQUALTO:
				return "Greater Than Or Equal";
			case FieldCriterion.LESS_THAN_EQUALTO:
				return "Less Than Or Equal";
			case FieldCriterion.DOES_NOT_CONTAIN:
				return "Does Not Contain";
			case FieldCriterion.NOT_EQUAL_TO:
				return "Does Not Equal";
			case FieldCriterion.EMPTY_FIELD:
				return "Empty Field";
			case FieldCriterion.NONEMPTY_FIELD:
				return "Non-Empty Field";
			default:
				return "";
		}
	}

	public static void debugOut(String msg) {
		debugOut(msg, Debug.HIGH);
	}

	public static void debugOut(String msg, int debugLevel) {
		Debug.debugOut("ThumbnailQuery: " +msg, debugLevel);
	}

	/**
	 * True if any element is a KeywordsFieldCriterion; a null or empty array gives false.
	 */
	public static boolean isKeywordsFieldSearch(Object[] criteria)
	{
		for ( int i = 0; ( (criteria != null) && (i < criteria.length) ); i++ )
		{
			if ( criteria[i] instanceof KeywordsFieldCriterion )
			{
				return true;
			}
		}

		return false;
	}
}
