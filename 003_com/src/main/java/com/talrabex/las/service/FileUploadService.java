/*
 * Contract for services that store uploaded request files through an InsightWriter into an output
 * directory, with file helpers and an optional step that finalizes indexes.
 */
package com.talrabex.las.service;

import com.talrabex.las.LASException;
import com.talrabex.las.util.io.InsightWriter;

import javax.servlet.http.HttpServletRequest;

public interface FileUploadService
{
    /**
     * Called before writes; implementations may check their settings or clear old files here.
     */
    public void init() throws LASException;

    public void write( HttpServletRequest request ) throws LASException;
    public void write( HttpServletRequest request, String outputDir )
        throws LASException;

    public InsightWriter getInsightWriter();
    public void setInsightWriter( InsightWriter insightWriter );

    public String getOutputDirectoryPath();
    public void setOutputDirectoryPath(String path);

    public boolean renameFile(String fromPath, String toPath) throws Exception;
    public boolean removeFile(String path) throws Exception;
    /**
     * Runs after uploads to put uploaded indexes in place; the base implementation does nothing.
     */
    public void finalizeIndexes() throws Exception;

    public String getCommand();
    public void setCommand( String command );
    
    public boolean exists(String filename);
}
