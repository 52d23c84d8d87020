package com.selmevia.orion.editor.web;

import com.selmevia.inscribe.service.UploaderSecurityService;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.service.Editor;
import com.selmevia.orion.editor.domain.service.UserService;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.springframework.context.ApplicationContext;

/**
 * Finds who a request is made for: the user of the request's upload ticket (parameter "ticket",
 * checked by the UploaderSecurityService against its age and the requesting address), or else the
 * user signed in to the session.
 */
public class SessionManager {

	private static final Logger logger = Logger.getLogger(SessionManager.class);

	/**
	 * The user of the request; null when the request has no valid ticket and no one is signed in, or
	 * when that user is no editor user.
	 */
	public static Authenticable getAuthenticatedEntity(HttpServletRequest request) {
		ApplicationContext context = Editor.getApplicationContext();
		// A request that carries a ticket is judged by the ticket alone. A refused ticket returns
		// null and never falls back to the session user.
		String ticket = request.getParameter("ticket");
		if (ticket != null && context != null) {
			UploaderSecurityService security = context.getBean(UploaderSecurityService.class);
			String username = security.getUsername(ticket, request.getParameter("algorithm"), request.getRemoteAddr());
			if (username != null) {
				return userOf(context, username);
			}
			logger.info("Refused upload ticket from " + request.getRemoteAddr());
			return null;
		}
		// getSubject throws when no security manager is bound to the thread. That case is treated
		// as no one signed in.
		try {
			Subject subject = SecurityUtils.getSubject();
			// Without an application context no user can be looked up, so the result is null even
			// for a signed-in subject.
			if (subject != null && subject.isAuthenticated() && subject.getPrincipal() != null && context != null) {
				return userOf(context, subject.getPrincipal().toString());
			}
		} catch (Exception e) {
			logger.debug("No signed in subject");
		}
		return null;
	}

	/**
	 * The editor user of that name (a row of LL_EDITOR_USERS); null when there is none.
	 */
	private static User userOf(ApplicationContext context, String username) {
		return context.getBean(UserService.class).getUser(username);
	}
}
