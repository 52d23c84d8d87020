package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.CatalogTemplate;
import com.talrabex.insight.core.catalog.TemplateEntityField;
import com.talrabex.insight.core.catalog.TemplateEntityType;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.util.IntegerRange;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MedeConnector extends TrinityConnector
{
	/* ========================================================================= */
	/* Catalog template methods */
	/* ========================================================================= */

	/**
	 * Returns the set of valid catalog templates in the system.
	 * @return Set (of CatalogTemplate objects)
	 */
	public Set getCatalogTemplates()
	{
		DatabaseConnector sqc = getDatabaseConnector();

		try
		{
			//create template hash
			Map stdsHash = new HashMap();

			SqlQueryGenerator sqg = getQueryGenerator();

			sqg.addTable("SLSTANDARDSLOOKUP", "*");
			sqg.appendToWhere("IsTemplate = 1");

			sqc.setQuery(sqg.getQuery());
			sqc.runQuerySafe();

			//create a hashtable to store the stdids that got an error so they can be
			//excluded from all queries
			Set stdIdsWithErrors = new HashSet();

			while (sqc.more())
			{
				//get internal standard id
				int stdID = sqc.getIntegerField("StandardID", -1);

				// A failure on one row is recorded against its template id and reading continues
				// with the next row.
				try
				{
					//get standard name
					CatalogTemplate ct = new CatalogTemplate(
							stdID, sqc.getStringField("StandardName"));

					if (ct == null)
						throw(new Exception());

					ct.setVersion(sqc.getStringField("Version"));
					ct.setVersionInfo(sqc.getStringField("Version_Info"));
					ct.setDescriptionURL(sqc.getStringField("StandardDescriptionURL"));
					ct.setCreatorID(sqc.getIntegerField("StandardCreatorID", 0));
					ct.setPersonalCollectionTemplate(sqc.getBooleanField("IsPCTemplate"));

					ct.setPublished(sqc.getBooleanField("IsPublishedTemplate"));
					
					//get created date
					String timeStamp = sqc.getStringField("CreatedTimestamp");
					if (timeStamp != null)
					{
						//parse timestamp
						SimpleDate sd = new SimpleDate(timeStamp);
						ct.setCreatedDate(sd.getDate());
					}

					stdsHash.put(new Integer(ct.getTemplateID()), ct);
				}
				catch (Exception e)
				{
					// Rows without a readable id cannot be tied to a template, so their errors are
					// only skipped.
					if (stdID != -1)
					{
						stdIdsWithErrors.add(new Integer(stdID));
						debugOut("Exception reading database record for template id = "
								+ stdID);
					}
				}

				sqc.next();
			}

			sqc.close();

			sqg = getQueryGenerator();

			// sets of child elements (entity types and fields), keyed by parent entity type id
			Map stdFieldsHash = new HashMap();
			Map entityTypes = new HashMap();

			sqg.addTable("ISTEMPLATEENTITYTYPEMAP", "*");
			sqg.addTable("ISENTITYRELATIONSHIPS", "EntityTypeID As ParentTypeID");
			sqg.addTable("ISENTITYTYPES", new String[] { "EntityTypeName", "EntityTypeDisplayName" ,
			                                             "RestrictionLevel", "IsVocabulary", "IsDependent", "IsDupeCheckEnabled",
			                                             "IsRefCheckEnabled", "IsPreferredEntity", "EntityTypeDisplayOrder",
			                                             "EntityTableID", "EntityIDColumnName" });
			sqg.addTable("IRFIELDGROUPS", "FieldGroupType");

			sqg.addJoin("ISTEMPLATEENTITYTYPEMAP", "ISENTITYTYPES", "EntityTypeID",
	                      0);
			sqg.addJoin("ISENTITYTYPES", "EntityTypeID", "IRFIELDGROUPS", "FieldGroupID", 0);
			sqg.addJoin("ISENTITYTYPES", "EntityTypeID", "ISENTITYRELATIONSHIPS", "RelEntityTypeID", 1);

			sqc.setQuery(sqg.getQuery());
			sqc.runQuerySafe();


			// Wraps a template element with its database display order so the TreeSet bins keep
			// members sorted by order, then by name.
			class ComparableElement implements Comparable
			{
				private int order = 0;
				private BaseTemplateElement data = null;

				public ComparableElement (int order, BaseTemplateElement data)
				{
					this.order = order;
					this.data = data;
				}

				@Override
                public int compareTo (Object o)
				{
					// Ties on order fall back to name; equal order and equal name return -1 rather
					// than 0, so the TreeSet never treats two elements as duplicates and keeps
					// every same-named element. The price is that compareTo is not symmetric, so
					// contains and remove on these sets cannot find an element.
					if ( ((ComparableElement)o).order == this.order )
					{
						int tmp = this.data.getName().compareTo(((ComparableElement)o).data.getName());
						if (tmp == 0)
							return -1;
						else
							return tmp;
					}
					else
					{
						// Lower order sorts first; for example orders 2 and 5 put the order-2
						// element ahead, whatever the names.
						return ( ((ComparableElement)o).order < this.order ) ? 1 : -1;
					}
				}

				public BaseTemplateElement getData()
				{
					return this.data;
				}
			}


			/*
			 * initialize entity type and field group mappings inside template
			 */
			while (sqc.more())
			{
				//get internal standard id
				int stdID = sqc.getIntegerField("TemplateID", -1);

				// When the id is unknown ct is null, and a preferred-entity row then throws and is
				// recorded as an error for that id.
				CatalogTemplate ct = (CatalogTemplate)stdsHash.get(new Integer(stdID));

				try
				{
					TemplateEntityType entityType = TemplateEntityType.createTemplateEntityType(ct,
							sqc.getIntegerField("EntityTypeID"), sqc.getStringField("EntityTypeName"),
							sqc.getStringField("EntityTypeDisplayName"));
					if (entityType == null)
						throw(new Exception());

					/** cache entity type instance */
					entityTypes.put(new Integer(entityType.getID()), entityType);

					entityType.setUnvalidatedAttribute(0,
								new Boolean(sqc.getBooleanField("IsDependent")));
					entityType.setDupeCheckEnabled(sqc.getBooleanField("IsDupeCheckEnabled"));
					entityType.setFieldGroupType(sqc.getIntegerField("FieldGroupType"));
					entityType.setRefCheckEnabled(sqc.getBooleanField("IsRefCheckEnabled"));
					entityType.setRestrictionLevel(sqc.getIntegerField("RestrictionLevel"));
					entityType.setUnvalidatedAttribute(1, new Boolean(sqc.getBooleanField("IsVocabulary")));

					entityType.setTableID(sqc.getIntegerField("EntityTableID", -1));
					entityType.setEntityIDColumnName(sqc.getField("EntityIDColumnName"));

					if (sqc.getBooleanField("IsPreferredEntity"))
					{
						ct.setPrimaryEntityType(entityType);
					}

					// initialize child entity types (entity type relationships)
					int parentTypeID = -1;
					// Only rows that joined to a parent relationship (ParentTypeID other than -1)
					// are binned under the parent; top-level entity types are cached but not
					// binned.
					if ( -1 != ( parentTypeID = sqc.getIntegerField("ParentTypeID", -1)))
					{
						Integer key = new Integer( parentTypeID );
						Set typeMembers = (Set) stdFieldsHash.get(key);

						if (typeMembers == null)
						{
							typeMembers = new TreeSet();
							stdFieldsHash.put( key, typeMembers);
						}

						int dbDisplayOrder = sqc.getIntegerField("EntityTypeDisplayOrder");
						entityType.setDbDisplayOrder( dbDisplayOrder );

						typeMembers.add( new ComparableElement(dbDisplayOrder, entityType) );
					}
				}
				catch (Exception e)
				{
					if (stdID != -1)
					{
						stdIdsWithErrors.add(new Integer(stdID));
						debugOut("Exception reading type record for template with id = " + stdID);
					}
				}

				sqc.next();
			}


			sqc.close();

			sqg = getQueryGenerator();

			sqg.addTable("ISENTITYFIELDS", "*");
			sqg.addTable("IRFIELDS", new String[] { "DisplayName", "FieldName", "FieldType",
					"DelimiterType", "DisplayOrder", "DataFieldSearchable", "KeywordSearchable",
					"DisplayedInData", "SearchPick", "LongString", "IsDate", "HierarchyMode", "HierarchyID", "SelectListBehavior" });
			sqg.addTable("SLSTANDARDFIELDS", new String[] { "StandardID AS TemplateID",
					"FieldDescriptionURL", "DisplayedInThumbnail", "Sortable"});

			sqg.addJoin("ISTEMPLATEENTITYTYPEMAP", "ISENTITYTYPES", "EntityTypeID", 0);
			sqg.addJoin("ISENTITYTYPES", "ISENTITYFIELDS", "EntityTypeID", 0);
			sqg.addJoin("ISENTITYFIELDS", "IRFIELDS", "FieldID", 0);
			sqg.addJoin("IRFIELDS", "FieldID", "SLSTANDARDFIELDS", "StandardFieldID", 0);



			/*
             * from the resultset, initialize the fields of each loaded template
			 * and add each field to the element set of its entity type.
			 */

			StringBuffer inClause = new StringBuffer();

			// Builds a comma-separated id list such as "3, 7, 12" from the templates read in the
			// first pass, so only fields of loaded templates are fetched. If no template was read
			// the list is empty.
			for( Iterator catIt=stdsHash.keySet().iterator(); catIt.hasNext(); )
			{
				inClause.append(catIt.next());
				if (catIt.hasNext())
					inClause.append(", ");
			}

			sqg.appendToWhere("SLSTANDARDFIELDS.StandardID IN ("+inClause+")");

			sqc.setQuery(sqg.getQuery());
			sqc.runQuerySafe();

			while (sqc.more())
			{
				int stdID = sqc.getIntegerField("TemplateID", -1);

				try
				{

					TemplateEntityField field = TemplateEntityField.getTemplateEntityField(
							(CatalogTemplate)stdsHash.get(new Integer(stdID)),
							TemplateEntityField.SHORT_TEXT, sqc.getIntegerField("FieldID"),
							sqc.getStringField("FieldName"), sqc.getStringField("DisplayName"));


					// add the child type id to the hashtable if necessary
					Integer key = new Integer( sqc.getIntegerField("EntityTypeID") );
					// Fields are binned under their own entity type id, the same map that holds
					// child entity types, so one bin can mix fields and child types, all ordered
					// together.
					Set typeMembers = (Set) stdFieldsHash.get(key);

					if (typeMembers == null)
					{
						typeMembers = new TreeSet();
						stdFieldsHash.put( key, typeMembers);
					}

					int dbDisplayOrder = sqc.getIntegerField("DisplayOrder");
					field.setDbDisplayOrder( dbDisplayOrder );

					typeMembers.add( new ComparableElement(dbDisplayOrder, field) );

					field.setAllowRepeatingValues(sqc.getBooleanField("RepeatValuesAllowed"));
					field.setDataDisplayType(sqc.getIntegerField("LongString"));
					field.setDataFieldSearchable(sqc.getBooleanField("DataFieldSearchable"));
					field.setDelimiterType(sqc.getIntegerField("DelimiterType"));
					field.setDescriptionUrl(sqc.getStringField("FieldDescriptionURL"));
					field.setDisplayedInData(sqc.getBooleanField("DisplayedInData"));
					field.setDisplayInRelatedEntities(sqc.getBooleanField("DisplayInRelatedEntities"));
					field.setFieldType(sqc.getIntegerField("FieldType"));
					field.setFuzzyDate(sqc.getBooleanField("IsDate"));

					int heirarchyID = sqc.getIntegerField("HierarchyID", 0);
					if ( heirarchyID != 0 )
						field.setHierarchy( getHierarchyName( heirarchyID ) );
					field.setHierarchyMode(sqc.getIntegerField("HierarchyMode"));

					field.setFieldValueColumnName(sqc.getStringField("FieldValueColumnName"));
					IntegerRange ir = IntegerRange.getIntegerRange(sqc.getStringField("IntegerRange"));
					if (ir != null)
					{
						field.setIntegerRange(ir);
					}

					field.setKeywordSearchable(sqc.getBooleanField("KeywordSearchable"));
					field.setMinApprovalToAddValue(sqc.getIntegerField("MinApprovalToAddNewValue"));
					field.setPickable(sqc.getBooleanField("SearchPick"));
					field.setRequired(sqc.getBooleanField("IsRequired"));
					field.setRestrictionLevel(sqc.getIntegerField("RestrictionLevel"));
					field.setSelectListBehavior(sqc.getIntegerField("SelectListBehavior"));
					field.setSortOption(sqc.getBooleanField("Sortable"));
					field.setThumbnailOption(sqc.getBooleanField("DisplayedInThumbnail"));
					field.setUseUniqueValues(sqc.getBooleanField("AlwaysValidateNewValues"));
					field.setValueListAllowed(sqc.getBooleanField("IsValueListAllowed"));
				}
				catch (Exception e)
				{
					if (stdID != -1)
					{
						stdIdsWithErrors.add(new Integer(stdID));
						debugOut("Exception reading type record for template with id = "
							+ stdID);
					}
				}

				sqc.next();
			}


			sqc.close();

			/*
			 * Relate the entity type Components with the fields and set their display orders
			 */

			// iterate through the bins in the Sets Maps
			for ( Iterator binIt=stdFieldsHash.keySet().iterator(); binIt.hasNext(); )
			{
				Integer keyID = (Integer) binIt.next();
				// Bins whose key never matched a loaded entity type are left without a parent.
				TemplateEntityType entityType = (TemplateEntityType) entityTypes.get( keyID );

				// skip Integer keyed bins that aren't being used for entity types
				if (entityType == null)
					continue;

				// relate the bin members to the entityType
				Set binSet = (Set) stdFieldsHash.get( keyID );
				for ( Iterator setIt=binSet.iterator(); setIt.hasNext(); )
				{
					BaseTemplateElement element = ((ComparableElement)setIt.next()).getData();
					if (element == null)
						continue;

					element.setParentEntityType(entityType);
				}
			}

			//clone the hash table values to a new data set which we will iterate through
			//in order to weed out invalid templates
			Set cleanedStds = new HashSet(stdsHash.values());
			// Iterates over a copy of the template values, so removing an invalid template through
			// the iterator leaves stdsHash unchanged.
			for (Iterator it = cleanedStds.iterator(); it.hasNext(); )
			{
				CatalogTemplate tmplt = (CatalogTemplate)it.next();

				//if a template does not map to a primary entity type, it is invalid and must
				//be removed from the collection
				if (tmplt.getPrimaryEntityType() == null)
				{
					it.remove();
					continue;
				}

				//see if this template got an error during any assembly process - if it has, it
				//won't be included in the client's set of templates
				if (stdIdsWithErrors.contains(new Integer(tmplt.getTemplateID())))
				{
					it.remove();
					continue;
				}

				//template is valid - proceed with further initialization of template properties

				tmplt.calculateDisplayOrders();
			}

			//load field mappings
			for (Iterator it = cleanedStds.iterator(); it.hasNext(); )
			{
				CatalogTemplate tmplt = (CatalogTemplate)it.next();

				sqg = getQueryGenerator();

				sqg.addTable("SLFIELDSTANDARDRELATION", null, new String[] { "MappingStandardFieldID",
						"StandardFieldID", "MappingStandardName" });
				sqg.addTable("SLSTANDARDFIELDS", null, new String[] { "StandardFieldName",
						"StandardFieldDisplayName", "StandardFieldType", "StandardID" });

				sqg.addJoin("SLFIELDSTANDARDRELATION", new String[] { "MappingStandardFieldID", "MappingStandardName" },
						"SLSTANDARDFIELDS", new String[] { "StandardFieldID", "StandardName" }, 0);

				//restrict query to the current template
				sqg.appendToWhere("SLFIELDSTANDARDRELATION.StandardID = "+tmplt.getTemplateID());

				sqc.setQuery(sqg.getQuery());
				// Uses runQuery, not runQuerySafe as the earlier loading queries do.
				sqc.runQuery();

				while (sqc.more())
				{
					//create and store the new mapping on the based on the database value in the mapping's field
					IEntityField field = tmplt.getEntityFieldByID(sqc.getIntegerField("StandardFieldID"));

					//the tmpltID may be referenced in the field map but not have a field assigned to it
					//if this is the case, the mapping should be disregarded
					if (field != null)
					{
						FieldMapping fm = new FieldMapping(sqc.getFieldByName("StandardFieldName"),
								sqc.getFieldByName("StandardFieldDisplayName"),
								sqc.getIntegerField("MappingStandardFieldID"),
								sqc.getIntegerField("StandardFieldType"));

						fm.setFieldStandardName(sqc.getFieldByName("MappingStandardName"));

						// The mapping is keyed by the StandardID of the mapped field row, not by
						// this template's id.
						field.addFieldMapping(sqc.getIntegerField("StandardID"), fm);
					}

					sqc.next();
				}

				sqc.close();
			}

			//load startup settings
			for (Iterator it = cleanedStds.iterator(); it.hasNext(); )
			{
				// Four matches the four ThumbnailNFieldID and SortNFieldID columns read below; the
				// arrays and the id arrays must stay the same length.
				int numAllowed = 4;
				BaseEntityField[] thumbFields = new BaseEntityField[numAllowed];
				BaseEntityField[] sortFields = new BaseEntityField[numAllowed];

				CatalogTemplate tmplt = (CatalogTemplate)it.next();

				sqg = getQueryGenerator();

				sqg.addTable("SLSTANDARDSSTARTUP", null, "*");

				sqg.appendToWhere("StandardID = "+tmplt.getTemplateID());

				sqc.setQuery(sqg.getQuery());
				sqc.runQuery();

				// Only the first startup row is read. With no row the template's thumbnail and
				// sort fields are left untouched.
				if (sqc.more())
				{
					//ids of target fields for thumbnails and sorting
					int startupThumbIDs[] = {sqc.getIntegerField("Thumbnail1FieldID", -1),
											 sqc.getIntegerField("Thumbnail2FieldID", -1),
											 sqc.getIntegerField("Thumbnail3FieldID", -1),
											 sqc.getIntegerField("Thumbnail4FieldID", -1) };

					int startupSortIDs[] = {sqc.getIntegerField("Sort1FieldID", -1),
											sqc.getIntegerField("Sort2FieldID", -1),
											sqc.getIntegerField("Sort3FieldID", -1),
											sqc.getIntegerField("Sort4FieldID", -1) };


					// initialize the arrays with null values to update the template
					for( int a=0; a < numAllowed; a++ )
					{
						thumbFields[a] = null;
						sortFields[a] = null;
					}

					//populate the arrays of field references using the startup ids
					for(int i=0; i<thumbFields.length; i++)
					{
						BaseEntityField baseField = null;

						baseField = tmplt.getEntityFieldByID(startupThumbIDs[i]);
						// An id of -1, or one that matches no field of this template, leaves a
						// null slot in that position.
						thumbFields[i] = (baseField == null ) ? null : baseField;
					}

					for(int i=0; i<sortFields.length; i++)
					{
						BaseEntityField baseField = null;

						baseField = tmplt.getEntityFieldByID(startupSortIDs[i]);
						sortFields[i] = (baseField == null ) ? null : baseField;
					}

					try
					{
						tmplt.setThumbnailFields(thumbFields);
						tmplt.setSortFields(sortFields);
					}
					catch (IllegalArgumentException e)
					{
						//no op
					}
				}

				sqc.close();
			}

			// Returns null, not an empty set, when any step outside the per-row handlers throws.
			return cleanedStds;
		}
		catch (Throwable e)
		{
			debugOut("Exception getting catalog template: " + InsightUtilities.getStackTrace(e));
			return null;
		}
		finally
		{
			// The finally block closes the connector again after every path; the loop bodies have
			// already closed it after each query.
			if (sqc != null)
			{
				sqc.close();
			}
		}
	}

	/**
	 * Deletes the indicated template from the database
	 * @param template
	 * @return boolean is successful
	 */
	public boolean deleteCatalogTemplate(BaseTemplate template)
	{
		int templateID = template.getTemplateID();
		debugOut("deleteCatalogTemplate("+templateID+") entered");
		DatabaseConnector sqc = getDatabaseConnector();
		try
		{
			// Temporary templates are never deleted here, and the method reports failure for them.
			if(template.isTemporary())
				return(false);
			
			List deps = null;
			// Only the first dependent entry is checked. Deletion is refused when its collection
			// key has any non-empty institution, collection or VC id.
			if ((deps = getDependentCollections(templateID)).size() > 0)
			{
				CollectionKey ck = (CollectionKey)((Object[])deps.get(0))[1];
				if( !ck.getInstitutionID().equals("") ||
					!ck.getCollectionID().equals("") || 
					!ck.getVCID().equals(""))
				{
					return(false);
				}
			}

			getQueryGeneratorUtil();

			// create SQL statements for delete batch
			List statementBatch = new ArrayList();
			String sql = null;

			sql = "delete from SLFIELDSTANDARDRELATION where STANDARDID = "+templateID;
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			sql = "delete from SLSTANDARDFIELDS where STANDARDID = "+templateID;
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			SqlQueryGenerator sqg = null;

			//create a delete statement for the field group based on the entity type id for the given
			//template id
			sqg = this.getQueryGenerator();
			sqg.addTable("IRFIELDS", "FIELDGROUPID");

			sqg.addJoin("IRFIELDS","ISENTITYFIELDS", "FIELDID", 0);
			sqg.addJoin("ISENTITYFIELDS","ISTEMPLATEENTITYTYPEMAP", "ENTITYTYPEID", 0);

			sqg.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TEMPLATEID = "+templateID);

			// The field group and field subqueries join through ISENTITYFIELDS and
			// ISTEMPLATEENTITYTYPEMAP, so they must run before those rows are deleted below.
			sql = "delete from IRFIELDGROUPS where FIELDGROUPID in ("+sqg.getQuery()+")";
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			//create delete statement for field entries based on the entity type id for the given
			//template id
			sqg = this.getQueryGenerator();
			sqg.addTable("ISENTITYFIELDS", "FIELDID");

			sqg.addJoin("ISENTITYFIELDS","ISTEMPLATEENTITYTYPEMAP", "ENTITYTYPEID", 0);

			sqg.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TEMPLATEID = "+templateID);

			// IRFIELDS rows are found through ISENTITYFIELDS, which is deleted by the next
			// statement, so this one has to come first.
			sql = "delete from IRFIELDS where FIELDID in ("+sqg.getQuery()+")";
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			//delete all fields associated with the template
			sql = "delete from ISENTITYFIELDS where ENTITYTYPEID in " +
					"(select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = " + templateID +")";
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			// Relationships and entity types are found through ISTEMPLATEENTITYTYPEMAP, so the map
			// rows are deleted only after them.
			sql = "delete from ISENTITYRELATIONSHIPS where ENTITYTYPEID in " +
					"(select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = "+templateID+")";
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);
			
			sql = "delete from ISENTITYTYPES where ENTITYTYPEID in " +
					"(select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = "+templateID+")";
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			//if we are deleting this template, all its associated entity types should be removed
			//from the type map table
			sql = "delete from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = "+templateID;
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			sql = "delete from SLSTANDARDSSTARTUP where STANDARDID = "+templateID;
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			// Startup rows of child standards are found through SLSTANDARDSLOOKUP, so they go
			// before the lookup rows are removed.
			sql = "delete from SLSTANDARDSSTARTUP where STANDARDID in " +
					"(select standardid from SLSTANDARDSLOOKUP WHERE ParentStandardID = "+templateID+")";
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			sql = "delete from SLSTANDARDSLOOKUP where STANDARDID = "+templateID;
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			sql = "delete from SLSTANDARDSLOOKUP where PARENTSTANDARDID = "+templateID;
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			// Every statement is built first and sent as one batch in list order, which keeps the
			// dependency order above.
			sqc.executeBatch(statementBatch, true);
			debugOut("deleteCatalogTemplate("+templateID+") completed normally");

			return(true);
		}
		catch (Throwable e)
		{
			debugOut("Exception deleting catalog template: " + InsightUtilities.getStackTrace(e));
			return(false);
		}
		finally
		{
			if (sqc != null)
			{
				sqc.close();
			}
		}
	}
}
