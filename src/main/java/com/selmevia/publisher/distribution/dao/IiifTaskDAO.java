package com.selmevia.publisher.distribution.dao;

import com.selmevia.publisher.common.dao.GenericDAO;
import com.selmevia.publisher.distribution.task.IiifTask;

/**
 * Data access for IIIF tasks, with only the generic operations.
 */
public interface IiifTaskDAO extends GenericDAO<IiifTask, Long> {
}
