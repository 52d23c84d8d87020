package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.server.AudioFieldCriterion;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldStandardsManager;
import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.InsightUtilities;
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
 *
 * Connector for MEDE catalogs, based on TrinityConnector.
 */

public class MedeConnector
	extends TrinityConnector
{
	/**
	 *  Creates the criteria SQL clause from list of criteria.
	 */
	protected String createCriteriaClause(List criteria, int entityTypeID)
	{
		// Builds the WHERE fragment for an entity search; returns an empty string when no
		// criterion produces SQL. Media, hierarchy, fuzzy-date and link criteria are deliberately
		// skipped here and handled by the media subquery instead.
		StringBuffer criteriaString = new StringBuffer();
		// Criteria are grouped first so that several values on the same field and operator
		// collapse into one subquery instead of one per criterion.
		Vector grouped = groupFieldCriterions(criteria);
		Object obj = null;

		for (int i = 0; i < grouped.size(); i++)
		{
			obj = grouped.get(i);

			if ((obj instanceof ObjectIndicatorFieldCriterion)
					|| (obj instanceof MviFieldCriterion)
					 || (obj instanceof MpdFieldCriterion)
					  || (obj instanceof AudioFieldCriterion)
					   || (obj instanceof VideoFieldCriterion)
					    || (obj instanceof QtvrFieldCriterion)
					     || (obj instanceof HierarchyNodeFieldCriterion)
						 || (obj instanceof FuzzyDateFieldCriterion)
						  || (obj instanceof LinkFieldCriterion))
			{
				//these will be added to the media subquery to match up records
			}
			else if (obj instanceof OrphanSearchFieldCriterion)
			{
				//check for criteria spacting
				if (criteriaString.length() > 0)
				{
					// The joining operator comes from the criterion being appended, not the
					// previous one; booleanOperator 1 means AND and any other value means OR.
					if (((FieldCriterion)obj).booleanOperator == 1)
					{
						criteriaString.append(" AND ");
					}
					else
					{
						criteriaString.append(" OR ");
					}
				}

				// Matches entities that have no row at all in IRENTITYMEDIAMAP, correlated through
				// the outer DTVALUETOENTITYMAP row.
				criteriaString.append("((SELECT COUNT(*) FROM IRENTITYMEDIAMAP WHERE " +
									  "IRENTITYMEDIAMAP.EntityTypeID = DTVALUETOENTITYMAP.EntityTypeID AND " +
									  "IRENTITYMEDIAMAP.EntityID = DTVALUETOENTITYMAP.EntityID) = 0)");

			}
			else if (obj instanceof Vector)
			{
				Vector fcGroup = (Vector)obj;
				// Every group holds at least one criterion, because groupFieldCriterions only
				// creates a group when adding its first member, and all members share the same
				// field.
				FieldCriterion theFC = (FieldCriterion)fcGroup.firstElement();
				Field field = theFC.field;

				if (field != null)
				{
					//check for criteria spacting
					if (criteriaString.length() > 0)
					{
						if (theFC.booleanOperator == 1)
						{
							criteriaString.append(" AND ");
						}
						else
						{
							criteriaString.append(" OR ");
						}
					}

					criteriaString.append("(");

					String inText = null;

					//check if we need to do a NOT IN subquery (negated criteria)
					if ((fcGroup.size() == 1) && (((FieldCriterion)fcGroup.get(0)).relationship == 11))
					{
						// NOT IN is only used for a lone criterion with relationship 11; inside a
						// larger group that relationship goes through the normal IN path.
						inText = "NOT IN";
					}
					else		//do a normal IN subquery
					{
						inText = "IN";
					}

					StringBuffer fieldQuery = new StringBuffer();

					fieldQuery.append("SELECT EntityID FROM DTVALUES, DTVALUETOENTITYMAP WHERE " +
										"(DTVALUES.ValueID = DTVALUETOENTITYMAP.ValueID) AND " +
										"(DTVALUETOENTITYMAP.EntityTypeID = " + entityTypeID + " AND " +
										 "FieldID = " + field.fieldID + " AND " +
										  "(");

					FieldCriterion fc = null;

					// Each criterion in the group adds one comparison inside the parentheses
					// opened in the subquery header; the operator of every criterion after the
					// first decides how it joins the one before it.
					for (int j = 0; j < fcGroup.size(); j++)
					{
						fc = (FieldCriterion)fcGroup.get(j);

						if (j > 0)
						{
							if (fc.booleanOperator == 1)
							{
								fieldQuery.append(" AND ");
							}
							else
							{
								fieldQuery.append(" OR ");
							}
						}

						String searchValue = fc.equivalence.getSearchValue();

						//escape special chars for field type 1, only quotes otherwise
						if (field.fieldType == 1)
						{
							// Fields of type 1 get full special-character escaping, while all
							// other types only have their quotes escaped.
							searchValue = escapeSpecialCharacters(searchValue);
						}
						else
						{
							searchValue = escapeQuotes(searchValue);
						}

						String convertedFieldName = null;
						boolean useLowerOnSearchValue = false;

						//check the cases where we should try and use the lowercase command
						if (useLowerCaseCommand)
						{
							//dont apply lower command to fields of type 2
							if (field.fieldType == 2)
							{
								// Fields of type 2 are never wrapped in LOWER, so their search
								// value is still lowercased in Java below.
								convertedFieldName = "DTVALUES." + getFieldValueName(field.typeCode);
							}
							else
							{
								convertedFieldName = "LOWER(DTVALUES." + getFieldValueName(field.typeCode) + ")";
							}

							//dont apply lower command to searchValue if we should do it at the field
							if (useLowerCaseCommandOnSearchValue && field.fieldType != 2)
							{
								// Lowercasing is left to SQL on the value side, so the Java value
								// keeps its case.
								useLowerOnSearchValue = true;
							}
							else
							{
								searchValue = searchValue.toLowerCase();
							}
						}
						else		//dont apply lower command to fields
						{
							//add the DTVALUES to the field
							convertedFieldName = "DTVALUES." + getFieldValueName(field.typeCode);
						}

						//get equivalence clause and add to top-level
						fieldQuery.append(createEquivalenceRelationshipClause(
												convertedFieldName,
												field.fieldType,
												fc.relationship,
												searchValue,
												useLowerOnSearchValue
											));
					}

					// Closes the value-comparison group and the EntityTypeID/FieldID group opened
					// in the subquery header.
					fieldQuery.append("))");

					// The outer clause ends with three closing parentheses: one for the list, one
					// for the EntityID test and one for the "(" appended before the subquery.
					if (!useValueFromSubQuery)
					{
						//use subquery criteria.ID IN (entityids)
						criteriaString.append("(DTVALUETOENTITYMAP.EntityID " + inText +
											   " (" + fieldQuery.toString() + ")))");
					}
					else
					{
						//run the subquery first and use its entity ids as a list
						StringBuffer entityList = new StringBuffer();

						// In this mode the subquery runs immediately and its ids are inlined as a
						// literal list, so every group costs one database round trip while the
						// clause is being built.
						DatabaseConnector connector = getDatabaseConnector();
						connector.setQuery(fieldQuery.toString());

						debugOut("Sub entity search query:\n" + connector.getQuery());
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
							// A failure while reading rows is only logged; the partial list built
							// so far is still used.
							debugOut("Exception in createCriteriaClause():\n" + InsightUtilities.getStackTrace(exc));
						}

						connector.close();

						// If the subquery returned no rows, entityList is empty and the result
						// becomes "IN ()".
						criteriaString.append("(DTVALUETOENTITYMAP.EntityID " + inText +
											   " (" + entityList.toString() + ")))");
					}
				}
			}
		}

		return criteriaString.toString();
	}

	/**
	 *  Combines like searchable criterias into Vectors grouped by Field.
	 */
	protected Vector groupFieldCriterions(List criteria)
	{
		Vector toReturn = new Vector();

		if (criteria != null && criteria.size() > 0)
		{
			//ints and bools used for speeding up comparisons
			boolean found = false;

			//objects held only for speed
			Object obj = null;
			Vector fcGroup = null;
			FieldCriterion criterion = null;
			FieldCriterion fc = null;

			for (int i = 0; i < criteria.size(); i++)
			{
				criterion = (FieldCriterion)criteria.get(i);

				if (criterion != null)
				{
					// Type-0 criteria with a null field, fieldType 0 or relationship 0 are dropped
					// entirely rather than passed through.
					if (criterion.getType() == 0)
					{
						//must have a field and be searcable to group it
						if (criterion.field != null
								&& criterion.field.fieldType != 0
									&& criterion.relationship != 0)
						{
							found = false;

							//look for a group where this can fit in
							for (int j = 0; j < toReturn.size(); j++)
							{
								obj = toReturn.get(j);

								if (obj instanceof Vector)
								{
									fcGroup = (Vector)obj;
									fc = (FieldCriterion)fcGroup.firstElement();

									//check type and boolean first
									if (criterion.getType() == fc.getType()
											&& criterion.booleanOperator == fc.booleanOperator
											&& criterion.field != null
											 && fc.field != null
											  && criterion.field.fieldID == fc.field.fieldID)
									{
										//group it and exit
										fcGroup.add(criterion);
										found = true;
										break;
									}
								}
							}

							if (!found)
							{
								//must create a new group
								fcGroup = new Vector(1);
								fcGroup.add(criterion);
								toReturn.add(fcGroup);
							}
						}
					}
					else
					{
						//other criterias are just added to the vector unmodified
						toReturn.add(criterion);
					}
				}
			}
		}

		return toReturn;
	}

	/**
	 * Builds the media-side WHERE fragment against IRIMAGEFILES. Type-0 criteria compare fieldName
	 * directly as a column name, with no lowercasing. Any criterion that is neither an orphan
	 * search nor type 0 is skipped.
	 */
	protected String createMediaCriteriaClause(List mediaCriteria)
	{
		StringBuffer criteriaString = new StringBuffer();

		for (int i = 0; mediaCriteria != null && i < mediaCriteria.size(); i++)
		{
			FieldCriterion fc = (FieldCriterion)mediaCriteria.get(i);

			if (fc instanceof OrphanSearchFieldCriterion)
			{
				//check for criteria spacting
				if (criteriaString.length() > 0)
				{
					if (fc.booleanOperator == 1)
					{
						criteriaString.append(" AND ");
					}
					else
					{
						criteriaString.append(" OR ");
					}
				}

				// Matches image rows that are not mapped to any entity.
				criteriaString.append("((SELECT COUNT(*) FROM IRENTITYMEDIAMAP WHERE " +
									  "IRENTITYMEDIAMAP.MediaID = IRIMAGEFILES.ImageID) = 0)");
			}
			else if (fc.getType() == 0)
			{
				//check for criteria spacting
				if (criteriaString.length() > 0)
				{
					if (fc.booleanOperator == 1)
					{
						criteriaString.append(" AND ");
					}
					else
					{
						criteriaString.append(" OR ");
					}
				}

				String searchValue = fc.equivalence.getSearchValue();

				//escape special chars for field type 1, only quotes otherwise
				if (fc.field.fieldType == 1)
				{
					searchValue = escapeSpecialCharacters(searchValue);
				}
				else
				{
					searchValue = escapeQuotes(searchValue);
				}

				String convertedFieldName = "IRIMAGEFILES." + fc.field.fieldName;

				criteriaString.append(createEquivalenceRelationshipClause(
										convertedFieldName,
										fc.field.fieldType,
										fc.relationship,
										searchValue,
										false
									));
			}
		}

		return criteriaString.toString();
	}

	/**
	 *  Writes the modified parts of a CollectionBuildingObject to the database.
	 */
	public boolean updateCollectionBuildingObject(CollectionBuildingObject cbo)
	{
		// Returns true only if every requested section updates. The first failing section returns
		// false immediately, so earlier sections stay written.
		if (cbo != null
				&& cbo.getTCI() != null)
		{
			//instiantiate catalog template
			TrinityCollectionInfo tci = cbo.getTCI();
			BaseTemplate catalogTemplate = getCatalogTemplate(cbo.getFieldStandardTemplateName());

			//we can't continue without a catalogtemplate, so return false
			if (catalogTemplate == null)
			{
				return false;
			}

			DatabaseConnector connector = getDatabaseConnector();

			boolean rc = true;

			try
			{
				//for updating a custom field standard we need to get the standardid first
				int customStandardID = 0;

				// The custom standard is the row in SLSTANDARDSLOOKUP with Standard_Type 4 whose
				// name is the collection name. Both the field-standard and mapping updates need
				// its id, and 0 means it was not found.
				if (cbo.isFieldStandardModified() || cbo.isMappingStandardsModified())
				{
					//instiantiate a sql query generator
					SqlQueryGenerator sqlGen = getQueryGenerator();

					//set up the query
					sqlGen.addTable("SLSTANDARDSLOOKUP", null, "StandardID");
					sqlGen.appendToWhere("Standard_Type = 4");
					sqlGen.appendToWhere("StandardName = " + sqlGen.prepStringForQuery(cbo.getCollectionName()));

					//run and get the need info
					connector.setQuery(sqlGen.getQuery());
					connector.runQuery();

					if (connector.more())
					{
						customStandardID = connector.getIntegerField("StandardID", customStandardID);
					}

					connector.close();

					//we are expecting a customStandardID, don't continue if we don't have one
					if (customStandardID == 0)
					{
						return false;
					}
				}

				//see if the field standard has changed
				if (cbo.isFieldStandardModified())
				{
					//assume a problem by passing false
					rc = false;

					//generate fields lists
					List thumbFields = new ArrayList();
					List sortFields = new ArrayList();
					String fieldName;
					BaseEntityField field;

					//get the list of fields based on name
					for (Iterator it = cbo.getThumbnailFields().iterator();it.hasNext();)
					{
						fieldName = (String)it.next();
						field = catalogTemplate.getLinkedEntityFieldByName(fieldName);

						if (field == null)
						{
							field = catalogTemplate.getLinkedEntityFieldByDisplayName(fieldName);
						}

						if (field != null)
						{
							thumbFields.add(new Integer(field.getID()));
						}
						else	//if the field isn't found, store value of -1 in the DB
						{
							thumbFields.add(new Integer(-1));
						}
					}

					//get the list of fields based on name
					for (Iterator it = cbo.getSortFields().iterator();it.hasNext();)
					{
						fieldName = (String)it.next();
						field = catalogTemplate.getLinkedEntityFieldByName(fieldName);

						if (field == null)
						{
							field = catalogTemplate.getLinkedEntityFieldByDisplayName(fieldName);
						}

						if (field != null)
						{
							sortFields.add(new Integer(field.getID()));
						}
						else	//if the field isn't found, store value of -1 in the DB
						{
							sortFields.add(new Integer(-1));
						}
					}

					// Exactly four thumbnail and four sort entries are read. Lists shorter than
					// four throw, and that exception is caught below, so the method returns false.
					// Entries past the fourth are ignored.
					String browserFieldsUpdate = "UPDATE IRCOLLECTIONCONFIGURATIONINFO SET ThumbnailDataField1 = "
													+ prepStringForQuery(((Integer)thumbFields.get(0))+"")
													+ ", "
												+ "ThumbnailDataField2 = "
													+ prepStringForQuery(((Integer)thumbFields.get(1))+"")
													+ ", "
												+ "ThumbnailDataField3 = "
													+ prepStringForQuery(((Integer)thumbFields.get(2))+"")
													+ ", "
												+ "ThumbnailDataField4 = "
													+ prepStringForQuery(((Integer)thumbFields.get(3))+"")
													+ ", "
												+ "DefaultSortField1 = "
													+ prepStringForQuery(((Integer)sortFields.get(0))+"")
													+ ", "
												+ "DefaultSortField2 = "
													+ prepStringForQuery(((Integer)sortFields.get(1))+"")
													+ ", "
												+ "DefaultSortField3 = "
													+ prepStringForQuery(((Integer)sortFields.get(2))+"")
													+ ", "
												+ "DefaultSortField4 = "
													+ prepStringForQuery(((Integer)sortFields.get(3))+"")
												+ " WHERE UniqueCollectionID = "
													+ cbo.getUniqueCollectionID()
												+ " AND VCID = " + prepStringForQuery("NA");

					connector.setQuery(browserFieldsUpdate);

					rc = connector.runUpdateQuery() > 0;

					connector.close();

					if (rc)
					{
						//also update the standards startup table
						String JVAupdate = "UPDATE SLSTANDARDSSTARTUP SET Thumbnail1FieldID = "
												+ ((Integer)thumbFields.get(0))
												+ ", "
										 + "Thumbnail2FieldID = "
												+ ((Integer)thumbFields.get(1))
												+ ", "
										 + "Thumbnail3FieldID = "
												+ ((Integer)thumbFields.get(2))
												+ ", "
										 + "Thumbnail4FieldID = "
												+ ((Integer)thumbFields.get(3))
												+ ", "
										 + "Sort1FieldID = "
												+ ((Integer)sortFields.get(0))
												+ ", "
										 + "Sort2FieldID = "
												+ ((Integer)sortFields.get(1))
												+ ", "
										 + "Sort3FieldID = "
												+ ((Integer)sortFields.get(2))
												+ ", "
										 + "Sort4FieldID = "
												+ ((Integer)sortFields.get(3))
												+ " "
										 + " WHERE StandardID = "
												+ customStandardID;

						connector.setQuery(JVAupdate);

						rc = connector.runUpdateQuery() > 0;

						connector.close();
					}

					//return false since we found a problem
					if (!rc)
					{
						return rc;
					}
				}

				//see if anything else has been modified
				if (cbo.isCollectionDescriptionModified()
						|| cbo.isCopyrightModified()
							|| cbo.isCollectionURLModified()
								|| cbo.isPCUserGroupEditableModified()
		 							|| cbo.isPCNonUserGroupEditableModified())
				{
					//assume a problem by passing false
					rc = false;

					//create the header for the query
					String propsUpdate = "UPDATE IRCOLLECTIONCONFIGURATIONINFO SET ";
					// The SET list is built comma-separated. The first value appended carries no
					// leading comma, so any combination of modified flags produces valid SQL.
					StringBuffer fields = new StringBuffer();

					//check each of the possiblities
					if (cbo.isCollectionDescriptionModified())
					{
						String val = "ShortDescription = " + prepStringForQuery(cbo.getDescription());
						fields.append(val);
					}

					//check each of the possiblities
					if (cbo.isCopyrightModified())
					{
						String val = "CopyrightStatement = " + prepStringForQuery(cbo.getCollectionCopyright());
						fields.append((fields.length() > 0 ? ", "+val : val ));
					}

					//check each of the possiblities
					if (cbo.isCollectionURLModified())
					{
						String val = "LongDescriptionURL = " + prepStringForQuery(cbo.getCollectionURL());
						fields.append((fields.length() > 0 ? ", "+val : val ));
					}

					//check each of the possiblities
					if (cbo.isPCUserGroupEditableModified())
					{
						String val = "PcUserGroupMemberPrivs = " + cbo.getTCI().getPcUsrGrpMemberPrivs();
						fields.append((fields.length() > 0 ? ", "+val : val ));
					}

					//check each of the possiblities
					if (cbo.isPCNonUserGroupEditableModified())
					{
						String val = "PcNonUserGroupMemberPrivs = " + cbo.getTCI().getPcNonUsrGrpMemberPrivs();
						fields.append((fields.length() > 0 ? ", "+val : val ));
					}

					//add everything into query
					propsUpdate += fields
									+ " WHERE UniqueCollectionID = "
									+ cbo.getUniqueCollectionID();

					//add vcid for clarity on id
					if (cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE))
					{
						// Virtual collections are matched by their VCID, and all others by the
						// literal "NA".
						propsUpdate += " AND VCID = " + prepStringForQuery(tci.getVCID());
					}
					else
					{
						propsUpdate += " AND VCID = " + prepStringForQuery("NA");
					}

					//run the query
					connector.setQuery(propsUpdate);
					rc = connector.runUpdateQuery() > 0;
					connector.close();

					//return false since the update failed
					if (!rc)
					{
						return rc;
					}
				}

				//see if the mapping standards have changed
				if (cbo.isMappingStandardsModified())
				{
					//assume problem by passing false
					rc = false;

					List mappingStandards = cbo.getMappingStandards();

					//handle null mapping standards
					if (mappingStandards == null)
					{
						//prep the sql to clear out slcollectionstandardmap
						String clearStmt = "DELETE FROM SLCOLLECTIONSTANDARDMAP WHERE UniqueCollectionID = "
														+ cbo.getUniqueCollectionID();

						List batch = generateDefaultCollectionStandardMapUpdateBatch(
																	cbo, catalogTemplate,
																	customStandardID);

						//add the sql to clear at the beginning of batch
						batch.add(0,clearStmt);

						//now run the batch now
						connector.executeBatch(batch,false);

						//finished running sql, close the connection
						connector.close();
					}
					else
					{
						//prep some sql to clear out slcollectionstandardmap (except custom and master catalog)
						String clearStmt = "DELETE FROM SLCOLLECTIONSTANDARDMAP WHERE UniqueCollectionID = "
														+ cbo.getUniqueCollectionID()
														+ " AND StandardID NOT IN ("
														+ customStandardID
														+ ", "
														+ catalogTemplate.getTemplateID()
														+ ")";

						List batch = new ArrayList();
						batch.add(clearStmt);

						for (int i = 0; i < mappingStandards.size(); i++)
						{
							MappingStandard std = (MappingStandard)mappingStandards.get(i);

							batch.add(	"INSERT INTO SLCOLLECTIONSTANDARDMAP " +
											"(UniqueCollectionID, StandardID, Standards_Order) VALUES " +
												"(" + cbo.getUniqueCollectionID() + ", " + std.getStandardID()
													+ ", " + (i+100)
												+ ")"
									);
						}

						connector.executeBatch(batch,false);
						connector.close();
					}

					// The manager's enabled order is reloaded from the table after the batch. The
					// result of the batch is not checked, so rc is set to true regardless.
					updateFieldStandardsManagerEnabledOrder(cbo.getUniqueCollectionID());
					rc = true;
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in updateCollectionBuildingObject():\n" + InsightUtilities.getStackTrace(exc));
			}
			finally
			{
				if (connector != null)
				{
					connector.close();
				}
			}

			return rc;
		}
		else
		{
			return false;
		}
	}

	/**
	 *    updates the FSM with the enabled standards order of the collection
	 */
	protected void updateFieldStandardsManagerEnabledOrder(Integer uniqueCollectionID)
	{
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
		    FieldStandardsManager fsm = InsightSmartServer.getPrimaryServerInstance().getFSM(uniqueCollectionID);

		    if( fsm != null )
		    {
		        List enabledStandards = new ArrayList();
		        List potentialStandards = new ArrayList();

		        SqlQueryGenerator query = getQueryGenerator();
				query.addTable("SLSTANDARDSLOOKUP", null, "StandardName");
				query.addTable("SLCOLLECTIONSTANDARDMAP", null, "*");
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
			debugOut("Exception when updating field standards:\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			if(connector != null )
			{
				connector.close();
			}
		}
	}
}
