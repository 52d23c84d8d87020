/*
 * Turns a request for an image into an HTTP redirect to the image server. It passes the image URL
 * through BrowserInsightHelper.xorEncrypt with the request context and appends crop and
 * resolution-level parameters when a level is given. It then appends user, collection and profile
 * details from the session's collection record. For collections with ticketed media security, it
 * adds a media ticket that it reads from the record or requests from the proxy, then checks
 * against the media servlet. acceptRequest admits only image-retrieve, and handleRequest routes it
 * to handleImageRetrieve. A transformed URL of "-2" renders the retrieve JSP instead of
 * redirecting.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.talrabex.insight.server.security.MediaSecurityUtilities;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 *  This handler handles the requests for image retrieve.
 */
public class ImageRetrieveHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	/**
	 * Code passed to the application to obtain this handler's component log.
	 */
	public static final String COMPONENT_CODE = "hIRe";

	// Instance variables.
	public BrowserInsightApplication application = null;
	public ComponentLog log = null;
	public BrowserInsightInfrastructure inf = null;

	// Lock guarding the lookup and fetching of a media ticket.
	protected static Object GET_TICKET_LOCKER = new Object();

	/**
	 *	Constructor.
	 */
	public ImageRetrieveHandler(GeminiApplication app)
	{
		application = (BrowserInsightApplication)app;
		log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

	/**
	 * Returns the description of this Handler. For display in about
	 * diagnostics pages.
	 * @return description  The description of this handler.
	 */
	public String getDescription()
	{
		return "BrowserInsight Image Retrieve Handler";
	}

	/**
	 * This method should return TRUE if your Handler is prepared
	 * to execute the specific command.
	 */
	public boolean acceptRequest(Dispatcher dispatcher,
								 Context context,
								 String command)
	{
		// We decide whether or not to accept the request by this string.
		if (command.equalsIgnoreCase("image-retrieve"))
		{
			log.debug("Accepting command: " + command, 0);
			return handleRequest(dispatcher, context, command);
		}

		return false;
	}

	/**
	 *  Routes the request to the matching handler method.
	 */
	public boolean handleRequest(Dispatcher dispatcher,
								 Context context,
								 String command)
	{
		if (command.equalsIgnoreCase("image-retrieve"))
			return handleImageRetrieve(dispatcher, context);

		// Reached only when handleRequest gets a command other than image-retrieve, which
		// acceptRequest never forwards.
		log.debug("handleRequest returned false processing [" + command + "]");

		return false;

	} /* handleRequest() */

	/**
	 *  Redirects the user to the requested image.
	 */
	protected boolean handleImageRetrieve(Dispatcher dispatcher, Context context)
	{
		// At this level only UnsupportedEncodingException from URLEncoder.encode is caught, and it
		// ends the request with false.
		try
		{
			String imageUrl = context.getParameter("image");
			// x, y, width, height and level describe a crop region and resolution level; they are
			// appended only when level is non-empty.
			String cropXCoord = context.getParameter("x");
			String cropYCoord = context.getParameter("y");
			String cropWidth = context.getParameter("width");
			String cropHeight = context.getParameter("height");
			String resLevel = context.getParameter("level");
			String resolution = context.getParameter("resolution");
			String username = context.getParameter("username");
			String collectionID = context.getParameter("cid");
			String language = context.getParameter("language");

			BrowserInsightTrinityProxy tProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context,
				collectionID);

			Map availableCollections =
				(Map)context.getSessionValue("session-collections-available");

			TrinityCollectionInfo trinityCollection =
				(TrinityCollectionInfo)availableCollections.get(collectionID);

			// The URL is transformed before the suffix check, so the .jp2/.jpx test and every
			// later step see the transformed value.
			imageUrl = BrowserInsightHelper.xorEncrypt(imageUrl, context);
			boolean jpeg2000Supported = false;
			if ((imageUrl != null) && !imageUrl.equals(""))
			{
				// The test ignores case: both "IMG.JP2" and "img.jpx" count as JPEG 2000.
				if (imageUrl.toLowerCase().endsWith(".jp2")||
						imageUrl.toLowerCase().endsWith(".jpx"))
					jpeg2000Supported = true;
			}

			if ((resLevel != null) && !resLevel.equals(""))
			{
				// Example: level=2, x=0, y=0, width=100, height=80 appends
				// "&x=0&y=0&width=100&height=80&level=2" to the URL.
				imageUrl = imageUrl + "&x" + "=" + cropXCoord + "&" + "y"
					+ "=" + cropYCoord + "&" + "width" + "=" + cropWidth + "&"
					+ "height" + "=" + cropHeight + "&" + "level" + "=" + resLevel;
			}

			String arguments = " ";

			// JPEG2000 images always use the "&"-separated argument format.
			if ((resLevel != null) && !resLevel.equals("") && !jpeg2000Supported)
			{

				// For non-JPEG 2000 images with a level, every user parameter is joined with "?"
				// and the ticket added later also uses "?". Spaces in the user and group names
				// become underscores before UTF-8 URL encoding.
				arguments = "?userid=" + trinityCollection.getUserID() + "?"
					+ "username" + "=" + URLEncoder.encode(trinityCollection.getUserName().replace(' ', '_'), "UTF-8") + "?"
					+ "resolution" + "=" + resolution + "?"
					+ "servertype" + "=" + "Browser" + "?"
					+ "cid" + "=" + trinityCollection.getCollectionID()+ "?"
					+ "iid" + "=" + trinityCollection.getInstitutionID() + "?"
					+ "vcid" + "=" + trinityCollection.getVCID() + "?"
					+ "profileid" + "=" + trinityCollection.getProfileID() + "?"
					+ "usergroup" + "=" + URLEncoder.encode(trinityCollection.getUserGroupName().replace(' ', '_'), "UTF-8") + "?"
					+ "language" + "=" + language;
			}
			else
			{
				// For JPEG 2000 or level-less requests, the separator before userid is "&" if the
				// URL already contains "?" and "?" otherwise; all later pairs use "&".
				if (imageUrl.indexOf("?") != -1)
				{
					arguments = "&userid=" + trinityCollection.getUserID() + "&"
						+ "username" + "=" + URLEncoder.encode(trinityCollection.getUserName().replace(' ', '_'), "UTF-8") + "&"
						+ "resolution" + "=" + resolution + "&"
						+ "servertype" + "=" + "Browser" + "&"
						+ "cid" + "=" + trinityCollection.getCollectionID() + "&"
						+ "iid" + "=" + trinityCollection.getInstitutionID() + "&"
						+ "vcid" + "=" + trinityCollection.getVCID() + "&"
						+ "profileid" + "=" + trinityCollection.getProfileID() + "&"
						+ "usergroup" + "=" + URLEncoder.encode(trinityCollection.getUserGroupName().replace(' ', '_'), "UTF-8") + "&"
						+ "language" + "=" + language;
				}
				else
				{
					arguments = "?userid=" + trinityCollection.getUserID() + "&"
						+ "username" + "=" + URLEncoder.encode(trinityCollection.getUserName().replace(' ', '_'), "UTF-8") + "&"
						+ "resolution" + "=" + resolution + "&"
						+ "servertype" + "=" + "Browser" + "&"
						+ "cid" + "=" + trinityCollection.getCollectionID() + "&"
						+ "iid" + "=" + trinityCollection.getInstitutionID() + "&"
						+ "vcid" + "=" + trinityCollection.getVCID() + "&"
						+ "profileid" + "=" + trinityCollection.getProfileID() + "&"
						+ "usergroup" + "=" + URLEncoder.encode(trinityCollection.getUserGroupName().replace(' ', '_'), "UTF-8") + "&"
						+ "language" + "=" + language;
				}
			}

			// This check runs before the ticket step, so the "-2" case renders the retrieve JSP
			// without fetching or validating a ticket.
			if (imageUrl.equals("-2"))
				return context.includeJSP("jsp-image-retrieve.jsp");
			else
			{
				String completeImageURL = imageUrl + arguments;

				// Only add the ticket if media security requires one.
				if (trinityCollection.getMediaSecurityEnabled() &&
					!trinityCollection.getMediaSecurityTicketlessMode())
				{
					// Base URL that the ticket gets appended to.
					String tempURL = completeImageURL;

					// ticketVerified starts true, so an empty ticket skips validation and the
					// redirect carries no ticket.
					String ticket = "";
					boolean ticketWasRequested = false;
					boolean ticketVerified = true;

					// Look up the cached ticket, fetching a new one under the lock if none is cached.
					synchronized (GET_TICKET_LOCKER)
					{
						// Reading the cached ticket and fetching one when it is empty both happen
						// under the one static lock, so only one thread across all instances is in
						// this step at a time.
						ticket = trinityCollection.getMediaTicket();

						if (InsightUtilities.isEmpty(ticket))
						{
							log.debug("Getting new ticket");

							// Requested for the client's IP; ticketWasRequested marks the ticket
							// as fresh, which stops a second fetch if validation fails below.
							ticket = tProxy.getMediaTicket(context.getClientIP(), trinityCollection);
							ticketWasRequested = true;
						}
					} // end - synchronized (GET_TICKET_LOCKER)

					log.debug("ticket is " + (InsightUtilities.isNonEmpty(ticket) ? "present" : "empty"));

					if (InsightUtilities.isNonEmpty(ticket))
					{
						try
						{
							String mediaServletURL = inf.getMediaServletURL(collectionID);
							// Validate the current ticket
							String validatePath = mediaServletURL + "?cmd=validate&ticket=" +
								URLEncoder.encode(ticket, "UTF-8");

							// The validate request goes to this collection's media servlet, and
							// the ticket counts as valid only when the response status is HTTP
							// 200.
							URL checkValidURL = new URL(validatePath);

							URLConnection con = checkValidURL.openConnection();

							con.connect();

							ticketVerified =
								(MediaSecurityUtilities.getStatusCode(con) == HttpURLConnection.HTTP_OK);

							// If the ticket is old we need to get a new one.
							if (!ticketVerified && !ticketWasRequested)
							{
								log.debug("The current ticket was invalid or expired. " +
										 "Get a new ticket.");
								// At most one replacement is fetched per request, and the
								// replacement is not validated again.
								ticket = tProxy.getMediaTicket(context.getClientIP(), trinityCollection);
							}

							// Uses the same condition as the argument choice above: "?" when the
							// user parameters were "?"-joined, "&" otherwise.
							if ((resLevel != null) && !resLevel.equals("") && (!jpeg2000Supported))
							{
								completeImageURL = tempURL + "?" + "ticket" + "=" +
									URLEncoder.encode(ticket, "UTF-8");
							}
							else
							{
								completeImageURL = tempURL + "&" + "ticket" + "=" +
									URLEncoder.encode(ticket, "UTF-8");
							}
						}
						catch (IOException ioe)
						{
							// Any IOException in this block leaves completeImageURL as the
							// ticketless URL, because the ticket is appended only at the end of
							// the try.
							log.debug("Error getting secure URL");
						}
					} // end - if ticket found
				} // end - if media security required

				try
				{
					// The logged URL is imageUrl plus arguments, which never includes the ticket.
					log.debug("image retrieve sending " + imageUrl + arguments);
					// A failed redirect prints the stack trace and returns false; a sent redirect
					// returns true.
					context.sendHTTPRedirect(completeImageURL);
				}
				catch (IOException ie)
				{
					ie.printStackTrace();
					return false;
				}

				return true;
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// An encoding failure while building the arguments or the ticket ends the request with
			// false and sends no redirect.
			return false;
		}
	} /* handleImageRetrieve() */

} /* ImageRetrieveHandler */
