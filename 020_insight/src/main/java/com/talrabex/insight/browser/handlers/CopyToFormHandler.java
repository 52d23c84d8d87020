package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

/**
* Gemini Handler that handles requests for the copy-to form.
*/
public class CopyToFormHandler
	extends BasicHandler
	implements BrowserInsightConstants
{
	public static final String COMPONENT_CODE = "hCpF";
	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;

	/**
	* Gemini CopyToFormHandler Constructor
	*/
	public CopyToFormHandler(GeminiApplication app)
	{
		super();

		// The cast requires the application to be a BrowserInsightApplication, or construction
		// throws ClassCastException.
		this.application = (BrowserInsightApplication) app;
		this.log = application.getLog(COMPONENT_CODE);
		this.inf = (BrowserInsightInfrastructure) application.getInfrastructure();
	}

	/**
	* Returns a short description of this component.
	*/
	public String getDescription()
	{
		return "BrowserInsight Copy To Form Handler";
	}

	/**
	* Determines if this handler will accept the request command. If so then,
	 * passes it on to handleRequest.
	 *
	 * @param dispatcher is the parent Dispatcher that works with Controls and ExceptionHandlers
	 * @param context is the Context that is a wrapper around http request & sessionSupport to store page info
	 * @param command is the command string passed to gemini servlet to be handled
	 * @return true if the request was handled
	 */
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		// acceptRequest and handleRequest each test the same command string, ignoring case.
		// Renaming the command means changing both, or handleRequest logs and returns false.
		if (command.equalsIgnoreCase("copy-to-form"))
		{
			log.debug("Accepting command: " + command, 0);
			return handleRequest(dispatcher, context, command);
		}
		return false;
	}

	/**
	* Handles the request if it's for copy-to-form handling.
	*
	* @return the result of handleCopyToForm(...), or false if the command is not handled
	*/
	public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
	{
		if (command.equalsIgnoreCase("copy-to-form"))
		{
			return handleCopyToForm(dispatcher, context);
		}
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
		}
		return false;
	}

	/**
	 * Renders the "Copy To" form.
	 *
	 * @return true if context.includeJSP("jsp-copy-to-form.jsp") returned true
	 */
	protected boolean handleCopyToForm(Dispatcher dispatcher, Context context)
	{		
		// This handler reads no parameters and delivers nothing of its own. The form page renders
		// only from what the context already holds.
		return context.includeJSP("jsp-copy-to-form.jsp");
	} // handleCopyToForm()

} // CopyToFormHandler{}
