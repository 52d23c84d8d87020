/*
 * Retries archive indexing for a scheduled task and reports whether the retry began. The request
 * is first resolved to a SchedulerInformation by authorizeSchedule from the parent class. Only a
 * non-null result is passed to the scheduler service. The outcome goes to the
 * "retry-archive-index" view in a map.
 */
package com.talrabex.las.web.control;

import com.talrabex.las.command.SchedulerInformation;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;

/**
 * Retries archive indexing for the task authorized by the request.
 */

public class ReArchiveIndexController extends AbstractScheduleCommandController
{
    protected final Log logger = LogFactory.getLog(getClass());

    public ReArchiveIndexController()
    {
    	super();
    }

    public ReArchiveIndexController(Class commandClass)
    {
    	super(commandClass);
    }
    
    public ReArchiveIndexController(Class commandClass, String commandName)
    {
    	super(commandClass, commandName);
    }

    protected ModelAndView handle(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors)
	throws Exception
    {
    	logger.debug("handle(...)");
    	
    	// A null result skips the retry, so the view gets retryStarted false and a null
    	// schedulerInformation.
    	SchedulerInformation schedulerInformation = authorizeSchedule(request);
    	
    	boolean retryStarted = false;
    	if(schedulerInformation != null)
    	{
    		logger.debug("schedulerInformation taskType = " + schedulerInformation.getTaskType());

    		// The service's boolean becomes the retryStarted flag; it stays false when no task was
    		// authorized.
    		retryStarted = schedulerService.retryArchiveIndex(schedulerInformation);
    	}

    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("retryStarted", retryStarted);
    	map.put("schedulerInformation", schedulerInformation);

    	return new ModelAndView("retry-archive-index", "map", map);
    }

}
