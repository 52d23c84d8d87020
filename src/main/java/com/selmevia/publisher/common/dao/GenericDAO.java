package com.selmevia.publisher.common.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The generic DAO pattern interface.
 * 
 * @param <T> the class to be persisted
 * @param <ID> the identity/key value for the type <T>
 */
public interface GenericDAO<T, ID extends Serializable> {

	public T findByPrimaryKey(ID id);

	/**
	 * first is a zero-based offset into the results, and pageSize is the most that are returned.
	 */
	public List<T> findAll(int first, int pageSize);

	/**
	 * Instances like the example, leaving out its null properties and the named ones.
	 */
	public List<T> findByExample(T exampleInstance, String[] excludeProperty);

	/**
	 * Returns the persisted entity, which callers should use in place of the argument.
	 */
	public T save(T entity);

	/**
	 * Like save, this takes effect in the current transaction, between beginTransaction and
	 * commitTransaction.
	 */
	public void delete(T entity);

	public void beginTransaction();

	public void commitTransaction();
}
