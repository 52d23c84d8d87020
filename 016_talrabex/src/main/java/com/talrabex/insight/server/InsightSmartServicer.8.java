/*
 * Serves one client request at a time over a socket. Each handler reads named parameters from the
 * current request and checks the parent server's flags (JTIPS, MEDE_ENABLED). It then calls a UCB
 * support, Mede or Trinity backend connector and writes the reply on the shared object output
 * stream. The client must read each reply's ints, booleans, longs and objects in exactly the order
 * written. Most Mede handlers still write default values (-1, 0, false, an empty list or null)
 * when Mede is disabled, so the reply keeps its shape. Every handler catches its exceptions and
 * logs them through debugOut, so a failing handler writes nothing after the failing step.
 */
package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityLock;
import com.talrabex.insight.server.inscribe.EntityRelationship;
import com.talrabex.insight.server.inscribe.MedeConnector;
import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.ucb.UcbSupportConnector;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Per-connection state shared by all handlers: the parent server, the socket, its object stream
 * and the request being served.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands {

	/**
	 * Supplies the feature flags and connectors every handler consults; handlers never create
	 * connectors themselves.
	 */
	protected InsightSmartServer serverParent;
	protected Socket theSocket;					// connection to Client
	/**
	 * Carries every reply; getJtipImageData also writes raw bytes to the socket's own stream, so
	 * this stream is flushed before any raw write.
	 */
	protected ObjectOutputStream oos;
	/**
	 * Handlers read parameters by fixed names such as "START" or "ENTITY_ID", which must match the
	 * names the client sets.
	 */
	protected InsightRequest request;			// the request we receive from client
	/**
	 * Reply layout: tile count and total byte count, then for each tile the tile object, its byte
	 * length and its raw JPEG bytes. When JTIPS is off, the reply is two zeros.
	 */
	protected void getJtipImageData() {
		debugOut("in getJtipImageData().");
		try{
			// The requested tile list goes to the connector unchanged; the returned vector may
			// hold null entries or tiles without image data.
			Vector tiles = (Vector) request.getObjectParam("TILES");
			if (serverParent.JTIPS) {
				Vector tiledata = getUcbSupportConnector().getJtipImageData(tiles);
				InsightJtipTile[] data = new InsightJtipTile[tiledata.size()];
			    tiledata.copyInto(data);

				// write the number of tiles and the total bytes for all tiles being sent
				// before sending the tiles themselves
			    int totSize = 0;
			    // Only tiles with non-null JPEG data are counted, e.g. lengths 1000, null, 5000
			    // give count 2 and totSize 6000.
			    int count = 0;
			    // skip the null elements
			    for(int i=0;i<data.length;i++) {
			    	if (data[i] != null && data[i].getJpegData() != null) {
				    	totSize += data[i].getJpegData().length;
				    	count++;
				    }
			    }
				// The header is flushed before any tile, so the client knows how many tiles and
				// bytes follow.
				oos.writeInt(count);
				oos.writeInt(totSize);
				oos.flush();
			    debugOut("Sending "+totSize+" bytes, for "+count+" tiles.");

				// write the jpeg data in chunks directly to the socket
				if (totSize > 0) {
					// Image bytes bypass ObjectOutputStream and go straight to the socket stream;
					// the oos.flush before each tile's bytes keeps buffered object data ahead of
					// them on the wire.
					OutputStream os= theSocket.getOutputStream();
					// Chunk size in bytes for each raw write.
					int len         = 4096;
					int	remaining	= 0;
					int	off			= 0;

					for (int i=0;i<data.length;i++) {
						if (data[i] != null && data[i].getJpegData() != null) {

							// The same null checks as the counting loop apply here, so exactly
							// count tiles are sent.
							byte[] buffer = data[i].getJpegData();
							// send the tile itself first
							oos.writeObject(data[i]);

							// send the number of bytes in this tile's image data next
							oos.writeInt(buffer.length);
							oos.flush();
							remaining	= 0;
							off			= 0;

							// Writes full 4096-byte chunks, then the remainder, e.g. a 10000-byte
							// image goes as 4096, 4096 and 1808, leaving off at 10000.
							while(off < buffer.length) {
								if(buffer.length - off >= len) {
									remaining = len;
								} else {
									remaining = buffer.length - off;
								}
								os.write(buffer, off, remaining);
								os.flush();
								off += remaining;
							}
						}
					}
				}
			} else {
				// write 0 tiles and 0 as "totSize" when jtips are not available
				oos.writeInt(0);
				oos.writeInt(0);
				oos.flush();
			}
		} catch (Exception e) {
			// Only logged; whatever was already written stays on the stream.
			debugOut("Exception in getJtipImageData(): " + e + ".");
		}
	}

	/**
	 * Reads paging, caption, sort and search parameters, maps the fields through the collection's
	 * field sync map, runs a thumbnail query and replies with the total record count, the hit
	 * count and each hit.
	 */
	protected void getUcbThumbnails() {
		debugOut("in getUcbThumbnails().");
		try {
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			int groupID = request.getIntegerParam("GROUP_ID");
			int startRow = request.getIntegerParam("START");
			int numRecords = request.getIntegerParam("LENGTH");
			Vector captionFieldsVec = (Vector)request.getObjectParam("CAPTION_FIELDS");
			// toArray with a zero-length FieldMapping array yields a typed array of the vector's
			// size.
			FieldMapping[] captionFieldMappings = (FieldMapping[])(captionFieldsVec.toArray(new FieldMapping[0]));

			Vector sortFieldsVec = (Vector)request.getObjectParam("SORT_FIELDS");
			FieldMapping[] sortFieldMappings = (FieldMapping[])(sortFieldsVec.toArray(new FieldMapping[0]));

			boolean isKeywordSearch = request.getBooleanParam("IS_KEYWORD_SEARCH");
			Vector searchCriteriaVec = (Vector)request.getObjectParam("SEARCH_CRITERIA");

			// Empty defaults let a request without criteria or keywords still run a query with no
			// filter terms.
			FieldCriterion[] searchCriteria = new FieldCriterion[0];
			String[] keywords = new String[0];
			int numKeywords = 0;

			// For keyword searches the criteria vector holds Strings; otherwise it holds
			// FieldCriterion objects.
			if (isKeywordSearch) {
				if (searchCriteriaVec != null) {
					keywords = (String[])searchCriteriaVec.toArray(keywords);
					numKeywords = keywords.length;
				}
			} else {
				if (searchCriteriaVec != null) {
					searchCriteria = (FieldCriterion[])searchCriteriaVec.toArray(searchCriteria);
				}
			}

			// resolve the caption, sort and search criteria field mappings to their final
			// fields through the collection's field sync map
			String[] thumbNailCaptionFields  = new String[captionFieldMappings.length];
			for (int i=0;i<captionFieldMappings.length;i++) {
				// An unmapped caption field leaves a null slot, so the array keeps the request's
				// length and order.
				FieldMapping mapping = serverParent.getFSM(uniqueCollectionID).getFieldMapping(captionFieldMappings[i]);
				if (mapping != null && mapping.getFinalField() != null) {
					thumbNailCaptionFields[i] = mapping.getFinalField().fieldName;
				}
			}
			String[] sortFields  = new String[sortFieldMappings.length];
			// Sort fields resolve the same way, with null slots for unmapped entries.
			for (int i=0;i<sortFieldMappings.length;i++) {
				FieldMapping mapping = serverParent.getFSM(uniqueCollectionID).getFieldMapping(sortFieldMappings[i]);
				if (mapping != null && mapping.getFinalField() != null) {
					sortFields[i] = mapping.getFinalField().fieldName;
				}
			}
			// Criteria are changed in place: each mapped criterion gets its final field, and an
			// unmapped one keeps the field it arrived with.
			for (int i=0;i<searchCriteria.length;i++) {
				FieldMapping mapping = serverParent.getFSM(uniqueCollectionID).getFieldMapping(searchCriteria[i].fieldMapping);
				if (mapping != null) {
					searchCriteria[i].field= mapping.getFinalField();
				}
			}

			UcbSupportConnector msc = getUcbSupportConnector();
			Vector qhits = null;

			// The free-text query runs only with at least one keyword; a keyword search with no
			// keywords falls through to doThumbnailQuery with empty criteria.
			if (numKeywords > 0) {
				qhits = msc.doFreeTextThumbnailQuery(groupID, thumbNailCaptionFields, keywords, sortFields, startRow, numRecords);
			} else {
				qhits = msc.doThumbnailQuery(groupID, thumbNailCaptionFields, searchCriteria, sortFields, startRow, numRecords);
			}

			// send back both the total records value and the set of thumbnail results
			int totalRecords = msc.getTotalRecords();
			oos.writeInt(totalRecords);
			// Reply order is totalRecords, then size, then size result objects.
			int size= qhits.size();
			oos.writeInt(size);
			if (size > 0) {
				for(int i=0;i<qhits.size();i++) {
					InsightSmartClientResults hit = (InsightSmartClientResults)qhits.elementAt(i);
					oos.writeObject(hit);
				}
			}
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in getUcbThumbnails(): " + e + ".");
		}
	}

	/**
	 * Replies with a single boolean: the server's Mede flag.
	 */
	protected void  isMedeEnabled() {
		debugOut("in isMedeEnabled().");
		try {
			oos.writeBoolean(serverParent.MEDE_ENABLED);
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in isMedeEnabled():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Fills the privileges object sent by the client with the collection's inverted and source
	 * commit approval levels and returns it. Unlike the other Mede handlers, it does not check
	 * MEDE_ENABLED first.
	 */
	protected void getMedeCommitLevels() {
		debugOut("in getMedeCommitLevels().");
		try {
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			MedePrivileges mp = (MedePrivileges)request.getObjectParam("MEDE_PRIVS");
			MedeConnector mc = serverParent.getMedeConnector();
			mp.setInvertedCommitLevel(mc.getInvertedCommitApprovalLevel(uniqueCollectionID));
			mp.setSourceCommitLevel(mc.getSourceCommitApprovalLevel(uniqueCollectionID));
			oos.writeObject(mp);
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in getMedeCommitLevels():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Replies with three ints: approval level, Mede user ID and permissions. These default to -1,
	 * -1 and 0 when Mede is disabled.
	 */
	protected void getMedePrivileges() {
		debugOut("in getMedePrivileges().");
		try {
			int globalProfileID = request.getIntegerParam("PROFILE_ID");
			// Reads the collection ID directly from USER_COLLECTION instead of using
			// getRequestUniqueCollectionID.
			int uniqueCollectionID = request.getIntegerParam("USER_COLLECTION");
			InsightUser user = (InsightUser) request.getObjectParam("USER");
			int approvalLevel = -1;
			int userID = -1;
			int medePermissions = 0;
			if (serverParent.MEDE_ENABLED) {
				MedeConnector mc = serverParent.getMedeConnector();
				approvalLevel = mc.getApprovalLevel(globalProfileID, uniqueCollectionID);
				userID = mc.getInsightUserID(user);
				medePermissions = mc.getMedePermissions(globalProfileID, uniqueCollectionID);
			}
			oos.writeInt(approvalLevel);
			oos.writeInt(userID);
			oos.writeInt(medePermissions);
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in getMedePrivileges():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sends the collection's entity types, or an empty list when Mede is disabled.
	 */
	protected void getEntityTypes() {
		debugOut("in getEntityTypes().");
		try {
			List mediaTypes = new Vector(0);
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			if (serverParent.MEDE_ENABLED) {
				mediaTypes = serverParent.getMedeConnector().getEntityTypes(uniqueCollectionID);
			}
			oos.writeObject(mediaTypes);
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in getEntityTypes():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sends the collection's entity type relationships. When Mede is disabled, it sends an empty
	 * list.
	 */
	protected void getEntityTypeRelationships() {
		debugOut("in getEntityTypeRelationships().");
		try {
			List relationships = new Vector(0);
			if (serverParent.MEDE_ENABLED) {
				Integer uniqueCollectionID = getRequestUniqueCollectionID();
				relationships = serverParent.getMedeConnector().getEntityTypeRelationships(uniqueCollectionID);
				// when no relationships exist, send a placeholder top level relationship
				// to clients that pass the version check
				if (InsightUtilities.isEmpty(relationships)
					&& InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 20), 8))  {
					// A null result is replaced so the placeholder relationship can be added.
					if (relationships == null) {
						relationships = new Vector(1);
					}
					relationships.add(new EntityRelationship(-1000, -1001, -1, -1));
				}
			}
			// Logs the list before sending, including any placeholder.
			debugOut("Sending relationships: " + relationships);
			oos.writeObject(relationships);
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in getEntityTypeRelationships():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sends the entities for the requested media IDs, or an empty list when Mede is disabled.
	 */
	protected void getEntities() {
		debugOut("in getEntities().");
		try {
			List mediaIDs = (List) request.getObjectParam("ENTITIES");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			List entities = new Vector(0);
			if (serverParent.MEDE_ENABLED) {
				entities = serverParent.getMedeConnector().getEntities(uniqueCollectionID, mediaIDs, true, false);
			}
			oos.writeObject(entities);
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in getEntities():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sends one entity looked up by type and ID; a null reference is written when Mede is
	 * disabled.
	 */
	protected void getEntity() {
		debugOut("in getEntity().");
		try {
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			Entity entity = null;
			if (serverParent.MEDE_ENABLED) {
				entity = serverParent.getMedeConnector().getEntity(uniqueCollectionID, entityTypeID, entityID);
			}
			oos.writeObject(entity);
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in getEntity():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Replies with an int, then the entity. The connector fills the MutableInteger as an extra
	 * result, so when Mede is disabled the int is its initial value and the entity is null.
	 */
	protected void getEntityByFieldValue() {
		debugOut("in getEntityByFieldValue().");
		try {
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			int fieldID = request.getIntegerParam("FIELD_ID");
			String value = request.getStringParam("VALUE");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			Entity entity = null;
			MutableInteger tempMutableInt = new MutableInteger();
			if (serverParent.MEDE_ENABLED) {
				MedeConnector medeConnector = serverParent.getMedeConnector();
				entity = medeConnector.getEntityByFieldValue(uniqueCollectionID, entityTypeID, fieldID, value, tempMutableInt);
			}
			oos.writeInt(tempMutableInt.getValue());
			oos.writeObject(entity);
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in getEntityByFieldValue():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Paged form of the field-value lookup: an int filled by the connector, then the entity list.
	 * Unlike getEntities, the list is null rather than empty when Mede is disabled.
	 */
	protected void getEntitiesByFieldValue() {
		debugOut("in getEntitiesByFieldValue().");
		try {
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			int fieldID = request.getIntegerParam("FIELD_ID");
			String value = request.getStringParam("VALUE");
			int start = request.getIntegerParam("START");
			int rows = request.getIntegerParam("LENGTH");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			List entities = null;
			MutableInteger tempMutableInt = new MutableInteger();
			if (serverParent.MEDE_ENABLED) {
				MedeConnector mc = serverParent.getMedeConnector();
				entities = mc.getEntitiesByFieldValue(uniqueCollectionID, entityTypeID, fieldID, value, start, rows, tempMutableInt);
			}
			oos.writeInt(tempMutableInt.getValue());
			oos.writeObject(entities);
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Replies with one int: the count from the Mede connector, or 0 when Mede is disabled.
	 */
	protected void getReferencedEntityCount() {
		debugOut("in getReferencedEntityCount().");
		try {
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int entityCount = 0;
			if (serverParent.MEDE_ENABLED) {
				entityCount = serverParent.getMedeConnector().getReferencedEntityCount(entityTypeID, entityID);
			}
			debugOut("Received referenced entity count: " + entityCount);
			oos.writeInt(entityCount);
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in getReferencedEntityCount():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Saves imported media files only when Mede is enabled and the backend is a TrinityConnector.
	 * It replies with a success flag and a media ID.
	 */
	protected void saveInscribeImportedMediaFiles() {
		debugOut("in saveInscribeImportedMediaFiles().");
		try {
			Vector mediaFileList = (Vector) request.getObjectParam("MEDIA_FILE_LIST");
			String vcid = request.getStringParam("VCID");// value Chain Identifier
			String initialGroupOpen = request.getStringParam("INITIAL_GROUP_OPEN");
			int lpsId = request.getIntegerParam("LPS_ID");  // lps table index value
			long mediaId 	= request.getLongParam("MEDIA_ID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			boolean success = false;
			// The connector sets this holder's value; it stays -1 when the save is skipped.
			MutableLong mMedia_id = new MutableLong(-1L);
			if (serverParent.MEDE_ENABLED) {
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				if (ibc instanceof TrinityConnector) {
					TrinityConnector trinityConnector = (TrinityConnector) ibc;
					success = trinityConnector.saveInscribeImportedMediaFiles(uniqueCollectionID, mediaFileList, vcid,
							initialGroupOpen, lpsId, mediaId, mMedia_id);
				}
			}
			oos.writeBoolean(success);
			oos.writeLong(mMedia_id.getValue());
			oos.flush();
		}
		catch (Exception e) {
			debugOut("Exception in saveInscribeImportedMediaFiles():\n" + InsightUtilities.getStackTrace(e));
		}
	}


	/**
	 * Replies with one int ID for the given path, or -1 when Mede is disabled or the backend is
	 * not Trinity.
	 */
	protected void getLpsID() {
		debugOut("in getLpsID().");
		try {
			String lpsPath  	= request.getStringParam("LPS_PATH");
			boolean addIfNeeded = request.getBooleanParam("ADD_IF_NEEDED_FLAG");
			int lspId = -1;
			if (serverParent.MEDE_ENABLED) {
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				if (ibc instanceof TrinityConnector) {
					TrinityConnector trinityConnector = (TrinityConnector) ibc;
					lspId = trinityConnector.getLpsID(lpsPath, addIfNeeded);
				}
			}
			oos.writeInt(lspId);
			oos.flush();
		}
		catch (Exception e) {
			debugOut("Exception in getLpsID():\n" + InsightUtilities.getStackTrace(e));
		}
	}


	/**
	 * Sends the SPS records of a Trinity backend, or an empty list.
	 */
	protected void getSpsRecords() {
		debugOut("in getSpsRecords().");
		try {
			List spsValues = new Vector();
			InsightBackendConnector ibc = serverParent.getBackendConnector();
			if (ibc instanceof TrinityConnector) {
				TrinityConnector trinityConnector = (TrinityConnector) ibc;
				spsValues = trinityConnector.getSpsRecords();
				// A null result becomes an empty list, so the client always receives a list. This
				// handler does not check MEDE_ENABLED.
				if (spsValues == null) {
					spsValues = new Vector();
				}
			}
			oos.writeObject(spsValues);
			oos.flush();
		}
		catch (Exception e) {
			debugOut("Exception in getSpsRecords():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Adds the requested SPS records through a Trinity backend and sends the resulting id.
	 */
	protected void addNewSpsRecords() {
		debugOut("in addNewSpsRecords().");
		try {
			// The records go to the Trinity backend; the reply is one int, -1 when Mede is
			// disabled or the backend is not Trinity.
			List vcGroup = (List) request.getObjectParam("SPS_RECORDS");
			int spsId  = -1; // new records table index value
			if (serverParent.MEDE_ENABLED) {
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				if (ibc instanceof TrinityConnector) {
					TrinityConnector trinityConnector = (TrinityConnector) ibc;
					spsId = trinityConnector.addNewSpsRecords(vcGroup);
				}
			}
			oos.writeInt(spsId);
			oos.flush();
		}
		catch (Exception e) {
			debugOut("Exception in addNewSpsRecords():\n" + InsightUtilities.getStackTrace(e));
		}
	}


	/**
	 * Sends the lock the Mede connector returns for this entity and user, or null when Mede is
	 * disabled.
	 */
	protected void getEntityLock() {
		debugOut("in getEntityLock().");
		try {
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int userID = request.getIntegerParam("USER_ID");
			EntityLock result= null;
			if (serverParent.MEDE_ENABLED) {
				MedeConnector medeConnector = serverParent.getMedeConnector();
				result = medeConnector.getEntityLock(entityTypeID, entityID, userID);
			}
			oos.writeObject(result);
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in getEntityLock():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Replies with one boolean from the Mede connector, false when Mede is disabled.
	 */
	protected void unlockEntity() {
		debugOut("in unlockEntity().");
		try {
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int userID = request.getIntegerParam("USER_ID");
			boolean result= false;
			// Always true here; the client cannot choose whether the unlock is logged.
			boolean logUnlock = true;
			if (serverParent.MEDE_ENABLED) {
				MedeConnector medeConnector = serverParent.getMedeConnector();
				result = medeConnector.unlockEntity(entityTypeID, entityID, userID, logUnlock);
			}
			oos.writeBoolean(result);
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in unlockEntity():\n" + InsightUtilities.getStackTrace(e));
		}
	}


	protected void saveEntity() {
		// keep the client connection alive while the changes are saved
		debugOut("in saveEntity().");
		// Built before the try so the catch block can call sendFailure; it is given the same oos
		// that carries the reply.
		ConnectionKeeper connectionKeeper = new ConnectionKeeper(oos);
		try {
			EntityChangeList ecl = (EntityChangeList) request.getObjectParam("ENTITY_CHANGE_LIST");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int uCollectionID = request.getIntegerParam("USER_COLLECTION");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			// Started only after all parameters are read, so it runs while the save and any
			// publishing happen.
			connectionKeeper.start();

			boolean saved = false;
			// The connector fills this table during the save; it is sent even when empty.
			Hashtable editedMedia = new Hashtable();
			if (serverParent.MEDE_ENABLED) {
				MedeConnector medeConnector = serverParent.getMedeConnector();
				saved = medeConnector.saveEntityChanges(uniqueCollectionID, ecl, profileID, uCollectionID, editedMedia);
				// Publishing runs only after a successful save and only when the server publishes
				// Mede changes immediately.
				if (saved && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollectionID, true);
				}
			}

			// sendSuccess is called before the reply is written, so the client reads the keeper's
			// finish before saved and editedMedia.
			connectionKeeper.sendSuccess();
			oos.writeBoolean(saved);
			oos.writeObject(editedMedia);
			oos.flush();
		} catch (Exception e) {
			// On any exception only sendFailure is issued; saved and editedMedia are not written.
			connectionKeeper.sendFailure();
			debugOut("Exception in saveEntity():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * List-based save that also passes the user ID and lock flag to the connector. The reply is
	 * only the saved boolean, framed by the connection keeper the same way as saveEntity.
	 */
	protected void saveEntityChanges() {
		// keep the client connection alive while the changes are saved
		debugOut("in saveEntityChanges().");
		ConnectionKeeper connectionKeeper = new ConnectionKeeper(oos);
		try {
			List ecl = (List) request.getObjectParam("ENTITY_CHANGE_LIST");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int uCollectionID = request.getIntegerParam("USER_COLLECTION");
			int userID = request.getIntegerParam("USER_ID");
			boolean entityLockFlag = request.getBooleanParam("ENTITY_LOCK_FLAG");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			connectionKeeper.start();

			boolean saved = false;
			if (serverParent.MEDE_ENABLED) {
				MedeConnector medeConnector = serverParent.getMedeConnector();
				// This saveEntityChanges overload takes userID and entityLockFlag instead of an
				// edited-media table.
				saved = medeConnector.saveEntityChanges(uniqueCollectionID, ecl, profileID, uCollectionID, userID, entityLockFlag);
				if (saved && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollectionID, true);
				}
			}

			connectionKeeper.sendSuccess();
			oos.writeBoolean(saved);
			oos.flush();
		} catch (Exception e) {
			connectionKeeper.sendFailure();
			debugOut("Exception in saveEntityChanges():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Deletes one entity while the connection keeper runs, publishes immediately when configured
	 * and the delete succeeded, then replies with the deleted boolean.
	 */
	protected void deleteEntity() {
		// keep the client connection alive while the entity is deleted
		debugOut("in deleteEntity().");
		ConnectionKeeper connectionKeeper = new ConnectionKeeper(oos);
		try {
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int userID = request.getIntegerParam("USER_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int uCollectionID = request.getIntegerParam("USER_COLLECTION");
			// The DELETE_FLAG parameter is passed to the connector as its logDelete argument.
			boolean logDelete = request.getBooleanParam("DELETE_FLAG");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			connectionKeeper.start();

			boolean deleted = false;
			if (serverParent.MEDE_ENABLED) {
				MedeConnector medeConnector = serverParent.getMedeConnector();
				deleted = medeConnector.deleteEntity(uniqueCollectionID, entityTypeID, entityID,
					userID, profileID, uCollectionID, logDelete, false);
				if (deleted && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollectionID, true);
				}
			}

			connectionKeeper.sendSuccess();
			oos.writeBoolean(deleted);
			oos.flush();
		} catch (Exception e) {
			// After a failure the deleted boolean is not written, only the keeper's failure
			// signal.
			connectionKeeper.sendFailure();
			debugOut("Exception in deleteEntity():\n" + InsightUtilities.getStackTrace(e));
		}
	}
}
