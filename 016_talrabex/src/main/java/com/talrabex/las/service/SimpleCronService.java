package com.talrabex.las.service;

import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.util.ExceptionUtil;

/**
* This class is responsible for constructing and applying 
* cron expressions.
*/
public class SimpleCronService implements CronService 
{
	
	/** Constant representing a condition in which the DayOfMonth
	 * field has the value of last day of month 
	 */
	public static final int LAST_DAY_OF_MONTH = 10000;
	
	/** 
	 * Populate the supplied SchedulerInformationObject cronExpression.
	 * @param sInfo SchedulerInformation containing source info.
	 */
	public void populateCronExpression(SchedulerInformation sInfo)
	throws LASException{
		String cronExpression = 
		  generateCronExpression(sInfo);
		
		sInfo.setCronExpression(cronExpression);		
	}
	
	/** 
	 * Method by which a cron expression is generated.
	 * @param sInfo SchedulerInformation containing source info.
	 */
	public String generateCronExpression(SchedulerInformation sInfo)
	throws LASException{
		
		String [] hours        = sInfo.getHours();
		String [] minutes      = sInfo.getMinutes();
		String [] seconds      = sInfo.getSeconds();
		String [] dayOfWeek    = null;
		String [] month        = null;
		String [] dayOfMonth   = null;
		// Weekly schedules require days of week; otherwise both month and day of month are
		// required and a missing one fails here.
		if(sInfo.isWeekly()){
			// get days of the week
			dayOfWeek    = sInfo.getDayOfWeek();
			if(dayOfWeek==null ||
				dayOfWeek.length < 1){
				ExceptionUtil.throwLASException("error.day-of-week-requierd-for-weekly");
			}
		} else {
			// get month and days of the month
			month        = sInfo.getMonth();
			if(month==null ||
				month.length < 1){
				ExceptionUtil.throwLASException("error.month-requierd-for-monthly");
			}
			dayOfMonth   = sInfo.getDayOfMonth();
			if(dayOfMonth==null ||
				dayOfMonth.length < 1){
				ExceptionUtil.throwLASException("error.day-of-month-required-for-monthly");
			}
		}
		return generateCronExpression(sInfo.isWeekly(), 
											   seconds, minutes, hours,
											   dayOfMonth, month, 
											   dayOfWeek);
	}
	
	/** 
	 * Method by which a cron expression is generated.
	 * @param weekly boolean
	 * @param seconds String []
	 * @param minutes String []
	 * @param hours String []
	 * @param dayOfMonth String []
	 * @param month String []
	 * @param dayOfWeek String []
	 */
	public String generateCronExpression(boolean weekly,
													 String [] seconds,
													 String [] minutes,
													 String [] hours,
													 String [] dayOfMonth,
													 String [] month,									
													 String [] dayOfWeek)
	throws LASException{
		
		// Fields are appended in the order seconds, minutes, hours, day of month, month, day of
		// week, e.g. 0 30 2 ? * 2 for a weekly run.
		StringBuffer sBuffer = new StringBuffer();
		
		// append seconds, minutes hours
		appendSecondsMinutesNours(
			sBuffer, seconds, minutes, hours);
		
		// append month and day of month 
		appendMonth(sBuffer, weekly, 
						dayOfMonth, month);
		
		// append day of week
		appendWeek(sBuffer, weekly, dayOfWeek);
		
		return sBuffer.toString();
	}
	
	/** 
	 * This method appends seconds, minutes, and hours.
	 * @param sBuffer StringBuffer
	 * @param seconds String []
	 * @param minutes String []
	 * @param hours String []
	 */
	protected void appendSecondsMinutesNours(
		StringBuffer sBuffer, 
		String [] seconds, 
		String [] minutes, 
		String [] hours)
	throws LASException{
		// append seconds, minutes and hours to sBuffer.
		if(seconds!=null){
			for(int i = 0; i < seconds.length; i++){
				String ss = seconds[i];
				// Null entries are skipped, but the comma depends on the index, so a null first
				// entry leaves the next value with a leading comma and no space.
				if(ss != null){
					// trim
					ss = ss.trim();
					// validate
					validateSeconds(ss);
					// append
					if(i==0){
						sBuffer.append(ss);
					} else {
						sBuffer.append(","+ss);
					}
				}
			}
		} else {
			// A null seconds array becomes a wildcard, though an explicit * entry is rejected by
			// validation.
			sBuffer.append("*");
		}
		
		
		if(minutes!=null){
			for(int i = 0; i < minutes.length; i++){
				String mm = minutes[i];
				if(mm != null){
					// trim
					mm = mm.trim();
					// validate
					validateMinutes(mm);
					// append
					if(i==0){
						sBuffer.append(" "+mm);
					} else {
						sBuffer.append(","+mm);
					}
				}
			}
		} else {
			sBuffer.append(" *");
		}
			
		if(hours!=null){
			for(int i = 0; i < hours.length; i++){
				String hh = hours[i];
				if(hh != null){
					// trim
					hh = hh.trim();
					// validate
					validateHours(hh);
					// append
					if(i==0){
						sBuffer.append(" "+hh);
					} else {
						sBuffer.append(","+hh);
					}
				}
			}
		} else {
			sBuffer.append(" *");
		}
	}
	
	
	/** 
	 * This method appends day of month and month.
	 * @param sBuffer StringBuffer
	 * @param weekly boolean
	 * @param dayOfMonth String []
	 * @param month String []
	 */
	protected void appendMonth(
			StringBuffer sBuffer,
			boolean weekly, 
			String [] dayOfMonth,
			String [] month)
	throws LASException{

		if(dayOfMonth!=null){
			for(int i = 0; i < dayOfMonth.length; i++){
				String dm = dayOfMonth[i];
				if(dm != null){					
					// trim
					dm = dm.trim();
					// validate
					validateDayOfMonth(dm);
					// append
					if(i==0){
						sBuffer.append(" "+dm);
					} else {
						sBuffer.append(","+dm);
					}
				}
			}
		} else {
			// Day of month and day of week cannot both be specified, so one of them gets ?
			// depending on the weekly flag.
			if(weekly) {
				sBuffer.append(" ?");
			} else {
				sBuffer.append(" *");
			}
		}
			
		if(month!=null){
			for(int i = 0; i < month.length; i++){
				String mm = month[i];
				if(mm != null){
					// trim
					mm = mm.trim();
					// validate
					validateMonth(mm);
					// append
					if(i==0){
						sBuffer.append(" "+mm);
					} else {
						sBuffer.append(","+mm);
					}
				}
			}
		} else {
			sBuffer.append(" *");
		}
	}
	
	/** 
	 * This method appends week.
	 * @param sBuffer StringBuffer
	 * @param weekly boolean
	 * @param dayOfWeek String []
	 */
	protected void appendWeek(
			StringBuffer sBuffer,
			boolean weekly, 
			String [] dayOfWeek)
	throws LASException{
		
		StringBuffer dayOfWeekBuffer = new StringBuffer();
		
		// append week
		if(dayOfWeek!=null){
			for(int i = 0; i < dayOfWeek.length; i++){
				String dw = dayOfWeek[i];
				if(dw != null){
					// trim
					dw = dw.trim();
					// validate
					validateDayOfWeek(dw);
					// append
					if(i==0){
						dayOfWeekBuffer.append(" "+dw);
					} else {
						dayOfWeekBuffer.append(","+dw);
					}
				}
			}
			// The day-of-week values collect in their own buffer and are appended together once
			// all validated.
			sBuffer.append(dayOfWeekBuffer);
		} else {
			// For non-weekly schedules the day of week is ?, matching the concrete day of month.
			if(!weekly) {
				sBuffer.append(" ?");
			} else {
				sBuffer.append(" *");
			}
		}
	}
	
	
	/**
	 * Validates a String representing the
	 * seconds of a CronExpression.
	 * @param seconds String
	 * @exception LASException
	 */
	public void validateSeconds(String seconds) 
	throws LASException {
		
		// check for null or *
		if(seconds==null || "*".equals(seconds)){
			// Seconds must be an explicit number; * is refused here.
			ExceptionUtil.throwLASException("error.invalid-value-for-seconds");
		}
		// check if integer:
		//   error invalid seconds
		// check if within range 0-59
		//   error invalid seconds
		int ss = -1;
		try{
			ss = Integer.parseInt(seconds);
		}catch(Exception e){
			ExceptionUtil.throwLASException("error.invalid-value-for-seconds", seconds);
		}
		// Valid seconds are 0 to 59 inclusive.
		if(ss < 0 || ss > 59){
			ExceptionUtil.throwLASException("error.seconds-out-of-bound", seconds);
		}
	}
	
	/**
	 * Validates a String representing the
	 * minutes of a CronExpression.
	 * @param minutes String
	 * @exception LASException
	 */
	public void validateMinutes(String minutes) 
	throws LASException {
		
		// check for null or *
		if(minutes==null || "*".equals(minutes)){
			ExceptionUtil.throwLASException("error.invalid-value-for-minutes", minutes);
		}
		// check if integer:
		//   error invalid minutes
		// check if within range 0-59
		//   error invalid minutes
		int mm = -1;
		try{
			mm = Integer.parseInt(minutes);
		}catch(Exception e){
			ExceptionUtil.throwLASException("error.invalid-value-for-minutes", minutes);
		}
		if(mm < 0 || mm > 59){
			ExceptionUtil.throwLASException("error.minutes-out-of-bound", minutes);
		}
	}
	
	/**
	 * Validates a String representing the
	 * hours of a CronExpression.
	 * @param hours String
	 * @exception LASException
	 */
	public void validateHours(String hours) 
	throws LASException {
		// check for null or *
		if(hours==null || "*".equals(hours)){
			ExceptionUtil.throwLASException("error.invalid-value-for-hours", hours);
		}
		// check if integer:
		//   error invalid hours
		// check if within range 0-23
		//   error invalid hours
		int hh = -1;
		try{
			hh = Integer.parseInt(hours);
		}catch(Exception e){
			ExceptionUtil.throwLASException("error.invalid-value-for-hours", hours);
		}
		// Valid hours are 0 to 23 inclusive.
		if(hh < 0 || hh > 23){
			ExceptionUtil.throwLASException("error.hours-out-of-bound", hours);
		}
	}
	
	/**
	 * Validates a String representing the
	 * day of week of a CronExpression.
	 * @param w String
	 * @exception LASException
	 */
	public void validateDayOfWeek(String w) 
	throws LASException{

		// check for null; * is accepted
		if(w==null){
			ExceptionUtil.throwLASException("error.invalid-value-for-day-of-week", w);
		}
		if (!("*".equals(w))) {
			try{
				int day = Integer.parseInt(w);
				// Valid days of week are 1 to 7 inclusive, or *.
				if (day < 1 || day > 7) {
					ExceptionUtil.throwLASException("error.day-of-week-out-of-bound", w);
				}
			}catch(LASException le){
				throw le;
			}catch(Exception e){
				ExceptionUtil.throwLASException("error.invalid-value-for-day-of-week", w);
			}
		}
	}		
	
	/**
	 * Validates a String representing the
	 * day of month of a CronExpression.
	 * Accepts *, L or a day between 1 and 31.
	 * @param dayOfMonth String
	 * @exception LASException
	 */
	public void validateDayOfMonth(String dayOfMonth) 
	throws LASException{

		// check for null; * and L are accepted
		if(dayOfMonth==null){
			ExceptionUtil.throwLASException("error.invalid-value-for-day-of-month", dayOfMonth);
		}
		// L stands for the last day of the month and is passed through without parsing.
		if (!("*".equals(dayOfMonth)) &&
			!("L".equals(dayOfMonth))) {
			try{
				int day = Integer.parseInt(dayOfMonth);
				// Valid days of month are 1 to 31, whatever the month's length.
				if (day < 1 || day > 31) {
					ExceptionUtil.throwLASException("error.day-of-month-out-of-bound", dayOfMonth);
				}
			}catch(LASException le){
				throw le;
			}catch(Exception e){
				ExceptionUtil.throwLASException("error.invalid-value-for-day-of-month", dayOfMonth);
			}
		}
	}
	
	/**
	 * Accepts * or a month number from 1 to 12; names are refused.
	 */
	public void validateMonth(String month) 
	throws LASException{

		// check for null; * is accepted
		if(month==null){
			ExceptionUtil.throwLASException("error.invalid-value-for-month", month);
		}
		if (!("*".equals(month))) {
			try{
				int m = Integer.parseInt(month);
				if (m < 1 || m > 12) {
					ExceptionUtil.throwLASException("error.month-out-of-bound", month);
				}
			}catch(LASException le){
				throw le;
			}catch(Exception e){
				ExceptionUtil.throwLASException("error.invalid-value-for-month", month);
			}
		}
	}

}
