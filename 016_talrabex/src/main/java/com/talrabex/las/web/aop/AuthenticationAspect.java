package com.talrabex.las.web.aop;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.core.Ordered;

/**
 * AOP Logic for authentication of login attempts. 
 * 
 */


@Aspect
public class AuthenticationAspect implements Ordered {

    protected final Log logger = LogFactory.getLog(getClass());
    
    /**
     * Spring runs aspects with a lower order value first; zero until set otherwise.
     */
    protected int order = 0;

    /**
     * Checks before a control handle call that the request carries credentials or a session id,
     * targets the registry, or belongs to a logged in session.
     *
     */
    @Before("com.talrabex.las.web.aop.WebPointcutsAspect.inControlHandleLayer()")
    public void authenticateHandle(JoinPoint jp) throws LASException {
        // Calls whose first argument is not a servlet request pass through unchecked.
        if (jp.getArgs() == null || jp.getArgs().length == 0 || !(jp.getArgs()[0] instanceof HttpServletRequest)) {
        	return;
        }
        HttpServletRequest servletRequest = (HttpServletRequest) jp.getArgs()[0];
        // The second argument is taken to be the response, so a checked handle call must pass the
        // response right after the request.
        HttpServletResponse response = (HttpServletResponse) jp.getArgs()[1];
        String servletPath = servletRequest.getServletPath();
        logger.info("servletPath = " + servletPath);
        
        Object userName = servletRequest.getParameter("userName");
        Object password = servletRequest.getParameter("password");
        Object sessionId = servletRequest.getParameter("sessionId");

        if ((userName != null && password != null) || (sessionId != null)) {
        	// credentials or session id supplied with the request
        	logger.debug("");
        	return;
        } 
        if (servletPath != null && "/registry.htm".equals(servletPath)) {
        	// registry api does not require login
        	return;
        }
        // If not excluded above, then user must be logged in
        HttpSession session = servletRequest.getSession(true);
        // Any non-null value under "login" counts as logged in.
        Object loginObj = session.getAttribute("login");
        logger.debug("test " + loginObj);
        // The 401 status is set before throwing, so it is already on the response when the
        // exception ends the call.
        if(loginObj == null){
        	// Not logged in: respond with 401 and raise a login error.
        	response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            ExceptionUtil.throwLASException("error.invalid-login");
        }
    }
    
    /**
     * Set order/
     * @param order order for reorder.
     */
    public void setOrder(int order) {
		this.order = order;
	}

    /**
     * Get order/
     *
     * @return int order
     */
    public int getOrder() {
    return order;
    }
}
