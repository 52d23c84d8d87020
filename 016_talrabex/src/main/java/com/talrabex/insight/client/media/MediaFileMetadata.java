/*
 * Classifies a media file path by extension into a numeric media type and format, with a QuickTime
 * probe that tells QTVR movies apart from other .mov videos. The static helpers match a
 * lower-cased path against the audio and video lists and a caller-supplied misc list. An instance
 * lower-cases its path once, and getMetadata runs the checks for audio, then video with the QTVR
 * probe, then misc, falling back to type 1 and format 0. getMediaTypeName and
 * getFileFormatExtension turn the stored type into text.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.net.URL;
import java.util.List;
import java.util.Vector;

import quicktime.QTSession;
import quicktime.std.movies.Movie;
import quicktime.std.movies.media.DataRef;

public class MediaFileMetadata 
{
	//mediaFileFormats	
	public static final String [] AUDIO_FILE_EXTS =
	   { ".aiff", ".mp2", ".mp3", ".gsm", ".au", ".wav", ".mid" };

	public static final String QUICKTIME_EXT = ".mov";
	public static final String FLASH_EXT = ".swf";
	public static final String FLASH_VIDEO = ".flv";
	
	public static final String [] VIDEO_FILE_EXTS =
	   { ".avi", ".mpg", ".mpeg", FLASH_EXT, ".spl", ".mvr", QUICKTIME_EXT, FLASH_VIDEO };

	/**
	 * QTVR_FILE_EXT equals QUICKTIME_EXT, so a QTVR file first passes the video check.
	 */
	public static final String QTVR_FILE_EXT = ".mov";
		   
	// all audio and video extensions, lower-cased
	public static List NON_IMAGE_FILE_EXTS = new Vector(AUDIO_FILE_EXTS.length + VIDEO_FILE_EXTS.length);

	static
	{
		for(int i=0; i < AUDIO_FILE_EXTS.length; i++)
			NON_IMAGE_FILE_EXTS.add(AUDIO_FILE_EXTS[i].toLowerCase());
		for(int i=0; i < VIDEO_FILE_EXTS.length; i++)
			NON_IMAGE_FILE_EXTS.add(VIDEO_FILE_EXTS[i].toLowerCase());
	}

	//mediaFileInfo
	protected String mediaFilepath;
	/**
	 * Compared with the lower-cased path, so only lower-case entries can match.
	 */
	protected String [] miscFileExts;

    /**
     * Prints isQtvrFile results for four fixed paths as a manual check.
     */
    public static void main(String [] args)
    {
		Debug.setDebugLevel(Debug.HIGH);
		
		String filepath = "H:\\estate\\qtvr\\VR_Cave.mov";
		debugOut("isQtvrFile(" + filepath + "): " + isQtvrFile(filepath));

		filepath = "H:\\estate\\qtvr\\VR_StatueObj.mov";
		debugOut("isQtvrFile(" + filepath + "): " + isQtvrFile(filepath));


		filepath = "H:\\estate\\svq1\\SVQ1_Menace.mov";
		debugOut("isQtvrFile(" + filepath + "): " + isQtvrFile(filepath));


		filepath = "H:\\estate\\qtvr\\VR_GrandCentral.mov";
		debugOut("isQtvrFile(" + filepath + "): " + isQtvrFile(filepath));
    }

    public static void debugOut(String s)
    {
        debugOut(s, 2);
    }

    public static void debugOut(String s, int level)
    {
        Debug.debugOut("MediaFileMetadata: " + s, level);
    }
	
	
	/**
	 * Get text description of the specified mediaType value
	 */
	public static String getMediaTypeName(int mediaType)
	{
		// Values other than 2 to 5, including 1 and 0, fall through to "IMAGE".
		if(mediaType == 2)
			return "AUDIO";
		else if(mediaType == 3)
			return "VIDEO";
		else if(mediaType == 4)
			return "QTVR";
		else if(mediaType == 5)
			return "MISC";

		return "IMAGE";
	}
 
	public static boolean isAudioFile(String filepath)
	{
		boolean isAudio = false;

		// A null path matches nothing, because the loop condition fails at once.
		for(int i = 0; (filepath != null) && (i < AUDIO_FILE_EXTS.length); i++)
			if(filepath.toLowerCase().endsWith(AUDIO_FILE_EXTS[i]))
			{
				isAudio = true;
				break;
			}

		return isAudio;
	}

	public static boolean isVideoFile(String filepath)
	{
		boolean isVideo = false;

		for(int i = 0; (filepath != null) && (i < VIDEO_FILE_EXTS.length); i++)
			if(filepath.toLowerCase().endsWith(VIDEO_FILE_EXTS[i]))
			{
				isVideo = true;
				break;
			}

		return isVideo;
	}

	public static boolean isMiscFile(String filepath, String [] miscExts)
	{
		boolean isMisc = false;
		
		// A null list means no misc types; entries are not lower-cased, so only lower-case entries
		// can match.
		if (miscExts == null)
			return isMisc;

		for(int i = 0; (filepath != null) && (i < miscExts.length); i++)
			if(filepath.toLowerCase().endsWith(miscExts[i]))
			{
				isMisc = true;
				break;
			}
		
		return isMisc;
	}

	/**
	 * Do some extra checks to determine if a specified file is a QTVR .mov file
	 */
	public static boolean isQtvrFile(String filepath)
	{
		boolean isQtvr = false;
		
		// The suffix test is case-sensitive here, unlike the other checks; instance paths are
		// already lower case.
		if(filepath != null && filepath.endsWith(QTVR_FILE_EXT))
		{
			URL movieUrl = InsightUtilities.getUrl(filepath);
			
			if(movieUrl != null) 
			{
				try {
					// The session and VR support are opened on each call and closed after the
					// track scan.
					QTSession.open();
					QTSession.initializeVR();
					
					debugOut("Using QuickTime version: " + QTSession.getQTMajorVersion() + "." +
							QTSession.getQTMinorVersion());					
					
					// The URL is adjusted by qtMassageUrl before QuickTime opens it.
					String url = qtMassageUrl(movieUrl.toString());
					
					DataRef urlMovie = new DataRef(url);
					Movie movie = Movie.fromDataRef(urlMovie, 1);

					int tracks = movie.getTrackCount();
					
					// Track indexes run from 1 to the track count; the first track that yields a
					// QTVR track ends the scan, and a track that throws counts as not QTVR.
					for(int i = 1; i <= tracks; i++)
					{
						try {
							if(movie.getQTVRTrack(i) != null)
							{
								isQtvr = true;
								
								break;
							}
						} catch (Exception ex) {
							// not a QTVR track
						}
					}
					
					QTSession.close();
				} catch(Exception exc) {
					debugOut("Exeception in isQtvrFile() exc:\n" + InsightUtilities.getStackTrace(exc));						
				} catch (Error ex) {
					debugOut("Error in isQtvrFile() exc:\n" + InsightUtilities.getStackTrace(ex));
				}
			}
		}
		
		return isQtvr;
	}

	/**
	 * Inserts an extra slash after the "file:/" prefix of a local file URL.
	 */
	protected static String qtMassageUrl(String url) {
		String theUrl = url;

		if (theUrl.startsWith("file:") && (theUrl.length() > 6)) {
		    String extraStuff = "/";
		    theUrl = theUrl.substring(0,6) + extraStuff + theUrl.substring(6);
		}

		return theUrl;
	}

	/**
	*  mediaInfo vars
	*/
	protected int mediaType = 1;
	protected int mediaFormat = 0;
	protected int mediaWidth = 0;
	protected int mediaHeight = 0;

	/**
	 * A null path becomes an empty string, which matches no extension, so getMetadata leaves type
	 * 1 and format 0.
	 */
	public MediaFileMetadata(String filepath)
	{
		mediaFilepath = (filepath == null)? "" : filepath.toLowerCase();
	}

	/**
	 * Incl. miscExts
	 */
	public MediaFileMetadata(String filepath, String [] miscExts)
	{
		mediaFilepath = (filepath == null)? "" : filepath.toLowerCase();
		miscFileExts = miscExts;
	}

	/**
	 * Determine media type and format for the filepath.
	 */
	public void getMetadata()
	{
		//if audio file
		if (isAudioFile(mediaFilepath))
		{
			mediaType = 2;
			mediaFormat = 3;
		}
		else if (isVideoFile(mediaFilepath))
		{
			// Every .mov path reaches here because QUICKTIME_EXT is in the video list, and only
			// then is the QuickTime probe run.
			mediaType = 3;
			mediaFormat = 7;
			
			//figure out if QTVR here
			if(isQtvrFile(mediaFilepath))
			{
				mediaType = 4;
				mediaFormat = 12;
			}
		}
		else if (isMiscFile(mediaFilepath, miscFileExts))
		{
			// Misc is checked last, so an extension that is also in the audio or video list keeps
			// that type.
			mediaType = 5;
			mediaFormat = 14;
		}
		else
		{
			mediaType = 1;
			mediaFormat = 0;
		}
	}

	/**
	 * Return the text description of the media type of this filepath
	 */
	public String getMediaTypeName()
	{
		return getMediaTypeName(getMediaType());
	}

	/**
	 *  Return the text format extension for this non-image file type,
	 *  or "N/A" if it does not match the media type.
	 */
	public String getFileFormatExtension()
	{	
		// Returns the text after the last '.' in upper case only when the stored type agrees with
		// the extension; "song.mp3" with type 2 gives "MP3", and before getMetadata runs the type
		// is 1, which gives "N/A".
		if (mediaType == 2 && isAudioFile(mediaFilepath))
			return mediaFilepath.substring(mediaFilepath.lastIndexOf('.') + 1).toUpperCase();
		else if (mediaType == 3 && isVideoFile(mediaFilepath))
			return mediaFilepath.substring(mediaFilepath.lastIndexOf('.') + 1).toUpperCase();
		else if (mediaType == 5 && isMiscFile(mediaFilepath, miscFileExts))
			return mediaFilepath.substring(mediaFilepath.lastIndexOf('.') + 1).toUpperCase();
		else if (mediaType == 4 && mediaFilepath.toLowerCase().endsWith(QTVR_FILE_EXT))
			return mediaFilepath.substring(mediaFilepath.lastIndexOf('.') + 1).toUpperCase();
		else
			return "N/A";
	}



	/**
	 * Return this file's mediaType value.
	 */
	public int getMediaType()
	{
		return mediaType;
	}

	/**
	 * Return this file's mediaFormat value.
	 */
	public int getMediaFormat()
	{
		return mediaFormat;
	}

	/**
	 * Return this file's mediaWidth value.
	 */
	public int getMediaWidth()
	{
		return mediaWidth;
	}

	/**
	 * Return this file's mediaHeight value.
	 */
	public int getMediaHeight()
	{
		return mediaHeight;
	}



}
