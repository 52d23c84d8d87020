package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP processor for secure HTTP requests.
 * <p>
 * Requests are passed in turn to the media upload, media delete, collection media delete
 * and media security handlers until one of them handles the request.
 */
public class MediaSecurityServlet extends HttpServlet
	implements MediaSecurityConstants
{	// MediaSecurityServlet


//	Constants:
	
	public static final String BUILD_DATE = "1Dec2011";
	
	/** The name of this servlet. */
	public static final String SERVLET_NAME = "MediaSecurityServlet";

	/** The name of the properties file that the servlet reads by default. */
	public static final String SERVLET_CONF_FILE = SERVLET_NAME + ".conf";

	
//	Class Methods:
	
	public static void debugOut(String s)
	{	// debugOut
		debugOut(s, Debug.MEDIUM);
	}	// debugOut
	
	public static void debugOut(String s, int level)
	{	// debugOut
		Debug.debugOut(SERVLET_NAME + ": " + s, level);
	}	// debugOut

	public static void newLine()
	{	// newLine
		Debug.debugOut("", Debug.MEDIUM);
	}	// newLine
	

//	Instance Variables:
	
	/** The media security handler to use for any security handler requests. */
	protected MediaSecurityHandler mediaSecurityHandler;
	
	/** The media upload handler to use for any media upload requests. */
	protected MediaUploadHandler mediaUploadHandler;
	
	protected MediaDeleteHandler mediaDeleteHandler;

	protected CollectionMediaDeleteHandler collectionMediaDeleteHandler;
	

//	ServletMethods:
		
	public void init()
	{	// init
		displayBanner();
		configure();
	}	// init
	
	/** Called whenever an HttpGet method has been called. */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{	// doGet
		// GET and POST share the same path with content; HEAD differs only in the content flag.
		handleRequest(request, response, true);
	}	// doGet

	/** Same as #doGet(). */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{	// doPost
		handleRequest(request, response, true);
	}	// doPost

	/** Same as #doGet(), without content. */
	public void doHead(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{	// doHead
		handleRequest(request, response, false);
	}	// doHead

	protected void handleRequest(HttpServletRequest request, HttpServletResponse response, boolean content)
		throws ServletException, IOException
	{	// handleRequest
		// Catches Throwable so no failure reaches the servlet container; the client gets an error
		// status if the response is not yet committed.
		try
		{ // Keep exceptions out of the servlet engine.
			newLine();
			Context context = new Context(request, response, getServletContext());

			context.setContent(content);
			// The command must be gathered before any handler reads ctx.getCommand().
			context.gatherCommand();
			
			// Upload first, so a delete handler never sees an upload command.
			boolean handled = mediaUploadHandler.handleRequest(context);
			if(!handled)
			{
				handled = mediaDeleteHandler.handleRequest(context);
			}
			if(!handled)
			{
				handled = collectionMediaDeleteHandler.handleRequest(context);
			}
	
			if(!handled)
			{
				mediaSecurityHandler.handleRequest(context);
			}
		}
		catch(Throwable t )
		{
			debugOut("Throwable in handleRequest:\n" + InsightUtilities.getStackTrace(t));
			if(!response.isCommitted())
			{
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
		
	}	// handleRequest
	

//	InstanceMethods:
	
	/** Displays this servlets banner. */
	protected void displayBanner()
	{	// displayBanner
		Debug.debugOutAlways(SERVLET_NAME + " - Build of " + InsightVersion.releaseName() );
        
		String javaVm = System.getProperty("java.vm.name", "Unknown");
		String javaVmVersion = System.getProperty("java.vm.version", "?");
 
		String osName = System.getProperty("os.name", "Unknown");
		String osVersion = System.getProperty("os.version", "?");
		String osArch = System.getProperty("os.arch", "Unknown");
		
		Debug.debugOutAlways(javaVm + " (v" + javaVmVersion + ")");
		Debug.debugOutAlways(osName + " (v" + osVersion + "; " + osArch + ")");
		
	}	// displayBanner
	
	
	protected void configure()
	{	// configure
		debugOut("Configuring " + SERVLET_NAME + '.');
		InputStream is = null;

		try
		{
			is = getConfigFile();
			
			// A null stream is only logged; props.load(null) then throws and the handlers stay
			// unconfigured, so later requests fail with null handlers.
			if (is == null)
			{
				debugOut("Config file for " + SERVLET_NAME + " is null!");
			}
			
			EnhancedProperties props = new EnhancedProperties();
			props.load(is);
			// Closed here and again in finally; the second close is harmless for these streams.
			is.close();
			configureWithProps(props);
			debugOut("Configuration complete.");
		}
		catch(Exception exc)
		{
			debugOut("Cannot read configuration file:\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			try
			{
				if(is != null)
					is.close();
			}
			catch(IOException e)
			{
				// Ignored.
			}
		}
	}	// configure
	

	protected void configureWithProps(EnhancedProperties props)
	{	// configureWithProps
		// Set first so the handlers' own configuration logging follows the configured level;
		// default 0.
		Debug.setDebugLevel(props.getIntegerProperty("DebugLevel", 0));
		
		// create the handlers
		mediaSecurityHandler = new MediaSecurityHandler();
		mediaSecurityHandler.configure(props);
		
		mediaUploadHandler = new MediaUploadHandler();
		mediaUploadHandler.configure(props);
		
		mediaDeleteHandler = new MediaDeleteHandler();
		mediaDeleteHandler.configure(props);
		
		collectionMediaDeleteHandler = new CollectionMediaDeleteHandler();
		collectionMediaDeleteHandler.configure(props);
	}	// configureWithProps
	
	
	protected InputStream getConfigFile()
	{	// getConfigFile
		InputStream is = null;

		try
		{
			String filename = getServletConfigParameter("ConfigurationFile");
			if(filename == null)
			{
				filename = SERVLET_CONF_FILE;
			}
			// A leading slash is added, which makes the file fallback an absolute path from the
			// filesystem root; class-loader resource names take no leading slash.
			if (!filename.startsWith("/"))
			{
				filename = "/" + filename;
			}
			
			debugOut("Configuration file: " + filename);
			
			is = getClass().getClassLoader().getResourceAsStream(filename.substring(1));

			// Falls back to the filesystem when the resource is not on the classpath; a missing
			// file is logged and yields null.
			if (is == null)
			{
				is = new FileInputStream(filename);
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception occured while reading configuration file:\n" + InsightUtilities.getStackTrace(exc));
			is = null;
		}
		
		return(is);
	}	// getConfigFile
	
	
	/** Gets the specified servlet config parameter. */
	public String getServletConfigParameter(String name)
	{	// getServletConfigParameter
		return(getServletConfig().getInitParameter(name));
	}	// getServletConfigParameter


//	Main:
	
	/** The main entry point for this application. */
	public static void main(String[] args)
	{	// main
		// Only "-version" does anything; other arguments are ignored.
		if(args.length >= 1)
		{
			for(int argPosition = 0; argPosition < args.length; argPosition++)
			{
				if(args[argPosition].equalsIgnoreCase("-version"))
				{
					Debug.debugOutAlways(SERVLET_NAME + " - Build of " + InsightVersion.releaseName());
					return;
				}
			}
		}
	}	// main

}	// MediaSecurityServlet
