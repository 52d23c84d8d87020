package com.talrabex.insight.client.datawindow;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Simple divider component.
 */
public class Divider
    extends JPanel
{

//////////////////////////////////////
// ATTRIBUTES
//////////////////////////////////////

    /**
     * The width of the divider graphic.
     */
    public int dividerWidth;
    /**
     * The height of the divider graphic.
     */
    public int dividerHeight;
    /**
     * The background color of the divider.
     */
    public Color backgroundColor;
    /**
     * The size of the divider.
     */
    public Dimension dividerSize;

//////////////////////////////////////
// CONSTRUCTOR
//////////////////////////////////////

    /**
     * Constructs a Divider using the specified width, height,
     * and background color.
     * @param width The width of the divider graphic.
     * @param height The height of the divider graphic.
     * @param background The background color of the divider.
     */
    public Divider(int width, int height, Color background)
    {
        // Null layout; the caller positions the divider. setSize fixes its size, but the preferred
        // size is only held in dividerSize and is not applied to the component.
        super(null);
        // Get our values.
        dividerWidth = width;
        dividerHeight = height;
        backgroundColor = background;

        // Create the preferred size.
        dividerSize = new Dimension(dividerWidth, dividerHeight);

        // Set the size of the divider.
        setSize(width, height);

        // Set the background color.
        setBackground(background);

        // Set the opacity.
        setOpaque(true);
    }

}
