/*
 * Checks ThemeImageTransparentBlend with a 4x4 opaque red foreground and a 2x2 blue ARGB
 * background that has one transparent pixel, blended into a 6x5 result. Blue shows where the
 * background is opaque, red where the background is transparent or absent, and black where neither
 * image reaches.
 */
package com.talrabex.insight.core.theme;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ThemeImageTransparentBlendTest
{
	@Test
	public void backgroundImageIsLaidOverTheForegroundWhereItIsOpaque()
	{
		BufferedImage fg = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		fill(fg, Color.RED.getRGB());
		BufferedImage bi = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		fill(bi, Color.BLUE.getRGB());
		bi.setRGB(1, 1, 0x00000000);   // one transparent pixel

		// The requested size of 6x5 is larger than both inputs.
		ThemeImageTransparentBlend blend = new ThemeImageTransparentBlend(fg, bi, 6, 5);
		try
		{
			assertEquals(6, blend.bImg.getWidth());
			assertEquals(5, blend.bImg.getHeight());
			assertEquals(Color.BLUE.getRGB(), blend.bImg.getRGB(0, 0));
			// The transparent pixel at (1,1) lets the red foreground show through.
			assertEquals(Color.RED.getRGB(), blend.bImg.getRGB(1, 1));
			// Point (3,3) lies outside the 2x2 background but inside the foreground.
			assertEquals(Color.RED.getRGB(), blend.bImg.getRGB(3, 3));
			// outside both images the opaque RGB result stays black
			assertEquals(Color.BLACK.getRGB(), blend.bImg.getRGB(5, 4));
		}
		finally
		{
			// dispose runs in a finally block so it is called even when an assertion fails.
			blend.dispose();
		}
	}

	private static void fill(BufferedImage image, int rgb)
	{
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				image.setRGB(x, y, rgb);
	}
}
