package com.talrabex.las.dao;

import com.selmevia.publisher.dao.AncillaryIndexDAO;

/**
 * Hands out the LAS's DAOs; HibernateDAOFactory gives the Hibernate ones.
 */
public abstract class DAOFactory {

	public abstract TaskDAO getTaskDAO();

	public abstract TaskLogDAO getTaskLogDAO();

	public abstract FieldDAO getFieldDAO();

	/**
	 * This DAO comes from the publisher package, not from the LAS DAOs.
	 */
	public abstract AncillaryIndexDAO getAncillaryIndexDAO();
}
