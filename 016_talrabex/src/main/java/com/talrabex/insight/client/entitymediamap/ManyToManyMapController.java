package com.talrabex.insight.client.entitymediamap;

/**
 * An instance of this class is called by MappedThumbnails in response to
 * a click event on one of its thumbnails.
**/
public interface ManyToManyMapController
{
    /**
     * Called only for presses that are not double clicks, so clickCount is never 2 here.
     */
    public void thumbnailPressed(MappedThumbnail thumbnail, int clickCount);
}
