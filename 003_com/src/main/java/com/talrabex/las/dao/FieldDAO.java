/*
 * Data-access contract for Field entities keyed by Long ids.
 */
package com.talrabex.las.dao;

import com.talrabex.las.task.field.Field;
import com.selmevia.publisher.common.dao.GenericDAO;

public interface FieldDAO extends GenericDAO<Field, Long> {
}
