/*
 * Deletes media files below a configured root directory when a "deletemedia" command arrives.
 * configure reads the root directory, the security key and the enable flag from properties. Until
 * it runs, the root is empty and deletion is off. handleRequest passes matching commands to
 * handleDelete, which checks the flag and the key, then joins each requested path to the root and
 * removes it. Before any removal it calls isInsideDir, and it uses deleteFile to remove
 * directories recursively.
 */
package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class MediaDeleteHandler 
	implements MediaSecurityConstants
{	// MediaDeleteHandler


//	Class Methods:
	
	public static void debugOut(String s)
	{	// debugOut
		debugOut(s, null, 2);
	}	// debugOut
	
	
	public static void debugOut(String s, Context ctx)
	{	// debugOut
		debugOut(s, ctx, 2);
	}	// debugOut
	
	
	/**
	 * Messages without a context get the full class name as a prefix; with one, a short prefix
	 * carries the client IP so entries from different clients can be told apart.
	 */
	public static void debugOut(String s, Context ctx, int level)
	{	// debugOut
		if(ctx == null)
		{
			Debug.debugOut("MediaDeleteHandler: " + s, level);
		}
		else
		{
			Debug.debugOut("MDelHndlr(" + ctx.getClientIP() + "): " + s, level);
		}
	}	// debugOut
	

//	Instance Variables:
	
	protected String fileRootDir = "";
	/**
	 * The key is compared against the request parameter in URL-encoded form, exactly.
	 */
	protected String securityKey = "";
	protected boolean enableMediaDelete = false;
	

//	Instance Methods:
	
	public void configure(EnhancedProperties props)
	{	// configure
		try
		{
			fileRootDir = props.getProperty("MediaFileRootDir", "");

			// Separators in the root are changed to the platform's own, the same way as for each
			// requested path, so both halves of the joined path use one separator.
			if(File.separatorChar == '\\')
			{ // Windows - forward slashes into back slashes
				fileRootDir = fileRootDir.replace('/', File.separatorChar);
			}
			else
			{ // Unix - back slashes into forward slashes
				fileRootDir = fileRootDir.replace('\\', File.separatorChar);
			}

			debugOut("Upload media file root dir: " + fileRootDir);
			
			securityKey = props.getProperty("MediaSecurityKey", "");
			
			debugOut("MediaDelete security key set = " + (securityKey.length() > 0));	
			
			// Only the value 1 enables deletion; any other value, including true, leaves it off.
			enableMediaDelete = props.getProperty("MediaDeleteEnabled", "").equalsIgnoreCase("1");
			
			debugOut("MediaDelete mode: " + enableMediaDelete);	
			
		}
		catch(Exception exc)
		{
			debugOut("Exception in configure():\n" + InsightUtilities.getStackTrace(exc));
		}
		
	}	// configure
	
	
	/** Handles requests. If the request was handled, then returns <code>true</code>, otherwise, returns
	  * <code>false</code>.
	  */
	public boolean handleRequest(Context ctx)
	{	// handleRequest
		debugOut("Received command: " + ctx.getCommand(), ctx);
		debugOut("URL request:\n" + ctx.getRequestSignature(), ctx);

		// Any other command returns false so the caller can offer the request to another handler.
		if(ctx.getCommand().equalsIgnoreCase("deletemedia"))
		{ // MediaDelete request
			return handleDelete(ctx);
		}

		return false;

	}	// handleRequest
	
	
	/**
	 * Returns true on every path, even when deletion is disabled or the key fails, so a
	 * deletemedia request is never passed on to another handler.
	 */
	protected boolean handleDelete(Context context)
	{
		debugOut("in handleDelete()...");
		
		if(!enableMediaDelete)
			return true;
		
		List urlsToDelete = new Vector();
		
		HttpServletRequest request = context.getRequest();
		
		Enumeration paramNames = request.getParameterNames();
				
		String nextParam = null;
		boolean allowMediaDelete = false;
	
		// Parameter order is not fixed, so file names are gathered first and deletion waits until
		// the loop ends; a wrong key ends the request at once, and a request with no key parameter
		// leaves allowMediaDelete false.
		while (paramNames.hasMoreElements())
		{
			nextParam = (String)paramNames.nextElement();
			
			if(nextParam.startsWith("deletefile"))
			{
				urlsToDelete.add(request.getParameter(nextParam));
			}
			
			if(nextParam.startsWith("mediasecuritykey"))
			{
				// An empty configured key rejects every request.
				if(securityKey.length() == 0 || !request.getParameter(nextParam).equals(URLEncoder.encode(securityKey)))
				{
					debugOut("handleDelete(): MediaSecurityKey do not match");
					return true;
				}
				else
				{
					allowMediaDelete = true;
				}
			}
		}
		
		if(!allowMediaDelete)
			return true;
		
		String relativePath = "";
		
		for(int i=0; i< urlsToDelete.size(); i++)
		{
			// A failure on one path is logged and the loop goes on with the next path.
			try
			{
				relativePath = (String)urlsToDelete.get(i);
			 
				if(File.separatorChar == '\\')
				{ // Windows - forward slashes into back slashes
					relativePath = relativePath.replace('/', File.separatorChar);
				}
				else
				{ // Unix - back slashes into forward slashes
					relativePath = relativePath.replace('\\', File.separatorChar);
				}
				
				String fullFilePath = InsightUtilities.concatFilepath(fileRootDir, relativePath);
				
				debugOut("handleDelete(): fullFilePath = " +fullFilePath);
				
				File fileToDelete = new File(fullFilePath);
				File rootDir = new File(fileRootDir);
				
				// Paths that resolve outside the root, for example through .. segments or a
				// symbolic link, are skipped without ending the loop.
				if(!isInsideDir(rootDir, fileToDelete))
				{
					debugOut("handleDelete(): path outside media file root dir: " + fullFilePath);
					continue;
				}
				
				boolean deleted = false;
			
				if(fileToDelete.exists())
					deleted = fileToDelete.delete();
				else if(fileToDelete.getAbsolutePath().endsWith(".book"))
				{//if the file does not exist anymore, delete its parent directory
					if(fileToDelete.getParentFile().exists() && isInsideDir(rootDir, fileToDelete.getParentFile()))
					{
						deleteFile(fileToDelete.getParentFile());
						deleted = !fileToDelete.getParentFile().exists();
					}
				}
				debugOut("handleDelete(): deleted = "+deleted);				
			}
			catch(Exception e)
			{
				debugOut("handleDelete(): Exception while deleting file: \n" + InsightUtilities.getStackTrace(e));
			}
		}
		
		return true;
	}
	
	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first; the added
	 * separator stops a root of /data/media from matching /data/media2/x, since that path does not
	 * start with /data/media/. The root itself does not count as inside it.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String dirPath = dir.getCanonicalPath();
		if(!dirPath.endsWith(File.separator))
			dirPath += File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}
	
	/**
	 * Removes a directory's contents depth first before the directory itself, since File.delete
	 * removes only empty directories; a symbolic link to a directory is deleted as a link and is
	 * not followed. The result of each delete is not reported.
	 */
	public static void deleteFile(File element) 
	{
	    if (element.isDirectory() && !Files.isSymbolicLink(element.toPath())) 
	    {
	        File[] files = element.listFiles();
	        for(int i=0; i<files.length; i++)
	        {
	           File sub = files[i];
	           deleteFile(sub);
	        }
	    }
	    
	    debugOut("handleDelete(): fullFilePath = " + element.getAbsolutePath());
	    
	    element.delete();
	}
	
}	// MediaDeleteHandler
