/*
 * Shows one task log. The request is bound into a TaskLogQuery command, the injected QueryService
 * fetches the matching TaskLog, and "display-tasklog" renders it as "taskLog".
 */
package com.talrabex.las.web.control;

import com.talrabex.las.command.TaskLogQuery;
import com.talrabex.las.service.QueryService;
import com.talrabex.las.task.TaskLog;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractCommandController;

public class DisplayTaskLogController extends AbstractCommandController
{
    /**
     * Must be injected before the first request, because handle uses it without a null check.
     */
    protected QueryService queryService = null;

    protected ModelAndView handle(HttpServletRequest request,
                                  HttpServletResponse response,
                                  Object command,
                                  BindException errors) throws Exception {

        // Works only if the command class is configured as TaskLogQuery. The bound values go to
        // the query service unchanged.
        TaskLogQuery taskLogQuery = (TaskLogQuery)command;
        TaskLog taskLog = queryService.getTaskLog(taskLogQuery);
        return new ModelAndView("display-tasklog", "taskLog", taskLog);
    }

    public void setQueryService(QueryService theQueryService){
        this.queryService =
            theQueryService;
    }

    public QueryService getQueryService(){
        return this.queryService;
    }
}
