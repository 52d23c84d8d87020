package com.talrabex.insight.client.media;

import java.net.URL;

/**
 * Interface for responding to Insight media file downloads and loads.
 *
 */
public interface MediaFileLoadListener
{
	/**
	 * When the downloading of a media file is complete, this method is called and passed the local file URL.
	 * @param localURL URL to media file object.
	 */
	public void mediaFileLoadComplete(URL localURL);

	/**
	 * When the downloading of a media file fails, this method is called.
	 */
	public void mediaFileLoadFailed();

	/**
	 * Report current progress of downloading of a media file.
	 * @param progress int Number of bytes downloaded so far.
	 * @param progressEnd int Total number of bytes to download.
	 */
	public void setMediaLoadProgress(int progress, int progressEnd);
}
