/*
 * Declares a media batch: its IDs, name, status, profile, resolutions, directories and file paths,
 * and a list of IMediaBatchElement entries that can be added, replaced or looked up by destination
 * media ID or source file name. Commit tracking covers the batch itself (hasBeenSaved,
 * isModifiedSinceLastCommit) and its elements (hasModifiedElements).
 */
package com.talrabex.insight.server.mediacreation;

import com.talrabex.insight.server.CollectionKeyWrapper;

import java.util.List;

public interface IMediaBatch
{
	/**
	 * Length limit for batch names; this interface does not enforce it, so code that sets or
	 * accepts a name must check it.
	 */
	public static final int MAX_BATCH_NAME_LENGTH = 50;

    public Integer getUniqueCollectionID();
    public int getBatchID();
    public void setBatchID( int id );
    public String getBatchName();
    public int getBatchStatus();
    public int getBatchProfileID();
    public String getDestDir();
    public String getLpsDir();
    public void setLpsDir( String lpsDir );
    public int getLpsId();
    public void setLpsId( int lpsId );
    public String getLogFilepath();
    public String getMappingFilepath();
    public int getMappingFieldID();
    public void setMappingFieldID( int newMappingFieldID );
    public long getStartingMediaID();
    public void setBatchStatus( int newBatchStatus );
    public String getUltimateUrlPrefix();
    public String getUltimateSidUrlPrefix();
    public IMediaBatchElement getBatchElement( long destMediaID );
    public void addBatchElement( IMediaBatchElement elementToAdd );
    /**
     * Raw List, so the compiler does not check its element type and readers must cast.
     */
    public List getBatchElements();
    public IMediaBatchProfile getBatchProfile();
    public List getResolutions();
    public boolean hasBeenSaved();
    public void setHasBeenSaved( boolean newHasBeenSaved );
    public CollectionKeyWrapper getCollectionKeyWrapper();
    public void setBatchElements( List newBatchElements );
    public IMediaBatchElement getBatchElementBySourceFilename( String sourceFilepath );
    public void updateHashes();
    public boolean isModifiedSinceLastCommit();
    public void setModifiedSinceLastCommit( boolean newModifiedSinceLastCommit );
    public boolean hasModifiedElements();
    public boolean isBookBatch();
}
