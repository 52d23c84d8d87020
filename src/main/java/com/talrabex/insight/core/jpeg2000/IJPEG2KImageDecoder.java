/*
 * Declares a JPEG 2000 decoder: the caller first sets the decode parameters, such as level
 * reduction and region, then takes the result as a raster or a buffered image.
 */
package com.talrabex.insight.core.jpeg2000;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;

/**
 * Decodes a JPEG 2000 file with the parameters set.
 */
public interface IJPEG2KImageDecoder
{
	public IJPEG2KDecodeParam getJPEG2KDecodeParam();

	public void setJPEG2KDecodeParam(IJPEG2KDecodeParam params);

	public Raster decodeAsRaster() throws IOException, JPEG2KException;

	public BufferedImage decodeAsBufferedImage() throws IOException, JPEG2KException;
}
