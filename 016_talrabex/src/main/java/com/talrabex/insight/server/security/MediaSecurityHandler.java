package com.talrabex.insight.server.security;

import com.talrabex.insight.core.jpeg2000.IJPEG2KDecodeParam;
import com.talrabex.insight.core.jpeg2000.IJPEG2KImageDecoder;
import com.talrabex.insight.core.jpeg2000.JPEG2KCodec;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.usergroup.IPAddressCollection;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * Handles ticket registration, ticket validation and secured media requests.
 * 
 */
public class MediaSecurityHandler
	implements MediaSecurityConstants
{

	/** Default length of generated tickets */
	protected static final int TICKET_LENGTH = 20;
	/** Most buffer sizes where performance isn't critical */
	protected static final int BUFFER_SIZE = 32 * 1024;
	/** Configuration property for max cache age in seconds */
	protected static final String CACHE_AGE = "MediaCacheAge";
	/** RFC850 date formatter */
	protected static SimpleDateFormat rfc850 = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss z");
	/** Random number generator used for ticket generation */
	protected static Random random = new SecureRandom();
	/** True once the JPEG2000 codec has been configured */
	private static boolean configuredJPEG2KCodec = false;

	/**
	 * Sends the specified debug output string to the Debug class with a
	 * MessageLevel of 2.
	 *
	 * @param output The debug output string to send.
	 */
	public static void debugOut(String output)
	{
		debugOut(output, null, 2);

	} //debugOut

	/**
	 * Sends the specified debug output string to the Debug class with a
	 * MessageLevel of 2.
	 *
	 * @param output The debug output string to send.
	 */
	public static void debugOut(String output, Context ctx)
	{
		debugOut(output, ctx, 2);

	} //debugOut

	/**
	 * Sends the specified debug output string to the Debug class with the
	 * specified MessageLevel.
	 *
	 * @param output The debug output string to send.
	 * @param logLevel The debug log level that captures this message.
	 *
	 * @see Debug#debugOut(String, int)
	 */
	public static void debugOut(String output, Context ctx, int logLevel)
	{
		if (ctx == null)
			Debug.debugOut("MediaSecurityHandler: " + output, logLevel);
		else
			Debug.debugOut("MSecHndlr(" + ctx.getClientIP() + "): " + output, logLevel);

	} //debugOut

	/**
	 * Creates a random ticket identifier for use in accessing media.
	 *
	 * @return The generated ticket.
	 */
	public static String generateTicket()
	{
		return generateTicket(TICKET_LENGTH);

	} //generateTicket

	/**
	 * Creates a random ticket identifier of the specified length for use in
	 * accessing media.
	 *
	 * @return The generated ticket.
	 */
	public static String generateTicket(int length)
	{
		StringBuffer ret = new StringBuffer("T");
		for (int i = 0; i < length; i++)
			ret.append((char)('A' + (int)(random.nextDouble()*26)));
		return ret.toString();

	} //generateTicket

	/**
	 * Returns a map containing all of the request parameters of the specified
	 * context.
	 *
	 * @param ctx The context containing the parameters to return in a map.
	 *
	 * @return The map of request parameters.
	 */
	public static Map getAllRequestParameters(Context ctx)
	{
		return getAllRequestParameters(ctx.getRequest().getQueryString());

	} //getAllRequestParameters

	/**
	 * Returns a map containing all of the request parameters of the specified
	 * query string.
	 *
	 * @param queryStr The query string containing the parameters to return in a map.
	 *
	 * @return The map of request parameters.
	 */
	public static Map getAllRequestParameters(String queryStr)
	{
		Map ret = new HashMap();
		try {
			queryStr = URLDecoder.decode(queryStr, "UTF-8");
			// parse request params
			StringTokenizer st = new StringTokenizer(queryStr, "?&");
			while (st.hasMoreElements()) {
				String temp = st.nextToken();
				int i = temp.indexOf('=');
				if (i > 0) {
					if (i == temp.length() - 1)
						ret.put(temp.substring(0, i), null);
					else
						ret.put(temp.substring(0, i), temp.substring(i+1));
				}
				else if (i == -1)
					ret.put(temp, null);
			}
		}
		catch (Exception e) { return ret; }
		return ret;
	} //getAllRequestParameters

	/**
	 * Parses the specified string into markers for determining resolution size
	 * of requested images.  A list of markers is returned separated by commas,
	 * spaces, tabs, newlines, and other delimiters.
	 */
	public static List parseResolutionMarkers(String markers)
	{
		List ret = new Vector(0);
		if (InsightUtilities.isNonEmpty(markers)) {
			StringTokenizer st = new StringTokenizer(markers, ", \t\n\r\f", false);
			while (st.hasMoreTokens()) {
				ret.add(st.nextToken());
			}
		}
		return ret;

	} //parseResolutionMarkers

	// ---------------------------------------------------------

	/** Log file directory */
	protected String logDirectory = "";
	/** Access log filename */
	protected String accessLogFilename = "";
	/** Age in seconds at which to allow cache expiration */
	protected int cacheAge = 0;
	/** True records a log file of all accesses */
	protected boolean accessLogMode = false;
	/** Turn on optional logging of thumbnail (0 res) access */
	protected boolean logThumbnails = false;
	/** Used for formatting date-time strings */
	protected SimpleDateFormat datetimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** True to allow requests for media without a ticket */
	protected boolean ticketlessMode = false;
	/** Cache of tickets keyed on the ticket id */
	protected Map ticketCache = new Hashtable();
	/** Root filesystem directory for media files */
	protected String fileRootDir = "";
	/** Base servlet URL for constructing new media URLs */
	protected String servletBaseUrl = "";
	/** Ticket duration in minutes */
	protected int ticketDurationMin = 0;
	/** Support for unix file linkage */
	protected boolean allowLinking = false;
	/** Configured media security key */
	protected String securityKey = "";
	/** Highest supported ResolutionMarker number */
	protected int maxResolution = 0;
	/** List of lists of ResolutionMarker strings */
	protected List resolutionMarkersLC = new Vector();
	/** Lower-case marker identifying requests for SID images, naming the SID server (host[:port]/path) */
   	protected String sidUrlMarkerLC;
	/** Collection of IP addresses that may access media security admin area */
	protected IPAddressCollection adminIPs = null;
	/** Name of the JCE provider class */
   	protected String providerClassName = "org.bouncycastle.jce.provider.BouncyCastleProvider";
	/** Cryptography algorithm name (e.g. PBEWithMD5AndDES) */
	protected String algorithm = "PBEWithSHAAnd3-KeyTripleDES-CBC";
	/** Cryptography transformation name (e.g. PBEWithMD5AndDES/CBC/PKCS5Padding) */
	protected String transformation = "PBEWithSHAAnd3-KeyTripleDES-CBC";
	/** Key String for generating JCE secret key and parameter spec */
	protected String secretKeyStr = null;
	/** Parameter spec for randomizing the Cipher */
	protected AlgorithmParameterSpec paramSpec;
	/** Secret key that should be known only to the MediaSecurityHandler */
	protected SecretKey secretKey;
	/** Cryptography cipher */
	protected Cipher cipher;

	/**
	 * Constructs a new MediaSecurityHandler object.
	 *
	 */
	public MediaSecurityHandler()
	{
		// use the default time zone for RFC850 dates
		rfc850.setTimeZone(TimeZone.getDefault());

	} //constructor

	/**
	 * Configures the handler according to the specified properties.
	 *
	 * @param props Configuration properties for this Media Security Filter.
	 */
	public void configure(EnhancedProperties props)
	{
		try {
			// log file properties
			logDirectory = props.getProperty("LogDirectory", logDirectory);
			if ((!logDirectory.equals("")) && (!logDirectory.endsWith(File.separator)))
				logDirectory += File.separator;
			accessLogFilename = props.getProperty("AccessLogFilename", accessLogFilename);
			accessLogMode = props.getBooleanProperty("AccessLogMode", accessLogMode);
			logThumbnails = props.getBooleanProperty("LogThumbnails", logThumbnails);
			debugOut("Log directory: " + logDirectory);
			debugOut("Log filename: " + accessLogFilename);
			debugOut("Log mode: " + accessLogMode);

			allowLinking = props.getBooleanProperty("AllowLinking", allowLinking);
			debugOut("allowLinking: " + allowLinking);
			
			// media caching properties
			cacheAge = props.getIntegerProperty(CACHE_AGE, cacheAge);
			
			// servlet destination properties
			servletBaseUrl = props.getProperty("MediaSecurityServletUrl", "");
			debugOut("Media servlet base URL: " + servletBaseUrl);
			securityKey = props.getProperty("MediaSecurityKey", "");
			debugOut("Media security key = " + (InsightUtilities.isNonEmpty(securityKey) ? "********" : ""));
			
			// ticketing & media location properties
			ticketlessMode = props.getBooleanProperty("MediaSecurityTicketless", ticketlessMode);
			if (!ticketlessMode) {
				ticketDurationMin = props.getIntegerProperty("MediaTicketDuration", -1);
				debugOut("Ticket duration (min): " + ticketDurationMin);
				if (cacheAge > ticketDurationMin * 60)
					cacheAge = ticketDurationMin * 60;
			}
			
			fileRootDir = props.getProperty("MediaFileRootDir", "");
			// Normalize the path separators to the platform's separator character.
			if (File.separatorChar == '\\')
				fileRootDir = fileRootDir.replace('/', File.separatorChar);
			else
				fileRootDir = fileRootDir.replace('\\', File.separatorChar);
			debugOut("Media file root dir: " + fileRootDir);

			maxResolution = props.getIntegerProperty("MaxResolution", -1);
			debugOut("Max resolution: " + maxResolution);
			resolutionMarkersLC.clear();
			for (int i = 0; i <= maxResolution; i++) {
				List markers = parseResolutionMarkers(URLDecoder.decode(props.getProperty("ResolutionMarker" + i, ""), "UTF-8").toLowerCase());
				debugOut("Resolution marker " + i + ": " + markers);
				resolutionMarkersLC.add(markers);
			}

			sidUrlMarkerLC = URLDecoder.decode(props.getProperty("SidUrlMarker", ""), "UTF-8").toLowerCase();			
			debugOut("Sid url marker: " + sidUrlMarkerLC);			
		
			String adminIPstr = props.getProperty("MediaSecurityAdminIPs", "");
			debugOut("Media security admin IPs: " + adminIPstr);
			adminIPs = new IPAddressCollection(adminIPstr);

			/* Encryption established requiring secret key logic to be loaded */
			if (!ticketlessMode) {
				secretKeyStr = props.getProperty("MediaSecuritySecretKey", "default");
				debugOut("Media security secret key: " + (InsightUtilities.isNonEmpty(secretKeyStr) ? "********" : ""));
				providerClassName = props.getProperty("MediaSecurityJCEProvider", providerClassName);
				debugOut("JCE provider class name: " + providerClassName);
				algorithm = props.getProperty("MediaSecurityAlgorithm", algorithm);
				debugOut("Media security algorithm: " + algorithm);
				transformation = props.getProperty("MediaSecurityTransformation", algorithm);
				debugOut("Media security transformation: " + transformation);
				initKey(secretKeyStr);
			}
		}
		catch (Exception e) {
			debugOut("Exception in configure():\n" + InsightUtilities.getStackTrace(e));
		}

	} //configure

	/**
	 * Parse through the request to determine the command it's requesting.
	 * Process based upon the command.  "register" and "validate" are handled
	 * as ticket commands; any other command is treated as a media request.
	 */
	public boolean handleRequest(Context ctx)
	{
		debugOut("Received command: " + ctx.getCommand(), ctx);
		debugOut("URL request:\n" + ctx.getRequestSignature(), ctx);

		if (ctx.getCommand().equalsIgnoreCase("register"))
			registerTicket(ctx);
		else if (ctx.getCommand().equalsIgnoreCase("validate"))
			validateTicket(ctx);
		else {
			debugOut("Handling media request.", ctx);
			fetchMedia(ctx);
		}
		return true;
		
	} //handleRequest

	/**
	 * Determines the media resolution level of the file whose name is found in
	 * the specified media request string.
	 *
	 * @param mediaReqStr The request string whose media file name is to be tested
	 *	for resolution size markers.
	 *
	 * @return resolution if marker matched, -1 if no marker matched
	 */
	protected int getMediaResolution(String mediaReqStr)
	{
		if (InsightUtilities.isNonEmpty(mediaReqStr)) {
			// could be url encoded
			String decoded = URLDecoder.decode(mediaReqStr).toLowerCase();
			String decodedLcFwdSlash = decoded.replace(File.separatorChar, '/');
			for (int res = 0; res < resolutionMarkersLC.size(); res++) {
				List markers = (List)resolutionMarkersLC.get(res);
				debugOut("Res marker[" + res + "]: " + markers);
				for (int i = 0; i < markers.size(); i++) {
					String marker = (String)markers.get(i);
					if (InsightUtilities.isNonEmpty(marker))
						if (decoded.indexOf(marker) > -1 || decodedLcFwdSlash.indexOf(marker) > -1)
							return res;
				}
			}
		}
		return -1;

	} //getMediaResolution

	/**
	 * Determines and returns the filesystem file name portion of the specified
	 * media request string.
	 *
	 * @param ctx Holds the server and client request data.
	 *
	 * @param requestStr The request string whose media file name is to be returned.
	 *
	 * @return The media file name found within the request.
	 *
	 * @throws Exception If the file resolves to a location outside the
	 *	configured media file root directory, or a SID request names another
	 *	server than the SID marker.
	 */
	protected String getMediaFile(Context ctx, String requestStr)
		throws Exception
	{
		if ((ctx == null) || (!InsightUtilities.isNonEmpty(requestStr)))
			return null;
		String urlDecodedStr = requestStr;
		String param = "mediafile=";
		int mediafileIndex = InsightUtilities.indexOf(urlDecodedStr, param, true);
		if (mediafileIndex > -1) {
			String ret = urlDecodedStr.substring(mediafileIndex + param.length());
			if (isSidFile(ret)) {
				if (!ret.toLowerCase().startsWith("http://"))
					ret = "http://" + ret;
				// only the SID server (host[:port]) that the marker names is contacted
				if (!new URL(ret).getAuthority().equalsIgnoreCase(new URL("http://" + sidUrlMarkerLC.replaceFirst("^http://", "")).getAuthority()))
					throw new Exception("Requested media file name has been compromised.");
				return ret;
			}
			int endInd = ret.indexOf('?');
			if (endInd > -1)
				ret = ret.substring(0, endInd);
			endInd = ret.indexOf('&');
			if (endInd > -1)
				ret = ret.substring(0, endInd);
			// Normalize the path separators to the platform's separator character.
			String mediaFilepath;
			if (File.separatorChar == '\\')
				mediaFilepath = ret.replace('/', File.separatorChar);
			else
				mediaFilepath = ret.replace('\\', File.separatorChar);
			// Ensure that the resolved file lies under the media file root directory
			// to avoid manipulation of the url parameters.  On non-Windows systems this
			// check is made before symbolic links are resolved when linking is allowed,
			// since symbolic links may point elsewhere.
			mediaFilepath = InsightUtilities.concatFilepath(fileRootDir, mediaFilepath);
			ret = (new File(mediaFilepath)).getCanonicalPath();
			debugOut("fileRootDir: " + fileRootDir + " OS Name: " + System.getProperty("os.name") + " allowLinking: " + allowLinking);
			boolean withinRoot;
			if (fileRootDir.length() == 0)
				withinRoot = true;
			else if (!System.getProperty("os.name").startsWith("Windows") && allowLinking)
				withinRoot = !hasParentReference(mediaFilepath)
					&& isWithinDirectory((new File(mediaFilepath)).getAbsolutePath(), (new File(fileRootDir)).getAbsolutePath());
			else
				withinRoot = isWithinDirectory(ret, (new File(fileRootDir)).getCanonicalPath());
			if (!withinRoot) {
					debugOut("Media file name compromised:\n" + ret, ctx);
					throw new Exception("Requested media file name has been compromised.");
			}
			
			return ret;
		}
		return null;
		
	} //getMediaFile

	/**
	 * Determines if the specified path names a parent directory in any of its elements.
	 */
	private static boolean hasParentReference(String path)
	{
		StringTokenizer st = new StringTokenizer(path, File.separator);
		while (st.hasMoreTokens()) {
			if (st.nextToken().equals(".."))
				return true;
		}
		return false;

	} //hasParentReference

	/**
	 * Determines if the specified path is the specified directory or lies beneath it.
	 */
	private static boolean isWithinDirectory(String path, String dir)
	{
		String dirWithSep = dir.endsWith(File.separator) ? dir : dir + File.separator;
		return path.equals(dir) || path.startsWith(dirWithSep);

	} //isWithinDirectory

	/**
	 * Gets the servletBaseUrl property.
	 *
	 * @return The base url to this servlet.
	 */
	public String getServletBaseUrl()
	{
		return servletBaseUrl;

	} //getServletBaseUrl

	/**
	 * Gets the ticketlessMode property.
	 *
	 * @return the ticketlessMode flag.
	 */
	public boolean isTicketlessMode()
	{
		return ticketlessMode;

	} //isTicketlessMode

	/**
	 * Gets the ticket duration in minutes.
	 */
	public int getTicketDuration()
	{
		return ticketDurationMin;

	} //getTicketDuration

	/**
	 * Gets the configured media security key.
	 */
	public String getSecurityKey()
	{
		return securityKey;

	} //getSecurityKey

	/**
	 * Determines if the ticket parameter specified within the request for context is
	 * valid.  If it is valid, a status code of 200 is sent to the response in context.
	 * If the ticket is invalid, a status code of 403 is sent.
	 *
	 * @param ctx The request/response context information.
	 */
	protected void validateTicket(Context ctx)
	{
		try {
			debugOut("Validating ticket.");
			String ticket = ctx.getRequestValue("ticket", "");
			debugOut("Received ticket: " + ticket, ctx);
			if (InsightUtilities.isEmpty(ticket))
				throw new Exception("Ticket is empty.");
			MediaTicket mt = (MediaTicket)ticketCache.get(ticket);
			if (mt != null) {
				if (mt.isTicketValid()) {
					debugOut("Validated ticket.");
					ctx.getResponse().sendError(HttpServletResponse.SC_OK, "Ticket valid.");
					return;
				}
				else
					debugOut("Ticket expired.");
			}
			else
				debugOut("Ticket not registered.");
			// ticket invalid
			ctx.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, "Ticket invalid.");
		}
		catch (Exception e) {
			debugOut("Exception validating ticket: " + e, ctx);
			try {
				ctx.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
			}
			catch (Exception innerEx) {
				debugOut("Exception sending status code:\n" + InsightUtilities.getStackTrace(innerEx), ctx);
			}
		}

	} //validateTicket

	/**
	 * Registers a ticket according to the ticket specified within the request for ctx.
	 * If the registration is successful, a status code of 200 is sent to the response in
	 * ctx.  If the registration is unsuccessful, a status code of 403 is sent.
	 *
	 * @param ctx The request/response context information.
	 */
	protected void registerTicket(Context ctx)
	{
		try {
			String clientIP = ctx.getClientIP();
			debugOut("Verifying client IP: " + clientIP, ctx);
			if (!adminIPs.isIPAddressInRange(clientIP))
				throw new Exception("Client IP: " + clientIP + " not validated.");

			String encTicket = ctx.getRequestValue("ticket", "");
			debugOut("Received encrypted ticket: " + encTicket, ctx);

			if (InsightUtilities.isEmpty(encTicket))
				throw new Exception("Ticket is empty.");

			// decrypt the ticket and manipulate the returned request parameter representation
			String decrypted = decrypt(encTicket);
			debugOut("Ticket decrypted to: " + decrypted, ctx);
			Map params = getAllRequestParameters(decrypted);

			// ticket parameter
			String ticket = (String)params.get("ticket");
			if (InsightUtilities.isEmpty(ticket))
				throw new Exception("Ticket invalid.");
			
			// duration parameter
			int duration = -1;
			try { duration = Integer.parseInt((String)params.get("duration")); }
			catch (Exception e) { }
			debugOut("Received ticket duration: " + duration, ctx);
			if (duration < 0)
				throw new Exception("Ticket duration invalid.");
			
			// maxres parameter
			int maxres = -1;
			try { maxres = Integer.parseInt((String)params.get("maxres")); }
			catch (Exception e) { }
			debugOut("Received max resolution: " + maxres, ctx);
			if (maxres < 0)
				throw new Exception("Max authorized resolution invalid.");

			// wrap the received values in a MediaTicket object
			MediaTicket mt = new MediaTicket(ticket, duration, maxres);
			addTicket(mt);
			// ticket valid
			ctx.getResponse().sendError(HttpServletResponse.SC_OK, "Ticket registered.");
		}
		catch (Exception e) {
			debugOut("Exception registering ticket: " + e, ctx);
			try {
				ctx.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
			}
			catch (Exception innerEx) {
				debugOut("Exception sending status code:\n" + InsightUtilities.getStackTrace(innerEx), ctx);
			}
		}
		
	} //registerTicket

	/**
	 * Fetches the media file specified within the request for context.  The file
	 * gets streamed to the output stream that was associated with the file.
	 *
	 * @param ctx The request/response context information.
	 */
	protected void fetchMedia(Context ctx)
	{
		boolean fileSent = false;
		int mediaRes = -1;
		Map mediaParams = null;
		String mediaFile = null;
		MediaTicket ticket = null;

		try {
			// parse the ticket and media file info from the query string
			String urlQueryStr = ctx.getRequestSignature();
			mediaParams = getAllRequestParameters(ctx);

			if (!ticketlessMode) {
				String ticketStr = (String)mediaParams.get("ticket");
				if (InsightUtilities.isEmpty(ticketStr))
					throw new Exception("Ticket not specified: " + urlQueryStr);
				else
					debugOut("Ticket: " + ticketStr, ctx);
				// verify that the ticket is valid
				ticket = getTicket(ticketStr);
				if (ticket == null)
					throw new Exception("Ticket not found.");
				else if (!ticket.isTicketValid())
					throw new Exception("Ticket has expired.");
			}
			
			// get media file and determine resolution
			mediaFile = getMediaFile(ctx, urlQueryStr);
			debugOut("Media file:\n" + mediaFile, ctx);
			mediaRes = getMediaResolution(mediaFile);
			// if a JP2 file is not resolved then check the request url, leaving out the query
			// string the client writes; this enables image extraction from JP2 still
			if ((mediaRes < 0) && isJp2File(mediaFile))
				mediaRes = getMediaResolution(ctx.getRequest().getRequestURL().toString());
			debugOut("Resolution: " + mediaRes, ctx);
			
			if (cacheAge > 0)
				ctx.getResponse().addHeader("Cache-Control", "max-age=" + cacheAge);

			if (!ticketlessMode) {
				// validate media resolution size against ticket authorization
				if (mediaRes < 0) {
					// Media file not resolved to a resolution marker.
					// SID and JP2 files are assumed to be resolution 5 if supported.
					// Other media types will still throw exception.
					if ((isSidFile(mediaFile) || isJp2File(mediaFile)) && (maxResolution >= 5)) {
						mediaRes = 5;
						debugOut("Assume Resolution: " + mediaRes, ctx);
					}
					else
						throw new Exception("Resolution size could not be determined for: " + urlQueryStr);
				}
				// authorized marker must match or exceed the marker found in the media file name request
				if (mediaRes > ticket.getMaxRes())
					throw new Exception("Requested resolution size (" + mediaRes + ") exceeds authorized size (" + ticket.getMaxRes() + ").");
				if (InsightUtilities.isEmpty(mediaFile))
					throw new Exception("Media file could not be determined:\n" + urlQueryStr);
			}

			// If file is a SID file, then proxy requests to SID server
			if (isSidFile(mediaFile))
				fileSent = proxySidRequest(ctx, mediaFile);
			// If file is a JP2 file, get the extracted file information from the query string
			else if (isJp2File(mediaFile))
				fileSent = sendJp2File(ctx, mediaFile);
			else 
				// Send the media file.
				fileSent = sendMediaFile(ctx, mediaFile);
			
			// if file sending failed then return 404 status code
			if (!fileSent) {
				debugOut("Media file could not be transmitted:\n" + mediaFile, ctx);
				// send the 404 error response
				ctx.getResponse().setContentType("text/html;charset=UTF-8");
				ctx.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND, "Requested media not found.");
				logAccess(mediaRes, mediaParams, ctx, HttpServletResponse.SC_NOT_FOUND);
			}
			else
				logAccess(mediaRes, mediaParams, ctx, HttpServletResponse.SC_OK);
		}
		catch (Exception e) {
			debugOut("Exception fetching media: " + e, ctx);
			debugOut(InsightUtilities.getStackTrace(e), ctx);
			try {
				ctx.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
			}
			catch (Exception innerEx) {
				debugOut("Exception sending status code:\n" + InsightUtilities.getStackTrace(innerEx), ctx);
			}
			logAccess(1, mediaParams, ctx, HttpServletResponse.SC_FORBIDDEN);
		}

	} //fetchMedia

	/**
	 * If access logging is turned on, logs the access information to the current
	 * log file, creating a new log file if necessary.
	 *
	 * @param mediaRes The media resolution value.
	 * @param mediaParams Map of media file parameters.
	 * @param ctx The request context.
	 * @param statusCode The HTTP status code for the request handling result.
	 */
	protected void logAccess(int mediaRes, Map mediaParams, Context ctx, int statusCode)
	{
		if ((!accessLogMode) || ((!logThumbnails) && (mediaRes == 0)))
			return;

		String logFilename = InsightUtilities.appendDateToFilename(logDirectory + accessLogFilename, ".txt");
		debugOut("Writing to log file " + logFilename);
		// add all request parameters except the mediafile and ticket to the params string buffer
		StringBuffer paramsSb = new StringBuffer();
		boolean addAmp = false;
		Iterator keyIt = mediaParams.keySet().iterator();
		Object currKey;
		while (keyIt.hasNext()) {
			currKey = keyIt.next();
			if (!currKey.equals("mediafile") && !currKey.equals("ticket")) {
				if (addAmp)
					paramsSb.append('&');
				addAmp = true;
				paramsSb.append(currKey).append('=');
				paramsSb.append((String)mediaParams.get(currKey));
			}
		}
		if (paramsSb.length() == 0)
			paramsSb = new StringBuffer("-");
		String dateTime = datetimeFormatter.format(new Date());
		FileWriter writer = null;
		String logStr = null;
		try {
			logStr = dateTime + " " + ctx.getClientIP() + " " + "-" + " " +
				InetAddress.getLocalHost().getHostAddress() + " " + ctx.getRequest().getServerPort() +
				" " + ctx.getRequest().getMethod() + " " + mediaParams.get("mediafile") + " " + 
				paramsSb + " " + statusCode + " " + ctx.getHeader("User-Agent") + "\n";

			writer = new FileWriter(logFilename, true);
			writer.write(logStr);
			writer.flush();
			writer.close();
		}
		catch (Exception e) {
			debugOut("Exception writing access log record: " + InsightUtilities.getStackTrace(e));
			try { if (writer != null) writer.close(); }
			catch (Exception ce) { }
		}

	} //logAccess

	/**
	 * Determines if the specified media file signature represents a media file
	 * that we consider to be a valid JP2 file based upon its extension.
	 *
	 * @param mediaFilename The signature to test for validity as a JP2 file type.
	 *
	 * @return True if the file is believed to be a valid JP2 file type.
	 */
	protected boolean isJp2File(String mediaFilename)
	{
		if (InsightUtilities.isNonEmpty(mediaFilename))
			return mediaFilename.toLowerCase().endsWith(".jp2") || mediaFilename.toLowerCase().endsWith(".jpx");
		return false;

	} //isJp2File

	/**
	 * Determines if the specified media file signature represents a media file
	 * that we consider to be a SID file based upon its marker substring pattern.
	 *
	 * @param mediaFilename The signature to test for similarities to a SID file.
	 *
	 * @return True if the signature is believed to be a SID file type.
	 */
	protected boolean isSidFile(String mediaFilename)
	{
		if (InsightUtilities.isNonEmpty(mediaFilename) && InsightUtilities.isNonEmpty(sidUrlMarkerLC))
			return mediaFilename.toLowerCase().indexOf(sidUrlMarkerLC) > -1;
		return false;

	} //isSidFile

	/**
	 * Contacts the SID server and proxies the request.  Sends output back to
	 * the Context outputStream.
	 *
	 */
	protected boolean proxySidRequest(Context ctx, String urlString)
	{
		if ((ctx == null) || (!InsightUtilities.isNonEmpty(urlString)))
			return false;

		try {
			// connect to the remote URL
			URLConnection proxyConn = new URL(urlString).openConnection();
			proxyConn.connect();
			// check to see if the connection succeeded
			int statusCode = MediaSecurityUtilities.getStatusCode(proxyConn);
			debugOut("Status code: " + statusCode, ctx);
			ctx.setStatusCode(statusCode);
			// check the content type
			String contentType = proxyConn.getContentType();
			debugOut("Content type: " + contentType, ctx);
			if (contentType != null)
				ctx.setContentType(contentType);
			// output the image bytes to ctx get the result of the operation to return
			return sendMediaBytes(ctx, proxyConn.getInputStream(), "SID image");
		}
		catch (Exception e) {
			debugOut("Exception contacting SID server:\n" + InsightUtilities.getStackTrace(e), ctx);
			return false;
		}

	} //proxySidRequest

	/**
	 * Extracts the requested portion of the JP2 file and sends those bytes to
	 * the output stream provided by the specified context ctx.
	 *
	 * @param ctx The request context.
	 * @param mediaFilename The name of the file to treat as a JP2 file for extraction.
	 *
	 */
	protected boolean sendJp2File(Context ctx, String mediaFilename) throws Exception
	{
		if ((ctx == null) || (!InsightUtilities.isNonEmpty(mediaFilename)))
			return false;
		
		// make sure the jp2 codec is configured
		if (!configuredJPEG2KCodec) {
			JPEG2KCodec.configure();
			configuredJPEG2KCodec = true;
		}
		
		// set the content type
		ServletContext sc = ctx.getServletContext();
		if (sc != null) {
			// mediaFilename may be a command string and not a filename
			String mimeType = sc.getMimeType(mediaFilename);
			if (mimeType != null)
				ctx.setContentType(mimeType);
		}
		
	    try {
			// extract the media file extraction params from the url query string params
		    int levelReductionFactor = 0;
		    int region_x = 0;
		    int region_y = 0;
		    int region_width = 100;
		    int region_height = 100;
			Map params = getAllRequestParameters(ctx);
			try { levelReductionFactor = Integer.parseInt((String)params.get("level")); }
			catch (Exception e) { }
			try { region_x = Integer.parseInt((String)params.get("x")); }
			catch (Exception e) { }
			try { region_y = Integer.parseInt((String)params.get("y")); }
			catch (Exception e) { }
		    try { region_width = Integer.parseInt((String)params.get("width")); }
			catch (Exception e) { }
		    try { region_height = Integer.parseInt((String)params.get("height")); }
			catch (Exception e) { }
			String extractionRegion = "{" + region_y + "," + region_x + "},{" + region_height + "," + region_width + "}";
			File sourceFile = new File(mediaFilename);
			// check to see if this file has been modified.  if not. then return 304 (just like a small image)
			if (ctx.getRequest().getHeader("If-Modified-Since") != null ||
					ctx.getRequest().getHeader("if-modified-since") != null) {
					String ifModTimeStr = ctx.getRequest().getHeader("If-Modified-Since") != null ?
							ctx.getRequest().getHeader("If-Modified-Since") : ctx.getRequest().getHeader("if-modified-since");
					try {
						Date ifModTime = rfc850.parse(ifModTimeStr);
						if (ifModTime.getTime() > sourceFile.lastModified()) {
							ctx.getResponse().setStatus(HttpServletResponse.SC_NOT_MODIFIED);
							return true; //file was sent
						}
					} catch (Exception e) { System.out.println(e); e.printStackTrace(); }
			}
		    
			// add headers for caching in proxies and browsers
		    // The etag includes the extraction region and level reduction factor
			String etag = String.valueOf(sourceFile.lastModified() + extractionRegion + levelReductionFactor);
			ctx.getResponse().addHeader("ETag", etag);
			if (cacheAge > 0) {
			// create an expires header
				ctx.getResponse().addHeader("Expires", rfc850.format(new Date(System.currentTimeMillis() + (cacheAge * 1000))));
			}
		    // the IP JPEG2K params to configure the decoder
			IJPEG2KDecodeParam decodeParams = JPEG2KCodec.getDefaultJPEG2KDecodeParam();
			decodeParams.setLevelReductionFactor(levelReductionFactor);
			decodeParams.setRegion(extractionRegion);
			// create the decoder
			IJPEG2KImageDecoder inJP2KDecoder = JPEG2KCodec.createJPEG2KDecoder(mediaFilename, decodeParams);
			debugOut("Debug - JP2 source: " + mediaFilename + " levelReductionFactor=" + 
					levelReductionFactor +" extractionRegion=" + extractionRegion);
			// extract the specified file region
			BufferedImage extractedImage = inJP2KDecoder.decodeAsBufferedImage();
		    if( extractedImage != null )
		    {
				// encode the image as jpeg to an output stream for retrieving a byte array
			    BufferedOutputStream       bufOutputStream      = null;
			    ByteArrayOutputStream      byteArrayOutputStream= null;
			    int iq = 15; //compression value between 0 and 100; higher numbers give lower quality/smaller size
		        bufOutputStream = new BufferedOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
		        
		        if(iq < 0)
		        	iq = 0;
		        else if(iq > 100)
		        	iq = 100;
		        float quality = 1.0f - ((float)iq / 100);
		 
			    JPEGImageEncoder outJP2KEncoder = JPEGCodec.createJPEGEncoder(bufOutputStream);
		        JPEGEncodeParam encodeParams = outJP2KEncoder.getDefaultJPEGEncodeParam(extractedImage);
		        encodeParams.setQuality(quality, true);
		        outJP2KEncoder.encode(extractedImage, encodeParams);
		        extractedImage.flush();
		        extractedImage = null;
		 
		        encodeParams = null;
		        outJP2KEncoder = null;
				byte[] byteArr = byteArrayOutputStream.toByteArray();
				long contentLength = byteArr.length;
				InputStream inp = new ByteArrayInputStream(byteArr);
		        byteArr = null;
		        bufOutputStream.flush();
		        bufOutputStream.close();
		        byteArrayOutputStream.flush();
		        byteArrayOutputStream.close();
		        byteArrayOutputStream = null;
		        bufOutputStream = null;

				debugOut("Set content length: " + contentLength, ctx);
				ctx.setContentLength((int)contentLength);

				debugOut("Creating input stream: " + mediaFilename, ctx);
				debugOut("Input stream created.", ctx);
		        
				// send the image file out to the user (returns false if an IOException occurred)
				return sendMediaBytes(ctx, inp, mediaFilename);
				
			}
		    return false;
	    }
	    catch (Exception e) {
	    	debugOut("Exception handling JP2 extraction: " + e, ctx);
	    	return false;
	    }
		catch (Error er) {
			debugOut("Error in sendJp2File():\n" + InsightUtilities.getStackTrace(er));
			return false;
		}
		
	} //sendJp2File

	/**
	 * Sends the specified media file to the output stream of the context.
	 *
	 * @param ctx The request/response context information.
	 * @param mediaFilename The name of the media file to send out in the response.
	 *
	 * @return true If the media was sent, false otherwise.
	 *
	 * @throws Exception If the input stream could not be closed.
	 */
	protected boolean sendMediaFile(Context ctx, String mediaFilename) 
		throws Exception
	{
		if ((ctx == null) || (!InsightUtilities.isNonEmpty(mediaFilename)))
			return false;
		
		// set the content type if mime types are available
		ServletContext sc = ctx.getServletContext();
		if (sc != null) {
			// mediaFilename may be a command string and not a filename
			String mimeType = sc.getMimeType(mediaFilename);
			if (mimeType != null)
				ctx.setContentType(mimeType);
		}

		InputStream inp = null;
		try {
			
			File sourceFile = new File(mediaFilename);
			// check to see if this file has been modified.  if not. then return 304 (just like a small image)
			if (ctx.getRequest().getHeader("If-Modified-Since") != null ||
					ctx.getRequest().getHeader("if-modified-since") != null) {
					String ifModTimeStr = ctx.getRequest().getHeader("If-Modified-Since") != null ?
							ctx.getRequest().getHeader("If-Modified-Since") : ctx.getRequest().getHeader("if-modified-since");
					try {
						Date ifModTime = rfc850.parse(ifModTimeStr);
						if (ifModTime.getTime() > sourceFile.lastModified()) {
							ctx.getResponse().setStatus(HttpServletResponse.SC_NOT_MODIFIED);
							return true; //file was sent
						}
					} catch (Exception e) { System.out.println(e); e.printStackTrace(); }
			}
			
			// add headers for caching in proxies and browsers
			Long ts = Long.valueOf( System.currentTimeMillis() );
			String timeKey = ts.toString();
			Date timeStamp = new Date( System.currentTimeMillis() );
			String etag = String.valueOf(sourceFile.lastModified());
			ctx.getResponse().addHeader("ETag", etag);
			if (cacheAge > 0)
			// create an expires header
				ctx.getResponse().addHeader("Expires", rfc850.format(new Date(System.currentTimeMillis() + (cacheAge * 1000))));

			debugOut("Creating input stream: " + mediaFilename, ctx);
			inp = new FileInputStream(sourceFile);
			
			debugOut("Input stream created.", ctx);

			long contentLength = sourceFile.length();
			debugOut("Set content length: " + contentLength, ctx);
			ctx.setContentLength((int)contentLength);
			
			// send the image file out to the user
			return sendMediaBytes(ctx, inp, mediaFilename);
		}
		catch (FileNotFoundException e) {
			debugOut("Exception creating FileInputStream: " + e, ctx);
		}
		finally {
			if (inp != null)
				inp.close();
		}
		return false;

	} //sendMediaFile

	/**
	 * Sends the file located by the specified input stream inp using the output
	 * stream found within ctx.
	 *
	 * @param ctx Holder of the response information.
	 * @param inp The stream from which to read the file bytes.
	 * @param fileSig The name of the file to be output.
	 *
	 * @return true If the media was sent, false otherwise.
	 */
	protected boolean sendMediaBytes(Context ctx, InputStream inp, String fileSig)
	{
		if ((inp == null) || (ctx == null))
			return false;
		try {
			// if there is no content type, set it to be the default
			// This is simply a general safety valve fallback.  Note that
			// the content type should always have been set prior to this.
			if (!ctx.isContentTypeSet())
				ctx.setContentType("application/octet-stream;name=\"" + fileSig + "\"");
			OutputStream outStream = ctx.getOutputStream();
			int bytesRead = InsightUtilities.copyStreamBytes(inp, outStream, true);
			debugOut("Set content length: " + bytesRead, ctx);
			ctx.setContentLength(bytesRead);
			debugOut("Set status code: " + HttpServletResponse.SC_OK, ctx);
			ctx.setStatusCode(HttpServletResponse.SC_OK);
			outStream.flush();
			inp.close();
			return true;
		}
		catch (IOException e) {
			debugOut("IOException while sending file: " + e, ctx);
			return false;
		}

	} //sendMediaBytes

	/**
	 * Adds a ticket to the ticket cache map.
	 *
	 * @param mt The MediaTicket object to add to the cache.
	 */
	protected void addTicket(MediaTicket mt)
	{
		// add the ticket
		if (mt != null) {
			ticketCache.put(mt.getTicket(), mt);
			debugOut("Added ticket: " + mt);
			// clear out expired tickets
			if (ticketCache.size() > 200)
				removeExpiredTickets();
		}
		
	} //addTicket

	/**
	 * Returns the ticket associated with the specified ticket id.
	 *
	 * @param ticketId The id of the ticket to return.
	 *
	 * @return Returns MediaTicket object associated with ticketId or null
	 * if nothing was found with that ticket id.
	 */
	protected MediaTicket getTicket(String ticketId)
	{
		return (MediaTicket)ticketCache.get(ticketId);

	} //getTicket

	/**
	 * Removes all expired tickets from the ticket cache.
	 */
	protected void removeExpiredTickets()
	{
		// remove the expired tickets
		Iterator it = ticketCache.entrySet().iterator();
		Map.Entry currEntry;
		while (it.hasNext()) {
			currEntry = (Map.Entry)it.next();
			if (!((MediaTicket)currEntry.getValue()).isTicketValid()) {
				debugOut("Removing expired ticket: " + currEntry.getKey());
				it.remove();
			}
		}
	} //removeExpiredTickets

	/**
	 * Adds the JCE provider so the cryptography functions are available.
	 * A secret key is generated from the specified keyString.  This key
	 * may be used for decrypting ticket strings.
	 *
	 * @param keyString Key string for generating JCE secret key.
	 */
	protected void initKey(String keyString)
	{
		try {
			Object providerObj = Class.forName(providerClassName).newInstance();
			Provider provider = (Provider)providerObj;
			Security.addProvider(provider);
			Provider[] sps = Security.getProviders();
			for (int i = 0; i < sps.length; i++)
				debugOut("Provider[" + i + "]: " + sps[i].getName());

			byte[] salt = new byte[]{
				(byte)0x01, (byte)0x02, (byte)0x03, (byte)0x04,
				(byte)0x05, (byte)0x06, (byte)0x07, (byte)0x08};

			// Iteration count for encryption/decryption
			int count = 11;
			// Create parameter spec for randomizing the Cipher
			paramSpec = new PBEParameterSpec(salt, count);

			PBEKeySpec keySpec = new PBEKeySpec(keyString.toCharArray());
			// generate the secret key using the JCE provider
			secretKey = SecretKeyFactory.getInstance(algorithm, provider.getName()).generateSecret(keySpec);

			cipher = Cipher.getInstance(transformation, provider.getName());

			// round-trip test of the configured cipher
			debugOut(">>> " + "Cryptography TEST" + " <<<");
			String plainText = "encryptiontest";
			debugOut("Encrypt: " + plainText);
			String encryptedText = encrypt(plainText);
			debugOut("Cipher text: " + encryptedText);
			plainText = null;
			plainText = decrypt(encryptedText);
			debugOut("Decrypts to: " + plainText);
			if (plainText.equals("encryptiontest")) {
				debugOut("SUCCESS: Original text matches decrypted text.");
			}
			else {
				debugOut("Cryptography ERROR: Original text does NOT match decrypted text.");
			}
			debugOut(">>> " + "End TEST" + " <<<");
		}
		catch (Exception e) {
			debugOut("Exception in initKey():\n" + InsightUtilities.getStackTrace(e));
		}
		catch (Error e) {
			debugOut("Error in initKey():\n" + InsightUtilities.getStackTrace(e));
		}

	} //initKey

	/**
	 * Encrypts the specified plain-text string.  The result is available as
	 * an ASCII string suitable for use as part of a URL query string parameter
	 * value.
	 *
	 * @param plainText The plain-text string to be encrypted.
	 *
	 * @return Cipher text encrypted representation of plainText.
	 */
	public String encrypt(String plainText)
	{
		try {
			// The Cipher must be initialized for encryption before use.
			// Cipher is not thread safe therefore a synchronized block is required.
			synchronized (cipher) {
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
				// Encrypt the string and return as url-encoded text
				return URLEncoder.encode(new BASE64Encoder().encode(
					cipher.doFinal(plainText.getBytes())), "UTF-8");
			}
		}
		catch (Exception e) {
			debugOut("Exception in encrypt():\n" + InsightUtilities.getStackTrace(e));
		}
		return "";

	} //encrypt

	/**
	 * Decrypts the specified url-encoded, base-64 encoded cipher text.
	 *
	 * @param cipherText The cipher text to be decrypted.
	 *
	 * @return The decrypted plain text, or an empty string on failure.
	 */
	protected String decrypt(String cipherText)
	{
		try {
			// Cipher is not thread safe therefore a synchronized block is required.
			synchronized (cipher) {
				// Initialize the same cipher for decryption
				cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
				// Decrypt the cipher text that was taken as a url-encoded base-64 encoded representation
				return new String(
					cipher.doFinal(new BASE64Decoder().decodeBuffer(
					URLDecoder.decode(cipherText, "UTF-8"))));
			}
		}
		catch (Exception e) {
			debugOut("Exception in decrypt():\n" + InsightUtilities.getStackTrace(e));
		}
		return "";
		
	} //decrypt

} //class MediaSecurityHandler
