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
	 * Returns the image files of the given thumbnail size mapped to the entity.
	 */
	public List getMappedMediaFiles( EntityKey entity, int profileID, int userCollection, int thumbnailSize)
	{
		// An empty list, not null, is returned for a null entity or a failed query.
		List mappedMediaFiles = new Vector( 0);
		if ( entity == null)
		{
			return mappedMediaFiles;
		}

		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable( "IRENTITYMEDIAMAP", null, new String[] { "MediaID" });
			query.addTable( "IRIMAGEFILES", null, new String[] { "ImageID", "ResolutionSize", "Width", "Height", "Filename", "Format", "MediaType" });
			query.addJoin( "IRENTITYMEDIAMAP", "MediaID", "IRIMAGEFILES", "ImageID", 0);

			query.appendToWhere( "IRIMAGEFILES.ResolutionSize = " + thumbnailSize + " AND " +
							 "IRENTITYMEDIAMAP.EntityTypeID = " + entity.getEntityTypeID() + " AND " +
							 "IRENTITYMEDIAMAP.EntityID IN (" + entity.getEntityID() + ")");

			// Server paths are only joined in when a profile or user collection is given.
			boolean includeSps = (profileID >= 0 || userCollection >= 0);
			if ( includeSps)
			{
				query.addTable( "IRSPS", null, "URL");
				query.addTable( "IRLPS", null, "LPS");

				query.addJoin( "IRIMAGEFILES", "IRLPS", "LPSid", 0);
				query.addJoin( "IRIMAGEFILES", "IRSPS", new String[] { "ResolutionSize", "Format", "MediaType" }, 0);
				query.addJoin( "IRSPS", "IRPROFILE", new String[] { "SPSNum" }, 0);

				query.appendToWhere( "IRPROFILE.ProfileId = " + profileID + " AND " +
								 "IRPROFILE.CollectionId = " + userCollection);
			}

			// Run the query.
			connector.setQuery( query.getQuery());
			debugOut( "Get mapped media files query:\n" + connector.getQuery());
			connector.runQuerySafe();
			while ( connector.more())
			{
				mappedMediaFiles.add( getImageFile( connector));
				connector.next();
			}
		}
		catch (Exception exc)
		{ debugOut( "Exception in getMappedMediaFiles():\n" + InsightUtilities.getStackTrace( exc)); }
		catch (Error err)
		{ debugOut( "Error in getMappedMediaFiles():\n" + InsightUtilities.getStackTrace( err)); }

		// The connector is closed after both normal completion and caught failures, since
		// Exception and Error are both caught above.
		connector.close();
		return mappedMediaFiles;
	}

	/**
	 * For each specified <code>EquivalenceClass</code>, this method executes a query that converts
	 * the wrapper entity keys into entities (with all their UI attributes).
	 * @param   uniqueCollectionID
	 * @param classes A List of <code>EquivalenceClass</code> objects whose wrappered values
	 * should be converted.
	 */
	public void populateEntityEquivalenceClassData( Integer uniqueCollectionID, List classes)
	{
		Iterator it = classes.iterator();
		while (it.hasNext())
		{
			EquivalenceClass aClass = (EquivalenceClass)it.next();

			// Only classes that do not yet hold all their entities are converted.
			if (!aClass.hasAllEntities())
			{
				Map neededEntityMap = aClass.getWrapperElements();
				// The wrapper map is emptied after its keys are converted, so a second call does
				// not convert the same wrappers again.
				aClass.addEntityElements( getEntities( uniqueCollectionID, new ArrayList(neededEntityMap.values()), false, true));
				neededEntityMap.clear();
			}
		}
	}

	/**
	 * Runs a search that finds equivalence-classes (based on {@link EquivalenceCriterion} rules).
	 * See the {@link EntityEquivalenceQuery} for more information.
	 * <p>
	 * <b>NOTE:</b> Current implementation includes only field-based criterion (i.e. no entity-based
		criterion is checked.)
	 * @param   uniqueCollectionID  
	 * @param   query   An EntityEquivalenceQuery with at least one EquivalenceCriterion rule,
						with some Equivalence threshold parameters.
	 * @return A List of EquivalenceClass objects, where each EquivalenceClass has a list of
				EntityKey elements; null if the search fails.
	 */
	public List doEntityEquivalenceSearch( Integer uniqueCollectionID, EntityEquivalenceQuery query)
	{
		DatabaseConnector connector = null;
		// Class identifier -> EquivalenceClass map.
		Map classMap = new HashMap();

		try
		{
			connector = getDatabaseConnector();
			EquivalenceRule rule = query.getRule();
			int typeID = rule.getEntityType().getTypeID();

			// Get the query (and the entity keys in the alphabetical order (by value field).
			connector.setQuery( getEquivalenceClassQuery( uniqueCollectionID, rule));
			connector.runQuery();
			String classIdentifier;
			EquivalenceEntityKeyWrapper key;
			EquivalenceClass equivClass;

			while (connector.more())
			{
				// Identifiers are lowered so that values differing only in case fall into the same
				// class, matching the LOWER comparison in the query.
				classIdentifier = connector.getField( "FieldValue").toLowerCase();
				key = new EquivalenceEntityKeyWrapper( typeID, connector.getLongField( "EntityID"), classIdentifier);
				equivClass = (EquivalenceClass)classMap.get( classIdentifier);
				if (equivClass == null)  // There's no equivalence class yet.
				{
					equivClass = new EquivalenceClass( rule);
					classMap.put( classIdentifier, equivClass);
				}
				equivClass.addWrapperElement( key);
				connector.next();
			}

			// Classes are returned in hash order, not in the alphabetical order of the query rows.
			return new ArrayList(classMap.values());

		}
		catch (Exception exc)
		{
			debugOut( "Exception in doEntityEquivalenceSearch: " + InsightUtilities.getStackTrace( exc));
			return null;
		}
		finally
		{
			// Closing in finally covers both the return of the classes and the null return on
			// failure.
			if (connector != null)
				connector.close();
		}
	}


	/**
	 * Given an EquivalenceRule, this method returns a SQL query that retreives each entity
	 * in the Equivalence class, ordered by the field value.
	 * <p>
	 * Only the first equivalence criterion of the rule is used, and only Field-based
	 * equivalence criteria produce a query; otherwise an empty String is returned.
	 * <p>
	 * The resulting query will look something like this: 
	 * <p>
	 * SELECT VTE1.ValueID, VTE1.EntityID, V1.ValueText AS FieldValue 
	 * FROM DTVALUETOENTITYMAP VTE1 INNER JOIN DTVALUES V1 ON VTE1.ValueID = V1.ValueID 
	 * WHERE 
	 * V1.FieldID = 1000 AND V1.UniqueCollectionID = 0 AND
	 * VTE1.EntityTypeID = 2 AND 2 <= 
	 * 		(SELECT COUNT(*) 
	 * 		FROM DTVALUETOENTITYMAP VTE2, DTVALUES V2 
	 * 		WHERE LOWER(V2.ValueText) = LOWER(V1.ValueText) 
	 * 		AND VTE2.ValueID = V2.ValueID AND V2.FieldID = 1000 AND VTE2.EntityTypeID = 2 AND V2.UniqueCollectionID = 0)
	 * ORDER BY FieldValue 
	 * <p>
	 * A search text in the criterion adds a clause from createFieldEquivalenceValueClause
	 * before AND VTE2.ValueID = V2.ValueID.
	 */
	protected String getEquivalenceClassQuery( Integer uniqueCollectionID, EquivalenceRule rule)
	{
		String query = "";

		EntityType type = rule.getEntityType();

		// Only the first criterion of the rule is read; a rule with no criteria throws
		// IndexOutOfBoundsException here.
		EquivalenceCriterion crit = (EquivalenceCriterion)((rule.getCriteria()).get(0));
		if ( crit instanceof FieldEquivalenceCriterion)
		{

			EntityField field = ((FieldEquivalenceCriterion)crit).getCriterionField();
			// Field type 2 keeps its values in the number column.
			String valueFieldName = (field.getField().getFieldType() == 2) ?
										"ValueNumber" : "ValueText";
			// Lowering is skipped for field type 2 because its values live in the number column,
			// where LOWER would not apply.
			boolean useLower = (useLowerCaseCommand && field.getField().getFieldType() != 2);

			// The subquery counts how many entity mappings share this value, so only values
			// reaching the rule's count threshold are returned; with a threshold of 2, a value
			// held by one entity is left out.
			query = "SELECT VTE1.ValueID, VTE1.EntityID, V1." + valueFieldName + " AS FieldValue" +
					" FROM DTVALUETOENTITYMAP VTE1 INNER JOIN DTVALUES V1 ON VTE1.ValueID = V1.ValueID" +
					" WHERE V1.FieldID = " + field.getFieldID() +
					" AND V1.UniqueCollectionID = " + uniqueCollectionID +
					" AND VTE1.EntityTypeID = " + type.getEntityTypeID() + " AND " +
					rule.getCountThreshold() + " <= " +
						"(SELECT COUNT(*) FROM DTVALUETOENTITYMAP VTE2, DTVALUES V2 WHERE " +
							(useLower ?
								" LOWER(V2." + valueFieldName + ") = LOWER(V1." + valueFieldName + ")" :
								" V2." + valueFieldName + " = V1." + valueFieldName) +
							createFieldEquivalenceValueClause( (FieldEquivalenceCriterion)crit, valueFieldName, useLower) +
							" AND VTE2.ValueID = V2.ValueID AND V2.FieldID = " + field.getFieldID() +
								" AND VTE2.EntityTypeID = " + type.getEntityTypeID() +
								" AND V2.UniqueCollectionID = " + uniqueCollectionID + ")" +
					" ORDER BY FieldValue";
		}
		return query;
	}

	/**
	 * This method is used to construct the where clause for a criterion that deals with
	 * field-based equivalence criterion.  The query is fairly simple for number-based criterion -
	 * searching for V1.ValueNumber = searchValue.<br>
	 * For a text-based criterion, a LIKE comparison with wildcards around the search value is used.
	 */
	public String createFieldEquivalenceValueClause( FieldEquivalenceCriterion crit, String valueFieldName, boolean useLower)
	{
		String searchValue = crit.getSearchText();
		int fieldType = crit.getCriterionField().getField().getFieldType();

		// A null search text adds nothing, so the equivalence query groups on the field value
		// alone.
		if (searchValue == null)
			return "";

		if ( useLower)
		{
			// When the database lowers the search value itself, only escaping is done here;
			// otherwise the value is lowered in Java so both sides of the LIKE compare in lower
			// case.
			if (useLowerCaseCommandOnSearchValue)
				searchValue = escapeSpecialCharacters( searchValue);
			else
				searchValue = escapeSpecialCharacters( searchValue).toLowerCase();
		}

		StringBuffer buffer =  new StringBuffer( " AND ");

		if ( useLower)
			buffer.append( "LOWER(V1.").append( valueFieldName).append( ")");
		else
			buffer.append( "V1.").append( valueFieldName);


		// Only field type 2 without the DISTINCT setting is compared by equality; every other
		// case, including type 2 with DISTINCT, falls through to a LIKE match on the text.
		if ((fieldType == 2) && (!useDistinctKeyword))
		{
			String numberValue = searchValue.trim();
			// Number values are written as plain numeric literals.
			new BigDecimal( numberValue);
			buffer.append( " = " + numberValue);
		}
		else
		{
			// This LOWER(...) wrapper pairs with the Java-side branch above: exactly one of the
			// two lowers the search value, never both and never neither.
			if ( useLower && useLowerCaseCommandOnSearchValue)
				buffer.append( " LIKE LOWER(" + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue +
										   STRING_WILDCARD_SYMBOL, false) + ")");
			else
				buffer.append( " LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue +
										   STRING_WILDCARD_SYMBOL, false));
		}

		return buffer.toString();
	}

	protected String getUniqueListQuery( Integer uniqueCollectionID, int entityTypeID, int fieldID,
						  String valueField, int fieldType, int relationship, String comparator)
	{
		SqlQueryGenerator query = getQueryGenerator();
		if (useDistinctKeyword)
			query.setDistinctKeyword( "DISTINCT");

		query.addTable( "DTVALUES", null, valueField);
		query.addJoin( "DTVALUES", "DTVALUETOENTITYMAP", "ValueID", 0);
		query.appendToWhere( "DTVALUETOENTITYMAP.EntityTypeID = " + entityTypeID + " AND " +
							 "DTVALUES.UniqueCollectionID = " + uniqueCollectionID + " AND " +
							 "DTVALUES.FieldID = " + fieldID + " AND " +
							 "DTVALUES.Enabled = 1");

		if (relationship != 0 && comparator != null)
		{
			String convertedFieldName = "DTVALUES." + valueField;
			if ( useLowerCaseCommand && fieldType != 2)
				convertedFieldName = "LOWER(" + convertedFieldName + ")";

			boolean useLowerOnSearchValue = false;
			String searchValue = escapeSpecialCharacters( comparator);
			if (searchValue == null)
				searchValue = "";

			// Without a LOWER on the search value the comparator is lowered here; this also
			// happens for number fields, where lowering digits leaves them unchanged.
			if ( useLowerCaseCommand)
				if ( useLowerCaseCommandOnSearchValue && fieldType != 2)
					useLowerOnSearchValue = true;
				else
					searchValue = searchValue.toLowerCase();

			// A number field with an empty comparator adds no relationship clause, since an empty
			// numeric literal would not be valid SQL; text fields always get the clause.
			if (fieldType != 2 ||
				(searchValue != null && !searchValue.equals("")))
			{
				query.appendToWhere( createEquivalenceRelationshipClause( convertedFieldName, fieldType, relationship,
																searchValue, useLowerOnSearchValue));
			}
		}

		if (useDistinctKeyword)
			query.addOrderBy( "DTVALUES", valueField);

		return query.getQuery();
	}

	protected int getUniqueListCount( Integer uniqueCollectionID, int entityTypeID, int fieldID,
						  String valueField, int fieldType, int relationship, String comparator)
	{
		DatabaseConnector connector = getDatabaseConnector();
		int count = 0;
		try
		{
			// The count wraps the same query that the list uses, so the threshold check and the
			// fetched rows apply the same filters.
			connector.setQuery( SqlQueryGenerator.getCountQuery( getUniqueListQuery( uniqueCollectionID, entityTypeID,
						  fieldID, valueField, fieldType, relationship, comparator), "ResultCount", true, useDistinctInCount));
			debugOut( "Unique list count query:\n" + connector.getQuery());
			connector.runQuery();
			if ( connector.more())
				count = connector.getIntegerField( "ResultCount");
		}
		catch ( Exception exc)
		{ debugOut( "Exception in getUniqueListCount():\n" + InsightUtilities.getStackTrace( exc)); }
		connector.close();
		return count;
	}

	/**
	 * Gets a list of unique values for a given entity-field pair where constraints may
	 * be applied to the list. For example, given an Entity Type of 'Person' and a field
	 * of "FirstName" we may want a unique list of First Names that contain the letter "j";
	 * relationship would be set to a "contains" relationship and the
	 * comparator String would be set to "j."
	 * @param   uniqueCollectionID
	 * @param	entityTypeID	the entity type for which the list is to be generated
	 * @param	field			the field for which the list is to be generated
	 * @param	relationship	the relationship of the comparator to the field values
	 * @param	comparator		comparator that specifies the constraints for the list to be
	 *							retrieved. This String is used in each record comparison
	 *							depending on the relationship specified.
	 * @param	threshold		the maximum number of unique values to retrieve.
	 *							Setting this to -1 will cause all items to be retrieved.
	 *							If this threshold is passed no unique values will be returned.
	 */
	public CriterionValue[] getUniqueList( Integer uniqueCollectionID, int entityTypeID, Field field,
										   int relationship, String comparator, int threshold)
	{
		debugOut( "in getUniqueList().");
		Vector recordsList = new Vector();
		boolean thresholdViolated = false;
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			int fieldID = field.fieldID;
			int fieldType = field.fieldType;
			String valueField = getFieldValueName( field.typeCode);

			// If we have a threshold, check to see if we've exceeded it using a SQL count.
			thresholdViolated = (threshold > -1 &&
								 useSqlCountForThreshold &&
								getUniqueListCount( uniqueCollectionID, entityTypeID, fieldID, valueField,
											   fieldType, relationship, comparator) > threshold);

			// Fill the Vector if we have under the threshold elements - or we have no threshold.
			if ( !thresholdViolated)
			{
				connector.setQuery( getUniqueListQuery( uniqueCollectionID, entityTypeID, fieldID, valueField,
											   fieldType, relationship, comparator));
				debugOut("Get unique list query:\n" + connector.getQuery());
				connector.runQuery();

				if (connector.more())
				{
					String value = null;
					CriterionValue theValue = null;

					// Keeping track of found values - only unique ones should be shown.
					Hashtable dupeValueChecker = new Hashtable();
					while (connector.more())
					{
						value = connector.getFieldByName( valueField);

						// Rows can repeat a value when DISTINCT is off; the hashtable keeps the
						// first of each and drops later ones, comparing case-sensitively.
						if (!dupeValueChecker.containsKey( value))
						{
							dupeValueChecker.put( value, value);
							theValue = new StringCriterionValue( value);
							if (theValue != null && !theValue.isEmpty())
							{
								recordsList.add( theValue);
							}
						}

						connector.next();
					}

					debugOut( recordsList.size() + " elements found.");
				}
			}
		}
		catch (Exception exc)
		{
			debugOut( "Exception in getUniqueList():\n" + InsightUtilities.getStackTrace( exc));
		}
		connector.close();

		// The size check runs even after a failed query, so a partial result larger than the
		// threshold still yields null.
		if ( !thresholdViolated && threshold > -1 && recordsList.size() > threshold)
			thresholdViolated = true;

		CriterionValue[] toReturn = null;
		// Null, not an empty array, tells the caller the threshold was exceeded.
		if ( !thresholdViolated)
		{
			toReturn = new CriterionValue[recordsList.size()];
			recordsList.copyInto( toReturn);
		}
		return toReturn;
	}


	//===========================================================================
	//                      v- Search Methods -v
	//===========================================================================

	/**
	 * Performs a search and returns the requested page of results.
	 *
	 * @param	uniqueCollectionID
	 * @param	esq					EntitySearchQuery that contains the search parameters
	 * @param	profileID			the SPS profile ID being used
	 * @param	userCollection		the user collection to search for media in
	 * @param   start               The item number to start at for the resulting Iql page.
	 * @param   length              The length of the resulting Iql page.
	 * @param	entitiesToFind		The list of entities to retrieve values or null;
	 *								If null is specified the list of all Entities will be retrieved
	 *								filtered according to the constraints of the
	 *								EntitySearchQuery
	 * @param	includeMediaFiles	Whether or not to look up the associated
	 *								media files for the results.
	 * @param	entityIDsOnly		Whether or not only entity IDs should be
	 *								returned in the captions; This argument gives a much
	 *								faster search performance because the DTVALUES table
	 *								does not need to be joined for retrieving these entities.
	 * @param	excludeSPS			passed on to the media file lookup when
	 *								<b>includeMediaFiles</b> is true.
	 * @return	List of search results for the requested page.
	 */
	public List getEntitySearchResults( Integer uniqueCollectionID, EntitySearchQuery esq, int profileID, int userCollection,
										int start, int length,
										List entitiesToFind, boolean includeMediaFiles, boolean entityIDsOnly, boolean excludeSPS)
	{
		long time = System.currentTimeMillis();
		List results = doEntitySearch( uniqueCollectionID, esq, entitiesToFind, entityIDsOnly);
		debugOut( "Do entity search time: " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();
		List requestedPage;
		if (start > -1 && length > -1)
		{
			requestedPage = new Vector( length);
			// The page is taken from the full result list in memory; a start past the end gives an
			// empty page, and a negative start or length returns every result.
			for ( int i = start;i < results.size() && requestedPage.size() < length;i++)
			{
				requestedPage.add( results.get( i));
			}
		}
		else
		{
			requestedPage = results;
		}
		debugOut( "Fetch requested page (" + start + ", " + length + ") time: " + (System.currentTimeMillis() - time));
		if ( includeMediaFiles)
		{
			time = System.currentTimeMillis();
			getEsrMediaFiles( requestedPage, 0, profileID, userCollection, excludeSPS);
			debugOut( "Get ESR media files time: " + (System.currentTimeMillis() - time));
		}
		return requestedPage;
	}

	/**
	 * Executes a query to search for entities in the database based on the constraints and
	 * search parameters specified in the EntitySearchQuery.
	 * <p>
	 * If target entity keys are given, only those entities are searched; otherwise a keyword
	 * search or a field criteria search is done, as set in <i>searchParams</i>.
	 * </p>
	 * @param	uniqueCollectionID
	 * @param   searchParams		the EntitySearchQuery that specifies the search
	 *								constraints and parameters.
	 * @param	targetEntityKeys	the entities to search in; null to search all
	 * @param	entityIDsOnly		Whether or not only entity IDs should be
	 *								returned in the captions; This argument gives a much
	 *								faster search performance because the DTVALUES table
	 *								does not need to be joined for retrieving these entities.
	 * @return	List of search results.
	 */
	public List doEntitySearch( Integer uniqueCollectionID, EntitySearchQuery searchParams, List targetEntityKeys, boolean entityIDsOnly)
	{
		List results = new Vector( 0);

		boolean searchCollectionEntityMap = true;

		// Get the caption and sort fields and their profiles.
		List captionFields = searchParams.getCaptionFields();
		List sortFields = searchParams.getSortFields();

		TrinityFieldProfile[] captionProfiles = getFieldProfiles( captionFields);
		TrinityFieldProfile[] sortProfiles = getFieldProfiles( sortFields);

		SqlQueryGenerator query = getQueryGenerator();

		// The clause handles are kept so that the missing-entity query can remove these two
		// conditions after the main query text is taken.
		int preferredClauseID = -1;  // The reference to the Preferred condition - so it can be removed later.
		int fieldIDClauseID = 0;

		if (entityIDsOnly)  // Search the DTVALUETOENTITYMAP table only.
		{
			query.setDistinctKeyword( "DISTINCT");
			query.addTable( "DTVALUETOENTITYMAP", null, new String[] { "EntityTypeID", "EntityID"});
			query.appendToWhere( "DTVALUETOENTITYMAP.UniqueCollectionID = " + uniqueCollectionID);
		}
		else  // Search both DTVALUETOENTITYMAP & DTVALUES tables.
		{
			query.addTable( "DTVALUES", null, new String[] { "ValueText", "ValueNumber", "FieldID"});
			query.addTable( "DTVALUETOENTITYMAP", null, new String[] { "EntityTypeID", "EntityID"});
			query.addJoin( "DTVALUES", "DTVALUETOENTITYMAP", "ValueID", 0);
			preferredClauseID = query.appendToWhere( "DTVALUETOENTITYMAP.Preferred = 1");
	        String fieldIDClause = createFieldIDClause( captionProfiles, sortProfiles, "DTVALUES");
	        if ( fieldIDClause.length() > 0)
	            fieldIDClauseID = query.appendToWhere( fieldIDClause);
			query.appendToWhere( "DTVALUES.UniqueCollectionID = " + uniqueCollectionID);
		}

		// The entity type filter is left off when target keys are given, because the keys
		// themselves fix the entities searched.
		if ((targetEntityKeys == null || targetEntityKeys.size() == 0))
			query.appendToWhere( "DTVALUETOENTITYMAP.EntityTypeID = " + searchParams.getEntityTypeID());

		boolean criteriaAdded = false;

		String subClause = "";
		if (targetEntityKeys != null && targetEntityKeys.size() > 0)
			subClause = createEntitiesSubClause( targetEntityKeys, "DTVALUETOENTITYMAP");
		else if (searchParams.isKeywordSearch())
		{
			subClause = createKeywordClause( uniqueCollectionID, searchParams.getKeywords(), "DTVALUETOENTITYMAP", searchParams.getEntityTypeID());
			// Keyword and criteria searches filter through their own clause, so the collection
			// entity map is not searched for them.
			searchCollectionEntityMap = false;
		}
		else if (searchParams.getFieldCriteria() != null && searchParams.getFieldCriteria().size() > 0)
		{
			subClause = createCriteriaClause( searchParams.getFieldCriteria(), searchParams.getEntityTypeID());
			searchCollectionEntityMap = false;
		}

		if (subClause.length() > 0)
		{
			query.appendToWhere( subClause);
			criteriaAdded = true;
		}

		if (entityIDsOnly)
		{
			query.addOrderBy( "DTVALUETOENTITYMAP", "EntityTypeID");
			query.addOrderBy( "DTVALUETOENTITYMAP", "EntityID");
		}
		else
		{
			query.addOrderBy( "DTVALUES", "FieldID");
			query.addOrderBy( "DTVALUES", "ValueText");
			query.addOrderBy( "DTVALUES", "ValueNumber");
			query.addOrderBy( "DTVALUETOENTITYMAP", "EntityID");
		}

		// Only search if we added a criterion or doing Keyword search without words
		// or doing a field criterion search without any criteria.
		if ( criteriaAdded ||
			 (searchParams.isKeywordSearch() && (searchParams.getKeywords() == null || searchParams.getKeywords().size() == 0)) ||
			 (searchParams.getFieldCriteria() == null || searchParams.getFieldCriteria().size() == 0))
		{
			// The main query text must be read before the generator is altered below for the
			// missing-entity query.
			String entityQuery = query.getQuery();
			String missingEntityQuery = null;

			if ( !entityIDsOnly)
			{
				// Get all Entities that don't have a value for any of the sortFields or the captionFields.
				query.clearColumnSelections( "DTVALUES");
				query.clearColumnSelections( "DTVALUETOENTITYMAP");
				query.addColumnSelection( "DTVALUETOENTITYMAP", "EntityID");
				// Removing the Preferred and field ID conditions widens the query to every mapped
				// entity, and the NOT IN below then keeps only those with no caption or sort
				// value.
				String removed = query.removeWhereAppendage( fieldIDClauseID);
				removed = query.removeWhereAppendage( preferredClauseID);

				// The default builds the exclusion as a SQL subquery; the other path runs the
				// subquery first and inlines the IDs as a literal list, which can grow long for
				// large collections.
				if (!useValueFromSubQuery)
				{
					query.appendToWhere( "DTVALUETOENTITYMAP.EntityID NOT IN " +
							"(SELECT EntityID FROM DTVALUES, DTVALUETOENTITYMAP" +
							" WHERE DTVALUES.ValueID = DTVALUETOENTITYMAP.ValueID AND (" +
					        createFieldIDClause( captionProfiles, sortProfiles, "DTVALUES") + ")" +
							" AND DTVALUETOENTITYMAP.EntityTypeID = " + searchParams.getEntityTypeID() + ")");
				}
				else
				{
					StringBuffer entityList = new StringBuffer();
					String tempquery = "SELECT EntityID FROM DTVALUES, DTVALUETOENTITYMAP" +
							" WHERE DTVALUES.ValueID = DTVALUETOENTITYMAP.ValueID AND (" +
					        createFieldIDClause( captionProfiles, sortProfiles, "DTVALUES") + ")" +
							" AND DTVALUETOENTITYMAP.EntityTypeID = " + searchParams.getEntityTypeID();

					DatabaseConnector connector = getDatabaseConnector();
					connector.setQuery( tempquery);
					debugOut( "Sub entity search query:\n" + tempquery);
					long time = System.currentTimeMillis();
					connector.runQuery();
					debugOut( "Sub entity search query time: " + (System.currentTimeMillis() - time));
					try
					{
						while (connector.more())
						{
							if (entityList.length() > 0)
								entityList.append( ",");
							// IDs are joined with commas, so three matches give "4,9,12" for the
							// IN list.
							entityList.append( connector.getIntegerField( "EntityID"));
							connector.next();
						}
					}
					catch ( Exception exc)
					{ debugOut( "Exception in createKeywordClause():\n" + InsightUtilities.getStackTrace( exc)); }
					connector.close();
					// An empty list excludes nothing, and "NOT IN ()" is not valid SQL.
					if (entityList.length() > 0)
						query.appendToWhere( "DTVALUETOENTITYMAP.EntityID NOT IN (" + entityList.toString() + ")");
				}
				// The caption and sort ordering is dropped because this query selects only
				// EntityID.
				query.clearOrderBys();
				query.addOrderBy( "DTVALUETOENTITYMAP", "EntityID");

				missingEntityQuery = query.getQuery( true);
			}

			results = gatherEntityResults(  uniqueCollectionID, searchParams, entityQuery, missingEntityQuery, captionProfiles, sortProfiles,
							entityIDsOnly, searchCollectionEntityMap, targetEntityKeys);
		}

		return results;
	}
}
