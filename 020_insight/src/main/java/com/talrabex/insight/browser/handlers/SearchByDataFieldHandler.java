/*
 * Answers the "search-by-data-field" event by rendering jsp-search-by-data-field.jsp, with no
 * parameter reading and nothing put on the context. acceptRequest tests the event name and hands
 * over to handleRequest, which tests it once more and then calls handleDataFieldSearch.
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

public class SearchByDataFieldHandler extends BasicHandler
    implements BrowserInsightConstants
{
  //---------------------------------------------------------------------------
  // SearchByDataFieldHandler Declarations
  //---------------------------------------------------------------------------
  public static final String COMPONENT_CODE = "hSdf";

  public BrowserInsightApplication application;
  public ComponentLog log;
  public BrowserInsightInfrastructure inf;

  //---------------------------------------------------------------------------
  // SearchByDataFieldHandler Methods
  //---------------------------------------------------------------------------

  public SearchByDataFieldHandler(GeminiApplication application) {
    // These casts throw ClassCastException unless the application is a BrowserInsightApplication
    // whose infrastructure is a BrowserInsightInfrastructure, so a wrong application type is
    // caught at construction.
    this.application = (BrowserInsightApplication)application;
    this.log = application.getLog(COMPONENT_CODE);
    this.inf = (BrowserInsightInfrastructure)application.getInfrastructure();
  }

  //---------------------------------------------------------------------------

  public String getDescription() {
    return "BrowserInsight Search By Data Field Handler";
  }

  //---------------------------------------------------------------------------

  public boolean acceptRequest(Dispatcher dispatcher, Context context, String event) {
    
    // Because equalsIgnoreCase needs the whole string to match, the numbered events such as
    // "search-by-data-field-3" or "search-by-data-field-4" are not taken here, while
    // "SEARCH-BY-DATA-FIELD" is; null throws NullPointerException.
    if( event.equalsIgnoreCase("search-by-data-field") ) {
      //===================================================
        log.debug("Accepting command: " + event, 0);

      return handleRequest(dispatcher, context, event);
    }
    return false;
  }

  //---------------------------------------------------------------------------

  public boolean handleRequest(Dispatcher dispatcher, Context context, String event) {

    // Checked again since this public method can be called without acceptRequest; other events are
    // logged and answered with false.
    if( event.equalsIgnoreCase("search-by-data-field") ) {
      return handleDataFieldSearch(dispatcher, context);
    }

    log.debug("handleRequest returned false processing [" + event + "]");
    return false;
  }

  //---------------------------------------------------------------------------

  protected boolean handleDataFieldSearch(Dispatcher dispatcher, Context context) {
    // Request data and the dispatcher are ignored; the result of includeJSP is returned unchanged.
    return context.includeJSP("jsp-search-by-data-field.jsp");
  }
}
