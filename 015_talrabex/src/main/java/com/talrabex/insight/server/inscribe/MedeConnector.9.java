/*
 * Builds SQL WHERE fragments for entity and media searches, and writes edited collection settings
 * back to the database. createCriteriaClause first calls groupFieldCriterions, which merges plain
 * criteria on the same field and boolean operator. It then turns each group into an EntityID IN or
 * NOT IN test over DTVALUES and DTVALUETOENTITYMAP, either as a nested subquery or as a literal ID
 * list from running that subquery first. createMediaCriteriaClause does a flat, ungrouped
 * translation against IRIMAGEFILES columns. updateCollectionBuildingObject applies only the
 * sections flagged as modified, in a fixed order, and finishes by having
 * updateFieldStandardsManagerEnabledOrder reload the standards order into the in-memory manager.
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
import java.util.List;
import java.util.Vector;

public class MedeConnector extends TrinityConnector
{

	/**
	 * Create the criteria clause for an SQL search.
	 *
	 * @param fieldCriterions the list of fieldCriterions.
	 * @param entityTypeID the entity type searched for.
	 * @return the where clause to append to a query.
	 */
	protected String createCriteriaClause(List fieldCriterions, int entityTypeID)
	{
		// Collects one fragment per usable group; it stays empty when nothing produces SQL, so the
		// caller gets an empty string rather than a dangling operator.
		StringBuffer clause = new StringBuffer();

		// Each element is either a Vector of type-0 criteria sharing field and operator, or a
		// criterion of non-zero type passed through unwrapped.
		Vector fieldCriterionGroups = groupFieldCriterions(fieldCriterions);
		Object group = null;
		FieldCriterion l_fieldCriterion;
		Vector l_fieldCriterionGroup;
		FieldCriterion firstFC;

		for (int i = 0; i < fieldCriterionGroups.size(); i++)
		{
			group = fieldCriterionGroups.get(i);

			//
			// handle keywords
			// if we support object level keywords, then we need more checks here
			//
			if(group instanceof KeywordsFieldCriterion)
			{
			}

			//
			// ignore all the special criterions
			//
			if(group instanceof ObjectIndicatorFieldCriterion ||
			   group instanceof MviFieldCriterion ||
			   group instanceof MpdFieldCriterion ||
			   group instanceof AudioFieldCriterion ||
			   group instanceof VideoFieldCriterion ||
			   group instanceof QtvrFieldCriterion ||
			   group instanceof HierarchyNodeFieldCriterion ||
			   group instanceof FuzzyDateFieldCriterion ||
			   group instanceof LinkFieldCriterion)
				continue;

			// Matches entities with no row in IRENTITYMEDIAMAP, correlated on the entity type and
			// ID of the outer DTVALUETOENTITYMAP row.
			if(group instanceof OrphanSearchFieldCriterion)
			{
				if (clause.length() > 0)
				{
					// booleanOperator 1 means AND and any other value means OR; no operator is
					// written before the first fragment.
					if(((FieldCriterion)group).booleanOperator == 1)
						clause.append(" AND ");
					else
						clause.append(" OR ");
				}
				clause.append("((SELECT COUNT(*) FROM IRENTITYMEDIAMAP WHERE IRENTITYMEDIAMAP.EntityTypeID = DTVALUETOENTITYMAP.EntityTypeID AND IRENTITYMEDIAMAP.EntityID = DTVALUETOENTITYMAP.EntityID) = 0)");
			}
			else if(group instanceof Vector)
			{
				l_fieldCriterionGroup = (Vector)group;
				// Groups are never empty because groupFieldCriterions creates each one with a
				// member, so the first member's field and operator stand for the whole group.
				firstFC = (FieldCriterion)l_fieldCriterionGroup.firstElement();
				Field l_field = firstFC.field;
				if(l_field != null)
				{
					//
					// First, append a boolean operator.
					//
					if (clause.length() > 0)
					{
						// The group's operator joins it to earlier fragments, while members inside
						// the subquery are joined by their own operators, which grouping made
						// equal.
						if(firstFC.booleanOperator == 1)
							clause.append(" AND ");
						else
							clause.append(" OR ");
					}

					//
					// Check if we need to append NOT.
					//
					String template = "IN";
					// NOT IN is used only for a single-member group with relationship 11; with two
					// or more members the template stays IN and each member's relationship goes to
					// createEquivalenceRelationshipClause.
					if( ( l_fieldCriterionGroup.size() == 1)&&((FieldCriterion)l_fieldCriterionGroup.get(0)).relationship==11)
						template = "NOT IN";

					// This parenthesis is closed by the last ")" of whichever text is appended at
					// 174, 206 or 208.
					clause.append("(");
					//
					// Create a query to return all entityID's for the search
					//
					StringBuffer subquery = new StringBuffer();
					// For entityTypeID 3 and fieldID 12 this starts "...EntityTypeID = 3 AND
					// FieldID = 12 AND (", and the member clauses follow until the "))" at 168
					// closes both open parentheses.
					subquery.append("SELECT EntityID FROM DTVALUES, DTVALUETOENTITYMAP WHERE (DTVALUES.ValueID = DTVALUETOENTITYMAP.ValueID) AND (DTVALUETOENTITYMAP.EntityTypeID = " +
							    	entityTypeID +	" AND FieldID = " + l_field.fieldID+" AND (");

					for (int k = 0; k < l_fieldCriterionGroup.size(); k++)
					{
						l_fieldCriterion = (FieldCriterion)l_fieldCriterionGroup.get(k);

						if (k > 0)
						{
							if(l_fieldCriterion.booleanOperator == 1)
								subquery.append(" AND ");
							else
								subquery.append(" OR ");
						}
						String l_searchVal = l_fieldCriterion.equivalence.getSearchValue();
						// Type 1 values go through escapeSpecialCharacters, while all other types
						// only have their quotes escaped.
						if (l_field.fieldType == 1)
							l_searchVal = escapeSpecialCharacters(l_searchVal);
						else
							l_searchVal = escapeQuotes(l_searchVal);

						String fieldValueName = "";
						boolean searchMethodLowerCase = false;
						// For case-insensitive matching the column is wrapped in LOWER, except for
						// type 2, where the shown comment says LOWER cannot be applied.
						if(useLowerCaseCommand)
						{
							if (l_field.fieldType == 2)
								//
								// LOWER cannot be applied to INT field
								//
								fieldValueName = "DTVALUES."+getFieldValueName(l_field.typeCode);
							else
								fieldValueName = "LOWER(DTVALUES."+getFieldValueName(l_field.typeCode)+")";

							// Either the generated SQL lowers the search value, signalled by the
							// flag, or Java lowers it here; type 2 fields always take the Java
							// branch.
							if(useLowerCaseCommandOnSearchValue && l_field.fieldType != 2)
								//
								// Let the generated clause lower-case the search value.
								//
								searchMethodLowerCase = true;
							else
								l_searchVal = l_searchVal.toLowerCase();
						}
						else
							fieldValueName = "DTVALUES."+getFieldValueName(l_field.typeCode);

						// Each member adds one comparison, joined to the previous one by the
						// operator chosen at 127.
						subquery.append(createEquivalenceRelationshipClause(
											fieldValueName,
											l_field.fieldType,
											l_fieldCriterion.relationship,
											l_searchVal,
											searchMethodLowerCase));
					}
					subquery.append("))");
					// Nested mode keeps everything in one statement, for example
					// "(DTVALUETOENTITYMAP.EntityID IN (SELECT EntityID FROM ...)))".
					if(!useValueFromSubQuery)
					{
						//
						// Use the subquery as a nested subquery for the top-level query
						//
						clause.append("(DTVALUETOENTITYMAP.EntityID "+template+" ("+subquery.toString()+")))"); 
					}
					else
					{
						//
						// Run the subquery and use the resulting entity IDs as a literal IN list
						//
						StringBuffer entityIDList = new StringBuffer();
						// Literal mode runs the subquery now and inlines its results; IDs 4 and 9
						// give "(DTVALUETOENTITYMAP.EntityID IN (4,9)))".
						DatabaseConnector con = getDatabaseConnector();
						con.setQuery(subquery.toString());
						debugOut("Sub entity search query:\n" + con.getQuery());
						long queryStart = System.currentTimeMillis();
						con.runQuery();
						debugOut("Sub entity search query time: " + (System.currentTimeMillis() - queryStart));

						try
						{
							// A failure while reading rows is only logged; IDs read before it are
							// kept and used for the clause.
							while(con.more())
							{
								if(entityIDList.length()>0)
									entityIDList.append(",");
								entityIDList.append(con.getIntegerField("EntityID"));
								con.next();
							}
						}
						catch(Exception e)
						{
							debugOut("Exception in createCriteriaClause():\n" + InsightUtilities.getStackTrace(e));
						}
						con.close();

						// An empty list cannot form "IN ()", so IN becomes the always-false (1=0)
						// and NOT IN the always-true (1=1), still closing the parenthesis opened
						// at 113.
						if(entityIDList.length() == 0)
							clause.append(template.equals("IN") ? "(1=0))" : "(1=1))");
						else
							clause.append("(DTVALUETOENTITYMAP.EntityID "+template+" ("+entityIDList.toString()+")))");
					}
				}
			}

		}

		return clause.toString();

	}

	/**
	 * Groups search criterions on the same field and boolean operator; other criterions are kept as they are.
	 *
	 * @param fieldCriterions the list of fieldCriterions.
	 * @return the vector of field criterion groups.
	 */
	protected Vector groupFieldCriterions(List fieldCriterions)
	{
		// Groups keep the order in which their first member appeared in the input list.
		Vector groupings = new Vector();
		FieldCriterion l_fieldCriterion;
		FieldCriterion firstFC;
		Vector l_fieldCriterionGroup;

		// A null or empty list yields an empty Vector, which makes createCriteriaClause return an
		// empty string.
		if (fieldCriterions != null && fieldCriterions.size() > 0)
		{
			Object obj = null;

			for (int i = 0; i < fieldCriterions.size(); i++)
			{
				l_fieldCriterion = (FieldCriterion) fieldCriterions.get(i);
				if(l_fieldCriterion==null)
					continue;
				// Criteria of non-zero type skip the field and relationship checks below and are
				// stored as they are.
				if(l_fieldCriterion.getType()!=0)
				{
					//handle it as it is
					groupings.add(l_fieldCriterion);
					continue;
				}
				// Dropping type-0 criteria that lack a field or have field type 0 or relationship
				// 0 guarantees that every grouped member has a field, which createCriteriaClause
				// relies on.
				if(l_fieldCriterion.field == null || l_fieldCriterion.field.fieldType == 0)
				{
					// skip fieldCriterions without a field or with an
					// unknown
					// field type
					continue;
				}
				if(l_fieldCriterion.relationship == 0)
				{
					// skip fieldCriterions with unknown equivalence
					// relationships
					continue;
				}
				boolean groupFound = false;
				//
				// If there is a match with a grouped field. add it to the grouping
				//
				for (int j = 0; j < groupings.size(); j++)
				{
					// Only Vector entries are compared; a match needs the same type, operator and
					// fieldID, so two AND criteria on field 12 share a group while an OR criterion
					// on 12 starts its own.
					obj = groupings.get(j);
					if (obj instanceof Vector)
					{
						l_fieldCriterionGroup = (Vector)obj;
						firstFC = (FieldCriterion) l_fieldCriterionGroup.firstElement();
						if (l_fieldCriterion.getType() == firstFC.getType() &&
						    l_fieldCriterion.booleanOperator == firstFC.booleanOperator &&
						    l_fieldCriterion.field != null &&
						    firstFC.field != null &&
						    l_fieldCriterion.field.fieldID == firstFC.field.fieldID)
						{
							l_fieldCriterionGroup.add(l_fieldCriterion);
							groupFound = true;
							break;
						}
					}
				}

				//
				// If no match. Create a new entry
				//
				if (!groupFound)
				{
					// A new group holds one member, which keeps firstElement safe for both this
					// method and createCriteriaClause.
					l_fieldCriterionGroup = new Vector(1);
					l_fieldCriterionGroup.add(l_fieldCriterion);
					groupings.add(l_fieldCriterionGroup);
				}
			}
		}

		return groupings;
	}

	/**
	 * Turns criteria into one flat fragment over IRIMAGEFILES without grouping; a null list yields
	 * an empty string.
	 */
	protected String createMediaCriteriaClause(List fieldCriterions)
	{
		StringBuffer clause = new StringBuffer();

		FieldCriterion l_fieldCriterion;
		for(int i=0;fieldCriterions!=null &&  i<fieldCriterions.size(); i++)
		{
			l_fieldCriterion = (FieldCriterion)fieldCriterions.get(i);
			if(l_fieldCriterion instanceof OrphanSearchFieldCriterion)
			{
				if(clause.length() > 0)
				{
						if(l_fieldCriterion.booleanOperator == 1)
							clause.append(" AND ");
						else
							clause.append(" OR ");
				}
				// Matches images that no IRENTITYMEDIAMAP row references through MediaID.
				clause.append("((SELECT COUNT(*) FROM IRENTITYMEDIAMAP WHERE IRENTITYMEDIAMAP.MediaID = IRIMAGEFILES.ImageID) = 0)");
				continue;
			}

			// Any other criterion of non-zero type is ignored here.
			if(l_fieldCriterion.getType() != 0)
				continue;

			if(clause.length() > 0)
			{
				if(l_fieldCriterion.booleanOperator == 1)
					clause.append(" AND ");
				else
					clause.append(" OR ");
			}
			//
			// Transform the field type into an IRIMAGEFILES field
			//
			String l_searchVal = l_fieldCriterion.equivalence.getSearchValue();
			// Type-0 criteria reaching this point must carry a field, since no null check is made
			// before it is used.
			if (l_fieldCriterion.field.fieldType == 1)
				l_searchVal = escapeSpecialCharacters(l_searchVal);
			else
				l_searchVal = escapeQuotes(l_searchVal);

			// The column is the field name taken directly on IRIMAGEFILES, and the false argument
			// means no lower-casing of the search value in SQL.
			clause.append(createEquivalenceRelationshipClause("IRIMAGEFILES."+l_fieldCriterion.field.fieldName,
									l_fieldCriterion.field.fieldType,
									l_fieldCriterion.relationship,
									l_searchVal,
									false));
		}

		return clause.toString();
	}



	/**
	 * Persists the editable entries in the object to the database
	 *
	 * @param cbo, the CollectionBuildingObject
	 * @return true if the update was successful.
	 */
	public boolean updateCollectionBuildingObject(CollectionBuildingObject cbo)
	{
		// A missing object or collection info returns false before any database access.
		if(cbo==null || cbo.getTCI()==null)
			return false;

		TrinityCollectionInfo tci = cbo.getTCI();

		// The template resolves field names to IDs below, and its template ID is one of the two
		// standard map rows the mapping step keeps.
		BaseTemplate template = getCatalogTemplate(cbo.getFieldStandardTemplateName());
		if (template==null)
		  return false;
		String query = null;
		List batchupdates = new ArrayList();
		DatabaseConnector con = getDatabaseConnector();
		boolean ret = true;

		try
		{
			int standardID = 0;

			// The collection's own standard ID, a Standard_Type 4 row named after the collection,
			// is looked up only when a later step needs it; if none is found, nothing is updated
			// and false is returned.
			if (cbo.isFieldStandardModified() || cbo.isMappingStandardsModified())
			{
				SqlQueryGenerator g = getQueryGenerator();
				g.addTable("SLSTANDARDSLOOKUP", null, "StandardID");
				g.appendToWhere("Standard_Type = 4");
				g.appendToWhere("StandardName = " + g.prepStringForQuery(cbo.getCollectionName()));
				con.setQuery(g.getQuery());
				con.runQuery();
				if (con.more())
					standardID = con.getIntegerField("StandardID", standardID);
				con.close();

				if (standardID == 0)
				{
					return false;
				}
			}

			if (cbo.isFieldStandardModified())
			{

				// Resetting ret makes an exception inside this section return false through the
				// catch.
				ret = false;
				// get the id's corresponding to the fields names
		        List thumbnails = new ArrayList(); // Integer
		        // Each name is tried as a field name, then as a display name; unresolved names are
		        // stored as -1 so positions still line up with the four slots.
		        for(String name : (List<String>) (List) cbo.getThumbnailFields()) {
		            BaseEntityField f = template.getLinkedEntityFieldByName(name);
		            if (f == null) {
		                f = template.getLinkedEntityFieldByDisplayName(name);
		            }
                    if(f!=null)
		                thumbnails.add(new Integer(f.getID()));
		            else
		                thumbnails.add(new Integer(-1));
		        }

		        List sorts = new ArrayList(); // Integer
		        for(String name : (List<String>) (List) cbo.getSortFields()) {
		            BaseEntityField f = template.getLinkedEntityFieldByName(name);
                    if (f == null) {
                        f = template.getLinkedEntityFieldByDisplayName(name);
                    }
                    if(f!=null) sorts.add(new Integer(f.getID()));
		            else sorts.add(new Integer(-1));
		        }

                // Only the first four entries of each list are used, and fewer than four causes an
                // IndexOutOfBoundsException that the catch turns into a false result; here the IDs
                // are written as quoted strings to the VCID 'NA' row.
                query =
                "UPDATE IRCOLLECTIONCONFIGURATIONINFO " +
                "SET ThumbnailDataField1 = " + prepStringForQuery(thumbnails.get(0)+"") +", "+
                "ThumbnailDataField2 = " + prepStringForQuery(thumbnails.get(1)+"") +", "+
                "ThumbnailDataField3 = " + prepStringForQuery(thumbnails.get(2)+"") + ", "+
                "ThumbnailDataField4 = " + prepStringForQuery(thumbnails.get(3)+"") + ", "+
                "DefaultSortField1 = " + prepStringForQuery(sorts.get(0)+"") + ", "+
                "DefaultSortField2 = " + prepStringForQuery(sorts.get(1)+"") + ", "+
                "DefaultSortField3 = " + prepStringForQuery(sorts.get(2)+"") + ", "+
                "DefaultSortField4 = " + prepStringForQuery(sorts.get(3)+"") +
                " WHERE UniqueCollectionID = " + cbo.getUniqueCollectionID() +
                " AND VCID = " + prepStringForQuery("NA");


                con.setQuery(query);
                ret = con.runUpdateQuery()>0;
                con.close();

                // The startup table is updated only when the first update touched a row; if either
                // touches none, the method returns false and later sections do not run, while the
                // earlier write stays in place.
                if(ret)
                {
                    query =
                    "UPDATE SLSTANDARDSSTARTUP " +
                    "SET Thumbnail1FieldID = "+thumbnails.get(0)+", "+
                    "Thumbnail2FieldID = " + thumbnails.get(1)+", "+
                    "Thumbnail3FieldID = "+ thumbnails.get(2)+", "+
                    "Thumbnail4FieldID = "+thumbnails.get(3)+", "+
                    "Sort1FieldID = "+sorts.get(0)+", "+
                    "Sort2FieldID = "+sorts.get(1)+", "+
                    "Sort3FieldID = "+sorts.get(2)+", "+
                    "Sort4FieldID = "+sorts.get(3)+" "+
                    " WHERE StandardID = " + standardID;
                    con.setQuery(query);
                    ret = con.runUpdateQuery()>0;
                    con.close();
                }

                if(!ret)
					return ret;
			}


			// The SET list is built only from the modified flags, and at least one is true here;
			// later items are prefixed with a comma.
			if(cbo.isCollectionDescriptionModified() || cbo.isCopyrightModified() || cbo.isCollectionURLModified() ||
					cbo.isPCUserGroupEditableModified() || cbo.isPCNonUserGroupEditableModified())
			{
				ret = false;
				query = "UPDATE IRCOLLECTIONCONFIGURATIONINFO SET ";
				StringBuffer setField = new StringBuffer();

				if(cbo.isCollectionDescriptionModified())
				{
					setField.append("ShortDescription = " + prepStringForQuery(cbo.getDescription()));
				}

				if(cbo.isCopyrightModified())
				{
					String set = "CopyrightStatement = " + prepStringForQuery(cbo.getCollectionCopyright());
					setField.append( (setField.length() > 0) ? ", "+set : set);
				}

				if(cbo.isCollectionURLModified())
				{
					String set = "LongDescriptionURL = " + prepStringForQuery(cbo.getCollectionURL());
					setField.append((setField.length() > 0) ? ", "+set : set);
				}

				if(cbo.isPCUserGroupEditableModified())
				{
					String set = "PcUserGroupMemberPrivs = " +cbo.getTCI().getPcUsrGrpMemberPrivs();
					setField.append((setField.length() > 0) ? ", "+set : set);
				}

				if(cbo.isPCNonUserGroupEditableModified())
				{
					String set = "PcNonUserGroupMemberPrivs = " + cbo.getTCI().getPcNonUsrGrpMemberPrivs();
					setField.append((setField.length() > 0) ? ", "+set : set);
				}

				query += setField + " WHERE UniqueCollectionID = " + cbo.getUniqueCollectionID();

				// Virtual collections update the row with their own VCID, and all other
				// collections update the 'NA' row.
				if(cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE))
					query += " AND VCID = " + prepStringForQuery(tci.getVCID());
				else
					query +=" AND VCID = " + prepStringForQuery("NA");
				con.setQuery(query);
				ret = con.runUpdateQuery()>0;
				con.close();
				if (!ret)
				  return ret;
			}


			if(cbo.isMappingStandardsModified())
			{
				// When no mapping standards are given, all map rows are deleted and a default
				// batch is generated, with the delete placed at index 0 so it runs before the
				// inserts.
				ret = false;
				List mappingStandards = cbo.getMappingStandards();
				String deleteQuery = null;
				if(mappingStandards==null)
				{
					deleteQuery = "DELETE FROM SLCOLLECTIONSTANDARDMAP WHERE UniqueCollectionID = " + cbo.getUniqueCollectionID();
					batchupdates = generateDefaultCollectionStandardMapUpdateBatch(cbo, template, standardID);
					batchupdates.add(0, deleteQuery);
					con.executeBatch(batchupdates, false);
					con.close();
				}
				else
				{
					// delete all but the collection
					deleteQuery = "DELETE FROM SLCOLLECTIONSTANDARDMAP WHERE UniqueCollectionID = " + cbo.getUniqueCollectionID()+ " AND StandardID NOT IN ("+standardID+", "+template.getTemplateID()+")";
					batchupdates.add(deleteQuery);
					for(int i=0; i<mappingStandards.size(); i++)
					{
						MappingStandard ms = (MappingStandard)mappingStandards.get(i);
						batchupdates.add("INSERT INTO SLCOLLECTIONSTANDARDMAP (UniqueCollectionID, StandardID, Standards_Order)"+
										" VALUES ("+cbo.getUniqueCollectionID()+", "+ms.getStandardID()+", "+(i + 100)+")");
					}
					con.executeBatch(batchupdates, false);
					con.close();
				}


				// Refresh the enabled standards order of the field standards manager
				updateFieldStandardsManagerEnabledOrder(cbo.getUniqueCollectionID());
				// The batch results are not inspected; reaching this point counts as success.
				ret = true;
			}
		}
		catch (Exception e)
		{
			// Logs the exception and returns ret as it stood, which is false in sections that
			// reset it first.
			debugOut("Exception in updateCollectionBuildingObject():\n" + InsightUtilities.getStackTrace(e));
			return ret;
		}
		finally
		{
			// Runs on every return path, including the early returns inside the try.
			if (con != null)
				con.close();
		}

		return ret;
	}

	/**
	 * Reloads the standard names mapped to a collection, ordered by Standards_Order, into its
	 * FieldStandardsManager so the in-memory order matches the map table; no query is made when
	 * the collection has no manager.
	 */
	protected void updateFieldStandardsManagerEnabledOrder(Integer l_UniqueCollectionID)
	{
		DatabaseConnector con = getDatabaseConnector();
		try
		{
			FieldStandardsManager l_fsm = InsightSmartServer.getPrimaryServerInstance().getFSM(l_UniqueCollectionID);
			if(l_fsm != null)
			{
				List standardsNames = new ArrayList();
				List standardsIDs = new ArrayList();

				SqlQueryGenerator g = getQueryGenerator();
				g.addTable("SLSTANDARDSLOOKUP", null, "StandardName");
				g.addTable("SLCOLLECTIONSTANDARDMAP", null, "*");
				g.addJoin("SLSTANDARDSLOOKUP", "SLCOLLECTIONSTANDARDMAP", "StandardID", 0);
				g.addOrderBy("SLCOLLECTIONSTANDARDMAP", "Standards_Order");
				// Restricting by UniqueCollectionID keeps only this collection's mapping rows in
				// the join.
				g.appendToWhere("UniqueCollectionID = " + l_UniqueCollectionID);

				con.setQuery(g.getQuery());
				con.runQuery();
				while (con.more())
				{
					standardsNames.add(con.getFieldByName("StandardName"));
					con.next();
				}

				// Names arrive in ascending Standards_Order, so entries written at 100 and up come
				// after lower-ordered rows.
				l_fsm.setEnabledStandardsOrder(standardsNames);
			}
		}
		catch(Throwable t)
		{
			// Any Throwable is only logged, and the manager then keeps whatever order it had
			// before.
			debugOut("Exception when updating field standards:\n" + InsightUtilities.getStackTrace(t));
		}
		finally
		{
			if (con != null)
				con.close();
		}
		return;
	}


}
