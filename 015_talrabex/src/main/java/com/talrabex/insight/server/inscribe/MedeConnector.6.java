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

public class MedeConnector extends TrinityConnector
{	
	/**
	* Performs the query for media files given an EntityKey, media resolution, profile id, and collection id.
	*
	* @param eKey The EntityKey of the entity.
	* @param resolutionSize The resolution size of the requested IRIMAGEFILES.
	* @param profileId The IRPROFILE.ProfileId for the profile the logged in user uses.
	* @param collectionId The IRPROFILE.CollectionId for the profile the logged in user uses.
	* @return imageFiles A list of image files.
	*/
	public List getMappedMediaFiles(EntityKey eKey, int profileId, int collectionId, int resolutionSize)
	{
		// An empty list is returned when eKey is null or the query fails. Files read before a
		// failure are kept.
		List imageFiles = new Vector(0);

		if (eKey != null)
		{
			DatabaseConnector dbConn = getDatabaseConnector();
			try
			{
				SqlQueryGenerator sqlQueryGen = getQueryGenerator();

				sqlQueryGen.addTable("IRENTITYMEDIAMAP", null, new String[] {"MediaID"});
				sqlQueryGen.addTable("IRIMAGEFILES", null,
						new String[] {"ImageID", "ResolutionSize", "Width", "Height",
									"Filename", "Format", "MediaType"});
				sqlQueryGen.addJoin("IRENTITYMEDIAMAP", "MediaID", "IRIMAGEFILES", "ImageID", 0);

				sqlQueryGen.appendToWhere("IRIMAGEFILES.ResolutionSize = " + resolutionSize
					+ " AND " + "IRENTITYMEDIAMAP" + "."
					+ "EntityTypeID"
					+ " = " + eKey.getEntityTypeID() + " AND " + "IRENTITYMEDIAMAP" + "."
					+ "EntityID" + " IN (" + eKey.getEntityID() + ")");

				// Join on the profile only when there is enough info for it.
				if (profileId >= 0 || collectionId >= 0)
				{
					sqlQueryGen.addTable("IRSPS", null, "URL");
					sqlQueryGen.addTable("IRLPS", null, "LPS");

					sqlQueryGen.addJoin("IRIMAGEFILES", "IRLPS",
						"LPSid", 0);
					sqlQueryGen.addJoin("IRIMAGEFILES", "IRSPS",
						new String[] {"ResolutionSize",
									"Format", "MediaType"}, 0);
					sqlQueryGen.addJoin("IRSPS", "IRPROFILE",
							new String[] {"SPSNum"}, 0);

					// The profile clause tests only the ids that are non-negative. For
					// example, profileId 5 with collectionId -1 matches on ProfileId alone.
					if (profileId >= 0)
					{
						sqlQueryGen.appendToWhere("IRPROFILE.ProfileId" + " = " + profileId);
					}
					if (collectionId >= 0)
					{
						sqlQueryGen.appendToWhere("IRPROFILE" + "." + "CollectionId"
								+ " = " + collectionId);
					}
				}
				dbConn.setQuery(sqlQueryGen.getQuery());
				debugOut("Get mapped media files query:\n" + dbConn.getQuery());

				dbConn.runQuerySafe();
				while (dbConn.more())
				{
					imageFiles.add(getImageFile(dbConn));
					// The cursor must be advanced each time, or more() never becomes false.
					dbConn.next();
				}
			}
			catch (Exception e)
			{
				debugOut("Exception in getMappedMediaFiles():\n" + InsightUtilities.getStackTrace(e));
			}

			catch (Error e)
			{
				debugOut("Error in getMappedMediaFiles():\n" + InsightUtilities.getStackTrace(e));
			}

			// Both handlers swallow the failure, so the connection is closed on every path through
			// the try.
			dbConn.close();
		}

		return imageFiles;
	}	
	
	

	/**
	* This takes an EquivalenceClass and determines if it has all the entitys that it should.
	* If not, then a search is executed to retrieve all the entitys
	* so that they can be added to the EquivalenceClass.
	*/
	public void populateEntityEquivalenceClassData(Integer uniqueCollectionId, List equivalenceClasses)
	{
		Iterator it = equivalenceClasses.iterator();
		while (it.hasNext())
		{
			EquivalenceClass equivClass = (EquivalenceClass) it.next();

			if (!equivClass.hasAllEntities())
			{
				Map wrapperEntities = equivClass.getWrapperElements();
				// The values are copied before the map is cleared below, so the lookup works on
				// the wrapper keys as they were.
				List wrapperEntityList = new ArrayList(wrapperEntities.values());

				List entitys = getEntities(uniqueCollectionId, wrapperEntityList, false, true);
				equivClass.addEntityElements(entitys);
				// Once entities have been added, the wrapper elements are cleared from the map
				// returned by getWrapperElements.
				wrapperEntities.clear();
			}
		}
	}

	/**
	* This runs the entity equivalence query, creates the EquivalenceClasses, and
	* populates them with EquivalenceEntityKeyWrapper objects.  <BR>
	*
	* NOTE: The EquivalenceClasses will only contain wrapper entity objects and will
	* need to have entitys added to them so they can be displayed in the UI.
	*/
	public List doEntityEquivalenceSearch(Integer uniqueCollectionId, EntityEquivalenceQuery eeQuery)
	{
		DatabaseConnector dbConn = null;
		Map equivalenceClasses = new HashMap();

		try
		{
			dbConn = getDatabaseConnector();
			EquivalenceRule rule = eeQuery.getRule();
			int entityTypeID = rule.getEntityType().getTypeID();
			String query = getEquivalenceClassQuery(uniqueCollectionId, rule);

			dbConn.setQuery(query);
			dbConn.runQuery();

			while (dbConn.more())
			{
				// Values are grouped case-insensitively.
				String equivalenceValue = dbConn.getField("FieldValue").toLowerCase();
				long entityID = dbConn.getLongField("EntityID");

				EquivalenceEntityKeyWrapper wrapper = new EquivalenceEntityKeyWrapper(entityTypeID, entityID, equivalenceValue);
				// Keyed by the lowercased value, so "Smith" and "smith" fall into the same class.
				EquivalenceClass equivalenceClass = (EquivalenceClass)equivalenceClasses.get(equivalenceValue);
				if (equivalenceClass == null)
				{
					equivalenceClass = new EquivalenceClass(rule);
					equivalenceClasses.put(equivalenceValue, equivalenceClass);
				}
				
				equivalenceClass.addWrapperElement(wrapper);
				
				dbConn.next();
			}

			// HashMap order is unspecified, so the returned classes do not keep the ORDER BY
			// FieldValue order of the query.
			List equivalenceClassList = new ArrayList(equivalenceClasses.values());
			return equivalenceClassList;
		}
		catch (Exception e)
		{
			debugOut("Exception in doEntityEquivalenceSearch: " + InsightUtilities.getStackTrace(e));
			// Callers get null on failure, but a possibly empty list on success.
			return null;
		}
		finally
		{
			// dbConn is still null if getDatabaseConnector threw.
			if (dbConn != null)
			{
				dbConn.close();
			}
		}
	}


	/**
	* Builds the equivalence class query for the first criterion of the rule.
	* Only field criteria are supported; otherwise an empty string is returned.
	*/
	protected String getEquivalenceClassQuery(Integer uniqueCollectionId,  EquivalenceRule rule)
	{
		String retVal = "";
		EntityType entityType = rule.getEntityType();
		// Only the first criterion is used. An empty criteria list throws here, and
		// doEntityEquivalenceSearch turns that into a null result.
		EquivalenceCriterion criterion = (EquivalenceCriterion)rule.getCriteria().get(0);

		if (criterion instanceof FieldEquivalenceCriterion)
		{
			EntityField field = ((FieldEquivalenceCriterion)criterion).getCriterionField();

			String valueFieldName = field.getField().getFieldType() == 2 ? "ValueNumber" : "ValueText";

			boolean useLowerCommand = useLowerCaseCommand && field.getField().getFieldType() != 2;

			StringBuffer builder = new StringBuffer();
			// The outer row is kept only when at least getCountThreshold() rows share its value
			// (case-insensitively when useLowerCommand) for the same field, entity type and
			// collection. With a threshold of 2, a value held by three entities yields three rows,
			// and a value held by one entity yields none.
			builder.append("SELECT VTE1.")
				.append("ValueID")
				.append(", VTE1.")
				.append("EntityID")
				.append(", V1.")
				.append(valueFieldName)
				.append(" AS FieldValue")
				.append(" FROM ")
				.append("DTVALUETOENTITYMAP")
				.append(" VTE1 INNER JOIN ")
				.append("DTVALUES")
				.append(" V1 ON VTE1.").append("ValueID")
				.append(" = V1.").append("ValueID")
				.append(" WHERE V1.").append("FieldID")
				.append(" = ")
				.append(field.getFieldID())
				.append(" AND V1.").append("UniqueCollectionID")
				.append(" = ").append(uniqueCollectionId)
				.append(" AND VTE1.").append("EntityTypeID").append(" = ").append(entityType.getEntityTypeID())
				.append(" AND ")
				.append(rule.getCountThreshold()).append(" <= ")
				.append("(SELECT COUNT(*) FROM ")
				.append("DTVALUETOENTITYMAP")
				.append(" VTE2, ")
				.append("DTVALUES")
				.append(" V2 WHERE ")
				.append((useLowerCommand ? " LOWER(V2." + valueFieldName + ") = LOWER(V1." + valueFieldName + ")" : " V2." + valueFieldName + " = V1." + valueFieldName))
				.append(createFieldEquivalenceValueClause((FieldEquivalenceCriterion)criterion, valueFieldName, useLowerCommand))
				.append(" AND VTE2.").append("ValueID")
				.append(" = V2.").append("ValueID")
				.append(" AND V2.").append("FieldID")
				.append(" = ")
				.append(field.getFieldID())
				.append(" AND VTE2.").append("EntityTypeID").append(" = ").append(entityType.getEntityTypeID())
				.append(" AND V2.").append("UniqueCollectionID")
				.append(" = ").append(uniqueCollectionId).append(")")
				.append(" ORDER BY FieldValue");

			retVal = builder.toString();
		}

		// For anything other than a field criterion this is the empty string, which the caller
		// passes to setQuery unchanged.
		return retVal;
	}

	/**
	* Creates a field equivalence value clause from the provided search text and returns it as a String.
	*/
	public String createFieldEquivalenceValueClause(FieldEquivalenceCriterion criterion, String valueFieldName, boolean useLowercase)
	{
		String value = criterion.getSearchText();
		String valueField = valueFieldName;
		int fieldType = criterion.getCriterionField().getField().getFieldType();

		// A null search text adds no filter, so every value of the field is considered.
		if (value == null)
		{
			return "";
		}

		if (useLowercase)
		{
			// When the database lowers the search value, case is kept here and LOWER(...) is
			// wrapped around the literal below. Otherwise the value is lowered in Java.
			if (useLowerCaseCommandOnSearchValue)
			{
				value = escapeSpecialCharacters(value);
			}
			else
			{
				value = escapeSpecialCharacters(value).toLowerCase(); // not case sensitive, so it must be lower after escaping the special characters.
			}
		}

		StringBuffer sql = new StringBuffer(" AND ");

		if (useLowercase)
		{
			sql.append("LOWER(V1." + valueField + ")");
		}
		else
		{
			sql.append("V1." + valueField);
		}

		if (fieldType == 2 && useDistinctKeyword == false)
		{
			// Numeric fields get an exact match. A non-numeric search text throws
			// NumberFormatException here. toPlainString avoids exponent notation, so "1E+3" is
			// written as 1000.
			sql.append(" = " + new BigDecimal(value.trim()).toPlainString());
		}
		else
		{
			if (useLowercase && useLowerCaseCommandOnSearchValue)
			{
				// Wildcards on both sides make this a contains match rather than an exact match.
				sql.append(" LIKE LOWER(" + prepStringForQuery(STRING_WILDCARD_SYMBOL + value + STRING_WILDCARD_SYMBOL, false) + ")");
			}
			else
			{
				sql.append(" LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + value + STRING_WILDCARD_SYMBOL, false));
			}
		}

		return sql.toString();
	}



	/**
	* Gets a query that is used for returning the unique list of values given a field,
	* entity type, and unique collection. Optionally you can add a search type and
	* search text to the query to get filtered results.
	*/
	protected String getUniqueListQuery(Integer uniqueCollectionId, int entityTypeId, int fieldId, String valueFieldName,
												int fieldType, int searchType, String searchText)
	{
		SqlQueryGenerator sqlQueryGen = getQueryGenerator();

		if (useDistinctKeyword)
		{
			sqlQueryGen.setDistinctKeyword("DISTINCT");
		}

		sqlQueryGen.addTable("DTVALUES", null, valueFieldName);
		sqlQueryGen.addJoin("DTVALUES", "DTVALUETOENTITYMAP",
				"ValueID", 0);

		sqlQueryGen.appendToWhere("DTVALUETOENTITYMAP" + "." + "EntityTypeID"
			+ " = " + entityTypeId
			+ " AND " + "DTVALUES" + "." + "UniqueCollectionID"
			+ " = " + uniqueCollectionId
			+ " AND " + "DTVALUES" + "." + "FieldID"+ " = " + fieldId
			+ " AND " + "DTVALUES" + "." + "Enabled"+ " = 1");

		boolean useLowerCommand = false;

		if (searchType != 0 && searchText != null)
		{
			String fieldName = "DTVALUES" + "." + valueFieldName;
			// Numeric columns are never wrapped in LOWER.
			if (useLowerCaseCommand && fieldType != 2)
			{
				fieldName = "LOWER(" + fieldName + ")";
			}

			searchText = escapeSpecialCharacters(searchText);
			if (searchText == null)
			{
				searchText = "";
			}
			if (useLowerCaseCommand)
			{
				// The text is lowered in Java unless the database lowers it. For numeric fields it
				// is always lowered in Java, because no LOWER is applied to them.
				if (!useLowerCaseCommandOnSearchValue || fieldType == 2)
				{
					searchText = searchText.toLowerCase();
				}
				else
				{
					useLowerCommand = true;
				}
			}

			// For numeric fields, empty search text adds no clause. For text fields a clause is
			// still added with the empty text.
			if (fieldType != 2 || (searchText != null && !searchText.equals("")))
			{

				sqlQueryGen.appendToWhere(
					createEquivalenceRelationshipClause(fieldName, fieldType, searchType, searchText, useLowerCommand));
			}
		}
		// Rows are ordered only when DISTINCT is used.
		if (useDistinctKeyword)
		{
			sqlQueryGen.addOrderBy("DTVALUES", valueFieldName);
		}
		return(sqlQueryGen.getQuery());
	}

	/**
	* Gets a count of all the values for the given field and entity type,
	* that meet the passed in criteria.
	*/
	protected int getUniqueListCount(Integer uniqueCollectionId, int entityTypeId, int fieldId, String valueFieldName,
												int fieldType, int mode, String text)
	{
		DatabaseConnector dbConn = getDatabaseConnector();
		int retVal = 0;
		try
		{
			dbConn.setQuery(SqlQueryGenerator.getCountQuery(
				getUniqueListQuery(uniqueCollectionId, entityTypeId, fieldId, valueFieldName, fieldType, mode, text), "ResultCount", true, useDistinctInCount));
			debugOut("Unique list count query:\n" + dbConn.getQuery());
			dbConn.runQuery();
			if (dbConn.more())
			{
				retVal = dbConn.getIntegerField("ResultCount");
			}
		}
		catch (Exception e)
		{
			// On failure the count stays 0, so getUniqueList falls back to checking the number of
			// values it actually reads.
			debugOut("Exception in getUniqueListCount():\n" + InsightUtilities.getStackTrace(e));
		}

		dbConn.close();
		return retVal;
	}

	/**
	* Get unique list of values for the given field and entity type,
	* that meet the passed in criteria.
	*/
	public CriterionValue[] getUniqueList(Integer uniqueCollectionId, int entityTypeId, Field field,
									int mode, String text, int maxRecords)
	{
		debugOut("in getUniqueList().");
		Vector valsVector = new Vector();
		boolean maxRecordThresholdReached = false;
		DatabaseConnector dbConn = getDatabaseConnector();

		try
		{
			int fieldId = field.fieldID;
			int fieldType = field.fieldType;
			String valueFieldName = getFieldValueName(field.typeCode);

			// A negative maxRecords disables the threshold. The count query is an optional early
			// check so that the full list does not have to be read.
			if (maxRecords > -1 && useSqlCountForThreshold)
			{
				if (getUniqueListCount(uniqueCollectionId, entityTypeId, fieldId, valueFieldName,
										field.fieldType, mode, text) > maxRecords)
				{
					maxRecordThresholdReached = true;
				}
			}

			if (!maxRecordThresholdReached)
			{
				dbConn.setQuery(getUniqueListQuery(uniqueCollectionId, entityTypeId, fieldId, valueFieldName,
															fieldType, mode, text));
				debugOut("Get unique list query:\n" + dbConn.getQuery());
				dbConn.runQuery();

				if (dbConn.more())
				{
					String val = null;
					CriterionValue critVal = null;

					// Skip values that were already read.
					Hashtable criteriaValsHash = new Hashtable();

					while (dbConn.more())
					{
						val = dbConn.getFieldByName(valueFieldName);

						// Without DISTINCT, the join returns one row per entity mapping, so values
						// repeat. They are dropped here.
						if (!criteriaValsHash.containsKey(val))
						{
							criteriaValsHash.put(val, val);

							critVal = new StringCriterionValue(val);
							if (critVal != null && !critVal.isEmpty())
							{
								valsVector.add(critVal);
							}
						}

						dbConn.next();
					}

					debugOut(valsVector.size() + " elements found.");
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getUniqueList():\n" + InsightUtilities.getStackTrace(e));
		}

		dbConn.close();

		// Check the threshold again against the values actually read.
		if (!maxRecordThresholdReached && maxRecords > -1 && valsVector.size() > maxRecords)
		{
			maxRecordThresholdReached = true;
		}

		CriterionValue[] retVal = null;
		if (!maxRecordThresholdReached)
		{
			retVal = new CriterionValue[valsVector.size()];
			valsVector.copyInto(retVal);
		}

		// null means the threshold was exceeded, which differs from an empty array meaning no
		// values were found. For example, with maxRecords 100, reading 101 distinct values returns
		// null.
		return retVal;
	}
	
		
	/**
	* Gets the entities that fall into the provided search criteria,
	* optionally with their media files.
	*
	* @param uniqueCollectionId - ID of the Trinity collection.
	* @param eeSearchQuery - The search query object that has the search criteria in it.
	* @param lowerLimit - The start index of the results to return.
	* @param upLimit - The maximum number of results to return.
	* @return List of entitys matching the query
	*/
	public List getEntitySearchResults(Integer uniqueCollectionId, EntitySearchQuery eeSearchQuery, int profileId, int collectionId, int lowerLimit, int upLimit,
										List preloadedIDList, boolean retMedia, boolean returningEntitys, boolean returnAllMedia)
	{
		long startTime = System.currentTimeMillis();
		List entityList = doEntitySearch(uniqueCollectionId, eeSearchQuery, preloadedIDList, returningEntitys);
		debugOut("Do entity search time: " + (System.currentTimeMillis() - startTime));

		//Make sure we are getting the records we want
		long fetchRecordTime = System.currentTimeMillis();
		List retEntitys;
		// lowerLimit is a start index and upLimit is a page size, not an end index. For example,
		// 20 and 10 return items 20 through 29. If either is negative, the whole result is
		// returned. The full search still runs before paging.
		if (lowerLimit > -1 && upLimit > -1)
		{
			retEntitys = new Vector(upLimit);
			for (int i = lowerLimit;  i < entityList.size() && retEntitys.size() < upLimit;  i++)
			{
				retEntitys.add(entityList.get(i));
			}
		}
		else
		{
			retEntitys = entityList;
		}
		debugOut("Fetch requested page (" + lowerLimit + ", " + upLimit + ") time: " + (System.currentTimeMillis() - fetchRecordTime));

		//only get media files for the current batch
		if (retMedia)
		{
			long mediaFileTime = System.currentTimeMillis();
			// Media is only looked up for the entities on the returned page.
			getEsrMediaFiles(retEntitys, 0, profileId, collectionId, returnAllMedia);
			debugOut("Get ESR media files time: " + (System.currentTimeMillis() - mediaFileTime));
		}

		return retEntitys;
	}
	
	/**
	 * Runs the entity search and gathers the matching results.
	 */
	public List doEntitySearch(Integer uniqueCollectionId, EntitySearchQuery eeSearchQuery, List preloadedIDList, boolean returningEntitys)
	{
		List retEntitys = new Vector(0);
		int numberOfCriteria = 0;
		boolean isPrimaryQuery = true;
		List captionFields = eeSearchQuery.getCaptionFields();
		List sortByFields = eeSearchQuery.getSortFields();
		TrinityFieldProfile[] captionFieldProfile = getFieldProfiles(captionFields);
		TrinityFieldProfile[] sortByFieldProfile = getFieldProfiles(sortByFields);
				
		SqlQueryGenerator sqlQueryGen = getQueryGenerator();

		int preloadedListIndex = -1, fieldsIndex = 0;
		if (returningEntitys) // When returning entitys, we need to get the entities from the value to entity table.
		{
			sqlQueryGen.setDistinctKeyword("DISTINCT");
			sqlQueryGen.addTable("DTVALUETOENTITYMAP", null, new String[] {"EntityTypeID", "EntityID"});
			sqlQueryGen.appendToWhere("DTVALUETOENTITYMAP" + "." + "UniqueCollectionID" + " = " + uniqueCollectionId);
		}
		else
		{
			sqlQueryGen.addTable("DTVALUES", null, new String[] {"ValueText", "ValueNumber", "FieldID"});
			sqlQueryGen.addTable("DTVALUETOENTITYMAP", null, new String[] {"EntityTypeID", "EntityID"});
			sqlQueryGen.addJoin("DTVALUES", "DTVALUETOENTITYMAP", "ValueID", 0);
			preloadedListIndex = sqlQueryGen.appendToWhere("DTVALUETOENTITYMAP" + "." + "Preferred" + " = 1");


			String stemp = createFieldIDClause(captionFieldProfile, sortByFieldProfile, "DTVALUES");

			if (stemp.length() > 0)
			{
				fieldsIndex = sqlQueryGen.appendToWhere(stemp);
			}

			sqlQueryGen.appendToWhere("DTVALUES" + "." + "UniqueCollectionID" + " = " + uniqueCollectionId);
		}
		// The entity type filter is only added when no preloaded ids are given. Preloaded ids also
		// replace any keyword or field criteria.
		if (preloadedIDList == null || preloadedIDList.size() == 0)
		{
			sqlQueryGen.appendToWhere("DTVALUETOENTITYMAP" + "." + "EntityTypeID" + " = " + eeSearchQuery.getEntityTypeID());
		}

		// Build the criteria clause.
		String fieldCriteriaQueryClause = "";
		if (preloadedIDList != null && preloadedIDList.size() > 0)
		{
			fieldCriteriaQueryClause = createEntitiesSubClause(preloadedIDList, "DTVALUETOENTITYMAP");
		}
		else
		{
			if (eeSearchQuery.isKeywordSearch())
			{
				fieldCriteriaQueryClause = createKeywordClause(uniqueCollectionId, eeSearchQuery.getKeywords(), "DTVALUETOENTITYMAP", eeSearchQuery.getEntityTypeID());
				isPrimaryQuery = false;
			}
			else // Field criteria search.
			{
				if (eeSearchQuery.getFieldCriteria() != null && eeSearchQuery.getFieldCriteria().size() > 0)
				{
					fieldCriteriaQueryClause = createCriteriaClause(eeSearchQuery.getFieldCriteria(), eeSearchQuery.getEntityTypeID());
					isPrimaryQuery = false;
				}
			}
		}

		if (fieldCriteriaQueryClause.length() > 0)
		{
			sqlQueryGen.appendToWhere(fieldCriteriaQueryClause);
			numberOfCriteria = 1;
		}

		if (returningEntitys)
		{
			sqlQueryGen.addOrderBy("DTVALUETOENTITYMAP", "EntityTypeID");
			sqlQueryGen.addOrderBy("DTVALUETOENTITYMAP", "EntityID");
		}
		else
		{
			sqlQueryGen.addOrderBy("DTVALUES", "FieldID");
			sqlQueryGen.addOrderBy("DTVALUES", "ValueText");
			sqlQueryGen.addOrderBy("DTVALUES", "ValueNumber");
			sqlQueryGen.addOrderBy("DTVALUETOENTITYMAP", "EntityID");
		}

		// The query is skipped, leaving the empty list, only when field criteria are present but
		// produced no clause and this is not a keyword search without keywords.
		if (numberOfCriteria > 0 || (eeSearchQuery.isKeywordSearch() && (eeSearchQuery.getKeywords() == null || eeSearchQuery.getKeywords().size() == 0)) || eeSearchQuery.getFieldCriteria() == null || eeSearchQuery.getFieldCriteria().size() == 0)
		{
			// The primary query must be captured before the generator is mutated below, because
			// the secondary query is built from the same generator.
			String primaryQuery = sqlQueryGen.getQuery();
			String secondaryQuery = null;
			// For value rows, a second query finds entities of this type that have no values for
			// the caption or sort fields. It drops the field-ID and Preferred filters and
			// excludes, via NOT IN, every entity that does have such a value.
			if (!returningEntitys)
			{
				sqlQueryGen.clearColumnSelections("DTVALUES");
				sqlQueryGen.clearColumnSelections("DTVALUETOENTITYMAP");
				
				sqlQueryGen.addColumnSelection("DTVALUETOENTITYMAP", "EntityID");
				sqlQueryGen.removeWhereAppendage(fieldsIndex);
				sqlQueryGen.removeWhereAppendage(preloadedListIndex);
				
				/* Either nest the sub query in the NOT IN clause, or run the
				 * sub query first and list the entity IDs it returns.
				 */
				if (!useValueFromSubQuery)
				{
					// Either nests the exclusion as a subquery, or runs it first and lists the
					// returned ids literally.
					sqlQueryGen.appendToWhere("DTVALUETOENTITYMAP" + "." + "EntityID" + " NOT IN (SELECT " + "EntityID" + " FROM " + "DTVALUES" + ", " + "DTVALUETOENTITYMAP" + " WHERE " + "DTVALUES" + "." + "ValueID" + " = " + "DTVALUETOENTITYMAP" + "." + "ValueID" + " AND (" + createFieldIDClause(captionFieldProfile, sortByFieldProfile, "DTVALUES") + ")" + " AND " + "DTVALUETOENTITYMAP" + "." + "EntityTypeID" + " = " + eeSearchQuery.getEntityTypeID() + ")");
				}
				else
				{
					StringBuffer entityIDsStringBuffer = new StringBuffer();
					String subQuery = "SELECT " + "EntityID" + " FROM " + "DTVALUES" + ", " + "DTVALUETOENTITYMAP" + " WHERE " + "DTVALUES" + "." + "ValueID" + " = " + "DTVALUETOENTITYMAP" + "." + "ValueID" + " AND (" + createFieldIDClause(captionFieldProfile, sortByFieldProfile, "DTVALUES") + ")" + " AND " + "DTVALUETOENTITYMAP" + "." + "EntityTypeID" + " = " + eeSearchQuery.getEntityTypeID();
					DatabaseConnector dbConn = getDatabaseConnector();
					dbConn.setQuery(subQuery);
					debugOut("Sub entity search query:\n" + subQuery);

					long startTime = System.currentTimeMillis();
					dbConn.runQuery();
					debugOut("Sub entity search query time: " + (System.currentTimeMillis() - startTime));
					try
					{
						while (dbConn.more())
						{
							if (entityIDsStringBuffer.length() > 0)
							{
								entityIDsStringBuffer.append(",");
							}

							entityIDsStringBuffer.append(dbConn.getIntegerField("EntityID"));
							dbConn.next();
						}
					}
					catch (Exception e)
					{
						debugOut("Exception in createKeywordClause():\n" + InsightUtilities.getStackTrace(e));
					}
					dbConn.close();
					// An empty NOT IN list is invalid SQL and excludes nothing anyway.
					if (entityIDsStringBuffer.length() > 0)
					{
						sqlQueryGen.appendToWhere("DTVALUETOENTITYMAP" + "." + "EntityID" + " NOT IN (" + entityIDsStringBuffer.toString() + ")");
					}
				}
				// The secondary query returns one row per entity, so the value-column ordering is
				// replaced with EntityID alone.
				sqlQueryGen.clearOrderBys();
				sqlQueryGen.addOrderBy("DTVALUETOENTITYMAP", "EntityID");

				secondaryQuery = sqlQueryGen.getQuery(true);
			}
			retEntitys = gatherEntityResults(uniqueCollectionId, eeSearchQuery, primaryQuery, secondaryQuery, captionFieldProfile, sortByFieldProfile, returningEntitys, isPrimaryQuery, preloadedIDList);
		}
		return retEntitys;
	}

}
