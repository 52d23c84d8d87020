/*
 * Writes a new temporary collection into the Trinity database as a chain of INSERT statements; a
 * collection that is not temporary is sent to the update path instead. The save method first
 * resolves the builder's thumbnail and sort field names against its field standard template. Then,
 * while holding MAX_IDS_LOCK_OBJ, it reserves new IDs and inserts the configuration, approval
 * level, object dimension, group, optional profile and user group rows, a derived field standard
 * with its startup row, and the collection-to-standard map. Each statement is built from two
 * parallel StringBuffers and run on one DatabaseConnector, which is closed after each step and
 * again in finally. The new IDs are written back onto the builder, so later rows and the caller
 * share them.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Connector that adds collection creation to the base Trinity connector, and can keep an optional
 * publisher whose cached entity data is cleared when a collection is saved.
 */
public class MedeConnector
    extends TrinityConnector
{

    /**
     * Optional collaborator; when it is null, saving only clears the indexer's browser field
     * cache, and when it is set its entity info for the new unique collection ID is also cleared.
     */
    protected MedePublisher publisher;

    /**
     *  This method saves a temporary/virtual collection to the Trinity DB. A collection that is not temporary is
     *  handed to updateCollectionBuildingObject() instead.  For a new collection this method will save its:
     *  1) Configuration and Info 2) Approval Level 3) Object Dimension 4) Group 5) Profiles and User Group (for
     *  non-personal collections) 6) Field Standard with its startup and collection standard map entries
     *
     *@param  cbo              a CollectionBuildingObject object from which the various elements of the collection's
     *      config will be pulled.
     *@param  themeFileMgr     The theme file manager for the caller of this method.  This is used to get the correct
     *      theme urls for various caller types.
     *@param  cuserContextUGID userGroupID of the user context receiving this new virtual collection.
     *@return                  <code>true</code> if the collection was sucessfully saved to the Trinity DB;
     *      <code>false</code> otherwise.
     */
    public boolean saveCollectionBuildingObject(CollectionBuildingObject cbo, ThemeFileManager themeFileMgr, int cuserContextUGID)
    {
        debugOut("in saveCollectionBuildingObject().");
        // Constant icon location written as BrowserRtlImage on the configuration row.
        String remoteLaunchIcon = "http://www.vendor.example/support/remotelaunch/icon.gif";
        // HTML hyperlink template stored as-is in RemoteLaunchHyperlinkTemplate; the $S1 token is
        // not replaced anywhere in this method.
        String remoteLaunchHyperlinkHTML1 = "<a onFocus=\"this.blur()\" href=\"javascript:iw=window.open('$S1','RedirectorLaunch','height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + ''); void(0);\">[open in Insight&#8482;]</a>";

        // The null check comes first, so a null builder falls through to the next test and returns
        // false rather than being passed to the update path.
        if ((cbo != null) && !cbo.isTemporary())
        {
            return updateCollectionBuildingObject(cbo);
        }
        // Without a builder or its TrinityCollectionInfo there is nothing to write, so no
        // connector work starts.
        if ((cbo == null) || (cbo.getTCI() == null))
        {
            return false;
        }
        // One connector is shared by every query below, and the finally block closes it on every
        // exit path, including the early return when the template lookup fails.
        DatabaseConnector dc = getDatabaseConnector();
		boolean success = false;
        try
        {
			String qry;

            TrinityCollectionInfo tci = cbo.getTCI();
            // The template named by the builder is the collection's main standard; thumbnail and
            // sort names are resolved against its linked fields, and its ID becomes the native and
            // parent standard ID.
            BaseTemplate mainStandard = getCatalogTemplate(cbo.getFieldStandardTemplateName());
            if (mainStandard == null) return false;
            // Both ID lists keep one entry per requested name, in request order, so column
            // numbering later matches list position.
            List cboThumbFieldIDs = new ArrayList();
            List cboSortFieldIDs = new ArrayList();
            List cboList = cbo.getThumbnailFields();
            for (Iterator iterator = cboList.iterator(); iterator.hasNext();)
            {
                String nextTN = (String)iterator.next();
                // A name is looked up as a field name first and only then as a display name, so a
                // field name wins when the same text matches both.
                BaseEntityField tnfield = mainStandard.getLinkedEntityFieldByName(nextTN);
                if(tnfield == null) tnfield = mainStandard.getLinkedEntityFieldByDisplayName(nextTN);
                if (tnfield == null)
                {
                    // An unresolved name becomes -1 instead of being skipped. For example,
                    // thumbnails ["Title", "Nope"] give [titleID, -1], which keeps "Nope" in slot
                    // 2.
                    cboThumbFieldIDs.add(new Integer(-1));
                    continue;
                }
                cboThumbFieldIDs.add(new Integer(tnfield.getID()));
            }
            cboList = cbo.getSortFields();
            for (Iterator iterator = cboList.iterator(); iterator.hasNext();)
            {
                String nextSF = (String)iterator.next();
                BaseEntityField sffield = mainStandard.getLinkedEntityFieldByName(nextSF);
				if(sffield == null) sffield = mainStandard.getLinkedEntityFieldByDisplayName(nextSF);
                if (sffield == null)
                {
                    // Same placeholder rule as for thumbnails: an unresolved sort name is stored
                    // as -1 in its position.
                    cboSortFieldIDs.add(new Integer(-1));
                    continue;
                }
                cboSortFieldIDs.add(new Integer(sffield.getID()));
            }

            // Stays 0 for personal collections, which get no profiles; otherwise it holds the
            // first of the consecutive profile IDs created below.
            int profileForNewUser = 0;
            // ID reservation and every insert below run inside this one synchronized block, so two
            // saves in this JVM cannot interleave the allocate-then-insert sequence for
            // collection, profile, group, user group and standard IDs.
            synchronized (MAX_IDS_LOCK_OBJ)
            {
                // The returned array carries the collection ID at index 0 and the unique
                // collection ID at index 1; both are stored on the builder before any row refers
                // to them.
                int maxCollectionID[] = getNextCollectionID(dc);
                cbo.setCollectionID(maxCollectionID[0]);
                cbo.setUniqueCollectionID(new Integer(maxCollectionID[1]));

                if(!cbo.isPersonalCollection())
                {
                    profileForNewUser = getNextProfileID();
                }
                // Set before the configuration row is built, so NativeStandardID below writes the
                // main template's ID.
                tci.setNativeStandardID(mainStandard.getTemplateID());
                String collectionName = cbo.getCollectionName();

                // Each appendFieldAndValue call adds a column name to fields and its value to
                // values in the same position, which the INSERT text below relies on.
                StringBuffer fields = new StringBuffer();
                StringBuffer values = new StringBuffer();
                // The owner's user ID is only used by the personal-collection branch, as
                // PcOwnerID.
                int accessorID = getInsightUserID(tci.getPcOwner(), true, dc);
                if(cbo.isPersonalCollection())
                {
                    // Personal collections store browser background image URLs formed from the
                    // caller's theme base URL plus a fixed file name per element.
                    String themeURL = themeFileMgr.getBrowserBaseThemeURL();
                    SqlQueryGenerator.appendFieldAndValue(fields, "IsPersonalCollection", 2, values, "1");
                    SqlQueryGenerator.appendFieldAndValue(fields, "PcOwnerID", 2, values, accessorID);
                    SqlQueryGenerator.appendFieldAndValue(fields,"PcOwnerUserGroupID", 2, values, cuserContextUGID);
                    SqlQueryGenerator.appendFieldAndValue(fields,"PcUserGroupMemberPrivs", 2, values, tci.getPcUsrGrpMemberPrivs());
                    SqlQueryGenerator.appendFieldAndValue(fields,"PcNonUserGroupMemberPrivs", 2, values, tci.getPcNonUsrGrpMemberPrivs());
                    SqlQueryGenerator.appendFieldAndValue(fields, "UserCollection", 2, values, 0);
                    SqlQueryGenerator.appendFieldAndValue(fields, "BrowserBGMenu", 1, values, themeURL + "menu_bg.jpg");
                    SqlQueryGenerator.appendFieldAndValue(fields, "BrowserBGGroupLeft", 1, values, themeURL + "groupleft_bg.jpg");
                    SqlQueryGenerator.appendFieldAndValue(fields, "BrowserBGGroupLeftNS", 1, values, themeURL + "groupleft_bg_ns.jpg");
                    SqlQueryGenerator.appendFieldAndValue(fields, "BrowserBGGroupRight", 1, values, themeURL + "groupright_bg.jpg");
                    SqlQueryGenerator.appendFieldAndValue(fields, "BrowserBGGWBottom", 1, values, themeURL + "gwbottom_bg.jpg");
                    SqlQueryGenerator.appendFieldAndValue(fields, "BrowserBGGWTop", 1, values, themeURL + "gwtop_bg.jpg");
                }
                else
                {
                    // Non-personal collections point ThumbCacheProfileID at the first new profile
                    // and set UserCollection to their own unique ID, whereas personal collections
                    // store 0 there.
                    SqlQueryGenerator.appendFieldAndValue(fields, "ThumbCacheProfileID", 2, values, profileForNewUser);
                    SqlQueryGenerator.appendFieldAndValue(fields, "UserCollection", 2, values, cbo.getUniqueCollectionID().intValue());
                    SqlQueryGenerator.appendFieldAndValue(fields, "IsPersonalCollection", 2, values, "0");
                }

                SqlQueryGenerator.appendFieldAndValue(fields, "InstitutionID", 1, values, cbo.getInstitutionID());
                SqlQueryGenerator.appendFieldAndValue(fields, "CollectionID", 1, values, cbo.getCollectionID());
                SqlQueryGenerator.appendFieldAndValue(fields, "VCID", 1, values, cbo.getVCID());
                SqlQueryGenerator.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, cbo.getUniqueCollectionID().toString());

                SqlQueryGenerator.appendFieldAndValue(fields, "NativeStandardID", 2, values, tci.getNativeStandardID() + "");
                SqlQueryGenerator.appendFieldAndValue(fields, "CollectionName", 1, values, tci.getCollectionName());
                SqlQueryGenerator.appendFieldAndValue(fields, "InitialActivity", 2, values, tci.getInitialActivity());
                // InitialGroupOpen gets the collection name, which matches the Name of the
                // IRGroups row inserted later.
                SqlQueryGenerator.appendFieldAndValue(fields, "InitialGroupOpen", 1, values, tci.getCollectionName());
                SqlQueryGenerator.appendFieldAndValue(fields, "DisplayArtistStories", 2, values, "0");

                SqlQueryGenerator.appendFieldAndValue(fields, "VerticalBarX", 2, values, tci.getVerticalBarX());
                SqlQueryGenerator.appendFieldAndValue(fields, "HorizontalBarY", 2, values, tci.getHorizontalBarY());
                SqlQueryGenerator.appendFieldAndValue(fields, "BackgroundColorR", 2, values, tci.getBackgroundColor().getRed());
                SqlQueryGenerator.appendFieldAndValue(fields, "BackgroundColorG", 2, values, tci.getBackgroundColor().getGreen());
                SqlQueryGenerator.appendFieldAndValue(fields, "BackgroundColorB", 2, values, tci.getBackgroundColor().getBlue());
                SqlQueryGenerator.appendFieldAndValue(fields, "LargeThumbnailThreshold", 2, values, tci.getLargeThumbnailThreshold());
                SqlQueryGenerator.appendFieldAndValue(fields, "DefaultViewResolution", 2, values, tci.getDefaultViewResolution());
                SqlQueryGenerator.appendFieldAndValue(fields, "GroupTopInset", 2, values, tci.getGroupTopInset());
                SqlQueryGenerator.appendFieldAndValue(fields, "GroupLeftInset", 2, values, tci.getGroupLeftInset());
                SqlQueryGenerator.appendFieldAndValue(fields, "GroupSpacingH", 2, values, tci.getGroupSpacingH());
                SqlQueryGenerator.appendFieldAndValue(fields, "GroupSpacingV", 2, values, tci.getGroupSpacingV());
                SqlQueryGenerator.appendFieldAndValue(fields, "MenuXPosition", 2, values, tci.getMenuXPosition());
                SqlQueryGenerator.appendFieldAndValue(fields, "MaximumWindows", 2, values, tci.getMaximumWindows());
                SqlQueryGenerator.appendFieldAndValue(fields, "InterWindowSpacing", 2, values, tci.getInterWindowSpacing());
                SqlQueryGenerator.appendFieldAndValue(fields, "MinImageWindowSizeWidth", 2, values, tci.getMinImageWindowSize().width);
                SqlQueryGenerator.appendFieldAndValue(fields, "MinImageWindowSizeHeight", 2, values, tci.getMinImageWindowSize().height);
                SqlQueryGenerator.appendFieldAndValue(fields, "DragSpeedCoeffecient", 2, values, tci.getDragSpeedCoeffecient());

                SqlQueryGenerator.appendFieldAndValue(fields, "InitialGroupROnly", 2, values, "1");
                SqlQueryGenerator.appendFieldAndValue(fields, "HelpGroup", 1, values, tci.getHelpGroup());
                SqlQueryGenerator.appendFieldAndValue(fields, "HelpImage", 1, values, tci.getHelpImage());

                SqlQueryGenerator.appendFieldAndValue(fields, "SimultaneousIWLoads", 2, values, tci.getSimultaneousIWLoads());
                SqlQueryGenerator.appendFieldAndValue(fields, "SimultaneousGWLoads", 2, values, tci.getSimultaneousGWLoads());
                SqlQueryGenerator.appendFieldAndValue(fields, "MacWidthAdjustment", 2, values,tci.getMacWidthAdjustment());
                SqlQueryGenerator.appendFieldAndValue(fields, "BGURL", 1, values, tci.getBGURL());
                SqlQueryGenerator.appendFieldAndValue(fields, "FastScaling", 2, values, tci.getScaleFast() ? "1" : "0");
                SqlQueryGenerator.appendFieldAndValue(fields, "CopyrightStatement", 1, values, tci.getCopyrightStatement());
                SqlQueryGenerator.appendFieldAndValue(fields, "ForceCollectionNameDisplay", 2, values, tci.getForceCollectionName() ? "1" : "0");
                SqlQueryGenerator.appendFieldAndValue(fields, "ShortDescription", 1, values, cbo.getDescription());
                SqlQueryGenerator.appendFieldAndValue(fields, "LongDescriptionURL", 1, values, cbo.getCollectionURL());
                // Each row below takes its own timestamp, so created times can differ slightly
                // between tables.
                SqlQueryGenerator.appendFieldAndValue(fields, "CreatedTimestamp", 1, values, new SimpleDate().get());
                SqlQueryGenerator.appendFieldAndValue(fields, "LanguageCode", 1, values, "en");
                SqlQueryGenerator.appendFieldAndValue(fields, "CountryCode", 1, values, "US");

                SqlQueryGenerator.appendFieldAndValue(fields, "BrowserSecurity", 2, values,  1);
                SqlQueryGenerator.appendFieldAndValue(fields, "BrowserRtlURL", 1, values, InsightSmartServer.getPrimaryServerInstance().getBrowserRemoteLaunchURL());
                SqlQueryGenerator.appendFieldAndValue(fields, "BrowserRtlImage", 1, values, remoteLaunchIcon);
                SqlQueryGenerator.appendFieldAndValue(fields, "RemoteLaunchBaseURL", 1, values, InsightSmartServer.getPrimaryServerInstance().getJvaRemoteLaunchURL());
                SqlQueryGenerator.appendFieldAndValue(fields, "RemoteLaunchHyperlinkTemplate ", 1, values,  remoteLaunchHyperlinkHTML1);

                // Columns are numbered from 1 by list position. For example, IDs [12, -1] produce
                // ThumbnailDataField1 = "12" and ThumbnailDataField2 = "-1".
                for(int i =0 ; i < cboThumbFieldIDs.size(); i++)
                {
                    SqlQueryGenerator.appendFieldAndValue(fields, "ThumbnailDataField" + (i+1), 1, values, cboThumbFieldIDs.get(i) + "");
                }

                for(int i = 0; i < cboSortFieldIDs.size(); i++)
                {
                    SqlQueryGenerator.appendFieldAndValue(fields, "DefaultSortField" + (i+1), 1, values, cboSortFieldIDs.get(i) + "");
                }
                // The configuration row must exist before the caches keyed by the new unique ID
                // are cleared below.
                dc.setQuery("INSERT INTO IRCollectionConfigurationInfo (" + fields.toString() + ")" +  " VALUES (" + values.toString() + ")");

                debugOut("Insert collection info cmd:\n" + dc.getQuery());
                // The connector is closed after each statement and set up again with the next
                // query; this pattern repeats for every insert that follows.
                dc.runUpdateQuerySafe();
                dc.close();
                // Drops any cached browser field data and publisher entity info held under this
                // unique ID, so stale entries from an earlier collection with the same ID are not
                // reused.
                TrinityIndexer.clearBrowserFieldsCache(cbo.getUniqueCollectionID());
                if( publisher != null)
                {
                    publisher.clearEntityInfo(cbo.getUniqueCollectionID());
                }

                fields = new StringBuffer();
                values = new StringBuffer();

                SqlQueryGenerator.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, cbo.getUniqueCollectionID().toString());
                // New collections start at approval level 0 and commit to inverted data but not to
                // source data.
                SqlQueryGenerator.appendFieldAndValue(fields, "ApprovalLevel", 2, values, 0);
                SqlQueryGenerator.appendFieldAndValue(fields, "CommitToInvertedData", 2, values, 1);
                SqlQueryGenerator.appendFieldAndValue(fields, "CommitToSourceData", 2, values, 0);

                dc.setQuery("INSERT INTO IRApprovalLevels (" + fields.toString() + ")" + " VALUES (" + values.toString() + ")");
                debugOut("Insert approval level:\n" + dc.getQuery());
                dc.runUpdateQuerySafe();
                dc.close();

                fields = new StringBuffer();
                values = new StringBuffer();

                // The object dimension row is written with all field IDs set to 0 and empty
                // qualifier and metric strings.
                SqlQueryGenerator.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, cbo.getUniqueCollectionID().toString());
                SqlQueryGenerator.appendFieldAndValue(fields, "WIDTHFIELDID", 2, values, 0);
                SqlQueryGenerator.appendFieldAndValue(fields, "HEIGHTFIELDID", 2, values, 0);
                SqlQueryGenerator.appendFieldAndValue(fields, "METRIC", 2, values, 0);
                SqlQueryGenerator.appendFieldAndValue(fields, "WIDTHQUALIFIERFIELDID", 2, values, 0);
                SqlQueryGenerator.appendFieldAndValue(fields, "WIDTHQUALIFIERVALUE", 1, values, "");
                SqlQueryGenerator.appendFieldAndValue(fields, "HEIGHTQUALIFIERFIELDID", 2, values, 0);
                SqlQueryGenerator.appendFieldAndValue(fields, "HEIGHTQUALIFIERVALUE", 1, values, "");
                SqlQueryGenerator.appendFieldAndValue(fields, "WIDTHMETRICFIELDID", 2, values, 0);
                SqlQueryGenerator.appendFieldAndValue(fields, "HEIGHTMETRICFIELDID", 2, values, 0);
                SqlQueryGenerator.appendFieldAndValue(fields, "METRICNAMEMAP", 1, values, "");

                dc.setQuery("INSERT INTO IRObjectDimension (" + fields.toString() + ")" + " VALUES (" + values.toString() + ")");
                debugOut("Insert object dimension level:\n" + dc.getQuery());
                dc.runUpdateQuerySafe();
                dc.close();

                // The group ID is reserved inside the lock and used for the one group created for
                // the collection.
                int groupID = getNextGroupId();
                fields = new StringBuffer();
                values = new StringBuffer();

                SqlQueryGenerator.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, cbo.getUniqueCollectionID().toString());
                SqlQueryGenerator.appendFieldAndValue(fields, "GroupID", 2, values, groupID);
                SqlQueryGenerator.appendFieldAndValue(fields, "Name", 1, values, cbo.getCollectionName());
                SqlQueryGenerator.appendFieldAndValue(fields, "GroupType", 2, values, 1);
                SqlQueryGenerator.appendFieldAndValue(fields, "VCID", 1, values, cbo.getVCID());
                // One timestamp value serves both created and last-modified, so the new group
                // starts unmodified.
                String groupTimestamp = new SimpleDate().get();
                SqlQueryGenerator.appendFieldAndValue(fields, "CreatedTimestamp", 1, values, groupTimestamp);
                SqlQueryGenerator.appendFieldAndValue(fields, "LastModifiedTimestamp", 1, values, groupTimestamp);

                dc.setQuery("INSERT INTO IRGroups (" + fields.toString() + ")" + " VALUES (" + values.toString() + ")");
                debugOut("Insert collection group:\n" + dc.getQuery());
                dc.runUpdateQuerySafe();
                dc.close();

                // Only non-personal collections get profiles and a user group; personal
                // collections use the owner and privilege columns written earlier instead.
                if(!cbo.isPersonalCollection())
                {
                    String newUserGroupName = null;
                    String newUserGroupCodeKey = "admin";
                    // Profile IDs run consecutively from profileForNewUser. For example, with
                    // three studio profile types and a start of 40, the rows get IDs 40, 41 and
                    // 42.
                    for (int i=0 ; i < CollectionProfile.STUDIO_PROFILE_IDS.length; i++)
                    {
                        CollectionProfile profile = new CollectionProfile(profileForNewUser + i, 1, CollectionProfile.STUDIO_PROFILE_IDS[i], cbo.getCollectionName(), cbo.getUniqueCollectionID());
                        // The profile whose studio type is 0 supplies the user group name; if no
                        // entry is 0, the name stays null and is written as such.
                        if( CollectionProfile.STUDIO_PROFILE_IDS[i] == 0)
                        {
                            newUserGroupName = profile.getDisplayName();
                        }

                        fields = new StringBuffer();
                        values = new StringBuffer();

                        SqlQueryGenerator.appendFieldAndValue(fields, "ProfileID",  2, values, profile.getId());
                        SqlQueryGenerator.appendFieldAndValue(fields, "CollectionID", 2, values, cbo.getUniqueCollectionID().intValue());
                        SqlQueryGenerator.appendFieldAndValue(fields, "SpsNum", 2, values, profile.getSps());
                        SqlQueryGenerator.appendFieldAndValue(fields, "ExportPriv", 2, values, profile.getMaxExportSize());
                        SqlQueryGenerator.appendFieldAndValue(fields, "PrintPriv", 2, values, profile.isPrint());
                        SqlQueryGenerator.appendFieldAndValue(fields, "EditPriv", 2, values, profile.isEdit());
                        SqlQueryGenerator.appendFieldAndValue(fields, "EditVocabPriv", 2, values, profile.isEditVocab());
                        SqlQueryGenerator.appendFieldAndValue(fields, "MaxViewableSize", 2, values, profile.getMaxViewableSize());
                        SqlQueryGenerator.appendFieldAndValue(fields, "HTMLExport", 2, values, profile.isHTMLExport());
                        SqlQueryGenerator.appendFieldAndValue(fields, "SaveGroups", 2, values, profile.isSaveGroup());
                        SqlQueryGenerator.appendFieldAndValue(fields, "DeleteGroups", 2, values, profile.isDeleteGroup());
                        SqlQueryGenerator.appendFieldAndValue(fields, "EditMVIPriv", 2, values, profile.isEditMVI());
                        SqlQueryGenerator.appendFieldAndValue(fields, "EditLinkPriv", 2, values, profile.isEditLink());
                        SqlQueryGenerator.appendFieldAndValue(fields, "EditMPDPriv", 2, values, profile.isEditMPD());

                        SqlQueryGenerator.appendFieldAndValue(fields, "DisplayName", 1, values, profile.getDisplayName());
                        SqlQueryGenerator.appendFieldAndValue(fields, "ApprovalLevel", 2, values, profile.getApprovalLevel());
                        SqlQueryGenerator.appendFieldAndValue(fields, "MedePermissions", 2, values, profile.getMedePermissions());
                        SqlQueryGenerator.appendFieldAndValue(fields, "ExportPresentationPriv", 2, values, profile.getMaxPresentationExportSize());
                        SqlQueryGenerator.appendFieldAndValue(fields, "EditPersonalCollections", 2, values, profile.isEditPersonalCollections());

                        qry = "INSERT INTO IRProfile (" + fields + ") VALUES (" + values + ")";
                        dc.setQuery(qry);
                        dc.runUpdateQuerySafe();
                        dc.close();
                    }

                    // The user group is linked to profileForNewUser, which is the profile created
                    // for index 0 of STUDIO_PROFILE_IDS.
                    int ugroupID = getNextUserGroupID();
                    fields = new StringBuffer();
                    values = new StringBuffer();
                    SqlQueryGenerator.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, cbo.getUniqueCollectionID().intValue());
                    SqlQueryGenerator.appendFieldAndValue(fields, "GroupID", 2, values, ugroupID);
                    SqlQueryGenerator.appendFieldAndValue(fields, "ProfileID", 2, values, profileForNewUser);
                    SqlQueryGenerator.appendFieldAndValue(fields, "GroupName", 1, values, newUserGroupName);
                    SqlQueryGenerator.appendFieldAndValue(fields, "GroupCodeKey", 1, values, newUserGroupCodeKey);
                    SqlQueryGenerator.appendFieldAndValue(fields, "ConnectionPoolID", 2, values,  1);
                    SqlQueryGenerator.appendFieldAndValue(fields, "ConnectionReserve" , 2, values, 0);
                    // Both IP range columns are written as the full IPv4 range.
                    SqlQueryGenerator.appendFieldAndValue(fields, "IPADDRESSRANGES", 1, values, "0.0.0.0 - 255.255.255.255");
                    SqlQueryGenerator.appendFieldAndValue(fields, "BrowserIPAddressRanges" , 1, values, "0.0.0.0 - 255.255.255.255");
                    SqlQueryGenerator.appendFieldAndValue(fields, "CreatedTimestamp", 1, values, new SimpleDate().get());
                    qry = "INSERT INTO IRUserGroups (" + fields + ") VALUES (" + values + ")";
                    dc.setQuery(qry);
                    dc.runUpdateQuerySafe();
                    dc.close();
                    // The generated group name and code key are copied back to the builder so the
                    // caller can read them after the save.
                    cbo.setCollectionUserGroupName(newUserGroupName);
                    cbo.setCollectionUserGroupCodeKey(newUserGroupCodeKey);
                }

                // The collection gets its own type 4 standard, which names the main template as
                // its parent and is then used as the first standard in the map.
                int fieldStandardID = getNextFieldStandardID();
                fields = new StringBuffer();
                values = new StringBuffer();
                SqlQueryGenerator.appendFieldAndValue(fields, "StandardID", 2, values, fieldStandardID);
                SqlQueryGenerator.appendFieldAndValue(fields, "Standard_Type", 2, values, 4);
                SqlQueryGenerator.appendFieldAndValue(fields, "StandardName", 1, values, collectionName);
                SqlQueryGenerator.appendFieldAndValue(fields, "ParentStandardID", 2, values, mainStandard.getTemplateID());
                SqlQueryGenerator.appendFieldAndValue(fields, "Version", 1, values, "1.0");
                SqlQueryGenerator.appendFieldAndValue(fields, "IsTemplate", 2, values, false);
                SqlQueryGenerator.appendFieldAndValue(fields, "CreatedTimestamp", 1, values, new SimpleDate().get());

                qry = "INSERT INTO SLStandardsLookup (" + fields.toString() + ") VALUES (" + values.toString() + ")";
                dc.setQuery(qry);
                debugOut("Insert standards lookup query:\n" + dc.getQuery());
                dc.runUpdateQuerySafe();
                dc.close();

                fields = new StringBuffer();
                values = new StringBuffer();
                SqlQueryGenerator.appendFieldAndValue(fields, "StandardID", 2, values, fieldStandardID);
                // Thumbnail caching is turned on only for non-personal collections, and the
                // resolved thumbnail and sort IDs, including any -1 placeholders, are repeated
                // here as integers.
                SqlQueryGenerator.appendFieldAndValue(fields, "CreateThumbCache", 2, values, cbo.isPersonalCollection() ? 0 : 1);
                for(int i =0 ; i < cboThumbFieldIDs.size(); i++)
                {
                    SqlQueryGenerator.appendFieldAndValue(fields, "Thumbnail" + (i + 1) + "FieldID", 2, values, ((Integer)cboThumbFieldIDs.get(i)).intValue());
                }
                for(int i = 0; i < cboSortFieldIDs.size(); i++)
                {
                    SqlQueryGenerator.appendFieldAndValue(fields, "Sort" + (i+1) + "FieldID", 2, values, ((Integer)cboSortFieldIDs.get(i)).intValue());
                }

                qry = "INSERT INTO SLStandardsStartup (" + fields.toString() + ") " +  "VALUES (" + values.toString() + ")";
                dc.setQuery(qry);
                debugOut("Insert standards startup query:\n" + dc.getQuery());
                dc.runUpdateQuerySafe();
                dc.close();

                // order -> standard ID of every type 3 standard that has an order
                Map orderStandardMap = new HashMap();
                dc.setQuery("SELECT StandardID, Standards_Order FROM SLStandardsLookup WHERE Standard_Type = 3");
                dc.runQuerySafe();
                int order;
                Integer standardOrder;
                Integer standardID;
                while (dc.more())
                {
                    // A missing order defaults to -1, and any negative order is skipped. If two
                    // type 3 standards share an order, the later row read replaces the earlier one
                    // in the map.
                    order = dc.getIntegerField("Standards_Order", -1);
                    if (order >= 0)
                    {
                        orderStandardMap.put(new Integer(order), new Integer(dc.getIntegerField("StandardID")));
                    }
                    dc.next();
                }

                // All map rows are collected and sent as one batch: the collection's own standard
                // at order 1, the main template at order 2, and each ordered type 3 standard at 3
                // plus its order.
                List queries = new ArrayList();
                fields = new StringBuffer();
                values = new StringBuffer();
                SqlQueryGenerator.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, cbo.getUniqueCollectionID().intValue());
                SqlQueryGenerator.appendFieldAndValue(fields, "StandardID", 2, values, fieldStandardID);
                SqlQueryGenerator.appendFieldAndValue(fields, "Standards_Order", 2, values, 1);
                queries.add("INSERT INTO SLCollectionStandardMap (" + fields + ") " + "VALUES (" + values + ")");

                fields = new StringBuffer();
                values = new StringBuffer();
                SqlQueryGenerator.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, cbo.getUniqueCollectionID().intValue());
                SqlQueryGenerator.appendFieldAndValue(fields, "StandardID", 2, values, mainStandard.getTemplateID());
                SqlQueryGenerator.appendFieldAndValue(fields, "Standards_Order", 2, values, 2);
                queries.add("INSERT INTO SLCollectionStandardMap (" + fields + ") " + "VALUES (" + values + ")");

                // The insert for each type 3 standard is added in the loop's update clause, after
                // the body rebuilds fields and values, so each key adds exactly one row and an
                // empty map adds none. For example, stored order 0 becomes Standards_Order 3, and
                // order 2 becomes 5.
                for (Iterator iterator2 = orderStandardMap.keySet().iterator(); iterator2.hasNext(); queries.add("INSERT INTO SLCollectionStandardMap (" + fields + ") " + "VALUES (" + values + ")"))
                {
                    standardOrder = (Integer)iterator2.next();
                    standardID = (Integer)orderStandardMap.get(standardOrder);
                    fields = new StringBuffer();
                    values = new StringBuffer();
                    SqlQueryGenerator.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, cbo.getUniqueCollectionID().intValue());
                    SqlQueryGenerator.appendFieldAndValue(fields, "StandardID", 2, values, standardID.intValue());
                    // Map iteration order does not matter, because each row's Standards_Order
                    // comes from its own key.
                    SqlQueryGenerator.appendFieldAndValue(fields, "Standards_Order", 2, values, 3 + standardOrder.intValue());
                }

                dc.executeBatch(queries, true);
                dc.close();
                fields = new StringBuffer();
                values = new StringBuffer();
            }
			// Reached only when every step above completed without throwing.
			success = true;
        }
        catch (Exception e)
        {
            // Any Exception or Error ends the sequence at the failing step; both catch blocks only
            // log the stack trace, and the method reports false.
            success = false;
            debugOut("Exception in saveCollectionBuildingObject():\n" + InsightUtilities.getStackTrace(e));
        }
        catch (Error e)
        {
            success = false;
            debugOut("Error in saveCollectionBuildingObject():\n" + InsightUtilities.getStackTrace(e));
        }
        finally
        {
            if (dc != null)
            {
                dc.close();
            }
        }
		return success;
    }

}
