package com.talrabex.insight.admin.collserver.task;

/**
 * Responds to events when a task item is complete.
 */
public interface CcTaskItemListener
{
	/**
	 * Called from setTaskItemComplete after times are stored, once per completion.
	 */
	public void taskItemCompleted(CcTaskItem taskItem);
}
