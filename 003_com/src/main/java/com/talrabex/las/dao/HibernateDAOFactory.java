/*
 * Supplies the Hibernate-backed DAOs for the factory's abstract getters, creating a new instance
 * on every call instead of reusing one.
 */
package com.talrabex.las.dao;

import com.selmevia.publisher.dao.AncillaryIndexDAO;
import com.selmevia.publisher.dao.HibernateAncillaryIndexDAO;

public class HibernateDAOFactory extends DAOFactory {

	@Override
	public TaskDAO getTaskDAO() {
		return new HibernateTaskDAO();
	}
	
	@Override
	public TaskLogDAO getTaskLogDAO() {
		return new HibernateTaskLogDAO();
	}

	@Override
	public FieldDAO getFieldDAO() {
		return new HibernateFieldDAO();
	}

    @Override
    public AncillaryIndexDAO getAncillaryIndexDAO() {
        return new HibernateAncillaryIndexDAO();
    }
    
}
