/*
 * Builds six-field cron strings (seconds, minutes, hours, day of month, month, day of week) from
 * scheduler settings and can store the result back on the settings object. The
 * scheduler-information entry point checks that weekly schedules carry days of week and that
 * monthly ones carry months and days of month. It then hands the arrays to the array-based
 * builder. That builder appends the fields in order through three helpers that share one buffer,
 * and each helper validates every non-null entry with the matching validate method before writing
 * it. A null array becomes a wildcard, or '?' for whichever day field the mode leaves unused.
 */
package com.talrabex.las.service;

import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.util.ExceptionUtil;

public class SimpleCronService implements CronService {
	public static final int LAST_DAY_OF_MONTH = 10000;

	/**
	 * The cron expression on sInfo is left unchanged when generation fails, because the setter
	 * runs only after generateCronExpression returns.
	 */
	public void populateCronExpression(SchedulerInformation sInfo) throws LASException {
		String cronExpression = generateCronExpression(sInfo);
		sInfo.setCronExpression(cronExpression);
	}
	
	public String generateCronExpression(SchedulerInformation sInfo) throws LASException {
		String []hours = sInfo.getHours();
		String []minutes = sInfo.getMinutes();
		String []seconds = sInfo.getSeconds();
		String []dayOfWeek = null;
		String []month = null;
		String []dayOfMonth = null;
		
		// Weekly mode leaves month and dayOfMonth null, so appendMonth writes '?' and '*' for
		// them; monthly mode leaves dayOfWeek null, so appendWeek writes '?'.
		if(sInfo.isWeekly()) {
			dayOfWeek = sInfo.getDayOfWeek();
			
			// Null and zero-length arrays are both rejected here; an array that holds only null
			// entries still passes this check.
			if(dayOfWeek == null || (dayOfWeek != null && dayOfWeek.length < 1)) {
				ExceptionUtil.throwLASException("error.day-of-week-requierd-for-weekly");
			}
		}
		else {
			month = sInfo.getMonth();
			
			if(month == null || (month != null && month.length < 1)) {
				ExceptionUtil.throwLASException("error.month-requierd-for-monthly");
			}
			
			dayOfMonth = sInfo.getDayOfMonth();
			
			if(dayOfMonth == null || (dayOfMonth != null && dayOfMonth.length < 1)) {
				ExceptionUtil.throwLASException("error.day-of-month-required-for-monthly");
			}
		}
		
		return generateCronExpression(sInfo.isWeekly(), seconds, minutes, hours, dayOfMonth, month, dayOfWeek);
	}


	/**
	 * Example: weekly with seconds {"0"}, minutes {"30"}, hours {"8"}, dayOfWeek {"2","4"} and the
	 * other arrays null gives "0 30 8 ? * 2,4"; monthly with the same times, dayOfMonth {"L"},
	 * month {"*"} and no dayOfWeek gives "0 30 8 L * ?".
	 */
	public String generateCronExpression(boolean weekly, String []seconds, String []minutes, String []hours, 
			String []dayOfMonth, String []month, String []dayOfWeek) throws LASException {
		StringBuffer sBuffer = new StringBuffer();
		
		// Order matters: each helper appends to the end of the shared buffer, and only the seconds
		// field is written without a leading space.
		appendSecondsMinutesNours(sBuffer, seconds, minutes, hours);
		appendMonth(sBuffer, weekly, dayOfMonth, month);
		appendWeek(sBuffer, weekly, dayOfWeek);
		
		return sBuffer.toString();	
	}
	
	protected void appendSecondsMinutesNours(StringBuffer sBuffer, String []seconds, String [] minutes, String []hours) 
	throws LASException {
		if(seconds != null) {
			// Entries are trimmed before validation and joined with commas without spaces, and
			// null entries are skipped; an empty array adds nothing for this field.
			for(int i = 0; i < seconds.length; i++ ) {
				String ss = seconds[i];
				
				if(ss != null) {
					ss = ss.trim();
					
					//@throw an exception
					validateSeconds(ss);
					
					if(i == 0) {
						sBuffer.append(ss);
					}
					else {
						sBuffer.append(","+ ss);
					}
				}
			}
		}
		else {
			// No leading space here because seconds is the first field; each later field adds its
			// own.
			sBuffer.append("*");
		}
		
		if(minutes != null) {
			for(int i = 0; i < minutes.length; i++ ) {
				String mm = minutes[i];
				
				if(mm != null) {
					mm = mm.trim();
					
					//@throw an exception
					validateMinutes(mm);
					
					if(i == 0) {
						sBuffer.append(" " + mm);
					}
					else {
						sBuffer.append(","+ mm);
					}
				}
			}
		}
		else {
			sBuffer.append(" *");
		}
		
		if(hours != null) {
			for(int i = 0; i < hours.length; i++ ) {
				String hh = hours[i];
				
				if(hh != null) {
					hh = hh.trim();
					
					//@throw an exception
					validateHours(hh);
					
					if(i == 0) {
						sBuffer.append(" "+ hh);
					}
					else {
						sBuffer.append(","+ hh);
					}
				}
			}
		}
		else {
			sBuffer.append(" *");
		}
	}
	
	protected void appendMonth(StringBuffer sBuffer, boolean weekly, String []dayOfMonth, String []month)
	throws LASException {
		if(dayOfMonth != null) {
			for(int i = 0; i < dayOfMonth.length; i++) {
				String dm = dayOfMonth[i];
				
				if(dm != null) {
					dm = dm.trim();
					
					//@throw an exception
					validateDayOfMonth(dm);
					
					if(i == 0) {
						sBuffer.append(" " + dm);
					}
					else {
						sBuffer.append(","+dm);
					}
				}
			}
		}
		else {
			// Day of month gets '?' in weekly mode because the day-of-week field carries the
			// schedule there; otherwise it gets '*'.
			if(weekly) {
				sBuffer.append(" ?");
			}
			else {
				sBuffer.append(" *");
			}
		}
		
		if(month != null) {
			for(int i = 0; i < month.length; i++) {
				String mm = month[i];
				
				if(mm != null) {
					mm = mm.trim();
					
					//@throw an exception
					validateMonth(mm);
					
					if(i == 0) {
						sBuffer.append(" " + mm);
					}
					else {
						sBuffer.append(","+mm);
					}
				}
			}
		}
		else {
			sBuffer.append(" *");
		}
	}
	
	protected void appendWeek(StringBuffer sBuffer, boolean weekly, String[] dayOfWeek) throws LASException {
		StringBuffer dayOfWeekBuffer = new StringBuffer();
		
		if(dayOfWeek != null) {
			for(int i = 0; i < dayOfWeek.length; i++) {
				String dw = dayOfWeek[i];
				
				if(dw != null) {
					dw = dw.trim();
					
					//throw an exception
					validateDayOfWeek(dw);
					
					if(i == 0) {
						dayOfWeekBuffer.append(" " + dw);
					}
					else {
						dayOfWeekBuffer.append(","+dw);
					}
				}
			}
		
			sBuffer.append(dayOfWeekBuffer);
		}
		else {
			// This mirrors appendMonth: when no days are given, day of week becomes '?' in monthly
			// mode and '*' in weekly mode.
			if(!weekly) {
				sBuffer.append(" ?");
			}
			else {
				sBuffer.append(" *");
			}
		}
		
	}
	
	public void validateSeconds(String seconds) throws LASException {
		// Seconds, minutes and hours refuse '*', because a wildcard for them is written only when
		// the whole array is null; every listed value must be a number, here from 0 to 59.
		if(seconds == null || ("*".equals(seconds))) {
			ExceptionUtil.throwLASException("error.invalid-value-for-seconds");
		}
		
		int ss = -1;
		
		try {
			// Text that does not parse as an integer, such as "5a", is reported as an invalid
			// value rather than as out of bound.
			ss = Integer.parseInt(seconds);
		}
		catch(Exception e) {
			ExceptionUtil.throwLASException("error.invalid-value-for-seconds", seconds);
		}

		if(ss < 0 || ss > 59) {
			ExceptionUtil.throwLASException("error.seconds-out-of-bound", seconds);
		}
	}
	
	public void validateMinutes(String minutes) throws LASException {
		if(minutes == null || ("*".equals(minutes))) {
			ExceptionUtil.throwLASException("error.invalid-value-for-minutes", minutes);
		}
		
		int mm = -1;
		
		try {
			mm = Integer.parseInt(minutes);
		}
		catch(Exception e) {
			ExceptionUtil.throwLASException("error.invalid-value-for-minutes", minutes);
		}
		
		if(mm < 0 || mm > 59) {
			ExceptionUtil.throwLASException("error.minutes-out-of-bound", minutes);
		}
	}
	
	public void validateHours(String hours) throws LASException {
		if(hours == null || ("*".equals(hours))) {
			ExceptionUtil.throwLASException("error.invalid-value-for-hours", hours);
		}
		
		int hh = -1;
		
		try {
			hh = Integer.parseInt(hours);
		}
		catch(Exception e) {
			ExceptionUtil.throwLASException("error.invalid-value-for-hours", hours);
		}
		
		// Hours range from 0 to 23, so "24" is refused.
		if(hh < 0 || hh > 23) {
			ExceptionUtil.throwLASException("error.hours-out-of-bound", hours);
		}
	}
	
	public void validateDayOfWeek(String w) throws LASException {
		if(w == null) {
			ExceptionUtil.throwLASException("error.invalid-value-for-day-of-week", w);
		}
		
		// Unlike the time fields, day of week accepts '*' as well as the numbers 1 to 7.
		if(!("*".equals(w))) {
			try {
				int day = Integer.parseInt(w);
				
				if(day < 1 || day > 7) {
					ExceptionUtil.throwLASException("error.day-of-week-out-of-bound", w);
				}
				
			} catch(Exception e) {
				ExceptionUtil.throwLASException("error.invalid-value-for-day-of-week", w);
			}
		}
	}
	
	public void validateDayOfMonth(String dayOfMonth) throws LASException {
		if(dayOfMonth == null) {
			ExceptionUtil.throwLASException("error.invalid-value-for-day-of-month", dayOfMonth);
		}
		
		// This accepts '*', 'L' and whole numbers from 1 to 31; the range does not depend on the
		// month, so "31" passes even alongside month 2.
		if(!"*".equals(dayOfMonth) && !"L".equals(dayOfMonth)) {
			try {
				int day = Integer.parseInt(dayOfMonth);
				
				if(day < 1 || day > 31) {
					ExceptionUtil.throwLASException("error.day-of-month-out-of-bound", dayOfMonth);
				}
			}
			catch(Exception e) {
				ExceptionUtil.throwLASException("error.invalid-value-for-day-of-month", dayOfMonth);
			}
		}
	}
	
	public void validateMonth(String month) throws LASException {
		if (month == null) {
			ExceptionUtil.throwLASException("error.invalid-value-for-month", month);
		}
		
		// This accepts '*' or 1 to 12; month names are not parsed, so "JAN" is reported as
		// invalid.
		if(!"*".equals(month)) {
			try {
				int m = Integer.parseInt(month);
				
				if(m < 1 || m > 12) {
					ExceptionUtil.throwLASException("error.month-out-of-bound", month);
				}
			}
			catch(Exception e) {
				ExceptionUtil.throwLASException("error.invalid-value-for-month", month);
			}
		}
	}

}
