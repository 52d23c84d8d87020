/*
 * Generic Hibernate data access for Field, bound to its entity class at construction.
 */
package com.talrabex.las.dao;

import com.talrabex.las.task.field.Field;
import com.selmevia.publisher.common.dao.HibernateDAO;

public class HibernateFieldDAO extends HibernateDAO<Field, Long> implements FieldDAO {

    public HibernateFieldDAO() {
        super(Field.class);
    }

}
