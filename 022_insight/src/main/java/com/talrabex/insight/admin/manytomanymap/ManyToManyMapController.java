package com.talrabex.insight.admin.manytomanymap;

/**
 * Receives presses on mapped thumbnails.
 */
public interface ManyToManyMapController
{
    /** Notifies the implementing component of the press. */
    public void thumbnailPressed(MappedThumbnail target, int button);
}
