/*
 * Request handlers for one client connection of the Insight server. Each handler reads named
 * parameters from the current request, picks a backend through getBackendConnector,
 * getUcbSupportConnector or the parent server's MEDE connector, and writes its reply to the shared
 * ObjectOutputStream, then flushes. When the connector type or a server flag (JTIPS, MEDE_ENABLED)
 * rules a call out, the handler still writes a default value of the expected kind, so the client
 * reads the same number and order of items. Every handler catches Exception and only logs it
 * through debugOut, so a failure partway through can leave a partial reply on the stream.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityRelationship;
import com.talrabex.insight.server.inscribe.MedeConnector;
import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.ucb.UcbSupportConnector;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

/**
 * The fields below are shared by all handlers and must be set before any handler runs, since each
 * one uses request and oos directly.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	/**
	 * Supplies the JTIPS and MEDE_ENABLED flags, the field mapping lookup getFSM and the MEDE
	 * connector used by the handlers.
	 */
	protected InsightSmartServer serverParent;
	/**
	 * Its raw output stream is used only by getJtipImageData, to send JPEG bytes outside object
	 * serialization.
	 */
	protected Socket theSocket;
	/**
	 * Reply stream: the client must read items in exactly the order each handler writes them.
	 */
	protected ObjectOutputStream oos;
	/**
	 * Source of the parameters each handler reads by name, such as TERM, START or MEDIA_ID.
	 */
	protected InsightRequest request;


	/**
	 * Handle a query by search term.  This is only relevant for backends
	 * that are Trinity or UCB compatible.
	 */
	protected void doTermSearch()
	{
		debugOut("in doTermSearch().");

		try
		{
			String hierarchyName = request.getStringParam("THESAURUS_NAME");
			String term = request.getStringParam("TERM");
			int start = request.getIntegerParam("START");
			int length = request.getIntegerParam("LENGTH");
			InsightBackendConnector ibConnector = getBackendConnector();
			Vector list = null;
			// Only the Trinity call below receives this counter, so for a UCB backend the count
			// written is whatever value the counter starts with.
			MutableInteger resultCnt = new MutableInteger();

			// If the connector is neither kind, list stays null and the client receives the count
			// followed by a null object.
			if (ibConnector instanceof UcbSupportConnector)
				list = ((UcbSupportConnector)ibConnector).doTermSearch(hierarchyName, term);
			else if (ibConnector instanceof TrinityConnector)
				list = ((TrinityConnector)ibConnector).doTermSearch(hierarchyName, term,
						start, length, resultCnt);

			// Count first, then the list; the client must read them in this order.
			oos.writeInt(resultCnt.getValue());
			oos.writeObject(list);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in doTermSearch():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Handle a tree path query.
	 */
	protected void doTreePathSearch()
	{
		debugOut("in doTreePathSearch().");

		try
		{
			HierarchyNodeData hnd = (HierarchyNodeData)request.getObjectParam("NODE_DATA");
			InsightBackendConnector ibConnector = getBackendConnector();
			Vector list = null;

			// A connector that is both UCB and Trinity is excluded, so only a Trinity-only backend
			// is queried; any other backend gets a null reply.
			if (!(ibConnector instanceof UcbSupportConnector) && ibConnector instanceof TrinityConnector)
				list = ((TrinityConnector)ibConnector).doTreePathSearch(hnd);

			oos.writeObject(list);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in doTreePathSearch():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Handle an ancillary tree node info query.
	 */
	protected void doAncillarySearch()
	{
		debugOut("in doAncillarySearch().");

		try
		{
			HierarchyNodeData hnd = (HierarchyNodeData)request.getObjectParam("NODE_DATA");
			InsightBackendConnector ibConnector = getBackendConnector();
			HierarchyAncillaryData ancillaryData = null;

			// Same rule as the tree path search: any backend other than a Trinity-only one makes
			// the reply a null object.
			if (!(ibConnector instanceof UcbSupportConnector) && ibConnector instanceof TrinityConnector)
				ancillaryData = ((TrinityConnector)ibConnector).doAncillarySearch(hnd);

			oos.writeObject(ancillaryData);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in doAncillarySearch():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Adds a local node path for the given field and term through a Trinity
	 * backend, and sends back whether that succeeded.
	 */
	public void addLocalNodePath()
	{
		debugOut("in addLocalNodePath().");

		try
		{
			String hierarchyName = request.getStringParam("HIERARCHY_NAME");
			String localVocabularyRootName = request.getStringParam("LOCAL_VOCABULARY_ROOT_NAME");
			Field field = (Field)request.getObjectParam("FIELD");
			String term = request.getStringParam("TERM");
			InsightBackendConnector ibConnector = getBackendConnector();
			boolean success = false;

			// For a non-Trinity backend nothing is added and false is sent.
			if (ibConnector instanceof TrinityConnector)
				success = ((TrinityConnector)ibConnector).addLocalNodePath(
						hierarchyName, localVocabularyRootName, field, term);

			oos.writeBoolean(success);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in addLocalNodePath():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Sends the list of terms in the requested hierarchy.
	 */
	public void getTermsInHierarchy()
	{
		debugOut("in getTermsInHierarchy().");

		try
		{
			String hName = request.getStringParam("HIERARCHY_NAME");
			InsightBackendConnector ibConnector = getBackendConnector();
			// Starts as an empty Vector, so a non-Trinity backend sends an empty list rather than
			// null.
			Vector terms = new Vector(0);

			if (ibConnector instanceof TrinityConnector)
				terms = ((TrinityConnector)ibConnector).getTermsInHierarchy(hName);

			oos.writeObject(terms);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getTermsInHierarchy():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Sends the list of hierarchy names known to the backend.
	 */
	public void getHierarchyNames()
	{
		debugOut("in getHierarchyNames().");

		try
		{
			InsightBackendConnector ibConnector = getBackendConnector();
			// Unlike getTermsInHierarchy, a non-Trinity backend here sends null, not an empty
			// list.
			List rc = null;

			if (ibConnector instanceof TrinityConnector)
				rc = ((TrinityConnector)ibConnector).getHierarchyNames();

			oos.writeObject(rc);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getHierarchyNames():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Returns true or false, depending on whether or not the specified term exists in
	 * the specified hierarchy.
	 */
	public void isTermInHierarchy()
	{
		debugOut("in isTermInHierarchy().");

		try
		{
			String hName = request.getStringParam("HIERARCHY_NAME");
			String term = request.getStringParam("TERM");
			InsightBackendConnector ibConnector = getBackendConnector();
			boolean found = false;

			// A non-Trinity backend always gets false, which the client cannot tell apart from a
			// term that was not found.
			if (ibConnector instanceof TrinityConnector)
				found = ((TrinityConnector)ibConnector).isTermInHierarchy(hName, term);

			oos.writeBoolean(found);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in isTermInHierarchy():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Sends one int, the Jtip level count for MEDIA_ID, or 0 when JTIPS is off.
	 */
	protected void getJtipLevelCount()
	{
		debugOut("in getJtipLevelCount().");

		try
		{
			// Read as a String here, while the other Jtip handlers read MEDIA_ID as a long.
			String imageId = request.getStringParam("MEDIA_ID");

			if (serverParent.JTIPS)
			{
				UcbSupportConnector ucbConnector = getUcbSupportConnector();
				int levelCount = ucbConnector.getJtipLevelCount(imageId);

				oos.writeInt(levelCount);
			}
			else
				oos.writeInt(0);

			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getJtipLevelCount(): " + exc + ".");
		}
	}


	/**
	 * Sends one InsightJtipImage for the given image and resolution, or null when JTIPS is off.
	 */
	protected void getJtipImage()
	{
		debugOut("in getJtipImage().");

		try
		{
			long imageID = request.getLongParam("MEDIA_ID");
			int resolution = request.getIntegerParam("RESOLUTION");

			if (serverParent.JTIPS)
			{
				debugOut("Retrieving Jtip image '" + imageID + "' at resolution " +
						resolution + ".");

				UcbSupportConnector ucbConnector = getUcbSupportConnector();
				InsightJtipImage jtipImage = ucbConnector.getJtipImage(imageID, resolution);

				debugOut("InsightJtipImage '" + imageID + "' received: " + jtipImage);

				oos.writeObject(jtipImage);
			}
			else
				oos.writeObject(null);

			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getJtipImage(): " + exc + ".");
		}
	}


	/**
	 * Sends the Vector of Jtip images for MEDIA_ID as one object, or null when JTIPS is off.
	 */
	protected void getJtipImages()
	{
		debugOut("in getJtipImages().");

		try
		{
			long imageID = request.getLongParam("MEDIA_ID");

			if (serverParent.JTIPS)
			{
				UcbSupportConnector ucbConnector = getUcbSupportConnector();
				Vector insightJtips = ucbConnector.getJtipImages(imageID);

				oos.writeObject(insightJtips);
			}
			else
				oos.writeObject(null);

			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getJtipImages(): " + exc + ".");
		}
	}


	/**
	 * Fills the requested tiles through the UCB connector, then streams them as a header of two
	 * ints followed, for each tile with data, by the serialized tile, its byte length and the raw
	 * JPEG bytes.
	 */
	protected void getJtipImageData()
	{
		debugOut("in getJtipImageData().");

		try
		{
			Vector tiles = (Vector)request.getObjectParam("TILES");

			if (serverParent.JTIPS)
			{
				UcbSupportConnector ucbConnector = getUcbSupportConnector();
				Vector filledTiles = ucbConnector.getJtipImageData(tiles);

				// The filled Vector is copied into an array so both passes below walk the same
				// elements in the same order.
				InsightJtipTile[] insightTiles = new InsightJtipTile[filledTiles.size()];

				filledTiles.copyInto(insightTiles);

				int totalBytes = 0;
				int totalTiles = 0;

				// The first pass counts only tiles with non-null JPEG data so the header matches
				// what the second pass sends; for tiles of 5000, null and 3000 bytes the header is
				// 2 tiles and 8000 bytes.
				for (int i = 0; i < insightTiles.length; i++)
				{
					if (insightTiles[i] != null && insightTiles[i].getJpegData() != null)
					{
						totalBytes += insightTiles[i].getJpegData().length;
						totalTiles++;
					}
				}

				// Write tile count and total byte count, then each tile followed
				// by its raw JPEG bytes written straight to the socket.
				oos.writeInt(totalTiles);
				oos.writeInt(totalBytes);
				// Flushing here pushes the buffered header out before anything is written to the
				// raw socket stream, which bypasses oos; without it the raw bytes could reach the
				// client ahead of the header.
				oos.flush();

				debugOut("Sending " + totalBytes + " bytes, for " +
						totalTiles + " tiles.");

				// With no bytes to send, no tile objects are written at all, so the client reads
				// only the two header ints.
				if (totalBytes > 0)
				{
					OutputStream outputStream = theSocket.getOutputStream();

					final int BUFFER_SIZE = 4096;

					byte[] jpegData;
					int offset;
					int length;

					for (int i = 0; i < insightTiles.length; i++)
					{
						if (insightTiles[i] != null && insightTiles[i].getJpegData() != null)
						{
							jpegData = insightTiles[i].getJpegData();

							// Per tile, the object and its length go through oos and are flushed
							// before the raw bytes, keeping the serialized and raw parts in order
							// on the same socket.
							oos.writeObject(insightTiles[i]);
							oos.writeInt(jpegData.length);
							oos.flush();

							offset = 0;
							length = 0;

							// Sends the data in chunks of at most BUFFER_SIZE; 9000 bytes go out
							// as 4096, 4096 and 808.
							while (offset < jpegData.length)
							{
								if ((jpegData.length - offset) >= BUFFER_SIZE)
									length = BUFFER_SIZE;
								else
									length = jpegData.length - offset;

								outputStream.write(jpegData, offset, length);
								outputStream.flush();

								offset += length;
							}
						}
					}
				}
			}
			else
			{
				// JTIPS off: a header of zero tiles and zero bytes, so the client expects nothing
				// further.
				oos.writeInt(0);
				oos.writeInt(0);
				oos.flush();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getJtipImageData(): " + exc + ".");
		}
	}


	/**
	 * Handler for UCB thumbnail queries.
	 */
	protected void getUcbThumbnails()
	{
		debugOut("in getUcbThumbnails().");

		try
		{
			// The collection ID picks which field mapping (getFSM) translates the client's fields
			// into backend field names.
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			int groupID = request.getIntegerParam("GROUP_ID");
			int start = request.getIntegerParam("START");
			int number = request.getIntegerParam("LENGTH");
			// CAPTION_FIELDS and SORT_FIELDS must be present; if either is null the cast throws,
			// the exception is logged and nothing is sent.
			FieldMapping[] fields = (FieldMapping[])(FieldMapping[]) ((Vector)request.getObjectParam("CAPTION_FIELDS")).toArray(new FieldMapping[0]);
			FieldMapping[] sortFields = (FieldMapping[])(FieldMapping[]) ((Vector)request.getObjectParam("SORT_FIELDS")).toArray(new FieldMapping[0]);
			boolean isKeywordSearch = request.getBooleanParam("IS_KEYWORD_SEARCH");
			// Keyword searches carry free text strings; other searches carry FieldCriterion objects.
			Vector searchCriteria = (Vector)request.getObjectParam("SEARCH_CRITERIA");
			FieldCriterion[] criteria = new FieldCriterion[0];
			String[] freeText = new String[0];
			int freeTextCount = 0;

			// A keyword search fills only freeText and a field search fills only criteria; a null
			// SEARCH_CRITERIA leaves both empty.
			if (isKeywordSearch)
			{
				if (searchCriteria != null)
				{
					freeText = (String[])(String[]) searchCriteria.toArray(freeText);
					freeTextCount = freeText.length;
				}
			}
			else
			{
				if (searchCriteria != null)
					criteria = (FieldCriterion[])(FieldCriterion[]) searchCriteria.toArray(criteria);
			}

			// A caption field with no mapping or no final field leaves a null entry at its index,
			// so the arrays keep the client's positions.
			String[] fieldNames = new String[fields.length];

			for (int i = 0; i < fields.length; i++)
			{
				FieldMapping fm = serverParent.getFSM(uniqueCollectionID).getFieldMapping(fields[i]);

				if (fm != null && fm.getFinalField() != null)
					fieldNames[i] = fm.getFinalField().fieldName;
			}

			String[] sortFieldNames = new String[sortFields.length];

			for (int i = 0; i < sortFields.length; i++)
			{
				FieldMapping fm = serverParent.getFSM(uniqueCollectionID).getFieldMapping(sortFields[i]);

				if (fm != null && fm.getFinalField() != null)
					sortFieldNames[i] = fm.getFinalField().fieldName;
			}

			// Set the field identifiers in the criteria for the export to UCB.
			for (int i = 0; i < criteria.length; i++)
			{
				FieldMapping fm = serverParent.getFSM(uniqueCollectionID).getFieldMapping(criteria[i].fieldMapping);

				if (fm != null)
					criteria[i].field = fm.getFinalField();
			}

			UcbSupportConnector ucbConnector = getUcbSupportConnector();
			Vector results;

			// Only a non-empty free text list selects the free text query; a keyword search with
			// no terms falls through to doThumbnailQuery with an empty criteria array.
			if (freeTextCount > 0)
				results = ucbConnector.doFreeTextThumbnailQuery(
						groupID, fieldNames, freeText, sortFieldNames, start, number);
			else
				results = ucbConnector.doThumbnailQuery(
						groupID, fieldNames, criteria, sortFieldNames, start, number);

			// Besides the vectored list of results, also send total records
			// that will match the query.  So, write total record count int
			// onto socket.
			int totalRecords = ucbConnector.getTotalRecords();

			oos.writeInt(totalRecords);

			// Also send back total number of records we're forwarding on for
			// this batch of queries.  That's just results.size().
			int totalThumbs = results.size();

			// The batch size tells the client how many result objects follow; it can be smaller
			// than totalRecords when start and LENGTH select a page.
			oos.writeInt(totalThumbs);

			if (totalThumbs > 0)
			{
				// Each result is written as its own object rather than as one Vector, matching the
				// count sent above.
				for (int i = 0; i < results.size(); i++)
				{
					InsightSmartClientResults iscr = (InsightSmartClientResults)results.elementAt(i);

					// Write each returned result out separately on the
					// socket.
					oos.writeObject(iscr);
				}
			}

			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getUcbThumbnails(): " + exc + ".");
		}
	}


	protected void isMedeEnabled()
	{
		debugOut("in isMedeEnabled().");

		try
		{
			// One boolean, read straight from the server flag.
			oos.writeBoolean(serverParent.MEDE_ENABLED);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in isMedeEnabled():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Fills the inverted and source commit approval levels for the collection into the privileges
	 * object the client sent and returns it; it does not check MEDE_ENABLED before using the
	 * connector.
	 */
	protected void getMedeCommitLevels()
	{
		debugOut("in getMedeCommitLevels().");

		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			MedePrivileges privs = (MedePrivileges)request.getObjectParam("MEDE_PRIVS");
			MedeConnector backend = serverParent.getMedeConnector();

			privs.setInvertedCommitLevel(backend.getInvertedCommitApprovalLevel(uniqueCollectionID));
			privs.setSourceCommitLevel(backend.getSourceCommitApprovalLevel(uniqueCollectionID));

			oos.writeObject(privs);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getMedeCommitLevels():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Sends three ints in order: approval level, MEDE user ID and permissions.
	 */
	protected void getMedePrivileges()
	{
		debugOut("in getMedePrivileges().");

		try
		{
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			InsightUser user = (InsightUser)request.getObjectParam("USER");
			// Defaults of -1, -1 and 0 are what the client receives when MEDE is disabled.
			int approvalLevel = -1;
			int medeUserID = -1;
			int permissions = 0;

			if (serverParent.MEDE_ENABLED)
			{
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
		catch (Exception exc)
		{
			debugOut("Exception in getMedePrivileges():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	protected void getEntityTypes()
	{
		debugOut("in getEntityTypes().");

		try
		{
			// Starts empty so a disabled MEDE sends an empty list instead of null.
			List entityTypes = new Vector(0);
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();

				entityTypes = backend.getEntityTypes(uniqueCollectionID);
			}

			oos.writeObject(entityTypes);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityTypes():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Sends the entity type relationships for the collection, or an empty list when MEDE is
	 * disabled.
	 */
	protected void getEntityTypeRelationships()
	{
		debugOut("in getEntityTypeRelationships().");

		try
		{
			List entityTypeRelationships = new Vector(0);

			if (serverParent.MEDE_ENABLED)
			{
				Integer uniqueCollectionID = getRequestUniqueCollectionID();
				MedeConnector backend = serverParent.getMedeConnector();

				entityTypeRelationships = backend.getEntityTypeRelationships(uniqueCollectionID);

				// When there are no relationships, clients matching the version
				// check get an artificial entity type relationship.
				if (InsightUtilities.isEmpty(entityTypeRelationships)
						&& InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 20), 8))
				{
					// A null result from the backend is replaced by a new Vector so the add below
					// has a list to work on.
					if (entityTypeRelationships == null)
						entityTypeRelationships = new Vector(1);

					// The reply then holds exactly one relationship, built from the fixed values
					// shown.
					entityTypeRelationships.add(new EntityRelationship(-1000, -1001, -1, -1));
				}
			}

			debugOut("Sending relationships: " + entityTypeRelationships);

			oos.writeObject(entityTypeRelationships);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityTypeRelationships():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	protected void getEntities()
	{
		debugOut("in getEntities().");

		try
		{
			// The requested entity keys are passed to the backend as sent, together with the two
			// fixed boolean flags.
			List entityKeys = (List)request.getObjectParam("ENTITIES");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			List entities = new Vector(0);

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();

				entities = backend.getEntities(uniqueCollectionID, entityKeys, true, false);
			}

			oos.writeObject(entities);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntities():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Sends one Entity for the given type and ID, or null when MEDE is disabled.
	 */
	protected void getEntity()
	{
		debugOut("in getEntity().");

		try
		{
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");

			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			Entity entity = null;

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				entity = backend.getEntity(uniqueCollectionID, entityTypeID, entityID);
			}

			oos.writeObject(entity);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntity():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Sends the backend's result count, then the matching entity; with MEDE disabled the count is
	 * the counter's initial value and the entity is null.
	 */
	protected void getEntityByFieldValue()
	{
		debugOut("in getEntityByFieldValue().");

		try
		{
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			int fieldID = request.getIntegerParam("FIELD_ID");
			String value = request.getStringParam("VALUE");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			Entity entity = null;
			MutableInteger resultCnt = new MutableInteger();

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				entity = backend.getEntityByFieldValue(uniqueCollectionID, entityTypeID,
						fieldID, value, resultCnt);
			}

			oos.writeInt(resultCnt.getValue());
			oos.writeObject(entity);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityByFieldValue():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Same reply order as getEntityByFieldValue, but START and LENGTH select a page of entities
	 * and the count comes from the backend.
	 */
	protected void getEntitiesByFieldValue()
	{
		debugOut("in getEntitiesByFieldValue().");

		try
		{
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			int fieldID = request.getIntegerParam("FIELD_ID");
			String value = request.getStringParam("VALUE");
			int start = request.getIntegerParam("START");
			int length = request.getIntegerParam("LENGTH");

			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			// Stays null when MEDE is disabled, unlike getEntities, which sends an empty list in
			// that case.
			List entities = null;
			MutableInteger resultCnt = new MutableInteger();

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				entities = backend.getEntitiesByFieldValue(uniqueCollectionID,
						entityTypeID, fieldID, value, start, length, resultCnt);
			}

			// Count first, then the list; the client must read them in this order.
			oos.writeInt(resultCnt.getValue());
			oos.writeObject(entities);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(exc));
		}
	}
}
