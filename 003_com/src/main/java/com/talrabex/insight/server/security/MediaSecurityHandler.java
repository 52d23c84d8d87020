package com.talrabex.insight.server.security;

import com.talrabex.insight.core.jpeg2000.IJPEG2KDecodeParam;
import com.talrabex.insight.core.jpeg2000.IJPEG2KImageDecoder;
import com.talrabex.insight.core.jpeg2000.JPEG2KCodec;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.usergroup.IPAddressCollection;
import com.talrabex.insight.server.util.LunaBookManager;
import com.talrabex.insight.server.util.ZipFileReader;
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
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringBufferInputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import java.util.Base64;

/**
 * Handler for media requests with security enabled.
 */
public class MediaSecurityHandler
	implements MediaSecurityConstants
{
	/** Ticket length (char count). */
	protected static final int TICKET_LENGTH = 20;

	/** Output buffer size. */
	protected static final int BUFFER_SIZE = 32768;

	/** Random number generator. */
	protected static Random random = new SecureRandom();

	/**
	 * Used internally to indicate this class to debug stmts.
	 *
	 * @param debugStr	Debug message.
	 */
	public static void debugOut(String debugStr)
	{
		debugOut(debugStr, null, Debug.MEDIUM);
	}

	/**
	 * Used internally to indicate this class to debug stmts.
	 * Also sends the current request's client IP to debug.
	 *
	 * @param debugStr	Debug message.
	 */
	public static void debugOut(String debugStr, Context ctx)
	{
		debugOut(debugStr, ctx, Debug.MEDIUM);
	}

	/**
	 * Used internally to indicate this class to debug stmts.
	 * Also sends the current request's client IP to debug.
	 *
	 * @param debugStr	Debug message.
	 */
	public static void debugOut(String debugStr,  Context ctx, int debugLevel)
	{
		if (ctx == null)
			Debug.debugOut("MediaSecurityHandler: " + debugStr, debugLevel);
		else Debug.debugOut("MSecHndlr(" + ctx.getClientIP() + "): " + debugStr, debugLevel);
	}

	/**
	 * Generates a randomly-constructed ticket string beginning with
	 * "T" and made up solely of CAPITAL letters, of length
	 * <code>TICKET_LENGTH</code>.
	 *
	 * @return Newly-generated ticket.
	 */
	public static String generateTicket()
	{
		return generateTicket(TICKET_LENGTH);
	}

	/**
	 * Generates a randomly-constructed ticket string beginning with
	 * "T" and made up solely of CAPITAL letters, of length
	 * <code>ticketLength</code>.
	 *
	 * @param ticketLength	Length of ticket (characters, must be > 0).
	 * @return Newly-generated ticket.
	 */
	public static String generateTicket(int ticketLength)
	{
		StringBuffer ticket = new StringBuffer("T");
		for (int i = 0; i < ticketLength; ++i)
		{
			int randomNumber = 65 + (int)(random.nextDouble() * 26);
			ticket.append((char)randomNumber);
		}

		return ticket.toString();
	}

	/**
	 * Given a context containing one or more fully-URL-encoded parameters,
	 * returns a map with the parameter names as keys and the parameter
	 * values as the corresponding map values, with any internal URL-encoding
	 * decoded.
	 *
	 * @param ctx	Context containing encoded parameters.
	 * @return Newly-generated map.
	 */
	public static Map getAllRequestParameters(Context ctx)
	{
		return getAllRequestParameters(ctx.getRequest().getQueryString());
	}

	/**
	 * Given a query string containing one or more fully-URL-encoded parameters,
	 * returns a map with the parameter names as keys and the parameter
	 * values as the corresponding map values, with any internal URL-encoding
	 * decoded.
	 *
	 * @param query	Encoded query string to parse.
	 * @return Newly-generated map.
	 */
	public static Map getAllRequestParameters(String query)
	{
		HashMap map = new HashMap();

		try
		{
			String decoded = URLDecoder.decode(query, "UTF-8");
			StringTokenizer tokenizer = new StringTokenizer(decoded, "?&");
			while (tokenizer.hasMoreElements())
			{
				String piece = tokenizer.nextToken();
				int equalsPosition = piece.indexOf('=');
				if (equalsPosition > 0)
				{
					if (equalsPosition == piece.length() - 1)
						map.put(piece.substring(0, equalsPosition), null);
					else map.put(piece.substring(0, equalsPosition), piece.substring(equalsPosition + 1));
				}
				else if (equalsPosition == -1)
					map.put(piece, null);
			}
		}
		catch (Exception exc)
		{
		}

		return map;
	}

	/**
	 * Parses a string containing comma, space or tab-delimited resolution
	 * markers and returns a list containing the individual markers.
	 *
	 * @param markers Comma, space or tab-delimited string of resolution markers.
	 * @return Newly-generated list.
	 */
	public static List parseResolutionMarkers(String markers)
	{
		List resMarkers = new Vector(0);
		if (InsightUtilities.isNonEmpty(markers))
		{
			StringTokenizer st = new StringTokenizer(markers, ", \t\n\r\f", false);
			while (st.hasMoreTokens())
				resMarkers.add(st.nextToken());
		}

		return resMarkers;
	}

	/** Location to store access logs. */
	protected String logDirectory = "";

	/** Filename to use for logs */
	protected String accessLogFilename = "";

	/** Whether or not to log accesses. */
	protected boolean accessLogMode = false;

	/** Whether or not to log thumbnail image accesses. */
	protected boolean logThumbnails = false;

	/** Used to format timestamps. */
	protected SimpleDateFormat datetimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** Ticketless mode. */
	protected boolean ticketlessMode = false;

	/** Ticket -> MediaTicket. */
	protected Map ticketCache = new Hashtable();

	/** Media file root directory. */
	protected String fileRootDir = "";

	/** Media Servlet base url. */
	protected String servletBaseUrl = "";

	/** Ticket duration, in minutes. */
	protected int ticketDurationMin = 0;

	/**
	 * Whether media files resolving outside the root directory are allowed
	 * (never on Windows).
	 */
	protected boolean allowLinking = false;

	/** Shared matching security key. */
	protected String securityKey = "";

	/** Maximum recognized resolution. */
	protected int maxResolution = 0;

	/** Resolution level to resolution marker list (lowercased). */
	protected List resolutionMarkersLC = new Vector();

	/** Marker used in request urls to indicate sid file, naming the SID server (host[:port]/path). All lowercase. */
	protected String sidUrlMarkerLC;

	/** IP address collection for ticket registration. */
	protected IPAddressCollection adminIPs = null;

	/** JCE provider class name. */
	protected String providerClassName = "org.bouncycastle.jce.provider.BouncyCastleProvider";

	/** Crypto algorithm. */
	protected String algorithm = "PBEWithSHAAnd3-KeyTripleDES-CBC";

	/** Crypto transformation. */
	protected String transformation = "PBEWithSHAAnd3-KeyTripleDES-CBC";

	/** Secret crypto key text. */
	protected String secretKeyStr = null;

	/** Parameter spec. */
	protected AlgorithmParameterSpec paramSpec;

	/** Secret key. */
	protected SecretKey secretKey;

	/** Crypto cipher. */
	protected Cipher cipher;

	/**
	 * Configures this handler from the given properties.
	 *
	 * @param props Properties to use.
	 */
	public void configure(EnhancedProperties props)
	{
		try
		{
			logDirectory = props.getProperty("LogDirectory",logDirectory);
			if (!logDirectory.equals("") && !logDirectory.endsWith(File.separator)) {
				logDirectory = logDirectory + File.separator;
			}
			accessLogFilename = props.getProperty("AccessLogFilename", accessLogFilename);
			accessLogMode = props.getBooleanProperty("AccessLogMode", accessLogMode);
			logThumbnails = props.getBooleanProperty("LogThumbnails", logThumbnails);
			allowLinking = props.getBooleanProperty("AllowLinking", allowLinking);
			debugOut("Log directory: " + logDirectory);
			debugOut("Log filename: " + accessLogFilename);
			debugOut("Log mode: " + accessLogMode);
			debugOut("allowLinking: " + allowLinking);

			servletBaseUrl = props.getProperty("MediaSecurityServletUrl", "");
			debugOut("Media servlet base URL: " + servletBaseUrl);

			securityKey = props.getProperty("MediaSecurityKey", "");
			debugOut("Media security key = " + (InsightUtilities.isNonEmpty(securityKey) ? "****" : ""));

			ticketlessMode = props.getBooleanProperty("MediaSecurityTicketless", ticketlessMode);
			if (!ticketlessMode)
			{
				ticketDurationMin = props.getIntegerProperty("MediaTicketDuration", -1);
				debugOut("Ticket duration (min): " + ticketDurationMin);
			}

			fileRootDir = props.getProperty("MediaFileRootDir", "");

			// normalize path separators for this platform...
			if (File.separatorChar == '\\')
				fileRootDir = fileRootDir.replace('/', File.separatorChar);
			else fileRootDir = fileRootDir.replace('\\', File.separatorChar);

			debugOut("Media file root dir: " + fileRootDir);

			maxResolution = props.getIntegerProperty("MaxResolution", -1);
			debugOut("Max resolution: " + maxResolution);

			resolutionMarkersLC.clear();
			for (int res = 0; res <= maxResolution; ++res)
			{
				List resMarkers = parseResolutionMarkers(URLDecoder.decode(
					props.getProperty("ResolutionMarker" + res, ""), "UTF-8").toLowerCase());

				debugOut("Resolution marker " + res + ": " + resMarkers);
				resolutionMarkersLC.add(resMarkers);
			}

			sidUrlMarkerLC = URLDecoder.decode(
				props.getProperty("SidUrlMarker", ""), "UTF-8").toLowerCase();
			debugOut("Sid url marker: " + sidUrlMarkerLC);

			String adminIPsStr = props.getProperty("MediaSecurityAdminIPs", "");
			debugOut("Media security admin IPs: " + adminIPsStr);
			adminIPs = new IPAddressCollection(adminIPsStr);

			if (!ticketlessMode)
			{
				secretKeyStr = props.getProperty("MediaSecuritySecretKey", "default");
				debugOut("Media security secret key: ****");

				providerClassName = props.getProperty("MediaSecurityJCEProvider", providerClassName);
				debugOut("JCE provider class name: " + providerClassName);

				algorithm = props.getProperty("MediaSecurityAlgorithm", algorithm);
				debugOut("Media security algorithm: " + algorithm);

				transformation = props.getProperty("MediaSecurityTransformation", algorithm);
				debugOut("Media security transformation: " + transformation);

				initKey(secretKeyStr);
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in configure():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Handles a media security request (ticket registration, validation, etc).
	 * Always returns true.
	 *
	 * @param ctx	HTTP request context.
	 * @return True.
	 */
	public boolean handleRequest(Context ctx)
	{
		debugOut("Received command: " + ctx.getCommand(), ctx);
		debugOut("URL request:\n" + ctx.getRequestSignature(), ctx);

		if (ctx.getCommand().equalsIgnoreCase("register"))
			registerTicket(ctx);
		else if (ctx.getCommand().equalsIgnoreCase("validate"))
			validateTicket(ctx);
		else
		{
			debugOut("Handling media request.", ctx);
			fetchMedia(ctx);
		}

		return true;
	}

	/**
	 * Returns the resolution level of the media file included in the
	 * given url. Returns -1 if it cannot be determined.
	 *
	 * @param url	URL representing media file to get resolution of.
	 * @return Resolution level.
	 */
	protected int getMediaResolution(String url)
	{
		if (InsightUtilities.isNonEmpty(url))
		{
			String urlLC = URLDecoder.decode(url).toLowerCase();
			String urlFwdSlash = urlLC.replace(File.separatorChar, '/');
			for (int res = 0; res < resolutionMarkersLC.size(); ++res)
			{
				List resMarkers = (List)resolutionMarkersLC.get(res);
				debugOut("Res marker[" + res + "]: " + resMarkers);

				for (int marker = 0; marker < resMarkers.size(); ++marker)
				{
					String aMarker = (String)resMarkers.get(marker);
					if (InsightUtilities.isNonEmpty(aMarker) && (urlLC.indexOf(aMarker) > -1 || urlFwdSlash.indexOf(aMarker) > -1))
						return res;
				}
			}
		}

		return -1; // could not determine resolution...
	}

	/**
	 * Returns the full path name of the requested media file.
	 *
	 * @return Full path name of the requested media file.
	 * @throws Exception	If an exception occurs.
	 */
	protected String getMediaFile(Context ctx, String url)
		throws Exception
	{
		if (ctx != null && InsightUtilities.isNonEmpty(url))
		{
			String urlDecoded = url;

			// strip out all URL-formatted params to get to the "real" file
			// name...
			String search = "mediafile=";
			int index = InsightUtilities.indexOf(urlDecoded, search, true);
			if (index > -1)
			{
				String filename = urlDecoded.substring(index + search.length());

				if (isSidFile(filename))
				{
					if (!filename.toLowerCase().startsWith("http://"))
						filename = "http://" + filename;
					// only the SID server (host[:port]) that the marker names is contacted
					if (!new URL(filename).getAuthority().equalsIgnoreCase(new URL("http://" + sidUrlMarkerLC.replaceFirst("^http://", "")).getAuthority()))
						throw new Exception("Requested media file name has been compromised.");
				}
				else
				{
					int questionIdx = filename.indexOf('?');
					if (questionIdx > -1)
						filename = filename.substring(0, questionIdx);

					int ampersandIdx = filename.indexOf('&');
					if (ampersandIdx > -1)
						filename = filename.substring(0, ampersandIdx);

					// normalize path separators for this platform...
					if (File.separatorChar == '\\')
						filename = filename.replace('/', File.separatorChar);
					else filename = filename.replace('\\', File.separatorChar);

					filename = InsightUtilities.concatFilepath(fileRootDir, filename);
					debugOut("fileName: " + filename);
					filename = new File(filename).getCanonicalPath();
					//check for directory traversal
					debugOut("fileRootDir: " + fileRootDir +  " OS Name: " +  System.getProperty("os.name") +" allowLinking: "+allowLinking);
					String rootPrefix = new File(fileRootDir).getCanonicalPath();
					if (!rootPrefix.endsWith(File.separator))
						rootPrefix = rootPrefix + File.separator;
					if( filename.startsWith(rootPrefix) || (!System.getProperty("os.name").startsWith("Windows") && allowLinking) )
					{
						return filename;
					}
					else
					{
						debugOut("Media file name compromised:\n" + filename, ctx);
						throw new Exception("Requested media file name has been compromised.");
					}
				}

				return filename;
			}
		}

		return null; // file name could not be determined
	}

	/**
	 * Returns the root url path to this servlet.
	 *
	 * @return Root url path to this servlet.
	 */
	public String getServletBaseUrl()
	{
		return servletBaseUrl;
	}

	/**
	 * Returns whether ticketless mode is/on or off.
	 *
	 * @return True if ticketless mode is on; false if off.
	 */
	public boolean isTicketlessMode()
	{
	    return ticketlessMode;
	}

	/**
	 * Returns the number of minutes that a newly-generated
	 * ticket is valid for.
	 *
	 * @return Number of minutes a newly-generated ticket is valid for.
	 */
	public int getTicketDuration()
	{
		return ticketDurationMin;
	}

	/**
	 * Returns the secret security key shared between media servlet
	 * deployments.
	 *
	 * @return Secret security key.
	 */
	public String getSecurityKey()
	{
		return securityKey;
	}

	/**
	 * Validates the ticket submitted with the request, recording the result
	 * to the response.
	 *
	 * @param	ctx	Request context to figure response into.
	 */
	protected void validateTicket(Context ctx)
	{
		try
		{
			debugOut("Validating ticket.");
			String ticket = ctx.getRequestValue("ticket", "");
			debugOut("Received ticket: " + ticket, ctx);

			if (InsightUtilities.isEmpty(ticket))
				throw new Exception("Ticket is empty.");

			MediaTicket mTicket = (MediaTicket)ticketCache.get(ticket);
			if (mTicket != null)
			{
				if (mTicket.isTicketValid())
				{
					debugOut("Validated ticket.");
					ctx.getResponse().sendError(HttpServletResponse.SC_OK, "Ticket valid.");
					return;
				}
				else debugOut("Ticket expired.");
			}
			else debugOut("Ticket not registered.");

			// ticket not found... so fail...
			ctx.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, "Ticket invalid.");
		}
		catch (Exception exc)
		{
			debugOut("Exception validating ticket: " + exc, ctx);

			try
			{
				ctx.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, exc.getMessage());
			}
			catch (Exception exc2) { debugOut("Exception sending status code:\n" + InsightUtilities.getStackTrace(exc2), ctx); }
		}
	}

	/**
	 * Registers the ticket submitted with the request, recording the result.
	 *
	 * @param	ctx	Request context to figure response into.
	 */
	protected void registerTicket(Context ctx)
	{
		try
		{
			// verify client IP...
			String clientIP = ctx.getClientIP();
			debugOut("Verifying client IP: " + clientIP, ctx);

			if (!adminIPs.isIPAddressInRange(clientIP))
				throw new Exception("Client IP: " + clientIP + " not validated.");

			// decrypt ticket...
			String encTicket = ctx.getRequestValue("ticket", "");
			debugOut("Received encrypted ticket: " + encTicket, ctx);

			if (InsightUtilities.isEmpty(encTicket))
				throw new Exception("Ticket is empty.");

			String ticketStr = decrypt(encTicket);
			debugOut("Ticket decrypted to: " + ticketStr, ctx);

			Map params = getAllRequestParameters(ticketStr);
			String ticket = (String)params.get("ticket");
			if (InsightUtilities.isEmpty(ticket))
				throw new Exception("Ticket invalid.");

			int durationMin = -1;
			try { durationMin = Integer.parseInt((String)params.get("duration")); }
			catch (Exception xxx) {} // ignore
			debugOut("Received ticket duration: " + durationMin, ctx);
			if (durationMin < 0)
				throw new Exception("Ticket duration invalid.");

			int maxAuthResolution = -1;
			try { maxAuthResolution = Integer.parseInt((String)params.get("maxres")); }
			catch (Exception xxx) {} // ignore
			debugOut("Received max resolution: " + maxAuthResolution, ctx);
			if (maxAuthResolution < 0)
				throw new Exception("Max authorized resolution invalid.");

			// should be good... register ticket...
			addTicket(new MediaTicket(ticket, durationMin, maxAuthResolution));
			ctx.getResponse().sendError(HttpServletResponse.SC_OK, "Ticket registered.");
		}
		catch (Exception exc)
		{
			debugOut("Exception registering ticket: " + exc, ctx);

			try
			{
				ctx.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, exc.getMessage());
			}
			catch (Exception exc2) { debugOut("Exception sending status code:\n" + InsightUtilities.getStackTrace(exc2), ctx); }
		}
	}

	/**
	 * Handles a media request, validating the submitted ticket and sending the
	 * request media file back to the submitter. This method also records all
	 * activity (failed and successful) in the log files.
	 *
	 * @param	ctx	Request context to figure response into.
	 */
	protected void fetchMedia(Context ctx)
	{
		Map allReqParams = null;
		String mediaFile = null;
		try
		{
			String fullRequestUrl = ctx.getRequestSignature();

			allReqParams = getAllRequestParameters(ctx);

			MediaTicket ticket = null;
			if (!ticketlessMode)
			{
				String ticketNum = (String)allReqParams.get("ticket");
				if (InsightUtilities.isEmpty(ticketNum))
					throw new Exception("Ticket not specified: " + fullRequestUrl);

				debugOut("Ticket: " + ticketNum, ctx);

				// retrieve ticket...
				ticket = getTicket(ticketNum);
				if (ticket == null)
					throw new Exception("Ticket not found.");
				else if (!ticket.isTicketValid())
					throw new Exception("Ticket has expired.");
			}

			// retrieve real media file being requested...
			mediaFile = getMediaFile(ctx, fullRequestUrl);
			debugOut("Media file:\n" + mediaFile, ctx);

			int resolution = getMediaResolution(mediaFile);
			if( resolution < 0 && isJp2File(mediaFile))
				resolution = getMediaResolution(ctx.getRequest().getRequestURL().toString());
			debugOut("Resolution: " + resolution, ctx);

			// see if this resolution level is authorized...
			if (!ticketlessMode)
			{
				if (resolution < 0)
				{
					if ((!isSidFile(mediaFile)) && (!isJp2File(mediaFile)) || maxResolution < 5)
					{
						if ((mediaFile == null || mediaFile.replace(File.separatorChar, '/').indexOf("/MISC/") < 0) || maxResolution < 2)
							throw new Exception("Resolution size could not be determined for: " + fullRequestUrl);
						else resolution = 2;
					}
					else
					{
						resolution = 5; // use max for SID and JP2 to ensure auth
						debugOut("Assume Resolution: " + resolution, ctx);
					}
				}
				if (resolution > ticket.getMaxRes())
				{
					throw new Exception("Requested resolution size (" + resolution + ") exceeds authorized size (" + ticket.getMaxRes() + ").");
				}

				if (InsightUtilities.isEmpty(mediaFile))
					throw new Exception("Media file could not be determined:\n" + fullRequestUrl);
			}

			// now serve up the file...
			boolean success = false;
			if (isSidFile(mediaFile))
				success = proxySidRequest(ctx, mediaFile);
			else if (isJp2File(mediaFile))
				success = sendJp2File(ctx, mediaFile);
			else if (isBook(mediaFile))
			{
				debugOut(mediaFile + " - is a book");
				success = sendBookContent(ctx, mediaFile);
			}
			else success = sendMediaFile(ctx, mediaFile);

			if (!success)
			{
				debugOut("Media file could not be transmitted:\n" + mediaFile, ctx);
				ctx.getResponse().setContentType("text/html;charset=UTF-8");
				ctx.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND, "Requested media not found.");
				logAccess(resolution, allReqParams, ctx, HttpServletResponse.SC_NOT_FOUND);
			}
			else logAccess(resolution, allReqParams, ctx, HttpServletResponse.SC_OK);
		}
		catch (Exception exc)
		{
			debugOut("Exception fetching media: " + exc, ctx);
			debugOut(InsightUtilities.getStackTrace(exc), ctx);

			try
			{
				ctx.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, exc.getMessage());
			}
			catch (Exception exc2) { debugOut("Exception sending status code:\n" + InsightUtilities.getStackTrace(exc2), ctx); }

			logAccess(1, allReqParams, ctx, HttpServletResponse.SC_FORBIDDEN);
		}
	}

	/**
	 * Records information about the current access to the log file.
	 *
	 * @param resolution Resolution of access.
	 * @param requestParams Request parameters.
	 * @param ctx Current context.
	 * @param status HTTP response status code.
	 */
	protected void logAccess(int resolution, Map requestParams, Context ctx, int status)
	{
		if (!accessLogMode)
			return; // access logging is off...

		if (!logThumbnails && resolution == 0)
			return; // not logging thumbnail images...

		// log the access...
		String datedLogFilename = InsightUtilities.appendDateToFilename(
			logDirectory + accessLogFilename, ".txt");
		debugOut("Writing to log file " + datedLogFilename);

		StringBuffer paramBuffer = new StringBuffer();
		boolean haveQueryString = false;
		Iterator it = requestParams.keySet().iterator();
		while (it.hasNext())
		{
			String paramName = (String)it.next();

			if (paramName.equals("mediafile") || paramName.equals("ticket"))
				continue; // skip these params...

			if (haveQueryString)
				paramBuffer.append('&');
			haveQueryString = true;
			paramBuffer.append(paramName).append('=');
			paramBuffer.append((String)requestParams.get(paramName));
		}
		if (paramBuffer.length() == 0)
			paramBuffer = new StringBuffer("-");

		String datetime = datetimeFormatter.format(new Date());
		FileWriter writer = null;
		try
		{
			String accessRecord =
				datetime + " " +
				ctx.getClientIP() + " " +
				"-" + // user
				" " + InetAddress.getLocalHost().getHostAddress() + // host IP address
				" " + ctx.getRequest().getServerPort() + // server port
				" " + ctx.getRequest().getMethod() + // method
				" " + requestParams.get("mediafile") + // mediafile...
				" " + paramBuffer + // querystring
				" " + status + // status
				" " + ctx.getHeader("User-Agent") + // User-Agent
				"\n";
			writer = new FileWriter(datedLogFilename, true);
			writer.write(accessRecord);
			writer.flush();
			writer.close();
		}
		catch (Exception exc)
		{
			debugOut("Exception writing access log record: " + InsightUtilities.getStackTrace(exc));
			if (writer != null)
			{ try { writer.close(); } catch (Exception exc2) {} }
		}
	}

	/**
	 * Returns true if the given filename represents a book/
	 *
	 * @param	filename	Filename to check.
	 * @return Returns true if the given filename represents a book.
	 */
	protected boolean isBook(String filename)
	{
		if (InsightUtilities.isNonEmpty(filename))
		{
			return filename.toLowerCase().endsWith(".book");
		}

		return false;
	}

	/**
	 * Returns true if the given filename represents a JP2 file.
	 *
	 * @param	filename	Filename to check.
	 * @return True if the given filename represents a JP2 file.
	 */
	protected boolean isJp2File(String filename)
	{
		if (InsightUtilities.isNonEmpty(filename))
		{
			return filename.toLowerCase().endsWith(".jp2") || filename.toLowerCase().endsWith(".jpx");
		}

		return false;
	}


	/**
	 * Returns true if the given filename represents a SID file.
	 *
	 * @param	filename	Filename to check.
	 * @return True if the given filename represents a SID file.
	 */
	protected boolean isSidFile(String filename)
	{
		if (InsightUtilities.isNonEmpty(filename) && InsightUtilities.isNonEmpty(sidUrlMarkerLC))
		{
			// for now assume that any extension can represent a .sid file...
			return filename.toLowerCase().indexOf(sidUrlMarkerLC) > -1;
		}

		return false;
	}

	/**
	 * Fetches the url and passes back the response bytes. This method
	 * assumes that the file referenced by the url is a SID file.
	 *
	 * @param ctx Context representing client request.
	 * @param sidUrlStr Url to fetch the media from.
	 * @return True if proxied connection is successful; false otherwise.
	 */
	protected boolean proxySidRequest(Context ctx, String sidUrlStr)
	{
		if ((ctx != null) && InsightUtilities.isNonEmpty(sidUrlStr))
		{
			try
			{
				URL sidUrl = new URL(sidUrlStr);
				URLConnection urlConnection = sidUrl.openConnection();
				urlConnection.connect();
				int statusCode = MediaSecurityUtilities.getStatusCode(urlConnection);
				debugOut("Status code: " + statusCode, ctx);
				ctx.setStatusCode(statusCode);

				String contentType = urlConnection.getContentType();
				debugOut("Content type: " + contentType, ctx);
				if (contentType != null)
					ctx.setContentType(contentType);

				return sendMediaBytes(ctx, urlConnection.getInputStream(), "SID image");
			}
			catch (Exception exc)
			{
				debugOut("Exception contacting SID server:\n" +
					InsightUtilities.getStackTrace(exc), ctx);
			}
		}

		return false;
	}

	private static boolean configuredJPEG2KCodec = false;

	/**
	 * Attempts to send the given jp2 file to the requesting client.
	 *
	 * @param ctx Context containing request information.
	 * @param filename Name of file to send.
	 * @return True if successful; false otherwise.
	 */
	protected boolean sendJp2File(Context ctx, String filename)
		throws Exception
	{
		if ((ctx != null) && InsightUtilities.isNonEmpty(filename))
		{
			if (!configuredJPEG2KCodec) {
				JPEG2KCodec.configure();
				configuredJPEG2KCodec = true;
			}

			ServletContext servletContext = ctx.getServletContext();
			if (servletContext != null)
			{
				String mimeType = servletContext.getMimeType(filename);
				if (mimeType != null)
					ctx.setContentType(mimeType);
			}

			try
			{
				int levelReductionFactor = 0;
				int x = 0;
				int y = 0;
				int w = 100;
				int h = 100;

				Map allReqParams = getAllRequestParameters(ctx);

				try { levelReductionFactor = Integer.parseInt((String)allReqParams.get("level")); }
				catch (Exception xxx) {} // ignore
				try { x = Integer.parseInt((String)allReqParams.get("x")); }
				catch (Exception xxx) {} // ignore
				try { y = Integer.parseInt((String)allReqParams.get("y")); }
				catch (Exception xxx) {} // ignore
				try { w = Integer.parseInt((String)allReqParams.get("width")); }
				catch (Exception xxx) {} // ignore
				try { h = Integer.parseInt((String)allReqParams.get("height")); }
				catch (Exception xxx) {} // ignore

				String extractionRegion = "{" + y + "," + x + "},{" + h + "," + w + "}";
				IJPEG2KDecodeParam params = JPEG2KCodec.getDefaultJPEG2KDecodeParam();
				params.setLevelReductionFactor(levelReductionFactor);
				params.setRegion(extractionRegion);
				IJPEG2KImageDecoder decoder = JPEG2KCodec.createJPEG2KDecoder(filename, params);

				debugOut("Debug - JP2 source: " + filename + " levelReductionFactor=" + levelReductionFactor + " extractionRegion=" + extractionRegion);

				BufferedImage bi = decoder.decodeAsBufferedImage();

				if (bi == null)
					return false;

				// Encode to byte array
				ByteArrayOutputStream outputStream = null;
				BufferedOutputStream bOutputStream = null;
				outputStream = new ByteArrayOutputStream();
				bOutputStream = new BufferedOutputStream(outputStream);

				// Use standard image codecs to convert
				int compressionLevel = 15;
				if (compressionLevel < 0)
					compressionLevel = 0;
				else if (compressionLevel > 100)
					compressionLevel = 100;
				float qualityLevel = 1.0f - (compressionLevel / 100.0f);

				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bOutputStream);
				JPEGEncodeParam encodeParam = encoder.getDefaultJPEGEncodeParam(bi);
				encodeParam.setQuality(qualityLevel, true);
				encoder.encode(bi, encodeParam);
				bOutputStream.flush();

				bi.flush(); bi = null;

				InputStream inputStream = null;

				byte[] imgBytes = outputStream.toByteArray(); // possible out of memory
				long fileSize = imgBytes.length;
				inputStream = new ByteArrayInputStream(imgBytes);
				imgBytes = null;

				bOutputStream.flush();
				bOutputStream.close();

				outputStream.flush();
				outputStream.close();

				debugOut("Set content length: " + fileSize, ctx);
				ctx.setContentLength((int)fileSize);

				debugOut("Creating input stream: " + filename, ctx);

				debugOut("Input stream created.", ctx);

				return sendMediaBytes(ctx, inputStream, filename);
			}
			catch (Exception exc)
			{
				debugOut("Exception handling JP2 extraction: " + exc, ctx);
			}
			catch (Error err) // out of memory possible
			{
				debugOut("Error in sendJp2File():\n" + InsightUtilities.getStackTrace(err));
			}
		}

		return false;
	}

	/**
	 * Attempts to send the given media file to the requesting client.
	 *
	 * @param ctx Context containing request informaiton.
	 * @param filename Name of file to send.
	 * @return True if successful; false otherwise.
	 */
	protected boolean sendMediaFile(Context ctx, String filename)
		throws Exception
	{
		if ((ctx != null) && InsightUtilities.isNonEmpty(filename))
		{
			ServletContext servletContext = ctx.getServletContext();
			if (servletContext != null)
			{
				String mimeType = servletContext.getMimeType(filename);
				if (mimeType != null)
					ctx.setContentType(mimeType);
			}

			InputStream inputStream = null;
			try
			{
				File file = new File(filename);

				debugOut("Creating input stream: " + filename, ctx);
				inputStream = new FileInputStream(file);
				debugOut("Input stream created.", ctx);

				long fileSize = file.length();
				debugOut("Set content length: " + fileSize, ctx);
				ctx.setContentLength((int)fileSize);

				return sendMediaBytes(ctx, inputStream, filename);
			}
			catch (FileNotFoundException exc)
			{
				debugOut("Exception creating FileInputStream: " + exc, ctx);
			}
			finally
			{
				if (inputStream != null)
					inputStream.close();
			}
		}

		return false;
	}

	protected boolean sendBookContent(Context ctx, String bookMedia) throws Exception{
		Map allReqParams = getAllRequestParameters(ctx);
		String bookFolder = bookMedia.substring(0, bookMedia.lastIndexOf(File.separator));
		String internalFileName = null;
		String zipFileName = null;
		String searchTerm = null;
		String bookFile = null;
		try{
			internalFileName = (String)allReqParams.get("page");
			zipFileName = (String)allReqParams.get("zip");
			bookFile = (String)allReqParams.get("bookFile");
			if(zipFileName!=null && zipFileName.lastIndexOf(File.separator)==-1){
			    zipFileName = bookFolder+File.separator+zipFileName;
			}
			searchTerm = (String)allReqParams.get("term");
		}catch(Exception exc){
			debugOut("Error  while extracting the params for book " +InsightUtilities.getStackTrace(exc));
		}
		debugOut("BookFolder = " + bookFolder + "zip file name = " + zipFileName + "\n search term = " + searchTerm);
		if ((ctx != null) && InsightUtilities.isNonEmpty(bookFolder)){
			if(InsightUtilities.isNonEmpty(zipFileName) && InsightUtilities.isNonEmpty(internalFileName)){
				Date startTime = new Date();
				ServletContext servletContext = ctx.getServletContext();
				if (servletContext != null)
				{
					String mimeType = servletContext.getMimeType(internalFileName);
					if (mimeType != null)
						ctx.setContentType(mimeType);
				}

				InputStream inputStream = null;
				try{
						String imageFolder = bookFolder;
						if(internalFileName.endsWith(".jp2")){
							imageFolder = bookFolder + File.separator+"JP2K";
						}
						File imageDir = new File(imageFolder);
						if(!imageDir.exists()){
							imageDir.mkdirs();
						}
						int totalBytes = 0;
						File jp2File = new File(imageFolder +File.separator + internalFileName);
						if(!jp2File.exists()){
							// extract the page from the zip into the image folder
							ZipFileReader reader = new ZipFileReader(zipFileName);
							debugOut("Going to read " + internalFileName + " from zip " + zipFileName);
							inputStream = reader.getInternalFile(internalFileName);
							totalBytes = inputStream.available();
							debugOut("Is "+internalFileName+" a jp2 file ? " +isJp2File(internalFileName),ctx);
							byte buffer[] = new byte[1024];
							int n;
							FileOutputStream fileoutputstream = null;
							try{
								fileoutputstream = new FileOutputStream(jp2File);
								while ((n = inputStream.read(buffer, 0, 1024)) > -1){
									fileoutputstream.write(buffer, 0, n);
								}
							}finally{
								if (fileoutputstream != null){
									try{
										fileoutputstream.close();
									}catch(Exception e){
									}
								}
							debugOut("^^^^^^^^^^^^^^^^^^^^^^^^Total time for extracting " + internalFileName +"  ---------------------------------------   "+ (new Date().getTime() - startTime.getTime()),ctx);
						}
					}else{
						totalBytes = (int)jp2File.length();
					}
					debugOut("sending image file ........................."+bookFolder+File.separator+internalFileName, ctx);
					if(isJp2File(internalFileName)){
						debugOut("sending jp2 file ....."+bookFolder+File.separator+internalFileName, ctx);
						return sendJp2File(ctx,jp2File.getPath());
					}
					// send the extracted page from disk
					if (inputStream != null)
						inputStream.close();
					inputStream = new FileInputStream(jp2File);
					ctx.setContentLength(totalBytes);
					return sendMediaBytes(ctx, inputStream, internalFileName);

				}catch (FileNotFoundException exc){
					debugOut("Exception creating FileInputStream: " + exc, ctx);
				}catch (IOException ioe){
					debugOut("Exception creating FileInputStream: " + ioe, ctx);
				}catch(Exception e){
						e.printStackTrace();
						debugOut("Exception " + e, ctx);
				}finally{
					if (inputStream != null){
						inputStream.close();
						inputStream = null;
					}
					debugOut("^^^^^^^^^^^^^^^^^^^^^^^^Total time for sending " + internalFileName +"  ---------------------------------------   "+ (new Date().getTime() - startTime.getTime()),ctx);
			    }
				debugOut("****^^^^^^^^^^^^^^^^^^^^^^^^Total time for sending " + internalFileName +"  ---------------------------------------   "+ (new Date().getTime() - startTime.getTime()),ctx);
		    }else{

				if(InsightUtilities.isNonEmpty(searchTerm))
				{
					LunaBookManager bookManager = new LunaBookManager(bookFolder);
					InputStream inputStream = new StringBufferInputStream("br.BRSearchCallback('"+bookManager.searchBook(searchTerm)+"')");
					return sendMediaBytes(ctx, inputStream, "searchResult.xml");
				}
				else if(InsightUtilities.isNonEmpty(bookFile)){
					String bookPath = new File(bookFolder+File.separator+bookFile).getCanonicalPath();
					if( bookPath.startsWith(fileRootDir) || (!System.getProperty("os.name").startsWith("Windows") && allowLinking) )
						return sendMediaFile(ctx,bookPath);
				}else{
					debugOut("Sending the bookDetails from folder - " + bookFolder);
					HashMap bookDetails = new LunaBookManager(bookFolder).getBookProperties();
					if(bookDetails!=null){
						debugOut("bookDetails = " + bookDetails);
						ObjectOutputStream outToCaller = null;
						try{
							outToCaller = new ObjectOutputStream( ctx.getResponse().getOutputStream() );
						    outToCaller.writeObject( bookDetails );
							outToCaller.flush();
							return true;

						}catch(IOException e){
							e.printStackTrace();
							debugOut("Sending book details failed"+e);
							throw e;
						}finally{
						   if( outToCaller != null ) outToCaller.close();
						}
					}

				}
			}
	  }
	  return false;
	}

	/**
	 * Attempts to send the bytes represented by the given input stream
	 * to the client represented by the given context.
	 *
	 * @param ctx Client context.
	 * @param inputStream Input stream to send to client.
	 * @param filename Name of file to send.
	 * @return True if successful; false otherwise.
	 */
	protected boolean sendMediaBytes(Context ctx, InputStream inputStream, String filename)
	{
		if ((inputStream != null) && (ctx != null))
		{
			filename = filename.substring(filename.lastIndexOf(File.separator)+1);

			if (!ctx.isContentTypeSet())
				ctx.setContentType("application/octet-stream;name=\"" + filename + "\"");
			ctx.setResponseHeader("Content-disposition","filename=\"" + filename + "\"");

			OutputStream outputStream = null;
			try
			{
				outputStream = ctx.getOutputStream();

				// figure content length...
				int bytesRead = InsightUtilities.copyStreamBytes(inputStream, outputStream, true);
				debugOut("Set content length: " + bytesRead, ctx);
				ctx.setContentLength(bytesRead);
				debugOut("Set status code: " + HttpServletResponse.SC_OK, ctx);
				ctx.setStatusCode(HttpServletResponse.SC_OK);

				// flush...
				outputStream.flush();

				return true;
			}
			catch (IOException ioexc)
			{
				debugOut("IOException while sending file: " + ioexc, ctx);
			}
			finally
			{
				if (inputStream != null) { try { inputStream.close(); } catch (Exception exc) {} }
			}
		}

		return false;
	}

	/**
	 * Adds the given ticket to the in-memory cache.
	 *
	 * @param mTicket Ticket to add to cache.
	 */
	protected void addTicket(MediaTicket mTicket)
	{
		if (mTicket != null)
		{
			ticketCache.put(mTicket.getTicket(), mTicket);

			debugOut("Added ticket: " + mTicket);

			if (ticketCache.size() > 200)
			{
				// get rid of any expired tickets now...
				removeExpiredTickets();
			}
		}
	}

	/**
	 * Initializes the cipher from the given secret key and runs a
	 * round-trip encryption self-test.
	 *
	 * @param secretKeyStr Secret key (password) to use for encrypt/decrypt.
	 */
	protected void initKey(String secretKeyStr)
	{
		try
		{
			Provider provider = (Provider)Class.forName(providerClassName).newInstance();
			Security.addProvider(provider);
			Provider providers[] = Security.getProviders();
			for (int i = 0; i < providers.length; ++i)
				debugOut("Provider[" + i + "]: " + providers[i].getName());

			// salt
			byte[] salt = {
				(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
				(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
			};

			// perform 11 iterations
			int count = 11;

			// create parameter spec
			paramSpec = new PBEParameterSpec(salt, count);

			// create a key from a user selected password
			KeySpec keySpec = new PBEKeySpec(secretKeyStr.toCharArray());
			SecretKeyFactory keyFac = SecretKeyFactory.getInstance(algorithm, provider.getName());
			secretKey = keyFac.generateSecret(keySpec);

			// create the cipher used for both encryption and decryption
			cipher = Cipher.getInstance(transformation, provider.getName());

			// TEST...just to make sure crypto is working
			debugOut(">>> Cryptography TEST <<<");
			String clearText = "encryptiontest";
			debugOut("Encrypt: " + clearText);
			String cipherText = encrypt(clearText);
			debugOut("Cipher text: " + cipherText);
			String decryptedText = decrypt(cipherText);
			debugOut("Decrypts to: " + decryptedText);
			if (clearText.equals(decryptedText))
				debugOut("SUCCESS: Original text matches decrypted text.");
			else debugOut("Cryptography ERROR: Original text does NOT match decrypted text.");
			debugOut(">>> End TEST <<<");
		}
		catch (Exception exc)
		{
			debugOut("Exception in initKey():\n" + InsightUtilities.getStackTrace(exc));
		}
		catch (Error err)
		{
			debugOut("Error in initKey():\n" + InsightUtilities.getStackTrace(err));
		}
	}

	/**
	 * Given text to be encrypted, returns URL-encoded BASE64-encoded
	 * cipher text.
	 *
	 * @param	cleartext	Plaintext to be encrypted.
	 * @return URL-encoded BASE64-encoded cipher text.
	 */
	public String encrypt(String cleartext)
	{
		try
		{
			synchronized (cipher)
			{
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
				return URLEncoder.encode(Base64.getMimeEncoder().encodeToString(
					cipher.doFinal(cleartext.getBytes())), "UTF-8");
            }
        }
        catch (Exception exc)
        {
			debugOut("Exception in encrypt():\n" + InsightUtilities.getStackTrace(exc));
			return "";
		}
	}

	/**
	 * Given URL-encoded BASE64-encoded ciphertext, returns plaintext.
	 *
	 * @param encText URL-encoded BASE64-encoded cipher text.
	 * @return Current decrypted text, if any.
	 */
	protected String decrypt(String encText)
	{
		try
		{
			synchronized (cipher)
			{
				cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
				return new String(cipher.doFinal(
					Base64.getMimeDecoder().decode(URLDecoder.decode(encText, "UTF-8"))));
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in decrypt():\n" + InsightUtilities.getStackTrace(exc));
			return "";
		}
	}

	/**
	 * Returns the given ticket from the ticket cache, or null if it
	 * is not registered.
	 *
	 * @param ticket Ticket to check cache for.
	 * @return Ticket from cache (if it exists).
	 */
	protected MediaTicket getTicket(String ticket)
	{
		return (MediaTicket)ticketCache.get(ticket);
	}

	/**
	 * Scans the current ticket cache for tickets that have expired,
	 * and removes them.
	 */
	protected void removeExpiredTickets()
	{
		Iterator itr = (ticketCache.entrySet()).iterator();
		while (itr.hasNext())
		{
			Map.Entry entry = (Map.Entry)itr.next();
			if (((MediaTicket)entry.getValue()).isTicketValid() == false)
			{
				debugOut("Removing expired ticket: " + entry.getKey());
				itr.remove();
			}
		}
	}
}
