/*
 * Adds object and image ids, media type and multiview/multipage flags to a collection key.
 */
package com.talrabex.insight.server;

public interface ObjectKey extends CollectionKey
{
	public long getObjectID();
	public long getImageID();
	public int getMediaType();
	public boolean isMultiview();
	public boolean isMultipage();
}
