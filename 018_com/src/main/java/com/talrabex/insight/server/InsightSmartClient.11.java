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
 * SmartClient manages data requests to servers for standard Insight installations. When you
 * start an Insight, or when you set a collection in an Insight application, you're
 * obtaining a SmartClient to the server(s) that hold the collection(s).
 *
 * SmartClient uses the Insight Protocol to make requests and query for information.
 */
public class InsightSmartClient implements InsightServicerCommands
{
	protected Vector collectionConnections = new Vector(1);
	protected Vector collections;

    protected static long WAIT_LIMIT = 30000L;

		public boolean authenticateStudioUser(String userName)
		{
			debugOut("In authenticateStudioUser");

			boolean found = false;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(161, cc.tci, getLocalAddress());

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					found = cc.ois.readBoolean();
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in authenticateStudioUser():\n" + InsightUtilities.getStackTrace(e));
			}

			return found;
		}

        /**
         * returns 0 if the server version does not pass the 5.10.15 check
         */
		public int getCollectionServerPrivs()
		{
			debugOut("In getCollectionServerPrivs");

			int cbp = 0;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				if(cc.tci.getServerVersion() == null)
					cc.tci.setServerVersion(getServerVersion());

				if (InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(5, 10, 15), 7))
				{
					InsightRequest req = InsightRequest.newRequest(180, cc.tci, getLocalAddress());

					cc.oos.writeObject(req);
					cc.oos.flush();

					debugOut("Waiting for data.");

					if (waitForInput(cc) > 0)
					{
						debugOut("Receiving data.");

						cbp = cc.ois.readInt();
					}
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in getCollectionServerPrivs():\n" + InsightUtilities.getStackTrace(e));
			}

			return cbp;
		}

		public boolean saveThemeFile(DefaultTheme theme)
		{
			debugOut("In saveThemeFile");

			boolean isSaved = false;

			try
			{
				String imageZipPath = theme.createThemeImagesZip(theme);

				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(162, cc.tci, getLocalAddress());
				req.addCollectionKeyParam(cc.tci);
				req.addObjectParam("COLLECTION_THEME", theme);
				req.addObjectParam("COLLECTION_THEME_ZIP", CoreUtilities.importFileBytes(imageZipPath));

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					isSaved = cc.ois.readBoolean();
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in saveThemeFile():\n" + InsightUtilities.getStackTrace(e));
			}

			return isSaved;
		}

		/**
		* Returns byte[] of theme image file.
		* @param currentThemeImg ImageIcon whose CRC value should be compared with the server to avoid unecessarily downloading a large zip file
		*/
		public byte[] getThemeFileIfNecessary(ImageIcon currentThemeImg)
		{
			debugOut("In getThemeFile");

			byte[] themeZipBytes = null;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(163, cc.tci, getLocalAddress());
				req.addCollectionKeyParam(cc.tci);
				req.addLongParam("COLLECTION_THEME_CRC", currentThemeImg == null ? 0L : DefaultTheme.calculateThemeCRC(currentThemeImg));

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					boolean isOkay = cc.ois.readBoolean();
					if(isOkay)
						themeZipBytes = (byte[])cc.ois.readObject();
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in getThemeFile():\n" + InsightUtilities.getStackTrace(e));
			}

			return themeZipBytes;
		}

		public boolean deleteMediaBatch(int batchID)
		{
			debugOut("in deleteMediaBatch()");

			boolean deleted = false;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(173, cc.tci, getLocalAddress());

				req.addIntegerParam("MEDIA_BATCH_ID", batchID);

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					deleted = cc.ois.readBoolean();
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in deleteMediaBatch():\n" + InsightUtilities.getStackTrace(e));
	  		}

	  		return deleted;
		}

		public List getMediaBatchElements(IMediaBatch batch)
		{
			debugOut("in getMediaBatchElements()");

			List elems = null;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(172, cc.tci, getLocalAddress());

				req.addIntegerParam("MEDIA_BATCH_ID", batch.getBatchID());

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					elems = (List)cc.ois.readObject();
				}

				if(elems != null)
				{
					Iterator i = elems.iterator();

					while(i.hasNext())
						((IMediaBatchElement)i.next()).setMediaBatch(batch);
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in getMediaBatchElements():\n" + InsightUtilities.getStackTrace(e));
	  		}

			return elems;
		}

		public List getMediaBatches()
		{
			debugOut("in getMediaBatches()");

			List batches = null;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(165, cc.tci, getLocalAddress());

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					batches = (List)cc.ois.readObject();
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in getMediaBatches():\n" + InsightUtilities.getStackTrace(e));
	  		}

	  		return batches;
		}

   	public boolean deleteMediaRecords(Set mediaIDs)
   	{
   		debugOut("In deleteMediaRecords.");

   		boolean ret = false;

   		try
   		{
	   		CollectionConnection cc = getFirstCollectionConnection();

	   		InsightRequest req = InsightRequest.newRequest(179, cc.tci, getLocalAddress());
	   		req.addObjectParam("MEDIA_IDS", mediaIDs);

	   		cc.oos.writeObject(req);
	   		cc.oos.flush();

	   		debugOut("Waiting for data.");

	   		int availablebytes = waitWhileKeepAlive(1, cc);

	   		if (availablebytes > 0)
	   		{
    			ret = true;
			}
		}
		catch(Exception e)
		{
    		debugOut("Exception in deleteMediaRecords():\n" + InsightUtilities.getStackTrace(e));
  		}

  		return ret;
  	}

  	// Since we get a new copy of the batch from the server we need to copy the modified batch elements back into
  	// the old batch elements.  Do not copy in changes to the elements if trackElements == false or if the batch
  	// was not been saved already
  	public boolean saveMediaBatch(IMediaBatch batch, boolean trackElements)
		{
			debugOut("in saveMediaBatch()");

			boolean saved = false;

			List oldElements = batch.getBatchElements();
			List oldElemIdx = new ArrayList();
			boolean removedBatchElemFromOld = false;

            // only a batch that was saved before and modified since takes the server's modified flag
			boolean alreadySaved = (batch.isModifiedSinceLastCommit() && batch.hasBeenSaved());

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(166, cc.tci, getLocalAddress());

				//  pass the batch, but if trackElements == false, don't pass the elements
				req.addObjectParam("MEDIA_BATCH", batch);
				req.addBooleanParam("WAIT_FOR_SERVER", true);

				//  only the modified elements are sent; oldElemIdx maps each sent element back to its place in the
				// old list
				if(trackElements)
				{
					batch.setBatchElements(new ArrayList());

					if(oldElements != null)
					{
						for(int i = 0; i < oldElements.size(); i++)
						{
							IMediaBatchElement elem = (IMediaBatchElement)oldElements.get(i);
							if(elem.isModifiedSinceLastCommit())
							{
								batch.addBatchElement(elem);
								oldElemIdx.add(Integer.valueOf(i));
							}
						}
					}
				}
				else  //  send no batch elements
					batch.setBatchElements(null);

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				int availablebytes = waitWhileKeepAlive(1, cc);

				if (availablebytes > 0)
				{
					debugOut("Receiving data.");

					IMediaBatch savedBatch = (IMediaBatch)cc.ois.readObject();

					if (savedBatch != null)
					{
						saved = true;
						batch.setHasBeenSaved(true);
						batch.setBatchID(savedBatch.getBatchID());
						batch.setLpsDir(savedBatch.getLpsDir());
						batch.setLpsId(savedBatch.getLpsId());
						if(alreadySaved)
							batch.setModifiedSinceLastCommit(savedBatch.isModifiedSinceLastCommit());

						// update batch elems if tracking them (and if they were there in the first place)
						if (trackElements && oldElements != null)
						{
							for (int i = 0; i < savedBatch.getBatchElements().size(); i++)
							{
								IMediaBatchElement be = (IMediaBatchElement)savedBatch.getBatchElements().get(i);
								if(be == null)
								{
									removedBatchElemFromOld = true;
									oldElements.set(((Integer)oldElemIdx.get(i)).intValue(), null);
								}
								else
									((IMediaBatchElement)oldElements.get(((Integer)oldElemIdx.get(i)).intValue())).copy(be);
							}
						}
					}
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in saveMediaBatch():\n" + InsightUtilities.getStackTrace(e));
	  		}

	  		batch.setBatchElements(oldElements);

	  		// need to reupdate the hashes after new elements have been copied in
	  		if(saved && trackElements)
	  		{
	  			if(removedBatchElemFromOld)
	  			{
	  				List nullChild = new ArrayList();
	  				nullChild.add(null);
	  				batch.getBatchElements().removeAll(nullChild);
	  			}
	  			batch.updateHashes();
	  		}


	  		return saved;
		}

		public int saveCollectionUserGroupKey(CollectionUserGroupKey cugk)
		{
			debugOut("in saveCollectionUserGroupKey()");

			int status = 5;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(169, cc.tci, getLocalAddress());

				req.addObjectParam("COLLECTION_USER_GROUP_KEY", cugk);

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					CollectionUserGroupKey savedKey = (CollectionUserGroupKey)cc.ois.readObject();

					if (savedKey != null)
					{
						cugk.setGroupID(savedKey.getGroupID());
						status = 0;
					}
					else
					{
						status = cc.ois.readInt();
					}
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in saveCollectionUserGroupKey():\n" + InsightUtilities.getStackTrace(e));
	  		}

	  		return status;
		}

		public List getCollectionProfileKeyList(int userCollection)
		{
			debugOut("in getCollectionProfileKeyList()");

			List keys = new ArrayList();

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(170, cc.tci, getLocalAddress());
				req.addIntegerParam("USER_COLLECTION", userCollection);

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					List temp = (List)cc.ois.readObject();

					if(temp != null)
						keys = temp;
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in getCollectionProfileKeyList():\n" + InsightUtilities.getStackTrace(e));
	  		}

	  		return keys;
		}

		public List getCollectionUserGroupKeyList(int userCollection)
		{
			debugOut("in getCollectionUserGroupKeyList()");

			List keys = new ArrayList();

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(171, cc.tci, getLocalAddress());
				req.addIntegerParam("USER_COLLECTION", userCollection);

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					List temp = (List)cc.ois.readObject();

					if(temp != null)
						keys = temp;
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in getCollectionUserGroupKeyList():\n" + InsightUtilities.getStackTrace(e));
	  		}

	  		return keys;
		}

		public boolean reorderGroupImages(CollectionKey key, int groupID, boolean forAny, Vector mediaIDs)
		{
			debugOut("in reorderGroupImages()");

			boolean ret = false;

			try
			{
				CollectionConnection cc = getCollectionConnection(key);

				InsightRequest req = InsightRequest.newRequest(174, cc.tci, getLocalAddress());

				req.addIntegerParam("GROUP_ID", groupID);
				req.addBooleanParam("ABSOLUTE_ORDERING", forAny);
				req.addObjectParam("IMAGES_IN_GROUP", mediaIDs);

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					ret = cc.ois.readBoolean();
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in reorderGroupImages():\n" + InsightUtilities.getStackTrace(e), 3);
			}

			return ret;
		}

		public void startTermProcessing()
		{
			debugOut("in startTermProcessing");

			try
			{
				CollectionConnection ccon = (CollectionConnection)collectionConnections.get(0);

				InsightRequest req = InsightRequest.newRequest(188, ccon.tci, getLocalAddress());

				ccon.oos.writeObject(req);
				ccon.oos.flush();
            }
            catch(Exception e)
            {
            	debugOut("Exception in startTermProcessing():\n" + InsightUtilities.getStackTrace(e));
            }
		}

    protected int waitForInput(CollectionKey key)
    {
      return waitForInput(1, WAIT_LIMIT, key);
    }

    protected int waitForInput(CollectionConnection cc)
    {
      return waitForInput(1, WAIT_LIMIT, cc);
    }

    protected int waitForInput(int availableByteCount, CollectionKey key)
    {
      return waitForInput(availableByteCount, WAIT_LIMIT, key);
    }

    protected int waitForInput(int availableByteCount, CollectionConnection cc)
    {
      return waitForInput(availableByteCount, WAIT_LIMIT, cc);
    }

    protected int waitForInput(int availableByteCount, long timeLimit, CollectionKey key)
    {
      return waitForInput(availableByteCount, timeLimit, getCollectionConnection(key));
    }

    protected int waitForInput(int availableByteCount, long timeLimit, CollectionConnection cc)
    {
      int available = 0;

      try
      {
        if (cc != null && cc.theInputStream != null)
        {
          int waited = 0;

          while (cc.theInputStream.available() < availableByteCount)
          {
            waited += 200;

            try { Thread.sleep(200L); } catch(InterruptedException ie) {}

            if (waited >= timeLimit)
              break;
          }

          available = cc.theInputStream.available();
        }
	    }
      catch(IOException ioe) {}

      return available;
    }

  	/**
  	 * For longer requests it's nice to check in with the server to make sure everything
  	 * is running smoothly.
  	 * This method will read a KeepAliveMessage object.
  	 */
  	protected int waitWhileKeepAlive(int availableByteCount, long timeLimit, CollectionConnection cc)
  	{
  		int available = 0;

      try
      {
				KeepAliveMessage kam;

        while (cc != null && cc.theInputStream != null)
        {
          int waited = 0;

          while (cc.theInputStream.available() < availableByteCount)
          {
            waited += 200;

            try { Thread.sleep(200L); } catch(InterruptedException ie) {}

            if (waited >= timeLimit)
              break;
          }

          available = cc.theInputStream.available();

          if(available <= 0)
          	return 0; //  clearly the operation was not successful, but return 0 so that it is considered false and not a valid return value

          kam = new KeepAliveMessage();

          try
          {
            Object o = cc.ois.readObject();

            if(o instanceof KeepAliveMessage)
            	kam = (KeepAliveMessage)o;
            else
            	debugOut("Expecting KeepAliveMessage found " +  o.getClass() + ".");
          }
          catch(Exception e)
          {
          	debugOut("Exception in waitWhileKeepAlive: " + e);
          }

         	if(kam.getStatus() == 1)
         	{
         		return available;
         	}
          else if(kam.getStatus() == -1)
          	return 0; //  clearly the operation was not successful, but return 0 so that it is considered false and not a valid return value
        }
	    }
      catch(IOException ioe)
      {
      }

      return available;
  	}

  	/**
  	 * For longer requests it's nice to check in with the server to make sure everything
  	 * is running smoothly.
  	 * This method will read a KeepAliveMessage object.
  	 */
  	protected int waitWhileKeepAlive(int availableByteCount, CollectionConnection cc)
  	{
  		return waitWhileKeepAlive(availableByteCount, WAIT_LIMIT, cc);
  	}

   	public int getCollectionCount()
   	{
   		return collections != null ? collections.size() : 0;
   	}

   /*
      returns a list of image files (with byte[]'s) for the given collection and imageIDs
    */
   public Vector getImageFiles(Vector collectionKeys, CollectionKey key)
   {
   		Vector imageFiles = new Vector();

		try
		{

			CollectionConnection cc = getCollectionConnection(key);

			InsightRequest req = InsightRequest.newRequest(62, cc.tci,
																		getLocalAddress());

			req.addCollectionKeyParam(key);
			req.addObjectParam("MEDIA_IDS", collectionKeys);
			req.addObjectParam("OBJECT_IDS", collectionKeys);
			req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			req.addBooleanParam("EXCLUDE_SPS", false);
			req.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
			req.addStringParam("VCID", cc.tci.getVCID());

			cc.oos.writeObject(req);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitWhileKeepAlive(1, cc) > 0)
			{
				imageFiles = (Vector)cc.ois.readObject();
			}

		}
		catch(Exception e)
   		{
   			debugOut("Exception in getImageFiles():" + e,2);
			e.printStackTrace();

			System.out.println(e.toString());
		}

		return imageFiles;

   }
}
