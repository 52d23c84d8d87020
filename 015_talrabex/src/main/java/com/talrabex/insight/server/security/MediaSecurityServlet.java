/*
 * Serves media requests by offering each one in turn to an upload handler, a delete handler and a
 * collection delete handler, and passing it to the security handler only when none of them claims
 * it. At init the servlet logs a banner and then builds all four handlers from one properties
 * file, found through the class path or the file system. Requests rely on init having run, since
 * the handler fields stay null until configureWithProps creates them. A static entry point only
 * logs the build name when given a -version argument.
 */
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

public class MediaSecurityServlet extends HttpServlet
        implements MediaSecurityConstants
{
	public static final String BUILD_DATE = "30Jul2010";

	public static final String SERVLET_NAME = "MediaSecurityServlet";

	public static final String SERVLET_CONF_FILE = "MediaSecurityServlet.conf";

	/**
	 * Set in configureWithProps during init and shared by every request thread, so the handlers
	 * are used concurrently after setup.
	 */
	protected MediaSecurityHandler mediaSecurityHandler;

	protected MediaUploadHandler mediaUploadHandler;

	protected MediaDeleteHandler mediaDeleteHandler;

	protected CollectionMediaDeleteHandler collectionMediaDeleteHandler;

	/***************************************************************************
	 * Log a debug message.
	 * @param message String - the message to log
	 */
	public static void debugOut(String message)
	{
		// Messages logged through this overload use debug level 2.
		debugOut(message, 2);
	}

	/***************************************************************************
	 * Log a debug message.
	 * @param message String - the message to log.
	 * @param level int - the debug level.
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut(SERVLET_NAME + ": " + message, level);
	}

	/***************************************************************************
	 * Put an empty line in the log file.
	 */
	public static void newLine()
	{
		Debug.debugOut("", 2);
	}
	
	/***************************************************************************
	 * Handle a servlet initialization call.
	 */
	public void init()
	{
		// The banner is logged before configure so it appears even when reading the configuration
		// fails.
		displayBanner();
		configure();
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		handleRequest(req, res);
	}	
	
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		handleRequest(req, res);
	}

	/**
	 * Both GET and POST arrive here; each handler reports whether it consumed the request, and the
	 * order upload, delete, collection delete decides which one wins when several could match.
	 */
	protected void handleRequest(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		try
		{
			newLine();
			
			// The command must be gathered from the request before any handler inspects the
			// context.
			Context context = new Context(req, res, getServletContext());
			context.gatherCommand();

			// upload
			boolean wasHandled = mediaUploadHandler.handleRequest(context);

			// delete
			if(!wasHandled)
			{
				wasHandled = mediaDeleteHandler.handleRequest(context);
			}
			
			// collection delete
			if(!wasHandled)
			{
				wasHandled = collectionMediaDeleteHandler.handleRequest(context);
			}
			
			// security check
			if(!wasHandled)
			{
				// Reached only when no earlier handler claimed the request, so the security check
				// is the fallback path.
				mediaSecurityHandler.handleRequest(context);
			}
		}
		catch (Throwable t)
		{
			// Any Throwable, including errors, is logged and swallowed, so nothing propagates to
			// the servlet container.
			debugOut("Throwable in handleRequest:" +
					"\n" + InsightUtilities.getStackTrace(t));
		}
	}

	protected void displayBanner()
	{
		Debug.debugOutAlways(SERVLET_NAME + " - Build of " + InsightVersion.releaseName());
		String vmName = System.getProperty("java.vm.name", "Unknown");
		String vmVersion = System.getProperty("java.vm.version", "?");
		String osName = System.getProperty("os.name", "Unknown");
		String osVersion = System.getProperty("os.version", "?");
		String osArch = System.getProperty("os.arch", "Unknown");
		Debug.debugOutAlways(vmName + " (v" + vmVersion + ")");
		Debug.debugOutAlways(osName + " (v" + osVersion + "; " + osArch + ")");
	}

	/**
	 * Opens the configuration stream, loads it into properties and hands them to
	 * configureWithProps; any exception is logged, and the finally block closes the stream.
	 */
	protected void configure()
	{
		debugOut("Configuring " + SERVLET_NAME + ".");

		InputStream inStream = null;
		try
		{
			// retrieve servlet configuration file
			inStream = getConfigFile();

			if(inStream == null)
			{
				debugOut("Config file for " + SERVLET_NAME + " is null!");
			}

			EnhancedProperties props = new EnhancedProperties();
			props.load(inStream);
			inStream.close();

			configureWithProps(props);

			debugOut("Configuration complete.");
		}
		catch (Exception e)
		{
			debugOut("Cannot read configuration file:" +
					"\n" + InsightUtilities.getStackTrace(e));
		}
		finally
		{
			try
			{
				if(inStream != null)
				{
					inStream.close();
				}
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * DebugLevel defaults to 0 when absent; each handler reads its own settings from the same
	 * properties object.
	 */
	protected void configureWithProps(EnhancedProperties props)
	{
		// set the debug level of the server
		Debug.setDebugLevel(props.getIntegerProperty("DebugLevel", 0));
		
		// get the mediaSecurityHandler config params
		mediaSecurityHandler = new MediaSecurityHandler();
		mediaSecurityHandler.configure(props);

		// get the mediaUploadHandler config params
		mediaUploadHandler = new MediaUploadHandler();
		mediaUploadHandler.configure(props);

		// get the mediaDeleteHandler config params
		mediaDeleteHandler = new MediaDeleteHandler();
		mediaDeleteHandler.configure(props);

		// get the collectionMediaDeleteHandler config params
		collectionMediaDeleteHandler = new CollectionMediaDeleteHandler();
		collectionMediaDeleteHandler.configure(props);	
	}

	/***************************************************************************
	 * Load the servlet's config file through the class loader, falling back
	 * to the file system.
	 */
	protected InputStream getConfigFile()
	{
		try
		{
			// The init parameter ConfigurationFile overrides the default name.
			String configLoc = getServletConfigParameter("ConfigurationFile");
			if(configLoc == null)
			{
				configLoc = SERVLET_CONF_FILE;
			}

			// A leading slash is added, so "conf/a.conf" becomes "/conf/a.conf", which is resolved
			// from the class path root and, failing that, as an absolute file path.
			if(!configLoc.startsWith("/"))
			{
				configLoc = "/" + configLoc;
			}

			debugOut("Configuration file: " + configLoc);

            // The class path lookup is tried first; FileInputStream is the fallback and throws
            // when the file is absent, which leads to the null return below.
            InputStream inStream = getClass()
                    .getResourceAsStream(configLoc);
            
            if (inStream == null)
                inStream = new FileInputStream(configLoc);

            return inStream;
		}
		catch (Exception e)
		{
			debugOut("Exception occured while reading configuration file:" +
					"\n" + InsightUtilities.getStackTrace(e));
		}
		return null;
	}

	public String getServletConfigParameter(String key)
	{
		return (getServletConfig().getInitParameter(key));
	}

    public static void main(String[] args)
    {
       // Any argument equal to -version, ignoring case, logs the build name and stops the scan;
       // other arguments are ignored.
       if(args.length >= 1)
       {
          for(int i = 0; i < args.length; i++)
          {
             if(args[i].equalsIgnoreCase("-version"))
             {
                Debug.debugOutAlways(SERVLET_NAME + " - Build of " + InsightVersion.releaseName());
                return;
             }
          }
       }
    }
}
