package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IVerbHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A Spring Controller implementation that selects the verb handler for each request
 * and returns a view obtained from the view factory.
 * <br/><br/>
 *
 */
public class DynamicController extends BaseController
{
	/**
	 * Obtains the View object associated with the current request.
	 * <br/><br/>
	 *
	 * @param request the HttpServletRequest object delivered by the Spring framework
	 * @param response the HttpServletResponse object delivered by the Spring framework
	 * @return a ModelAndView instance containing the View object to use for later rendering
	 * @see org.springframework.web.servlet.mvc.Controller
	 * @see org.springframework.web.servlet.ModelAndView
	 * @see HttpServletRequest
	 * @see HttpServletResponse
	 * @throws Exception on any errors during processing
	 */
	public OAIView getView(HttpServletRequest request, HttpServletResponse response) throws Exception
   	{
   		IVerbHandler selectedVerb = null;
		String verbName   = null;

		// Get verbName name and find the appropriate VerbObject
		verbName = request.getParameter("verb");
		// A missing verb parameter goes straight to the "Error" handler.
		if (verbName != null)
		{
			selectedVerb = (IVerbHandler) verbMap.get(verbName);
		}

		// Fall back to the "Error" verb handler when no verb matched
		if (selectedVerb == null)
		{
			// Needs an "Error" entry in the verb mapping; otherwise a null handler reaches the
			// view factory.
			selectedVerb = (IVerbHandler) verbMap.get("Error");
		}

  		return new OAIView(viewFactory.getViewInstance(request, selectedVerb));
  	}
	// end getView()
}
// end DynamicController
