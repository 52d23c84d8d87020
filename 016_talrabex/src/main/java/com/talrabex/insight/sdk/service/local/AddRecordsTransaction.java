/*
 * Collects records into an import batch and commits them to a collection server in the background,
 * first turning any linked media files into derivatives and uploading them. add() buffers records
 * in a shared SourceImportEntityBuilder, and commit() hands off to the inner Committer, which
 * checks connectivity and builds and saves a media batch. Committer then starts a "Media
 * Processor" thread that feeds the batch to the MediaGenerator, and an "AddRecords Committer"
 * thread that waits for it, commits the generated images, imports the records, links and publishes
 * the media, and records the outcome in the AddRecordsTransactionResult. commit() returns the
 * transaction ID as soon as both threads are started, so callers must read the result object to
 * learn how the work ended.
 */
package com.talrabex.insight.sdk.service.local;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.pcm.MediaImportElement;
import com.talrabex.insight.client.personalcollections.mediacreation.MediaGenerator;
import com.talrabex.insight.client.personalcollections.mediacreation.MediaGeneratorListener;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResolutionResults;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResults;
import com.talrabex.insight.client.personalcollections.mediacreation.SourceMediaItem;
import com.talrabex.insight.core.dataimport.SourceImportEntity;
import com.talrabex.insight.core.dataimport.SourceImportEntityBuilder;
import com.talrabex.insight.core.dataimport.model.Media;
import com.talrabex.insight.core.dataimport.model.Record;
import com.talrabex.insight.core.dataimport.model.XMLRemoteException;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.sdk.service.SimpleErrorCodes;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfile;
import com.talrabex.insight.server.mediacreation.ImportMediaResult;
import com.talrabex.insight.server.mediacreation.MediaBatch;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;
import com.talrabex.insight.server.xml.DataImportEntityBuilder;
import com.talrabex.insight.server.xml.XMLManagerException;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
* Local implementation of the add-records action.
*/

public class AddRecordsTransaction extends Transaction
{

	private Committer committer;
		/**
		 * Holds every record passed to add(); Committer reads it both to find entities with media
		 * and to get the final list to import.
		 */
		private SourceImportEntityBuilder entityBuilder;
	
	public AddRecordsTransaction()
	{
		// The result object is created here and shared with Committer, which writes status, commit
		// result and failure details into it.
		super(Action.ADD_RECORDS, new AddRecordsTransactionResult());
		committer = new Committer();
		entityBuilder = new SourceImportEntityBuilder();
	}

	public int commit(Session session) throws SimpleRemoteException, XMLRemoteException
	{
		// Returns right after the background threads start; the import itself is still running
		// when this returns.
		return committer.commit(session);	
	}
	
	/** The media linked to a record (a record carries at most one), as a list. */
	private static List<Media> linkedMediaOf(Record r)
	{
		// A null record or a record without linked media yields an empty list, so the loops over
		// it simply do nothing.
		List<Media> l = new ArrayList<Media>();
		if (r != null && r.getLinkedMedia() != null)
			l.add(r.getLinkedMedia());
		return l;
	}

	/**
	 * Records must be added before commit, because Committer reads the builder when commit runs.
	 */
	public void add(Record r)
	{
				entityBuilder.addRecord(r);
		}
	

	static
	{
		// Runs once when the class loads and sets the encoder flag on the shared JP2 profile,
		// which processMedia also passes to each new batch.
		IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE.setLicensedJp2kEncoder(true);
	}

	
	
	//
	//	Inner classes
	//
	
	private class Committer
		 implements SimpleErrorCodes, MediaGeneratorListener
	{
	/**
	 * First error hit by the committer thread; once set, the thread stops before the next stage,
	 * and the finally block still fills in the result.
	 */
	Exception exc;
		/**
		 * IDs returned by setFailedMediaProcessing; they are passed to getSourceImportEntities
		 * when the records to import are chosen.
		 */
		private Set entityIDsWithFailedMedia = new HashSet();
		/**
		 * Records whose media failed; reported through setMediaFailedRecords and used to choose
		 * between commit results 1 and 2.
		 */
		private List recordsWithFailedMedia = new ArrayList();
		private CollectionBuildingManager cbm;
		private CollectionBuildingObject cbo;
		
		private boolean haveMediaToProcess = false;
		private IMediaBatch mediaBatch;
		private List mediaGenerationResults;		
		/**
		 * Maps each MediaImportElement to the entity that owns it; handleFailedMediaProcess and
		 * the media linking step both look entities up here.
		 */
		private final Map mediaToEntityMap = new HashMap();
		private boolean processingStarted;

		/**
		 * Set by the processingFinished callback on the generator's thread and polled by the
		 * committer thread.
		 */
		private boolean processingFinished;
		private boolean completedNormally = false;
	
		/**
		* Kick off media processing, if necessary.
		* @return the thread that was spawned to run the processor or null if there is nothing to process
		*/
		private Thread processMedia() throws SimpleRemoteException, XMLRemoteException
		{
			// Returning null tells commit there is no media thread, so the waiting loop there is
			// skipped.
			if (entityBuilder.getEntitiesWithMedia().size() == 0)
				return null;
			
			List mediaImportElements = new ArrayList();			
			

		if (!cbm.testMediaServerUpload(cbo, null))
			{	
					SimpleRemoteException e = new SimpleRemoteException(10,
							"unable to connect to media server");
				AddRecordsTransactionResult r = (AddRecordsTransactionResult) getResult(); 
					r.setStatus(3);
					r.setCommitResult(0);
					r.setCommitFailureMessage(e.getMessage());
					throw e;
			}			
			
			
			// mkdirs returns false when the directory already exists, so the check below tests the
			// directory itself instead of the return value.
			File oDir = new File(CollectionBuildingManager.getCollectionManagementMediaDirectory(cbo));
			oDir.mkdirs();
			
			
			
			if (!(oDir.exists() && oDir.isDirectory()))
			{
					XMLRemoteException e = new XMLRemoteException("no output dir for derivates");     
				AddRecordsTransactionResult r = (AddRecordsTransactionResult) getResult(); 
					r.setStatus(3);
					r.setCommitResult(0);
					r.setCommitFailureMessage(e.getMessage());
					throw e;
			}
				
			mediaBatch = new MediaBatch(cbo.getUniqueCollectionID(), IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE,
			CollectionKeyWrapper.createCollectionKeyWrapper(cbo), "API AddRecords Batch", oDir.getAbsolutePath(), null);

			// Sets the same encoder flag on this batch's own profile.
			mediaBatch.getBatchProfile().setLicensedJp2kEncoder(true);
		
			for (Iterator i = entityBuilder.getEntitiesWithMedia().iterator(); i.hasNext();)
			{
				SourceImportEntity entity = null;
				try
				{
					entity = (SourceImportEntity) i.next();
					for (Media m : linkedMediaOf((Record) entity.getRecord()))
					{
						// The File(URI) constructor accepts only absolute file: URIs. Other
						// schemes throw IllegalArgumentException, which is handled like a syntax error.
						File mediaFile = new File(new URI(m.getSourceMediaURL().toExternalForm()));

					// The entity is put in mediaToEntityMap only after its File is built, so an
					// entity that fails here is never in the map and is not failed a second time
					// later.
					MediaBatchElement mediaBatchElement =
							new MediaBatchElement(mediaBatch, InsightUtilities.getDirInPath(mediaFile.getAbsolutePath()),
							InsightUtilities.getFilenameInPath(mediaFile.getAbsolutePath()));

					mediaBatch.addBatchElement(mediaBatchElement);

					MediaImportElement importElement = new MediaImportElement(mediaBatchElement);
					mediaImportElements.add(importElement);
						mediaToEntityMap.put(importElement, entity);
					}
				}
				catch (IllegalArgumentException e)
				{
					// uri is not an absolute file uri.
						entityIDsWithFailedMedia.addAll(entity.setFailedMediaProcessing());
						recordsWithFailedMedia.add(entity.getRecord());
				}
				catch (URISyntaxException e)
				{
					// could not match elements to their uri.
						entityIDsWithFailedMedia.addAll(entity.setFailedMediaProcessing());
						recordsWithFailedMedia.add(entity.getRecord());
				}
			}
					
			
			try
			{
					// Media is processed only if at least one element was added; for example, if
					// all three entities had non-file URLs, none is added, no thread starts, and
					// all three records end up in recordsWithFailedMedia.
					if (mediaBatch.getBatchElements() != null && mediaBatch.getBatchElements().size() > 0)
					{
						haveMediaToProcess = true;
						cbm.saveMediaBatch(cbo, mediaBatch);
					}
			}
			catch (CollectionBuildingIOException e)
			{  
				XMLRemoteException e2 = new XMLRemoteException("can't create media batch");     
				AddRecordsTransactionResult r = (AddRecordsTransactionResult) getResult();
				r.setStatus(3);
				r.setCommitResult(0);
				r.setCommitFailureMessage(e2.getMessage());
				throw e2;
				
			}
			
				Thread t = null;
				
				if (haveMediaToProcess)
				{
					// The generator reports back through Committer's listener methods, which set
					// processingFinished and mediaGenerationResults.
					t = new Thread("Media Processor")
					{
						public void run()
						{
							MediaGenerator gen = MediaGenerator.getInstance();
							gen.setMediaGeneratorListener(Committer.this);
			gen.setResampleDuringResize(false);           
							gen.generateDestinationMedia(mediaImportElements);
						}
					};
					
					t.start();
					
				}
				return t;
		}

		
		
	public int commit(final Session session) throws SimpleRemoteException, XMLRemoteException
	{ 
	// Registers this transaction as the one being processed; the committer thread reads it back
	// from the session before importing.
	session.setProcessingTransaction(AddRecordsTransaction.this); 
	session.setPendingTransaction(null);     
		getResult().setStatus(1);
		
		cbm = session.getCBM();
		cbo = session.getCBO();
		
		if (!cbm.testCollectionServerConnection(cbo))
		{	
					// This and every other failure before the threads start sets status 3 and
					// commit result 0 on the result and then throws to the caller.
					SimpleRemoteException e = new SimpleRemoteException(2, "unable to contact collection manager");
				AddRecordsTransactionResult r = (AddRecordsTransactionResult) getResult(); 
					r.setStatus(3);
					r.setCommitResult(0);
					r.setCommitFailureMessage(e.getMessage());
					throw e;
			}			
				
			final Thread mediaProcessor = processMedia();
			
			// All later work runs on this thread; its finally block always writes the final status
			// and media failure list.
			Thread t = new Thread(new Runnable() {public void run()
			{
			try
			{
			
				// Polls every 100 ms until the generator reports it is done or its thread dies; if
				// the thread dies without the finished callback, the else branch below treats all
				// mapped media as failed.
				while (mediaProcessor != null && haveMediaToProcess && !processingFinished && mediaProcessor.isAlive())
				{
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e){}
				}
								
								if (haveMediaToProcess && processingFinished && mediaGenerationResults != null
					)
								{
									for (ProcessedMediaResults pmr : (List<ProcessedMediaResults>) mediaGenerationResults)
									{
										SourceMediaItem item = pmr.getSourceMediaItem();
										String sourcePath = "'" + (new File(item.getSourcePath())).getName() + "'";
										// The batch's LPS id is passed to commitImportedMedia
										// along with the images.
										int lpsProfile = item.getImportElement().getMediaBatchElement().
												getMediaBatch().getLpsId();
										
										// Only results with status 2 have their resolutions
										// committed; any other status marks the owning entity as
										// failed.
										if (pmr.getStatus() == 2)
										{
					List imageFiles = new Vector();

					ProcessedMediaResolutionResults[] pmrrs = pmr.getGeneratedResolutions();

					// The array index i is used as the resolution index in ImageFile; null entries
					// are skipped but still take up their index.
					for (int i = 0; pmrrs != null && i < pmrrs.length; i++)
					{
														ProcessedMediaResolutionResults pmrr = pmrrs[i];
														if (pmrr != null)
														{
														   imageFiles.add(
						   new ImageFile(pmrr.generatedDimensions, i,
						   pmrr.generatedFilepath, pmrr.format, pmrr.mediaType,
						   pmrr.filename));
														}
					}   
													
											try
											{
									ImportMediaResult imr = cbm.commitImportedMedia(cbo, imageFiles, lpsProfile);
										item.getImportElement().getMediaBatchElement().setDestMediaID(imr.getMediaID());
												item.getImportElement().getMediaBatchElement().setProcessedTimestamp(new SimpleDate());
										// Element status 1 is what the linking step later checks
										// to pick media that were committed.
										item.getImportElement().getMediaBatchElement().setStatus(1);												
											}
											catch (CollectionBuildingIOException e)
											{
												handleFailedMediaProcess(pmr);
											}
											// The generated resolution files are removed after the
											// commit attempt, whether it succeeded or not.
											MediaGenerator.removeGeneratedResolutions(pmrrs, false);
											
										}
										else
										{
											handleFailedMediaProcess(pmr);
										}
									}
									
									try
									{							
										// Saves the updated element states; if this fails, exc is
										// set and the import below is skipped.
										cbm.saveMediaBatchElements(cbo, mediaBatch);
									}
									catch (CollectionBuildingIOException e)
									{
										exc = e;
									AddRecordsTransactionResult r = (AddRecordsTransactionResult) getResult(); 
										r.setCommitResult(0);
										r.setCommitFailureMessage(exc.getMessage());
									}
															
								}						
							
								else if (haveMediaToProcess)
								{
									// generation did not complete; every entity with media counts as failed.
									for (Object o : mediaToEntityMap.values())
									{
										// Also runs when processing finished but no result list
										// was set.
										SourceImportEntity failedEntity = (SourceImportEntity) o;
										entityIDsWithFailedMedia.addAll(failedEntity.setFailedMediaProcessing());
										recordsWithFailedMedia.add(failedEntity.getRecord());
									}
								}
								if(exc != null)
									return;
					
								// start import
								AddRecordsTransaction srat = (AddRecordsTransaction) session.getProcessingTransaction();
								// Hands the builder the IDs collected from failed media and
								// imports whatever list it returns; an empty or null list skips
								// the import.
								List jei = srat.entityBuilder.getSourceImportEntities(entityIDsWithFailedMedia);
								
								if (jei != null && jei.size() > 0)  
								{
			try
			{          
				List entities = DataImportEntityBuilder.buildEntities(jei, cbo.getCollectionTemplate(), 
									CollectionKeyWrapper.createCollectionKeyWrapper(cbo), false);
				int built = cbm.importEntities(cbo, entities);
	// A count mismatch, e.g. 5 entities sent and 4 reported built, is treated like an import
	// error, with commit result 3.
	if (entities.size() != built)
			{
				exc = new Exception();
							AddRecordsTransactionResult r = (AddRecordsTransactionResult) getResult(); 
				r.setCommitResult(3);
				r.setCommitFailureMessage("server reported incorrect number of entities built");
			}
					
			}
				catch (CollectionBuildingIOException e)
								{
									exc = e;
						AddRecordsTransactionResult r = (AddRecordsTransactionResult) getResult(); 
									r.setCommitResult(3);
									r.setCommitFailureMessage(exc.getMessage());
								}
								catch (XMLManagerException e)
								{  
									exc = e;
									AddRecordsTransactionResult r = (AddRecordsTransactionResult) getResult(); 
									r.setCommitResult(0);
									r.setCommitFailureMessage(exc.getMessage());
					
								}
										
				}
	
								if(exc != null)
									return;
					
								// Without media nothing remains to link, so the import alone
								// counts as complete.
								if (!haveMediaToProcess)
									completedNormally = true;
								else
								{
					List newlyAddedMediaIDs = new ArrayList();
									// associate media with corresponding sourceimportentity
									for (MediaImportElement importElement : (Set<MediaImportElement>) mediaToEntityMap.keySet())
									{                                        
										// Only elements committed above are linked; their entity's
										// link field ID and link value are copied onto the batch
										// element and the destination media ID is collected.
										if (importElement.getMediaBatchElement().getStatus() == 1)
										{
											SourceImportEntity associatedEntity = (SourceImportEntity) mediaToEntityMap.get(importElement);
											
											// An entity can be failed after its element reached
											// status 1, for example when another of its elements
											// failed.
											if (associatedEntity.isFailedMediaProcessing())
											{
												// media processing for this entity failed. keep going
											continue;
											}
											
											for (Media m : linkedMediaOf((Record) associatedEntity.getRecord()))
											{
												importElement.getMediaBatchElement().setObjectKeyFieldID(m.getLinkField().getID());
												importElement.getMediaBatchElement().setLinkIdentifier(m.getLinkValue());  
						newlyAddedMediaIDs.add( new Long(importElement.getMediaBatchElement().getDestMediaID()));
											}              
										}
									}
									
									try
									{					
										cbm.saveMediaBatchElements(cbo, mediaBatch);
										
										// The collected media IDs are published to the
										// collection's initial open group; commit result 4 below
										// means linking or publishing failed.
										cbm.publishMedia(cbo, cbo.getTCI().getInitialGroupOpen(), newlyAddedMediaIDs);
										
										completedNormally = true;
										
					}
					catch (CollectionBuildingIOException e)
					{
											AddRecordsTransactionResult r = (AddRecordsTransactionResult) getResult();
						r.setCommitResult(4);
						r.setCommitFailureMessage(e.getMessage());
					}
				}
			}

			finally
			{
					// Status is always set to 3 here, but the commit result changes only on normal
					// completion; otherwise the code set by the earlier error stays, e.g. 4 after
					// a publish failure.
					AddRecordsTransactionResult r = (AddRecordsTransactionResult) getResult();
					r.setStatus(3);
					r.setMediaFailedRecords(recordsWithFailedMedia);		
					if (completedNormally)  
					{               
						// For example, 10 records with 2 media failures gives commit result 1; no
						// failures gives 2.
						if (recordsWithFailedMedia.size() > 0) 
							r.setCommitResult(1);
						else
						r.setCommitResult(2);
					}
			}
		}}, "AddRecords Committer"); 
			
			t.start();

			// Tell the user we begun to process his stuff.
			return getTransactionID();
	
	}  
	
		/**
		 * Called for a result that failed or whose commit failed; the entity comes from
		 * mediaToEntityMap through the result's import element.
		 */
		protected void handleFailedMediaProcess(ProcessedMediaResults pmr)
		{
			SourceImportEntity associatedEntity = (SourceImportEntity) mediaToEntityMap.get(pmr.getSourceMediaItem().getImportElement());
			entityIDsWithFailedMedia.addAll(associatedEntity.setFailedMediaProcessing());
			recordsWithFailedMedia.add(associatedEntity.getRecord());
		}   

	/**
	* @see com.talrabex.insight.client.personalcollections.mediacreation.MediaGeneratorListener#processingStarted(int, int)
	*/
		public void processingStarted(int totalMedia, int totalSources)
		{
			// Set by the generator callback.
			processingStarted = true;
		}

	/**
	* @see com.talrabex.insight.client.personalcollections.mediacreation.MediaGeneratorListener#processingSourceStarted(java.lang.String)
	*/
	public void processingSourceStarted(String sourcePath)
	{
		// ignored
	}

	/**
	* @see com.talrabex.insight.client.personalcollections.mediacreation.MediaGeneratorListener#processingFinished()
	*/
	public void processingFinished() throws InsightWizardException
	{
		this.processingFinished = true;
	}

	/**
	* @see com.talrabex.insight.client.personalcollections.mediacreation.MediaGeneratorListener#processingCancelled()
	*/
	public void processingCancelled()
	{
		// ignored
	}

	public void setResults(List l)
	{
		// The results list is read by the committer thread only after processingFinished is also
		// set.
		mediaGenerationResults = l;
	}
		
	}
}
