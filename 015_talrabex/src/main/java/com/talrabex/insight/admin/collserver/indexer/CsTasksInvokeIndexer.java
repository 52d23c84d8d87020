/*
 * Runs indexing for one collection on a separate low-priority thread. The constructor only stores
 * the options, and run builds the indexers, drives them and cleans up. When the collection server
 * has Mede enabled and is Inscribe-compliant, run first calls an EntityIndexer's go and then turns
 * value, term and incremental indexing off for the TrinityIndexer that follows. Both indexers
 * report to one CsTasksIndexerDisplayDialog, which receives whatever task item was given to
 * setTaskItem. After Trinity's go returns, run resets the server's generate-document flags and
 * stops the dialog's timers. The getters return the options as passed in, not the values Trinity
 * was given.
 */
package com.talrabex.insight.admin.collserver.indexer;

import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.task.CcTaskItem;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.server.indexer.TrinityIndexerProgressListener;
import com.talrabex.insight.server.inscribe.EntityIndexer;

import java.io.File;
import java.util.List;

/**
 * <code>InvokeIndexer</code> is the driver for the Insight indexer.
 * It sets up an instance of <a href="TrinityIndexer.html"><code>TrinityIndexer</code></a>, and executes it as a separate thread.
 * <code>InvokeIndexer</code> has access to following data members:
 *  <code>uniqueCollectionID, selectedFieldIDs,</code> and indexing booleans
 * 
 */
public class CsTasksInvokeIndexer extends Thread
{
	//DEBUG OUTPUT**********************************************************************************/
	
	
	/**
	 *  Debug Output
	 */
	public static void debugOut(String message)
	{
		CsTasksInvokeIndexer.debugOut(message, 2);
	}
	
	/**
	 *  Debug Output
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("CsTasksInvokeIndexer: " + message, debugLevel);
	}
	
	//DATA MEMBERS**********************************************************************************/
	
	protected Integer uniqueCollectionID = null;
	/**
	 * Passed only to the TrinityIndexer; the EntityIndexer is not given a field list.
	 */
	protected List selectedFieldIDs;
	protected boolean valueIndexing = false;
	protected boolean termIndexing = false;
	protected boolean incrementalIndexing = false;
	protected boolean bulkIndexing = false;
	protected String bulkFilePathname = null;
	protected boolean browserIndexing = false;
	protected int maxChars;
	protected boolean hierarchyIndexing = false;
	protected boolean multipageDocumentIndexing = false;
	protected boolean fuzzyDateIndexing = false;
	protected boolean updateThumbnailCaches = false;
	protected File diacriticsFile = null;
	protected boolean automaticallyPostChanges = false;
	/**
	 * Besides being passed to both indexers, this flag also decides one extra Trinity argument
	 * when an entity indexer runs.
	 */
	protected boolean saveTemporaryTables = false;
	
	protected CollectionServer collectionServer = null;
	protected InsightAdministrator insightAdministrator = null;
	protected CsTasksInvokeIndexerNode indexerNode = null;
	protected TrinityIndexerProgressListener progressListener = null;
	/**
	 * Set by run once each indexer is built. mei stays null when no EntityIndexer is created, and
	 * both stay null until run reaches them.
	 */
	protected TrinityIndexer ti = null;
	protected EntityIndexer mei = null;
	
	/**
	 * These defaults are always replaced by the constructor arguments.
	 */
	protected String serverAddress = TrinityIndexer.DEFAULT_SERVER_ADDRESS;
	protected int serverPort = TrinityIndexer.DEFAULT_SERVER_PORT;
	
	protected CcTaskItem taskItem;	// task item handed on to the progress dialog
	//CONSTRUCTOR**********************************************************************************/
	
	/**
	 * Constructor.
	 * Sets up the data fields using the arguments provided.
	 */
	public CsTasksInvokeIndexer( Integer uniqueCollectionID,
								 InsightAdministrator insightAdministrator,
								 CsTasksInvokeIndexerNode indexerNode,
								 List selectedFieldIDs,
								 boolean valueIndexing,
								 boolean termIndexing,
								 boolean incrementalIndexing,
								 boolean bulkIndexing,
								 String bulkFilePathname,
								 boolean browserIndexing,
								 int maxChars,
								 boolean hierarchyIndexing,
								 boolean multipageDocumentIndexing,
								 boolean fuzzyDateIndexing,
								 boolean updateThumbnailCaches,
								 String serverAddress,
								 int serverPort,
								 File diacriticsFile,
								 boolean automaticallyPostChanges,
								 boolean saveTemporaryTables,
								 CollectionServer collectionServer)
	{
		// Only stores the arguments and checks none of them; no indexing happens until start()
		// runs run on the new thread.
		this.uniqueCollectionID = uniqueCollectionID;
		this.insightAdministrator =  insightAdministrator;
		this.indexerNode = indexerNode;
		this.selectedFieldIDs = selectedFieldIDs;
		this.valueIndexing = valueIndexing;
		this.termIndexing = termIndexing;
		this.incrementalIndexing = incrementalIndexing;
		this.bulkIndexing = bulkIndexing;
		this.bulkFilePathname = bulkFilePathname;
		this.browserIndexing = browserIndexing;
		this.maxChars = maxChars;
		this.hierarchyIndexing = hierarchyIndexing;
		this.multipageDocumentIndexing = multipageDocumentIndexing;
		this.fuzzyDateIndexing = fuzzyDateIndexing;
		this.updateThumbnailCaches = updateThumbnailCaches;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		this.diacriticsFile = diacriticsFile;
		this.automaticallyPostChanges = automaticallyPostChanges;
		this.saveTemporaryTables = saveTemporaryTables;
		this.collectionServer = collectionServer;
	}
	
	/**
	 * Must be called before start(), because run passes this value to the progress dialog once;
	 * otherwise the dialog gets null.
	 */
	public void setTaskItem(CcTaskItem taskItem)
	{
		this.taskItem = taskItem;
	}
	
	
	/**
	 * run is the function called when a start() is preformed
	 * on a thread object.  It allows for invocation and use
	 * of the insight indexer as a thread.
	 */
	public void run()
	{
		debugOut("Starting the indexer as a separate thread");

		//set the thread priority to as low as possible
		try{this.setPriority(MIN_PRIORITY);}
		catch (Exception e){}

		// The same batch size of 100 goes to both indexers.
		int maximumBatchSize = 100;
		
		// The server settings are read once here and shared by both indexers for the whole run.
		int queryMode = collectionServer.getQueryMode();
		
		String globalEscapeDelimiter = collectionServer.getGlobalEscapeDelimiter();
		
		String unicodeFieldPrefix = collectionServer.getUnicodeFieldPrefix();

		String dateFormat = TrinityIndexer.DEFAULT_DATE_FORMAT_STRING;
	
		// This fixed mode value is passed unchanged to both indexers.
		int indexerMode = 3;
		
		// Local copies let run turn these off for Trinity while the fields, and so the getters and
		// the dialog, keep the requested values.
		boolean trinityValueIndexing = valueIndexing;
		boolean trinityTermIndexing = termIndexing;
		boolean trinityIncrementalIndexing = incrementalIndexing;
		
		EntityIndexer entityIndexer = null;
		// The entity indexer runs only when both conditions hold; otherwise Trinity does all the
		// requested indexing itself.
		if (collectionServer.isMedeEnabled() && collectionServer.getCollectionServerInscribeCompliant())
		{
			debugOut("preparing Entity indexer with query mode: " + queryMode + 
				" GlobalEscapeDelimiter: " + globalEscapeDelimiter + 
				" UnicodeFieldPrefix: " + unicodeFieldPrefix);
				
			entityIndexer = new EntityIndexer(uniqueCollectionID,
											   valueIndexing,
											   termIndexing,
											   bulkIndexing,
											   bulkFilePathname,
											   maximumBatchSize,
											   queryMode, 
											   globalEscapeDelimiter, 
											   unicodeFieldPrefix,
											   dateFormat,
											   diacriticsFile,
											   automaticallyPostChanges,
											   saveTemporaryTables,
											   indexerMode,
											   collectionServer.getConnectString(),
											   collectionServer.getCollectionServerConnector().getDatabaseConnectorGenerator());
			// Exposed through mei so other code holding this thread can reach the running entity
			// indexer.
			mei = entityIndexer;
			
			// with the entity indexer running, Trinity skips value, term and incremental indexing
			trinityValueIndexing = false;
			trinityTermIndexing = false;
			trinityIncrementalIndexing = false;
		}

		debugOut("preparing Trinity indexer with query mode " + queryMode + 
				" GlobalEscapeDelimiter: " + globalEscapeDelimiter + 
				" UnicodeFieldPrefix: " + unicodeFieldPrefix);
				
		// The argument after saveTemporaryTables is true when there is no entity indexer, false
		// when one runs and temporary tables are kept, and true when one runs and they are not
		// kept.
		TrinityIndexer trinityIndexer = new TrinityIndexer(uniqueCollectionID,
														   selectedFieldIDs,
														   trinityValueIndexing,
														   trinityTermIndexing,
														   trinityIncrementalIndexing,
														   bulkIndexing,
														   bulkFilePathname,
														   browserIndexing,
														   maxChars,
														   hierarchyIndexing,
														   multipageDocumentIndexing,
														   fuzzyDateIndexing,
														   updateThumbnailCaches,
														   serverAddress,
														   serverPort,
														   maximumBatchSize,
														   queryMode, 
														   globalEscapeDelimiter, 
														   unicodeFieldPrefix,
														   dateFormat,
														   diacriticsFile,
														   automaticallyPostChanges,
														   saveTemporaryTables,
														   (entityIndexer == null || !saveTemporaryTables),
														   indexerMode,
														   collectionServer.getConnectString(),
														   collectionServer.getCollectionServerConnector().getDatabaseConnectorGenerator());
		ti = trinityIndexer;
		
		// The dialog receives the requested flags, not Trinity's adjusted copies, plus both
		// indexers; the entity indexer may be null.
		progressListener = new CsTasksIndexerDisplayDialog(insightAdministrator.getFrame(), valueIndexing, termIndexing,
															incrementalIndexing, browserIndexing,
															maxChars, hierarchyIndexing, multipageDocumentIndexing,
															fuzzyDateIndexing, updateThumbnailCaches, trinityIndexer,
															entityIndexer);
		((CsTasksIndexerDisplayDialog)progressListener).setTaskItem(this.taskItem);
		
		// The entity indexer is given the shared listener and its go is called before Trinity's,
		// so its work comes first.
		if (entityIndexer != null)
		{
			debugOut("invoking Entity indexer with query mode " + queryMode + 
			" GlobalEscapeDelimiter: " + globalEscapeDelimiter + 
			" UnicodeFieldPrefix: " + unicodeFieldPrefix);
			
			entityIndexer.setProgressListener(progressListener);
			entityIndexer.go();
		}
		
		debugOut("invoking Trinity indexer with query mode " + queryMode + 
				" GlobalEscapeDelimiter: " + globalEscapeDelimiter + 
				" UnicodeFieldPrefix: " + unicodeFieldPrefix);
		
		// Trinity is given the same listener, so one dialog shows the progress of both indexers.
		trinityIndexer.setProgressListener(progressListener);
		trinityIndexer.go();
		
		// Runs only after Trinity's go returns, whether the run finished or was cancelled, so the
		// flags are cleared once per run.
		collectionServer.resetGenerateDocumentFlag();
		
		// Both dialog timers are stopped last, so the displayed times stop once indexing and the
		// flag reset are done.
		progressListener.stopRemainingTimeTimer();
		progressListener.stopTimer();

		debugOut("Indexing process is either successfully completed or successfully cancelled.");
		
	}

	/**
	 *  Method allows accessibility to data member: value indexing
	 */
	public boolean getValueIndexing()
	{
		// Each getter returns the value given to the constructor, even when run turned off
		// Trinity's copy of that option.
		return valueIndexing;
	}
	
	/**
	 *  Method allows accessibility to data member: term indexing
	 */
	public boolean getTermIndexing()
	{
		return termIndexing;
	}

	/**
	 *  Method allows accessibility to data member: incremental indexing
	 */
	
	public boolean getIncrementalIndexing()
	{
		return incrementalIndexing;
	}
	
	/**
	 *  Method allows accessibility to data member: hierarchy indexing
	 */
	public boolean getHierarchyIndexing()
	{
		return hierarchyIndexing;
	}
	
	/**
	 *  Method allows accessibility to data member: multipage document indexing
	 */
	public boolean getMultipageDocumentIndexing()
	{
		return multipageDocumentIndexing;
	}
	
	/**
	 *  Method allows accessibility to data member: fuzzy date indexing
	 */
	public boolean getFuzzyDateIndexing()
	{
		return fuzzyDateIndexing;
	}

	/**
	 *  Method allows accessibility to data member: thumbnail indexing
	 */
	public boolean getUpdateThumbnailCaches()
	{
		return updateThumbnailCaches;
	}
	
	/**
	 *  Method allows accessibility to data member: post changes
	 */
	public boolean getAutomaticallyPostChanges()
	{
		return automaticallyPostChanges;
	}
	
	/**
	 *  Method allows accessibility to data member: save temporary tables
	 */
	public boolean getSaveTemporaryTables()
	{
		return saveTemporaryTables;
	}
}
