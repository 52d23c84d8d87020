package com.talrabex.insight.client.media;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;

import java.net.URL;
import java.util.List;
import java.util.Vector;

import quicktime.QTSession;
import quicktime.std.movies.Movie;
import quicktime.std.movies.media.DataRef;

/**
 * Media File Metadata Class<br>
 * Used to determine whether the specified media file is:<br>
 * -Video<br>
 * -Audio<br> 
 * -QTVR Panoramic<br>
 * -Misc<br>
 *
 */
public class MediaFileMetadata
{
	public static final String[] AUDIO_FILE_EXTS = { ".aiff", ".mp2", ".mp3", ".gsm", ".au", ".wav", ".mid"};

	public static final String QUICKTIME_EXT = ".mov";
	public static final String FLASH_EXT = ".swf";
	public static final String FLASH_VIDEO = ".flv";
	public static final String[] VIDEO_FILE_EXTS = {".avi", ".mpg", ".mpeg", FLASH_EXT, ".spl", ".mvr", QUICKTIME_EXT, FLASH_VIDEO};

	public static final String QTVR_FILE_EXT = ".mov";

	/**
	 * Holds the audio and video extensions in one lower-cased list.
	 */
	public static List NON_IMAGE_FILE_EXTS = new Vector(AUDIO_FILE_EXTS.length + VIDEO_FILE_EXTS.length);

	static
	{
		for(int i = 0; i < AUDIO_FILE_EXTS.length; i++)
        {
            NON_IMAGE_FILE_EXTS.add( AUDIO_FILE_EXTS[i].toLowerCase() );
        }

		for(int i = 0; i < VIDEO_FILE_EXTS.length; i++)
        {
            NON_IMAGE_FILE_EXTS.add( VIDEO_FILE_EXTS[i].toLowerCase() );
        }
	}

	protected String mediaFilepath;
	protected String[] miscFileExts;

	protected int mediaType = ImageFile.MEDIA_TYPE_IMAGE;
	protected int mediaFormat = ImageFile.IMAGE_TYPE_JPEG;
	protected int mediaWidth = 0;
	protected int mediaHeight  = 0;

	/**
	 * Constructor
	 * @param mediaFilepath is the filepath of the file to get metadata information for.
	 */
	public MediaFileMetadata(String mediaFilepath)
	{
		// The path is lower-cased once, so the lower-case extension lists match whatever case the
		// path had. A null path becomes "" and matches nothing.
		this.mediaFilepath = mediaFilepath == null ? "" : mediaFilepath.toLowerCase();
	}

	/**
	 * Constructor
	 * @param mediaFilepath is the filepath of the file to get metadata information for.
	 * @param miscFileExts is the list of file extensions that should be treated as MISC media type.
	 */
	public MediaFileMetadata(String mediaFilepath, String[] miscFileExts)
	{
		this.mediaFilepath = mediaFilepath == null ? "" : mediaFilepath.toLowerCase();
		this.miscFileExts = miscFileExts;
	}

	/**
	 * Kicks off the determination of all metadata values that can be accessed via the getter methods.
	 */
	public void getMetadata()
	{
		// The order matters. Audio is tested first. ".mov" is both a video and a QTVR extension,
		// so the QTVR test runs only after a path is classed as video.
		if( isAudioFile(mediaFilepath) )
		{
			// audio media file
			mediaType = ImageFile.MEDIA_TYPE_AUDIO;
			mediaFormat = ImageFile.AUDIO_TYPE;
		}
		else if( isVideoFile(mediaFilepath) )
		{
			// video media file
			mediaType = ImageFile.MEDIA_TYPE_VIDEO;
			mediaFormat = ImageFile.VIDEO_TYPE;

			// check QTVR next if it is determined to be video
			if( isQtvrFile(mediaFilepath) )
			{
				// QTVR media file
				mediaType = ImageFile.MEDIA_TYPE_QTVR;
				mediaFormat = ImageFile.QTVR_TYPE;
			}
		}
		else if( isMiscFile(mediaFilepath, miscFileExts) )
		{
			// Misc extensions are tested after audio and video, so they cannot reclassify those
			// files.
			mediaType = ImageFile.MEDIA_TYPE_MISC;
			mediaFormat = ImageFile.MISC_TYPE;
		}
		else
		{
			// or else it is an image, go with default
			mediaType = ImageFile.MEDIA_TYPE_IMAGE;
			mediaFormat = ImageFile.IMAGE_TYPE_JPEG;
		}
	}

	/**
	 * Accessor returns the type of media.
	 * @return type of media for the mediaFilepath
	 * e.g.,
	 * = Image
	 * = Video
	 * = QTVR
	 * = Audio
	 * = Misc
	 */
	public String getMediaTypeName()
	{
		return getMediaTypeName(getMediaType());
	}

	/**
	 * Get the upper-case file extension for the current media type, or "N/A".
	 * @return String
	 */
	public String getFileFormatExtension()
	{
		// An extension is returned only if the stored type still agrees with the path. "clip.mp3"
		// with type 2 gives "MP3".
		if (mediaType == ImageFile.MEDIA_TYPE_AUDIO && isAudioFile( mediaFilepath ) )
		{
			return (mediaFilepath.substring(mediaFilepath.lastIndexOf('.') + 1).toUpperCase());
		}
		else if (mediaType == ImageFile.MEDIA_TYPE_VIDEO && isVideoFile( mediaFilepath ) )
		{
			return (mediaFilepath.substring(mediaFilepath.lastIndexOf('.') + 1).toUpperCase());
		}
		else if (mediaType == ImageFile.MEDIA_TYPE_MISC && isMiscFile( mediaFilepath, miscFileExts ) )
		{
			return (mediaFilepath.substring(mediaFilepath.lastIndexOf('.') + 1).toUpperCase());
		}
		else if (mediaType == ImageFile.MEDIA_TYPE_QTVR && mediaFilepath.toLowerCase().endsWith( QTVR_FILE_EXT ) )
		{
			return (mediaFilepath.substring(mediaFilepath.lastIndexOf('.') + 1).toUpperCase());
		}

		return ("N/A");
	}

	/**
	 * Get the media type.
	 * @return int
	 */
	public int getMediaType()
	{
		return mediaType;
	}

	/**
	 * Get the media format.
	 * @return int
	 */
	public int getMediaFormat()
	{
		return mediaFormat;
	}

	/**
	 * Get the media width.
	 * @return int
	 */
	public int getMediaWidth()
	{
		return mediaWidth;
	}

	/**
	 * Get the media height.
	 * @return int
	 */
	public int getMediaHeight()
	{
		return mediaHeight;
	}

	/**
	 * Accessor returns the type of media.
	 * @return type of media for the mediaTypeID
	 * e.g.,
	 * = Image
	 * = Video
	 * = QTVR
	 * = Audio
	 * = Misc
	 */
	public static String getMediaTypeName(int mediaTypeID)
	{
		// Any ID other than 2 to 5 is reported as IMAGE.
		String mediaTypeName = "IMAGE";
		if (mediaTypeID == ImageFile.MEDIA_TYPE_AUDIO)
		{
			mediaTypeName = "AUDIO";
		}
		else if (mediaTypeID == ImageFile.MEDIA_TYPE_VIDEO)
		{
			mediaTypeName = "VIDEO";
		}
		else if (mediaTypeID == ImageFile.MEDIA_TYPE_QTVR)
		{
			mediaTypeName = "QTVR";
		}
		else if (mediaTypeID == ImageFile.MEDIA_TYPE_MISC)
		{
			mediaTypeName = "MISC";
		}

		return mediaTypeName;
	}
	/**
	 * Accessor determines if the specified filename is a audio file based on the supported audio extensions.
	 * @param filename is the name of the file to be checked
	 * @return true if the file is a supported audio file type; false if not supported type.
	 */
	public static boolean isAudioFile( String filename )
	{
		boolean support_type = false;
		int i_type = 0;

		while ( filename != null && i_type < AUDIO_FILE_EXTS.length )
		{
			if ( filename.toLowerCase().endsWith( AUDIO_FILE_EXTS[i_type] ) )
			{
				support_type = true;
				break;
			}
			i_type++;
		}

		return support_type;
	}

	/**
	 * Accessor determines if the specified filename is a video file based on the supported video extensions.
	 * @param filename is the name of the file to be checked
	 * @return true if the file is a supported video file type; false if not supported type.
	 */
	public static boolean isVideoFile( String filename )
	{
		boolean support_type = false;
		int i_type = 0;

		while ( filename != null && i_type < VIDEO_FILE_EXTS.length )
		{
			if ( filename.toLowerCase().endsWith( VIDEO_FILE_EXTS[i_type] ) )
			{
				support_type = true;
				break;
			}
			i_type++;
		}

		return support_type;
	}

	/**
	 * Determines if the specified filename is a miscellaneous file based on the supported file extensions.
	 * @param filename is the name of the file to be checked
	 * @param miscExts are the list of supported file extensions.
	 * @return true if the file is a supported file type; false if not supported type.
	 */
	public static boolean isMiscFile( String filename, String[] miscExts )
	{
		boolean support_type = false;
		int i_type = 0;

		if (miscExts == null)
		{
			return support_type;
		}

		while ( filename != null && i_type < miscExts.length )
		{
			// The filename is lower-cased here but the entries are not, so only lower-case entries
			// can match.
			if (filename.toLowerCase().endsWith( miscExts[i_type] ) )
			{
				support_type = true;
				break;
			}
			i_type++;
		}

		return support_type;
	}

	/**
	 * Accessor determines if the specified filename is a QuickTime VR file or not.
	 * A QuickTime movie is said to be QTVR if it contains at least one QTVRTrack.
	 * @param filename is the name of the file to be checked
	 * @return true if the file is a QTVR file; false if not QTVR
	 */
	public static boolean isQtvrFile( String filename )
	{
		boolean support_type = false;

		// Unlike the other checks, this endsWith is case-sensitive on the filename as given.
		if ( filename != null && filename.endsWith(QTVR_FILE_EXT) )
		{
			URL url = InsightUtilities.getUrl(filename);
			if ( url != null )
			{
				try
				{
					QTSession.open();
					QTSession.initializeVR();

					debugOut("Using QuickTime version: " + QTSession.getQTMajorVersion() + "." + QTSession.getQTMinorVersion());

					Movie currentMovie = Movie.fromDataRef(new DataRef(qtMassageUrl(url.toString())), 1);
					int nTracks = currentMovie.getTrackCount( );

					// QuickTime numbers tracks from 1.
					for ( int i_track=1 ; i_track <= nTracks ; i_track++ )
					{
						try
						{
							// An exception from getQTVRTrack is taken to mean the track is not a
							// VR track.
							if (currentMovie.getQTVRTrack( i_track ) != null)
							{
								support_type = true;
								break;
							}
						}
						catch( Exception te )
						{
							// ignored; the track is not a VR track
						}
					}
					QTSession.close();
				}
				catch ( Exception e )
				{
					debugOut("Exeception in isQtvrFile() exc:\n" + InsightUtilities.getStackTrace(e));
				}
				catch ( Error err )
				{
					debugOut("Error in isQtvrFile() exc:\n" + InsightUtilities.getStackTrace(err));
				}
			}
		}

		return support_type;
	}

	/**
	 * Massages the given URL String into a usable String for the QT API, which really wants valid
	 * URLs for QT's DataRefs.
	 * @param url String is the URL String to massage.
	 * @return String
	 */
	protected static String qtMassageUrl( String url )
	{
		String params = url;

		if ( params.startsWith("file:") &&
			 params.length() > 6 )
		{
			// insert a "/" after the first six characters of the file: URL
			params = params.substring(0,6) + "/" + params.substring(6);
		}

		return params;
	}

	/**
	 * Checks a few sample file paths for QTVR content.
	 * @param args String[]
	 */
	public static void main(String[] args)
	{
		// Level 3 lets the level-3 messages show.
		Debug.setDebugLevel(Debug.HIGH);

		String mediaFilepath = "H:\\estate\\qtvr\\VR_Cave.mov";
		debugOut("isQtvrFile(" + mediaFilepath + "): " + isQtvrFile(mediaFilepath));

		String mediaFilepath2 = "H:\\estate\\qtvr\\VR_StatueObj.mov";
		debugOut("isQtvrFile(" + mediaFilepath2 + "): " + isQtvrFile(mediaFilepath2));

		String mediaFilepath3 = "H:\\estate\\svq1\\SVQ1_Menace.mov";
		debugOut("isQtvrFile(" + mediaFilepath3 + "): " + isQtvrFile(mediaFilepath3));

		String mediaFilepath4 = "H:\\estate\\qtvr\\VR_GrandCentral.mov";
		debugOut("isQtvrFile(" + mediaFilepath4 + "): " + isQtvrFile(mediaFilepath4));
	}

	/**
	 * Write a debug message at the default level.
	 * @param msg String
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Write a debug message prefixed with the class name.
	 * @param msg String
	 * @param debugLevel int
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("MediaFileMetadata: " + msg, debugLevel);
	}
}
