/*
 * Plays one video or audio file through a JMF Player and reports its state to registered
 * listeners. startLoading hands the file to a MediaFileLoader, and the loader calls back
 * mediaFileLoadComplete with a URL. That callback builds the Player through the MediaPlayer bean,
 * registers this object as its controller listener and realizes it. From then on, controllerUpdate
 * drives setup: on realize it fetches the frame-positioning and gain controls and requests
 * prefetch, and on prefetch it reports full load progress. The playback, seek and volume methods
 * all act on the shared player field and use a MediaTimeReporter, replaced on each start, to push
 * time, duration and volume to the time listeners.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.sun.media.util.Registry;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.media.CachingControlEvent;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DurationUpdateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.GainControl;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.MediaTimeSetEvent;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.Time;
import javax.media.TransitionEvent;
import javax.media.bean.playerbean.MediaPlayer;
import javax.media.control.FramePositioningControl;

/**
 * Handles video and audio in Insight.
 */

public class JmfMediaPlayer implements InsightMediaPlayer, MediaFileLoadListener, ControllerListener
{
	/**
	 * Collection identity copied from the CollectionKey in the constructor; the getters return it
	 * so toKeyString can build a key from this object through CollectionKeyWrapper.
	 */
	protected ImageFile imageFile;
	protected long imageID;
	protected String institutionID;
	protected String collectionID;
	protected String vcID;


/**
 * Print debug information at debug level 2.
 * Use this method for all unimportant debug information.
 * 
 * @param s The debug string.
 */

	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}


/**
 * Print debug information at the given debug level.
 * 
 * @param s The debug string.
 * @param debugLevel The debug level.
 */

	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("JmfMediaPlayer: "+s, debugLevel);
	}


/**
 * For debugging only.
 */

	public static String getTransitionEventName(int state)
	{
		// Any state not tested below, such as Controller.Unrealized's neighbours or an unknown
		// int, yields the empty string, so a log line shows a blank name rather than failing.
		String toReturn = "";

		if (state == Controller.Prefetched)
			toReturn = "Prefetched";
		else if (state == Controller.Prefetching)
			toReturn = "Prefetching";
		else if (state == Controller.Realized)
			toReturn = "Realized";
		else if (state == Controller.Realizing)
			toReturn = "Realizing";
		else if (state == Controller.Started)
			toReturn = "Started";
		else if (state == Controller.Unrealized)
			toReturn = "Unrealized";

		return toReturn;
	}


	/**
	 * Set at the end of startLoading even when creating or starting the loader threw, so
	 * isLoadStarted reports that loading was attempted, not that it succeeded.
	 */
	protected boolean loadStarted = false;

	/**
	 * The add methods check contains first, so a listener registered twice is kept and notified
	 * only once.
	 */
	protected Vector mediaFileLoadListeners = new Vector();
	protected Vector mediaRealizationListeners = new Vector();
	protected Vector mediaTimeListeners = new Vector();

	protected MediaFileLoader mediaFileLoader;
	/**
	 * Null until mediaFileLoadComplete creates a player, and set back to null while the
	 * ResourceUnavailableEvent handler rebuilds it; most methods check for null before use.
	 */
	protected Player player = null;
	/**
	 * Used by frameBack and frameForward only when the JMF control below is null; it wraps the
	 * player and is built in mediaFileLoadComplete.
	 */
	protected DefaultFramePositioningControl framePositioningControl = null;

	/**
	 * Looked up on RealizeCompleteEvent and again on PrefetchCompleteEvent if still null; when
	 * present, every seek and frame step goes through it.
	 */
	protected FramePositioningControl realFramePositioningControl = null;
	protected GainControl gainControl = null;

	/**
	 * Replaced by start; the old reporter is told setStillNeeded(false) first, so only the newest
	 * one keeps reporting.
	 */
	protected MediaTimeReporter mediaTimeReporter = null;
	protected boolean realized = false;
	protected boolean fullyLoaded = false;
	/**
	 * Becomes true only on a DurationUpdateEvent; until then getDuration returns zero whatever the
	 * player knows.
	 */
	protected boolean durationKnown = false;

	/**
	 * Kept so the ResourceUnavailableEvent handler can rebuild the player from the same file.
	 */
	protected URL mediaFileUrl = null;
	/**
	 * Set by close and never cleared, so once closing starts a later ResourceUnavailableEvent no
	 * longer rebuilds the player.
	 */
	protected boolean closing = false;


/**
 * Constructor.
 * 
 * @param imageFile The image file.
 * @param imageID The image ID for the file.
 * @param key The key of the image collection.
 */

	public JmfMediaPlayer(ImageFile imageFile, long imageID, CollectionKey key)
	{
		this.imageFile = imageFile;
		this.imageID = imageID;
		institutionID = key.getInstitutionID();
		collectionID = key.getCollectionID();
		vcID = key.getVCID();

		try
		{
			// Points JMF's secure cache directory at the canonical path of the media cache; any
			// failure is ignored, so construction continues with JMF's default.
			File cacheFile = new File(MediaFileCache.cacheDirectory);
			Registry.set("secure.cacheDir", cacheFile.getCanonicalPath());
		}
		catch(Exception exc) {}

		debugOut("JMF Version: " + Manager.getVersion());
		debugOut("Cache directory: " + Manager.getCacheDirectory());

		Manager.setHint (3, new Boolean (true));
		Manager.setHint (2, new Boolean (true));
	}


/**
 * Add a MediaFileLoadListener to this.
 * 
 * @param mfll A MediaFileLoadListener.
 */

	public void addMediaFileLoadListener(MediaFileLoadListener mfll)
	{
		// Duplicate registration is silently skipped.
		if (!mediaFileLoadListeners.contains(mfll))
			mediaFileLoadListeners.addElement(mfll);
	}


/**
 * Add a MediaRealizationListener to this.
 * 
 * @param mrl A MediaRealizationListener.
 */

	public void addMediaRealizationListener(MediaRealizationListener mrl)
	{
		if (!mediaRealizationListeners.contains(mrl))
			mediaRealizationListeners.addElement(mrl);
	}


/**
 * Add a MediaTimeListener to this.
 * 
 * @param mtl A MediaTimeListener.
 */

	public void addMediaTimeListener(MediaTimeListener mtl)
	{
		if (!mediaTimeListeners.contains(mtl))
			mediaTimeListeners.addElement(mtl);
	}


	public boolean isLoadStarted()  { return loadStarted; }


/**
 * Load the image.
 */

	public void startLoading()
	{
		try
		{
			// This object is passed as the callback, so the loader reports through
			// mediaFileLoadComplete, setMediaLoadProgress or mediaFileLoadFailed.
			mediaFileLoader = new MediaFileLoader(this, imageFile, imageID, this);
			mediaFileLoader.start();
		}
		catch(Exception exc)
		{
			debugOut("Error in VideoViewer.startLoading: " + exc);
		}
		loadStarted = true;
	}


/**
 * Return the visual component of this.
 */

	public Component getVisualComponent()
	{
		if (player != null)
			return player.getVisualComponent();

		return null;
	}


/**
 * Return the size of the media.
 */

	public Dimension getMediaSize()
	{
		// Falls back to 0 by 0 before a player exists or when the player has no visual component,
		// as with audio.
		if (getVisualComponent() != null)
			return getVisualComponent().getPreferredSize();

		return new Dimension(0, 0);
	}


/**
 * Report to the MediaTimeListeners.
 */

	public void setActive(boolean active)
	{
		// Only activation triggers a report; passing false does nothing.
		if (active && mediaTimeReporter != null)
			mediaTimeReporter.reportToMediaTimeListeners();
	}


/**
 * Start this.
 */

	public void start()
	{
		try
		{
			if (player != null)
			{
				// Rewinds first when playback sits within half a second of the end, so pressing
				// play replays from the start: at 29.7 s of a 30 s clip the gap is 0.3, below 0.5.
				// While the duration is unknown it counts as 0, so any time under 0.5 s also
				// rewinds.
				if (Math.abs(getMediaTime().getSeconds() - getDuration().getSeconds()) < 0.5)
					firstFrame();

				player.start();

				// The old reporter is retired before a new one is made, so two reporters never
				// report at once.
				if (mediaTimeReporter != null)
					mediaTimeReporter.setStillNeeded(false);

				mediaTimeReporter = new MediaTimeReporter(this, mediaTimeListeners);
				mediaTimeReporter.start();
				// Reports immediately so listeners see the new state without waiting for the
				// reporter's first update.
				mediaTimeReporter.reportToMediaTimeListeners();
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in start(): " + exc);
		}
	}


/**
 * Stop this.
 */

	public void stop()
	{
		try
		{
			if (player != null)
			{
				player.stop();

				if (mediaTimeReporter != null)
					mediaTimeReporter.setStillNeeded(false);
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in stop(): " + exc);
		}
	}


/**
 * Pause the media.
 */

	public void pause()
	{
		try
		{
			if (player != null)
			{
				// Acts as a toggle: a started player is stopped, and a player in any other state
				// is started.
				if (player.getState() == Controller.Started)
				{
					stop();
				}
				else
				{
					start();
				}
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in pause(): " + exc);
		}
	}


/**
 * Close this.
 */

	public void close()
	{
		try
		{
			// Set first, so a ResourceUnavailableEvent that arrives during shutdown does not
			// rebuild the player.
			closing = true;

			if (mediaFileLoader != null)
			{
				mediaFileLoader.setStillNeeded(false);

				if (mediaTimeReporter != null)
					mediaTimeReporter.setStillNeeded(false);
			}

			if (player != null)
			{
				// stop also retires the current time reporter before the player is closed and its
				// resources are released.
				stop();
				player.close();
				player.deallocate();
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in close(): " + exc);
		}
	}


/**
 * Seek to the first frame of the media.
 */

	public void firstFrame()
	{
		try
		{
			// Stopping first means the seek leaves the player paused on the chosen position.
			stop();

			// Frame seeking to frame 0 is preferred; without the control the player falls back to
			// media time zero.
			if (realFramePositioningControl != null)
				realFramePositioningControl.seek(0);
			else if (player != null)
				player.setMediaTime(new Time(0));

			if (mediaTimeReporter != null)
				mediaTimeReporter.reportToMediaTimeListeners();
		}
		catch(Exception exc)
		{
			debugOut("Exception in firstFrame(): " + exc);
		}
	}


/**
 * Seek to the last frame of the media.
 */

	public void lastFrame()
	{
		try
		{
			stop();

			if (realFramePositioningControl != null)
			{
				// Maps the full duration to a frame index and seeks there, so the last frame is
				// found by time rather than by counting frames.
				Time time = player.getDuration();
				int lastFrame = realFramePositioningControl.mapTimeToFrame(time);
				realFramePositioningControl.seek(lastFrame);
			}
			else if (player != null)
				player.setMediaTime(new Time(player.getDuration().getNanoseconds()));

			if (mediaTimeReporter != null)
				mediaTimeReporter.reportToMediaTimeListeners();
		}
		catch(Exception exc)
		{
			debugOut("Exception in lastFrame(): " + exc);
		}
	}


/**
 * Seek back one frame.
 */

	public void frameBack()
	{
		try
		{
			stop();

			// Steps back one frame, through the JMF control if present, otherwise through the
			// default wrapper built on the player.
			if (realFramePositioningControl != null)
				realFramePositioningControl.skip(-1);
			else
				framePositioningControl.skip(-1);

			// Only the time is reported here, whereas firstFrame and lastFrame call the full
			// report.
			if (mediaTimeReporter != null)
				mediaTimeReporter.reportTimeToMediaTimeListeners();
		}
		catch(Exception exc)
		{
			debugOut("Exception in frameBack(): " + exc);
		}
	}


/**
 * Seek forward one frame.
 */

	public void frameForward()
	{
		try
		{
			stop();

			if (realFramePositioningControl != null)
				realFramePositioningControl.skip(1);
			else
				framePositioningControl.skip(1);

			if (mediaTimeReporter != null)
				mediaTimeReporter.reportTimeToMediaTimeListeners();
		}
		catch(Exception exc)
		{
			debugOut("Exception in frameForward(): " + exc);
		}
	}


/**
 * Return the time the media is currently at.
 */

	public Time getMediaTime()
	{
		// Returns null when there is no player and zero time if the player throws, so callers get
		// a Time whenever a player exists.
		Time t = new Time(0.0);

		if (player != null)
		{
			try
			{
				t = player.getMediaTime();
			}
			catch(Exception exc)
			{
				debugOut("Exception in getMediaTime(): " + exc);
				t = new Time(0.0);
			}

			return t;
		}

		return null;
	}


/**
 * Set the time of the media.
 * 
 * @param time The new time for the media.
 */

	public void setMediaTime(Time time)
	{
		try
		{
			if (player != null)
			{
				stop();
				player.setMediaTime(time);

				if (mediaTimeReporter != null)
					mediaTimeReporter.reportTimeToMediaTimeListeners();
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in setMediaTime(): " + exc);
		}
	}


/**
 * Return the duration of the media.
 */

	public Time getDuration()
	{
		// Zero until a DurationUpdateEvent has set durationKnown, when there is no player, or if
		// the player throws.
		Time t = new Time(0.0);

		if (player != null && durationKnown)
		{
			try
			{
				t = player.getDuration();
			}
			catch(Exception exc)
			{
				debugOut("Exception in getDuration(): " + exc);
				t = new Time(0.0);
			}
		}

		return t;
	}


/**
 * Return the volume level of the media.
 */

	public float getVolumeLevel()
	{
		// A result of -1 means no gain control was available or reading it failed; otherwise it is
		// the control's level.
		float volumeLevel = (float) 0.0;

		try
		{
			if (gainControl != null)
			{
				volumeLevel = gainControl.getLevel();
			}
			else
			{
				volumeLevel = -1;
			}
		}
		catch(Exception exc)   { volumeLevel = -1; }

		return volumeLevel;
	}


/**
 * Increase the volume level of the media.
 */

	public void incrementVolumeLevel()
	{
		try
		{
			// Fetched lazily in case neither realize nor prefetch supplied a gain control.
			if (gainControl == null)
			{
				try
				{
					gainControl = player.getGainControl();
				}
				catch(Exception exc)
				{
					debugOut("Exception getting GainControl: " + exc);
				}
			}

			if (gainControl != null)
			{
				float currentLevel = gainControl.getLevel();

				// Raises the level by 0.1 and clamps it at 1.0: 0.8 becomes 0.9, while 0.95
				// becomes 1.0.
				if (currentLevel + (float).1 <= (float) 1.0)
					currentLevel += (float) .1;
				else
					currentLevel = 1;

				gainControl.setLevel(currentLevel);

				if (mediaTimeReporter != null)
					mediaTimeReporter.reportVolumeToMediaTimeListeners();
			}
			else
				debugOut("No gainControl!  Unable to inc volume.");
		}
		catch(Exception exc) {}
	}


/**
 * Decrease the volume level of the media.
 */

	public void decrementVolumeLevel()
	{
		try
		{
			if (gainControl == null)
			{
				try
				{
					gainControl = player.getGainControl();
				}
				catch(Exception exc)
				{
					debugOut("Exception getting GainControl: " + exc);
				}
			}

			if (gainControl != null)
			{
				float currentLevel = gainControl.getLevel();

				// Lowers the level by 0.1 and clamps it at 0: 0.35 becomes 0.25, while 0.05
				// becomes 0.
				if (currentLevel - (float).1 >= (float) 0.0)
					currentLevel -= (float) .1;
				else
					currentLevel = 0;

				gainControl.setLevel(currentLevel);

				if (mediaTimeReporter != null)
					mediaTimeReporter.reportVolumeToMediaTimeListeners();
			}
			else
				debugOut("No gainControl!  Unable to dec volume.");
		}
		catch(Exception exc) {}
	}


/**
 * Handles ControllerEvents that come from Player.
 */

	public void controllerUpdate(ControllerEvent ce)
	{
		if (ce instanceof RealizeCompleteEvent)
		{
			debugOut("RealizeCompleteEvent", 3);

			realized = true;

			try
			{
				// The control is requested by class name; the player returns null if it does not
				// offer frame positioning.
				realFramePositioningControl = (FramePositioningControl)player.getControl("javax.media.control.FramePositioningControl");
			}
			catch(Exception exc)
			{
				debugOut("Exception getting FramePositioningControl: " + exc);
			}

			try
			{
				gainControl = player.getGainControl();
			}
			catch(Exception exc)
			{
				debugOut("Exception getting GainControl: " + exc);
			}

			if (gainControl != null)
				gainControl.setLevel((float)0.50);

			// Realization listeners are notified here and again after prefetch, so each one
			// receives realizationComplete twice for one file.
			for (int i = 0; i < mediaRealizationListeners.size(); i++)
				((MediaRealizationListener) mediaRealizationListeners.elementAt(i)).realizationComplete();

			// Prefetch is requested only after realization, and setup continues in the
			// PrefetchCompleteEvent branch.
			player.prefetch();
		}
		else if (ce instanceof PrefetchCompleteEvent)
		{
			debugOut("PrefetchCompleteEvent", 3);

			// Repeats the control lookups in case the player could not provide them at realize
			// time.
			if (realFramePositioningControl == null)
			{
				try
				{
					realFramePositioningControl = (FramePositioningControl)player.getControl("javax.media.control.FramePositioningControl");
				}
				catch(Exception exc)
				{
					debugOut("Exception getting FramePositioningControl: " + exc);
				}
			}

			if (gainControl == null)
			{
				try
				{
					gainControl = player.getGainControl();
				}
				catch(Exception exc)
				{
					debugOut("Exception getting GainControl: " + exc);
				}

				if (gainControl != null)
					gainControl.setLevel((float)0.50);
			}

			// A finished prefetch counts as a complete load: 100 of 100 sets fullyLoaded and fills
			// the listeners' progress bars.
			setMediaLoadProgress(100, 100);

			for (int i = 0; i < mediaRealizationListeners.size(); i++)
				((MediaRealizationListener) mediaRealizationListeners.elementAt(i)).realizationComplete();
		}
		else if (ce instanceof DurationUpdateEvent)
		{
			// After this flag is set, getDuration returns the player's value instead of zero.
			durationKnown = true;

			if (mediaTimeReporter != null)
				mediaTimeReporter.reportDurationToMediaTimeListeners();

			debugOut("DurationUpdateEvent: " + ((DurationUpdateEvent)ce).getDuration().getSeconds(), 3);
		}
		else if (ce instanceof EndOfMediaEvent)
		{
			debugOut("EndOfMediaEvent");
			// Stopping at the end retires the time reporter; the next start sees the near-end
			// position and rewinds.
			stop();
			setMediaLoadProgress(100, 100);
		}
		else if (ce instanceof CachingControlEvent)
		{
			debugOut("CachingControlEvent");
		}
		else if (ce instanceof ResourceUnavailableEvent)
		{
			debugOut("ResourceUnavailableEvent: " + ((ResourceUnavailableEvent)ce).getMessage());

			// Recreate the player from the same file after a short wait.
			if (mediaFileUrl != null && !closing)
			{
				try
				{
					player.close();
					player.deallocate();
					player = null;
				}
				catch(Exception exc) {}

				try
				{
					// Blocks the thread delivering this event for five seconds, then
					// mediaFileLoadComplete rebuilds the player from the stored URL and notifies
					// the load listeners again.
					Thread.sleep(5000);
				}
				catch(Exception exc) {}

				mediaFileLoadComplete(mediaFileUrl);
			}
		}
		else if (ce instanceof TransitionEvent)
		{
			debugOut("TransitionEvent:  p: " + getTransitionEventName(((TransitionEvent)ce).getPreviousState()) + ", c: " + getTransitionEventName(((TransitionEvent)ce).getCurrentState()) + ", t: " + getTransitionEventName(((TransitionEvent)ce).getTargetState()), 3);
		}
		else if (ce instanceof MediaTimeSetEvent)
		{
			debugOut("MediaTimeSetEvent.  mediaTime: " + ((MediaTimeSetEvent)ce).getMediaTime().getSeconds(), 3);
		}
		else if (ce instanceof ControllerErrorEvent)
		{
			debugOut("WARNING: A ControllerErrorEvent was received: " + ((ControllerErrorEvent) ce).toString());
			// The player is shut down before load listeners hear of the failure.
			close();
			mediaFileLoadFailed();
		}
		else if (ce instanceof ControllerClosedEvent)
		{
			debugOut("ControllerClosedEvent");
		}
		else
		{
			debugOut("Got uncaught event: " + ce.getClass());
		}
	}


/**
 * Create a MediaPlayer bean, given the media file.
 * 
 * @param mediaFile The media file URL.
 * @return The MediaPlayer created, or null.
 */

	protected MediaPlayer createMediaPlayer(String mediaFile)
	{
		MediaPlayer bean = null;
		bean = new MediaPlayer();

		// With an empty string the bean is returned without a locator. Otherwise null is returned
		// when the bean could not create an underlying player, which the caller treats as a failed
		// load.
		if (!mediaFile.equals(""))
		{
			bean.setMediaLocator(new MediaLocator(mediaFile));

			if (bean.getPlayer() == null)
				return null;
		}

		return bean;
	}


// MediaFileLoadListener

/**
 * Indicates the media file load has completed.
 * Called by the MediaFileLoader.
 * 
 * @param newMediaFile File cached from the server.
 */

	public void mediaFileLoadComplete(URL newMediaFile)
	{
		try
		{
			// Stored before the player is created, so the ResourceUnavailableEvent path can retry
			// even if this attempt fails later.
			mediaFileUrl = newMediaFile;
			try
			{
				player = createMediaPlayer(newMediaFile.toString());
			}
			catch(Exception exc)
			{
				player = null;
				debugOut("Exception while creating player in mediaFileLoadComplete(): " + exc);
				mediaFileLoadFailed();
				return;
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in mediaFileLoadComplete(): " + exc);
		}

		framePositioningControl = new DefaultFramePositioningControl(player);

		if (player != null)
		{
			// The listener is registered before realize, so RealizeCompleteEvent is not missed and
			// the realize-then-prefetch sequence can start.
			player.addControllerListener(this);
			player.realize();
		}
		else
		{
			mediaFileLoadFailed();
			return;
		}

		// The listeners are told the load is complete only when a player was created.
		for (int i = 0; i < mediaFileLoadListeners.size(); i++)
			((MediaFileLoadListener) mediaFileLoadListeners.elementAt(i)).mediaFileLoadComplete(newMediaFile);
	}


/**
 * Indicates the media file load has failed.
 * Called if the MediaFileLoader cannot retrieve information from the server.
 */

	public void mediaFileLoadFailed()
	{
		// Forwards the failure to every registered load listener; this is reached from the loader,
		// from a null player and from a ControllerErrorEvent.
		for (int i = 0; i < mediaFileLoadListeners.size(); i++)
		{
			((MediaFileLoadListener) mediaFileLoadListeners.elementAt(i)).mediaFileLoadFailed();
		}
	}


/**
 * Set progress of loading the media.
 * 
 * @param progress Where the loading has progressed to.
 * @param progressEnd How long the progress bar should be (i.e. when progress = progressEnd, the progress reaches the end of the bar)
 */

	public void setMediaLoadProgress(int progress, int progressEnd)
	{
		// Progress at or past the end marks the media as fully loaded; for example, 100 of 100
		// sets fullyLoaded.
		if (progress >= progressEnd)
		{
			fullyLoaded = true;
		}

		for (int i = 0; i < mediaFileLoadListeners.size(); i++)
		{
			((MediaFileLoadListener) mediaFileLoadListeners.elementAt(i)).setMediaLoadProgress(progress, progressEnd);
		}
	}


	public String getInstitutionID()   { return institutionID; }
	public String getCollectionID()   { return collectionID; }
	public String getVCID()
	{
		// A missing virtual collection ID is replaced by "NA" and stored, so later calls and
		// toKeyString see the same value.
		if (vcID == null)
			vcID = "NA";

		return vcID;
	}

	public String toKeyString()   { return CollectionKeyWrapper.toKeyString(this); }


}
