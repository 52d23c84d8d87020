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
*
* <p>Overview: This is the main class for the MediaSecurityServlet; this servlet
* dispatches media requests to its handlers.</p>
*
* <p>Design: <code>handleRequest()</code> offers each request to the upload, delete and
* collection delete handlers in turn, and otherwise to the security handler.</p>
*
*/

public class MediaSecurityServlet
	extends HttpServlet
	implements MediaSecurityConstants
{
	public static final String BUILD_DATE = "30Jul2010";

	public static final String SERVLET_NAME = "MediaSecurityServlet";

	public static final String SERVLET_CONF_FILE = "MediaSecurityServlet.conf";

	protected MediaSecurityHandler mediaSecurityHandler;

	protected MediaUploadHandler mediaUploadHandler;

	protected MediaDeleteHandler mediaDeleteHandler;

	protected CollectionMediaDeleteHandler collectionMediaDeleteHandler;

	/**
	 * Prints a debug message at level 2, prefixed with the servlet name.
	 *
	 * @param message
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);

	}//end debugOut()

	/**
	 * Prints a debug message at the given level, prefixed with the servlet name.
	 *
	 * @param message The message we need to send out
	 * @param level  The level of the debug
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut(SERVLET_NAME + ": " + message, level);

	}//end debugOut()

	/**
	 * Prints an empty debug line.
	 *
	 */
	public static void newLine()
	{
		Debug.debugOut("", 2);

	}//end newLine()

	/**
	 * Initialize this servlet.
	 */
	public void init()
	{
		displayBanner();
		configure();
	}// end of init()

	/**
	 * Call to process servlet GetRequest.
	 * <p>
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		handleRequest(request, response);
	}

	/**
	 * Call to process servlet POSTRequest.
	 * <p>
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		handleRequest(request, response);
	}

	/**
	 * Call to process servlet request, passing it to the first handler that accepts it.
	 * <p>
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void handleRequest(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{

		try
		{
			// A blank debug line separates the log output of successive requests.
			newLine();

			Context context = new Context(request, response, getServletContext());

			context.gatherCommand();

			// The order matters. Each handler returns true once it takes the request, and later
			// handlers are then skipped. The security handler is the fallback and is not asked
			// whether it handled the request.
			boolean handled = mediaUploadHandler.handleRequest(context);

			if (!handled)
			{
				handled = mediaDeleteHandler.handleRequest(context);
			}

			if (!handled)
			{
				handled = collectionMediaDeleteHandler.handleRequest(context);
			}

			if (!handled)
			{
				mediaSecurityHandler.handleRequest(context);
			}
		}
		catch (Throwable t)
		{
			// All throwables are logged and swallowed, so the container never sees the failure and
			// the response is left as far as the handlers got. If configuration failed, the
			// handler fields are null and every request ends here.
			debugOut("Throwable in handleRequest:\n" + InsightUtilities.getStackTrace(t));
		}


	}

	/**
	 * Displays version information (i.e., Java version)
	 * for the servlet.
	 */
	protected void displayBanner()
	{
		Debug.debugOutAlways(SERVLET_NAME + " - Build of " + InsightVersion.releaseName());

		String javaVm = System.getProperty("java.vm.name", "Unknown");
		String javaVmVersion = System.getProperty("java.vm.version", "?");
		String osName = System.getProperty("os.name", "Unknown");
		String osVersion = System.getProperty("os.version", "?");
		String osArch = System.getProperty("os.arch", "Unknown");

		Debug.debugOutAlways(javaVm + " (v" + javaVmVersion + ")");
		Debug.debugOutAlways(osName + " (v" + osVersion + "; " + osArch + ")");

    }// end of displayBanner()

	/**
	 * Loads the configuration file and configures the servlet from it.
	 */
	protected void configure()
	{
		debugOut("Configuring " + SERVLET_NAME + ".");

		InputStream is = null;
		try
		{
			is = getConfigFile();

			// Processing continues even when the stream is null. props.load then fails, the outer
			// catch logs it, and the handlers stay uncreated.
			if (is == null)
			{
				debugOut("Config file for " + SERVLET_NAME + " is null!");
			}

			EnhancedProperties props = new EnhancedProperties();
			props.load(is);
			// The stream is closed here and again in finally; the second close sits inside an
			// empty catch, so its IOException is ignored.
			is.close();

			configureWithProps(props);

			debugOut("Configuration complete.");
		}
		catch (Exception exc)
		{
			debugOut("Cannot read configuration file:\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
			} catch (IOException e) { }
		}

	}// end of configure()

	/**
	 * Sets the debug level and creates and configures the request handlers.
	 *
	 * @param props
	 */
	protected void configureWithProps(EnhancedProperties props)
	{
		// The debug level is set before the handlers are configured, so their configuration
		// messages follow the configured level. It defaults to 0 when the DebugLevel property is
		// absent.
		Debug.setDebugLevel(props.getIntegerProperty("DebugLevel", 0));

		mediaSecurityHandler = new MediaSecurityHandler();
		mediaSecurityHandler.configure(props);

		mediaUploadHandler = new MediaUploadHandler();
		mediaUploadHandler.configure(props);

		mediaDeleteHandler = new MediaDeleteHandler();
		mediaDeleteHandler.configure(props);

		collectionMediaDeleteHandler = new CollectionMediaDeleteHandler();
		collectionMediaDeleteHandler.configure(props);

    }// end of configureWithProps()

	/**
	 * Opens the configuration file named by the ConfigurationFile servlet parameter,
	 * or the default file if it is not set. The classpath is tried first, then the file system.
	 *
	 * @return the opened stream, or null if it could not be opened
	 */
	protected InputStream getConfigFile()
	{
		try
		{
			String filename = getServletConfigParameter("ConfigurationFile");
			if (filename == null)
			{
				filename = SERVLET_CONF_FILE;
			}

			// The leading slash is added for both lookups, so a relative name is also opened from
			// the file-system root when the classpath lookup fails.
			if (!filename.startsWith("/"))
			{
				filename = "/" + filename;
			}

			debugOut("Configuration file: " + filename);

			// The classpath is tried first; only if no resource exists is the same path opened as
			// a file.
			InputStream is = this.getClass().getResourceAsStream(filename);

			if (is == null)
			{
				is = new FileInputStream(filename);
			}
			return is;
		}
		catch (Exception exc)
		{
			debugOut("Exception occured while reading configuration file:\n" + InsightUtilities.getStackTrace(exc));
			// Returning null rather than throwing leaves configure to report the missing file.
			return null;
		}

	}// end of getConfigFile()

	/**
	 * @param name The name of the parameter we need to find
	 * @return The value associated with the parameter
	 */
	public String getServletConfigParameter(String name)
	{
		return getServletConfig().getInitParameter(name);

	}// end of getServletConfigParamter()

	/**
	 * Expected command line args:
	 *  -version : displays version
	 */
	public static void main(String[] args)
	{
		// Only -version is recognised; any other arguments produce no output.
		if (args.length >= 1)
		{
			for (int argPosition = 0; argPosition < args.length; argPosition++)
			{
				if(args[argPosition].equalsIgnoreCase("-version"))
				{
					Debug.debugOutAlways(SERVLET_NAME + " - Build of " + InsightVersion.releaseName());
					return;
				}
			}

		}

   }// end of main

}// end of class MediaSecurityServlet
