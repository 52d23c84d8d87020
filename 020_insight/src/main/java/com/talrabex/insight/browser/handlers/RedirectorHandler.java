/*
 * Answers the "redirector" event by finding the StartupURL of the CollectionServers row whose
 * CollectionUniqueID equals the cid parameter, then appending the request parameters to it as
 * URL-encoded pairs. cid, iia, gwia and ir must parse as integers, or the page gets only an error
 * flag. The built URL, the initial activity, the language and a flag telling whether a row was
 * found are delivered to jsp-redirector.jsp, which is rendered in every case.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.techempower.ComponentLog;
import com.techempower.JdbcConnector;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RedirectorHandler extends BasicHandler
    implements BrowserInsightConstants
{
  //---------------------------------------------------------------------------
  // RedirectorHandler Declarations
  //---------------------------------------------------------------------------
  public static final String COMPONENT_CODE = "hRed";

  public BrowserInsightApplication application;
  public ComponentLog log;
  public BrowserInsightInfrastructure inf;

  //---------------------------------------------------------------------------
  // RedirectorHandler Methods
  //---------------------------------------------------------------------------

  public RedirectorHandler(GeminiApplication application) {
    // These casts throw ClassCastException unless the application is a BrowserInsightApplication
    // with a BrowserInsightInfrastructure; inf later supplies the database connector.
    this.application = (BrowserInsightApplication)application;
    this.log = application.getLog(COMPONENT_CODE);
    this.inf = (BrowserInsightInfrastructure)application.getInfrastructure();
  }

  //---------------------------------------------------------------------------

  public String getDescription() {
    return "BrowserInsight Redirector Handler";
  }

  //---------------------------------------------------------------------------

  public boolean acceptRequest(Dispatcher dispatcher, Context context, String event) {
    
    // equalsIgnoreCase compares the whole string, so "Redirector" is accepted but "redirector-x"
    // is not; other events return false without touching the context.
    if( event.equalsIgnoreCase("redirector") ) {
      //===================================================
        log.debug("Accepting command: " + event, 0);

      return handleRequest(dispatcher, context, event);
    }
    return false;
  }

  //---------------------------------------------------------------------------

  public boolean handleRequest(Dispatcher dispatcher, Context context, String event) {

    // Checked again because this public method can be reached without acceptRequest; an unmatched
    // event is logged and reported with false.
    if( event.equalsIgnoreCase("redirector") ) {
      return handleRedirector(dispatcher, context);
    }

    log.debug("handleRequest returned false processing [" + event + "]");
    return false;
  }

  //---------------------------------------------------------------------------

  protected boolean handleRedirector(Dispatcher dispatcher, Context context) {
    //=========================================================================
    // handleRedirector Method Declarations
    //=========================================================================
    
    String iia = context.getParameter("iia");
    String gwia = context.getParameter("gwia");
    String gwisp = context.getParameter("gwisp");
    String ir = context.getParameter("ir");
    String id = context.getParameter("id");
    String d = context.getParameter("d");
    String cid = context.getParameter("cid");
    String ig = context.getParameter("ig");
    String iwas = context.getParameter("iwas");
    String gc = context.getParameter("gc");
    String iwx = context.getParameter("iwx");
    String iwy = context.getParameter("iwy");
    String isl = context.getParameter("isl");
    String language = context.getParameter("language");

    //Check for required params.
    //=========================
    try
    {
        // Only whether parsing succeeds matters; Integer.parseInt throws NumberFormatException for
        // null, empty or non-numeric text, so these four must be present and numeric, e.g. "12" or
        // "-3", before any database work.
        int ciCheck = Integer.parseInt(cid);
        ciCheck = Integer.parseInt(iia);
        ciCheck = Integer.parseInt(gwia);
        ciCheck = Integer.parseInt(ir);
    }
    catch (NumberFormatException nfEx)
    {
        // On this path no URL or language is delivered, only the true error flag.
        context.putDelivery("delivery-redirector-error", new Boolean(true));
        return context.includeJSP("jsp-redirector.jsp");
    }

    //Fill in null params
    //==================================
    iia = BrowserInsightHelper.nullCheck(iia, "2");
    // Each parameter gets a fallback here, e.g. d becomes "0" and iwas "-1" when absent.
    gwia = BrowserInsightHelper.nullCheck(gwia, "1");
    gwisp = BrowserInsightHelper.nullCheck(gwisp, "");
    ir = BrowserInsightHelper.nullCheck(ir, "");
    id = BrowserInsightHelper.nullCheck(id,"");
    d = BrowserInsightHelper.nullCheck(d,"0");
    cid = BrowserInsightHelper.nullCheck(cid,"1");
    ig = BrowserInsightHelper.nullCheck(ig,"");
    iwas = BrowserInsightHelper.nullCheck(iwas,"-1");
    gc = BrowserInsightHelper.nullCheck(gc,"-1");
    iwx = BrowserInsightHelper.nullCheck(iwx,"0");
    iwy = BrowserInsightHelper.nullCheck(iwy,"0");
    isl = BrowserInsightHelper.nullCheck(isl,"0");

    //Get the server address from the startupURL here.
    //=================================================
    // First, let's get the collection server that matches the cid passed in.
    // The cid has already been checked to be an integer above.
    String query = "SELECT * FROM CollectionServers WHERE CollectionUniqueID="+cid;
    // cid is concatenated straight into the SQL text, already known to parse as an integer; the
    // connector is closed right after the single read below.
    JdbcConnector collection = null;
    // Get a connector for the query.
    collection = inf.getRedirectorConnector(query);
    // Run the query.
    collection.runQuery();
    // Initialize temp variables
    String startupURL = "";
    // Initialize an error flag variable.
    boolean errorMessage = false;

    // If there are results then we know that the cid belongs to a CollectionServers row.
    if (collection.more())
    {
        startupURL = collection.getFieldByName("StartupURL");
    }
    else
    {
        // With no row, startupURL stays empty, so the built URL begins with "&iia="; the page
        // learns of this through the flag rather than the handler stopping.
        errorMessage = true;
    }
    // Close the connector.
    collection.close();

    //Now add all of the params to the startup url
    //====================================================
    try
    {
        // Example: row URL U with cid=7, iia=3, gwia=1, ir=5 and nothing else gives
        // U&iia=3&gwia=1&gwisp=&ir=5&id=&d=0&cid=7&ig=&iwas=-1&gc=-1&iwx=0&iwy=0&isl=0&language=.
        // If encoding threw, the assignment would not complete and the bare StartupURL would be
        // delivered.
        startupURL = startupURL +
            "&iia=" + URLEncoder.encode(iia, "UTF-8") +
            "&gwia=" + URLEncoder.encode(gwia, "UTF-8") +
            "&gwisp=" + URLEncoder.encode(gwisp, "UTF-8") +
            "&ir=" + URLEncoder.encode(ir, "UTF-8") +
            "&id=" + URLEncoder.encode(id, "UTF-8") +
            "&d=" + URLEncoder.encode(d, "UTF-8") +
            "&cid=" + URLEncoder.encode(cid, "UTF-8") +
            "&ig=" + URLEncoder.encode(ig, "UTF-8") +
            "&iwas=" + URLEncoder.encode(iwas, "UTF-8") +
            "&gc=" + URLEncoder.encode(gc, "UTF-8") +
            "&iwx=" + URLEncoder.encode(iwx, "UTF-8") +
            "&iwy=" + URLEncoder.encode(iwy, "UTF-8") +
            "&isl=" + URLEncoder.encode(isl, "UTF-8") +
            "&language=" + URLEncoder.encode(language == null ? "" : language, "UTF-8");
    }
    catch (UnsupportedEncodingException uEEx)
    {
        //Forward to the redirector anyway.
    }

    //Forward through the redirector
    //===================================================
    context.putDelivery("delivery-redirector-error", new Boolean(errorMessage));
    // language is delivered as received and may be null, while the URL carries it as an empty
    // string then.
    context.putDelivery("delivery-server-url", startupURL);
    context.putDelivery("delivery-initial-activity", iia);
    context.putDelivery("delivery-language", language);

    // The same page serves error and normal cases; includeJSP's result becomes the handler's
    // result.
    return context.includeJSP("jsp-redirector.jsp");
  }
}
