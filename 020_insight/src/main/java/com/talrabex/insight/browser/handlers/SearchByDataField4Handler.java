/*
 * Answers the "search-by-data-field-4" event by rendering jsp-search-by-data-field-4.jsp; no
 * request parameters are read and nothing is put on the context. acceptRequest filters the event
 * and forwards to handleRequest, which checks it again before calling handleSearch.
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

public class SearchByDataField4Handler extends BasicHandler
    implements BrowserInsightConstants
{
  //---------------------------------------------------------------------------
  // SearchByDataField4Handler Declarations
  //---------------------------------------------------------------------------
  public static final String COMPONENT_CODE = "hSf4";

  public BrowserInsightApplication application;
  public ComponentLog log;
  public BrowserInsightInfrastructure inf;

  //---------------------------------------------------------------------------
  // SearchByDataField4Handler Methods
  //---------------------------------------------------------------------------

  public SearchByDataField4Handler(GeminiApplication application) {
    // The casts throw ClassCastException unless the application is a BrowserInsightApplication
    // whose infrastructure is a BrowserInsightInfrastructure, so a mismatched application fails
    // when the handler is built.
    this.application = (BrowserInsightApplication)application;
    this.log = application.getLog(COMPONENT_CODE);
    this.inf = (BrowserInsightInfrastructure)application.getInfrastructure();
  }

  //---------------------------------------------------------------------------

  public String getDescription() {
    return "BrowserInsight Search By Data Field 4 Handler";
  }

  //---------------------------------------------------------------------------

  public boolean acceptRequest(Dispatcher dispatcher, Context context, String event) {
    
    // equalsIgnoreCase compares the whole string, so "SEARCH-BY-DATA-FIELD-4" matches while
    // "search-by-data-field" or "search-by-data-field-5" do not; a null event throws
    // NullPointerException.
    if( event.equalsIgnoreCase("search-by-data-field-4") ) {
      //===================================================
        log.debug("Accepting command: " + event, 0);

      return handleRequest(dispatcher, context, event);
    }
    return false;
  }

  //---------------------------------------------------------------------------

  public boolean handleRequest(Dispatcher dispatcher, Context context, String event) {

    // The event is tested again because this public method can be called without acceptRequest;
    // anything else is logged and reported as unhandled.
    if( event.equalsIgnoreCase("search-by-data-field-4") ) {
      return handleSearch(dispatcher, context);
    }

    log.debug("handleRequest returned false processing [" + event + "]");
    return false;
  }

  //---------------------------------------------------------------------------

  protected boolean handleSearch(Dispatcher dispatcher, Context context) {
    // Neither the dispatcher nor request data is consulted; the handler's result is whatever
    // includeJSP returns.
    return context.includeJSP("jsp-search-by-data-field-4.jsp");
  }
}
