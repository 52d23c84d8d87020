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
import java.util.Set;
import java.util.StringTokenizer;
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
 * This servlet controls access to media via tickets.
 */
public class MediaSecurityHandler
    implements MediaSecurityConstants
{
	//Members
    protected String logDirectory = "";
    protected String accessLogFilename = "";
    protected boolean accessLogMode = false;
    protected boolean logThumbnails = false;
    protected SimpleDateFormat datetimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    protected boolean ticketlessMode = false;
    protected Map<String, MediaTicket> ticketCache = new Hashtable<String, MediaTicket>();

    protected final static int TICKET_LENGTH = 20;

    protected String fileRootDir = "";
    protected String servletBaseUrl = "";

    protected int ticketDurationMin = 0;
    protected int maxResolution = 0;
    protected List resolutionMarkersLC = new Vector();
    protected String sidUrlMarkerLC;

	protected IPAddressCollection adminIPs = null;

    protected final static int BUFFER_SIZE = 32768; // 32K

    protected static Random random = new SecureRandom();

    protected String providerClassName ="org.bouncycastle.jce.provider.BouncyCastleProvider";
    protected String algorithm = "PBEWithSHAAnd3-KeyTripleDES-CBC";
    protected String transformation = "PBEWithSHAAnd3-KeyTripleDES-CBC";
    protected String secretKeyStr = null;

    protected AlgorithmParameterSpec paramSpec;
    protected SecretKey secretKey;
    protected Cipher cipher;

    private static boolean configuredJPEG2KCodec = false;


    /**
     * Utility method for sending debug messages.
     *
     * @param msg the debug message to send.
     */
    public static void debugOut(String msg) {

		//modify received String and send to debugger...
		debugOut(msg, null, 2);
	}


    /**
     * Utility method for sending debug messages.
     *
     * @param msg the debug message to send.
     * @param context the Context of the current servlet session
     */
    public static void debugOut(String msg, Context context) {

		//modify received String and send to debugger...
		debugOut(msg, context, 2);
	}


    /**
     * Utility method for sending debug messages.
     *
     * @param msg the debug message to send.
     * @param context the Context of the current servlet session
     * @param freq the debug output frequency
     */
    public static void debugOut(String msg, Context context, int freq) {

		//modify received String and send to debugger...
		if (context == null) {
			Debug.debugOut("MediaSecurityHandler: "+msg, freq);

		} else { //add the client ip to the debug string when its known...
			Debug.debugOut("MSecHndlr("+context.getClientIP()+"): "+msg, freq);
		}
	}


    /**
     * Generates a default ticket.
     *
     * @return a ticket
     */
    public static String generateTicket() {

		return generateTicket(TICKET_LENGTH);
	}


    /**
     * Generates a ticket of the requested length.
     *
     * @param length the desired length of the ticket
     * @return a ticket
     */
    public static String generateTicket(int length) {

		StringBuffer ticket = new StringBuffer("T");
		for (int i=0; i<length; i++) {
			ticket.append((char)('A'+(int)(random.nextDouble()*26.0)));
		}

		return ticket.toString();
	}


    /**
     * Utility method to retrieve URL parameters and values from a request string.
     *
     * @param context the Context associated with the servlet session, which includes
     * the request and response objects
     * @return a Map containing the parameter and value pairs.
     */
    public static Map getAllRequestParameters(Context context) {

        return getAllRequestParameters(context.getRequest().getQueryString());
    }


    /**
     * Utility method to retrieve URL parameters and values from a request string.
     *
     * @return a Map containing the parameter and value pairs.
     */
    public static Map getAllRequestParameters(String rs) {

        Map map = new HashMap();

        try {
            
            rs = URLDecoder.decode(rs);

            StringTokenizer tokenizer = new StringTokenizer(rs, "?&");

            String param = null;
            int index = -1;

            while (tokenizer.hasMoreElements()) {
                param = tokenizer.nextToken();

                //eliminate trailing single equal sign and associate null value
                index = param.indexOf('=');

                if (index > 0) {
                    if (index == (param.length()-1)) { //ends with '='
                        map.put(param.substring(0, index), null);

                    } else { //ordinary param(s) and values
                        map.put(param.substring(0, index), param.substring(index+1));
                    }

                } else if (index == -1) { // no '=' found
                    map.put(param, null);
                }
            }

        } catch (Exception e) {}

        return map;
    }


    /**
     * Parses a list of resolution markers, such as "/h100/,/h200/,/h300/"
     *
     * @return a List of markers (String), such as {"/h100/", "/h200/", "/h300/"}
     */
    public static List parseResolutionMarkers(String reslist) {

        List list = new Vector(0);

        if (InsightUtilities.isNonEmpty(reslist)) {

            StringTokenizer tokens = new StringTokenizer(reslist, ", \t\n\r\f", false);
            while (tokens.hasMoreTokens()) {
                list.add(tokens.nextToken());
            }
        }

        return list;
    }


	/**
	 * Configures this MediaSecurityHandler.
	 *
	 * @param props the properties to use
	 */
	public void configure(EnhancedProperties props) {

        try {
            logDirectory = props.getProperty("LogDirectory", logDirectory);
            if (!logDirectory.equals("") && !logDirectory.endsWith(File.separator)) {
                logDirectory = logDirectory+File.separator;
            }
            accessLogFilename = props.getProperty("AccessLogFilename", accessLogFilename);
            accessLogMode = props.getBooleanProperty("AccessLogMode", accessLogMode);
            logThumbnails = props.getBooleanProperty("LogThumbnails", logThumbnails);

            debugOut("Log directory: "+logDirectory);
            debugOut("Log filename: "+accessLogFilename);
            debugOut("Log mode: "+accessLogMode);

            servletBaseUrl = props.getProperty("MediaSecurityServletUrl", "");
            debugOut("Media servlet base URL: "+servletBaseUrl);

            ticketlessMode = props.getBooleanProperty("MediaSecurityTicketless", ticketlessMode);
            if (!ticketlessMode) {
                ticketDurationMin = props.getIntegerProperty("MediaTicketDuration", -1);
                debugOut("Ticket duration (min): "+ticketDurationMin);
            }

            fileRootDir = props.getProperty("MediaFileRootDir", "");

            if (File.separatorChar == '\\') {
                fileRootDir = fileRootDir.replace('/', File.separatorChar);
            } else {
                fileRootDir = fileRootDir.replace('\\', File.separatorChar);
            }

            debugOut("Media file root dir: "+fileRootDir);

            maxResolution = props.getIntegerProperty("MaxResolution", -1);
            debugOut("Max resolution: "+maxResolution);

            resolutionMarkersLC.clear();

            for (int i=0; i<=maxResolution; i++) {
                List list = parseResolutionMarkers(URLDecoder.decode(props.getProperty("ResolutionMarker"+i, "")).toLowerCase());
                debugOut("Resolution marker "+i+": "+list);
                resolutionMarkersLC.add(list);
            }

            sidUrlMarkerLC = URLDecoder.decode(props.getProperty("SidUrlMarker", "")).toLowerCase();
            debugOut("Sid url marker: "+sidUrlMarkerLC);

			String adminIPsStr = props.getProperty("MediaSecurityAdminIPs", "");
			debugOut("Media security admin IPs: "+adminIPsStr);
			adminIPs = new IPAddressCollection(adminIPsStr);

            // if not setup for ticketless mode, need to do secret key setup
            if (!ticketlessMode) {
                secretKeyStr = props.getProperty("MediaSecuritySecretKey", "default");
                debugOut("Media security secret key: ****");

                providerClassName = props.getProperty("MediaSecurityJCEProvider", providerClassName);
                debugOut("JCE provider class name: "+providerClassName);

                algorithm = props.getProperty("MediaSecurityAlgorithm", algorithm);
                debugOut("Media security algorithm: "+algorithm);

                transformation = props.getProperty("MediaSecurityTransformation", algorithm);
                debugOut("Media security transformation: "+transformation);

                initKey(secretKeyStr);
            }

		} catch (Exception e) {
            debugOut("Exception in configure():\n"+InsightUtilities.getStackTrace(e));
		}
	}


    /**
     * Handles incoming requests for media.
     *
     * @param context the Context of the servlet session
     * @return true if command was handled, otherwise false
     */
    public boolean handleRequest(Context context) {

        debugOut("Received command: "+context.getCommand(), context);
        debugOut("URL request:\n"+context.getRequestSignature(), context);

        if (context.getCommand().equalsIgnoreCase("register")) { // ticket registration
            registerTicket(context);

        } else if (context.getCommand().equalsIgnoreCase("validate")) { // ticket validation
            validateTicket(context);

        } else { //try to fetch requested media...

            debugOut("Handling media request.", context);
            fetchMedia(context);
        }

        return true;
    }


    /**
     * Identifies a media resolution size from the requested media file.
     */
    protected int getMediaResolution(String mf) {

        int res = -1;

        if (InsightUtilities.isNonEmpty(mf)) {

            mf = URLDecoder.decode(mf).toLowerCase();
            String mfAlt = mf.replace(File.separatorChar, '/');

            for (int i=0; i<resolutionMarkersLC.size(); i++) {
                List list = (List)resolutionMarkersLC.get(i);

                debugOut("Res marker["+i+"]: "+list);

                for (int j=0; j<list.size(); j++) {
                    String marker = (String)list.get(j);

                    if (InsightUtilities.isNonEmpty(marker)) {
                        if (mf.indexOf(marker) > -1 || mfAlt.indexOf(marker) > -1) {
                            return i;
                        }
                    }
                }
            }
        }

        return res;
    }


    /**
     * Identifies the media file to be sent to the requesting client.  This allows for
     * security checks to verify that the requesting client is authorized to access this file.
     *
     * @param requestSig (optional) specific request signature to parse
     */
    protected String getMediaFile(Context context, String requestSig)
        throws Exception
    {
        String fileName = null;

        if (context != null && InsightUtilities.isNonEmpty(requestSig)) {

            String reqSig = requestSig;

            final String key = "mediafile=";
            int index = InsightUtilities.indexOf(reqSig, key, true);

            if (index > -1) {

                fileName = reqSig.substring(index+key.length()); // extract file name param

                if (isSidFile(fileName)) {

                    // ensure that fileName starts with 'http://'
                    if (!fileName.toLowerCase().startsWith("http://")) {
                        fileName = "http://"+fileName;
                    }

                    // only the SID server (host[:port]) that the marker names is contacted
                    if (!new URL(fileName).getAuthority().equalsIgnoreCase(new URL("http://"+sidUrlMarkerLC.replaceFirst("^http://", "")).getAuthority())) {
                        throw new Exception("Requested media file name has been compromised.");
                    }

                } else { // regular file

                    //trim any trailing request parameters from file name
                    index = fileName.indexOf('?');

                    if (index > -1) {
                        fileName = fileName.substring(0, index);
                    }

                    //trim any cgi parameters from actual file name
                    index = fileName.indexOf('&');

                    if (index > -1) {
                        fileName = fileName.substring(0, index);
                    }

                    //adjust file separator chars
                    String modFileName = null;
                    if (File.separatorChar == '\\') {
                        modFileName = fileName.replace('/', File.separatorChar);
                    } else {
                        modFileName = fileName.replace('\\', File.separatorChar);
                    }

                    // concatenate media dir with filename and ensure it is a child of media directory
                    modFileName = InsightUtilities.concatFilepath(fileRootDir, modFileName);
                    File f = new File(modFileName);
                    modFileName = f.getCanonicalPath();
                    String rootPrefix = new File(fileRootDir).getCanonicalPath();
                    if (!rootPrefix.endsWith(File.separator)) {
                        rootPrefix = rootPrefix+File.separator;
                    }
                    if (!modFileName.startsWith(rootPrefix)) {

                        debugOut("Media file name compromised:\n"+modFileName, context);
                        throw new Exception("Requested media file name has been compromised.");
                    }

                    fileName = modFileName; // seems ok, so continue with this file name
                }
            }
        }

        return fileName;
    }


    /**
     * Returns the base url for the media security servlet responsible for fetching secure files.
     *
     * @return the media security servlet url
     */
    public String getServletBaseUrl() { return servletBaseUrl; }


    /**
     * Indicates whether this servlet is in "ticketless" mode.  This mode allows all requests
     * for media files to be fulfilled.  It might be of benefit for intranet usage.
     *
     * @return true if in ticketless mode, otherwise false
     */
    public boolean isTicketlessMode() { return ticketlessMode; }


	/**
	 * Indicates the duration in minutes that a new ticket should be valid.
	 *
	 * @return ticket duration in minutes
	 */
	public int getTicketDuration() { return ticketDurationMin; }


    /**
     * Verifies whether the ticket passed by a client is registered and valid.  If the ticket
     * is not valid, this method will send HTTP error code 403 ("Forbidden") in the response.
     *
     * @param context the Context of the servlet session
     */
    protected void validateTicket(Context context) {

        try {

            debugOut("Validating ticket.");

            // extract the ticket from the request
            String ticket = context.getRequestValue("ticket", "");

            debugOut("Received ticket: "+ticket, context);

            // validate ticket
            if (!InsightUtilities.isEmpty(ticket)) {
            	
            	// get registered ticket, if any
            	MediaTicket registeredTicket = ticketCache.get(ticket);
            	
            	// validate the ticket
            	if (registeredTicket != null) {
            		
            		if (registeredTicket.isTicketValid()) {
            			
		                debugOut("Validated ticket.");
		                
		                context.getResponse().sendError(HttpServletResponse.SC_OK, "Ticket valid.");
		                
		                return;
            		} else {
            			
                		debugOut("Ticket expired.");
            		}
            		
            	} else {
            		
            		debugOut("Ticket not registered.");
            	}

            } else {

                throw new Exception("Ticket is empty.");
            }

            // ticket not valid so send error message
            context.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, "Ticket invalid.");

        } catch (Exception e) {

            debugOut("Exception validating ticket: "+e, context);

            try {

                context.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());

            } catch (Exception ex) {

                debugOut("Exception sending status code:\n"+InsightUtilities.getStackTrace(ex), context);
            }
        }
    }


    /**
     * Registers a request ticket.  If successfully added, sends HTTP status code 200 ("OK");
     * otherwise sends a status code 403 ("forbidden").
     *
     * @param context the Context of the servlet session
     */
    protected void registerTicket(Context context) {

        try {

			String clientIP = context.getClientIP();

			debugOut("Verifying client IP: "+clientIP, context);

			if (!adminIPs.isIPAddressInRange(clientIP)) {
				throw new Exception("Client IP: "+clientIP+" not validated.");
			}

			// extract encrypted ticket from request
            String encTicket = context.getRequestValue("ticket", "");
            debugOut("Received encrypted ticket: "+encTicket, context);

            // validate ticket, decrypt, and register it
            if (!InsightUtilities.isEmpty(encTicket)) {

                // decrypt the ticket
                String ticket = decrypt(encTicket);
                debugOut("Ticket decrypted to: "+ticket, context);

                // extract parameters from decrypted ticket
                Map map = getAllRequestParameters(ticket);

                // extract ticket value from decrypted ticket
                String ticketID = (String)map.get("ticket");
                if (!InsightUtilities.isEmpty(ticketID)) {

                    // extract ticket duration (in minutes)
                    int duration = -1;

                    try {
                        duration = Integer.parseInt((String)map.get("duration"));

                    } catch (Exception e) {}

                    debugOut("Received ticket duration: "+duration, context);

                    // ensure valid duration
                    if (duration >= 0) {

                        // extract content size
                        int maxRes = -1;

                        try {
                            maxRes = Integer.parseInt((String)map.get("maxres"));

                        } catch (Exception e) {}

                        debugOut("Received max resolution: "+maxRes, context);

                        // ensure valid content size
                        if (maxRes >= 0) {

                            addTicket(new MediaTicket(ticketID, duration, maxRes));

                            // ticket registered so send OK code
                            context.getResponse().sendError(HttpServletResponse.SC_OK, "Ticket registered.");

                            return;

                        } else {

                            throw new Exception("Max authorized resolution invalid.");
                        }

                    } else {

                        throw new Exception("Ticket duration invalid.");
                    }

                } else {

                    throw new Exception("Ticket invalid.");
                }

            } else {

                throw new Exception("Ticket is empty.");
            }

        } catch (Exception e) {

            debugOut("Exception registering ticket: "+e, context);

            try {

                context.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());

            } catch (Exception ex) {

                debugOut("Exception sending status code:\n"+InsightUtilities.getStackTrace(ex), context);
            }
        }
    }


    /**
     * Fetches the requested media to the client.
     *
     * @param context the Context of the servlet session
     */
    protected void fetchMedia(Context context) {

        String requestSig = null;
        Map map = null;
        int resolution = -1;

        try {

            requestSig = context.getRequestSignature();

            map = getAllRequestParameters(context); // live url request parameters and values

            MediaTicket ticket = null;

            if (!ticketlessMode) { // id ticket used

				// extract ticket from request
				String ticketID = (String)map.get("ticket");

				if (InsightUtilities.isNonEmpty(ticketID)) {

					debugOut("Ticket: "+ticketID, context);

					// retrieve and verify ticket
					ticket = getTicket(ticketID);

					if (ticket != null) {
						if (!ticket.isTicketValid()) {
							throw new Exception("Ticket has expired.");
						}

					} else {
						throw new Exception("Ticket not found.");
					}

				} else {
					throw new Exception("Ticket not specified: "+requestSig);
				}
			}

            // determine media file name from request
            String mediaFile = getMediaFile(context, requestSig);
            debugOut("Media file:\n"+mediaFile, context);

            // determine resolution of media item
            resolution = getMediaResolution(mediaFile);

            if (resolution < 0 && (isJp2File(mediaFile))) {
                resolution = getMediaResolution(context.getRequest().getRequestURL().toString());
            }

            debugOut("Resolution: "+resolution, context);

            if (!ticketlessMode) { //if ticketless mode is not on...

				// verify resolution of media item if mode not ticketless
				if (resolution < 0) { // media resolution not found from filename

					if (  ( isSidFile(mediaFile) || isJp2File(mediaFile) ) && maxResolution >= 5) //set assumed resolution to a relative high value
						resolution = 5;
					else
						throw new Exception("Resolution size could not be determined for: "+requestSig);
					debugOut("Assume Resolution: "+resolution, context);
				}

				if (resolution > ticket.getMaxRes()) {

					throw new Exception(
						"Requested resolution size ("+resolution+
						") exceeds authorized size ("+ticket.getMaxRes()+").");
				}

				// verify physical location of media file
				if (InsightUtilities.isEmpty(mediaFile)) {

					throw new Exception(
						"Media file could not be determined:\n"+requestSig);
				}
			}

            // fetch and transmit media file, if authorized
            boolean successful = false;

            if (isSidFile(mediaFile)) { // sid file...
				successful = proxySidRequest(context, mediaFile);

			} else if (isJp2File(mediaFile)) { // jp2 file...
				successful = sendJp2File(context, mediaFile);

            } else { // regular media file
                successful = sendMediaFile(context, mediaFile);
            }

            if (!successful) { // file not found or could not be transmitted

                debugOut("Media file could not be transmitted:\n"+mediaFile, context);

                // media not found so send 404 code
                context.getResponse().setContentType("text/html;charset=UTF-8");
                context.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND, "Requested media not found.");

                logAccess(resolution, map, context, HttpServletResponse.SC_NOT_FOUND);

            } else {

                logAccess(resolution, map, context, HttpServletResponse.SC_OK);
            }

        } catch (Exception e) {

            debugOut("Exception fetching media: "+e, context);
            debugOut(InsightUtilities.getStackTrace(e), context);

            try {

                context.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());

            } catch (Exception ex) {

                debugOut("Exception sending status code:\n"+InsightUtilities.getStackTrace(ex), context);
            }

            logAccess(1, map, context, HttpServletResponse.SC_FORBIDDEN);
        }
    }


    /**
     * Logs an entry for this media request into the daily access log.
     *
     * @param resolution the resolution of the requested media
     * @param map all of the parameters passed in the original request string
     * @param context the Context used for this request
     * @param statusCode the final status code used to fulfill this request
     */
    protected void logAccess(int resolution, Map map, Context context, int statusCode) {

        // resolution 0 is the thumbnail size
        if (accessLogMode && (logThumbnails || (resolution != 0))) {

            String logFilename = InsightUtilities.appendDateToFilename(
                logDirectory+accessLogFilename, ".txt");
            debugOut("Writing to log file "+logFilename);

            // Concatenate properties onto the logged values
            StringBuffer props = new StringBuffer();
            boolean first = false;

            for (String key : (Set<String>)map.keySet()) {

                // skip log entries for mediafile and ticket
                if (key.equals("mediafile") || key.equals("ticket")) {
                    continue;
                }

                if (first) {
                    props.append('&');
                }

                first = true;

                props.append(key);
                props.append('=');
                props.append((String)map.get(key));
            }

            if (props.length() == 0) { // nothing written, so insert hyphen
                props = new StringBuffer("-");
            }

            String currentDate = datetimeFormatter.format(new Date());

            // write the line to file
            FileWriter out = null;

            try {

                String logRecord =
                    currentDate+" "+                                                          // date and timestamp
			        context.getClientIP()+" "+                                                // c-ip : IP address of the client
			        "-"+" "+                                                                     // cs-username : authenticated username, if applicable
			        InetAddress.getLocalHost().getHostAddress()+" "+              // s-ip : IP address of the server
			        context.getRequest().getServerPort()+" "+              // s-port : server port
			        context.getRequest().getMethod()+" "+                          // cs-method : method used to access server (GET)
			        map.get("mediafile")+" "+                   // cs-uri-stem : file name
			        props+" "+                                                              // remaining request parameters
			        statusCode+" "+                                                  // actual http status code sent
			        context.getHeader("User-Agent")+"\n";  // User agent string

                out = new FileWriter(logFilename, true); // appended and flushed every time
                out.write(logRecord);
                out.flush();
                out.close();

            } catch (Exception se) {

                debugOut("Exception writing access log record: "+InsightUtilities.getStackTrace(se));

                if (out != null) {
                    try { out.close(); } catch (Exception e) {}
                }
            }
        }
    }


    /**
     * Indicates whether the requested filename is a jp2 or jpx file, which requires special
     * handling.
     *
     * @param fileName the name of the file requested
     * @return true if this is a jp2/jpx file, otherwise false
     */
    protected boolean isJp2File(String fileName) {

        boolean isFile = false;

        if (InsightUtilities.isNonEmpty(fileName)) {

            isFile = fileName.toLowerCase().endsWith(".jp2") ||
                     fileName.toLowerCase().endsWith(".jpx");
        }

        return isFile;
    }


    /**
     * Indicates whether the requested filename is a sid file, which requires special
     * handling.
     *
     * @param fileName the name of the file requested
     * @return true if this is a sid file, otherwise false
     */
    protected boolean isSidFile(String fileName) {

        boolean isFile = false;

        if (InsightUtilities.isNonEmpty(fileName)) {

            if (InsightUtilities.isNonEmpty(sidUrlMarkerLC)) {

                isFile = fileName.toLowerCase().indexOf(sidUrlMarkerLC) > -1;
            }
        }

        return isFile;
    }


    /**
     * Proxies a request for a sid file to a sid server.
     *
     * @param context the Context of the servlet session
     * @param mediaUrl the url to the media file on the sid server
     * @return true if the file was successfully sent, otherwise false
     */
    protected boolean proxySidRequest(Context context, String mediaUrl) {

        if (context != null && InsightUtilities.isNonEmpty(mediaUrl)) {

            try {

                // request file...

                URLConnection conn = (new URL(mediaUrl)).openConnection();
                conn.connect();

                // get and set status code
                int code = MediaSecurityUtilities.getStatusCode(conn);
                debugOut("Status code: "+code, context);
                context.setStatusCode(code);

                // set the type attribute in the response header
                String contentType = conn.getContentType();

                debugOut("Content type: "+contentType, context);

                if (contentType != null) {
                    context.setContentType(contentType);
                }

                InputStream in = conn.getInputStream();

                return sendMediaBytes(context, in, "SID image");

            } catch (Exception e) {

                debugOut("Exception contacting SID server:\n"+InsightUtilities.getStackTrace(e), context);
            }
        }

        return false;
    }


    /**
     * Sends a jp2 or jpx file to the client.  This method reads and decodes the file
     * on-the-fly.
     *
     * @param context the Context of the servlet session
     * @param filePath the path to the media file
     * @return true if the file was successfully sent, otherwise false
     */
    protected boolean sendJp2File(Context context, String filePath)
        throws Exception
    {
        if (context != null && InsightUtilities.isNonEmpty(filePath)) {

            // verify that jp2/jpx codec has been configured
            if (!configuredJPEG2KCodec) {
                JPEG2KCodec.configure();
                configuredJPEG2KCodec = true;
            }

            // set the type attribute in the response header
            ServletContext servContext = context.getServletContext();
            if (servContext != null) {
                String contentType = servContext.getMimeType(filePath);
                if (contentType != null) {
                    context.setContentType(contentType);
                }
            }

            try {

                // parse params from url

                int levelReductionFactor = 0;
                int originX = 0;
                int originY = 0;
                int sectWidth = 100;
                int sectHeight = 100;

                Map params = MediaSecurityHandler.getAllRequestParameters(context);
                try {
                    levelReductionFactor = Integer.parseInt((String)params.get("level"));
                } catch (Exception e) {}
                try {
                    originX = Integer.parseInt((String)params.get("x"));
                } catch (Exception e) {}
                try {
                    originY = Integer.parseInt((String)params.get("y"));
                } catch (Exception e) {}
                try {
                    sectWidth = Integer.parseInt((String)params.get("width"));
                } catch (Exception e) {}
                try {
                    sectHeight = Integer.parseInt((String)params.get("height"));
                } catch (Exception e) {}

                String extractionRegion =
                    "{"+originY+","+originX+"},"+
                    "{"+sectHeight+","+sectWidth+"}";

                // decode the image

                IJPEG2KDecodeParam decParam = JPEG2KCodec.getDefaultJPEG2KDecodeParam();

                decParam.setLevelReductionFactor(levelReductionFactor);
                decParam.setRegion(extractionRegion);

                IJPEG2KImageDecoder jp2Dec = JPEG2KCodec.createJPEG2KDecoder(filePath, decParam);

                debugOut("Debug - JP2 source: "+filePath+" levelReductionFactor="+levelReductionFactor+" extractionRegion="+extractionRegion);

                BufferedImage img = jp2Dec.decodeAsBufferedImage();

                if (img == null) {

                    return false; // extraction was not successfull, so return
                }

                // convert to jpeg...

                byte[] buffer = null;
                InputStream in = null;
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(bas);

                int quality = 15;

                if (quality < 0) {
                    quality = 0;

                } else if (quality > 100) {
                    quality = 100;
                }

                float encoderQuality = 1.0f - quality/100f;

                JPEGImageEncoder jpegEncoder = JPEGCodec.createJPEGEncoder(bos);
                // specify normalized quality param
                JPEGEncodeParam jpegEncParams = jpegEncoder.getDefaultJPEGEncodeParam(img);
                jpegEncParams.setQuality(encoderQuality, true);
                jpegEncoder.encode(img, jpegEncParams);

                img.flush();
                img = null;

                buffer = bas.toByteArray();

                long contentSize = buffer.length;

                in = new ByteArrayInputStream(buffer);
                buffer = null; // flag for garbage collection

                bos.flush();
                bos.close();

                bas.flush();
                bas.close();

                // send bytes

                debugOut("Set content length: "+contentSize, context);
                context.setContentLength((int)contentSize);

                debugOut("Creating input stream: "+filePath, context);
                debugOut("Input stream created.", context);

                return sendMediaBytes(context, in, filePath);

            } catch (Exception e) {

                debugOut("Exception handling JP2 extraction: "+e, context);

            }
        }

        return false;
    }


    /**
     * Sends a media file to the client.
     *
     * @param context the Context of the servlet session
     * @param filePath the path to the media file
     * @return true if the file was successfully sent, otherwise false
     */
    protected boolean sendMediaFile(Context context, String filePath)
        throws Exception
    {
        if (context != null && InsightUtilities.isNonEmpty(filePath)) {

            // set the type attribute in the response header
            ServletContext servContext = context.getServletContext();
            if (servContext != null) {
                String contentType = servContext.getMimeType(filePath);
                if (contentType != null) {
                    context.setContentType(contentType);
                }
            }

            // attempt to open file...
            InputStream in = null;

            try {

                File f = new File(filePath);

                debugOut("Creating input stream: "+filePath, context);
                in = new FileInputStream(f);
                debugOut("Input stream created.", context);

                // set the content length attribute in the response header
                long contentLength = f.length();
                debugOut("Set content length: "+contentLength, context);
                context.setContentLength((int)contentLength);

                return sendMediaBytes(context, in, filePath);

            } catch (FileNotFoundException e) {

                debugOut("Exception creating FileInputStream: "+e, context);

            } finally {

                if (in != null) {
                    in.close();
                }
            }
        }

        return false;
    }


    /**
     * Copies byte from input stream to the OutputStream associated with the Context.
     * The InputStream is closed by this method on exit.
     *
     * @param context the Context of the servlet session
     * @param in the InputStream from which the bytes will be read
     * @param desc a descriptive description for the file source/type (if undetermined)
     * @return true if the file was successfully sent, otherwise false
     */
    protected boolean sendMediaBytes(Context context, InputStream in, String desc) {

        if (in != null && context != null) {

            if (!context.isContentTypeSet()) {
                context.setContentType("application/octet-stream;name=\""+desc+"\"");
            }

            try {

                OutputStream out = context.getOutputStream();

                int contentLength = InsightUtilities.copyStreamBytes(in, out, true);

                debugOut("Set content length: "+contentLength, context);
                context.setContentLength(contentLength);

                debugOut("Set status code: 200", context);
                context.setStatusCode(HttpServletResponse.SC_OK);

                out.flush();
                in.close();

                return true;

            } catch (IOException e) {

                debugOut("IOException while sending file: "+e, context);
            }
        }

        return false;
    }


    /**
     * Adds a ticket to the ticket cache.
     *
     * @param ticket the ticket to add
     */
    protected void addTicket(MediaTicket ticket) {

        if (ticket != null) {

            ticketCache.put(ticket.getTicket(), ticket);
            debugOut("Added ticket: "+ticket);

            if (ticketCache.size() > 200) {

                removeExpiredTickets();
            }
        }
    }


    /**
     * Retrieves a MediaTicket from the ticket cache associated with the specified ticket ID.
     *
     * @param ticketID identifies the MediaTicket desired
     * @return the MediaTicket or null if ticketID is not found in cache
     */
    protected MediaTicket getTicket(String ticketID) {

        return ticketCache.get(ticketID);
    }


    /**
     * Removes expired tickets from the ticket cache.
     */
    protected void removeExpiredTickets() {

        Iterator<Map.Entry<String, MediaTicket>> keyValueIter = ticketCache.entrySet().iterator();
        Map.Entry<String, MediaTicket> entry = null;

        while (keyValueIter.hasNext()) {

            entry = keyValueIter.next();

            if (!((MediaTicket)entry.getValue()).isTicketValid()) {

                debugOut("Removing expired ticket: "+entry.getKey());
                keyValueIter.remove();
            }
        }
    }


    /**
     * Initializes the encryption algorithm key information.
     */
    protected void initKey(String secretKeyStr) {

        try {

            //create a JCE provider instance that will do the encryption
            Provider p = (Provider)Class.forName(providerClassName).newInstance();
            Security.addProvider(p);

            Provider providers[] = Security.getProviders();
            for (int i = 0; i < providers.length; i++) {
                debugOut("Provider["+i+"]: "+providers[i].getName());
            }

            // salt placeholder; set the deployment's salt here
            byte[] salt = new byte[] { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                                               (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 };
            int count = 11;
            paramSpec = new PBEParameterSpec(salt, count);

            PBEKeySpec pbeKeySpec = new PBEKeySpec(secretKeyStr.toCharArray());
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance(algorithm, p.getName());
            secretKey = keyFac.generateSecret(pbeKeySpec);

            //create and initialize cipher
            cipher = Cipher.getInstance(transformation, p.getName());

            // TEST
            debugOut(">>> Cryptography TEST <<<");
            String origText = "encryptiontest";
            debugOut("Encrypt: "+origText);
            String encText = encrypt(origText);
            debugOut("Cipher text: "+encText);
            String plainText = decrypt(encText);
            debugOut("Decrypts to: "+plainText);
            if (origText.equals(plainText)) {
                debugOut("SUCCESS: Original text matches decrypted text.");
            } else {
                debugOut("Cryptography ERROR: Original text does NOT match decrypted text.");
            }
            debugOut(">>> End TEST <<<");
            // END TEST

        } catch (Exception e) {

            debugOut("Exception in initKey():\n"+InsightUtilities.getStackTrace(e));

        } catch (Error er) {

            debugOut("Error in initKey():\n"+InsightUtilities.getStackTrace(er));
        }
    }


    /**
     * Encrypts the specified plain text and returns the String of Base64-encoded cipher text.
     *
     * @param s the plain text to encrypt
     * @return a String of Base64-encoded cipher text representing the specified plain text
     */
    public String encrypt(String s) {

        try {

            // cipher can only be use for one task at a time !!
            synchronized (cipher) {

                cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);

                byte[] bytes = cipher.doFinal(s.getBytes());

                String base64Str = new BASE64Encoder().encode(bytes);

                base64Str = URLEncoder.encode(base64Str);

				return base64Str;
            }

        } catch (Exception e) {

            debugOut("Exception in encrypt():\n"+InsightUtilities.getStackTrace(e));
        }

        return "";
    }


    /**
     * Decrypts the specified Base64-encoded cipher text and returns plain text.
     *
     * @param s specifies cipher text that represents Base64 printable characters
     * @return the plain text represented by the cipher text
     */
    protected String decrypt(String s) {

        try {

            // cipher can only be use for one task at a time !!
            synchronized (cipher) {

                cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);

                s = URLDecoder.decode(s);

                byte[] encRawBytes = new BASE64Decoder().decodeBuffer(s);

                // decode
                byte[] rawBytes = cipher.doFinal(encRawBytes);
                return new String(rawBytes);
            }

        } catch (Exception e) {

            debugOut("Exception in decrypt():\n"+InsightUtilities.getStackTrace(e));
        }

        return "";
    }

}
