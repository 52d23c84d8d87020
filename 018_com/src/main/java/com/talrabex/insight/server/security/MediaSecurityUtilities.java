package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;

/**
 * Static helpers for media servlet tickets, URL parameters and multipart file uploads.
 */
public class MediaSecurityUtilities implements MediaSecurityConstants
{
	// HashSet of strings for media that have already been uploaded
	protected static HashSet uploadedURLSet = new HashSet();

	/**
	 * Common debug out function.
	 */
	public static void debugOut(String msg)
	{
		// Logs at level 2.
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Common debug out function.
	 */
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("MediaSecurityUtilities: " + msg, level);
	}

	/**
	 * Register ticket with the server.
	 *
	 * @param mediaServletAddr	servlet address used for registering ticket
	 * @param ticket			ticket to register
	 *
	 * @exception Exception if the registration fails
	 */
	public static void registerTicket(String mediaServletAddr, String ticket) throws Exception
	{
		// Returns null when the address or the ticket is empty. new URL(null) then throws, so
		// registration fails.
		String urlString = getRegisterTicketUrl(mediaServletAddr, ticket);
		// The url carries the ticket, so only the servlet address is logged
		debugOut("Register ticket url:\n" + mediaServletAddr);

		URL registerURL = new URL(urlString);
		URLConnection connection = registerURL.openConnection();

		// connect() alone does not read the response. getStatusCode() forces that read.
		connection.connect();
		debugOut("UrlConnection: " + connection.getClass().getName());

		int statusCode = getStatusCode(connection);
		debugOut("Status code: " + statusCode);
		// Any code other than 200 counts as failure, including -1 when no status could be
		// determined.
		if (statusCode != HttpURLConnection.HTTP_OK)
		{
			throw new Exception(
				"Failed to register ticket: " + ticket +
				", status code: " + statusCode);
		}
	}

	/**
	 * Generate a media servlet url for registering a ticket.  No additional parameters.
	 *
	 * @param mediaServletAddr	media servlet url for accessing media
	 * @param ticket 			ticket to register
	 *
	 * @return The ticket registration url
	 */
	public static String getRegisterTicketUrl(String mediaServletAddr, String ticket)
	{
		String url = null;

		// Both values must be non-empty, otherwise null is returned.
		if (InsightUtilities.isNonEmpty(mediaServletAddr) && InsightUtilities.isNonEmpty(ticket))
		{
			// Construct the base register ticket command
			StringBuffer ticketUrlBuf =
				new StringBuffer(InsightUtilities.rightTrimSlashes(mediaServletAddr) +
								"?" +
								"cmd" +
								"=" +
								"register");

			// Append the ticket parameter
			ticketUrlBuf.append("&" + getTicketParameter(ticket));

			url = ticketUrlBuf.toString();
		}

		return url;
	}

	/**
	 * Generate a media servlet URL parameter string to register ticket
	 *
	 * @param ticket	Ticket associated with this url
	 * @param duration	Duration for ticket
	 * @param maxRes	Max resolution allowed for ticket's url
	 * @param clientIP	Client's ip address
	 */
	public static String getRegisterTicketParams(
		String ticket,
		int duration,
		int maxRes,
		String clientIP)
	{
		// Returns null for an empty ticket. The other parameters are appended unencoded, so a null
		// clientIP becomes "clientip=null".
		String paramStr = null;

		if (InsightUtilities.isNonEmpty(ticket))
		{
			StringBuffer paramBuf = new StringBuffer();

			// The ticket
			paramBuf.append(getTicketParameter(ticket));

			// The ticket duration
			paramBuf.append("&duration=" + duration);

			// The ticket's maximum resolution
			paramBuf.append("&maxres=" + maxRes);

			// The client ip address the ticket is for
			paramBuf.append("&clientip=" + clientIP);

			paramStr = paramBuf.toString();
		}
		return paramStr;
	}


	/**
	 * Appends the ticket to the given media URL.
	 */
	public static URL appendTicketToUrl(URL url, String ticket)
	{
		URL returnVal = url;

		try
		{
			// On a null URL, an empty ticket or a malformed result, the original URL is returned
			// unchanged.
			if (url != null && InsightUtilities.isNonEmpty(ticket))
			{
				String newUrl = appendUrlParam(url.toString(), getTicketParameter(ticket));
				returnVal = new URL(newUrl);
			}
		}
		catch (Exception x)
		{
			debugOut("Exception in appendTicketToUrl():\n" + InsightUtilities.getStackTrace(x));
		}

		return returnVal;
	}

	/**
	 * Get the url parameter for the given ticket
	 *
	 * @param ticket The ticket
	 *
	 * @return the url parameter version of the ticket
	 */
	public static String getTicketParameter(String ticket)
	{
		String param = null;

		try
		{
			// An empty ticket gives an empty parameter, which appendUrlParam treats as nothing to
			// add.
			if (!InsightUtilities.isNonEmpty(ticket))
				param = "";
			else
				param = "ticket" + "=" +
						URLEncoder.encode(ticket, "UTF-8");
		}
		catch (UnsupportedEncodingException x)
		{
			param = null;
		}
		return param;
	}

	/**
	 * Returns the url with the appended param.
	 */
	public static String appendUrlParam(String url, String param)
	{
		// A '?' starts the query string, or '&' joins it to an existing one.
		if (InsightUtilities.isNonEmpty(url) && InsightUtilities.isNonEmpty(param))
			return (url + ((url.indexOf('?') >= 0) ? '&' : '?') + param);
		else
			return url;
	}

	/**
	 * Returns the HTTP status code for the given URLConnection instance.
	 */
	public static int getStatusCode(URLConnection connection)
	{
		// -1 means the status could not be determined.
		int statusCode = -1;
		try
		{
			if (connection != null)
			{
				String protocol = connection.getURL().getProtocol();

				// The status can be retrieved from the HeaderField only for HTTP or HTTPS
				// connections. A file access will throw an exception for a non-existent
				// file. So, the status code is not honored for file access.
				//
				if (protocol.equalsIgnoreCase("file"))
					statusCode = HttpURLConnection.HTTP_OK;
				else
				{
					// Force an IOException if an error response code was returned. Otherwise,
					// headerfield void_key will return the response line!
					//
					connection.getInputStream();

					// Header field 0 is the status line, such as "HTTP/1.1 200 OK".
					statusCode = getStatusCode(connection.getHeaderField(0));
				}
			}
		}
		catch (Exception x)
		{
			debugOut("Exception in getStatusCode():\n" + InsightUtilities.getStackTrace(x));
		}
		return statusCode;
	}

	/**
	 * Parses and returns the status code from the given HTTP response line
	 * and a status code of -1 is returned if the status code cannot be parsed
	 * from the response line.
	 */
	public static int getStatusCode(String httpResponseLine)
	{
		int statusCode = -1;
		if (InsightUtilities.isNonEmpty(httpResponseLine))
		{
			try
			{
				int numStart;
				// Skips past the first run of spaces. For "HTTP/1.1 200 OK", numStart ends at 9
				// and the three characters there give 200. A line with no space makes charAt(-1)
				// throw, so -1 is returned.
				for (numStart = httpResponseLine.indexOf(' ');
					httpResponseLine.charAt(numStart) == ' ';
					numStart++);

				// Exactly three characters are taken, so the code must be three digits followed by
				// a space or the end of the line.
				String sc = httpResponseLine.substring(numStart, numStart + 3);
				statusCode = Integer.parseInt(sc);
			}
			catch (Exception x) {}
		}
		return statusCode;
	}

	/**
	 *
	 * @param localFileNames -- The local file names to transfer.
	 * @param servletURL -- The servlet address for file transfer
	 * @param clientLocalDir -- The client's local directory
	 *
	 */
	public static void uploadMediaFiles(List localFileNames, String servletURL, String clientLocalDir)
		throws IOException
	{
		// Existing files on the server are not replaced.
		uploadMediaFiles(localFileNames, servletURL, clientLocalDir, false);
	}

	/**
	 *
	 * @param localFileNames -- The local file names to transfer.
	 * @param servletURL -- The servlet address for file transfer
	 * @param clientLocalDir -- The client's local directory
	 * @param replaceExistingFiles -- Whether the server should replace existing files
	 */
	public static void uploadMediaFiles(
		List localFileNames,
		String servletURL,
		String clientLocalDir,
		boolean replaceExistingFiles)
		throws IOException
	{
		// A null or empty list uploads nothing.
		if ((localFileNames == null) || (localFileNames.size() == 0))
			return;

		// Note: one http data transfer for each file.
		for (int i = 0; i < localFileNames.size(); i++)
		{
			URLConnection httpURLConnection = null;
			DataOutputStream dos = null;

			String localFileName = (String)localFileNames.get(i);
			debugOut("Uploading media file: " + localFileName);
			boolean replace = replaceExistingFiles;
			// Recorded before the transfer, so the name stays in the set even if this upload
			// throws.
			uploadedURLSet.add(localFileName);

			try
			{
				URL URL = new URL(servletURL
							 + "?" +  "cmd" + "=" + "uploadmedia");

				httpURLConnection = URL.openConnection();
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setUseCaches(false);
				// Each part below starts with "--" plus this boundary, and the body ends with "--"
				// boundary "--".
				String boundary = "--7d021a37605f0";

				httpURLConnection.setRequestProperty (
					"Content-Type",
					"multipart/form-data; " + "boundary=" + boundary);
				debugOut("Before DataOutputStream");
				dos = new DataOutputStream(httpURLConnection.getOutputStream());
				// write data to be sent
				StringBuffer sb = new StringBuffer();
				sb.append ("--" + boundary + "\r\n");
				sb.append ("Content-Disposition: form-data; name=\"clientlocalfpath\"" + "\r\n");
				sb.append ("\r\n");
				sb.append(localFileName + "\r\n");

				// The replace part is sent only when true. Without it, the server does not receive
				// a replace field.
				if(replace)
				{
					sb.append ("--" + boundary + "\r\n");
					sb.append ("Content-Disposition: form-data; name=\"replace\"" + "\r\n");
					sb.append ("\r\n");
					sb.append(replace + "\r\n");
				}
				sb.append ("--" + boundary + "\r\n");
				sb.append ("Content-Disposition: form-data; name=\"clientlocaldir\"" + "\r\n");
				sb.append ("\r\n");
				sb.append(clientLocalDir + "\r\n");

				sb.append ("--" + boundary + "\r\n");
				// The file part must come last, because the raw file bytes follow its headers
				// directly.
				sb.append (
					"Content-Disposition: form-data;" + "name=\"mediafile\"; filename=" +
					"\"" + localFileName + "\"" + "\r\n");
				sb.append ("Content-Type: application/x-zip-compressed" + "\r\n");
				sb.append ("\r\n");

				dos.write(sb.toString().getBytes());

				debugOut("Data Stream:\n" + sb.toString());

				debugOut("Before file data send.");

				// send data from the local file
				FileInputStream fis = null;
				try
				{
					fis = new FileInputStream (localFileName);
					int BUFFERSIZE = 1024;
					int fileLength = fis.available ();
					int bytesAvailable;
					debugOut("Size of file: " + fileLength);

					while ((bytesAvailable = fis.available ()) > 0)
					{
						// Reads in chunks of at most 1024 bytes. A 2500-byte file is sent as 1024,
						// 1024 and 452.
						int bufferSize = bytesAvailable >= BUFFERSIZE?BUFFERSIZE:bytesAvailable;
						byte[] buffer = new byte[bufferSize];
						int readCount = fis.read(buffer);
						if (readCount == -1) break;
						dos.write(buffer);
					}
					fis.close ();
				}
				catch(IOException ioe)
				{
					System.out.println
						(
							"Caught exception while reading/writing media file: \n" +
							InsightUtilities.getStackTrace(ioe)
						);
					// Rethrown, so the outer catch logs it again and the remaining files in the
					// list are not uploaded.
					throw ioe;
				}
				finally
				{
					if (fis != null)
					{
						try
						{
							fis.close();
						}
						catch (Exception x) {}
					}
				}

				StringBuffer sb1 = new StringBuffer();
				// The leading CRLF ends the file data before the closing boundary.
				sb1.append ("\r\n--" + boundary + "--" + "\r\n");
				dos.write(sb1.toString().getBytes());
				dos.flush();
				dos.close ();
				// Reading the response is what completes the request. An error status surfaces
				// here as an IOException.
				httpURLConnection.getInputStream().close();

				debugOut("After http stream close. HttpMultiPartPost Done.");
			}
			catch(IOException x)
			{
				debugOut("Caught exception while uploading media file: \n" + InsightUtilities.getStackTrace(x));
				throw x;
			}
			finally
			{
				if (dos != null)
				{
					try
					{
						dos.flush();
						dos.close();
					}
					catch (Exception x) {}
				}
			}
		}
	}

}
