package com.talrabex.insight.browser.core;

import com.talrabex.insight.core.util.CoreConstants;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Context for all Insight Browser requests.
 */
public class BrowserInsightContext
		extends Context
		implements CoreConstants
{
	/**
	 * Constructor.
     * 
     * @param request The servlet's HTTP request object
     * @param response The servlet's HTTP response object
     * @param servletContext The servlet's context
     * @param dispatcher The servlet's dispatcher
	 */
	public BrowserInsightContext(HttpServletRequest request,
			HttpServletResponse response, ServletContext servletContext,
			Dispatcher dispatcher)
	{
		super(request, response, servletContext, dispatcher);
	}

	/**
	 * Custom mark for the beginning of the request; none is added here.
	 */
    public String getCustomRequestMark(String localRequestMark)
    {
        // Empty string, not null, so callers can concatenate it without a check.
        return "";
	}

  /**
   * Get the application for this context.
   */
  public GeminiApplication getApplication()
  {
    return BrowserInsightApplication.getInstance();
  }

  /**
   * Re-decode a String that was decoded as ISO-8859-1 as UTF-8 instead.
   */
  public static String recodeFromUTF8(String uString)
  {
    if(uString == null)
    {
      return null;
    }

    try
    {
      // Reverses an ISO-8859-1 decode: the bytes map one to one back to the raw input, which is
      // then read as UTF-8. For example "Ã©" becomes "é".
      return new String(uString.getBytes("ISO-8859-1"), "UTF-8");
    }
    catch(UnsupportedEncodingException uee)
    {
      // Both charsets are required on every Java platform, so this fallback is not expected to
      // run.
      return uString;
    }
  }

  /**
   * Override to return defaults for some parameters.
   */
  public String getParameter(String parameterName)
  {
    // Falls back to the default only for names that have one; all others get null when absent.
    return super.getRequestValue(parameterName,
        lookupParameterDefault(parameterName));
  }

  /**
   * Override to recode GET parameter values from UTF-8.
   */
  public String getRequestValue(String parameterName)
  {
    // Only GET values are recoded; other methods use the base behaviour unchanged.
    if(!(request.getMethod().toLowerCase().equals("get")))
    {
      return super.getRequestValue(parameterName);
    }
    else
    {
      if(isPriorRequestBound())
      {
        // A bound prior request is returned without recoding.
        return priorRequest.getParameter(parameterName);
      }
      else
      {
        try
        {
          // The raw value arrives decoded as ISO-8859-1; recode it so
          // UTF-8 sent by the client comes out correctly.
          return recodeFromUTF8(requestWrapper.getParameter(parameterName));
        }
        catch(IllegalArgumentException iae)
        {
          // A malformed parameter is treated as absent rather than failing the request.
          log.debug("Illegal argument exception: " + parameterName);
          return null;
        }
      }
    }
  }

  /**
   * Return default values for requested parameters.
   */
  private String lookupParameterDefault(String parameterName)
  {
    // Throws NullPointerException if parameterName is null.
    if(parameterName.equals("language"))
    {
       BrowserInsightInfrastructure infrastructure =
           (BrowserInsightInfrastructure)getInfrastructure();
       return infrastructure.getDefaultLanguage();
    }
    else
    {
      return null;
    }
  }

}
