/*
 * Deletes the schedule a request names, after the inherited authorizeSchedule has confirmed the
 * session login may change it. It then renders "task-deleted" with the outcome.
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

public class DeleteScheduleController extends AbstractScheduleCommandController
{
    protected final Log logger = LogFactory.getLog(this.getClass()); 
    
    public DeleteScheduleController() {
        super();
    }

    public DeleteScheduleController(Class commandClass) {
        super(commandClass);
    }

    public DeleteScheduleController(Class commandClass, String commandName){
        super(commandClass, commandName);
    }

    
    public ModelAndView handle(HttpServletRequest request,
                               HttpServletResponse response,
                               Object command,
                               BindException errors) throws Exception {

        // Authorization comes first, so a missing login or denied access throws before the
        // scheduler is touched.
        SchedulerInformation schedulerInformation = authorizeSchedule(request);

        // pass the schedule information into the scheduler to delete the schedule
        boolean deleted = schedulerService.deleteSchedule(schedulerInformation);
        
        // The view reads "deleted" as the scheduler's boolean result and "schedulerInformation" as
        // the targeted schedule, both under the model name "map".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("deleted", deleted);
        map.put("schedulerInformation", schedulerInformation);

        return new ModelAndView("task-deleted", "map", map);
    }
}
