package com.talrabex.insight.client.media;

/**
 * Adds QuickTime VR navigation and hotspot access on top of general media playback.
 */
public interface InsightQuickTimeVRPlayer extends InsightMediaPlayer
{
  public void setQtvrListener(QtvrListener listener);

  public void jumpBack();
  public void zoomIn();
  public void zoomOut();

  /**
	 * Retrieves HotSpot URL links.
	 * @return vect of HotSpot URL's as Strings
	 */
  public java.util.Vector getHotSpotUrls();

	/**
	 * Highlights HotSpots.
	 */
  public void showHotSpots();

	/**
	 * Indicates whether this QTVR file is an Object type.
	 * @return true if Object type and false if Panorama type
     */
  public boolean isObjectType();

	/**
	 * Indicates whether this QTVR file is an Panorama type.
	 * @return true if Panorama type and false if Object type
	 */	
  public boolean isPanoramaType();
}
