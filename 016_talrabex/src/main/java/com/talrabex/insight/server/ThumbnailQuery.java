/*
 * Describes one thumbnail search: the collection it targets (institution, collection and VC ids),
 * its search group, caption and sort fields, criteria and paging window, plus a transient link to
 * cached results. equals and hashCode decide when two queries count as the same search. toString
 * and toCsvString render the same state, one for debugging and one as a fixed set of CSV log
 * columns. Both prefer the cached distribution's totalCount over the stored resultCount. The
 * CollectionKey methods expose the ids, and getVCID stores "NA" in place of a null VC id.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CSVLogger;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

public class ThumbnailQuery implements CollectionKey, Serializable
{
	static final long serialVersionUID = -8452408123576256825L;

	public String institutionID;
	public String collectionID;
	public String vcID;
	public String collectionName = "Collection Name";
	public int groupID;

	public FieldMapping[] captionFields;
	public FieldMapping[] sortFields;
	/**
	 * The default is a zero-length array, so code that loops over criteria sees no entries rather
	 * than null until a constructor replaces it.
	 */
	public Object[] criteria = new FieldCriterion[0];

	public boolean freeTextSearch = false;
	public boolean absoluteOrdering = false;
	public int thumbnailSize;

	public int profileID;
	public int userCollection;
	public boolean excludeSps = false;
	/**
	 * When true, callers can read refuseResultCache() to skip any cached ThumbnailResultCache for
	 * this query.
	 */
	public boolean refuseResultCache = false;	// by default, allow result cache if can

	/**
	 * start and length are the paging window, defaulting to the first 50 results; they are set
	 * only through the setters, never by a constructor.
	 */
	public int start = 0;
	public int length = 50;
	public int resultCount = 0;

	/**
	 * Transient, so a deserialized query has no cache; toString and toCsvString then fall back to
	 * resultCount for the count.
	 */
	protected transient ThumbnailResultCache queryResults;


	public static void debugOut(String message)
	{
		debugOut(message, 3);
	}

	public static void debugOut(String message, int verbosity)
	{
		Debug.debugOut("ThumbnailQuery: " + message, verbosity);
	}

	/**
	 * Returns true as soon as any element is a KeywordsFieldCriterion; a null or empty array
	 * returns false.
	 */
	public static boolean isKeywordsFieldSearch(Object[] criteria)
	{
		for (int i = 0; ((criteria != null) && (i < criteria.length)); i++)
		{
			if (criteria[i] instanceof KeywordsFieldCriterion)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * use this first constructor if the collection does not sort in absolute ordering
	 */
	public ThumbnailQuery(CollectionKey collKey, String collectionName, int groupID, FieldMapping[] captionFields, FieldMapping[] sortFields, Object[] criteria,
			boolean freeText, int thumbnailSize, int profileID, int userCollection, boolean refuseResultCache)
	{
		this(collKey, collectionName, groupID, captionFields, sortFields, criteria, freeText, thumbnailSize, profileID, userCollection, refuseResultCache, false);
	}

	/**
	 * use this second constructor if the collection can sort in absolute ordering
	 */
	public ThumbnailQuery(CollectionKey collKey, String collectionName, int groupID, FieldMapping[] captionFields, FieldMapping[] sortFields, Object[] criteria,
			boolean freeText, int thumbnailSize, int profileID, int userCollection, boolean refuseResultCache, boolean absoluteOrdering)
	{
        // The three ids are copied once from collKey, so later changes to collKey do not reach
        // this query.
        this.institutionID = collKey.getInstitutionID();
        this.collectionID = collKey.getCollectionID();
        this.vcID = collKey.getVCID();

		this.collectionName = collectionName;
		this.groupID = groupID;

		this.captionFields = captionFields;
		this.sortFields = sortFields;
		this.criteria = criteria;
		this.freeTextSearch = freeText;
		this.thumbnailSize = thumbnailSize;

		this.profileID = profileID;
		this.userCollection = userCollection;
		this.refuseResultCache = refuseResultCache;

		this.absoluteOrdering = absoluteOrdering;
	}

	/**
	 * Leaves captionFields and sortFields null, keeps collectionName at its default and criteria
	 * at the empty default. Because captionFieldsEqual treats a null array as a mismatch, equals
	 * returns false for any query built here.
	 */
	public ThumbnailQuery(CollectionKey collKey, int groupID, int thumbnailSize, int profileID, int userCollection, boolean refuseResultCache)
    {
        this.institutionID = collKey.getInstitutionID();
        this.collectionID = collKey.getCollectionID();
        this.vcID = collKey.getVCID();

		this.groupID = groupID;

		this.thumbnailSize = thumbnailSize;

		this.profileID = profileID;
		this.userCollection = userCollection;
		this.refuseResultCache = refuseResultCache;

		this.absoluteOrdering = false;
	}

	public String getCollectionName() { return collectionName; }
	public int getGroupID() { return groupID; }
	public FieldMapping[] getCaptionFields() { return captionFields; }
	public FieldMapping[] getSortFields() { return sortFields; }
	public Object[] getCriteria() { return criteria; }
	public boolean isFreeTextSearch() { return freeTextSearch; }
	public int getThumbnailSize() { return thumbnailSize; }
	public int getStart() { return start; }
	public int getLength() { return length; }
	public int getResultCount() { return resultCount; }

	public ThumbnailResultCache getThumbnailResultCache()
	{
		return queryResults;
	}


	/**
	 * Ignores the excludeSps field and returns false, so the checkSps overloads below return the
	 * stored ids.
	 */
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
		return getProfileID(true);
	}

	/**
	 * Returns -1 only when checkSps is true and excludeSps() reports true; otherwise returns the
	 * stored profileID.
	 */
	public int getProfileID(boolean checkSps)
	{
		if (checkSps && excludeSps())
		{
			return -1;
		}
		return profileID;
	}


	public int getUserCollection()
	{
		return getUserCollection(true);
	}

	/**
	 * Same rule as getProfileID(boolean): -1 only when the check is requested and excludeSps() is
	 * true.
	 */
	public int getUserCollection(boolean checkSps)
	{
		if (checkSps && excludeSps())
		{
			return -1;
		}
		return userCollection;
	}


	public void setThumbnailResultCache(ThumbnailResultCache queryResults) { this.queryResults = queryResults; }
	public void setStart(int start) { this.start = start; }
	public void setLength(int length) { this.length = length; }
	public void setResultCount(int resultCount) { this.resultCount = resultCount; }


	/**
	 * Paging, result count, profile, user collection and the cache are left out, so queries that
	 * differ only in these compare equal. hashCode uses only fields that equals compares directly.
	 */
	public int hashCode()
	{
		// Standard 31-multiplier mix, e.g. groupID 2, thumbnailSize 96, free text on gives
		// ((2*31)+96)*31+1 = 4899.
		int result = groupID;
		result = 31 * result + thumbnailSize;
		result = 31 * result + (freeTextSearch ? 1 : 0);
		return result;
	}

	public boolean equals(Object obj)
	{
		// Comparison runs cheapest first: the three ints, then the collection keys, then the
		// arrays.
		if (obj == null)
		{
			return false;
		}
		if (obj instanceof ThumbnailQuery)
		{
			ThumbnailQuery query = (ThumbnailQuery)obj;
			return (
				(groupID == query.groupID)
				&& (thumbnailSize == query.thumbnailSize)
				&& (freeTextSearch == query.freeTextSearch)
				&& CollectionKeyDistributor.keysAgree(this, query)
				&& captionFieldsEqual(query.captionFields)
				&& InsightUtilities.arraysEqual(sortFields, query.sortFields)
				&& InsightUtilities.arraysEqual(criteria, query.criteria)
			);
		}
		else
		{
			// The class declares no superclass, so this is Object identity, and it returns false
			// for any object that is not this query.
			return super.equals(obj);
		}
	}

	/**
	 * A null array on either side, or arrays of different lengths, give false. A position where
	 * both entries are null counts as a match.
	 */
	protected boolean captionFieldsEqual(FieldMapping[] obj)
	{
		if ((captionFields == null) || (obj == null) || (captionFields.length != obj.length))
		{
			return false;
		}
		else
		{
			for (int i = 0; i < captionFields.length; i++)
			{
				if (((captionFields[i] == null) && (obj[i] != null))
					|| ((captionFields[i] != null) && (obj[i] == null)))
				{
					return false;
				}
				else if ((captionFields[i] != null) && (obj[i] != null))
				{
					// fields with an id of 0 are not compared
					if (captionFields[i].fieldID != 0)
					{
						if (!captionFields[i].equals(obj[i]))
						{
							return false;
						}
					}
				}
			}
		}
		return true;
	}


	public String toString()
	{
		// Output is the collection ids and profile on one line, then the group, then the criteria,
		// then the count, each on its own line.
		StringBuffer buf = new StringBuffer();

		buf.append("[InstID: " + institutionID + "]"
				+ "-[CollID: " + collectionID + "]"
				+ "-[VcID: " + vcID + "]"
				+ "-[ProfileID: " + profileID + "]");
		buf.append("\nSearch group ID: " + groupID);
		// Keywords print quoted and comma-separated, e.g. criteria {"cat","dog"} gives Keywords:
		// "cat", "dog".
		if (freeTextSearch)
		{
			buf.append("\nKeywords: ");
			if ((criteria != null) && (criteria.length > 0))
			{
				for (int i = 0; ((criteria != null) && (i < criteria.length)); i++)
				{
					if (i > 0)
					{
						buf.append(", ");
					}
					// Relies on each keyword's own string form; a non-String criterion prints
					// through its toString.
					buf.append("\"" + criteria[i] + "\"");
				}
			}
			else
			{
				buf.append("NO KEYWORDS SPECIFIED");
			}
		}
		else
		{
			buf.append("\nSearch criteria: ");
			if ((criteria != null) && (criteria.length > 0))
			{
				for (int i = 0; ((criteria != null) && (i < criteria.length)); i++)
				{
					buf.append("\n" + criteria[i]);
				}
			}
			else
			{
				buf.append("NO SEARCH CRITERIA SPECIFIED");
			}
		}
		if ((queryResults != null) && (queryResults.getDistribution() != null))
		{
			buf.append("\nResult count: " + queryResults.getDistribution().totalCount);
		}
		else
		{
			buf.append("\nResult count: " + resultCount);
		}
		return buf.toString();
	}


	/**
	 * Always writes 22 columns: collection, institution and VC ids, profile, group, count, query
	 * type, media type, then three field/relation/value groups joined by two and/or columns.
	 * Unused columns stay empty, so every row has the same shape.
	 */
	public void toCsvString(Writer writer) throws IOException
	{
		String query_type = "";
		String media_type = "";
		String field_id1 = "";
		String field_name1 = "";
		String relationship1 = "";
		String value1 = "";
		String and_or1 = "";
		String field_id2 = "";
		String field_name2 = "";
		String relationship2 = "";
		String value2 = "";
		String and_or2 = "";
		String field_id3 = "";
		String field_name3 = "";
		String relationship3 = "";
		String value3 = "";

		// The collection id is written before the institution id, unlike toString's order.
		CSVLogger.write(writer, this.collectionID);
		CSVLogger.write(writer, this.institutionID);
		CSVLogger.write(writer, this.vcID);

		CSVLogger.write(writer, this.profileID + "");
		CSVLogger.write(writer, this.groupID + "");

		if ((this.queryResults != null) && (this.queryResults.getDistribution() != null))
		{
			CSVLogger.write(writer, this.queryResults.getDistribution().totalCount + "");
		}
		else
		{
			CSVLogger.write(writer, this.resultCount + "");
		}

		// In free-text mode every criterion inside the limit must be a String, or the cast throws
		// ClassCastException. "Keyword" survives only if no criterion passes the limit check,
		// because each one that passes resets the type.
		if (this.freeTextSearch)
		{
			query_type = "Keyword";

			if ((this.criteria != null) && (this.criteria.length > 0))
			{
				for (int i = 0; ((this.criteria != null) && (i < this.criteria.length)); i++)
				{
					// only log up to the maximum number of criteria
					if (i < ThumbnailQueryLogger.MAX_CRITERIA_COUNT)
					{
						query_type = "Field Relation Value";
						String thisCrit = (String)this.criteria[i];

						// Only slots 0 to 2 have columns; if MAX_CRITERIA_COUNT is above 3, later
						// criteria pass the check but are written nowhere.
						if (i == 0)
						{
							field_name1 = "KEYWORDS";
							value1 = thisCrit;
						}
						else if (i == 1)
						{
							// Free-text keywords are always joined with AND.
							and_or1 = "AND";
							field_name2 = "KEYWORDS";
							value2 = thisCrit;
						}
						else if (i == 2)
						{
							and_or2 = "AND";
							field_name3 = "KEYWORDS";
							value3 = thisCrit;
						}
					}
				}
			}
		}
		else
		{
			if ((this.criteria != null) && (this.criteria.length > 0))
			{
				for (int i = 0; ((this.criteria != null) && (i < this.criteria.length)); i++)
				{
					// only log up to the maximum number of criteria
					if (i < ThumbnailQueryLogger.MAX_CRITERIA_COUNT)
					{
						// Later criteria overwrite query_type, so the last kind seen wins. For
						// [MediaFetch, FieldCriterion], the media type is kept, slot 1 stays
						// empty, the field fills slot 2 (i == 1), and the type ends as "Field
						// Relation Value".
						if (this.criteria[i] instanceof MediaFetchFieldCriterion)
						{
							query_type = "Media Fetch";

							MediaFetchFieldCriterion thisCrit = (MediaFetchFieldCriterion)this.criteria[i];
							media_type = thisCrit.getMediaTypeString();
						}
						else if (this.criteria[i] instanceof KeywordsFieldCriterion)
						{
							query_type = "Field Relation Value";

							KeywordsFieldCriterion thisCrit = (KeywordsFieldCriterion)this.criteria[i];

							if (i == 0)
							{
								if (thisCrit.fieldMapping != null)
								{
									field_name1 = thisCrit.fieldMapping.fieldName;
								}
								else
								{
									field_name1 = "KEYWORDS";
								}

								// A relationship of 0 leaves the column empty here, while the
								// FieldCriterion branch writes "No Relation" for the same code.
								if (thisCrit.relationship != 0)
								{
									relationship1 = getRelationString(thisCrit.relationship);
								}

								if (thisCrit.equivalence != null)
								{
									value1 = (thisCrit.equivalence.toString() != null) ? thisCrit.equivalence.toString() : "";
								}
							}
							else if (i == 1)
							{
								// Operator 0 maps to OR and any other value to AND; the operator
								// of the first criterion is never logged.
								and_or1 = (thisCrit.booleanOperator == 0) ? "OR" : "AND";
								if (thisCrit.fieldMapping != null)
								{
									field_name2 = thisCrit.fieldMapping.fieldName;
								}
								else
								{
									field_name2 = "KEYWORDS";
								}

								if (thisCrit.relationship != 0)
								{
									relationship2 = getRelationString(thisCrit.relationship);
								}

								if (thisCrit.equivalence != null)
								{
									value2 = (thisCrit.equivalence.toString() != null) ? thisCrit.equivalence.toString() : "";
								}
							}
							else if (i == 2)
							{
								and_or2 = (thisCrit.booleanOperator == 0) ? "OR" : "AND";
								if (thisCrit.fieldMapping != null)
								{
									field_name3 = thisCrit.fieldMapping.fieldName;
								}
								else
								{
									field_name3 = "KEYWORDS";
								}

								if (thisCrit.relationship != 0)
								{
									relationship3 = getRelationString(thisCrit.relationship);
								}

								if (thisCrit.equivalence != null)
								{
									value3 = (thisCrit.equivalence.toString() != null) ? thisCrit.equivalence.toString() : "";
								}
							}
						}
						else if (this.criteria[i] instanceof FieldCriterion)
						{
							query_type = "Field Relation Value";

							FieldCriterion thisCrit = (FieldCriterion)this.criteria[i];

							if (i == 0)
							{
								if (thisCrit.fieldMapping != null)
								{
									field_id1 = thisCrit.fieldMapping.fieldID + "";
									field_name1 = thisCrit.fieldMapping.fieldName;
								}
								// Written even for codes outside 0 to 12, where getRelationString
								// yields an empty string.
								relationship1 = getRelationString(thisCrit.relationship);
								if (thisCrit.equivalence != null)
								{
									value1 = (thisCrit.equivalence.toString() != null) ? thisCrit.equivalence.toString() : "";
								}
							}
							else if (i == 1)
							{
								and_or1 = (thisCrit.booleanOperator == 0) ? "OR" : "AND";

								if (thisCrit.fieldMapping != null)
								{
									field_id2 = thisCrit.fieldMapping.fieldID + "";
									field_name2 = thisCrit.fieldMapping.fieldName;
								}
								relationship2 = getRelationString(thisCrit.relationship);
								if (thisCrit.equivalence != null)
								{
									value2 = (thisCrit.equivalence.toString() != null) ? thisCrit.equivalence.toString() : "";
								}
							}
							else if (i == 2)
							{
								and_or2 = (thisCrit.booleanOperator == 0) ? "OR" : "AND";

								if (thisCrit.fieldMapping != null)
								{
									field_id3 = thisCrit.fieldMapping.fieldID + "";
									field_name3 = thisCrit.fieldMapping.fieldName;
								}
								relationship3 = getRelationString(thisCrit.relationship);
								if (thisCrit.equivalence != null)
								{
									value3 = (thisCrit.equivalence.toString() != null) ? thisCrit.equivalence.toString() : "";
								}
							}
						}
						else if (this.criteria[i] instanceof String)
						{
							query_type = "Field Relation Value";
							String thisCrit = (String)this.criteria[i];

							if (i == 0)
							{
								field_name1 = "KEYWORDS";
								value1 = thisCrit;
							}
							else if (i == 1)
							{
								and_or1 = "AND";
								field_name2 = "KEYWORDS";
								value2 = thisCrit;
							}
							else if (i == 2)
							{
								and_or2 = "AND";
								field_name3 = "KEYWORDS";
								value3 = thisCrit;
							}
						}
					}
				}
			}
			else
			{
				// No criteria at all is logged as a show-all query with every field column empty.
				query_type = "Show All";
			}
		}

		CSVLogger.write(writer, query_type);

		CSVLogger.write(writer, media_type);

		CSVLogger.write(writer, field_id1);
		CSVLogger.write(writer, field_name1);
		CSVLogger.write(writer, relationship1);
		CSVLogger.write(writer, value1);

		CSVLogger.write(writer, and_or1);

		CSVLogger.write(writer, field_id2);
		CSVLogger.write(writer, field_name2);
		CSVLogger.write(writer, relationship2);
		CSVLogger.write(writer, value2);

		CSVLogger.write(writer, and_or2);

		CSVLogger.write(writer, field_id3);
		CSVLogger.write(writer, field_name3);
		CSVLogger.write(writer, relationship3);
		CSVLogger.write(writer, value3);
	}


	// Implement the CollectionKey interface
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
        // Replaces a null id with "NA" and stores it, so the field changes on first read. toString
        // reads the field directly and shows null until this has run.
        if (vcID == null)
        {
            vcID = "NA";
        }

        return vcID;
    }

	// Wrapper interface funcs

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}


	// Private methods


	private String getRelationString(int i)
	{
		// Maps relationship codes to log labels, e.g. 5 gives "Greater Than"; any code outside 0
		// to 12 gives an empty string.
		String ret;
		switch (i)
		{
			case 0: ret = "No Relation"; break;
			case 1: ret = "Equals"; break;
			case 2: ret = "Contains"; break;
			case 3: ret = "Begins With"; break;
			case 4: ret = "Ends With"; break;
			case 5: ret = "Greater Than"; break;
			case 6: ret = "Less Than"; break;
			case 7: ret = "Greater Than Or Equal"; break;
			case 8: ret = "Less Than Or Equal"; break;
			case 9: ret = "Does Not Contain"; break;
			case 10: ret = "Does Not Equal"; break;
			case 11: ret = "Empty Field"; break;
			case 12: ret = "Non-Empty Field"; break;
			default: ret = ""; break;
		}
		return ret;
	}
}
