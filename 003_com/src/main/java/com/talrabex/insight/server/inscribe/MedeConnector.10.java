/*
 * Builds SQL WHERE fragments for entity and media searches from lists of FieldCriterion objects,
 * and writes edits held in a CollectionBuildingObject back to the collection configuration tables.
 * createCriteriaClause first passes the criteria through groupFieldCriterions. It then turns each
 * group into an IN or NOT IN subquery over DTVALUES and DTVALUETOENTITYMAP, or, when
 * useValueFromSubQuery is set, runs that subquery at once and inlines the matching entity IDs.
 * updateCollectionBuildingObject looks up the collection's custom standard, then applies
 * thumbnail/sort, descriptive and mapping-standard changes in that order, stopping at the first
 * update that changes no rows. After mapping standards change,
 * updateFieldStandardsManagerEnabledOrder reloads the enabled standard order into the collection's
 * FieldStandardsManager.
 */
package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.server.AudioFieldCriterion;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldStandardsManager;
import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeywordsFieldCriterion;
import com.talrabex.insight.server.ObjectIndicatorFieldCriterion;
import com.talrabex.insight.server.OrphanSearchFieldCriterion;
import com.talrabex.insight.server.QtvrFieldCriterion;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VideoFieldCriterion;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.MappingStandard;
import com.talrabex.insight.server.hierarchy.HierarchyNodeFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.mpd.MpdFieldCriterion;
import com.talrabex.insight.server.mvi.MviFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Inscribe-specific connector built on TrinityConnector.
 */
public class MedeConnector extends TrinityConnector
{

	 // ************* SEARCH BUILDING METHODS ***************

	/**
	 * This method creates the criteria part of an SQL search query.  This
	 * query is just the first part of the whole query, more constraints will
	 * be added later.
	 */
	protected String createCriteriaClause(List criteria, int entityTypeID)
	{
		// Clauses are joined by AND or OR, taken from the booleanOperator of the clause being
		// added, and no joiner comes before the first clause, so an empty criteria list yields "".
		StringBuffer criteriaString = new StringBuffer();
		Vector fcGroups = groupFieldCriterions(criteria);
		int i, j;
		boolean useLowerOnSearchValue = false;
		Object obj = null;

		// Each element is either a Vector group of plain criteria or a single criterion of
		// non-zero type kept ungrouped by groupFieldCriterions.
		for (i = 0; i < fcGroups.size(); i++)
		{
			obj = fcGroups.get(i);

			//these are FieldCriteria we don't care about in our DB connector.
			if (obj instanceof KeywordsFieldCriterion ||
									obj instanceof ObjectIndicatorFieldCriterion ||
									obj instanceof MviFieldCriterion ||
									obj instanceof MpdFieldCriterion ||
									obj instanceof AudioFieldCriterion ||
									obj instanceof VideoFieldCriterion ||
									obj instanceof QtvrFieldCriterion ||
									obj instanceof HierarchyNodeFieldCriterion ||
									obj instanceof FuzzyDateFieldCriterion ||
									obj instanceof LinkFieldCriterion) continue;
			// Matches entities with no row in IRENTITYMEDIAMAP; the subquery is correlated to the
			// outer DTVALUETOENTITYMAP row, so the full query must have that table in scope.
			if (obj instanceof OrphanSearchFieldCriterion)
			{
				if (criteriaString.length() > 0)
				{
					// Operator 1 gives AND; any other value gives OR.
					if (((FieldCriterion)obj).booleanOperator == 1)
					{
						criteriaString.append(" AND ");
					} else criteriaString.append(" OR ");
				}

				criteriaString.append("((SELECT COUNT(*) FROM IRENTITYMEDIAMAP " +
										"WHERE IRENTITYMEDIAMAP.EntityTypeID = " +
										"DTVALUETOENTITYMAP.EntityTypeID AND " +
										"IRENTITYMEDIAMAP.EntityID = " +
										"DTVALUETOENTITYMAP.EntityID) = 0)");
			} else if (obj instanceof Vector)
			{
				Vector fcGroup = (Vector) obj;
				// All members of a group share field and operator, so the first member stands for
				// the whole group when choosing the field and the joiner to the previous clause.
				FieldCriterion theFC = (FieldCriterion)fcGroup.firstElement();
				Field field = theFC.field;

				if (field != null)
				{
					if (criteriaString.length() > 0)
					{
						if (theFC.booleanOperator == 1)
						{
							criteriaString.append(" AND ");
						} else criteriaString.append(" OR ");
					}

					// This parenthesis is closed by the last ")" of the clause appended after the
					// subquery is built.
					criteriaString.append("(");
					String inText;

					// a single criterion with relationship 11 is searched as an exclusion
					if (fcGroup.size() == 1 &&
											(((FieldCriterion)fcGroup.get(0)).relationship
											== 11))
					{
						inText = "NOT IN";
					} else inText = "IN";

					StringBuffer fieldQuery = new StringBuffer();
					// Selects entities of the given type that have a value for this field; the "("
					// at the end holds the per-criterion conditions and is closed by "))" after
					// the loop. Example: entityTypeID 3 and fieldID 17 give "... EntityTypeID = 3
					// AND FieldID = 17 AND (".
					fieldQuery.append("SELECT EntityID FROM DTVALUES, " +
											"DTVALUETOENTITYMAP WHERE " +
											"(DTVALUES.ValueID = DTVALUETOENTITYMAP.ValueID) AND " +
											"(DTVALUETOENTITYMAP.EntityTypeID = " + entityTypeID +
											" AND FieldID = " + field.fieldID + " AND (");

					FieldCriterion fc = null;

					String convertedFieldName;
					String searchValue;

					for (j = 0; j < fcGroup.size(); j++)
					{
						fc = (FieldCriterion)fcGroup.get(j);

						//this ensures that the booleanOperator carried by the FieldCriterion is
						//actually used between the criteria of the group
						if (j > 0)
						{

							// Grouped criteria all carry the same operator, so this joiner repeats
							// the group's operator between its conditions.
							if (fc.booleanOperator == 1)
							{
								fieldQuery.append(" AND ");
							} else fieldQuery.append(" OR ");
						}

						searchValue = fc.equivalence.getSearchValue();

						// Values of field type 1 go through escapeSpecialCharacters, all others
						// only through escapeQuotes, before being placed in the SQL text.
						if (field.fieldType == 1)
						{
							searchValue = escapeSpecialCharacters(searchValue);
						} else
						{
							searchValue = escapeQuotes(searchValue);
						}

						// Reset for each criterion so that a true value set for an earlier
						// criterion does not carry over.
						useLowerOnSearchValue = false;

						// For case-insensitive search, non-type-2 columns are wrapped in LOWER(),
						// and the value is lowered either in SQL (flag passed on) or here in Java.
						// Example: useLowerCaseCommandOnSearchValue false, type 1, value "Abc"
						// gives column LOWER(DTVALUES.x) and value "abc". Type 2 keeps the plain
						// column but still lowers the value in Java.
						if (useLowerCaseCommand)
						{
							if (field.fieldType == 2)
							{
								convertedFieldName = "DTVALUES." +
											getFieldValueName(field.typeCode);
							} else
							{
								convertedFieldName = "LOWER(DTVALUES." +
											getFieldValueName(field.typeCode) + ")";
							}

							if (useLowerCaseCommandOnSearchValue &&
									field.fieldType != 2)
							{
								useLowerOnSearchValue = true;
							} else searchValue = searchValue.toLowerCase();
						} else
						{
							convertedFieldName = "DTVALUES." +
										getFieldValueName(field.typeCode);
						}

						fieldQuery.append(createEquivalenceRelationshipClause(
												convertedFieldName,
												field.fieldType,
												fc.relationship,
												searchValue,
												useLowerOnSearchValue));
					}

					fieldQuery.append("))");
					// By default the subquery is nested, giving "(DTVALUETOENTITYMAP.EntityID IN
					// (SELECT ...))" closed against the "(" appended earlier.
					if (!useValueFromSubQuery)
					{
						criteriaString.append("(DTVALUETOENTITYMAP.EntityID " + inText +
											" (" + fieldQuery.toString() + ")))");
					} else
					{
						// Otherwise the subquery runs now and its IDs are inlined; IDs 4 and 9
						// produce "(DTVALUETOENTITYMAP.EntityID IN (4,9)))".
						StringBuffer entityList = new StringBuffer();
						long time;

						//we need to do two queries
						DatabaseConnector connector = getDatabaseConnector();
						connector.setQuery(fieldQuery.toString());
						debugOut("Sub entity search query:\n" + connector.getQuery());
						time = System.currentTimeMillis();
						connector.runQuery();

						debugOut("Sub entity search query time: " +
																(System.currentTimeMillis() - time));

						// Errors while reading rows are only logged; IDs read before the failure
						// are still used, and an empty list falls to the constant clause below.
						try
						{
							while (connector.more())
							{
								if (entityList.length() > 0) entityList.append(",");
								entityList.append(connector.getIntegerField("EntityID"));
								connector.next();
							}
						} catch (Exception exc)
						{
							debugOut("Exception in createCriteriaClause():\n" +
														InsightUtilities.getStackTrace(exc));
						}

						connector.close();

						if (entityList.length() == 0)
						{
							// no matching entity: IN is never true and NOT IN always is
							criteriaString.append(("IN".equals(inText) ? "(1 = 0)" : "(1 = 1)") + ")");
						} else
						criteriaString.append("(DTVALUETOENTITYMAP.EntityID " + inText +
											" (" + entityList.toString() + ")))");
					}
				}
			}
		}
		return criteriaString.toString();
	}

	/**
	 * This method groups together the field criterions, with the other
	 * criterions kept in their place.  Field criterions with the same field
	 * and boolean operator are collected into one vector.
	 */
	protected Vector groupFieldCriterions(List criteria)
	{
		// Keeps input order: each group sits where its first member appeared, and other criteria
		// stay where they were.
		Vector toReturn = new Vector();

		if (criteria != null && criteria.size() > 0)
		{
			boolean found = false;
			int i;
			int j;
			Object obj = null;
			Vector fcGroup = null;

			FieldCriterion fc = null;
			FieldCriterion criterion = null;

			for (i = 0; i < criteria.size(); i++)
			{
				// Every element is cast to FieldCriterion, so another type throws
				// ClassCastException; null elements are dropped.
				criterion = (FieldCriterion)criteria.get(i);

				if (criterion != null)
				{
					//only plain field criterions are grouped; the others are kept as they are
					if (criterion.getType() == 0)
					{
						//skip criterions without a usable field or relationship
						if (criterion.field == null || criterion.field.fieldType == 0
												|| criterion.relationship == 0)
						{
							// Such criteria are dropped entirely rather than kept ungrouped, so
							// they add nothing to the search.
							continue;
						}

						found = false;

						// Linear scan of the groups built so far, skipping non-Vector entries.
						// Example: A(field 5, op 1), B(orphan), C(field 5, op 1), D(field 5, op 2)
						// gives [[A,C], B, [D]].
						for (j = 0; j < toReturn.size(); j++)
						{
							obj = toReturn.get(j);

							if (obj instanceof Vector)
							{
								fcGroup = (Vector)obj;
								fc = (FieldCriterion)fcGroup.firstElement();

								if (criterion.getType() == fc.getType() &&
											criterion.booleanOperator == fc.booleanOperator &&
											criterion.field != null && fc.field != null &&
											criterion.field.fieldID == fc.field.fieldID)
								{
									fcGroup.add(criterion);
									found = true;
									break;
								}
							}
						}

						if (!found)
						{
							// First criterion seen for this field and operator pair starts a new
							// group.
							fcGroup = new Vector(1);
							fcGroup.add(criterion);
							toReturn.add(fcGroup);
						}
					} else
					{
						toReturn.add(criterion);
					}
				}
			}
		}
		return toReturn;
	}

	/**
	 * This method creates the media part of the search query
	 */
	protected String createMediaCriteriaClause(List mediaCriteria)
	{
		String convertedFieldName, searchValue;
		StringBuffer criteriaString = new StringBuffer();
		int i;
		FieldCriterion fc;

		// A null list yields "".
		for (i = 0; mediaCriteria != null && i < mediaCriteria.size(); i++)
		{
			fc = (FieldCriterion)mediaCriteria.get(i);

			// Matches image rows with no entity mapping, correlated to IRIMAGEFILES.ImageID in the
			// outer query.
			if (fc instanceof OrphanSearchFieldCriterion)
			{
				if (criteriaString.length() > 0)
				{
					if (fc.booleanOperator == 1)
					{
						criteriaString.append(" AND ");
					} else criteriaString.append(" OR ");
				}

				criteriaString.append("((SELECT COUNT(*) FROM IRENTITYMEDIAMAP " +
										"WHERE IRENTITYMEDIAMAP.MediaID = " +
										"IRIMAGEFILES.ImageID) = 0)");
			} else if (fc.getType() == 0)
			{
				// Plain criteria compare the field's own column on IRIMAGEFILES directly, with no
				// DTVALUES subquery and no lowercasing; criteria of any other type add nothing.
				if (criteriaString.length() > 0)
				{
					if (fc.booleanOperator == 1)
					{
						criteriaString.append(" AND ");
					} else criteriaString.append(" OR ");
				}

				searchValue = fc.equivalence.getSearchValue();
				if (searchValue != null) searchValue = escapeQuotes(searchValue);
				convertedFieldName = "IRIMAGEFILES." + fc.field.fieldName;

				criteriaString.append(createEquivalenceRelationshipClause(
												convertedFieldName,
												fc.field.fieldType,
												fc.relationship,
												searchValue,
												false));
			}
		}
		return criteriaString.toString();
	}

	/**
	 * Returns true when every applied change succeeded or nothing was flagged modified, and false
	 * on a missing TCI, an unknown template, a missing custom standard, a zero-row update or a
	 * failed step.
	 */
	public boolean updateCollectionBuildingObject(CollectionBuildingObject cbo)
	{

		// The TCI supplies the VCID and privilege values written below.
		if (cbo == null || cbo.getTCI() == null)
		{
			return false;
		}

		TrinityCollectionInfo tci = cbo.getTCI();

		BaseTemplate catalogTemplate = getCatalogTemplate(cbo.getFieldStandardTemplateName());
		if (catalogTemplate == null)
		{
			return false;
		}

		DatabaseConnector connector = getDatabaseConnector();

		boolean rc = true;
		try
		{
			int customStandardID = 0;

			// The custom standard ID is needed both for the SLSTANDARDSSTARTUP update and for the
			// mapping rows. It is looked up by collection name among Standard_Type 4 rows; 0 means
			// none was found, and the method returns before any write.
			if (cbo.isFieldStandardModified() || cbo.isMappingStandardsModified())
			{
				SqlQueryGenerator sqlGen = getQueryGenerator();
				sqlGen.addTable("SLSTANDARDSLOOKUP", null, "StandardID");
				sqlGen.appendToWhere("Standard_Type = 4");
				sqlGen.appendToWhere("StandardName = " + sqlGen.prepStringForQuery(cbo.getCollectionName()));
				connector.setQuery(sqlGen.getQuery());
				connector.runQuery();
				if (connector.more())
				{
					customStandardID = connector.getIntegerField("StandardID", customStandardID);
				}
				connector.close();

				if (customStandardID == 0) return false;
			}

			if (cbo.isFieldStandardModified())
			{
				// Set false first so that an exception anywhere in this block makes the catch
				// return false.
				rc = false;

				// reset the thumbnail and sort fields of the collection

				List<Integer> thumbFields = new ArrayList<Integer>();
				List<Integer> sortFields = new ArrayList<Integer>();

				// convert the field name to field id.
				Iterator it = cbo.getThumbnailFields().iterator();
				// Each name is resolved by internal name, then by display name; unresolved names
				// keep their slot as -1 so positions stay aligned with the four numbered columns.
				while (it.hasNext())
				{
					String fieldName = (String) it.next();
					BaseEntityField field = catalogTemplate.getLinkedEntityFieldByName(fieldName);
					if (field == null)
					{
						field = catalogTemplate.getLinkedEntityFieldByDisplayName(fieldName);
					}
					if (field != null)
					{
						thumbFields.add(new Integer(field.getID()));
					} else
					{
						thumbFields.add(new Integer(-1)); // add -1 if not found
					}
				}

				it = cbo.getSortFields().iterator();
				while (it.hasNext())
				{
					String fieldName = (String) it.next();
					BaseEntityField field = catalogTemplate.getLinkedEntityFieldByName(fieldName);
					if (field == null)
					{
						field = catalogTemplate.getLinkedEntityFieldByDisplayName(fieldName);
					}
					if (field != null)
					{
						sortFields.add(new Integer(field.getID()));
					} else
					{
						sortFields.add(new Integer(-1)); // add -1 if not found
					}
				}

				// Update irCollectionConfiguration info table
				String browserFieldsUpdate = "UPDATE IRCOLLECTIONCONFIGURATIONINFO " +  // update the IR info table
					"SET ThumbnailDataField1 = " + prepStringForQuery(thumbFields.get(0) + "") + ", " +
					"ThumbnailDataField2 = " + prepStringForQuery(thumbFields.get(1) + "") + ", " +
					"ThumbnailDataField3 = " + prepStringForQuery(thumbFields.get(2) + "") + ", " +
					"ThumbnailDataField4 = " + prepStringForQuery(thumbFields.get(3) + "") + ", " +
					"DefaultSortField1 = " + prepStringForQuery(sortFields.get(0) + "") + ", " +
					"DefaultSortField2 = " + prepStringForQuery(sortFields.get(1) + "") + ", " +
					"DefaultSortField3 = " + prepStringForQuery(sortFields.get(2) + "") + ", " +
					"DefaultSortField4 = " + prepStringForQuery(sortFields.get(3) + "") + " " +
					"WHERE UniqueCollectionID = " + cbo.getUniqueCollectionID() + " " +
					"AND VCID = " + prepStringForQuery("NA");
				// Reads only the first four entries of each list, so both need at least four
				// names; with fewer, get throws and the catch returns false. The row updated is
				// the one with VCID 'NA'.
				connector.setQuery(browserFieldsUpdate);
				// Success means at least one row changed; zero rows stop the method with false
				// before the startup table is touched.
				rc = connector.runUpdateQuery() > 0;
				connector.close();

				// Update the standards startup table
				if (rc)
				{
					String JVAupdate = "UPDATE SLSTANDARDSSTARTUP " +
						"SET Thumbnail1FieldID = " + thumbFields.get(0) + ", " +
						"Thumbnail2FieldID = " + thumbFields.get(1) + ", " +
						"Thumbnail3FieldID = " + thumbFields.get(2) + ", " +
						"Thumbnail4FieldID = " + thumbFields.get(3) + ", " +
						"Sort1FieldID = " + sortFields.get(0) + ", " +
						"Sort2FieldID = " + sortFields.get(1) + ", " +
						"Sort3FieldID = " + sortFields.get(2) + ", " +
						"Sort4FieldID = " + sortFields.get(3) + " " +
						" WHERE StandardID = " + customStandardID;
					connector.setQuery(JVAupdate);
					rc = connector.runUpdateQuery() > 0;
					connector.close();
				}
				if (!rc) return rc;
			}

			/* Update Collection Info */
			if (cbo.isCollectionDescriptionModified() || cbo.isCopyrightModified() || cbo.isCollectionURLModified()
					|| cbo.isPCUserGroupEditableModified()
					|| cbo.isPCNonUserGroupEditableModified())
			{
				// Only flagged columns enter the SET list, comma-joined; at least one flag is true
				// in this branch, so the list is never empty.
				rc = false;
				String propsUpdate = "UPDATE IRCOLLECTIONCONFIGURATIONINFO SET ";
				StringBuffer fields = new StringBuffer();
				if (cbo.isCollectionDescriptionModified())
				{
					String val = "ShortDescription = " + prepStringForQuery(cbo.getDescription());
					fields.append(val);
				}
				if (cbo.isCopyrightModified())
				{
					String val = "CopyrightStatement = " + prepStringForQuery(cbo.getCollectionCopyright());
					fields.append(fields.length() > 0 ? ", " + val : val);
				}

				if (cbo.isCollectionURLModified())
				{
					String val = "LongDescriptionURL = " + prepStringForQuery(cbo.getCollectionURL());
					fields.append(fields.length() > 0 ? ", " + val : val);
				}

				if (cbo.isPCUserGroupEditableModified())
				{
					String val = "PcUserGroupMemberPrivs = " + cbo.getTCI().getPcUsrGrpMemberPrivs();
					fields.append(fields.length() > 0 ? ", " + val : val);
				}

				if (cbo.isPCNonUserGroupEditableModified())
				{
					String val = "PcNonUserGroupMemberPrivs = " + cbo.getTCI().getPcNonUsrGrpMemberPrivs();
					fields.append(fields.length() > 0 ? ", " + val : val);
				}

				propsUpdate += fields + " " +
					"WHERE UniqueCollectionID = " + cbo.getUniqueCollectionID();

				// Virtual collections update the row with their own VCID, all others the 'NA' row;
				// getCollectionType must not be null here.
				if (cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE))
				{
					propsUpdate += " AND VCID = " + prepStringForQuery(tci.getVCID());
				} else
				{
					propsUpdate += " AND VCID = " + prepStringForQuery("NA");
				}

				connector.setQuery(propsUpdate);
				rc = connector.runUpdateQuery() > 0;
				connector.close();
				if (!rc) return rc;
			}

			if (cbo.isMappingStandardsModified())
			{
				rc = false;
				List mappingStandards = cbo.getMappingStandards();
				// A null list resets to defaults: delete every mapping row, then run the default
				// batch, with the delete placed at index 0 so it runs first.
				if (mappingStandards == null)
				{
					String clearStmt = "DELETE FROM SLCOLLECTIONSTANDARDMAP WHERE UniqueCollectionID = " + cbo.getUniqueCollectionID();
					List batch = generateDefaultCollectionStandardMapUpdateBatch(cbo, catalogTemplate, customStandardID);
					batch.add(0, clearStmt);
					connector.executeBatch(batch, false);
					connector.close();
				} else
				{
					// With an explicit list, rows for the custom standard and the catalog template
					// are kept and all others are replaced; new rows get order i + 100, so the
					// third standard gets 102.
					String clearStmt = "DELETE FROM SLCOLLECTIONSTANDARDMAP WHERE UniqueCollectionID = " + cbo.getUniqueCollectionID() +
						" AND StandardID NOT IN (" + customStandardID + ", " + catalogTemplate.getTemplateID() + ")";
					List batch = new ArrayList();
					batch.add(clearStmt);

					for (int i = 0; i < mappingStandards.size(); i++)
					{
						MappingStandard std = (MappingStandard) mappingStandards.get(i);

						batch.add("INSERT INTO SLCOLLECTIONSTANDARDMAP " +
								  "(UniqueCollectionID, StandardID, Standards_Order) VALUES (" +
								  cbo.getUniqueCollectionID() + ", " + std.getStandardID() + ", " + (i + 100) + ")");
					}

					connector.executeBatch(batch, false);
					connector.close();
				}
				// The batch result is not checked; rc becomes true and the in-memory order is
				// refreshed from the table just written.
				updateFieldStandardsManagerEnabledOrder(cbo.getUniqueCollectionID());
				rc = true;
			}
		} catch (Exception exc)
		{
			debugOut("Exception in updateCollectionBuildingObject():\n" + InsightUtilities.getStackTrace(exc));
			// Returns the rc value reached when the exception occurred.
			return rc;
		} finally
		{
			// Each block already closes after its statement; this also closes the connector on
			// early returns and exceptions.
			if (connector != null) connector.close();
		}

		return rc;
	}

	/**
	 * Reloads the collection's standard names sorted by Standards_Order into its
	 * FieldStandardsManager; does nothing if the primary server has no manager for that ID.
	 */
	protected void updateFieldStandardsManagerEnabledOrder(Integer uniqueCollectionID)
	{
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			FieldStandardsManager fsm = InsightSmartServer.getPrimaryServerInstance().getFSM(uniqueCollectionID);
			if (fsm != null)
			{
				List enabledStandards = new ArrayList();

				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("SLSTANDARDSLOOKUP", null, "StandardName");
				query.addTable("SLCOLLECTIONSTANDARDMAP", null, "*");
				// Joins lookup and map rows on StandardID, so only standards mapped to the
				// collection are listed.
				query.addJoin("SLSTANDARDSLOOKUP", "SLCOLLECTIONSTANDARDMAP", "StandardID", 0);
				query.addOrderBy("SLCOLLECTIONSTANDARDMAP", "Standards_Order");
				query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
				connector.setQuery(query.getQuery());
				connector.runQuery();
				while (connector.more())
				{
					enabledStandards.add(connector.getFieldByName("StandardName"));
					connector.next();
				}

				fsm.setEnabledStandardsOrder(enabledStandards);
			}
		}
		catch (Throwable exc)
		{
			// Any Throwable is logged and swallowed, so the caller gets no signal and the manager
			// keeps its previous order.
			debugOut("Exception when updating field standards:\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			if (connector != null) connector.close();
		}
	}
}
