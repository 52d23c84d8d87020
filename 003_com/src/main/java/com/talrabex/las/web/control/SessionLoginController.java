package com.talrabex.las.web.control;

import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.security.Login;
import com.talrabex.las.service.AuthenticationService;
import com.talrabex.las.service.QueryService;

import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Controller that logs a user in by validating the <code>sessionId</code>
 * request parameter and keeping the resulting login in the session.
 * 
 */
public class SessionLoginController implements Controller {
	
	protected final Log logger = LogFactory.getLog(getClass());

	protected AuthenticationService authenticationService = null;

	protected QueryService queryService = null;
	
	protected List<String> redirectViews = null;

	/**
	 * Validates the incoming sessionId parameter and redirects to the first
	 * configured view, or to the second one when a publishing task already
	 * exists for the user's collection.
	 * 
	 * @param request incoming request object
	 * @param response outgoing response object
	 * @return the resulting view
	 * @throws Exception
	 */
	public ModelAndView handleRequest(HttpServletRequest request, 
			HttpServletResponse response)
			throws Exception {
		String sessionId = request.getParameter("sessionId");
		logger.debug("sessionId present: " + (sessionId != null));
		// redirectViews must hold at least one entry, and a second one when a publishing task
		// already exists.
		String redirectView = redirectViews.get(0);
		Login login = null;
		String remoteAddress = request.getRemoteAddr();

		try {
            login = authenticationService.validate(sessionId, remoteAddress);
            // An existing session gets a new id before the login is stored in it, so an id issued
            // before login does not carry the login.
            if (request.getSession(false) != null) {
            	request.changeSessionId();
            }
            request.getSession(true).setAttribute("login", login);
            // This lookup relies on validate returning a non-null login.
            SchedulerInformation latestSchedulerInformation = 
            	queryService.getLatestPublishingSchedulerInformation(
            			login.getInstitutionId(), login.getCollectionId(), 
            			login.getVcId());
            if (latestSchedulerInformation != null) {
            	String taskName = latestSchedulerInformation.getTaskName();
				// The task name is URL-encoded as UTF-8 so it survives as a query value; "a b"
				// becomes "a+b".
				redirectView = redirectViews.get(1) + 
						"?taskName=" +  URLEncoder.encode(taskName, "UTF-8");
				logger.debug("Task " + taskName + " exists. Redirects " + 
						"to the reschedule page.");
            }
            
	    } catch (LASException le) {
	        // When validation fails, a login already stored in the session is kept. Without one,
	        // the exception is rethrown. getSession() here creates a session if none exists.
	        Object loginAttribute =
	                request.getSession().getAttribute("login");
	        if (loginAttribute == null) {
	        	throw le;
	        }
	        login = (Login) loginAttribute;
		} // try

		return new ModelAndView(new RedirectView(redirectView));
		
	} // handleRequest
	
	/**
	 * Adds this property to allow the authentication service interface
	 * to be configured from Spring.
	 * 
	 * @param theAuthenticationService
	 */
	public void setAuthenticationService
			(AuthenticationService theAuthenticationService) {
		authenticationService = theAuthenticationService;
	} // setAuthenticationService
	
	public AuthenticationService getAuthenticationService() {
		return authenticationService;
	} // getAuthenticationService
	
	public List getRedirectViews() {
		return redirectViews;
	} // getRedirectViews
	
	public void setRedirectViews(List<String> views) {
		redirectViews = views;
	} // setRedirectViews	
	
    public QueryService getQueryService() {
		return queryService;
	}

	public void setQueryService(QueryService queryService) {
		this.queryService = queryService;
	}

} // SessionLoginController
