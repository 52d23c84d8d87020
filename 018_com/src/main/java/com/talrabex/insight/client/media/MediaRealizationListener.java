package com.talrabex.insight.client.media;

/**
 * Use to let MediaPlayers or similar, let others know that their media has been realized
 * to a point where the caller can now start doing other things with the media.
 */

public interface MediaRealizationListener
{

	/**
	 * Tell the listener that the MediaPlayer that's holding this is useable.
	 */
	public void realizationComplete();

}
