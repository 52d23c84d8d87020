package com.talrabex.insight.core.jpeg2000;

import ij.ImagePlus;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Encoders keep a current parameter set; encode overloads without a param argument use that
 * current set, and those with a param argument take the parameters to use for that call.
 */
public interface IJPEG2KImageEncoder
{

	/**
	 * Sets the JPEG 2000 encode parameters for the current encoding activity.
	 *
	 * @param jpeg2kEncParam The JPEG 2000 encode parameters.
	 */
	public void setJPEG2KEncodeParam(IJPEG2KEncodeParam jpeg2kEncParam);

	/**
	 * Gets the JPEG 2000 encode parameters for the current encoding activity.
	 *
	 * @return The JPEG 2000 encode parameters.
	 */
	public IJPEG2KEncodeParam getJPEG2KEncodeParam();

	/**
	 * Gets the default JPEG 2000 encode parameters.
	 *
	 * @return The default JPEG 2000 encode parameters.
	 */
	public IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam();

	/**
	 * Gets the default JPEG 2000 encode parameters for the specified image.
	 *
	 * @param image The image for which to get the default JPEG 2000 parameters.
	 *
	 * @return The default JPEG 2000 encode parameters for the specified image.
	 */
	public IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(BufferedImage image);

	/**
	 * Gets the default JPEG 2000 encode parameters for the specified image.
	 *
	 * @param imagePath The path to the image for which to get the default JPEG 2000 parameters.
	 *
	 * @return The default JPEG 2000 encode parameters for the specified image.
	 *
	 * @throws IOException If there is a problem reading the image.
	 */
	public IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(String imagePath) throws IOException, IOException;

	/**
	 * Encodes a JPEG 2000 image.
	 *
	 * @param imageFile The image file to encode.
	 * @param param The JPEG 2000 encode parameters to use.
	 *
	 * @throws IOException If there is a problem reading the image.
	 * @throws JPEG2KException If there is a problem encoding the image.
	 */
	public void encode(File imageFile, IJPEG2KEncodeParam param) throws IOException, JPEG2KException;

	/**
	 * Encodes a JPEG 2000 image.
	 *
	 * @param imageFile The image file to encode.
	 * @param param The JPEG 2000 encode parameters to use.
	 * @param imageDimension The size of the image.
	 *
	 * @throws IOException If there is a problem reading the image.
	 * @throws JPEG2KException If there is a problem encoding the image.
	 */
	public void encode(File imageFile, IJPEG2KEncodeParam param, Dimension imageDimension) throws IOException, JPEG2KException;

	/**
	 * Encodes a JPEG 2000 image.
	 *
	 * @param imagePath The path to the image to encode.
	 *
	 * @throws IOException If there is a problem reading the image.
	 * @throws JPEG2KException If there is a problem encoding the image.
	 */
	public void encode(String imagePath) throws IOException, JPEG2KException;

	/**
	 * Encodes a JPEG 2000 image.
	 *
	 * @param imagePath The path to the image to encode.
	 * @param param The JPEG 2000 encode parameters to use.
	 *
	 * @throws IOException If there is a problem reading the image.
	 * @throws JPEG2KException If there is a problem encoding the image.
	 */
	public void encode(String imagePath, IJPEG2KEncodeParam param) throws IOException, JPEG2KException;

	/**
	 * Encodes a JPEG 2000 image.
	 *
	 * @param image The image to encode.
	 * @param param The JPEG 2000 encode parameters to use.
	 *
	 * @throws IOException If there is a problem reading the image.
	 * @throws JPEG2KException If there is a problem encoding the image.
	 */
	public void encode(ImagePlus image, IJPEG2KEncodeParam param) throws IOException, JPEG2KException;
}
