package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.TrinityFieldProfile;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MedeConnector
	extends TrinityConnector
{
	//////////////////
	// Media methods
	//////////////////

	/**
	 *	Gets the image file records tied to an entity's type ID and entity ID via the entity media map table.
	 *	@param entity An <code>EntityKey</code> specifying which entity to search for. Valid entityID and entityTypeID required.
	 *  @param profileID The profile associated with the returned results.  SPS data is only joined if profileID >= 0 or userCollection >= 0.
	 *  @param userCollection The user collection associated with the returned results.
	 *  @param thumbnailSize The resolution size for the image file.
	 *	@return The List of results.
	 */
	public List getMappedMediaFiles(EntityKey entity, int profileID, int userCollection, int thumbnailSize)
	{
		// An empty list is returned for a null entity or when the query fails.
		List mappedMediaFiles = new Vector(0);

		if (entity != null)
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				SqlQueryGenerator query = getQueryGenerator();

				query.addTable("IRENTITYMEDIAMAP", null, new String [] { "MediaID" });
				query.addTable("IRIMAGEFILES", null, new String [] { "ImageID", "ResolutionSize", "Width", "Height", "Filename", "Format", "MediaType" });
				query.addJoin("IRENTITYMEDIAMAP", "MediaID", "IRIMAGEFILES", "ImageID", 0);

				query.appendToWhere("IRIMAGEFILES.ResolutionSize = " + thumbnailSize + " AND " +
				                    "IRENTITYMEDIAMAP.EntityTypeID = " + entity.getEntityTypeID() + " AND " +
				                    "IRENTITYMEDIAMAP.EntityID IN (" + entity.getEntityID() + ")");

				// The SPS tables are joined once either ID is non-negative. Both IDs then go into
				// the WHERE clause as given.
				boolean includeSps = profileID >= 0 || userCollection >= 0;

				if (includeSps)
				{
					query.addTable("IRSPS", null, "URL");
					query.addTable("IRLPS", null, "LPS");
					query.addJoin("IRIMAGEFILES", "IRLPS", "LPSid", 0);
					query.addJoin("IRIMAGEFILES", "IRSPS", new String [] { "ResolutionSize", "Format", "MediaType" }, 0);
					query.addJoin("IRSPS", "IRPROFILE", new String [] { "SPSNum" }, 0);
					query.appendToWhere("IRPROFILE.ProfileId = " + profileID + " AND " +
					                    "IRPROFILE.CollectionId = " + userCollection);
				}

				connector.setQuery(query.getQuery());

				debugOut("Get mapped media files query:\n" + connector.getQuery());

				connector.runQuerySafe();

				while (connector.more())
				{
					mappedMediaFiles.add(getImageFile(connector));
					connector.next();
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in getMappedMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
			}
			catch (Error err)
			{
				debugOut("Error in getMappedMediaFiles():\n" + InsightUtilities.getStackTrace(err));
			}

			// Both catches fall through to here, so the connector is closed after an Exception or
			// an Error.
			connector.close();
		}

		return mappedMediaFiles;
	}

	///////////////////////////
	// Search methods
	///////////////////////////

	public void populateEntityEquivalenceClassData(Integer uniqueCollectionID, List classes)
	{
		Iterator it = classes.iterator();
		while (it.hasNext())
		{
			EquivalenceClass class_i = (EquivalenceClass)it.next();
			// Entities are loaded only for classes that lack them, in one getEntities call per
			// class.
			if (!class_i.hasAllEntities())
			{
				Map neededEntityMap = class_i.getWrapperElements();
				class_i.addEntityElements(getEntities(uniqueCollectionID, new ArrayList(neededEntityMap.values()), false, true));
				neededEntityMap.clear();
			}
		}
	}

	public List doEntityEquivalenceSearch(Integer uniqueCollectionID, EntityEquivalenceQuery query)
	{
		DatabaseConnector connector = null;
		Map classMap = new HashMap();

		try
		{
			connector = getDatabaseConnector();

			EquivalenceRule rule = query.getRule();
			int typeID = rule.getEntityType().getTypeID();
			connector.setQuery(getEquivalenceClassQuery(uniqueCollectionID, rule));
			connector.runQuery();
			while (connector.more())
			{
				// Identifiers are lowercased so that values differing only in case fall into the
				// same class.
				String classIdentifier = connector.getField("FieldValue").toLowerCase();
				EquivalenceEntityKeyWrapper key = new EquivalenceEntityKeyWrapper(typeID, connector.getLongField("EntityID"), classIdentifier);
				EquivalenceClass equivClass = (EquivalenceClass)classMap.get(classIdentifier);
				if (equivClass == null)
				{
					equivClass = new EquivalenceClass(rule);
					classMap.put(classIdentifier, equivClass);
				}
				equivClass.addWrapperElement(key);

				connector.next();
			}

			// Class order follows the HashMap, not the ORDER BY of the query.
			return new ArrayList(classMap.values());
		}
		catch (Exception exc)
		{
			debugOut("Exception in doEntityEquivalenceSearch: " + InsightUtilities.getStackTrace(exc));
			// null on failure, as opposed to an empty list when no classes were found.
			return null;
		}
		finally
		{
			if (connector != null)
			{
				connector.close();
			}
		}
	}

	protected String getEquivalenceClassQuery(Integer uniqueCollectionID, EquivalenceRule rule)
	{
		String query = "";
		EntityType type = rule.getEntityType();
		EquivalenceCriterion crit = (EquivalenceCriterion)rule.getCriteria().get(0); // only the first criterion is used

		// Any other criterion type leaves the query as an empty string.
		if (crit instanceof FieldEquivalenceCriterion)
		{
			EntityField field = ((FieldEquivalenceCriterion)crit).getCriterionField();
			// field type 2 is numeric
			String valueFieldName = (field.getField().getFieldType() == 2) ?
			                            "ValueNumber" : "ValueText";
			// LOWER is applied only to text values, never to the ValueNumber column.
			boolean useLower = useLowerCaseCommand && field.getField().getFieldType() != 2;

			query = "SELECT VTE1.ValueID, VTE1.EntityID, "
			      + "V1." + valueFieldName + " AS FieldValue"
			      + " FROM DTVALUETOENTITYMAP VTE1 INNER JOIN DTVALUES"
			      + " V1 ON VTE1.ValueID = V1.ValueID"
			      + " WHERE V1.FieldID = " + field.getFieldID()
			      + " AND V1.UniqueCollectionID = " + uniqueCollectionID
			      + " AND VTE1.EntityTypeID = " + type.getEntityTypeID()
			      + " AND " + rule.getCountThreshold() + " <= (SELECT COUNT(*) FROM DTVALUETOENTITYMAP VTE2, "
			      + "DTVALUES V2 WHERE "
			      + ((useLower) ? (" LOWER(V2." + valueFieldName + ") = LOWER(V1." + valueFieldName + ")") : (" V2." + valueFieldName + " = V1." + valueFieldName))
			      + createFieldEquivalenceValueClause((FieldEquivalenceCriterion)crit, valueFieldName, useLower) + " AND VTE2.ValueID"
			      + " = V2.ValueID AND V2.FieldID = " + field.getFieldID()
			      + " AND VTE2.EntityTypeID = " + type.getEntityTypeID()
			      + " AND V2.UniqueCollectionID = " + uniqueCollectionID
			      + ")"
			      + " ORDER BY FieldValue";
		}
		return query;
	}

	public String createFieldEquivalenceValueClause(FieldEquivalenceCriterion crit, String valueFieldName, boolean useLower)
	{
		String searchValue = crit.getSearchText();
		int fieldType = crit.getCriterionField().getField().getFieldType();

		// With no search text the criterion adds no value restriction, and every value of the
		// field counts.
		if (searchValue == null)
		{
			return "";
		}

		// Without LOWER on the search value, it is lowercased here so that both sides of the LIKE
		// compare in lower case.
		if (useLower) // Escape any special characters.
		{
			if (useLowerCaseCommandOnSearchValue)
			{   // use LOWER command on search value
				searchValue = escapeSpecialCharacters(searchValue);
			}
			else
			{   // don't use LOWER command on search value
				searchValue = escapeSpecialCharacters(searchValue).toLowerCase();
			}
		}

		StringBuffer buffer = new StringBuffer(" AND ");

		if (useLower)
		{
			buffer.append("LOWER(V1." + valueFieldName + ")");
		}
		else
		{
			buffer.append("V1." + valueFieldName);
		}

		// When useDistinctKeyword is set, numeric fields skip this check and take the LIKE branch
		// below.
		if (fieldType == 2 && !useDistinctKeyword)
		{
			String numericValue = searchValue.trim();
			// The value goes into the SQL unquoted, so it is parsed first. "12.5" and " 42 "
			// (after trim) pass, while "12a" throws NumberFormatException and no clause is
			// returned.
			new BigDecimal(numericValue); // numeric fields only accept a number literal
			buffer.append(" = " + numericValue);
		}
		else
		{
			if ((useLower) && (useLowerCaseCommandOnSearchValue))
			{   // use LOWER command on search value
				buffer.append(" LIKE LOWER(" + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false) + ")");
			}
			else
			{   // don't use LOWER command on search value
				buffer.append(" LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false));
			}
		}
		return buffer.toString();
	}

	protected String getUniqueListQuery(Integer uniqueCollectionID, int entityTypeID, int fieldID, String valueField, int fieldType, int relationship, String comparator)
	{
		SqlQueryGenerator query = getQueryGenerator();
		if (useDistinctKeyword)
		{
			query.setDistinctKeyword("DISTINCT");
		}

		query.addTable("DTVALUES", null, valueField);
		query.addJoin("DTVALUES", "DTVALUETOENTITYMAP", "ValueID", 0);
		query.appendToWhere("DTVALUETOENTITYMAP.EntityTypeID = " + entityTypeID
		                + " AND DTVALUES.UniqueCollectionID = " + uniqueCollectionID
		                + " AND DTVALUES.FieldID = " + fieldID
		                + " AND DTVALUES.Enabled = 1");

		// Adds the relationship operator and comparator value of the filter string.
		if (relationship != 0 && comparator != null)
		{
			String convertedFieldName = "DTVALUES." + valueField;
			if (useLowerCaseCommand && fieldType != 2)
			{
				convertedFieldName = "LOWER(" + convertedFieldName + ")";
			}
			boolean useLowerOnSearchValue = false;
			String searchValue = escapeSpecialCharacters(comparator);  // Escape special characters
			if (searchValue == null)
			{
				searchValue = "";
			}
			if (useLowerCaseCommand)
			{
				if (useLowerCaseCommandOnSearchValue && fieldType != 2)
				{   // use LOWER command on search value
					useLowerOnSearchValue = true;
				}
				else
				{   // don't use LOWER command on search value
					searchValue = searchValue.toLowerCase();
				}
			}
			// For numeric fields an empty comparator adds no filter. Text fields always get the
			// relationship clause, even with an empty value.
			if (fieldType != 2 || (searchValue != null && !searchValue.equals("")))
			{
				query.appendToWhere(createEquivalenceRelationshipClause(convertedFieldName, fieldType, relationship, searchValue, useLowerOnSearchValue));
			}
		}
		// ORDER BY is added only together with DISTINCT.
		if (useDistinctKeyword)
		{
			query.addOrderBy("DTVALUES", valueField);
		}
		return query.getQuery();
	}

	protected int getUniqueListCount(Integer uniqueCollectionID, int entityTypeID, int fieldID, String valueField, int fieldType, int relationship, String comparator)
	{
		DatabaseConnector connector = getDatabaseConnector();
		int count = 0;
		try
		{
			connector.setQuery(SqlQueryGenerator.getCountQuery(getUniqueListQuery(uniqueCollectionID, entityTypeID, fieldID, valueField, fieldType, relationship, comparator), "ResultCount", true, useDistinctInCount));
			debugOut("Unique list count query:\n" + connector.getQuery());
			connector.runQuery();
			if (connector.more())
			{
				count = connector.getIntegerField("ResultCount");
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getUniqueListCount():\n" + InsightUtilities.getStackTrace(exc));
		}
		// On failure the count stays 0, so the caller's threshold check passes and the listing
		// query still runs.
		connector.close();
		return count;
	}

	/**
	 * Searches for the distinct values of a field for an entity type.
	 *  @param field A <code>Field</code> specifiying which field to look at.
	 *  @param relationship An <code>int</code> representing which relationship operator to use if the list is filtered (ie: Equal, Less Than, etc.).
	 *  @param comparator A <code>String</code> containing the search keyword to filter with if one is given.
	 *  @param threshold The maximum number of values allowed, or -1 for no limit.
	 *  @return The values found, or null if the threshold was exceeded.
	 */
	public CriterionValue [] getUniqueList(Integer uniqueCollectionID, int entityTypeID, Field field, int relationship, String comparator, int threshold)
	{
		debugOut("in getUniqueList().");
		Vector recordsList = new Vector();
		boolean thresholdViolated = false;
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			int fieldID = field.fieldID;
			int fieldType = field.fieldType;
			String valueField = getFieldValueName(field.typeCode);

			// The SQL count runs only when a limit is set and useSqlCountForThreshold is on,
			// because && stops early. If the count exceeds the limit, the listing query is skipped
			// and the method returns null.
			thresholdViolated = threshold > -1 && useSqlCountForThreshold && getUniqueListCount(uniqueCollectionID, entityTypeID, fieldID, valueField, fieldType, relationship, comparator) > threshold;

			if (!thresholdViolated)
			{
				connector.setQuery(getUniqueListQuery(uniqueCollectionID, entityTypeID, fieldID, valueField, fieldType, relationship, comparator));
				debugOut("Get unique list query:\n" + connector.getQuery());
				connector.runQuery();

				if (connector.more())
				{
					String value = null;
					CriterionValue theValue = null;

					// Rows can repeat a value when DISTINCT is not used, so duplicates are dropped
					// here. Hashtable throws on a null key, and the catch below then ends the loop
					// keeping the values gathered so far.
					Hashtable dupeValueChecker = new Hashtable();

					while (connector.more())
					{
						value = connector.getFieldByName(valueField);

						if (!dupeValueChecker.containsKey(value))
						{
							dupeValueChecker.put(value, value); // the value *must* be the key so that containsKey() will work correctly.

							theValue = new StringCriterionValue(value);

							// Empty values are left out of the result but stay in the duplicate
							// checker.
							if (theValue != null && !theValue.isEmpty())
							{
								recordsList.add(theValue);
							}
						}

						connector.next();
					}  // <-- while(connector.more)

					debugOut(recordsList.size() + " elements found.");
				}
			}  // <-- if !thresholdViolated
		}
		catch (Exception exc)
		{
			debugOut("Exception in getUniqueList():\n" + InsightUtilities.getStackTrace(exc));
		}

		connector.close();

		// This second check covers the case where no SQL count was run. It counts values after
		// duplicates are removed: with threshold 10, eleven distinct values give null, while
		// threshold -1 never limits.
		if (!thresholdViolated && threshold > -1 && recordsList.size() > threshold)
		{
			thresholdViolated = true;
		}

		CriterionValue [] toReturn = null;

		// null means the threshold was exceeded. When nothing matched, the result is an empty
		// array instead.
		if (!thresholdViolated)
		{
			toReturn = new CriterionValue[recordsList.size()];
			recordsList.copyInto(toReturn);
		}

		return toReturn;
	}

	/**
	 * Retreives a list of entity search results, given a query and any related information (like media file SPS addresses).
	 * Only the <code>start</code> to <code>start + length</code> results will be returned.
	 *
	 * @param uniqueCollectionID The unique collection ID to use
	 * @param esq The entity search query
	 * @param profileID If adding sps paths, use profile to store them
	 * @param userCollection If adding sps paths, use user collection to look up profile
	 * @param start The start index in the search results
	 * @param length The length of the subset of search results to populate
	 * @param entitiesToFind Entity keys for entities which should be retrieved from the database
	 * @param includeMediaFiles If true, represenative media files will be retrieved for each result
	 * @param excludeSPS If true, we don't include media SPS info in media retrieval
	 * @return List a list of search results and, if includeMediaFiles is true, media file data.
	 */
	public List getEntitySearchResults(Integer uniqueCollectionID,
	                                   EntitySearchQuery esq,
	                                   int profileID,
	                                   int userCollection,
	                                   int start,
	                                   int length,
	                                   List entitiesToFind,
	                                   boolean includeMediaFiles,
	                                   boolean entityIDsOnly,
	                                   boolean excludeSPS)
	{
		long time = System.currentTimeMillis();
		List results = doEntitySearch(uniqueCollectionID, esq, entitiesToFind, entityIDsOnly);
		debugOut("Do entity search time: " + (System.currentTimeMillis() - time));

		time = System.currentTimeMillis();
		List requestedPage=null;
		// A negative start or length returns the full result list unpaged. With start 20, length
		// 10 and 25 results, the page holds items 20 to 24; a start past the end gives an empty
		// page.
		if(start > -1 && length > -1)
		{
			requestedPage = new Vector(length);
			for(int i = start; i < results.size() && requestedPage.size() < length; i++)
			{
				requestedPage.add(results.get(i));
			}
		}
		else
		{
			requestedPage = results;
		}
		debugOut("Fetch requested page (" + start + ", " + length + ") time: " + (System.currentTimeMillis() - time));

		if (includeMediaFiles)
		{
			time = System.currentTimeMillis();
			// Media files are fetched only for the requested page, not for every result.
			getEsrMediaFiles(requestedPage, 0, profileID, userCollection, excludeSPS);
			debugOut("Get ESR media files time: " + (System.currentTimeMillis() - time));
		}

		return requestedPage;
	}

	/**
	 * Gets a List of entities matching a specified search criteria.  If targetEntityKeys is non-null,
	 * this list of entity keys overrides the other search criteria, and only entities with matching IDs will be returned.
	 * @param searchParams An <code>EntitySearchQuery</code> which houses the search parameters
	 * @param entityIDsOnly If true, only IDs will be returned for entities.  This speeds up processing and prevents
	 *                      duplicate mapentity records from being returned.
	 * @return List a list of entities meeting the search criteria
	 */
	public List doEntitySearch(Integer uniqueCollectionID, EntitySearchQuery searchParams, List targetEntityKeys, boolean entityIDsOnly)
	{
		List results = new Vector(0);
		boolean searchCollectionEntityMap = true;

		List captionFields = searchParams.getCaptionFields();
		List sortFields = searchParams.getSortFields();

		TrinityFieldProfile [] captionProfiles = getFieldProfiles(captionFields);
		TrinityFieldProfile [] sortProfiles = getFieldProfiles(sortFields);

		SqlQueryGenerator query = getQueryGenerator();

		int preferredClauseID = -1;
		int fieldIDClauseID = 0;

		// In ID-only mode the value table is not joined, and DISTINCT collapses the several map
		// rows an entity has into one.
		if (entityIDsOnly)
		{
			query.setDistinctKeyword("DISTINCT");
			query.addTable("DTVALUETOENTITYMAP", null, new String [] { "EntityTypeID", "EntityID" });
			query.appendToWhere("DTVALUETOENTITYMAP.UniqueCollectionID = " + uniqueCollectionID);
		}
		else
		{
			query.addTable("DTVALUES", null, new String [] { "ValueText", "ValueNumber", "FieldID" });
			query.addTable("DTVALUETOENTITYMAP", null, new String [] { "EntityTypeID", "EntityID" });
			query.addJoin("DTVALUES", "DTVALUETOENTITYMAP", "ValueID", 0);
			// The clause ID is kept so that this restriction can be removed again for the
			// missing-entity query.
			preferredClauseID = query.appendToWhere("DTVALUETOENTITYMAP.Preferred = 1"); // get alternates later

			// Where field ID in caption and sort fields.
			String fieldIDClause = createFieldIDClause(captionProfiles, sortProfiles, "DTVALUES");
			if (fieldIDClause.length() > 0)
			{
				fieldIDClauseID = query.appendToWhere(fieldIDClause);
			}
			query.appendToWhere("DTVALUES.UniqueCollectionID = " + uniqueCollectionID);
		}

		// Target keys carry their own entity types, so the type filter applies only when none are
		// given.
		if (targetEntityKeys == null || targetEntityKeys.size() == 0) // constrain by entity type if we're not limiting it to specific entities
		{
			query.appendToWhere("DTVALUETOENTITYMAP.EntityTypeID = " + searchParams.getEntityTypeID());
		}

		// Restrict to the target entities, keywords or criteria.
		boolean criteriaAdded = false;
		String subClause = "";
		if (targetEntityKeys != null && targetEntityKeys.size() > 0) // specific list of entities - only use these entities
		{
			subClause = createEntitiesSubClause(targetEntityKeys, "DTVALUETOENTITYMAP");
		}
		else if (searchParams.isKeywordSearch()) // keywords
		{
			subClause = createKeywordClause(uniqueCollectionID, searchParams.getKeywords(), "DTVALUETOENTITYMAP", searchParams.getEntityTypeID());
			// Keyword and criteria searches clear this flag, and gatherEntityResults then does not
			// search the collection entity map.
			searchCollectionEntityMap = false;
		}
		else if (searchParams.getFieldCriteria() != null && searchParams.getFieldCriteria().size() > 0) // criteria
		{
			subClause = createCriteriaClause(searchParams.getFieldCriteria(), searchParams.getEntityTypeID());
			searchCollectionEntityMap = false;
		}
		if (subClause.length() > 0)
		{
			query.appendToWhere(subClause);
			criteriaAdded = true;
		}

		if (entityIDsOnly)
		{
			query.addOrderBy("DTVALUETOENTITYMAP", "EntityTypeID");
			query.addOrderBy("DTVALUETOENTITYMAP", "EntityID");
		}
		else
		{
			query.addOrderBy("DTVALUES", "FieldID");
			query.addOrderBy("DTVALUES", "ValueText");
			query.addOrderBy("DTVALUES", "ValueNumber");
			query.addOrderBy("DTVALUETOENTITYMAP", "EntityID");
		}

		// The search is skipped only when keywords or criteria were given but produced no clause.
		// In that case the result is an empty list.
		if (criteriaAdded || // either criteria or entities list was added, or
			(searchParams.isKeywordSearch() && (searchParams.getKeywords() == null || searchParams.getKeywords().size() == 0)) || // no keywords
			(!searchParams.isKeywordSearch() && (searchParams.getFieldCriteria() == null || searchParams.getFieldCriteria().size() == 0))) // no criteria
		{
			String entityQuery = query.getQuery();
			String missingEntityQuery = null;

			// A second query finds entities that have no caption or sort value, so that they are
			// still returned.
			if (!entityIDsOnly)
			{
				// Query for the entities that have no caption or sort values.
				query.clearColumnSelections("DTVALUES");
				query.clearColumnSelections("DTVALUETOENTITYMAP");
				query.addColumnSelection("DTVALUETOENTITYMAP", "EntityID");

				// Removing the field-ID and preferred restrictions lets any value row of the
				// entity match.
				String removed = query.removeWhereAppendage(fieldIDClauseID);
				removed = query.removeWhereAppendage(preferredClauseID);

				// Entities that do have caption or sort values are excluded either by an inline
				// NOT IN subquery or, when useValueFromSubQuery is set, by running that subquery
				// first and inlining its IDs.
				if (!useValueFromSubQuery) // exclude entities with caption or sort values by a subquery
				{
					query.appendToWhere("DTVALUETOENTITYMAP.EntityID NOT IN (SELECT " +
					                    "EntityID FROM DTVALUES" +
					                    ", DTVALUETOENTITYMAP WHERE DTVALUES.ValueID" +
					                    " = DTVALUETOENTITYMAP.ValueID" +
					                    " AND (" + createFieldIDClause(captionProfiles, sortProfiles, "DTVALUES") + ")" +
					                    " AND DTVALUETOENTITYMAP.EntityTypeID = " +
					                    searchParams.getEntityTypeID() +
					                    ")");
				}
				else
				{
					StringBuffer entityList = new StringBuffer();
					// Run the subquery separately and exclude the entity IDs it returns
					String tempquery = "SELECT " +
					                   "EntityID FROM DTVALUES" +
					                   ", DTVALUETOENTITYMAP WHERE DTVALUES.ValueID" +
					                   " = DTVALUETOENTITYMAP.ValueID" +
					                   " AND (" + createFieldIDClause(captionProfiles, sortProfiles, "DTVALUES") + ")" +
					                   " AND DTVALUETOENTITYMAP.EntityTypeID = " +
					                   searchParams.getEntityTypeID();

					DatabaseConnector connector = getDatabaseConnector();
					connector.setQuery(tempquery);
					debugOut("Sub entity search query:\n" + tempquery);
					long time = System.currentTimeMillis();
					connector.runQuery();
					debugOut("Sub entity search query time: " + (System.currentTimeMillis() - time));
					try
					{
						while (connector.more())
						{
							if (entityList.length() > 0)
							{
								entityList.append(",");
							}
							entityList.append(connector.getIntegerField("EntityID"));
							connector.next();
						}
					}
					catch (Exception exc)
					{
						debugOut("Exception in createKeywordClause():\n" + InsightUtilities.getStackTrace(exc));
					}
					connector.close();
					if (entityList.length() > 0) // an empty IN list is not valid SQL
					{
						query.appendToWhere("DTVALUETOENTITYMAP.EntityID NOT IN (" + entityList.toString() + ")");
					}
				}
				// Only EntityID is selected now, so the order is reset to it alone.
				query.clearOrderBys();
				query.addOrderBy("DTVALUETOENTITYMAP", "EntityID");
				missingEntityQuery = query.getQuery(true);
			}

			results = gatherEntityResults(uniqueCollectionID, searchParams, entityQuery, missingEntityQuery, captionProfiles, sortProfiles, entityIDsOnly, searchCollectionEntityMap, targetEntityKeys);
		}
		return results;
	}
}
