package com.talrabex.insight.client.links;

import java.awt.Color;

/**
 * A color with the name it is shown under in the link editor's color menu.
 */
public class ColorNameTuple
{
	/** The name shown for the color */
	public String name;

	/** The color */
	public Color color;

	public ColorNameTuple(String name, Color color)
	{
		this.name = name;
		this.color = color;
	}

	/**
	 * The name, as shown by the color menu.
	 */
	public String toString()
	{
		// The color menu shows toString(), so the name is the label the user sees.
		return name;
	}
}
