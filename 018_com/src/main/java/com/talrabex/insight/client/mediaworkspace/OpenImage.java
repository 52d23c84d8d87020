/*
 * Plain holder that pairs a media viewer with an object ID and an image ID; its fields are public
 * and default to null and 0, and toString shows only the viewer.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.media.MediaViewer;

public class OpenImage
{
	public MediaViewer mediaViewer = null;
	public long objectID = 0;
	public long imageID = 0;

	public OpenImage()
	{
	}

	public OpenImage(MediaViewer inMV, long inObjID, long inImgID)
	{
		mediaViewer = inMV;
		objectID = inObjID;
		imageID = inImgID;
	}

	public String toString()
	{
		return "[OpenImage " + String.valueOf(mediaViewer) + "]";
	} // toString ()
}
