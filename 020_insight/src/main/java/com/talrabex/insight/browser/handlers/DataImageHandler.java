/*
 * Serves "data-image" by choosing which picture to show for one media object and passing its URL
 * to the data image JSP. handleDataImage looks up the collection's info in the session map of
 * available collections. It uses that info's profile id and user-collection value to ask the
 * Trinity proxy for the object's URLs and dimensions, then classifies the file format. Audio,
 * video, QTVR and miscellaneous formats get a fixed thumbnail from the image directory; any other
 * format gets an image URL from the proxy. The session map must already hold an entry for the
 * requested cid.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.techempower.BasicHelper;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.Map;

/**
 * Gemini handler that handles requests for the image of a media object.
 */
public class DataImageHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hDaI";
	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	/**
	 * Gemini DataImageHandler constructor.
	 */
	public DataImageHandler(GeminiApplication app)
	{
		super();

		this.application = (BrowserInsightApplication) app;
		this.log = application.getLog(COMPONENT_CODE);
		this.inf = (BrowserInsightInfrastructure) application.getInfrastructure();
	}

	/**
	 * Returns a short description of this component.
	 */
	public String getDescription()
	{
		return "BrowserInsight Data Image Handler";
	}

	/**
	 * From BasicHandler.
	 */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("data-image"))
		{
			log.debug("Accepting command: " + command, 0);
			return handleRequest(dispatcher, context, command);
		}
		return false;
	} // acceptRequest()

	/**
	 * From BasicHandler.
	 */
	public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("data-image"))
		{
			return handleDataImage(dispatcher, context);
		} // if data-image requested
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
		}
		return false;
	} // handleRequest()

	/**
	 * Retrieves the location of the image as well as the collection id.
	 */
	protected boolean handleDataImage(Dispatcher dispatcher, Context context)
	{
		String ir = context.getParameter("ir");
		String cid = context.getParameter("cid");
		String language = context.getParameter("language");
		String imageURL = null;
		// Index 1 is the only image index ever requested from the proxy in the non-thumbnail
		// branch.
		int imageIndex = 1;
		BrowserInsightTrinityProxy trinityProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context, cid);
		TrinityCollectionInfo trinityCollectionInfo = (TrinityCollectionInfo)
			((Map) context.getSessionValue("session-collections-available")).get(cid);
		int profileID = trinityCollectionInfo.getProfileID();
		int userCollection = trinityCollectionInfo.getUserCollection();

		// Only element 1 of the returned array is used, cast to String as the raw format that
		// getGeneralFormatString maps to a general category.
		Object[] imageInfo =
			trinityProxy.getURLsAndDimensions(ir, profileID, userCollection, null);

		String fileType = ImageFile.getGeneralFormatString((String) imageInfo[1]);

		// When the general format is "AUDIO", the URL is the image directory followed by
		// "audio-thumbnail.gif". In this case and the next three, getImage is never called on the
		// proxy.
		if (fileType.equals("AUDIO"))
		{
			imageURL = inf.getImageDirectory() + "audio-thumbnail.gif";
		} // if fileType is audio
		else if (fileType.equals("VIDEO"))
		{
			imageURL = inf.getImageDirectory() + "video-thumbnail.gif";
		} // else if fileType is video
		else if (fileType.equals("QTVR"))
		{
			imageURL = inf.getImageDirectory() + "qtvr-thumbnail.gif";
		} // else if fileType is qtvr
		else if (fileType.equals("MISC"))
		{
			imageURL = inf.getImageDirectory() + "misc-thumbnail.gif";
		} // else if fileType is misc
		else
		{
			imageURL = trinityProxy.getImage(ir, imageIndex, profileID, userCollection);
		} // if

		// Checks that the chosen branch produced a non-empty URL, reporting the iid and cid when
		// it did not.
		log.assertion(BasicHelper.isNonEmpty(imageURL), "Image URL is not defined for iid: " + ir + "; cid: " + cid);

		context.putDelivery("delivery-image-url", imageURL);
		context.putDelivery("delivery-collection-id", cid);
		context.putDelivery("delivery-language", language);

		return context.includeJSP("jsp-data-image.jsp");
	} // handleDataImage()

} // DataImageHandler{}
