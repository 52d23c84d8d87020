package com.talrabex.insight.client.media;

import java.awt.Component;

import javax.media.Controller;
import javax.media.Player;
import javax.media.Time;
import javax.media.control.FramePositioningControl;
import javax.swing.JSlider;

/******************************************************************************
 * The <code>DefaultFramePositioningControl</code> is an implementation of
 * the <code>FramePositioningControl</code> interface for QuickTime video
 * files.
 *
 ******************************************************************************
 */
public class DefaultFramePositioningControl implements FramePositioningControl
{
	/** The Player object. */
	protected Player player = null;

	/** The video slider control. */
	protected JSlider slider = null;

	/** The video's frame rate expressed as frames per second. */
	protected double  frameRate = 1;

	/** The video duration (in nano seconds.) */
	protected long nsDuration = 0;

	/** The total number of video frames. */
	protected long totalFrames = 0;

	/** Default number of frames per second */
	protected static int framesPerSecond = 24;

	/** The default number of nanoseconds per frame. */
	protected static long nsPerFrame = 1000000000 / framesPerSecond;


	/***************************************************************************
	 * Player to use for calculating frames.
	 */
	public DefaultFramePositioningControl(Player player)
	{
		this.player = player;
		nsDuration = player.getDuration().getNanoseconds();
		totalFrames = (long)(nsDuration /
			(new Double(nsPerFrame / frameRate).longValue()));
	}

	/***************************************************************************
	 * returns Component.
	 */
	public Component getControlComponent()
	{
		return null;
	}

	/***************************************************************************
	 * Seeks video to a certain frame.
	 *
	 * @param frameNumber the frame to seek to.
	 */
	public int seek(int frameNumber)
	{
		try
		{
			player.setMediaTime(new Time(frameNumber * nsPerFrame));
		}
		catch (Exception exc)
		{
			frameNumber = 0;
		}

		return frameNumber;
	}

	/***************************************************************************
	 * Sets the video position to x percent from begin.
	 *
	 * @param percentPosition a percentage of the video to move to.
	 */
	public void seekPercent(int percentPosition)
	{
		try
		{
			if (player != null)
			{
				// Get duration in nanoseconds.
				long nsDuration = player.getDuration().getNanoseconds();

				// Calculate new position.
				long newPosition = (new Double((percentPosition / 100.0) *
					nsDuration)).longValue();

				// If we're not stopped, then we need to stop the player during
				// the time setting.
				boolean wasStarted = (player.getState() == Controller.Started);
				player.stop();

				// Move to new position.
				player.setMediaTime(new Time(newPosition));

				// Restart.
				if (wasStarted)
					player.start();
			}
		}
		catch (Exception exc)
		{
		}
	}

	/***************************************************************************
	 * Skips a certain number of frames.
	 *
	 * @param framesToSkip the number of frames.
	 * @return int the number of frames skipped.
	 */
	public int skip(int framesToSkip)
	{
		try
		{
			Time newTime = new Time(
				player.getMediaTime().getNanoseconds() +
				(framesToSkip * nsPerFrame));

			// check if we've gone past the end
			double sDuration = player.getDuration().getSeconds();

			if (newTime.getSeconds() > player.getDuration().getSeconds())
				newTime = new Time(sDuration);

			player.setMediaTime(newTime);
		}
		catch (Exception exc)
		{
			framesToSkip = 0;
		}

		return framesToSkip;
	}

	/***************************************************************************
	 * Maps frame number to time.
	 *
	 * @param frameNumber the frame number to map to a time.
	 * @return Time the nanosecond time location using the default frame rate.
	 */
	public Time mapFrameToTime(int frameNumber)
	{
		return new Time(frameNumber * nsPerFrame);
	}

	/***************************************************************************
	 * Maps time to frame number.
	 *
	 * @param mediaTime the nanosecond time location.
	 * @return int the frame number using the default frame rate.
	 */
	public int mapTimeToFrame(Time mediaTime)
	{
		int frameNumber = 0;

		try
		{
			frameNumber = (int)(mediaTime.getNanoseconds() / nsPerFrame);
		}
		catch (Exception exc)
		{
			frameNumber = 0;
		}

		return frameNumber;
	}
}
