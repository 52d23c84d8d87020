/*
 * Builds and checks cron expressions for scheduled tasks, either from a SchedulerInformation or
 * from per-field value arrays, and validates each cron field separately, reporting problems as
 * LASException.
 */
package com.talrabex.las.service;

import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;

public interface CronService
{
    //*************************************************************************
    // Methods
    //*************************************************************************
    public void populateCronExpression( SchedulerInformation si )
        throws LASException;
    public String generateCronExpression( SchedulerInformation si )
        throws LASException;
    /**
     * The field arrays follow the Quartz cron order: seconds, minutes, hours, day of month, month,
     * day of week.
     */
    public String generateCronExpression( boolean isAdvanced,
                                          String[] seconds,
                                          String[] minutes,
                                          String[] hours,
                                          String[] dayOfMonth,
                                          String[] month,
                                          String[] dayOfWeek )
        throws LASException;
    /**
     * Each validator takes one field's text and signals an invalid value by throwing LASException.
     */
    public void validateSeconds( String seconds )
        throws LASException;
    public void validateMinutes( String minutes )
        throws LASException;
    public void validateHours( String hours )
        throws LASException;
    public void validateDayOfMonth( String dayOfMonth )
        throws LASException;
    public void validateMonth( String month )
        throws LASException;
    public void validateDayOfWeek( String dayOfWeek )
        throws LASException;
}
