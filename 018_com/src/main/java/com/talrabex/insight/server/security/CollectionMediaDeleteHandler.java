package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/** Handles deletion of collection media directories. */
public class CollectionMediaDeleteHandler
    implements MediaSecurityConstants
{
   public static void debugOut(String astring)
   {
      debugOut(astring, null, 2);
   }

   public static void debugOut(String astring, Context acontext)
   {
      debugOut(astring, acontext, 2);
   }

   public static void debugOut(String astring, Context acontext, int i)
   {
      if(acontext == null)
         Debug.debugOut("CollectionMediaDeleteHandler: " + astring, i);
      else
         Debug.debugOut("CMDelHndlr(" + acontext.getClientIP() + "): " + astring, i);
   }

   public static String[] SIZE_NAMES = new String[] { "JP2K", "Size0", "Size1", "Size2", "Size3", "Size4", "AUDIO", "VIDEO", "MISC", "SOURCE" };

   /** The root directory for media files. */
   protected String fileRootDir = "";

   /** The security key for deletes. */
   protected String securityKey = "";

   /** Is media deletion enabled? */
   protected boolean enableMediaDelete = false;


   /** Creates a new CollectionMediaDeleteHandler instance. */
   public CollectionMediaDeleteHandler()
   {
      debugOut("CollectionMediaDeleteHandler created");
   }

   /** Configures the instance with settings from the passed in properties. */
   public void configure(EnhancedProperties aprops)
   {
      try
      {
         // Missing keys fall back to an empty string, so a blank root makes every size directory
         // resolve relative to the working directory.
         fileRootDir     = aprops.getProperty("MediaFileRootDir", "");

         // Normalizes separators to the host platform so the later canonical-path containment
         // check compares like with like.
         if(File.separatorChar == '\\')
         {
            fileRootDir = fileRootDir.replace('/', File.separatorChar);
         }
         else
         {
            fileRootDir = fileRootDir.replace('\\', File.separatorChar);
         }

         debugOut("Media file root dir: " + fileRootDir);

         securityKey     = aprops.getProperty("MediaSecurityKey", "");
         debugOut("MediaDelete security key set: " + (securityKey.length() > 0));

         // Only the exact value "1" (case-insensitive) enables deletes; "true" or "yes" leave
         // deletion off.
         enableMediaDelete  = (aprops.getProperty("MediaDeleteEnabled", "").equalsIgnoreCase("1"));
         debugOut("MediaDelete mode: " + enableMediaDelete);
      }
      catch(Exception exc)
      {
         debugOut("Exception in configure():\n" + InsightUtilities.getStackTrace(exc));
      }
   }

   /** Checks the Contexts command to determine if we should handle the request. */
   public boolean handleRequest(Context acontext)
   {
      debugOut("Received command: " + acontext.getCommand(), acontext);
      debugOut("URL request:\n" + acontext.getRequestSignature(), acontext);

      // Any other command is declined with false so another handler can take it.
      if(acontext.getCommand().equalsIgnoreCase("deletecollectionmedia"))
      {
         return (handleDelete(acontext));
      }
      else
      {
         return (false);
      }
   }

   /** Deletes the media directories of the requested collection. */
   protected boolean handleDelete(Context pContext)
   {
      // Deletion is refused outright unless configure() saw MediaDeleteEnabled=1.
      debugOut("in handleDelete()...");

      // Sanity check. Make sure media delete is allowed.
      if(!enableMediaDelete)
         return(false);

      HttpServletRequest request = pContext.getRequest();

      Enumeration paramNames = request.getParameterNames();
      String nextParam = null;
      String collectionParam = null;
      boolean allowMediaDelete = false;

      while(paramNames.hasMoreElements())
      {
         // Parameters are matched by prefix, so "forcollection2" also sets the collection; when
         // several match, the last one enumerated wins.
         nextParam = (String) paramNames.nextElement();

         // Get collection name.
         if(nextParam.startsWith("forcollection"))
            collectionParam = request.getParameter(nextParam);

         // Security - make sure secure key from prop file is received in URL request.
         if(nextParam.startsWith("mediasecuritykey"))
         {
            // The received key must equal the URL-encoded configured key exactly; an empty
            // configured key matches nothing.
            if(securityKey.length() == 0 || !request.getParameter(nextParam).equals(URLEncoder.encode(securityKey)))
            {
               // One mismatching key parameter aborts the request even if another key parameter
               // matched.
               debugOut("handleDelete(): MediaSecurityKey do not match");
               return(false);
            }

            // If code get this far, the keys match..
            allowMediaDelete = true;
         }
      }

      // If code get this far, we got the required paras...
      if( (collectionParam != null) && allowMediaDelete)
      {
         // The key check compares against URLEncoder output, so a configured key containing spaces
         // or symbols must arrive in its encoded form.
         int deletedCount = 0;

         // Each size root in SIZE_NAMES is tried independently; a failure in one does not stop the
         // others.
         for(int ix=0; ix<SIZE_NAMES.length; ix++)
         {
           // Build the collection directory path for this size
            String sizeDirectoryPath = InsightUtilities.concatFilepath(fileRootDir, SIZE_NAMES[ix]);

            String fullDirectoryPath = InsightUtilities.concatFilepath(sizeDirectoryPath, collectionParam);

            try
            {
               File dirToDelete = new File(fullDirectoryPath);
               boolean deleted = false;

               // Canonical paths resolve ".." and links, so a collection name like "../x" that
               // escapes the size directory is skipped rather than deleted.
               if(!isWithinDirectory(new File(sizeDirectoryPath), dirToDelete))
               {
                  debugOut("handleDelete(): directory outside media root: " + fullDirectoryPath);
                  continue;
               }

               // Absent or read-only directories are skipped silently and count as not deleted.
               if(dirToDelete.exists() && dirToDelete.isDirectory() && dirToDelete.canWrite() )
               {
                  deleted = deleteDirectory(dirToDelete); // delete dir

                  if(deleted)
                     deletedCount++;
               }

               debugOut("handleDelete(): deleted directory: " + fullDirectoryPath + " deleted: " + deleted);
            }
            catch(Exception e)
            {
               debugOut("handleUpload(): Exception while deleting file:\n" + InsightUtilities.getStackTrace(e));
            }
         }

         // True when at least one size directory was removed, not only when all were.
         return (deletedCount > 0);
      }

      return (false);
   }

   /**
    * The trailing separator keeps a sibling like "Size10" from passing as inside "Size1".
    */
   private static boolean isWithinDirectory(File base, File target)
      throws IOException
   {
      String basePath = base.getCanonicalPath();
      if(!basePath.endsWith(File.separator))
         basePath = basePath + File.separator;

      return (target.getCanonicalPath().startsWith(basePath));
   }

   /**
    * Depth-first delete; stops at the first child that cannot be removed, leaving the remaining
    * files in place.
    */
   public boolean deleteDirectory(File dir)
   {
      if(dir.isDirectory() && !Files.isSymbolicLink(dir.toPath()))
      {
         // list() returns null on an I/O error, which throws here and is caught by handleDelete's
         // loop.
         String[] children = dir.list();

         for (int ix=0; ix<children.length; ix++)
         {
            boolean success = deleteDirectory(new File(dir, children[ix]));
            if(!success)
               return false;
         }
      }

      // The directory is now empty so delete it
      return(dir.delete());
   }
}
