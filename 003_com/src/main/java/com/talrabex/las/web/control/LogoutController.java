/*
 * Logs the current security subject out through Shiro, ends any existing HTTP session and shows
 * the login view. The model is a map whose only entry, "now", is the time the request was handled,
 * as text. The directory path property is only stored and read through its accessors;
 * handleRequest does not use it.
 */
package com.talrabex.las.web.control;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * Responds to logout requests and performs logging out.
 * After logout, it shows the login view.
 */
public class LogoutController implements Controller
{
    protected final Log logger = LogFactory.getLog(getClass());
    
    protected String directoryPath = null;

    /* (non-Javadoc)
     * @see org.springframework.web.servlet.mvc.Controller#handleRequest
     * (javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException 
    {
    	// Captured before logout so the login view can show when the request arrived;
    	// Date.toString renders it in the server's default time zone.
    	String now = (new Date()).toString();

    	Subject subject = SecurityUtils.getSubject();
		if (subject != null){
			// The principal is logged before logout because Shiro clears the subject's principals
			// during logout.
			logger.info("starts logout " + subject.getPrincipal());

			subject.logout();

			logger.info("ends logout.");
		}
        // Passing false returns null instead of creating a session, so no new session is made only
        // to be invalidated at once.
        HttpSession session = request.getSession(false);

        if (session != null) {
            session.invalidate();
        }
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("now", now);

        // The login view reads its values under the model key "map".
        return new ModelAndView("login", "map", map);
    }
    
    public void setDirectoryPath(String path)
    {
    	this.directoryPath = path;
    }

    public String getDirectoryPath()
    {
    	return(this.directoryPath);
    }

 }
