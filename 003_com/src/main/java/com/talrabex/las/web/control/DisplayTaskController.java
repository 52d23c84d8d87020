/*
 * Shows one scheduled task. The request parameters are bound into the command, the injected
 * QueryService looks the task up, and the "display-task" view receives it as "task".
 */
package com.talrabex.las.web.control;

import com.talrabex.las.command.TaskQuery;
import com.talrabex.las.service.QueryService;
import com.talrabex.las.task.Task;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractCommandController;

public class DisplayTaskController extends AbstractCommandController
{
    protected QueryService queryService = null;

    protected ModelAndView handle(HttpServletRequest request,
                                  HttpServletResponse response,
                                  Object command,
                                  BindException errors) throws Exception {

        // The cast relies on the controller's command class being configured as TaskQuery. Any
        // other class fails here with ClassCastException.
        TaskQuery taskQuery = (TaskQuery)command;
        Task task = queryService.getScheduledTask(taskQuery);
        return new ModelAndView("display-task", "task", task);
    }

    public void setQueryService(QueryService theQueryService){
        this.queryService =
            theQueryService;
    }

    public QueryService getQueryService(){
        return this.queryService;
    }
}
