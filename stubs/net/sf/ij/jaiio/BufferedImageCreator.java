/*
 * Stand-in for ij-jaiio (net.sf.ij.jaiio), the ImageJ plugin for reading and writing images
 * through JAI, which no registry serves: only the members the project calls, done with
 * javax.imageio and ImageJ (net.imagej:ij).
 */
package net.sf.ij.jaiio;

import ij.ImagePlus;
import ij.ImageStack;

import java.awt.image.BufferedImage;

public class BufferedImageCreator
{
	/**
	 * @param sliceIndex 0-based index of the slice of the stack
	 * @return the slice as a BufferedImage (8-bit grey or RGB)
	 */
	public static BufferedImage create(ImagePlus image, int sliceIndex)
	{
		ImageStack stack = image.getStack();
		ImagePlus slice = new ImagePlus(image.getTitle(), stack.getProcessor(sliceIndex + 1));
		return slice.getBufferedImage();
	}
}
