/*
 * Gives the generic Hibernate DAO the IiifTask entity class, so its operations work on IIIF tasks.
 */
package com.selmevia.publisher.distribution.dao;

import com.selmevia.publisher.common.dao.HibernateDAO;
import com.selmevia.publisher.distribution.task.IiifTask;

/**
 * Hibernate-backed IiifTaskDAO.
 */
public class HibernateIiifTaskDAO extends HibernateDAO<IiifTask, Long> implements IiifTaskDAO {

	public HibernateIiifTaskDAO() {
		super(IiifTask.class);
	}
}
