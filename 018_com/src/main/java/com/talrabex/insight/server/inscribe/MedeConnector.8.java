package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlColumnSelection;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the Mede System connector class for getting at the database
 *
 */
public class MedeConnector extends TrinityConnector
{
	/**
	 * Reports whether an enabled value with this field, entity type and collection matches the
	 * given text; when the text parses as a long, a matching numeric value also counts. Null or
	 * empty input returns false without touching the database.
	 */
	public boolean isValueInValueList(Integer uniqueCollectionID, String value, int fieldID, int entityTypeID)
	{
		boolean foundValue = false;

		if ((value != null) && (value.length() > 0))
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("DTVALUETOENTITYMAP", new String[]{"EntityTypeID", "EntityID"});
				query.addTable("DTVALUES", new String[]{"ValueText", "ValueNumber"});
				query.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);

				String valueSubQuery = "DTVALUES.ValueText = "+ prepStringForQuery(value);

				// lets see if we can parse out a number - if we can then search for it
				try
				{
					// Only whole numbers are tried here; "12.5" or "1e3" throw, the exception is
					// swallowed and only the text comparison is used.
					long valueNum = Long.parseLong(value);
					valueSubQuery += " OR DTVALUES.ValueNumber = "+ valueNum;
				}
				catch (Exception e) { }

				query.appendToWhere("DTVALUES.UniqueCollectionID = "+ uniqueCollectionID);
				query.appendToWhere("DTVALUETOENTITYMAP.EntityTypeID = "+ entityTypeID
						+ " AND " + "DTVALUES" + ".FieldID = "+ fieldID
						+ " AND " + "DTVALUES" + ".Enabled = 1"
						+ " AND ("+ valueSubQuery +")");

				connector.setQuery(query.getQuery());

				debugOut("Is value in value list query:\n"+ connector.getQuery());

				connector.runQuery();

				// One row is enough to prove a match, so the result set is not read any further.
				if (connector.more())
				{
					foundValue = true;
					connector.close();
				}
			}
			catch (Exception e)
			{
				debugOut("Exception in isValueInValueList():\n"+ InsightUtilities.getStackTrace(e));
			}

			// This runs on every path, so on a match the connector is closed a second time after
			// the close inside the if.
			connector.close();
		}

		return foundValue;
	}

	/**
	 * Returns a <code>List</code> of <code>EntityKey</code> instances representing the duplicate
	 * sub entities of a particular root entity. A duplicate entity, for the purposes of this method
	 * is a sub entity within the same sub-entity type with the same data as the original sub entity.
	 *
	 * @param entity The <code>Entity</code> instance whose duplicates are requested.
	 *
	 * @return The <code>List</code> of <code>EntityKey</code> instances, each representing a
	 * duplicate sub entity.
	 */
	public List getKeysOfDuplicateEntities(Integer uniqueCollectionID, Entity entity)
	{
		// An empty list, never null, is returned for a null entity and when an exception or error
		// cuts the search short.
		List dupes = new Vector(0);
		if (entity != null)
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				// Each run gets its own search query ID so that its rows in ITSEARCHRESULTS do not
				// mix with other searches that share the table.
				int searchQueryID = getNextSearchQueryID(connector);
				clearSearchResults(searchQueryID, connector);

				long time = System.currentTimeMillis();

				// generate a set of queries to run that will populate the temporary search results
				// table (ITSEARCHRESULTS) with the dupe entities
				List resultPopulationCmds = getDuplicateEntityPopulationQueries
					(uniqueCollectionID, searchQueryID, entity);

				// loop through the search results commands, and run them
				for (int i = 0; (resultPopulationCmds != null) && (i < resultPopulationCmds.size());
					 i++)
				{
					connector.setQuery((String)(resultPopulationCmds.get(i)));
					debugOut("Find dupe entities cmd["+ i +"]:\n"+ connector.getQuery());
					// The commands must run in list order, because each criteria step joins
					// against the rows written by the step before it.
					connector.runUpdateQuerySafe();
					connector.close();
				}

				debugOut("Duplicate entity population time: "+
						 (System.currentTimeMillis() - time));

				time = System.currentTimeMillis();

				// get the total list of dupes
				connector.setQuery(getDuplicateEntitiesQuery(searchQueryID));
				debugOut("Get duplicate entities query:\n"+ connector.getQuery());
				connector.runQuerySafe();
				while (connector.more())
				{
					// Candidates are read back before the results table is cleared, since the
					// clear just below removes the rows this loop reads.
					dupes.add(new EntityKeyWrapper
						(connector.getIntegerField("EntityTypeID"),
						 connector.getLongField("EntityID"), entity));

						connector.next();
				}

				debugOut("Get duplicate entities query time: "+
						 (System.currentTimeMillis() - time));

				time = System.currentTimeMillis();

				// okay, we've got this potential list of dupes - but they may not actually BE
				// dupes. So lets verify them by totalling up all the field values of the dupe
				// and weeding out the dupes that don't have the same number of field values as
				// the target entity.
				clearSearchResults(searchQueryID);
				if (dupes.size() > 0)
				{
					debugOut("Verify the duplicate entities.");

					int entityValueCount = entity.getValueCountDeep();
					debugOut("Target entity value count: "+ entityValueCount);

					// The index only advances when nothing is removed, because remove(i) shifts
					// the next candidate into slot i.
					for (int i=0; i < dupes.size();)
					{
						EntityKey dupeEntityKey = (EntityKey)dupes.get(i);
						int dupeEntityValueCount = getEntityValueCount
							(uniqueCollectionID, dupeEntityKey, connector);

						debugOut("Dupe entity candidate: " + dupeEntityKey.getEntityKeyString() +
								 ", value count: " + dupeEntityValueCount);

						if (dupeEntityValueCount != entityValueCount)
						{
							debugOut("Removing dupe entity candidate: " +
									 dupeEntityKey.getEntityKeyString());

							dupes.remove(i);
						}

						else
						{
							i++;
						}
					}
				}
			}

			catch (Exception e)
			{
				debugOut("Exception in getKeysOfDuplicateEntities():\n"+
						 InsightUtilities.getStackTrace(e));
			}

			catch(Error e)
			{
				debugOut("Error in getKeysOfDuplicateEntities():\n"+
						 InsightUtilities.getStackTrace(e));
			}

			connector.close();
		}

		return dupes;
	}

	/**
	 * Generates a query that produces a list of all the duplicate entities (once populated in
	 * the search results table).
	 *
	 * @param searchQueryID The SearchQueryID (associated with the duplicate entity list)
	 *
	 * @return The generated query.
	 */
	protected String getDuplicateEntitiesQuery(int searchQueryID)
	{
		SqlQueryGenerator query = getQueryGenerator();

		query.addTable("ITSEARCHRESULTS",
			null,
			new String[] {"ObjectID AS EntityTypeID",
						  "MediaID AS EntityID"});

		query.appendToWhere("ITSEARCHRESULTS.SearchQueryID = "+ searchQueryID);

		return query.getQuery();
	}

	/**
	 * Returns a <code>List</code> of query or update commands (<code>String</code> instances) which
	 * will insert entries into the search results table corresponding to entities which are
	 * effective duplicates to the passed in entity.
	 *
	 * @param uniqueCollectionID The unique collection ID (table namespace)
	 * @param searchQueryID The search query ID (table namespace)
	 * @param entity The entity whose duplicate sub-entities are requested
	 *
	 * @return The <code>List</code> of query or update commands to run in order to fill the
	 * temporary search results table (ITSEARCHRESULTS) with the sub-entity keys (ObjectID, MediaID)
	 * of all the duplicate sub-entities of the passed in entity.
	 */
	protected List getDuplicateEntityPopulationQueries(Integer uniqueCollectionID,
													   int searchQueryID,
													   Entity entity)
	{
		// Criteria IDs run 0, 1, 2, ... over every usable value of every field, with no gaps: when
		// a value yields no command, the counter is stepped back so the next value takes that ID.
		List commands = new Vector(0);
		if (entity != null)
		{
			List fieldValues = entity.getFieldValuesDeep();
			int criteriaID = -1;

			for (int i = 0; (fieldValues != null) && (i < fieldValues.size()); i++)
			{
				EntityFieldValue entityFv = (EntityFieldValue)(fieldValues.get(i));
				List values = entityFv.getValues();

				for (int j = 0; (values != null) && (j < values.size()); j++)
				{
					criteriaID++;
					String cmd = getSingleDuplicateEntityPopulationQuery
						(uniqueCollectionID, searchQueryID, criteriaID, entity,
						 entityFv.getField(), (String)(values.get(j)));

					if ((cmd != null) && (cmd.length() > 0))
					{
						commands.add(cmd);
					}

					else
					{
						criteriaID--;
					}
				}
			}

			// After the chain, only rows tagged with the last criteria ID have matched every
			// value; the delete drops the earlier steps. With a single criterion (ID 0) there is
			// nothing to delete. If no command was made, criteriaID stays -1 and the list is
			// empty.
			if (criteriaID > 0)
			{
				commands.add("DELETE FROM ITSEARCHRESULTS WHERE SearchQueryID = " + searchQueryID +
							 " AND CriteriaID <> " + criteriaID);
			}
		}

		return commands;
	}

	/**
	 * This generates a single query (or update statement) which will result in a set of entries
	 * being populated into the temporary search results table (ITSEARCHRESULTS). The set of
	 * populated entries is the subset of entity keys (ObjectID, MediaID) for entities that are
	 * duplicates of the passed in entity based on having another entity in the same entity type
	 * that has a value matching the passed in field and value.
	 *
	 * @param uniqueCollectionID The unique collection ID (table namespace).
	 * @param searchQueryID The search query ID (table namespace).
	 * @param criteriaID The search criteria ID (table namespace).
	 * @param rootEntity The entity whose duplicate sub-entities are being sought.
	 * @param field The <code>Field</code> to match with the value and entity type.
	 * @param value The value to match with the field and entity type.
	 *
	 * @return A <code>String</code> containing the generated query or update command which will
	 * return all the entity keys of the duplicate sub-entites of the passed in entity which are
	 * duplicates because of the matching field and value.
	 */
	protected String getSingleDuplicateEntityPopulationQuery(Integer uniqueCollectionID,
															 int searchQueryID,
															 int criteriaID,
															 EntityKey rootEntity,
															 Field field,
															 String value)
	{
		try
		{
			if ((rootEntity != null) && (field != null) && (value != null) && (value.length() > 0))
			{
				SqlQueryGenerator query = getQueryGenerator();
				// The distinct keyword keeps one row per entity when it has several matching
				// values for the same field, so the INSERT does not write duplicate keys for the
				// same step.
				if (useDistinctKeyword)
				{
					query.setDistinctKeyword(distinctKeyword);
				}
				// The search and criteria IDs go in as literal columns, so each inserted row is
				// tagged with the step that produced it.
				query.addTable("DTVALUETOENTITYMAP", null,
								new Object[]{new SqlColumnSelection(searchQueryID +" AS SearchQueryID", false),
											 new SqlColumnSelection(criteriaID +" AS CriteriaID", false),
											 new SqlColumnSelection("EntityTypeID AS ObjectID", true),
											 new SqlColumnSelection("EntityID AS MediaID", true)});
				query.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);

				String cvrtValue;
				// Field type 1 is compared as quoted text; any other type goes through
				// prepNonTextValueForQuery.
				if (field.fieldType == 1)
				{
					cvrtValue = prepStringForQuery(value);
				}
				else
				{
					cvrtValue = prepNonTextValueForQuery(value);
				}

				StringBuffer whereClause = new StringBuffer();
				// The root entity itself is excluded with NOT IN, so it never shows up as its own
				// duplicate.
				whereClause.append("DTVALUETOENTITYMAP.EntityTypeID = " + rootEntity.getEntityTypeID() +
								   " AND " + "DTVALUES" + ".UniqueCollectionID = " + uniqueCollectionID +
								   " AND " + "DTVALUETOENTITYMAP" + ".EntityID NOT IN (" +
								   rootEntity.getEntityID() + ")" + " AND " +
								   "DTVALUES" + ".FieldID = " + field.fieldID + " AND " +
								   "DTVALUES" + ".Enabled = 1" + " AND " +
								   "DTVALUES" + "." + getFieldValueName(field.typeCode) +
								   " = " + cvrtValue);

				// From the second criterion on, rows are limited to entities already found by the
				// step before (criteriaID - 1). This makes the chain an intersection: an entity
				// survives only if it matches every value so far.
				if (criteriaID > 0)
				{
					query.addJoin("DTVALUETOENTITYMAP", new String[]{"EntityTypeID", "EntityID"},
								  "ITSEARCHRESULTS", new String[]{"ObjectID", "MediaID"},
								  0);
					whereClause.append(" AND (ITSEARCHRESULTS.CriteriaID = " + (criteriaID - 1) +
									   " AND " + "ITSEARCHRESULTS" + ".SearchQueryID = " +
									   searchQueryID + ")");
				}

				query.appendToWhere(whereClause.toString());

				return "INSERT INTO ITSEARCHRESULTS " + query.getQuery();
			}
		}

		catch (Exception e)
		{
			debugOut("Exception in getSingleDuplicateEntityPopulationQuery():\n"+
					 InsightUtilities.getStackTrace(e));
		}

		// Null is returned for a null root, field or value, for an empty value, and on any
		// exception; the caller skips null commands.
		return null;
	}

	/**
	 * A value that parses as a BigDecimal is used trimmed and unquoted, such as " 42 " becoming
	 * 42. Anything else is quoted as text, without trimming. A null value throws here, but the
	 * only caller has already checked for it.
	 */
	private String prepNonTextValueForQuery(String value)
	{
		String trimmed = value.trim();
		try
		{
			new BigDecimal(trimmed);
			return trimmed;
		}
		catch (NumberFormatException e)
		{
			return prepStringForQuery(value);
		}
	}

	/**
	 * Returns a <code>List</code> of <code>EntityField</code> instances representing the field
	 * informatino for an entity type.
	 *
	 * @param entityTypeID The entity type for which field info is requested
	 *
	 * @return The <code>List</code> of <code>EntityField</code> instances corresponding to this
	 * entity type
	 */
	public List getEntityTypeFields(int entityTypeID)
	{
		List fields = new Vector();
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("IRFIELDS", "*");
			query.addTable("ISENTITYFIELDS", "*");
			query.addJoin("IRFIELDS", "ISENTITYFIELDS", "FieldID", 0);
			query.appendToWhere("ISENTITYFIELDS.EntityTypeID = "+ entityTypeID);
			query.addOrderBy("IRFIELDS", "DisplayOrder");

			connector.setQuery(query.getQuery());
			debugOut("getEntityTypeFields query:\n"+ connector.getQuery());

			connector.runQuery();

			// These are set on every row, so a value from one row never carries over to the next.
			String srcHierarchyIDColumnName = null;
			String srcHierarchyNodeIDColumnName = null;

			while (connector.more())
			{
				int fieldID = connector.getIntegerField("FieldID");
				int joinID = connector.getIntegerField("JoinID");
				int fieldTableID = connector.getIntegerField("TableID");
				String valueColumnName = connector.getFieldByName("DisplayName");
				String prefValueColumnName = connector.getFieldByName("PreferredFieldName");
				try
				{
					// Reading each hierarchy column is wrapped on its own, so when the column is
					// absent the value falls back to null instead of ending the whole read.
					srcHierarchyIDColumnName = connector.getStringField("HierarchyIDColumnName");
				}

				catch(Exception e)
				{
					srcHierarchyIDColumnName = null;
				}

				try
				{
					srcHierarchyNodeIDColumnName = connector.getStringField("HierarchyNodeIDColumnName");
				}

				catch(Exception e)
				{
					srcHierarchyNodeIDColumnName = null;
				}

				fields.add(new EntityField
					(entityTypeID, fieldID, joinID, fieldTableID, valueColumnName,
					 prefValueColumnName, srcHierarchyIDColumnName, srcHierarchyNodeIDColumnName));

				connector.next();
			}
		}

		catch (Exception e)
		{
			debugOut("Exception in getEntityTypeFields():\n"+ InsightUtilities.getStackTrace(e));
		}

		connector.close();
		return fields;
	}

	/**
	 * Every whitespace-separated token of every keyword adds one clause, and the clauses are
	 * joined with AND, so an entity must match all tokens. Text already in keywordClause is joined
	 * to with AND too.
	 */
	protected void createKeywordClauseWithoutIntersect(StringBuffer keywordClause, List keywords, boolean useContains, Integer uniqueCollectionID, String tablePrefix, int entityTypeID)
	{
		StringTokenizer tokenizer = null;
		for (int i = 0; (keywords != null) && (i < keywords.size()); i++)
		{
			String aKeyword = (String)keywords.get(i);
			tokenizer = new StringTokenizer(aKeyword);

			while(tokenizer.hasMoreTokens())
			{
				if (keywordClause.length() > 0)
				{
					keywordClause.append(" AND ");
				}

				String convertKeyword;
				// The lowercase call comes after convertKeyword, so it applies to the converted
				// form.
				if (useLowerCaseCommand)
				{
					convertKeyword = convertKeyword(tokenizer.nextToken()).toLowerCase();
				}
				else
				{
					convertKeyword = convertKeyword(tokenizer.nextToken());
				}

				if (!useValueFromSubQuery)
				{
					keywordClause.append("(" + tablePrefix +"EntityID IN (" +
									 "SELECT " + "DTTERMTOENTITYMAP" + ".EntityID" +
									 " FROM " + "DTTERMTOENTITYMAP" + ", " + "DTTERMS" +
									 " WHERE " + "DTTERMTOENTITYMAP" + ".TermID = " + "DTTERMS" + ".TermID" +
									 " AND " + "DTTERMTOENTITYMAP" + ".EntityTypeID = " + entityTypeID +
									 " AND " + "DTTERMTOENTITYMAP" + ".UniqueCollectionID = " + uniqueCollectionID);

					if (useContains)
					{
						keywordClause.append(" AND DTTERMS.Keyword LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + convertKeyword + STRING_WILDCARD_SYMBOL, false));
					}
					else
					{
						keywordClause.append(" AND DTTERMS.Keyword LIKE " + prepStringForQuery(convertKeyword, false));
					}
				}
				else
				{
					// In this mode each token's subquery runs right away, and its entity IDs are
					// put into the clause as a literal list.
					StringBuffer keywordQuery = new StringBuffer();
					StringBuffer entityList = new StringBuffer();

					keywordQuery.append("SELECT DTTERMTOENTITYMAP.EntityID FROM DTTERMTOENTITYMAP, DTTERMS WHERE DTTERMTOENTITYMAP.TermID = DTTERMS.TermID AND DTTERMTOENTITYMAP.EntityTypeID = " +
										entityTypeID + " AND " + "DTTERMTOENTITYMAP" + ".UniqueCollectionID = " + uniqueCollectionID);
					if (useContains)
					{
						keywordQuery.append(" AND DTTERMS.Keyword LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + convertKeyword + STRING_WILDCARD_SYMBOL, false));
					}
					else
					{
						keywordQuery.append(" AND DTTERMS.Keyword LIKE " + prepStringForQuery(convertKeyword, false));
					}

					DatabaseConnector connector = getDatabaseConnector();
					connector.setQuery(keywordQuery.toString());
					debugOut("Entity sub search query:\n" + connector.getQuery());

					long time = System.currentTimeMillis();
					connector.runQuery();
					debugOut("Entity search query time: " + (System.currentTimeMillis() - time));

					try
					{
						while (connector.more())
						{
							if (entityList.length() > 0)
							{
								entityList.append(",");
							}
							// If the query finds no entities, the list is empty and the clause
							// becomes "EntityID IN ()".
							entityList.append(connector.getIntegerField("EntityID"));

							connector.next();
						}
					}

					catch (Exception e)
					{
						debugOut("Exception in createKeywordClause():\n" + InsightUtilities.getStackTrace(e));
					}

					connector.close();
                                        keywordClause.append("(" + tablePrefix +"EntityID IN (" + entityList.toString());
				}

				keywordClause.append("))");
			}
		}
	}


	/**
	 * Token subqueries are combined with INTERSECT inside one IN (...). The closing "))" is
	 * appended even when there are no tokens, which leaves only "))" in the clause.
	 */
	protected void createKeywordClauseWithIntersect(StringBuffer keywordClause, List keywords, boolean useContains, Integer uniqueCollectionID, String tablePrefix, int entityTypeID)
	{
		StringTokenizer tokenizer = null;
		for (int i = 0; (keywords != null) && (i < keywords.size()); i++)
		{
			String aKeyword = (String)keywords.get(i);
			tokenizer = new StringTokenizer(aKeyword);

			while(tokenizer.hasMoreTokens())
			{
				// An empty buffer marks the first token, which opens the IN clause; every later
				// token is joined with INTERSECT.
				if (keywordClause.length() == 0)
				{
					keywordClause.append("(" + tablePrefix +"EntityID IN (");
				}
				else
				{
					keywordClause.append(" INTERSECT ");
				}

				String convertKeyword;
				if (useLowerCaseCommand)
				{
					convertKeyword = convertKeyword(tokenizer.nextToken()).toLowerCase();
				}
				else
				{
					convertKeyword = convertKeyword(tokenizer.nextToken());
				}

				keywordClause.append("SELECT " + "DTTERMTOENTITYMAP" + ".EntityID" +
									 " FROM " + "DTTERMTOENTITYMAP" + ", " + "DTTERMS" +
									 " WHERE " + "DTTERMTOENTITYMAP" + ".TermID = " + "DTTERMS" + ".TermID" +
									 " AND " + "DTTERMTOENTITYMAP" + ".EntityTypeID = " + entityTypeID +
									 " AND " + "DTTERMTOENTITYMAP" + ".UniqueCollectionID = " + uniqueCollectionID);

				if (useContains)
				{
					keywordClause.append(" AND DTTERMS.Keyword LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + convertKeyword + STRING_WILDCARD_SYMBOL, false));
				}
				else
				{
					keywordClause.append(" AND DTTERMS.Keyword LIKE " + prepStringForQuery(convertKeyword, false));
				}
			}
		}

		keywordClause.append("))");
	}

	protected String createKeywordClause(Integer uniqueCollectionID, List keywords, String tableName, int entityTypeID)
	{
		StringBuffer keywordClause = new StringBuffer();
                String tablePrefix = "";
                if ((tableName != null) && (tableName.length() > 0))
                {
                        tablePrefix = tableName + ".";
                }
		// For these locales a keyword is matched as a substring, with wildcards on both sides,
		// instead of as a whole term, because word splitting on whitespace does not line up with
		// stored terms in these scripts.
		boolean useContains = ((collectionLocale.equals(Locale.TRADITIONAL_CHINESE)) ||
							   (collectionLocale.equals(new Locale("zh","CN"))) ||
							   (collectionLocale.equals(Locale.JAPAN)) ||
							   (collectionLocale.equals(Locale.KOREA)));

		// Both paths give an AND of all tokens: one as a single INTERSECT subquery, the other as
		// separate IN clauses.
		if (useIntersectInKeyword)
		{
		    createKeywordClauseWithIntersect(keywordClause, keywords, useContains, uniqueCollectionID, tablePrefix, entityTypeID);
		}
		else
		{
		    createKeywordClauseWithoutIntersect(keywordClause, keywords, useContains, uniqueCollectionID, tablePrefix, entityTypeID);
		}

		return keywordClause.toString();
	}

}
