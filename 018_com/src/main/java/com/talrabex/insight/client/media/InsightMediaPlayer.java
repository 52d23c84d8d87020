package com.talrabex.insight.client.media;

/**
 * A player is also a CollectionKey, so it can be passed wherever a collection key is expected.
 */
public interface InsightMediaPlayer extends com.talrabex.insight.server.CollectionKey
{
  public void addMediaFileLoadListener(MediaFileLoadListener listener);
  public void addMediaRealizationListener(MediaRealizationListener listener);
  public void addMediaTimeListener(MediaTimeListener listener);

  /**
   * startLoading is separate from construction, and isLoadStarted reports whether it has been
   * called.
   */
  public boolean isLoadStarted();

  public void startLoading();

  public java.awt.Component getVisualComponent();

	/**
	 * Returns the size of the media display in its default state, in pixels.
	 * @return the size in pixels
	 */
  public java.awt.Dimension getMediaSize();

  /**
	 * Receives notifications from outside the MediaPlayer about activation/deactivation.
	 * @param active whether containing applet is active
	 */
  public void setActive(boolean active);

  public void start();
  public void stop();
  public void pause();
  public void close();
  public void firstFrame();
  public void lastFrame();
  public void frameBack();
  public void frameForward();

  /**
   * Media positions and lengths use javax.media.Time, the JMF type.
   */
  public javax.media.Time getMediaTime();
  public void setMediaTime(javax.media.Time newTime);
  public javax.media.Time getDuration();

  /**
   * Volume is adjusted in steps through increment and decrement. There is no setter for an
   * absolute level.
   */
  public float getVolumeLevel();
  public void incrementVolumeLevel();
  public void decrementVolumeLevel();
}
