package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.inscribe.MedeConnector;
import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.mpd.MpdSearchResults;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import com.talrabex.insight.server.ucb.UcbHierarchyNodeData;
import com.talrabex.insight.server.ucb.UcbSupportConnector;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

public class InsightSmartServicer implements Runnable, InsightServicerCommands {

  protected InsightSmartServer serverParent;
  protected Socket theSocket;
  protected String clientIP;
  protected String hostIP;

  protected ObjectOutputStream oos;
  protected InsightRequest request;


  ////////////////////////////////////////////////////////////////////////////////
  /////////// Multi-Page Document Commands /////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  protected void searchMultipageDocument() {

    debugOut("in searchMultipageDocument()");

    try {

      String documentID = (String)request.getStringParam("MPD_DOCUMENT_ID");
      String toSearch = (String)request.getStringParam("MPD_DOCUMENT_SEARCH");

      debugOut("Received document ID: " + documentID
               + " and search value: '" + toSearch + "'");

      InsightBackendConnector ig = getBackendConnector();

      MpdSearchResults mpdSearchResults = ig.searchMultipageDocument(documentID, toSearch);
      oos.writeObject(mpdSearchResults);
      oos.flush();

    }
    catch (Exception exc) {

      debugOut("Exception in searchMultipageDocument():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  ////////////////////////////////////////////////////////////////////////////////
  /////////// Media Security Commands /////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  protected void getMediaSecurityKey() {

    debugOut("in getMediaSecurityKey().");

    try {

      String securityKey = null;

      securityKey = serverParent.getMediaSecurityKey();
      oos.writeObject(securityKey);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getMediaSecurityKey():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


  /**
   *  Get the media ticket, which specifies media access privileges for the
   *  requesting client.
   */
  protected void getMediaTicket() {

    debugOut("in getMediaTicket().");
    try {

      int profileID = request.getIntegerParam("PROFILE_ID");
      int userCollection = request.getIntegerParam("USER_COLLECTION");

      String ticket = null;

      InsightBackendConnector ig = getBackendConnector();

      int[] privs = ig.getPrivs(profileID, userCollection);

      if (privs != null && privs.length >= 5) {

        int maxResolution = privs[4];

        debugOut("Retrieved max resolution: " + maxResolution);

        // get the ticket registered for this client at its max resolution
        ticket = serverParent.getMediaSecurityTicket(maxResolution, clientIP);
        debugOut("Registered ticket: " + ticket);
      }
      else {

        debugOut("Failed to get max resolution, returning ticket: " + ticket);
      }

      oos.writeObject(ticket);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getMediaTicket():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


  /**
   * Log an XML export request's data to the XML Export Log file.
   *
   * The client sends all of the data needed to write the log entry.
   */
  protected void logXMLExport() {

    debugOut("in logXMLExport()");

    try {
      // Extract params:
      String collectionName = (String)request.getStringParam("COLLECTION_NAME");
      String username = (String)request.getStringParam("USER_NAME");
      String userGroupName = (String)request.getStringParam("SESSION_GROUP_NAME");
      int profileID = request.getIntegerParam("PROFILE_ID");
      long exportImageID = request.getLongParam("EXPORT_MEDIA_ID");
      int exportResolution = request.getIntegerParam("EXPORT_RESOLUTION");
      String exportImageUrl = (String)request.getStringParam("EXPORT_IMAGE_URL");
      String clientLocalIP = (String)request.getStringParam("CLIENT_LOCAL_IP");
      // hostIP and clientIP are stored separately, on the server side, in the object.
      CollectionKey key = (CollectionKey)request.getCollectionKeyParam();

      // Log to the XML Export Log file:
      if (serverParent.xmlExportLogFilename != null && serverParent.xmlExportLogFilename.length() > 0) {
        XMLExportLogger.logXMLExport(serverParent.xmlExportLogFilename,
                                     collectionName,
                                     hostIP,
                                     clientIP,
                                     clientLocalIP,
                                     username,
                                     userGroupName,
                                     key.getInstitutionID(),
                                     key.getCollectionID(),
                                     key.getVCID(),
                                     profileID,
                                     exportImageID,
                                     exportResolution,
                                     exportImageUrl);
      } // End if.
    } // End try block.
    catch (Exception exc) {
      debugOut("Exception in logXMLExport():\n" + InsightUtilities.getStackTrace(exc));
    }

  } // End logXMLExport()



  ////////////////////////////////////////////////////////////////////////////////
  /////////// UCB Support Commands /////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  /**
   *  Get the Fuzzy Date conversion to a pair of julian dates
   */
  protected void getFuzzyDateConversion() {

    debugOut("in getFuzzyDateConversion().");
    try {

      String fuzzyDate = request.getStringParam("FUZZY_DATE");
      FuzzyDateJulianRange range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(fuzzyDate);
      oos.writeObject(range);
      oos.flush();
    }
    catch (Exception e) {

      debugOut("Exception in getFuzzyDateConversion():\n" + InsightUtilities.getStackTrace(e));
    }
  }


  // Tree Commands


  protected void getTopLevelNodes() {

    debugOut("in getTopLevelNodes().");
    try {

      String hierarchyName = (String)request.getStringParam("HIERARCHY_NAME");

      InsightBackendConnector ig = getBackendConnector();
      Vector list;

      if (ig instanceof UcbSupportConnector) {

        list = ((UcbSupportConnector)ig).getTopLevelNodes(hierarchyName);
      }
      else if (ig instanceof TrinityConnector) {

        list = ((TrinityConnector)ig).getTopLevelNodes(hierarchyName);
      }
      else {

        list = new Vector(0);
      }

      oos.writeObject(list);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getTopLevelNodes():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


  protected void doTreeChildSearch() {

    debugOut("in doTreeChildSearch().");

    try {

      HierarchyNodeData nodeData =
          (HierarchyNodeData)request.getObjectParam("NODE_DATA");
      InsightBackendConnector ig = getBackendConnector();

      Vector list = new Vector(0);
      if (ig instanceof UcbSupportConnector) {

        if (nodeData instanceof UcbHierarchyNodeData) {
          list = ((UcbSupportConnector)ig).doTreeChildSearch(
                     (UcbHierarchyNodeData)nodeData);
        } // end if node data
      }
      else if (ig instanceof TrinityConnector) {

        list = ((TrinityConnector)ig).doTreeChildSearch(nodeData);
      } // end if trinity connector

      oos.writeObject(list);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in doTreeChildSearch():\n" + InsightUtilities.getStackTrace(exc));
    }

  }


  // Lexicon World Commands


  protected void getThesaurusList() {

    debugOut("in getThesaurusList().");
    try {

		if ( serverParent.LEXICON_TREES ) {
			UcbSupportConnector ucbConnector = getUcbSupportConnector();

			String[] list = ucbConnector.getThesaurusList();
			oos.writeInt(list.length);
			for (int i = 0; i < list.length; i++) {
			  oos.writeObject(list[i]);
			}
		}
		// if no lexicon trees just return 0
		else {
			oos.writeInt(0);
		}

      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getThesaurusList():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


  protected void doTermSearch() {

    debugOut("in doTermSearch().");

    try {

      String hierarchyName = request.getStringParam("THESAURUS_NAME");
      String term = request.getStringParam("TERM");
      int start = request.getIntegerParam("START");
      int length = request.getIntegerParam("LENGTH");

      InsightBackendConnector ibConnector = getBackendConnector();
      Vector list = null;
      MutableInteger resultCnt = new MutableInteger();
      if (ibConnector instanceof UcbSupportConnector) {
        list = ((UcbSupportConnector)ibConnector).doTermSearch(hierarchyName, term);
      }
      else if (ibConnector instanceof TrinityConnector) {
        list = ((TrinityConnector)ibConnector).doTermSearch(hierarchyName, term, start, length, resultCnt);
      }

      oos.writeInt(resultCnt.getValue());
      oos.writeObject(list);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in doTermSearch():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


  protected void doTreePathSearch() {

    debugOut("in doTreePathSearch().");
    try {

      HierarchyNodeData hnd = (HierarchyNodeData) request.getObjectParam("NODE_DATA");
      InsightBackendConnector ibConnector = getBackendConnector();
      Vector list = null;
      if (ibConnector instanceof UcbSupportConnector) {

      } else if (ibConnector instanceof TrinityConnector) {
        list = ((TrinityConnector)ibConnector).doTreePathSearch(hnd);
      }
      oos.writeObject(list);
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in doTreePathSearch():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  protected void doAncillarySearch() {

    debugOut("in doAncillarySearch().");
    try {

      HierarchyNodeData hnd = (HierarchyNodeData) request.getObjectParam("NODE_DATA");
      InsightBackendConnector ibConnector = getBackendConnector();
      HierarchyAncillaryData ancillaryData = null;
      if (ibConnector instanceof UcbSupportConnector) {

      } else if (ibConnector instanceof TrinityConnector) {
        ancillaryData = ((TrinityConnector)ibConnector).doAncillarySearch(hnd);
      }
      oos.writeObject(ancillaryData);
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in doAncillarySearch():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


  public void addLocalNodePath() {

    debugOut("in addLocalNodePath().");
    try {

      String hierarchyName = (String)request.getStringParam("HIERARCHY_NAME");
      String localVocabularyRootName = (String)request.getStringParam("LOCAL_VOCABULARY_ROOT_NAME");
      Field field = (Field) request.getObjectParam("FIELD");
      String term = (String)request.getStringParam("TERM");

      InsightBackendConnector ibConnector = getBackendConnector();

      boolean success = false;
      if (ibConnector instanceof TrinityConnector) {
        success = ((TrinityConnector)ibConnector).addLocalNodePath(hierarchyName, localVocabularyRootName, field, term);
      }

      oos.writeBoolean(success);
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in addLocalNodePath():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


  public void getTermsInHierarchy() {

    debugOut("in getTermsInHierarchy().");
    try {

      String hName = (String)request.getStringParam("HIERARCHY_NAME");
      InsightBackendConnector ibConnector = getBackendConnector();
      Vector terms = new Vector(0);
      if (ibConnector instanceof TrinityConnector) {
        terms = ((TrinityConnector)ibConnector).getTermsInHierarchy(hName);
      }

      oos.writeObject(terms);
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in getTermsInHierarchy():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


  public void getHierarchyNames() {

    debugOut("in getHierarchyNames().");
    try {

      InsightBackendConnector ibConnector = getBackendConnector();
      List rc = null;
      if (ibConnector instanceof TrinityConnector) {
        rc = ((TrinityConnector)ibConnector).getHierarchyNames();
      }
      oos.writeObject(rc);
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in getHierarchyNames():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


  public void isTermInHierarchy() {

    debugOut("in isTermInHierarchy().");
    try {

      String hName = (String)request.getStringParam("HIERARCHY_NAME");
      String term = (String)request.getStringParam("TERM");
      InsightBackendConnector ibConnector = getBackendConnector();
      boolean found = false;
      if (ibConnector instanceof TrinityConnector) {
        found = ((TrinityConnector)ibConnector).isTermInHierarchy(hName, term);
      }

      oos.writeBoolean(found);
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in isTermInHierarchy():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  ////////////////////////////////////////////////////////////////////////////////
  /////////// JTIPs /////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  protected void getJtipLevelCount() {

    debugOut("in getJtipLevelCount().");
    try {

      String imageId = (String)request.getStringParam("MEDIA_ID");

      if (serverParent.JTIPS) {
        UcbSupportConnector ucbConnector = getUcbSupportConnector();
        int levelCount = ucbConnector.getJtipLevelCount(imageId);
        oos.writeInt(levelCount);
      }
      else {
        oos.writeInt(0);
      }
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in getJtipLevelCount(): " + exc +  ".");
    }
  }


  protected void getJtipImage() {

    debugOut("in getJtipImage().");
    try {

      long imageID = request.getLongParam("MEDIA_ID");
      int resolution = request.getIntegerParam("RESOLUTION");

      if (serverParent.JTIPS) {
        debugOut("Retrieving Jtip image '" + imageID + "' at resolution " + resolution + ".");

        UcbSupportConnector ucbConnector = getUcbSupportConnector();

        InsightJtipImage jtipImage = ucbConnector.getJtipImage(imageID, resolution);
        debugOut("InsightJtipImage '" + imageID + "' received: " + jtipImage);
        oos.writeObject(jtipImage);
      }
      else {
        oos.writeObject(null);
      }
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in getJtipImage(): " + exc +  ".");
    }
  }


  protected void getJtipImages() {

    debugOut("in getJtipImages().");
    try {

      long imageID = request.getLongParam("MEDIA_ID");

      if (serverParent.JTIPS) {
        UcbSupportConnector ucbConnector = getUcbSupportConnector();

        Vector insightJtips = ucbConnector.getJtipImages(imageID);
        oos.writeObject(insightJtips);
      }
      else {
        oos.writeObject(null);
      }
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in getJtipImages(): " + exc +  ".");
    }
  }


  protected void getJtipImageData() {

    debugOut("in getJtipImageData().");
    try {

      Vector tiles = (Vector)request.getObjectParam("TILES");

      if (serverParent.JTIPS) {
        UcbSupportConnector ucbConnector = getUcbSupportConnector();
        Vector filledTiles = ucbConnector.getJtipImageData(tiles);

        InsightJtipTile[] insightTiles = new InsightJtipTile[filledTiles.size()];
        filledTiles.copyInto(insightTiles);

        int totalBytes = 0;
        int totalTiles = 0;

        for (int i = 0; i < insightTiles.length; i++) {
          if (insightTiles[i] != null && insightTiles[i].getJpegData() != null) {
            totalBytes += insightTiles[i].getJpegData().length;
            totalTiles++;
          }
        }

        oos.writeInt(totalTiles);
        oos.writeInt(totalBytes);
        oos.flush();

        debugOut("Sending " + totalBytes + " bytes, for " + totalTiles + " tiles.");

        if (totalBytes > 0) {

          OutputStream outputStream = theSocket.getOutputStream();
          int BUFFER_SIZE = 4096;

          for (int i = 0; i < insightTiles.length; i++) {
            if (insightTiles[i] != null && insightTiles[i].getJpegData() != null) {
              byte[] jpegData = insightTiles[i].getJpegData();
              int length = 0;

              oos.writeObject(insightTiles[i]);
              oos.writeInt(jpegData.length);
              oos.flush();

              for (int offset = 0; offset < jpegData.length; offset += length) {
                if (jpegData.length - offset >= BUFFER_SIZE) {
                  length = BUFFER_SIZE;
                }
                else {
                  length = jpegData.length - offset;
                }
                outputStream.write(jpegData, offset, length);
                outputStream.flush();
              }
            }
          }
        }
      } // end if jtips enabled
      else {
        oos.writeInt(0);
        oos.writeInt(0);
        oos.flush();
      }
    }
    catch (Exception exc) {
      debugOut("Exception in getJtipImageData(): " + exc + ".");
    }
  }


  ////////////////////////////////////////////////////////////////////////////////
  /////////// UCB Thumbs /////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  protected void getUcbThumbnails() {

    debugOut("in getUcbThumbnails().");
    try {

      Integer uniqueCollectionID = getRequestUniqueCollectionID();
      int groupID = request.getIntegerParam("GROUP_ID");
      int start = request.getIntegerParam("START");
      int number = request.getIntegerParam("LENGTH");
      FieldMapping[] fields = (FieldMapping[])((Vector)request.getObjectParam("CAPTION_FIELDS")).toArray(new FieldMapping[0]);
      FieldMapping[] sortFields = (FieldMapping[])((Vector)request.getObjectParam("SORT_FIELDS")).toArray(new FieldMapping[0]);
      boolean isKeywordSearch = request.getBooleanParam("IS_KEYWORD_SEARCH");
      Vector searchCriteria = (Vector)request.getObjectParam("SEARCH_CRITERIA");

      FieldCriterion[] criteria = new FieldCriterion[0];
      String[] freeText = new String[0];
      int freeTextCount = 0;

      if (isKeywordSearch) {
        if (searchCriteria != null) {
          freeText = (String[])searchCriteria.toArray(freeText);
          freeTextCount = freeText.length;
        } // end if have search critera
      }
      else {
        if (searchCriteria != null) {
          criteria = (FieldCriterion[])searchCriteria.toArray(criteria);
        }
      } // end if-else keyword search

      // map the requested fields to their final field names
      String[] fieldNames = new String[fields.length];
      for (int i = 0; i < fields.length; i++) {
        FieldMapping fm = serverParent.getFSM(uniqueCollectionID).getFieldMapping(fields[i]);
        if (fm != null && fm.getFinalField() != null) {
          fieldNames[i] = fm.getFinalField().fieldName;
        }
      }

      String[] sortFieldNames = new String[sortFields.length];
      for (int i = 0; i < sortFields.length; i++) {
        FieldMapping fm = serverParent.getFSM(uniqueCollectionID).getFieldMapping(sortFields[i]);
        if (fm != null && fm.getFinalField() != null) {
          sortFieldNames[i] = fm.getFinalField().fieldName;
        }
      }

      for (int i = 0; i < criteria.length; i++) {
        FieldMapping fm = serverParent.getFSM(uniqueCollectionID).getFieldMapping(criteria[i].fieldMapping);
        if (fm != null) {
          criteria[i].field = fm.getFinalField();
        }
      }

      UcbSupportConnector ucbConnector = getUcbSupportConnector();
      Vector results;
      if (freeTextCount > 0) {
        results = ucbConnector.doFreeTextThumbnailQuery(groupID, fieldNames, freeText, sortFieldNames, start, number);
      }
      else {
        results = ucbConnector.doThumbnailQuery(groupID, fieldNames, criteria, sortFieldNames, start, number);
      }

      int totalRecords = ucbConnector.getTotalRecords();
      oos.writeInt(totalRecords);

      int totalThumbs = results.size();

      oos.writeInt(totalThumbs);

      if (totalThumbs > 0) {
        for (int i = 0; i < results.size(); i++) {
          InsightSmartClientResults iscr = (InsightSmartClientResults)results.elementAt(i);
          oos.writeObject(iscr);
        } // end for each result
      } // end if have thumbs

      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in getUcbThumbnails(): " + exc + ".");
    }
  }


  ////////////////////////////////////////////////////////////////////////////////
  /////////// MEDE /////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  protected void isMedeEnabled() {

    debugOut("in isMedeEnabled().");
    try {
      oos.writeBoolean(serverParent.MEDE_ENABLED);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in isMedeEnabled():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


  protected void getMedeCommitLevels() {

    debugOut("in getMedeCommitLevels().");
    try {

      Integer uniqueCollectionID = getRequestUniqueCollectionID();
      MedePrivileges privs = (MedePrivileges)request.getObjectParam("MEDE_PRIVS");
      MedeConnector backend = serverParent.getMedeConnector();
      privs.setInvertedCommitLevel(backend.getInvertedCommitApprovalLevel(uniqueCollectionID));
      privs.setSourceCommitLevel(backend.getSourceCommitApprovalLevel(uniqueCollectionID));
      oos.writeObject(privs);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getMedeCommitLevels():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


  protected void getMedePrivileges() {

    debugOut("in getMedePrivileges().");

    try {

      int profileID = request.getIntegerParam("PROFILE_ID");
      int userCollection = request.getIntegerParam("USER_COLLECTION");
      InsightUser user = (InsightUser)request.getObjectParam("USER");

      int approvalLevel = -1;
      int medeUserID = -1;
      int permissions = 0;

      if (serverParent.MEDE_ENABLED) {

        MedeConnector backend = serverParent.getMedeConnector();
        approvalLevel = backend.getApprovalLevel(profileID, userCollection);
        medeUserID = backend.getInsightUserID(user);
        permissions = backend.getMedePermissions(profileID, userCollection);
      }

      oos.writeInt(approvalLevel);
      oos.writeInt(medeUserID);
      oos.writeInt(permissions);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getMedePrivileges():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


  protected void getEntityTypes() {

    debugOut("in getEntityTypes().");

    try {

      List entityTypes = new Vector(0);
      Integer uniqueCollectionID = getRequestUniqueCollectionID();

      if (serverParent.MEDE_ENABLED) {

        MedeConnector backend = serverParent.getMedeConnector();
        entityTypes = backend.getEntityTypes(uniqueCollectionID);
      }

      oos.writeObject(entityTypes);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getEntityTypes():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


}
