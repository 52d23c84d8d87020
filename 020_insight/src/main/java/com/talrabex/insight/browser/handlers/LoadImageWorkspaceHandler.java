package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.browser.wrappers.BrowserInsightImageObjectWrapper;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Map;

/**
 * Handles loading the image workspace.<BR><BR>
 */
public class LoadImageWorkspaceHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	// Member variables

	public static final String COMPONENT_CODE = "hLiw";

	public BrowserInsightApplication application;
	public BrowserInsightInfrastructure inf;
	public ComponentLog log;

	/**
	 * Initializes the LoadImageWorkspaceHandler using a reference to the current application.
	 */
	public LoadImageWorkspaceHandler(GeminiApplication appArg)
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
		return "BrowserInsight Load Image Workspace Handler";
	}

	/**
	 * Returns true if this Handler accepts the command and also handles the request in the same method call.
	 */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		// Matching ignores case; other commands are declined with false.
		if (command.equalsIgnoreCase("load-image-workspace"))
		{
			log.debug("Accepting command: " + command, 0);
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

		// The command is checked again because this method can be called without going through
		// acceptRequest.
		if (command.equalsIgnoreCase("load-image-workspace"))
		{
			success = handleLoad(dispatcher, context);
		}
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
		}
		return success;
	}

	/**
	 * This method handles putting together the workspace image information. Then sending it to a JSP for
	 * display.<BR><BR>
	 */
	protected boolean handleLoad(Dispatcher dispatcher, Context context)
	{
		String cid = context.getParameter("cid");
		String imageRef = context.getParameter("ir");
		String language = context.getParameter("language");

		// The session map must hold an entry for cid; a missing map or unknown cid ends in a
		// NullPointerException here or on the next line.
		TrinityCollectionInfo triCollInfo =
			(TrinityCollectionInfo) ((Map) context.getSessionValue("session-collections-available")).get(cid);

		int profileID = triCollInfo.getProfileID();
		String userCollection = triCollInfo.getUserCollection();
		int requestedSize = triCollInfo.maxViewableSize;

		// Get a prepared proxy and the media url info
		BrowserInsightTrinityProxy proxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context, cid);
		// Entries come in triples: url, type, dimension
		Object imageRefURLInfo[] =
			proxy.getURLsAndDimensions(imageRef, profileID, userCollection, new Integer(requestedSize));

		// Get the resolution size
		int resolution = proxy.getMaxResolutionSize(imageRef);

		// Package the response data in an arraylist to send back to the JSP
		ArrayList urls = new ArrayList();
		// The proxy result is read in triples of url, type and dimension, so its length must be a
		// multiple of 3 or the inner reads run past the end.
		for (int index = 0; index < imageRefURLInfo.length; index += 3)
		{
			String url = (String) imageRefURLInfo[index];
			String type = (String) imageRefURLInfo[index + 1];
			Dimension dimension = (Dimension) imageRefURLInfo[index + 2];

			// A triple with any null part is skipped, so the list can hold fewer than length / 3
			// entries and is empty when nothing comes back.
			if ((url != null) && (type != null) && (dimension != null))
			{
				BrowserInsightImageObjectWrapper imageHolder = new BrowserInsightImageObjectWrapper();
				imageHolder.setUrl(url);
				imageHolder.setType(type);

				int height = (dimension == null) ? 0 : (int) dimension.getHeight();
				int width = (dimension == null) ? 0 : (int) dimension.getWidth();
				imageHolder.setHeight(height);
				imageHolder.setWidth(width);

				String genFormat = ImageFile.getGeneralFormatString(type);

				if (genFormat.equals("AUDIO"))
				{
					imageHolder.setMediaType("Audio");

					// Force audio player to be a certain default size.
					if (height == 0)
						imageHolder.setHeight(400);
					if (width == 0)
						imageHolder.setWidth(500);
				}
				else if (genFormat.equals("VIDEO"))
				{
					imageHolder.setMediaType("Video");

					// Default size when none is known
					if (height == 0)
						imageHolder.setHeight(400);
					if (width == 0)
						imageHolder.setWidth(500);
				}
				else if (genFormat.equals("QTVR"))
				{
					imageHolder.setMediaType("QTVR");

					// Default size when none is known
					if (height == 0)
						imageHolder.setHeight(400);
					if (width == 0)
						imageHolder.setWidth(500);
				}
				else if (genFormat.equals("MISC"))
				{
					imageHolder.setMediaType("MISC");

					// Force multimedia player to be a certain default size.
					if (height == 0)
						imageHolder.setHeight(400);
					if (width == 0)
						imageHolder.setWidth(500);
				}
				else // image
				{
					imageHolder.setMediaType("Image");
					imageHolder.setHeight(height);
					imageHolder.setWidth(width);
				}

				urls.add(imageHolder);
			}
		}

		// Send the data back to the JSP for display
		context.putDelivery("delivery-collection-id", cid);
		context.putDelivery("delivery-list", urls);
		context.putDelivery("delivery-language", language);
		// The resolution is delivered as a string.
		context.putDelivery("delivery-resolution", Integer.toString(resolution));
		return context.includeJSP("jsp-load-image-workspace.jsp");
	}

}
