/*
 * Loads every catalog template from the database and assembles each one with its entity types,
 * fields, field mappings, and thumbnail and sort fields. A sequence of queries on one shared
 * connector builds lookup maps: templates by ID, entity types by ID, and ordered sets of child
 * elements keyed by the ID of the type that owns them. Template IDs whose template, type or field
 * rows failed go into a shared set. Those templates, and any without a primary entity type, are
 * dropped before the per-template mapping and startup queries run. Each query is closed before the
 * connector is reused for the next one.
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
 * Builds template objects from the catalog tables; the creation counter below keeps growing across
 * calls and is never reset.
 */
public class MedeConnector extends TrinityConnector
{
    /** Creation counter that orders elements sharing a display order. */
    private long elementSequence = 0;

    /**
     *Get a collection of CatalogTemplate objects, which is a map of the templates to the entity types
     *and the field groups within those entity types.
     *
     *@return    a set of all the templates, or null if reading them failed
     */
    public Set getCatalogTemplates()
    {
        // One connector is reused for every query below, so each result must be closed before the
        // next query is set on it.
        DatabaseConnector dbb = getDatabaseConnector();

        try
        {
            // a map of all the templates
            Map templateMap = new HashMap();

            // The first pass reads only the rows flagged as templates.
            SqlQueryGenerator gen = getQueryGenerator();
            gen.addTable("SLSTANDARDSLOOKUP", "*");
            gen.appendToWhere("IsTemplate = 1");

            dbb.setQuery(gen.getQuery());
            dbb.runQuerySafe();

            // Holds IDs of templates whose template, type or field rows threw while being read;
            // they are filtered out only after all rows have been read.
            Set badIds = new HashSet();

            while (dbb.more())
            {
                // The default of -1 marks a missing ID, so the catch below records nothing for
                // such a row.
                int i = dbb.getIntegerField("StandardID", -1);

                try
                {
                    CatalogTemplate aCatalogTemplate = new CatalogTemplate(i, dbb.getStringField("StandardName"));

                    if (aCatalogTemplate == null)
                    	throw new Exception();

                    // Each optional attribute is copied as is; only the creation timestamp is
                    // checked for null before it is parsed.
                    aCatalogTemplate.setVersion(dbb.getStringField("Version"));
                    aCatalogTemplate.setVersionInfo(dbb.getStringField("Version_Info"));
                    aCatalogTemplate.setDescriptionURL(dbb.getStringField("StandardDescriptionURL"));
                    aCatalogTemplate.setCreatorID(dbb.getIntegerField("StandardCreatorID", 0));
                    aCatalogTemplate.setPersonalCollectionTemplate(dbb.getBooleanField("IsPCTemplate"));
                    aCatalogTemplate.setPublished(dbb.getBooleanField("IsPublishedTemplate"));

                    String s = dbb.getStringField("CreatedTimestamp");
                    if (s != null) 
                        aCatalogTemplate.setCreatedDate((new SimpleDate(s)).getDate());

                    // construction was successful, so remember the template
                    templateMap.put(new Integer(aCatalogTemplate.getTemplateID()), aCatalogTemplate);
                }
                catch (Exception e)
                {
                	// A row without an ID cannot be tied to a template, so it is only skipped.
                	if(i != -1)
                	{
                		badIds.add(new Integer(i));
                		debugOut("Exception reading database record for template id = " + i);
                	}
                }
                
                // Advancing sits outside the try so a failing row is still passed over instead of
                // being read again forever.
                dbb.next();
            }
            
            // Closing here frees the connector for the entity type query.
            dbb.close();

            // Read the entity types out of the database
            gen = getQueryGenerator();
            
            /**
             * Sets of child elements (types and fields), ordered by display
             * order and keyed by the ID of their parent entity type.
             */
            Map fieldGroups = new HashMap();
            
            /** 
            Entity types keyed by their ID. */
            Map typeFieldMap = new HashMap();
            
            // Each result row pairs a template with one of its entity types, that type's field
            // group, and, if it has one, its parent type.
            gen.addTable("ISTEMPLATEENTITYTYPEMAP", "*");
            // The related type's ID is renamed ParentTypeID so it can be told apart from the
            // type's own EntityTypeID.
            gen.addTable("ISENTITYRELATIONSHIPS", "EntityTypeID As ParentTypeID");
            gen.addTable("ISENTITYTYPES", new String[] {"EntityTypeName", "EntityTypeDisplayName",
                                                        "RestrictionLevel", "IsVocabulary",
                                                        "IsDependent", "IsDupeCheckEnabled", 
                                                        "IsRefCheckEnabled", "IsPreferredEntity", 
                                                        "EntityTypeDisplayOrder", "EntityTableID",
                                                        "EntityIDColumnName"} );
            gen.addTable("IRFIELDGROUPS", "FieldGroupType");

            gen.addJoin("ISTEMPLATEENTITYTYPEMAP", "ISENTITYTYPES", "EntityTypeID", 0);
            gen.addJoin("ISENTITYTYPES", "EntityTypeID", "IRFIELDGROUPS", "FieldGroupID", 0);
            // the parent relationship is optional, so this join keeps types without one
            gen.addJoin("ISENTITYTYPES", "EntityTypeID", "ISENTITYRELATIONSHIPS", "RelEntityTypeID", 1);
            
            dbb.setQuery(gen.getQuery());
            dbb.runQuerySafe();
                          
            // Kept outside the loop so the catch can still report which template the failing row
            // belonged to.
            int primaryKey = -1;
            TreeSet relationshipSet = null;
            
            while (dbb.more())
            {
                // remember this for creating more debug messages
                primaryKey = dbb.getIntegerField("TemplateID", -1);
                
                // Null when no template was stored for this ID, for example when its template row
                // failed above.
                CatalogTemplate aCT = (CatalogTemplate)templateMap.get(new Integer(primaryKey));
                
            	try
            	{
            		
            		TemplateEntityType t = TemplateEntityType.createTemplateEntityType(
            				aCT, dbb.getIntegerField("EntityTypeID"), dbb.getStringField("EntityTypeName"), 
            				dbb.getStringField("EntityTypeDisplayName"));
            		if(t == null)
            			throw new Exception();
            		
            		// Stored before the remaining attributes are set, so a type is still found by
            		// ID later even if one of the setters below throws.
            		typeFieldMap.put(new Integer(t.getID()), t);
                
	                // Attribute slot 0 holds the dependent flag and slot 1, set below, holds the
	                // vocabulary flag.
	                t.setUnvalidatedAttribute(0, new Boolean(dbb.getBooleanField("IsDependent")));
	                t.setDupeCheckEnabled(dbb.getBooleanField("IsDupeCheckEnabled"));
	                t.setFieldGroupType(dbb.getIntegerField("FieldGroupType"));
	                t.setRefCheckEnabled(dbb.getBooleanField("IsRefCheckEnabled"));
	                t.setRestrictionLevel(dbb.getIntegerField("RestrictionLevel"));
	                t.setUnvalidatedAttribute(1, new Boolean(dbb.getBooleanField("IsVocabulary")));
                
	                t.setTableID(dbb.getIntegerField("EntityTableID", -1));
                
	                t.setEntityIDColumnName(dbb.getField("EntityIDColumnName"));
	                
	                // A template keeps the type flagged as preferred as its primary type;
	                // templates left without one are removed later.
	                boolean isPrimary = dbb.getBooleanField("IsPreferredEntity");
	                if (isPrimary)
	                	aCT.setPrimaryEntityType(t);
        
	                // The ParentTypeID is set only if this Type is related to another Type
	                int parentId = -1;
	                // A type with no relationship row gets the default of -1 from the optional
	                // join and is not put in any group. Such a type therefore never has a parent
	                // type set.
	                if (-1 != (parentId = dbb.getIntegerField("ParentTypeID", -1)))
	                {
	                	Integer primKey = new Integer(parentId);
	                	// Groups are keyed by the parent's ID, so a type's child types and, from
	                	// the next query, its fields share one ordered set.
	                	relationshipSet = (TreeSet)fieldGroups.get(primKey);
	                	if (relationshipSet == null)
	                	{
	                		relationshipSet = new TreeSet();
	                		fieldGroups.put(primKey, relationshipSet);
	                	}
                    	// maintain the display order from the database      	
                    	int displayOrder = dbb.getIntegerField("EntityTypeDisplayOrder");
                    	// Fields use their own DisplayOrder column, so within one set child types
                    	// and fields are sorted together on both kinds of order.
                    	t.setDbDisplayOrder(displayOrder);
                    	// A child whose display order equals one already in the set is placed
                    	// after it.
                    	relationshipSet.add(new ComparableElement(displayOrder,  t));
	                }
            	}
            	catch(Exception e)
            	{
            		//bad one
            		if(primaryKey != -1)
                	{
                		// Marking the template bad makes the final filter drop the whole template,
                		// not just this type.
                		badIds.add(new Integer(primaryKey));
                		debugOut("Exception reading type record for template with id = " + primaryKey);
                	}
            	}
            	
                dbb.next();
            }

            dbb.close();

            
            // The third query reads fields, restricted to templates whose own row was read
            // successfully.
            SqlQueryGenerator gen2 = getQueryGenerator();

            gen2.addTable("ISENTITYFIELDS", "*"); 
            gen2.addTable("IRFIELDS", new String [] {"DisplayName", "FieldName", "FieldType", 
                                                     "DelimiterType", "DisplayOrder"
                                                     , "DataFieldSearchable", "KeywordSearchable", "DisplayedInData",
                                                     "SearchPick", "LongString", "IsDate", "HierarchyMode",
                                                     "HierarchyID", "SelectListBehavior"} );
            // StandardID is renamed TemplateID so these rows are keyed the same way as the entity
            // type rows.
            gen2.addTable("SLSTANDARDFIELDS", new String [] {"StandardID AS TemplateID", "FieldDescriptionURL", "DisplayedInThumbnail", "Sortable"});

            gen2.addJoin("ISTEMPLATEENTITYTYPEMAP", "ISENTITYTYPES", "EntityTypeID", 0);
            gen2.addJoin("ISENTITYTYPES", "ISENTITYFIELDS", "EntityTypeID", 0);
            gen2.addJoin("ISENTITYFIELDS", "IRFIELDS", "FieldID", 0);
            gen2.addJoin("IRFIELDS", "FieldID", "SLSTANDARDFIELDS", "StandardFieldID", 0);
        
            // Builds a comma-separated ID list, for example keys 3 and 7 give "3, 7", in the map's
            // iteration order.
            StringBuffer idList = new StringBuffer();
            Iterator it = templateMap.keySet().iterator();
        
            while (it.hasNext())
            {
                idList.append(it.next());
                if (it.hasNext())
                	idList.append(", ");
            }
            
            gen2.appendToWhere("SLSTANDARDFIELDS.StandardID IN (" + idList + ")");
            dbb.setQuery(gen2.getQuery());
            dbb.runQuerySafe();

            // unique identifier of the primary record (i.e. templateID)

            while (dbb.more())
            {
            	primaryKey = dbb.getIntegerField("TemplateID", -1);
                            	
            	try
            	{
            		// The field is created as short text, and its real type is set from the
            		// FieldType column further down.
            		TemplateEntityField f = TemplateEntityField.getTemplateEntityField(
                        	(CatalogTemplate)templateMap.get(new Integer(primaryKey)),
                        	TemplateEntityField.SHORT_TEXT, dbb.getIntegerField("FieldID"),
                        	dbb.getStringField("FieldName"), dbb.getStringField("DisplayName"));

                    // Fields are grouped under their own entity type's ID, unlike child types,
                    // which are grouped under their parent's ID.
                    Integer key = new Integer(dbb.getIntegerField("EntityTypeID"));

                    relationshipSet = (TreeSet)fieldGroups.get(key);
                    
                    if (relationshipSet == null)
                    {
                        relationshipSet = new TreeSet();
                        fieldGroups.put(key, relationshipSet);
                    }
                    
                    // maintain the display order from the database      	
                    int displayOrder = dbb.getIntegerField("DisplayOrder");
                    f.setDbDisplayOrder(displayOrder);
                    
                    // The element joins its group before the remaining setters run. If one of them
                    // throws, the field stays in the set, but its template is marked bad and
                    // dropped later.
                    relationshipSet.add(new ComparableElement(displayOrder,  f));                    
                    
                    f.setAllowRepeatingValues(dbb.getBooleanField("RepeatValuesAllowed"));
                    f.setDataDisplayType(dbb.getIntegerField("LongString"));
                    f.setDataFieldSearchable(dbb.getBooleanField("DataFieldSearchable"));
                    f.setDelimiterType(dbb.getIntegerField("DelimiterType"));
                    f.setDescriptionUrl(dbb.getStringField("FieldDescriptionURL"));
                    f.setDisplayedInData(dbb.getBooleanField("DisplayedInData"));
                    f.setDisplayInRelatedEntities(dbb.getBooleanField("DisplayInRelatedEntities"));
                    f.setFieldType(dbb.getIntegerField("FieldType"));
                    f.setFuzzyDate(dbb.getBooleanField("IsDate"));

                    // A hierarchy ID of 0, which is also the default when the column is empty,
                    // means the field has no hierarchy, so no name lookup is made.
                    int hierarchyId = dbb.getIntegerField("HierarchyID", 0);
                    if (hierarchyId != 0)
                    {
                    	f.setHierarchy(getHierarchyName(hierarchyId));                    
                    }

                    f.setHierarchyMode(dbb.getIntegerField("HierarchyMode"));
                    f.setFieldValueColumnName(dbb.getStringField("FieldValueColumnName"));
                    // When the stored text gives no range, the field keeps whatever range it
                    // already had.
                    IntegerRange range = IntegerRange.getIntegerRange(dbb.getStringField("IntegerRange"));
                    if (range != null) 
                    	f.setIntegerRange(range);
                    
                    f.setKeywordSearchable(dbb.getBooleanField("KeywordSearchable"));
                    f.setMinApprovalToAddValue(dbb.getIntegerField("MinApprovalToAddNewValue"));
                    f.setPickable(dbb.getBooleanField("SearchPick"));
                    f.setRequired(dbb.getBooleanField("IsRequired"));
                    f.setRestrictionLevel(dbb.getIntegerField("RestrictionLevel"));
                    f.setSelectListBehavior(dbb.getIntegerField("SelectListBehavior"));
                    f.setSortOption(dbb.getBooleanField("Sortable"));
                    f.setThumbnailOption(dbb.getBooleanField("DisplayedInThumbnail"));
                    f.setUseUniqueValues(dbb.getBooleanField("AlwaysValidateNewValues"));
                    f.setValueListAllowed(dbb.getBooleanField("IsValueListAllowed"));
            	}
            	catch(Exception e)
            	{
            		//bad one
            		if(primaryKey != -1)
                	{
                		badIds.add(new Integer(primaryKey));
                		debugOut("Exception reading type record for template with id = " + primaryKey);
                	}
            	}
                dbb.next();
            }

            dbb.close();
        
            /**
             * OK, so now we've built the Field objects and cached them.
             * It's time to iterate through the EntityTypes and assign their
             * Fields in the order specified in the database.
             */
            Iterator it2 = fieldGroups.keySet().iterator();
            // Links each grouped element to the type that owns the group's key.
            while (it2.hasNext())
            {
            	Integer primKey = (Integer)it2.next();
                TemplateEntityType t = (TemplateEntityType)typeFieldMap.get(primKey);
                
                TreeSet itsFields = (TreeSet)fieldGroups.get(primKey); 

                // Groups whose owning type failed to load, or was never read, are left unlinked.
                if(t == null)
                	continue;
                
                // The TreeSet yields elements in ascending display order, with ties in creation
                // order, so parents are set in that order.
                Iterator itr = itsFields.iterator();
                ComparableElement ce;
                BaseTemplateElement field;
                
                while (itr.hasNext())
                {           
                	ce = (ComparableElement)itr.next();
                	field = (BaseTemplateElement)ce.getData();
                    
                	if(field == null)
                		continue;
                	
                	field.setParentEntityType(t);
                }
            }

            // convenience Set construction
            Set tSet = 	new HashSet(templateMap.values());         
            
            /**
             * Time to remove bogus data from the set. Even if the template
             * was created successfully, we need to ensure that it is valid
             * after all its children were added.
             */
            Iterator i = tSet.iterator();
            CatalogTemplate aCT;
            // Only templates that pass both checks get their display orders calculated and stay in
            // the returned set.
            while (i.hasNext())
            {
                aCT = (CatalogTemplate)i.next();
            
                // Is there a primary type assigned to the template?
                if (aCT.getPrimaryEntityType() == null)
                    i.remove();
                else
               	 	// Was construction successful for this template?
                    if (badIds.contains(new Integer(aCT.getTemplateID())))
                        i.remove();
                    else
                    	aCT.calculateDisplayOrders();
            }
            
        
            // This is where we get all of the field information
            // using the table of standards fields 
            i = tSet.iterator();

            // Runs one mapping query per surviving template, so the work grows with the number of
            // templates.
            while (i.hasNext())
            {
                aCT = (CatalogTemplate)i.next();
                gen = getQueryGenerator();
            
                // Passing null with a column array selects only the named columns from each table.
                gen.addTable("SLFIELDSTANDARDRELATION", null, 
                		new String [] {"MappingStandardFieldID", "StandardFieldID", "MappingStandardName"});
                gen.addTable("SLSTANDARDFIELDS", null,
                		new String [] {"StandardFieldName", "StandardFieldDisplayName", "StandardFieldType", "StandardID"});

                // The relation row is matched to a standard field on both its field ID and its
                // standard name.
                gen.addJoin("SLFIELDSTANDARDRELATION",
                		new String [] {"MappingStandardFieldID", "MappingStandardName"},
                		"SLSTANDARDFIELDS", new String [] {"StandardFieldID", "StandardName"},
                		0);

                gen.appendToWhere("SLFIELDSTANDARDRELATION.StandardID = " + aCT.getTemplateID());

                dbb.setQuery(gen.getQuery());
                dbb.runQuery();
                
                while (dbb.more())
                {
                    // The mapped-from field is looked up in this template; rows for fields the
                    // template lacks are skipped.
                    IEntityField f = aCT.getEntityFieldByID(dbb.getIntegerField("StandardFieldID"));

                    // this field may not exist in the template
                    if (f != null)
                    {
                        FieldMapping mapping = 
                            new FieldMapping(dbb.getFieldByName("StandardFieldName"),
                                             dbb.getFieldByName("StandardFieldDisplayName"),
                                             dbb.getIntegerField("MappingStandardFieldID"),
                                             dbb.getIntegerField("StandardFieldType"));
                        
                        mapping.setFieldStandardName(dbb.getFieldByName("MappingStandardName"));
                        // Mappings are stored on the field under the ID of the standard they map
                        // to.
                        f.addFieldMapping(dbb.getIntegerField("StandardID"), mapping);
                    }
                    dbb.next();
                }
                
                dbb.close();
            }
            
            // now for the thumbnail and sort field info
            i = tSet.iterator();
            while (i.hasNext())
            {
            	// Four slots each, created fresh per template; a slot stays null when its column
            	// is empty or names a field the template lacks.
            	BaseEntityField[] thumbFields = new BaseEntityField[4];
            	BaseEntityField[] sortFields = new BaseEntityField[4];
                aCT = (CatalogTemplate)i.next();
                gen = getQueryGenerator();
                gen.addTable("SLSTANDARDSSTARTUP", null, "*");
                gen.appendToWhere("StandardID = " + aCT.getTemplateID());
            
                dbb.setQuery(gen.getQuery());
                dbb.runQuery();
                // Only the first startup row is used. A template without one keeps no thumbnail or
                // sort fields.
                if (dbb.more())
                {
                    // get the datafield IDs
                    int thumb0ID = dbb.getIntegerField("Thumbnail1FieldID", -1);
                    // Each of the eight IDs defaults to -1 when the column is empty.
                    int thumb1ID = dbb.getIntegerField("Thumbnail2FieldID", -1);
                    int thumb2ID = dbb.getIntegerField("Thumbnail3FieldID", -1);
                    int thumb3ID = dbb.getIntegerField("Thumbnail4FieldID", -1);
                    int sort0ID = dbb.getIntegerField("Sort1FieldID", -1);
                    int sort1ID = dbb.getIntegerField("Sort2FieldID", -1);
                    int sort2ID = dbb.getIntegerField("Sort3FieldID", -1);
                    int sort3ID = dbb.getIntegerField("Sort4FieldID", -1);
                
                    // Each slot holds the field found by ID in this template, or null when the ID
                    // matches none of its fields.
                    thumbFields[0] = (aCT.getEntityFieldByID(thumb0ID) == null ? null : aCT.getEntityFieldByID(thumb0ID));
                    thumbFields[1] = (aCT.getEntityFieldByID(thumb1ID) == null ? null : aCT.getEntityFieldByID(thumb1ID));
                    thumbFields[2] = (aCT.getEntityFieldByID(thumb2ID) == null ? null : aCT.getEntityFieldByID(thumb2ID));
                    thumbFields[3] = (aCT.getEntityFieldByID(thumb3ID) == null ? null : aCT.getEntityFieldByID(thumb3ID));
                    sortFields[0] = (aCT.getEntityFieldByID(sort0ID) == null ? null : aCT.getEntityFieldByID(sort0ID));
                    sortFields[1] = (aCT.getEntityFieldByID(sort1ID) == null ? null : aCT.getEntityFieldByID(sort1ID));
                    sortFields[2] = (aCT.getEntityFieldByID(sort2ID) == null ? null : aCT.getEntityFieldByID(sort2ID));
                    sortFields[3] = (aCT.getEntityFieldByID(sort3ID) == null ? null : aCT.getEntityFieldByID(sort3ID));
                    // Both calls share one try, so if the thumbnail fields are rejected the sort
                    // fields are never set either.
                    try
                    {
                        aCT.setThumbnailFields(thumbFields);
                        aCT.setSortFields(sortFields);                    
                    }
                    catch (IllegalArgumentException iae)
                    {
                        // invalid thumbnail or sort fields are ignored
                    }
                }
                
                dbb.close();
            }        
            // The finally block below still closes the connector before this set reaches the
            // caller.
            return tSet;
        }

        catch (Throwable t)
        {
            // Any failure outside the per-row catches, including a failing query, is logged with
            // its stack trace and makes the method return null.
            debugOut("Exception getting catalog template: " + InsightUtilities.getStackTrace(t));
        }
        finally
        {
        	// Runs on both the normal and the failing path, so the connector is closed once more
        	// after the closes above.
        	if(dbb != null)
        		dbb.close();
        }

        // Reached only after the catch above has logged a failure.
        return null;
    }

     /**
     * Implementation of an <code>Object</code> wrapper class for use in
     * <code>Set</code> objects of type <code>TreeSet</code>.
     */ 
    private class ComparableElement implements Comparable
    {
    	/**
    	 * The sort key within a group, taken from the type or field display order column.
    	 */
    	private int displayOrder;
    	/**
    	 * The wrapped type or field; it may be null, and the linking loop skips such entries.
    	 */
    	private BaseTemplateElement element;
    	/**
    	 * Breaks ties between equal display orders; it is unique for each element created through
    	 * the same connector.
    	 */
    	private long sequence;
    	
    	/**
    	 * Each construction takes the next value of the enclosing connector's counter. For
    	 * example, three elements created in a row get sequences n, n+1 and n+2.
    	 */
    	private ComparableElement(int displayOrder, BaseTemplateElement element)
    	{
    		this.displayOrder = displayOrder;
    		this.element = element;
    		this.sequence = elementSequence++;
    	}

    	private int getDisplayOrder()
    	{
    		return this.displayOrder;
    	}
    	
    	private BaseTemplateElement getData()
    	{
    		return this.element;
    	}
    	
    	/**
    	 * Compares its two elements for order based on the display order.
    	 */ 
		public int compareTo(Object o)
		{			
			// Orders ascending by display order. For example, 2 against 5 gives -1. Equal orders
			// fall back to the order in which the elements were created, so none is lost.
			int order = ((ComparableElement)o).getDisplayOrder();
			
			// Another element with display order 4 against this one's 3 gives -1; with equal
			// orders, sequence 9 against this one's 7 gives -1 as well.
			if (order < this.displayOrder)
				return 1;
			
			else if (order > this.displayOrder)
				return -1;
			
			else if (((ComparableElement)o).sequence < this.sequence)
				return 1;
			
			else if (((ComparableElement)o).sequence > this.sequence)
				return -1;
			
			else return 0;
		}
		
		/**
		 * TreeSet membership depends only on compareTo. The hash follows the wrapped element, and
		 * equals keeps Object's identity test.
		 */
		public int hashCode()
		{
			return this.element.hashCode();
		}
    }
}
