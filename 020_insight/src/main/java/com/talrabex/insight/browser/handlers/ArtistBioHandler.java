/*
 * Serves the "artist-bio" command. acceptRequest matches it case-insensitively and forwards to
 * handleRequest, which calls handleArtistBio. That method gets a Trinity proxy configured for the
 * request's collection id and asks it for the artist information named by the "name" parameter. It
 * delivers that result and the language to the artist bio JSP. Both command checks must accept the
 * same string, or an accepted request would fall through to false.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

/**
 * BrowserInsight Artist Bio Handler: Retrieves the requested artist
 * information from Trinity.
 */
public class ArtistBioHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	/**
	 * Tag under which this handler's log messages are written, passed to application.getLog in the
	 * constructor.
	 */
	public static final String COMPONENT_CODE = "hAbi";
	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	/**
	 * Gemini Artist Bio Handler constructor.
	 */
	public ArtistBioHandler(GeminiApplication app)
	{
		super();

		// The cast throws ClassCastException for any other GeminiApplication type, and the log and
		// infrastructure lookups below depend on it.
		this.application = (BrowserInsightApplication) app;
		this.log = application.getLog(COMPONENT_CODE);
		this.inf = (BrowserInsightInfrastructure) application.getInfrastructure();
	}

	/**
	 * Returns a short description of this component.
	 */
	public String getDescription()
	{
		return "BrowserInsight Artist Bio Handler";
	}

	/**
	 * From BasicHandler.
	 */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("artist-bio"))
		{
			log.debug("Accepting command: " + command, 0);
			// The JSP include result becomes the result of acceptRequest, so true means the page
			// was rendered.
			return handleRequest(dispatcher, context, command);
		}
		return false;
	} // acceptRequest()

	/**
	 * From BasicHandler.
	 */
	public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("artist-bio"))
		{
			return handleArtistBio(dispatcher, context);
		} // if artist-bio requested
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
		}
		return false;
	} // handleRequest()

	/**
	 * <p>Retrieves the requested artist information from Trinity.
	 */
	protected boolean handleArtistBio(Dispatcher dispatcher, Context context)
	{
		String cid = context.getParameter("cid");
		String language = context.getParameter("language");

		// The proxy lookup and the artist query happen in one expression, and the name parameter
		// reaches the proxy without any check here.
		context.putDelivery("delivery-artist-bio",
			BrowserInsightHelper.getAndConfigureTrinityProxy(
				context, cid).getArtistInformationWrap(context.getParameter("name")));
		context.putDelivery("delivery-language", language);

		return context.includeJSP("jsp-artist-bio.jsp");
	} // handleArtistBio()

} // ArtistBioHandler{}
