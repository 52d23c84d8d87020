package com.talrabex.insight.client.media;

import java.awt.Component;

import javax.media.Player;
import javax.media.Time;
import javax.media.control.FramePositioningControl;
import javax.swing.JSlider;

/**
 * <code> DefaultFramePositioningControl </code> implements a <code>
 * FramePositioningControl </code>
 *
 * @see FramePositioningControl
 */

public class DefaultFramePositioningControl
    implements FramePositioningControl
{
    /**
     * Every frame calculation below assumes the fixed framesPerSecond rate, not the media's real
     * rate.
     */
    protected Player player = null;

    /**
     * The slider representing the current frame in the media
     */
    protected JSlider slider = null;

    /**
     * The frame rate.  This is for simplicity
     */
    protected double frameRate = 1;

    /**
     * The media duration in nanoseconds for use when converting times/duration
     * to frames.
     */
    protected long nsDuration = 0;

    /**
     * The total number of frames in the media.  This is for simplicity.
     */
    protected long totalFrames = 0;

    /**
     * The number of frames per second that the video is actually played at.
     * It is assumed that frames will be played at a constant rate.
     */
    protected static int framesPerSecond = 24;

    /**
     * The number of nanoseconds per frame
     */
    protected static long nsPerFrame = 1000000000 / framesPerSecond;

    /**
     * Creates a <code>DefaultFramePositioningControl</code> associated with the
     * specified <code>Player</code>.
     *
     * @param player The associated <code>Player</code>.
     */
    public DefaultFramePositioningControl(Player player)
    {
        this.player = player;

        // Get the duration and figure out the total frames
        nsDuration = player.getDuration().getNanoseconds();
        // With frameRate 1 the divisor is nsPerFrame itself, so a 10 s clip gives 10,000,000,000 /
        // 41,666,666 = 240 frames.
        totalFrames = nsDuration / new Double(nsPerFrame / frameRate).longValue();
    }

    /**
     * Gets the <code>Component</code> associated with this control.
     *
     * @return Always <code>null</code>.
     */
    public Component getControlComponent()
    {
        return null;
    }

    /**
     * Seeks to the specified frame.
     *
     * @param videoFrame The frame to seek to.
     * @return The frame seeked to or 0 if not successful.
     */
    public int seek(int videoFrame)
    {
        try
        {
            // The product is computed in long arithmetic because nsPerFrame is a long, so large
            // frame numbers do not overflow an int.
            player.setMediaTime(new Time(videoFrame * nsPerFrame));
        }
        catch(Exception ex)
        {
            // Any failure reports frame 0, which callers cannot tell apart from a successful seek
            // to frame 0.
            videoFrame = 0;
        }

        return videoFrame;
    }

    /**
     * Seeks to the specified percent in the media file automatically
     */
    public void seekPercent(int percent)
    {
        try
        {
            if (player != null)
            {
                long nanoseconds = player.getDuration().getNanoseconds();
                // For example, 25% of a 60 s clip gives a target of 15,000,000,000 ns.
                long targetNanos = new Double((percent / 100.0) * nanoseconds).longValue();
                // The player is stopped before the time is set and is restarted only if it was
                // already running, so a paused player stays paused.
                boolean wasStarted = player.getState() == Player.Started ? true : false;
                player.stop();
                player.setMediaTime(new Time(targetNanos));
                if(wasStarted)
                    player.start();

            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Seeks forward, backward, or neither, the specified number of frames.
     *
     * @param videoFrameSkip The number of frames to skip.  Negative values result in
     *     a backward skip.  Positive values result in a forward skip.
     * @return The number of frames skipped or 0 if not successful.
     */
    public int skip(int videoFrameSkip)
    {
        try
        {
            Time newTime = new Time(player.getMediaTime().getNanoseconds() + (videoFrameSkip * nsPerFrame));

            // Make sure we never make the time past the media duration, this can happen
            // when a user tries skipping through the video as fast as they can.
            double endSeconds = player.getDuration().getSeconds();
            // Only overshoot past the end is clamped. A negative skip that lands before zero is
            // passed to the player unchanged.
            if (newTime.getSeconds() > player.getDuration().getSeconds())
                newTime = new Time(endSeconds);

            player.setMediaTime(newTime);
        }
        catch(Exception ex)
        {
            videoFrameSkip = 0;
        }

        return videoFrameSkip;
    }

    /**
     * Maps the specified frame number to a <code>Time</code>
     * representation in terms of the <code>Time</code> that the specified
     * frame would be presented.
     *
     * @param videoFrame The frame to map to a <code>Time</code>.
     * @return The <code>Time</code> representation that the specified
     *     frame would be presented if played forward from the beginning of the
     *     media.
     */
    public Time mapFrameToTime(int videoFrame)
    {
        return new Time(videoFrame * nsPerFrame);
    }

    /**
     * Maps the specified <code>Time</code> to a frame number.
     *
     * @param time The <code>Time</code> to map to a frame number.
     * @return The frame number corresponding to the specified <code>
     *     Time</code> if played forward from the beginning of the media.
     */
    public int mapTimeToFrame(Time time)
    {
        int videoFrame = 0;

        try
        {
            // Truncates toward zero, so a time partway through a frame maps to that frame's start.
            videoFrame = new Long (time.getNanoseconds() / nsPerFrame).intValue();
        }
        catch(Exception ex) {}

        return videoFrame;
    }

}
