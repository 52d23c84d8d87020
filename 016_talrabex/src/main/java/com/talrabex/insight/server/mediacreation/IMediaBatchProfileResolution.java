/*
 * Declares one output resolution of a media batch profile: its number, media type, format, pixel
 * sizes, JPEG settings and output directory path.
 */
package com.talrabex.insight.server.mediacreation;

import com.talrabex.insight.server.collectionmanagement.JPEGImageCreationSettings;

/**
 * A media resolution for a media batch profile.
 */

public interface IMediaBatchProfileResolution
{
    /**
     * Nine sizes, each twice the previous, from 96 to 24576.
     */
    public final static int[] PIXEL_SIZES = {96, 192, 384, 768, 1536, 3072, 6144, 12288, 24576};
    public final static int MULTIMEDIA_RESOLUTION = 2;


    public JPEGImageCreationSettings getJpegSettings();
    public int getResolutionNumber();
    public int getMediaType();
    public int getFormat();
    public int getResolutionPixels();
    public int getMinimumPixelSize();
    public String getRelativeDirectoryPath();
    public String getRelativeDirectoryPath( int mediaType );
    public void setNonDefaultPixelSize( int newPixelSize );
}
