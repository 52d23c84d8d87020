/*
 * Lets a client log in by posting Login fields and receive a session id. The bound Login is
 * stamped with the caller's address and validated by the authentication service. The
 * "las-session-id" view renders the result under "map".
 */
package com.talrabex.las.web.control;

import com.talrabex.las.LASException;
import com.talrabex.las.security.Login;
import com.talrabex.las.service.AuthenticationService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractCommandController;

public class LoginFromStudioController extends AbstractCommandController {

  protected final Log logger = LogFactory.getLog(this.getClass());

  protected AuthenticationService authenticationService = null;

  public LoginFromStudioController() {
    super();
  }

  /**
   * Validates the posted login and returns the resulting session id,
   * or a null session id if validation failed.
   *
   */
  @Override
  public ModelAndView handle(HttpServletRequest request,
                             HttpServletResponse response,
                             Object command, BindException errors)
                                        throws Exception {
      
      // The command class must be Login for this cast. The request's remote address replaces any
      // userAddress that binding may have set.
      Login login = (Login) command;
      login.setUserAddress(request.getRemoteAddr());

      String sessionId = null;
      try {
          // LASException and every other exception are only logged, so the client always gets a
          // normal response. It must treat a null sessionId as failure.
          sessionId = validate(login);
      } catch (LASException le) {
          logger.error("handle(..) le: " + le.getErrorCode() + " " + le.getMessage());
          le.printStackTrace();
      } catch (Exception e) {
          logger.error("handle(..) e: " + e.getMessage());
            e.printStackTrace();
      }
      Map<String, String> map = new HashMap<String, String>();
      map.put("sessionId", sessionId);
      return new ModelAndView("las-session-id","map", map);
  }

    /**
     * Delegates to the authentication service's Login overload, which yields the session id string
     * or throws LASException.
     */
    public String validate (Login login) throws LASException {

        return authenticationService.validate(login);
    }

    public void setAuthenticationService(AuthenticationService service){
        this.authenticationService = service;
    }

    public AuthenticationService getAuthenticationService(){
        return this.authenticationService;
    }

    
  
}
