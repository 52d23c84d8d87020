/*
 * Stand-in for ij-jaiio (net.sf.ij.jaiio), the ImageJ plugin for reading and writing images
 * through JAI, which no registry serves: only the members the project calls, done with
 * javax.imageio and ImageJ (net.imagej:ij).
 */
package net.sf.ij.jaiio;

import ij.ImagePlus;
import ij.io.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class JAIReader
{
	/**
	 * Reads every image of the file (a multi-page TIFF gives several).
	 *
	 * @throws Exception when the file cannot be read or decoded
	 */
	public static ImagePlus[] read(File file) throws Exception
	{
		ImageInputStream in = ImageIO.createImageInputStream(file);
		if (in == null)
			throw new java.io.FileNotFoundException(file.getPath());
		try
		{
			Iterator readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				throw new Exception("Unable to decode the image file " + file.getPath());
			ImageReader reader = (ImageReader)readers.next();
			reader.setInput(in);
			List images = new ArrayList();
			int count = reader.getNumImages(true);
			for (int i = 0; i < count; i++)
			{
				ImagePlus imp = new ImagePlus(file.getName(), reader.read(i));
				FileInfo info = imp.getFileInfo();
				info.directory = file.getParent();
				info.fileName = file.getName();
				imp.setFileInfo(info);
				images.add(imp);
			}
			reader.dispose();
			return (ImagePlus[])images.toArray(new ImagePlus[images.size()]);
		}
		finally
		{
			in.close();
		}
	}
}
