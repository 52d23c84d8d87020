/*
 * Data-access contract for TaskLog entities keyed by Long ids, adding nothing.
 */
package com.talrabex.las.dao;

import com.talrabex.las.task.TaskLog;
import com.selmevia.publisher.common.dao.GenericDAO;

public interface TaskLogDAO extends GenericDAO<TaskLog, Long> {

}
