/*
 * Generic Hibernate data access for TaskLog, bound to its entity class at construction.
 */
package com.talrabex.las.dao;

import com.talrabex.las.task.TaskLog;
import com.selmevia.publisher.common.dao.HibernateDAO;

public class HibernateTaskLogDAO extends HibernateDAO<TaskLog, Long> implements TaskLogDAO {

    public HibernateTaskLogDAO() {
        super(TaskLog.class);
    }

}
