/*
 * Reads and writes collection profile rows in the IRProfile table by building SQL text and running
 * it through a database connector. doInsert and doDelete write one profile each, while getRecords
 * and getRecord read rows back into CollectionServerProfile objects, or into CcMedeProfile objects
 * when asked. The optional MPD and MEDE columns are probed while reading: a failed field lookup
 * clears supportsMpd or supportsMede, and the cleared flag is passed into every profile built
 * afterwards. Each method catches its own exceptions and logs them, returning what it has, or
 * null, instead of throwing.
 */
package com.talrabex.insight.admin.collserver.profile;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeProfile;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

public class CollectionServerProfileRecordHandler extends DatabaseRecordHandler {
    /**
     * Starts true and is cleared when a read finds no EditMpdPriv column; doInsert sets it back
     * from getSupportsMpd, and until then a cleared value carries into later rows and later calls.
     */
    private boolean supportsMpd = true;
    /**
     * Same life cycle as supportsMpd, but for the ApprovalLevel and MEDEPermissions columns.
     */
    private boolean supportsMede = true;

    public CollectionServerProfileRecordHandler(AdministeredServerConnector administeredServerConnector) {
        super(administeredServerConnector);
        COMPONENT_CODE = "CollectionServerProfileRecordHandler";
    } //constructor

    public void doInsert(DatabaseRecord record) {
    	// Both getters return true, so every insert names the MPD and MEDE columns whatever an
    	// earlier read found.
    	supportsMede = getSupportsMede();
    	supportsMpd = getSupportsMpd();
        try {
            CollectionServerProfile profile = (CollectionServerProfile)record;
            DatabaseConnector dbConnector = getDatabaseConnector();

            // The column list and the VALUES list are built in the same order, optional columns
            // included, so a new column must be added at the same position in both.
            StringBuffer insertProfileQuery = new StringBuffer("INSERT INTO IRProfile ");
            insertProfileQuery.append("( ProfileID, CollectionID, SPSNum, ExportPriv, ExportPresentationPriv, EditPriv, ");
            insertProfileQuery.append(" EditVocabPriv, MaxViewableSize, HTMLExport, SaveGroups, DeleteGroups, ");
            insertProfileQuery.append(" EditLinkPriv, EditMVIPriv");
            if(supportsMpd){
            	insertProfileQuery.append(", EditMpdPriv");
			}//end if supportsMpd
            if (supportsMede) {
            	insertProfileQuery.append(", ApprovalLevel, MEDEPermissions");
            }
            insertProfileQuery.append(", DisplayName) ");
            // Numeric fields are appended as they are, and boolean privileges go through
            // convertToInt.
            insertProfileQuery.append("VALUES ( " + profile.getProfileId() + ", ");
            insertProfileQuery.append(profile.getCollectionId() + ", ");
            insertProfileQuery.append(profile.getSpsNum() + ", ");
            insertProfileQuery.append(profile.getExportPriv() + ", ");
            insertProfileQuery.append(profile.getExportPresentationPriv() + ", ");
            insertProfileQuery.append(convertToInt(profile.getEditPriv()) + ", ");
            insertProfileQuery.append(convertToInt(profile.getEditVocabPriv()) + ", ");
            insertProfileQuery.append(profile.getEditMaxViewableSize() + ", ");
            insertProfileQuery.append(convertToInt(profile.getHtmlExport()) + ", ");
            insertProfileQuery.append(convertToInt(profile.getSaveGroups()) + ", ");
            insertProfileQuery.append(convertToInt(profile.getDeleteGroups()) + ", ");
            insertProfileQuery.append(convertToInt(profile.getEditLinkPriv()) + ", ");
            insertProfileQuery.append(convertToInt(profile.getEditMviPriv()));
            // These checks match the ones on the column list, which keeps each value under its own
            // column.
            if(supportsMpd){
            	insertProfileQuery.append(", " + convertToInt(profile.getEditMpdPriv()));
			}//end if supportsMpd
            if (supportsMede) {
            	insertProfileQuery.append(", " + profile.getApprovalLevel());
            	insertProfileQuery.append(", " + profile.getMedePermissions());
            }

            // Only the display name is text, and only it goes through prepForInsertQuery;
            // DisplayName comes last in both lists.
            insertProfileQuery.append(", " + DatabaseRecordHandler.prepForInsertQuery(profile.getDisplayName()) + ");");

            dbConnector.setQuery(insertProfileQuery.toString());
            debugOut("insertProfileQuery query: \n" + dbConnector.getQuery(), 3);

            dbConnector.runQuery();
            dbConnector.close();
        } catch( Exception e ) {
            // Failures are only logged, so the caller gets no sign that the row was not written.
            debugOut("Exception in doInsert(): " + e);
        } //end try catch
    } //end doInsert()

    public void doDelete(DatabaseRecord record) {
        CollectionServerProfile profile = (CollectionServerProfile) record;
        try{
            DatabaseConnector dbConnector = getDatabaseConnector();

            StringBuffer deleteProfileQuery = new StringBuffer("DELETE FROM IRProfile");
            // A row is matched by ProfileID together with CollectionID, so the same ProfileID in
            // another collection is not touched.
            deleteProfileQuery.append(" WHERE (ProfileID = " + profile.getProfileId());
            deleteProfileQuery.append(" AND CollectionID = " + profile.getCollectionId() + ");");
            dbConnector.setQuery(deleteProfileQuery.toString());
            debugOut("deleteProfileQuery query: \n" + dbConnector.getQuery(), 3);

            dbConnector.runQuery();
            dbConnector.close();
        }catch(Exception e){
            debugOut("Exception in doDelete(): " + e);
        }//end try catch
    } //end doDelete()

    public Vector getRecords() {
        // -1 means no collection filter, so profiles of all collections are returned.
        return getRecords(-1);
    } //end getRecords()

    public Vector getRecords(int collectionId) {
        return getRecords(collectionId, false);
    } //end getRecords()
    public Vector getRecords(int collectionId, boolean getCcMedeProfiles) {
        debugOut("in getRecords()");
        Vector profiles = new Vector();
        int newCollectionId = collectionId;
        // The results are not kept; the fields keep whatever earlier calls left in them.
        getSupportsMpd();
        getSupportsMede();

        try {
            DatabaseConnector dbConnector = getDatabaseConnector();
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable("IRProfile", null, "*");
            // Without a filter every IRProfile row is read; rows come back ordered by ProfileID
            // either way.
            if (newCollectionId !=  -1){
                queryGenerator.appendToWhere("IRProfile.CollectionID = " + newCollectionId);
            }//end if newCollectionId !=  -1
            queryGenerator.addOrderBy("IRProfile", "ProfileID");

            dbConnector.setQuery(queryGenerator.getQuery());
            debugOut("Profiles query: \n" + dbConnector.getQuery(), 3);
            dbConnector.runQuery();

            if(dbConnector.more()) {
             	while (dbConnector.more()) {
                    boolean editMpdPrivValue = false;
                    // A missing EditMpdPriv column shows up as an exception here; the row then
                    // reads false, and supportsMpd is cleared for this row and every later one.
                    try{
                    	int editMpdPriv = dbConnector.getIntegerFieldByName("EditMpdPriv");
                    	if(editMpdPriv == 1){
                    		editMpdPrivValue = true;
                    	}//end if editMpdPriv
                    }catch(Exception ex){
						debugOut("Caught the editMpdPrivValue exception because the column does not exist");
						supportsMpd = false;
					}//end try-catch

                    int approvalLevelInt = 0;
                    int medePermissionsInt = 0;
                    // ApprovalLevel and MEDEPermissions are read together; if either lookup fails,
                    // both fall back to 0 and supportsMede is cleared.
                    try {
                        approvalLevelInt  = dbConnector.getIntegerFieldByName("ApprovalLevel");
                        medePermissionsInt = dbConnector.getIntegerFieldByName("MEDEPermissions");
                    } catch (Exception e) {
                        debugOut("Caught the ApprovalLevel exception because the column does not exist");
                        supportsMede = false;
                        approvalLevelInt = 0;
                        medePermissionsInt = 0;
                    }

					// The flag only chooses the class; both branches pass the same values in the
					// same order.
					if (!getCcMedeProfiles) {
	                    // An integer column holding 1 becomes true, and any other value becomes
	                    // false.
	                    profiles.addElement(
								new CollectionServerProfile((CollectionServer)serverConnector.getAdministeredServer(),
								dbConnector.getIntegerFieldByName("ProfileID"),
								dbConnector.getIntegerFieldByName("CollectionID"),
								(dbConnector.getIntegerFieldByName("SaveGroups") == 1 ? true : false),
								(dbConnector.getIntegerFieldByName("DeleteGroups") == 1 ? true : false),
								dbConnector.getIntegerFieldByName("SpsNum"),
								dbConnector.getIntegerFieldByName("ExportPriv"),
								dbConnector.getIntegerFieldByName("ExportPresentationPriv"),
								0,
								(dbConnector.getIntegerFieldByName("EditPriv") == 1 ? true : false),
								(dbConnector.getIntegerFieldByName("EditVocabPriv") == 1 ? true : false),
								dbConnector.getIntegerFieldByName("MaxViewableSize"),
								(dbConnector.getIntegerFieldByName("HtmlExport") == 1 ? true : false),
								(dbConnector.getIntegerFieldByName("EditLinkPriv") == 1 ? true : false),
								(dbConnector.getIntegerFieldByName("EditMviPriv") == 1 ? true : false),
								editMpdPrivValue,
								supportsMpd,
								dbConnector.getFieldByName("DisplayName"),
								supportsMede,
								approvalLevelInt,
								medePermissionsInt
								));
					} else {
	                    profiles.addElement(
								new CcMedeProfile((CollectionServer)serverConnector.getAdministeredServer(),
								dbConnector.getIntegerFieldByName("ProfileID"),
								dbConnector.getIntegerFieldByName("CollectionID"),
								(dbConnector.getIntegerFieldByName("SaveGroups") == 1 ? true : false),
								(dbConnector.getIntegerFieldByName("DeleteGroups") == 1 ? true : false),
								dbConnector.getIntegerFieldByName("SpsNum"),
								dbConnector.getIntegerFieldByName("ExportPriv"),
								dbConnector.getIntegerFieldByName("ExportPresentationPriv"),
								0,
								(dbConnector.getIntegerFieldByName("EditPriv") == 1 ? true : false),
								(dbConnector.getIntegerFieldByName("EditVocabPriv") == 1 ? true : false),
								dbConnector.getIntegerFieldByName("MaxViewableSize"),
								(dbConnector.getIntegerFieldByName("HtmlExport") == 1 ? true : false),
								(dbConnector.getIntegerFieldByName("EditLinkPriv") == 1 ? true : false),
								(dbConnector.getIntegerFieldByName("EditMviPriv") == 1 ? true : false),
								editMpdPrivValue,
								supportsMpd,
								dbConnector.getFieldByName("DisplayName"),
								supportsMede,
								approvalLevelInt,
								medePermissionsInt
								));
					}

                    // Moves the cursor on; without this call more() would keep reporting the same
                    // row.
                    dbConnector.next();
                } //end while more
            } //end if more

            dbConnector.close();
        } catch (Exception e) {
            // The returned vector still holds any rows read before the failure.
            debugOut("Exception in getRecords(): " + e);
        } //end try catch
        return profiles;
    } //end getRecords()

    /**
     * Looks up one profile by the ProfileID and CollectionID of the given record, and returns null
     * if no row matches or the query fails.
     */
    public DatabaseRecord getRecord(DatabaseRecord recordInfo) {
        debugOut("in getRecord()");
        CollectionServerProfile profile = null;
        int newProfileId = ((CollectionServerProfile)recordInfo).getProfileId();
        int newCollectionId = ((CollectionServerProfile)recordInfo).getCollectionId();

        try{
            DatabaseConnector dbConnector = getDatabaseConnector();
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable("IRProfile", null, "*");
            // Uses the same two-key match as doDelete.
            queryGenerator.appendToWhere("IRProfile.ProfileID = " + newProfileId + " AND " +
                                                    	"IRProfile" + ".CollectionID = " + newCollectionId);

            dbConnector.setQuery(queryGenerator.getQuery());
            debugOut("Profile query: \n" + dbConnector.getQuery(), 3);
            dbConnector.runQuery();

            // Only the first matching row is used.
            if(dbConnector.more()){
                boolean editMpdPrivValue = false;
                try{
                	int editMpdPriv = dbConnector.getIntegerFieldByName("EditMpdPriv");
                	if(editMpdPriv == 1){
                		editMpdPrivValue = true;
                	}//end if editMpdPriv
                }catch(Exception ex){
					debugOut("Caught the editMpdPrivValue exception in getRecord(record) because the column does not exist");
					supportsMpd = false;
				}//end try-catch

				// Same column probing as getRecords; a flag cleared here also affects later
				// getRecords calls, because the field is shared.
				int approvalLevelInt = 0;
					int medePermissionsInt = 0;
					try {
						approvalLevelInt  = dbConnector.getIntegerFieldByName("ApprovalLevel");
						medePermissionsInt = dbConnector.getIntegerFieldByName("MEDEPermissions");
					} catch (Exception e) {
						debugOut("Caught the ApprovalLevel exception in getRecord(record) because the column does not exist");
						supportsMede = false;
						approvalLevelInt = 0;
						medePermissionsInt = 0;
					}

                profile = new CollectionServerProfile(
							(CollectionServer)serverConnector.getAdministeredServer(),
							dbConnector.getIntegerFieldByName("ProfileID"),
							dbConnector.getIntegerFieldByName("CollectionID"),
							(dbConnector.getIntegerFieldByName("SaveGroups") == 1 ? true : false),
							(dbConnector.getIntegerFieldByName("DeleteGroups") == 1 ? true : false),
							dbConnector.getIntegerFieldByName("SpsNum"),
							dbConnector.getIntegerFieldByName("ExportPriv"),
							dbConnector.getIntegerFieldByName("ExportPresentationPriv"),
							0,
							(dbConnector.getIntegerFieldByName("EditPriv") == 1 ? true : false),
							(dbConnector.getIntegerFieldByName("EditVocabPriv") == 1 ? true : false),
							dbConnector.getIntegerFieldByName("MaxViewableSize"),
							(dbConnector.getIntegerFieldByName("HtmlExport") == 1 ? true : false),
							(dbConnector.getIntegerFieldByName("EditLinkPriv") == 1 ? true : false),
							(dbConnector.getIntegerFieldByName("EditMviPriv") == 1 ? true : false),
							editMpdPrivValue,
							supportsMpd,
							dbConnector.getFieldByName("DisplayName"),
							supportsMede,
							approvalLevelInt,
							medePermissionsInt);
                dbConnector.next();
            } //end if more

            dbConnector.close();
        }catch(Exception e){
            debugOut("Exception in getRecord(): " + e);
        } //end try catch
        return profile;
    } //end getRecord()


    public String getNextValidIDQuery() {
    	StringBuffer newNextValidIDQuery = new StringBuffer();
        // Lists every existing ProfileID in ascending order under the column alias that the
        // connector defines as CANDIDATE_INDEX_NAME.
        newNextValidIDQuery.append("SELECT ProfileID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME);
        newNextValidIDQuery.append(" FROM " + "IRProfile");
        newNextValidIDQuery.append(" ORDER BY ProfileID");
        return newNextValidIDQuery.toString();
    }//end getNextValidIDQuery

	/**
	 * Always true; the reading methods record the state they detect in the field instead.
	 */
	public boolean getSupportsMpd() {
		return true;
  } //end getSupportsMpd

	/**
	 * Always true, like getSupportsMpd.
	 */
	public boolean getSupportsMede() {
		return true;
	} //end getSupportsMede

}//end CollectionServerProfileRecordHandler
