package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.SimpleDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the state of one open group at a time. SQL is built by concatenation, with numeric ids
 * inlined and text passed through prepStringForQuery.
 */
public class InsightBackendConnector implements InsightBackend
{
    /**
     * Table names are public and mutable. Each query reads them when it is built, so reassigning
     * one affects later queries.
     */
    public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
    public String IG_TABLE_GROUPS = "Groups";
    public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";

    /**
     * 0 while nothing is open and 1 after a successful open. openGroupWithInfo refuses with -6
     * while it is 1.
     */
    protected int imageGroupOpen = 0;
    protected int groupID = 0;
    protected boolean readOnly = true;
    protected int baseGroupID = 0;
    /**
     * 1 after a read-only open and 3 after a write open.
     */
    protected int groupType = 1;
    protected String groupName = new String("");
    /**
     * When set, change detection inlines image ids as a literal list instead of using a nested
     * query.
     */
    protected boolean useValueFromSubQuery = false;

    /**
     * Opens a group by name. The result's group ID carries a status, not the id: -1 opened, -4 not
     * found or edit copy failed, -3 exception, -6 a group is already open. The real id stays in
     * the groupID field.
     */
    public GroupInformation openGroupWithInfo(Integer uniqueCollectionID, String theGroupName, String vcID, boolean isReadOnly)
    {
        debugOut("in openGroupWithInfo().");
        debugOut("theGroupName: " + theGroupName + ", vcID: " + vcID + ", isReadOnly: " + isReadOnly);

        GroupInformation groupInformation = null;

        groupInformation = new GroupInformation();
        groupInformation.setGroupName(theGroupName);

        // check to see if one is already open
        if (imageGroupOpen == 0)
        {
            // nope
            // set some internals
            groupName = theGroupName;
            // These fields are overwritten even if the lookup below then fails.
            readOnly = isReadOnly;

            if (readOnly)
            {
                debugOut("open group (RO) " + groupName);
            }
            else
            {
                debugOut("open group (RW) " + groupName);
            }

            // A write open needs a non-null vcID. The "NA" check runs outside the try, so a null
            // escapes as NullPointerException.
            DatabaseConnector openGroupDatabaseConnector = getDatabaseConnector();

            // get the group id from the database
            if (readOnly)
            {
                // openGroup via Name
                // is opened for image selection queries
                openGroupDatabaseConnector.setQuery("SELECT GroupID FROM " + IG_TABLE_GROUPS + " WHERE ((Name = " + prepStringForQuery(theGroupName) + ") AND (VCID = " + prepStringForQuery(vcID) + ") AND ((GroupType = " + 2 + ") OR (GroupType = " + 1 + ")) AND UniqueCollectionID = " + uniqueCollectionID + ")");

                // fix group type
                groupType = 1;
            }
            else
            {
                // openGroup via Name
                // this is opened for write operations
                // the group type is promoted to 3 (open for write)

                // NOTE: this group type means that there's a hidden group
                // which is what you get when you open a group for edit
                if (!vcID.equals("NA"))
                {
                    // looking for *ONE* particular collection/exhibit
                    openGroupDatabaseConnector.setQuery("SELECT GroupID FROM " + IG_TABLE_GROUPS + " WHERE ((Name = " + prepStringForQuery(theGroupName) + ") AND (VCID = " + prepStringForQuery(vcID) + ") AND ((GroupType = " + 2 + ") OR (GroupType = " + 1 + ")) AND UniqueCollectionID = " + uniqueCollectionID + ")");
                }
                else
                {
                    // looking for a generic, ImageGroup
                    openGroupDatabaseConnector.setQuery("SELECT GroupID FROM " + IG_TABLE_GROUPS + " WHERE ((Name = " + prepStringForQuery(theGroupName) + ") AND (VCID = " + prepStringForQuery(vcID) + ") AND (GroupType = " + 2 + ") AND UniqueCollectionID = " + uniqueCollectionID + ")");
                }

                // fix group type
                groupType = 3;
            }

            try
            {
                debugOut("Open group with info query:\n" + openGroupDatabaseConnector.getQuery());

                openGroupDatabaseConnector.runQuery();

                if (openGroupDatabaseConnector.more())
                {
                    // collection exists
                    // grab collection's ID
                    groupID = openGroupDatabaseConnector.getIntegerFieldByName("GroupID");

                    openGroupDatabaseConnector.close();

                    // is this opened for rw?
                    if (!readOnly)
                    {
                        // yes...
                        // create group and copy info
                        int oldGroupID = groupID;
                        // groupID is read again after newGroup returns and used as the copy
                        // target, with oldGroupID as source. Deleting first leaves the target
                        // holding exactly the source rows.
                        if (newGroup(uniqueCollectionID, oldGroupID, vcID) == -1)
                        {
                            // update contents
                            quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID);
                            quickUpdate("INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP + "(GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder)" + " SELECT " + groupID + " AS GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder" + " FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + oldGroupID);

                            // Set only on success, so a failed open leaves it 0 and another open
                            // may be tried.
                            imageGroupOpen = 1;

                            groupInformation.setGroupID(-1);
                        }
                        else
                        {
                            // open for edit failed
                            groupInformation.setGroupID(-4);
                        }
                    }
                    else
                    {
                        // it's read-only
                        imageGroupOpen = 1;

                        groupInformation.setGroupID(-1);
                    }
                }
                else
                {
                    // this collection doesn't exist
                    openGroupDatabaseConnector.close();

                    groupInformation.setGroupID(-4);
                }
            }
            catch (Exception exc)
            {
                debugOut("Exception in openGroup: " + exc);
                openGroupDatabaseConnector.close();

                groupInformation.setGroupID(-3);
            }
        }
        else
        {
            // an image group is already open
            // this isn't good
            groupInformation.setGroupID(-6);
        }

        return groupInformation;
    }

    /**
     * Only a group opened for write is saved here. -2 is returned both when nothing is open and
     * when the group is read-only.
     */
    @Override
    public int saveAs(Integer uniqueCollectionID, String name, String vcID, List updatedObjectIds)
    {
        if (imageGroupOpen == 1)
        {
            // is it read-only?
            if (!readOnly)
            {
                // nope
                return saveAs(uniqueCollectionID, groupID, name, vcID, updatedObjectIds);
            }

            return -2;
        }

        return -2;
    }

    @Override
    public int saveAs(Integer uniqueCollectionID, int groupID, String name, String vcID, List updatedObjectIds)
    {
        // Copies the contents of edit group groupID into its base group, creating or retargeting
        // the base by name. Every return gives -1. The parameter shadows the groupID field;
        // baseGroupID and groupName are overwritten.
        DatabaseConnector baseGroupDatabaseConnector = getDatabaseConnector();

        // A null list turns off change tracking entirely.
        boolean generateUpdateIDList = (updatedObjectIds != null);

        // set baseGroupID to one pointed to by group
        try
        {
            baseGroupDatabaseConnector.setQuery("SELECT * FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + groupID);

            baseGroupDatabaseConnector.runQuery();

            if (baseGroupDatabaseConnector.more())
            {
                debugOut("base group found.");

                try
                {
                    // Base is read as text and parsed. A null or non-numeric value throws into the
                    // catch, leaving baseGroupID 0, which is handled as an unsaved group.
                    baseGroupID = Integer.parseInt(baseGroupDatabaseConnector.getFieldByName("Base"));

                    // get the group information
                    baseGroupDatabaseConnector.setQuery("SELECT Name, GroupType FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + baseGroupID);
                    baseGroupDatabaseConnector.runQuery();
                    if (baseGroupDatabaseConnector.more())
                    {
                        groupName = baseGroupDatabaseConnector.getFieldByName("Name");

                        int groupType = baseGroupDatabaseConnector.getIntegerField("GroupType");

                        // This local shadows the field, so the field keeps the type from the last
                        // open. The list stays enabled only for a base of type 1. If the base row
                        // is missing, groupName keeps whatever an earlier call left in it.
                        generateUpdateIDList &= (groupType == 1);
                    }

                    debugOut("base group is " + baseGroupID + " / " + groupName + ".");
                }
                catch (Exception e)
                {
                    baseGroupID = 0;
                }
            }
            else
            {
                baseGroupID = 0;
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in saveAs() while determining base group: " + exc);

            baseGroupID = 0;
        }

        baseGroupDatabaseConnector.close();

        // only want to generate the modifier list if the group is a collection and it's not unsaved
        generateUpdateIDList &= (baseGroupID != 0);

        debugOut("Saving as " + groupID + " / " + name + " with base group " + baseGroupID);

        // is this a new group?
        if ((baseGroupID == 0) || (!name.equals(groupName)))
        {
            // yep...now check to see if the group exists
            int group = getGroupID(uniqueCollectionID, name, vcID);
            if (group > 0)
            {
                // already exists, so point to existing
                baseGroupID = group;
                groupName = name;
                // Base is written through prepStringForQuery as text, the same form that is parsed
                // back when resolving the base.
                quickUpdate("UPDATE " + IG_TABLE_GROUPS + " SET Base = " + prepStringForQuery(group + "") + ", VCID = " + prepStringForQuery(vcID) + ", LastModifiedTimestamp = '" + new SimpleDate().get() + "' WHERE GroupID = " + groupID + ";");
            }
            else
            {
                // doesn't exist -- create it
                int newID = getNextGroupId();
                // If newID is not positive, nothing is inserted and baseGroupID keeps its earlier
                // value, which may be 0.
                if (newID > 0)
                {
                    String timestamp = new SimpleDate().get();

                    // New base groups are type 2, with created and modified timestamps equal.
                    quickUpdate("INSERT INTO " + IG_TABLE_GROUPS + " (GroupID, Name, GroupType, VCID, UniqueCollectionID, CreatedTimestamp, LastModifiedTimestamp) VALUES (" + newID + ", " + prepStringForQuery(name) + ", " + 2 + ", " + prepStringForQuery(vcID) + ", " + uniqueCollectionID + ", " + "'" + timestamp + "', " + "'" + timestamp + "')");

                    baseGroupID = newID;
                    groupName = name;
                    quickUpdate("UPDATE " + IG_TABLE_GROUPS + " SET Base = " + prepStringForQuery(newID + "") + ", VCID = " + prepStringForQuery(vcID) + ", LastModifiedTimestamp = '" + new SimpleDate().get() + "' WHERE GroupID = " + groupID + ";");
                }
            }
        }

        // before we actually commit any changes, need to generate a modified object ID list
        // this list will be used to clear thumbnail caches
        // modifiers --> any object who's associated image were added or removed from the group
        Set changedIDSet = new HashSet();

        if (generateUpdateIDList)
        {
            String changedIDQuery = null;
            // Builds the set of objects whose images differ between the base group and the edit
            // group. Images in baseGroupID but not in groupID were removed; the reverse were
            // added. Example: base images 10, 11, 12 and edit images 11, 12, 13 give 10 and 13,
            // then every ObjectID mapped to either.
            try
            {
                // FULL OUTER JOIN is not available everywhere; LEFT and RIGHT joins are tried below on failure
                changedIDQuery = "SELECT DISTINCT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP + " WHERE ImageID IN (SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP + " table_base FULL OUTER JOIN " + IG_TABLE_GROUP_IMAGE_MAP + " table_temp " + "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = " + baseGroupID + " AND table_temp.groupid = " + groupID + ") " + "WHERE ( (table_base.groupid = " + baseGroupID + " AND table_temp.imageid IS NULL) OR (table_temp.groupid = " + groupID + " AND table_base.imageid IS NULL)))";

                // collect the image ids first and query with a literal list instead of a sub query
                if (useValueFromSubQuery)
                {
                    // Image ids are fetched first and inlined, so ids 10 and 13 become "IN
                    // (10,13)".
                    StringBuffer imageIDsBuffer = new StringBuffer();
                    String subQuery = "SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP + " table_base FULL OUTER JOIN " + IG_TABLE_GROUP_IMAGE_MAP + " table_temp " + "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = " + baseGroupID + " AND table_temp.groupid = " + groupID + ") " + "WHERE ( (table_base.groupid = " + baseGroupID + " AND table_temp.imageid IS NULL) OR (table_temp.groupid = " + groupID + " AND table_base.imageid IS NULL)";

                    debugOut("Execute sub query\n" + subQuery);

                    baseGroupDatabaseConnector.setQuery(subQuery);
                    baseGroupDatabaseConnector.runQuerySafe();

                    while (baseGroupDatabaseConnector.more())
                    {
                        if (imageIDsBuffer.length() > 0)
                            imageIDsBuffer.append(",");

                        imageIDsBuffer.append(baseGroupDatabaseConnector.getIntegerField("ImageID"));

                        baseGroupDatabaseConnector.next();
                    }

                    // avoid an empty IN list
                    if (imageIDsBuffer.length() == 0)
                        imageIDsBuffer.append("NULL");

                    // With the NULL placeholder the clause reads IN (NULL), which matches no row,
                    // so no object ids are collected.
                    changedIDQuery = "SELECT DISTINCT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP + " WHERE ImageID IN (" + imageIDsBuffer.toString() + ")";

                    baseGroupDatabaseConnector.close();
                }

                debugOut("Execute query\n" + changedIDQuery);

                baseGroupDatabaseConnector.setQuery(changedIDQuery);
                baseGroupDatabaseConnector.runQuerySafe();

                while (baseGroupDatabaseConnector.more())
                {
                    changedIDSet.add(new Long(baseGroupDatabaseConnector.getLongField("ObjectID")));

                    baseGroupDatabaseConnector.next();
                }
            }
            catch (Throwable exc)
            {
                // Ids added before the failure stay in the set, and the HashSet drops the repeats
                // the retry adds. LEFT finds only removed images and RIGHT only added ones, so
                // together they give the same union as the full join.
                debugOut("Exception in saveAs() while determining modified object ids using FULL OUTER JOIN.  Retrying with LEFT and RIGHT: " + exc);
                baseGroupDatabaseConnector.close();

                // Let's TRY this again, shall we?
                // LEFT...
                try
                {
                    debugOut("try LEFT OUTER JOIN");

                    changedIDQuery = "SELECT DISTINCT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP + " WHERE ImageID IN (SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP + " table_base LEFT OUTER JOIN " + IG_TABLE_GROUP_IMAGE_MAP + " table_temp " + "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = " + baseGroupID + " AND table_temp.groupid = " + groupID + ") " + "WHERE (table_base.groupid = " + baseGroupID + " AND table_temp.imageid IS NULL))";

                    // collect the image ids first and query with a literal list instead of a sub query
                    if (useValueFromSubQuery)
                    {
                        StringBuffer imageIDsBuffer = new StringBuffer();
                        String subQuery = "SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP + " table_base LEFT OUTER JOIN " + IG_TABLE_GROUP_IMAGE_MAP + " table_temp " + "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = " + baseGroupID + " AND table_temp.groupid = " + groupID + ") " + "WHERE (table_base.groupid = " + baseGroupID + " AND table_temp.imageid IS NULL)";

                        debugOut("Execute sub query\n" + subQuery);

                        baseGroupDatabaseConnector.setQuery(subQuery);
                        baseGroupDatabaseConnector.runQuerySafe();

                        while (baseGroupDatabaseConnector.more())
                        {
                            if (imageIDsBuffer.length() > 0)
                                imageIDsBuffer.append(",");

                            imageIDsBuffer.append(baseGroupDatabaseConnector.getIntegerField("ImageID"));

                            baseGroupDatabaseConnector.next();
                        }

                        // avoid an empty IN list
                        if (imageIDsBuffer.length() == 0)
                            imageIDsBuffer.append("NULL");

                        changedIDQuery = "SELECT DISTINCT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP + " WHERE ImageID IN (" + imageIDsBuffer.toString() + ")";

                        baseGroupDatabaseConnector.close();
                    }

                    debugOut("Execute LEFT OUTER JOIN query\n" + changedIDQuery);

                    baseGroupDatabaseConnector.setQuery(changedIDQuery);
                    baseGroupDatabaseConnector.runQuery();

                    while (baseGroupDatabaseConnector.more())
                    {
                        changedIDSet.add(new Long(baseGroupDatabaseConnector.getLongField("ObjectID")));

                        baseGroupDatabaseConnector.next();
                    }

                    baseGroupDatabaseConnector.close();

                    debugOut("try RIGHT OUTER JOIN");

                    changedIDQuery = "SELECT DISTINCT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP + " WHERE ImageID IN (SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP + " table_base RIGHT OUTER JOIN " + IG_TABLE_GROUP_IMAGE_MAP + " table_temp " + "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = " + baseGroupID + " AND table_temp.groupid = " + groupID + ") " + "WHERE (table_temp.groupid = " + groupID + " AND table_base.imageid IS NULL))";

                    if (useValueFromSubQuery)
                    {
                        StringBuffer imageIDsBuffer = new StringBuffer();
                        String subQuery = "SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP + " table_base RIGHT OUTER JOIN " + IG_TABLE_GROUP_IMAGE_MAP + " table_temp " + "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = " + baseGroupID + " AND table_temp.groupid = " + groupID + ") " + "WHERE (table_temp.groupid = " + groupID + " AND table_base.imageid IS NULL)";

                        debugOut("Execute sub query\n" + subQuery);

                        baseGroupDatabaseConnector.setQuery(subQuery);
                        baseGroupDatabaseConnector.runQuerySafe();

                        while (baseGroupDatabaseConnector.more())
                        {
                            if (imageIDsBuffer.length() > 0)
                                imageIDsBuffer.append(",");

                            imageIDsBuffer.append(baseGroupDatabaseConnector.getIntegerField("ImageID"));

                            baseGroupDatabaseConnector.next();
                        }

                        // avoid an empty IN list
                        if (imageIDsBuffer.length() == 0)
                            imageIDsBuffer.append("NULL");

                        changedIDQuery = "SELECT DISTINCT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP + " WHERE ImageID IN (" + imageIDsBuffer.toString() + ")";

                        baseGroupDatabaseConnector.close();
                    }

                    debugOut("Execute RIGHT OUTER JOIN query\n" + changedIDQuery);

                    baseGroupDatabaseConnector.setQuery(changedIDQuery);
                    baseGroupDatabaseConnector.runQuery();

                    while (baseGroupDatabaseConnector.more())
                    {
                        changedIDSet.add(new Long(baseGroupDatabaseConnector.getLongField("ObjectID")));

                        baseGroupDatabaseConnector.next();
                    }
                }
                catch (Exception e)
                {
                    // A failure here is only logged. The contents are still replaced below and -1
                    // returned, with possibly fewer object ids reported.
                    debugOut("Exception in saveAs() during second attempt at reading modified object ids.  Thumbnail caches may not be updated.");
                }
            }

            baseGroupDatabaseConnector.close();

            // add all the object ids
            updatedObjectIds.addAll(changedIDSet);
        }

        // update contents
        quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + baseGroupID);
        // This copy runs only after the changed-object list is built. Once the base holds the edit
        // group's rows, the two sets match and the difference queries would find nothing. The
        // delete before it keeps the base from holding both old and new rows.
        quickUpdate("INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP + "(GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder)" + " SELECT " + baseGroupID + " AS GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder" + " FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID);

        return -1;
    }

    /**
     * A type 3 edit group is removed together with the group its Base names. A type 2 group
     * removes only itself. Any other type, including 1, is refused with -3, the same code as an
     * exception. -4 means not found. The baseGroupID field is overwritten.
     */
    @Override
    public int deleteGroup(int groupID)
    {
        DatabaseConnector baseGroupDatabaseConnector = getDatabaseConnector();

        // set baseGroupID to one pointed to by group
        try
        {
            int groupType = -1;

            baseGroupDatabaseConnector.setQuery("SELECT * FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + groupID);
            baseGroupDatabaseConnector.runQuery();
            if (baseGroupDatabaseConnector.more())
            {
                debugOut("IG.deleteGroup(), group found.");

                try
                {
                    groupType = baseGroupDatabaseConnector.getIntegerFieldByName("GroupType");

                    if (groupType == 3)
                    {
                        baseGroupID = baseGroupDatabaseConnector.getIntegerFieldByName("Base");

                        // remove the named group entry
                        quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID);
                        // The group row goes after its map rows; the base group's rows follow
                        // below.
                        quickUpdate("DELETE FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + groupID);
                    }
                    else if (groupType == 2)
                    {
                        baseGroupID = groupID;
                    }
                    else
                    {
                        debugOut("IG.deleteGroup(), cannot delete a collection group.");
                        baseGroupDatabaseConnector.close();
                        return -3;
                    }

                    // Closed before the deletes, because the success path returns without reaching
                    // the close at the end.
                    baseGroupDatabaseConnector.close();

                    // remove the group
                    quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + baseGroupID);
                    quickUpdate("DELETE FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + baseGroupID);

                    return -1;
                }
                catch (Exception e)
                {
                    // Falls through to the final close and returns -3.
                    debugOut("Exception in deleteGroup() while determining group: " + e);
                }
            }
            else
            {
                debugOut("IG.deleteGroup(), group not found.");

                baseGroupDatabaseConnector.close();

                return -4;
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in deleteGroup() while determining group: " + exc);
        }

        baseGroupDatabaseConnector.close();

        return -3;
    }
}
