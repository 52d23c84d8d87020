package com.talrabex.insight.client.links;

import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.links.LinkCodeGenerator;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.links.LinkFileManager;
import com.talrabex.insight.server.links.LinkUploadManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * LocalLinkUploadManager
 * <P>
 * LocalLinkUploadManager handles the uploading of local Links to the server for search purposes.
 * <P>
 * 
 */
public class LocalLinkUploadManager implements LinkUploadManager
{
	/** A LinkFileManager for obtaining local links. */
	protected LinkFileManager linkFileManager;
	
	/** Shortcut to Debug.debugOut, called with a debug level of 2. */
	public static void debugOut(String message) { debugOut(message, Debug.MEDIUM); }
	/** Shortcut to Debug.debugOut. Outputs a message to the system console. */
	public static void debugOut(String message, int debugLevel) { Debug.debugOut("LocalLinkUploadManager: " + message, debugLevel); }
	
	/** A Hashtable which stores TrinityCollectionInfos and ClientIPs. */
	protected Hashtable clientIPTable = new Hashtable();
	/** A Vector of threads which upload local Links. */
	protected Vector uploaderThreads = new Vector();
	/** A CollectionKeyDistributor holding links we have already uploaded to the server. */
	protected CollectionKeyDistributor sentLinks = new CollectionKeyDistributor();
	/** A CollectionKeyDistributor holding links which have been deleted by the user. */
	protected CollectionKeyDistributor deletedLinks = new CollectionKeyDistributor();
	/** A CollectionKeyDistributor holding newly created links by the user. */
	protected CollectionKeyDistributor newLinks = new CollectionKeyDistributor();
	/** A counter for keeping track of the number of times links have been uploaded. */
	protected int counter = 0;
	
	/** Creates a LocalLinkUploadManager which gets links to upload from the supplied LinkFileManager. */
	public LocalLinkUploadManager(LinkFileManager lfm)
	{
		linkFileManager = lfm;
	}
	
	/** Uploads the local Links which pertain to those TrinityCollectionInfos specified in the given Vector. */
	public void uploadLinks(Vector selectedCollections)
	{
		// The counter decides which runs re-check the server: every fifth call, with counter % 5
		// == 0.
		counter ++;
		Vector collections = getCollectionsWithLinks(VirtualCollectionInfo.flattenCollectionList(selectedCollections));
		
		uploaderThreads.removeAllElements();
		
		//If we don't have the client IP yet, or on every fifth upload, then go ahead and
		// verify that our local links are on the server correctly.
		for(int i = 0; i < collections.size(); i ++)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)collections.elementAt(i);
			// Verification is also forced when no client IP is cached yet for the collection.
			LocalLinkUploader uploader = new LocalLinkUploader(tci, ( getClientIP(tci) == null || counter % 5 == 0));
			uploaderThreads.addElement(uploader);
			uploader.start();
		}
		//Don't let this method return until all of the threads have completed.
		while(uploaderThreads.size() > 0)
		{
			try
			{
				Thread.sleep(10);
			}
			catch(Exception exc)
			{
				debugOut("Exception in uploadLinks():\n" + InsightUtilities.convertStackTraceToString(exc));
			}
		}
	}
	
	/** Adds the given link to the set of links which are to be uploaded to the server. */
	public void addLink(LinkData link)
	{
		// Re-adding a link cancels any pending delete of it.
		deletedLinks.removeCollectionKey(link);
		newLinks.addCollectionKey(link);
	}
	
	/** Removes the given link from the set of links which are to be uploaded to the server. */
	public void removeLink(LinkData link)
	{
		// A removed link leaves both the sent and new sets and is queued for unpublishing.
		sentLinks.removeCollectionKey(link);
		newLinks.removeCollectionKey(link);
		deletedLinks.addCollectionKey(link);
	}
	
	/** Returns the client IP for the given TrinityCollectionInfo. */
	protected String getClientIP(TrinityCollectionInfo key)
		{ return getClientIP(null, key); }
	
	/** Returns the client IP for the given TrinityCollectionInfo. */
	protected String getClientIP(InsightSmartClient isc, TrinityCollectionInfo key)
	{
		String clientIP = null;
		
		if(key != null && key.supportsLinkSearching)
		{
			clientIP = (String)clientIPTable.get(key);
			
			if(clientIP == null && isc != null)
			{
				clientIP = isc.getClientIP(key);
				if(clientIP != null)
					clientIPTable.put(key, clientIP);
			}
		}
		
		return(clientIP);
	}
	
	/** Get a list of local Links which pertain to the given TrinityCollectionInfo from the LinkFileManager. */
	protected void synchronizeWithLinkFileManager(TrinityCollectionInfo tci)
	{
		if(tci.supportsLinkSearching)
		{
			// Loads links from the file manager only the first time a collection is seen, when it
			// has no sent partition yet. Those links then count as sent, so any pending new links
			// for it are dropped.
			if(sentLinks.getPartition(tci) == null)
			{
				if(linkFileManager != null)
				{
					sentLinks.addCollectionKeys(linkFileManager.getLinks(tci));
					//getLinks() has returned all new links, just added them to the sentLinks, so mark them as
					// uploaded.
					Vector aPartition = newLinks.getPartition(tci);
					
					if(aPartition != null)
					{
						aPartition.removeAllElements();
					}
				}
			}
		}
	}
	
	/** Returns the collections which have links which need to be uploaded. */
	protected Vector getCollectionsWithLinks(Vector flattenedCollections)
	{
		Vector toReturn = new Vector((flattenedCollections != null ? flattenedCollections.size() : 0));
		
		for(int i = 0; flattenedCollections != null && i < flattenedCollections.size(); i ++)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)flattenedCollections.elementAt(i);
			
			if(tci.supportsLinkSearching)
			{
				synchronizeWithLinkFileManager(tci);
				
				//If sentLinks has some links for us, then these links should be sent to the server
				// every time this collection is searched.
				if(sentLinks.getPartition(tci) != null)
				{
					toReturn.addElement(tci);
				}
				//If newLinks has some links for us, then these links should be sent up to the server
				// next time the collection is searched, and should now be moved into sentLinks
				else if(newLinks.getPartition(tci) != null)
				{
					toReturn.addElement(tci);
				}
				//If deletedLinks has some links for us, then these links should be deleted from
				// the server next time the collection is searched
				else if(deletedLinks.getPartition(tci) != null)
				{
					toReturn.addElement(tci);
				}
			}
		}
		
		return(toReturn);
	}
	
	/** Invoked by a uploader Runnable when it has completed its job, so we don't wait forever. */
	protected void uploaderThreadCompleted(LocalLinkUploader uploader)
	{
		uploaderThreads.removeElement(uploader);
	}
	
	/** LocalLinkUploader
	 * <P>
	 * A Thread which performs the work associated with uploading a set of local Links for a
	 * given TrinityCollectionInfo.
	 */
	class LocalLinkUploader extends Thread
	{
		protected TrinityCollectionInfo tci;
		protected boolean verifyServerInSync = false;
		
		/** Creates a Thread which uploads links for the given TrinityCollectionInfo. */
		public LocalLinkUploader(TrinityCollectionInfo tci, boolean verifyServerInSync)
		{
			this.tci = tci;
			this.verifyServerInSync = verifyServerInSync;
		}
		
		/** The driver method for this Thread. */
		public void run()
		{
			if(tci != null && tci.supportsLinkSearching)
			{
				InsightSmartClient isc = null;
				
				try
				{
					Vector newLinksPartition = newLinks.getPartition(tci);
					Vector deletedLinksPartition = deletedLinks.getPartition(tci);
					
					// A connection is opened only for verification or when there are pending new
					// or deleted links.
					if(verifyServerInSync || (newLinksPartition != null && !newLinksPartition.isEmpty()) || (deletedLinksPartition != null  && !deletedLinksPartition.isEmpty()))
					{
						isc = new InsightSmartClient(tci);
						String clientIP = getClientIP(isc, tci);
						
						if(clientIP != null)
						{
							// The link code is derived from the collection, the client IP and the
							// local address; the same code is used when publishing and
							// unpublishing.
							String linkCode = LinkCodeGenerator.getLocalLinkCode(tci, clientIP, isc.getLocalAddress());
							
							if(verifyServerInSync)
							{
								Vector links = sentLinks.getPartition(tci);
								
								if(links != null && !links.isEmpty())
								{
									// During verification, all sent links are republished only
									// when the server lacks this link code.
									if(!isc.hasLinkCode(tci, linkCode))
										isc.publishLinks(tci, links, linkCode);
								}
							}
							
							if(newLinksPartition != null && !newLinksPartition.isEmpty())
							{
								Vector toPublish = new Vector(newLinksPartition);
								isc.publishLinks(tci, toPublish, linkCode);
								// New links move into sentLinks only after publishing succeeds. On
								// an exception they stay pending for the next upload.
								sentLinks.addCollectionKeys(toPublish);
								newLinksPartition.removeAll(toPublish);
							}
							
							if(deletedLinksPartition != null && !deletedLinksPartition.isEmpty())
							{
								Vector toUnpublish = new Vector(deletedLinksPartition);
								isc.unpublishLinks(tci, toUnpublish, linkCode);
								deletedLinksPartition.removeAll(toUnpublish);
							}
						}
					}
				}
				catch(Exception exc) { debugOut("Exception in run():\n" + InsightUtilities.convertStackTraceToString(exc)); }
				// Runs after the catch, so connections are closed even when publishing fails.
				if(isc != null)
					isc.closeConnections();
			}
			
			// Must always be reached, or uploadLinks would wait forever; it is outside the try for
			// that reason.
			uploaderThreadCompleted(this);
		}
		
	} // End LocalLinkUploadManager.LocalLinkUploader class.
	
} // End LocalLinkUploadManager.java
