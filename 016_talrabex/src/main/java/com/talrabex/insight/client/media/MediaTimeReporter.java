/*
 * Runs a background thread that polls an InsightMediaPlayer every 300 milliseconds and pushes its
 * playback state to a Vector of MediaTimeListener objects. The first four passes send current
 * time, duration and volume together, and later passes send only the current time. The loop runs
 * until setStillNeeded(false) is called.
 */
package com.talrabex.insight.client.media;

import java.util.Vector;

public class MediaTimeReporter extends Thread
{
	protected boolean stillNeeded = true;
	protected InsightMediaPlayer insightPlayer;
	protected Vector mediaTimeListeners;

	public MediaTimeReporter( InsightMediaPlayer insightPlayer, Vector mediaTimeListeners )
	{
		super("MediaTimeReporter");
		this.insightPlayer = insightPlayer;
		this.mediaTimeListeners = mediaTimeListeners;
	}

	public void run()
	{
		int concurrentExceptionCount = 0;

		// This check is made once. If there is no player or no listener at start, the thread ends
		// at once and never reports, even if listeners are added to the Vector later.
		if((insightPlayer == null) || (mediaTimeListeners == null) || mediaTimeListeners.isEmpty()) {
			return;
		}

		while(stillNeeded)
		{
			// An exception from a pass is dropped, so the loop keeps running. Such exceptions
			// include a failing player call or a list element that is not a MediaTimeListener.
			try
			{
                // full updates for the first four passes, then time only updates.
                if(concurrentExceptionCount < 4) {
                    // The counter only counts passes. It stops at 4, so every later pass takes the
                    // time-only branch.
                    concurrentExceptionCount++;

                    reportToMediaTimeListeners();
                }
                else {
                    reportTimeToMediaTimeListeners();
                }

			}

			catch(Exception exc) { }

			try
			{
				// An interrupt only cuts this sleep short, and the loop ends only when stillNeeded
				// is false.
				Thread.sleep(300);
			}
			catch(InterruptedException exc) { }
		}
	}

	public void setStillNeeded(boolean bit)
	{
		stillNeeded = bit;
	}

	public void reportToMediaTimeListeners()
	{
		reportToMediaTimeListeners(
			insightPlayer.getMediaTime().getSeconds(),
			insightPlayer.getDuration().getSeconds(),
			insightPlayer.getVolumeLevel()
		);
	}

	protected void reportToMediaTimeListeners(double currentMediaTime, double totalMediaTime, float volumeLevel)
	{
		// The Vector is read by index on each call, so its current contents are used.
		for(int i = 0; i < mediaTimeListeners.size(); i++) {
			((MediaTimeListener) mediaTimeListeners.elementAt(i)).mediaTimeUpdate(currentMediaTime, totalMediaTime, volumeLevel);
		}
	}

	protected void reportTimeToMediaTimeListeners()
	{
		double currentMediaTime = insightPlayer.getMediaTime().getSeconds();

		for(int i = 0; i < mediaTimeListeners.size(); i++) {
			((MediaTimeListener) mediaTimeListeners.elementAt(i)).mediaCurrentTimeUpdate(currentMediaTime);
		}
	}

	protected void reportDurationToMediaTimeListeners()
	{
		double totalMediaTime = insightPlayer.getDuration().getSeconds();

		for(int i = 0; i < mediaTimeListeners.size(); i++) {
			((MediaTimeListener) mediaTimeListeners.elementAt(i)).mediaDurationUpdate(totalMediaTime);
		}
	}

	protected void reportVolumeToMediaTimeListeners()
	{
		float volumeLevel = insightPlayer.getVolumeLevel();

		for(int i = 0; i < mediaTimeListeners.size(); i++) {
			((MediaTimeListener) mediaTimeListeners.elementAt(i)).mediaVolumeUpdate(volumeLevel);
		}
	}
}
