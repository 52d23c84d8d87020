package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.server.AudioFieldCriterion;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeywordsFieldCriterion;
import com.talrabex.insight.server.ObjectIndicatorFieldCriterion;
import com.talrabex.insight.server.OrphanSearchFieldCriterion;
import com.talrabex.insight.server.QtvrFieldCriterion;
import com.talrabex.insight.server.VideoFieldCriterion;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.hierarchy.HierarchyNodeFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.mpd.MpdFieldCriterion;
import com.talrabex.insight.server.mvi.MviFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class MedeConnector extends TrinityConnector
{
    /**
     * Returns an empty string when keywords is null, empty or holds only whitespace. When
     * entityTableName is empty or null, EntityID is left unqualified.
     */
    protected String createKeywordClause(Integer uniqueCollectionID, List keywords, String entityTableName, int entityTypeID)
    {
        StringBuffer clause = new StringBuffer();
        String keyword = null;
        String entityTableNamePrefix = "";

        if (entityTableName != null && entityTableName.length() > 0)
        {
            entityTableNamePrefix = entityTableName + ".";
        }

        // Chinese, Japanese and Korean collections match keywords as substrings
        boolean extraLargeLocale = false;
        // Locale.equals compares language, country and variant, so only zh_TW, zh_CN, ja_JP and
        // ko_KR qualify; a bare "ja" or "zh" locale does not. collectionLocale must not be null
        // here.
        if (collectionLocale.equals(Locale.TRADITIONAL_CHINESE) ||
            collectionLocale.equals(new Locale("zh", "CN")) ||
            collectionLocale.equals(Locale.JAPAN) ||
            collectionLocale.equals(Locale.KOREA))
        {
            extraLargeLocale = true;
        }

        // do each top level Keyword
        for (int i=0; keywords != null && i<keywords.size(); i++)
        {
            String topLevelKeyword = (String)keywords.get(i);
            // Every whitespace-separated token becomes its own subquery, and all of them are ANDed
            // regardless of which top-level keyword they came from. Example: ["red car", "boat"]
            // yields three EntityID IN subqueries joined by two ANDs.
            StringTokenizer st = new StringTokenizer(topLevelKeyword);

            // are there any tokens at this top level?
            while(st.hasMoreTokens())
            {
                // AND the tokens together
                if (clause.length() > 0)
                {
                    clause.append(" AND ");
                }

                if (useLowerCaseCommand)
                {
                    // Lower-casing is applied to the result of convertKeyword, not to the raw
                    // token.
                    keyword = convertKeyword(st.nextToken()).toLowerCase();
                } else
                {
                    keyword = convertKeyword(st.nextToken());
                }

                // start buffer
                clause.append("(" + entityTableNamePrefix + "EntityID IN (");

                // start select
                clause.append("SELECT DTTermToEntityMap.EntityID");
                clause.append(" FROM DTTermToEntityMap, DTTerms");
                clause.append(" WHERE DTTermToEntityMap.TermID = DTTerms.TermID");

                // append the entity type id and uncol id
                clause.append(" AND DTTermToEntityMap.EntityTypeID = " + entityTypeID);
                clause.append(" AND DTTermToEntityMap.UniqueCollectionID = " + uniqueCollectionID);

                if (extraLargeLocale)
                {
                    // Wildcards on both sides let a token match anywhere inside a stored keyword;
                    // other locales use the converted token as the whole LIKE pattern.
                    clause.append(" AND DTTerms.Keyword LIKE " +
                                  "'" + STRING_WILDCARD_SYMBOL + keyword + STRING_WILDCARD_SYMBOL + "'");
                }
                else
                {
                    clause.append(" AND DTTerms.Keyword LIKE " +
                                  "'" + keyword + "'");

                }

                // close select
                clause.append("))");
            }
        }

        // return
        return(clause.toString());
    }

    /**
     * Creates a portion of a SQL command to search tables for entities containing the given criterions.
     *
     * @param   criterions  a List of FieldCriterion objects to search for.
     * @param   entityTypeID    the type of entities to be searched
     *
     * @return  a SQL statement clause for additional FieldCriterion values, or an empty string if none apply.
     */
    protected String createCriteriaClause(List criterions, int entityTypeID)
    {
        StringBuffer clause = new StringBuffer();
        // Null or empty criterions give an empty Vector here and so an empty clause.
        Vector fieldTypes = groupFieldCriterions(criterions);

        for(int i=0; i<fieldTypes.size(); i++)
        {
            Object obj = fieldTypes.get(i);
            if(obj instanceof KeywordsFieldCriterion)
            {
                // nothing to do for keywords here
            }

            // These criterion types add nothing to this clause; only orphan searches and plain
            // field groups produce SQL.
            if(obj instanceof ObjectIndicatorFieldCriterion)
            {
                // no SQL condition added here

            } else if (obj instanceof MviFieldCriterion)
            {
                // no SQL condition added here

            } else if (obj instanceof MpdFieldCriterion)
            {
                // no SQL condition added here

            } else if (obj instanceof AudioFieldCriterion)
            {
                // no SQL condition added here

            } else if (obj instanceof VideoFieldCriterion)
            {
                // no SQL condition added here

            } else if (obj instanceof QtvrFieldCriterion)
            {
                // no SQL condition added here

            } else if (obj instanceof HierarchyNodeFieldCriterion)
            {
                // no SQL condition added here

            } else if (obj instanceof FuzzyDateFieldCriterion)
            {
                // no SQL condition added here

            } else if (obj instanceof LinkFieldCriterion)
            {
                // no SQL condition added here

            } else if (obj instanceof OrphanSearchFieldCriterion)
            {
                // add the booleanOperation to the clause
                if (clause.length() > 0)
                {
                    FieldCriterion fieldCriterion = (FieldCriterion)obj;
                    // Operator 1 means AND; any other value means OR. The same rule holds for
                    // every join in this class.
                    if (fieldCriterion.booleanOperator == 1)
                    {
                        clause.append(" AND ");

                    } else
                    {
                        clause.append(" OR ");
                    }
                }

                // add an 'orphan' clause basically checks the row for this entity
                // in table EntityMediaMap - count should be zero
                clause.append("((SELECT COUNT(*) FROM IREntityMediaMap");
                // The orphan test correlates with DTValueToEntityMap, so it only works inside a
                // query that already has that table in its FROM list; it matches entities with no
                // IREntityMediaMap row and does not use entityTypeID.
                clause.append(" WHERE IREntityMediaMap.EntityTypeID = DTValueToEntityMap.EntityTypeID");
                clause.append(" AND IREntityMediaMap.EntityID = DTValueToEntityMap.EntityID) = 0)");

            } else if(obj instanceof Vector)
            {
                Vector fieldCriterions = (Vector) obj;
                FieldCriterion fieldCriterion = null;
                Field field = ((FieldCriterion) fieldCriterions.firstElement()).field;

                // ignore any stale references
                if(field == null)
                {
                    // Skipped before any operator is appended, so a dropped group leaves no
                    // dangling AND or OR.
                    continue;
                }

                // add the booleanOperation to the clause
                if (clause.length() > 0)
                {
                    // The first criterion's operator joins the whole group to what precedes it;
                    // inside the group each later criterion's own operator joins it to the one
                    // before.
                    fieldCriterion = (FieldCriterion)fieldCriterions.firstElement();
                    if (fieldCriterion.booleanOperator == 1)
                    {
                        clause.append(" AND ");

                    } else
                    {
                        clause.append(" OR ");
                    }
                }

                // start a clause with paren
                clause.append("(");

                // select the entities whose values for this field match
                clause.append("(DTValueToEntityMap.EntityID IN (SELECT EntityID FROM DTValues, DTValueToEntityMap WHERE (DTValues.ValueID = DTValueToEntityMap.ValueID) AND (");
                clause.append("DTValueToEntityMap.EntityTypeID = " + entityTypeID);
                clause.append(" AND FieldID = " + field.fieldID + " AND (");

                // cycle through all criteria and join them with their boolean operators
                fieldCriterion = null;
                for(int j=0; j<fieldCriterions.size(); j++)
                {
                    fieldCriterion = (FieldCriterion)fieldCriterions.get(j);
                    if (j > 0)
                    {
                        // not just an OR - we can have an and as well;
                        if (fieldCriterion.booleanOperator == 1)
                        {
                            clause.append(" AND ");

                        } else
                        {
                            clause.append(" OR ");
                        }
                    }

                    // get the search value
                    String value = fieldCriterion.equivalence.getSearchValue();

                    // escape the value according to the field type
                    String tmpValue = null;
                    // Field type 1 values go through escapeSpecialCharacters; every other type
                    // only has its quotes escaped.
                    if (field.fieldType == 1)
                    {
                        // escape special characters
                        tmpValue = escapeSpecialCharacters(value);
                    } else
                    {
                        tmpValue = escapeQuotes(value);
                    }

                    // build clause based on lower case command
                    String fieldName = null;
                    if (useLowerCaseCommand)
                    {
                        // With lower-casing on, field type 2 keeps the bare column while the value
                        // is still lower-cased; every other type compares LOWER(column).
                        if (field.fieldType == 2)
                        {
                            fieldName = "DTValues." + getFieldValueName(field.typeCode);

                        } else
                        {
                            fieldName = "LOWER(DTValues." + getFieldValueName(field.typeCode) + ")";
                        }

                        // lower a value string
                        tmpValue = tmpValue.toLowerCase();

                    } else
                    {
                        fieldName = "DTValues." + getFieldValueName(field.typeCode);
                    }

                    // create relationship clause
                    clause.append(createEquivalenceRelationshipClause(fieldName, field.fieldType, fieldCriterion.relationship, tmpValue));
                }

                // close the clause and paren
                clause.append("))))");
                clause.append(")");
            }
        }

        return(clause.toString());
    }

    /**
     * Sorts a vector of FieldCriterions by grouping together multiple FieldCriterions
     * of the same field. Criterions that are not basic field criteria are kept on their own.
     *
     * @param criterions a List of FieldCriterions to group
     *
     * @return Vector the grouped FieldCriterions
     *
     */
    protected Vector groupFieldCriterions(List criterions)
    {
        Vector allFieldCriterions = new Vector();

        // Null or empty input yields an empty Vector; null entries in the list are skipped below.
        if ((criterions == null) || (criterions.size() <= 0))
        {
            return allFieldCriterions;
        }

        FieldCriterion fieldCriterion = null;

        // group the criterions by field, searching the existing groups linearly
        for(int i=0; i<criterions.size(); i++)
        {
            // is this a correct one?
            fieldCriterion = (FieldCriterion)criterions.get(i);
            if (fieldCriterion == null)
            {
                continue;
            }

            // only basic criteria are grouped
            int queryType = fieldCriterion.getType();
            // Criteria of any non-zero type are added as bare objects, not wrapped in a Vector;
            // createCriteriaClause tells them apart from field groups only through instanceof.
            if (queryType != 0)
            {
                allFieldCriterions.add(fieldCriterion);
                continue;

            } else if (fieldCriterion.field == null
                || fieldCriterion.field.fieldType == 0
                || fieldCriterion.relationship == 0)
            {
                // Basic criteria with no field, field type 0 or relationship 0 are dropped here
                // and produce no SQL at all.
                continue;
            }

            // should this one go in an existing group? note that fields are grouped by associated field id, not by equivalence!
            boolean addToActiveFieldID = false;
            for(int j=0; j<allFieldCriterions.size(); j++)
            {
                Object obj = allFieldCriterions.get(j);
                if(!(obj instanceof Vector))
                {
                    continue;
                }

                Vector existingFieldCriterions = (Vector) obj;
                FieldCriterion existingFieldCriterion = (FieldCriterion)existingFieldCriterions.firstElement();
                // Groups are keyed on query type, boolean operator and field ID together, so
                // criteria on the same field with different operators land in separate groups.
                // Example: A(field 5, AND), B(field 7, AND), C(field 5, AND), D(field 5, OR) gives
                // [[A, C], [B], [D]], each group placed where its first member appeared.
                if (queryType == existingFieldCriterion.getType()
                    && fieldCriterion.booleanOperator == existingFieldCriterion.booleanOperator
                    && fieldCriterion.field != null && existingFieldCriterion.field != null
                    && fieldCriterion.field.fieldID == existingFieldCriterion.field.fieldID)
                {
                    existingFieldCriterions.add(fieldCriterion);
                    addToActiveFieldID = true;
                    break;
                }
            }

            // create a new vector
            if (!addToActiveFieldID)
            {
                Vector newFieldCriterions = new Vector(1);
                newFieldCriterions.add(fieldCriterion);
                allFieldCriterions.add(newFieldCriterions);
            }
        }

        return allFieldCriterions;
    }

    /**
     * Returns a SQL WHERE clause fragment for criterions that have to do with the media
     * table. The caller can either query the media table directly or add this frament to
     * a EntityMediaMap query.
     *
     * @param mediaCriterions the media criterions
     *
     * @return String
     */
    protected String createMediaCriteriaClause(List mediaCriterions)
    {
        // create a where clause for searching the media table
        StringBuffer clause = new StringBuffer();

        for (int i=0; mediaCriterions != null && i<mediaCriterions.size(); i++)
        {
            // get this field
            FieldCriterion fieldCriterion = (FieldCriterion)mediaCriterions.get(i);
            // Orphan criteria are handled before the type check, so they are included whatever
            // getType returns; the test correlates with IRImageFiles.ImageID, which must be in
            // scope in the caller's query.
            if (fieldCriterion instanceof OrphanSearchFieldCriterion)
            {
                // add boolean
                if (clause.length() > 0)
                {
                    if (fieldCriterion.booleanOperator == 1)
                    {
                        clause.append(" AND ");

                    } else
                    {
                        clause.append(" OR ");
                    }
                }

                // orphan!
                clause.append("((SELECT COUNT(*) FROM IREntityMediaMap" +
                              " WHERE IREntityMediaMap.MediaID = " +
                              "IRImageFiles.ImageID) = 0)");

                continue;
            }

            // check the type
            int queryType = fieldCriterion.getType();
            // Other non-basic criteria are skipped before any operator is appended, so they leave
            // no dangling AND or OR.
            if (queryType != 0)
            {
                continue;
            }

            // add boolean
            if (clause.length() > 0)
            {
                if (fieldCriterion.booleanOperator == 1)
                {
                    clause.append(" AND ");

                } else
                {
                    clause.append(" OR ");
                }
            }

            // only basic criteria get here
            String value = fieldCriterion.equivalence.getSearchValue();

            // escape the value according to the field type
            if (fieldCriterion.field.fieldType == 1)
            {
                // Unlike createCriteriaClause, no lower-casing is applied here, and the column is
                // the field's own fieldName on IRImageFiles.
                value = escapeSpecialCharacters(value);
            } else
            {
                value = escapeQuotes(value);
            }

            // compare against the column of the media table
            clause.append(createEquivalenceRelationshipClause("IRImageFiles." + fieldCriterion.field.fieldName,
                                                              fieldCriterion.field.fieldType,
                                                              fieldCriterion.relationship,
                                                              value));
        }

        return clause.toString();
    }

    /**
     * Updates the IRCollectionConfigurationInfo table with the collection building
     * information in the given CBO.  The CBO should be
     * filled out prior to calling this method.  Only the parts of the CBO that are
     * marked as modified are written to the database.
     *
     * @param collectionBuildingObject CollectionBuildingObject the CBO to update
     *
     * @return boolean true for success
     */
    public boolean updateCollectionBuildingObject(CollectionBuildingObject collectionBuildingObject)
    {
        // validate params
        if(collectionBuildingObject == null || collectionBuildingObject.getTCI() == null)
        {
            // Returns false with nothing written when the CBO or its TCI is null.
            return(false);
        }

        // can we get the template?
        boolean success = false;
        collectionBuildingObject.getTCI();
        BaseTemplate template = getCatalogTemplate(collectionBuildingObject.getFieldStandardTemplateName());
        if(template == null)
        {
            // A template that cannot be found also returns false before any connector is obtained.
            return(success);
        }

        // get connection
        success = true;
        // success starts true, so a CBO with no modified parts returns true without running any
        // query.
        DatabaseConnector dob = getDatabaseConnector();

        try
        {
            // check field standard changed fields
            if(collectionBuildingObject.isFieldStandardModified())
            {
                // look up the fieldIDs for each of the input field names
                String fieldName = null;
                success = false;
                List templateThumbnailFieldIDs = new ArrayList();
                List templateSortFieldIDs = new ArrayList();

                // THUMBNAIL FIELDS
                BaseEntityField field = null;
                Iterator it = collectionBuildingObject.getThumbnailFields().iterator();
                while(it.hasNext())
                {
                    fieldName = (String)it.next();

                    // look up the field name, then the display name
                    field = template.getLinkedEntityFieldByName(fieldName);
                    if(field == null)
                    {
                        field = template.getLinkedEntityFieldByDisplayName(fieldName);
                    }

                    // add id to relative list
                    if(field != null)
                    {
                        templateThumbnailFieldIDs.add(new Integer(field.getID()));

                    } else
                    {
                        // field not found in the template; -1 keeps the positions in step
                        templateThumbnailFieldIDs.add(new Integer(-1));
                    }
                }

                // SORT FIELDS
                field = null;
                it = collectionBuildingObject.getSortFields().iterator();
                while(it.hasNext())
                {
                    fieldName = (String)it.next();

                    // look up the field name, then the display name
                    field = template.getLinkedEntityFieldByName(fieldName);
                    if(field == null)
                    {
                        field = template.getLinkedEntityFieldByDisplayName(fieldName);
                    }

                    // add id to relative list
                    if(field != null)
                    {
                        templateSortFieldIDs.add(new Integer(field.getID()));

                    } else
                    {
                        // field not found in the template; -1 keeps the positions in step
                        templateSortFieldIDs.add(new Integer(-1));
                    }
                }

                // set up query to update IRCollectionConfigurationInfo
                StringBuffer query = new StringBuffer();
                query.append("UPDATE IRCollectionConfigurationInfo ");
                // Only the first four IDs of each list are written, and each list needs at least
                // four entries; with fewer, get throws, the catch logs it and false is returned
                // because success was cleared above. Example: three thumbnail names fail at
                // get(3).
                query.append("SET ThumbnailDataField1 = '" + (Integer)templateThumbnailFieldIDs.get(0) + "', ");
                query.append("ThumbnailDataField2 = '" + (Integer)templateThumbnailFieldIDs.get(1) + "', ");
                query.append("ThumbnailDataField3 = '" + (Integer)templateThumbnailFieldIDs.get(2) + "', ");
                query.append("ThumbnailDataField4 = '" + (Integer)templateThumbnailFieldIDs.get(3) + "', ");
                query.append("DefaultSortField1 = '" + (Integer)templateSortFieldIDs.get(0) + "', ");
                query.append("DefaultSortField2 = '" + (Integer)templateSortFieldIDs.get(1) + "', ");
                query.append("DefaultSortField3 = '" + (Integer)templateSortFieldIDs.get(2) + "', ");
                query.append("DefaultSortField4 = '" + (Integer)templateSortFieldIDs.get(3) + "' ");
                query.append("WHERE UniqueCollectionID = " + collectionBuildingObject.getUniqueCollectionID());

                dob.setQuery(query.toString());
                // Success requires the UPDATE to touch at least one row; no matching row for the
                // collection counts as failure and skips the standards tables.
                success = dob.runUpdateQuery() > 0;
                dob.close();

                // also update the SLStandardsLookup/Startup tables, if possible
                if(success)
                {
                    // get the standards ID
                    SqlQueryGenerator generator = getQueryGenerator();
                    generator.addTable("SLStandardsLookup", null, "StandardID");
                    // The standard is looked up by type 4 and the collection name; 0, the default
                    // passed to getIntegerField, stands for no row found.
                    generator.appendToWhere("Standard_Type = 4");
                    generator.appendToWhere("StandardName = '" + SqlQueryGenerator.escapeQuotes(
                                            collectionBuildingObject.getCollectionName()) + "'");

                    // execute
                    int standardID = 0;
                    dob.setQuery(generator.getQuery());
                    dob.runQuery();
                    if(dob.more())
                    {
                        standardID = dob.getIntegerField("StandardID", standardID);
                    }

                    // close
                    dob.close();

                    // change the SLStandardsStartup table, if possible
                    if(standardID != 0)
                    {
                       query = new StringBuffer();
                       query.append("UPDATE SLStandardsStartup ");
                       query.append("SET Thumbnail1FieldID = " + (Integer)templateThumbnailFieldIDs.get(0) + ", ");
                       query.append("Thumbnail2FieldID = " + (Integer)templateThumbnailFieldIDs.get(1) + ", ");
                       query.append("Thumbnail3FieldID = " + (Integer)templateThumbnailFieldIDs.get(2) + ", ");
                       query.append("Thumbnail4FieldID = " + (Integer)templateThumbnailFieldIDs.get(3) + ", ");
                       query.append("Sort1FieldID = " + (Integer)templateSortFieldIDs.get(0) + ", ");
                       query.append("Sort2FieldID = " + (Integer)templateSortFieldIDs.get(1) + ", ");
                       query.append("Sort3FieldID = " + (Integer)templateSortFieldIDs.get(2) + ", ");
                       query.append("Sort4FieldID = " + (Integer)templateSortFieldIDs.get(3) + " ");
                       query.append(" WHERE StandardID = " + standardID);
                       dob.setQuery(query.toString());
                       success = dob.runUpdateQuery() > 0;
                       dob.close();

                    } else
                    {
                        // No matching standard fails the whole call, and the return below then
                        // skips the descriptive-field update.
                        success = false;
                    }
                }

                // did something break?
                if(!success )
                {
                    return(success);
                }
            }

            // check other descriptive fields
            if (collectionBuildingObject.isCollectionDescriptionModified() ||
                collectionBuildingObject.isCopyrightModified() ||
                collectionBuildingObject.isCollectionURLModified())
            {
                success = false;
                String updateItemsQuery = "UPDATE IRCollectionConfigurationInfo SET ";
                StringBuffer temp = new StringBuffer();

                // check for specific persistent field changes and append queries accordingly
                if(collectionBuildingObject.isCollectionDescriptionModified())
                {
                    temp.append("ShortDescription = '" + SqlQueryGenerator.escapeQuotes(
                                collectionBuildingObject.getDescription()) + "'");
                }

                if(collectionBuildingObject.isCopyrightModified())
                {
                    String item = "CopyrightStatement = '" + SqlQueryGenerator.escapeQuotes(
                              collectionBuildingObject.getCollectionCopyright()) + "'";
                    if (temp.length() > 0)
                    {
                        temp.append(", " + item);

                    } else
                    {
                        temp.append(item);
                    }
                }

                if(collectionBuildingObject.isCollectionURLModified())
                {
                    String item = "LongDescriptionURL = '" + SqlQueryGenerator.escapeQuotes(
                              collectionBuildingObject.getCollectionURL()) + "'";
                    if (temp.length() > 0)
                    {
                        temp.append(", " + item);

                    } else
                    {
                        temp.append(item);
                    }
                }

                // finish query
                updateItemsQuery += temp.toString() + " WHERE UniqueCollectionID = " + collectionBuildingObject.getUniqueCollectionID();
                success = true;
                dob.setQuery(updateItemsQuery);
                success = dob.runUpdateQuery() > 0;
                dob.close();
            }

        } catch(Exception e)
        {
            // Exceptions are logged and not rethrown; the method returns whatever success held
            // when the exception occurred.
            debugOut("Exception in updateCollectionBuildingObject():\n" + InsightUtilities.getStackTrace(e));

        } finally
        {
            if(dob != null)
            {
                // Closes the connector on every exit path, including the early return after a
                // failed standards update.
                dob.close();
            }
        }

        return(success);
    }
}
