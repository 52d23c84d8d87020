/*
 * Handles the login form. onSubmit authenticates the posted username and password, together with
 * the caller's address, through the Shiro subject. It picks a target from a saved request or the
 * user's permissions. It then redirects, returns an empty view for automatic logins, or shows the
 * login page again with 401. createRedirectBase builds the absolute redirect URL from the
 * request's server name and port.
 */
package com.talrabex.las.web.control;

import com.selmevia.security.IpAddressUsernamePasswordToken;
import com.selmevia.security.permission.PermissionManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.util.SavedRequest;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class LoginController extends SimpleFormController
{
    protected final Log logger = LogFactory.getLog(this.getClass()); 

    @Override
    protected Object formBackingObject(HttpServletRequest request) throws Exception {

        return new Object();
    }

    protected Map<String, Object> referenceData(HttpServletRequest request) throws Exception {

        return new HashMap<String, Object>();
    }


    @Override
    public ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {

        String url = null;

        // The username and password are not contained in a command object, so we just pass in the raw string argument
        String username = request.getParameter("username");
        String password = request.getParameter("password");
        String autoLogin = request.getParameter("autoLogin");

        logger.debug("username = " + username);

        // The caller's remote address travels with the credentials inside the token passed to
        // subject.login.
        IpAddressUsernamePasswordToken token = new IpAddressUsernamePasswordToken(username, password);
        token.setIpAddress(request.getRemoteAddr());

        try {
            Subject subject = SecurityUtils.getSubject();

            // A failed login throws one of the exceptions caught below and leaves url null. The
            // login page then shows again with 401 unless autoLogin is set.
            subject.login(token);

            boolean isAuthenticated = subject.isAuthenticated();

            if (isAuthenticated) {

                SavedRequest savedRequest = WebUtils.getAndClearSavedRequest(request);

                // A request saved before login takes priority over the permission-based target. It
                // is read and cleared in one call, so it is used only once.
                if (savedRequest != null) {
                    url = savedRequest.getRequestURI();
                }

                // Without a saved request, a user lacking publisher access gets the login page at
                // once with publisherAccessDenied. A user with publisher access but no "Secure"
                // permission keeps url null and also lands on the login page with 401.
                if (url == null) {

                    // Enforce that the user has permission to publish, and report it
                    if (!subject.isPermitted(PermissionManager.getPublisherAccessAllowed())) {
                        logger.info(" publisher access not allowed");
                        ModelAndView mv = new ModelAndView("login");
                        mv.addObject("publisherAccessDenied", true);
                        return mv;
                    }

                    // Forward to the admin path
                    if (subject.isPermitted("Secure")) {
                        url = "menu";
                    }
                } else if (url.endsWith("/publishToLibrary.htm")) {
                    logger.info("**********************************************************************************************************************" + url);
                }
            }

            request.getSession().setAttribute("USERNAME", username);

        } catch (UnknownAccountException ex) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            request.setAttribute("error", ex.getMessage());
        } catch (IncorrectCredentialsException ex) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            request.setAttribute("error", ex.getMessage());
        } catch (AuthenticationException ex) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            request.setAttribute("error", ex.getMessage());
        } catch (Exception ex) {
            request.setAttribute("error", "Login invalid");
        } finally {
            token.clear();
        }

        Map<String, Object> map = new HashMap<String, Object>();


        // autoLogin=true, in any letter case, returns an empty ModelAndView before url is
        // considered, even after a failed login.
        if (autoLogin != null && autoLogin.equalsIgnoreCase("true")) {
            return new ModelAndView();
        } else if ("menu".equals(url)) {
            return new ModelAndView(new RedirectView(createRedirectBase(request, response, "/las/admin/menu.htm", request.isSecure())));
        } else if (url == null || "login".equals(url)) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return new ModelAndView("login", "map", map);
        } else {
            return new ModelAndView(new RedirectView(createRedirectBase(request, response, url, request.isSecure())));
        }
    }

    public static String createRedirectBase(HttpServletRequest request,
                                            HttpServletResponse response,
                                            String redirectUrl,
                                            boolean sslEnabled) {

        StringBuilder returnUrl = new StringBuilder();
        if(sslEnabled){
            returnUrl.append("https://");
        }else{
            returnUrl.append("http://");
        }

        returnUrl.append(request.getServerName());
        if (!sslEnabled) {
            if (!request.isSecure()) {
                if (request.getLocalPort() != 80) {
                    returnUrl.append(":").append(request.getLocalPort());
                }
            }
        }
        returnUrl.append(redirectUrl);
        return returnUrl.toString();
    }


}
