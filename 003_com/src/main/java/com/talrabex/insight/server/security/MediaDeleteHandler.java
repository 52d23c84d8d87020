package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class handles media delete requests, controlled by the
 * MediaDeleteEnabled and MediaSecurityKey settings.
 */

public class MediaDeleteHandler implements MediaSecurityConstants {

	/**
	* Prints a message to the console, respecting the current debug level.
	*
	* @param s The debug message
	*/

	public static void debugOut(String s) {
		debugOut(s, null, 2);
	}

	/**
	* Prints a message to the console, respecting the current debug level.
	*
	* @param s The debug message
	* @param ctx the request context
	*/

	public static void debugOut(String s, Context ctx) {
		debugOut(s, ctx, 2);
	}

	/**
	* Prints a message to the console, respecting the current debug level.
	*
	* @param s The debug message
	* @param ctx the request context
	* @param level The debug level
	*/

	public static void debugOut(String s, Context ctx, int level) {
		if(ctx == null) {
			Debug.debugOut("MediaDeleteHandler: " + s, level);
		} else {
			Debug.debugOut("MDelHndlr(" + ctx.getClientIP() +"): " + s, level);
		}
	}

	  /**
	* Holds media file root directory.
	 */
	protected String fileRootDir = "";

	  /**
	* Holds media security key.
	 */
	protected String securityKey = "";

	  /**
	* Holds media deletion mode flag.
	 */
	protected boolean enableMediaDelete = false;

	/**
	* Configures handler with the given settings.
	*
	* @param props the configuration properties to get settings from
	*/

	public void configure(EnhancedProperties props) {
		try {
			fileRootDir = props.getProperty("MediaFileRootDir", "");
			
			// Separators are normalized so the same setting works on both Windows and Unix paths.
			if(File.separatorChar == '\\'){
				fileRootDir = fileRootDir.replace('/',File.separatorChar);
			}else{
				fileRootDir = fileRootDir.replace('\\',File.separatorChar);
			}
			
			debugOut("Upload media file root dir: " + fileRootDir);

		    securityKey = props.getProperty("MediaSecurityKey", "");
 			debugOut("MediaDelete security key set = " + (securityKey.length() > 0));

			// Only the exact value "1" enables deletion; "true" or "yes" leave it off.
			enableMediaDelete = props.getProperty("MediaDeleteEnabled","").equalsIgnoreCase("1");
			debugOut("MediaDelete mode: " + enableMediaDelete);

		} catch(Exception exc) {
			debugOut("Exception in configure():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	* Handles the incoming request.
	*
	* @param ctx the request context
	* @return boolean true if the command was handled, false otherwise
	*/
	public boolean handleRequest(Context ctx) {
		debugOut("Received command: " + ctx.getCommand(), ctx);
		debugOut("URL request:\n" + ctx.getRequestSignature(), ctx);

		if(ctx.getCommand().equalsIgnoreCase("deletemedia")) {
			return handleDelete(ctx);
		}

		return false;
	}

	/**
	* Handles a delete request.
	*
	* @param context the request context
	* @return boolean always true
	*/
    protected boolean handleDelete(Context context) {
		debugOut("in handleDelete()...");
		
		// Returns true even when disabled, so the command counts as handled and no file is
		// touched.
		if(!enableMediaDelete) {
			return true;
		}
		
		List urlsToDelete = new Vector();

        HttpServletRequest request = context.getRequest();
        Enumeration paramNames = request.getParameterNames();
        boolean allowMediaDelete = false;

        String nextParam = null;

        // Get the delete file names and securityKey.
        while (paramNames.hasMoreElements()){

            nextParam = (String) paramNames.nextElement();

            // Any parameter whose name starts with "deletefile", e.g. deletefile1, deletefile2,
            // adds one relative path.
            if(nextParam.startsWith("deletefile")){
                urlsToDelete.add(request.getParameter(nextParam));
			}

            if(nextParam.startsWith("mediasecuritykey")){
                // The parameter is compared with the URL-encoded key, case-insensitively; any
                // matching key name with a wrong value aborts the whole request at once. The
                // deprecated encode uses the platform default charset.
                if( securityKey.length() == 0 || !request.getParameter(nextParam).equalsIgnoreCase(URLEncoder.encode(securityKey)) ){
					debugOut("handleDelete(): MediaSecurityKey do not match");
					return true;
                }
                allowMediaDelete = true;
            }
        }

        // Without a security key parameter nothing is deleted, even when file names were sent.
        if(!allowMediaDelete){
            return true;
        }

		String relativePath = "";

        // delete all relative media files.
        for (int i=0; i<urlsToDelete.size(); i++)
        {
			try {
				relativePath = (String)urlsToDelete.get(i);
				
				if(File.separatorChar == '\\'){
					relativePath = relativePath.replace('/',File.separatorChar);
				}else{
					relativePath =relativePath.replace('\\',File.separatorChar);
				}
            
				String fullFilePath = InsightUtilities.concatFilepath(fileRootDir, relativePath);
           
				debugOut("handleDelete(): fullFilePath = " + fullFilePath);
			
				// Delete the file
				File fileToDelete = new File(fullFilePath);	
            
				// The canonical path must have the root among its parents, so ".." segments cannot
				// reach files outside it; the root itself is never deleted.
				if(!isUnderRootDir(fileToDelete)) {
					debugOut("handleDelete(): file is outside the media file root dir, skipping");
					continue;
				}

				boolean deleted = false;	
				if(fileToDelete.exists()) {
					deleted = fileToDelete.delete();
				}
				debugOut("handleDelete(): deleted = " + deleted);
            } catch(Exception e) {
				debugOut("handleDelete(): Exception while deleting file: \n" + InsightUtilities.getStackTrace(e));
            }
        }

		return true;
    }

	private boolean isUnderRootDir(File file) throws IOException {
		// An empty root falls back to the working directory.
		File root = new File(fileRootDir.length() > 0 ? fileRootDir : ".").getCanonicalFile();
		for(File f = file.getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
			if(f.equals(root)) {
				return true;
			}
		}
		return false;
	}
}
