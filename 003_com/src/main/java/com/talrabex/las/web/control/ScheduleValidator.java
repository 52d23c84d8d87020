/*
 * Validates schedule commands bound to SchedulerInformation, skipping every check when the task
 * type is "loader". For other types it requires a set of non-blank text fields and limits status
 * to two literal values. Each of six string-array fields must have a length within a min/max pair
 * set through the bean setters. The bounds are checked lazily on the first array-field check, and
 * the fieldsMinMaxValidated flag, shared by later calls on the same instance, stops that check
 * from repeating. User input errors go into the Errors object in call order; only inconsistent
 * bounds throw.
 */
package com.talrabex.las.web.control;

import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.service.CronService;
import com.talrabex.las.util.ExceptionUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

/**
 * Base validator for schedule requests. Provides basic validation of the
 * job's generic metadata information.
 * 
 */
public class ScheduleValidator implements Validator {
    
    protected final Log logger = LogFactory.getLog(getClass());
    
    /**
     * Set true only after validateFieldsMinMaxConfig passes. Once true, bounds changed through the
     * setters are no longer checked. While any pair is inconsistent the flag stays false, so every
     * validation attempt throws again.
     */
    protected boolean fieldsMinMaxValidated = false;    
    
    public static final int LAST_DAY_OF_MONTH = -1;
    
    protected CronService cronService = null;
    /**
     * All bounds default to 0. With the check in validateArrayField, a null array then passes, but
     * any array with one or more entries exceeds the max and is rejected until a larger max is
     * configured.
     */
    protected int summaryMax = 0;
    protected int summaryMin = 0;
    protected int titleMax = 0;
    protected int titleMin = 0;
    protected int whatMax = 0;
    protected int whatMin = 0;
    protected int whenMax = 0;
    protected int whenMin = 0;
    protected int whereMax = 0;
    protected int whereMin = 0;
    protected int whoMax = 0;
    protected int whoMin = 0;    
  
    /**
     * Accepts only SchedulerInformation itself; a subclass returns false because equals is used
     * rather than isAssignableFrom.
     */
    public boolean supports(Class clazz) {
        return clazz.equals(SchedulerInformation.class);
    } // supports
    
    public void validate(Object command, Errors errors) {
    	logger.debug("validate(..)");
        SchedulerInformation sInfo = (SchedulerInformation) command;
    	String taskType = sInfo.getTaskType();
    	// A loader task returns with no errors at all, so none of the checks below apply to it.
    	if ("loader".equals(taskType)) {
    		return;
    	}
        
        // rejectIfEmptyOrWhitespace records an error when the bound value is null, empty or only
        // whitespace. Each check adds its own error, so several fields can be reported at once.
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "institutionId",
                "required.institutionId", ExceptionUtil
                        .getMessage("error.institution-id-required"));
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "collectionId",
                "required.collectionId", ExceptionUtil
                        .getMessage("error.collection-id-required"));
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "vcId",
                "required.vcId", ExceptionUtil
                        .getMessage("error.vc-id-required"));
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "theme",
                "required.theme", ExceptionUtil
                        .getMessage("error.theme-required"));
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "headerGraphicURL",
                "required.headerGraphicURL", ExceptionUtil
                        .getMessage("error.header-graphic-url-required"));
                         
        // Status and the array fields go through the helpers below, so the rejected value or bound
        // and a display label can be passed as message arguments.
        validateStatusField(errors, "status", "Status", sInfo.getStatus(),
        		"required.status");
        validateArrayField(errors, "whoFields", "Who Fields", 
        		sInfo.getWhoFields(), "required.whoFields", whoMin, whoMax);
        validateArrayField(errors, "whatFields", "What Fields", 
        		sInfo.getWhatFields(), "required.whatFields", whatMin, whatMax);
        validateArrayField(errors, "whereFields", "Where Fields", 
        		sInfo.getWhereFields(), "required.whereFields", whereMin, 
        		whereMax);
        validateArrayField(errors, "whenFields", "When Fields", 
        		sInfo.getWhenFields(), "required.whenFields", whenMin, whenMax);
        validateArrayField(errors, "titleFields", "Title Fields", 
        		sInfo.getTitleFields(), "required.titleFields", titleMin, 
        		titleMax);
        validateArrayField(errors, "summaryFields", "Summary Fields", 
        		sInfo.getSummaryFields(), "required.summaryFields", summaryMin, 
        		summaryMax); 
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "userGroup",
                "required.userGroup", ExceptionUtil
                        .getMessage("error.user-group-required"));
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "accessLevel",
                "required.accessLevel", ExceptionUtil
                        .getMessage("error.access-level-requied"));
        
    } // validate
    
    protected void validateStatusField
    		(Errors errors, String field, String fieldLabel, String status, 
    		String errorCode) {
    	// Only the exact, case-sensitive strings "active" and "inactive" pass. Null, "Active" or
    	// an empty string are rejected, with the status value and label as arguments.
    	if (!(status != null && (status.equals("active") || 
    			status.equals("inactive")))) {
			errors.rejectValue
					(field, errorCode, new Object[] {status, fieldLabel}, 
							ExceptionUtil.getMessage("error.status-selection"));
			return;
    	}   	
    	
    } // validateStatusField
    
    protected void validateArrayField
			(Errors errors, String field, String fieldLabel, 
			String[] fieldEntries, String errorCode, 
			int minLength, int maxLength) {
    	// The config check runs before the first comparison, so an inconsistent min/max pair
    	// throws instead of producing misleading user errors.
    	if (!fieldsMinMaxValidated) {
    		validateFieldsMinMaxConfig();
    	}
		 // Because && binds tighter than ||, this reads as (non-null and shorter than min) or
		 // (null while min is above zero). For example, with min 1 and max 3, a null or empty
		 // array is rejected with argument "1", a four-entry array falls to the else branch and is
		 // rejected with "3", and one to three entries pass.
		 if ((fieldEntries != null && fieldEntries.length < minLength || 
				 fieldEntries == null && minLength > 0)) {
		     errors.rejectValue
		         (field, errorCode, new Object[] {Integer.toString(
		        		 minLength), fieldLabel}, 
				  		ExceptionUtil.getMessage("error.field-min-selection"));
		     return;
		 } else if (fieldEntries != null && fieldEntries.length > maxLength) {
		     errors.rejectValue
		         (field, errorCode, new Object[] {Integer.toString(
		        		 maxLength), fieldLabel}, 
				  		ExceptionUtil.getMessage("error.field-max-selection"));
		     return;
		 } // if       
		
    } // validateArrayField
    
    /**
     * Validates the MIN and MAX fields are acceptable values.
     */
    protected void validateFieldsMinMaxConfig() {
        // Each pair must satisfy 0 <= min <= max. The first failing pair throws with its field
        // name appended to the message, and later pairs are not examined.
        if (summaryMin > summaryMax || summaryMin < 0) {
            throw new RuntimeException
            ( ExceptionUtil.getMessage(
                    "error.config-min-max-field-lengths") + " summaryFields");
        }
        if (titleMin > titleMax || titleMin < 0) {
            throw new RuntimeException
            ( ExceptionUtil.getMessage(
                    "error.config-min-max-field-lengths") + " titleFields");
        }
        if (whatMin > whatMax || whatMin < 0) {
            throw new RuntimeException
            ( ExceptionUtil.getMessage(
                    "error.config-min-max-field-lengths") + " whatFields");
        }
        if (whereMin > whereMax || whereMin < 0) {
            throw new RuntimeException
            ( ExceptionUtil.getMessage(
                    "error.config-min-max-field-lengths") + " whereFields");
        }
        if (whenMin > whenMax || whenMin < 0) {
            throw new RuntimeException
            ( ExceptionUtil.getMessage(
                    "error.config-min-max-field-lengths") + " whenFields");
        }
        if (whoMin > whoMax || whoMin < 0) {
            throw new RuntimeException
            ( ExceptionUtil.getMessage(
                    "error.config-min-max-field-lengths") + " whoFields");
        }
        fieldsMinMaxValidated = true;
    } // validateFieldsMinMaxConfig
    
    public void setSummaryMax(int theSummaryMax) {
        summaryMax = theSummaryMax;
    } // setSummaryMax
    
    public int getSummaryMax() {
        return summaryMax;
    } // getSummaryMax
    
    public void setSummaryMin(int theSummaryMin) {
        summaryMin = theSummaryMin;
    } // setSummaryMin
    
    public int getSummaryMin() {
        return summaryMin;
    } // getSummaryMin
    
    public void setTitleMax(int theTitleMax) {
        titleMax = theTitleMax;
    } // setTitleMax
    
    public int getTitleMax() {
        return titleMax;
    } // getTitleMax
    
    public void setTitleMin(int theTitleMin) {
        titleMin = theTitleMin;
    } // setTitleMin
    
    public int getTitleMin() {
        return titleMin;
    } // getTitleMin
    
    public void setWhatMax(int theWhatMax) {
        whatMax = theWhatMax;
    } // setWhatMax
    
    public int getWhatMax() {
        return whatMax;
    } // getWhatMax
    
    public void setWhatMin(int theWhatMin) {
        whatMin = theWhatMin;
    } // setWhatMin
    
    public int getWhatMin() {
        return whatMin;
    } // getWhatMin
    
    public void setWhenMax(int theWhenMax) {
        whenMax = theWhenMax;
    } // setWhenMax
    
    public int getWhenMax() {
        return whenMax;
    } // getWhenMax
    
    public void setWhenMin(int theWhenMin) {
        whenMin = theWhenMin;
    } // setWhenMin
    
    public int getWhenMin() {
        return whenMin;
    } // getWhenMin
    
    public void setWhereMax(int theWhereMax) {
        whereMax = theWhereMax;
    } // setWhereMax
    
    public int getWhereMax() {
        return whereMax;
    } // getWhereMax
    
    public void setWhereMin(int theWhereMin) {
        whereMin = theWhereMin;
    } // setWhereMin
    
    public int getWhereMin() {
        return whereMin;
    } // getWhereMin
    
    public void setWhoMax(int theWhoMax) {
        whoMax = theWhoMax;
    } // setWhoMax
    
    public int getWhoMax() {
        return whoMax;
    } // getWhoMax
    
    public void setWhoMin(int theWhoMin) {
        whoMin = theWhoMin;
    } // setWhoMin
    
    public int getWhoMin() {
        return whoMin;
    } // getWhoMin

} // ScheduleValidator
