package com.talrabex.insight.server.inscribe;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Used to schedule the processing of MEDE term indexing.
 */
public class MedeTermProcessorScheduler extends TimerTask
{
    /**
     * One shared timer thread runs every scheduled task.
     */
    private static Timer timer = new Timer();


    /**
     * Schedules the processing of term indexing.
     */
    public static void schedule(Calendar firstTime, long timeInterval)
    {
        MedeTermProcessorScheduler scheduler = new MedeTermProcessorScheduler();

        if(firstTime != null)
        {
            Calendar deltaCalendar = Calendar.getInstance();
            deltaCalendar.add(Calendar.MINUTE, 1);

            if(deltaCalendar.get(Calendar.DAY_OF_MONTH) !=
                firstTime.get(Calendar.DAY_OF_MONTH))
            {
                // moved onto today's date, keeping its time of day
                firstTime.set(deltaCalendar.get(Calendar.YEAR), deltaCalendar.get(Calendar.MONTH),
                    deltaCalendar.get(Calendar.DAY_OF_MONTH));
            }

            // set the time for next day when time is missed
            if(deltaCalendar.after(firstTime))
            {
                firstTime.add(Calendar.DATE, 1);
            }

            timer.scheduleAtFixedRate(scheduler, firstTime.getTime(), timeInterval);
        }
        else
        {
            timer.scheduleAtFixedRate(scheduler, 0, timeInterval);
        }
    }

    public void run()
    {
        MedeTermProcessor.startTermProcessing();
    }
}
