/*
 * Builds the printable page for one object in a collection. It pulls the object's full-information
 * HTML and a picture URL from the collection's proxy and passes them, with the collection
 * configuration, to the image-data print JSP. acceptRequest admits only the image-data-print
 * command, handleRequest routes it to handleImageDataPrint, and that method reads the collection
 * record from the session map of available collections. The application, log and infrastructure
 * fields are set once in the constructor, and no per-request state is kept in fields.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.Map;

/**
 *  This handler handles the requests for the printable group workspace's
 *  image and data.
 */
public class ImageDataPrintHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	/**
	 * Code passed to the application to obtain this handler's component log.
	 */
	public static final String COMPONENT_CODE = "hIDP";

	// Instance variables.
	public BrowserInsightApplication application = null;
	public ComponentLog log = null;
	public BrowserInsightInfrastructure inf = null;

	/**
	 * The casts require the application to be a BrowserInsightApplication whose infrastructure is
	 * a BrowserInsightInfrastructure; any other type throws ClassCastException here.
	 */
	public ImageDataPrintHandler(GeminiApplication app)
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
		return "BrowserInsight Image Data Print Handler";
	}

	/**
	 *  This method should return TRUE if your Handler is prepared
	 *  to execute the specific command.
	 */
	public boolean acceptRequest(Dispatcher dispatcher,
								 Context context,
								 String command)
	{
		// We decide whether or not to accept the request by this string.
		if (command.equalsIgnoreCase("image-data-print"))
		{
			log.debug("Accepting command: " + command);
			// The routed method's result becomes the accept result, so accepting and handling
			// happen in one call.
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
		if (command.equalsIgnoreCase("image-data-print"))
			return handleImageDataPrint(dispatcher, context);

		// Reached only when handleRequest gets a command other than image-data-print, which
		// acceptRequest never forwards.
		log.debug("handleRequest returned false processing [" + command + "]");

		return false;

	} /* handleRequest() */

	/**
	 *  Displays the print frame.
	 */
	protected boolean handleImageDataPrint(Dispatcher dispatcher, Context context)
	{
		// cid keys the session collections map, id names the object whose information is printed,
		// and ir is the image reference handed to the proxy.
		String collectionID = context.getParameter("cid");
		String objectID = context.getParameter("id");
		String imgRef = context.getParameter("ir");
		String language = context.getParameter("language");

		BrowserInsightTrinityProxy trinityProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context,
				collectionID);

		Map availableCollections =
				(Map)context.getSessionValue("session-collections-available");

		// The record is looked up by the raw cid string, so the session map must use that same
		// string form as its key.
		TrinityCollectionInfo trinityCollection =
			(TrinityCollectionInfo)availableCollections.get(collectionID);

		int userCollectionID = trinityCollection.getUserCollection();
		int profileID = trinityCollection.getProfileID();

		// A non-numeric id makes Long.parseLong throw NumberFormatException, which is not caught
		// here; "100%" is passed as the wrap width.
		String fullInfo = trinityProxy.getFullInformationWrap(
				Long.parseLong(objectID),
				"100%");

		// Swaps the smaller-font tag in the returned HTML for a stylesheet class, so the print
		// page sets the text style.
		fullInfo = BrowserInsightHelper.replaceSubstrings(fullInfo,
				"<font size=-1>", "<font class='printtext-font'>");

		String imageURL;
		String type;

		Object[] urls = trinityProxy.getURLsAndDimensions(imgRef,
				profileID, trinityCollection.getUserCollection(), null);
		// urls[1] holds the media's format string, which is reduced to a general type such as
		// AUDIO, VIDEO, QTVR or MISC.
		type = ImageFile.getGeneralFormatString((String)urls[1]);

		// Non-image media get a fixed placeholder thumbnail from the image directory; every other
		// type is fetched from the proxy at resolution level 1.
		if (type.equals("AUDIO"))
			imageURL = inf.getImageDirectory() + "audio-thumbnail.gif";
		else if (type.equals("VIDEO"))
			imageURL = inf.getImageDirectory() + "video-thumbnail.gif";
		else if (type.equals("QTVR"))
			imageURL = inf.getImageDirectory() + "qtvr-thumbnail.gif";
		else if (type.equals("MISC"))
			imageURL = inf.getImageDirectory() + "misc-thumbnail.gif";
		else
			imageURL = trinityProxy.getImage(imgRef,
				1, profileID, userCollectionID);

		// The configuration is built from the same session record used for the profile and user
		// collection above.
		context.putDelivery("delivery-collection-configuration",
							BrowserInsightHelper.getCollectionConfiguration(collectionID,
								trinityCollection));
		context.putDelivery("delivery-object-full-info", fullInfo);
		context.putDelivery("delivery-image-url", imageURL);
		context.putDelivery("delivery-collection-id", collectionID);
		context.putDelivery("delivery-language", language);
		return context.includeJSP("jsp-image-data-print.jsp");

	} /* handleImageDataPrint() */

} /* ImageDataPrintHandler */
