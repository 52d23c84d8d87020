/*
 * Turns each pixel gray by averaging red, green and blue, then darkens the result by 40 and floors
 * it at zero, keeping alpha unchanged.
 */
package com.talrabex.insight.client;

import java.awt.image.RGBImageFilter;

/**
 * CLASS: GrayscaleFilter
 */

public class GrayscaleFilter extends RGBImageFilter
{
	public GrayscaleFilter()
	{
		canFilterIndexColorModel = true;
	}


	public int filterRGB(int x, int y, int rgb)
	{
		int a = rgb & 0xff000000;
		int r = (rgb & 0xff0000) >> 16;
		int g = (rgb & 0xff00) >> 8;
		int b = (rgb & 0xff);

		// For example, r=200, g=100 and b=60 average to 120, which gives a gray level of 80.
		int grayVal = ((r + g + b) / 3) - 40;

		// Ensure we're not calculating a negative RGB value!
		if (grayVal < 0) {
			grayVal = 0;
		}

		return a | (grayVal << 16) | (grayVal << 8) | grayVal;
	}
}
