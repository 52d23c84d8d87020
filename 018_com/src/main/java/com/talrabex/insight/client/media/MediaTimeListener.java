/*
 * Callbacks through which a media player reports position, duration, playback rate and volume.
 */
package com.talrabex.insight.client.media;

public interface MediaTimeListener
{
	public void mediaTimeUpdate(double pos, double dur, float rate);
	public void mediaCurrentTimeUpdate(double pos);
	public void mediaDurationUpdate(double dur);
	public void mediaVolumeUpdate(float vol);
}
