/*
 * Servlet that reads an XML request body, hands it to a pooled InsightRequestHandler and lets that
 * handler write the XML reply. init checks every init parameter and the license, logs in to the
 * user server to build the collection list the configured user may see, and then fills a static
 * pool of handlers that all receive that same list. A failed check does not stop the servlet: it
 * adds a message to errorList and clears goodConfig, and every later request then gets an error
 * response built from those messages. Each request takes a handler with getRequestHandler and
 * returns it with releaseRequestHandler in a finally block. The pool and its size are static, so
 * all instances in the same class loader share them, and each call to init replaces the pool.
 */
package com.talrabex.insight.xmlgateway.servlet;

import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.core.license.InsightLicenseManager;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.CryptoHelper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.security.InsightSecuritySettings;
import com.talrabex.insight.server.xml.InsightRequestHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class InsightXMLGateway extends HttpServlet implements CoreConstants
{

	public final static String SERVLET_NAME = "InsightXMLGateway";

	// servlet init parameter names
	public final static String INIT_PARAM_DEBUG_LEVEL = "DebugLevel";
	public final static String INIT_PARAM_USER_SERVER_ADDRESS = "UserServerAddress";
	public final static String INIT_PARAM_USERNAME = "username";
	public final static String INIT_PARAM_PASSWORD = "password";
	public final static String INIT_PARAM_NUM_REQUEST_HANDLERS = "RequestHandlerPoolSize";
	public final static String INIT_PARAM_PARSER_CLASS_NAME = "ParserClassName";
	public final static String INIT_PARAM_RESPONSE_SYSTEM_ID = "ResponseSystemID";
	public final static String INIT_PARAM_INVALID_XML_REPLACEMENT = "InvalidXMLReplacement";
	public final static String INIT_PARAM_MAX_CLIENT_PROXIES = "MaxClientProxies";
	public final static String INIT_PARAM_LICENSE_FILE_PATH = "LicenseFilePath";
	public final static String INIT_PARAM_STANDARDS_CACHE = "StandardsCache";
	public final static String INIT_PARAM_WIRELESS_COMPAT_MODE = "WirelessCompatibilityMode";

	/**
	 * Used when the LicenseFilePath init parameter is missing or empty.
	 */
	public static final String DEFAULT_LICENSE_FILE_PATH = "../License-Files";

	public static final String STANDARDS_CACHE_SERVLET_INIT_OPTION = "servlet-init";
	public static final String STANDARDS_CACHE_COLLECTION_LAZY_OPTION = "collection-lazy";
	/**
	 * Static, so it keeps the value from the last init that parsed it; init raises anything below
	 * 1 to 1.
	 */
	protected static int requestHandlerPoolSize = 0;  // from servlet init parameters
	/**
	 * Idle handlers, null until init has run; handlers are taken from the front and returned to
	 * the back, so they are used in turn.
	 */
	protected static List requestHandlers = null;
	/**
	 * The only values accepted for the StandardsCache init parameter; the static block below fills
	 * it.
	 */
	public static final Set STANDARDS_CACHE_OPTIONS = new HashSet();

	static
	{
		STANDARDS_CACHE_OPTIONS.add(STANDARDS_CACHE_SERVLET_INIT_OPTION);
		STANDARDS_CACHE_OPTIONS.add(STANDARDS_CACHE_COLLECTION_LAZY_OPTION);
	}


	// utility methods
	public static void debugOut(String msg)
	{
		// Uses MEDIUM as the default level; Debug decides from its configured level whether the
		// message is shown.
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut(SERVLET_NAME+": "+msg, level);
	}

	// static methods

	protected synchronized static InsightRequestHandler getRequestHandler()
	{
		// Being static synchronized, only one caller polls at a time and the others wait on the
		// class lock; releaseRequestHandler takes no class lock, so it can refill the list while a
		// caller sleeps here.
		debugOut("Waiting for available request handler.", Debug.HIGH);
		while(requestHandlers.size() == 0)
		{
			try
			{
				// Polls every 10 ms, and an interrupt is ignored, so the wait lasts until some
				// handler is released.
				Thread.sleep(10);
			}
			catch(InterruptedException e) { }
		}

		InsightRequestHandler ret = (InsightRequestHandler)requestHandlers.remove(0);
		// Pool size minus idle count is the number of handlers now in use, e.g. pool 4 with 3 idle
		// after removal logs "requestHandler 1".
		debugOut("requestHandler "+(requestHandlerPoolSize - requestHandlers.size())+" assigned to request.");
		return ret;
	}

	protected static void releaseRequestHandler(InsightRequestHandler h)
	{
		// A null handler is ignored, so callers can release whatever they hold without checking.
		if(h != null)
			requestHandlers.add(h);
	}

	/////////////////////////////////

	// instance members
	private String userServerAddress = null;
	private String username = null;
	private String password = null;
	private int maxClientProxies = 0;
	private String parserClassName = null;
	private String responseSystemID = null;
	private String invalidXMLReplacement = null;
	private String standardsCache = null;
	private String wirelessCompatMode = null;
	private InsightUserClient userClient = null;
	/**
	 * Starts true; each failed check in init sets it false and nothing sets it back, so requests
	 * are still served but get error responses.
	 */
	private boolean goodConfig = true;
	/**
	 * Messages collected during init; processRequest joins the non-blank ones with ";" into the
	 * error response.
	 */
	private List errorList = new ArrayList();

	/**
	 * Result of the license check in init; false also clears goodConfig.
	 */
	public boolean LICENSED_XML_GATEWAY = false;
	public String licenseFilePath = null;


	public void init(ServletConfig config) throws ServletException
	{
		// Must run first so the GenericServlet base class keeps the config for getServletConfig
		// and getInitParameter.
		super.init(config);
		displayBanner();

		// Compared against 140, the value matching the 1.4.0 minimum named in the message.
		if(CoreUtilities.detectJavaVersion() < 140)
		{
			errorList.add("Java Version must be 1.4.0 or greater.");
			goodConfig = false;
		} 
		userServerAddress = config.getInitParameter(INIT_PARAM_USER_SERVER_ADDRESS);
		username = config.getInitParameter(INIT_PARAM_USERNAME);
		password = config.getInitParameter(INIT_PARAM_PASSWORD);
		parserClassName = config.getInitParameter(INIT_PARAM_PARSER_CLASS_NAME);
		responseSystemID = config.getInitParameter(INIT_PARAM_RESPONSE_SYSTEM_ID);
		invalidXMLReplacement = config.getInitParameter(INIT_PARAM_INVALID_XML_REPLACEMENT);
		licenseFilePath = config.getInitParameter(INIT_PARAM_LICENSE_FILE_PATH);
		standardsCache = config.getInitParameter(INIT_PARAM_STANDARDS_CACHE);
		wirelessCompatMode = config.getInitParameter(INIT_PARAM_WIRELESS_COMPAT_MODE);

		try
		{
			// Integer.parseInt(null) also throws NumberFormatException, so a missing parameter
			// falls into the same catch as a non-numeric one.
			int debuglevel = Integer.parseInt(config.getInitParameter(INIT_PARAM_DEBUG_LEVEL));
			Debug.setDebugLevel(debuglevel);
		}
		catch(NumberFormatException e)
		{
			System.out.println("Missing or non-numeric parameter \""+INIT_PARAM_DEBUG_LEVEL+"\".");
			System.out.println("Defaulting to debug level LOW");
			Debug.setDebugLevel(1);
		}

		// the package remover output stream is turned off only in wireless compatibility mode ("1")
		InsightSmartClient.setUsingPackageRemoverOutputStream((wirelessCompatMode == null || wirelessCompatMode.equals("") || !wirelessCompatMode.equals("1")));
		// The condition is true unless the value is exactly "1", e.g. missing, "0" or "yes" all
		// keep the stream in use.
		InsightUserClient.setUsingPackageRemoverOutputStream((wirelessCompatMode == null || wirelessCompatMode.equals("") || !wirelessCompatMode.equals("1")));

		if(licenseFilePath == null || licenseFilePath.equals(""))
		{
			licenseFilePath = DEFAULT_LICENSE_FILE_PATH;
			debugOut("License File Path: " + licenseFilePath);
		}
		else
		{
			debugOut("License File Path: " + licenseFilePath);
		}

		// A missing or empty value selects servlet-init, which makes init prepare field standards
		// at its end; collection-lazy skips that step.
		if(standardsCache == null || standardsCache.equals(""))
		{
			standardsCache = STANDARDS_CACHE_SERVLET_INIT_OPTION;
		}
		else
		{
			debugOut("StandardsCache value: "+standardsCache);
			if(!STANDARDS_CACHE_OPTIONS.contains(standardsCache))
			{
				goodConfig=false;
				errorList.add("Illegal standardsCache value: "+standardsCache);
			}
		}

		// A failed license check does not end init, so handlers still get created and can send the
		// error response.
		LICENSED_XML_GATEWAY = new InsightLicenseManager(licenseFilePath).checkXMLGatewayLicense();
		if(!LICENSED_XML_GATEWAY)
		{
			goodConfig = false;
			errorList.add("No valid license found, please contact Example Corp for a new license key.");
		}	

		debugOut("Initializing InsightXMLGateway.", Debug.LOW);
		///////////////////////////////////////////
		try
		{
			// On a parse failure the static field keeps its earlier value; the check below then
			// forces it to at least 1.
			requestHandlerPoolSize = Integer.parseInt(config.getInitParameter(INIT_PARAM_NUM_REQUEST_HANDLERS));
			debugOut("requestHandlerPoolSize: "+requestHandlerPoolSize, Debug.LOW);
		}
		catch(NumberFormatException e)
		{
			goodConfig=false;
			errorList.add("Missing or non-numeric parameter \""+INIT_PARAM_NUM_REQUEST_HANDLERS+"\".");
		}
		// At least one handler is needed so that error responses can still be sent.
		if(requestHandlerPoolSize < 1)
		{
			goodConfig=false;
			errorList.add("Parameter \""+INIT_PARAM_NUM_REQUEST_HANDLERS+"\" must be greater than zero.");
			// Without this the pool would be empty and getRequestHandler would wait forever.
			requestHandlerPoolSize = 1;
		}

		///////////////////////////////////////////////
		try
		{
			String mcps = config.getInitParameter(INIT_PARAM_MAX_CLIENT_PROXIES);

			if(mcps == null || mcps.equals(""))
			{
				debugOut("maxClientProxies not specified.  Defaulting to InsightRequestHandler default value.", Debug.LOW);
			}
			else
			{
				// Zero or a negative number is not an error here; it is just never applied, since
				// the setter below only runs for values above zero.
				maxClientProxies = Integer.parseInt(mcps);
				if(maxClientProxies > 0)
					debugOut("maxClientProxies: "+maxClientProxies, Debug.LOW);
				else
					debugOut("maxClientProxies too low.  Defaulting to InsightRequestHandler default value.", Debug.LOW);
			}
		}
		catch(NumberFormatException e)
		{
			goodConfig=false;
			errorList.add("maxClientProxies invalid");
		}

		////////////////////////////////////////////

		if(username == null || username.equals(""))
		{
			goodConfig=false;
			errorList.add("Missing parameter \""+INIT_PARAM_USERNAME+"\".");
		}
		else
		{
			debugOut("username: "+username, Debug.LOW);
		}
		////////////////////////////////////////////
		if(password == null || password.equals(""))
		{
			goodConfig=false;
			errorList.add("Missing parameter \""+INIT_PARAM_PASSWORD+"\".");
		}
		else
		{
			CryptoHelper crypto = new CryptoHelper();
			// The init parameter holds the password encrypted; the decrypted form is what
			// DefaultCallbackHandler uses for the login below.
			password = crypto.decrypt(password);
		}
		////////////////////////////////////////////////
		if(parserClassName == null || parserClassName.equals(""))
		{
			goodConfig=false;
			errorList.add("Missing parameter \""+INIT_PARAM_PARSER_CLASS_NAME+"\".");
		}
		else
		{
			debugOut("parserClassName: "+parserClassName, Debug.LOW);
			try
			{
				// Only checks that the class can be loaded; each handler receives the name, not
				// this Class object.
				Class.forName(parserClassName);
			}
			catch(ClassNotFoundException e)
			{
				goodConfig=false;
				errorList.add("Failed to get Class object for parser named \""+parserClassName+"\".");
			}
		}
		///////////////////////////////////////////////
		if(userServerAddress == null || userServerAddress.equals(""))
		{
			goodConfig=false;
			errorList.add("Missing parameter \""+INIT_PARAM_USER_SERVER_ADDRESS+"\".");
		}
		else
		{
			debugOut("userServerAddress: "+userServerAddress, Debug.LOW);
			// Used only during init: its security settings configure InsightUserManager, and it is
			// closed after the collection lookup.
			userClient = new InsightUserClient(userServerAddress);
			if(!userClient.isConnectionGood())
			{
				goodConfig=false;
				errorList.add("Failed connection to user manager at address \""+userServerAddress+"\".");
			}
		}
		///////////////////////////////////////////////
		if(responseSystemID == null || responseSystemID.equals(""))
		{
			goodConfig=false;
			errorList.add("Missing parameter \""+INIT_PARAM_RESPONSE_SYSTEM_ID+"\".");
		}
		else
		{
			debugOut("responseSystemID: "+responseSystemID, Debug.LOW);
		}
		//////////////////////////////////////////////////
		List collList = null; 
		List collections = new ArrayList();
		
		try
		{
			// If the address was missing, userClient is still null here, and the resulting
			// exception is caught below and recorded like any other lookup failure.
			InsightSecuritySettings securitySettings =  userClient.getInsightSecuritySettings();
			InsightUserManager.configure(this.userServerAddress, securitySettings);
			InsightUserManager uman = InsightUserManager.getInstance();
			DefaultCallbackHandler cbHandler = new DefaultCallbackHandler(username, password);
			collList = Collections.unmodifiableList( uman.getCollections( cbHandler ));
			InsightUser ithUser=InsightUserManager.getInstance().getInsightUser(cbHandler);
			for(int collIndex =0; collIndex<collList.size(); collIndex++)
			{
				TrinityCollectionInfo tempTCInfo = (TrinityCollectionInfo)collList.get(collIndex);
				// Shared user-server collections are taken as they are; personal collection
				// servers are expanded into the user's own collections below; every other kind is
				// left out.
				if(!tempTCInfo.isPersonalCollection() && tempTCInfo.isUserServerCollectionType()
					&& !tempTCInfo.isUserServerPersonalCollectionServerType())
				{
					collections.add(tempTCInfo);
					continue;
				}
				// personal collection servers contribute the user's own collections
				if(ithUser!=null && tempTCInfo.isUserServerPersonalCollectionServerType())
				{
					List PersonalCollList=null; 

					// One client per personal collection server; its connections are closed
					// whether or not the query ran, and bad connections leave the list null so
					// nothing is added.
					InsightSmartClient insightSmartClient=new InsightSmartClient(tempTCInfo);
					if(insightSmartClient.areConnectionsGood())
						PersonalCollList =  insightSmartClient.getPersonalCollections(ithUser);
					insightSmartClient.closeConnections();

					if(PersonalCollList!=null && PersonalCollList.size()>0)
					{
						for(int pcolIdx=0; PersonalCollList!=null &&  pcolIdx<PersonalCollList.size(); pcolIdx++)
						{
							TrinityCollectionInfo temTCInfo = (TrinityCollectionInfo)PersonalCollList.get(pcolIdx);
							collections.add(temTCInfo);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Collections gathered before the exception stay in the list, but the config is still
			// marked bad.
			goodConfig=false;
			errorList.add("Exception getting collection list from login manager.  message is:\n"+e.getMessage());
		}
		if(userClient != null)
			userClient.closeConnection();
		
		// An empty list is an error even when the lookup itself raised nothing.
		if(collections.size()==0)
		{
			debugOut("Error in config.\n", Debug.LOW);
			goodConfig = false;
			errorList.add("No collections available for user");
		}
		////////////////////////////////////////////////////

		if( ! goodConfig)
		{
			debugOut("Error in config.\n",Debug.LOW);
			for(int i=0; i < errorList.size(); i++)
			{
				debugOut((String)errorList.get(i), Debug.LOW);
			}
		}

		// A fresh synchronized list each time init runs; every handler below gets the same
		// collections list object.
		requestHandlers = Collections.synchronizedList(new ArrayList(requestHandlerPoolSize));

		try
		{
			for(int i=0; i < requestHandlerPoolSize; i++)
			{
				InsightRequestHandler h = new InsightRequestHandler(collections,
					parserClassName, responseSystemID, username, userServerAddress);

				// set invalid XML replacement
				if( invalidXMLReplacement != null) 
					h.setInvalidXMLReplacement(invalidXMLReplacement);

				requestHandlers.add(h);
			}
		}
		catch(SAXException e)
		{
			debugOut("Exception creating request handlers: "+e, Debug.LOW);
			// The only failure that makes init throw: without handlers, no response, not even an
			// error response, can be sent.
			throw new UnavailableException("Exception creating request handlers");
		}
		
		if(maxClientProxies > 0)
		{
			// Class-wide setting, applied once after all handlers exist.
			InsightRequestHandler.setMaxClientProxies(maxClientProxies);
		}

		// Prepares field standards only with a good config; the handler is borrowed from the pool
		// and returned in finally even if the call throws.
		if( goodConfig && STANDARDS_CACHE_SERVLET_INIT_OPTION.equals( standardsCache) )  
		{
			InsightRequestHandler aRequestHandler = getRequestHandler();
			try
			{
				aRequestHandler.initializeFieldStandards();
			}
			finally
			{
				releaseRequestHandler( aRequestHandler);
			}
		}
	}//end init


	public void destroy()
	{}

	protected void displayBanner()
	{
		Debug.debugOutAlways("InsightXMLGateway - Build of " + InsightVersion.releaseName());
		String javaVMName = System.getProperty("java.vm.name", "Unknown");
		String javaVMVersion = System.getProperty("java.vm.version", "?");
		String osName = System.getProperty("os.name", "Unknown");
		String osVersion = System.getProperty("os.version", "?");
		String osArch = System.getProperty("os.arch", "Unknown");
		Debug.debugOutAlways(javaVMName + " (v" + javaVMVersion + ")");
		Debug.debugOutAlways(osName + " (v" + osVersion + "; " + osArch + ")");
	}


	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
{		
		InsightRequestHandler requestHandler = null;
		try
		{
			// readLine drops line breaks, so lines are joined directly: "<a>" and "<b/></a>" on
			// two lines become "<a><b/></a>", and any break inside text content is lost.
			BufferedReader reader = request.getReader();
			StringBuffer reqBuff = new StringBuffer();
			String s = null;
			while((s = reader.readLine()) != null)
				reqBuff.append(s);

			// Taken only after the whole body is read, so a slow upload does not hold a pooled
			// handler.
			requestHandler = getRequestHandler();

			InputSource src = new InputSource(new StringReader(reqBuff.toString()));

			response.setContentType("text/xml; charset=UTF-8");

			if( ! goodConfig)
			{
				// Blank entries are skipped and each kept one ends with ";", e.g. ["A", "", "B"]
				// gives "A;B;".
				String errorMsg = "";
				for(int i=0; i < errorList.size(); i++)
				{
					String errStr = (String)errorList.get(i); 
					if(errStr != null && errStr.trim().length() != 0)
					{
						errorMsg += errStr + ";";
					}
				}
				
				// The handler gets both the parsed source and the raw text of the request.
				requestHandler.processErrorRequest(src, reqBuff.toString(), response.getWriter(), errorMsg );
			}
			else
			{
				requestHandler.processRequest(src, reqBuff.toString(), response.getWriter());
			}

		}
		catch(Exception e)
		{
			// The exception is logged and not passed on, so the client receives whatever had been
			// written before the failure.
			debugOut("Exception in processRequest: "+e,Debug.LOW);
			e.printStackTrace();
		}
		finally
		{
			// Returns the handler even after an exception; it stays null if reading the body
			// failed before one was taken.
			if(requestHandler != null)
				releaseRequestHandler(requestHandler);
		}
}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
	{
		// GET and POST take the same path, so a GET also has its body read as the XML request.
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		processRequest(request, response);
	}

	public String getServletInfo()
	{
		return SERVLET_NAME;
	}


	// prints the build version when run with -version
	public static void main(String[] args)
	{

		// Prints the build line when any argument equals "-version" in any letter case; with other
		// or no arguments it does nothing.
		if(args.length >= 1)
		{

			for(int i = 0; i < args.length; i++)
			{
				if(args[i].equalsIgnoreCase("-version"))
				{

					Debug.debugOutAlways("InsightXMLGateway - Build of " + InsightVersion.releaseName());

					return;
				}
			}
		}
	}//main

}//end class InsightXMLGateway
