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
 *	<b>Programmer's Description:</b> <br>
 * 	This class is the servlet and driver for the MediaSecurity Module. This class 
 *  implements the doGet,doPost and the init methods. On receiving the request, the 
 *  context information which contains information about request object, response 
 *  object and the servlet context are initialized and the request is handled.
 *  There are four handlers: MediaUploadHandler, MediaDeleteHandler, CollectionMediaDeleteHandler
 *  and MediaSecurityHandler. They are asked in that order until one of them handles the request;
 *  MediaSecurityHandler gets every request the others did not handle.
 *  <br>
 */


public class MediaSecurityServlet extends HttpServlet implements MediaSecurityConstants
{
	/** Build number for this version of MediaSecurityServlet */
	public final static String BUILD_DATE           = "04Sep2009";

	/** Name of this servlet */
	public final static String SERVLET_NAME         = "MediaSecurityServlet";

	/** Default Context configuration file. */
	public final static String SERVLET_CONF_FILE = SERVLET_NAME + ".conf";

	/** Debug print routine that calls Debug.out than prepends a tag about what module it came from. */
	public static void debugOut(String str) { debugOut(str, 2); }

	/** Debug print routine that calls Debug.out than prepends a tag about what module it came from. */
	public static void debugOut(String str, int debugLevel)
	{
	    Debug.debugOut(SERVLET_NAME + ": " + str, debugLevel);
	}

	public static void newLine() { Debug.debugOut("", 2); }

	/**
	 * Handler for the requests not handled by the other handlers.
	 */
	protected MediaSecurityHandler mediaSecurityHandler;
	
	/**
	 * Handler for media upload requests.
	 */
	protected MediaUploadHandler mediaUploadHandler;
	
	/**
	 * Handler for media delete requests.
	 */
	protected MediaDeleteHandler mediaDeleteHandler;
	
	/**
	 * Handler for collection media delete requests.
	 */
	protected CollectionMediaDeleteHandler collectionMediaDeleteHandler;
	

	/**
	 * Does nothing, as the Java servlet standard requires a constuctor. All initialization should be in the <code>init()</code> member.
	 */
	public MediaSecurityServlet() {}

	/** Servlet <code>init()</code> routine. This routine is called by the servlet environment after the constructor function. */
	public void init()
	{
	  // Print banner
		displayBanner();

 	  // Configure the servlet
		configure();
	}

	/** Handles GET operations by creating a context object and routing the request to the handler. */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException { handleRequest(req, resp); }

	/** Handles POST operations by creating a context object and routing the request to the handler. */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException { handleRequest(req, resp); }

	/** Creates a context object and routes the request to the handlers in turn until one handles it. */
	protected void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{

		try
		{
			newLine();
			
			// A new Context is built per request, so its start time and command are per-request
			// state.
			Context context = new Context(req, resp, getServletContext());
			context.gatherCommand();
		
			boolean isHandled = false;
			// Handlers are tried in a fixed order and the first that returns true stops the chain;
			// changing the order changes which handler wins a request.
			isHandled = mediaUploadHandler.handleRequest(context);
			
			if (!isHandled)
			{
				isHandled = mediaDeleteHandler.handleRequest(context);
			}
			
			if (!isHandled)
			{
				isHandled = collectionMediaDeleteHandler.handleRequest(context);
			}
			
			if(!isHandled)
			{
				// The fallback handler's result is ignored; every request not taken earlier ends
				// here.
				mediaSecurityHandler.handleRequest(context);
			}
			
		}
		catch (Throwable t) { debugOut("Throwable in handleRequest:\n" + InsightUtilities.getStackTrace(t)); }
	}

	protected void displayBanner()
	{
	  // Show build number
		Debug.debugOutAlways(SERVLET_NAME + " - Build of " + InsightVersion.releaseName());

	  // Display JVM / OS info
		String javaVM = System.getProperty("java.vm.name", "Unknown");
		String javaVMVersion = System.getProperty("java.vm.version", "?");
		String javaOSName = System.getProperty("os.name", "Unknown");
		String javaOSVersion = System.getProperty("os.version", "?");
		String javaOSArch = System.getProperty("os.arch", "Unknown");

		Debug.debugOutAlways(javaVM + " (v" + javaVMVersion + ")");
		Debug.debugOutAlways(javaOSName + " (v" + javaOSVersion + "; " + javaOSArch + ")");
	}

	/** Configures this MediaSecurity servlet from the properties in the configuration file. */
	protected void configure()
	{
		debugOut("Configuring " + SERVLET_NAME + ".");

		InputStream is = null;
		try
		{
	  		// Load properties
			is = getConfigFile();
			// Processing continues on a null stream, so props.load fails and the outer catch logs
			// it; no handlers are created and later requests fail with a NullPointerException
			// caught in handleRequest.
			if (is == null) debugOut("Config file for " + SERVLET_NAME + " is null!");

			EnhancedProperties props = new EnhancedProperties();
			props.load(is);

			// Closed here and again in finally; a second close on an already closed stream is
			// harmless.
			is.close();

			configureWithProps(props);
			debugOut("Configuration complete.");
		}
		catch (Exception exc) { debugOut("Cannot read configuration file:\n" + InsightUtilities.getStackTrace(exc)); }
		finally { try { if (is != null) is.close(); } catch (IOException ioexc) {} }
	}

	/** Configures this MediaSecurity using the given properties object. */
	protected void configureWithProps(EnhancedProperties props)
	{
	  // Set default debug level
		Debug.setDebugLevel(props.getIntegerProperty("DebugLevel", 0));

      // Create the mediasecurity handler
      mediaSecurityHandler = new MediaSecurityHandler();
      mediaSecurityHandler.configure(props);

      // Create the mediaupload handler
      mediaUploadHandler = new MediaUploadHandler();
      mediaUploadHandler.configure(props);
     
      // Create the mediadelete handler
      mediaDeleteHandler = new MediaDeleteHandler();
      mediaDeleteHandler.configure(props);
      
      collectionMediaDeleteHandler = new CollectionMediaDeleteHandler();
      collectionMediaDeleteHandler.configure(props);
	}

	/** Gets the configuration file to use. */
	protected InputStream getConfigFile()
	{
		try
		{
			String filename = getServletConfigParameter("ConfigurationFile");
			if (filename == null) filename = SERVLET_CONF_FILE;
			// A leading slash is forced, so a relative name is read from the file system root when
			// it is not on the class path.
			if (!filename.startsWith("/")) filename = '/' + filename;

			debugOut("Configuration file: " + filename);

			// Try the class path first, then the file system
			InputStream is = this.getClass().getResourceAsStream(filename);
			// A missing file throws here, and the catch returns null instead of propagating.
			if (is == null) is = new FileInputStream( filename );

			return is;
		}
		catch (Exception exc)
		{
			debugOut("Exception occured while reading configuration file:\n" + InsightUtilities.getStackTrace(exc));
			return null;
		}
	}

	/**
	 * 	Returns the value of the requested servlet initialization parameter.
	 */
	public String getServletConfigParameter(String parameterName) { return getServletConfig().getInitParameter(parameterName); }

	/**
	 * 	Prints the build of the servlet when called from the command line
	 * 	with the -version argument.
	 */
	public static void main(String[] args)
	{
		if (args.length >= 1)
		{
			for (int argPosition = 0; argPosition < args.length; argPosition++)
			{
				if (args[argPosition].equalsIgnoreCase("-version"))
				{
					Debug.debugOutAlways(SERVLET_NAME + " - Build of " + InsightVersion.releaseName());
					return;
				}
			}
		}
	}
}
