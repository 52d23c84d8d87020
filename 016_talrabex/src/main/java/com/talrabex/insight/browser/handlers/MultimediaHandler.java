package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.talrabex.insight.server.security.MediaSecurityUtilities;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Handles the "multimedia" command. It decodes the media URL, appends a media-security ticket when
 * the collection requires one, and hands the URL to jsp-multimedia.jsp.
 */
public class MultimediaHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hMmd";

	public BrowserInsightApplication application;
	public ComponentLog log;		// handy reference to the application's log;
	public BrowserInsightInfrastructure inf;

	/***************************************************************************
	* Instantiate the MultimediaHandler based on a reference to the
	* <code>GeminiApplication</code>.  Keep references to commonly accessed
	* objects for convenience.
	* 
	* @param application a reference to the running
	*    <code>BrowserInsightApplication</code>.
	***************************************************************************/
	//==============================

	public MultimediaHandler(GeminiApplication application)
	{
		//Connect to the gemini application object
		this.application = (BrowserInsightApplication)application;
		log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

	/***************************************************************************
	* Returns the description for this <code>Handler</code>.
	* 
	* @return String for the description for this <code>Handler</code>.
	***************************************************************************/
	//==============================

	public String getDescription()
	{
		return ("BrowserInsight Multimedia Handler");
	}

	/***************************************************************************
	* Determines whether or not to accept the
	* request.
	***************************************************************************/
	//==============================

	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		// Case-insensitive; this must match the check in handleRequest, which it forwards to.
		if (command.equalsIgnoreCase("multimedia"))
		{
			return (handleRequest(dispatcher, context, command));
		}
		else
		{
			return (false);
		}
	}

	//==============================

	public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("multimedia"))
		{
			//Parse client parameters
			String collectionID					= context.getParameter("cid");
			String language						= context.getParameter("language");

			// Expects the session to hold the collections map with cid as a key. That entry's
			// security flags decide whether a ticket is added.
			Map availableCollections			= (Map)context.getSessionValue("session-collections-available");
			TrinityCollectionInfo collectionInfo	= (TrinityCollectionInfo)availableCollections.get(collectionID);

			//decrypt the URL that was sent botched
			String url = BrowserInsightHelper.xorEncrypt(context.getParameter("murl"), context);

			/*******************************************************************
			* If media security is enabled, add the security ticket to the end of the URL
			*******************************************************************/
			if (collectionInfo.getMediaSecurityEnabled() &&
				!collectionInfo.getMediaSecurityTicketlessMode())
			{
				// The ticket is joined with "&", so the decoded URL is expected to already carry a
				// query string.
				String secUrl = new StringBuffer().append(url).append("&ticket=").append(collectionInfo.getMediaTicket()).toString();

				URLConnection connection = null;
				boolean inErrorGettingURLConnection = false;

				try
				{
					connection = (new URL(secUrl)).openConnection();
					connection.connect();
				}
				catch(Exception urle)
				{
					// A failure to open or connect is handled the same way as a non-200 status:
					// both trigger a fresh ticket and one retry.
					inErrorGettingURLConnection = true;
				}

				// Get the ticket again (if needed) and append to URL
				if (inErrorGettingURLConnection ||
					(MediaSecurityUtilities.getStatusCode(connection) != HttpURLConnection.HTTP_OK))
				{
					log.debug("The current ticket was invalid or expired. Get a new ticket and try one more time.");
					// Get the proxy and request a new ticket
					BrowserInsightTrinityProxy proxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context, collectionID);
					// The new ticket is read back from collectionInfo on the next line, so this
					// call is expected to store it there. The session entry then keeps it for
					// later requests.
					proxy.getMediaTicket(context.getClientIP(), collectionInfo);

					secUrl = new StringBuffer().append(url).append("&ticket=").append(collectionInfo.getMediaTicket()).toString();

					try
					{
						connection = (new URL(secUrl)).openConnection();
						// This is the only retry. If it also fails, url keeps its ticketless value
						// and is still delivered.
						connection.connect();

						if (MediaSecurityUtilities.getStatusCode(connection) != HttpURLConnection.HTTP_OK)
						{
							log.debug("Unable to create connection to security server resource.");
						}
						else
						{
							// If the ticket really was expired previously and we got
							// a new one, then set the url to the new URL
							url = secUrl;
						}
					}
					catch(Exception urle)
					{
						log.debug("Exception connecting to security server.");
					}
				}
				else
				{
					// the security ticket was good so set the URL to the one with the ticket appended
					url = secUrl;
				}
			}
			log.debug("mediaURL = " + url);


			//Package some data for the catch-all JSP
			context.putDelivery("delivery-media-url", url);
			context.putDelivery("delivery-language", language);

			//Call into the "greatest common denominator" JSP
			return (context.includeJSP("jsp-multimedia.jsp"));
		}
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");

			return (false);
		}
	}
}
