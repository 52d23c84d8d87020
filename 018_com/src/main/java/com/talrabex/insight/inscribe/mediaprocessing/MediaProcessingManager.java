/*
 * Turns processed media results into server records through MedeSmartClient. createLpsRecord and
 * createSpsRecords register path records and resolution records. saveMediaFileRecords saves import
 * sets that still carry temporary IDs and uploads their files. Helper methods rewrite local file
 * paths into servlet URLs of the form base?mediafile=path. New media get negative temporary IDs
 * from a per-instance counter until they are saved, and the media security servlet base URL is
 * fetched once and cached for URL building and uploads.
 */
package com.talrabex.insight.inscribe.mediaprocessing;

import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResolutionResults;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResults;
import com.talrabex.insight.client.personalcollections.mediacreation.SourceMediaItem;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SpsRecord;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.security.MediaSecurityUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MediaProcessingManager
{
  protected static MediaProcessingManager instance = null;
  /**
   * Path segment at which determineSpsUrl cuts a generated file path.
   */
  public static String PLACEHOLDER_LPS = "LPS";

  public static void debugOut(String msg)
  {
    debugOut(msg, Debug.MEDIUM);
  }

  public static void debugOut(String msg, int level)
  {
    Debug.debugOut("MediaProcessingManager: " + msg, level);
  }

  /**
   * Created lazily on the first call and reused afterwards.
   */
  public static MediaProcessingManager getInstance()
  {
    if (instance == null)
      instance = new MediaProcessingManager();
    return instance;
  }

  public static boolean isTempID(long id)
  {
    // Zero and negative IDs count as temporary; getNextTempMediaID hands out -1, -2, -3 and so on.
    return (id <= 0);
  }

  protected long nextTempMediaID = -1;

  protected String mediaSecurityServletBaseUrl = null;


  public synchronized long getNextTempMediaID()
  {
    // Synchronized so that concurrent callers on this instance get distinct values.
    return nextTempMediaID--;
  }

  protected String getMediaSecurityServletBaseUrl()
  {
    // Cached after the first non-null answer; a null reply is requested again on the next call.
    if (mediaSecurityServletBaseUrl == null)
    {
      MedeSmartClient medeSmartClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
      mediaSecurityServletBaseUrl = medeSmartClient.getMediaSecurityServletBaseUrl(InsightMede.MEDE_COLLECTION);
    }

    return mediaSecurityServletBaseUrl;
  }

  public int createLpsRecord(SourceMediaItem sourceImageItem)
  {
    // Stays -1 when the item is null or its LPS path is blank.
    int newLpsId = -1;

    if (sourceImageItem != null && sourceImageItem.getLpsPath() != null && !sourceImageItem.getLpsPath().trim().equals(""))
    {
        String lpsPath = sourceImageItem.getLpsPath();

      MedeSmartClient medeSmartClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
      newLpsId = medeSmartClient.getLpsID(InsightMede.MEDE_COLLECTION, lpsPath, true);
    }

    return newLpsId;
  }

  public int createSpsRecords(List processedMediaResultsList)
  {
    int newSpsSize = -1;

    if (processedMediaResultsList == null || processedMediaResultsList.size() == 0)
    {
      return newSpsSize;
    }

    // Keeps the longest generated-resolutions array; with the strict comparison, the first of
    // equal lengths wins.
    ProcessedMediaResolutionResults[] maxResolutionsArray = new ProcessedMediaResolutionResults[0];
    for (int i=0; i<processedMediaResultsList.size(); i++)
    {
      ProcessedMediaResults pmr = (ProcessedMediaResults)processedMediaResultsList.get(i);
      if (pmr != null && pmr.getGeneratedResolutions() != null && pmr.getGeneratedResolutions().length > maxResolutionsArray.length)
      {
        maxResolutionsArray = pmr.getGeneratedResolutions();
      }
    }

    if (maxResolutionsArray != null && maxResolutionsArray.length > 0)
    {
      MedeSmartClient medeSmartClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
      List existingSpsRecords = medeSmartClient.getSpsRecords(InsightMede.MEDE_COLLECTION);

      List newSpsRecords = determineNeededSpsRecords(maxResolutionsArray, existingSpsRecords);

      if (newSpsRecords != null && newSpsRecords.size() > 0)
      {
        medeSmartClient.addNewSpsRecords(InsightMede.MEDE_COLLECTION, newSpsRecords);
      }
    }

    // The value stays at -1 on every path through this method.
    return newSpsSize;
  }

  public List determineNeededSpsRecords(ProcessedMediaResolutionResults[] smallestResolutionsArray, List existingSpsRecords)
  {
    List newSpsRecords = new Vector();
    List matchingSpsRecords = new Vector();

    // Existing records are grouped by SPS number, and each group is tested as a whole against the
    // array.
    Hashtable existingSpsRecordsHash = SpsRecord.groupSpsRecordsBySpsNumber(existingSpsRecords);

    Enumeration e = existingSpsRecordsHash.keys();

    while (e.hasMoreElements())
    {
      List foundList = findMatchingSpsRecords((List)existingSpsRecordsHash.get(e.nextElement()), smallestResolutionsArray);

      // Keeps the largest non-empty matching group; on equal sizes the group enumerated later
      // replaces the earlier one.
      if (foundList.size() > 0 && foundList.size() >= matchingSpsRecords.size())
        matchingSpsRecords = foundList;
    }


    // New records are built for every non-null resolution unless some group matched at least as
    // many records as the array holds. For example, 3 resolutions and a best match of 2 give 3 new
    // records.
    if (matchingSpsRecords == null || (matchingSpsRecords.size() < smallestResolutionsArray.length))
    {
      int collectionID = -1;

      try
      {
        // If the collection ID does not parse, the exception is swallowed and -1 is stored in the
        // new records.
        collectionID = Integer.parseInt(InsightMede.MEDE_COLLECTION.getCollectionID());
      }
      catch (Exception e2) { }

      String spsUrl = null;
      for (int i=0; i<smallestResolutionsArray.length; i++)
      {
        if (smallestResolutionsArray[i] == null)
          continue;
        spsUrl = determineSpsUrl(smallestResolutionsArray[i],getMediaSecurityServletBaseUrl());

        newSpsRecords.add(new SpsRecord(-1,
          smallestResolutionsArray[i].resolution.getResolutionNumber(),
          collectionID,
          smallestResolutionsArray[i].mediaType,
          ImageFile.getFormatTypeToString(smallestResolutionsArray[i].format),
          spsUrl));
      }
    }

    return newSpsRecords;
  }

  private List findMatchingSpsRecords(List existingSpsRecords, ProcessedMediaResolutionResults[] highestResolutionsArray)
  {
    List matchingSpsRecords = new Vector();
    try
    {
      SpsRecord existingSpsRecord = null;
      ProcessedMediaResolutionResults matchingResolution = null;

      for (int i=0; (existingSpsRecords != null && i<existingSpsRecords.size()); i++)
      {
        existingSpsRecord = (SpsRecord)existingSpsRecords.get(i);

        // Records whose resolution size is outside the array are skipped.
        if (existingSpsRecord.resolutionSize >= 0 &&  existingSpsRecord.resolutionSize < highestResolutionsArray.length)
        {
          // An existing record's resolutionSize is the array index it is compared against.
          matchingResolution = highestResolutionsArray[existingSpsRecord.resolutionSize];

          if (matchingResolution != null &&
              existingSpsRecord.mediaType == matchingResolution.mediaType &&
              ImageFile.getFormatTypeToInt(existingSpsRecord.format) == matchingResolution.format &&
              existingSpsRecord.url.equalsIgnoreCase(determineSpsUrl(matchingResolution,getMediaSecurityServletBaseUrl())))
          {
            matchingSpsRecords.add(existingSpsRecord);
          }
          else
          {
            // A single mismatch within the group empties the result, so only groups whose in-range
            // records all agree count as matches.
            matchingSpsRecords = new Vector();
            break;
          }
        }
      }
    }
    catch (Exception e)
    {
      // On an exception the records matched so far are still returned.
      debugOut("Exception in findMatchingSpsRecords():\n" + InsightUtilities.getStackTrace(e));
    }

    return matchingSpsRecords;
  }


  /**
   * saveMediaFileRecords()
   *
   * Saves import records to the source DB.
   *
   * @param meRecordGroups
   *    A list (of lists) to be saved as source import records. Each list within
   *    the master list should correspond to the media conversions of one source file.
   * @param recType
   *    The record type passed along with each saved set.
   *
   * @return
   *    the result of the last save; false if nothing was saved
   */

  public boolean saveMediaFileRecords(List meRecordGroups, int recType)
  {
   debugOut("Saving media file records.");
    boolean recsWereSaved = false;
    MedeSmartClient medeSmartClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);

    for (int i=0; (meRecordGroups != null && i<meRecordGroups.size()); i++)
    {
      List currMediaImportSet = (List)meRecordGroups.get(i);
      // Null or empty sets, and sets whose first record is null, are skipped.
      if (currMediaImportSet == null || currMediaImportSet.isEmpty() || currMediaImportSet.get(0) == null)
        continue;

      // The first record's imageID stands for the whole set.
      long overallMediaId = ((ImageFile)currMediaImportSet.get(0)).imageID;

      // Save new records only, i.e. sets whose first record has a temporary ID.
      if (!isTempID(overallMediaId))
      {
        continue;
      }

      List pomList = currMediaImportSet;
      List meRecords = null;
      // Locations must be read before extractMediaFilenames, because that method overwrites each
      // ImageFile's URL in place with its bare filename.
      List mediaServerFileLocations = getMediaFileLocations(currMediaImportSet);
      List mediaServerFilenames = extractMediaFilenames(currMediaImportSet);

      // recsWereSaved is overwritten on each set, so only the last save decides the result.
      recsWereSaved = medeSmartClient.saveImportedMediaFiles(InsightMede.MEDE_COLLECTION,
          mediaServerFilenames, overallMediaId, recType);

      try
      {
        MediaSecurityUtilities.uploadMediaFiles(
            mediaServerFileLocations,
            getMediaSecurityServletBaseUrl(),
            MediaProcessingView.PROCESSED_MEDIA_DIR);
      }
      catch(IOException e)
      {
        // Upload failures are ignored.
      }
    }
    // Connections are closed once, after every set has been handled.
    medeSmartClient.closeConnections();

    return recsWereSaved;
  }

  protected List getMediaFileLocations(List mediaFileSet)
  {
    if(mediaFileSet == null)
      return null;

    // The result has one entry per input element in the same order; an element whose URL cannot be
    // read contributes an empty string.
    List mediaLocations = new Vector(mediaFileSet.size());

    for(int i=0; i<mediaFileSet.size(); i++)
    {
      try
      {
        mediaLocations.add(i, ((ImageFile) mediaFileSet.get(i)).URL);
      }
      catch(Exception e)
      {
        mediaLocations.add(i, "");
      }
    }

    return mediaLocations;
  }

  protected List fillInMediaUrls(List meRecordGroups, String servletBaseUrl)
  {
    List urlRecords = meRecordGroups;

    // A null or empty list is returned as it is.
    if(meRecordGroups == null || meRecordGroups.size() == 0)
      return urlRecords;

    // With a null base URL the input list is returned unchanged.
    if(servletBaseUrl != null)
    {
      urlRecords = new Vector(meRecordGroups.size());

      for(int i=0; i<meRecordGroups.size(); i++)
      {
        ImageFile mef = (ImageFile) meRecordGroups.get(i);
        try
        {
          String currUrl = mef.URL;
          String processedDir = MediaProcessingView.PROCESSED_MEDIA_DIR;

          if (currUrl.startsWith(processedDir))
          {
            // Strips the processed-media directory so that the URL carries only the relative path.
            currUrl = currUrl.substring(processedDir.length());
          }

          // We'll only convert separator characters if they're not the
          // same as URL separator char. WIN: '\'  UNIX: '/'
          if(File.separatorChar != '/')
          {
            currUrl = currUrl.replace(File.separatorChar, '/');
          }

          // For example, on Windows the relative path a\b.jpg becomes base?mediafile=a/b.jpg; the
          // ImageFile itself is changed in place.
          currUrl = servletBaseUrl + "?" + "mediafile" + "=" + currUrl;
          mef.URL = currUrl;
        }
        catch(Exception e)
        {
          debugOut("Exception while filling in media URL: " + e);
        }
        // A record whose rewrite failed is still added, with its URL unchanged.
        urlRecords.add(mef);
      }
    }

    return urlRecords;
  }

  protected List extractMediaFilenames(List meRecordGroups)
  {
    List filenameRecords = meRecordGroups;

    if(meRecordGroups == null || meRecordGroups.size() == 0)
      return filenameRecords;

    filenameRecords = new Vector(meRecordGroups.size());

    for(int i=0; i<meRecordGroups.size(); i++)
    {
      ImageFile mef = (ImageFile) meRecordGroups.get(i);
      try
      {
        String currUrl = mef.URL;

        // We'll only convert separator characters if they're not the
        // same as URL separator char. WIN: '\'  UNIX: '/'
        if(File.separatorChar != '/')
        {
          currUrl = currUrl.replace(File.separatorChar, '/');
        }

        // For example, C:\media\x.jpg on Windows becomes x.jpg. With no separator, the stored URL
        // is left untouched, including its backslashes.
        int lastSlashIndex = currUrl.lastIndexOf('/');
        if (lastSlashIndex != -1)
        {
          mef.URL = currUrl.substring(lastSlashIndex + 1);
        }
      }
      catch(Exception e)
      {
        debugOut("Exception while extracting media filename: " + e);
      }
      filenameRecords.add(mef);
    }

    return filenameRecords;
  }

  protected String determineSpsUrl(ProcessedMediaResolutionResults resolution, String servletBaseUrl)
  {
    String spsUrl = "";
    try
    {
      String resPath = resolution.generatedFilepath;
      String processedDir = MediaProcessingView.PROCESSED_MEDIA_DIR;
      if (resPath.startsWith(processedDir))
      {
        resPath = resPath.substring(processedDir.length());
      }

      // Cut the path off at the last separator followed by PLACEHOLDER_LPS.
      int lpsPathIndex = resPath.lastIndexOf((File.separator + PLACEHOLDER_LPS));
      if (lpsPathIndex != -1)
      {
        resPath = resPath.substring(0, lpsPathIndex);
      }

      // We'll only convert separator characters if they're not the
      // same as URL separator char. WIN: '\'  UNIX: '/'
      if(File.separatorChar != '/')
      {
        resPath = resPath.replace(File.separatorChar, '/');
      }

      spsUrl = servletBaseUrl + "?" + "mediafile" + "=" + resPath;
    }
    catch (Exception e)
    {
      // On failure, such as a null generated path, the empty string is returned.
      debugOut("determineSpsUrl(): Exception while constructing SPS URL: " + e);
    }

    return spsUrl;
  }
}
