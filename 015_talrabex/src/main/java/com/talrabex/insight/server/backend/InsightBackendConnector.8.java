package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.SimpleDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data access layer for image groups of the Insight backend: opening a group,
 * saving a group under a new identity, deleting a group and closing the
 * currently open group.
 */
public class InsightBackendConnector
	implements InsightBackend
{
	/**<p> NOTE: no permission checks are made here; the caller is expected to make sure that it
	*	may add groups/images to a group.</p>
	*/

	/** Name of the group/image map table. */
	public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
	
	/** Name of the groups table. */
	public String IG_TABLE_GROUPS = "Groups";
	
	/** Name of the object/image map table. */
	public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";

	// 1 while a group is open, 0 otherwise
	protected int imageGroupOpen = GROUP_CLOSED;
	
	// state of the currently open group
	protected int groupID = 0;
	/**
	 * saveAs refuses with -2 while this is true; every open sets it, and closeGroup resets it to
	 * true.
	 */
	protected boolean readOnly = true;
	
	/**
	 * Shared by saveAs and deleteGroup as the group whose content is replaced or removed.
	 */
	protected int baseGroupID = 0;
	protected int groupType = COLLECTION;
	protected String groupName = new String("");
	
	/**
	 * When true, the image-ID subquery runs on its own and its results are inlined as a literal IN
	 * list.
	 */
	protected boolean useValueFromSubQuery = false;
	/**
	 * Closed by closeGroup when set.
	 */
	protected DatabaseConnector searchDatabaseConnector = null;

	
	/**Opens an image group read-only and returns open group information back to the caller. 
	*
	*	@param theUniqueCollectionID The ID of the collection in which the group exists.
	*	@param theGroupName The name of the image group to open.
	*	@param theVCID The Viewing Context ID.
	*
	*	@return GroupInformation The Group Information object containing all the group information.
	*/
	public GroupInformation openGroupWithInfo(Integer theUniqueCollectionID, String theGroupName, String theVCID)
	{
		// Defaults to read-only.
		return openGroupWithInfo(theUniqueCollectionID, theGroupName, theVCID, true);
	}

	
	/**Opens an image group read-only.
	*
	*	@param theUniqueCollectionID The ID of the collection in which the group exists.
	*	@param theGroupName The name of the image group to open.
	*	@param theVCID The Viewing Context ID.
	*
	*	@return (int) The open status of the call.
	*/
	public int openGroup(Integer theUniqueCollectionID, String theGroupName, String theVCID)
	{
		return openGroup(theUniqueCollectionID, theGroupName, theVCID, true);
	}


	/**Opens an image group.
	*
	*	@param theUniqueCollectionID The ID of the collection in which the group exists.
	*	@param theGroupName The name of the image group to open.
	*	@param theVCID The Viewing Context ID.
	*	@param isReadOnly (boolean) If true the group is opened in the read only state.
	*
	*	@return (int) The open status of the call.
	*/
	public int openGroup(Integer theUniqueCollectionID, String theGroupName, String theVCID, boolean isReadOnly)
	{
		// Returns the status code from openGroupWithInfo, not a database ID: -1 when opened, -3,
		// -4 or -6 otherwise.
		return openGroupWithInfo(theUniqueCollectionID, theGroupName, theVCID, isReadOnly).getGroupID();
	}


	/**Opens an image group. Only one group can be open at a time.
	*
	*	@param theUniqueCollectionID The ID of the collection in which the group exists.
	*	@param theGroupName The name of the image group to open.
	*	@param theVCID The Viewing Context ID.
	*	@param isReadOnly (boolean) If true the group is opened in the read only state.
	*
	*	@return GroupInformation The Group Information object containing all the group information;
	*		its group ID holds the status: -1 opened, -3 database error, -4 group not found,
	*		-6 another group is already open.
	*/
	public GroupInformation openGroupWithInfo(Integer theUniqueCollectionID, String theGroupName, String theVCID, boolean isReadOnly)
	{
		debugOut("in openGroupWithInfo().");
		debugOut("theGroupName: "+theGroupName+", vcID: "+theVCID+", isReadOnly: "+isReadOnly);
		
		GroupInformation groupInfo = new GroupInformation();
		groupInfo.setGroupName(theGroupName);

		if (imageGroupOpen == GROUP_CLOSED)
		{	
			groupName = theGroupName;
			readOnly = isReadOnly;
			if (readOnly)
			{
				debugOut("open group (RO) "+groupName);
			}
			else
			{
				debugOut("open group (RW) "+groupName);
			}
			
			DatabaseConnector dc = getDatabaseConnector();
			if (readOnly)
			{
				dc.setQuery(
					"SELECT GroupID FROM "
					+IG_TABLE_GROUPS
					+" WHERE ("
					+"(Name = "+prepStringForQuery(theGroupName)+") AND "
					+"(VCID = "+prepStringForQuery(theVCID)+") AND "
					+"((GroupType = "+2+") OR (GroupType = "+1+")) AND "
					+"UniqueCollectionID = "+theUniqueCollectionID
					+")"
					);
				groupType = COLLECTION;
			}
			else
			{
				// theVCID must not be null on the read/write path, or equals throws here, outside
				// the try block.
				if (!theVCID.equals("NA"))	// a VCID of "NA" only matches groups of type 2
				{
					dc.setQuery(
						"SELECT GroupID FROM "
						+IG_TABLE_GROUPS
						+" WHERE ("
						+"(Name = "+prepStringForQuery(theGroupName)+") AND "
						+"(VCID = "+prepStringForQuery(theVCID)+") AND "
						+"((GroupType = "+2+") OR (GroupType = "+1+")) AND "
						+"UniqueCollectionID = "+theUniqueCollectionID
						+")"
						);
				}
				else
				{
					dc.setQuery(
						"SELECT GroupID FROM "
						+IG_TABLE_GROUPS
						+" WHERE ("
						+"(Name = "+prepStringForQuery(theGroupName)+") AND "
						+"(VCID = "+prepStringForQuery(theVCID)+") AND "
						+"(GroupType = "+2+") AND "
						+"UniqueCollectionID = "+theUniqueCollectionID
						+")"
						);
				}
				// Type 3 marks a read/write working copy; closeGroup deletes the group at groupID
				// only when groupType is 3. This is set before the query runs, but a failed open
				// leaves imageGroupOpen at 0, so closeGroup does nothing.
				groupType = TEMPORARY_GROUP;
			}
			try
			{
				debugOut("Open group with info query:\n"+dc.getQuery());
				dc.runQuery();
				if (dc.more())
				{
					groupID = dc.getIntegerFieldByName("GroupID");
					dc.close();
					if (!readOnly)		// if read/write, make a copy of the group
					{
						// This local shadows the baseGroupID field, so opening read/write leaves
						// the field unchanged; saveAs later reads the base from the temp group's
						// Base column instead.
						int baseGroupID = groupID;
						// Only a -1 from newGroup counts as success; anything else is reported as
						// -4 and the group stays closed.
						if( newGroup(theUniqueCollectionID, baseGroupID, theVCID) == -1 )
						{
							// delete any existing content and copy the base group's content into the new group
							quickUpdate("DELETE FROM "+IG_TABLE_GROUP_IMAGE_MAP+" WHERE GroupID = "+groupID);
							// Copies every GroupImageMap row of the base group under the ID now
							// held in groupID, keeping AbsoluteOrder so the working copy keeps the
							// base's image order.
							quickUpdate(
								"INSERT INTO "+IG_TABLE_GROUP_IMAGE_MAP+"(GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder)"
								+" SELECT "+groupID+" AS GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder FROM "
								+IG_TABLE_GROUP_IMAGE_MAP+" WHERE GroupID = "+baseGroupID
								);
							imageGroupOpen = GROUP_OPEN;
							groupInfo.setGroupID(-1);
						}
						else
						{
							groupInfo.setGroupID(-4);
						}
					}
					else		// else, it's read only and just open it
					{
						imageGroupOpen = GROUP_OPEN;
						groupInfo.setGroupID(-1);
					}
				}
				else
				{
					dc.close();
					groupInfo.setGroupID(-4);
				}
			}
			catch (Exception e)
			{
				debugOut("Exception in openGroup: "+e);
				dc.close();
				groupInfo.setGroupID(-3);
			}
		}
		else
		{
			groupInfo.setGroupID(-6);
		}
		
		return groupInfo;
	}
	

	/**Saves the open, edited image group under the given name. If an image group is opened as
	*	read-only, or no group is open, nothing is done.
	*
	* @param theUniqueCollectionID <b>Integer.</b> The collection ID that the newly saved set
	*	belongs to.
	* @param theGroupName <b>String.</b> The name of the group that the edited group is being
	*	saved under.
	* @param theVCID <b>String.</b> The viewing context ID the group is being saved under.
	* @param modifiedObjectIds <b>List.</b> If group is not new, then the list of modified objects
	*	after the merge will be added to this list.
	*
	*	@return -1 if the group was saved, -2 if no group is open or the group is read-only,
	*		-3 if no new group ID was available.
	*/
	public int saveAs(Integer theUniqueCollectionID, String theGroupName, String theVCID, List modifiedObjectIds)
	{
		if (imageGroupOpen == GROUP_OPEN)
		{
			if (!readOnly)
			{
				// Saves the open working copy; its groupID is the temp group whose row names the
				// base.
				return saveAs(theUniqueCollectionID, groupID, theGroupName, theVCID, modifiedObjectIds);
			}
			else
			{
				return -2;
			}
		}
		else
		{
			return -2;
		}
	}

	
	/**Saves a temporary group into its base group, or into a group with the given name.
	*
	* @param theUniqueCollectionID <b>Integer.</b> The collection ID that the newly saved set
	*	belongs to.
	* @param theTempGroupID <b>int.</b> The ID of the temporary group holding the edited content.
	* @param theGroupName <b>String.</b> The name of the group that the edited group is being
	*	saved under.
	* @param theVCID <b>String.</b> The viewing context ID the group is being saved under.
	* @param modifiedObjectIds <b>List.</b> If group is not new, then the list of modified objects
	*	after the merge will be added to this list.
	*
	*	@return -1 when done, -3 if no new group ID was available.
	*/
	public int saveAs(Integer theUniqueCollectionID, int theTempGroupID, String theGroupName, String theVCID, List modifiedObjectIds)
	{
		// connect to the db
		DatabaseConnector dc = getDatabaseConnector();

		// determine base
		boolean baseHasChanged = (modifiedObjectIds != null);
		try
		{
			dc.setQuery("SELECT * FROM "+IG_TABLE_GROUPS+" WHERE GroupID = "+theTempGroupID);
			dc.runQuery();
			if (dc.more())
			{
				debugOut("base group found.");
				// the temp group's row names its base group
				try
				{
					// A missing or non-numeric Base value throws, and the group is then treated as
					// having no base.
					baseGroupID = Integer.parseInt( dc.getFieldByName("Base") );
					// read the base group's name and type
					dc.setQuery("SELECT Name, GroupType FROM "+IG_TABLE_GROUPS+" WHERE GroupID = "+baseGroupID);
					dc.runQuery();
					if (dc.more())
					{
						// Overwrites the groupName field with the base's name; the test below
						// compares the requested name against it. If the base row is missing,
						// groupName keeps its earlier value.
						groupName = dc.getFieldByName("Name");
						baseHasChanged &= (dc.getIntegerField("GroupType")==1);
					}
					debugOut("base group is "+baseGroupID+" / "+groupName+".");
				}
				catch( Exception pe )
				{
					baseGroupID = 0;
				}
			}
			else
			{
				baseGroupID = 0;
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in saveAs() while determining base group: "+e);
			baseGroupID = 0;
		}
		dc.close();
		// The flag is true only when the caller passed a list, the base was read and is of
		// GroupType 1, and a base exists. It is fixed here, before the base may be redirected
		// below, yet the difference query uses the redirected baseGroupID.
		baseHasChanged &= (baseGroupID != 0);
		
		debugOut("Saving as "+theTempGroupID+" / "+theGroupName+" with base group "+baseGroupID);
		
		// decide if a new set should be created
		if ((baseGroupID == 0) || !(theGroupName.equals(groupName)))
		{	// it's a NEW group
			// check if a group exists with the name theGroupName
			int targetGroupID = getGroupID(theUniqueCollectionID, theGroupName, theVCID);
			if (targetGroupID > 0)
			{
				// already exists - does not change group contents, just the base the temp group points to
				baseGroupID = targetGroupID;
				groupName = theGroupName;
				
				// update groups table
				quickUpdate("UPDATE "+IG_TABLE_GROUPS+" SET "
					+"Base = "+prepStringForQuery(""+targetGroupID)+", "
					+"VCID = "+prepStringForQuery(theVCID)+","
					+" LastModifiedTimestamp = '"+(new SimpleDate()).get()
					+"' WHERE GroupID = "+theTempGroupID+";"
					);
			}
			else
			{
				// group does not exist for 'this' collection and VCID - can add
				int nextGroupId = getNextGroupId();
				// When no ID is available, nothing is inserted or replaced and -3 is returned.
				if (nextGroupId > 0)
				{
					// Groups created by saveAs are type 2: deleteGroup may remove them, and an
					// "NA" VCID in openGroupWithInfo matches only this type.
					int targetGroupType = 2;
					String timestamp = (new SimpleDate()).get();
					quickUpdate("INSERT INTO "+IG_TABLE_GROUPS
						+" (GroupID, Name, GroupType, VCID, UniqueCollectionID, CreatedTimestamp, LastModifiedTimestamp)"
						+" VALUES ("
						+nextGroupId
						+", "+prepStringForQuery(theGroupName)
						+", "+targetGroupType
						+", "+prepStringForQuery(theVCID)
						+", "+theUniqueCollectionID
						+", '"+timestamp+"'"
						+", '"+timestamp+"')"
						);
					baseGroupID = nextGroupId;
					groupName = theGroupName;
					
					// update groups table
					quickUpdate("UPDATE "+IG_TABLE_GROUPS+" SET "
						+"Base = "+prepStringForQuery(""+nextGroupId)+", "
						+"VCID = "+prepStringForQuery(theVCID)+","
						+" LastModifiedTimestamp = '"+(new SimpleDate()).get()
						+"' WHERE GroupID = "+theTempGroupID+";"
						);
				}
				else
				{
					return -3;
				}
			}
		}

		// A set, so an object found by both the LEFT and RIGHT passes is added once. IDs collected
		// before a failure in the second attempt are still appended, and the caller's list is
		// never cleared.
		Set resultModifiedObjectIds = new HashSet();
		if (baseHasChanged)
		{
			// get difference of TEMP and BASE by observing paired OUTER JOIN of GROUPIMAGEMAP between BASE and TEMP groups.
			try
			{
				// Finds objects whose images differ between base and temp. The FULL OUTER JOIN
				// keeps images found on only one side, and the CASE takes the image ID from
				// whichever side is present. Example: base {10, 11}, temp {11, 12} gives images 10
				// and 12, then the DISTINCT ObjectIDs mapped to them.
				String resultQuery = "SELECT DISTINCT ObjectID FROM "+IG_TABLE_OBJECT_IMAGE_MAP+" WHERE ImageID IN "
					+"(SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID "
					+"FROM "+IG_TABLE_GROUP_IMAGE_MAP+" table_base FULL OUTER JOIN "+IG_TABLE_GROUP_IMAGE_MAP+" table_temp ON "
					+"(table_base.imageid = table_temp.imageid"
					+" AND table_base.groupid = "+baseGroupID
					+" AND table_temp.groupid = "+theTempGroupID
					+") WHERE ( "
					+"(table_base.groupid = "+baseGroupID+" AND table_temp.imageid IS NULL)"
					+" OR "
					+"(table_temp.groupid = "+theTempGroupID+" AND table_base.imageid IS NULL)))";

				if( useValueFromSubQuery )
				{
					// run the sub query alone and pass its image ids as a literal list
					StringBuffer inList = new StringBuffer();
					String subQuery = "SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID "
						+"FROM "+IG_TABLE_GROUP_IMAGE_MAP+" table_base FULL OUTER JOIN "+IG_TABLE_GROUP_IMAGE_MAP+" table_temp ON "
						+"(table_base.imageid = table_temp.imageid"
						+" AND table_base.groupid = "+baseGroupID
						+" AND table_temp.groupid = "+theTempGroupID
						+") WHERE ( "
						+"(table_base.groupid = "+baseGroupID+" AND table_temp.imageid IS NULL)"
						+" OR "
						+"(table_temp.groupid = "+theTempGroupID+" AND table_base.imageid IS NULL))";

					debugOut("Execute sub query\n"+subQuery);
					dc.setQuery(subQuery);
					dc.runQuerySafe();
					while( dc.more() )
					{
						if( inList.length() > 0 )
						{
							inList.append(",");
						}
						inList.append( dc.getIntegerField("ImageID") );
						dc.next();
					}
					// "IN ()" is not valid SQL. "IN (NULL)" is valid and never matches, so an
					// empty difference yields no object IDs.
					if( inList.length() == 0 )
					{
						inList.append( "NULL" );
					}

					resultQuery = "SELECT DISTINCT ObjectID FROM "+IG_TABLE_OBJECT_IMAGE_MAP+" WHERE ImageID IN (" + inList.toString() + ")";
					dc.close();
				}

				debugOut("Execute query\n"+resultQuery);
				dc.setQuery(resultQuery);
				dc.runQuerySafe();
				while (dc.more())
				{
					Long changedObjId = new Long(dc.getLongField("ObjectID"));
					resultModifiedObjectIds.add(changedObjId);
					dc.next();
				}
			}
			catch (Throwable e)
			{
				// Any Throwable from the FULL OUTER JOIN path, e.g. a database that lacks it,
				// falls back to two one-sided joins. Together they give the same image set: LEFT
				// gives images only in base, RIGHT gives images only in temp.
				debugOut("Exception in saveAs() while determining modified object ids using FULL OUTER JOIN.  Retrying with LEFT and RIGHT: "+e);
				dc.close();

				try
				{
					// try the LEFT OUTER JOIN
					debugOut("try LEFT OUTER JOIN");
					String leftQuery = "SELECT DISTINCT ObjectID FROM "+IG_TABLE_OBJECT_IMAGE_MAP+" WHERE ImageID IN "
						+"(SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID "
						+"FROM "+IG_TABLE_GROUP_IMAGE_MAP+" table_base LEFT OUTER JOIN "+IG_TABLE_GROUP_IMAGE_MAP+" table_temp ON "
						+"(table_base.imageid = table_temp.imageid"
						+" AND table_base.groupid = "+baseGroupID
						+" AND table_temp.groupid = "+theTempGroupID
						+") WHERE "
						+"(table_base.groupid = "+baseGroupID+" AND table_temp.imageid IS NULL))";

					if( useValueFromSubQuery )
					{
						StringBuffer inList = new StringBuffer();
						String leftSubQuery = "SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID "
							+"FROM "+IG_TABLE_GROUP_IMAGE_MAP+" table_base LEFT OUTER JOIN "+IG_TABLE_GROUP_IMAGE_MAP+" table_temp ON "
							+"(table_base.imageid = table_temp.imageid"
							+" AND table_base.groupid = "+baseGroupID
							+" AND table_temp.groupid = "+theTempGroupID
							+") WHERE "
							+"(table_base.groupid = "+baseGroupID+" AND table_temp.imageid IS NULL)";

						debugOut("Execute sub query\n"+leftSubQuery);
						dc.setQuery(leftSubQuery);
						dc.runQuerySafe();
						while( dc.more() )
						{
							if( inList.length() > 0 )
							{
								inList.append(",");
							}
							inList.append( dc.getIntegerField("ImageID") );
							dc.next();
						}
						if( inList.length() == 0 )
						{
							inList.append( "NULL" );
						}

						leftQuery = "SELECT DISTINCT ObjectID FROM "+IG_TABLE_OBJECT_IMAGE_MAP+" WHERE ImageID IN (" + inList.toString() + ")";
						dc.close();
					}

					debugOut("Execute LEFT OUTER JOIN query\n"+leftQuery);
					dc.setQuery(leftQuery);
					dc.runQuery();
					while (dc.more())
					{
						Long changedObjId = new Long(dc.getLongField("ObjectID"));
						resultModifiedObjectIds.add(changedObjId);
						dc.next();
					}
					dc.close();

					// now try the RIGHT OUTER JOIN
					debugOut("try RIGHT OUTER JOIN");
					String rightQuery =	"SELECT DISTINCT ObjectID FROM "+IG_TABLE_OBJECT_IMAGE_MAP+" WHERE ImageID IN "
						+"(SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID "
						+"FROM "+IG_TABLE_GROUP_IMAGE_MAP+" table_base RIGHT OUTER JOIN "+IG_TABLE_GROUP_IMAGE_MAP+" table_temp ON "
						+"(table_base.imageid = table_temp.imageid"
						+" AND table_base.groupid = "+baseGroupID
						+" AND table_temp.groupid = "+theTempGroupID
						+") WHERE "
						+"(table_temp.groupid = "+theTempGroupID+" AND table_base.imageid IS NULL))";

					if( useValueFromSubQuery )
					{
						StringBuffer inList = new StringBuffer();
						String rightSubQuery = "SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID "
							+"FROM "+IG_TABLE_GROUP_IMAGE_MAP+" table_base RIGHT OUTER JOIN "+IG_TABLE_GROUP_IMAGE_MAP+" table_temp ON "
							+"(table_base.imageid = table_temp.imageid"
							+" AND table_base.groupid = "+baseGroupID
							+" AND table_temp.groupid = "+theTempGroupID
							+") WHERE "
							+"(table_temp.groupid = "+theTempGroupID+" AND table_base.imageid IS NULL)";

						debugOut("Execute sub query\n"+rightSubQuery);
						dc.setQuery(rightSubQuery);
						dc.runQuerySafe();
						while( dc.more() )
						{
							if( inList.length() > 0 )
							{
								inList.append(",");
							}
							inList.append( dc.getIntegerField("ImageID") );
							dc.next();
						}
						if( inList.length() == 0 )
						{
							inList.append( "NULL" );
						}

						rightQuery = "SELECT DISTINCT ObjectID FROM "+IG_TABLE_OBJECT_IMAGE_MAP+" WHERE ImageID IN (" + inList.toString() + ")";
						dc.close();
					}

					debugOut("Execute RIGHT OUTER JOIN query\n"+rightQuery);
					dc.setQuery(rightQuery);
					dc.runQuery();
					while (dc.more())
					{
						Long changedObjId = new Long(dc.getLongField("ObjectID"));
						resultModifiedObjectIds.add(changedObjId);
						dc.next();
					}
				}
				catch (Exception e2)
				{
					debugOut("Exception in saveAs() during second attempt at reading modified object ids.  Thumbnail caches may not be updated.");
				}
			}
			dc.close();

			// append set difference to caller
			modifiedObjectIds.addAll(resultModifiedObjectIds);
		}
		
		// replace the base group's content with the temp group's content
		quickUpdate("DELETE FROM "+IG_TABLE_GROUP_IMAGE_MAP+" WHERE GroupID = "+baseGroupID);
		quickUpdate(
			"INSERT INTO "+IG_TABLE_GROUP_IMAGE_MAP+"(GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder)"
			+" SELECT "+baseGroupID+" AS GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder FROM "
			+IG_TABLE_GROUP_IMAGE_MAP+" WHERE GroupID = "+theTempGroupID
			);
		
		return -1;
	}
	

	/**Deletes a group. For a group of type 3 the group itself and its base group are deleted.
	*
	* @param groupId Database ID of the group to delete.
	*
	*	@return -1 if the group was deleted, -4 if the group was not found, -3 on an error or
	*		if the group is of a type that cannot be deleted.
	*/
	public int deleteGroup(int groupId)
	{
		// connect to the db
		DatabaseConnector dc = getDatabaseConnector();
		
		try
		{
			dc.setQuery("SELECT * FROM "+IG_TABLE_GROUPS+" WHERE GroupID = "+groupId);
			dc.runQuery();
			if (dc.more())
			{
				// we've found a group
				debugOut("IG.deleteGroup(), group found.");
				try
				{
					int targetType = dc.getIntegerFieldByName("GroupType");
					// Type 3 is a working copy: its own rows go first, then its Base group is
					// deleted below. Type 2 deletes only itself, and any other type is refused.
					if( targetType == 3 )
					{
						// Overwrites the baseGroupID field that saveAs also uses.
						baseGroupID = dc.getIntegerFieldByName("Base");
						quickUpdate("DELETE FROM "+IG_TABLE_GROUP_IMAGE_MAP+" WHERE GroupID = "+groupId);
						quickUpdate("DELETE FROM "+IG_TABLE_GROUPS+" WHERE GroupID = "+groupId);
					}
					else if( targetType == 2 )
					{
						baseGroupID = groupId;
					}
					else
					{
						debugOut("IG.deleteGroup(), cannot delete a collection group.");
						dc.close();
						return -3;
					}
					
					// The result set is closed before the deletions run.
					dc.close();
					
					quickUpdate("DELETE FROM "+IG_TABLE_GROUP_IMAGE_MAP+" WHERE GroupID = "+baseGroupID);
					quickUpdate("DELETE FROM "+IG_TABLE_GROUPS+" WHERE GroupID = "+baseGroupID);
					return -1;
				}
				catch (Exception e)
				{
					debugOut("Exception in deleteGroup() while determining group: "+e);
					dc.close();
					return -3;
				}
			}
			else
			{
				debugOut("IG.deleteGroup(), group not found.");
				dc.close();
				return -4;
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in deleteGroup() while determining group: "+e);
			dc.close();
			return -3;
		}
	}

	
	/**Closes a group. Changes that were not saved are discarded.
	*
	*	@return (int) -1 if the group was closed, -2 if no group was open.
	*/
	public int closeGroup()
	{
		if (imageGroupOpen == GROUP_OPEN)
		{
			// discard the temporary working copy
			if( groupType == 3 )
			{
				quickUpdate("DELETE FROM "+IG_TABLE_GROUP_IMAGE_MAP+" WHERE GroupID = "+groupID);
				quickUpdate("DELETE FROM "+IG_TABLE_GROUPS+" WHERE GroupID = "+groupID);
			}

			if( searchDatabaseConnector != null )
			{
				searchDatabaseConnector.close();
			}

			// groupType, groupName and baseGroupID are not reset; the next open sets groupType
			// again.
			imageGroupOpen = GROUP_CLOSED;
			groupID = 0;
			readOnly = true;

			return -1;
		}
		else
		{
			return -2;
		}
	}
}
