package com.talrabex.insight.server;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.Vector;

/**
 *  The ImageFile class contains the pixel dimensions, resolution, and image
 *  URL of an image file.
 */

public class ImageFile implements Serializable
{
    /**
     * Keep this fixed while the serialized form stays compatible. Changing it stops older
     * serialized ImageFile objects from being read.
     */
    static final long serialVersionUID = 162127093974974518L;

    /** Used to determine the class of data it represents */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_AUDIO = 2;
    public static final int MEDIA_TYPE_VIDEO = 3;
    public static final int MEDIA_TYPE_QTVR = 4;
    public static final int MEDIA_TYPE_MISC = 5;
    public static final int MEDIA_TYPE_SOURCE = 6;
    public static final int MEDIA_TYPE_BOOK = 7;

    public static final String MEDIA_TYPE_IMAGE_STR = "Image";
    public static final String MEDIA_TYPE_AUDIO_STR = "Audio";
    public static final String MEDIA_TYPE_VIDEO_STR = "Video";
    public static final String MEDIA_TYPE_QTVR_STR = "QTVR";
    public static final String MEDIA_TYPE_MISC_STR = "MISC";
    public static final String MEDIA_TYPE_SOURCE_STR = "SOURCE";
    public static final String MEDIA_TYPE_BOOK_STR = "Book";


    /** Returns the media type names. */
    public static String [] getMediaTypeStrings()
    {
        // The order follows the media type codes, starting at Image.
        return new String[]{MEDIA_TYPE_IMAGE_STR, MEDIA_TYPE_AUDIO_STR,
                            MEDIA_TYPE_VIDEO_STR, MEDIA_TYPE_QTVR_STR,
                            MEDIA_TYPE_MISC_STR, MEDIA_TYPE_SOURCE_STR,
                            MEDIA_TYPE_BOOK_STR};
    }

    /** Returns the general format names. */
    public static String [] getFormatTypeStrings()
    {
        // These are the general format names, meaning the values getGeneralFormatString can
        // return. Specific names such as MP3 map onto AUDIO rather than appearing here.
        return new String []{IMAGE_TYPE_JPEG_STR, IMAGE_TYPE_JP2_STR, IMAGE_TYPE_SID_STR, IMAGE_TYPE_JTIP_STR,
                             AUDIO_TYPE_STR, VIDEO_TYPE_STR, QTVR_TYPE_STR, MISC_TYPE_STR, SOURCE_TYPE_STR, BOOK_TYPE_STR};
    }


    /** Used to determine the format an imagefile object represents */
    public static final int IMAGE_TYPE_JPEG = 0;
    public static final int IMAGE_TYPE_SID = 1;
    public static final int IMAGE_TYPE_JTIP = 2;
    public static final int IMAGE_TYPE_JP2 = 13;				// JP2
    public static final int AUDIO_TYPE = 3;
    public static final int AUDIO_TYPE_LINEAR = 4;
    public static final int AUDIO_TYPE_MP3 = 5;
    public static final int AUDIO_TYPE_ULAW = 6;
    public static final int VIDEO_TYPE = 7;
    public static final int VIDEO_TYPE_CVID = 8;
    public static final int VIDEO_TYPE_MPG1 = 9;
    public static final int VIDEO_TYPE_YUV = 10;
    public static final int VIDEO_TYPE_RGB = 11;
    public static final int QTVR_TYPE = 12;
    public static final int MISC_TYPE = 14;
    public static final int SOURCE_TYPE = 15;
    public static final int BOOK_TYPE = 16;

    public static final String IMAGE_TYPE_JPEG_STR = "JPEG";
    public static final String IMAGE_TYPE_SID_STR = "SID";
    public static final String IMAGE_TYPE_JTIP_STR = "JTIP";
    public static final String IMAGE_TYPE_JP2_STR = "JP2";				
    public static final String AUDIO_TYPE_STR = "AUDIO";			
    public static final String AUDIO_TYPE_LINEAR_STR = "LINEAR";		
    public static final String AUDIO_TYPE_MP3_STR = "MP3";
    public static final String AUDIO_TYPE_ULAW_STR = "ULAW";
    public static final String VIDEO_TYPE_STR = "VIDEO";
    public static final String VIDEO_TYPE_CVID_STR = "CVID";
    public static final String VIDEO_TYPE_MPG1_STR = "MPG1";
    public static final String VIDEO_TYPE_YUV_STR = "YUV";
    public static final String VIDEO_TYPE_RGB_STR = "RGB";
    /**
     * This is the same text as MEDIA_TYPE_QTVR_STR. MISC and SOURCE also match their media-type
     * names apart from case, so one name can be read either as a format or as a media type.
     */
    public static final String QTVR_TYPE_STR = "QTVR";
    public static final String MISC_TYPE_STR = "MISC";
    public static final String SOURCE_TYPE_STR = "SOURCE";
    public static final String BOOK_TYPE_STR = "BOOK";


    /** Maps a specific format name to its general format name. */
    public static String getGeneralFormatString(String format)
    {
        // An unknown or null name already comes back here as IMAGE_TYPE_JPEG, so it falls out as
        // "JPEG". For example, "mp3" becomes 5 and then "AUDIO", and "cvid" becomes 8 and then
        // "VIDEO".
        int formatInt = getFormatTypeToInt(format);

        String generalFormatType = IMAGE_TYPE_JPEG_STR;

        try
        {
            switch(formatInt)
            {
                case IMAGE_TYPE_JPEG:
                    generalFormatType = IMAGE_TYPE_JPEG_STR;
                    break;
                case IMAGE_TYPE_SID:
                    generalFormatType = IMAGE_TYPE_SID_STR;
                    break;
                case IMAGE_TYPE_JTIP:
                    generalFormatType = IMAGE_TYPE_JTIP_STR;
                    break;
                case IMAGE_TYPE_JP2:
                    generalFormatType = IMAGE_TYPE_JP2_STR;
                    break;
                case AUDIO_TYPE:
                case AUDIO_TYPE_LINEAR:
                case AUDIO_TYPE_MP3:
                case AUDIO_TYPE_ULAW:
                    generalFormatType = AUDIO_TYPE_STR;
                    break;
                case VIDEO_TYPE:
                case VIDEO_TYPE_CVID:
                case VIDEO_TYPE_MPG1:
                case VIDEO_TYPE_RGB:
                case VIDEO_TYPE_YUV:
                    generalFormatType = VIDEO_TYPE_STR;
                    break;
                case QTVR_TYPE:
                    generalFormatType = QTVR_TYPE_STR;
                    break;
                case MISC_TYPE:
                    generalFormatType = MISC_TYPE_STR;
                    break;
                case SOURCE_TYPE:
                    generalFormatType = SOURCE_TYPE_STR;
                    break;
                case BOOK_TYPE:
                    generalFormatType = BOOK_TYPE_STR;
                    break;
                default:
                    generalFormatType = IMAGE_TYPE_JPEG_STR;
                    break;
            }
        }
        catch (Exception exc)
        {
            generalFormatType = IMAGE_TYPE_JPEG_STR;
        }

        return generalFormatType;
    }

    /** Maps a media type name to its media type constant. */
    public static int getMediaTypeToInt(String type)
    {
        // A null type makes equalsIgnoreCase throw. The catch then returns image, as it does for
        // an unmatched name.
        int mediaType = MEDIA_TYPE_IMAGE;

        try
        {
            // Matching ignores case, so "audio" and "AUDIO" both give MEDIA_TYPE_AUDIO.
            if (type.equalsIgnoreCase(MEDIA_TYPE_IMAGE_STR))
            {
                mediaType = MEDIA_TYPE_IMAGE;
            }
            else if (type.equalsIgnoreCase(MEDIA_TYPE_AUDIO_STR))
            {
                mediaType = MEDIA_TYPE_AUDIO;
            }
            else if (type.equalsIgnoreCase(MEDIA_TYPE_VIDEO_STR))
            {
                mediaType = MEDIA_TYPE_VIDEO;
            }
            else if (type.equalsIgnoreCase(MEDIA_TYPE_QTVR_STR))
            {
                mediaType = MEDIA_TYPE_QTVR;
            }
            else if (type.equalsIgnoreCase(MEDIA_TYPE_MISC_STR))
            {
                mediaType = MEDIA_TYPE_MISC;
            }
            else if (type.equalsIgnoreCase(MEDIA_TYPE_SOURCE_STR))
            {
                mediaType = MEDIA_TYPE_SOURCE;
            }
            else if (type.equalsIgnoreCase(MEDIA_TYPE_BOOK_STR))
            {
                mediaType = MEDIA_TYPE_BOOK;
            }
        }
        catch (Exception exc)
        {
            mediaType = MEDIA_TYPE_IMAGE;
        }

        return mediaType;
    }

    /** Maps a media type constant to its media type name. */
    public static String getMediaTypeToString(int type)
    {
        // Any code outside 1 to 7, including 0, gives "Image".
        String mediaType = MEDIA_TYPE_IMAGE_STR;

        try
        {
            switch(type)
            {
                case MEDIA_TYPE_IMAGE:
                    mediaType = MEDIA_TYPE_IMAGE_STR;
                    break;
                case MEDIA_TYPE_AUDIO:
                    mediaType = MEDIA_TYPE_AUDIO_STR;
                    break;
                case MEDIA_TYPE_VIDEO:
                    mediaType = MEDIA_TYPE_VIDEO_STR;
                    break;
                case MEDIA_TYPE_QTVR:
                    mediaType = MEDIA_TYPE_QTVR_STR;
                    break;
                case MEDIA_TYPE_MISC:
                    mediaType = MEDIA_TYPE_MISC_STR;
                    break;
                case MEDIA_TYPE_SOURCE:
                    mediaType = MEDIA_TYPE_SOURCE_STR;
                    break;
                case MEDIA_TYPE_BOOK:
                    mediaType = MEDIA_TYPE_BOOK_STR;
                    break;
                default:
                    mediaType = MEDIA_TYPE_IMAGE_STR;
                    break;
            }
        }
        catch (Exception exc)
        {
            mediaType = MEDIA_TYPE_IMAGE_STR;
        }

        return mediaType;
    }

    /** Maps a format name to its format constant. */
    public static int getFormatTypeToInt(String format)
    {
        // A null format throws inside the try and gives IMAGE_TYPE_JPEG. So does any unmatched
        // name, which means an unknown format cannot be told apart from "JPEG".
        int formatType = IMAGE_TYPE_JPEG;

        try
        {
            if (format.equalsIgnoreCase(IMAGE_TYPE_JPEG_STR))
            {
                formatType = IMAGE_TYPE_JPEG;
            }
            else if (format.equalsIgnoreCase(IMAGE_TYPE_SID_STR))
            {
                formatType = IMAGE_TYPE_SID;
            }
            else if (format.equalsIgnoreCase(IMAGE_TYPE_JTIP_STR))
            {
                formatType = IMAGE_TYPE_JTIP;
            }
            else if (format.equalsIgnoreCase(IMAGE_TYPE_JP2_STR))
            {
                formatType = IMAGE_TYPE_JP2;
            }
            else if (format.equalsIgnoreCase(AUDIO_TYPE_STR))
            {
                formatType = AUDIO_TYPE;
            }
            else if (format.equalsIgnoreCase(AUDIO_TYPE_LINEAR_STR))
            {
                formatType = AUDIO_TYPE_LINEAR;
            }
            else if (format.equalsIgnoreCase(AUDIO_TYPE_MP3_STR))
            {
                formatType = AUDIO_TYPE_MP3;
            }
            else if (format.equalsIgnoreCase(AUDIO_TYPE_ULAW_STR))
            {
                formatType = AUDIO_TYPE_ULAW;
            }
            else if (format.equalsIgnoreCase(VIDEO_TYPE_STR))
            {
                formatType = VIDEO_TYPE;
            }
            else if (format.equalsIgnoreCase(VIDEO_TYPE_CVID_STR))
            {
                formatType = VIDEO_TYPE_CVID;
            }
            else if (format.equalsIgnoreCase(VIDEO_TYPE_MPG1_STR))
            {
                formatType = VIDEO_TYPE_MPG1;
            }
            else if (format.equalsIgnoreCase(VIDEO_TYPE_YUV_STR))
            {
                formatType = VIDEO_TYPE_YUV;
            }
            else if (format.equalsIgnoreCase(VIDEO_TYPE_RGB_STR))
            {
                formatType = VIDEO_TYPE_RGB;
            }
            else if (format.equalsIgnoreCase(QTVR_TYPE_STR))
            {
                formatType = QTVR_TYPE;
            }
            else if (format.equalsIgnoreCase(MISC_TYPE_STR))
            {
                formatType = MISC_TYPE;
            }
            else if (format.equalsIgnoreCase(SOURCE_TYPE_STR))
            {
                formatType = SOURCE_TYPE;
            }
            else if (format.equalsIgnoreCase(BOOK_TYPE_STR))
            {
                formatType = BOOK_TYPE;
            }
        }
        catch (Exception exc)
        {
            formatType = IMAGE_TYPE_JPEG;
        }

        return formatType;
    }

    /** Maps a format constant to its format name. */
    public static String getFormatTypeToString(int type)
    {
        // Any code not listed, such as -1 or 17, gives "JPEG".
        String formatType = IMAGE_TYPE_JPEG_STR;

        try
        {
            switch(type)
            {
                case IMAGE_TYPE_JPEG:
                    formatType = IMAGE_TYPE_JPEG_STR;
                    break;
                case IMAGE_TYPE_SID:
                    formatType = IMAGE_TYPE_SID_STR;
                    break;
                case IMAGE_TYPE_JTIP:
                    formatType = IMAGE_TYPE_JTIP_STR;
                    break;
                case IMAGE_TYPE_JP2:
                    formatType = IMAGE_TYPE_JP2_STR;
                    break;
                case AUDIO_TYPE:
                    formatType = AUDIO_TYPE_STR;
                    break;
                case AUDIO_TYPE_LINEAR:
                    formatType = AUDIO_TYPE_LINEAR_STR;
                    break;
                case AUDIO_TYPE_MP3:
                    formatType = AUDIO_TYPE_MP3_STR;
                    break;
                case AUDIO_TYPE_ULAW:
                    formatType = AUDIO_TYPE_ULAW_STR;
                    break;
                case VIDEO_TYPE:
                    formatType = VIDEO_TYPE_STR;
                    break;
                case VIDEO_TYPE_CVID:
                    formatType = VIDEO_TYPE_CVID_STR;
                    break;
                case VIDEO_TYPE_MPG1:
                    formatType = VIDEO_TYPE_MPG1_STR;
                    break;
                case VIDEO_TYPE_YUV:
                    formatType = VIDEO_TYPE_YUV_STR;
                    break;
                case VIDEO_TYPE_RGB:
                    formatType = VIDEO_TYPE_RGB_STR;
                    break;
                case QTVR_TYPE:
                    formatType = QTVR_TYPE_STR;
                    break;
                case MISC_TYPE:
                    formatType = MISC_TYPE_STR;
                    break;
                case SOURCE_TYPE:
                    formatType = SOURCE_TYPE_STR;
                    break;
                case BOOK_TYPE:
                    formatType = BOOK_TYPE_STR;
                    break;
                default:
                    formatType = IMAGE_TYPE_JPEG_STR;
                    break;
            }
        }
        catch (Exception exc)
        {
            formatType = IMAGE_TYPE_JPEG_STR;
        }

        return formatType;
    }

    /**
     * This is a linear search by imageID that returns the first match. A null vector, or no match,
     * gives null, and null elements are skipped. Every non-null element must be an ImageFile, or
     * the cast throws.
     */
    public static ImageFile getImageFile(Vector imagesVec, long imageID)
    {
        int imagesVecSize = 0;
        if (imagesVec != null)
        {
            imagesVecSize = imagesVec.size();
        }

        for (int i = 0; i < imagesVecSize; i++)
        {
            ImageFile img = (ImageFile)imagesVec.elementAt(i);
            if (img != null && img.imageID == imageID)
            {
                return img;
            }
        }

        return null;
    }

    /** The ID of this image. */
    public long imageID;

    /** The image size at which this image occurs. */
    public Dimension imageSize = null;

    /** The image resolution which this image occurs at. */
    public int resolution;

    /** Specifies the URL or physical location of the image on the server. */
    public String URL = null;
    
    /** Specifies the file name of the image. */
    public String filename = null;
    
    /** Specifies the file type such as JPEG, JPEG2000, SID, etc... */
    public int format = 0;
    
    /** Specifies the media type such as image, audio, video QTVR, etc... */
    public int mediaType = 1;

    /**
     *  No-args constructor.
     */
    public ImageFile()
    {
    }

    /**
     *  Instantiates a new image archive object using the specified parameters.
     *
     *  @param size -- the size of this image file.
     *  @param resolution -- the resolution that this image file occurs at.
     *  @param URL -- The location in which the image file is located.
     *  @param format -- the format of the image file.
     */ 
    public ImageFile(Dimension size, int resolution, String URL, int format)
    {
        // The constructor chain ends in the six-argument form. Every chained form leaves filename
        // as "" and imageID as 0.
        this(size, resolution, URL, format, MEDIA_TYPE_IMAGE);
    }

    /**
     *  Instantiates a new image archive object using the specified parameters.
     *
     *  @param size -- the size of this image file.
     *  @param resolution -- the resolution that this image file occurs at.
     *  @param URL -- The location in which the image file is located.
     */ 
    public ImageFile(Dimension size, int resolution, String URL)
    {
        this(size, resolution, URL, IMAGE_TYPE_JPEG, MEDIA_TYPE_IMAGE);
    }

    /**
     *  Instantiates a new image archive object using the specified parameters.
     *
     *  @param size -- the size of this image file.
     *  @param resolution -- the resolution that this image file occurs at.
     *  @param URL -- The location in which the image file is located.
     *  @param format -- the format of the image file.
     *  @param mediaType -- the media type of the image file.
     */ 
    public ImageFile(Dimension size, int resolution, String URL, int format, int mediaType)
    {
        this(size, resolution, URL, format, mediaType, "");
    }

    /**
     *  Instantiates a new image archive object using the specified parameters.
     *
     *  @param size -- the size of this image file.
     *  @param resolution -- the resolution that this image file occurs at.
     *  @param URL -- The location in which the image file is located.
     *  @param format -- the format of the image file.
     *  @param mediaType -- the media type of the image file.
     *  @param filename -- The file name of the image file.
     */ 
    public ImageFile(Dimension size, int resolution, String URL, int format, int mediaType, String filename)
    {
        imageSize = size;
        this.resolution = resolution;
        this.URL = URL;
        this.format = format;
        this.mediaType = mediaType;
        this.filename = filename;
    }

    /**
     *  Instantiates a new image archive object with the size, resolution,
     *  URL, format, media type, file name and ID of the specified image archive.
     */ 
    public ImageFile(ImageFile origImageFile)
    {
        // The size and URL are copied into new objects, so later changes to the original's
        // Dimension do not reach this copy. Both fields must be non-null in the original or this
        // throws.
        imageSize = new Dimension(origImageFile.imageSize);
        resolution = origImageFile.resolution;
        URL = new String(origImageFile.URL);
        format = origImageFile.format;
        mediaType = origImageFile.mediaType;
        filename = origImageFile.filename;
        imageID = origImageFile.imageID;
    }

    // SET methods.

    /** Sets the unique identifier of this image. */
    public void setImageID(long imageID)
    {
        this.imageID = imageID;
    }

    /**
     *  Sets the image file size of this image file object.
     */
    public void setImageSize(Dimension newImageSize)
    {
        // The Dimension is stored by reference, so changing it afterwards also changes this
        // ImageFile.
        imageSize = newImageSize;
    }

    /**
     *  Sets the resolution of this image file object.
     */
    public void setResolution(int newResolution)
    {
        resolution = newResolution;
    }

    /**
     *  Sets the URL of this image file on the server.
     */
    public void setUrl(String newUrl)
    {
        URL = newUrl;
    }

    /**
     *  Sets the format of this image file object.
     */
    public void setFormat(int newFormat)
    {
        format = newFormat;
    }


    /**
     *  Sets the media type of this ImageFile object.
     */
    public void setMediaType(int type)
    {
        mediaType = type;
    }


    // GET methods

    /** Gets the unique identifier of this image. */
    public long getImageID()
    {
        return imageID;
    }

    /**
     *  Gets the image file size of this image file object.
     */
    public Dimension getImageSize()
    {
        // This returns the stored Dimension itself, so a caller that modifies it modifies this
        // object.
        return imageSize;
    }

    /**
     *  Gets the resolution of this image file object.
     */
    public int getResolution()
    {
        return resolution;
    }

    /**
     *  Gets the URL of this image file.
     */
    public String getUrl()
    {
        return URL;
    }

    /**
     *  Gets the format of this image file object.
     */
    public int getFormat()
    {
        return format;
    }

    /**
     *  Returns the media type of this ImageFile object.
     */
    public int getMediaType()
    {
        return mediaType;
    }


    public String toString()
    {
        // imageSize must be non-null or this throws. The URL and filename are not included. An
        // example result is "ImageFile [w=640; h=480; r=72; f=0; t=1]".
        return "ImageFile [w=" + imageSize.width + "; h=" +
                imageSize.height + "; r=" + resolution + "; f=" +
                format + "; t=" + mediaType + "]";
    }

}
