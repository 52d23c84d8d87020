/*
 * Deletes a scheduled task for the user logged in to the current HTTP session. It reads the
 * session login, resolves the target schedule from the request through RescheduleController's
 * static helpers and the query service, and checks access with the authentication service. It then
 * asks the scheduler service to delete the schedule and passes the outcome to the "task-deleted"
 * view. The three services are injected through setters, and handle dereferences them, so they
 * must be set before any request arrives.
 */
package com.talrabex.las.web.control;

import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.security.Login;
import com.talrabex.las.service.AuthenticationService;
import com.talrabex.las.service.QueryService;
import com.talrabex.las.service.SchedulerService;
import com.talrabex.las.util.ExceptionUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractCommandController;

/**
 *
 * DeleteScheduleController handles when an authenticated and authorized user
 * requests a scheduled task be deleted.
 */
public class DeleteScheduleController extends AbstractCommandController
{
    protected final Log logger = LogFactory.getLog(getClass());

    protected AuthenticationService authenticationService = null;
    protected SchedulerService schedulerService = null;
    protected QueryService queryService = null;

    public DeleteScheduleController()
    {
        super();
    }

    public ModelAndView handle(HttpServletRequest request, HttpServletResponse response,
            Object command, BindException errors)
    throws Exception
    {
        // getSession(true) creates a session when none exists, so the lookup never fails for lack
        // of a session; a fresh session simply has no "login" attribute.
        Object loginOBj = request.getSession(true).getAttribute("login");

        Login login = null;

        if (loginOBj != null)
        {
            login = (Login)loginOBj;
        }
        else
        {
            // A missing login is reported through ExceptionUtil with the "error.invalid-login" key
            // instead of continuing with the cast.
            ExceptionUtil.throwLASException("error.invalid-login");
        }

        // The schedule to delete is built from request data by RescheduleController's helper,
        // using this controller's query service.
        SchedulerInformation schedulerInformation =
            RescheduleController.getSchedulerInformation(request, queryService);

        // Access is checked against the same schedule that will be deleted, and the Login it
        // returns is what is kept from here on.
        Login loginForReschedule =
            RescheduleController.validateScheduleChangeAccess(authenticationService,
                                                              login,
                                                              schedulerInformation);

        // Stores the returned Login back under "login", so later requests in this session see it
        // rather than the one read above.
        request.getSession(true).setAttribute("login", loginForReschedule);

        boolean deleted = schedulerService.deleteSchedule(schedulerInformation);

        // map used to hold any objects to be used in GUI clients
        Map<String, Object> map = new HashMap<String, Object>();
        // The view gets both the delete result and the schedule, so it can report which task was
        // or was not deleted.
        map.put("deleted", deleted);
        map.put("schedulerInformation", schedulerInformation);

        return new ModelAndView("task-deleted", "map", map);
    }

    public void setSchedulerService( SchedulerService theSchedulerService )
    {
        schedulerService = theSchedulerService;
    }

    public SchedulerService getSchedulerService()
    {
        return schedulerService;
    }

    public void setAuthenticationService( AuthenticationService theAuthenticationService )
    {
        authenticationService = theAuthenticationService;
    }

    public AuthenticationService getAuthenticationService()
    {
        return authenticationService;
    }

    public void setQueryService( QueryService theQueryService )
    {
        queryService = theQueryService;
    }

    public QueryService getQueryService()
    {
        return queryService;
    }
}
