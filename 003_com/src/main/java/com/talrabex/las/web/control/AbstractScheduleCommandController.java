/*
 * Base for schedule controllers that must confirm the session login may change a schedule before
 * acting. Subclasses implement handle and call authorizeSchedule first. That method reads the
 * session login, looks up the schedule through RescheduleController using the injected query
 * service, checks access through the authentication service, and stores the returned login back in
 * the session. The three services are injected through setters and must be set before any request
 * arrives.
 */
package com.talrabex.las.web.control;

import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.security.Login;
import com.talrabex.las.service.AuthenticationService;
import com.talrabex.las.service.QueryService;
import com.talrabex.las.service.SchedulerService;
import com.talrabex.las.util.ExceptionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractCommandController;

public abstract class AbstractScheduleCommandController extends AbstractCommandController
{
    protected final Log logger = LogFactory.getLog(this.getClass()); 
    protected AuthenticationService authenticationService = null;
    protected SchedulerService schedulerService = null;
    protected QueryService queryService = null;

    public AbstractScheduleCommandController() {
        super();
    }

    public AbstractScheduleCommandController(Class commandClass) {
        super(commandClass);
    }

    public AbstractScheduleCommandController(Class commandClass, String commandName){
        super(commandClass, commandName);
    }

    /**
     * AbstractCommandController calls this after binding the request parameters into the command
     * object.
     */
    protected abstract ModelAndView handle(HttpServletRequest request,
                                           HttpServletResponse response,
                                           Object command,
                                           BindException errors) throws Exception;


    /**
     * Returns the schedule the request names once the session login has been cleared to change it.
     * Any failed step ends in an exception, and nothing is returned.
     */
    protected SchedulerInformation authorizeSchedule(HttpServletRequest request) throws Exception {

        // retrieve login from session; fail if absent
        Object obj = request.getSession(true).getAttribute("login");
        Login login = null;
        if (obj != null) {
            // The cast assumes whatever is stored under "login" is a Login. Any other type there
            // fails with ClassCastException.
            login = (Login) obj;
        } else {
            ExceptionUtil.throwLASException("error.invalid-login");
        }

        // retrieve schedule information via task query
        SchedulerInformation schedulerInformation = RescheduleController.getSchedulerInformation(request, queryService);

        // check that the login may change the schedule
        Login loginForReschedule = RescheduleController.validateScheduleChangeAccess(authenticationService, login, schedulerInformation);
        // The login returned by the access check replaces the original in the session, so later
        // requests in this session see the replacement.
        request.getSession(true).setAttribute("login", loginForReschedule);

        return schedulerInformation;
    }
    

    public void setSchedulerService(SchedulerService theSchedulerService){
        this.schedulerService =
            theSchedulerService;
    }

    public SchedulerService getSchedulerService(){
        return this.schedulerService;
    }


    public void setAuthenticationService(AuthenticationService theAuthenticationService){
        this.authenticationService =
            theAuthenticationService;
    }

    public AuthenticationService getAuthenticationService(){
        return this.authenticationService;
    }

    public void setQueryService(QueryService theQueryService){
        this.queryService =
            theQueryService;
    }

    public QueryService getQueryService(){
        return this.queryService;
    }

    
}
