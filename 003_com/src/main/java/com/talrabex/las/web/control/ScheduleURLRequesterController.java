/*
 * Backs the URL-requester scheduling form, building a command preset to the url-requester task
 * type. On submit it cleans the name/value parameter pairs, fills in a default task name and hands
 * the command to the inherited scheduler service. The session login is passed to the inherited
 * verifyUserAccountPermission at form creation and again on submit.
 */
package com.talrabex.las.web.control;

import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.security.Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;

/**
 * Handles scheduling submissions for URL requester tasks.
 * 
 */
public class ScheduleURLRequesterController extends ScheduleController {
	
	protected final Log logger = LogFactory.getLog(getClass());
	
	public ScheduleURLRequesterController() {
		super();
	}
	
	/**
	 * Form backing object.
	 */    
	protected Object formBackingObject(HttpServletRequest request) 
			throws Exception {
		SchedulerInformation schedulerInformation =
			new SchedulerInformation();
		// default to url-requester
		schedulerInformation.setTaskType("url-requester");		
		// populating from login information
		HttpSession session = request.getSession(true);
		// getSession(true) creates a session when none exists, so a visitor without one gets a new
		// empty session, loginObj is null and the permission call is skipped.
		Object loginObj = session.getAttribute("login");
		if (loginObj != null) {
			Login login = (Login) loginObj;
			this.verifyUserAccountPermission(schedulerInformation, login);
		}
		return schedulerInformation;
		
	} // formBackingObject
	
	/**
	 * Reference data for the form.
	 * 
	 */    
	protected Map<String, Object> referenceData(HttpServletRequest request)
			throws Exception {
		// The form needs no reference data, so an empty mutable map is returned.
		return new HashMap<String, Object>();		
	} // referenceData
	
	/**
	 * ModelAndView to render the response.
	 * 
	 * @param request
	 * @param response
	 * @param command
	 * @param errors
	 * @return ModelAndView dispatched to next view.
	 * @throws Exception
	 */
    public ModelAndView onSubmit(HttpServletRequest request, 
    		HttpServletResponse response, Object command, 
    		BindException errors) 
    		throws Exception {
        
        SchedulerInformation schedulerInformation = 
        	(SchedulerInformation) command;
        
        // populating from login informaiton
		HttpSession session = request.getSession(true);
		Object loginObj = session.getAttribute("login");
		if (loginObj != null) {
			Login login = (Login) loginObj;
			this.verifyUserAccountPermission(schedulerInformation, login);
		}

		// Keeps only pairs whose name is non-null and non-empty. Each kept name is paired with the
		// value at the same index, or "" when that value is missing or null. For example, names
		// {"a", "", "b"} with values {"1", "2"} become {"a", "b"} and {"1", ""}.
		String[] rawNames = schedulerInformation.getNames();
		String[] rawValues = schedulerInformation.getValues();
		List<String> nameList = new ArrayList<String>();
		List<String> valueList = new ArrayList<String>();
		if (rawNames != null) {
			for (int i = 0; i < rawNames.length; i++) {
				if (rawNames[i] != null && rawNames[i].length() > 0) {
					nameList.add(rawNames[i]);
					valueList.add((rawValues != null && i < rawValues.length
							&& rawValues[i] != null) ? rawValues[i] : "");
				}
			}
		}
		// Each kept name adds exactly one value, so both arrays stay the same length. An empty
		// result is stored as null rather than as a zero-length array.
		String[] pnames = nameList.isEmpty() ? null
				: nameList.toArray(new String[nameList.size()]);
		schedulerInformation.setNames(pnames);
		String[] pValues = valueList.isEmpty() ? null
				: valueList.toArray(new String[valueList.size()]);		
		schedulerInformation.setValues(pValues);

		// adjust task name
		if (schedulerInformation.getTaskName() == null || 
				schedulerInformation.getTaskName().length() == 0) {
			// If the task name is blank and targetURL is also null, the task name stays null.
			schedulerInformation.setTaskName(
					schedulerInformation.getTargetURL());
		}

		String jobName = schedulerService.scheduleURLRequester(
				schedulerInformation);
		
		Map<String, Object> map = new HashMap<String, Object>();
		// A null job name from the scheduler service is shown to the view as scheduled=false. The
		// whole model reaches the success view under the single key "map".
		map.put("scheduled", (jobName != null));
		map.put("schedulerInformation", schedulerInformation);
        return new ModelAndView(getSuccessView(), "map", map);
        
    } // onSubmit	
    

} // ScheduleURLRequesterController
