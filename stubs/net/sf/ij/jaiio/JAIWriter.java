/*
 * Stand-in for ij-jaiio (net.sf.ij.jaiio), the ImageJ plugin for reading and writing images
 * through JAI, which no registry serves: only the members the project calls, done with
 * javax.imageio and ImageJ (net.imagej:ij).
 */
package net.sf.ij.jaiio;

import ij.ImagePlus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Writes an image in the format set (default: the one the file name ends with, else TIFF). */
public class JAIWriter
{
	protected String formatName = null;

	public void setFormatName(String formatName)
	{
		this.formatName = formatName;
	}

	public String getFormatName()
	{
		return formatName;
	}

	public void write(String fileName, ImagePlus image) throws IOException
	{
		String format = formatName;
		if (format == null)
		{
			int dot = fileName.lastIndexOf('.');
			format = (dot > 0) ? fileName.substring(dot + 1) : "tiff";
		}
		BufferedImage bi = BufferedImageCreator.create(image, 0);
		// formats without alpha (JPEG, BMP) get RGB pixels
		if (bi.getColorModel().hasAlpha())
		{
			BufferedImage rgb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(bi, 0, 0, null);
			bi = rgb;
		}
		if (!ImageIO.write(bi, format, new File(fileName)))
			throw new IOException("No writer for the format " + format);
	}
}
