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

public class MedeConnector extends TrinityConnector
{
    protected MedePublisher publisher;

    /**
     * Saves the newly built CollectionBuildingObject to the DB
     * 
     * @param cbo the collection to save to the DB
     * @return true if the collection was successfuly saved, false otherwise
     */
    public boolean saveCollectionBuildingObject(CollectionBuildingObject cbo, ThemeFileManager themeManager, int pcOwnerUserGroupID)
    {
        debugOut("in saveCollectionBuildingObject().");
        // a collection building object that is not a temp collection is just updated
        if(!cbo.isTemporary())
        {
            return updateCollectionBuildingObject(cbo);
        }

        // save virtual collections to the DB from here
        if(cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE))
            return saveVirtualCollection(cbo, themeManager);

        // if we get here, cbo must be a normal new (temp) collection
        if(cbo == null || cbo.getTCI() == null)
            return false;

        boolean successStatus = false;
        // the connector is closed at the end in any case
        DatabaseConnector dc = getDatabaseConnector();
        try
        {
            // intentionally spilling field info exceptions -- will be caught below
            TrinityCollectionInfo tci = cbo.getTCI();

            BaseTemplate catalogTemplate = getCatalogTemplate(cbo.getFieldStandardTemplateName());
            if( catalogTemplate == null )
            {
                return false;
            }

            // map the thumb and sort field names to IDS
            List thumbIds = new ArrayList();
            List sortIds = new ArrayList();
            BaseEntityField ef;
            Iterator it = cbo.getThumbnailFields().iterator();
            while(it.hasNext())
            {
                String f = (String)it.next();
                ef = catalogTemplate.getLinkedEntityFieldByName(f);
                if(ef == null)
                    ef = catalogTemplate.getLinkedEntityFieldByDisplayName(f);

                if(ef != null)
                    thumbIds.add( ef.getID() );
                else
                    thumbIds.add( -1 );
            }
            it = cbo.getSortFields().iterator();
            while(it.hasNext())
            {
                String f = (String)it.next();
                ef = catalogTemplate.getLinkedEntityFieldByName(f);
                if(ef == null)
                    ef = catalogTemplate.getLinkedEntityFieldByDisplayName(f);

                if(ef != null)
                    sortIds.add( ef.getID() );
                else
                    sortIds.add( -1 );
            }

            // first save the collection id, a unique id, and a thumbCacheProfile id
            // (if not personal!)
            int[] ids;
            int thumbCacheProfileID = 0;
            // the whole save runs in a synchronized block so only one attempt to grab ids
            // runs at one time; this also locks out calls to getNextProfileID()
            synchronized (MAX_IDS_LOCK_OBJ)
            {
                ids = getNextCollectionID(dc);
                cbo.setCollectionID(ids[0]);
                cbo.setUniqueCollectionID(new Integer(ids[1]));
    
                // only non-personal collections get a thumb cache profile id
                if(!cbo.isPersonalCollection())
                	thumbCacheProfileID = getNextProfileID();

            // set the native standard id to that of the chosen template
            tci.setNativeStandardID(catalogTemplate.getTemplateID());

            String pcStandardName = cbo.getCollectionName();
            StringBuffer fields;
            StringBuffer values;
            String queryStr;
            // use this query generator!
            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

            int ownerID = getInsightUserID(tci.getPcOwner(), true, dc);

            // IRCOLLECTIONCONFIGURATIONINFO table
            fields = new StringBuffer("");
            values = new StringBuffer("");

            // a personal collection needs its owner, privileges and the browser
            // background images
            if(cbo.isPersonalCollection())
            {
                String trackURL = themeManager.getBrowserBaseThemeURL();
                sqlGenUtil.appendFieldAndValue(fields, "IsPersonalCollection",
                                                     2,
                                                     values, "1");
                sqlGenUtil.appendFieldAndValue(fields, "PcOwnerID",
                                                     2,
                                                     values, ownerID);
                sqlGenUtil.appendFieldAndValue(fields, "PcOwnerUserGroupID",
                                                     2,
                                                     values, pcOwnerUserGroupID);
                sqlGenUtil.appendFieldAndValue(fields, "PcUserGroupMemberPrivs",
                                                     2,
                                                     values, tci.getPcUsrGrpMemberPrivs());
                sqlGenUtil.appendFieldAndValue(fields, "PcNonUserGroupMemberPrivs",
                                                     2,
                                                     values, tci.getPcNonUsrGrpMemberPrivs());
                sqlGenUtil.appendFieldAndValue(fields, "UserCollection",
                                                     2,
                                                     values, 0);
                sqlGenUtil.appendFieldAndValue(fields, "BrowserBGMenu",
                                                     1,
                                                     values, trackURL + "menu_bg.jpg");
                sqlGenUtil.appendFieldAndValue(fields, "BrowserBGGroupLeft",
                                                     1,
                                                     values, trackURL + "groupleft_bg.jpg");
                sqlGenUtil.appendFieldAndValue(fields, "BrowserBGGroupLeftNS",
                                                     1,
                                                     values, trackURL + "groupleft_bg_ns.jpg");
                sqlGenUtil.appendFieldAndValue(fields, "BrowserBGGroupRight",
                                                     1,
                                                     values, trackURL + "groupright_bg.jpg");
                sqlGenUtil.appendFieldAndValue(fields, "BrowserBGGWBottom",
                                                     1,
                                                     values, trackURL + "gwbottom_bg.jpg");
                sqlGenUtil.appendFieldAndValue(fields, "BrowserBGGWTop",
                                                     1,
                                                     values, trackURL + "gwtop_bg.jpg");
            }
            // not personal, so link to the newly created thumbnail cache profile
            else
            {
	        	sqlGenUtil.appendFieldAndValue(fields, "ThumbCacheProfileID",
	                                                  2,
	                                                  values, thumbCacheProfileID);

                sqlGenUtil.appendFieldAndValue(fields, "UserCollection",
                                                     2,
                                                     values, cbo.getUniqueCollectionID().intValue());

                sqlGenUtil.appendFieldAndValue(fields, "IsPersonalCollection",
                                                     2,
                                                     values, "0");
            }

            // both normal and personal collections need all of these fields
            sqlGenUtil.appendFieldAndValue(fields, "InstitutionID",
                                                 1,
                                                 values, cbo.getInstitutionID());
            sqlGenUtil.appendFieldAndValue(fields, "CollectionID",
                                                 1,
                                                 values, cbo.getCollectionID());
            sqlGenUtil.appendFieldAndValue(fields, "VCID",
                                                 1,
                                                 values, cbo.getVCID());
            sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
                                                 2,
                                                 values, cbo.getUniqueCollectionID().toString());
            sqlGenUtil.appendFieldAndValue(fields, "NativeStandardID",
                                                 2,
                                                 values, tci.getNativeStandardID()+"");
            sqlGenUtil.appendFieldAndValue(fields, "CollectionName",
                                                 1,
                                                 values, tci.getCollectionName());
            sqlGenUtil.appendFieldAndValue(fields, "InitialActivity",
                                                 2,
                                                 values, tci.getInitialActivity());
            sqlGenUtil.appendFieldAndValue(fields, "InitialGroupOpen",
                                                 1,
                                                 values, tci.getCollectionName());
            sqlGenUtil.appendFieldAndValue(fields, "DisplayArtistStories",
                                                 2,
                                                 values, "0");
            sqlGenUtil.appendFieldAndValue(fields, "VerticalBarX",
                                                 2,
                                                 values, tci.getVerticalBarX());
            sqlGenUtil.appendFieldAndValue(fields, "HorizontalBarY",
                                                 2,
                                                 values, tci.getHorizontalBarY());
            sqlGenUtil.appendFieldAndValue(fields, "BackgroundColorR",
                                                 2,
                                                 values, tci.getBackgroundColor().getRed());
            sqlGenUtil.appendFieldAndValue(fields, "BackgroundColorG",
                                                 2,
                                                 values, tci.getBackgroundColor().getGreen());
            sqlGenUtil.appendFieldAndValue(fields, "BackgroundColorB",
                                                 2,
                                                 values, tci.getBackgroundColor().getBlue());
            sqlGenUtil.appendFieldAndValue(fields, "LargeThumbnailThreshold",
                                                 2,
                                                 values, tci.getLargeThumbnailThreshold());
            sqlGenUtil.appendFieldAndValue(fields, "DefaultViewResolution",
                                                 2,
                                                 values, tci.getDefaultViewResolution());
            sqlGenUtil.appendFieldAndValue(fields, "GroupTopInset",
                                                 2,
                                                 values, tci.getGroupTopInset());
            sqlGenUtil.appendFieldAndValue(fields, "GroupLeftInset",
                                                 2,
                                                 values, tci.getGroupLeftInset());
            sqlGenUtil.appendFieldAndValue(fields, "GroupSpacingH",
                                                 2,
                                                 values, tci.getGroupSpacingH());
            sqlGenUtil.appendFieldAndValue(fields, "GroupSpacingV",
                                                 2,
                                                 values, tci.getGroupSpacingV());
            sqlGenUtil.appendFieldAndValue(fields, "MenuXPosition",
                                                 2,
                                                 values, tci.getMenuXPosition());
            sqlGenUtil.appendFieldAndValue(fields, "MaximumWindows",
                                                 2,
                                                 values, tci.getMaximumWindows());
            sqlGenUtil.appendFieldAndValue(fields, "InterWindowSpacing",
                                                 2,
                                                 values, tci.getInterWindowSpacing());
            sqlGenUtil.appendFieldAndValue(fields, "MinImageWindowSizeWidth",
                                                 2,
                                                 values, tci.getMinImageWindowSize().width);
            sqlGenUtil.appendFieldAndValue(fields, "MinImageWindowSizeHeight",
                                                 2,
                                                 values, tci.getMinImageWindowSize().height);
            sqlGenUtil.appendFieldAndValue(fields, "DragSpeedCoeffecient",
                                                 2,
                                                 values, tci.getDragSpeedCoeffecient());
            sqlGenUtil.appendFieldAndValue(fields, "InitialGroupROnly",
                                                 2,
                                                 values, "1");
            sqlGenUtil.appendFieldAndValue(fields, "HelpGroup",
                                                 1,
                                                 values, tci.getHelpGroup());
            sqlGenUtil.appendFieldAndValue(fields, "HelpImage",
                                                 1,
                                                 values, tci.getHelpImage());
            sqlGenUtil.appendFieldAndValue(fields, "SimultaneousIWLoads",
                                                 2,
                                                 values, tci.getSimultaneousIWLoads());
            sqlGenUtil.appendFieldAndValue(fields, "SimultaneousGWLoads",
                                                 2,
                                                 values, tci.getSimultaneousGWLoads());
            sqlGenUtil.appendFieldAndValue(fields, "MacWidthAdjustment",
                                                 2,
                                                 values, tci.getMacWidthAdjustment());
            sqlGenUtil.appendFieldAndValue(fields, "BGURL",
                                                 1,
                                                 values, tci.getBGURL());
            sqlGenUtil.appendFieldAndValue(fields, "FastScaling",
                                                 2,
                                                 values, tci.getScaleFast() ? "1" : "0");
            sqlGenUtil.appendFieldAndValue(fields, "CopyrightStatement",
                                                 1,
                                                 values, tci.getCopyrightStatement());
            sqlGenUtil.appendFieldAndValue(fields, "ForceCollectionNameDisplay",
                                                 2,
                                                 values, tci.getForceCollectionName() ? "1" : "0");
            sqlGenUtil.appendFieldAndValue(fields, "ShortDescription",
                                                 1,
                                                 values, cbo.getDescription());
            sqlGenUtil.appendFieldAndValue(fields, "LongDescriptionURL",
                                                 1,
                                                 values, cbo.getCollectionURL());
            sqlGenUtil.appendFieldAndValue(fields, "CreatedTimestamp",
                                                 1,
                                                 values, new SimpleDate().get());
            sqlGenUtil.appendFieldAndValue(fields, "LanguageCode",
                                                 1,
                                                 values, "en");
            sqlGenUtil.appendFieldAndValue(fields, "CountryCode",
                                                 1,
                                                 values, "US");

	        sqlGenUtil.appendFieldAndValue(fields, "BrowserSecurity",
	        									2,
	        									values, 1);
	        sqlGenUtil.appendFieldAndValue(fields, "BrowserRtlURL",
	        									1,
	        									values, InsightSmartServer.getPrimaryServerInstance().getBrowserRemoteLaunchURL());
	        sqlGenUtil.appendFieldAndValue(fields, "BrowserRtlImage",
	        									1,
	        									values, "http://www.selmevia.com/support/remotelaunch/icon.gif");
	        sqlGenUtil.appendFieldAndValue(fields, "RemoteLaunchBaseURL",
	        									1,
	        									values, InsightSmartServer.getPrimaryServerInstance().getJvaRemoteLaunchURL());
	        sqlGenUtil.appendFieldAndValue(fields, "RemoteLaunchHyperlinkTemplate ",
	        									1,
	        									values, "<a onFocus=\"this.blur()\" href=\"javascript:iw=window.open('$S1','RedirectorLaunch','height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + ''); void(0);\">[open in Insight&#8482;]</a>");

            // populate the thumbnail and sort fields
            for(int i=0; i<thumbIds.size(); i++)
                sqlGenUtil.appendFieldAndValue(fields, "ThumbnailDataField"+(i+1),
                                                     1,
                                                     values, ((Integer)thumbIds.get(i)).toString());
            for(int i=0; i<sortIds.size(); i++)
                sqlGenUtil.appendFieldAndValue(fields, "DefaultSortField"+(i+1),
                                                     1,
                                                     values, ((Integer)sortIds.get(i)).toString());

            // finish the query string and execute DB update
            dc.setQuery("INSERT INTO IRCOLLECTIONCONFIGURATIONINFO (" +
                        fields.toString() + ")" +
                        " VALUES (" + values.toString() + ")");
            debugOut("Insert collection info cmd:\n" + dc.getQuery());
            dc.runUpdateQuerySafe();
            dc.close();

            // recalculate the browser fields xml cache
            TrinityIndexer.clearBrowserFieldsCache( cbo.getUniqueCollectionID() );
            // also clear the publisher's entity info for the new collection
            if(publisher != null)
            	publisher.clearEntityInfo(cbo.getUniqueCollectionID());

            // IRApprovalLevels table
            fields = new StringBuffer("");
            values = new StringBuffer("");
            sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
                                                 2,
                                                 values, cbo.getUniqueCollectionID().toString());
            sqlGenUtil.appendFieldAndValue(fields, "ApprovalLevel",
                                                 2,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "CommitToInvertedData",
                                                 2,
                                                 values, 1);
            sqlGenUtil.appendFieldAndValue(fields, "CommitToSourceData",
                                                 2,
                                                 values, 0);
            // finish the query string and execute DB update
            dc.setQuery("INSERT INTO IRAPPROVALLEVELS (" +
                        fields.toString() + ")" +
                        " VALUES (" + values.toString() + ")");
            debugOut("Insert approval level:\n" + dc.getQuery());
            dc.runUpdateQuerySafe();
            dc.close();

            // IROBJECTDIMENSION table
            fields = new StringBuffer("");
            values = new StringBuffer("");
            sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
                                                 2,
                                                 values, cbo.getUniqueCollectionID().toString());
            sqlGenUtil.appendFieldAndValue(fields, "WIDTHFIELDID",
                                                 2,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "HEIGHTFIELDID",
                                                 2,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "METRIC",
                                                 2,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "WIDTHQUALIFIERFIELDID",
                                                 2,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "WIDTHQUALIFIERVALUE",
                                                 1,
                                                 values, "");
            sqlGenUtil.appendFieldAndValue(fields, "HEIGHTQUALIFIERFIELDID",
                                                 2,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "HEIGHTQUALIFIERVALUE",
                                                 1,
                                                 values, "");
            sqlGenUtil.appendFieldAndValue(fields, "WIDTHMETRICFIELDID",
                                                 2,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "HEIGHTMETRICFIELDID",
                                                 2,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "METRICNAMEMAP",
                                                 1,
                                                 values, "");

            // finish the query string and execute DB update
            dc.setQuery("INSERT INTO IROBJECTDIMENSION (" +
                        fields.toString() + ")" +
                        " VALUES (" + values.toString() + ")");
            debugOut("Insert object dimension level:\n" + dc.getQuery());
            dc.runUpdateQuerySafe();
            dc.close();

            // IRGROUPS table
            int groupID = getNextGroupId();

            fields = new StringBuffer("");
            values = new StringBuffer("");
            sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
                                                 2,
                                                 values, cbo.getUniqueCollectionID().toString());
            sqlGenUtil.appendFieldAndValue(fields, "GroupID",
                                                 2,
                                                 values, groupID);
            sqlGenUtil.appendFieldAndValue(fields, "Name",
                                                 1,
                                                 values, cbo.getCollectionName());
            sqlGenUtil.appendFieldAndValue(fields, "GroupType",
                                                 2,
                                                 values, 1);
            sqlGenUtil.appendFieldAndValue(fields, "VCID",
                                                 1,
                                                 values, cbo.getVCID());
            String timestamp = new SimpleDate().get();
            sqlGenUtil.appendFieldAndValue(fields, "CreatedTimestamp",
                                                 1,
                                                 values, timestamp);
            sqlGenUtil.appendFieldAndValue(fields, "LastModifiedTimestamp",
                                                 1,
                                                 values, timestamp);

            // finish the query string and execute DB update
            dc.setQuery("INSERT INTO IRGROUPS (" +
                        fields.toString() + ")" +
                        " VALUES (" + values.toString() + ")");
            debugOut("Insert collection group:\n" + dc.getQuery());
            dc.runUpdateQuerySafe();
            dc.close();

            // non-personal collections get one profile per studio sub profile and a
            // user group
            if(!cbo.isPersonalCollection() )
            {
                CollectionProfile aProfile;
                String profileName = null;
                String pcProfileCodeKey = "admin";
                for(int i=0; i<CollectionProfile.STUDIO_PROFILE_IDS.length; i++)
                {
					aProfile =
					    new CollectionProfile(thumbCacheProfileID + i,
                                              1,
                                              CollectionProfile.STUDIO_PROFILE_IDS[i],
                                              cbo.getCollectionName(),
                                              cbo.getUniqueCollectionID() );
					// the user group is named after the sub profile 0
					if(CollectionProfile.STUDIO_PROFILE_IDS[i] == 0 )
					    profileName = aProfile.getDisplayName();

					// IRPROFILE table
					fields = new StringBuffer("");
					values = new StringBuffer("");

					sqlGenUtil.appendFieldAndValue(fields, "ProfileID",
					                                     2,
					                                     values, aProfile.getId());
					sqlGenUtil.appendFieldAndValue(fields, "CollectionID",
					                                     2,
					                                     values, cbo.getUniqueCollectionID().intValue());
					sqlGenUtil.appendFieldAndValue(fields, "SpsNum",
					                                     2,
					                                     values, aProfile.getSps());
					sqlGenUtil.appendFieldAndValue(fields, "ExportPriv",
					                                     2,
					                                     values, aProfile.getMaxExportSize());
					sqlGenUtil.appendFieldAndValue(fields, "PrintPriv",
					                                     2,
					                                     values, aProfile.isPrint());
					sqlGenUtil.appendFieldAndValue(fields, "EditPriv",
					                                     2,
					                                     values, aProfile.isEdit());
					sqlGenUtil.appendFieldAndValue(fields, "EditVocabPriv",
					                                     2,
					                                     values, aProfile.isEditVocab());
					sqlGenUtil.appendFieldAndValue(fields, "MaxViewableSize",
					                                     2,
					                                     values, aProfile.getMaxViewableSize());
					sqlGenUtil.appendFieldAndValue(fields, "HTMLExport",
					                                     2,
					                                     values, aProfile.isHTMLExport());
					sqlGenUtil.appendFieldAndValue(fields, "SaveGroups",
					                                     2,
					                                     values, aProfile.isSaveGroup());
					sqlGenUtil.appendFieldAndValue(fields, "DeleteGroups",
					                                     2,
					                                     values, aProfile.isDeleteGroup());
					sqlGenUtil.appendFieldAndValue(fields, "EditMVIPriv",
					                                     2,
					                                     values, aProfile.isEditMVI());
					sqlGenUtil.appendFieldAndValue(fields, "EditLinkPriv",
					                                     2,
					                                     values, aProfile.isEditLink());
					sqlGenUtil.appendFieldAndValue(fields, "EditMPDPriv",
					                                     2,
					                                     values, aProfile.isEditMPD());
					sqlGenUtil.appendFieldAndValue(fields, "DisplayName",
					                                     1,
					                                     values, aProfile.getDisplayName());
					sqlGenUtil.appendFieldAndValue(fields, "ApprovalLevel",
					                                     2,
					                                     values, aProfile.getApprovalLevel());
					sqlGenUtil.appendFieldAndValue(fields, "MedePermissions",
					                                     2,
					                                     values, aProfile.getMedePermissions());
					sqlGenUtil.appendFieldAndValue(fields, "ExportPresentationPriv",
					                                     2,
					                                     values, aProfile.getMaxPresentationExportSize());
					sqlGenUtil.appendFieldAndValue(fields, "EditPersonalCollections",
					                                     2,
					                                     values, aProfile.isEditPersonalCollections());

					queryStr = "INSERT INTO IRPROFILE (" + fields + ") VALUES (" + values + ")";
					dc.setQuery(queryStr);
					dc.runUpdateQuerySafe();
					dc.close();
				}

                // IRUSERGROUPS table
                int userGroupID = getNextUserGroupID();
                fields = new StringBuffer("");
                values = new StringBuffer("");
                sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
                                                     2,
                                                     values, cbo.getUniqueCollectionID().intValue());
                sqlGenUtil.appendFieldAndValue(fields, "GroupID",
                                                     2,
                                                     values, userGroupID);
                // the user group uses the first profile created above
                sqlGenUtil.appendFieldAndValue(fields, "ProfileID",
                                                     2,
                                                     values, thumbCacheProfileID);
                sqlGenUtil.appendFieldAndValue(fields, "GroupName",
                                                     1,
                                                     values, profileName);
                sqlGenUtil.appendFieldAndValue(fields, "GroupCodeKey",
                                                     1,
                                                     values, pcProfileCodeKey);
                sqlGenUtil.appendFieldAndValue(fields, "ConnectionPoolID",
                                                     2,
                                                     values, 1);
                sqlGenUtil.appendFieldAndValue(fields, "ConnectionReserve",
                                                     2,
                                                     values, 0);
                // allow all IP addresses
                sqlGenUtil.appendFieldAndValue(fields, "IPADDRESSRANGES",
                                                     1,
                                                     values, "0.0.0.0 - 255.255.255.255");
                sqlGenUtil.appendFieldAndValue(fields, "BrowserIPAddressRanges",
                                                     1,
                                                     values, "0.0.0.0 - 255.255.255.255");
                sqlGenUtil.appendFieldAndValue(fields, "CreatedTimestamp",
                                                     1,
                                                     values, new SimpleDate().get());

                queryStr = "INSERT INTO IRUSERGROUPS (" + fields + ") VALUES (" + values + ")";
                dc.setQuery(queryStr);
                dc.runUpdateQuerySafe();
                dc.close();

                // store the group info in the CBO
                cbo.setCollectionUserGroupName(profileName);
                cbo.setCollectionUserGroupCodeKey(pcProfileCodeKey);
            }

            // SLSTANDARDSLOOKUP table
            int customStandardID = getNextFieldStandardID();
            fields = new StringBuffer("");
            values = new StringBuffer("");

            sqlGenUtil.appendFieldAndValue(fields, "StandardID",
                                                 2,
                                                 values, customStandardID);
            sqlGenUtil.appendFieldAndValue(fields, "Standard_Type",
                                                 2,
                                                 values, 4);
            sqlGenUtil.appendFieldAndValue(fields, "StandardName",
                                                 1,
                                                 values, pcStandardName);
            sqlGenUtil.appendFieldAndValue(fields, "ParentStandardID",
                                                 2,
                                                 values, catalogTemplate.getTemplateID());
            sqlGenUtil.appendFieldAndValue(fields, "Version",
                                                 1,
                                                 values, "1.0");
            sqlGenUtil.appendFieldAndValue(fields, "IsTemplate",
                                                 2,
                                                 values, false);
            sqlGenUtil.appendFieldAndValue(fields, "CreatedTimestamp",
                                                 1,
                                                 values, new SimpleDate().get());

            queryStr = ("INSERT INTO SLSTANDARDSLOOKUP (" + fields.toString() + ")" +
                        " VALUES (" + values.toString() + ")");
            dc.setQuery(queryStr);
            debugOut("Insert standards lookup query:\n" + dc.getQuery());
            dc.runUpdateQuerySafe();
            dc.close();

            // SLSTANDARDSSTARTUP table
            fields = new StringBuffer("");
            values = new StringBuffer("");
            sqlGenUtil.appendFieldAndValue(fields, "StandardID",
                                                 2,
                                                 values, customStandardID);
            // do not do thumb cache start up for personal collections
            sqlGenUtil.appendFieldAndValue(fields, "CreateThumbCache",
                                                 2,
                                                 values, cbo.isPersonalCollection() ? 0 : 1);
            for(int i=0; i<thumbIds.size(); i++)
                sqlGenUtil.appendFieldAndValue(fields, "Thumbnail"+(i+1)+"FieldID",
                                                     2,
                                                     values, ((Integer)thumbIds.get(i)).intValue());
            for(int i=0; i<sortIds.size(); i++)
                sqlGenUtil.appendFieldAndValue(fields, "Sort"+(i+1)+"FieldID",
                                                     2,
                                                     values, ((Integer)sortIds.get(i)).intValue());

            queryStr = ("INSERT INTO SLSTANDARDSSTARTUP (" + fields.toString() + ")" +
                        " VALUES (" + values.toString() + ")");
            dc.setQuery(queryStr);
            debugOut("Insert standards startup query:\n" + dc.getQuery());
            dc.runUpdateQuerySafe();
            dc.close();

            // default field standard mappings
            List v = generateDefaultCollectionStandardMapUpdateBatch(cbo, catalogTemplate, customStandardID);
            if(v != null && v.size()>0)
            {
                dc.executeBatch(v, true);
                dc.close();
            }

            successStatus = true;
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in saveCollectionBuildingObject():\n" +
                     InsightUtilities.getStackTrace(e));
        }
        catch (Error e)
        {
            debugOut("Error in saveCollectionBuildingObject():\n" +
                     InsightUtilities.getStackTrace(e));
            return false;
        }
        finally
        {
            if(dc != null)
            	dc.close();
        }

        return successStatus;
    }

}
