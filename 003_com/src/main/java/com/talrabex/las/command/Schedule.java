/*
 * Declares a schedule contract with getter and setter pairs for per-unit string arrays, a weekly
 * flag and a separate cron expression string.
 */
package com.talrabex.las.command;

public interface Schedule {

	/**
	 * Each constant's value spells its own name, so the set can serve as string keys naming
	 * schedule units.
	 */
	public static final String WEEK = "WEEK";
	public static final String SECONDS = "SECONDS";
	public static final String MINUTES = "MINUTES";
	public static final String HOURS = "HOURS";
	public static final String MONTH = "MONTH";
	public static final String DAY_OF_MONTH = "DAY_OF_MONTH";
	public static final String DAY_OF_WEEK = "DAY_OF_WEEK";

	public void setHours(String[] hours);
	public String[] getHours();
	public void setMinutes(String[] minutes);
	public String[] getMinutes();
	public void setSeconds(String[] seconds);
	public String[] getSeconds();
	public void setWeekly(boolean weekly);
	public boolean isWeekly();
	public void setDayOfWeek(String[] dayOfWeek);
	public String[] getDayOfWeek();
	public void setDayOfMonth(String[] dayOfMonth);
	public String[] getDayOfMonth();
	public void setMonth(String[] month);
	public String[] getMonth();
	/**
	 * The interface leaves open how this string relates to the per-unit arrays.
	 */
	public String getCronExpression();
	public void setCronExpression(String cronExpression);

}
