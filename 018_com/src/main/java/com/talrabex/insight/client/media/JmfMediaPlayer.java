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
 * An object of this class knows how to load and manage a media file and its
 * associated media player using JMF.
 */

public class JmfMediaPlayer implements InsightMediaPlayer, MediaFileLoadListener, ControllerListener
{
	protected ImageFile imageFile;
	protected long imageID;
	protected String institutionID;
	protected String collectionID;
	protected String vcID;

	/**
	 * debugOut.
	 *
	 * @param s String
	 */
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	/**
	 * debugOut.
	 *
	 * @param s String
	 * @param debugLevel int
	 */
	public static void debugOut(String s, int debugLevel)
	{
		Debug.
			debugOut("JmfMediaPlayer: " + s, debugLevel);
	}

	/**
	 * getTransitionEventName.
	 *
	 * @param transId int
	 * @return String
	 */
	public static String getTransitionEventName(int transId)
	{
		String name = "";
		if (transId == javax.media.Controller.Prefetched) {
			name = "Prefetched";
		} else if (transId == javax.media.Controller.Prefetching) {
			name = "Prefetching";
		} else if (transId == javax.media.Controller.Realized) {
			name = "Realized";
		} else if (transId == javax.media.Controller.Realizing) {
			name = "Realizing";
		} else if (transId == javax.media.Controller.Started) {
			name = "Started";
		} else if (transId == javax.media.Controller.Unrealized) {
			name = "Unrealized";
		}
		return name;
	}

	/**
	 * Set by startLoading even when creating or starting the loader threw, so it means "tried",
	 * not "succeeded".
	 */
	protected boolean loadStarted = false;
	protected Vector mediaFileLoadListeners = new Vector();
	protected Vector mediaRealizationListeners = new Vector();
	protected Vector mediaTimeListeners = new Vector();
	protected MediaFileLoader mediaFileLoader;
	protected Player player = null;
	protected DefaultFramePositioningControl framePositioningControl = null;
	protected FramePositioningControl realFramePositioningControl = null;
	protected GainControl gainControl = null;
	protected MediaTimeReporter mediaTimeReporter = null;
	protected boolean realized = false;
	protected boolean fullyLoaded = false;
	/**
	 * Stays false until the first DurationUpdateEvent; until then getDuration reports zero instead
	 * of asking the player.
	 */
	protected boolean durationKnown = false;
	protected URL mediaFileUrl = null;
	/**
	 * Once set, a ResourceUnavailableEvent no longer triggers the close-and-retry path.
	 */
	protected boolean closing = false;


	/**
	 * Creates a JmfMediaPlayer used to load, store, manage, and display the
	 * media file of the given image.
	 */
	public JmfMediaPlayer(ImageFile imageFile, long imageID, CollectionKey collectionKey)
	{
		this.imageFile = imageFile;
		this.imageID = imageID;
		this.institutionID = collectionKey.getInstitutionID();
		this.collectionID = collectionKey.getCollectionID();
		this.vcID = collectionKey.getVCID();

		try
		{
			// Use our own cache directory instead of the JMF default one.
			Registry.set("secure.cacheDir", new File(MediaFileCache.cacheDirectory).getCanonicalPath());
		}
		catch (Exception e) { }

		debugOut("JMF Version: " + Manager.getVersion());
		debugOut("Cache directory: " + Manager.getCacheDirectory());

		// Hint keys are passed as bare numbers; their meaning depends on the JMF Manager constants
		// and is not visible here.
		Manager.setHint(3, new Boolean(true));
		Manager.setHint(2, new Boolean(true));
	}

	/**
	 * Adds a MediaFileLoadListener to the listener queue.
	 */
	public void addMediaFileLoadListener(MediaFileLoadListener toAdd)
	{
		if(!mediaFileLoadListeners.contains(toAdd))
			mediaFileLoadListeners.addElement(toAdd);
	}

	/**
	 * addMediaRealizationListener.
	 *
	 * @param toAdd MediaRealizationListener
	 */
	public void addMediaRealizationListener(MediaRealizationListener toAdd)
	{
		if(!mediaRealizationListeners.contains(toAdd))
			mediaRealizationListeners.addElement(toAdd);
	}

	/**
	 * Adds a MediaTimeListener to the listener queue.
	 */
	public void addMediaTimeListener(MediaTimeListener toAdd)
	{
		if(!mediaTimeListeners.contains(toAdd))
			mediaTimeListeners.addElement(toAdd);
	}

	/**
	 * Return a flag indicating if the loading of the media associated with this
	 * media player has already started.
	 *
	 * @return boolean
	 */
	public boolean isLoadStarted()
	{
		return loadStarted;
	}

	/**
	 * startLoading.
	 */
	public void startLoading()
	{
		try
		{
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
	 * Return the AWT component for this media, or null if there is no player.
	 */
	public Component getVisualComponent()
	{
		if (player != null) {
			return player.getVisualComponent();
		}
		return null;
	}

	/**
	 * Gets the dimensions of the media, typically called once after the startLoading method
	 * has been called.  For a movie, it'll be the dimensions in which the media player is
	 * playing the movie.  Returns a zero size if there is no visual component.
	 *
	 * @return Dimension.
	 */
	public Dimension getMediaSize()
	{
		if(getVisualComponent() != null)
			return getVisualComponent().getPreferredSize();
		else
			return new Dimension(0,0);
	}

	/**
	 * This method is used to notify this object when it has become active and when it has
	 * become inactive.
	 *
	 * @param isActive  true if this object has become active, false if it has become inactive.
	 */
	public void setActive(boolean isActive)
	{
		if(isActive && mediaTimeReporter != null)
			mediaTimeReporter.reportToMediaTimeListeners();
	}

	//InsightMediaPlayer Interface methods.
	/**
	 * start.
	 */
	public void start()
	{
		try
		{
			if(player != null)
			{
				// if the current time and the duration are nearly equal, then go back to
				// the first frame then play
				if(Math.abs(getMediaTime().getSeconds() - getDuration().getSeconds()) < 0.5)
					firstFrame();

				player.start();
				// The previous reporter is told to stop before a new one replaces it, so only one
				// reporter thread keeps reporting.
				if (mediaTimeReporter != null)
					mediaTimeReporter.setStillNeeded(false);
				mediaTimeReporter = new MediaTimeReporter(this, mediaTimeListeners);
				mediaTimeReporter.start();
				mediaTimeReporter.reportToMediaTimeListeners();
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in start(): " + exc);
		}
	}

	/**
	 * stop.
	 */
	public void stop()
	{
		try
		{
			if(player != null)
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
	 * pause.
	 */
	public void pause()
	{
		try
		{
			//if it's playing stop it otherwise start it.
			if(player != null)
			{
				// Any state other than Started, including Prefetched or Realized, is treated as
				// paused and resumes playback.
				if (player.getState() == javax.media.Controller.Started) {
					stop();
				}
				else {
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
	 * close.
	 */
	public void close()
	{
		try
		{
			closing = true;
			// The time reporter is only told to stop when a loader exists; with no loader, it is
			// left running here.
			if(mediaFileLoader != null)
			{
				mediaFileLoader.setStillNeeded(false);
				if(mediaTimeReporter != null)
					mediaTimeReporter.setStillNeeded(false);
			}

			if (player != null)
			{
				// Playback is halted before close and deallocate so the reporter stops too.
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
	 * firstFrame.
	 */
	public void firstFrame()
	{
		try
		{
			stop(); //first frame of a stopped movie!
			if (realFramePositioningControl != null) {
				realFramePositioningControl.seek(0);
			} else {
				if (player != null) {
					player.setMediaTime(new Time(0));
				}
			}

			if (mediaTimeReporter != null)
				mediaTimeReporter.reportToMediaTimeListeners();
		}
		catch(Exception exc)
		{
			debugOut("Exception in firstFrame(): " +exc);
		}
	}

	/**
	 * lastFrame.
	 */
	public void lastFrame()
	{
		try
		{
			stop(); //last frame of a stopped movie!
			if (realFramePositioningControl != null) {
				Time duration = player.getDuration();
				// The duration is mapped to a frame index and that frame is sought, e.g. 10 s at
				// 25 fps maps to frame 250.
				int numFrames = realFramePositioningControl.mapTimeToFrame(duration);
				realFramePositioningControl.seek(numFrames);
			} else {
				if (player != null) {
					player.setMediaTime(new Time(player.getDuration().getNanoseconds()));
				}
			}

			if (mediaTimeReporter != null)
				mediaTimeReporter.reportToMediaTimeListeners();
		}
		catch(Exception exc)
		{
			debugOut("Exception in lastFrame(): " +exc);
		}
	}

	/**
	 * frameBack.
	 */
	public void frameBack()
	{
		try
		{
			stop(); //move to one frame earlier on a stopped movie.
			if (realFramePositioningControl != null) {
				realFramePositioningControl.skip(-1);
			} else {
				// Without the player's own control, stepping falls back to
				// DefaultFramePositioningControl, created on every load completion.
				framePositioningControl.skip(-1);
			}
			if (mediaTimeReporter != null)
				mediaTimeReporter.reportTimeToMediaTimeListeners();
		}
		catch(Exception exc)
		{
			debugOut("Exception in frameBack(): " +exc);
		}
	}

	/**
	 * frameForward.
	 */
	public void frameForward()
	{
		try
		{
			stop(); //move to one frame further on a stopped movie.
			if (realFramePositioningControl != null) {
				realFramePositioningControl.skip(1);
			} else {
				framePositioningControl.skip(1);
			}
			if (mediaTimeReporter != null)
				mediaTimeReporter.reportTimeToMediaTimeListeners();
		}
		catch(Exception exc)
		{
			debugOut("Exception in frameForward(): " +exc);
		}
	}

	/**
	 * Returns the media time of this media, which is an indication of what
	 * frame/time in playing the movie is playing.	Returns null if there is
	 * no player.
	 */
	public Time getMediaTime()
	{
		// The fallback lets a failed query yield zero seconds while a missing player still yields
		// null.
		Time t = new Time(0.0);
		if (player != null)
		{
			try
			{
				t = player.getMediaTime();
			}
			catch (Exception e)
			{
				debugOut("Exception in getMediaTime(): " + e);
				t = new Time(0.0);
			}
			return t;
		}
		else
			return null;
	}

	/**
	 * Set media time.	The player is stopped first.  Note that the actual media time
	 * may not be changed to exactly what is asked for.
	 *
	 * @param t Time
	 */
	public void setMediaTime(Time t)
	{
		try
		{
			if(player != null)
			{
				stop();
				player.setMediaTime(t);
				if(mediaTimeReporter != null)
					mediaTimeReporter.reportTimeToMediaTimeListeners();
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in setMediaTime(): " + exc);
		}
	}

	/**
	 * getDuration.
	 *
	 * @return Time
	 */
	public Time getDuration()
	{
		// Zero is also returned until the duration is known, which keeps the near-end check in
		// start() from firing early.
		Time t = new Time(0.0);	//Default, so callers can safely call getSeconds() on it.
		if (player != null)
		{
			if (durationKnown)
			{
				try
				{
					t = player.getDuration();
				}
				catch (Exception e)
				{
					debugOut("Exception in getDuration(): " + e);
					t = new Time(0.0);
				}
			}
		}
		return t;
	}

	/**
	 * getVolumeLevel.
	 *
	 * @return float
	 */
	public float getVolumeLevel()
	{
		float vol;
		try
		{
			if (gainControl != null) {
				vol = gainControl.getLevel();
			} else {
				// -1 means no volume information is available, since real levels lie between 0 and
				// 1.
				vol = -1;
			}
		}
		catch (Exception e)
		{
			vol = -1;
		}
		return vol;
	}

	/**
	 * incrementVolumeLevel.
	 */
	public void incrementVolumeLevel()
	{
		try
		{
			float vol;
			if (gainControl == null)
			{
				try {
					// Lazily fetched in case the control was not there at realize or prefetch
					// time; player must be non-null here or the outer catch swallows the failure.
					gainControl = player.getGainControl();
				} catch (Exception eGain) {
					debugOut("Exception getting GainControl: " +eGain);
				}
			}

			if (gainControl != null) {
				vol = gainControl.getLevel();
				// Steps by 0.1 and clamps at 1, e.g. 0.95 becomes 1 rather than 1.05.
				if (vol + .1f <= 1)
					vol += .1f;
				else
					vol = 1;
				gainControl.setLevel(vol);

				if (mediaTimeReporter != null)
					mediaTimeReporter.reportVolumeToMediaTimeListeners();
			} else {
				debugOut("No gainControl!  Unable to inc volume.");
			}
		}
		catch (Exception e) { }
	}

	/**
	 * decrementVolumeLevel.
	 */
	public void decrementVolumeLevel()
	{
		try
		{
			float vol;
			if (gainControl == null)
			{
				try {
					gainControl = player.getGainControl();
				} catch (Exception eGain) {
					debugOut("Exception getting GainControl: " +eGain);
				}
			}

			if (gainControl != null) {
				vol = gainControl.getLevel();
				// Steps by 0.1 and clamps at 0, e.g. 0.05 becomes 0 rather than -0.05.
				if (vol - .1f >= 0)
					vol -= .1f;
				else
					vol = 0;
				gainControl.setLevel(vol);
				if (mediaTimeReporter != null)
					mediaTimeReporter.reportVolumeToMediaTimeListeners();
			} else {
				debugOut("No gainControl!  Unable to dec volume.");
			}
		}
		catch (Exception e) { }
	}

	/**
	 * Drives the JMF state sequence: realize completes, controls are fetched, then prefetch is
	 * started; errors close the player or retry.
	 */
	public void controllerUpdate(ControllerEvent event)
	{
		if(event instanceof RealizeCompleteEvent)
		{
			debugOut("RealizeCompleteEvent", 3);
			realized = true;
			try {
				realFramePositioningControl = (javax.media.control.FramePositioningControl )
				player.getControl("javax.media.control.FramePositioningControl");
			} catch (Exception exc) {
				debugOut("Exception getting FramePositioningControl: " +exc);
				//Have to live with the DefaultFramePositioningControl
			}

			try {
				gainControl = player.getGainControl();
			} catch (Exception eGain) {
				debugOut("Exception getting GainControl: " +eGain);
			}
			// Volume is reset to half on every realization.
			if (gainControl != null) gainControl.setLevel(.5f);	//Reset volume.

			// Realization listeners are notified here and again after prefetch, so they must
			// tolerate being called twice.
			for(int i = 0; i < mediaRealizationListeners.size(); i++)
				((MediaRealizationListener)mediaRealizationListeners.elementAt(i)).realizationComplete();

			// Prefetch is requested only after realization, as JMF requires.
			player.prefetch();

		}
		else if(event instanceof PrefetchCompleteEvent)
		{
			debugOut("PrefetchCompleteEvent", 3);
			// Controls are fetched again if they were not available at realization.
			if(realFramePositioningControl == null) {
				try {
					realFramePositioningControl = (javax.media.control.FramePositioningControl )
					player.getControl("javax.media.control.FramePositioningControl");
				} catch (Exception exc) {
					debugOut("Exception getting FramePositioningControl: " +exc);
					//Have to live with the DefaultFramePositioningControl
				}
			}

			if(gainControl == null) {
				try {
					gainControl = player.getGainControl();
				} catch (Exception eGain) {
					debugOut("Exception getting GainControl: " +eGain);
				}
				if(gainControl != null) {
					gainControl.setLevel(.5f);	//Reset volume.
				}
			}

			// Completed prefetch is reported as full progress, which also sets fullyLoaded.
			setMediaLoadProgress(100, 100);

			for(int i = 0; i < mediaRealizationListeners.size(); i++)
				((MediaRealizationListener)mediaRealizationListeners.elementAt(i)).realizationComplete();

		}
		else if(event instanceof DurationUpdateEvent)
		{
			durationKnown = true;

			if (mediaTimeReporter != null)
				mediaTimeReporter.reportDurationToMediaTimeListeners();

			DurationUpdateEvent dup = (DurationUpdateEvent)event;
			debugOut("DurationUpdateEvent: " + dup.getDuration().getSeconds(), 3);
		}
		else if(event instanceof EndOfMediaEvent)
		{
			debugOut("EndOfMediaEvent");
			stop();
			setMediaLoadProgress(100, 100);
		}
		else if (event instanceof CachingControlEvent)
		{
			debugOut("CachingControlEvent");
		}
		else if (event instanceof ResourceUnavailableEvent)
		{
			debugOut("ResourceUnavailableEvent: " +((ResourceUnavailableEvent)event).getMessage());

			// close/deallocate current player if not closed
			if (mediaFileUrl != null && !closing)
			{
				try {
					player.close();
					player.deallocate();
					player = null;
				} catch (Exception e) {}

					//Sleep
				try {
					Thread.sleep(5000);
				} catch (Exception e2) {}

				this.mediaFileLoadComplete(mediaFileUrl);	//Try again.
			}
		}
		else if (event instanceof TransitionEvent)
		{
			TransitionEvent te = ((TransitionEvent)event);
			debugOut("TransitionEvent:  p: " +getTransitionEventName(te.getPreviousState()) +
				", c: " +getTransitionEventName(te.getCurrentState()) +
				", t: " +getTransitionEventName(te.getTargetState())
				, 3);
		}
		else if (event instanceof MediaTimeSetEvent)
		{
			debugOut("MediaTimeSetEvent.  mediaTime: " +((MediaTimeSetEvent)event).getMediaTime().getSeconds(), 3);
		}
		else if (event instanceof ControllerErrorEvent)
		{
			debugOut("WARNING: A ControllerErrorEvent was received: " + ((ControllerErrorEvent)event).toString());

			// close/deallocate current player if not closed
			this.close();

			mediaFileLoadFailed();
		}
		else if (event instanceof ControllerClosedEvent)
		{
			debugOut("ControllerClosedEvent");
		}
		else {
			debugOut("Got uncaught event: " +event.getClass());
		}
	}

	//MediaFileLoadListener Interface methods.
	/**
	 * createMediaPlayer.
	 *
	 * @param ml String
	 * @return javax.media.bean.playerbean.MediaPlayer
	 */
	protected javax.media.bean.playerbean.MediaPlayer createMediaPlayer(String ml)
	{
		MediaPlayer retVal = null;
		javax.media.Player player = null;
		javax.media.bean.playerbean.MediaPlayer mp = new javax.media.bean.playerbean.MediaPlayer();

		// An empty locator yields a bean with no media set; a locator for which no player is found
		// yields null.
		if(!ml.equals(""))
		{
			mp.setMediaLocator(new javax.media.MediaLocator(ml));

			//returns the actual player that we should be using.
			player = mp.getPlayer();

			if(player == null)
					//can't find a suitable player for this media type!
						return null;
		}

		retVal = mp;

		return retVal;
	}

	/**
	 * mediaFileLoadComplete.
	 *
	 * @param mfurl URL
	 */
	public void mediaFileLoadComplete(URL mfurl)
	{
		try
		{
			mediaFileUrl = mfurl;

				try {
				// A MediaPlayer bean is stored as the Player, so controller events and controls
				// come through the bean.
				player = createMediaPlayer(mfurl.toString());
			} catch (Exception eCre) {
				player = null;
				debugOut("Exception while creating player in mediaFileLoadComplete(): " +eCre);
					//Close everything up -- unable to load the file.
					mediaFileLoadFailed();
					return;
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in mediaFileLoadComplete(): " + exc);
		}

		// Created even when player is null.
		framePositioningControl = new DefaultFramePositioningControl(player);

		if (player != null)
		{
			player.addControllerListener(this);
			// the player was created but not yet realized, so its
			// controls are not available until realization completes
			player.realize();
		}
		else
		{
			mediaFileLoadFailed();
			return;
		}

		//...do the callback of the person that asked us to look up the url, loop through, etc.
		for(int i = 0; i < mediaFileLoadListeners.size(); i++)
				((MediaFileLoadListener)mediaFileLoadListeners.elementAt(i)).mediaFileLoadComplete(mfurl);
	}

	/**
	 * mediaFileLoadFailed.
	 */
	public void mediaFileLoadFailed()
	{
		//...do the callback of the person that asked us to look up the url, loop through, etc.
		for(int i = 0; i < mediaFileLoadListeners.size(); i++)
				((MediaFileLoadListener)mediaFileLoadListeners.elementAt(i)).mediaFileLoadFailed();
	}

	/**
	 * setMediaLoadProgress.
	 *
	 * @param currentVal int
	 * @param maxVal int
	 */
	public void setMediaLoadProgress(int currentVal, int maxVal)
	{
		// Any value at or past the maximum marks the media fully loaded; once set, the flag is
		// never cleared.
		if(currentVal >= maxVal)
			fullyLoaded = true;

		//forward to anyone who cares!
		for(int i = 0; i < mediaFileLoadListeners.size(); i++)
				((MediaFileLoadListener)mediaFileLoadListeners.elementAt(i)).setMediaLoadProgress(currentVal, maxVal);
	}

	/**
	 * getInstitutionID.
	 *
	 * @return String
	 */
	public String getInstitutionID()
	{
		return institutionID;
	}

	/**
	 * getCollectionID.
	 *
	 * @return String
	 */
	public String getCollectionID()
	{
		return collectionID;
	}

	/**
	 * getVCID.
	 *
	 * @return String
	 */
	public String getVCID()
	{
		if (vcID == null) {
			// A missing VCID becomes "NA" on first read, and that value is then stored.
			vcID = "NA";  //Set the value to "NA" if it has not yet been set.
		}
		return vcID;
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}
}
