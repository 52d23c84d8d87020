package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.util.Map;

/**
 * Handles the "search-by-data-field-3" event. It fetches the unique values of one data field from
 * the collection chosen by cid and renders them. In "formonly" mode only the form is rendered.
 */
public class SearchByDataField3Handler extends BasicHandler
    implements BrowserInsightConstants
{
  //---------------------------------------------------------------------------
  // SearchByDataField3Handler Declarations
  //---------------------------------------------------------------------------
  public static final String COMPONENT_CODE = "hSf3";

  public BrowserInsightApplication application;
  public ComponentLog log;
  public BrowserInsightInfrastructure inf;

  //---------------------------------------------------------------------------
  // SearchByDataField3Handler Methods
  //---------------------------------------------------------------------------

  public SearchByDataField3Handler(GeminiApplication application) {
    this.application = (BrowserInsightApplication)application;
    this.log = application.getLog(COMPONENT_CODE);
    this.inf = (BrowserInsightInfrastructure)application.getInfrastructure();
  }

  //---------------------------------------------------------------------------

  public String getDescription() {
    return "BrowserInsight Search By Data Field 3 Handler";
  }

  //---------------------------------------------------------------------------

  public boolean acceptRequest(Dispatcher dispatcher, Context context, String event) {
    
    if( event.equalsIgnoreCase("search-by-data-field-3") ) {
      //===================================================
        log.debug("Accepting command: " + event, 0);

      return handleRequest(dispatcher, context, event);
    }
    return false;
  }

  //---------------------------------------------------------------------------

  public boolean handleRequest(Dispatcher dispatcher, Context context, String event) {

    if( event.equalsIgnoreCase("search-by-data-field-3") ) {
      return handleDataFieldSearch(dispatcher, context);
    }

    log.debug("handleRequest returned false processing [" + event + "]");
    return false;
  }

  //---------------------------------------------------------------------------

  protected boolean handleDataFieldSearch(Dispatcher dispatcher, Context context) {
    //=========================================================================
    // handleDataFieldSearch Method Declarations
    //=========================================================================
    String cid=context.getParameter("cid","");
    String theField=context.getParameter("field","");
    String theGroupIDStr=context.getParameter("groupid","");
    String theLetter=context.getParameter("letter","");
    // The result is discarded.
    context.getParameter("browser","");
    String theMode = context.getParameter("mode", "");
    String language = context.getParameter("language");
    // Get the name of the open group from the session.
    String openGroupName = (String)context.getSessionValue("session-open-group-name");
    // Get the type of the open group from the session.
    String openGroupType = (String)context.getSessionValue("session-open-group-type");
    // Get the tci from the map using the code passed in context as the key.
    TrinityCollectionInfo tci =
        (TrinityCollectionInfo)((Map)context.getSessionValue("session-collections-available")).get(cid);
    // Make sure the field id is a number.
    int theFieldID;
    // Stays -1 when groupid is missing or not a number, which is allowed.
    int theGroupID=-1;

    try
    {
        // fieldid is required. A missing or non-numeric value ends the request with
        // html-nothing.jsp.
        theFieldID = Integer.parseInt(context.getParameter("fieldid"));
    }
    catch(Exception ex)
    {
        return context.includeJSP("html-nothing.jsp");
    }

    try
    {
        theGroupID=Integer.parseInt(theGroupIDStr);
    }
    catch(Exception ex)
    {
        //theGroupIDStr isn't a number, which is legal.
    }

    // Initialize the course id here.
    int courseID = BrowserInsightHelper.tryCatchParseInt(cid);

    // In formonly mode the trinity proxy is not contacted, and no field or list is delivered.
    if(!theMode.equals("formonly"))
    {
        // Test to see if the group passed in is a course group.
        boolean isCourseGroup = false;
        // The group counts as a course group only when it is the collection's initial open group
        // and its type parses to 3.
        if (openGroupName != null && openGroupName.equals(tci.getInitialGroupOpen()) &&
            BrowserInsightHelper.tryCatchParseInt(openGroupType) == 3)
        {
            isCourseGroup = true;
        }

        // courseID here is cid parsed as an integer.
        String[] uniqueList = BrowserInsightHelper.getAndConfigureTrinityProxy(context, cid).
                                    getUniqueList(courseID,theFieldID,theGroupID,theLetter, isCourseGroup);

        // Put the field on the context.
        context.putDelivery("delivery-field", theField);
        // Put the list on the context.
        context.putDelivery("delivery-list", uniqueList);
    }

    // Seed the mode into the context for use in the jsp.
    context.putDelivery("delivery-data-field-search-mode", theMode);

    context.putDelivery("delivery-language", language);
    return context.includeJSP("jsp-search-by-data-field-3.jsp");
  }
}
