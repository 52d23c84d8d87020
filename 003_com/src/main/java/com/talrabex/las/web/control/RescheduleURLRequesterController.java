/*
 * Reuses the loader reschedule flow, including both user-management permission checks and the full
 * copy of login details. The only change is that the accepted task type is "url-requester".
 */
package com.talrabex.las.web.control;

import com.talrabex.las.LASException;
import com.talrabex.las.service.QueryService;
import com.talrabex.las.util.ExceptionUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the form for rescheduling an existing URL requester task.
 */
public class RescheduleURLRequesterController extends RescheduleLoaderController
{
	protected final Log logger = LogFactory.getLog(getClass());
    protected QueryService queryService = null;

    protected void checkTaskType(String taskType) throws LASException
    {
        if (taskType == null || ! taskType.equals("url-requester"))
        {
            ExceptionUtil.throwLASException("error.invalid-url-for-url-requester-reschedule");
        }
    }
}
