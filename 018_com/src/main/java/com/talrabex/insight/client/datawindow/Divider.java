package com.talrabex.insight.client.datawindow;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * This is a JPanel that serves to create dividing lines of varying color, 
 * length and width. It's for use with MultilineLabel.
 */

public class Divider extends JPanel {

	public int dividerWidth;
	public int dividerHeight;
	public Color backgroundColor;
	/**
	 * Mirrors width and height at construction; later changes to the public fields do not update
	 * it.
	 */
	public Dimension dividerSize;
	
	public Divider(int width, int height, Color color) {
		// Null layout: the panel is a plain coloured block sized by setSize.
		super(null);
		
		// set the values
		this.dividerWidth = width;
		this.dividerHeight = height;
		this.backgroundColor = color;
		dividerSize = new Dimension(dividerWidth, dividerHeight);
		
		// set the appearance
		setSize(width, height);
		setBackground(backgroundColor);
		setOpaque(true);
	}
}
