/*
 * Turns a new collection-building object into rows across several collection configuration tables.
 * saveCollectionBuildingObject first sends non-temporary objects to the update path and virtual
 * ones to a separate save. It then resolves thumbnail and sort field names against the catalog
 * template and allocates IDs while holding a shared lock. Next it runs one INSERT per table
 * through a single DatabaseConnector, closing it after each statement. Personal collections get
 * owner and theme columns, while other collections also get default profiles and a user group; a
 * publisher, when set, has its cached entity info cleared for the new ID.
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
 * Adds collection saving on top of TrinityConnector; the database connector, ID generators,
 * catalog lookups and debugOut used below are not declared in this class, so they come from its
 * supertypes.
 */
public class MedeConnector extends TrinityConnector
{

	// GLOBAL VARIABLE DECS
	// --------------------------------------------------------------------
	protected MedePublisher publisher;

	// MISC METHODS
	// --------------------------------------------------------------------

	/**
	 * Saves a new full or personal collection to the server. Collections that are not temporary are
	 * updated instead, and virtual collections are saved separately.
	 * @return true if the collection was saved
	 */
	public boolean saveCollectionBuildingObject(CollectionBuildingObject newCol, ThemeFileManager tfm, int pcTeamId)
	{
		// dbc is declared before the try so the finally block can close it on every path out.
		debugOut("in saveCollectionBuildingObject().");
		DatabaseConnector dbc = null;

		// if this is really an update do that instead
		if (!newCol.isTemporary()) {
			// A non-temporary object is already stored, so the update path's result is returned
			// without opening a connection here.
			return updateCollectionBuildingObject(newCol);
		}

		// if this is a virtual collection then do that instead
		if (newCol.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE)) {
			// Virtual collections take their own save path, chosen by comparing the collection
			// type with VIRTUAL_TYPE.
			return saveVirtualCollection(newCol, tfm);
		}

		// the object should be valid at this point
		if ((newCol == null) || (newCol.getTCI() == null)) {
			// Without collection info there is nothing to write, so the save ends before any
			// connection is opened.
			return false;
		}

		else {
			// One connector is used for every statement below; it is closed after each statement
			// and then given the next query.
			dbc = getDatabaseConnector();
			try {
				TrinityCollectionInfo newInfo = newCol.getTCI();
				// The parent template supplies the field IDs for thumbnails and sorts, and its
				// template ID is written both as NativeStandardID and as ParentStandardID of the
				// new standard.
				BaseTemplate parentTemplate =
					getCatalogTemplate(newCol.getFieldStandardTemplateName());
				StringBuffer query;

				if (parentTemplate == null) { // template not found
					// Returning here still runs the finally block, which closes dbc.
					return false;
				}

				// get thumbnails and sort fields from catalog template
				List tds = new ArrayList();
				List sfs = new ArrayList();
				// Each thumbnail name is looked up first as a field name and then as a display
				// name. A name that resolves neither way is kept as -1 so positions stay aligned:
				// names [Title, Foo] with Title resolving to 12 give [12, -1], which become
				// ThumbnailDataField1=12 and ThumbnailDataField2=-1.
				Iterator iter = newCol.getThumbnailFields().iterator();
				String fieldName;
				BaseEntityField curField;
				while (iter.hasNext()) {
					fieldName = (String)iter.next();
					curField = parentTemplate.getLinkedEntityFieldByName(fieldName);
					if (curField == null) {
						curField = parentTemplate.getLinkedEntityFieldByDisplayName(fieldName);
					}
					if (curField != null) {
						tds.add(new Integer(curField.getID()));
					} else {
						tds.add(new Integer(-1)); // -1 means none
					}
				}

				// Sort fields are resolved the same way, keeping list order and using -1 for
				// unknown names.
				iter = newCol.getSortFields().iterator();
				while (iter.hasNext()) {
					fieldName = (String)iter.next();
					curField = parentTemplate.getLinkedEntityFieldByName(fieldName);
					if (curField == null) {
						curField = parentTemplate.getLinkedEntityFieldByDisplayName(fieldName);
					}
					if (curField != null) {
						sfs.add(new Integer(curField.getID()));
					} else {
						sfs.add(new Integer(-1)); // -1 means none
					}
				}

				// Stays 0 for personal collections; otherwise it holds the first profile ID, and
				// the default profiles take consecutive IDs starting from it.
				int newPersonalPool = 0;

				// ID allocation and every insert below run while holding this lock, so two calls
				// that synchronize on MAX_IDS_LOCK_OBJ cannot interleave their ID reads and
				// inserts.
				synchronized(MAX_IDS_LOCK_OBJ) {
						// get the next collection ids
		 				int [] ids = getNextCollectionID(dbc);

						// ids[0] becomes the collection ID and ids[1] the unique collection ID,
						// which keys the rows in every table written below.
						newCol.setCollectionID(ids[0]);
						newCol.setUniqueCollectionID(new Integer(ids[1]));

						// get other approved next column settings
						if (!newCol.isPersonalCollection()) { // get new profile info id
							// A profile ID is allocated only for non-personal collections, because
							// only they get default profiles.
							newPersonalPool = getNextProfileID();
						}

						// set the native standard on the collection info
						newInfo.setNativeStandardID(parentTemplate.getTemplateID());

						// Kept for the StandardName of the new SLSTANDARDSLOOKUP row.
						String newName = newCol.getCollectionName();

						// insert shared parameters: General
						StringBuffer fields = new StringBuffer();
						StringBuffer fvString = new StringBuffer();
						// Each appendFieldAndValue call adds a column name to fields and its value
						// to fvString together, so the two buffers stay in the same order for the
						// INSERT built later.
						SqlQueryGenerator sqlGenerator = getQueryGeneratorUtil();

						// owner's user id for personal collections
						int newOwnerId = getInsightUserID(newInfo.getPcOwner(), true, dbc);

						// personal collections get owner settings and theme backgrounds
						if (newCol.isPersonalCollection()) {
							// The theme base URL is joined to each background file name without
							// adding a separator, so it must already end in one.
							String personalCollectionThemeDir = tfm.getBrowserBaseThemeURL();

							// set PC-ONLY variables
							sqlGenerator.appendFieldAndValue(fields, "IsPersonalCollection",
												2, fvString, "1");
							sqlGenerator.appendFieldAndValue(fields, "PcOwnerID",
												2, fvString, newOwnerId);
							sqlGenerator.appendFieldAndValue(fields, "PcOwnerUserGroupID",
												2, fvString, pcTeamId);
							sqlGenerator.appendFieldAndValue(fields, "PcUserGroupMemberPrivs",
												2, fvString, newInfo.getPcUsrGrpMemberPrivs());
							sqlGenerator.appendFieldAndValue(fields, "PcNonUserGroupMemberPrivs",
												2, fvString, newInfo.getPcNonUsrGrpMemberPrivs());

							// Personal collections store UserCollection 0, while shared ones store
							// their own unique collection ID in the else branch.
							sqlGenerator.appendFieldAndValue(fields, "UserCollection",
												2, fvString, 0);

							sqlGenerator.appendFieldAndValue(fields, "BrowserBGMenu",
												1, fvString, personalCollectionThemeDir + "menu_bg.jpg");
							sqlGenerator.appendFieldAndValue(fields, "BrowserBGGroupLeft",
												1, fvString, personalCollectionThemeDir + "groupleft_bg.jpg");
							sqlGenerator.appendFieldAndValue(fields, "BrowserBGGroupLeftNS",
												1, fvString, personalCollectionThemeDir + "groupleft_bg_ns.jpg");
							sqlGenerator.appendFieldAndValue(fields, "BrowserBGGroupRight",
												1, fvString, personalCollectionThemeDir + "groupright_bg.jpg");
							sqlGenerator.appendFieldAndValue(fields, "BrowserBGGWBottom",
												1, fvString, personalCollectionThemeDir + "gwbottom_bg.jpg");
							sqlGenerator.appendFieldAndValue(fields, "BrowserBGGWTop",
												1, fvString, personalCollectionThemeDir + "gwtop_bg.jpg");
						}
						else {
							// Points at newPersonalPool, the ID of the first default profile
							// inserted further down.
							sqlGenerator.appendFieldAndValue(fields, "ThumbCacheProfileID",
												2, fvString, newPersonalPool);
							sqlGenerator.appendFieldAndValue(fields, "UserCollection",
												2, fvString, newCol.getUniqueCollectionID().intValue());
							sqlGenerator.appendFieldAndValue(fields, "IsPersonalCollection",
												2, fvString, "0");
						}
						sqlGenerator.appendFieldAndValue(fields, "InstitutionID",
											1, fvString, newCol.getInstitutionID());
						sqlGenerator.appendFieldAndValue(fields, "CollectionID",
											1, fvString, newCol.getCollectionID());
						sqlGenerator.appendFieldAndValue(fields, "VCID",
											1, fvString, newCol.getVCID());
						sqlGenerator.appendFieldAndValue(fields, "UniqueCollectionID",
											2, fvString, newCol.getUniqueCollectionID().toString());
						// NativeStandardID was set from the parent template's ID just above, so it
						// matches ParentStandardID in the standards lookup row.
						sqlGenerator.appendFieldAndValue(fields, "NativeStandardID",
											2, fvString, newInfo.getNativeStandardID() + "");
						sqlGenerator.appendFieldAndValue(fields, "CollectionName",
											1, fvString, newInfo.getCollectionName());
						sqlGenerator.appendFieldAndValue(fields, "InitialActivity",
											2, fvString, newInfo.getInitialActivity());
						sqlGenerator.appendFieldAndValue(fields, "InitialGroupOpen",
											1, fvString, newInfo.getCollectionName());
						sqlGenerator.appendFieldAndValue(fields, "DisplayArtistStories",
											2, fvString, "0");
						sqlGenerator.appendFieldAndValue(fields, "VerticalBarX",
											2, fvString, newInfo.getVerticalBarX());
						sqlGenerator.appendFieldAndValue(fields, "HorizontalBarY",
											2, fvString, newInfo.getHorizontalBarY());
						// The background color is split into three integer columns, one for each
						// of red, green and blue.
						sqlGenerator.appendFieldAndValue(fields, "BackgroundColorR",
											2, fvString, newInfo.getBackgroundColor().getRed());
						sqlGenerator.appendFieldAndValue(fields, "BackgroundColorG",
											2, fvString, newInfo.getBackgroundColor().getGreen());
						sqlGenerator.appendFieldAndValue(fields, "BackgroundColorB",
											2, fvString, newInfo.getBackgroundColor().getBlue());
						sqlGenerator.appendFieldAndValue(fields, "LargeThumbnailThreshold",
											2, fvString, newInfo.getLargeThumbnailThreshold());
						sqlGenerator.appendFieldAndValue(fields, "DefaultViewResolution",
											2, fvString, newInfo.getDefaultViewResolution());
						sqlGenerator.appendFieldAndValue(fields, "GroupTopInset",
											2, fvString, newInfo.getGroupTopInset());
						sqlGenerator.appendFieldAndValue(fields, "GroupLeftInset",
											2, fvString, newInfo.getGroupLeftInset());
						sqlGenerator.appendFieldAndValue(fields, "GroupSpacingH",
											2, fvString, newInfo.getGroupSpacingH());
						sqlGenerator.appendFieldAndValue(fields, "GroupSpacingV",
											2, fvString, newInfo.getGroupSpacingV());
						sqlGenerator.appendFieldAndValue(fields, "MenuXPosition",
											2, fvString, newInfo.getMenuXPosition());
						sqlGenerator.appendFieldAndValue(fields, "MaximumWindows",
											2, fvString, newInfo.getMaximumWindows());
						sqlGenerator.appendFieldAndValue(fields, "InterWindowSpacing",
											2, fvString, newInfo.getInterWindowSpacing());
						// The minimum image window size is likewise stored as separate width and
						// height columns.
						sqlGenerator.appendFieldAndValue(fields, "MinImageWindowSizeWidth",
											2, fvString, newInfo.getMinImageWindowSize().width);
						sqlGenerator.appendFieldAndValue(fields, "MinImageWindowSizeHeight",
											2, fvString, newInfo.getMinImageWindowSize().height);
						sqlGenerator.appendFieldAndValue(fields, "DragSpeedCoeffecient",
											2, fvString, newInfo.getDragSpeedCoeffecient());
						sqlGenerator.appendFieldAndValue(fields, "InitialGroupROnly",
											2, fvString, "1");
						sqlGenerator.appendFieldAndValue(fields, "HelpGroup",
											1, fvString, newInfo.getHelpGroup());
						sqlGenerator.appendFieldAndValue(fields, "HelpImage",
											1, fvString, newInfo.getHelpImage());
						sqlGenerator.appendFieldAndValue(fields, "SimultaneousIWLoads",
											2, fvString, newInfo.getSimultaneousIWLoads());
						sqlGenerator.appendFieldAndValue(fields, "SimultaneousGWLoads",
											2, fvString, newInfo.getSimultaneousGWLoads());
						sqlGenerator.appendFieldAndValue(fields, "MacWidthAdjustment",
											2, fvString, newInfo.getMacWidthAdjustment());
						sqlGenerator.appendFieldAndValue(fields, "BGURL",
											1, fvString, newInfo.getBGURL());
						// Boolean settings are written as the strings "1" and "0".
						sqlGenerator.appendFieldAndValue(fields, "FastScaling",
											2, fvString, (newInfo.getScaleFast()) ? "1" : "0");
						sqlGenerator.appendFieldAndValue(fields, "CopyrightStatement",
											1, fvString, newInfo.getCopyrightStatement());
						sqlGenerator.appendFieldAndValue(fields, "ForceCollectionNameDisplay",
											2, fvString, (newInfo.getForceCollectionName()) ? "1" : "0");
						sqlGenerator.appendFieldAndValue(fields, "ShortDescription",
											1, fvString, newCol.getDescription());
						sqlGenerator.appendFieldAndValue(fields, "LongDescriptionURL",
											1, fvString, newCol.getCollectionURL());
						// Creation time comes from SimpleDate at the moment of the insert.
						sqlGenerator.appendFieldAndValue(fields, "CreatedTimestamp",
											1, fvString, new SimpleDate().get());
						// Language and country are fixed defaults rather than taken from the
						// collection.
						sqlGenerator.appendFieldAndValue(fields, "LanguageCode",
											1, fvString, "en"); // default
						sqlGenerator.appendFieldAndValue(fields, "CountryCode",
											1, fvString, "US"); // default

						// browser defaults
						sqlGenerator.appendFieldAndValue(fields, "BrowserSecurity",
											2, fvString, 1);
						// The remote launch URLs come from the primary server instance when the
						// row is built.
						sqlGenerator.appendFieldAndValue(fields, "BrowserRtlURL",
											1, fvString,
											InsightSmartServer.getPrimaryServerInstance().getBrowserRemoteLaunchURL());
						sqlGenerator.appendFieldAndValue(fields, "BrowserRtlImage",
											1, fvString, "http://www.software-vendor.example/support/remotelaunch/icon.gif");

						// java remote launch base URL
						sqlGenerator.appendFieldAndValue(fields, "RemoteLaunchBaseURL",
											1, fvString, InsightSmartServer
											.getPrimaryServerInstance().getJvaRemoteLaunchURL());

						/*
						 * Insert the remote launch hyperlink template,
						 * which contains the 'open in Insight' text
						 */
						sqlGenerator.appendFieldAndValue(fields, "RemoteLaunchHyperlinkTemplate ",
											1, fvString,	"<a onFocus=\"this.blur()\" href=\"javascript:iw=window.open('$S1','RedirectorLaunch','height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + ''); void(0);\">[open in Insight&#8482;]</a>");

						// thumbnail and sort field ids
						for (int i = 0; i < tds.size(); i++) {
							// Column names are numbered from 1, so list index 0 becomes
							// ThumbnailDataField1; there is one column for each thumbnail name the
							// collection supplied, including unresolved ones written as -1.
							sqlGenerator.appendFieldAndValue(fields,
								("ThumbnailDataField" + (i + 1)),
								1,
								fvString,
								((Integer)tds.get(i)).toString());
						}

						// Default sort columns follow the same 1-based numbering over the sort
						// list.
						for (int i = 0; i < sfs.size(); i++) {
							sqlGenerator.appendFieldAndValue(fields,
								("DefaultSortField" + (i + 1)),
								1,
								fvString,
								((Integer)sfs.get(i)).toString());
						}

						// Column list and value list line up because every append above added to
						// both buffers in the same call.
						query = new StringBuffer();
						query.append("INSERT INTO ")
							.append("IRCOLLECTIONCONFIGURATIONINFO")
							.append(" (")
							.append(fields.toString())
							.append(")")
							.append(" VALUES (")
							.append(fvString.toString())
							.append(")");

						dbc.setQuery(query.toString());
						debugOut("Insert collection info cmd:\n" + dbc.getQuery());
						dbc.runUpdateQuerySafe();

						// The connector is closed after each statement and reused for the next
						// one, a pattern kept throughout this method.
						dbc.close();

						// clear cached data for this collection id
						TrinityIndexer.clearBrowserFieldsCache(newCol.getUniqueCollectionID());
						if (publisher != null) {
							publisher.clearEntityInfo(newCol.getUniqueCollectionID());
						}

						// do IRAPPROVALLEVELS
						fields = new StringBuffer();
						fvString = new StringBuffer();

						sqlGenerator.appendFieldAndValue(fields, "UniqueCollectionID",
											2, fvString,
											newCol.getUniqueCollectionID().toString());
						sqlGenerator.appendFieldAndValue(fields, "ApprovalLevel",
											2, fvString, 0);
						sqlGenerator.appendFieldAndValue(fields, "CommitToInvertedData",
											2, fvString, 1);
						sqlGenerator.appendFieldAndValue(fields, "CommitToSourceData",
											2, fvString, 0);

						query = new StringBuffer();
						query.append("INSERT INTO ")
							.append("IRAPPROVALLEVELS")
							.append(" (")
							.append(fields.toString())
							.append(")")
							.append(" VALUES (")
							.append(fvString.toString())
							.append(")");

						dbc.setQuery(query.toString());
						debugOut("Insert approval level:\n" + dbc.getQuery());
						dbc.runUpdateQuerySafe();

						dbc.close();

						// do IROBJECTDIMENSION
						fields = new StringBuffer();
						fvString = new StringBuffer();

						sqlGenerator.appendFieldAndValue(fields, "UniqueCollectionID",
											2, fvString,
											newCol.getUniqueCollectionID().toString());
						sqlGenerator.appendFieldAndValue(fields, "WIDTHFIELDID",
											2, fvString, 0);
						sqlGenerator.appendFieldAndValue(fields, "HEIGHTFIELDID",
											2, fvString, 0);
						sqlGenerator.appendFieldAndValue(fields, "METRIC",
											2, fvString, 0);
						sqlGenerator.appendFieldAndValue(fields, "WIDTHQUALIFIERFIELDID",
											2, fvString, 0);
						sqlGenerator.appendFieldAndValue(fields, "WIDTHQUALIFIERVALUE",
											1, fvString, "");
						sqlGenerator.appendFieldAndValue(fields, "HEIGHTQUALIFIERFIELDID",
											2, fvString, 0);
						sqlGenerator.appendFieldAndValue(fields, "HEIGHTQUALIFIERVALUE",
											1, fvString, "");
						sqlGenerator.appendFieldAndValue(fields, "WIDTHMETRICFIELDID",
											2, fvString, 0);
						sqlGenerator.appendFieldAndValue(fields, "HEIGHTMETRICFIELDID",
											2, fvString, 0);
						sqlGenerator.appendFieldAndValue(fields, "METRICNAMEMAP",
											1, fvString, "");

						query = new StringBuffer();
						query.append("INSERT INTO ")
							.append("IROBJECTDIMENSION")
							.append(" (")
							.append(fields.toString())
							.append(")")
							.append(" VALUES (")
							.append(fvString.toString())
							.append(")");

						dbc.setQuery(query.toString());
						debugOut("Insert object dimension level:\n" + dbc.getQuery());
						dbc.runUpdateQuerySafe();

						dbc.close();

						// InsertIRGROUPS
						int colGroupId  = getNextGroupId();
						fields = new StringBuffer();
						fvString = new StringBuffer();

						sqlGenerator.appendFieldAndValue(fields, "UniqueCollectionID",
											2, fvString,
											newCol.getUniqueCollectionID().toString());
						sqlGenerator.appendFieldAndValue(fields, "GroupID",
											2, fvString, colGroupId);
						sqlGenerator.appendFieldAndValue(fields, "Name",
											1, fvString, newCol.getCollectionName());
						sqlGenerator.appendFieldAndValue(fields, "GroupType",
											2, fvString, 1);
						sqlGenerator.appendFieldAndValue(fields, "VCID",
											1, fvString, newCol.getVCID());
						// One timestamp is reused for both CreatedTimestamp and
						// LastModifiedTimestamp so the two are equal; fieldName is reused here
						// only to hold it.
						fieldName = new SimpleDate().get();
						sqlGenerator.appendFieldAndValue(fields, "CreatedTimestamp",
											1, fvString, fieldName);
						sqlGenerator.appendFieldAndValue(fields, "LastModifiedTimestamp",
											1, fvString, fieldName);


						query = new StringBuffer();
						query.append("INSERT INTO ")
							.append("IRGROUPS")
							.append(" (")
							.append(fields.toString())
							.append(")")
							.append(" VALUES (")
							.append(fvString.toString())
							.append(")");

						dbc.setQuery(query.toString());
						debugOut("Insert collection group:\n" + dbc.getQuery());
						dbc.runUpdateQuerySafe();

						dbc.close();

						// Stays null for personal collections; for shared ones it takes the
						// display name of the profile whose studio ID is 0.
						String userGroupName = null;	// saved to the collection building object below
						String userGroupCodeKey = "admin";

						// Only shared collections receive default profiles and a user group.
						if (!newCol.isPersonalCollection()) {
							// add default profiles
							for (int i = 0; i < CollectionProfile.STUDIO_PROFILE_IDS.length; i++) {
								// Profile IDs run from newPersonalPool in array order: with
								// newPersonalPool 500 and three studio IDs they are 500, 501 and
								// 502.
								CollectionProfile curProfile =
									new CollectionProfile(newPersonalPool + i,
										1,
										CollectionProfile.STUDIO_PROFILE_IDS[i],
										newCol.getCollectionName(),
										newCol.getUniqueCollectionID());

								// the user group is named after profile 0
								if (CollectionProfile.STUDIO_PROFILE_IDS[i] == 0) {
									userGroupName = curProfile.getDisplayName();
								}

								fields = new StringBuffer();
								fvString = new StringBuffer();

								sqlGenerator.appendFieldAndValue(fields, "ProfileID",
													2, fvString, curProfile.getId());
								sqlGenerator.appendFieldAndValue(fields, "CollectionID",
													2, fvString,
													newCol.getUniqueCollectionID().intValue());
								sqlGenerator.appendFieldAndValue(fields, "SpsNum",
													2, fvString, curProfile.getSps());
								sqlGenerator.appendFieldAndValue(fields, "ExportPriv",
													2, fvString, curProfile.getMaxExportSize());
								sqlGenerator.appendFieldAndValue(fields, "PrintPriv",
													2, fvString, curProfile.isPrint());
								sqlGenerator.appendFieldAndValue(fields, "EditPriv",
													2, fvString, curProfile.isEdit());
								sqlGenerator.appendFieldAndValue(fields, "EditVocabPriv",
													2, fvString, curProfile.isEditVocab());
								sqlGenerator.appendFieldAndValue(fields, "MaxViewableSize",
													2, fvString, curProfile.getMaxViewableSize());
								sqlGenerator.appendFieldAndValue(fields, "HTMLExport",
													2, fvString, curProfile.isHTMLExport());
								sqlGenerator.appendFieldAndValue(fields, "SaveGroups",
													2, fvString, curProfile.isSaveGroup());
								sqlGenerator.appendFieldAndValue(fields, "DeleteGroups",
													2, fvString, curProfile.isDeleteGroup());
								sqlGenerator.appendFieldAndValue(fields, "EditMVIPriv",
													2, fvString, curProfile.isEditMVI());
								sqlGenerator.appendFieldAndValue(fields, "EditLinkPriv",
													2, fvString, curProfile.isEditLink());
								sqlGenerator.appendFieldAndValue(fields, "EditMPDPriv",
													2, fvString, curProfile.isEditMPD());
								sqlGenerator.appendFieldAndValue(fields, "DisplayName",
													1, fvString, curProfile.getDisplayName());
								sqlGenerator.appendFieldAndValue(fields, "ApprovalLevel",
													2, fvString, curProfile.getApprovalLevel());
								sqlGenerator.appendFieldAndValue(fields, "MedePermissions",
													2, fvString, curProfile.getMedePermissions());
								sqlGenerator.appendFieldAndValue(fields, "ExportPresentationPriv",
													2, fvString, curProfile.getMaxPresentationExportSize());
								sqlGenerator.appendFieldAndValue(fields, "EditPersonalCollections",
													2, fvString, curProfile.isEditPersonalCollections());
								
								// One IRPROFILE row is inserted per default profile, keyed by the
								// unique collection ID.
								query = new StringBuffer();
								query.append("INSERT INTO ")
									.append("IRPROFILE")
									.append(" (")
									.append(fields)
									.append(") VALUES (")
									.append(fvString)
									.append(")");

								dbc.setQuery(query.toString());
								dbc.runUpdateQuerySafe();

								dbc.close();
							}

							// Now insert the new user group
							int newUserGroupID = getNextUserGroupID();

							fields = new StringBuffer();
							fvString = new StringBuffer();

							sqlGenerator.appendFieldAndValue(fields, "UniqueCollectionID",
												2, fvString, newCol.getUniqueCollectionID().intValue());
							sqlGenerator.appendFieldAndValue(fields, "GroupID",
												2, fvString, newUserGroupID);
							sqlGenerator.appendFieldAndValue(fields, "ProfileID",
												2, fvString, newPersonalPool);
							sqlGenerator.appendFieldAndValue(fields, "GroupName",
												1, fvString, userGroupName);
							sqlGenerator.appendFieldAndValue(fields, "GroupCodeKey",
												1, fvString, userGroupCodeKey);
							sqlGenerator.appendFieldAndValue(fields, "ConnectionPoolID",
												2, fvString, 1);
							sqlGenerator.appendFieldAndValue(fields, "ConnectionReserve",
												2, fvString, 0);
							// Both address range columns are set to the full IPv4 range.
							sqlGenerator.appendFieldAndValue(fields, "IPADDRESSRANGES",
												1, fvString, "0.0.0.0 - 255.255.255.255"); // allow all
							sqlGenerator.appendFieldAndValue(fields, "BrowserIPAddressRanges",
												1, fvString, "0.0.0.0 - 255.255.255.255"); // allow all
							sqlGenerator.appendFieldAndValue(fields, "CreatedTimestamp",
												1, fvString, new SimpleDate().get());

							query = new StringBuffer();
							query.append("INSERT INTO ")
								.append("IRUSERGROUPS")
								.append(" (")
								.append(fields)
								.append(") VALUES (")
								.append(fvString)
								.append(")");

							dbc.setQuery(query.toString());
							dbc.runUpdateQuerySafe();

							dbc.close();

							// save the user group data to the collection building object
							newCol.setCollectionUserGroupName(userGroupName);
							newCol.setCollectionUserGroupCodeKey(userGroupCodeKey);
						}


						// A new field standard is registered for the collection, with type 4 and
						// the parent template as its parent.
						int newFieldStandardId = getNextFieldStandardID();

						// insert SLSTANDARDSLOOKUP
						fields = new StringBuffer();
						fvString = new StringBuffer();

						sqlGenerator.appendFieldAndValue(fields, "StandardID",
											2, fvString, newFieldStandardId);
						sqlGenerator.appendFieldAndValue(fields, "Standard_Type",
											2, fvString, 4);
						sqlGenerator.appendFieldAndValue(fields, "StandardName",
											1, fvString, newName);
						sqlGenerator.appendFieldAndValue(fields, "ParentStandardID",
											2, fvString, parentTemplate.getTemplateID());
						sqlGenerator.appendFieldAndValue(fields, "Version",
											1, fvString, "1.0");
						// Marked as not a template, unlike the parent it derives from.
						sqlGenerator.appendFieldAndValue(fields, "IsTemplate",
											2, fvString, false);
						sqlGenerator.appendFieldAndValue(fields, "CreatedTimestamp",
											1, fvString, new SimpleDate().get());

						query = new StringBuffer();
						query.append("INSERT INTO ")
							.append("SLSTANDARDSLOOKUP")
							.append(" (")
							.append(fields.toString())
							.append(") ")
							.append("VALUES ")
							.append("(")
							.append(fvString.toString())
							.append(")");

						dbc.setQuery(query.toString());
						debugOut("Insert standards lookup query:\n" + dbc.getQuery());
						dbc.runUpdateQuerySafe();

						dbc.close();

						// insert SLSTANDARDSSTARTUP
						fields = new StringBuffer();
						fvString = new StringBuffer();

						sqlGenerator.appendFieldAndValue(fields, "StandardID",
											2, fvString, newFieldStandardId);
						// Personal collections skip thumbnail cache creation, with 0 for personal
						// and 1 for shared.
						sqlGenerator.appendFieldAndValue(fields, "CreateThumbCache",
											2, fvString, newCol.isPersonalCollection() ? 0 : 1);

						// thumbnail and sort field ids
						for (int i = 0; i < tds.size(); i++) {
							// The same resolved IDs are written again here as integers, under the
							// names Thumbnail1FieldID, Sort1FieldID and so on.
							sqlGenerator.appendFieldAndValue(fields,
								("Thumbnail" + (i + 1) + "FieldID"),
								2,
								fvString,
								((Integer)tds.get(i)).intValue());
						}

						for (int i = 0; i < sfs.size(); i++) {
							sqlGenerator.appendFieldAndValue(fields,
								("Sort" + (i + 1) + "FieldID"),
								2,
								fvString,
								((Integer)sfs.get(i)).intValue());
						}

						query = new StringBuffer();
						query.append("INSERT INTO ")
							.append("SLSTANDARDSSTARTUP")
							.append(" (")
							.append(fields.toString())
							.append(") ")
							.append("VALUES ")
							.append("(")
							.append(fvString.toString())
							.append(")");

						dbc.setQuery(query.toString());
						debugOut("Insert standards startup query:\n" + dbc.getQuery());
						dbc.runUpdateQuerySafe();

						dbc.close();

						// insert default native template mappings
						List batchStatements =
							generateDefaultCollectionStandardMapUpdateBatch(newCol,
								parentTemplate, newFieldStandardId);

						// Mapping statements come from
						// generateDefaultCollectionStandardMapUpdateBatch, and a null or empty
						// batch skips the call.
						if ((batchStatements != null) && (batchStatements.size() > 0)) {
							dbc.executeBatch(batchStatements, true);
							dbc.close();
						}

					}

					// true is returned only after every insert above has run without an exception
					// reaching the catch blocks.
					return true;


			}
			catch (Exception e) {
				// An Exception is logged with its stack trace; this branch does not return, so
				// control passes through finally to the final return false.
				debugOut("Exception in saveCollectionBuildingObject():\n"
					+ InsightUtilities.getStackTrace(e));
			}
			catch (Error err) {
				// Errors are caught and logged too, and return false.
				debugOut("Error in saveCollectionBuildingObject():\n"
					+ InsightUtilities.getStackTrace(err));
				return false;
			}
			finally {
				// Runs on every exit from the try, including the early return when no template is
				// found, so the connector is closed even if a statement failed.
				if (dbc != null) {
					dbc.close();
				}
			}
		}
		// Reached only after a caught Exception.
		return false;
	}

}
