/*
 * Lists task log entries. The Spring command controller base class binds request parameters into a
 * TaskLogQuery command, which goes to the query service, and the "tasklog-list" view renders the
 * returned list under "taskLogList".
 */
package com.talrabex.las.web.control;

import com.talrabex.las.command.TaskLogQuery;
import com.talrabex.las.service.QueryService;
import com.talrabex.las.task.TaskLog;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractCommandController;

public class TaskLogListController extends AbstractCommandController {
	
	/**
	 * Must be injected through setQueryService before any request is handled, since handle
	 * dereferences it with no null check.
	 */
	protected QueryService queryService = null;
	
	protected ModelAndView handle
            (HttpServletRequest request, HttpServletResponse response, 
            Object command, BindException errors)
            throws Exception {
		TaskLogQuery taskLogQuery = (TaskLogQuery) command;
		List<TaskLog> taskLogList = queryService.getTaskLogList(taskLogQuery);
		
        return new ModelAndView("tasklog-list", "taskLogList", taskLogList);
		
	} // handle
	
	public void setQueryService(
			QueryService theQueryService) {
		queryService = theQueryService;
		
	} // setQueryService
    
    public QueryService getQueryService() {
    	return queryService;
    }

} // TaskLogListController
