/*
 * Prepares the printable image workspace for one image. It reads the image reference, collection,
 * mode and four thumbnail field codes from the request, turns the field codes into display names,
 * and picks an image URL at a resolution that fits the print window. It then packs these into a
 * workspace wrapper that is delivered to the image print JSP. acceptRequest admits only
 * image-print, and handleRequest routes it to handleImagePrint. The collection record comes from
 * the session map of available collections, keyed by cid.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.browser.wrappers.BrowserInsightImageWorkspaceWrapper;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.awt.Dimension;
import java.util.Map;

/**
 *  This handler handles the requests for the printable image workspace.
 */
public class ImagePrintHandler
	extends BasicHandler
	implements BrowserInsightConstants
{

	/**
	 * Code passed to the application to obtain this handler's component log.
	 */
	public static final String COMPONENT_CODE = "hIPr";

	// Instance variables.
	public BrowserInsightApplication application = null;
	public ComponentLog log = null;
	public BrowserInsightInfrastructure inf = null;

	public ImagePrintHandler(GeminiApplication app)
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
		return "BrowserInsight Image Print Handler";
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
		if (command.equalsIgnoreCase("image-print"))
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
		if (command.equalsIgnoreCase("image-print"))
			return handleImagePrint(dispatcher, context);

		// Reached only when handleRequest gets a command other than image-print, which
		// acceptRequest never forwards.
		log.debug("handleRequest returned false processing [" + command + "]");

		return false;

	} /* handleRequest() */

	/**
	 *  Displays the print frame.
	 */
	protected boolean handleImagePrint(Dispatcher dispatcher, Context context)
	{
		String imgRef = context.getRequestValue("ir");
		String collectionID = context.getRequestValue("cid");
		String iwMode = context.getRequestValue("iwmode");
		String d1String = context.getRequestValue("d1");
		String d2String = context.getRequestValue("d2");
		String d3String = context.getRequestValue("d3");
		String d4String = context.getRequestValue("d4");
		// d1t to d4t carry field codes whose display names label the four thumbnail slots.
		String d1Type = context.getRequestValue("d1t");
		String d2Type = context.getRequestValue("d2t");
		String d3Type = context.getRequestValue("d3t");
		String d4Type = context.getRequestValue("d4t");
		String language = context.getRequestValue("language");

		BrowserInsightTrinityProxy trinityProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context,
				collectionID);

		Map availableCollections =
				(Map)context.getSessionValue("session-collections-available");

		TrinityCollectionInfo trinityCollection =
			(TrinityCollectionInfo)availableCollections.get(collectionID);

		int userCollectionID = Integer.parseInt(trinityCollection.getCollectionID());
		int profileID = trinityCollection.getProfileID();

		String imageURL;
		// Starts at resolution level 3, the highest tried here; the size check below can lower it
		// by one step only, to 2.
		int resolution = 3;

		// Field list of the collection, used to map each field code to its display name.
		Field[] fields = trinityProxy.getFieldList(trinityCollection.getUniqueCollectionID());

		// A missing d1t becomes an empty string before its display-name lookup.
		d1Type = BrowserInsightHelper.nullCheck(d1Type, "");

		d1Type = BrowserInsightHelper.getFieldDisplayName(fields, d1Type);
		d2Type = BrowserInsightHelper.getFieldDisplayName(fields, d2Type);
		d3Type = BrowserInsightHelper.getFieldDisplayName(fields, d3Type);
		d4Type = BrowserInsightHelper.getFieldDisplayName(fields, d4Type);

		BrowserInsightImageWorkspaceWrapper wrapper = new BrowserInsightImageWorkspaceWrapper();

		// Wrapper slots "1" to "4" carry the labels of the four thumbnail fields.
		wrapper.setThumbnailDisplayName("1", d1Type);
		wrapper.setThumbnailDisplayName("2", d2Type);
		wrapper.setThumbnailDisplayName("3", d3Type);
		wrapper.setThumbnailDisplayName("4", d4Type);

		// The returned array is read here with the format string at index 1 and the Dimension for
		// resolution level r at index r*3+2.
		Object[] urls = trinityProxy.getURLsAndDimensions(imgRef, profileID,
				trinityCollection.getUserCollection(), null);

		String type = ImageFile.getGeneralFormatString((String)urls[1]);

		// Audio, video, QTVR and misc media print as placeholder thumbnails from the image
		// directory, so no size check is done for them.
		if (type.equals("AUDIO"))
			imageURL = inf.getImageDirectory() + "audio-thumbnail.gif";
		else if (type.equals("VIDEO"))
			imageURL = inf.getImageDirectory() + "video-thumbnail.gif";
		else if (type.equals("QTVR"))
			imageURL = inf.getImageDirectory() + "qtvr-thumbnail.gif";
		else if (type.equals("MISC"))
			imageURL = inf.getImageDirectory() + "misc-thumbnail.gif";
		else
		{
			// For level 3 this is index 11; when the array is shorter, the size test is skipped
			// and level 3 is kept.
			int dimIndex = (resolution * 3) + 2;

			if (dimIndex < urls.length)
			{
				Dimension imgDim = (Dimension)urls[dimIndex];

				if (imgDim != null)
				{
					// Example: an 800x600 image has height 800 > 769, so the print uses level 2; a
					// 640x480 image stays at level 3.
					int imageHeight = (int)imgDim.getHeight();
					int imageWidth = (int)imgDim.getWidth();

					// Drop one resolution level if the image exceeds the print window.
					if (imageHeight > 769 ||
						imageWidth >  650)
					{
						resolution--;
					}
				}
			}

			// Fetches at the chosen level; only level 3's dimensions are checked, and the drop is
			// a single step.
			imageURL = trinityProxy.getImage(imgRef,
				resolution, profileID, trinityCollection.getUserCollection());
		}

		wrapper.setImageUrl(imageURL);
		wrapper.setCollectionConfiguration(BrowserInsightHelper.getCollectionConfiguration(
										   collectionID, trinityCollection));

		// The mode is delivered only when given, so without iwmode no mode key is set.
		if (iwMode != null)
			context.putDelivery("delivery-image-workspace-mode", iwMode);

		context.putDelivery("delivery-image-workspace-wrappers", wrapper);
		context.putDelivery("delivery-collection-id", collectionID);
		// Delivers the final level: 3 or 2 for images, and 3 for placeholder media.
		context.putDelivery("delivery-resolution", new Integer(resolution));
		// Takes the language from getRequestValue first and falls back to getParameter when that
		// is null.
		context.putDelivery("delivery-language",
							(language == null
							 ?context.getParameter("language")
							 :language));
		return context.includeJSP("jsp-image-print.jsp");

	} /* handleImagePrint() */

} /* ImagePrintHandler */
