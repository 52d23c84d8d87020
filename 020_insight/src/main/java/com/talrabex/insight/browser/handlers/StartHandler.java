/*
 * Handles the "start" and "home" commands by building the first page of a browser session for one
 * collection. handleStart reads request parameters and normalises the collection id. It rejects
 * unsupported browsers, then looks up the collection's info in the session map
 * "session-collections-available". It hands off to prepareImageWorkspace or prepareGroupWorkspace,
 * which each put their own delivery values and return the JSP to include. Afterwards it stores
 * session-wide values such as the encryption key, browser descriptor and group hierarchy, and adds
 * the request deliveries before including that JSP. The session map must already hold an entry for
 * the requested collection id.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightAccessLogger;
import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.browser.wrappers.BrowserInsightCollectionConfiguration;
import com.talrabex.insight.browser.wrappers.BrowserInsightGroupWorkspaceWrapper;
import com.talrabex.insight.browser.wrappers.BrowserInsightImageWorkspaceWrapper;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.talrabex.insight.server.usergroup.UserGroup;
import com.talrabex.insight.server.usergroup.UserGroupKey;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;
import com.techempower.gemini.browsers.BrowserDefault;
import com.techempower.gemini.browsers.BrowserDescriptor;
import com.techempower.gemini.browsers.BrowserDetector;
import com.techempower.gemini.browsers.BrowserMozilla;
import com.techempower.gemini.browsers.BrowserNetscape4;
import com.techempower.gemini.browsers.BrowserOpera;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;

public class StartHandler extends BasicHandler implements BrowserInsightConstants
{
	/**
	 * Passed to the application as the component key when the handler's log is obtained.
	 */
	public static final String COMPONENT_CODE = "hSta";

	/**
	 * All three fields are set once in the constructor. The casts there require the application to
	 * be a BrowserInsightApplication and its infrastructure a BrowserInsightInfrastructure, or
	 * construction throws ClassCastException.
	 */
	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	public StartHandler(GeminiApplication app)
	{
		super();

		application = (BrowserInsightApplication) app;
		log = app.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure) app.getInfrastructure();
	}

	public String getDescription()
	{
		return "BrowserInsight Start Handler";
	}

	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		// Matching is case-insensitive, so "Start" or "HOME" is accepted as well; handleRequest
		// repeats the same test before dispatching.
		if ( command.equalsIgnoreCase("home") || command.equalsIgnoreCase("start") )
		{
			log.debug("Acceping command: " + command);
			return handleRequest(dispatcher, context, command);
		}

		return(false);
	}

	public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
	{
		if(command.equalsIgnoreCase("start") || command.equalsIgnoreCase("home") )
		{
			return(handleStart(dispatcher, context));
		}
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");

			return(false);
		}
	}

	/**
	 * Decides whether the client's IP falls within the user group range of a collection and, on a
	 * match, records the collection as authorized for this session. It returns false at once when
	 * the session has no collections map. Otherwise collectionId is expected to be a key of that
	 * map, and the session must also hold the "session-collections-authorized" set.
	 */
	private boolean collectionAccessible(Context context, String collectionId)
	{
		Map 						allCollections = 	((Map)context.getSessionValue("session-collections-available"));

		if (allCollections == null)
		{
			log.debug("SelectCollectionHandler.collectionAccesible:  mCollections is null.");

			return(false);
		}

		TrinityCollectionInfo		tci =				(TrinityCollectionInfo)allCollections.get(collectionId);
		UserGroupKey				ugk =				new UserGroupKey(tci.getUserGroupName(), tci.getUserGroupCodeKey());
		BrowserInsightTrinityProxy	proxy =				BrowserInsightHelper.getAndConfigureTrinityProxy(context, collectionId);
		UserGroup					ug =				proxy.isBrowserIPAddressInRange(ugk, context.getClientIP());

		if (ug != null)
		{
			log.debug("SelectCollectionHandler.collectionAccesible:  client IP in range.");

			// The matching group's profile ID is copied onto the session's TCI before the
			// configuration refresh, so that refresh sees the new profile.
			tci.setProfileID(ug.getProfileID());

			proxy.getConfigurationInfo(tci);  // Update group IDs and GI in local TCIs.

			log.debug("TCI: (Name, ProfileID, UserGroupProfileID) = (" + tci.getCollectionName() + ", " + tci.getProfileID() + ", " + tci.getUserGroupProfileID() + ")");

			// The id is added to the session's authorized set only on this branch, so a failed
			// range check leaves the set unchanged.
			log.debug("CID " + collectionId + " saveDBGroupsPriv = " + tci.saveDBGroupsPriv);

			((Set)context.getSessionValue("session-collections-authorized")).add(collectionId);

			return(true);
		}
		else
		{
			log.debug("SelectCollectionHandler.collectionAccesible:  client IP out of range.");

			return(false);
		}
	}

	protected boolean handleStart(Dispatcher dispatcher, Context context)
	{
		// Get other input
		//
		String language =				context.getParameter("language");
		// A missing cid defaults to "-1", and iia defaults to "2", which selects the group
		// workspace below. The other defaults shown are passed through unchanged as delivery
		// values.
		String cid = 					context.getParameter("cid", "-1");
		String debugOption = 			context.getParameter("d", "0");
		String security =				context.getParameter("isl", "0");
		String imageGroup = 			context.getParameter("ig", "");
		String image = 					context.getParameter("ir", "-1");
		String id =						context.getParameter("id", "-1");
		String iwas = 					context.getParameter("iwas", "2");
		String ss = 					context.getParameter("ss", "0");
		String iia = 					context.getParameter("iia", "2");
		String wia =					context.getParameter("gwia", "1");

		// Initialize output
		//
		String jsp = null;
		TrinityCollectionInfo tci = null;

		// If the cid is in the form a-b-c..., then we should convert it as we convert
		//		legacy trinity keys.
		//
		if (cid.indexOf("-") != -1 && BrowserInsightInfrastructure.checkTrinityKey(cid))
		{
			// Only ids that contain a dash and that checkTrinityKey accepts are remapped. A plain
			// numeric id such as "42" skips this block and is used as given.
			log.debug("Remapping " + cid + " -> " + BrowserInsightInfrastructure.getTrinityKey(cid));
			cid = BrowserInsightInfrastructure.getTrinityKey(cid);
		}

		// Here we need to establish the encryption key
		//
		int k = Math.round(26 * (new SecureRandom()).nextFloat() + 1);			// [1-27]

		// The key k was drawn above: nextFloat is in [0,1), so 26*f+1 is in [1,27) and rounding
		// yields 1 to 27; for example f=0.5 gives 14. The key is stored later only if the session
		// has none yet, so each session keeps the key from its first start.
		BrowserDescriptor bb = new BrowserDetector(application).detectBrowser(context);
		log.debug("Web browser: " + bb);
		log.debug("OS: " + bb.getOsDescriptor());


		// A browser counts as unsupported if it is Mozilla while the infrastructure turns Mozilla
		// support off, or if it is Opera, or if the detector fell back to its default descriptor.
		boolean browserNotSupported = ( (!inf.getMozillaSupport()) && ((Object) bb instanceof BrowserMozilla) ) ||
										((Object) bb instanceof BrowserOpera) ||		
										((Object) bb instanceof BrowserDefault);

		// check for Netscape 4.7 or higher
		if ( ((Object) bb instanceof BrowserNetscape4) && !browserNotSupported)
		{
			// For Netscape 4 the minor version is the single character at index 10 of the
			// User-Agent. In "Mozilla/4.78" the characters at indexes 8 to 10 are '4', '.', '7',
			// so minor is 7 and the browser passes. A short header or a non-digit raises an
			// exception, which is logged and leaves the browser supported.
			try
			{
				String agent = context.getHeader("User-Agent");

				int minor = Integer.parseInt( agent.substring(10,11) );

				log.debug("Netscape subversion = " + minor);

				if (minor < 7)
				{
					browserNotSupported = true;
				}
			}
			catch (Exception e)
			{
				log.debug("Exception checking browser version.");
			}
		}				

		//check for Safari,
		//In the user-agent string the version of safari is added to the end
		//of the build number.  We first test that we are using Safari and then 
		//depending on the version of Safari, the browserNotSupported variable is
		//set accordingly.
		if (!browserNotSupported)
		{
			try
			{
				String agent = context.getHeader("User-Agent");
				agent = agent.trim();
				// The version is taken as everything after the last '/' in the trimmed User-Agent,
				// so "... Safari/85.7" gives 85.7, which is below 125 and marks the browser
				// unsupported. A suffix that is not a number throws, is caught, and leaves the
				// flag unchanged.
				if( (agent.indexOf("Safari") > -1) && 
					( (new Float(agent.substring(agent.lastIndexOf('/') + 1))).compareTo(new Float (125)) < 0) )
				{
					browserNotSupported = true;
				}			
			}
			catch (Exception e)
			{
				log.debug("Exception checking browser version.");
			}
		}

		if (browserNotSupported)
		{
			log.debug("Web browser not supported.");

			// The unsupported page is returned before any proxy, session or delivery work is done.
			return(context.includeJSP("jsp-browsernotsupported.jsp"));
		}

		// Retrieve the relevant connections.
		//
		BrowserInsightTrinityProxy proxy = BrowserInsightHelper.getAndConfigureTrinityProxy(context, cid);


		// The tci stored in the session is the most up-to-date copy.
		//

		tci = (TrinityCollectionInfo)((Map)context.getSessionValue("session-collections-available")).get(cid);

		// The proxy is configured for the possibly remapped cid, and tci comes from the session
		// map. That map must exist and contain cid; otherwise the map access or the later uses of
		// tci fail.
		BrowserInsightCollectionConfiguration collectionConfiguration = BrowserInsightHelper.getCollectionConfiguration(cid, tci);

		// Now we have to decide between showing the image workspace and the group workspace.
		//
		Object[] allGroupIDs = null;
		// Only the exact value "1" selects the image workspace; "2", the default, and any other
		// value select the group workspace. The chosen method adds its own deliveries and returns
		// the JSP name used at the end.
		if (iia.equals("1"))
		{
			jsp = prepareImageWorkspace(proxy, collectionConfiguration, cid, context, iia);
		}
		else
		{
			jsp = prepareGroupWorkspace(proxy, collectionConfiguration, cid, context, iia);
		}

		// Load up the hierarchy.
		//
		Object[] grps = null;
		Object[] sessionInfo = null;

		if (sessionInfo == null)
		{
			grps = null;
			// The group hierarchy is built from the proxy and the session TCI on every start. It
			// is saved in the session only when the helper returns non-null, so a null result
			// keeps any earlier "session-groups" value.
			grps = BrowserInsightHelper.createSessionGroupsInformation(proxy, tci);
		}


		// Save this data (encryption key k) in the session.
		//
		if (context.getSessionValue("session-encryption-key") == null)
		{
			// The stored key survives later starts in the same session, so pages rendered from one
			// session share a single key.
			context.putSessionValue("session-encryption-key", new Integer(k));
		}

		context.putSessionValue("session-browser-descriptor", bb);
		context.putSessionValue("session-language", language);

		context.putSessionValue("session-html-charset-meta-tag", "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");

		if (grps != null)
		{
			context.putSessionValue("session-groups", grps);
		}

		// These puts run after the workspace method, so keys shared with it, such as
		// "delivery-language" and "delivery-group-workspace-intial-activity", end up holding the
		// values written here. Both sides read the same parameters with the same defaults, so the
		// values match.
		context.putDelivery("delivery-collection-id", cid);
		context.putDelivery("delivery-debug-option", debugOption);
		context.putDelivery("delivery-security", security);

		context.putDelivery("delivery-initial-group", imageGroup);
		context.putDelivery("delivery-image-id", image);
		context.putDelivery("delivery-object-id", id);
		context.putDelivery("delivery-image-workspace-active-size", iwas);
		context.putDelivery("delivery-show-splash-screen", ss);

		context.putDelivery("delivery-initial-activity", iia);

		context.putDelivery("delivery-group-workspace-intial-activity", wia);

		context.putDelivery("delivery-language", language);

		log.debug("StartHandler returning includeJSP(" + jsp + ")");
		log.debug("DELIVERY_COLLECTION_ID = " + cid);

		// Log this access if flag is set.
		//
		if (inf.getSessionLogMode())
		{
			// Logging happens only when session log mode is on. It records the current backend
			// pool size as text, along with fixed status labels for a normal, successful start.
			BrowserInsightAccessLogger.logAccess(   inf,
													cid,
													tci,
													context.getClientIP(),
													Integer.toString(proxy.getBackendConnectionPoolSize()),
													"normal",
													"success",
													"start");
		}

		return(context.includeJSP(jsp));
	}

	/**
	 * Called from handleStart when the image workspace is the
	 * initial activity of the BrowserInsight.
	 */
	protected String prepareImageWorkspace(BrowserInsightTrinityProxy proxy, BrowserInsightCollectionConfiguration collectionConfiguration, String cid, Context context, String iia)
	{
		// Accept input.
		//
		TrinityCollectionInfo tci = (TrinityCollectionInfo)((Map)context.getSessionValue("session-collections-available")).get(cid);

		         // Position, count and size settings for the image workspace default to "0", "0",
		         // "0" and "true". The count c is also used in the fallback title.
		         String x = context.getParameter("iwx", "0");
		         String y = context.getParameter("iwy", "0");
		         String c = context.getParameter("iwc", "0");
		         	    String os = context.getParameter("iwos", "true");
		String gws = context.getParameter("gws", "-1");

		// ir and id may each be a space-separated list. The first token becomes the initial entry
		// and the rest stays in ir or id as the remaining list; for example ir="12 34 56" gives
		// irs[0]="12" and ir="34 56". A single value leaves the remaining list empty.
		String irs[] = null, ids[] = null; 			// Initial and remaining lists.

		String ir = context.getParameter("ir", null);
		String id = context.getParameter("id", null);

		String language = context.getParameter("language");


	    // The split only runs when both ir and id are present. If either is missing, the initial
	    // and remaining values are read from their separate parameters instead.
	    if (ir != null && id != null)
	    {
			if (ir.indexOf(" ") != -1)
			{
				irs = new String[1];
				irs[0] = ir.substring(0, ir.indexOf(" ")).trim();

				ir = ir.substring(ir.indexOf(" "), ir.length()).trim();
			}
			else
			{
				irs = new String[1];
				irs[0] = ir;
				ir = "";
			}

			if (id.indexOf(" ") != -1)
			{
				ids = new String[1];
				ids[0] = id.substring(0, id.indexOf(" ")).trim();

				id = id.substring(id.indexOf(" "), id.length()).trim();
			}
			else
			{
				ids = new String[1];
				ids[0] = id;
				id = "";
			}
		}
		else
		{
				irs = new String[1];
				ids = new String[1];

			// Both arrays always get exactly one element, so irs[0] and ids[0] are safe to read
			// later. Here they may hold null if the initial-* parameters are absent.
			irs[0] = ir = context.getParameter("initial-image-id");
			ids[0] = id = context.getParameter("initial-object-id");
 			id = context.getParameter("remaining-object-id-list");
			ir = context.getParameter("remaining-image-id-list");
		}

		// Place values in context.
		//
		BrowserInsightImageWorkspaceWrapper iwWrapper = new BrowserInsightImageWorkspaceWrapper();
		iwWrapper.setCollectionConfiguration(collectionConfiguration);

		// Values to display in data frame.
		//
		String f1 = collectionConfiguration.getConfigurationValue("ThumbnailDataField1");
		// Each of the four configured thumbnail fields may be either a field name or a field
		// number. Numbers are turned into names below by looking them up in the collection's field
		// list.
		String f2 = collectionConfiguration.getConfigurationValue("ThumbnailDataField2");
		String f3 = collectionConfiguration.getConfigurationValue("ThumbnailDataField3");
		String f4 = collectionConfiguration.getConfigurationValue("ThumbnailDataField4");


		// ids[0] must parse as an int, or parseInt throws out of this method. The local array
		// named inf hides the infrastructure field for the rest of this method.
		String inf[] = proxy.getFullInformation(Integer.parseInt(ids[0]));

		Field f[] = proxy.getFieldList(tci.getUniqueCollectionID());


		boolean f1NumberStored = false;
		boolean f2NumberStored = false;
		boolean f3NumberStored = false;
		boolean f4NumberStored = false;
		int fieldNumber = -1;

		// A value that does not parse as an int stays as a field name. fieldNumber is reused
		// across the four blocks and is only read right after a successful parse.
		try
		{
			fieldNumber = Integer.parseInt(f1);
			f1NumberStored = true;
		}
		catch (Exception e1)
		{}	
		
		if (f1NumberStored)
		{
			f1 = BrowserInsightHelper.getFieldName(f, fieldNumber);
		}
		
		try
		{
			fieldNumber =Integer.parseInt(f2);
			f2NumberStored = true;
		}
		catch (Exception e2)
		{}	
		
		if (f2NumberStored)
		{
			f2 = BrowserInsightHelper.getFieldName(f, fieldNumber);
		}

		try
		{
			fieldNumber = Integer.parseInt(f3);
			f3NumberStored = true;
		}
		catch (Exception e3)
		{}	
		
		if (f3NumberStored)
		{
			f3 = BrowserInsightHelper.getFieldName(f, fieldNumber);
		}

		try
		{
			fieldNumber = Integer.parseInt(f4);
			f4NumberStored = true;
		}
		catch (Exception e4)
		{}	
		
		if (f4NumberStored)
		{
			f4 = BrowserInsightHelper.getFieldName(f, fieldNumber);
		}

		// The first data value is looked up by the field's display name first, then by its plain
		// name if that gives null or an empty string. The other three fields use only their plain
		// names.
		String one = BrowserInsightHelper.getElement(inf, BrowserInsightHelper.getFieldDisplayName(f, f1));

		if (one == null || one.equals(""))
		{
			one = BrowserInsightHelper.getElement(inf, f1);
		}

		String two = BrowserInsightHelper.getElement(inf, f2);
		String thr = BrowserInsightHelper.getElement(inf, f3);
		String foh = BrowserInsightHelper.getElement(inf, f4);

		// The title rules run in order. If f1 contains "itle" and one is non-empty, the title is
		// one. Otherwise, if f2 contains "rtist", or f1 contains "rtist" and two is non-empty, the
		// title is two. Otherwise it is one if non-empty, else "Untitled Image " plus c. For
		// example, f1="Title" with an empty one and f2="Artist" gives two, even when two is empty.
		String title;

		// Trust actual fields before inserting a default.
		//
		if (f1.indexOf("itle") != -1 && one.length() != 0) title = one;
		else if   ( ( (two.length() != 0) && (f1.indexOf("rtist") != -1) ) || (f2.indexOf("rtist") != -1) )
			title = two;
		else if (one.length() != 0) title = one;
		else title = "Untitled Image " + c;

		// The remaining lists delivered here are what is left after the first token was split off,
		// or the remaining-* parameters in the fallback case.
		context.putDelivery("delivery-initial-image-id", irs[0]);
		context.putDelivery("delivery-remaining-image-id-list", ir);
		context.putDelivery("delivery-initial-object-id", ids[0]);
		context.putDelivery("delivery-remaining-object-id-list", id);
		context.putDelivery("delivery-image-workspace-x", x);
		context.putDelivery("delivery-image-workspace-y", y);
		context.putDelivery("delivery-image-workspace-image-count", c);
		context.putDelivery("delivery-image-workspace-original-size", os);
		context.putDelivery("delivery-image-workspace-group-workspace-source", gws);

		context.putDelivery("delivery-data-field-1", one);
		context.putDelivery("delivery-data-field-2", two);
		context.putDelivery("delivery-data-field-3", thr);
		context.putDelivery("delivery-data-field-4", foh);

		// The whole field list is delivered as well as the four resolved values, so the JSP can
		// show other fields.
		context.putDelivery("delivery-field-list", f);

		context.putDelivery("delivery-title", title);

		context.putDelivery("delivery-image-workspace-wrappers", iwWrapper);
		context.putDelivery("delivery-language", language);

		// handleStart includes whichever JSP name the workspace method returns.
		return("jsp-start-image-workspace.jsp");
	}
	/**
	 * Reads the group workspace parameters and delivers them unchanged with their defaults ("1",
	 * "", "0", "0"), together with a wrapper holding the collection configuration. It always
	 * returns the group workspace JSP name and makes no proxy calls.
	 */
	protected String prepareGroupWorkspace(BrowserInsightTrinityProxy proxy, BrowserInsightCollectionConfiguration collectionConfiguration, String cid, Context context, String iia)
	{
		// Accept input.
		//
		String wia = context.getParameter("gwia", "1");
		String wip = context.getParameter("gwisp", "");
		String g = context.getParameter("gc", "0");
		String wi = context.getParameter("w", "0");
		String language = context.getParameter("language");

		// Place values in context.
		//
		BrowserInsightGroupWorkspaceWrapper gwWrapper = new BrowserInsightGroupWorkspaceWrapper();
		gwWrapper.setCollectionConfiguration(collectionConfiguration);

		context.putDelivery("delivery-group-workspace-intial-activity", wia);
		context.putDelivery("delivery-group-workspace-intial-parameters", wip);
		context.putDelivery("delivery-group-workspace-cursor", g);

		context.putDelivery("delivery-workspace-width", wi);

		context.putDelivery("delivery-group-workspace-wrapper", gwWrapper);
		context.putDelivery("delivery-language", language);

		return("jsp-start-group-workspace.jsp");
	}
} // end class StartHandler
