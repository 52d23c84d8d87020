/*
 * Upload service that writes uploaded files straight into the configured output directory and
 * needs no setup.
 */
package com.talrabex.las.service;

import com.talrabex.las.LASException;

import javax.servlet.http.HttpServletRequest;

public class FileSimpleUploadService extends AbstractFileUploadService
{
    //*************************************************************************
    // Public Methods
    //*************************************************************************
    //---- Interface FileUploadService

    public void init() throws LASException {}

    public void write( HttpServletRequest request ) throws LASException
    {
        // Passes outputDirectoryPath as the target, so files land where the jpg renames and exists
        // checks look.
        write( request, outputDirectoryPath );
    }
}
