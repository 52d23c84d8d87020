package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * This class handles Media Delete requests.
 *
  */

public class CollectionMediaDeleteHandler
  implements MediaSecurityConstants
{
  // Debug
  public static void debugOut(String msg) {
    debugOut(msg, null);
  }

  public static void debugOut(String msg, Context context) {
    debugOut(msg, context, 2);
  }

  public static void debugOut(String msg, Context context, int i) {
    if (context != null)
      Debug.debugOut("CMDelHndlr(" + context.getClientIP() + "): "+msg, i);
    else
      Debug.debugOut("CollectionMediaDeleteHandler: "+msg, i);
  }


  /**
   * Each name is one size directory under fileRootDir. A delete removes the collection's folder
   * from every one of them.
   */
  public static String SIZE_NAMES[] = {"JP2K", "Size0",
      "Size1", "Size2", "Size3", "Size4",
      "AUDIO", "VIDEO", "MISC",
      "SOURCE"};

  protected String fileRootDir = "";
  protected String securityKey = "";
  protected boolean enableMediaDelete = false;


  /**
   * Constructor
   */
  public CollectionMediaDeleteHandler() {
    debugOut("CollectionMediaDeleteHandler created");
  }


  /**
   * Read the MediaDelete properties from the passed EnhancedProperties and store them locally.
   */
  public void configure(EnhancedProperties props) {
      try {
          // Separators are normalised to the platform's form, so the property may use either slash
          // style.
          fileRootDir = props.getProperty("MediaFileRootDir", "");
          if (File.separatorChar == '\\')
              fileRootDir = fileRootDir.replace('/', File.separatorChar);
          else
              fileRootDir = fileRootDir.replace('\\', File.separatorChar);
              debugOut("Media file root dir: " + fileRootDir);

          securityKey = props.getProperty("MediaSecurityKey", "");
          debugOut("MediaDelete security key " + (securityKey.length() > 0 ? "is set" : "is not set"));

          // Only the exact value "1" enables deletion. A missing property, or any other value,
          // leaves it disabled.
          enableMediaDelete = props.getProperty("MediaDeleteEnabled", "").equalsIgnoreCase("1");
          debugOut("MediaDelete mode: " + enableMediaDelete);
      }
      catch (Exception e) {
          // If configuration fails, the remaining fields keep their defaults, so deletion stays
          // disabled unless it was already enabled.
          debugOut("Exception in configure():\n"+InsightUtilities.getStackTrace(e));
      }
  }


  /**
   * Process the commands supported by MediaDelete.
   *
   * @param context the Context class for the current request
   * @return true if a command was processed, else false
   */
  public boolean handleRequest(Context context) {
    debugOut("Received command: " + context.getCommand(), context);
    debugOut("URL request:\n" + context.getRequestSignature(), context);

    // Process the requested media delete command, ignoring case
    if (context.getCommand().equalsIgnoreCase("deletecollectionmedia"))
      return handleDelete(context);

    // No command was processed
    return false;
  }


  protected boolean handleDelete(Context context)
  {
    debugOut("in handleDelete()...");

    // This check comes first, so a disabled handler never reads parameters or touches the file
    // system.
    if (!enableMediaDelete)
      return false;  // Media Deletion not enabled

    HttpServletRequest req = context.getRequest();

    // Get all input parameters
    Enumeration params = req.getParameterNames();
    String currentParamName = null;
    String currentParamValue = null;
    String collectionID = null;
    boolean securityKeyValid = false;
    // Parameters are matched by prefix, and when several forcollection parameters are present the
    // last one wins. The first mediasecuritykey that does not match ends the request at once.
    while (params.hasMoreElements()) {
      currentParamName = (String)params.nextElement();
      if (currentParamName.startsWith("forcollection"))
        collectionID = req.getParameter(currentParamName);
      if (currentParamName.startsWith("mediasecuritykey")) {
        // The configured key is URL-encoded before comparison, and the match is exact. An empty
        // configured key matches nothing.
        currentParamValue = req.getParameter(currentParamName);

        // Security key was supplied, so confirm that it is valid
        if (securityKey.length() > 0 && currentParamValue.equals(URLEncoder.encode(securityKey)))
          securityKeyValid = true;
        else {
          debugOut("handleDelete(): MediaSecurityKey do not match");
          return false;
        }
      }
    }

    // A request needs both a collection and a matching key. A missing key parameter leaves
    // securityKeyValid false.
    if (collectionID == null || securityKeyValid == false)
      return false;

    // The collection ID must name a single directory below each size directory
    if (collectionID.length() == 0 || collectionID.equals(".")
        || collectionID.indexOf("..") >= 0 || collectionID.indexOf('/') >= 0 || collectionID.indexOf('\\') >= 0)
      return false;

    // Assemble the fully-qualified directory name for each size and attempt to delete it
      int fileCount = 0;
      String fullFilename;
      File file = null;
      // A failure in one size directory is logged and the loop continues with the next, so the
      // deletion can be partial.
      for (int s = 0; s < SIZE_NAMES.length; s++) {
          fullFilename = InsightUtilities.concatFilepath(fileRootDir, SIZE_NAMES[s]);
          fullFilename = InsightUtilities.concatFilepath(fullFilename, collectionID);
          try {
              file = new File(fullFilename);
              boolean delete = false;
              // Missing, non-directory or read-only entries are skipped, and the result counts as
              // not deleted.
              if (file.exists() && file.isDirectory() && file.canWrite()) {
                  delete = deleteDirectory(file);
                  if(delete) fileCount++;
              }
              debugOut("handleDelete(): deleted directory: " + fullFilename + " deleted: " + delete);
          }
          catch (Exception e) {
              debugOut("handleUpload(): Exception while deleting file:\n"+InsightUtilities.getStackTrace(e));
          }
      }


    // Success if at least one directory was deleted
    return(fileCount > 0);
  }

    // Deletes all files and subdirectories under dir.
// Returns true if all deletions were successful.
// If a deletion fails, the method stops attempting to delete and returns false.
  public boolean deleteDirectory(File dir) {
    // Recursion happens depth-first, so children are removed before their parent. A plain file
    // skips the loop and is deleted directly.
    if (dir.isDirectory()) {
        String[] children = dir.list();
        for (int i=0; i<children.length; i++) {
            boolean success = deleteDirectory(new File(dir, children[i]));
            if (!success) {
                return false;
            }
        }
    }

// The directory is now empty so delete it
    return dir.delete();
  }


}
