package com.talrabex.insight.client.personalcollections.mediacreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talrabex.insight.client.ClientTestSupport;

import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.FloatProcessor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * MediaGenerator's main: the derivatives (JPEGs of the profile's resolutions) of the images it is
 * given. No JPEG 2000 encoder licence exists, so no JPEG 2000 file is made.
 */
public class MediaGeneratorTest
{
	@Test
	public void makesTheDerivativesOfAnImage() throws Exception
	{
		File source = Files.createTempDirectory("media-source").toFile();
		File destination = Files.createTempDirectory("media-derivatives").toFile();
		File photo = new File(source, "harbour.png");
		// The source is a 1200 by 900 image saved as PNG. Every derivative keeps the 4:3 ratio, so
		// height is width * 3 / 4, e.g. 96 gives 72.
		ImageIO.write(ImageIO.read(new java.io.ByteArrayInputStream(ClientTestSupport.jpeg(1200, 900))), "png", photo);

		// Arguments: destination folder, "lps", "1", then the paths of the images.
		MediaGenerator.main(new String[] { destination.getPath(), "lps", "1", photo.getPath() });

		// the sizes of the batch profile: the longer side 96, 192, 384 and 768 pixels, then the original
		int[] widths = { 96, 192, 384, 768, 1200 };
		for (int size = 0; size < widths.length; size++)
		{
			// Size N is written to SizeN/lps/ under the destination, with the source's base name
			// and a .jpg extension.
			BufferedImage derivative = ImageIO.read(new File(destination, "Size" + size + "/lps/harbour.jpg"));
			assertEquals(widths[size], derivative.getWidth());
			assertEquals(widths[size] * 3 / 4, derivative.getHeight());
		}
		// No JPEG 2000 file appears beside the original-size derivative.
		assertFalse(new File(destination, "Size4/lps/harbour.jp2").exists());
	}

	@Test
	public void makesTheDerivativesOfA32BitImage() throws Exception
	{
		File source = Files.createTempDirectory("media-source").toFile();
		File destination = Files.createTempDirectory("media-derivatives").toFile();
		File scan = new File(source, "depthmap.tif");
		// A 400 by 300 float image whose values run from 0 at the top left to 698 / 700 at the far
		// corner.
		FloatProcessor depths = new FloatProcessor(400, 300);
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 400; x++)
				depths.putPixelValue(x, y, (x + y) / 700.0);
		new FileSaver(new ImagePlus("depthmap", depths)).saveAsTiff(scan.getPath());

		MediaGenerator.main(new String[] { destination.getPath(), "lps", "1", scan.getPath() });

		// a 32-bit image is not averaged but still scaled to the profile's sizes
		int[] widths = { 96, 192, 384 };
		for (int size = 0; size < widths.length; size++)
		{
			BufferedImage derivative = ImageIO.read(new File(destination, "Size" + size + "/lps/depthmap.jpg"));
			assertEquals(widths[size], derivative.getWidth());
			assertEquals(widths[size] * 3 / 4, derivative.getHeight());
		}
	}
}
