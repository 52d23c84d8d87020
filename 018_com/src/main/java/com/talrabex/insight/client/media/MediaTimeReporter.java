package com.talrabex.insight.client.media;

import java.util.Vector;

/**
 * Class that runs in its own thread, getting the current media time and the
 * media duration from the Insight MediaPlayer in order to report that info to
 * the registered MediaTimeListeners.
 *
 */
public class MediaTimeReporter extends Thread
{
	protected InsightMediaPlayer insightPlayer;

	protected Vector mediaTimeListeners;

	protected boolean stillNeeded = true;

//------------------------------------------------------------------------------
/**
 * Constructor.
 *
 * @param thePlayer the the InsightMediaPlayer from which to get info.
 * @param mtListeners the list of components to whom the info needs to be
 * 		reported.
 *
 */
public MediaTimeReporter(InsightMediaPlayer thePlayer, Vector mtListeners)
{
	super("MediaTimeReporter");

	insightPlayer = thePlayer;
	mediaTimeListeners = mtListeners;
}

//------------------------------------------------------------------------------
/**
 * Runs in the loop reporting time/duration info until told to complete.
 *
 */
public void run()
{
	// The check runs once, so with no player or an empty listener vector the thread ends and never
	// reports, even if listeners are added to the vector later.
	if(insightPlayer == null || mediaTimeListeners == null || mediaTimeListeners.isEmpty())
	{
		return;
	}

	int counter = 0;

	while(stillNeeded)
	{
		try
		{
			// The first four passes send time, duration and volume together. After that only the
			// current time is sent, so duration or volume changes after about 1.2 seconds (4
			// passes of 300 ms) are not reported by this loop.
			if(counter < 4)
			{
				counter++;

				reportToMediaTimeListeners();
			}
			else
			{
				reportTimeToMediaTimeListeners();
			}
		}
		catch(Exception ex)
		{
			// If it didn't work the first time, try it the next time around.
		}

		try
		{
			MediaTimeReporter.sleep(300);
		}
		catch(InterruptedException ex) {}
	}
}

//------------------------------------------------------------------------------
/**
 * Set whether or not it is still needed to report the timing info.
 *
 * @param stillNeededIndicator whether or not it is still needed to report the
 * 		timing info.
 *
 */
public void setStillNeeded(boolean stillNeededIndicator)
{
	// Passing false ends run() once the current pass finishes its report and sleep.
	stillNeeded = stillNeededIndicator;
}

//------------------------------------------------------------------------------
/**
 * Report the media time, duration and volume info to the MediaTimeListeners.
 *
 */
public void reportToMediaTimeListeners()
{
	reportToMediaTimeListeners(insightPlayer.getMediaTime().getSeconds(),
							   insightPlayer.getDuration().getSeconds(),
							   insightPlayer.getVolumeLevel());
}

//------------------------------------------------------------------------------
/**
 * Reports the passed-in media time, duration and volume info to the
 * MediaTimeListeners.
 *
 * @param mediaTime the media time.
 * @param duration the duration of the media.
 * @param volume the volume level of the media.
 *
 */
protected void reportToMediaTimeListeners(double mediaTime, double duration, float volume)
{
	for(int i = 0; i < mediaTimeListeners.size(); i++)
	{
		((MediaTimeListener)mediaTimeListeners.elementAt(i)).mediaTimeUpdate(mediaTime, duration, volume);
	}
}

//------------------------------------------------------------------------------
/**
 * Report the media time info to the MediaTimeListeners.
 *
 */
protected void reportTimeToMediaTimeListeners()
{
	double mediaTime = insightPlayer.getMediaTime().getSeconds();

	for(int i = 0; i < mediaTimeListeners.size(); i++)
	{
		((MediaTimeListener)mediaTimeListeners.elementAt(i)).mediaCurrentTimeUpdate(mediaTime);
	}
}

//------------------------------------------------------------------------------
/**
 * Report the media's duration info to the MediaTimeListeners.
 *
 */
protected void reportDurationToMediaTimeListeners()
{
	double duration = insightPlayer.getDuration().getSeconds();

	for(int i = 0; i < mediaTimeListeners.size(); i++)
	{
		((MediaTimeListener)mediaTimeListeners.elementAt(i)).mediaDurationUpdate(duration);
	}
}

//------------------------------------------------------------------------------
/**
 * Report the media's volume info to the MediaTimeListeners.
 *
 */
protected void reportVolumeToMediaTimeListeners()
{
	float volume = insightPlayer.getVolumeLevel();

	for(int i = 0; i < mediaTimeListeners.size(); i++)
	{
		((MediaTimeListener)mediaTimeListeners.elementAt(i)).mediaVolumeUpdate(volume);
	}
}

} // MediaTimeReporter class
