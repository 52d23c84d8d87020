package com.talrabex.insight.core.util;

/**
 * Fields declared in an interface are implicitly public, static and final, so classes implementing
 * it read these constants unqualified.
 */
public abstract interface CoreConstants
{
	/**
	* Return true if the current operating system is Windows
	*/
	public static final boolean EXECUTING_ON_WINDOWS = System.getProperty("os.name").toLowerCase().startsWith("windows");

	/**
	* Return true if the current operating system is Macintosh
	*/
	public static final boolean EXECUTING_ON_MACINTOSH = System.getProperty("os.name").toLowerCase().startsWith("mac");

	/**
	* Return true if the current operating system is Mac OS X
	*/
	public static final boolean EXECUTING_ON_MAC_OS_X = System.getProperty("os.name").toLowerCase().startsWith("mac os x");

	/**
	 * Each version is its dotted number with the dots dropped, so 1.3.0 becomes 130 and versions
	 * compare in numeric order.
	 */
	public static final int JVM_1_1_6 = 116;
	public static final int JVM_1_1_8 = 118;
	public static final int JVM_1_2_0 = 120;
	public static final int JVM_1_3_0 = 130;
	public static final int JVM_1_4_0 = 140;

	/**
	 * With no detected version, code using this value assumes the newest listed level, 1.4.0.
	 */
	public static final int DEFAULT_JVM_VERSION = JVM_1_4_0;

	/**
	* The default buffer size for FileInputStreams and FileOutputStreams.
	*/
	public static final int DEFAULT_BUFF_SIZE = 0x1000; // 4K

	/**
	* Set this to true to use a ResourceBundle rather than text files.
	*/
	public static final boolean USE_RESOURCE_BUNDLE = true;

	/**
	* The name of the SelmeVia directory.
	*/
	public static final String LUNA_DIR = "SelmeVia";

	/**
	* The name of the locale files directory.
	*/
	public static final String LOCALE_DIR = ".Locale-Files";

	/**
	* The localhost
	*/
	public static final String LOCALHOST = "127.0.0.1";

	/**
	* The supported image file types.
	*/
	public static final String[] SUPPORTED_FILE_TYPES = new String[] {"gif", "jpg", "jpe", "bmp", "png", "tif", "tiff"};

	/**
	* All file types supported with multimedia types.
	*/
	public static final String[] SUPPORTED_FILE_TYPES_WITH_MULTIMEDIA = new String[] {"gif", "jpg", "jpe", "bmp", "png", "tif", "tiff", "aiff", "mp2", "mp3", "gsm", "au", "wav", "mid", "mov", "swf", "avi", "mpg", "mpeg", "spl", "mvr"};

	/**
	* The file types that insight will treat like audio files.
	*/
	public static final String[] SUPPORTED_FILE_TYPES_AUDIO_ONLY = new String[] {"aiff", "mp2", "mp3", "gsm", "au", "wav", "mid"};

	/**
	* The file types that insight will treat like video files.
	*/
	public static final String[] SUPPORTED_FILE_TYPES_VIDEO_ONLY = new String[] {"mov", "avi", "mpg", "mpeg", "spl", "mvr", "swf"};

	/**
	* The default misc file extensions.
	*/
	public static final String[] DEFAULT_MISC_FILE_EXTS = new String[]{};

	/**
	* The string used as the charset name for UTF-8 conversions.
	*/
	public static final String CHARSET_UTF_8 = "UTF-8";

	/**
	* The string used as the charset name for ISO-8859-1 conversions.
	*/
	public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
	
	/** 
	 * The default content type header for output text.
	 */
	public static final String CONTENT_TYPE_HTML_UTF_8 = "text/html; charset=utf-8";
	
	/** 
	 * Should unzoomed images be resampled or scaled?
	 */
	public static final boolean DEFAULT_RESAMPLE_DURING_RESIZE = true;

	/**
	 * Upload source media with an upload queue chunk?   Defaults to false.
	 */
	public static final boolean DEFAULT_UPLOAD_SOURCE_MEDIA = false;
}
