package com.talrabex.las.dao;

import java.io.Serializable;

/**
 * The LAS's name for the publisher's Hibernate DAO (the same class, on the same session factory).
 */
public class HibernateDAO<T, ID extends Serializable> extends com.selmevia.publisher.common.dao.HibernateDAO<T, ID>
		implements GenericDAO<T, ID> {

	/**
	 * This class adds only the LAS GenericDAO type, and all behaviour comes from the publisher's
	 * class.
	 */
	public HibernateDAO(Class<T> persistentClass) {
		super(persistentClass);
	}
}
