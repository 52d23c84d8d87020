/*
 * Lists scheduled tasks. The Spring command controller base class binds request parameters into a
 * TaskQuery command, which goes to the query service, and the "task-list" view renders the
 * returned list under "taskList".
 */
package com.talrabex.las.web.control;

import com.talrabex.las.command.TaskQuery;
import com.talrabex.las.service.QueryService;
import com.talrabex.las.task.Task;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractCommandController;

public class TaskListController extends AbstractCommandController {
	
	/**
	 * Must be injected through setQueryService before any request is handled, since handle
	 * dereferences it with no null check.
	 */
	protected QueryService queryService = null;
	
	protected ModelAndView handle
            (HttpServletRequest request, HttpServletResponse response, 
            Object command, BindException errors)
            throws Exception {
		TaskQuery taskQuery = (TaskQuery) command;
		List<Task> taskList = queryService.getScheduledTaskList(taskQuery);
		
        return new ModelAndView("task-list", "taskList", taskList);
		
	} // handle
	
	public void setQueryService(
			QueryService theQueryService) {
		queryService = theQueryService;
		
	} // setQueryService
    
    public QueryService getQueryService() {
    	return queryService;
    }

} // TaskListController
