/*
 * Describes one stored image or media file (size, resolution, URL, filename, format code and media
 * type code) and supplies static tables that convert between those codes and their names. There
 * are two separate code spaces: media types 1 to 8, and format codes 0 to 17, where 13 is JP2 and
 * the audio and video subtypes sit in between. The converters match names regardless of case and
 * fall back to Image or JPEG on unknown or null input instead of throwing. getImageFile picks one
 * file out of a list by its image ID.
 */
package com.talrabex.insight.server;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.Vector;

public class ImageFile
	implements Serializable
{
	static final long serialVersionUID = 162127093974974518L;

	/**
	 * Media type codes run 1 to 8; each has a matching name below, and getMediaTypeToInt and
	 * getMediaTypeToString convert between the two.
	 */
	public static final int MEDIA_TYPE_IMAGE  = 1;
	public static final int MEDIA_TYPE_AUDIO  = 2;
	public static final int MEDIA_TYPE_VIDEO  = 3;
	public static final int MEDIA_TYPE_QTVR   = 4;
	public static final int MEDIA_TYPE_MISC   = 5;
	public static final int MEDIA_TYPE_SOURCE = 6;
	public static final int MEDIA_TYPE_BOOK   = 7;
	public static final int MEDIA_TYPE_SOURCE_ADDNL = 8;

	public static final String MEDIA_TYPE_IMAGE_STR  = "Image";
	public static final String MEDIA_TYPE_AUDIO_STR  = "Audio";
	public static final String MEDIA_TYPE_VIDEO_STR  = "Video";
	/**
	 * QTVR and MISC use the same text as QTVR_TYPE_STR and MISC_TYPE_STR, so the same string
	 * resolves in both code spaces.
	 */
	public static final String MEDIA_TYPE_QTVR_STR   = "QTVR";
	public static final String MEDIA_TYPE_MISC_STR	  = "MISC";
	public static final String MEDIA_TYPE_SOURCE_STR = "SOURCE";
	public static final String MEDIA_TYPE_BOOK_STR	  = "Book";
	public static final String MEDIA_TYPE_SOURCE_ADDNL_STR = "SUPPL";

	/**
	 * Format codes are not grouped by media: 0 to 2 and 13 are images, 3 to 6 audio, 7 to 11
	 * video, and 12 and 14 to 17 the remaining kinds.
	 */
	public static final int IMAGE_TYPE_JPEG = 0;
	public static final int IMAGE_TYPE_SID  = 1;
	public static final int IMAGE_TYPE_JTIP = 2;
	public static final int IMAGE_TYPE_JP2  = 13;

	public static final int AUDIO_TYPE        = 3;
	public static final int AUDIO_TYPE_LINEAR = 4;
	public static final int AUDIO_TYPE_MP3    = 5;
	public static final int AUDIO_TYPE_ULAW   = 6;

	public static final int VIDEO_TYPE      = 7;
	public static final int VIDEO_TYPE_CVID = 8;
	public static final int VIDEO_TYPE_MPG1 = 9;
	public static final int VIDEO_TYPE_YUV  = 10;
	public static final int VIDEO_TYPE_RGB  = 11;

	public static final int QTVR_TYPE   = 12;
	public static final int MISC_TYPE   = 14;
	public static final int SOURCE_TYPE = 15;
	public static final int BOOK_TYPE = 16;
	public static final int SOURCE_ADDNL_TYPE = 17;

	public static final String IMAGE_TYPE_JPEG_STR = "JPEG";
	public static final String IMAGE_TYPE_SID_STR  = "SID";
	public static final String IMAGE_TYPE_JTIP_STR = "JTIP";
	public static final String IMAGE_TYPE_JP2_STR  = "JP2";

	public static final String AUDIO_TYPE_STR        = "AUDIO";
	public static final String AUDIO_TYPE_LINEAR_STR = "LINEAR";
	public static final String AUDIO_TYPE_MP3_STR    = "MP3";
	public static final String AUDIO_TYPE_ULAW_STR   = "ULAW";

	public static final String VIDEO_TYPE_STR      = "VIDEO";
	public static final String VIDEO_TYPE_CVID_STR = "CVID";
	public static final String VIDEO_TYPE_MPG1_STR = "MPG1";
	public static final String VIDEO_TYPE_YUV_STR  = "YUV";
	public static final String VIDEO_TYPE_RGB_STR  = "RGB";

	public static final String QTVR_TYPE_STR   = "QTVR";
	public static final String MISC_TYPE_STR   = "MISC";
	public static final String SOURCE_TYPE_STR = "SOURCE";
	public static final String BOOK_TYPE_STR = "BOOK";
	public static final String SOURCE_ADDNL_TYPE_STR = "SUPPL";


	/**
	 * Seven names for selection; Book is not among them, although getMediaTypeToInt accepts
	 * "Book".
	 */
	public static String[] getMediaTypeStrings()
	{
		return (new String[] {
			MEDIA_TYPE_IMAGE_STR,
			MEDIA_TYPE_AUDIO_STR,
			MEDIA_TYPE_VIDEO_STR,
			MEDIA_TYPE_QTVR_STR,
			MEDIA_TYPE_MISC_STR,
			MEDIA_TYPE_SOURCE_STR,
			MEDIA_TYPE_SOURCE_ADDNL_STR
			});
	}


	/**
	 * Eleven general names only; subtypes such as MP3 or CVID are absent, and the list matches
	 * exactly what getGeneralFormatString can return.
	 */
	public static String[] getFormatTypeStrings()
	{
		return (new String[] {
			IMAGE_TYPE_JPEG_STR,
			IMAGE_TYPE_JP2_STR,
			IMAGE_TYPE_SID_STR,
			IMAGE_TYPE_JTIP_STR,
			AUDIO_TYPE_STR,
			VIDEO_TYPE_STR,
			QTVR_TYPE_STR,
			MISC_TYPE_STR,
			SOURCE_TYPE_STR,
			SOURCE_ADDNL_TYPE_STR,
			BOOK_TYPE_STR
			});
	}


	/**
	 * Parses the name with getFormatTypeToInt, then collapses subtypes: "mp3" becomes 5 and maps
	 * to "AUDIO", "cvid" becomes 8 and maps to "VIDEO", and an unknown or null name becomes 0 and
	 * so "JPEG".
	 */
	public static String getGeneralFormatString(String formatStr)
	{
		int format = getFormatTypeToInt(formatStr);
		String generalFormatString = IMAGE_TYPE_JPEG_STR;

		try
		{
			switch (format)
			{
				case IMAGE_TYPE_JPEG:
				{
					generalFormatString = IMAGE_TYPE_JPEG_STR;
					break;
				}

				case IMAGE_TYPE_JP2:
				{
					generalFormatString = IMAGE_TYPE_JP2_STR;
					break;
				}

				case IMAGE_TYPE_SID:
				{
					generalFormatString = IMAGE_TYPE_SID_STR;
					break;
				}

				case IMAGE_TYPE_JTIP:
				{
					generalFormatString = IMAGE_TYPE_JTIP_STR;
					break;
				}

				case AUDIO_TYPE:
				case AUDIO_TYPE_LINEAR:
				case AUDIO_TYPE_MP3:
				case AUDIO_TYPE_ULAW:
				{
					generalFormatString = AUDIO_TYPE_STR;
					break;
				}

				case VIDEO_TYPE:
				case VIDEO_TYPE_CVID:
				case VIDEO_TYPE_MPG1:
				case VIDEO_TYPE_YUV:
				case VIDEO_TYPE_RGB:
				{
					generalFormatString = VIDEO_TYPE_STR;
					break;
				}

				case QTVR_TYPE:
				{
					generalFormatString = QTVR_TYPE_STR;
					break;
				}

				case MISC_TYPE:
				{
					generalFormatString = MISC_TYPE_STR;
					break;
				}

				case SOURCE_TYPE:
				{
					generalFormatString = SOURCE_TYPE_STR;
					break;
				}

				case BOOK_TYPE:
				{
					generalFormatString = BOOK_TYPE_STR;
					break;
				}

				case SOURCE_ADDNL_TYPE:
				{
					generalFormatString = SOURCE_ADDNL_TYPE_STR;
					break;
				}

				// Not reached with the present converter, since every code it returns has a case
				// above.
				default: { generalFormatString = IMAGE_TYPE_JPEG_STR; }
			}

		}
		catch (Exception exc)
		{
			generalFormatString = IMAGE_TYPE_JPEG_STR;
		}

		return (generalFormatString);
	}


	/**
	 * Compares the name with each media name, ignoring case. A null string throws inside the try
	 * and, like an unknown name, leaves MEDIA_TYPE_IMAGE: "video" gives 3, and "tape" gives 1.
	 */
	public static int getMediaTypeToInt(String mediaStr)
	{
		int mediaType = MEDIA_TYPE_IMAGE;

		try
		{
			if (mediaStr.equalsIgnoreCase(MEDIA_TYPE_IMAGE_STR))         { mediaType = MEDIA_TYPE_IMAGE; }
			else if (mediaStr.equalsIgnoreCase(MEDIA_TYPE_AUDIO_STR))    { mediaType = MEDIA_TYPE_AUDIO; }
			else if (mediaStr.equalsIgnoreCase(MEDIA_TYPE_VIDEO_STR))    { mediaType = MEDIA_TYPE_VIDEO; }
			else if (mediaStr.equalsIgnoreCase(MEDIA_TYPE_QTVR_STR))     { mediaType = MEDIA_TYPE_QTVR; }
			else if (mediaStr.equalsIgnoreCase(MEDIA_TYPE_MISC_STR))     { mediaType = MEDIA_TYPE_MISC; }
			else if (mediaStr.equalsIgnoreCase(MEDIA_TYPE_SOURCE_STR))   { mediaType = MEDIA_TYPE_SOURCE; }
			else if (mediaStr.equalsIgnoreCase(MEDIA_TYPE_BOOK_STR))     { mediaType = MEDIA_TYPE_BOOK; }
			else if (mediaStr.equalsIgnoreCase(MEDIA_TYPE_SOURCE_ADDNL_STR))     { mediaType = MEDIA_TYPE_SOURCE_ADDNL; }
		}
		catch (Exception exc)
		{
			mediaType = MEDIA_TYPE_IMAGE;
		}

		return (mediaType);
	}


	/**
	 * Unknown codes such as 0 or 9 return "Image", which getMediaTypeToInt turns into 1, not back
	 * into the original code.
	 */
	public static String getMediaTypeToString(int mediaType)
	{
		String mediaStr = MEDIA_TYPE_IMAGE_STR;

		try
		{
			switch (mediaType)
			{
				case MEDIA_TYPE_IMAGE:       { mediaStr = MEDIA_TYPE_IMAGE_STR; break; }
				case MEDIA_TYPE_AUDIO:       { mediaStr = MEDIA_TYPE_AUDIO_STR; break; }
				case MEDIA_TYPE_VIDEO:       { mediaStr = MEDIA_TYPE_VIDEO_STR; break; }
				case MEDIA_TYPE_QTVR:        { mediaStr = MEDIA_TYPE_QTVR_STR; break; }
				case MEDIA_TYPE_MISC:        { mediaStr = MEDIA_TYPE_MISC_STR; break; }
				case MEDIA_TYPE_SOURCE:      { mediaStr = MEDIA_TYPE_SOURCE_STR; break; }
				case MEDIA_TYPE_BOOK:        { mediaStr = MEDIA_TYPE_BOOK_STR; break; }
				case MEDIA_TYPE_SOURCE_ADDNL:{ mediaStr = MEDIA_TYPE_SOURCE_ADDNL_STR; break; }

				default: { mediaStr = MEDIA_TYPE_IMAGE_STR; break; }
			}
		}
		catch (Exception exc)
		{
			mediaStr = MEDIA_TYPE_IMAGE_STR;
		}

		return (mediaStr);
	}


	/**
	 * The names are all distinct, so the order of the tests does not change the result; "jp2"
	 * gives 13, "suppl" gives 17, and null or an unknown name gives 0.
	 */
	public static int getFormatTypeToInt(String formatStr)
	{
		int format = IMAGE_TYPE_JPEG;

		try
		{
			if (formatStr.equalsIgnoreCase(IMAGE_TYPE_JPEG_STR))       { format = IMAGE_TYPE_JPEG; }
			else if (formatStr.equalsIgnoreCase(IMAGE_TYPE_SID_STR))   { format = IMAGE_TYPE_SID; }
			else if (formatStr.equalsIgnoreCase(IMAGE_TYPE_JTIP_STR))  { format = IMAGE_TYPE_JTIP; }
			else if (formatStr.equalsIgnoreCase(IMAGE_TYPE_JP2_STR))   { format = IMAGE_TYPE_JP2; }
			else if (formatStr.equalsIgnoreCase(AUDIO_TYPE_STR))       { format = AUDIO_TYPE; }
			else if (formatStr.equalsIgnoreCase(AUDIO_TYPE_LINEAR_STR)){ format = AUDIO_TYPE_LINEAR; }
			else if (formatStr.equalsIgnoreCase(AUDIO_TYPE_MP3_STR))   { format = AUDIO_TYPE_MP3; }
			else if (formatStr.equalsIgnoreCase(AUDIO_TYPE_ULAW_STR))  { format = AUDIO_TYPE_ULAW; }
			else if (formatStr.equalsIgnoreCase(VIDEO_TYPE_STR))       { format = VIDEO_TYPE; }
			else if (formatStr.equalsIgnoreCase(VIDEO_TYPE_CVID_STR))  { format = VIDEO_TYPE_CVID; }
			else if (formatStr.equalsIgnoreCase(VIDEO_TYPE_MPG1_STR))  { format = VIDEO_TYPE_MPG1; }
			else if (formatStr.equalsIgnoreCase(VIDEO_TYPE_YUV_STR))   { format = VIDEO_TYPE_YUV; }
			else if (formatStr.equalsIgnoreCase(VIDEO_TYPE_RGB_STR))   { format = VIDEO_TYPE_RGB; }
			else if (formatStr.equalsIgnoreCase(QTVR_TYPE_STR))        { format = QTVR_TYPE; }
			else if (formatStr.equalsIgnoreCase(MISC_TYPE_STR))        { format = MISC_TYPE; }
			else if (formatStr.equalsIgnoreCase(SOURCE_TYPE_STR))      { format = SOURCE_TYPE; }
			else if (formatStr.equalsIgnoreCase(BOOK_TYPE_STR))        { format = BOOK_TYPE; }
			else if (formatStr.equalsIgnoreCase(SOURCE_ADDNL_TYPE_STR)){ format = SOURCE_ADDNL_TYPE; }
			else { format = IMAGE_TYPE_JPEG; }
		}
		catch (Exception exc)
		{
			format = IMAGE_TYPE_JPEG;
		}

		return (format);
	}


	/**
	 * Each of the 18 defined codes yields the name that getFormatTypeToInt maps back to the same
	 * code; any other value, such as 99, yields "JPEG".
	 */
	public static String getFormatTypeToString(int format)
	{
		String formatStr = IMAGE_TYPE_JPEG_STR;

		try
		{
			switch (format)
			{
				case IMAGE_TYPE_JPEG:        { formatStr = IMAGE_TYPE_JPEG_STR; break; }
				case IMAGE_TYPE_SID:         { formatStr = IMAGE_TYPE_SID_STR; break; }
				case IMAGE_TYPE_JTIP:        { formatStr = IMAGE_TYPE_JTIP_STR; break; }
				case IMAGE_TYPE_JP2:         { formatStr = IMAGE_TYPE_JP2_STR; break; }
				case AUDIO_TYPE:             { formatStr = AUDIO_TYPE_STR; break; }
				case AUDIO_TYPE_LINEAR:      { formatStr = AUDIO_TYPE_LINEAR_STR; break; }
				case AUDIO_TYPE_MP3:         { formatStr = AUDIO_TYPE_MP3_STR; break; }
				case AUDIO_TYPE_ULAW:        { formatStr = AUDIO_TYPE_ULAW_STR; break; }
				case VIDEO_TYPE:             { formatStr = VIDEO_TYPE_STR; break; }
				case VIDEO_TYPE_CVID:        { formatStr = VIDEO_TYPE_CVID_STR; break; }
				case VIDEO_TYPE_MPG1:        { formatStr = VIDEO_TYPE_MPG1_STR; break; }
				case VIDEO_TYPE_YUV:         { formatStr = VIDEO_TYPE_YUV_STR; break; }
				case VIDEO_TYPE_RGB:         { formatStr = VIDEO_TYPE_RGB_STR; break; }
				case QTVR_TYPE:              { formatStr = QTVR_TYPE_STR; break; }
				case MISC_TYPE:              { formatStr = MISC_TYPE_STR; break; }
				case SOURCE_TYPE:            { formatStr = SOURCE_TYPE_STR; break; }
				case BOOK_TYPE:              { formatStr = BOOK_TYPE_STR; break; }
				case SOURCE_ADDNL_TYPE:      { formatStr = SOURCE_ADDNL_TYPE_STR; break; }

				default: { formatStr = IMAGE_TYPE_JPEG_STR; }
			}
		}
		catch (Exception exc)
		{
			formatStr = IMAGE_TYPE_JPEG_STR;
		}

		return (formatStr);
	}


	/**
	 * Returns the first element whose imageID equals the given one. A null vector or no match
	 * gives null, and null elements are skipped. Non-null elements must be ImageFile instances, or
	 * the cast throws.
	 */
	public static ImageFile getImageFile(Vector imageFiles, long imageID)
	{
		ImageFile aFile = null;

		for (int i = 0; ((imageFiles != null) && (i < imageFiles.size())); i++)
		{
			aFile = (ImageFile)imageFiles.elementAt(i);
			if ((aFile != null) && (aFile.imageID == imageID))
				return (aFile);
		}

		return (null);
	}


	/**
	 * Left at 0 by every constructor; only setImageID assigns it.
	 */
	public long imageID;
	public Dimension imageSize = null;
	/**
	 * Stored as given from resType; this class does not interpret it.
	 */
	public int resolution;
	public String URL = null;
	/**
	 * Null after the no-argument and copy constructors; the Dimension constructors that take no
	 * filename set it to an empty string.
	 */
	public String filename = null;

	public int format = IMAGE_TYPE_JPEG;
	public int mediaType = MEDIA_TYPE_IMAGE;


	public ImageFile()
	{
	}

	public ImageFile(Dimension aRes, int resType, String aURL, int aFormat)
	{
		this(aRes, resType, aURL, aFormat, MEDIA_TYPE_IMAGE);
	}

	public ImageFile(Dimension aRes, int resType, String aURL)
	{
		this(aRes, resType, aURL, IMAGE_TYPE_JPEG, MEDIA_TYPE_IMAGE);
	}


	public ImageFile(Dimension aRes, int resType, String aURL, int aFormat, int aMediaType)
	{
		this(aRes, resType, aURL, aFormat, aMediaType, "");
	}


	/**
	 * Stores every argument as given, without checking format against mediaType.
	 */
	public ImageFile(Dimension aRes, int resType, String aURL, int aFormat, int aMediaType, String filename)
	{
		imageSize = aRes;
		resolution = resType;
		URL = aURL;
		format = aFormat;
		mediaType = aMediaType;
		this.filename = filename;
	}


	/**
	 * Needs aFile's size and URL to be non-null, since both are copied into new objects; imageID
	 * and filename are not copied, so they stay 0 and null.
	 */
	public ImageFile(ImageFile aFile)
	{
		imageSize = new Dimension(aFile.imageSize);
		resolution = aFile.resolution;
		URL = new String(aFile.URL);
		format = aFile.format;
		mediaType = aFile.mediaType;
	}

	public void setImageID(long imageID)           { this.imageID = imageID; }
	public void setImageSize(Dimension imageSize)  { this.imageSize = imageSize; }
	public void setResolution(int resolution)      { this.resolution = resolution; }
	public void setUrl(String URL)                 { this.URL = URL; }
	public void setFormat(int format)              { this.format = format; }
	public void setMediaType(int mediaType)        { this.mediaType = mediaType; }

	public long getImageID()                       { return imageID; }
	public Dimension getImageSize()                { return imageSize; }
	public int getResolution()                     { return resolution; }
	public String getUrl()                         { return URL; }
	public int getFormat()                         { return format; }
	public int getMediaType()                      { return mediaType; }
	public String getFilename()                    { return filename; }


	/**
	 * Needs imageSize to be set; a 640x480 file with resolution 2, JPEG format and image media
	 * type prints "ImageFile [w=640; h=480; r=2; f=0; t=1]".
	 */
	public String toString()
	{
		return ("ImageFile [w=" + imageSize.width + "; h=" + imageSize.height +
			"; r=" + resolution + "; f=" + format + "; t=" + mediaType + "]");
	}
}
