package com.talrabex.insight.core.theme;

import ij.ImagePlus;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.util.Iterator;
import java.util.SortedSet;

/**
 * Composites the ThemeImageLayers of a theme into one image. The layers are laid down in
 * the order of their set (the highest order first, at the bottom): the first as it is,
 * each further one over it by its overlay mode and alpha, at its x/y offset.
 */
public class ThemeImageLayerManager
{
	protected ThemeImageLayer baseLayer;
	protected ImagePlus composite;

	/**
	 * @param baseLayer the layer giving the size of the composite
	 */
	public ThemeImageLayerManager(ThemeImageLayer baseLayer)
	{
		this.baseLayer = baseLayer;
		// The composite is built at once, so getIP is never null after construction.
		updateThemeImageLayers(null);
	}

	/** @return the composite image */
	public ImagePlus getIP()
	{
		return composite;
	}

	/**
	 * Rebuilds the composite from the given layers (null: the base layer alone).
	 */
	public void updateThemeImageLayers(SortedSet layers)
	{
		// The canvas always has the base layer's size; other layers are clipped to it.
		ColorProcessor canvas = new ColorProcessor(baseLayer.getWidth(), baseLayer.getHeight());
		boolean first = true;
		if (layers == null)
			compose(canvas, baseLayer, true);
		else
		{
			// first is true only for the layer the iterator returns first.
			for (Iterator i = layers.iterator(); i.hasNext(); first = false)
				compose(canvas, (ThemeImageLayer)i.next(), first);
		}
		composite = new ImagePlus(baseLayer.getName(), canvas);
	}

	/**
	 * Lays one layer onto the canvas.
	 */
	protected void compose(ColorProcessor canvas, ThemeImageLayer layer, boolean first)
	{
		ImageProcessor source = layer.getImagePlus().getProcessor().convertToRGB();
		// Alpha is clamped to 0..1; for example 1.5 acts as 1.
		float alpha = Math.max(0f, Math.min(1f, layer.getAlpha()));
		// The first layer is copied as it is, whatever its mode and alpha.
		int mode = first ? ThemeImageLayer.SRC : layer.getOverlayMode();
		for (int y = 0; y < source.getHeight(); y++)
		{
			int cy = y + layer.getYOffset();
			if (cy < 0 || cy >= canvas.getHeight())
				continue;
			for (int x = 0; x < source.getWidth(); x++)
			{
				int cx = x + layer.getXOffset();
				if (cx < 0 || cx >= canvas.getWidth())
					continue;
				int top = layerColor(layer, source, x, y);
				int bottom = canvas.getPixel(cx, cy);
				int result = 0;
				// Red, green and blue, from shift 16 down to 0; alpha bits are dropped.
				for (int shift = 16; shift >= 0; shift -= 8)
				{
					int t = (top >> shift) & 0xff;
					int b = (bottom >> shift) & 0xff;
					int c;
					// Color burn: t=128, b=200 gives 255 - 55*255/128 = 255 - 109 = 146; t=0 gives
					// 0, avoiding division by zero.
					if (mode == ThemeImageLayer.COLOR_BURN)
						c = (t == 0) ? 0 : Math.max(0, 255 - (255 - b) * 255 / t);
					else
						c = t;
					// Blend: alpha 0.25, c=200, b=100 gives round(50 + 75) = 125.
					if (mode != ThemeImageLayer.SRC && mode != ThemeImageLayer.SRC_SPECIAL)
						c = Math.round(alpha * c + (1 - alpha) * b);
					result |= c << shift;
				}
				canvas.putPixel(cx, cy, result);
			}
		}
	}

	/**
	 * The layer's pixel: with custom colors its brightness picks a color between color1
	 * (dark) and color2 (light).
	 */
	protected int layerColor(ThemeImageLayer layer, ImageProcessor source, int x, int y)
	{
		int rgb = source.getPixel(x, y) & 0xffffff;
		if (!layer.getUseCustomColors())
			return rgb;
		// Average brightness in 0..1; for example (255,0,0) gives 1/3.
		float level = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / (3f * 255f);
		Color c1 = layer.getColor1();
		Color c2 = layer.getColor2();
		return new Color(Math.round(c1.getRed() + level * (c2.getRed() - c1.getRed())),
			Math.round(c1.getGreen() + level * (c2.getGreen() - c1.getGreen())),
			Math.round(c1.getBlue() + level * (c2.getBlue() - c1.getBlue()))).getRGB() & 0xffffff;
	}
}
