/*
 * Saves a new catalog template by turning it into SQL INSERT statements that are collected in one
 * list and run together as a single batch. saveCatalogTemplate first assigns a fresh standard ID,
 * creates entity type and field IDs, and calculates display orders. It then builds rows for the
 * standard and its startup settings, and for each linked entity type its type, relationship and
 * field group rows. For each field of that type it builds field rows and mapping rows. None of the
 * listed statements reach the database until executeBatch at the end. A failure returns false and,
 * except in the still-temporary case, resets the template ID to -1; the connector is closed in
 * finally.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.util.IntegerRange;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Subclass of TrinityConnector whose save method calls getNextFieldStandardID, getNextTableID and
 * getHierarchyID to allocate IDs while the statements are being built.
 */
public class MedeConnector extends TrinityConnector {

	/**
	 * Attempt to save a catalog template. This creates all the catalog entries
	 * for the catalog template passed in.
	 *
	 * @param template The catalog template to save.
	 *
	 * @return true if successful, false otherwise.
	 */
	public boolean saveCatalogTemplate(BaseTemplate template) {
		// Obtained before the try so the finally block can close it on every return path,
		// including the early rejections.
		DatabaseConnector connector = getDatabaseConnector();

		try {
			//only new (temporary) templates with a primary entity type are saved
			if (!template.isTemporary() || (template.getPrimaryEntityType() == null)) {
				// Rejected templates keep their ID untouched, since nothing has been assigned yet.
				return false;
			}

			// The new ID is written into every statement below, as StandardID and also as
			// ParentStandardID.
			template.setTemplateID(getNextFieldStandardID());

			// After the new ID is assigned, the template must no longer report itself as
			// temporary. If it still does, the method gives up and keeps the assigned ID on the
			// template; only the failures below reset it.
			if (template.isTemporary()) {
				return false;
			}
			// Read once into a local so every statement built below carries the same value.
			int templateID = template.getTemplateID();

			// Runs before any statement is built, so the type and field IDs read below are
			// whatever it leaves on the template; on false the template ID is rolled back to -1.
			if (!createEntityTypeAndFieldIDs(connector, template)) {
				//reset the templateID on any FAILURE
				template.setTemplateID(-1);
				return false;
			}

			// calculate the correct displayOrder for all fields
			template.calculateDisplayOrders();

			// Collects the SQL strings in the order they are built: the two standard rows first,
			// then the rows for each linked type and its fields. The whole list is handed to
			// executeBatch in one call.
			List list = new ArrayList();

			{// creating new standard...

				//
				//INSERT INTO SLStandardsLookup...
				//
				{
					// Each block uses its own pair of buffers: column names go into one and values
					// into the other, and appendFieldAndValue extends both together so that the
					// columns and values stay aligned.
					StringBuffer fieldsSB = new StringBuffer();
					StringBuffer valuesSB = new StringBuffer();
					SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardID", 2, valuesSB, templateID);
					SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"Standard_Type", 2, valuesSB, 1);
					SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardName", 1, valuesSB, template.getTemplateName());
					// The template is recorded as its own parent, since ParentStandardID repeats
					// the new StandardID.
					SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"ParentStandardID", 2, valuesSB, templateID);

					SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"Version", 1, valuesSB, template.getVersion());
					SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"Version_Info", 1, valuesSB, template.getVersionInfo());

					SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardDescriptionURL", 1,	valuesSB, template.getDescriptionURL());
					// Every row saved here is marked as a template, whatever kind the template is.
					SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"IsTemplate", 2, valuesSB, true);

					SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"IsPCTemplate", 2, valuesSB, template.isPersonalCollectionTemplate());
					SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"IsPublishedTemplate", 2, valuesSB, template.isPublished());

					// The timestamp is taken when the statement is built, not when the batch runs.
					SqlQueryGenerator.appendFieldAndValue(fieldsSB, "CreatedTimestamp", 1, valuesSB, new SimpleDate().get());

					list.add("INSERT INTO SLStandardsLookup (" + fieldsSB + ") VALUES (" + valuesSB + ")");
				}

				{ 	//
					//INSERT INTO SLStandardsStartup...
					//
					StringBuffer fieldsSB = new StringBuffer();
					StringBuffer valuesSB = new StringBuffer();

					SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardID", 2, valuesSB, templateID);

					SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"CreateThumbCache",	2, valuesSB, 1); //always create thumbcache

					String curFieldName;
					// Both arrays are indexed 0 to 3 without a length check, so each must have at
					// least four slots. A null slot writes -1; for example, thumbnails {A, null,
					// …} give Thumbnail1FieldID = A's ID and Thumbnail2FieldID = -1.
					BaseEntityField[] thumbnailFields = template.getThumbnailFields();
					BaseEntityField[] sortFields = template.getSortFields();

					// thumbnail and sort columns alternate: Thumbnail1FieldID, Sort1FieldID, ...
					for (int i=0; i<4; i++) {
						// i = 0 yields Thumbnail1FieldID then Sort1FieldID, and so on up to
						// Sort4FieldID, giving eight columns in all.
						curFieldName = "Thumbnail" + (i+1) + "FieldID";
						SqlQueryGenerator.appendFieldAndValue(fieldsSB, curFieldName, 2,	valuesSB, (thumbnailFields[i] == null ? -1 : thumbnailFields[i].getID()));
						curFieldName = "Sort" + (i+1) + "FieldID";
						SqlQueryGenerator.appendFieldAndValue(fieldsSB, curFieldName, 2, valuesSB, (sortFields[i] == null ? -1 : sortFields[i].getID()));
					}

					list.add("INSERT INTO SLStandardsStartup (" + fieldsSB + ") VALUES (" + valuesSB + ")");
				}

				//
				//INSERT INTO ISTemplateEntityTypeMap
				//INSERT INTO ISEntityTypes...
				//INSERT INTO ISEntityRelationships...
				//
				Set<BaseEntityType> entityTypes = template.getLinkedTypes();
				// Each linked type contributes its own group of statements; their position in the
				// list follows the set's iteration order.
				for (BaseEntityType type : entityTypes) {

					// A table ID of -1 means the type has no table yet, so a new one is allocated.
					// The result stays in this local only and is reused for every field row of
					// this type.
					int tableID = type.getTableID();
					if (tableID == -1) {
						tableID = getNextTableID();
					}

					// The same value on every pass. For personal collection templates, it
					// attributes all field rows to the primary type.
					int primEntityType = template.getPrimaryEntityType().getID();

					// In a personal collection template only the primary type gets the map and
					// entity type rows, while its other types still get the field group and field
					// rows below. In other templates every linked type gets them all.
					if (!template.isPersonalCollectionTemplate() || type.isPrimaryType()) {

						{	//
							////INSERT INTO ISTemplateEntityTypeMap
							//
							StringBuffer fieldsSB = new StringBuffer();
							StringBuffer valuesSB = new StringBuffer();

							SqlQueryGenerator.appendFieldAndValue(fieldsSB, "TemplateID", 2, valuesSB,	templateID);
							SqlQueryGenerator.appendFieldAndValue(fieldsSB, "EntityTypeID",	2, valuesSB, type.getID());

							list.add("INSERT INTO ISTemplateEntityTypeMap (" + fieldsSB + ") VALUES (" + valuesSB + ")");
						}

						{	//
							////INSERT INTO ISEntityTypes
							//
							StringBuffer fieldsSB = new StringBuffer();
							StringBuffer valuesSB = new StringBuffer();

							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"EntityTypeID",	2,	valuesSB, type.getID());
							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"EntityTypeName", 1, valuesSB, type.getName());
							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"EntityTypeDisplayName", 1, valuesSB, type.getDisplayName());

							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"RestrictionLevel", 2, valuesSB, type.getRestrictionLevel());

							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"IsVocabulary",	2,	valuesSB, type.isVocabulary());
							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"IsDependent", 2, valuesSB, type.isDependent());
							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"IsDupeCheckEnabled", 2, valuesSB, type.isDupeCheckEnabled());
							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"IsRefCheckEnabled", 2, valuesSB, type.isRefCheckEnabled());
							// The preferred flag is taken from whether this is the template's
							// primary type.
							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"IsPreferredEntity", 2, valuesSB, type.isPrimaryType());

							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"EntityTypeDisplayOrder", 2, valuesSB,	type.getDisplayOrder());

							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"EntityTableID", 2, valuesSB, tableID);

							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"EntityIDColumnName", 1, valuesSB,	type.getEntityIDColumnName());

							list.add("INSERT INTO ISEntityTypes (" + fieldsSB + ") VALUES (" + valuesSB + ")");
						}

						//don't handle related entity types for personal collection templates
						if (!template.isPersonalCollectionTemplate()) {

							{	//
								////INSERT INTO ISEntityRelationships
								//

								List relatedTypes = type.getRelatedEntityTypes();
								// One relationship row per related type, with the join, source
								// table, allowed and publish columns all fixed at 0. An empty list
								// adds no rows.
								for (int k=0; k<relatedTypes.size(); k++) {
									BaseEntityType relatedType = (BaseEntityType)relatedTypes.get(k);

									StringBuffer fieldsSB = new StringBuffer();
									StringBuffer valuesSB = new StringBuffer();

									SqlQueryGenerator.appendFieldAndValue(fieldsSB, "EntityTypeID", 2, valuesSB, type.getID());
									SqlQueryGenerator.appendFieldAndValue(fieldsSB, "RelEntityTypeID", 2, valuesSB, relatedType.getID());
									SqlQueryGenerator.appendFieldAndValue(fieldsSB, "JoinID", 2, valuesSB, 0);
									SqlQueryGenerator.appendFieldAndValue(fieldsSB, "SourceMapTableID", 2, valuesSB, 0);
									SqlQueryGenerator.appendFieldAndValue(fieldsSB, "RelatedEntitiesAllowed", 2, valuesSB, 0);
									SqlQueryGenerator.appendFieldAndValue(fieldsSB, "PublishRelatedMedia", 2, valuesSB, 0);

									list.add("INSERT INTO ISEntityRelationships (" + fieldsSB + ") VALUES (" + valuesSB + ")");
								}
							}
						}

					}

					{		 /////////////////////////////////////////////
						//INSERT INTO IRFieldGroups
						/////////////////////////////////////////////

						{
							StringBuffer fieldsSB = new StringBuffer();
							StringBuffer valuesSB = new StringBuffer();

							// The field group reuses the entity type's ID as its own. This row is
							// built for every linked type, including the non-primary types of
							// personal collection templates.
							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"FieldGroupID",	2,	valuesSB, type.getID());
							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"DisplayName", 1, valuesSB, type.getDisplayName());
							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"FieldGroupType", 2, valuesSB, type.getFieldGroupType());
							SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"DisplayOrder", 2, valuesSB, type.getDisplayOrder());

							list.add("INSERT INTO IRFieldGroups (" + fieldsSB + ") VALUES (" + valuesSB + ")");
						}
					}

					{
						// Each field yields one ISEntityFields, one IRFields and one
						// SLStandardFields row, plus one SLFieldStandardRelation row per mapping.
						Iterator fieldIterator = type.getEntityFields().iterator();

						while (fieldIterator.hasNext()) {

							BaseEntityField curField = (BaseEntityField)fieldIterator.next();

							/////////////////////////////////////////////
							//INSERT INTO ISEntityFields
							/////////////////////////////////////////////
							{
								StringBuffer fieldsSB = new StringBuffer();
								StringBuffer valuesSB = new StringBuffer();

								IntegerRange iRange = curField.getIntegerRange();

								// In a personal collection template, a field of type 12 whose
								// primary type is 7 is written with EntityTypeID 7; otherwise the
								// field's own type ID is used.
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"EntityTypeID",	2,	valuesSB, (template.isPersonalCollectionTemplate() ? primEntityType : type.getID()));
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"FieldID", 2, valuesSB, curField.getID());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"JoinID", 2, valuesSB, 0);

								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"RestrictionLevel",	2,	valuesSB, curField.getRestrictionLevel());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"IsRequired", 2, valuesSB, curField.isRequired());

								// A field without a range stores an empty string rather than a
								// null.
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"IntegerRange", 1,	valuesSB, ((iRange == null) ? ("") : (iRange.toString())));
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"IsValueListAllowed", 2, valuesSB, curField.isValueListAllowed());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"MinApprovalToAddNewValue", 2, valuesSB, curField.getMinApprovalToAddValue());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"RepeatValuesAllowed", 2, valuesSB,	curField.isAllowRepeatingValues());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"DisplayInRelatedEntities", 2, valuesSB,	curField.isDisplayInRelatedEntities());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"AlwaysValidateNewValues", 2, valuesSB,	curField.isUseUniqueValues());
								// Both hierarchy column names are written as empty strings for
								// every field.
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"HierarchyIDColumnName", 1,	valuesSB, "");
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"HierarchyNodeIDColumnName", 1, valuesSB,	"");

								// Ties the field to the table ID chosen for its type above, either
								// the existing one or a newly allocated one.
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"FieldTableID",	2,	valuesSB, tableID);
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"FieldValueColumnName",	1,	valuesSB, curField.getFieldValueColumnName());

								list.add("INSERT INTO ISEntityFields (" + fieldsSB + ") VALUES (" + valuesSB + ")");
							}

							//
							//INSERT INTO IRFields
							//
							{
								StringBuffer fieldsSB = new StringBuffer();
								StringBuffer valuesSB = new StringBuffer();

								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"FieldID", 2, valuesSB,	curField.getID());
								// Links the field to the field group row of its own type, even in
								// personal collection templates, where the EntityTypeID above is
								// the primary type's.
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"FieldGroupID",	2,	valuesSB, type.getID());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"DisplayName", 1, valuesSB,	curField.getDisplayName());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"FieldName", 1, valuesSB,	curField.getName());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"FieldType", 2, valuesSB,	curField.getFieldType());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"DelimiterType", 2, valuesSB,	curField.getDelimiterType());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"DisplayOrder", 2, valuesSB,	curField.getDisplayOrder());

								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"DataFieldSearchable", 2, valuesSB,	curField.isDataFieldSearchable());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"KeywordSearchable", 2, valuesSB,	curField.isKeywordSearchable());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"DisplayedInData", 2, valuesSB,	curField.isDisplayedInData());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"SearchPick", 2, valuesSB,	curField.isPickable());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"LongString", 2, valuesSB, curField.getDataDisplayType());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"IsDate", 2, valuesSB,	curField.isFuzzyDate());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"HierarchyMode", 2, valuesSB, curField.getHierarchyMode());
								// getHierarchyID is called only when the hierarchy mode is
								// nonzero; mode 0 stores 0 directly without a lookup.
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"HierarchyID", 2, valuesSB, (curField.getHierarchyMode() == 0 ? 0 : getHierarchyID(curField.getHierarchy())));
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"SelectListBehavior", 2, valuesSB, curField.getSelectListBehavior());

								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"TableID", 2, valuesSB, tableID);

								list.add("INSERT INTO IRFields (" + fieldsSB + ") VALUES (" + valuesSB + ")");
							}

							//
							//INSERT INTO SLStandardFields
							//
							{
								StringBuffer fieldsSB = new StringBuffer();
								StringBuffer valuesSB = new StringBuffer();

								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardID", 2, valuesSB, templateID);
								// The template name is copied into each field row along with the
								// standard ID.
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardName", 1,	valuesSB, template.getTemplateName());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardFieldID", 2, valuesSB, curField.getID());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardFieldName", 1,	valuesSB, curField.getName());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardFieldDisplayName", 1,	valuesSB, curField.getDisplayName());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardFieldType", 2, valuesSB,	curField.getFieldType());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardFieldDisplayOrder", 2,	valuesSB, curField.getDisplayOrder());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardPickedField", 2, valuesSB,	curField.isPickable());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"LongString", 2, valuesSB,	curField.getDataDisplayType());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"FieldDescriptionURL", 1, valuesSB,	curField.getDescriptionUrl());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"DataFieldSearchable", 2, valuesSB,	curField.isDataFieldSearchable());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"DisplayedInThumbnail", 2, valuesSB, curField.isThumbnailOption());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"Sortable", 2, valuesSB, curField.isSortOption());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"IsDate", 2, valuesSB, curField.isFuzzyDate());
								SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"SelectListBehavior", 2, valuesSB, curField.getSelectListBehavior());

								list.add("INSERT INTO SLStandardFields (" + fieldsSB + ") VALUES (" + valuesSB + ")");

								// do mappings
								{
									// A field can map to several standards. For each standard ID
									// it reports, getFieldMappings returns a list, and each entry
									// in that list becomes one relation row.
									int mappedStandards[] = curField.getStandardsWithMappings();

									for (int i=0; i<mappedStandards.length; i++) {
										List mappings = (List)curField.getFieldMappings(mappedStandards[i]);
										Iterator mappingIter = mappings.iterator();

										while (mappingIter.hasNext()) {
											FieldMapping currentMapping = (FieldMapping)mappingIter.next();

											{	//
												//INSERT INTO SLFieldStandardRelation...
												//
												fieldsSB = new StringBuffer();
												// The enclosing block's buffers are replaced rather
												// than cleared. The SLStandardFields string was
												// already added to the list before this point, so
												// the new buffers do not change it.
												valuesSB = new StringBuffer();

												SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardID", 2, valuesSB, templateID);
												SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardName", 1,	valuesSB, template.getTemplateName());
												SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"StandardFieldID", 2, valuesSB, curField.getID());
												SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"MappingStandardName", 1, valuesSB,	currentMapping.getFieldStandardName());
												// The target field ID comes from the mapping itself,
												// while StandardFieldID above identifies this
												// template's own field.
												SqlQueryGenerator.appendFieldAndValue(fieldsSB,	"MappingStandardFieldID", 2, valuesSB,	currentMapping.getFieldID());

												list.add("INSERT INTO SLFieldStandardRelation (" + fieldsSB + ") VALUES (" + valuesSB + ")");
											}
										}
									}
								}
							}

						}	//while (fieldIterator.hasNext())

					}

				}	// for each linked entity type

			}	//end setup for NEW standard

			// The only point in this method where the collected statements go to the database; an
			// exception here is handled by the catch below.
			connector.executeBatch( list, true );

			// Reached only if the batch returns without throwing.
			return true;

		} catch (Throwable e) {
			// Any error, including one from the batch, is logged with its stack trace and reported
			// only as false. The template ID goes back to -1 so the template stays unsaved.
			debugOut("Exception saving catalog template: " + InsightUtilities.getStackTrace(e));
			//reset the templateID on any FAILURE
			template.setTemplateID(-1);
			return false;
		} finally {
			// Runs after every return and after the catch as well, so the connector is released
			// whether the save succeeds, is rejected or fails.
			if (connector != null) {
				connector.close();
			}
		}
	}
}
