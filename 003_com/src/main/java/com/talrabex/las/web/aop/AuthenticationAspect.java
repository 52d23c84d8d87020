/*
 * Guards Spring MVC controller calls whose first argument is an HttpServletRequest and runs before
 * them through the pointcut declared in WebPointcutsAspect. Some requests pass straight through:
 * the login page, registration, and requests carrying credentials or a sessionId. Any other
 * request passes if the Shiro subject is authenticated and has the "Secure" permission, or if its
 * HTTP session already holds a "login" attribute. Everything else gets a 401 status and an
 * LASException, so the controller never runs.
 */
package com.talrabex.las.web.aop;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.core.Ordered;

@Aspect
public class AuthenticationAspect implements Ordered
{
    protected final Log logger = LogFactory.getLog(this.getClass()); 

    protected int order = 0;
    
    @Before("com.talrabex.las.web.aop.WebPointcutsAspect.inControlHandleLayer()")
    public void authenticateHandle(JoinPoint jp) throws LASException {

        if (jp.getArgs() == null || jp.getArgs().length == 0 || !(jp.getArgs()[0] instanceof HttpServletRequest)) {
            return;
        }

        HttpServletRequest servletRequest = (HttpServletRequest) jp.getArgs()[0];
        HttpServletResponse response = (HttpServletResponse) jp.getArgs()[1];
        String servletPath = servletRequest.getServletPath();
        logger.info("servletPath = " + servletPath);

        Object userName = servletRequest.getParameter("userName");
        if (userName == null) {
            userName = servletRequest.getParameter("username");
        }
        Object password = servletRequest.getParameter("password");
        Object sessionId = servletRequest.getParameter("sessionId");

        // Credentials or a sessionId in the parameters let the request through unchecked. For
        // example, userName and password pass here even if both are wrong, leaving the check to
        // the target controller.
        if ("/login.htm".equals(servletPath) || ((userName != null && password != null) || sessionId != null)) {
            logger.debug("login requested.");
            return;
        } else if (servletPath != null && "/registry.htm".equals(servletPath)) {
            return;
        }

        Subject currentUser = SecurityUtils.getSubject();
        if (logger.isDebugEnabled() && currentUser != null) {
            logger.debug("currentUser = " + currentUser.getPrincipal() + "authenticated = " + currentUser.isAuthenticated() + ", permission: secure = "
                    + currentUser.isPermitted("Secure"));
        }

        // Both conditions are needed. An authenticated subject without "Secure" still falls
        // through to the session check below.
        if (currentUser.isAuthenticated() && currentUser.isPermitted("Secure")) {
            return;
        }

        // getSession(true) creates a session when none exists, so the lookup never meets a null
        // session. A fresh session simply has no "login".
        HttpSession session = servletRequest.getSession(true);
        Object loginObj = session.getAttribute("login");
        logger.debug("test " + loginObj);
        if (loginObj == null) {
            // no login in the session: block the request until login validates.
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            ExceptionUtil.throwLASException("error.invalid-login");
        }
    }

    public void setOrder(int newOrder) {
        order = newOrder;
    }

    @Override
    public int getOrder() {
        return order;
    }
    
}
