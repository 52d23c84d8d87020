package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchElement;
import com.talrabex.insight.server.usergroup.CollectionUserGroupKey;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Each request method writes one InsightRequest and then reads its reply from the same
 * connection's streams. The read order in each method must match what the server writes for that
 * request.
 */
public class InsightSmartClient
    implements InsightServicerCommands
{
    /**
     * Milliseconds. The field is static and not final, so changing it alters the default wait for
     * every instance.
     */
    protected static long WAIT_LIMIT = 30000;

    protected Vector collections;
    protected Vector collectionConnections = new Vector(1);


    /**
     * Passes theme to server
     *
     * @param theme DefaultTheme
     * @return boolean -- true if saved successfully, false otherwise
     */

    public boolean saveThemeFile(DefaultTheme theme)
    {
        debugOut("In saveThemeFile");

        boolean rc = false;

		try
        {
            String zipFilename = theme.createThemeImagesZip(theme);

			CollectionConnection cc = getFirstCollectionConnection();

			InsightRequest request = InsightRequest.newRequest(162, cc.tci, getLocalAddress());

			request.addCollectionKeyParam(cc.tci);
			request.addObjectParam("COLLECTION_THEME", theme);
			request.addObjectParam("COLLECTION_THEME_ZIP", CoreUtilities.importFileBytes(zipFilename));

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");

				rc = cc.ois.readBoolean();
			}

		}
		catch (Exception exc)
		{
			debugOut("Exception in saveThemeFile():\n"+InsightUtilities.getStackTrace(exc));
		}

		return rc;
    }

    /**
     * Gets theme file from server, sending the CRC of the cached image
     * so the server can tell whether a new file is needed
     *
     * @param cachedImage ImageIcon -- may be null
     * @return byte[] -- null if no new file was received
     */

    public byte[] getThemeFileIfNecessary(ImageIcon cachedImage)
    {
        debugOut("In getThemeFile");

        byte[] rc = null;

        try
        {

            CollectionConnection cc = getFirstCollectionConnection();

            InsightRequest request = InsightRequest.newRequest(163, cc.tci, getLocalAddress());

            request.addCollectionKeyParam(cc.tci);
			// 0 is sent when there is no cached image, so the server can tell that a new file is
			// needed.
			request.addLongParam("COLLECTION_THEME_CRC", ((cachedImage == null) ? 0L : DefaultTheme.calculateThemeCRC(cachedImage)));

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");

                // The server sends a flag first and the file bytes only when the flag is true.
                boolean receiveNewFile = cc.ois.readBoolean();

                if (receiveNewFile)
                    rc = (byte[])cc.ois.readObject();
			}

        }
        catch (Exception exc)
        {
            debugOut("Exception in getThemeFile():\n" + InsightUtilities.getStackTrace(exc));
        }

		return rc;
    }

    /**
     * Deletes a media batch
     *
     * @param mediaBatchID int
     * @return boolean -- true if deleted successfully, false otherwise
     */
    public boolean deleteMediaBatch(int mediaBatchID)
    {
        debugOut("in deleteMediaBatch()");
        boolean rc = false;

        try
        {
            CollectionConnection cc = getFirstCollectionConnection();

            InsightRequest request = InsightRequest.newRequest(173, cc.tci, getLocalAddress());
            request.addIntegerParam("MEDIA_BATCH_ID", mediaBatchID);

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                rc = cc.ois.readBoolean();
            }

        }
        catch (Exception exc)
        {
            debugOut("Exception in deleteMediaBatch():\n"+InsightUtilities.getStackTrace(exc));
        }

        return rc;
    }


	/**
	 * Gets all elements for a media batch
	 *
	 * @param batch IMediaBatch -- media batch to get elements for
	 * @return List of IMediaBatchElement -- returns null if error
	 */
	public List getMediaBatchElements(IMediaBatch batch)
	{
        debugOut("in getMediaBatchElements()");

        List rc = null;

        try
        {
            CollectionConnection cc = getFirstCollectionConnection();

            InsightRequest request = InsightRequest.newRequest(172, cc.tci, getLocalAddress());
            request.addIntegerParam("MEDIA_BATCH_ID", batch.getBatchID());

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                rc = (List)cc.ois.readObject();
            }

			if (rc != null)
			{
				Iterator it = rc.iterator();
				// Sets the batch link on each element that came back.
				while (it.hasNext())
					((IMediaBatchElement)it.next()).setMediaBatch(batch);
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getMediaBatchElements():\n"+InsightUtilities.getStackTrace(exc));
        }

        return rc;
    }


    /**
     * Gets the media batches for the collection
     *
     * @return List of IMediaBatch instances -- null if could not get them
     */
    public List getMediaBatches()
    {
        debugOut("in getMediaBatches()");
        List rc = null;

        try
        {
            CollectionConnection cc = getFirstCollectionConnection();

            InsightRequest request = InsightRequest.newRequest(165, cc.tci, getLocalAddress());

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");

                rc = (List)cc.ois.readObject();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getMediaBatches():\n" + InsightUtilities.getStackTrace(exc));
        }

        return rc;
    }

    
	/**
	 * Deletes records from the database
	 *
	 * @param mediaIDs Set -- list of media IDs to delete
	 * @return boolean -- true if successfully deleted
	 */
	public boolean deleteMediaRecords(Set mediaIDs)
	{
		debugOut("In deleteMediaRecords.");

		boolean rc = false;

		try
		{
			CollectionConnection cc = getFirstCollectionConnection();

			InsightRequest request = InsightRequest.newRequest(179, cc.tci, getLocalAddress());

			request.addObjectParam("MEDIA_IDS", mediaIDs);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			// Success depends only on the completion keep-alive; no payload is read after it.
			int totalBytes = waitWhileKeepAlive(1, cc);
			if (totalBytes > 0)
			{
				rc = true;
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in deleteMediaRecords():\n" + InsightUtilities.getStackTrace(exc));
		}

		return rc;
	}
    
	/**
	 * Saves a media batch.
	 *
	 * @param batch IMediaBatch -- media batch to save
	 * @param saveUpdatedElements boolean -- true saves elements that changed, false does not
	 * @return boolean -- true if saved successfully, false otherwise
	 */
	public boolean saveMediaBatch(IMediaBatch batch, boolean saveUpdatedElements)
	{
		debugOut("in saveMediaBatch()");
		boolean rc = false;

		// The caller's element list is held here so that the restore at the end can put it back
		// even when the request fails or throws.
		List originalBatchElements = batch.getBatchElements();

		// Entry i holds the index in the caller's element list of the i-th element sent. The loop
		// below pairs it with the i-th returned element, so the server must return the elements in
		// the order they were sent and no more of them.
		List replacementIndices = new ArrayList();
		
		boolean resizeBatchElements = false;
		// This is captured before the save, because setHasBeenSaved(true) below changes
		// hasBeenSaved; a batch saved for the first time keeps its own modified flag.
		boolean updatingBatch = batch.isModifiedSinceLastCommit() && batch.hasBeenSaved();
		
		try
		{
			CollectionConnection cc = getFirstCollectionConnection();

			InsightRequest request = InsightRequest.newRequest(166, cc.tci, getLocalAddress());

			request.addObjectParam("MEDIA_BATCH", batch);
			request.addBooleanParam("WAIT_FOR_SERVER", true);

			// The element list is replaced before the request is written. The batch then goes out
			// with only the modified elements, or with none when saveUpdatedElements is false.
			if (saveUpdatedElements)
			{
				// save only updated elements in request
				
				batch.setBatchElements(new ArrayList());
				
				if (originalBatchElements != null)
				{
					for (int i = 0; i < originalBatchElements.size(); i++)
					{
						IMediaBatchElement candidate = (IMediaBatchElement)originalBatchElements.get(i);
						
						if (candidate.isModifiedSinceLastCommit())
						{
							batch.addBatchElement(candidate);
							replacementIndices.add(new Integer(i)); // add index to list
						}
					}
				}
			}
			else
			{
				batch.setBatchElements(null);
			}

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			// The completion keep-alive precedes the returned batch, which is read next.
			if (waitWhileKeepAlive(1, cc) > 0)
			{
				debugOut("Receiving data.");

				IMediaBatch returnedBatch = (IMediaBatch)cc.ois.readObject();

				if (returnedBatch != null)
				{
					rc = true;
					
					// batch has now been saved, either for the first time just now, or replaced itself
					batch.setHasBeenSaved(true);
					
					batch.setBatchID(returnedBatch.getBatchID());
					batch.setLpsDir(returnedBatch.getLpsDir());
					batch.setLpsId(returnedBatch.getLpsId());
					
					// only update modifed flag if we're updating an existing batch, not making a new one
					if (updatingBatch)
						batch.setModifiedSinceLastCommit(returnedBatch.isModifiedSinceLastCommit());
					
					if (saveUpdatedElements)
					{
						if (originalBatchElements != null)
						{
							// Bounded by the returned list size and indexed through
							// replacementIndices.
							for (int i = 0; i < returnedBatch.getBatchElements().size(); i++)
							{
								IMediaBatchElement returnedElement = (IMediaBatchElement)returnedBatch.getBatchElements().get(i);
							
								if (returnedElement == null)  // elements came back as null, delete on client end
								{
									resizeBatchElements = true; // need to resize array and lists at the end
									
									// The slot is set to null instead of removed so that later
									// entries in replacementIndices still point at the right
									// positions. For example, if elements 2 and 5 were sent and
									// the reply is [null, e], slot 2 becomes null and slot 5 is
									// copied from e; removing slot 2 here would shift element 5 to
									// index 4. The nulls are removed at the end.
									originalBatchElements.set(((Integer)replacementIndices.get(i)).intValue(),null); // contains nulls for now so index count stays correct
								}
								else
								{
									IMediaBatchElement original = (IMediaBatchElement)originalBatchElements.get(((Integer)replacementIndices.get(i)).intValue());
									original.copy(returnedElement);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveMediaBatch():\n" + InsightUtilities.getStackTrace(exc));
		}
		
		// This is outside the try so it runs on every path, including after an exception.
		batch.setBatchElements(originalBatchElements); // put original back
		
		if (rc && saveUpdatedElements)
		{
			if (resizeBatchElements)
			{
				// delete (shrink) array
				List nullElementList = new ArrayList();
				nullElementList.add(null);

				// removeAll with a one-null list drops every null slot left by elements the server
				// returned as null.
				batch.getBatchElements().removeAll(nullElementList); //  gets rid of nulls in array
			}
	
			// Only runs after a successful save of updated elements, once the list is back in
			// place and compacted.
			batch.updateHashes();
		}

		return rc;
	}


	/**
	 * Save a CollectionUserGroupKey
	 *
	 * @param key CollectionUserGroupKey
	 * @return int -- 0 if it didn't fail, otherwise an error code
	 */
	public int saveCollectionUserGroupKey(CollectionUserGroupKey key)
	{
		debugOut("in saveCollectionUserGroupKey()");
		// Returned unchanged on timeout or exception; 0 means success.
		int rc = 5;

		try
		{
			CollectionConnection cc = getFirstCollectionConnection();

			InsightRequest request = InsightRequest.newRequest(169, cc.tci, getLocalAddress());
			request.addObjectParam("COLLECTION_USER_GROUP_KEY", key);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				// on success the key comes back with its new ID,
				// otherwise a null key is followed by an error code

				debugOut("Receiving data.");

				CollectionUserGroupKey returnedKey = (CollectionUserGroupKey)cc.ois.readObject();
				if (returnedKey != null)
				{
					// The caller's key is updated in place with the ID assigned by the server.
					key.setGroupID(returnedKey.getGroupID());

					rc = 0;
				}
				else
					rc = cc.ois.readInt();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveCollectionUserGroupKey():\n"+InsightUtilities.getStackTrace(exc));
		}

		return rc;
	}


	/**
	 * Get list of ProfileKeys in the collection
	 *
	 * @param userCollection int
	 * @return List of ProfileKey
	 */
	public List getCollectionProfileKeyList(int userCollection)
	{
		debugOut("in getCollectionProfileKeyList()");
		// Returns an empty list, not null, on timeout, error or a null reply.
		List rc = new ArrayList();

		try
		{
			CollectionConnection cc = getFirstCollectionConnection();

			InsightRequest request = InsightRequest.newRequest(170, cc.tci, getLocalAddress());
			request.addIntegerParam("USER_COLLECTION", userCollection);

            cc.oos.writeObject(request);
            cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				List profiles = (List)cc.ois.readObject();
				if (profiles != null)
					rc = profiles;
			}
        }
        catch (Exception exc)
        {
            debugOut("Exception in getCollectionProfileKeyList():\n"+InsightUtilities.getStackTrace(exc));
        }

        return rc;
    }


	/**
	 * Get list of CollectionUserGroupKeys in the collection
	 *
	 * @param userCollection int
	 * @return List of CollectionUserGroupKeys
	 */
	public List getCollectionUserGroupKeyList(int userCollection)
	{
		debugOut("in getCollectionUserGroupKeyList()");
		// As with the profile list, failure yields an empty list.
		List rc = new ArrayList();

		try
		{
			CollectionConnection cc = getFirstCollectionConnection();

			InsightRequest request = InsightRequest.newRequest(171, cc.tci, getLocalAddress());
			request.addIntegerParam("USER_COLLECTION", userCollection);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				List groups = (List)cc.ois.readObject();
				if (groups != null)
					rc = groups;
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getCollectionUserGroupKeyList():\n"+InsightUtilities.getStackTrace(exc));
		}

		return rc;
	}


    /**
     * Reorders the images in a persistent user group
     *
     * @param collection CollectionKey
     * @param groupId int
     * @param absoluteOrdering boolean
     * @param imageList Vector -- images in the group
     * @return boolean
     */
    public boolean reorderGroupImages(CollectionKey collection, int groupId, boolean absoluteOrdering, Vector imageList)
    {
        debugOut("in reorderGroupImages()");
        boolean rc = false;

        try
        {
            // Uses the connection for the given collection, not the first one.
            CollectionConnection cc = getCollectionConnection(collection);

            InsightRequest request = InsightRequest.newRequest(174, cc.tci, getLocalAddress());
            request.addIntegerParam("GROUP_ID", groupId);
            request.addBooleanParam("ABSOLUTE_ORDERING", absoluteOrdering);
            request.addObjectParam("IMAGES_IN_GROUP", imageList);

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                rc = cc.ois.readBoolean();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in reorderGroupImages():\n"+InsightUtilities.getStackTrace(exc), 3);
        }

        return rc;
    }


    /**
     * Asks the server to start term processing
     */
    public void startTermProcessing()
    {
		debugOut("in startTermProcessing");

		try
        {
			// Fire-and-forget: no reply is read. An empty connection list throws here and is only
			// logged.
			CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);

			InsightRequest request = InsightRequest.newRequest(188, cc.tci, getLocalAddress());

			cc.oos.writeObject(request);
			cc.oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in startTermProcessing():\n"+InsightUtilities.getStackTrace(exc));
		}
    }


	protected int waitForInput(CollectionKey key)
	{
		return(waitForInput(1, WAIT_LIMIT, key));
	}


	protected int waitForInput(CollectionConnection cc)
	{
		return(waitForInput(1, WAIT_LIMIT, cc));
	}


	protected int waitForInput(int pnCount, CollectionKey key)
	{
		return(waitForInput(pnCount, WAIT_LIMIT, key));
	}


	protected int waitForInput(int pnCount, CollectionConnection cc)
	{
		return(waitForInput(pnCount, WAIT_LIMIT, cc));
	}


	protected int waitForInput(int pnCount, long plWaitLimit, CollectionKey key)
	{
		return(waitForInput(pnCount, plWaitLimit, getCollectionConnection(key)));
	}


	/**
	 * Polls every 200 ms until pnCount bytes are available or plWaitLimit ms of sleeps have
	 * passed; with WAIT_LIMIT of 30000 that is at most 150 polls. The result can be below pnCount.
	 * It is 0 when there is no connection or stream, or on IOException. An interrupt during the
	 * sleep is swallowed and the poll continues.
	 */
	protected int waitForInput(int pnCount, long plWaitLimit, CollectionConnection the_cc)
	{
        int bytesAvailable = 0;

        try
        {
            if ((the_cc != null) && (the_cc.theInputStream != null))
            {
                int wait = 0;

                while (the_cc.theInputStream.available() < pnCount)
                {
                    wait += 200;
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException iexc)
                    {}

                    if (wait >= plWaitLimit)
                        break;
                }
                bytesAvailable = the_cc.theInputStream.available();
            }
        }
        catch (IOException ioexc)
        {}

        return(bytesAvailable);
    }

	/**
     * This method is suitable for long waits where the server
     * sends a keep alive message
     */
	protected int waitWhileKeepAlive(int pnCount, long plWaitLimit, CollectionConnection cc)
	{
        int bytesAvailable = 0;

        try
        {
            while((cc != null) && (cc.theInputStream != null))
            {
                int wait = 0;

                while(cc.theInputStream.available() < pnCount)
                {
					wait += 200;
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException iexc)
                    {}

                    if(wait >= plWaitLimit)
						break;
                }
                bytesAvailable = cc.theInputStream.available();
				// Nothing arrived within plWaitLimit, so this counts as a failure.
				if(bytesAvailable <= 0)
					return(0);

				// We've got something, lets look at it
				KeepAliveMessage kam = new KeepAliveMessage();
                try
                {

                    Object obj = cc.ois.readObject();
					if(obj instanceof KeepAliveMessage)
						kam = (KeepAliveMessage)obj;
					else
						debugOut("Expecting KeepAliveMessage found " + obj.getClass() + ".");
                }
                catch(Exception exc)
                {
                    debugOut("Exception in waitWhileKeepAlive: " + exc);
                }

				// Any status other than 1 or -1 loops again with a fresh timer. The total wait
				// therefore has no limit while keep-alives keep arriving; only a silent gap of
				// plWaitLimit ends it.
				if(kam.getStatus() == 1) // request complete
					return(bytesAvailable);

				// The server reported failure; callers treat 0 as no result.
				if(kam.getStatus() == -1) // request failed
					return(0);

				// any other status: keep waiting
            }
		}
        catch (IOException ioexc)
		{
		}

        // Reached only when there is no connection or stream, or on IOException.
        return(bytesAvailable);
		
    }

	/**
     * This method is suitable for long waits where the server
     * sends a keep alive message
     */
	protected int waitWhileKeepAlive(int pnCount, CollectionConnection cc)
	{
		return(waitWhileKeepAlive(pnCount, WAIT_LIMIT, cc));
	}


	public int getCollectionCount()
	{
		return (collections != null) ? collections.size() : 0;
	}

	public Vector getImageFiles(Vector imageIDs, CollectionKey key)
	{
		Vector imageFiles = new Vector();
		try
		{
			CollectionConnection cc = getCollectionConnection(key);

			InsightRequest request = InsightRequest.newRequest(62, cc.tci, getLocalAddress());
			request.addCollectionKeyParam(key);
			// The same ID vector is sent under both MEDIA_IDS and OBJECT_IDS.
			request.addObjectParam("MEDIA_IDS", imageIDs);
			request.addObjectParam("OBJECT_IDS", imageIDs);
			request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			request.addBooleanParam("EXCLUDE_SPS", false);
			request.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
			request.addStringParam("VCID", cc.tci.getVCID());

            cc.oos.writeObject(request);
            cc.oos.flush();
			
			debugOut("Waiting for data.");
			boolean dataAvailable = false;
		
			// The wait uses keep-alives, so it has no limit while the server keeps signalling.
			dataAvailable = waitWhileKeepAlive(1, cc) > 0;
		
            if(dataAvailable)
				imageFiles = (Vector)cc.ois.readObject();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getImageFiles():" + exc, 2);
			exc.printStackTrace();
			System.out.println(exc.toString());
		}
			// An empty Vector is returned on timeout or error.
			return(imageFiles);
	}
}
