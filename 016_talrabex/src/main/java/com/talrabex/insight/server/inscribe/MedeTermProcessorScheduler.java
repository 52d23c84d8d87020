package com.talrabex.insight.server.inscribe;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MedeTermProcessorScheduler extends TimerTask
{
	private static Timer timer = new Timer();

	/**
	 * Schedules a new task on the one shared Timer at a fixed rate of period milliseconds. All
	 * calls share that Timer's single thread, so runs execute one after another.
	 */
	public static void schedule(Calendar startTime, long period)
	{
		MedeTermProcessorScheduler medeTermProcessorScheduler = new MedeTermProcessorScheduler();

		if (startTime != null)
		{
			// Use 1 minute from now as the current time
			Calendar now = Calendar.getInstance();
			now.add(Calendar.MINUTE, 1);

			// Check to see if the time passed in is on the same day as current time
			if (now.get(Calendar.DAY_OF_MONTH) != startTime.get(Calendar.DAY_OF_MONTH))
			{
				// When the days differ, startTime is moved onto today's date, keeping its time of
				// day. For example, a start on the 3rd with today being the 10th moves to the 10th.
				startTime.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
			}

			// If now has elapsed this days startTime, have to go to tomorrow.
			if (now.after(startTime))
			{
				// Only one day is added, which is enough once startTime has been moved onto
				// today's date by the step above.
				startTime.add(Calendar.DAY_OF_MONTH, 1);
			}

			timer.scheduleAtFixedRate(medeTermProcessorScheduler, startTime.getTime(), period);
		}
		else // Run from now
		{
			// With no start time, the first run is immediate and later runs follow every period
			// milliseconds.
			timer.scheduleAtFixedRate(medeTermProcessorScheduler, 0, period);
		}
	}

	public void run()
	{
		MedeTermProcessor.startTermProcessing();
	}
}
