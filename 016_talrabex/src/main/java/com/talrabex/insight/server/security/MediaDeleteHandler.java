/*
 * Deletes files below a configured media root when it receives a deletemedia command. configure
 * must run first, because it loads the root dir, the expected security key and the enable flag
 * that handleDelete reads. handleRequest routes by command name. handleDelete collects every
 * deletefile* parameter, requires a matching mediasecuritykey* parameter, and then resolves each
 * name against the root. It deletes a file only if isInsideDir confirms that its canonical path
 * lies below the root. Every request it handles returns true whatever the outcome, and failures
 * appear only in the debug log.
 */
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
 *	Provides methods for deleting media files below the media file root dir
 *	when uploads happen file by file.
 *
 */
public class MediaDeleteHandler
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
	 * tag and the client IP. The one- and two-argument forms log at level 2.
	 */
	public static void debugOut(String s, Context ctx, int dbgLvl)
	{
		if (ctx == null)
			Debug.debugOut("MediaDeleteHandler: " + s, dbgLvl);
		else
			Debug.debugOut("MDelHndlr(" + ctx.getClientIP() + "): " + s, dbgLvl);
	}

	//----------------------------------------------------------------------
	// Implementation Members
	//----------------------------------------------------------------------

	protected String fileRootDir = "";
	protected String securityKey = "";
	/**
	 * Stays false unless configure reads MediaDeleteEnabled as 1, so deletion is off by default.
	 */
	protected boolean enableMediaDelete = false;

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

			securityKey = props.getProperty("MediaSecurityKey", "");
			debugOut("MediaDelete security key " + (securityKey.length() > 0 ? "set" : "not set"));

			enableMediaDelete = ((props.getProperty("MediaDeleteEnabled", "")).equalsIgnoreCase("1"));
			debugOut("MediaDelete mode: " + enableMediaDelete);
		}
		catch (Exception ex)
		{
			// Fields not yet assigned when the exception occurs keep their defaults or earlier
			// values.
			debugOut("Exception in configure():\n" + InsightUtilities.getStackTrace(ex));
		}
	}

	public boolean handleRequest(Context ctx)
	{
		debugOut("Received command: " + ctx.getCommand(), ctx);
		debugOut("URL request:\n" + ctx.getRequestSignature(), ctx);
		// Any other command returns false, so the caller can offer the request elsewhere.
		if (ctx.getCommand().equalsIgnoreCase("deletemedia"))
			return handleDelete(ctx);
		else
			return false;
	}

	//----------------------------------------------------------------------
	// Handler Methods
	//----------------------------------------------------------------------

	protected boolean handleDelete(Context ctx)
	{
		debugOut("in handleDelete()...");
		// A disabled handler still claims the request by returning true, but it deletes nothing.
		if (!enableMediaDelete)						// if media delete handler isn't enabled
			return true;

		List filesToDelList = new Vector();
		HttpServletRequest req = ctx.getRequest();

		// look for deletefile# parameters and add file names to list for processing
		Enumeration enums = req.getParameterNames();
		boolean seenSecurityKey = false;
		String key = null;
		while (enums.hasMoreElements())
		{
			key = (String)(enums.nextElement());

			if (key.startsWith("deletefile"))
				filesToDelList.add(req.getParameter(key));

			// also looking for security key to prevent unintended deletes
			if (key.startsWith("mediasecuritykey"))
			{
				String val = req.getParameter(key);
				// The parameter is compared with the URL-encoded form of the key, and an empty
				// configured key rejects every request. Any mismatching key parameter ends the
				// request at once, even if a matching one came earlier.
				if (securityKey.length() == 0 || !val.equals(URLEncoder.encode(securityKey)))  // if security keys do not match, just return
				{
					debugOut("handleDelete(): MediaSecurityKey do not match");
					return true;
				}
				seenSecurityKey = true;
			}
		}

		// Without any key parameter nothing is deleted, even when deletefile names were collected.
		if (!seenSecurityKey)  // no security key seen
			return true;

		String tempFullFilePath = "";

		for (int i = 0; i < filesToDelList.size(); i++)
		{
			try
			{
				tempFullFilePath = (String)filesToDelList.get(i);

				if (File.separatorChar == '\\')
					tempFullFilePath = tempFullFilePath.replace('/', File.separatorChar);
				else
					tempFullFilePath = tempFullFilePath.replace('\\', File.separatorChar);

				tempFullFilePath = InsightUtilities.concatFilepath(fileRootDir, tempFullFilePath);

				debugOut("handleDelete(): fullFilePath = " + tempFullFilePath);

				File tempFile = new File(tempFullFilePath);
				// Example: root /data/media and name ../etc/x resolve to /data/etc/x, which fails
				// the check, so that name is skipped.
				if (!isInsideDir(fileRootDir, tempFile))
				{
					debugOut("handleDelete(): fullFilePath is outside the media file root dir");
					continue;
				}
                boolean deleted = false;
                if (tempFile.exists())
					deleted = tempFile.delete();

				debugOut("handleDelete(): deleted = " + deleted);

			}
			catch (Exception ex)
			{
				// An exception stops only this file; the loop carries on with the remaining names.
				debugOut("handleDelete(): Exception while deleting file: \n" +
						  InsightUtilities.getStackTrace(ex));
			}
		}

		return true;
	}

	private static boolean isInsideDir(String dir, File file) throws IOException
	{
		// Canonical paths resolve .. and symbolic links. The added trailing separator stops a
		// sibling such as /data/media2 from matching root /data/media, and makes the root itself
		// fail the check. The IOException this may throw is caught per file by the caller.
		String base = new File(dir).getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
}
