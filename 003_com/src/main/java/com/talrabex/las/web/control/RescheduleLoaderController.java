/*
 * Reschedules an existing loader task, reusing the flow of the reschedule controller above. The
 * user must have user-management permission, which is checked both when the form is loaded and
 * when it is submitted. No reference data is supplied. At submit, all of the login's account
 * fields are copied into the task, without the server-address and collection match that the
 * schedule controller's version requires.
 */
package com.talrabex.las.web.control;

import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.security.Login;
import com.talrabex.las.util.ExceptionUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;

/**
 * Handles the form for rescheduling an existing loader task.
 */
public class RescheduleLoaderController extends RescheduleController
{
	protected final Log logger = LogFactory.getLog(getClass());

	protected Object formBackingObject(HttpServletRequest request) throws Exception
	{
        // Calls initSchedulerInformation directly, so this form gets no header graphic URLs.
        SchedulerInformation schedInfo = initSchedulerInformation(request);
        
	    Object obj = request.getSession(true).getAttribute("login");

	    // A missing session login is passed as null, which verifyUserAccountPermission rejects.
	    verifyUserAccountPermission(schedInfo, (Login)obj);

        return schedInfo;
	}

    /**
	 * No reference data is needed here.
	 *
	 * @see ScheduleController#referenceData(HttpServletRequest)
	 */
    protected Map<String, Object> referenceData(HttpServletRequest request) throws Exception
    {
        // Because the parent's referenceData does not run, no field list is stored in the session
        // here, so display names at submit depend on one stored earlier.
        return new HashMap<String, Object>();
    }

    public ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception
    {
        SchedulerInformation schedInfo = (SchedulerInformation) command;
        Object obj = request.getSession(true).getAttribute("login");
	
        // The permission is checked again on submit because a post reaches onSubmit without going
        // through formBackingObject.
        verifyUserAccountPermission(schedInfo, (Login)obj);

        return super.onSubmit(request, response, command, errors);
    }

    protected void checkTaskType(String taskType) throws LASException
    {
        // Only the exact type "loader" is accepted; null or any other type throws.
        if (taskType == null || ! taskType.equals("loader"))
        {
            ExceptionUtil.throwLASException("error.invalid-url-for-non-loader-reschedule");
        }
    }
    
    /**
     * Overrides the schedule controller's version to copy every account field from the login with
     * no match check.
     */
    protected void populateLoginInformation(Login login, SchedulerInformation schedulerInformation) throws LASException
    {
        schedulerInformation.setUserName(login.getUserName());
        schedulerInformation.setPassword(login.getPassword());
        schedulerInformation.setUserServerAddress(login.getUserServerAddress());
        schedulerInformation.setInstitutionId(login.getInstitutionId());
        schedulerInformation.setCollectionId(login.getCollectionId());
        schedulerInformation.setVcId(login.getVcId());
    }
}
