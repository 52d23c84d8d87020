package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.media.AudioViewer;
import com.talrabex.insight.client.media.MediaPlayerFactory;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;

import java.awt.Container;
import java.net.URL;
import java.util.Vector;

//////// WORKSPACE-SPECIFIC CLASS ////////

public class GroupWorkspaceAudioViewer extends AudioViewer
{
  GroupWorkspaceRemoteControl remoteControl = null;


  /**
   * The player is created here rather than in the superclass, after remoteControl is stored, so
   * setActive below can already report to the remote control.
   */
  public GroupWorkspaceAudioViewer(Thumbnail theImageLink, Vector imageFiles, int resolution, ControlPanel theControlPanel, Container theLayers, GroupWorkspaceRemoteControl remoteControl)
  {
    super(theImageLink, imageFiles, resolution, theControlPanel, theLayers);

    this.remoteControl = remoteControl;

    insightPlayer = MediaPlayerFactory.getInsightMediaPlayer(this.imageFiles[this.resolution], theImageLink.getImageID(), this);
    insightPlayer.addMediaFileLoadListener(this);
    insightPlayer.addMediaRealizationListener(this);
    insightPlayer.addMediaTimeListener(this);

    // fullyConstructed is set only once the player and its listeners exist; setActive then runs
    // with the flag the superclass left in viewerIsActive.
    fullyConstructed = true;
    setActive(viewerIsActive);
  }


  /**
   * Loading starts at most once per viewer; later calls do nothing.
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
   * Always true in this workspace, so the isActive checks in the callbacks below never filter;
   * only viewerIsActive does.
   */
  public boolean isActive()
  {
    return true;
  }


  /**
   * Becoming active makes this viewer the remote control's audio viewer and shows its stored
   * progress. Becoming inactive tells listeners it is closing and resets the shown progress to 0.
   */
  public void setActive(boolean viewerIsActive)
  {
    this.viewerIsActive = viewerIsActive;
    if (viewerIsActive)
    { // being made active
      if (insightPlayer != null)
        insightPlayer.setActive(true);

      if (remoteControl != null)
      {
        remoteControl.setActiveAudioViewer(this);
        remoteControl.setMediaLoadProgress(downloadProgress);
      }

    } else
    { // being made inactive
      notifyListenersClosing();

      if (insightPlayer != null)
        insightPlayer.setActive(false);

      if (remoteControl != null)
        remoteControl.setMediaLoadProgress(0);
    }
  }


  /**
   * Order matters: the player is closed before listeners are told, and the listener list is
   * emptied only after they were notified. Otherwise they would miss the closing event.
   */
  public void close()
  {
    debugOut("AudioViewer: closing.");
    closing = true;

    if (insightPlayer != null)
      insightPlayer.close();

    notifyListenersClosing();

    if (theImageLink != null)
      theImageLink.linkedMediaViewerClosing(this);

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

  ///////////////////////////////////////////////////////////
  // MediaFileLoadListener methods
  ///////////////////////////////////////////////////////////

  /**
   * Callback to indicate that media file loading is complete
   * @param theMediaFileURL URL pointing to the media file
   */
  public void mediaFileLoadComplete(URL theMediaFileURL)
  {
    // remoteControl may be null; the exception is caught and logged instead of being passed back
    // into the player.
    try
    {
      remoteControl.setMediaLoadProgress(downloadProgress);
    }
    catch(Exception ex)
    {
      debugOut("Exception in mediaFileLoadProgress(): "+ex);
    }
  }


  /**
   * Percentage is totalBytesRead / fileSize * 100, truncated; e.g. 512 of 2048 bytes gives 25. A
   * fileSize of 0 yields NaN or infinity, and the int cast turns that into 0 or Integer.MAX_VALUE.
   */
  public void setMediaLoadProgress(int totalBytesRead, int fileSize)
  {
    long now = System.currentTimeMillis();
    if (lastProgressUpdate < now)
    { // throttle progress updates to one per 100 ms
      downloadProgress = (int)(((double)totalBytesRead / (double)fileSize) * 100);

      try
      {
        remoteControl.setMediaLoadProgress(downloadProgress);
      }
      catch(Exception ex)
      {
        debugOut("Exception in mediaFileLoadProgress(): "+ex);
      }

      // lastProgressUpdate holds the earliest time of the next update, so calls within 100 ms are
      // dropped.
      lastProgressUpdate = now + 100;
    }
  }
  ////////////////////////////////////////////////////////
  // MediaRealizationListener methods
  ////////////////////////////////////////////////////////


  /**
   * Callback to indicate that the media player has been realized.
   */
  public void realizationComplete()
  {
    // Any failure while sizing or setting up the remote control counts as a load failure, unless
    // the viewer is already closing.
    try
    {
      insightPlayer.getMediaSize();
      // Six pixels are added to each side length around the media size.
      setSize(mediaWidth+6, mediaHeight+6);
      validate();
      if (isActive())
      {
        remoteControl.setMediaDuration(insightPlayer.getDuration().getSeconds());
        remoteControl.convertToAudioViewerRemote();
      }
    }
    catch (Exception e)
    {
      if(!closing)
      {
        mediaFileLoadFailed();
      }
    }
  }


  ////////////////////////////////////////////////////////
  // MediaTimeListener methods
  ////////////////////////////////////////////////////////

  /**
   * Callback to indicate a change in the time, duration, or volume of a media player.
   * @param theTime the amount of time that the media player has played (in seconds)
   * @param theDuration the expected length of time that the media player will play (in seconds)
   * @param theVolumeLevel the new volume level
   */
  public void mediaTimeUpdate(double theTime, double theDuration, float theVolumeLevel)
  {
    // Updates reach the remote control only while this viewer is the active one, so an inactive
    // viewer cannot overwrite its display.
    if (viewerIsActive)
    {
      if (isActive())
      {
        remoteControl.setMediaTime(theTime);
        remoteControl.setMediaDuration(theDuration);
        remoteControl.setVolumeLevel(theVolumeLevel);
      }
    }
  }


  /**
   * Callback to indicate that the media player's timer has been updated.
   * @param theTime the current place in the media that is being played
   */
  public void mediaCurrentTimeUpdate(double theTime)
  {
    if (viewerIsActive)
      if (isActive())
        remoteControl.setMediaTime(theTime);
  }


  /**
   * Callback to indicate that the media player's duration has been set.
   * @param theDuration the expected length of time that the media player will play (in seconds)
   */
  public void mediaDurationUpdate(double theDuration)
  {
    if (viewerIsActive)
      if (isActive())
        remoteControl.setMediaDuration(theDuration);
  }


  /**
   * Callback to indicate that the media player's volume has changed.
   * @param theVolumeLevel the new volume level
   */
  public void mediaVolumeUpdate(float theVolumeLevel)
  {
    if (viewerIsActive)
      if (isActive())
        remoteControl.setVolumeLevel(theVolumeLevel);
  }



}
