package com.talrabex.las.command;

/**
 * Criteria for a paged and sorted task lookup. As in TaskLogQuery, a null boxed field means "not
 * given". Unlike TaskLogQuery it has no explicit constructor, so it uses the default one.
 */
public class TaskQuery {
	
	/** The first result. */
	protected Integer firstResult = null;

	/** The max result. */
	protected Integer maxResult = null;
	
	/** The task id. */
	protected Long taskId = null;
	
	/** The task name. */
	protected String taskName = null;
	
	/** Whether only active tasks are queried. */
	protected boolean onlyActive = true;
	
	/** The sorting property. */
	protected String sortProperty = null;
	
	/** The ascending order. */
	protected boolean ascendingOrder = true;

	/**
	 * Sets the first result.
	 *
	 * @param first the firstResult to set
	 */
	public void setFirstResult(Integer first) {
		// Null means no starting offset was given. Values are not checked against a range.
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
		// Null means no limit was given. Zero and negative values are stored unchanged.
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
	
	/**
	 * Sets the task name.
	 *
	 * @param theTaskName the task name to set
	 */
	public void setTaskName(String theTaskName) {
		// Stored exactly as passed. Nothing here trims it or treats an empty string as unset.
		this.taskName = theTaskName;
	}

	/**
	 * Gets the task name.
	 *
	 * @return String
	 */
	public String getTaskName() {
		return this.taskName;
	}	
	
	/**
	 * Sets the only active.
	 *
	 * @param isOnlyActive the new only active
	 */
	public void setOnlyActive(boolean isOnlyActive) {
		// Defaults to true, so a new query is limited to active tasks unless set to false.
		this.onlyActive = isOnlyActive;
	}

	/**
	 * Checks if is only active.
	 *
	 * @return boolean
	 */
	public boolean isOnlyActive() {
		return this.onlyActive;
	}
	
	/**
	 * Sets the sort property.
	 *
	 * @param s the new sort property
	 */
	public void setSortProperty(String s) {
		// Any string is accepted, including null. It is not checked against task properties.
		this.sortProperty = s;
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
	 * Sets the ascending order.
	 *
	 * @param isAscendingOrder the new up or down order
	 */
	public void setAscendingOrder(boolean isAscendingOrder) {
		this.ascendingOrder = isAscendingOrder;
	}

	/**
	 * Checks if is up or down order.
	 *
	 * @return boolean
	 */
	public boolean isAscendingOrder() {
		return this.ascendingOrder;
	}
	
}
