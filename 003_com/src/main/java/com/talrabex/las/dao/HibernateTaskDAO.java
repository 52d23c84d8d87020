/*
 * Hibernate data access for Task entities. The inherited generic operations come from HibernateDAO
 * bound to Task.class, and getScheduledTaskList builds a Criteria query on the current session.
 * Each nullable argument adds its paging limit or equality filter only when it is non-null. The
 * active flag drops tasks whose status is "deleted", and the result is sorted on one property. The
 * session is fetched rather than opened, and this method does not close it.
 */
package com.talrabex.las.dao;

import com.talrabex.las.LASException;
import com.talrabex.las.task.Task;
import com.selmevia.publisher.common.dao.HibernateDAO;
import com.selmevia.publisher.common.util.db.DBUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class HibernateTaskDAO extends HibernateDAO<Task, Long> implements TaskDAO {

    protected final Log logger = LogFactory.getLog(getClass());

    public HibernateTaskDAO() {
        super(Task.class);
    }

    @SuppressWarnings("unchecked")
    public List<Task> getScheduledTaskList(Integer firstResult, Integer maxResult, Long taskId, String taskName, boolean isOnlyActive, String sortProperty, boolean isAscendingOrder) throws LASException {

        logger.debug("getScheduledTaskList(...)");
        List<Task> taskList = null;
        Session session = null;

        // Get the current session
        session = DBUtil.getCurrentSession();
        Criteria crit = session.createCriteria(Task.class);

        // Paging applies to the sorted result, so firstResult 20 with maxResult 10 returns rows 21
        // to 30.
        if (firstResult != null) {
            crit.setFirstResult(firstResult);
        }

        if (maxResult != null) {
            crit.setMaxResults(maxResult);
        }

        if (taskId != null) {
            crit.add(Restrictions.eq("id", taskId));
        }
        if (taskName != null) {
            crit.add(Restrictions.eq("name", taskName));
        }
        if (isOnlyActive) {
            crit.add(Restrictions.ne("status", "deleted"));
        }

        // A null sortProperty falls back to id, so an order is always applied.
        if (sortProperty == null) {
            sortProperty = "id";
        }

        if (isAscendingOrder) {
            taskList = crit.addOrder(Order.asc(sortProperty)).list();
        } else {
            taskList = crit.addOrder(Order.desc(sortProperty)).list();
        }

        return taskList;
    }
}
