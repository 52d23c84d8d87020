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
 *  This is the Multimedia Handler. This class will show the multimedia screen in a
 *  JSP Page.
 */
public class MultimediaHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	// Member variables

	public static final String COMPONENT_CODE = "hMmd";

	public BrowserInsightApplication application;
	public BrowserInsightInfrastructure inf;
	public ComponentLog log;

	/**
	 * Initializes the MultimediaHandler using a reference to the current application.
	 */
	public MultimediaHandler(GeminiApplication appArg)
	{
		application = (BrowserInsightApplication) appArg;
		log = appArg.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure) appArg.getInfrastructure();
	}

	/**
	 * Get the description of this Handler, as required by the Handler class from
	 * the TechEmpower framework.
	 */
	public String getDescription()
	{
		return "BrowserInsight Multimedia Handler";
	}

	/**
	 * Returns true if this Handler accepts the command and also handles the request in the same method call.
	 */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("multimedia"))
		{
			return handleRequest(dispatcher, context, command);
		}
		return false;
	}

	/**
	 * Handle the page request.
	 */
	public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
	{
		boolean success = false;

		if (command.equalsIgnoreCase("multimedia"))
		{
			String cid = context.getParameter("cid");
			String language = context.getParameter("language");

			// The session map must hold an entry for cid; a missing map or an unknown cid throws
			// before any URL work.
			TrinityCollectionInfo triCollInfo =
				(TrinityCollectionInfo) ((Map) context.getSessionValue("session-collections-available")).get(cid);

			// Get the media item's url; ticket info is added below, if necessary
			String mediaURL = BrowserInsightHelper.xorEncrypt(context.getParameter("murl"), context);

			// A ticket is added only when media security is on and ticketless mode is off;
			// otherwise the decoded URL goes out unchanged.
			if (triCollInfo.getMediaSecurityEnabled() && (!triCollInfo.getMediaSecurityTicketlessMode()))
			{
				// The ticket is appended with "&", so the decoded URL is expected to already
				// contain a query string.
				String mediaURLwithTicket = mediaURL + "&ticket=" + triCollInfo.getMediaTicket();
				URLConnection urlConn = null;
				boolean urlConnError = false;

				try
				{
					urlConn = new URL(mediaURLwithTicket).openConnection();
					urlConn.connect();
				}
				catch (Exception ceEx)
				{
					// Connection failures are recorded instead of thrown so that exactly one retry
					// with a fresh ticket follows.
					urlConnError = true;
				}

				// maybe our ticket expired for some reason? Let's try again
				if ((urlConnError) || (MediaSecurityUtilities.getStatusCode(urlConn) != HttpURLConnection.HTTP_OK))
				{

					log.debug("The current ticket was invalid or expired. Get a new ticket and try one more time.");
					BrowserInsightTrinityProxy proxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context, cid);
					// The new ticket is read back from triCollInfo below, so this call is relied
					// on to store it there.
					proxy.getMediaTicket(context.getClientIP(), triCollInfo);

					mediaURLwithTicket = mediaURL + "&ticket=" + triCollInfo.getMediaTicket();
					try
					{
						urlConn = new URL(mediaURLwithTicket).openConnection();
						urlConn.connect();

						// When the second attempt also fails, mediaURL keeps its ticketless value
						// and the page still renders.
						if (MediaSecurityUtilities.getStatusCode(urlConn) != HttpURLConnection.HTTP_OK)
							log.debug("Unable to create connection to security server resource.");
						else
							mediaURL = mediaURLwithTicket;
					}
					catch (Exception ceEx)
					{
						log.debug("Exception connecting to security server.");
					}
				}
				else
				{
					mediaURL = mediaURLwithTicket;
				}
			}

			// Leave the media ticket out of the log
			int ticketIndex = (mediaURL == null) ? -1 : mediaURL.indexOf("&ticket=");
			// Everything from "&ticket=" on is cut so the ticket never reaches the log.
			log.debug("mediaURL = " + (ticketIndex < 0 ? mediaURL : mediaURL.substring(0, ticketIndex)));
			context.putDelivery("delivery-media-url", mediaURL);
			context.putDelivery("delivery-language", language);
			success = context.includeJSP("jsp-multimedia.jsp");

		}
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
		}
		return success;
	}

}
