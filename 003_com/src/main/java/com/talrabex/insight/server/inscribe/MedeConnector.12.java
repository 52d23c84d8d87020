/*
 * Creates a new collection from a CollectionBuildingObject by writing its settings as rows into a
 * series of database tables, or hands the object to an update or virtual-collection path instead.
 * Thumbnail and sort field names are first resolved to numeric field IDs through a catalog
 * template. Then, while holding MAX_IDS_LOCK_OBJ, new IDs are allocated and rows are inserted in
 * order: collection configuration, approval levels, object dimensions, the top group, studio
 * profiles and a user group (non-personal collections only), a custom standard with its startup
 * entry, and finally a batch of standard map updates. One DatabaseConnector is shared by every
 * statement and closed after each one.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.server.profile.CollectionProfile;
import com.talrabex.insight.server.theme.ThemeFileManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adds collection creation to TrinityConnector. The protected publisher may be null; when it is
 * set, its cached entity info for the new collection is cleared after the configuration row is
 * written.
 */
public class MedeConnector extends TrinityConnector
{
    ///////////////////////////////////
    //
    // variable declarations
    //
    //////////////////////////////////////////



    // Protected ///////////////////////////////////////////


    protected MedePublisher publisher;
    
    
    
    
    ///////////////////////////////////////////
    //
    // Public methods
    //
    ////////////////////////////////////
        

    /**
     *  Updates an existing, or creates a new collecction using the fields of CBO.
     *
     *@param  cbo                       CollectionBuildingObject with all info about coll
     *@param  themeManager              theme manager supplying the browser theme base URL
     *@param  pcOwnerUserGroupID        owner user group ID for a personal collection
     *@return                           true if the collection was saved
     */
    public boolean saveCollectionBuildingObject(CollectionBuildingObject cbo, ThemeFileManager themeManager, int pcOwnerUserGroupID) {

        // The result is true only when every insert has run. Any exception or error thrown on the
        // way leaves the method returning false, and rows inserted before the failure stay in
        // place.
        debugOut("in saveCollectionBuildingObject().");

        // An object that is not temporary already has stored rows, so it goes to the update path
        // and no new IDs are allocated.
        if (!cbo.isTemporary()) {
            return updateCollectionBuildingObject(cbo);
        }

        // Virtual collections take their own save path, which receives the theme manager, before
        // the TCI check below is reached.
        if (cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE)) {
            return saveVirtualCollection(cbo, themeManager);
        }
        // Without a TCI there are no display settings to write, so the method fails before any
        // connector is obtained.
        if (cbo == null || cbo.getTCI() == null) {
            return false;
        }

        // This single connector is reused for every statement below. Each statement is followed by
        // close(), and the finally block closes it once more on every exit path.
        DatabaseConnector connector = getDatabaseConnector();

        try {
            TrinityCollectionInfo tci = cbo.getTCI();
            BaseTemplate catalogTemplate = getCatalogTemplate(cbo.getFieldStandardTemplateName());

            // The template named by the object's field standard is needed to resolve field IDs and
            // becomes the parent standard. If it is missing, the method returns false and finally
            // still closes the connector.
            if (catalogTemplate == null) {
                return false;
            }

            // find the numerical ID of each chosen field
            // from w/in the catalog template
            List thumbFields = new ArrayList();
            // These lists run parallel to the thumbnail and sort name lists. Position i holds the
            // ID for name i, so the column suffixes written later (i + 1) keep the caller's order.
            List sortFields = new ArrayList();
            BaseEntityField field;

            // Each name is looked up first as a field name and then as a display name. For
            // example, ["Title", "Unknown"] becomes [ID of Title, -1] when only the first name
            // resolves.
            for (Iterator it = cbo.getThumbnailFields().iterator(); it.hasNext(); ) {
                String fieldName = (String) it.next();

                // try getting the field by name
                field = catalogTemplate.getLinkedEntityFieldByName(fieldName);
                if (field == null) {
                    // that failed, so try finding it my display name
                    field = catalogTemplate.getLinkedEntityFieldByDisplayName(fieldName);
                }

                if (field != null) {
                    thumbFields.add(new Integer(field.getID()));
                }
                else {
                    // An unresolved name still takes a slot, holding -1 rather than being dropped,
                    // so later fields keep their numbers. With one bad name first, the second
                    // field is still written as ThumbnailDataField2.
                    thumbFields.add(new Integer(-1));
                }
            }

            // Sort fields are resolved the same way, by name and then by display name, with -1 for
            // any name not found.
            for (Iterator it = cbo.getSortFields().iterator(); it.hasNext(); ) {
                String fieldName = (String) it.next();

                // try getting the field by name
                field = catalogTemplate.getLinkedEntityFieldByName(fieldName);
                if (field == null) {
                    // that failed, so try finding it my display name
                    field = catalogTemplate.getLinkedEntityFieldByDisplayName(fieldName);
                }

                if (field != null) {
                    sortFields.add(new Integer(field.getID()));
                }
                else {
                    sortFields.add(new Integer(-1));
                }
            }

			// This stays 0 for personal collections. Only the non-personal branch uses it, as the
			// configuration's thumb cache profile, as the base of the studio profile IDs and as
			// the user group's profile.
			int thumbCacheProfileID = 0;
            // Allocating the IDs and inserting every row that uses them happens inside this block.
            // Another thread synchronizing on MAX_IDS_LOCK_OBJ waits until this collection is
            // fully written.
            synchronized (MAX_IDS_LOCK_OBJ) {
				// newIDs[0] becomes the collection ID and newIDs[1] the unique collection ID. The
				// unique ID is the key that ties together the rows in every table below.
				int [] newIDs = getNextCollectionID(connector);

				cbo.setCollectionID(newIDs[0]);
				cbo.setUniqueCollectionID(new Integer(newIDs[1]));

				if (!cbo.isPersonalCollection()) {
					// A profile ID is allocated only for non-personal collections. The studio
					// profiles below use this ID and the ones that follow it in sequence.
					thumbCacheProfileID = getNextProfileID();
				}

				// The template ID is stored on the TCI before it is read back as the
				// NativeStandardID column.
				tci.setNativeStandardID(catalogTemplate.getTemplateID());
	
				// The collection name becomes the StandardName of the custom standard inserted
				// into SLSTANDARDSLOOKUP.
				String pcStandardName = cbo.getCollectionName(); 


				// Both buffers grow in step. Each appendFieldAndValue call adds one column name
				// and its value, so column order always matches value order in the INSERT.
				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();
				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
				// The owner's user ID is looked up for every collection but written only in the
				// personal branch.
				int ownerID = getInsightUserID(tci.getPcOwner(), true, connector);

				// Personal collections store the owner, the user group and member privileges,
				// UserCollection 0 and browser background images. Each image is the theme base URL
				// with a file name appended, so a base ending in "/" gives base + "menu_bg.jpg".
				if (cbo.isPersonalCollection()) {
					String browserBaseThemeURL = themeManager.getBrowserBaseThemeURL();

					sqlGenUtil.appendFieldAndValue(fieldList, "IsPersonalCollection", 2, valueList, (String)"1");
					sqlGenUtil.appendFieldAndValue(fieldList, "PcOwnerID", 2, valueList, ownerID);
					sqlGenUtil.appendFieldAndValue(fieldList, "PcOwnerUserGroupID", 2, valueList, pcOwnerUserGroupID);
					sqlGenUtil.appendFieldAndValue(fieldList, "PcUserGroupMemberPrivs", 2, valueList, tci.getPcUsrGrpMemberPrivs());
					sqlGenUtil.appendFieldAndValue(fieldList, "PcNonUserGroupMemberPrivs", 2, valueList, tci.getPcNonUsrGrpMemberPrivs());
					sqlGenUtil.appendFieldAndValue(fieldList, "UserCollection", 2, valueList, (int)0);
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserBGMenu", 1, valueList, browserBaseThemeURL + "menu_bg.jpg");
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserBGGroupLeft", 1, valueList, browserBaseThemeURL + "groupleft_bg.jpg");
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserBGGroupLeftNS", 1, valueList, browserBaseThemeURL + "groupleft_bg_ns.jpg");
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserBGGroupRight", 1, valueList, browserBaseThemeURL + "groupright_bg.jpg");
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserBGGWBottom", 1, valueList, browserBaseThemeURL + "gwbottom_bg.jpg");
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserBGGWTop", 1, valueList, browserBaseThemeURL + "gwtop_bg.jpg");
				} else {
					// Non-personal collections point UserCollection at their own unique collection
					// ID and record the newly allocated thumb cache profile.
					sqlGenUtil.appendFieldAndValue(fieldList, "ThumbCacheProfileID", 2, valueList, thumbCacheProfileID);
					sqlGenUtil.appendFieldAndValue(fieldList, "UserCollection", 2, valueList, cbo.getUniqueCollectionID().intValue());
					sqlGenUtil.appendFieldAndValue(fieldList, "IsPersonalCollection", 2, valueList, "0");
				}

				// The columns from here on are written for both personal and non-personal
				// collections.
				sqlGenUtil.appendFieldAndValue(fieldList, "InstitutionID", 1, valueList, cbo.getInstitutionID());
				sqlGenUtil.appendFieldAndValue(fieldList, "CollectionID", 1, valueList, cbo.getCollectionID());
				sqlGenUtil.appendFieldAndValue(fieldList, "VCID", 1, valueList, cbo.getVCID());
				sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, cbo.getUniqueCollectionID().toString());
				sqlGenUtil.appendFieldAndValue(fieldList, "NativeStandardID", 2, valueList, "" + tci.getNativeStandardID());
				sqlGenUtil.appendFieldAndValue(fieldList, "CollectionName", 1, valueList, tci.getCollectionName());
				sqlGenUtil.appendFieldAndValue(fieldList, "InitialActivity", 2, valueList, tci.getInitialActivity());
				// InitialGroupOpen is given the TCI's collection name, while the top group
				// inserted into IRGROUPS is named from the building object's collection name.
				sqlGenUtil.appendFieldAndValue(fieldList, "InitialGroupOpen", 1, valueList, tci.getCollectionName());
				sqlGenUtil.appendFieldAndValue(fieldList, "DisplayArtistStories", 2, valueList, "0");
				sqlGenUtil.appendFieldAndValue(fieldList, "VerticalBarX", 2, valueList, tci.getVerticalBarX());
				sqlGenUtil.appendFieldAndValue(fieldList, "HorizontalBarY", 2, valueList, tci.getHorizontalBarY());
				// The background colour and the minimum image window size are read through their
				// accessors, so both must be non-null. A null makes the NullPointerException
				// handler return false before anything is inserted.
				sqlGenUtil.appendFieldAndValue(fieldList, "BackgroundColorR", 2, valueList, tci.getBackgroundColor().getRed());
				sqlGenUtil.appendFieldAndValue(fieldList, "BackgroundColorG", 2, valueList, tci.getBackgroundColor().getGreen());
				sqlGenUtil.appendFieldAndValue(fieldList, "BackgroundColorB", 2, valueList, tci.getBackgroundColor().getBlue());
				sqlGenUtil.appendFieldAndValue(fieldList, "LargeThumbnailThreshold", 2, valueList, tci.getLargeThumbnailThreshold());
				sqlGenUtil.appendFieldAndValue(fieldList, "DefaultViewResolution", 2, valueList, tci.getDefaultViewResolution());
				sqlGenUtil.appendFieldAndValue(fieldList, "GroupTopInset", 2, valueList, tci.getGroupTopInset());
				sqlGenUtil.appendFieldAndValue(fieldList, "GroupLeftInset", 2, valueList, tci.getGroupLeftInset());
				sqlGenUtil.appendFieldAndValue(fieldList, "GroupSpacingH", 2, valueList, tci.getGroupSpacingH());
				sqlGenUtil.appendFieldAndValue(fieldList, "GroupSpacingV", 2, valueList, tci.getGroupSpacingV());
				sqlGenUtil.appendFieldAndValue(fieldList, "MenuXPosition", 2, valueList, tci.getMenuXPosition());
				sqlGenUtil.appendFieldAndValue(fieldList, "MaximumWindows", 2, valueList, tci.getMaximumWindows());
				sqlGenUtil.appendFieldAndValue(fieldList, "InterWindowSpacing", 2, valueList, tci.getInterWindowSpacing());
				sqlGenUtil.appendFieldAndValue(fieldList, "MinImageWindowSizeWidth", 2, valueList, tci.getMinImageWindowSize().width);
				sqlGenUtil.appendFieldAndValue(fieldList, "MinImageWindowSizeHeight", 2, valueList, tci.getMinImageWindowSize().height);
				sqlGenUtil.appendFieldAndValue(fieldList, "DragSpeedCoeffecient", 2, valueList, tci.getDragSpeedCoeffecient());
				sqlGenUtil.appendFieldAndValue(fieldList, "InitialGroupROnly", 2, valueList, "1");
				sqlGenUtil.appendFieldAndValue(fieldList, "HelpGroup", 1, valueList, tci.getHelpGroup());
				sqlGenUtil.appendFieldAndValue(fieldList, "HelpImage", 1, valueList, tci.getHelpImage());
				sqlGenUtil.appendFieldAndValue(fieldList, "SimultaneousIWLoads", 2, valueList, tci.getSimultaneousIWLoads());
				sqlGenUtil.appendFieldAndValue(fieldList, "SimultaneousGWLoads", 2, valueList, tci.getSimultaneousGWLoads());
				sqlGenUtil.appendFieldAndValue(fieldList, "MacWidthAdjustment", 2, valueList, tci.getMacWidthAdjustment());
				sqlGenUtil.appendFieldAndValue(fieldList, "BGURL", 1, valueList, tci.getBGURL());
				// Boolean settings are stored as the strings "1" or "0".
				sqlGenUtil.appendFieldAndValue(fieldList, "FastScaling", 2, valueList, tci.getScaleFast()?"1":"0");
				sqlGenUtil.appendFieldAndValue(fieldList, "CopyrightStatement", 1, valueList, tci.getCopyrightStatement());
				sqlGenUtil.appendFieldAndValue(fieldList, "ForceCollectionNameDisplay", 2, valueList, tci.getForceCollectionName()?"1":"0");
				sqlGenUtil.appendFieldAndValue(fieldList, "ShortDescription", 1, valueList, cbo.getDescription());
				sqlGenUtil.appendFieldAndValue(fieldList, "LongDescriptionURL", 1, valueList, cbo.getCollectionURL());
				sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", 1, valueList, new SimpleDate().get());
				sqlGenUtil.appendFieldAndValue(fieldList, "LanguageCode", 1, valueList, "en");
				sqlGenUtil.appendFieldAndValue(fieldList, "CountryCode", 1, valueList, "US");
				sqlGenUtil.appendFieldAndValue(fieldList, "BrowserSecurity", 2, valueList, 1);
				// Both remote launch URLs come from the primary server instance at the moment of
				// saving.
				sqlGenUtil.appendFieldAndValue(fieldList, "BrowserRtlURL", 1, valueList, InsightSmartServer.getPrimaryServerInstance().getBrowserRemoteLaunchURL());
				sqlGenUtil.appendFieldAndValue(fieldList, "BrowserRtlImage", 1, valueList, "http://www.vendor.example/support/remotelaunch/icon.gif");
				sqlGenUtil.appendFieldAndValue(fieldList, "RemoteLaunchBaseURL", 1, valueList, InsightSmartServer.getPrimaryServerInstance().getJvaRemoteLaunchURL());
				sqlGenUtil.appendFieldAndValue(fieldList, "RemoteLaunchHyperlinkTemplate ", 1, valueList, "<a onFocus=\"this.blur()\" href=\"javascript:iw=window.open('$S1','RedirectorLaunch','height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + ''); void(0);\">[open in Insight&#8482;]</a>");

				// now add the field IDs into the query 

				for (int i = 0; i < thumbFields.size(); i++) {
					// One column is written per list entry, numbered from 1. Three thumbnail
					// fields produce ThumbnailDataField1 to ThumbnailDataField3, so the table
					// needs a column for every position the caller supplies.
					sqlGenUtil.appendFieldAndValue(fieldList, "ThumbnailDataField" + (i + 1), 1, valueList, ((Integer) thumbFields.get(i)).toString());
				}
				for (int i = 0; i < sortFields.size(); i++) {
					sqlGenUtil.appendFieldAndValue(fieldList, "DefaultSortField" + (i + 1), 1, valueList, ((Integer) sortFields.get(i)).toString());
				}

				// All values are embedded directly in the SQL text built from the two buffers.
				connector.setQuery("INSERT INTO IRCOLLECTIONCONFIGURATIONINFO (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");

				// save the collection configuration info
				debugOut("Insert collection info cmd:\n" + connector.getQuery());
				// The configuration row is written first. The caches below are cleared only after
				// it exists, so they reload the new settings.
				connector.runUpdateQuerySafe();
				connector.close();

				// Clear out the "browser fields" cache in the TrinityIndexer, 
				// so these collection building changes will show up.
				TrinityIndexer.clearBrowserFieldsCache(cbo.getUniqueCollectionID());
				// The publisher is optional; a null publisher simply skips this cache clear.
				if (publisher != null) {
					publisher.clearEntityInfo(cbo.getUniqueCollectionID());
				}

				// save the approval level values
				fieldList = new StringBuffer();
				// Both buffers are replaced before each new statement. Reusing them would carry
				// the previous table's columns into this INSERT.
				valueList = new StringBuffer();
				// New collections start at approval level 0, with commits going to inverted data
				// and not to source data.
				sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, cbo.getUniqueCollectionID().toString());
				sqlGenUtil.appendFieldAndValue(fieldList, "ApprovalLevel", 2, valueList, 0);
				sqlGenUtil.appendFieldAndValue(fieldList, "CommitToInvertedData", 2, valueList, 1);
				sqlGenUtil.appendFieldAndValue(fieldList, "CommitToSourceData", 2, valueList, 0);

				connector.setQuery("INSERT INTO IRAPPROVALLEVELS (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");

				debugOut("Insert approval level:\n" + connector.getQuery());
				connector.runUpdateQuerySafe();
				connector.close();

				// Object Dimension prefs
				fieldList = new StringBuffer();
				// The object dimension row holds placeholder defaults: zero field IDs and empty
				// qualifier and metric strings.
				valueList = new StringBuffer();
				sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, cbo.getUniqueCollectionID().toString());
				sqlGenUtil.appendFieldAndValue(fieldList, "WIDTHFIELDID", 2, valueList, 0);
				sqlGenUtil.appendFieldAndValue(fieldList, "HEIGHTFIELDID", 2, valueList, 0);
				sqlGenUtil.appendFieldAndValue(fieldList, "METRIC", 2, valueList, 0);
				sqlGenUtil.appendFieldAndValue(fieldList, "WIDTHQUALIFIERFIELDID", 2, valueList, 0);
				sqlGenUtil.appendFieldAndValue(fieldList, "WIDTHQUALIFIERVALUE", 1, valueList, "");
				sqlGenUtil.appendFieldAndValue(fieldList, "HEIGHTQUALIFIERFIELDID", 2, valueList, 0);
				sqlGenUtil.appendFieldAndValue(fieldList, "HEIGHTQUALIFIERVALUE", 1, valueList, "");
				sqlGenUtil.appendFieldAndValue(fieldList, "WIDTHMETRICFIELDID", 2, valueList, 0);
				sqlGenUtil.appendFieldAndValue(fieldList, "HEIGHTMETRICFIELDID", 2, valueList, 0);
				sqlGenUtil.appendFieldAndValue(fieldList, "METRICNAMEMAP", 1, valueList, "");

				connector.setQuery("INSERT INTO IROBJECTDIMENSION (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");

				debugOut("Insert object dimension level:\n" + connector.getQuery());
				connector.runUpdateQuerySafe();
				connector.close();

				// create the collection's topmost group
				int groupID = getNextGroupId();
				// The collection's top group gets a freshly allocated group ID and GroupType 1.
				fieldList = new StringBuffer();
				valueList = new StringBuffer();
				sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, cbo.getUniqueCollectionID().toString());
				sqlGenUtil.appendFieldAndValue(fieldList, "GroupID", 2, valueList, groupID);
				sqlGenUtil.appendFieldAndValue(fieldList, "Name", 1, valueList, cbo.getCollectionName());
				sqlGenUtil.appendFieldAndValue(fieldList, "GroupType", 2, valueList, 1);
				sqlGenUtil.appendFieldAndValue(fieldList, "VCID", 1, valueList, cbo.getVCID());
				// One timestamp string is used for both the created and last-modified columns, so
				// the two are identical.
				String timestamp = new SimpleDate().get();
				sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", 1, valueList, timestamp);
				sqlGenUtil.appendFieldAndValue(fieldList, "LastModifiedTimestamp", 1, valueList, timestamp);

				connector.setQuery("INSERT INTO IRGROUPS (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");

				debugOut("Insert collection group:\n" + connector.getQuery());
				connector.runUpdateQuerySafe();
				connector.close();

				// create studio profiles and a user group for the new collection
				if (!cbo.isPersonalCollection()) {
					// profile/user group name and key
					String groupName = null;
					// The code key is fixed. The group name stays null unless some studio profile
					// ID equals 0, and if so a null name is written to IRUSERGROUPS.
					String codeKey = "admin";

					// One IRPROFILE row is written per entry in STUDIO_PROFILE_IDS, with profile
					// ID thumbCacheProfileID + i. A base of 40 with three entries gives IDs 40, 41
					// and 42.
					for (int i = 0; i < CollectionProfile.STUDIO_PROFILE_IDS.length; i++) {
						CollectionProfile aProfile = new CollectionProfile(thumbCacheProfileID + i, 1, CollectionProfile.STUDIO_PROFILE_IDS[i], cbo.getCollectionName(), cbo.getUniqueCollectionID());

						// The display name of the profile with studio ID 0 becomes the user
						// group's name.
						if (CollectionProfile.STUDIO_PROFILE_IDS[i] == 0) {
							groupName = aProfile.getDisplayName();
						}

						fieldList = new StringBuffer();
						valueList = new StringBuffer();
						sqlGenUtil.appendFieldAndValue(fieldList, "ProfileID", 2, valueList, aProfile.getId());
						sqlGenUtil.appendFieldAndValue(fieldList, "CollectionID", 2, valueList, cbo.getUniqueCollectionID().intValue());
						sqlGenUtil.appendFieldAndValue(fieldList, "SpsNum", 2, valueList, aProfile.getSps());
						sqlGenUtil.appendFieldAndValue(fieldList, "ExportPriv", 2, valueList, aProfile.getMaxExportSize());
						sqlGenUtil.appendFieldAndValue(fieldList, "PrintPriv", 2, valueList, aProfile.isPrint());
						sqlGenUtil.appendFieldAndValue(fieldList, "EditPriv", 2, valueList, aProfile.isEdit());
						sqlGenUtil.appendFieldAndValue(fieldList, "EditVocabPriv", 2, valueList, aProfile.isEditVocab());
						sqlGenUtil.appendFieldAndValue(fieldList, "MaxViewableSize", 2, valueList, aProfile.getMaxViewableSize());
						sqlGenUtil.appendFieldAndValue(fieldList, "HTMLExport", 2, valueList, aProfile.isHTMLExport());
						sqlGenUtil.appendFieldAndValue(fieldList, "SaveGroups", 2, valueList, aProfile.isSaveGroup());
						sqlGenUtil.appendFieldAndValue(fieldList, "DeleteGroups", 2, valueList, aProfile.isDeleteGroup());
						sqlGenUtil.appendFieldAndValue(fieldList, "EditMVIPriv", 2, valueList, aProfile.isEditMVI());
						sqlGenUtil.appendFieldAndValue(fieldList, "EditLinkPriv", 2, valueList, aProfile.isEditLink());
						sqlGenUtil.appendFieldAndValue(fieldList, "EditMPDPriv", 2, valueList, aProfile.isEditMPD());
						sqlGenUtil.appendFieldAndValue(fieldList, "DisplayName", 1, valueList, aProfile.getDisplayName());
						sqlGenUtil.appendFieldAndValue(fieldList, "ApprovalLevel", 2, valueList, aProfile.getApprovalLevel());
						sqlGenUtil.appendFieldAndValue(fieldList, "MedePermissions", 2, valueList, aProfile.getMedePermissions());
						sqlGenUtil.appendFieldAndValue(fieldList, "ExportPresentationPriv", 2, valueList, aProfile.getMaxPresentationExportSize());
						sqlGenUtil.appendFieldAndValue(fieldList, "EditPersonalCollections", 2, valueList, aProfile.isEditPersonalCollections());

						// The StringBuffers are concatenated directly, which uses their toString()
						// contents.
						connector.setQuery("INSERT INTO IRPROFILE (" + fieldList + ") VALUES (" + valueList + ")");

						connector.runUpdateQuerySafe();
						connector.close();
					}

					// The user group links the collection to the first profile ID allocated above.
					// Its IP ranges cover the whole IPv4 space.
					int userGroupID = getNextUserGroupID();

					fieldList = new StringBuffer();
					valueList = new StringBuffer();
					sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, cbo.getUniqueCollectionID().intValue());
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupID", 2, valueList, userGroupID);
					sqlGenUtil.appendFieldAndValue(fieldList, "ProfileID", 2, valueList, thumbCacheProfileID);
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupName", 1, valueList, groupName);
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupCodeKey", 1, valueList, codeKey);
					sqlGenUtil.appendFieldAndValue(fieldList, "ConnectionPoolID", 2, valueList, 1);
					sqlGenUtil.appendFieldAndValue(fieldList, "ConnectionReserve", 2, valueList, 0);
					sqlGenUtil.appendFieldAndValue(fieldList, "IPADDRESSRANGES", 1, valueList, "0.0.0.0 - 255.255.255.255");
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserIPAddressRanges", 1, valueList, "0.0.0.0 - 255.255.255.255");
					sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", 1, valueList, new SimpleDate().get());

					connector.setQuery("INSERT INTO IRUSERGROUPS (" + fieldList + ") VALUES (" + valueList + ")");

					connector.runUpdateQuerySafe();
					connector.close();

					// The name and key are written back to the building object so the caller can
					// read the created group's details.
					cbo.setCollectionUserGroupName(groupName);
					cbo.setCollectionUserGroupCodeKey(codeKey);

				}

				// save the catalog standard start-up info -- these are based on the
				// thumbnail and sort fields of the collection building object

				// create a new catalog standard
				int customStandardID = getNextFieldStandardID();

				fieldList = new StringBuffer();
				valueList = new StringBuffer();
				// The custom standard is type 4 and not a template. Its parent is the catalog
				// template used to resolve the field IDs.
				sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", 2, valueList, customStandardID);
				sqlGenUtil.appendFieldAndValue(fieldList, "Standard_Type", 2, valueList, 4);
				sqlGenUtil.appendFieldAndValue(fieldList, "StandardName", 1, valueList, pcStandardName);
				sqlGenUtil.appendFieldAndValue(fieldList, "ParentStandardID", 2, valueList, catalogTemplate.getTemplateID());
				sqlGenUtil.appendFieldAndValue(fieldList, "Version", 1, valueList, "1.0");
				sqlGenUtil.appendFieldAndValue(fieldList, "IsTemplate", 2, valueList, false);
				sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", 1, valueList, new SimpleDate().get());

				connector.setQuery("INSERT INTO SLSTANDARDSLOOKUP (" + fieldList.toString() + ") " + "VALUES (" + valueList.toString() + ")");

				debugOut("Insert standards lookup query:\n" + connector.getQuery());
				connector.runUpdateQuerySafe();
				connector.close();

				// create the custom standard startup entry
				fieldList = new StringBuffer();
				valueList = new StringBuffer();
				sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", 2, valueList, customStandardID);
				// A thumbnail cache is requested only for non-personal collections.
				sqlGenUtil.appendFieldAndValue(fieldList, "CreateThumbCache", 2, valueList, cbo.isPersonalCollection() ? 0 : 1);

				// The same -1 placeholders are kept here, written as integers in
				// Thumbnail{n}FieldID and Sort{n}FieldID columns rather than as the strings used
				// in the configuration row.
				for (int i = 0; i < thumbFields.size(); i++) {
					sqlGenUtil.appendFieldAndValue(fieldList, "Thumbnail" + (i + 1) + "FieldID", 2, valueList, ((Integer) thumbFields.get(i)).intValue());
				}
				for (int i = 0; i < sortFields.size(); i++) {
					sqlGenUtil.appendFieldAndValue(fieldList, "Sort" + (i + 1) + "FieldID", 2, valueList, ((Integer) sortFields.get(i)).intValue());
				}

				connector.setQuery("INSERT INTO SLSTANDARDSSTARTUP (" + fieldList.toString() + ") " + "VALUES (" + valueList.toString() + ")");

				debugOut("Insert standards startup query:\n" + connector.getQuery());
				connector.runUpdateQuerySafe();
				connector.close();

				// run the default standard map updates for the custom catalog standard
				List batch = generateDefaultCollectionStandardMapUpdateBatch(cbo, catalogTemplate, customStandardID);

				// The map update batch is built from the object, the template and the new standard
				// ID. A null or empty batch is skipped, so no statement is sent.
				if (batch != null && batch.size() > 0) {
					connector.executeBatch(batch, true);
					connector.close();
				}

				// Returning from inside the synchronized block releases the lock, and finally
				// closes the connector again.
				return true;
            }
        } catch (Exception exc) {
            // An exception is only logged here, and control then falls through to the final return
            // false.
            debugOut("Exception in saveCollectionBuildingObject():\n" + InsightUtilities.getStackTrace(exc));
        } catch (Error err) {
            // An Error is logged and returns false directly. In both cases the finally block runs
            // before the method exits.
            debugOut("Error in saveCollectionBuildingObject():\n" + InsightUtilities.getStackTrace(err));
            return false;
        } finally {
            if (connector != null) {
                connector.close();
            }
        }

        // Reached only after an exception has been logged, since every successful path returns
        // true inside the lock.
        return false;
    }

	



	
}
