/*
 * Builds the set of catalog templates from the database in stages that share one connector:
 * template rows, then entity types for every template at once, then entity fields, then
 * per-template field mappings and thumbnail and sort fields. Each stage sets a query, runs it,
 * walks rows with more() and next(), and closes the connector before the next stage starts. Shared
 * maps tie the stages together: templates by Integer ID, types by a "templateID:typeID" key, and
 * sorted child sets by the parent type's key. Children are linked to parent types only after all
 * rows are read. Templates with no preferred type or with any failed row are dropped, and any
 * Throwable makes the method return null instead of a partial set.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.CatalogTemplate;
import com.talrabex.insight.core.catalog.TemplateEntityField;
import com.talrabex.insight.core.catalog.TemplateEntityType;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.util.IntegerRange;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Adds catalog template loading on top of the inherited database connector, query generator, debug
 * output and hierarchy name lookup.
 */
public class MedeConnector extends TrinityConnector
{
	/**
	 * Queries the database and creates CatalogTemplates, TemplateEntityTypes,
	 * TemplateEntityFields and FieldMappings.
	 */
	public Set getCatalogTemplates()
	{
		// One connector serves every query below, and the finally block closes it on both the
		// normal and the failing path.
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			// Keyed by Integer template ID; later stages look templates up here, and its key set
			// becomes the IN list for the field query.
			Map templates = new HashMap();
			//get all the catalog templates from database
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("SLSTANDARDSLOOKUP", "*");
			query.appendToWhere("IsTemplate = 1");

			connector.setQuery(query.getQuery());
			connector.runQuerySafe();

			// Collects IDs of templates whose template, type or field rows threw, so those
			// templates are removed at the end even if their other rows loaded.
			Set templatesWithErrors = new HashSet();

			while (connector.more()) // read each record returned
			{
				// -1 is returned when StandardID is absent, and a failure on such a row is not
				// recorded because there is no ID to exclude later.
				int id = connector.getIntegerField("StandardID", -1);
				try
				{
					CatalogTemplate template = new CatalogTemplate(id,
						connector.getStringField("StandardName"));

					if (template == null)
					{
						throw new Exception ();
					}

					template.setVersion(connector.getStringField("Version"));
					template.setVersionInfo(connector.getStringField("Version_Info"));
					template.setDescriptionURL(
						connector.getStringField("StandardDescriptionURL"));

					template.setCreatorID(
						connector.getIntegerField("StandardCreatorID", 0));

					template.setPersonalCollectionTemplate(
						connector.getBooleanField("IsPCTemplate"));
					template.setPublished(
						connector.getBooleanField("IsPublishedTemplate"));

					String createdDate = connector.getStringField("CreatedTimestamp");
					// The created timestamp is optional; a null leaves the template's created date
					// unset.
					if(createdDate != null)
					{
						SimpleDate dt = new SimpleDate(createdDate);
						template.setCreatedDate(dt.getDate());
					}

					// A repeated StandardID replaces the template stored earlier under the same
					// key.
					templates.put(new Integer(template.getTemplateID()), template);

				}
				catch (Exception exc)
				{
					if (id != -1)
					{
						templatesWithErrors.add(new Integer(id));
						debugOut("Exception reading database record for template id = "+id);
					}

				}

				// Advancing after the catch keeps one bad record from stopping the loop.
				connector.next();
			}

			connector.close();

			/* the types for all the templates are read at once -
			 *  hence the use of the maps
			 */
			query = getQueryGenerator();
			// Maps a "templateID:parentTypeID" key to a TreeSet of ComparableElement children, for
			// example "7:12" for type 12 in template 7.
			Map typeElements = new HashMap();
			// Maps a "templateID:typeID" key to its TemplateEntityType, so step two can find each
			// parent by the same key the children were filed under.
			Map types = new HashMap();

			query.addTable("ISTEMPLATEENTITYTYPEMAP", "*");
			// The relationship table's EntityTypeID is read as ParentTypeID, the type under which
			// the current type is nested.
			query.addTable("ISENTITYRELATIONSHIPS", "EntityTypeID As ParentTypeID");
			query.addTable("ISENTITYTYPES",
				new String[] {"EntityTypeName", "EntityTypeDisplayName" ,
					"RestrictionLevel", "IsVocabulary", "IsDependent",
					"IsDupeCheckEnabled", "IsRefCheckEnabled", "IsPreferredEntity",
					"EntityTypeDisplayOrder", "EntityTableID", "EntityIDColumnName"});

			query.addTable("IRFIELDGROUPS", "FieldGroupType");

			query.addJoin("ISTEMPLATEENTITYTYPEMAP", "ISENTITYTYPES", "EntityTypeID", 0);
			query.addJoin("ISENTITYTYPES", "EntityTypeID", "IRFIELDGROUPS", "FieldGroupID", 0);
			query.addJoin("ISENTITYTYPES", "EntityTypeID","ISENTITYRELATIONSHIPS","RelEntityTypeID", 1);

			connector.setQuery(query.getQuery());
			connector.runQuerySafe();

			// Wraps a type or field with its database display order so that a TreeSet orders
			// siblings by order, then by name.
			class ComparableElement implements Comparable
			{
				private int order = 0;
				private BaseTemplateElement data = null;

				public ComparableElement(int order, BaseTemplateElement data)
				{
					this.order = order;
					this.data = data;
				}

				/**
				 * Lower order sorts first, so orders 2 and 5 put 2 first; on equal order names
				 * decide, and two elements with order 3 named "Title" both stay. Because 0 is
				 * never returned, lookups by equality in the set never match, and the set is only
				 * iterated here.
				 */
				public int compareTo(Object other)
				{
					if(((ComparableElement)other).order == this.order)
					{
						int tmp = data.getName().compareTo(((ComparableElement)other).data.getName());
						if (tmp == 0) // names are the same
						{
							return -1; // never report equal, so both elements are kept
						}
						else
						{
							return tmp;
						}
					}
					else if (((ComparableElement)other).order < this.order)
					{
						return 1;
					}
					else
					{
						return -1;
					}
				}

				public BaseTemplateElement getData()
				{
					return data;
				}
			}

			while (connector.more()) // read each record returned
			{
				// The template may be missing from the map when its own record failed earlier.
				int templateID = connector.getIntegerField("TemplateID", -1);
				CatalogTemplate template = (CatalogTemplate)templates.get(new Integer(templateID));
				try
				{

					TemplateEntityType type = TemplateEntityType.createTemplateEntityType(
						template,connector.getIntegerField("EntityTypeID"),
						connector.getStringField("EntityTypeName"),
						connector.getStringField("EntityTypeDisplayName"));

					if (type == null)
					{
						throw new Exception();
					}

					// The type is registered before its attributes are read, so a type that fails
					// partway can still receive children; its template is excluded later through
					// templatesWithErrors.
					types.put(templateID + ":" + type.getID(), type);

					// Unvalidated attribute slot 0 holds the IsDependent flag and slot 1, set
					// below, holds IsVocabulary.
					type.setUnvalidatedAttribute(0,
						new Boolean(connector.getBooleanField("IsDependent")));

					type.setDupeCheckEnabled(connector.getBooleanField("IsDupeCheckEnabled"));

					type.setFieldGroupType(connector.getIntegerField("FieldGroupType"));
					type.setRefCheckEnabled(connector.getBooleanField("IsRefCheckEnabled"));
					type.setRestrictionLevel(connector.getIntegerField("RestrictionLevel"));
					type.setUnvalidatedAttribute(1,
						new Boolean(connector.getBooleanField("IsVocabulary")));
					type.setTableID(connector.getIntegerField("EntityTableID", -1));
					type.setEntityIDColumnName(connector.getField("EntityIDColumnName"));

					// If several rows of one template are marked preferred, the last one read
					// becomes the primary entity type.
					if(connector.getBooleanField("IsPreferredEntity"))
					{
						template.setPrimaryEntityType(type);
					}

					int parentTypeID = -1;

					// A type with no ParentTypeID (-1) is not queued and gets no parent; otherwise
					// it joins the parent's sorted set, which is created on first use.
					if (-1 != (parentTypeID = connector.getIntegerField("ParentTypeID", -1)))
					{
						String typeKey = templateID + ":" + parentTypeID;
						TreeSet typeMembers = (TreeSet)typeElements.get(typeKey);
						if(typeMembers==null)
						{
							typeMembers = new TreeSet();
							typeElements.put(typeKey , typeMembers);
						}

						// The display order is stored on the type and also sets its place among
						// its siblings.
						int dbDisplayOrder = connector.getIntegerField("EntityTypeDisplayOrder");
						type.setDbDisplayOrder(dbDisplayOrder);
						typeMembers.add(new ComparableElement(dbDisplayOrder,type));
					}
				}
				catch (Exception exc)
				{
					if (templateID != -1)
					{
						templatesWithErrors.add(new Integer(templateID));
						debugOut("Exception reading type record for template with id = "+templateID);
					}

				}
				connector.next();
			}
			connector.close();

			//query will get all the entity fields associated with these standards
			query = getQueryGenerator();
			query.addTable("ISENTITYFIELDS", "*");
			query.addTable("IRFIELDS",
				new String[] {"DisplayName", "FieldName", "FieldType",
					"DelimiterType", "DisplayOrder", "DataFieldSearchable",
					"KeywordSearchable", "DisplayedInData", "SearchPick",
					"LongString", "IsDate", "HierarchyMode", "HierarchyID",
					"SelectListBehavior"});

			query.addTable("SLSTANDARDFIELDS",
				new String[] {"StandardID AS TemplateID", "FieldDescriptionURL",
					"DisplayedInThumbnail", "Sortable"});

			query.addJoin("ISTEMPLATEENTITYTYPEMAP", "ISENTITYTYPES", "EntityTypeID", 0);
			query.addJoin("ISENTITYTYPES", "ISENTITYFIELDS", "EntityTypeID", 0);
			query.addJoin("ISENTITYFIELDS", "IRFIELDS", "FieldID", 0);
			query.addJoin("IRFIELDS", "FieldID", "SLSTANDARDFIELDS", "StandardFieldID", 0);

			// Builds a comma-separated ID list such as "3, 7, 9", in HashMap key order.
			StringBuffer inSet = new StringBuffer();
			Iterator it = templates.keySet().iterator();
			while(it.hasNext())
			{
				inSet.append(it.next());
				if(it.hasNext())
				{
					inSet.append(", ");
				}
			}

			query.appendToWhere("SLSTANDARDFIELDS.StandardID IN (" +inSet+")");

			connector.setQuery(query.getQuery());
			connector.runQuerySafe();

			while (connector.more()) // read each record returned
			{
				int templateID = connector.getIntegerField("TemplateID", -1);
				try
				{
					// The field is created with SHORT_TEXT as a placeholder; its real type is
					// applied from FieldType further down.
					TemplateEntityField field = TemplateEntityField.getTemplateEntityField((CatalogTemplate)templates.get(new Integer(templateID)),
						TemplateEntityField.SHORT_TEXT, // placeholder type - the field type is set below
						connector.getIntegerField("FieldID"),
						connector.getStringField("FieldName"),
						connector.getStringField("DisplayName"));

					// Fields go into the same key space as child types, so a type's set can hold
					// both; the set is created when the type had no child types.
					String parentTypeKey = templateID + ":" + connector.getIntegerField("EntityTypeID");
					Set parentTypeElements = (Set)typeElements.get(parentTypeKey);
					if(parentTypeElements==null)
					{
						parentTypeElements = new TreeSet();
						typeElements.put(parentTypeKey , parentTypeElements);
					}
					int dbDisplayOrder = connector.getIntegerField("DisplayOrder");
					field.setDbDisplayOrder(dbDisplayOrder);
					parentTypeElements.add(new ComparableElement(dbDisplayOrder, field));

					field.setAllowRepeatingValues(connector.getBooleanField("RepeatValuesAllowed"));
					field.setDataDisplayType(connector.getIntegerField("LongString"));
					field.setDataFieldSearchable(connector.getBooleanField("DataFieldSearchable"));
					field.setDelimiterType(connector.getIntegerField("DelimiterType"));
					field.setDescriptionUrl(connector.getStringField("FieldDescriptionURL"));
					field.setDisplayedInData(connector.getBooleanField("DisplayedInData"));
					field.setDisplayInRelatedEntities(connector.getBooleanField("DisplayInRelatedEntities"));
					field.setFieldType(connector.getIntegerField("FieldType"));
					field.setFuzzyDate(connector.getBooleanField("IsDate"));

					// Zero means no hierarchy; only a non-zero ID triggers the hierarchy name
					// lookup.
					int heirarchyID = connector.getIntegerField("HierarchyID" , 0);
					if(heirarchyID != 0)
					{
						field.setHierarchy(getHierarchyName(heirarchyID));
					}

					field.setHierarchyMode(connector.getIntegerField("HierarchyMode"));
					field.setFieldValueColumnName(connector.getStringField("FieldValueColumnName"));

					// The range is applied only when the stored text yields a non-null
					// IntegerRange.
					IntegerRange range = IntegerRange.getIntegerRange(connector.getStringField("IntegerRange"));
					if(range!=null) field.setIntegerRange(range);

					field.setKeywordSearchable(connector.getBooleanField("KeywordSearchable"));
					field.setMinApprovalToAddValue(connector.getIntegerField("MinApprovalToAddNewValue"));
					field.setPickable(connector.getBooleanField("SearchPick"));
					field.setRequired(connector.getBooleanField("IsRequired"));
					field.setRestrictionLevel(connector.getIntegerField("RestrictionLevel"));
					field.setSelectListBehavior(connector.getIntegerField("SelectListBehavior"));
					field.setSortOption(connector.getBooleanField("Sortable"));
					field.setThumbnailOption(connector.getBooleanField("DisplayedInThumbnail"));
					field.setUseUniqueValues(connector.getBooleanField("AlwaysValidateNewValues"));
					field.setValueListAllowed(connector.getBooleanField("IsValueListAllowed"));
				}
				catch (Exception exc)
				{
					// Same rule as for type rows: a failing field row marks its whole template for
					// removal.
					if (templateID != -1)
					{
						templatesWithErrors.add(new Integer(templateID));
						debugOut("Exception reading type record for template with id = "+templateID);
					}
				}

				connector.next();
			}
			connector.close();

			//attach elements to types
			it = typeElements.keySet().iterator();
			while(it.hasNext())
			{
				Object typeKey = it.next();
				TemplateEntityType parentType = (TemplateEntityType) types.get(typeKey);
				// Keys with no registered type, such as a parent whose row failed, are skipped and
				// their children keep no parent.
				if(parentType==null) continue;

				// Children are visited in ComparableElement order, so parents are assigned in
				// display order, then by name.
				Iterator childIt = ((Set)typeElements.get(typeKey)).iterator();
				while(childIt.hasNext())
				{
					BaseTemplateElement child = ((ComparableElement)childIt.next()).getData();
					if(child == null) continue;
					child.setParentEntityType(parentType);
				}
			}

			// Working on a copy lets failed templates be removed without changing the templates
			// map.
			Set rc =  new HashSet(templates.values());

			it = rc.iterator();
			while(it.hasNext())//remove all templates that do not specify a preferred entity type or do not have thorough data
			{
				CatalogTemplate template = (CatalogTemplate)it.next();
				if(template.getPrimaryEntityType() == null)
					{
						it.remove();
						continue;
					}

					if(templatesWithErrors.contains(new Integer(template.getTemplateID())))
					{
						it.remove();
						continue;
					}
				// Display orders are computed only for kept templates and only after every child
				// has its parent.
				template.calculateDisplayOrders();
			}

			//add the field mappings
			it = rc.iterator();
			while(it.hasNext())
			{
				CatalogTemplate template = (CatalogTemplate)it.next();
				// Field mappings take one query per kept template, filtered by its ID.
				query = getQueryGenerator();

				query.addTable("SLFIELDSTANDARDRELATION", null,
					new String[] {"MappingStandardFieldID", "StandardFieldID","MappingStandardName"});

				query.addTable("SLSTANDARDFIELDS", null,
					new String[] {"StandardFieldName","StandardFieldDisplayName",
								  "StandardFieldType","StandardID"});

				query.addJoin("SLFIELDSTANDARDRELATION", new String[]{"MappingStandardFieldID","MappingStandardName"},
					"SLSTANDARDFIELDS", new String[]{"StandardFieldID","StandardName"}, 0);
				query.appendToWhere("SLFIELDSTANDARDRELATION.StandardID = " +template.getTemplateID());



				connector.setQuery(query.getQuery());
				connector.runQuery();

				while (connector.more())
				{
					// Mappings for field IDs the template does not hold are skipped.
					IEntityField field = template.getEntityFieldByID(connector.getIntegerField("StandardFieldID"));
					if(field!=null)
					{
						FieldMapping fm = new FieldMapping(connector.getFieldByName("StandardFieldName"),
							connector.getFieldByName("StandardFieldDisplayName"),
							connector.getIntegerField("MappingStandardFieldID"), connector.getIntegerField("StandardFieldType"));

						fm.setFieldStandardName(connector.getFieldByName("MappingStandardName"));
						// The mapping is stored on the template's field under the StandardID read
						// from the SLSTANDARDFIELDS side of the join.
						field.addFieldMapping(connector.getIntegerField("StandardID"), fm);
					}
					connector.next();
				}
				connector.close();
			}

			//Now we mark the thumbnails and sort fields
			it = rc.iterator();
			while(it.hasNext())
			{
				// Four slots each, allocated fresh per template so one template's choices never
				// carry over to the next.
				BaseEntityField[] thumbs = new BaseEntityField[4];
				BaseEntityField[] sorts = new BaseEntityField[4];
				CatalogTemplate template = (CatalogTemplate)it.next();
				query = getQueryGenerator();
				query.addTable("SLSTANDARDSSTARTUP", null, "*");
				query.appendToWhere("StandardID = "+template.getTemplateID());
				connector.setQuery(query.getQuery());
				connector.runQuery();
				// Only the first startup row is used; with none, thumbnail and sort fields stay
				// unset.
				if(connector.more())
				{
					// A missing column gives -1, and any ID the template has no field for leaves
					// its slot null.
					int t1 = connector.getIntegerField("Thumbnail1FieldID", -1);
					int t2 = connector.getIntegerField("Thumbnail2FieldID", -1);
					int t3 = connector.getIntegerField("Thumbnail3FieldID", -1);
					int t4 = connector.getIntegerField("Thumbnail4FieldID", -1);
					int s1 = connector.getIntegerField("Sort1FieldID", -1);
					int s2 = connector.getIntegerField("Sort2FieldID", -1);
					int s3 = connector.getIntegerField("Sort3FieldID", -1);
					int s4 = connector.getIntegerField("Sort4FieldID", -1);

					// Get the entity field for the id and check for null
					thumbs[0] = (template.getEntityFieldByID(t1) == null) ? null : template.getEntityFieldByID(t1) ;
					thumbs[1] = (template.getEntityFieldByID(t2) == null) ? null : template.getEntityFieldByID(t2) ;
					thumbs[2] = (template.getEntityFieldByID(t3) == null) ? null : template.getEntityFieldByID(t3) ;
					thumbs[3] = (template.getEntityFieldByID(t4) == null) ? null : template.getEntityFieldByID(t4) ;

					sorts[0] = (template.getEntityFieldByID(s1) == null) ? null : template.getEntityFieldByID(s1) ;
					sorts[1] = (template.getEntityFieldByID(s2) == null) ? null : template.getEntityFieldByID(s2) ;
					sorts[2] = (template.getEntityFieldByID(s3) == null) ? null : template.getEntityFieldByID(s3) ;
					sorts[3] = (template.getEntityFieldByID(s4) == null) ? null : template.getEntityFieldByID(s4) ;

					try
					{
						// If the thumbnail fields are rejected, setSortFields is skipped too,
						// since both run in one try.
						template.setThumbnailFields(thumbs);
						template.setSortFields(sorts);
					}
					catch (IllegalArgumentException exc)
					{
						// rejected thumbnail or sort fields are left unset
					}
				}
				connector.close();
			}
			// The set holds only templates that passed the checks and may be empty.
			return rc;
		}
		catch (Throwable exc)
		{
			// Any Throwable, including one from the mapping or startup queries, discards all
			// results and returns null.
			debugOut("Exception getting catalog template: "+InsightUtilities.getStackTrace(exc));
			return null;
		}
		finally
		{
			// Runs on every exit, after the per-stage closes, so the connector is closed whether
			// the method returns a set or null.
			if (connector != null)
			{
				connector.close();
			}
		}
	}

}
