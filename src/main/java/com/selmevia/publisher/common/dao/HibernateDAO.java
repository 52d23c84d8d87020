/*
 * Implements GenericDAO on Hibernate. Each method fetches DBUtil's current session anew rather
 * than holding one, so all calls share whatever session and transaction DBUtil keeps. Reads go
 * through Criteria queries on persistentClass.
 */
package com.selmevia.publisher.common.dao;

import com.selmevia.publisher.common.util.db.DBUtil;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;

/**
 * GenericDAO on Hibernate. Every call runs on DBUtil's current session, so callers begin and
 * commit the transaction around them (beginTransaction, commitTransaction).
 */
public class HibernateDAO<T, ID extends Serializable> implements GenericDAO<T, ID> {

	protected Class<T> persistentClass;

	public HibernateDAO(Class<T> persistentClass) {
		this.persistentClass = persistentClass;
	}

	protected Session getSession() {
		return DBUtil.getCurrentSession();
	}

	@SuppressWarnings("unchecked")
	public T findByPrimaryKey(ID id) {
		// Hibernate's get returns null when no row has that key.
		return (T) getSession().get(persistentClass, id);
	}

	@SuppressWarnings("unchecked")
	public List<T> findAll(int first, int pageSize) {
		Criteria crit = getSession().createCriteria(persistentClass);
		// first is a zero-based row offset, so first 40 with pageSize 20 returns rows 40 to 59.
		crit.setFirstResult(first);
		crit.setMaxResults(pageSize);
		return crit.list();
	}

	@SuppressWarnings("unchecked")
	public List<T> findByExample(T exampleInstance, String[] excludeProperty) {
		Example example = Example.create(exampleInstance);
		if (excludeProperty != null) {
			for (String exclude : excludeProperty) {
				example.excludeProperty(exclude);
			}
		}
		return getSession().createCriteria(persistentClass).add(example).list();
	}

	public T save(T entity) {
		// saveOrUpdate inserts a new entity or updates one with an identifier; the same instance
		// is returned.
		getSession().saveOrUpdate(entity);
		return entity;
	}

	public void delete(T entity) {
		getSession().delete(entity);
	}

	public void beginTransaction() {
		DBUtil.beginTransaction();
	}

	public void commitTransaction() {
		DBUtil.commitTransaction();
	}
}
