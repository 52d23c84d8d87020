/*
 * Re-runs archiving for a collection, but feeds the parent Archiver only the entities and orphan
 * media whose ancillary index entry is missing or below collectStatus. copyArchiver builds one
 * from an existing Archiver: it copies the settings and field definitions and gives the copy a new
 * zip writer. The lookups in findEntitesToCollect and getOrphanMedias set the inherited
 * unindexedDataFound flag. After handleArchive, execute uses that flag to decide whether to run
 * nextTask or clear it. The ancillary index setup and adjustment steps are no-ops here.
 */
package com.talrabex.las.task.archiver;

import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.MediaSearchResult;
import com.talrabex.las.LASException;
import com.talrabex.las.insight.entity.EntityAccess;
import com.talrabex.las.task.field.Field;
import com.talrabex.las.task.field.SummaryField;
import com.talrabex.las.task.field.TitleField;
import com.talrabex.las.task.field.WhatField;
import com.talrabex.las.task.field.WhenField;
import com.talrabex.las.task.field.WhereField;
import com.talrabex.las.task.field.WhoField;
import com.talrabex.las.util.io.InsightWriter;
import com.talrabex.las.util.io.LASZipWriter;
import com.selmevia.publisher.common.util.db.DBUtil;
import com.selmevia.publisher.dao.AncillaryIndexDAO;
import com.selmevia.publisher.dao.HibernateAncillaryIndexDAO;
import com.selmevia.publisher.domain.AncillaryIndex;

import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReArchiver extends Archiver {
	public static final long serialVersionUID = 805L;
	/**
	 * Static, so the assignment in copyArchiver changes what toString returns for every
	 * ReArchiver.
	 */
	public static String taskType = "archiver";
	/**
	 * Status threshold: an index entry with a lower status counts as uncollected. Defaults to 10.
	 */
	private int collectStatus = 10;
	
	protected final Log logger = LogFactory.getLog(getClass());

	public ReArchiver() {
	}

	public ReArchiver(Archiver archiver) {
	}
	
	public static ReArchiver copyArchiver(Archiver archiver) {
		ReArchiver reArchiver = new ReArchiver();
		taskType = archiver.toString();
		reArchiver.copyMembers(archiver);
		InsightWriter writer = new LASZipWriter();
		// Each copy gets its own new LASZipWriter rather than the source's writer.
		writer.setTempFileUsed(false);
		reArchiver.setInsightWriter(writer);
		return reArchiver;
	}
	
	@Override
	public void validateInformation() throws LASException {
	}
	
	@Override
	public void execute() throws LASException  {

		handleArchive();
		
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Retry");
		// Chains to nextTask only when the lookups in this class have set unindexedDataFound and a
		// next task exists. Otherwise nextTask is dropped, which ends the chain.
		if (unindexedDataFound  &&  nextTask != null) {
			logger.info("Retrying archiving for institutionId: " + institutionId + ", collectionId: " + collectionId + ", vcId: " + vcId);
			
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Reindexing ");
			nextTask.execute();
		}
		else {

			logger.info("end of re-archiving for institutionId: " + institutionId + ", collectionId: " + collectionId + ", vcId: " + vcId);
			
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>No more Reindexing ");		
			nextTask = null;
		}
	}
	
	/**
	 * Copies the connection, target, scheduling and display settings from the source archiver,
	 * then rebuilds the field arrays through copyFields.
	 */
	public void copyMembers(Archiver a) {
		this.id = a.getId();
		this.name = a.getName();
		this.description = a.getDescription();
		this.institutionId = a.getInstitutionId();
		this.collectionId = a.getCollectionId();
		this.collectionName = a.getCollectionName();
		this.vcId = a.getVcId();
		this.lunaPermissionLevel = a.getLunaPermissionLevel();
		this.targetedServerAddress = a.getTargetedServerAddress();
		this.targetedSererPort = a.getTargettedServerPort();
		this.directoryPath = a.getDirectoryPath();
		this.userName = a.getUserName();
		this.password = a.getPassword();
		this.userServerAddress = a.getUserServerAddress();
		this.targetURL = a.getTargetURL();
		this.cronExpression = a.getCronExpression();
		this.accessLevel = a.getAccessLevel();
		this.userGroup = a.getUserGroup();
		this.theme = a.getTheme();
		this.headerGraphicURL = a.getHeaderGraphicURL();
		this.canonicalServerAddress = a.getCanonicalServerAddress();
		this.excludeOrphanMedia = a.isExcludeOrphan();
		copyFields(a);
	}

	public int getCollectStatus() {
		return collectStatus;
	}

	public void setCollectStatus(int status) {
		this.collectStatus = status;
	}
	
	/**
	 * Example with collectStatus 10: no entry, or status 5, means re-collect. Status 10 or 12
	 * means already collected.
	 */
	protected boolean conditionForReCollectionEntities(AncillaryIndex ai) {
		return (ai == null || ai.getStatus() < collectStatus);
	}
	
	/**
	 * For each of the six field kinds, a source array that is null or empty leaves this object's
	 * array as it was. Otherwise a new array of fresh fields is built, each holding only the
	 * field's name and display name.
	 */
	protected void copyFields(Archiver a) {
		
		if (a.getWhoFields() != null && a.getWhoFields().length > 0) {
			whoFields = new WhoField[a.getWhoFields().length];
			for (int i=0; i<a.getWhoFields().length; i++) {
				whoFields[i] = new WhoField();
				copyFieldValues(whoFields[i], a.getWhoFields()[i]);
			}
		}
		
		if (a.getWhatFields() != null && a.getWhatFields().length > 0) {
			whatFields = new WhatField[a.getWhatFields().length];
			for (int i=0; i<a.getWhatFields().length; i++) {
				whatFields[i] = new WhatField();
				copyFieldValues(whatFields[i], a.getWhatFields()[i]);
			}
		}
		
		if (a.getWhereFields() != null && a.getWhereFields().length > 0) {
			whereFields = new WhereField[a.getWhereFields().length];
			for (int i=0; i<a.getWhereFields().length; i++) {
				whereFields[i] = new WhereField();
				copyFieldValues(whereFields[i], a.getWhereFields()[i]);
			}
		}
		
		if (a.getWhenFields() != null && a.getWhenFields().length > 0) {
			whenFields = new WhenField[a.getWhenFields().length];
			for (int i=0; i<a.getWhenFields().length; i++) {
				whenFields[i] = new WhenField();
				copyFieldValues(whenFields[i], a.getWhenFields()[i]);
			}
		}
		
		if (a.getTitleFields() != null && a.getTitleFields().length > 0) {
			titleFields = new TitleField[a.getTitleFields().length];
			for (int i=0; i<a.getTitleFields().length; i++) {
				titleFields[i] = new TitleField();
				copyFieldValues(titleFields[i], a.getTitleFields()[i]);
			}
		}
		
		if (a.getSummaryFields() != null && a.getSummaryFields().length > 0) {
			summaryFields = new SummaryField[a.getSummaryFields().length];
			for (int i=0; i<a.getSummaryFields().length; i++) {
				summaryFields[i] = new SummaryField();
				copyFieldValues(summaryFields[i], a.getSummaryFields()[i]);
			}
		}
		
	}
	
	/**
	 * Copies names into existing target fields by index. It returns at once if either array is
	 * null or empty, and an exception partway through ends the copy with the earlier fields
	 * already copied.
	 */
	protected void copyField(Field[] to, Field[] from) {
		if (to == null || to.length <= 0 || from == null || from.length <= 0)
			return;
		
		try {
			for (int i=0; i<from.length; i++) {
				copyFieldValues(to[i], from[i]);
			}
		} catch (Exception e) {
			
		}
	}
	

	
	protected void copyFieldValues(Field newField, Field from) {
		newField.setFieldName(from.getFieldName());
		newField.setFieldDisplayName(from.getFieldDisplayName());
	}
	
	@Override
	protected Vector<EntitySearchResult> getAllMediaRecords(EntityAccess eAccess) throws LASException {
		
		// Fetches every entity record, then keeps only the entities that have at least one
		// uncollected media entry.
		Vector<EntitySearchResult> results= eAccess.getAllMediaRecords();
		
		return findEntitesToCollect(results);
		
	}
	
	@Override
	protected Vector<MediaSearchResult> getOrphanMedias(EntityAccess eAccess) throws LASException {
		// Returns the whole orphan list as soon as one orphan is uncollected, and null when none
		// are. cAccess must already be set, because it is not created here.
		Vector<MediaSearchResult> results = eAccess.getOrphanedMedias();

		boolean unArchivedMediaFound = false;
		boolean shouldReCollect = false;
		TrinityCollectionInfo tci = cAccess.getMedeCollection();
		long uniqueCollectionId = tci.getUniqueCollectionID().intValue();
		// The collection ID string must parse as a long, since this parse is outside any try.
		long collectionId = Long.parseLong(tci.getCollectionID());
		AncillaryIndexDAO ancillaryIndexDAO = new HibernateAncillaryIndexDAO();
		
		for (MediaSearchResult msr : results) {

			shouldReCollect = false;
			AncillaryIndex ai = null;
			ImageFile m = msr.getMediaFile();
			
			// An orphan without a media file skips the lookup, so ai stays null and the orphan
			// counts as uncollected.
			if (m != null) {
				try {
					ancillaryIndexDAO.beginTransaction();
					ai = ancillaryIndexDAO.findEntryByMedia(institutionId,
							collectionId, uniqueCollectionId,
							m.getImageID(), -1L);
					ancillaryIndexDAO.commitTransaction();
				} catch (Exception e) {
					DBUtil.rollback();
					e.printStackTrace();
					continue;
				}
			}
			
			String key = institutionId + "~" + collectionId + "~" + uniqueCollectionId + "~" + (m != null ? m.getImageID() : null) + "~";
			if (shouldReCollect || !conditionForReCollectionEntities(ai)) {
				logger.debug("Had already collected the entry: " + key);
			}
			else {
				logger.debug("Found an uncollected data entry: " + key);
				shouldReCollect = true;
				// unArchivedMediaFound limits the log line to once per call. unindexedDataFound is
				// the flag execute reads.
				if (!unArchivedMediaFound)  {
					unindexedDataFound = true;
					unArchivedMediaFound = true;
					logger.debug("Found an unindexed data. CollectionIndexCreator will run.");
				}
			}
			// Stops at the first uncollected orphan, because one is enough to return the whole
			// list.
			if (shouldReCollect) {
				break;
			}
		}
		
		if (shouldReCollect)
			return results;
		else 
			return null;
	}
	
	@Override
	protected List<EntitySearchResult> getAuthorityList(EntityAccess eAccess) throws LASException {
		
		return null;
		
	}
	
	protected Vector<EntitySearchResult> findEntitesToCollect(Vector<EntitySearchResult> results) throws LASException {
		
		Vector<EntitySearchResult> uncollectedResults = new Vector<EntitySearchResult>();
		// Sets up cAccess before its collection info is read.
		createCollectionAccess();
		TrinityCollectionInfo tci = cAccess.getMedeCollection();
		long uniqueCollectionId = tci.getUniqueCollectionID().intValue();
		AncillaryIndexDAO ancillaryIndexDAO = new HibernateAncillaryIndexDAO();
		int i = 0;
		for (EntitySearchResult r : results) {
			i++;
			if (i % 100 == 0)
				logger.debug("Checking the index status. count = " + i);
			
			List<ImageFile> imageFiles = r.getMediaFiles();
			
		    if (imageFiles == null || imageFiles.size() == 0) 
		    	continue;
		    
	    	// Chooses the last media file if it is of misc type, otherwise the first. The entity
	    	// is skipped only when that chosen entry is null.
	    	ImageFile ifile = imageFiles.get(imageFiles.size() - 1);
	    	if (ifile.getMediaType() != ImageFile.MEDIA_TYPE_MISC) {
	    		ifile = imageFiles.get(0);
	    	}
		    	
	    	if (ifile == null) continue;
	    	
			boolean shouldReCollect = false;
			
			// Each media file is looked up with the entity ID. Once one is uncollected, the later
			// files are only logged, and the entity is added once however many of its files are
			// uncollected.
			for (ImageFile m : imageFiles) {

				long collectionId = 0;
				AncillaryIndex ai = null;

				try {
					collectionId = Long.parseLong(r.getCollectionID());
					ancillaryIndexDAO.beginTransaction();
					ai = ancillaryIndexDAO.findEntryByMedia(r.getInstitutionID(),
							collectionId, uniqueCollectionId,
							m.getImageID(), r.getEntityID());
					ancillaryIndexDAO.commitTransaction();
				} catch (Exception e) {
					DBUtil.rollback();
					e.printStackTrace();
					continue;
				}
				String key = r.getInstitutionID() + "~" + r.getCollectionID() + "~" + uniqueCollectionId + "~" + m.getImageID() + "~" + r.getEntityID();
				if (shouldReCollect || !conditionForReCollectionEntities(ai)) {
					logger.debug("Had already collected the entry: " + key);
				}
				else {
					logger.debug("Found an uncollected data entry: " + key);
					shouldReCollect = true;
					if (!unindexedDataFound ) {
						unindexedDataFound = true;
						logger.debug("Found an unindexed data. CollectionIndexCreator will run.");
					}
				}
			}
			if (shouldReCollect) {
				uncollectedResults.add(r);
			}
		}
		
		return uncollectedResults;
	}
	
	public String toString() 
	{
		return taskType;
	}

	@Override
	protected void initAncillaryIndexRecords() throws Exception {
		// do nothing
	}

	@Override
	protected void adjustIndexes() throws Exception {
		//do nothing
		
	}

}
