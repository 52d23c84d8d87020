/*
 * Swing panel that shows one image unscaled at its top-left corner, its preferred size matching
 * the image.
 */
package com.talrabex.insight.core.jpeg2000;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Shows a decoded image.
 */
public class ImagePanel3 extends JPanel
{
	protected BufferedImage image;

	public ImagePanel3(BufferedImage image)
	{
		this.image = image;
		setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
	}

	protected void paintComponent(Graphics g)
	{
		// Paints the background first, so the area outside the image is cleared.
		super.paintComponent(g);
		g.drawImage(image, 0, 0, this);
	}
}
