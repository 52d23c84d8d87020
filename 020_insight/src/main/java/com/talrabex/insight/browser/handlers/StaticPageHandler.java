/*
 * Serves a fixed set of static pages: each of thirty "html-..." commands is mapped to one JSP,
 * which is included as the response. The same thirty names appear in acceptRequest, handleRequest
 * and constructMapping, so adding or renaming a page means updating all three together. The
 * mapping is built once in the constructor and only read afterwards.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.Hashtable;

public class StaticPageHandler extends BasicHandler implements BrowserInsightConstants    		
{
	/**
	 * Passed to the application as the component key for this handler's log.
	 */
	public static final String COMPONENT_CODE = "hStc";

	public BrowserInsightApplication application;
	public ComponentLog log;
	public BrowserInsightInfrastructure inf;
    /**
     * Maps each command name to its JSP file name. It is filled only by constructMapping during
     * construction and is read by handlePageRequest.
     */
    private Hashtable cmdJspMapping = null;
	
	public StaticPageHandler(GeminiApplication app)
	{
		super();
		
		application = (BrowserInsightApplication) app;
		log = app.getLog(COMPONENT_CODE);
		inf = (BrowserInsightInfrastructure) app.getInfrastructure();
		
		// The mapping must exist before any request arrives, because handlePageRequest reads it
		// without a null check.
		cmdJspMapping = constructMapping();
		
	}
	
	public String getDescription()
	{
		return "BrowserInsight Static Page Handler";
	}
	
	public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
	{
		// The names are compared case-insensitively, so "HTML-Data" also passes here and in
		// handleRequest. Any command not in this list returns false, so another handler can take
		// it.
		if (   command.equalsIgnoreCase("html-acknowleged-nothing")
		 
			|| command.equalsIgnoreCase("html-data")
			|| command.equalsIgnoreCase("html-data-bottom")
			|| command.equalsIgnoreCase("html-data-middle")
			|| command.equalsIgnoreCase("html-data-title")
			
			|| command.equalsIgnoreCase("html-debug")
			
			|| command.equalsIgnoreCase("html-group-bottom")  
			|| command.equalsIgnoreCase("html-group-middle")
			|| command.equalsIgnoreCase("html-group-top")
			
			|| command.equalsIgnoreCase("html-gw") 
			
			|| command.equalsIgnoreCase("html-help")
			
			|| command.equalsIgnoreCase("html-index")
			
			|| command.equalsIgnoreCase("html-iw-bottom")
			|| command.equalsIgnoreCase("html-iw-main")
			
			|| command.equalsIgnoreCase("html-menu-img") 
			|| command.equalsIgnoreCase("html-no-group")
			|| command.equalsIgnoreCase("html-nothing")
			
			|| command.equalsIgnoreCase("html-read-me") 
			
			|| command.equalsIgnoreCase("html-remote-launch-1")
			|| command.equalsIgnoreCase("html-remote-launch-3")
			|| command.equalsIgnoreCase("html-remote-launch-3-bottom")
			|| command.equalsIgnoreCase("html-remote-launch-3-top")
			|| command.equalsIgnoreCase("html-remote-launch-4")
			
			|| command.equalsIgnoreCase("html-search-by-keywords")
			|| command.equalsIgnoreCase("html-service")
			
			|| command.equalsIgnoreCase("html-speed-search")
			|| command.equalsIgnoreCase("html-speed-search-data-dialog") 
			|| command.equalsIgnoreCase("html-speed-search-data-field")
			|| command.equalsIgnoreCase("html-speed-search-dialog")
			|| command.equalsIgnoreCase("html-copy-to"))
		{
			return handleRequest(dispatcher,context,command);
		}
		
		return false;
	}
	
    public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
    {
		// This repeats the acceptRequest list, so a command that reaches handlePageRequest by
		// either route is one of the thirty names.
		if (   command.equalsIgnoreCase("html-acknowleged-nothing")
		 
			|| command.equalsIgnoreCase("html-data")
			|| command.equalsIgnoreCase("html-data-bottom")
			|| command.equalsIgnoreCase("html-data-middle")
			|| command.equalsIgnoreCase("html-data-title")
			
			|| command.equalsIgnoreCase("html-debug")
			
			|| command.equalsIgnoreCase("html-group-bottom")  
			|| command.equalsIgnoreCase("html-group-middle")
			|| command.equalsIgnoreCase("html-group-top")
			
			|| command.equalsIgnoreCase("html-gw") 
			
			|| command.equalsIgnoreCase("html-help")
			
			|| command.equalsIgnoreCase("html-index")
			
			|| command.equalsIgnoreCase("html-iw-bottom")
			|| command.equalsIgnoreCase("html-iw-main")
			
			|| command.equalsIgnoreCase("html-menu-img") 
			|| command.equalsIgnoreCase("html-no-group")
			|| command.equalsIgnoreCase("html-nothing")
			
			|| command.equalsIgnoreCase("html-read-me") 
			
			|| command.equalsIgnoreCase("html-remote-launch-1")
			|| command.equalsIgnoreCase("html-remote-launch-3")
			|| command.equalsIgnoreCase("html-remote-launch-3-bottom")
			|| command.equalsIgnoreCase("html-remote-launch-3-top")
			|| command.equalsIgnoreCase("html-remote-launch-4")
			
			|| command.equalsIgnoreCase("html-search-by-keywords")
			|| command.equalsIgnoreCase("html-service")
			
			|| command.equalsIgnoreCase("html-speed-search")
			|| command.equalsIgnoreCase("html-speed-search-data-dialog") 
			|| command.equalsIgnoreCase("html-speed-search-data-field") 
			|| command.equalsIgnoreCase("html-speed-search-dialog")  
			|| command.equalsIgnoreCase("html-copy-to"))
		{
			return handlePageRequest(dispatcher,context,command);
		}
		else
		{
			log.debug("handleRequest returned false processing [" + command + "]");
			return false;
		}
    }
    
    /**
     *	This constructs a mapping of command to handle to the name of the jsp
     * to include in the response.
     *
     */
    protected Hashtable constructMapping(){
    
    	// Keys are the lowercase command names and values are JSP file names. Most values drop the
    	// inner dashes, for example "html-data-bottom" to "html-databottom.jsp", but
    	// "html-copy-to" keeps them and "html-acknowleged-nothing" maps to "html-ack-nothing.jsp".
    	Hashtable tmp = new Hashtable();
    	
    	tmp.put("html-acknowleged-nothing", "html-ack-nothing.jsp");
    	tmp.put("html-data", "html-data.jsp");
    	tmp.put("html-data-bottom", "html-databottom.jsp");
    	tmp.put("html-data-middle", "html-datamiddle.jsp");
    	tmp.put("html-data-title", "html-datatitle.jsp");
    	tmp.put("html-debug", "html-debug.jsp");
    	tmp.put("html-group-bottom", "html-groupbottom.jsp");
    	tmp.put("html-group-middle", "html-groupmiddle.jsp");
    	tmp.put("html-group-top", "html-grouptop.jsp");
    	tmp.put("html-gw", "html-gw.jsp");
    	tmp.put("html-help", "html-help.jsp");
    	tmp.put("html-index", "html-index.jsp");
		tmp.put("html-iw-bottom", "html-iwbottom.jsp");
		tmp.put("html-iw-main", "html-iwmain.jsp");
		tmp.put("html-menu-img", "html-menuimg.jsp");
		tmp.put("html-no-group", "html-nogroup.jsp");
		tmp.put("html-nothing", "html-nothing.jsp");
		tmp.put("html-read-me", "html-readme.jsp");
		tmp.put("html-remote-launch-1", "html-remotelaunch1.jsp");
		tmp.put("html-remote-launch-3", "html-remotelaunch3.jsp");
		tmp.put("html-remote-launch-3-bottom", "html-remotelaunch3bottom.jsp");
		tmp.put("html-remote-launch-3-top", "html-remotelaunch3top.jsp");
		tmp.put("html-remote-launch-4", "html-remotelaunch4.jsp");
		tmp.put("html-search-by-keywords", "html-searchbykeywords.jsp");
		tmp.put("html-service", "html-service.jsp");
		tmp.put("html-speed-search", "html-speedsearch.jsp");
		tmp.put("html-speed-search-data-dialog", "html-speedsearchdatadialog.jsp");
		tmp.put("html-speed-search-data-field", "html-speedsearchdatafield.jsp");
		tmp.put("html-speed-search-dialog", "html-speedsearchdialog.jsp");
		tmp.put("html-copy-to", "html-copy-to.jsp");
    	
    	return tmp;
    
    }
    
    /**
     *	This is a basic handler that handles pages that have been
     * mapped to commands.
     *
     */
    protected boolean handlePageRequest(Dispatcher dispatcher, Context context, String command){
    	
    	// The lookup uses the command exactly as passed, so it matches only the lowercase keys
    	// above. For example, "html-help" gives "html-help.jsp". The boolean from includeJSP is
    	// returned as this handler's result.
    	String pagename = (String)cmdJspMapping.get(command);
    	return context.includeJSP(pagename);
    }

} // end class StaticPageHandler
