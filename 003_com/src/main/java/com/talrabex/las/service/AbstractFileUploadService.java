/*
 * Stores files from multipart HTTP uploads through an injected InsightWriter. write(request,
 * outputDir) walks the request items as streams, logs form fields, and copies each file item to
 * outputDir under its base name. A file whose name ends in .jpg or .jpeg is then moved into
 * outputDirectoryPath under a name built from the session's Login. The writer and output directory
 * path must be set before writing; subclasses supply init and the single-argument write, which
 * picks the directory.
 */
package com.talrabex.las.service;

import com.talrabex.las.LASException;
import com.talrabex.las.security.Login;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.io.InsightWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class  AbstractFileUploadService implements FileUploadService
{
    //*************************************************************************
    // Members
    //*************************************************************************
    protected final Log logger = LogFactory.getLog(getClass());
    /**
     * Base directory for uploads; write(InputStream, String) refuses to run while it is null or
     * empty, and jpg renames and exists() resolve against it.
     */
    protected String outputDirectoryPath = null;
    /**
     * A single writer serves every file: write(InputStream, String) points it at a new resource
     * each time and closes it when done.
     */
    protected com.talrabex.las.util.io.InsightWriter insightWriter = null;
    //*************************************************************************
    // Protected Methods
    //*************************************************************************
    protected void write( InputStream stream, String filePath )
        throws LASException
    {
        // Check for proper input
        if( outputDirectoryPath == null || outputDirectoryPath.length() == 0 )
        {
            ExceptionUtil.throwLASException( "error.directory-path-required");
        }

        //Write the resource - Need to wait until the path has been determined.
        insightWriter.setResource(filePath);
        insightWriter.init();
        // Read buffer of 1024 * 1000 = 1,024,000 bytes. The same array is refilled by each read
        // and handed to the writer with the count, so only the first num bytes are valid. A short
        // read passes a smaller num, with bytes left over from the earlier read behind it.
        byte[] b = new byte[1024 * 1000];
        int num = -1;
        try
        {
            while( ( num = stream.read( b, 0, b.length) ) != -1 )
            {
                insightWriter.write(new Object[] {b, num});
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            ExceptionUtil.throwLASException( "error.file-upload-output",
                                             e.getMessage() );
        }
        finally
        {
            // Runs whether or not copying failed, so the writer is flushed and closed after every
            // attempt.
            insightWriter.flush();
            insightWriter.close();
        }
    }
    //*************************************************************************
    // Public Methods
    //*************************************************************************

    //---- Interface FileUploadService

    public abstract void init() throws LASException;

    public InsightWriter getInsightWriter()
    {
        return( insightWriter );
    }
    public void setInsightWriter( InsightWriter theInsightWriter )
    {
        insightWriter = theInsightWriter;
    }

    public String getOutputDirectoryPath()
    {
        return( outputDirectoryPath );
    }
    public void setOutputDirectoryPath(String path)
    {
        outputDirectoryPath = path;
    }

    public abstract void write( HttpServletRequest request ) throws LASException;

    public void write( HttpServletRequest request, String outputDir )
        throws LASException
    {
        // Assume multipart request
        ServletFileUpload upload = new ServletFileUpload();

        FileItemStream item = null;
        InputStream stream = null;
        try
        {
            // Streaming iteration: each item's stream is read in place, in request order, without
            // first saving the item to disk.
            FileItemIterator iter = upload.getItemIterator( request );
            while( iter.hasNext() )
            {
                item = iter.next();
                String name = item.getFieldName();
                stream = item.openStream();

                if( item.isFormField() )
                {
                    // Form field values are read in full and written to the log.
                    logger.info( "Form field = " + name
                                 + ", value = "
                                 + Streams.asString( stream ) );
                }
                else
                {
                    logger.info( "File field = " + name
                                 + ", file name = "
                                 + item.getName() );
                    // Only the base name of the client's file name is used.
                    write( stream, outputDir
                           + System.getProperty( "file.separator" )
                           + new File( item.getName() ).getName() );
                    // Read back from the writer after the copy. The extension test looks only at
                    // the last six characters: "photo.jpg" gives "to.jpg" and "x.jpeg" gives
                    // "x.jpeg", and both match. A path shorter than six characters makes substring
                    // throw, which ends as error.file-upload-failed.
                    String srcFilePath = insightWriter.getResource().toString();
                    // Grab the jpg off the document.
                    if (srcFilePath.substring(srcFilePath.length()-6).contains(".jpg") ||
                        srcFilePath.substring(srcFilePath.length()-6).contains(".jpeg") )
                    {
                        // The file is a jpg. Rename it to the proper file name.
                        // (luna-institutionId-collectionId-vcId.jpg)
                        Login login = (Login)request.getSession().getAttribute( "login" );
                        // The Login stored under session attribute "login" supplies the name:
                        // institution "abc", collection 12 and vc "v1" give "luna-abc-12-v1.jpg".
                        // A session without that attribute leaves login null here, which also ends
                        // as error.file-upload-failed.
                        String targetFileName = "luna-" + login.getInstitutionId() + "-" + login.getCollectionId() + "-" + login.getVcId() + ".jpg";
                        // Rejects names that would resolve outside the output directory, such as
                        // ids containing path separators or "..", before anything is deleted.
                        if( !isInOutputDirectory( targetFileName ) )
                        {
                            ExceptionUtil.throwLASException( "error.file-upload-failed" );
                        }
                        // Any existing file of that name is deleted first so the rename can take
                        // its place; the moved file leaves outputDir for outputDirectoryPath,
                        // which may be a different directory.
                        removeFile(outputDirectoryPath + "/" + targetFileName);
                        renameFile(insightWriter.getResource().toString(), outputDirectoryPath + "/" + targetFileName);
                    }
                }
            }
        }
        catch( LASException le )
        {
            // LASExceptions keep their own message key; all other errors collapse into
            // error.file-upload-failed.
            throw le;
        }
        catch( Exception e )
        {
            ExceptionUtil.throwLASException( "error.file-upload-failed" );
        }
        finally
        {
            // Only the last opened item stream is closed here; failures, including a null stream
            // when the request held no items, are printed and not rethrown.
            try { stream.close(); } catch( Exception e ) { e.printStackTrace(); }
        }
    }
    public void finalizeIndexes() throws Exception
    {
        // default: do nothing
    }
    private boolean isInOutputDirectory( String fileName ) throws IOException
    {
        // Canonical forms resolve "." and "..", so the check compares resolved locations; the
        // target counts as inside only if its direct parent is the base itself.
        File base = new File( outputDirectoryPath ).getCanonicalFile();
        File target = new File( base, fileName ).getCanonicalFile();
        return( base.equals( target.getParentFile() ) );
    }
    /**
     * Deletes a file, or a directory after deleting its direct entries one level deep. The result
     * is true only when the path existed and its final delete succeeded; null gives false.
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
            // Per-entry delete results are ignored; an entry that cannot be deleted, such as a
            // non-empty subdirectory, leaves the directory non-empty, so the final delete returns
            // false.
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

    /**
     * Returns File.renameTo's result and logs either outcome; it does not delete an existing
     * target first.
     */
    public boolean renameFile( String fromPath, String toPath )
        throws Exception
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
     * The base service has no command: getCommand always returns null and setCommand discards its
     * argument.
     */
    public String getCommand() { return( null ); }
    public void setCommand( String command ) { /*Do nothing*/ }
  /**
   * Does the resource queried by the specified path exist.
   *
   * @param filename given as a file path relative to the output directory.
   * @return true if the resource exists, false othewise.
   */
  public boolean exists(String filename)
  {
    boolean exists = false;
    if (filename != null)
    {
      // Joined with the platform separator, so "a/b.jpg" is looked up under the output directory;
      // a null filename returns false without touching the file system.
      String path = outputDirectoryPath + System.getProperty ( "file.separator" ) + filename;
      File f = new File(path);
      exists = f.exists();
    }
    return exists;
  }
}
