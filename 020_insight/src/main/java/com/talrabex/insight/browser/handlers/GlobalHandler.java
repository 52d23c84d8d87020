/*
 * Serves the global command, which builds the main browser page for one collection. It reads the
 * layout, activity, image and search parameters from the request and finds the collection's
 * session info by cid. It uses that info and the Trinity proxy to get search fields, search
 * criteria and the initial group's type. Settings the request leaves out come from the collection
 * configuration. Security and language are stored in the session, and everything else goes into
 * the delivery for jsp-global.jsp.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.browser.wrappers.BrowserInsightCollectionConfiguration;
import com.talrabex.insight.browser.wrappers.BrowserInsightSearchCriteriaWrapper;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class GlobalHandler extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hGlo";

	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	public GlobalHandler(GeminiApplication application)
	{
		this.application = (BrowserInsightApplication)application;
		log = application.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure)application.getInfrastructure();
	}

	@Override
	public String getDescription()
	{
		return "BrowserInsight Global Handler";
	}

	@Override
	public boolean acceptRequest(Dispatcher disp, Context cntx, String cmd)
	{
		if (cmd.equalsIgnoreCase("global"))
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
		if (cmd.equalsIgnoreCase("global"))
		{
			return handleGlobal(disp, cntx);
		}
		else
		{
			log.debug("handleRequest returned false processing [" + cmd + "]");
			return false;
		}
	}

	protected boolean handleGlobal(Dispatcher disp, Context cntx)
	{
		// Most parameters carry string defaults, so the delivery gets, for example, "-1" for a
		// missing image or object ID rather than null.
		String cid = cntx.getParameter("cid","-1");
		String initialGroup = cntx.getParameter("ig", "");
		String wSParams = cntx.getParameter("gwisp", "");
		String initialActivity = cntx.getParameter("iia", "0");
		String imageId = cntx.getParameter("ir", "-1");
		String objectId = cntx.getParameter("id", "-1");
		String debugOption = cntx.getParameter("d", "0");
		String iwActiveSize = cntx.getParameter("iwas", "-1");
		String gwCursor = cntx.getParameter("gc", "0");
		String language = cntx.getParameter("language");
		String security = cntx.getParameter("isl", "0");

		// These two are read without defaults. gwia stays null when absent, and ig replaces the ""
		// default read above, so a missing ig becomes null; both cases are filled from the
		// collection configuration further down.
		String gwInitialActivity = cntx.getParameter("gwia");
		initialGroup = cntx.getParameter("ig");

		String collectionID, institutionID, VCID;
		String collectionTrinity;

		BrowserInsightTrinityProxy trinityProxy = BrowserInsightHelper.getAndConfigureTrinityProxy(cntx, cid);
		// The session must already hold the available-collections map with an entry for this cid.
		// Without either, this method throws, because the info object is dereferenced below.
		Map cntxSessionCollections = (Map)cntx.getSessionValue("session-collections-available");
		TrinityCollectionInfo info = (TrinityCollectionInfo)cntxSessionCollections.get(cid);

		collectionTrinity = inf.lookupTrinity(cid, info);
		collectionID = info.getCollectionID();
		institutionID = info.getInstitutionID();
		VCID = info.getVCID();

		BrowserInsightCollectionConfiguration bicc = BrowserInsightHelper.getCollectionConfiguration(cid, info);

		// The encoded search in gwisp is turned into wrappers first, because whether it holds any
		// entries decides whether stored criteria are fetched.
		Collection searchParams = getSearchParameters(wSParams);
		FieldCriterion[] fieldCriterions = getFieldCriteria(searchParams, trinityProxy, collectionID, institutionID, VCID);

		// Both field lists are fetched by the collection's unique ID, not by cid.
		Field[] fields = trinityProxy.getSearchableFieldList(info.getUniqueCollectionID());
		Field[] detailFields = trinityProxy.getPickableFieldList(info.getUniqueCollectionID());

		// A gwia request value overrides the InitialActivity setting; for example, gwia=2 is
		// delivered as is, while no gwia delivers the configured value.
		if(gwInitialActivity == null)
		{
			gwInitialActivity = bicc.getConfigurationValue("InitialActivity");
		}

		if (initialGroup == null || initialGroup.equals(""))
		{
			log.debug("Initial group default to collection config.");
			initialGroup = bicc.getConfigurationValue("InitialGroupOpen");
		}
		else
		{
			log.debug("Initial group is " + initialGroup);
		}

		// iia already defaults to "0"; this check also turns an explicitly empty iia into "0".
		if(initialActivity == null || initialActivity.equals(""))
		{
			initialActivity = "0";
		}

		// The initial group's ID is resolved from its name within the collection and VC. Its
		// Trinity type then sets groupType, and groupType together with the save privilege sets
		// readOnly.
		int groupType;
		String readOnly = "false";
		int groupID = trinityProxy.getGroupID(info.getUniqueCollectionID(), initialGroup , info.getVCID());
		// Trinity type "1" is a system group (3); anything else is a user group (2)
		if (trinityProxy.getType(groupID) == Integer.parseInt("1"))
		{
			groupType = 3;
		}
		else
		{
			groupType = 2;
		}

		// System groups, and groups of collections without the save privilege, are read-only
		if( groupType == 3 || !info.saveDBGroupsPriv )
		{
			readOnly = "true";
		}


		// Security and language go into the session so they outlive this request; the delivered
		// security value is the isl parameter instead.
		cntx.putSessionValue("session-security", bicc.getConfigurationValue("BrowserSecurity"));
		cntx.putSessionValue("session-language", language);
		cntx.putDelivery("delivery-collection-id", cid);
		cntx.putDelivery("delivery-collection-trinity", collectionTrinity);
		cntx.putDelivery("delivery-initial-group", initialGroup);
		cntx.putDelivery("delivery-search-criteria", searchParams);
		cntx.putDelivery("delivery-search-field-criterion", fieldCriterions);
		cntx.putDelivery("delivery-initial-activity", initialActivity);
		cntx.putDelivery("delivery-image-id", imageId);
		cntx.putDelivery("delivery-object-id", objectId);
		cntx.putDelivery("delivery-debug-option", debugOption);
		cntx.putDelivery("delivery-image-workspace-active-size", iwActiveSize);
		cntx.putDelivery("delivery-group-workspace-cursor", gwCursor);
		cntx.putDelivery("delivery-group-workspace-intial-activity", gwInitialActivity);
		cntx.putDelivery("delivery-language", language);
		cntx.putDelivery("delivery-security", security);

		// The field lists are delivered only when non-null, so the page must allow for those keys
		// being absent.
		if (fields != null)
			cntx.putDelivery("delivery-field-list", fields);
		if (detailFields != null)
			cntx.putDelivery("delivery-pickable-field-list", detailFields);

		cntx.putDelivery("delivery-initial-group-read-only", readOnly);
		cntx.putDelivery("delivery-group-type", new Integer(groupType));
		cntx.putDelivery("delivery-collection-configuration", bicc);
		return cntx.includeJSP("jsp-global.jsp");
	}

	/**
	 * Splits the "|"-separated string and builds one search-criteria wrapper per six tokens, in
	 * the order and/or, field name, display name, field type, equivalence, relationship. For
	 * example, "and|title|Title|text|contains|x" gives one wrapper with and/or "and" and
	 * relationship "x". The token count must be a multiple of six, or reading the last group runs
	 * past the list and throws IndexOutOfBoundsException.
	 */
	protected Collection getSearchParameters(String params)
	{
		ArrayList temp = (ArrayList)BrowserInsightHelper.constructTokenizedCollection(params, "|");
		ArrayList searchParams = new ArrayList();
		BrowserInsightSearchCriteriaWrapper bsc;
		int counter = 0;

		while(counter < temp.size())
		{
			bsc = new BrowserInsightSearchCriteriaWrapper();

			if(temp.get(counter) !=  null)
				bsc.setAndOr((String)temp.get(counter));

			if(temp.get(counter + 1) != null)
				bsc.setFieldName((String)temp.get(counter + 1));

			if(temp.get(counter + 2) != null)
				bsc.setDisplayName((String)temp.get(counter + 2));

			if(temp.get(counter + 3) != null)
				bsc.setFieldType((String)temp.get(counter + 3));

			if(temp.get(counter + 4) != null)
				bsc.setEquivalence((String)temp.get(counter + 4));

			if(temp.get(counter + 5) != null)
				bsc.setRelationship((String)temp.get(counter + 5));

			// The index advances by six, so each pass starts on the next group's and/or token.
			counter = counter + 6;
			searchParams.add(bsc);
		}

		return searchParams;
	}

	/**
	 * Returns an empty array when the request already carries search parameters. Only when there
	 * are none (null or empty) does it ask the proxy for the collection's stored criteria by
	 * institution, collection and VC ID; the same call is made for every server version.
	 */
	protected FieldCriterion[] getFieldCriteria(Collection parameters, BrowserInsightTrinityProxy trinityProxy, String collectionID, String institutionID, String VCID)
	{
		FieldCriterion[] fieldCriterions = null;

		if ((parameters != null) && (parameters.size() > 0))
		{
			fieldCriterions = new FieldCriterion[0];
		}
		else
		{
			if(inf.getServerVersion() >= 3)
			{
				fieldCriterions = trinityProxy.getSearchCriteriaAsArray(institutionID, collectionID, VCID);
			}
			else
			{
				fieldCriterions = trinityProxy.getSearchCriteriaAsArray(institutionID, collectionID, VCID);
			}
		}
		return fieldCriterions;
	}
}
