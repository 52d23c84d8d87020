package com.selmevia.publisher.distribution.quartz;

import com.talrabex.las.quartz.QuartzJob;
import com.selmevia.publisher.distribution.task.IiifTask;

/**
 * A Quartz job that runs an IIIF task.
 */
public interface IiifQuartzJob extends QuartzJob {

	/**
	 * Declared to throw any exception, so callers must catch Exception.
	 */
	void execute() throws Exception;

	IiifTask getTask();

	void setTask(IiifTask theTask);
}
