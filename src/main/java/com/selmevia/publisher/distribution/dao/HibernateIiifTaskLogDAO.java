/*
 * Gives the generic Hibernate DAO the IiifTaskLog entity class, so its operations work on IIIF
 * task log records.
 */
package com.selmevia.publisher.distribution.dao;

import com.selmevia.publisher.common.dao.HibernateDAO;
import com.selmevia.publisher.distribution.task.IiifTaskLog;

/**
 * Hibernate-backed IiifTaskLogDAO.
 */
public class HibernateIiifTaskLogDAO extends HibernateDAO<IiifTaskLog, Long> implements IiifTaskLogDAO {

	public HibernateIiifTaskLogDAO() {
		super(IiifTaskLog.class);
	}
}
