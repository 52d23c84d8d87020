/*
 * Validates schedule commands with fewer checks than the base validator. When the task type is
 * "loader" it accepts the command unchanged. For any other type it only requires institutionId,
 * collectionId and vcId to be non-blank.
 */
package com.talrabex.las.web.control;

import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.util.ExceptionUtil;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;

public class ScheduleLoaderValidator extends ScheduleValidator {

    /**
     * Replaces the base validate entirely and does not call it, so status, array-field bounds,
     * theme, user group and the other base checks never run for this validator.
     */
    @Override
    public void validate(Object command, Errors errors) {
        logger.debug("ScheduleLoaderValidater(..)");
        SchedulerInformation sInfo = (SchedulerInformation) command;
        String taskType = sInfo.getTaskType();
        if ("loader".equals(taskType)) {
            return;
        }
        
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "institutionId",
                "required.institutionId", ExceptionUtil
                        .getMessage("error.institution-id-required"));
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "collectionId",
                "required.collectionId", ExceptionUtil
                        .getMessage("error.collection-id-required"));
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "vcId",
                "required.vcId", ExceptionUtil
                        .getMessage("error.vc-id-required"));
        
    } // validate
    
} // ScheduleLoaderValidator
