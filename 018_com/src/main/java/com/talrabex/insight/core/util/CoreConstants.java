package com.talrabex.insight.core.util;

/**
 * Interface fields are implicitly public static final, so each value is fixed when the class
 * loads. The operating-system flags read os.name once, lower-cased. The Macintosh flag is also
 * true wherever the Mac OS X flag is. The JVM codes drop the dots, so 1.4.x becomes 140.
 */
public interface CoreConstants
{
	/**
	 * A boolean flag that indicates if we are executing in a
	 * Windows operating system environment.
	 */
	boolean EXECUTING_ON_WINDOWS = System.getProperty("os.name").toLowerCase().startsWith("windows");

	/**
	 * A boolean flag that indicates if we are executing in a
	 * Macintosh operating system environment.
	 */
	boolean EXECUTING_ON_MACINTOSH = System.getProperty("os.name").toLowerCase().startsWith("mac");
	
	/**
	 * A boolean flag that indicates if we are executing in a
	 * Mac OS X operating system environment.
	 */
	boolean EXECUTING_ON_MAC_OS_X = System.getProperty("os.name").toLowerCase().startsWith("mac os x");

	/** Value used to indicate if the JVM is version 1.1.6 */
	final static int JVM_1_1_6 = 116;

	/** Value used to indicate if the JVM is version 1.1.8 */
	final static int JVM_1_1_8 = 118;
	
	/** Value used to indicate if the JVM is version 1.2.x */
	final static int JVM_1_2_0 = 120;
	
	/** Value used to indicate if the JVM is version 1.3.x */
	final static int JVM_1_3_0 = 130;

	/** Value used to indicate if the JVM is version 1.4.x */
	final static int JVM_1_4_0 = 140;

	/** Value used to indicate if the JVM is version 1.5.x */
	final static int JVM_1_5_0 = 150;
	
	/** Value used to indicate if the JVM is version 1.6.x */
	final static int JVM_1_6_0 = 160;

	/** Default JVM is v. 1.4.x */
	final static int DEFAULT_JVM_VERSION = JVM_1_4_0;

	/** Default size used for buffers */
	final static int DEFAULT_BUFF_SIZE = 4096;
	
	/**
	 * A flag that can be used when initializing core to tell it to use or not use
	 * the resource bundle in strings.properties when loading string resources.
	 */
	final static boolean USE_RESOURCE_BUNDLE = true;

	/** The name of the directory we create to hold Luna files */
	final static String LUNA_DIR = "SelmeVia";

	/** Name of the directory where Locale files are */
	final static String LOCALE_DIR = ".Locale-Files";

	/** A constant used to talk to the local machine */
	final static String LOCALHOST = "127.0.0.1";

	/**
	 * Still image extensions, in lower case and without the leading dot.
	 */
	final static String[] SUPPORTED_FILE_TYPES =
		new String[]{"gif", "jpg", "jpe", "bmp", "png", "tif", "tiff"};
	
	/**
	 * Holds every entry of the image list, the audio list and the video list below. Keep all three
	 * in step when adding a type.
	 */
	final static String[] SUPPORTED_FILE_TYPES_WITH_MULTIMEDIA =
		new String[]{"gif", "jpg", "jpe", "bmp", "png", "tif", "tiff", "aiff", "mp2", "mp3", "gsm", "au",
		             "wav", "mid", "mov", "swf", "avi", "mpg", "mpeg", "spl", "mvr"};
	
	/**
	 * Sound formats only, a subset of the multimedia list.
	 */
	final static String[] SUPPORTED_FILE_TYPES_AUDIO_ONLY =
		new String[]{"aiff", "mp2", "mp3", "gsm", "au", "wav", "mid"};
	
	/**
	 * Movie and animation formats only. The same entries appear in the multimedia list in a
	 * different order.
	 */
	final static String[] SUPPORTED_FILE_TYPES_VIDEO_ONLY =
		new String[]{"mov", "avi", "mpg", "mpeg", "spl", "mvr", "swf"};

	/** Supported file types for importing books objects */
	final static String[] SUPPORTED_FILE_TYPES_FOR_BOOK_IMPORT =
		new String[]{"csv", "xls"};

	/** File extensions that are likely to be document type files */
	final static String[] DEFAULT_MISC_FILE_EXTS =
		new String[]{"pdf", "doc", "txt", "xml", "ram", "xls", "htm", "html", "ppt"};

	/** Constant for UTF-8 charset encoding string */
	final static String CHARSET_UTF_8 = "UTF-8";

	/**
	 * Charset name understood by the standard Java encoding APIs.
	 */
	final static String CHARSET_ISO_8859_1 = "ISO-8859-1";

	/** A constant used to specify content type for HTML that uses UTF-8 encoding */
	final static String CONTENT_TYPE_HTML_UTF_8 = "text/html; charset=utf-8";
	
	/** Flag used to indicate whether to resample by default */
	final static boolean DEFAULT_RESAMPLE_DURING_RESIZE = true;
	
	/** Flag used to indicate whether to upload source media for image objects by default */
	final static boolean DEFAULT_UPLOAD_SOURCE_MEDIA = false;
}
