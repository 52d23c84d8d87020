/*
 * Handles the "load-image-workspace" command by reading the collection id, image reference and
 * language from the request and finding the collection's info in the session. It asks the Trinity
 * proxy for the image's URL, type and dimension entries and turns each complete entry into an
 * image wrapper with a media type and display size. The wrapper list, collection id, language and
 * the image's maximum resolution are then handed to a JSP, and the result of including it is
 * returned. Both acceptRequest and handleRequest check the command, so either one can serve as the
 * entry point.
 */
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

public class LoadImageWorkspaceHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hLiw";

	public BrowserInsightApplication application;
	public ComponentLog log;		// handy reference to the application's log;
	public BrowserInsightInfrastructure inf;

	//==============================

	public LoadImageWorkspaceHandler(GeminiApplication application)
	{
		//Connect to the gemini application object
		this.application = (BrowserInsightApplication)application;
		log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

	public String getDescription()
	{
		return ("BrowserInsight Load Image Workspace Handler");
	}

	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		// The match ignores case, so "LOAD-IMAGE-WORKSPACE" is accepted too; a null command would
		// throw here.
		if (command.equalsIgnoreCase("load-image-workspace"))
		{
			log.debug("Accepting command: " + command, 0);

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
		if (command.equalsIgnoreCase("load-image-workspace"))
		{
			return (handleLoad(dispatcher, context));
		}
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");

			return (false);
		}
	}

	//==============================

	protected boolean handleLoad(Dispatcher dispatcher, Context context)
	{
		//Parse client parameters
		String collectionID			= context.getParameter("cid");
		String imageRef				= context.getParameter("ir");
		String language				= context.getParameter("language");

		Map availableCollections		= (Map)context.getSessionValue("session-collections-available");
		// The session map must exist and hold this collection id; if either is missing, the call
		// below throws a NullPointerException.
		TrinityCollectionInfo collInfo	= (TrinityCollectionInfo)availableCollections.get(collectionID);
		int userProfile					= collInfo.getProfileID();

		//Handle any setup necessary for the Trinity proxy
		BrowserInsightTrinityProxy proxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context, collectionID);

		// The result is a flat array read in steps of three: URL string, type string, then
		// Dimension. An array of 6 gives two entries, at indexes 0 and 3. A length that is not a
		// multiple of three would overrun the array in the loop.
		Object [] objects = proxy.getURLsAndDimensions(imageRef, userProfile, collInfo.getUserCollection(), new Integer (collInfo.maxViewableSize));

		int maxResolution = proxy.getMaxResolutionSize(imageRef);

		String url;
		String type;
		Dimension dim;
		ArrayList imagesList = new ArrayList();

		for (int i=0; i < objects.length; i+=3)
		{
			url		= (String)objects[i];
			type	= (String)objects[i+1];
			dim		= (Dimension)objects[i+2];

			// An entry with any null part is dropped, so it never reaches the JSP.
			if (url == null || type == null || dim == null)
			{
				continue;
			}

			/*******************************************************************
			******of all the image objects for this image, get size!!*****
			*******************************************************************/

			BrowserInsightImageObjectWrapper currImage = new BrowserInsightImageObjectWrapper();
			currImage.setUrl(url);
			currImage.setType(type);

			// Dimension reports doubles, and the casts truncate them, so a height of 300.9 becomes
			// 300.
			int height = (dim == null) ? 0 : (int)dim.getHeight();
			int width = (dim == null) ? 0 : (int)dim.getWidth();
			currImage.setHeight(height);
			currImage.setWidth(width);

			//Determine the actual media type
			String fullMediaType = ImageFile.getGeneralFormatString(type);

			// Audio, video, QTVR and misc media each fall back to 500 wide by 400 high, replacing
			// only a side that is 0. For example, width 0 and height 300 becomes 500 by 300. Any
			// other format is labelled Image and keeps its measured size, even when that size is
			// 0.
			if (fullMediaType.equals("AUDIO"))
			{
				currImage.setMediaType("Audio");
				if (height == 0)
				{
					currImage.setHeight(400);
				}
				if (width == 0)
				{
					currImage.setWidth(500);
				}
			}
			else if (fullMediaType.equals("VIDEO"))
			{
				currImage.setMediaType("Video");
				if (height == 0)
				{
					currImage.setHeight(400);
				}
				if (width == 0)
				{
					currImage.setWidth(500);
				}
			}
			else if (fullMediaType.equals("QTVR"))
			{
				currImage.setMediaType("QTVR");
				if (height == 0)
				{
					currImage.setHeight(400);
				}
				if (width == 0)
				{
					currImage.setWidth(500);
				}
			}
			else if (fullMediaType.equals("MISC"))
			{
				currImage.setMediaType("MISC");
				if (height == 0)
				{
					currImage.setHeight(400);
				}
				if (width == 0)
				{
					currImage.setWidth(500);
				}
			}
			else
			{
				currImage.setMediaType("Image");
				currImage.setHeight(height);
				currImage.setWidth(width);
			}

			imagesList.add(currImage);
		}

		//Package some data for the catch-all JSP
		context.putDelivery("delivery-collection-id", collectionID);
		context.putDelivery("delivery-list", imagesList);
		context.putDelivery("delivery-language", language);
		// The maximum resolution is delivered as a string, not as an Integer.
		context.putDelivery("delivery-resolution", Integer.toString(maxResolution));

		//Call into the "greatest common denominator" JSP
		return (context.includeJSP("jsp-load-image-workspace.jsp"));
	}
}
