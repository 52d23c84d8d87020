/*
 * Runs a collection server's indexing on a background thread: an optional entity indexing pass
 * followed by a Trinity indexing pass, both reporting to one progress dialog. The constructor only
 * stores the options chosen by the administrator, and setTaskItem should be called before start so
 * run can hand the task item to the dialog. run decides whether the entity indexer takes over
 * value and term indexing, builds both indexers and the dialog, calls the entity pass and then the
 * Trinity pass, clears the collection's GenerateDocument flags and stops the dialog's timers. The
 * getters report the options as requested, not the adjusted values given to the Trinity indexer.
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
 * A thread which runs the Entity and Trinity Indexer processes
 */
public class CsTasksInvokeIndexer extends Thread{

  /**
   * Output debug message with default priority (2).
   */
  public static void debugOut(String msg){
    debugOut(msg, 2);
  }

  /**
   * Output debug message with requested priority.
   *
   * @param msg  The message to print.
   * @param level  The priority [0-3]
   */
  public static void debugOut(String msg, int level){
    Debug.debugOut("CsTasksInvokeIndexer: " + msg, level);
  }

  //IDs of the fields selected for indexing
  protected List selectedFieldIDs;

	/**
	 * Options as requested by the administrator; run copies the value, term and incremental flags
	 * into locals before changing them, so these fields and their getters keep the requested
	 * values.
	 */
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
	 * Besides being passed to both indexers, this flag decides one of the Trinity indexer's
	 * arguments together with whether an entity indexer was built.
	 */
	protected boolean saveTemporaryTables = false;

	protected CollectionServer collectionServer = null;

  protected InsightAdministrator insightAdministrator = null;
	protected CsTasksInvokeIndexerNode indexerNode = null;
	protected TrinityIndexerProgressListener progressListener = null;

	/**
	 * Set by run: ti holds the Trinity indexer of the last run, and mei stays null when no entity
	 * pass was prepared.
	 */
	protected TrinityIndexer ti = null;
	protected EntityIndexer mei = null;
	protected CcTaskItem taskItem;

  //server address passed to the indexer
  protected String serverAddress = TrinityIndexer.DEFAULT_SERVER_ADDRESS;

  //server port passed to the indexer
  protected int serverPort = TrinityIndexer.DEFAULT_SERVER_PORT;

  /**
   * Only records the options; no indexer or dialog exists until run executes on the started
   * thread. The serverAddress and serverPort given here replace the TrinityIndexer defaults the
   * fields were initialized with.
   */
  public CsTasksInvokeIndexer(InsightAdministrator admin,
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
								CollectionServer coll) {


    this.insightAdministrator = admin;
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

	this.collectionServer = coll;
  }

	/**
	 * Sets the current task item
	 *
	 * @param t The current task item
	 */
	public void setTaskItem (CcTaskItem t){
		
		// Read once by run when the progress dialog is created, so setting it after that point
		// does not reach the dialog.
		taskItem = t; 
	}


  public void run(){
      debugOut("Starting the indexer as a separate thread");

      //Set the thread priority to the lowest possible level
      try {

          // Asks for the lowest thread priority; if setPriority throws, for example with a
          // SecurityException, the exception is dropped and indexing continues at the current
          // priority.
          setPriority(MIN_PRIORITY);
      } catch (Exception e) {
          //ignored if the priority change is denied
      }

    // queryMax, datePattern and maxSTRBits are fixed here and passed unchanged to both indexers,
    // while queryMode comes from the collection server.
    int queryMax = 100;
    int queryMode = collectionServer.getQueryMode();
    String datePattern = TrinityIndexer.DEFAULT_DATE_FORMAT_STRING;
		int maxSTRBits = 3;
		
		// Working copies, so that disabling them for the Trinity indexer leaves the fields, the
		// dialog flags and the getters at the requested values.
		boolean tempValueIndexing = valueIndexing;
		boolean tempTermIndexing = termIndexing;
		boolean tempIncrementalIndexing = incrementalIndexing;

	//instantiate entity indexer
    EntityIndexer ei = null;

		// is entity resolution turned on in InScribe?
	if (collectionServer.isMedeEnabled() && collectionServer.getCollectionServerInscribeCompliant()){

		  // The entity pass is prepared only when isMedeEnabled is true and the server is
		  // InScribe-compliant; otherwise ei stays null and the Trinity indexer receives every
		  // requested option.
		  debugOut("preparing Entity indexer with query mode " + queryMode);

		  ei = new EntityIndexer(tempValueIndexing,
														tempTermIndexing,
														bulkIndexing, 
														bulkFilePathname,
														queryMax,
														queryMode,
														datePattern,
														diacriticsFile,
														automaticallyPostChanges,
														saveTemporaryTables,
														maxSTRBits,
														
														collectionServer.getConnectString(),
														collectionServer.getCollectionServerConnector().getDatabaseConnectorGenerator()
														);
			this.mei = ei;
		
			// Once an entity indexer exists, the Trinity indexer is built with value, term and
			// incremental indexing off; the requested value and term flags went to the entity
			// indexer, while incremental indexing is passed to neither.
			tempValueIndexing = false;
		  tempTermIndexing = false;
		  tempIncrementalIndexing = false;
		  
		}
		

    //instantiate trinity indexer
    TrinityIndexer ti = null;

    debugOut("preparing Trinity indexer with query mode " + queryMode);

		// The fourth argument from the end is true unless an entity indexer exists and temporary
		// tables are saved: with ei set and saveTemporaryTables true it is false, and any other
		// combination gives true.
		ti = new TrinityIndexer(selectedFieldIDs,
														tempValueIndexing,
														tempTermIndexing,
														tempIncrementalIndexing,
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
														queryMax,
														queryMode,
														datePattern,
                            								diacriticsFile,
														automaticallyPostChanges,
														saveTemporaryTables,
					(ei == null || !saveTemporaryTables),
														maxSTRBits,
														collectionServer.getConnectString(),
														collectionServer.getCollectionServerConnector().getDatabaseConnectorGenerator()
														);
		// The local ti shadows the field of the same name, so this assignment is what makes the
		// new indexer visible through the field.
		this.ti = ti;


                        	// The dialog receives the requested flags rather than the adjusted
                        	// copies, plus both indexers, where ei may be null.
                        	this.progressListener = new CsTasksIndexerDisplayDialog(insightAdministrator.getFrame(),
                                                valueIndexing,
                                                termIndexing,
                                                incrementalIndexing,
                                                browserIndexing,
                                                maxChars,
                                                hierarchyIndexing,
                                                multipageDocumentIndexing,
                                                fuzzyDateIndexing,
                                                updateThumbnailCaches,
                                                ti,
                                                ei);

			((CsTasksIndexerDisplayDialog)progressListener).setTaskItem(taskItem);

	    //invoke Entity indexing if it was prepared
    	if (ei != null){
    		debugOut("invoking Entity indexer with query mode " + queryMode);
            // The entity pass is called before the Trinity pass, and both report to the same
            // progress listener.
            ei.setProgressListener(progressListener);
         	ei.go();
    	 }

	    //invoke Trinity indexing
        debugOut("invoking Trinity indexer with query mode " + queryMode);
        ti.setProgressListener(progressListener);
        ti.go();

	
		// reset generate document
		collectionServer.resetGenerateDocumentFlag();

		// Runs after both go calls have returned and after the server has cleared every
		// GenerateDocument flag; only the dialog's timers are stopped here, and the dialog itself
		// is not closed by this method.
		progressListener.stopRemainingTimeTimer();
		progressListener.stopTimer();
		
		debugOut("Indexing process is either successfully completed or successfully cancelled.");
  }

  /**
   * These getters return the requested options, so getValueIndexing can be true even when the
   * Trinity indexer was built with value indexing off.
   */
  public boolean getValueIndexing(){

    return valueIndexing;
  }

  public boolean getTermIndexing(){

    return termIndexing;
  }

  public boolean getIncrementalIndexing(){

    return incrementalIndexing;
  }

  public boolean getHierarchyIndexing() {

      return hierarchyIndexing;
  }

  public boolean getMultipageDocumentIndexing() {

      return multipageDocumentIndexing;
  }

  public boolean getFuzzyDateIndexing() {

      return fuzzyDateIndexing;
  }

  public boolean getUpdateThumbnailCaches() {

      return updateThumbnailCaches;
  }
  /**
   * Gets the flag determining whether the indexer automatically posts its changes
   *
   * @return A true value indicates that changes are posted automatically
   */
  public boolean getAutomaticallyPostChanges(){

      return automaticallyPostChanges;
  }


  /**
   * Gets the flag determining whether to keep the temporary tables
   * on the collection server side.
   *
   * @return A true value indicates that the temporary tables should be kept
   */
  public boolean getSaveTemporaryTables(){

      return saveTemporaryTables;
  }


}
