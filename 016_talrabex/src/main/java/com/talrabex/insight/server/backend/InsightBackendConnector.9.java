/*
 * Manages image groups kept in three database tables: a groups table whose rows can point at a
 * base group, a group-to-image map and an object-to-image map. saveAs copies a working group's
 * image rows into its base group. It first finds or creates that base by name and, when the caller
 * asks, collects the object ids whose images differ between the two groups. deleteGroup and the
 * two closeGroup variants remove group rows together with their image rows. Instance fields hold
 * the open group's state and the base group found by the last saveAs or deleteGroup, so calls on
 * one instance share them.
 */
package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.SimpleDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements InsightBackend with SQL built by string concatenation. Reads go through
 * DatabaseConnector instances from getDatabaseConnector and writes through quickUpdate. Group
 * operations report -1 when done, -2 when no group is open, -3 when refused or failed and -4 when
 * not found.
 */
public class InsightBackendConnector implements InsightBackend {

    /**
     * Table names are public instance fields, not constants, and every query in this class reads
     * them when the query is built.
     */
    public String IG_TABLE_GROUP_IMAGE_MAP  = "GroupImageMap";
    public String IG_TABLE_GROUPS           = "Groups";
    public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";

    /**
     * closeGroup() tests this against the literal 1 and resets it to GROUP_CLOSED afterwards.
     */
    protected int imageGroupOpen = GROUP_CLOSED;
    /**
     * Id of the group tracked on this instance; closeGroup() deletes it when groupType is 3 and
     * then resets it to 0.
     */
    protected int groupID = 0;
    protected boolean readOnly = true;
    /**
     * Written as a side effect by saveAs, which stores the resolved base group or 0 when there is
     * none, and by deleteGroup, which stores the group whose rows are deleted last.
     */
    protected int baseGroupID = 0;
    protected int groupType = COLLECTION;
    /**
     * Name of the base group as last read or chosen by saveAs; saveAs compares it with the
     * requested name to decide whether to keep the existing base.
     */
    protected String groupName = new String("");
    /**
     * When true, the image-id subquery of the changed-object query runs on its own first and its
     * results are inlined as a literal IN list instead of being nested.
     */
    protected boolean useValueFromSubQuery = false;

    /**
     * Closed by closeGroup() when non-null; nothing shown here assigns it.
     */
    protected DatabaseConnector searchDatabaseConnector = null;


    /**
     * Saves the working group groupID into its base group. It reads the base pointer, and if there
     * is none or the name differs it reuses a group with that name or creates a type 2 group,
     * pointing groupID at it. It may collect changed object ids into updatedObjectIds, then
     * replaces the base group's image rows with copies of groupID's rows. uniqueCollectionID and
     * vcID go to the name lookup and onto new or repointed rows.
     */
    public int saveAs(Integer uniqueCollectionID, int groupID, String name, String vcID, List updatedObjectIds) {
        // check to see if this group is a temp group.
		// if it is, the base group is its pointer.
        DatabaseConnector baseGroupDatabaseConnector = getDatabaseConnector();
        // Changed ids are gathered only when the caller passes a list; the flag is narrowed below
        // to base groups of type 1 and to a nonzero base id.
        boolean generateUpdateIDList = (null != updatedObjectIds);

        try {
            baseGroupDatabaseConnector.setQuery("SELECT * FROM " + IG_TABLE_GROUPS +
                    " WHERE GroupID = " + groupID);

            baseGroupDatabaseConnector.runQuery();
            if ( baseGroupDatabaseConnector.more() ) {
                debugOut( "base group found." );
                try {
                    // The Base column of the working group's row points at its base group; a parse
                    // failure lands in the inner catch and leaves baseGroupID at 0.
                    baseGroupID = Integer.parseInt( baseGroupDatabaseConnector.getFieldByName("Base") );

                    baseGroupDatabaseConnector.setQuery("SELECT "+
                            "Name, GroupType FROM " + IG_TABLE_GROUPS +
                            " WHERE GroupID = " + baseGroupID);
                    baseGroupDatabaseConnector.runQuery();

                    if ( baseGroupDatabaseConnector.more() ) {
                        groupName = baseGroupDatabaseConnector.getFieldByName("Name");
                        int bgt = baseGroupDatabaseConnector.getIntegerField("GroupType");
                        // Restricts change tracking to base groups whose GroupType is 1; if no row
                        // exists for the base id, the flag and groupName keep their previous
                        // values.
                        generateUpdateIDList &= bgt == 1;
                    }

                    debugOut( "base group is " + baseGroupID + " / "+groupName+"." );

                } catch ( Exception e ) {
                    // Any failure while reading the base group counts as having no base, which
                    // sends saveAs down the name branch below to reuse or create one.
                    baseGroupID = 0;
                }
            } else baseGroupID = 0;

        } catch ( Exception exc ) {
            debugOut( "Exception in saveAs() while determining base group: "+exc );
            baseGroupID = 0;
        }
        // Closed once here on every path, whether the lookups succeeded or threw.
        baseGroupDatabaseConnector.close();

        // Evaluated before the name branch below, so a base found or created there never turns
        // tracking on; a list passed for a group that had no base stays unchanged.
        generateUpdateIDList &= baseGroupID != 0;

        debugOut("Saving as "+groupID+" / "+name+" with base group "+baseGroupID);
        /* if the name has been changed, save as to that new name */

        if ( !((baseGroupID != 0) && (name.equals(groupName))) ) {
            // check to see if name is already in use
            int existingGID = getGroupID(uniqueCollectionID, name, vcID);
            // Reached only when no base was found or its name differs from the requested one. A
            // positive id means a group with this name already exists, so the working group is
            // repointed to it rather than a second group being created.
            if ( existingGID > 0 ) {
                // group exists, point this group at it
                baseGroupID = existingGID;
                groupName = name;

                // Repoints Base and also stamps VCID and the modification time on the working
                // group's row.
                quickUpdate( "UPDATE " + IG_TABLE_GROUPS +
                        " SET Base = " + prepStringForQuery( existingGID + "" ) +
                        ", VCID = " + prepStringForQuery( vcID ) +
                        ", LastModifiedTimestamp = '" + new SimpleDate().get() +
                        "' WHERE GroupID = " + groupID + ";");
            } else {
                // create a new record
                int newID = getNextGroupId();
                // If no positive id can be allocated, nothing is written and baseGroupID keeps the
                // value it had before this branch.
                if ( newID > 0 ) {
                    String currentTime = new SimpleDate().get();
                    // The new base row gets GroupType 2 and the same created and modified time,
                    // taken from a single SimpleDate read.
                    quickUpdate("INSERT INTO " + IG_TABLE_GROUPS +
                            " (GroupID, Name, GroupType, VCID, UniqueCollectionID, CreatedTimestamp, LastModifiedTimestamp) " +
                            "VALUES (" + newID + ", " + prepStringForQuery( name ) + ", " + 2 +
                            ", " + prepStringForQuery( vcID ) + ", " + uniqueCollectionID + ", '" + currentTime + "', '" + currentTime + "')");
                    baseGroupID = newID;
                    groupName = name;
                    // Points the working group at the new row, so a later save under the same name
                    // takes the matching-name path and keeps this base.
                    quickUpdate( "UPDATE " + IG_TABLE_GROUPS +
                            " SET Base = " + prepStringForQuery( newID + "" ) +
                            ", VCID = " + prepStringForQuery( vcID ) +
                            ", LastModifiedTimestamp = '" + new SimpleDate().get() +
                            "' WHERE GroupID = " + groupID + ";");
                }
            }
        }

        // A set holds the ids so that an object found by both the LEFT and the RIGHT fallback
        // queries reaches updatedObjectIds once.
        Set changedIDSet = new HashSet();

        if ( generateUpdateIDList ) {
            // get the object ids of the images that are in only one of the temporary group
            // and the base group.
            StringBuffer subQuery = new StringBuffer();

            String changedIDQuery = null;
            try {
                // Selects the objects of images that are in exactly one of the two groups. The
                // FULL OUTER JOIN pairs equal image ids across base and working group, the CASE
                // takes whichever side is present, and the WHERE keeps only unpaired rows.
                // Example: base images {1,2} and working images {2,3} yield image ids 1 and 3.
                changedIDQuery = "SELECT DISTINCT ObjectID FROM "+IG_TABLE_OBJECT_IMAGE_MAP+" WHERE ImageID IN " +
                        "(SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID " +
                        "FROM "+IG_TABLE_GROUP_IMAGE_MAP+" table_base FULL OUTER JOIN "+IG_TABLE_GROUP_IMAGE_MAP+" table_temp " +
                        "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = "+baseGroupID+" AND table_temp.groupid = "+groupID+") " +
                        "WHERE ( (table_base.groupid = "+baseGroupID+" AND table_temp.imageid IS NULL) " +
                        "OR (table_temp.groupid = "+groupID+" AND table_base.imageid IS NULL)))";


                if( useValueFromSubQuery ) {
                    // Runs the image-id part alone and inlines its results as a comma list; for
                    // example, ids 1 and 3 give IN (1,3).
                    subQuery.delete(0,subQuery.length());
                    subQuery.append(  "SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID " +
                            "FROM "+IG_TABLE_GROUP_IMAGE_MAP+" table_base FULL OUTER JOIN "+IG_TABLE_GROUP_IMAGE_MAP+" table_temp " +
                            "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = "+baseGroupID+" AND table_temp.groupid = "+groupID+") " +
                            "WHERE ( (table_base.groupid = "+baseGroupID+" AND table_temp.imageid IS NULL) " +
                            "OR (table_temp.groupid = "+groupID+" AND table_base.imageid IS NULL)");
                    debugOut( "Execute sub query\n"+subQuery );
                    baseGroupDatabaseConnector.setQuery( subQuery.toString() );
                    baseGroupDatabaseConnector.runQuerySafe();
                    subQuery.delete(0,subQuery.length());
                    while(baseGroupDatabaseConnector.more()) {
                        if( subQuery.length() > 0 ) {
                            subQuery.append(",");
                        }
                        subQuery.append( baseGroupDatabaseConnector.getIntegerField("ImageID") );
                        baseGroupDatabaseConnector.next();
                    }
                    // An empty result becomes IN (NULL), which matches no rows but keeps the
                    // statement valid.
                    if( subQuery.length() == 0 ) {
                        subQuery.append("NULL");
                    }
                    // release statement and result set that was used
                    changedIDQuery = "SELECT DISTINCT ObjectID FROM "+IG_TABLE_OBJECT_IMAGE_MAP+" WHERE ImageID IN (" +
                            subQuery.toString()+")";
                    // Closed before the outer query is set on this same connector.
                    baseGroupDatabaseConnector.close();
                }

                debugOut( "Execute query\n"+changedIDQuery );

                baseGroupDatabaseConnector.setQuery( changedIDQuery );

                baseGroupDatabaseConnector.runQuerySafe();

                while(baseGroupDatabaseConnector.more()) {
                    // ObjectID values are read as longs and boxed, so the set compares them by
                    // value.
                    changedIDSet.add( new Long( baseGroupDatabaseConnector.getLongField("ObjectID") ) );
                    baseGroupDatabaseConnector.next();
                }
            } catch( Throwable exc ) {
                // FULL OUTER JOIN failed, retry with a LEFT and a RIGHT OUTER JOIN
                debugOut( "Exception in saveAs() while determining modified object ids using FULL OUTER JOIN.  Retrying with LEFT and RIGHT: "+exc );
                // Any Throwable from the FULL OUTER JOIN path, including the inlined form, lands
                // here. Ids already added stay in the set, and the difference is rebuilt from two
                // one-sided joins.
                baseGroupDatabaseConnector.close();
                try {
                    // Use a left outer join to get the image ids in the base group, but not in the temporary group
                    debugOut( "try LEFT OUTER JOIN" );
                    // Base-only half: images in the base group that have no match in the working
                    // group.
                    changedIDQuery = "SELECT DISTINCT ObjectID FROM "+IG_TABLE_OBJECT_IMAGE_MAP+" WHERE ImageID IN " +
                            "(SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID " +
                            "FROM "+IG_TABLE_GROUP_IMAGE_MAP+" table_base LEFT OUTER JOIN "+IG_TABLE_GROUP_IMAGE_MAP+" table_temp " +
                            "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = "+baseGroupID+" AND table_temp.groupid = "+groupID+") " +
                            "WHERE (table_base.groupid = "+baseGroupID+" AND table_temp.imageid IS NULL))";

                    if( useValueFromSubQuery ) {
                        subQuery.delete(0,subQuery.length());
                        subQuery.append( "SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID " +
                                "FROM "+IG_TABLE_GROUP_IMAGE_MAP+" table_base LEFT OUTER JOIN "+IG_TABLE_GROUP_IMAGE_MAP+" table_temp " +
                                "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = "+baseGroupID+" AND table_temp.groupid = "+groupID+") " +
                                "WHERE (table_base.groupid = "+baseGroupID+" AND table_temp.imageid IS NULL)");
                        debugOut( "Execute sub query\n"+subQuery );
                        baseGroupDatabaseConnector.setQuery( subQuery.toString() );
                        baseGroupDatabaseConnector.runQuerySafe();
                        subQuery.delete(0,subQuery.length());
                        while(baseGroupDatabaseConnector.more()) {
                            if( subQuery.length() > 0 ) {
                                subQuery.append(",");
                            }
                            subQuery.append( baseGroupDatabaseConnector.getIntegerField("ImageID") );
                            baseGroupDatabaseConnector.next();
                        }
                        if( subQuery.length() == 0 ) {
                            subQuery.append("NULL");
                        }
                        // release statement and result set that was used
                        changedIDQuery = "SELECT DISTINCT ObjectID FROM "+IG_TABLE_OBJECT_IMAGE_MAP+" WHERE ImageID IN (" +
                                subQuery.toString()+")";
                        baseGroupDatabaseConnector.close();
                    }

                    debugOut( "Execute LEFT OUTER JOIN query\n"+changedIDQuery );
                    baseGroupDatabaseConnector.setQuery( changedIDQuery );

                    baseGroupDatabaseConnector.runQuery();
                    while(baseGroupDatabaseConnector.more()) {
                        changedIDSet.add( new Long(baseGroupDatabaseConnector.getLongField("ObjectID")) );
                        baseGroupDatabaseConnector.next();
                    }
                    // Closed between the two halves before the connector is given the RIGHT query.
                    baseGroupDatabaseConnector.close();

                    debugOut( "try RIGHT OUTER JOIN" );
                    // Working-only half: images in the working group that have no match in the
                    // base. Together with the LEFT half it gives the same symmetric difference as
                    // the FULL join.
                    changedIDQuery = "SELECT DISTINCT ObjectID FROM "+IG_TABLE_OBJECT_IMAGE_MAP+
                            " WHERE ImageID IN " +
                            "(SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID " +
                            "FROM "+IG_TABLE_GROUP_IMAGE_MAP+" table_base RIGHT OUTER JOIN "+IG_TABLE_GROUP_IMAGE_MAP+" table_temp " +
                            "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = "+baseGroupID+" AND table_temp.groupid = "+groupID+") " +
                            "WHERE (table_temp.groupid = "+groupID+" AND table_base.imageid IS NULL))";

                    if( useValueFromSubQuery ) {
                        subQuery.delete(0,subQuery.length());
                        subQuery.append( "SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID " +
                                "FROM "+IG_TABLE_GROUP_IMAGE_MAP+" table_base RIGHT OUTER JOIN "+IG_TABLE_GROUP_IMAGE_MAP+" table_temp " +
                                "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = "+baseGroupID+" AND table_temp.groupid = "+groupID+") " +
                                "WHERE (table_temp.groupid = "+groupID+" AND table_base.imageid IS NULL)");
                        debugOut( "Execute sub query\n"+subQuery );
                        baseGroupDatabaseConnector.setQuery( subQuery.toString() );
                        baseGroupDatabaseConnector.runQuerySafe();
                        subQuery.delete(0,subQuery.length());
                        while(baseGroupDatabaseConnector.more()) {
                            if( subQuery.length() > 0 ) {
                                subQuery.append(",");
                            }
                            subQuery.append( baseGroupDatabaseConnector.getIntegerField("ImageID") );
                            baseGroupDatabaseConnector.next();
                        }
                        if( subQuery.length() == 0 ) {
                            subQuery.append("NULL");
                        }
                        // release statement and result set that was used
                        changedIDQuery = "SELECT DISTINCT ObjectID FROM "+IG_TABLE_OBJECT_IMAGE_MAP+" WHERE ImageID IN (" +
                                subQuery.toString()+")";
                        baseGroupDatabaseConnector.close();
                    }

                    debugOut( "Execute RIGHT OUTER JOIN query\n"+changedIDQuery );
                    baseGroupDatabaseConnector.setQuery( changedIDQuery );

                    baseGroupDatabaseConnector.runQuery();
                    while(baseGroupDatabaseConnector.more()) {
                        changedIDSet.add( new Long(baseGroupDatabaseConnector.getLongField("ObjectID")) );
                        baseGroupDatabaseConnector.next();
                    }
                } catch( Exception e ) {
                    // A second failure is only logged, and updatedObjectIds then receives whatever
                    // ids were collected before it.
                    debugOut("Exception in saveAs() during second attempt at reading modified object ids.  Thumbnail caches may not be updated.");
                }
            }
            baseGroupDatabaseConnector.close();
            // Appends to the caller's list without clearing it.
            updatedObjectIds.addAll( changedIDSet );
        }


        /* delete image entries from base group */
        quickUpdate("DELETE FROM "+IG_TABLE_GROUP_IMAGE_MAP+" WHERE GroupID = "+baseGroupID);

        /* copy current group into base group */
        quickUpdate(
                "INSERT INTO "+IG_TABLE_GROUP_IMAGE_MAP+"" +
                        "(GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder) " +
                        "SELECT "+baseGroupID+
                        " AS GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder" +
                        " FROM "+IG_TABLE_GROUP_IMAGE_MAP+
                        " WHERE GroupID = "+groupID);

        // -1 is this class's success code, and saveAs returns it on every path.
        return -1;
    }

    /**
     * Deletes a group according to its type. For type 3 it deletes that group's rows and then its
     * base group's; for type 2 it deletes the group itself; other types are refused with -3. It
     * returns -4 when no row has the id, -3 on any exception and -1 after deleting.
     */
    public int deleteGroup( int groupID ) {
        DatabaseConnector baseGroupDatabaseConnector = getDatabaseConnector();
        try {
            baseGroupDatabaseConnector.setQuery("SELECT * FROM " + IG_TABLE_GROUPS +
                    " WHERE GroupID = " + groupID);

            baseGroupDatabaseConnector.runQuery();

            if ( baseGroupDatabaseConnector.more() == false ) {
                debugOut("IG.deleteGroup(), group not found.");
                baseGroupDatabaseConnector.close();
                return -4;
            } else {
                debugOut( "IG.deleteGroup(), group found." );
            }

            try {

                // Read from the row found above while the connector still holds it, which is why
                // the close comes after.
                int gType = baseGroupDatabaseConnector.getIntegerFieldByName("GroupType");
                if ( gType == 3 ) {
                    // Base is read before the temporary row is deleted, because the pointer lives
                    // on that row.
                    baseGroupID = baseGroupDatabaseConnector.getIntegerFieldByName("Base");
                    quickUpdate( "DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID);
                    quickUpdate( "DELETE FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + groupID);
                } else if ( gType == 2 ) {
                    // A type 2 group is its own base, so the shared deletes below remove it
                    // directly.
                    baseGroupID = groupID;
                } else {
                    debugOut("IG.deleteGroup(), cannot delete a collection group.");
                    baseGroupDatabaseConnector.close();
                    return -3;
                }

                baseGroupDatabaseConnector.close();

                // Runs for both types 2 and 3, deleting the image-map rows before the group row.
                quickUpdate( "DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + baseGroupID);
                quickUpdate( "DELETE FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + baseGroupID);

                return -1;
            } catch ( Exception e1 ) {
                debugOut( "Exception in deleteGroup() while determining group: "+e1);
                baseGroupDatabaseConnector.close();
                return -3;
            }
        } catch ( Exception exc ) {
            debugOut( "Exception in deleteGroup() while determining group: "+exc );
            baseGroupDatabaseConnector.close();
            return -3;
        }

    }


    /**
     * Closes the group tracked on this instance, deleting it from both tables first when its type
     * is 3, then resetting the open-state fields. Returns -2 when imageGroupOpen is not 1.
     * groupType, groupName and baseGroupID are left unchanged.
     */
    public int closeGroup() {
        if ( imageGroupOpen == 1 ) {
			// if there is an open group, close it
            // you must specifically choose to save it if it is
            // supposed to be saved!
            // If the image group is of type 3 then it is a temp
            // group and must be deleted.
            if ( groupType == 3 ) {
                quickUpdate( "DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID);
                quickUpdate( "DELETE FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + groupID);
            }

            // close any queries that relied on the searchDatabaseConnector.
            if( searchDatabaseConnector != null ) {
                searchDatabaseConnector.close();
            }

            // Reset after the deletes above, which read groupID.
            imageGroupOpen = GROUP_CLOSED;
            groupID = 0;
            readOnly = true;

            return -1;

        } else {
            // there was no image group open!
            return -2;
        }
    }


    /**
     * Deletes the given group only if it is type 3, and the query itself filters on type, so ids
     * of other types return -4 just like missing ones. This instance's open-group fields are not
     * touched.
     */
    public int closeGroup( int groupID ) {
        DatabaseConnector databaseConnector = getDatabaseConnector();
        try {
            databaseConnector.setQuery("SELECT * FROM " + IG_TABLE_GROUPS +
                    " WHERE ((GroupID = " + groupID + ") AND (GroupType = "+3+"))");

            databaseConnector.runQuery();
            debugOut( "closeGroup query is "+databaseConnector.getQuery() );
            if ( databaseConnector.more() == false ) {
                // there was no open group!
                databaseConnector.close();

                return -4;
            } else {
                // close if type 3 -- if other types it was never meant
                // to be open in temp memory
                debugOut( "at least one group matches." );
                // A matching type 3 row was found, so its image rows and then the row itself are
                // removed before the connector is closed.
                quickUpdate( "DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID);
                quickUpdate( "DELETE FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + groupID);
                databaseConnector.close();
                return -1;
            }
        } catch ( Exception exc ) {
            debugOut( "Exception in closeGroup(): "+exc );
            databaseConnector.close();
            return -3;
        }
    }


    /**
     * Counts the image rows mapped to the group, returning 0 when the query throws or returns no
     * row.
     */
    public int getImageCountOfGroup(int groupID) {
        int retVal = 0;

        String query ="SELECT Count(ImageID) AS Images FROM " +
                IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID + ";";
        DatabaseConnector databaseConnector = getDatabaseConnector();
        try {
            databaseConnector.setQuery(query);
            databaseConnector.runQuery();
            if ( databaseConnector.more() ) {
                retVal = databaseConnector.getIntegerFieldByName("Images");
                databaseConnector.close();
            }

        } catch (Exception exc) {
            retVal = 0;

        } finally {
            // The finally block closes the connector on both the success and the exception paths.
            databaseConnector.close();
        }

        return retVal;
    }



    /**
     * Returns true unconditionally; nothing in this class changes the answer.
     */
    public boolean canEditObjects() {
        return true;
    }

}
