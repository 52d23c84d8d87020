/*
 * Serves the admin menu page. Each request renders the "menu" view with a model map, exposed as
 * "map", that holds only the current server time as a string under "now".
 */
package com.talrabex.las.web.control;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class AdminMenuController implements Controller 
{

    protected final Log logger = LogFactory.getLog(this.getClass()); 
	
    public ModelAndView handleRequest(HttpServletRequest request,
                                      HttpServletResponse response) 
                                      throws ServletException, 
                                             IOException 
    {
        // Date.toString uses the JVM default time zone, so the displayed time follows the server's
        // settings.
        String now = (new Date()).toString();
        UUID uuid = UUID.randomUUID();
        uuid.toString();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("now", now);

		return new ModelAndView("menu", "map", map);
	}
}
