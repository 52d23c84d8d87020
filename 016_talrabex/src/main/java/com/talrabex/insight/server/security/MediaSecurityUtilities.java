package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;

/**
 * 	<p>The MediaSecurityUtilities class contains static methods that can be used
 * 	to manage and query Insight media tickets.</p>
 */

public class MediaSecurityUtilities implements MediaSecurityConstants
{
	public static void debugOut(String str) { debugOut(str, 2); }

	/** Debug print routine that calls Debug.out than prepends a tag about what module it came from. */
	public static void debugOut(String str, int debugLevel)
	{
	    Debug.debugOut("MediaSecurityUtilities: " + str, debugLevel);
	}

	/** Keep track of uplaoded uris so that we can replace existing assets */
	protected static HashSet uploadedURLSet = new HashSet();

	/** Registers the given ticket with the mediasecurity server. */
	public static void registerTicket(String securityURL, String ticketParams) throws Exception
	{
		String urlStr = getRegisterTicketUrl(securityURL, ticketParams);
		debugOut("Register ticket url:\n" + urlStr);

		URL regTicketUrl = new URL(urlStr);
		URLConnection urlConnection = regTicketUrl.openConnection();
		urlConnection.connect();
		debugOut("UrlConnection: " + urlConnection.getClass().getName());

		int statusCode = getStatusCode(urlConnection);
		debugOut("Status code: " + statusCode);
		// Any status other than 200, including -1 from a failed lookup, is reported as a
		// registration failure.
		if (statusCode != 200) throw new Exception("Failed to register ticket: " + ticketParams + ", status code: " + statusCode);
	}

	/** Returns the url to register a ticket with the mediasecurity server. */
	public static String getRegisterTicketUrl(String securityURL, String ticketParams)
	{
		// Returns null for an empty URL or params, and new URL(null) in registerTicket then
		// throws.
		if (!InsightUtilities.isNonEmpty(securityURL) || !InsightUtilities.isNonEmpty(ticketParams)) return null;

		// Trailing slashes are trimmed first so the query string follows the path directly.
		StringBuffer sb = new StringBuffer( InsightUtilities.rightTrimSlashes(securityURL) + "?" +
											"cmd" + "=" + "register" );

		sb.append("&" + getTicketParameter(ticketParams));

		return sb.toString();
	}

	/** Returns the url parameters for registering a ticket with the mediasecurity server. */
	public static String getRegisterTicketParams(String ticket, int duration, int maxAuthRes, String clientIP)
	{
		if (!InsightUtilities.isNonEmpty(ticket)) return null;

		StringBuffer sb = new StringBuffer();

		sb.append(getTicketParameter(ticket));
		sb.append("&duration=" + duration);
		sb.append("&maxres=" + maxAuthRes);
		// The client IP is appended without URL encoding, unlike the ticket value.
		sb.append("&clientip=" + clientIP);

		return sb.toString();
	}

	/** Appends a ticket parameter to the given url. */
	public static URL appendTicketToUrl(URL url, String ticketValue)
	{
		URL newURL = url;
		try
		{
			if ((url != null) && InsightUtilities.isNonEmpty(ticketValue))
			{
				String urlStr = url.toString();
				urlStr = appendUrlParam(urlStr, getTicketParameter(ticketValue));
				newURL = new URL(urlStr);
			}
		}
		catch (Exception exc) { debugOut("Exception in appendTicketToUrl():\n" + InsightUtilities.getStackTrace(exc)); }

		return newURL;
	}

	/** Returns a ticket parameter for the given ticket id. */
	public static String getTicketParameter(String ticketValue)
	{
		try{
			// An empty ticket yields an empty string, which appendUrlParam treats as nothing to
			// add.
			if (!InsightUtilities.isNonEmpty(ticketValue)) return "";
			else return "ticket=" + URLEncoder.encode(ticketValue, "UTF-8");
		}
		catch (UnsupportedEncodingException exc){
			return null;
		}
	}

	/** Appends the given parameter to the end of the given url. */
	public static String appendUrlParam(String urlStr, String paramStr)
	{
		if (InsightUtilities.isNonEmpty(urlStr) && InsightUtilities.isNonEmpty(paramStr))
		{
			// A '?' starts the query string, or '&' joins it to an existing one.
			return urlStr + ((urlStr.indexOf('?') >= 0) ? '&' : '?') + paramStr;
		}
		else return urlStr;
	}

	/** Gets the HTTP status code of the given url connection.  Returns -1 for failure. */
	public static int getStatusCode(URLConnection urlConnection)
	{
		int statusCode = -1;
		if (urlConnection != null)
		{
			try
			{
				// file: URLs have no status line, so they count as 200 once connected.
				if (!urlConnection.getURL().getProtocol().equalsIgnoreCase("file")){
					// Reading the input stream forces the request to be sent so that header field
					// 0 holds the status line.
					urlConnection.getInputStream();
					statusCode = getStatusCode(urlConnection.getHeaderField(0));
				}
				else statusCode = 200;
			}
			catch (Exception exc) {
				debugOut("Exception in getStatusCode():\n" + InsightUtilities.getStackTrace(exc));
			}
		}
		return statusCode;
	}

	/** Gets the HTTP status code from the given status line. Returns -1 for failure. */
	public static int getStatusCode(String statusLine)
	{
		int statusCode = -1;

		if (InsightUtilities.isNonEmpty(statusLine))
		{
			try
			{
				// Go the the first space
				int index = statusLine.indexOf(' ');

				// Go to the first non-space char
				while (statusLine.charAt(index) == ' ') index++;
				// The three characters after the first run of spaces are parsed, e.g. "HTTP/1.1
				// 404 Not Found" gives 404; a line without a space or a short code throws and
				// leaves -1.
				statusCode = Integer.parseInt(statusLine.substring(index, index + 3));
			}
			catch (Exception nfe) { }
		}

		return statusCode;
	}
	
    /**
     * Upload the mediafiles to the server as multipart form posts
     * @param mediaFileLocations - mediafiles location given by List
     * @param mediaSecurityServletUrl - Mediasecurity servlet url
     * @param localMediaDirectory - Local media directory
     * @throws IOException
     */
    public static void uploadMediaFiles(List mediaFileLocations, String mediaSecurityServletUrl, String localMediaDirectory) throws IOException
    {
        uploadMediaFiles(mediaFileLocations, mediaSecurityServletUrl, localMediaDirectory, false);
    }
    
    /**
     * Upload the mediafiles to the server as multipart form posts
     * @param mediaFileLocations - mediafiles location given by List
     * @param mediaSecurityServletUrl - Mediasecurity servlet url
     * @param localMediaDirectory - Local media directory
     * @param replace - Flag to replace existing assets.
     * @throws IOException
     */
    public static void uploadMediaFiles(List mediaFileLocations, String mediaSecurityServletUrl, String localMediaDirectory, boolean replace) throws IOException
    {
        if ((mediaFileLocations != null) && (mediaFileLocations.size() != 0))
        {
            for(int i = 0; i < mediaFileLocations.size(); i++)
            {
                String mediaFile = (String)mediaFileLocations.get(i);
                debugOut("Uploading media file: " + mediaFile);
                boolean shouldReplace = replace;
                // The set is static and only grows; a file is replaced only when replace is
                // requested and it was already uploaded during this JVM's lifetime, e.g. the first
                // upload of a path never sets shouldReplace.
                if (uploadedURLSet.add(mediaFile) || !replace)
                {
					shouldReplace = false;
                }
               
                DataOutputStream postFormFile = null;
                
                try
                {
                    //Local variables declaration
                    String boundary = "--7d021a37605f0"; 
                    
                    URL destUrl = new URL(mediaSecurityServletUrl + "?" + "cmd" + "=" + "uploadmedia");
                    URLConnection theUrlConnection = destUrl.openConnection(); 
                    theUrlConnection.setDoOutput(true);  
                    theUrlConnection.setDoInput(true); 
                    theUrlConnection.setUseCaches(false);
                    theUrlConnection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
                    
                    debugOut("Before DataOutputStream");
                    
                    postFormFile = new DataOutputStream(theUrlConnection.getOutputStream());
                    
                    //Write the file to the Stream                    
                    StringBuffer streamSend = new StringBuffer();
                    streamSend.append("--" + boundary + "\r\n");
                    streamSend.append("Content-Disposition: form-data; name=\"clientlocalfpath\"\r\n");
                    streamSend.append("\r\n");
                    streamSend.append(mediaFile + "\r\n");

                    // The "replace" part is sent from the caller's flag, not from shouldReplace.
                    if (replace)
                    {
                        streamSend.append("--" + boundary + "\r\n");
                        streamSend.append("Content-Disposition: form-data; name=\"replace\"\r\n");
                        streamSend.append("\r\n");
                        streamSend.append(replace + "\r\n");
                    }

                    streamSend.append("--" + boundary + "\r\n");
                    streamSend.append("Content-Disposition: form-data; name=\"clientlocaldir\"\r\n");
                    streamSend.append("\r\n");
                    streamSend.append(localMediaDirectory + "\r\n");
                    
                    streamSend.append("--" + boundary + "\r\n");
                    streamSend.append("Content-Disposition: form-data;name=\"mediafile\"; filename=\"" + mediaFile +"\"\r\n");
                    streamSend.append("Content-Type: application/x-zip-compressed\r\n");
                    streamSend.append("\r\n");                    
                    
                    // getBytes uses the platform default charset, so non-ASCII paths are encoded
                    // according to the JVM.
                    postFormFile.write(streamSend.toString().getBytes());
                    
                    debugOut("Data Stream:\n" + streamSend.toString());
                    
                    debugOut("Before file data send.");
                    
                    FileInputStream uploadFileReader = null;
                    try
                    {
                            uploadFileReader = new FileInputStream(mediaFile);
                            int numBytesToRead = 1024;  // read 1K at a time.
                            int availableBytesToRead = uploadFileReader.available();
                            
							debugOut("Size of file: " + availableBytesToRead);
							
                            // Reading is driven by available(), which for a FileInputStream is the
                            // bytes left in the file; the whole buffer is written even if read
                            // returns fewer bytes.
                            while ( (availableBytesToRead = uploadFileReader.available()) > 0)
                            {
                                    byte bufferBytesRead[];
                                    if (availableBytesToRead >= numBytesToRead) {
                                            bufferBytesRead = new byte[numBytesToRead];
                                    }
                                    else {
                                            // last buffer to be read.
                                            bufferBytesRead = new byte[availableBytesToRead];
                                    }
                                    int numberOfBytesRead = uploadFileReader.read(bufferBytesRead);
                                    if (numberOfBytesRead == -1) {
                                            break;
                                    }
                                    postFormFile.write(bufferBytesRead);
                            }
                            uploadFileReader.close();
                    }
                    catch (IOException ioe)
                    {
                            System.out.println("Caught exception while reading/writing media file: \n" + InsightUtilities.getStackTrace(ioe));
                            throw ioe;
                    }
                    finally {
                            if (uploadFileReader != null) uploadFileReader.close();
                    }
                    
                    //Write the end of the request
                    streamSend = new StringBuffer();
                    // The closing boundary must follow the file bytes, preceded by CRLF, to end
                    // the multipart body.
                    streamSend.append("\r\n--" + boundary + "--\r\n");
                    
                    postFormFile.write(streamSend.toString().getBytes());
                    postFormFile.flush();
                    postFormFile.close();
                     
                    // The response stream is opened only to make the connection complete the POST
                    // and surface HTTP errors as IOException.
                    InputStream responseFromDestUrl = theUrlConnection.getInputStream();
                    responseFromDestUrl.close();
                    debugOut("After http stream close. HttpMultiPartPost Done.");
                }
                catch (IOException exc)
                {
                    debugOut("Caught exception while uploading media file: \n" + InsightUtilities.getStackTrace(exc));
                    throw exc;
                }
                finally
                {                	
                	 if (postFormFile != null){
                		 try
                		 {
                			 postFormFile.flush();
                			 postFormFile.close();
                		 }
                		 catch (Exception ex) { }
                	 }
                }
            }
        }
    }
}
