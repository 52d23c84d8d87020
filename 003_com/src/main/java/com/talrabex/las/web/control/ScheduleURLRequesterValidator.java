package com.talrabex.las.web.control;

import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.util.ExceptionUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;

/**
 * Validates URL requester scheduling requests. Verifies that the target URL
 * is present and uses the http or https protocol.
 * 
 */
public class ScheduleURLRequesterValidator extends ScheduleValidator {
    
    protected final Log logger = LogFactory.getLog(getClass());

    public boolean supports(Class clazz) {
        return clazz.equals(SchedulerInformation.class);
    } // supports
    
    public void validate(Object command, Errors errors) {
    	logger.debug("validate(..)");
        SchedulerInformation sInfo = (SchedulerInformation) command;
    	String taskType = sInfo.getTaskType();
    	// Only url-requester tasks are checked here. Because the base validate is not called, the
    	// identifier and metadata rules do not apply to these tasks.
    	if (!"url-requester".equals(taskType)) {
    		return;
    	}
        
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "targetURL",
                "required.targetURL", ExceptionUtil
                        .getMessage("error.target-url-required"));        

        // This runs even when the required check has already failed, so a blank or missing URL
        // gets two errors on targetURL.
        validateTargetURL(errors, "targetURL", "tergetURL",
        		sInfo.getTargetURL(), "required.targetURL");
        
    } // validate
    
    /**
     * Validates targetURL input field.
     * 
     * @param errors
     * @param field
     * @param fieldLabel
     * @param targetURL
     * @param errorCode
     */
    protected void validateTargetURL
			(Errors errors, String field, String fieldLabel,
            String targetURL, String errorCode) {
        
		if (targetURL == null || !(targetURL.startsWith("http://") || 
				targetURL.startsWith("https://"))) {
			errors.rejectValue
			(field, errorCode, new Object[] {targetURL, fieldLabel}, 
					ExceptionUtil
	                .getMessage("error.invalid-http-protocol"));
			return;
		} 		
        
    } // validateTargetURL    

} // ScheduleURLRequesterValidator
