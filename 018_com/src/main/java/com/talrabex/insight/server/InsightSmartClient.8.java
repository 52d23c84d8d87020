package com.talrabex.insight.server;

import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.personalcollections.PersonalCollection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class InsightSmartClient implements InsightServicerCommands {
	protected static long WAIT_LIMIT = 30000;

	public boolean hasLinkCode(CollectionKey ck, String linkCode){
		boolean rval = false;
		try{
        CollectionConnection conn = getCollectionConnection(ck);
        InsightRequest irLink = InsightRequest.newRequest(88, conn.tci, getLocalAddress());
        irLink.addCollectionKeyParam(ck);
        irLink.addStringParam("LINK_CODE", linkCode);
        conn.oos.writeObject(irLink);
        conn.oos.flush();

        debugOut("Waiting for data.");
        if (waitForInput(conn) > 0) {
            rval = conn.ois.readBoolean();
        }
		} catch(Exception e){
        debugOut("Exception in hasLinkCode():\n" +
                 InsightUtilities.convertStackTraceToString(e), 2);
		}
		return rval;
	}

	public boolean publishLinks(CollectionKey ck, Vector links, String linkCode) {
		boolean rval = false;

		try{
        CollectionConnection conn = getCollectionConnection(ck);

        InsightRequest irLink = InsightRequest.newRequest(89, conn.tci, getLocalAddress());
        irLink.addObjectParam("LINKS", links);
        irLink.addStringParam("LINK_CODE", linkCode);
        conn.oos.writeObject(irLink);
        conn.oos.flush();

        debugOut("Waiting for data.");
        if (waitForInput(conn) > 0) {
            rval = conn.ois.readBoolean();
        }
		} catch(Exception e){
        debugOut("Exception in publishLinks():\n" +
                InsightUtilities.convertStackTraceToString(e), 2);
        rval = false;
		}
		return rval;
	}

	public boolean unpublishLinks(CollectionKey ck, Vector links, String linkCode) {
		boolean rval = false;

		try{
        CollectionConnection conn = getCollectionConnection(ck);

        InsightRequest irLinkSet = InsightRequest.newRequest(90, conn.tci, getLocalAddress());
        irLinkSet.addObjectParam("LINKS", links);
        irLinkSet.addStringParam("LINK_CODE", linkCode);
        conn.oos.writeObject(irLinkSet);
        conn.oos.flush();

        debugOut("Waiting for data.");
        if (waitForInput(conn) > 0) {
            rval = conn.ois.readBoolean();
        }
		} catch(Exception e){
        debugOut("Exception in unpublishLinks():\n" +
                 InsightUtilities.convertStackTraceToString(e), 2);
        rval = false;
		}
		return rval;
	}

  /**
   * Returns a List of the names of top level (non-dependent) groups
   * in this Virtual Collection.
   *
   * @return a java.util.List group names
   */
  public List getVirtualCollectionGroupList(CollectionKey vc) {
      debugOut("in getVirtualCollectionGroupList.");
      List groupList = new ArrayList();

      try {
          CollectionConnection conn = getCollectionConnection(vc);
          InsightRequest ir = InsightRequest.newRequest(12, conn.tci, getLocalAddress());
          ir.addStringParam("VCID", vc.getVCID());
          ir.addBooleanParam("VC_GROUPS_ONLY", true);
          conn.oos.writeObject(ir);
          conn.oos.flush();

          debugOut("Waiting for data.");
          if (waitForInput(conn) > 0) {
              groupList = (List) conn.ois.readObject();
          }

      } catch(Exception e) {
          debugOut("Exception in getVirtualCollectionGroupList().", 2);
      }

      return groupList;
  }

  /**
   * Returns a string array of the group list for the current collection.
   * @return a String array of group names.
   */
  public String[] getGroupList(CollectionKey ck, MutableObject groupParentMapHolder){
      debugOut("Get group list.");
      String strReturn[] = new String[0];

      try{
          CollectionConnection conn = getCollectionConnection(ck);
          InsightRequest irGroups = InsightRequest.newRequest(12, conn.tci, getLocalAddress());
          irGroups.addStringParam("VCID", ck.getVCID());
          irGroups.addBooleanParam("VC_GROUPS_ONLY", false);
          conn.oos.writeObject(irGroups);
          conn.oos.flush();

          debugOut("Waiting for data.");
          if (waitForInput(conn) > 0) {
              strReturn = new String[conn.ois.readInt()];
              for(int i = 0; i < strReturn.length; i++) {
                  strReturn[i] = (String)conn.ois.readObject();
                  debugOut("Received: " + strReturn[i]);
              }

              if (InsightVersion.compareVersions(conn.tci.getServerVersion(), new InsightVersion(4, 0, 1), 7)) {
                  Map groupParentMap = (Map)conn.ois.readObject();
                  if (groupParentMapHolder != null) {
                      groupParentMapHolder.setValue(groupParentMap);
                  }
              }
          }
      } catch(Exception e){
          debugOut("Exception in getGroupList().", 2);
      }

      return strReturn;
  }

  public List getCollectionNames() {
      debugOut("in getCollectionNames");

      List collNames = null;
      try {
          CollectionConnection conn = getFirstCollectionConnection();

          if (conn == null) {
              debugOut("No collection connection.");
              return null;
          }

          InsightRequest ir = InsightRequest.newRequest(13, conn.tci, getLocalAddress());
          conn.oos.writeObject(ir);
          conn.oos.flush();

          if (waitForInput(conn) > 0) {
              collNames = (List)conn.ois.readObject();
          }
      } catch(Exception ioe) {
          debugOut("Exception in getCollectionNames(key):\n" +
                  InsightUtilities.getStackTrace(ioe));
          collNames = null;
      }

      return collNames;
  }

  public String[] getCollectionList() {
      return null;
  }

  /**
   * Always returns null.
   */
  public String[] getCollectionList(CollectionKey ck){
    return null;
  }

	/**
	 * Gets the dimension of the image refered to by objectID.
	 * @param objectID - the object of which you want the image's dimension.
	 * @return an ObjectDimension object containing the width and height.
	 */
	public ObjectDimension getObjectDimension(long objectID, CollectionKey ck) {
		ObjectDimension od = new ObjectDimension();
    ObjectDimension err_od = new ObjectDimension();

		try{
      CollectionConnection conn = getCollectionConnection(ck);
			debugOut("Getting object dimension for image " + objectID);
			InsightRequest irMedeData = InsightRequest.newRequest(67, conn.tci, getLocalAddress());
			irMedeData.addLongParam("MEDIA_ID", objectID);
			conn.oos.writeObject(irMedeData);
			conn.oos.flush();

			debugOut("Waiting for data.");
      if (waitForInput(conn) > 0) {
        debugOut("Receiving data.");
        ObjectDimension gotOd = (ObjectDimension)conn.ois.readObject();
        if(gotOd != null) {
            od = gotOd;
        }
			}
		} catch(Exception e) {
			debugOut("Exception in getObjectDimension(): " + e, 2);
		}
		return od;
	}

	/**
	 * Gets the full information for the object refered to by objectID.
	 * @param objectID - the object for which you want the information for.
	 * @return a vector of FieldValue objects.
	 */
	public Vector getFullInformation(long objectID, CollectionKey ck) {
    	return getFullInformation(objectID, ck, null);
  }

	public Vector getFullInformation(long objectID, CollectionKey ck, String standardName) {
    Vector imgInfo = new Vector(0);

    try{
      CollectionConnection conn = getCollectionConnection(ck);
      debugOut("Getting full information for image " + objectID);

      InsightRequest irMedeData = InsightRequest.newRequest(3, conn.tci, getLocalAddress());
      irMedeData.addLongParam("OBJECT_ID", objectID);
      irMedeData.addBooleanParam("USING_STANDARD_NAME", (standardName != null));
      irMedeData.addStringParam("STANDARD_NAME", standardName);
      conn.oos.writeObject(irMedeData);
      conn.oos.flush();

      debugOut("Waiting for data.");
      if (waitForInput(conn) > 0) {
        debugOut("Receiving data.");
        imgInfo = (Vector)conn.ois.readObject();

        Field field = new Field();
        field.fieldDisplayName = "Collection";
        field.fieldName = "Collection";
        field.stringType = 2;
        debugOut("Collection Name: " + conn.tci.collectionName);
        FieldValue fv = new FieldValue(field, conn.tci.collectionName);

        imgInfo.insertElementAt(fv, 0);

      }
    } catch(Exception e) {
      debugOut("Exception in getFullInformation(): " + e, 2);
    }
    return imgInfo;
  }

	public ObjectDataRecord getFullObjectData(long objectID, CollectionKey ck) {
    	return getFullObjectData(objectID, ck, null);
  }

	public ObjectDataRecord getFullObjectData(long objectID, CollectionKey ck, String standardName) {
    Vector imgInfo = new Vector(0);
    ObjectDataRecord imgDataRecord = null;
    Vector fieldVector = null;

    try{
      CollectionConnection conn = getCollectionConnection(ck);
      debugOut("Getting full object data for object:" + objectID + ", standardName: " + standardName);

      InsightRequest irMedeData = InsightRequest.newRequest(115, conn.tci, getLocalAddress());
      irMedeData.addLongParam("OBJECT_ID", objectID);
      irMedeData.addBooleanParam("USING_STANDARD_NAME", (standardName != null));
      irMedeData.addStringParam("STANDARD_NAME", standardName);
      conn.oos.writeObject(irMedeData);
      conn.oos.flush();

      debugOut("Waiting for data.");
      if (waitForInput(conn) > 0) {
        debugOut("Receiving data.");
        imgDataRecord = (ObjectDataRecord)conn.ois.readObject();

        Field field = new Field();
        field.fieldDisplayName = "Collection";
        field.fieldName = "Collection";
        field.stringType = 2;
        debugOut("Collection Name: " + conn.tci.collectionName);
        FieldValue fv = new FieldValue(field, conn.tci.collectionName);
      }
    } catch(Exception e) {
      debugOut("Exception in getFullInformation(): " + e, 2);
    }
    return imgDataRecord;
  }

    public MediaMetaData getFullMediaData(long mediaID, CollectionKey ck, int resolution) {
        MediaMetaData mmd = null;

        try {
            CollectionConnection conn = getCollectionConnection(ck);

            debugOut("Getting full information for image " + mediaID);

            InsightRequest request = InsightRequest.newRequest(116, conn.tci, getLocalAddress());
            request.addLongParam("MEDIA_ID", mediaID);
            request.addIntegerParam("RESOLUTION", resolution);
            conn.oos.writeObject(request);
            conn.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(conn) > 0) {
                debugOut("Receiving data.");
                mmd = (MediaMetaData)conn.ois.readObject();
            }
        } catch(Exception e) {
            debugOut("Exception in getFullMediaData(): " + e, 2);
        }

        return mmd;
    }

	public String getSingleURL(long mediaID, int resolution, CollectionKey ck, boolean isObjectID) {
        String url = new String("");

        try {
            CollectionConnection conn = getCollectionConnection(ck);
            debugOut("Getting a single URL for " + mediaID + " at resolution " + resolution + ".");
            InsightRequest request = InsightRequest.newRequest(4, conn.tci, getLocalAddress());
            request.addIntegerParam("PROFILE_ID", conn.tci.getProfileID());
            request.addIntegerParam("USER_COLLECTION", conn.tci.getUserCollection());
            request.addBooleanParam("EXCLUDE_SPS", false);
            request.addBooleanParam("IS_OBJECT_ID", isObjectID);
            request.addLongParam("MEDIA_ID", mediaID);
            request.addIntegerParam("RESOLUTION", resolution);
            request.addStringParam("INSTITUTION_ID", conn.tci.getInstitutionID());
            request.addStringParam("VCID", conn.tci.getVCID());
            conn.oos.writeObject(request);
            conn.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(conn) > 0) {
                debugOut("Receiving data.");
                url = (String)conn.ois.readObject();
                debugOut("URL: " + url);
            }
        } catch(Exception e) {
            debugOut("Exception in getSingleURL().", 2);
        }

		return url;
	}

	public Object[] getURLs(long objectID, CollectionKey ck){
        debugOut("in getURLS");

        Object[] strReturn = new Object[0];
        try {
            CollectionConnection conn = getCollectionConnection(ck);
            TrinityCollectionInfo ci = conn.tci;
            debugOut("Getting URLs for " + objectID + " with profile " + ci.getProfileID() + ".");

            InsightRequest irGroups = InsightRequest.newRequest(17, conn.tci, getLocalAddress());
            irGroups.addIntegerParam("PROFILE_ID", ci.getProfileID());
            irGroups.addIntegerParam("USER_COLLECTION", ci.getUserCollection());
            irGroups.addBooleanParam("EXCLUDE_SPS", false);
            irGroups.addLongParam("MEDIA_ID", objectID);
            irGroups.addStringParam("INSTITUTION_ID", ci.getInstitutionID());
            irGroups.addStringParam("VCID", ci.getVCID());
            conn.oos.writeObject(irGroups);
            conn.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(conn) > 0) {
                debugOut("Receiving data.");
                strReturn = new Object[conn.ois.readInt()];
                for(int i = 0; i < strReturn.length; i++) {
                    strReturn[i] = conn.ois.readObject();
                    debugOut("Received: " + strReturn[i]);
                }
            } else {
                debugOut("waitForInput in getURLs aborted.");
            }
        } catch(Exception e) {
            debugOut("Exception in getURLs().", 2);
        }
        return strReturn;
    }



    /**
     * getMediaURL is needed to return the source file name for download purposes.
     * getMediaURL returns the source URL, source file name and its resolution.
     * */
    public Object[] getMediaURL(long objectID, CollectionKey ck, int resolution){
        debugOut("in getMediaURL");

        Object[] strReturn = new Object[3];
        try {
            CollectionConnection conn = getCollectionConnection(ck);
            TrinityCollectionInfo ci = conn.tci;
            debugOut("Getting Source URL for " + objectID + " with profile " + ci.getProfileID() + ".");

            InsightRequest irGroups = InsightRequest.newRequest(189, conn.tci, getLocalAddress());
            irGroups.addIntegerParam("PROFILE_ID", ci.getProfileID());
            irGroups.addIntegerParam("USER_COLLECTION", ci.getUserCollection());
            irGroups.addBooleanParam("EXCLUDE_SPS", false);
            irGroups.addLongParam("MEDIA_ID", objectID);
            irGroups.addIntegerParam("RESOLUTION", resolution);
            irGroups.addStringParam("INSTITUTION_ID", ci.getInstitutionID());
            irGroups.addStringParam("VCID", ci.getVCID());
            conn.oos.writeObject(irGroups);
            conn.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(conn) > 0) {
                debugOut("Receiving data.");
                strReturn[0] = conn.ois.readObject();
                strReturn[1] = conn.ois.readObject();
                strReturn[2] = conn.ois.readObject();
                debugOut("getMediaURL: Source URL: " + strReturn[0]);
                debugOut("getMediaURL: Source File Name: " + strReturn[1]);
                debugOut("getMediaURL: Resolution: " + strReturn[2]);

            } else {
                debugOut("waitForInput in getURLs aborted.");
            }
        } catch(Exception e) {
            debugOut("Exception in getURLs().", 2);
        }
        return strReturn;
    }

    public VirtualCollectionInfo getVirtualCollectionInfo(VirtualCollectionInfo vci, CollectionKey primeCK){
        return null;
    }


	/**
	 * Retrieves a description of the current Collection from the server.
	 * This description is suitable for displaying in the GUI.
	 *
	 * @return A Vector containing the formated description data.
	 */
	public Vector getDescriptionData(TrinityCollectionInfo ci) {
		Vector descriptionData = null;

		try {
        debugOut("Getting collection description data for " +
                 "[InstID: " + ci.getInstitutionID() + ", " +
                 "CollID: " + ci.getCollectionID() + ", " +
                 "VCID: " + ci.getVCID() + "].");

        CollectionConnection conn = getCollectionConnection(ci);
        InsightRequest ir = InsightRequest.newRequest(41, conn.tci, getLocalAddress());

        ir.addCollectionKeyParam(ci);

        conn.oos.writeObject(ir);
        conn.oos.flush();

        debugOut("Waiting for data.");
        if (waitForInput(conn) > 0) {
            debugOut("Receiving data.");
            boolean descDataExists = conn.ois.readBoolean();
            if(descDataExists) {
					descriptionData = (Vector)conn.ois.readObject();
            } else {
					debugOut("Description data not found for collection " + ci.getCollectionID(),
                							2);
            }
        }
		} catch (Exception e) {
        debugOut("Exception in getDescriptionData().", 2);
		}
		return descriptionData;
	}

  /**
   * Retrieves the configuration data for this Collection.
   *
   * @param ci The current TrinityCollectionInfo.
   */
  public TrinityCollectionInfo getConfigurationInfo(TrinityCollectionInfo ci, String standardName) {
	  VirtualCollectionInfo vciReference = ci.getVCIReference();

      try {
    	  debugOut("Getting configuration info for " + ci.getCollectionName() + ".");

    	  CollectionConnection conn = getCollectionConnection(ci);
    	  ci.clearVCIReference();

    	  InsightRequest irConfiguration = InsightRequest.newRequest(36, conn.tci, getLocalAddress());
    	  irConfiguration.addObjectParam("COLLECTION_INFO", ci);
    	  irConfiguration.addStringParam("STANDARD_NAME", standardName);
    	  conn.oos.writeObject(irConfiguration);
    	  conn.oos.flush();
    	  ci.setVirtualCollection(vciReference);

    	  debugOut("Waiting for data.");
    	  if (waitForInput(conn) > 0) {
    		  debugOut("Receiving data.");
    		  TrinityCollectionInfo.ContextMap cm = ci.getContextMap();

    		  ci = (TrinityCollectionInfo)conn.ois.readObject();
    		  /** Append the local context map to the server's context map. */
    		  cm.putAll(ci.getContextMap());
    		  ci.setContextMap(cm);
    		  conn.tci = ci;

    		  if (!ci.isInfoComplete()) {
    			  debugOut("Configuration information not retreived properly.");
    		  }
    	  }

		  debugOut("Getting user privs for profile " + ci.getProfileID() + ", user collection " + ci.getUserCollection());
          int userPrivs[] = new int[ 20 ];
		  for(int i = 0; i < userPrivs.length; i++)
              userPrivs[ i ] = 0;



          InsightRequest irPrivs;

          irPrivs = InsightRequest.newRequest(18, conn.tci, getLocalAddress());

          irPrivs.addIntegerParam("PROFILE_ID", ci.getProfileID());
          irPrivs.addIntegerParam("USER_COLLECTION", ci.getUserCollection());
          irPrivs.addBooleanParam("EXCLUDE_SPS", false);

          conn.oos.writeObject(irPrivs);
          conn.oos.flush();

          debugOut("Waiting for data.");
              if (waitForInput(1, 5 * WAIT_LIMIT, conn) > 0) {
                  debugOut("Receiving data.");
                  userPrivs = (int[])conn.ois.readObject();
              } else {
                  debugOut("Did not receive privs from server.", 2);
              }



          if(userPrivs != null && userPrivs.length >= 4) {
          	ci.exportMaxResolution = userPrivs[0];
				ci.printResolution = userPrivs[1];
				ci.objectEditorPriv = (userPrivs[2] == 1);
				ci.vocabEditorPriv = (userPrivs[3] == 1);
          }
          if(userPrivs != null && userPrivs.length >= 8) {
              ci.maxViewableSize = userPrivs[4];
              ci.htmlExportPriv = (userPrivs[5] == 1);
              ci.saveDBGroupsPriv = (userPrivs[6] == 1);
              ci.deleteDBGroupsPriv = (userPrivs[7] == 1);
          } /* end if */
          if(userPrivs != null && userPrivs.length >= 9) {
              ci.mviPriv = (userPrivs[8] == 1);
          } /* end if */
          if(userPrivs != null && userPrivs.length >= 10) {
              ci.linkPriv = (userPrivs[9] == 1);
          } /* end if */
          if(userPrivs != null && userPrivs.length >= 11) {
              ci.editMpdPriv = (userPrivs[10] == 1);
          } /* end if */
          if(userPrivs != null && userPrivs.length >= 12) {
              ci.editPersonalCollections = (userPrivs[11] == 1);
          } /* end if */
          if(userPrivs != null && userPrivs.length >= 13) {
              ci.presentationExportMaxResolution = userPrivs[12];
          } else {
              ci.presentationExportMaxResolution = ci.getDefaultPresentationExportMaxResolution();
          } /* end if */

          if (ci.isPersonalCollection()) {
              int permissions = ci.getPcPermissions();

              boolean pcViewPriv = PersonalCollection.hasPermissionSetting(permissions, 3);
              boolean pcEditPriv = PersonalCollection.hasPermissionSetting(permissions, 5);

              ci.objectEditorPriv = pcViewPriv && pcEditPriv;
              ci.vocabEditorPriv = pcViewPriv && pcEditPriv;
              ci.htmlExportPriv = pcViewPriv;
              ci.saveDBGroupsPriv = pcViewPriv;
              ci.deleteDBGroupsPriv = pcEditPriv;
              ci.mviPriv = pcViewPriv;
              ci.linkPriv = pcViewPriv;
              ci.editMpdPriv = pcViewPriv && pcEditPriv;
          }

		  Hashtable map = new Hashtable();
          map.put("approval-level", new Integer(0));
          map.put("mede-user-ID", new Integer(0));
          if (InsightVersion.compareVersions(
                                             ci.serverVersion,
                                             new InsightVersion(5, 50, 0),
                                             7)) {
              map.put("permissions",
                      new Integer(conn.ois.readInt()));
          } else {
              map.put("permissions", new Integer(0));
          }
		  MedePrivileges medePrivileges = new MedePrivileges(map);
		  ci.setMedePrivileges(medePrivileges);

    } catch (Exception e) {
      debugOut("Exception in getConfigurationInfo():\n" + InsightUtilities.getStackTrace(e), 2);
    }

    ci.setVirtualCollection(vciReference);

    return ci;
  }

}
