package com.selmevia.publisher.distribution.dao;

import com.selmevia.publisher.common.dao.GenericDAO;
import com.selmevia.publisher.distribution.task.IiifTaskLog;

/**
 * Data access for IIIF task logs, with only the generic operations.
 */
public interface IiifTaskLogDAO extends GenericDAO<IiifTaskLog, Long> {
}
