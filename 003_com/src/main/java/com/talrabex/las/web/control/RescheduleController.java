/*
 * Reschedules an existing task that is not a loader. formBackingObject loads the task from a
 * request attribute or from a taskName or taskId parameter, rejects tasks that are missing,
 * currently running or of the wrong type, clears the cron expression and stores the task in the
 * session. referenceData reads that session copy, so it must run after formBackingObject. It
 * revalidates the login against the task's account and supplies field and user group lists.
 * onSubmit maps field names to display names, copies login details into the task and calls
 * reschedule on the scheduler service.
 */
package com.talrabex.las.web.control;

import com.talrabex.insight.server.Field;
import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.security.LASLogin;
import com.talrabex.las.security.Login;
import com.talrabex.las.service.AuthenticationService;
import com.talrabex.las.service.QueryService;
import com.talrabex.las.task.AbstractTask;
import com.talrabex.las.util.ExceptionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;

/**
 * Handles the form for rescheduling an existing non-loader task.
 */
public class RescheduleController extends ScheduleController
{
	protected final Log logger = LogFactory.getLog(getClass());
	protected AuthenticationService authenticationService = null;
	protected QueryService queryService = null;

	/**
	 * Header graphic URLs are worked out from the loaded task's institution, collection and vc ids
	 * rather than from the login.
	 */
	protected Object formBackingObject(HttpServletRequest request) throws Exception
	{
        SchedulerInformation schedInfo = initSchedulerInformation(request);
        setHeaderGraphicURLs(schedInfo);

        return schedInfo;
	}

    protected SchedulerInformation initSchedulerInformation(HttpServletRequest request) throws Exception
    {
        // Throws when the task cannot be found or is executing, so no later step runs for such a
        // request.
        SchedulerInformation schedInfo = getSchedulerInformation(request, queryService);

        String taskType = schedInfo.getTaskType();

        // The type check runs before the session write, so a rejected task is never stored for
        // referenceData or later requests.
        checkTaskType(taskType);

        // Cron expression is cleared until the user edits it again
        schedInfo.setCronExpression(null);

        // Later calls in the same session, such as referenceData and initInsight, read the task
        // back under this key.
        request.getSession(true).setAttribute("schedulerInformation", schedInfo);

        return schedInfo;
    }

	/**
	 * Provides the field list, user group names, collection name and session id.
	 *
	 * @see ScheduleController#referenceData(javax.servlet.http.HttpServletRequest)
	 */
    protected Map<String, Object> referenceData(HttpServletRequest request) throws Exception
    {
    	// Must run first: it sets the insight service's collection access from the revalidated
    	// login, and getFields and getUserGroupNames below depend on it.
    	initInsight(request);

        List<Field> flds = insightService.getFields();
        // Kept in the session so populateFieldDisplayInformation can map names to display names
        // when the form is submitted.
        request.getSession().setAttribute("fieldList", flds);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("fieldList", flds);

        List<String> userGroupSet = insightService.getUserGroupNames();
        map.put("userGroupList", userGroupSet);

        // Requires formBackingObject to have stored the task in this session under
        // "schedulerInformation".
        SchedulerInformation sInfo = (SchedulerInformation) request.getSession().getAttribute("schedulerInformation");

        logger.debug("collectionName: " + sInfo.getCollectionName());
        map.put("collectionName", sInfo.getCollectionName());
        
    	// initInsight replaced the session login with the LASLogin built by
    	// validateScheduleChangeAccess, so the session id comes from that revalidated login.
    	LASLogin login = (LASLogin) request.getSession().getAttribute("login");
        map.put("sessionId", login.getSessionId());
        
        return map;
    }
    
    protected void initInsight(HttpServletRequest request) throws Exception
    {
        SchedulerInformation sInfo = (SchedulerInformation) request.getSession().getAttribute("schedulerInformation");

        request.getSession().getAttribute("schedulerInformation");

        Object obj = request.getSession(true).getAttribute("login");

    	Login login = null;

    	// With no login in the session, nothing is validated and the insight service keeps its
    	// current collection access.
    	if (obj != null)
    	{
    	    login = (Login) obj;
            // The returned login carries the user's credentials combined with the task's account
            // ids, and it replaces the session login from here on.
            login = validateScheduleChangeAccess(authenticationService, login, sInfo);
            request.getSession(true).setAttribute("login", login);

	        CollectionAccess cAccess = login.getCollectionAccess();

			insightService.setCollectionAccess(cAccess);
    	}
    }

    protected void checkTaskType(String taskType) throws LASException
    {
        // A null task type counts as invalid; subclasses override this check to accept only their
        // own type.
        if (taskType == null || taskType.equals("loader"))
        {
            // error, only allow non-loader tasks to be rescheduled via this screen
            ExceptionUtil.throwLASException("error.invalid-url-for-loader-reschedule");
        }
    }

    /**
     * Results are cached as a request attribute, so repeat calls in the same request return the
     * same object without querying again. taskName is tried before taskId, and a taskId that is
     * not numeric makes Long.parseLong throw NumberFormatException. A cached value skips the
     * existence and lock checks below.
     */
    protected static SchedulerInformation getSchedulerInformation(HttpServletRequest request, QueryService queryService) throws Exception
	{
		SchedulerInformation schedulerInformation = null;
		Object sInfoObj = request.getAttribute("schedulerInformation");

		if (sInfoObj != null)
		{
			schedulerInformation = (SchedulerInformation) sInfoObj;
		}
		else
		{
			Object obj = request.getParameter("taskName");

			if (obj != null)
			{
				schedulerInformation = queryService.getTaskSchedulerInformation((String) obj);
			}
			else
			{
				obj = request.getParameter("taskId");

				if (obj != null)
				{
					schedulerInformation = queryService.getTaskSchedulerInformation(Long.parseLong((String) obj));
				}
			}

			if (schedulerInformation == null)
			{
				ExceptionUtil.throwLASException("error.specified-job-does-not-exist-for-reschedule");
			}

			String taskName = schedulerInformation.getTaskName();

			// A task whose lock is in use is treated as executing and cannot be rescheduled.
			if (AbstractTask.isTaskLockUsed(taskName))
			{
				ExceptionUtil.throwLASException("error.cannot-reschedule-or-delte-task-while-executing" );
			}

			request.setAttribute("schedulerInformation", schedulerInformation);
		}

		return schedulerInformation;
	}

    public ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception
    {
        SchedulerInformation schedInfo = (SchedulerInformation) command;

        // Needs the field list that referenceData put in the session; without it the display names
        // are left as they are.
        populateFieldDisplayInformation(request, schedInfo);

    	Object obj = request.getSession().getAttribute("login");
    	Login login = null;

    	// Login details are copied only when a session login exists; otherwise the task keeps the
    	// values bound from the form.
    	if (obj != null)
    	{
		    login = (Login) obj;

            populateLoginInformation(login, schedInfo);
        }
        
        schedulerService.reschedule(schedInfo);

        return new ModelAndView(getSuccessView(), "schedulerInformation", schedInfo);
    }

    /**
     * Sets query service to the given service instance
     */
    public void setQueryService(QueryService theQueryService)
    {
        queryService = theQueryService;
    }

    /**
     * Returns query service in use
     *
     * @return QueryService in use
     */
    public QueryService getQueryService()
    {
        return queryService;
    }

    /**
     * Set the authentication service to use for setting login information
     *
     * @param theAuthenticationService the service to use to set login information
     */
    public void setAuthenticationService(AuthenticationService theAuthenticationService)
    {
        authenticationService = theAuthenticationService;
    }

    /**
     * Returns authentication service in use
     *
     * @return AuthenticationService in use
     * */
    public AuthenticationService getAuthenticationService()
    {
        return authenticationService;
    }

    /**
     * Builds a new LASLogin from the session user's name, password and user address. Server
     * address, institution id and vc id come from the task and fall back to the login's values
     * when the task's are null. The collection id falls back when it is below 1, so a task
     * collection id of 0 uses the login's id. The task's user name and password are overwritten
     * only after validate returns without throwing. The session login passed in is not changed.
     */
    public static Login validateScheduleChangeAccess(AuthenticationService as, Login login, SchedulerInformation sInfo) throws LASException
    {
        String userName = login.getUserName();
        String password = login.getPassword();
        String userAddress = login.getUserAddress();
        String userServerAddress = sInfo.getUserServerAddress();

        if (userServerAddress == null)
        {
            userServerAddress = login.getUserServerAddress();
        }

        String institutionId = sInfo.getInstitutionId();

        if (institutionId == null)
        {
            institutionId = login.getInstitutionId();
        }

        long collectionId = sInfo.getCollectionId();

        if (collectionId < 1)
        {
            collectionId = login.getCollectionId();
        }

        String vcId = sInfo.getVcId();

        if (vcId == null)
        {
            vcId = login.getVcId();
        }

        Login aLogin = new LASLogin(userName, password);
        aLogin.setInstitutionId(institutionId);
        aLogin.setUserAddress(userAddress);
        aLogin.setUserServerAddress(userServerAddress);
        aLogin.setCollectionId(collectionId);
        aLogin.setVcId(vcId);

        as.validate(aLogin);

        sInfo.setUserName(userName);
        sInfo.setPassword(password);

        return aLogin;
    }
}
