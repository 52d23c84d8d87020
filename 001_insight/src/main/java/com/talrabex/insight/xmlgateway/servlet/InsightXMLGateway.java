package com.talrabex.insight.xmlgateway.servlet;

import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.core.license.InsightLicenseManager;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.security.InsightSecuritySettings;
import com.talrabex.insight.server.xml.InsightRequestHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/******************************************************************************
 * InsightXMLGateway defines a servlet that dispatches a set of in-memory
 * InsightRequestHandler instances to handle incoming requests.<br/>
 * <p/>
 * <pre>
 * Init param descriptions:
 *   DebugLevel                    The debug level for logging messages.
 *   UserServerAddress             The address of the user server for authentication.
 *   username                      The user name to use when loading the Insight User Manager.
 *   password                      The password to use when loading the Insight User Manager.
 *   ParserClassName               The class name of the SAX parser.
 *   ResponseSystemID              The system ID to place in all responses.
 *   InvalidXMLReplacement         A single character to substitute for characters that are invalid w/in XML.
 * </pre>
 * <p/>
 *****************************************************************************/
public class InsightXMLGateway extends HttpServlet implements CoreConstants
{
  public static final String SERVLET_NAME = "InsightXMLGateway";
  public static final String INIT_PARAM_DEBUG_LEVEL = "DebugLevel";
  public static final String INIT_PARAM_USER_SERVER_ADDRESS = "UserServerAddress";
  public static final String INIT_PARAM_USERNAME = "username";
  public static final String INIT_PARAM_PASSWORD = "password";
  public static final String INIT_PARAM_NUM_REQUEST_HANDLERS = "RequestHandlerPoolSize";
  public static final String INIT_PARAM_PARSER_CLASS_NAME = "ParserClassName";
  public static final String INIT_PARAM_RESPONSE_SYSTEM_ID = "ResponseSystemID";
  public static final String INIT_PARAM_INVALID_XML_REPLACEMENT = "InvalidXMLReplacement";
  public static final String INIT_PARAM_MAX_CLIENT_PROXIES = "MaxClientProxies";
  public static final String INIT_PARAM_LICENSE_FILE_PATH = "LicenseFilePath";
  public static final String DEFAULT_LICENSE_FILE_PATH = "../License-Files";

  private String userServerAddress = null;
  private String username = null;
  private String password = null;
  private int requestHandlerPoolSize = 0;
  private int maxClientProxies = 0;
  private String parserClassName = null;
  private String responseSystemID = null;
  private String invalidXMLReplacement = null;
  private InsightUserClient userClient = null;
  /**
   * Acts as the pool of idle handlers. Requests take from the front and return handlers to the
   * back.
   */
  private List requestHandlers = null;
  /**
   * Becomes false on the first configuration problem and is never reset. It decides whether
   * requests are processed or answered with errors.
   */
  private boolean goodConfig = true;
  /**
   * Holds readable messages for every configuration problem found during init.
   */
  private List  errorList = new ArrayList();
  /**
   * Set from the license check during init. A false value also clears goodConfig.
   */
  public boolean LICENSED_XML_GATEWAY = false;
  public String licenseFilePath = null;

  /****************************************************************************
   * Convenience method to print a message to debug.
   *
   * @param message the message to print.
   ***************************************************************************/
  public static void debugOut(String message)
  {
    // Messages without an explicit level are logged at level 2.
    debugOut(message, 2);
  }

  /****************************************************************************
   * Convenience method to print a message to debug.
   *
   * @param message the message to print.
   * @param debugLevel the debug level at which to print the message.
   ***************************************************************************/
  public static void debugOut(String message, int debugLevel)
  {
    Debug.debugOut(SERVLET_NAME + ": " + message, debugLevel);
  }

  /****************************************************************************
   * Set up the servlet for use.
   *
   * @throws ServletException if a servlet-specific exception occurs
   ***************************************************************************/
  public void init(ServletConfig config) throws ServletException
  {
    // super.init must run first so the servlet keeps its config for getServletConfig and
    // getInitParameter.
    super.init(config);

    // Display the current build version at startup so that we
    // know what version we are running.
    displayBanner();

    // Per the error text, 140 corresponds to Java 1.4.0. An older runtime is recorded as a
    // configuration error rather than stopping startup.
    if(CoreUtilities.detectJavaVersion() < 140)
    {
      errorList.add("Java Version must be 1.4.0 or greater.");
      goodConfig = false;
    }



    // Load our init parameters.
    userServerAddress = config.getInitParameter(INIT_PARAM_USER_SERVER_ADDRESS);
    username = config.getInitParameter(INIT_PARAM_USERNAME);
    password = config.getInitParameter(INIT_PARAM_PASSWORD);
    parserClassName = config.getInitParameter(INIT_PARAM_PARSER_CLASS_NAME);
    responseSystemID = config.getInitParameter(INIT_PARAM_RESPONSE_SYSTEM_ID);
    invalidXMLReplacement = config.getInitParameter(INIT_PARAM_INVALID_XML_REPLACEMENT);
    licenseFilePath = config.getInitParameter(INIT_PARAM_LICENSE_FILE_PATH);
    
    // Set the debug level.
    try {Debug.setDebugLevel(Integer.parseInt(config.getInitParameter(INIT_PARAM_DEBUG_LEVEL)));}
    catch (NumberFormatException nfe)
    {
      System.out.println("Missing or non-numeric parameter \"" +
                         INIT_PARAM_DEBUG_LEVEL + "\".");
      System.out.println("Defaulting to debug level LOW");
      Debug.setDebugLevel(1);
    }

    
    
    
    // A missing or empty license path falls back to the relative default path.
    if (licenseFilePath == null || licenseFilePath.equals(""))
    {
 	 	licenseFilePath = DEFAULT_LICENSE_FILE_PATH;
 	 	InsightXMLGateway.debugOut("License File Path: " + licenseFilePath);
 	}
 	else
 	{
 		InsightXMLGateway.debugOut("License File Path: " + licenseFilePath);
 	}

    InsightLicenseManager licenseManager = new InsightLicenseManager(licenseFilePath);
    LICENSED_XML_GATEWAY = licenseManager.checkXMLGatewayLicense();
 	
 	// Without a valid gateway license the servlet still starts, but every request answers with the
 	// error list.
 	if(!LICENSED_XML_GATEWAY)
 	{
 		goodConfig = false;
 		errorList.add("No valid license found, please contact Northwind for a new license key.");
 	}
 	
    debugOut("Initializing InsightXMLGateway.", 1);

    // Get the requestHandlerPoolSize.
    try
    {
      // A missing or non-numeric pool size marks the configuration bad and leaves
      // requestHandlerPoolSize at 0.
      requestHandlerPoolSize = Integer.parseInt(config.getInitParameter(INIT_PARAM_NUM_REQUEST_HANDLERS));
      debugOut("requestHandlerPoolSize: " + requestHandlerPoolSize, 1);
    }
    catch (NumberFormatException nfe)
    {
      goodConfig = false;
      errorList.add ("Missing or non-numeric parameter \"" +
                         INIT_PARAM_NUM_REQUEST_HANDLERS + "\".");
    }
    // At least one handler is needed so that error responses can still be sent.
    if (requestHandlerPoolSize < 1)
    {
      goodConfig = false;
      errorList.add("Parameter \"" + INIT_PARAM_NUM_REQUEST_HANDLERS + "\" must be greater than zero.");
      requestHandlerPoolSize = 1;
    }

    // Get the maxClientProxies.
    try
    {
      String maxProxiesString =
          config.getInitParameter(INIT_PARAM_MAX_CLIENT_PROXIES);
      // An absent or empty value leaves maxClientProxies at 0. A value that is not a number marks
      // the configuration bad. A value of zero or below is accepted but falls back to the default.
      if (maxProxiesString != null && !maxProxiesString.equals(""))
      {
        maxClientProxies = Integer.parseInt(maxProxiesString);

        if (maxClientProxies > 0)
        {
          debugOut("maxClientProxies: " + maxClientProxies, 1);
        }
        else
        {
          debugOut("maxClientProxies too low.  Defaulting to " +
            "InsightRequestHandler default value.", 1);
        }
      }
      else
      {
        debugOut("maxClientProxies not specified.  Defaulting to " +
          "InsightRequestHandler default value.", 1);
      }
    }
    catch (NumberFormatException nfe)
    {
      goodConfig = false;
      errorList.add("maxClientProxies invalid");
    }

    // Get the username.
    if ( (username == null) ||
         username.equals("") )
    {
      goodConfig = false;
      errorList.add("Missing parameter \"" + INIT_PARAM_USERNAME + "\".");
    }
    else
    {
      debugOut("username: " + username, 1);
    }

    // Get the password.
    if ( (password == null) ||
         password.equals("") )
    {
      goodConfig = false;
      errorList.add("Missing parameter \"" + INIT_PARAM_PASSWORD + "\".");
    }

    // Make sure that the parser class name is good.
    if ( (parserClassName == null) ||
         parserClassName.equals("") )
    {
      goodConfig = false;
      errorList.add("Missing parameter \"" + INIT_PARAM_PARSER_CLASS_NAME + "\".");
    }
    else
    {
      debugOut("parserClassName: " + parserClassName, 1);

      // Make sure we can load the parser class.
      try{Class.forName(parserClassName);}
      catch (ClassNotFoundException cnfe)
      {
        goodConfig = false;
        errorList.add("Failed to get Class object for parser named \"" +
                                          parserClassName + "\".");
      }
    }

    // Make sure that the userServerAddress is good.
    if ( (userServerAddress == null) ||
         userServerAddress.equals("") )
    {
      goodConfig = false;
      errorList.add("Missing parameter \"" + INIT_PARAM_USER_SERVER_ADDRESS + "\".");
    }
    else
    {
      debugOut("userServerAddress: " + userServerAddress, 1);

      // Test the achievability of the user server.
      userClient = new InsightUserClient(userServerAddress);
      if (!userClient.isConnectionGood())
      {
        goodConfig = false;
        errorList.add("Failed connection to user manager at address \"" +
                                          userServerAddress + "\".");
      }
    }

    // Make sure we have a response system ID.
    if ( (responseSystemID == null) ||
         responseSystemID.equals("") )
    {
      goodConfig = false;
      errorList.add("Missing parameter \"" + INIT_PARAM_RESPONSE_SYSTEM_ID + "\".");
    }
    else
    {
      debugOut("responseSystemID: " + responseSystemID, 1);
    }

    List cols = null;
    List workingCols = new ArrayList();
    try
    {
      // Security settings come from the user server, and the user manager must be configured with
      // them before getInstance is used below.
      InsightSecuritySettings is = userClient.getInsightSecuritySettings();
      InsightUserManager.configure(userServerAddress, is);
      InsightUserManager lm = InsightUserManager.getInstance();
      DefaultCallbackHandler callbackHandler = new DefaultCallbackHandler(username, password);

      // The unmodifiable view stops the loop below from changing the list the user manager
      // returned.
      cols = Collections.unmodifiableList(lm.getCollections(callbackHandler));
      InsightUserManager.getInstance().getInsightUser(callbackHandler);

      // Check for serverType TRINITY_COLL_TYPE_PERSONAL and serverType TRINITY_COLL_PERSONAL
      for (Iterator it = cols.iterator(); it.hasNext(); )
      {
        TrinityCollectionInfo tci = (TrinityCollectionInfo)it.next();
			
        // Personal collections are skipped. Only user-server collections whose server type is not
        // personal are handed to the request handlers.
        if (tci.isPersonalCollection())
        {
          // Personal collections are not served by the gateway.
        }
        else if (tci.isUserServerCollectionType() &&
            !tci.isUserServerPersonalCollectionServerType())
        {
          workingCols.add(tci);
        }
      }
    }
    catch (Exception e)
    {
      goodConfig = false;
      errorList.add("Exception getting collection list from login manager.  message is:\n"
                + e.getMessage());
    }
    // The user server connection is only needed during startup to fetch security settings and
    // collections. It is closed on both the success and the failure path.
    if (userClient != null)
    {
      userClient.closeConnection();
    }

    // An empty collection set marks the configuration bad even when the lookup itself raised no
    // exception.
    if (workingCols.size() == 0)
    {
        debugOut("Error in config.\n", 1);
        goodConfig = false;
        errorList.add("No collections available for user");
    }


    // Print out information about the errors that occurred trying to
    // initialize.
    if (!goodConfig)
    {
      debugOut("Error in config.\n", 1);

      for (Iterator i=errorList.iterator(); i.hasNext(); )
      {
        debugOut((String)i.next(), 1);
      }
    }

    // Create the request handler pool.
    requestHandlers = Collections.synchronizedList(new ArrayList(requestHandlerPoolSize));

    for (int i=0; i < requestHandlerPoolSize; i++)
    {
      try
      {
        InsightRequestHandler requestHandler =
            new InsightRequestHandler(workingCols, parserClassName,
            responseSystemID, username, userServerAddress);

        // When no replacement is configured, each handler keeps its own default for characters
        // that are invalid in XML.
        if (invalidXMLReplacement != null)
        {
          requestHandler.setInvalidXMLReplacement(invalidXMLReplacement);
        }

        requestHandlers.add(requestHandler);
      }
      catch (SAXException saxe)
      {
        debugOut("Exception creating request handlers: " + saxe,
                          1);
        // Any handler creation failure aborts startup. The container then treats the servlet as
        // unavailable instead of serving it half built.
        throw new UnavailableException("Exception creating request handlers");
      }
    }

    // Set the maximum number of client proxies.  Only do this if we
    // have a value.
    if (maxClientProxies > 0)
    {
      InsightRequestHandler.setMaxClientProxies(maxClientProxies);
    }

  }

  /****************************************************************************
   * Nothing to clean up.
   ***************************************************************************/
  public void destroy()
  {

  }

  /****************************************************************************
   * Display the current build version at startup so that we know what version
   * we are running.
   **************************************************************************/
  protected void displayBanner()
  {
    Debug.debugOutAlways(SERVLET_NAME + " - Build of " +
                         InsightVersion.releaseName());

    // Each property has a fallback so the banner prints even when a property is absent.
    String vmName = System.getProperty("java.vm.name", "Unknown");
    String vmVersion = System.getProperty("java.vm.version", "?");
    String osName = System.getProperty("os.name", "Unknown");
    String osVersion = System.getProperty("os.version", "?");
    String osArch = System.getProperty("os.arch", "Unknown");

    Debug.debugOutAlways(vmName + " (v" + vmVersion + ")");
    Debug.debugOutAlways(osName + " (v" + osVersion + "; " + osArch + ")");
  }

  /****************************************************************************
   * Process an incoming request.
   ***************************************************************************/
  protected void processRequest(HttpServletRequest request,
                                HttpServletResponse response)
      throws ServletException, IOException
  {
    InsightRequestHandler requestHandler = null;

    try
    {
      // Get the request as a string.
      BufferedReader reader = request.getReader();
      StringBuffer sb = new StringBuffer();
      String line = null;

      // readLine drops line terminators, so the lines of the body are joined with no newline
      // between them.
      while ( (line = reader.readLine()) != null)
      {
        sb.append(line);
      }

      // "Pull" a request handler off of our stack.
      synchronized (this.getClass())
      {
        debugOut("Waiting for available request handler.", 3);

        // Waits in 10 ms steps while holding the class lock, so only one request at a time waits
        // here. A handler comes back when another request reaches its finally block, which runs
        // outside this lock.
        while (requestHandlers.size() == 0)
        {
          try{Thread.sleep(10);}
          catch (InterruptedException ie){}
        }

        requestHandler = (InsightRequestHandler)requestHandlers.remove(0);
        // Logs how many handlers are in use, counting the one just taken. For example, a pool of 5
        // with 2 left logs "3".
        debugOut("requestHandler " + (requestHandlerPoolSize -
            requestHandlers.size()) + " assigned to request.");
      }

      // The body is read fully before parsing, so the raw text can be passed to the handler
      // alongside the parse source.
      InputSource isrc = new InputSource(new StringReader(sb.toString()));
      response.setContentType("text/xml; charset=UTF-8");
      PrintWriter writer = response.getWriter();

      // A bad configuration does not stop requests from being served. Each caller gets an error
      // response built from errorList instead of a normal result.
      if (!goodConfig)
      {

        // Build the list of errors.
        String errorString = "";

        // Joins the non-blank errors with ";" after each one. For example, ["a", "", "b"] becomes
        // "a;b;".
        for (Iterator i=errorList.iterator(); i.hasNext(); )
        {
          String err = (String)i.next();
          if (err != null && err.trim().length()!=0)
            errorString += err + ";";
        }

        requestHandler.processErrorRequest(isrc, sb.toString(),
                                           writer, errorString);
      }
      else
      {
        requestHandler.processRequest(isrc, sb.toString(), writer);
      }
    }
    catch (Exception e)
    {
      debugOut("Exception in processRequest: " + e, 1);
      e.printStackTrace();
    }
    finally
    {
      if (requestHandler!=null)
      {
        // Returns the handler to the pool on every path, including exceptions. Without this the
        // pool would shrink with each failed request, and once it was empty later requests would
        // wait at the loop above forever.
        requestHandlers.add(requestHandler);
      }
    }
  }

  /****************************************************************************
   * Handle GET HTTP requests.
   *
   * @param request the servlet request.
   * @param response the servlet response.
   *
   * @throws ServletException if a servlet exception occurs.
   * @throws IOException if an I/O exception occurs.
   ***************************************************************************/
  protected void doGet(HttpServletRequest request,
                       HttpServletResponse response)
      throws ServletException, IOException
  {
    // GET and POST share one path. The request body is read as XML in both cases.
    processRequest(request, response);
  }

  /****************************************************************************
   * Handle POST HTTP requests.
   *
   * @param request the servlet request.
   * @param response the servlet response.
   * @throws ServletException if a servlet exception occurs.
   * @throws IOException if an I/O exception occurs.
   ***************************************************************************/
  protected void doPost(HttpServletRequest request,
                        HttpServletResponse response)
      throws ServletException, IOException
  {
    processRequest(request, response);
  }

  /****************************************************************************
   * Returns a short description of the servlet.
   *
   * @return <code>String</code> the short description of the servlet.
   ***************************************************************************/
  public String getServletInfo()
  {
    return SERVLET_NAME;
  }
}
