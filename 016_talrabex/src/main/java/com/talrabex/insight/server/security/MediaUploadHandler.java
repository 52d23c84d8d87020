/*
 * Receives a multipart upload for the uploadmedia command and moves the uploaded file to a
 * location below the configured media root. configure must run first to set that root.
 * handleUpload lets MultipartRequest save the upload into the root, then builds the target from
 * the part of clientlocalfpath that follows clientlocaldir. The target is accepted only if
 * isInsideDir confirms its canonical path is below the root; otherwise the saved upload is
 * deleted. An existing file is removed first when replace is true, missing parent dirs are
 * created, and the upload is renamed into place. Every outcome returns true, and errors appear
 * only in the debug log.
 */
package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUtilities;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 *	Provides methods for uploading media files to a web-app server
 *	when uploads happen by file-by-file approach.
 *
 */
public class MediaUploadHandler
    implements MediaSecurityConstants
{
	//----------------------------------------------------------------------
	// Debug Support
	//----------------------------------------------------------------------

	public static void debugOut(String s)
	{
		debugOut(s, null, 2);
	}

	public static void debugOut(String s, Context ctx)
	{
		debugOut(s, ctx, 2);
	}

	/**
	 * With no context the message is prefixed with the class name; with a context it gets a short
	 * tag and the client IP. The shorter forms log at level 2.
	 */
	public static void debugOut(String s, Context ctx, int dbgLvl)
	{
		if (ctx == null)
			Debug.debugOut("MediaUploadHandler: " + s, dbgLvl);
		else
			Debug.debugOut("MUplHndlr(" + ctx.getClientIP() + "): " + s, dbgLvl);
	}

	//----------------------------------------------------------------------
	// Implementation Members
	//----------------------------------------------------------------------
    protected String fileRootDir = "";

	//----------------------------------------------------------------------
	// Interface
	//----------------------------------------------------------------------

	public void configure(EnhancedProperties props)
	{
		try
		{
			// media file upload repository is the only one that we are concerned with
			fileRootDir = props.getProperty("MediaFileRootDir", "");
			// Slashes of either kind become the platform separator, so the root may be written in
			// Windows or Unix style.
			if (File.separatorChar == '\\')
				fileRootDir = fileRootDir.replace('/', File.separatorChar);
			else
				fileRootDir = fileRootDir.replace('\\', File.separatorChar);

			debugOut("Upload media file root dir: " + fileRootDir);
		}
		catch (Exception ex)
		{
			debugOut("Exception in configure():\n" + InsightUtilities.getStackTrace(ex));
		}
	}

	public boolean handleRequest(Context ctx)
	{
		debugOut("Received command: " + ctx.getCommand(), ctx);
		debugOut("URL request:\n" + ctx.getRequestSignature(), ctx);

		// Any other command returns false, so the caller can offer the request elsewhere.
		if (ctx.getCommand().equalsIgnoreCase("uploadmedia"))
			return handleUpload(ctx);
		else
			return false;
	}

	//----------------------------------------------------------------------
	// Handler Methods
	//----------------------------------------------------------------------

	protected boolean handleUpload(Context ctx)
	{
		// Upload Parameters
		// clientlocalfpath
		// clientlocaldir
		// mediafile
		// replace

		HttpServletRequest req = ctx.getRequest();

		// getContentLength returns -1 when the length is unknown, which makes the size limit
		// passed below 1023 bytes.
		int contentLength = req.getContentLength();
		debugOut("handleUpload(): contentLength = " + contentLength);

		String clientLocalFilePath = null;
		String clientLocalDir = null;
		File mediaFile = null;

		String fileRootDir = this.fileRootDir;

		try
		{
			// ensure file root dir exists
			File frd = new File(fileRootDir);
			// MultipartRequest writes the uploaded file into this directory, so the directory must
			// exist first.
			if (!frd.exists())
				frd.mkdirs();

			// The limit is the declared length plus 1024 bytes of slack; a larger body makes the
			// constructor throw, and the catch logs the exception.
			MultipartRequest multi = new MultipartRequest(req, fileRootDir, contentLength + 1024);

			clientLocalFilePath = multi.getParameter("clientlocalfpath");
			clientLocalDir = multi.getParameter("clientlocaldir");
			String replaceVal = (multi.getParameter("replace"));
			mediaFile = multi.getFile("mediafile");

			debugOut("Param: clientlocalfpath = " + clientLocalFilePath);
			debugOut("Param: clientlocaldir = " + clientLocalDir);
			debugOut("Param: mediafile = " + mediaFile);
			debugOut("Param: replace = " + replaceVal);

			// do we need to replace existing file?
			boolean replace = false;
			if ((replaceVal != null) && (!replaceVal.equals("")))
				replace = (new Boolean(replaceVal.trim())).booleanValue();

			// find out the path to the file below client local dir
			// and concatenate that with fileRootDir to get full path to the
			// location of the new file
			String partialPath = "";
			// Example: clientlocalfpath C:\media\a\b.jpg with clientlocaldir C:\media gives
			// \a\b.jpg, which on Unix becomes /a/b.jpg under the root. If either parameter is
			// missing or the prefix differs, partialPath stays empty.
			if ((clientLocalFilePath != null) &&
				(clientLocalDir != null) &&
				(clientLocalFilePath.startsWith(clientLocalDir)))
			{
				partialPath = clientLocalFilePath.substring(clientLocalDir.length());
			}
			if (File.separatorChar == '\\')
				partialPath = partialPath.replace('/', File.separatorChar);
			else
				partialPath = partialPath.replace('\\', File.separatorChar);

			String finalFilePath = InsightUtilities.concatFilepath(fileRootDir, partialPath);
			debugOut("handleUpload(): finalFilePath = " + finalFilePath);

			File finalFileObj = new File(finalFilePath);

			// A target that resolves to the root itself is rejected as well, because the check
			// requires the trailing separator.
			if (!isInsideDir(fileRootDir, finalFileObj))
			{
				debugOut("handleUpload(): finalFilePath is outside the media file root dir");
				if (mediaFile != null)
					mediaFile.delete();
				return true;
			}

			// replace file if told to do so
			if (finalFileObj.exists() && finalFileObj.isFile() && replace)
			{
				debugOut("handleUpload(): deleting existing finalFile: " + finalFileObj);
				finalFileObj.delete();
			}

			// ensure destination dir exists
			File finalFilesParentDir = finalFileObj.getParentFile();
			if ((finalFilesParentDir != null) && (!finalFilesParentDir.exists()))
				finalFilesParentDir.mkdirs();

			// If no mediafile part arrived, mediaFile is null and this call throws, which the
			// catch below logs.
			boolean renameSucceeded = mediaFile.renameTo(finalFileObj);

			debugOut("handleUpload(): renameSucceeded = " + renameSucceeded);
		}
		catch (Exception ex)
		{
			debugOut("handleFileUpload(): exception:\n" + InsightUtilities.getStackTrace(ex));
		}

		return true;
	}

	private static boolean isInsideDir(String dir, File file) throws IOException
	{
		// Canonical paths resolve .. and symbolic links, so a partial path such as ../x cannot
		// pass. The added separator stops a sibling directory whose name starts with the root's
		// name from matching.
		String base = new File(dir).getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
}
