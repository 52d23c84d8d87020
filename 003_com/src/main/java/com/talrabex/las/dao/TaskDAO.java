/*
 * Data-access contract for Task entities keyed by Long ids, adding a filtered, paged and sorted
 * task listing query.
 */
package com.talrabex.las.dao;

import com.talrabex.las.task.Task;
import com.selmevia.publisher.common.dao.GenericDAO;

import java.util.List;

public interface TaskDAO extends GenericDAO<Task, Long> {
    public List<Task> getScheduledTaskList(Integer firstResult, Integer maxResult, Long taskId, String taskName, boolean isOnlyActive, String sortProperty, boolean isAscendingOrder);
}
