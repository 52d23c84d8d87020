package com.talrabex.insight.core.util;

import com.talrabex.insight.server.ResourceBundleString;

/**
 * Container class for coordinating metric names (strings) with their
 * metric ids.
 */
public class MetricNameTuple
{
	/** The name of the metric. */
	public String name;
	/** The metric id */
	public int metric;
	/** 
	 * the metric name broken into a rbs array, which can be internalized
	 * and parameterized. 
	 */
	public ResourceBundleString[] rbsName;


	/**
	 * Create a new MetricNameTuple (name-id pair)
	 * @param name the metric display name for the metric
	 * @param metric the metric id
	 */
	public MetricNameTuple(String name, int metric)
	{
		// Only the plain name is set; rbsName stays null, so toRbsArray returns null.
		this.name = name;
		this.metric = metric;
	}

	/**
	 * Create a new MetricNameTuple (name-id pair)
	 * @param rbsName the metric display name for the metric
	 * @param metric the metric id
	 */
	public MetricNameTuple(ResourceBundleString[] rbsName, int metric)
	{
		// The array is kept by reference, not copied, and name stays null, so toString returns
		// null here.
		this.rbsName = rbsName;
		this.metric = metric;
	}


	/**
	 * returns the name of the metric
	 */
	public String toString()
	{
		return name;
	}

	/**
	 * returns the the rbs array of the metric name.
	 */
	public ResourceBundleString[] toRbsArray()
	{
		return rbsName;
	}

} // end class MetricNameTuple
