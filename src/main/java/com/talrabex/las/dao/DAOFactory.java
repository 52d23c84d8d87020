package com.talrabex.las.dao;

/**
 * Hands out the LAS's DAOs; HibernateDAOFactory gives the Hibernate ones.
 */
public abstract class DAOFactory {

	public abstract TaskDAO getTaskDAO();

	public abstract TaskLogDAO getTaskLogDAO();

	public abstract FieldDAO getFieldDAO();

	public abstract AncillaryIndexDAO getAncillaryIndexDAO();
}
