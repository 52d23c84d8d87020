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
 * Adds saving of a user-defined virtual collection to the Trinity connector by copying
 * configuration and user-group rows from a parent collection.
 */
public class MedeConnector extends TrinityConnector
{	

	//-------------------------------------------------------------------------------
	/**
	* Saves the user defined virtual collection in the Trinity database.
	*/
	public boolean saveVirtualCollection(CollectionBuildingObject cbo, ThemeFileManager themeManager)
	{
		debugOut("in saveVirtualCollection().");
		DatabaseConnector connector = null;
		try {
			TrinityCollectionInfo parentTCI = cbo.getCollectionParent();

			TrinityCollectionInfo tci = cbo.getTCI();

			// lock so that only one thread at a time reads IDs and allocates new ones
			synchronized (MAX_IDS_LOCK_OBJ) {
				connector = getDatabaseConnector();
				SqlQueryGenerator sqlGen = getQueryGenerator();
				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
				List statementBatch = new ArrayList();

				//------------------------------------------------------------------------
				//Write Collection configuration entry in IRCollectionConfigurationInfo
				sqlGen.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
				sqlGen.appendToWhere("CollectionID = '" + escapeQuotes(parentTCI.getCollectionID()) + "'");
				sqlGen.appendToWhere("InstitutionID = '" + escapeQuotes(parentTCI.getInstitutionID()) + "'");
				// 'NA' selects the parent's base configuration row rather than a row that belongs
				// to another virtual collection.
				sqlGen.appendToWhere("VCID = 'NA'");
				// This query reuses the connector that later executes the batch. Each result set
				// is closed before the next query is set on it.
				connector.setQuery(sqlGen.getQuery());
				connector.runQuerySafe();

				boolean foundUnique = false;
				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();
				while (connector.more()) {

					// ensure that there is only one IRCollectionConfigurationInfo row w/ the triplet
					if (foundUnique) {
						foundUnique = false;
						break;
					}
					foundUnique = true;

					// replace spaces in collectionName with underscores and use it as VCID
					String VCID = ("VC_" + cbo.getCollectionName()).replace(' ', '_');
					if (VCID.length() > 50) {
						VCID = VCID.substring(0, 50);
					}

					cbo.setVCID(VCID);
					// The new configuration row reuses the parent's UniqueCollectionID. The
					// IRUserGroups and IRGroups rows below are keyed by this same value, so it
					// must be set here before those sections run.
					cbo.setUniqueCollectionID(new Integer(connector.getIntegerField("UniqueCollectionID")));
					// Throws NumberFormatException if the parent CollectionID is not numeric. The
					// catch below turns that into a false return before anything is written.
					cbo.setCollectionID(Integer.parseInt(parentTCI.getCollectionID()));
		
					sqlGenUtil.appendFieldAndValue(fieldList, "InitialGroupOpen", 1,
						valueList, cbo.getCollectionName());
					sqlGenUtil.appendFieldAndValue(fieldList, "VCID", 1,
						valueList, cbo.getVCID());
					sqlGenUtil.appendFieldAndValue(fieldList, "CollectionName", 1,
						valueList, cbo.getCollectionName());
					sqlGenUtil.appendFieldAndValue(fieldList, "BGURL", 1,
						valueList, tci.getBGURL());
					sqlGenUtil.appendFieldAndValue(fieldList, "CopyrightStatement", 1,
						valueList, tci.getCopyrightStatement());
					sqlGenUtil.appendFieldAndValue(fieldList, "ShortDescription", 1,
						valueList, cbo.getDescription());
					sqlGenUtil.appendFieldAndValue(fieldList, "LongDescriptionURL", 1,
						valueList, cbo.getCollectionURL());
					sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", 1,
						valueList, new SimpleDate().get());
					sqlGenUtil.appendFieldAndValue(fieldList, "ThumbCacheProfileID", 2,
						valueList, connector.getIntegerField("ThumbCacheProfileID"));
					sqlGenUtil.appendFieldAndValue(fieldList, "UserCollection", 2,
						valueList, connector.getIntegerField("UserCollection"));
					sqlGenUtil.appendFieldAndValue(fieldList, "IsPersonalCollection", 2,
						valueList, "0");
					sqlGenUtil.appendFieldAndValue(fieldList, "InstitutionID", 1,
						valueList, connector.getStringField("InstitutionID"));
					sqlGenUtil.appendFieldAndValue(fieldList, "CollectionID", 1,
						valueList, connector.getStringField("CollectionID"));
					sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2,
						valueList, cbo.getUniqueCollectionID().intValue());
					sqlGenUtil.appendFieldAndValue(fieldList, "NativeStandardID", 2,
						valueList, connector.getIntegerField("NativeStandardID"));
					sqlGenUtil.appendFieldAndValue(fieldList, "InitialActivity", 2,
						valueList, connector.getIntegerField("InitialActivity"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DisplayArtistStories", 2,
						valueList, connector.getIntegerField("DisplayArtistStories"));
					sqlGenUtil.appendFieldAndValue(fieldList, "VerticalBarX", 2,
						valueList, tci.getVerticalBarX());
					sqlGenUtil.appendFieldAndValue(fieldList, "HorizontalBarY", 2,
						valueList, tci.getHorizontalBarY());
					sqlGenUtil.appendFieldAndValue(fieldList, "BackgroundColorR", 2,
						valueList, tci.getBackgroundColor().getRed());
					sqlGenUtil.appendFieldAndValue(fieldList, "BackgroundColorG", 2,
						valueList, tci.getBackgroundColor().getGreen());
					sqlGenUtil.appendFieldAndValue(fieldList, "BackgroundColorB", 2,
						valueList, tci.getBackgroundColor().getBlue());
					sqlGenUtil.appendFieldAndValue(fieldList, "LargeThumbnailThreshold", 2,
						valueList, connector.getIntegerField("LargeThumbnailThreshold"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DefaultViewResolution", 2,
						valueList, connector.getIntegerField("DefaultViewResolution"));
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupTopInset", 2,
						valueList, connector.getIntegerField("GroupTopInset"));
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupLeftInset", 2,
						valueList, connector.getIntegerField("GroupLeftInset"));
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupSpacingH", 2,
						valueList, connector.getIntegerField("GroupSpacingH"));
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupSpacingV", 2,
						valueList, connector.getIntegerField("GroupSpacingV"));
					sqlGenUtil.appendFieldAndValue(fieldList, "MenuXPosition", 2,
						valueList, connector.getIntegerField("MenuXPosition"));
					sqlGenUtil.appendFieldAndValue(fieldList, "MaximumWindows", 2,
						valueList, connector.getIntegerField("MaximumWindows"));
					sqlGenUtil.appendFieldAndValue(fieldList, "InterWindowSpacing", 2,
						valueList, connector.getIntegerField("InterWindowSpacing"));
					sqlGenUtil.appendFieldAndValue(fieldList, "MinImageWindowSizeWidth", 2,
						valueList, connector.getIntegerField("MinImageWindowSizeWidth"));
					sqlGenUtil.appendFieldAndValue(fieldList, "MinImageWindowSizeHeight", 2,
						valueList, connector.getIntegerField("MinImageWindowSizeHeight"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DragSpeedCoeffecient", 2,
						valueList, connector.getIntegerField("DragSpeedCoeffecient"));
					sqlGenUtil.appendFieldAndValue(fieldList, "InitialGroupROnly", 2,
						valueList, connector.getIntegerField("InitialGroupROnly"));
					sqlGenUtil.appendFieldAndValue(fieldList, "HelpGroup", 1,
						valueList, connector.getStringField("HelpGroup"));
					sqlGenUtil.appendFieldAndValue(fieldList, "HelpImage", 1,
						valueList, connector.getStringField("HelpImage"));
					sqlGenUtil.appendFieldAndValue(fieldList, "SimultaneousIWLoads", 2,
						valueList, connector.getIntegerField("SimultaneousIWLoads"));
					sqlGenUtil.appendFieldAndValue(fieldList, "SimultaneousGWLoads", 2,
						valueList, connector.getIntegerField("SimultaneousGWLoads"));
					sqlGenUtil.appendFieldAndValue(fieldList, "MacWidthAdjustment", 2,
						valueList, connector.getIntegerField("MacWidthAdjustment"));
					sqlGenUtil.appendFieldAndValue(fieldList, "FastScaling", 2,
						valueList, connector.getIntegerField("FastScaling"));
					sqlGenUtil.appendFieldAndValue(fieldList, "ForceCollectionNameDisplay", 2,
						valueList, connector.getIntegerField("ForceCollectionNameDisplay"));
					sqlGenUtil.appendFieldAndValue(fieldList, "LanguageCode", 1,
						valueList, connector.getStringField("LanguageCode"));
					sqlGenUtil.appendFieldAndValue(fieldList, "CountryCode", 1,
						valueList, connector.getStringField("CountryCode"));
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserSecurity", 2,
						valueList, connector.getIntegerField("BrowserSecurity"));
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserRtlURL", 1,
						valueList, connector.getStringField("BrowserRtlURL"));
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserRtlImage", 1,
						valueList, "http://www.vendor.example/support/remotelaunch/icon.gif");
					sqlGenUtil.appendFieldAndValue(fieldList, "RemoteLaunchBaseURL", 1,
						valueList, connector.getStringField("RemoteLaunchBaseURL"));
					sqlGenUtil.appendFieldAndValue(fieldList, "RemoteLaunchHyperlinkTemplate ", 1,
						valueList, "<a onFocus=\"this.blur()\" href=\"javascript:iw=window.open('$S1','RedirectorLaunch',"
                                                + "'height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',"
                                                + "y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + ''); void(0);\">"
                                                + "[open in Insight&#8482;]</a>");
					sqlGenUtil.appendFieldAndValue(fieldList, "ThumbnailDataField1", 1,
						valueList, connector.getStringField("ThumbnailDataField1"));
					sqlGenUtil.appendFieldAndValue(fieldList, "ThumbnailDataField2", 1,
						valueList, connector.getStringField("ThumbnailDataField2"));
					sqlGenUtil.appendFieldAndValue(fieldList, "ThumbnailDataField3", 1,
						valueList, connector.getStringField("ThumbnailDataField3"));
					sqlGenUtil.appendFieldAndValue(fieldList, "ThumbnailDataField4", 1,
						valueList, connector.getStringField("ThumbnailDataField4"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DefaultSortField1", 1,
						valueList, connector.getStringField("DefaultSortField1"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DefaultSortField2", 1,
						valueList, connector.getStringField("DefaultSortField2"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DefaultSortField3", 1,
						valueList, connector.getStringField("DefaultSortField3"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DefaultSortField4", 1,
						valueList, connector.getStringField("DefaultSortField4"));
					// Queued rather than executed so that all three inserts run in a single
					// executeBatch call after both lookups have succeeded.
					statementBatch.add("INSERT INTO IRCOLLECTIONCONFIGURATIONINFO ("
						+ fieldList + ") VALUES (" + valueList + ")");

					connector.next();
				}
				connector.close();

				// Zero rows and more than one row both land here. The loop resets foundUnique when
				// it meets a second row, so a non-unique triplet is treated like a missing one.
				if (!foundUnique) {
					debugOut("Failed to find unique row (by triplet) in IRCollectionConfigurationInfo "
						+ "for parent TCI.");
					return false;
				}

				//------------------------------------------------------------------------
				// Write User Group Entry in IRUserGroups table
				int userGroupID = getNextUserGroupID();

				fieldList = new StringBuffer();
				valueList = new StringBuffer();
				// The display name of this profile, built from the collection name and unique ID,
				// becomes the new user group's name.
				CollectionProfile aProfile = new CollectionProfile(
					1, 1,
					0, cbo.getCollectionName(), cbo.getUniqueCollectionID());
				String groupName = aProfile.getDisplayName();
				String codeKey   = "admin";
				cbo.setCollectionUserGroupName(groupName);
				cbo.setCollectionUserGroupCodeKey(codeKey);

				// begin to build sql query to execute
				sqlGen = getQueryGenerator();
				sqlGen.addTable("IRUSERGROUPS", null, "*");

				// we will create usergroup based on the given parent tci usergroup
				sqlGen.appendToWhere("GroupName = '" + escapeQuotes(parentTCI.getUserGroupName()) + "'");
				sqlGen.appendToWhere("GroupCodeKey = '" + escapeQuotes(parentTCI.getUserGroupCodeKey()) + "'");
				connector.setQuery(sqlGen.getQuery());
				connector.runQuerySafe();

				foundUnique = false;
				while (connector.more()) {

					// ensure that there is only one IRUserGroups row w/ the group name and code key
					if (foundUnique) {
						foundUnique = false;
						break;
					}
					foundUnique = true;

					sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2,
						valueList, (int)cbo.getUniqueCollectionID().intValue());
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupID", 2,
						valueList, userGroupID);
					sqlGenUtil.appendFieldAndValue(fieldList, "ProfileID", 2,
						valueList, connector.getIntegerField("ProfileID"));
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupName", 1,
						valueList, groupName);
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupCodeKey", 1,
						valueList, codeKey);
					sqlGenUtil.appendFieldAndValue(fieldList, "ConnectionPoolID", 2,
						valueList, connector.getIntegerField("ConnectionPoolID"));
					sqlGenUtil.appendFieldAndValue(fieldList, "ConnectionReserve", 2,
						valueList, connector.getIntegerField("ConnectionReserve"));
					sqlGenUtil.appendFieldAndValue(fieldList, "IPADDRESSRANGES", 1,
						valueList, connector.getStringField("IPADDRESSRANGES"));
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserIPAddressRanges", 1,
						valueList, connector.getStringField("BrowserIPAddressRanges"));
					sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", 1,
						valueList, new SimpleDate().get());
					connector.next();
				}
				connector.close();

				if (!foundUnique) {
					debugOut("Failed to find unique usergroup (by codename, codekey) in IRUserGroups.");
					return false;
				}
				// Added only after uniqueness is confirmed. This differs from the configuration
				// section, which queues its insert inside the loop.
				statementBatch.add("INSERT INTO IRUSERGROUPS (" + fieldList + ") " + "VALUES (" + valueList + ")");

				//------------------------------------------------------------------------
				// Write Group Access to view Collection in IRGroups table
				fieldList = new StringBuffer();
				valueList = new StringBuffer();

				int groupID = getNextGroupId();
				sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2,
					valueList, cbo.getUniqueCollectionID().toString());
				sqlGenUtil.appendFieldAndValue(fieldList, "GroupID", 2,
					valueList, groupID);
				sqlGenUtil.appendFieldAndValue(fieldList, "Name", 1,
					valueList, cbo.getCollectionName());
				sqlGenUtil.appendFieldAndValue(fieldList, "GroupType", 2,
					valueList, 1);
				sqlGenUtil.appendFieldAndValue(fieldList, "VCID", 1,
					valueList, cbo.getVCID());

				// current timestamp for created and modified timestamp
				String timestamp = new SimpleDate().get();

				sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", 1,
					valueList, timestamp);
				sqlGenUtil.appendFieldAndValue(fieldList, "LastModifiedTimestamp", 1,
					valueList, timestamp);
				statementBatch.add(
					"INSERT INTO IRGROUPS (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");
				// execute batch of statements
				connector.executeBatch(statementBatch, true);
				connector.close();
				return true;

			} // end-synchronized block
		} catch (Throwable exc) {
			// Catching Throwable also covers Errors and runtime exceptions such as
			// NumberFormatException, so callers only ever see the boolean result.
			debugOut("Exception in saveVirtualCollection():\n" + InsightUtilities.getStackTrace(exc));
			return false;
		} finally {
			// The connector may already have been closed on the success path. This close also
			// covers early returns and exceptions thrown inside the synchronized block.
			if (connector != null) {
				connector.close();
			}
		}
	}//saveVirtualCollection()
}
