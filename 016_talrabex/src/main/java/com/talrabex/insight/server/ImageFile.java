/*
 * Describes one media file that can be requested: its pixel size, resolution, URL, filename,
 * numeric format code and numeric media type code, plus an id that getImageFile uses to find it in
 * a Vector. Static helpers convert between the integer codes and their names in both directions.
 * Each converter matches names without regard to case and falls back to JPEG or Image for unknown
 * input, including a null name, whose NullPointerException is caught. getGeneralFormatString
 * parses a specific format name and reduces it to its family name.
 */
package com.talrabex.insight.server;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.Vector;

/**
*	This class contains all the information necessary to make an image file request.
*/

public class ImageFile implements Serializable
{
	/**
	 * Fixed stream id for Java serialization, so serialized instances stay readable while the
	 * serialized fields keep their shape.
	 */
	static final long serialVersionUID = 162127093974974518L;

	// MEDIA_TYPES
	public static final int	MEDIA_TYPE_IMAGE		= 1;
	public static final int	MEDIA_TYPE_AUDIO		= 2;
	public static final int	MEDIA_TYPE_VIDEO		= 3;
	public static final int	MEDIA_TYPE_QTVR			= 4;
	public static final int	MEDIA_TYPE_MISC			= 5;
	public static final int	MEDIA_TYPE_SOURCE		= 6;

	/**
	 * These are the names getMediaTypeToInt accepts and getMediaTypeToString returns; "QTVR",
	 * "MISC" and "SOURCE" are spelled the same as the matching format names below.
	 */
	public static final String MEDIA_TYPE_IMAGE_STR		= "Image";
	public static final String MEDIA_TYPE_AUDIO_STR		= "Audio";
	public static final String MEDIA_TYPE_VIDEO_STR		= "Video";
	public static final String MEDIA_TYPE_QTVR_STR		= "QTVR";
	public static final String MEDIA_TYPE_MISC_STR		= "MISC";
	public static final String MEDIA_TYPE_SOURCE_STR	= "SOURCE";

	/**
	 * A new array is built on each call, so callers may change it freely; index i holds the name
	 * of code i+1, e.g. index 3 is "QTVR" for MEDIA_TYPE_QTVR (4).
	 */
	public static String[] getMediaTypeStrings()
	{
		return new String[] { MEDIA_TYPE_IMAGE_STR, MEDIA_TYPE_AUDIO_STR, MEDIA_TYPE_VIDEO_STR, MEDIA_TYPE_QTVR_STR, MEDIA_TYPE_MISC_STR, MEDIA_TYPE_SOURCE_STR };
	}

	/**
	 * Lists only family names, not subtypes such as MP3 or CVID, and not in code order; these nine
	 * are exactly the strings getGeneralFormatString can return.
	 */
	public static String[] getFormatTypeStrings()
	{
		return new String[] { IMAGE_TYPE_JPEG_STR, IMAGE_TYPE_JP2_STR, IMAGE_TYPE_SID_STR, IMAGE_TYPE_JTIP_STR, AUDIO_TYPE_STR, VIDEO_TYPE_STR, QTVR_TYPE_STR, MISC_TYPE_STR, SOURCE_TYPE_STR };
	}
	
	/**
	 * Parses the name with getFormatTypeToInt, then collapses the subtypes: "mp3" gives 5 and then
	 * "AUDIO", "Cvid" gives 8 and then "VIDEO", while an unknown "png" or a null name becomes code
	 * 0 and then "JPEG".
	 */
	public static String getGeneralFormatString(String mediaFormat){
		int formatInt = getFormatTypeToInt(mediaFormat);
		String formatStr;
		
		try{
			switch (formatInt)
			{
				case IMAGE_TYPE_SID:
				{
					formatStr = IMAGE_TYPE_SID_STR;
				}
				break;
				case IMAGE_TYPE_JTIP:
				{
					formatStr = IMAGE_TYPE_JTIP_STR;
				}
				break;
				case IMAGE_TYPE_JPEG:
				{
					formatStr = IMAGE_TYPE_JPEG_STR;
				}
				break;
				case IMAGE_TYPE_JP2:
				{
					formatStr = IMAGE_TYPE_JP2_STR;
				}
				break;
				// The four audio codes fall through to one assignment, so the generic code and
				// every specific encoding report the same family.
				case AUDIO_TYPE:
				case AUDIO_TYPE_LINEAR:
				case AUDIO_TYPE_MP3:
				case AUDIO_TYPE_ULAW:
				{
					formatStr = AUDIO_TYPE_STR;
				}
				break;
				// Likewise, all five video codes (7 to 11) report "VIDEO".
				case VIDEO_TYPE:
				case VIDEO_TYPE_CVID:
				case VIDEO_TYPE_MPG1:
				case VIDEO_TYPE_YUV:
				case VIDEO_TYPE_RGB:
				{
					formatStr = VIDEO_TYPE_STR;
				}
				break;
				case QTVR_TYPE:
				{
					formatStr = QTVR_TYPE_STR;
				}
				break;
				case MISC_TYPE:
				{
					formatStr = MISC_TYPE_STR;
				}
				break;
				case SOURCE_TYPE:
				{
					formatStr = SOURCE_TYPE_STR;
				}
				break;
				default:
				{
					formatStr = IMAGE_TYPE_JPEG_STR;
				}
				break;
			}
		}catch(Exception exc){
			formatStr = IMAGE_TYPE_JPEG_STR;
		}
		return formatStr;
	}

	/**
	 * Tests each name in turn and takes the first match, so "video" gives 3. An unknown name gives
	 * MEDIA_TYPE_IMAGE, so callers cannot tell an unknown name from a real image.
	 */
	public static int getMediaTypeToInt(String mediaTypeStr)
	{
		int mediaTypeInt;

		try
		{
			if(mediaTypeStr.equalsIgnoreCase(MEDIA_TYPE_IMAGE_STR))
			{
				mediaTypeInt = MEDIA_TYPE_IMAGE;
			}
			else if(mediaTypeStr.equalsIgnoreCase(MEDIA_TYPE_AUDIO_STR))
			{
				mediaTypeInt = MEDIA_TYPE_AUDIO;
			}
			else if(mediaTypeStr.equalsIgnoreCase(MEDIA_TYPE_VIDEO_STR))
			{
				mediaTypeInt = MEDIA_TYPE_VIDEO;
			}
			else if(mediaTypeStr.equalsIgnoreCase(MEDIA_TYPE_QTVR_STR))
			{
				mediaTypeInt = MEDIA_TYPE_QTVR;
			}
			else if(mediaTypeStr.equalsIgnoreCase(MEDIA_TYPE_MISC_STR))
			{
				mediaTypeInt = MEDIA_TYPE_MISC;
			}
			else if(mediaTypeStr.equalsIgnoreCase(MEDIA_TYPE_SOURCE_STR))
			{
				mediaTypeInt = MEDIA_TYPE_SOURCE;
			}
			else
			{
				// the default
				mediaTypeInt = MEDIA_TYPE_IMAGE;
			}
		}
		catch(Exception exc)
		{
			// the default
			mediaTypeInt = MEDIA_TYPE_IMAGE;
		}
		return mediaTypeInt;
	}


	/**
	 * Inverse of getMediaTypeToInt for codes 1 to 6; any other code, such as 0 or 7, gives
	 * "Image".
	 */
	public static String getMediaTypeToString(int mediaTypeInt)
	{
		String mediaTypeStr;

		try
		{
			switch(mediaTypeInt)
			{
				case MEDIA_TYPE_IMAGE:
				{
					mediaTypeStr = MEDIA_TYPE_IMAGE_STR;
				}
				break;

				case MEDIA_TYPE_AUDIO:
				{
					mediaTypeStr = MEDIA_TYPE_AUDIO_STR;
				}
				break;

				case MEDIA_TYPE_VIDEO:
				{
					mediaTypeStr = MEDIA_TYPE_VIDEO_STR;
				}
				break;

				case MEDIA_TYPE_QTVR:
				{
					mediaTypeStr = MEDIA_TYPE_QTVR_STR;
				}
				break;

				case MEDIA_TYPE_MISC:
				{
					mediaTypeStr = MEDIA_TYPE_MISC_STR;
				}
				break;

				case MEDIA_TYPE_SOURCE:
				{
					mediaTypeStr = MEDIA_TYPE_SOURCE_STR;
				}
				break;

				default:
				{
					// the default
					mediaTypeStr = MEDIA_TYPE_IMAGE_STR;
				}
				break;
			}
		}
		catch(Exception exc)
		{
			// the default
			mediaTypeStr = MEDIA_TYPE_IMAGE_STR;
		}
		return mediaTypeStr;
	}



	// FORMATS
	public static final int	IMAGE_TYPE_JPEG			= 0;
	public static final int	IMAGE_TYPE_SID			= 1;
	public static final int	IMAGE_TYPE_JTIP			= 2;
	/**
	 * JP2 takes 13, after QTVR's 12, rather than following JTIP. The switch statements need every
	 * format code to be a distinct compile-time constant, so a new code must not reuse a value
	 * from 0 to 15.
	 */
	public static final int IMAGE_TYPE_JP2			= 13;

	/**
	 * AUDIO_TYPE is the generic audio code; 4 to 6 are specific encodings that
	 * getGeneralFormatString folds back into "AUDIO".
	 */
	public static final int	AUDIO_TYPE				= 3;
	public static final int	AUDIO_TYPE_LINEAR		= 4;
	public static final int	AUDIO_TYPE_MP3			= 5;
	public static final int	AUDIO_TYPE_ULAW			= 6;

	public static final int	VIDEO_TYPE				= 7;
	public static final int	VIDEO_TYPE_CVID			= 8;
	public static final int	VIDEO_TYPE_MPG1			= 9;
	public static final int	VIDEO_TYPE_YUV			= 10;
	public static final int	VIDEO_TYPE_RGB			= 11;

	public static final int	QTVR_TYPE				= 12;

	public static final int MISC_TYPE				= 14;
	public static final int	SOURCE_TYPE				= 15;

	/**
	 * Canonical upper-case names; getFormatTypeToString always returns one of these, whatever the
	 * case of the string that was parsed.
	 */
	public static final String IMAGE_TYPE_JPEG_STR			= "JPEG";
	public static final String IMAGE_TYPE_SID_STR			= "SID";
	public static final String IMAGE_TYPE_JTIP_STR			= "JTIP";
	public static final String IMAGE_TYPE_JP2_STR			= "JP2";

	public static final String AUDIO_TYPE_STR				= "AUDIO";
	public static final String AUDIO_TYPE_LINEAR_STR		= "LINEAR";
	public static final String AUDIO_TYPE_MP3_STR			= "MP3";
	public static final String AUDIO_TYPE_ULAW_STR			= "ULAW";

	public static final String VIDEO_TYPE_STR				= "VIDEO";
	public static final String VIDEO_TYPE_CVID_STR			= "CVID";
	public static final String VIDEO_TYPE_MPG1_STR			= "MPG1";
	public static final String VIDEO_TYPE_YUV_STR			= "YUV";
	public static final String VIDEO_TYPE_RGB_STR			= "RGB";

	public static final String QTVR_TYPE_STR				= "QTVR";

	public static final String MISC_TYPE_STR				= "MISC";
	public static final String SOURCE_TYPE_STR				= "SOURCE";

	/**
	 * Compares against the names in a fixed order and takes the first match: "jp2" gives 13 and
	 * "ulaw" gives 6. An unmatched or null string gives IMAGE_TYPE_JPEG (0).
	 */
	public static int getFormatTypeToInt(String formatTypeStr)
	{
		int formatTypeInt;

		try
		{
			if(formatTypeStr.equalsIgnoreCase(IMAGE_TYPE_JPEG_STR))
			{
				formatTypeInt = IMAGE_TYPE_JPEG;
			}
			else if(formatTypeStr.equalsIgnoreCase(IMAGE_TYPE_SID_STR))
			{
				formatTypeInt = IMAGE_TYPE_SID;
			}
			else if(formatTypeStr.equalsIgnoreCase(IMAGE_TYPE_JTIP_STR))
			{
				formatTypeInt = IMAGE_TYPE_JTIP;
			}
			else if(formatTypeStr.equalsIgnoreCase(IMAGE_TYPE_JP2_STR))
			{
				formatTypeInt = IMAGE_TYPE_JP2;
			}
			else if(formatTypeStr.equalsIgnoreCase(AUDIO_TYPE_STR))
			{
				formatTypeInt = AUDIO_TYPE;
			}
			else if(formatTypeStr.equalsIgnoreCase(AUDIO_TYPE_LINEAR_STR))
			{
				formatTypeInt = AUDIO_TYPE_LINEAR;
			}
			else if(formatTypeStr.equalsIgnoreCase(AUDIO_TYPE_MP3_STR))
			{
				formatTypeInt = AUDIO_TYPE_MP3;
			}
			else if(formatTypeStr.equalsIgnoreCase(AUDIO_TYPE_ULAW_STR))
			{
				formatTypeInt = AUDIO_TYPE_ULAW;
			}
			else if(formatTypeStr.equalsIgnoreCase(VIDEO_TYPE_STR))
			{
				formatTypeInt = VIDEO_TYPE;
			}
			else if(formatTypeStr.equalsIgnoreCase(VIDEO_TYPE_CVID_STR))
			{
				formatTypeInt = VIDEO_TYPE_CVID;
			}
			else if(formatTypeStr.equalsIgnoreCase(VIDEO_TYPE_MPG1_STR))
			{
				formatTypeInt = VIDEO_TYPE_MPG1;
			}
			else if(formatTypeStr.equalsIgnoreCase(VIDEO_TYPE_YUV_STR))
			{
				formatTypeInt = VIDEO_TYPE_YUV;
			}
			else if(formatTypeStr.equalsIgnoreCase(VIDEO_TYPE_RGB_STR))
			{
				formatTypeInt = VIDEO_TYPE_RGB;
			}
			else if(formatTypeStr.equalsIgnoreCase(QTVR_TYPE_STR))
			{
				formatTypeInt = QTVR_TYPE;
			}
			else if(formatTypeStr.equalsIgnoreCase(MISC_TYPE_STR))
			{
				formatTypeInt = MISC_TYPE;
			}
			else if(formatTypeStr.equalsIgnoreCase(SOURCE_TYPE_STR))
			{
				formatTypeInt = SOURCE_TYPE;
			}
			else
			{
				// the default
				formatTypeInt = IMAGE_TYPE_JPEG;
			}
		}
		catch(Exception exc)
		{
			// the default
			formatTypeInt = IMAGE_TYPE_JPEG;
		}
		return formatTypeInt;
	}





	/**
	 * For any known name s, getFormatTypeToString(getFormatTypeToInt(s)) gives the canonical
	 * spelling, e.g. "mpg1" comes back as "MPG1". Codes outside 0 to 15, such as -1 or 16, give
	 * "JPEG".
	 */
	public static String getFormatTypeToString(int formatTypeInt)
	{
		String formatTypeStr;

		try
		{
			switch(formatTypeInt)
			{
				case IMAGE_TYPE_JPEG:
				{
					formatTypeStr = IMAGE_TYPE_JPEG_STR;
				}
				break;

				case IMAGE_TYPE_SID:
				{
					formatTypeStr = IMAGE_TYPE_SID_STR;
				}
				break;

				case IMAGE_TYPE_JTIP:
				{
					formatTypeStr = IMAGE_TYPE_JTIP_STR;
				}
				break;

				case AUDIO_TYPE:
				{
					formatTypeStr = AUDIO_TYPE_STR;
				}
				break;

				case AUDIO_TYPE_LINEAR:
				{
					formatTypeStr = AUDIO_TYPE_LINEAR_STR;
				}
				break;

				case AUDIO_TYPE_MP3:
				{
					formatTypeStr = AUDIO_TYPE_MP3_STR;
				}
				break;

				case AUDIO_TYPE_ULAW:
				{
					formatTypeStr = AUDIO_TYPE_ULAW_STR;
				}
				break;

				case VIDEO_TYPE:
				{
					formatTypeStr = VIDEO_TYPE_STR;
				}
				break;

				case VIDEO_TYPE_CVID:
				{
					formatTypeStr = VIDEO_TYPE_CVID_STR;
				}
				break;

				case VIDEO_TYPE_MPG1:
				{
					formatTypeStr = VIDEO_TYPE_MPG1_STR;
				}
				break;

				case VIDEO_TYPE_YUV:
				{
					formatTypeStr = VIDEO_TYPE_YUV_STR;
				}
				break;

				case VIDEO_TYPE_RGB:
				{
					formatTypeStr = VIDEO_TYPE_RGB_STR;
				}
				break;

				case QTVR_TYPE:
				{
					formatTypeStr = QTVR_TYPE_STR;
				}
				break;

				case IMAGE_TYPE_JP2:
				{
					formatTypeStr = IMAGE_TYPE_JP2_STR;
				}
				break;

				case MISC_TYPE:
				{
					formatTypeStr = MISC_TYPE_STR;
				}
				break;

				case SOURCE_TYPE:
				{
					formatTypeStr = SOURCE_TYPE_STR;
				}
				break;

				default:
				{
					// the default
					formatTypeStr = IMAGE_TYPE_JPEG_STR;
				}
				break;
			}
		}
		catch(Exception exc)
		{
			// the default
			formatTypeStr = IMAGE_TYPE_JPEG_STR;
		}
		return formatTypeStr;
	}


	/**
	 * Linear scan that returns the first element whose imageID equals the argument. A null Vector
	 * stops the loop at once, null elements are skipped, and no match gives null. Every non-null
	 * element must be an ImageFile or the cast throws. With ids [4, 7, 7], a search for 7 returns
	 * the element at index 1.
	 */
	public static ImageFile getImageFile(Vector imageFiles, long imageID)
	{
		ImageFile imageFile;

		for(int i = 0; (imageFiles != null && i < imageFiles.size()); i++)
		{
			imageFile = (ImageFile)imageFiles.elementAt(i);
			
			if (imageFile != null)
			{
				if (imageFile.imageID == imageID)
				{
					return imageFile;
				}
			}
		}
		return null;
	}	


	/**
	 * Only the copy constructor sets imageID, so otherwise it stays 0 until setImageID is called.
	 */
	public long imageID;
	/**
	 * Stays null under the no-argument constructor; toString reads its width and height, so it
	 * must be set before toString is called.
	 */
	public Dimension imageSize = null;
	public int resolution;
	public String URL = null;
	public String filename = null;
	/**
	 * These defaults match the converters' fallback values, JPEG and Image.
	 */
	public int format = IMAGE_TYPE_JPEG;
	public int mediaType = MEDIA_TYPE_IMAGE;

	/**
	 * Leaves imageSize, URL and filename null and imageID at 0; fill them through the setters.
	 */
	public ImageFile()
	{
	}
	
	/**
	*	Constructs the ImageFile object with specific parameters.
	*/
	public ImageFile( Dimension imageSize, int res, String url, int format)
	{
		// Delegates to the five-argument form with MEDIA_TYPE_IMAGE, which in turn passes an empty
		// filename to the full constructor.
		this(imageSize, res, url, format, MEDIA_TYPE_IMAGE);
	}


	/**
	*	Constructs the ImageFile object with specific parameters.
	*/
	public ImageFile( Dimension imageSize, int res, String url)
	{
		// Equivalent to the four-argument form with format IMAGE_TYPE_JPEG.
		this(imageSize, res, url, IMAGE_TYPE_JPEG, MEDIA_TYPE_IMAGE);
	}


	/**
	*	Constructs the ImageFile object with specific parameters.
	*/
	public ImageFile( Dimension imageSize, int res, String url, int format, int mediaType)
	{
		// An empty filename is stored rather than null, unlike the no-argument constructor.
		this(imageSize, res, url, format, mediaType, "");
	}


	/**
	*	Constructs the ImageFile object with specific parameters.
	*/
	public ImageFile( Dimension imageSize, int res, String url, int format, int mediaType, String filename)
	{
		// Stores the references as given; the Dimension is shared with the caller, so changes the
		// caller makes to it later show here.
		this.imageSize = imageSize;
		this.resolution = res;
		this.URL = url;
		this.format = format;
		this.mediaType = mediaType;
		this.filename=filename;
	}


	/**
	*	Constructs a copy of the ImageFile object.
	*/
	public ImageFile(ImageFile aFile)
	{
		// Makes a new Dimension and a new String so that the copy holds its own size object; both
		// aFile.imageSize and aFile.URL must be non-null or these constructors throw
		// NullPointerException.
		this.imageSize = new Dimension(aFile.imageSize);
		this.resolution = aFile.resolution;
		this.URL = new String(aFile.URL);
		this.format = aFile.format;
		this.mediaType = aFile.mediaType;
		this.filename = aFile.filename;
		this.imageID = aFile.imageID;
	}

	/**
	 * This is the key getImageFile matches on, so ids should be unique within one Vector.
	 */
	public void setImageID(long i)
	{
		imageID = i;
	}
	
	/**
	*	Sets the size this ImageFile object.
	*/
	public void setImageSize(Dimension newImageSize)
	{
		imageSize = newImageSize;
		return;
	}


	/**
	*	Sets this ImageFile's resolution.
	*/
	public void setResolution(int newResolution)
	{
		resolution = newResolution;
		return;
	}


	/**
	*	Sets the URL this ImageFile object.
	*/
	public void setUrl(String newURL)
	{
		URL = newURL;
		return;
	}


	/**
	*	Sets the format of this ImageFile object.
	*/
	public void setFormat(int newFormat)
	{
		format = newFormat;
		return;
	}


	/**
	*	Sets the media type of this ImageFile object.
	*/
	public void setMediaType(int newMediaType)
	{
		mediaType = newMediaType;
		return;
	}


	/**
	*	Returns the image id of this object.
	*/
	public long getImageID()
	{
		return imageID;
	}
	
	/**
	*	Returns the size of the image file.
	*/
	public Dimension getImageSize()
	{
		return imageSize;
	}


	/**
	*	Returns the resolution of the image file.
	*/
	public int getResolution()
	{
		return resolution;
	}


	/**
	*	Returns the URL of the image file.
	*/
	public String getUrl()
	{
		return URL;
	}


	/**
	*	Returns the format of the image file.
	*/
	public int getFormat()
	{
		return format;
	}


	/**
	*	Returns the media type of the image file.
	*/
	public int getMediaType()
	{
		return mediaType;
	}


	/**
	* Returns this object as a String.
	*/
	public String toString()
	{
		// Leaves out URL, filename and id, e.g. a 640x480 JPEG image at resolution 2 prints
		// "ImageFile [w=640; h=480; r=2; f=0; t=1]".
		return ("ImageFile [" +
					"w=" + (int)imageSize.width +
					"; h=" + (int)imageSize.height +
					"; r=" + resolution +
					"; f=" + format +
					"; t=" + mediaType + "]");
	}

}
