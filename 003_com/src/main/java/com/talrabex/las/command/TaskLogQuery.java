package com.talrabex.las.command;

/**
 * Criteria for a paged and sorted task-log lookup. A null boxed field means that criterion was
 * never set, unlike a zero value.
 */
public class TaskLogQuery {

	/** The first result. */
	protected Integer firstResult = null;

	/** The max result. */
	protected Integer maxResult = null;
	
	/** The task log id. */
	protected Long taskLogId = null;
	
	/** The sorting property. */
	protected String sortProperty = null;
	
	/** The ascending order. */
	protected boolean ascendingOrder = true;
	
	/** The task id. */
	protected Long taskId = null;

	/**
	 * Instantiates a new task log query.
	 */
	public TaskLogQuery() {
		//Do nothing
	}
	
	/**
	 * Sets the first result.
	 *
	 * @param first the firstResult to set
	 */
	public void setFirstResult(Integer first) {
		// Null means no starting offset was given. The class does not reject negative values.
		firstResult = first;
	}

	/**
	 * Gets the first result.
	 *
	 * @return Integer
	 */
	public Integer getFirstResult() {
		return firstResult;
	}

	/**
	 * Sets the max result.
	 *
	 * @param max the maxResult to set
	 */
	public void setMaxResult(Integer max) {
		// Null means no limit was given. A zero or negative value is stored as is.
		maxResult = max;
	}

	/**
	 * Gets the max result.
	 *
	 * @return Integer
	 */
	public Integer getMaxResult() {
		return maxResult;
	}
	
	/**
	 * Sets the task log id.
	 *
	 * @param id the new task log id
	 */
	public void setTaskLogId(Long id) {
		this.taskLogId = id;
	}
	
	/**
	 * Gets the task log id.
	 *
	 * @return Long
	 */
	public Long getTaskLogId() {
		return this.taskLogId;
	}
	
	/**
	 * Sets the sort property.
	 *
	 * @param sortProperty the sort property
	 */
	public void setSortProperty(String sortProperty) {
		// Stored as a raw string. Nothing here checks it against a known property name.
		this.sortProperty = sortProperty;
	}

	/**
	 * Gets the sort property.
	 *
	 * @return String
	 */
	public String getSortProperty() {
		return this.sortProperty;
	}
	
	/**
	 * Sets the up or down order.
	 *
	 * @param isAscendingOrder the new ascending order
	 */
	public void setAscendingOrder(boolean isAscendingOrder) {
		// True unless changed. It cannot be null, so the sort direction always has a value.
		this.ascendingOrder = isAscendingOrder;
	}

	/**
	 * Checks if is ascending order.
	 *
	 * @return boolean
	 */
	public boolean isAscendingOrder() {
		return this.ascendingOrder;
	}
	
	/**
	 * Sets the task id.
	 *
	 * @param id the new task id
	 */
	public void setTaskId(Long id) {
		this.taskId = id;
	}
	
	/**
	 * Gets the task id.
	 *
	 * @return Long
	 */
	public Long getTaskId() {
		return this.taskId;
	}	
	
}
