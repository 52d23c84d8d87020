/*
 * Upload service that stages an uploaded index in a sibling ".tmp" location and swaps it into
 * place. init requires a maintenance command and clears any old ".tmp", and writes go to
 * outputDirectoryPath + ".tmp". finalizeIndexes sends the command, moves the live index to ".old"
 * and ".tmp" to the live path, then sends the command again. For "/data/index" the paths are
 * "/data/index.tmp", "/data/index.old" and "/data/index".
 */
package com.talrabex.las.service;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.net.LASClientCommunication;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LASIndexFileUploadService extends AbstractFileUploadService
{
  //*************************************************************************
  // Members
  //*************************************************************************
  protected final Log logger = LogFactory.getLog(getClass());
  /**
   * Command string sent by performMaintenanceCommand; init refuses to proceed while it is null or
   * empty.
   */
  protected String command = null;
  //*************************************************************************
  // Public Methods
  //*************************************************************************
  //---- Interface FileUploadService
  public void init() throws LASException
  {
    // Check for proper input
    if (command == null || command.length() == 0)
    {
      ExceptionUtil.throwLASException( "error.luna-maintanance-command-not-set" );
    }
    // Clears a previous upload's staging location so new files are not mixed with old ones; a .tmp
    // directory loses its direct entries and then itself.
    try
    {
    // Remove the tmp file that is the temporary file
    // that the byte array will write to.

      removeFile( outputDirectoryPath + ".tmp" );
    }
    catch( Exception e )
    {
      ExceptionUtil.throwLASException( "error.remove-file", e.getMessage() );
    }

  }

  public void write( HttpServletRequest request ) throws LASException
  {
    // Upload items land in the staging location, while jpg renames still target
    // outputDirectoryPath through the base class.
    write( request, outputDirectoryPath + ".tmp" );
  }

  /**
   * Same rename steps as the base class, logged through this class's own logger.
   */
  public boolean renameFile( String fromPath, String toPath ) throws Exception
  {
    boolean renamed = false;
    File dir = new File( fromPath );
    renamed = dir.renameTo( new File( toPath ) );
    if( renamed )
    {
      logger.info( "renamed " + fromPath + " to " + toPath );
    }
    else
    {
      logger.info( "could not rename " + fromPath + " to " + toPath );
    }
    return( renamed );
  }

  /**
   * Same removal steps as the base class: the direct entries of a directory, then the path itself.
   */
  public boolean removeFile( String path ) throws Exception
  {
    boolean removed = false;
    if( path == null )
    {
      return( false );
    }
    File file = new File( path );
    boolean fileExists = false;
    if( file != null )
    {
      fileExists = file.exists();
      if( file.isDirectory() )
      {
        String[] fileList = file.list();
        if( fileList != null )
        {
          for( int i = 0; i < fileList.length; i++ )
          {
            if( fileList[i] != null )
            {
              File f =
                new File( path + System.getProperty ( "file.separator" ) +
                          fileList[i] );
              boolean fileRemoved = false;
              if( f != null )
              {
                fileRemoved = f.delete();
              }
            }
          }
        }
      }
      if( fileExists )
      {
        removed = file.delete();
      }
    }
    if( !fileExists )
    {
      logger.info( "did not remove " + path + " (does not exist)" );
    }
    else
    if( removed )
    {
      logger.info( "removed " + path );
    }
    else
    {
      logger.info( "could not remove " + path );
    }
    return( removed );
  }

  public void finalizeIndexes() throws Exception
  {
    // Remove the index.old directory
    removeFile( outputDirectoryPath + ".old" );
    // Turn LUNA Server off
    // Assume that the tmp file has not been removed.
    logger.info( "Turning off LUNA Server." );
    // This call sits before the try, so an exception from it skips both renames and the second
    // command.
    performMaintenanceCommand();
    logger.info( "Trurned off LUNA Server." );
    // If moving the live index aside worked but installing .tmp fails, .old is renamed back so the
    // live path is restored before the exception is thrown; when the first rename failed, no
    // restore is tried.
    try
    {
      // Rename the index to index.old
      boolean moved = renameFile( outputDirectoryPath, outputDirectoryPath + ".old" );
      // Rename tmp to index
      if( !renameFile( outputDirectoryPath + ".tmp", outputDirectoryPath ) )
      {
        if( moved )
        {
          renameFile( outputDirectoryPath + ".old", outputDirectoryPath );
        }
        throw new Exception( "could not rename " + outputDirectoryPath + ".tmp to " +
                             outputDirectoryPath );
      }
    }
    finally
    {
      // Turn LUNA Server On
      logger.info( "Turning on LUNA Server." );
      // Runs after the swap whether it succeeded or threw, sending the same command string as
      // before.
      performMaintenanceCommand();
      logger.info( "Turned on LUNA Server." );
    }
  }

  public String getCommand()
  {
    return( command );
  }
  public void setCommand( String command )
  {
    this.command = command;
  }

  //*************************************************************************
  // Protected Methods
  //*************************************************************************

  protected void performMaintenanceCommand() throws LASException
  {
    // A new client is built on each call from the current command value.
    LASClientCommunication lcc = new LASClientCommunication( command );
    logger.info( "File Upload Service: executes LUNA Maintenance Command: " +
                 command );
    try
    {
      lcc.send();
    }
    catch( Exception e )
    {
      ExceptionUtil.throwLASException( "error.luna-maintenance-command-execution" );
    }
  }
}
