/*
 * Serves the global-image-workspace command. It copies the request's layout, data-field and
 * display parameters, most with defaults, into the delivery. It then builds one image workspace
 * wrapper per image ID in remaining-image-id-list, filling each wrapper's four data fields and
 * title from the proxy's full information for its object. The wrapper step reads the thumbnail
 * field titles back from the delivery, so it must run after they are stored, and
 * jsp-global-image-workspace.jsp renders the result.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.browser.wrappers.BrowserInsightImageWorkspaceWrapper;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.ArrayList;
import java.util.Collection;

public class GlobalImageWorkspaceHandler extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hGIW";

	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	public GlobalImageWorkspaceHandler(GeminiApplication application)
	{
		this.application = (BrowserInsightApplication)application;
		log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

	@Override
	public String getDescription()
	{
		return "BrowserInsight Loading Handler";
	}

	@Override
	public boolean acceptRequest(Dispatcher disp, Context cntx, String cmd)
	{
		if (cmd.equalsIgnoreCase("global-image-workspace"))
		{
			log.debug("Accepting command: " + cmd, 0);
			return handleRequest(disp, cntx, cmd);
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean handleRequest(Dispatcher disp, Context cntx, String cmd)
	{
		if (cmd.equalsIgnoreCase("global-image-workspace"))
		{
			return handleGlobalImageWorkspace(disp, cntx);
		}
		else
		{
			log.debug("handleRequest returned false processing [" + cmd + "]");
			return false;
		}
	}

	protected boolean handleGlobalImageWorkspace(Dispatcher disp, Context cntx)
	{
		String cid = cntx.getParameter("cid");
		String initialGroup = cntx.getParameter("ig", "");
		String initialImageID = cntx.getParameter("initial-image-id", "");
		String initialObjectID = cntx.getParameter("initial-object-id", "");
		String dataField1Title = cntx.getParameter("d1t", "");
		String dataField2Title = cntx.getParameter("d2t", "");
		String dataField3Title = cntx.getParameter("d3t", "");
		String dataField4Title = cntx.getParameter("d4t", "");
		// cname falls back to readable text, so the page always has a collection name to show.
		String collectionName = cntx.getParameter("cname", "No collection specified");
		String activeSize = cntx.getParameter("iwas", "");
		String xPos = cntx.getParameter("x", "");
		String yPos = cntx.getParameter("y", "");
		String title = cntx.getParameter("title", "");
		String count = cntx.getParameter("iwcount", "");
		String originalSize = cntx.getParameter("origsize", "");
		String debugOption = cntx.getParameter("d", "");
		String dataField1 = cntx.getParameter("d1", "");
		String dataField2 = cntx.getParameter("d2", "");
		String dataField3 = cntx.getParameter("d3", "");
		String dataField4 = cntx.getParameter("d4", "");
		String progress = cntx.getParameter("ip", "");
		String gwSource = cntx.getParameter("gws", "-1");
		String security = cntx.getParameter("isl", "1");
		String showSplashScreen = cntx.getParameter("ss", "0");
		String language = cntx.getParameter("language");

		BrowserInsightTrinityProxy trinityProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(cntx, cid);

		// First do the parameters specified, or even the defaults.

		cntx.putDelivery("delivery-collection-id", cid);
		cntx.putDelivery("delivery-initial-group", initialGroup);
		cntx.putDelivery("delivery-initial-image-id", initialImageID);
		cntx.putDelivery("delivery-initial-object-id", initialObjectID);
		cntx.putDelivery("delivery-thumbnail-data-field-1", dataField1Title);
		cntx.putDelivery("delivery-thumbnail-data-field-2", dataField2Title);
		cntx.putDelivery("delivery-thumbnail-data-field-3", dataField3Title);
		cntx.putDelivery("delivery-thumbnail-data-field-4", dataField4Title);
		cntx.putDelivery("delivery-collection-name", collectionName);
		cntx.putDelivery("delivery-image-workspace-active-size", activeSize);
		cntx.putDelivery("delivery-x", xPos);
		cntx.putDelivery("delivery-y", yPos);
		cntx.putDelivery("delivery-title", title);
		cntx.putDelivery("delivery-image-workspace-count", count);
		// origsize is lower-cased, so "TRUE" and "true" arrive the same; its "" default keeps
		// toLowerCase from being called on null.
		cntx.putDelivery("delivery-original-size", originalSize.toLowerCase());
		cntx.putDelivery("delivery-debug-option", debugOption);
		cntx.putDelivery("delivery-data-field-1", dataField1);
		cntx.putDelivery("delivery-data-field-2", dataField2);
		cntx.putDelivery("delivery-data-field-3", dataField3);
		cntx.putDelivery("delivery-data-field-4", dataField4);
		cntx.putDelivery("delivery-image-progress", progress);
		cntx.putDelivery("delivery-image-workspace-group-workspace-source", gwSource);
		cntx.putDelivery("delivery-security", security);
		cntx.putDelivery("delivery-show-splash-screen", showSplashScreen);
		cntx.putDelivery("delivery-language", language);

		// Now add in the image workspace wrappers
		Collection wrappers = constructImageWorkspaceWrappers(cntx, trinityProxy);
		cntx.putDelivery("delivery-image-workspace-wrappers", wrappers);
		log.debug("GIWH returning " + wrappers.size() + " wrappers.");

		return cntx.includeJSP("jsp-global-image-workspace.jsp");
	}

	/**
	 * Pairs the i-th space-separated image ID with the i-th object ID. The object list must have
	 * at least as many tokens as the image list, or oids.get throws IndexOutOfBoundsException; any
	 * extra object IDs are ignored. A missing list counts as empty, so with no image IDs no
	 * wrappers are built.
	 */
	protected Collection constructImageWorkspaceWrappers(Context cntx, BrowserInsightTrinityProxy trinityProxy)
	{
		ArrayList iids;
		ArrayList oids;
		String iidList = cntx.getParameter("remaining-image-id-list");
		String oidList = cntx.getParameter("remaining-object-id-list");
		// The thumbnail field titles come from the delivery, not the request;
		// handleGlobalImageWorkspace stores them with "" defaults first, so the indexOf tests
		// below never see null.
		String dataField1Title = (String)cntx.getDelivery("delivery-thumbnail-data-field-1");
		String dataField2Title = (String)cntx.getDelivery("delivery-thumbnail-data-field-2");
		String dataField3Title = (String)cntx.getDelivery("delivery-thumbnail-data-field-3");
		String dataField4Title = (String)cntx.getDelivery("delivery-thumbnail-data-field-4");
		String lang = cntx.getParameter("language");

		if (iidList != null)
		{
			iids = (ArrayList)BrowserInsightHelper.constructTokenizedCollection(iidList, " ");
		}
		else
		{
			iids = new ArrayList();
		}

		if (oidList != null)
		{
			oids = (ArrayList)BrowserInsightHelper.constructTokenizedCollection(oidList, " ");
		}
		else
		{
			oids = new ArrayList();
		}

		ArrayList wrappers = new ArrayList();
		BrowserInsightImageWorkspaceWrapper biw;
		String[] fullInfo;
		String data1  = null;
		String data2  = null;
		String data3  = null;
		String data4  = null;
		String imgID  = null;
		String objID  = null;
		String title  = null;

		for (int i = 0; i < iids.size(); i++)
		{
			biw = new BrowserInsightImageWorkspaceWrapper();
			imgID = (String)iids.get(i);
			biw.setImageID(imgID);
			objID = (String)oids.get(i);
			biw.setObjectID(objID);
			// The object ID is parsed to a long for the lookup, and each data field is the element
			// of the returned information named by its thumbnail title.
			fullInfo = trinityProxy.getFullInformation(BrowserInsightHelper.tryCatchParseLong(objID));
			data1 = BrowserInsightHelper.getElement(fullInfo, dataField1Title);
			biw.setDataField("1", data1);
			data2 = BrowserInsightHelper.getElement(fullInfo, dataField2Title);
			biw.setDataField("2", data2);
			data3 = BrowserInsightHelper.getElement(fullInfo, dataField3Title);
			biw.setDataField("3", data3);
			data4 = BrowserInsightHelper.getElement(fullInfo, dataField4Title);
			biw.setDataField("4", data4);

			// Picks the title from the data fields by their titles: field 1 if its title contains
			// "itle", else field 2 if title 1 or 2 contains "rtist", else field 1. With titles
			// "Artist" and "Title", field 1 lacks "itle" but "Artist" contains "rtist", so field 2
			// is used. Matching is case-sensitive and omits the first letter, so "Title" and
			// "subtitle" both match.
			if (dataField1Title.indexOf("itle") != -1)
			{
				title = biw.getDataField("1");
			}
			else if ((dataField1Title.indexOf("rtist") != -1)	||
					 (dataField2Title.indexOf("rtist") != -1))
			{
				title = biw.getDataField("2");
			}
			else
			{
				title = biw.getDataField("1");
			}
			biw.setTitle(title);

			wrappers.add(biw);
		}

		return wrappers;
	}

}
