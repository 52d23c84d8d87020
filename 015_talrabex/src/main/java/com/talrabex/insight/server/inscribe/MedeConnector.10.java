/*
 * Creates a virtual collection by reading the parent collection's configuration row and its user
 * group row, then copying most of their columns into new INSERT statements. A third INSERT adds a
 * group row named after the new collection. All three statements are gathered in one list and
 * passed to a single executeBatch call, and only after both lookups have found exactly one row, so
 * an early false return runs none of them. The whole build runs inside the MAX_IDS_LOCK_OBJ
 * monitor, which also covers the two calls that hand out new group IDs. Along the way the
 * CollectionBuildingObject is filled in with the VCID, IDs and the user group name and key.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.profile.CollectionProfile;
import com.talrabex.insight.server.theme.ThemeFileManager;
import java.util.ArrayList;
import java.util.List;

/**
 * The one method here builds each insert from string fragments and runs them all through the
 * connector's batch call.
 */
public class MedeConnector extends TrinityConnector
{
	/**
	 *	Create a Virtual Collection.
	 *
	 *	@param cbo 	The collection building object holding the new collection and its parent.
	 *	@param tfm 	The theme file manager.
	 *
	 *	@return	True if Virtual Collection is created, and false otherwise.
	 */
	public boolean saveVirtualCollection(CollectionBuildingObject cbo, ThemeFileManager tfm)
	{
		debugOut("in saveVirtualCollection().");
		// Declared outside the try so the finally block can close it on every exit path, including
		// the early false returns and exceptions.
		DatabaseConnector dbConn = null;
		try
		{
			TrinityCollectionInfo parentCollection = cbo.getCollectionParent();
			TrinityCollectionInfo childCollection = cbo.getTCI();
			/* Hold the max IDs lock while the rows are built and saved. */
			synchronized( MAX_IDS_LOCK_OBJ )
			{
				// The same key is stored on cbo and written as GroupCodeKey of the new user group
				// row, so the two agree.
				String insightAdminCodeKey = "admin";
				dbConn = getDatabaseConnector();
				SqlQueryGenerator sqg = getQueryGenerator();
				SqlQueryGenerator utilgen = getQueryGeneratorUtil();
				// Holds the INSERT statements in the order they are run: configuration row, then
				// user group row, then group row.
				List sqlList = new ArrayList();
				/*
					A Virtual Collection copies most of its configuration from the
					parent collection's row, found by CollectionID and InstitutionID
					with VCID 'NA'. The VCID and the InitialGroupOpen are derived from
					the name of the Virtual Collection.
				*/
				/* First: Get parent information. */
				sqg.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
				// The IDs go through escapeQuotes because the WHERE text is built by string
				// concatenation; VCID 'NA' selects the parent's own row, since virtual collection
				// rows are given a VC_ VCID.
				sqg.appendToWhere("CollectionID = '" + escapeQuotes(parentCollection.getCollectionID()) + "'");
				sqg.appendToWhere("InstitutionID = '" + escapeQuotes(parentCollection.getInstitutionID()) + "'");
				sqg.appendToWhere("VCID = 'NA'");

				dbConn.setQuery(sqg.getQuery());
				dbConn.runQuerySafe();
				// Names and values grow in two parallel buffers, so column order matches value
				// order in the INSERT.
				StringBuffer collectionInsertFields = new StringBuffer();
				StringBuffer collectionInsertValues = new StringBuffer();

				// rowCount ends as 1 only when exactly one row was read; no rows, or a second row,
				// leave it at 0, which fails the check after the loop.
				int rowCount = 0;
				while (dbConn.more())
				{
					// With two matching rows, the first pass sets rowCount to 1 and queues an
					// INSERT; the second pass resets it to 0 and breaks, and the queued INSERT is
					// dropped with the rest of sqlList.
					if (rowCount != 0)
					{
						/* A second row means the parent is not unique. */
						rowCount = 0;
						break;
					}
					else
					{
						rowCount = 1;
					}

					// Spaces become underscores after the prefix is added, so the name "Spring
					// Show" gives "VC_Spring_Show"; no other character is changed.
					String vcID = ("VC_" + cbo.getCollectionName()).replace(' ','_');
					/* Truncate the VCID to 50 characters. */
					if (vcID.length() > 50)
					{
						// A 60-character name gives a 63-character VCID, which is cut to its first
						// 50 characters.
						vcID = vcID.substring(0,50);
					}
					cbo.setVCID(vcID);
					// The virtual collection takes the parent row's UniqueCollectionID, and that
					// value is reused in all three inserted rows.
					cbo.setUniqueCollectionID(new Integer(dbConn.getIntegerField("UniqueCollectionID")));
					// parseInt throws NumberFormatException for a non-numeric parent CollectionID,
					// and the Throwable handler then returns false.
					cbo.setCollectionID(Integer.parseInt(parentCollection.getCollectionID()));

					// InitialGroupOpen is set to the collection name, matching the Name written to
					// the IRGROUPS row further down; across these calls the third argument is 1
					// beside text values and 2 beside numeric ones.
					utilgen.appendFieldAndValue(collectionInsertFields,"InitialGroupOpen", 1,collectionInsertValues,cbo.getCollectionName());
					utilgen.appendFieldAndValue(collectionInsertFields,"VCID", 1,collectionInsertValues,cbo.getVCID());

					utilgen.appendFieldAndValue(collectionInsertFields,"CollectionName", 1,collectionInsertValues, cbo.getCollectionName());
					utilgen.appendFieldAndValue(collectionInsertFields,"BGURL", 1,collectionInsertValues,childCollection.getBGURL());
					utilgen.appendFieldAndValue(collectionInsertFields,"CopyrightStatement", 1,collectionInsertValues,childCollection.getCopyrightStatement());
					utilgen.appendFieldAndValue(collectionInsertFields,"ShortDescription", 1,collectionInsertValues, cbo.getDescription());
					utilgen.appendFieldAndValue(collectionInsertFields,"LongDescriptionURL", 1,collectionInsertValues, cbo.getCollectionURL());
					utilgen.appendFieldAndValue(collectionInsertFields,"CreatedTimestamp", 1,collectionInsertValues, new SimpleDate().get());
					//fields derived from parent collection
					utilgen.appendFieldAndValue(collectionInsertFields,"ThumbCacheProfileID",  2	, collectionInsertValues, dbConn.getIntegerField("ThumbCacheProfileID"));
					utilgen.appendFieldAndValue(collectionInsertFields,"UserCollection",  2	, collectionInsertValues, dbConn.getIntegerField("UserCollection"));
					utilgen.appendFieldAndValue(collectionInsertFields,"IsPersonalCollection",  2	, collectionInsertValues, "0");
					utilgen.appendFieldAndValue(collectionInsertFields,"InstitutionID", 1,collectionInsertValues, dbConn.getStringField("InstitutionID"));
					utilgen.appendFieldAndValue(collectionInsertFields,"CollectionID", 1,collectionInsertValues, dbConn.getStringField("CollectionID"));
					utilgen.appendFieldAndValue(collectionInsertFields,"UniqueCollectionID",  2	, collectionInsertValues, cbo.getUniqueCollectionID().intValue());
					utilgen.appendFieldAndValue(collectionInsertFields,"NativeStandardID",  2	, collectionInsertValues, dbConn.getIntegerField("NativeStandardID"));
					utilgen.appendFieldAndValue(collectionInsertFields,"InitialActivity",  2	, collectionInsertValues, dbConn.getIntegerField("InitialActivity"));
					utilgen.appendFieldAndValue(collectionInsertFields,"DisplayArtistStories",  2	, collectionInsertValues, dbConn.getIntegerField("DisplayArtistStories"));

					// Layout and colour come from the child; if getBackgroundColor() is null, the
					// resulting exception makes the method return false.
					utilgen.appendFieldAndValue(collectionInsertFields,"VerticalBarX", 2,collectionInsertValues, childCollection.getVerticalBarX());
					utilgen.appendFieldAndValue(collectionInsertFields,"HorizontalBarY", 2,collectionInsertValues, childCollection.getHorizontalBarY());
					utilgen.appendFieldAndValue(collectionInsertFields,"BackgroundColorR",  2	, collectionInsertValues, childCollection.getBackgroundColor().getRed());
					utilgen.appendFieldAndValue(collectionInsertFields,"BackgroundColorG",  2	, collectionInsertValues, childCollection.getBackgroundColor().getGreen());
					utilgen.appendFieldAndValue(collectionInsertFields,"BackgroundColorB",  2	, collectionInsertValues, childCollection.getBackgroundColor().getBlue());
					utilgen.appendFieldAndValue(collectionInsertFields,"LargeThumbnailThreshold",  2	, collectionInsertValues, dbConn.getIntegerField("LargeThumbnailThreshold"));
					utilgen.appendFieldAndValue(collectionInsertFields,"DefaultViewResolution",  2	, collectionInsertValues, dbConn.getIntegerField("DefaultViewResolution"));
					utilgen.appendFieldAndValue(collectionInsertFields,"GroupTopInset",  2	, collectionInsertValues, dbConn.getIntegerField("GroupTopInset"));
					utilgen.appendFieldAndValue(collectionInsertFields,"GroupLeftInset",  2	, collectionInsertValues, dbConn.getIntegerField("GroupLeftInset"));
					utilgen.appendFieldAndValue(collectionInsertFields,"GroupSpacingH",  2	, collectionInsertValues, dbConn.getIntegerField("GroupSpacingH"));
					utilgen.appendFieldAndValue(collectionInsertFields,"GroupSpacingV",  2	, collectionInsertValues, dbConn.getIntegerField("GroupSpacingV"));

					utilgen.appendFieldAndValue(collectionInsertFields,"MenuXPosition",  2	, collectionInsertValues, dbConn.getIntegerField("MenuXPosition"));
					utilgen.appendFieldAndValue(collectionInsertFields,"MaximumWindows",  2	, collectionInsertValues, dbConn.getIntegerField("MaximumWindows"));
					utilgen.appendFieldAndValue(collectionInsertFields,"InterWindowSpacing",  2	, collectionInsertValues, dbConn.getIntegerField("InterWindowSpacing"));
					utilgen.appendFieldAndValue(collectionInsertFields,"MinImageWindowSizeWidth",  2	, collectionInsertValues, dbConn.getIntegerField("MinImageWindowSizeWidth"));
					utilgen.appendFieldAndValue(collectionInsertFields,"MinImageWindowSizeHeight",  2	, collectionInsertValues, dbConn.getIntegerField("MinImageWindowSizeHeight"));
					utilgen.appendFieldAndValue(collectionInsertFields,"DragSpeedCoeffecient",  2	, collectionInsertValues, dbConn.getIntegerField("DragSpeedCoeffecient"));
					utilgen.appendFieldAndValue(collectionInsertFields,"InitialGroupROnly",  2	, collectionInsertValues, dbConn.getIntegerField("InitialGroupROnly"));
					utilgen.appendFieldAndValue(collectionInsertFields,"HelpGroup", 1,collectionInsertValues, dbConn.getStringField("HelpGroup"));
					utilgen.appendFieldAndValue(collectionInsertFields,"HelpImage", 1,collectionInsertValues, dbConn.getStringField("HelpImage"));
					utilgen.appendFieldAndValue(collectionInsertFields,"SimultaneousIWLoads",  2	, collectionInsertValues, dbConn.getIntegerField("SimultaneousIWLoads"));

					utilgen.appendFieldAndValue(collectionInsertFields,"SimultaneousGWLoads",  2	, collectionInsertValues, dbConn.getIntegerField("SimultaneousGWLoads"));
					utilgen.appendFieldAndValue(collectionInsertFields,"MacWidthAdjustment",  2	, collectionInsertValues, dbConn.getIntegerField("MacWidthAdjustment"));
					utilgen.appendFieldAndValue(collectionInsertFields,"FastScaling",  2	, collectionInsertValues, dbConn.getIntegerField("FastScaling"));
					utilgen.appendFieldAndValue(collectionInsertFields,"ForceCollectionNameDisplay",  2	, collectionInsertValues, dbConn.getIntegerField("ForceCollectionNameDisplay"));
					utilgen.appendFieldAndValue(collectionInsertFields,"LanguageCode", 1,collectionInsertValues, dbConn.getStringField("LanguageCode"));
					utilgen.appendFieldAndValue(collectionInsertFields,"CountryCode", 1,collectionInsertValues, dbConn.getStringField("CountryCode"));
					utilgen.appendFieldAndValue(collectionInsertFields,"BrowserSecurity",  2	, collectionInsertValues, dbConn.getIntegerField("BrowserSecurity"));
					utilgen.appendFieldAndValue(collectionInsertFields,"BrowserRtlURL", 1,collectionInsertValues, dbConn.getStringField("BrowserRtlURL"));
					utilgen.appendFieldAndValue(collectionInsertFields,"BrowserRtlImage", 1,collectionInsertValues, "http://www.vendor.example/support/remotelaunch/icon.gif" );

					utilgen.appendFieldAndValue(collectionInsertFields,"RemoteLaunchBaseURL", 1,collectionInsertValues, dbConn.getStringField("RemoteLaunchBaseURL"));
					// The template is stored in the row as a literal; its $S1 token is not filled
					// in here.
					String hypertemp ="<a onFocus=\"this.blur()\" href=\"javascript:iw=window.open('$S1','RedirectorLaunch','height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + ''); void(0);\">[open in Insight&#8482;]</a>";
					utilgen.appendFieldAndValue(collectionInsertFields,"RemoteLaunchHyperlinkTemplate ", 1,collectionInsertValues, hypertemp);

					utilgen.appendFieldAndValue(collectionInsertFields,"ThumbnailDataField1", 1,collectionInsertValues, dbConn.getStringField("ThumbnailDataField1") );
					utilgen.appendFieldAndValue(collectionInsertFields,"ThumbnailDataField2", 1,collectionInsertValues, dbConn.getStringField("ThumbnailDataField2") );
					utilgen.appendFieldAndValue(collectionInsertFields,"ThumbnailDataField3", 1,collectionInsertValues, dbConn.getStringField("ThumbnailDataField3") );
					utilgen.appendFieldAndValue(collectionInsertFields,"ThumbnailDataField4", 1,collectionInsertValues, dbConn.getStringField("ThumbnailDataField4") );
					utilgen.appendFieldAndValue(collectionInsertFields,"DefaultSortField1", 1,collectionInsertValues, dbConn.getStringField("DefaultSortField1") );
					utilgen.appendFieldAndValue(collectionInsertFields,"DefaultSortField2", 1,collectionInsertValues, dbConn.getStringField("DefaultSortField2") );
					utilgen.appendFieldAndValue(collectionInsertFields,"DefaultSortField3", 1,collectionInsertValues, dbConn.getStringField("DefaultSortField3") );
					utilgen.appendFieldAndValue(collectionInsertFields,"DefaultSortField4", 1,collectionInsertValues, dbConn.getStringField("DefaultSortField4") );

					// add the collectionConfig insert
					sqlList.add("INSERT INTO IRCOLLECTIONCONFIGURATIONINFO ("+
										collectionInsertFields+") VALUES ("+
										collectionInsertValues+")");
					// move to the next row in this resultSet...there should only be one row!
					dbConn.next();
				}
				// Closed before the same connector is given the user group query below.
				dbConn.close();
				// rowCount is 0 here when the parent query returned no rows or more than one.
				if (rowCount == 0)
				{
					debugOut("Failed to find unique row (by triplet) in IRCollectionConfigurationInfo for parent TCI.");
					return false;
				}
				//BEGIN BUILD INSERT STRING
				String sql = "";
				StringBuffer fieldBuffer = new StringBuffer();
				StringBuffer valueBuffer = new StringBuffer();
				// Taken inside the MAX_IDS_LOCK_OBJ block, as is the separate group ID further
				// down.
				int groupId = getNextUserGroupID();
				// The group name is the display name of a CollectionProfile built from the
				// collection name and its UniqueCollectionID. It is stored on cbo before the user
				// group lookup, so cbo keeps it even if that lookup then fails.
				String groupName = new CollectionProfile(1,1,0, cbo.getCollectionName(), cbo.getUniqueCollectionID()).getDisplayName() ;
				cbo.setCollectionUserGroupName(groupName);
				cbo.setCollectionUserGroupCodeKey(insightAdminCodeKey);
				//*****************************************
				//BEGIN GENERATE RESULT SET
				//*****************************************
				SqlQueryGenerator gen = this.getQueryGenerator();
				gen.addTable("IRUSERGROUPS", null, "*");
				// The parent's user group is found by name and code key. The new row copies its
				// profile, connection pool and IP range settings but takes the new ID, the new
				// name and the admin key.
				gen.appendToWhere("GroupName = '" + escapeQuotes(parentCollection.getUserGroupName()) + "'");
				gen.appendToWhere("GroupCodeKey = '" + escapeQuotes(parentCollection.getUserGroupCodeKey()) + "'");
				dbConn.setQuery(gen.getQuery());
				dbConn.runQuerySafe();
				//END GENERATE RESULT SET
				//*****************************************
				rowCount = 0;
				// Same uniqueness rule as the parent lookup: exactly one matching user group is
				// required, or rowCount ends at 0.
				while (dbConn.more())
				{
					if (rowCount != 0)
					{
						/* A second row means the user group is not unique. */
						rowCount = 0;
						break;
					}
					else
					{
						rowCount = 1;
					}

					//*****************************************
					// BEGIN SET THE USERGROUP FIELDS FOR VC
					//*****************************************
					utilgen.appendFieldAndValue(fieldBuffer,"UniqueCollectionID",  2	,valueBuffer, cbo.getUniqueCollectionID().intValue());
					// groupId is the user group ID; the IRGROUPS row below uses a different value,
					// groupID, from getNextGroupId.
					utilgen.appendFieldAndValue(fieldBuffer,"GroupID",  2	,valueBuffer, groupId);
					utilgen.appendFieldAndValue(fieldBuffer,"ProfileID",  2	,valueBuffer,
						dbConn.getIntegerField("ProfileID"));
					utilgen.appendFieldAndValue(fieldBuffer,"GroupName", 1,valueBuffer, groupName);
					utilgen.appendFieldAndValue(fieldBuffer,"GroupCodeKey", 1,valueBuffer, insightAdminCodeKey);
					utilgen.appendFieldAndValue(fieldBuffer,"ConnectionPoolID",  2	,valueBuffer, dbConn.getIntegerField("ConnectionPoolID"));

					utilgen.appendFieldAndValue(fieldBuffer,"ConnectionReserve",  2	,valueBuffer, dbConn.getIntegerField("ConnectionReserve"));
					utilgen.appendFieldAndValue(fieldBuffer,"IPADDRESSRANGES", 1,valueBuffer, dbConn.getStringField("IPADDRESSRANGES"));
					utilgen.appendFieldAndValue(fieldBuffer,"BrowserIPAddressRanges", 1,valueBuffer, dbConn.getStringField("BrowserIPAddressRanges"));
					// The user group and configuration rows each get their own SimpleDate
					// timestamp, so the two can differ slightly.
					utilgen.appendFieldAndValue(fieldBuffer,"CreatedTimestamp", 1,valueBuffer, new SimpleDate().get());
					// move to the next row in this resultSet...there should only be one row!
					dbConn.next();
				}
				dbConn.close();

				// Returns false with the configuration INSERT still unrun, since nothing in
				// sqlList has been executed yet.
				if (rowCount == 0)
				{
					debugOut("Failed to find unique usergroup (by codename, codekey) in IRUserGroups.");
					return false;
				}
				// Queued second, after the configuration row and before the group row.
				sql = "INSERT INTO IRUSERGROUPS ("+fieldBuffer+") VALUES ("+valueBuffer+")";
				sqlList.add(sql);
				//**************************************
				//BEGIN INSERT GROUP INFO
				//**************************************
				StringBuffer groupInfoFields = new StringBuffer();
				StringBuffer groupInfoValues = new StringBuffer();
				// A second ID counter, separate from the user group ID, numbers the IRGROUPS row.
				int groupID = this.getNextGroupId();
				// Passed as a String from toString(), while GroupID passes an int; both use kind
				// 2.
				utilgen.appendFieldAndValue(groupInfoFields, "UniqueCollectionID", 2, groupInfoValues,cbo.getUniqueCollectionID().toString());
				utilgen.appendFieldAndValue(groupInfoFields, "GroupID", 2, groupInfoValues,groupID);
				utilgen.appendFieldAndValue(groupInfoFields, "Name", 1, groupInfoValues,cbo.getCollectionName());
				// GroupType is fixed at 1, and the VCID ties this group row to the configuration
				// row queued first.
				utilgen.appendFieldAndValue(groupInfoFields, "GroupType", 2, groupInfoValues,1);
				utilgen.appendFieldAndValue(groupInfoFields, "VCID", 1, groupInfoValues,cbo.getVCID());
				// One timestamp is reused, so CreatedTimestamp and LastModifiedTimestamp are equal
				// on the new group.
				String timestamp = new SimpleDate().get();
				utilgen.appendFieldAndValue(groupInfoFields, "CreatedTimestamp", 1, groupInfoValues, timestamp);
				utilgen.appendFieldAndValue(groupInfoFields, "LastModifiedTimestamp", 1, groupInfoValues, timestamp);
				//BEGIN BUILD INSERT STATEMENT
				sql = "INSERT INTO IRGROUPS ("+groupInfoFields.toString()+")" + " VALUES ("+groupInfoValues.toString()+")";
				//END BUILD INSERT STATEMENT
				sqlList.add(sql);
				//END INSERT INSIGHT GROUP INFO
				// execute all the updates
				dbConn.executeBatch(sqlList,true);
				// Reached only when executeBatch returns normally; any exception it throws goes to
				// the Throwable handler instead.
				dbConn.close();
			}
		}
		catch (Throwable t)
		{
			// Catching Throwable turns errors as well as exceptions, including a failed batch,
			// into a false return with the stack trace in the debug output.
			debugOut("Exception in saveVirtualCollection():\n" + InsightUtilities.getStackTrace(t));
			return false;
		}
		finally
		{
			// dbConn is still null only if the failure came before getDatabaseConnector returned;
			// otherwise it is closed here again, even after the closes above.
			if (dbConn != null)
			{
				dbConn.close();
			}
		}
		// True means the three inserts were passed to executeBatch and no exception was thrown.
		return true;
	}
}
