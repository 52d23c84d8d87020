package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUtilities;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles media file uploads posted to the server.
 */
public class MediaUploadHandler
    implements MediaSecurityConstants
{
    /**
     * Default call to debugOut(String, Context, int) with no context and the priority set to 2.
     * 
     * @param pData The data to debug output.
     */
    public static void debugOut(String pData) {
        debugOut(pData, null, 2);
    }


    /**
     * Default call to debugOut(String, Context, int) with the priority set to 2. Macro for
     * <code>debugOut(pData, pContext, 2)</code>.
     * 
     * @param pData The data to debug output.
     * @param pContext The Context that this debug statement originated from.
     */
    public static void debugOut(String pData, Context pContext) {
        debugOut(pData, pContext, 2);
    }


    //---------------------------------------------------------------------------------//


    /**
     * Prints the supplied data to the server's error log.
     * 
     * @param pData The data to debug output.
     * @param pContext The Context that this debug statement originated from.
     * @param pPriority The priority of the debug data.
     */
    public static void debugOut(String pData, Context pContext, int pPriority) 
    {
        if (pContext == null)
            Debug.debugOut("MediaUploadHandler: "+ pData, pPriority);
        else            
            Debug.debugOut("MUplHndlr("+ pContext.getClientIP() +"): "+ pData, pPriority);
    }

   //---------------------------------------------------------------------------------//


	protected String fileRootDir = "";

    public MediaUploadHandler()
    {
    }

   //---------------------------------------------------------------------------------//

    
	public void configure(EnhancedProperties pProperties)
	{
	    try
	    {
    		// An empty value means the upload root is the working directory, because new File("")
    		// resolves against it.
    		fileRootDir = pProperties.getProperty("MediaFileRootDir", "");
    		
                // Ensure the correct file separator is used.
		    if (File.separatorChar == '\\')
			    fileRootDir = fileRootDir.replace('/', File.separatorChar);
    		else
    		    fileRootDir = fileRootDir.replace('\\', File.separatorChar);
    
            debugOut("Upload media file root dir: "+ fileRootDir);
	    }
        catch (Exception exc) {
            debugOut("Exception in configure():\n"+ InsightUtilities.getStackTrace(exc));
        }
	}

   //---------------------------------------------------------------------------------//


	public boolean handleRequest(Context pContext)
	{
    	debugOut("Received command: "+ pContext.getCommand(), pContext);
    	debugOut("URL request:\n"+ pContext.getRequestSignature(), pContext);

		// The request is to upload a media file.
		if      (pContext.getCommand().equalsIgnoreCase("uploadmedia")) return handleUpload(pContext);

        // Unknown or unsupported commands return false.
		return false;
	}

   //---------------------------------------------------------------------------------//

    
	protected boolean handleUpload(Context pContext)
	{
		HttpServletRequest req = pContext.getRequest();
		int contentLength = req.getContentLength();
		debugOut("handleUpload(): contentLength = "+ contentLength);
		MultipartRequest multiReq = null;
		File uploadFile = null;

		String uploadDirectory = fileRootDir;

        try
        {
            File ulDirectory = new File(uploadDirectory);
            if (!ulDirectory.exists())
                ulDirectory.mkdirs();

            // The limit is the declared content length plus 1024; when the length is unknown,
            // getContentLength() returns -1, giving a limit of 1023 bytes.
            multiReq = new MultipartRequest(req, uploadDirectory, contentLength + 1024);
            String clientLocalFilepath = multiReq.getParameter("clientlocalfpath");
            String clientLocalDir = multiReq.getParameter("clientlocaldir");
            String replaceParam = multiReq.getParameter("replace");
            uploadFile = multiReq.getFile("mediafile");
            
            debugOut("Param: "+ "clientlocalfpath" +" = "+ clientLocalFilepath);
            debugOut("Param: "+ "clientlocaldir" +" = "+ clientLocalDir);
            debugOut("Param: "+ "mediafile" +" = "+ uploadFile);
            debugOut("Param: "+ "replace" +" = "+ replaceParam);

            // Determine whether to replace any existing files in the destination directory.
            boolean replace = false;
            if (replaceParam != null && !replaceParam.equals(""))
                replace = new Boolean(replaceParam.trim()).booleanValue();

            String relativePath = "";
            // If the client path does not start with the client dir, relativePath stays empty, the
            // destination is the root directory itself, and the containment check below rejects
            // it.
            if (clientLocalFilepath != null
                && clientLocalDir != null
                && clientLocalFilepath.startsWith(clientLocalDir))
            {
                relativePath = clientLocalFilepath.substring(clientLocalDir.length());
            }

            // Ensure the correct file separator is used.
            if (File.separatorChar == '\\') {
                relativePath = relativePath.replace('/', File.separatorChar);
            } else {
                relativePath = relativePath.replace('\\', File.separatorChar);
            }

            String finalFilePath = InsightUtilities.concatFilepath(uploadDirectory, relativePath);
            debugOut("handleUpload(): finalFilePath = "+ finalFilePath);
            File finalFile = new File(finalFilePath);
            // Canonical paths resolve ".." and symbolic links, so a relative path like "../x" that
            // points outside the root is rejected and its temporary upload deleted; true is still
            // returned because the command was handled.
            if (!isWithinDirectory(ulDirectory, finalFile))
            {
                debugOut("handleUpload(): destination outside upload root: "+ finalFilePath);
                if (uploadFile != null)
                    uploadFile.delete();
                return true;
            }
            // Without replace, an existing file stays, and the renameTo below then usually fails,
            // leaving the uploaded copy under its temporary name in the root.
            if (finalFile.exists() && finalFile.isFile()
                && replace)
            {
                debugOut("handleUpload(): deleting existing finalFile: "+ finalFile);
                finalFile.delete();
            }

            File finalDirectory = finalFile.getParentFile();
            if (finalDirectory != null
					&& !finalDirectory.exists())
            {
                finalDirectory.mkdirs();
            }
            // A missing "mediafile" part leaves uploadFile null; the resulting exception is logged
            // by the catch below.
            boolean renameSucceeded = uploadFile.renameTo(finalFile);
            debugOut("handleUpload(): renameSucceeded = "+ renameSucceeded);

        } catch (Exception e) {
            debugOut("handleFileUpload(): exception:\n"+ InsightUtilities.getStackTrace(e));
        }

        // Returns true for every upload request, whether or not the file was stored; false only
        // means the command was not recognised.
        return true;
	}

	private static boolean isWithinDirectory(File pDirectory, File pFile) throws IOException
	{
		String base = pDirectory.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/media2" from passing as inside
		// "/media".
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return pFile.getCanonicalPath().startsWith(base);
	}
}
