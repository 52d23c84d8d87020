package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.media.AudioViewer;
import com.talrabex.insight.client.media.MediaPlayerFactory;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;

import java.awt.Container;
import java.net.URL;
import java.util.Vector;

/**
 * Audio viewer for the group workspace that reports playback state to a shared remote control.
 */
public class GroupWorkspaceAudioViewer extends AudioViewer
{
	GroupWorkspaceRemoteControl remoteControl = null;

	public GroupWorkspaceAudioViewer(
			Thumbnail thumbnail,
			Vector imageFilesVector,
			int desiredResolution,
			ControlPanel control,
			Container mainWindow,
			GroupWorkspaceRemoteControl remoteControl)
	{
		super(thumbnail, imageFilesVector, desiredResolution, control, mainWindow);
				
		this.remoteControl = remoteControl;

		// The player is built here, after the superclass constructor, from the file at the
		// selected resolution.
		insightPlayer = MediaPlayerFactory.getInsightMediaPlayer(
				imageFiles[resolution],
				thumbnail.getImageID(),
				this);

		insightPlayer.addMediaFileLoadListener(this);
		insightPlayer.addMediaRealizationListener(this);
		insightPlayer.addMediaTimeListener(this);

		// Marked fully constructed only after the player and listeners exist, then the initial
		// active state is applied.
		fullyConstructed = true;

		setActive(viewerIsActive);
	}
	
	/**
	 * Loading starts at most once per viewer.
	 */
	public void startLoading()
	{
		if (!isLoadStarted())
		{
			loadStarted = true;
			insightPlayer.startLoading();
		}
	}

	/**
	 * Determines if the viewer is the active one. Always true for this viewer.
	 */
	public boolean isActive()
	{
		// Because this always returns true, the update methods below depend only on
		// viewerIsActive.
		return true;
	}

	/**
	 * Sets the active status of this viewer. When the viewer becomes inactive, listeners are
	 * notified that it is closing and the remote control's load progress is reset.
	 */
	public void setActive(boolean active)
	{
		viewerIsActive = active;

		if (active)
		{
			if (insightPlayer != null)
			{
				insightPlayer.setActive(true);
			}
			if (remoteControl != null)
			{
				remoteControl.setActiveAudioViewer(this);
				remoteControl.setMediaLoadProgress(downloadProgress);
			}
		}
		else
		{
			// Going inactive tells listeners the viewer is closing and resets the remote's
			// progress to 0.
			notifyListenersClosing();
			if (insightPlayer != null)
			{
				insightPlayer.setActive(false);
			}
			if (remoteControl != null)
			{
				remoteControl.setMediaLoadProgress(0);
			}
		}
	}

	/**
	 * Called when the window is being closed. Tells the player and all listeners that
	 * it's closing, closes the player, and clears the listener list. After this method
	 * is called, the AudioViewer can <b>never</b> be used again.
	 */
	public void close()
	{
		debugOut("AudioViewer: closing.");

		closing = true;

		if (insightPlayer != null)
		{
			insightPlayer.close();
		}
		notifyListenersClosing();

		// The link is told of the close before the listeners are cleared.
		if (theImageLink != null)
		{
			theImageLink.linkedMediaViewerClosing(this);
		}

		// Don't throw away the listeners until the link is removed
		//
		if (listeners != null)
		{
			synchronized (listeners)
			{
				listeners.removeAllElements();
			}
		}

		setClosed(true);
	}
	
	public MediaWorkspace getMediaWorkspace()
	{
		return theControlPanel.getMediaWorkspace();
	}

	public void mediaFileLoadComplete(URL newMediaFile)
	{
		try
		{
			// Record download progress
			//
			remoteControl.setMediaLoadProgress(downloadProgress);
		}
		catch (Exception exc)
		{
			debugOut("Exception in mediaFileLoadProgress(): " + exc);
		}
	}

	public void setMediaLoadProgress(int progress, int progressEnd)
	{
		long time = System.currentTimeMillis();

		// Throttles remote updates to at most one per 100 ms.
		if (lastProgressUpdate < time)
		{
			// Percentage of progress over progressEnd, e.g. 250 of 1000 gives 25.
			downloadProgress = (int) (((double) progress / (double) progressEnd) * 100);

			// Record download progress
			//
			try
			{
				remoteControl.setMediaLoadProgress(downloadProgress);
			}
			catch (Exception exc)
			{
				debugOut("Exception in mediaFileLoadProgress(): " + exc);
			}

			lastProgressUpdate = (time + 100);
		}
	}

	public void realizationComplete()
	{
		try
		{
			insightPlayer.getMediaSize();

			// Six extra pixels are added to each dimension around the media size.
			setSize(mediaWidth + 6, mediaHeight + 6);

			validate();

			if (isActive())
			{
				remoteControl.setMediaDuration(insightPlayer.getDuration().getSeconds());
				remoteControl.convertToAudioViewerRemote();
			}
		}
		catch (Exception exc)
		{
			// A failure during closing is ignored rather than reported as a load failure.
			if (!closing)
			{
				mediaFileLoadFailed();
			}
		}
	}

	public void mediaTimeUpdate(double currentMediaTime, double totalMediaTime, float volumeLevel)
	{
		if (viewerIsActive && isActive())
		{
			remoteControl.setMediaTime(currentMediaTime);
			remoteControl.setMediaDuration(totalMediaTime);
			remoteControl.setVolumeLevel(volumeLevel);
		}
	}

	public void mediaCurrentTimeUpdate(double currentMediaTime)
	{
		if (viewerIsActive && isActive())
		{
			remoteControl.setMediaTime(currentMediaTime);
		}
	}

	public void mediaDurationUpdate(double totalMediaTime)
	{
		if (viewerIsActive && isActive())
		{
			remoteControl.setMediaDuration(totalMediaTime);
		}
	}

	public void mediaVolumeUpdate(float volumeLevel)
	{
		if (viewerIsActive && isActive())
		{
			remoteControl.setVolumeLevel(volumeLevel);
		}
	}
}
