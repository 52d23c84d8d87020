package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.Debug;

import java.awt.Rectangle;
import java.io.Serializable;

/*****
 * This class is used to represent the preferences for a window
 *****/
public class WindowPref
	implements Serializable
{
	/*****
	 * The entity type ID of the window this pref represents
	 *****/
	protected int entityTypeID = -1;

	/*****
	 * The x position of the window this pref represents
	 *****/
	protected double xPos = 0.0;

	/*****
	 * The y position of the window this pref represents
	 *****/
	protected double yPos = 0.0;

	/*****
	 * The width of the window this pref represents
	 *****/
	protected double width = 0.0;

	/*****
	 * The height of the window this pref represents
	 *****/
	protected double height = 0.0;


	/*****
	 * The bounds of the window this pref represents
	 *****/
	protected Rectangle bounds = null;
	
	/*****
	 * The type of the window
	 *****/
	protected int windowType = -1;

	/*****
	 * Empty constructor
	 *****/
	public WindowPref()
	{
	}

	/*****
	 * The constructor - let's us init the class
	 * 
	 * @param etID - the ID of the window this pref represents
	 * @param bounds - the bounds of the window
	 * @param windowType - the type of the window
	 *****/
	public WindowPref(int etID, Rectangle bounds, int windowType)
	{
		// A null bounds throws a NullPointerException here.
		this(etID, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), windowType);
	}

	/*****
	 * The constructor - let's us init the class
	 *
	 * @param etID - the ID of the window this pref represents
	 * @param xPos - the x position of the window
	 * @param yPos - the y position of the window
	 * @param width - the width of the window
	 * @param height - the height of the window
	 * @param winType - the window type of the window
	 *****/
	public WindowPref(int etID, double xPos, double yPos, double width,
					  double height, int winType)
	{
		this.entityTypeID = etID;
		this.xPos = xPos;
		this.yPos = yPos;
		this.width = width;
		this.height = height;
		this.windowType = winType;

		// intValue truncates toward zero, so 10.9 becomes 10 and -0.5 becomes 0; the double fields
		// keep the exact values.
		this.bounds = new Rectangle(new Double(xPos).intValue(), new Double(yPos).intValue(),
					    		new Double(width).intValue(), new Double(height).intValue());
	}

	// Get Method *****
	/*****
	 * The get method for the entity type ID the window is associated with
	 *
	 * @return the entity type ID associated with this window
	 *****/
	public int getEntityTypeID()
	{
		return entityTypeID;
	}

	/*****
	 * The get method for the x position of this window
	 *
	 * @return the x position of this window
	 *****/
	public double getXPos()
	{
		return xPos;
	}

	/*****
	 * The get method for the the y position of this window
	 *
	 * @return the y position of this window
	 *****/
	public double getYPos()
	{
		return yPos;
	}

	/*****
	 * The get method for the the width of this window
	 *
	 * @return the width of this window
	 *****/
	public double getWidth()
	{
		return width;
	}

	/*****
	 * The get method for the the height of this window
	 *
	 * @return the height of this window
	 *****/
	public double getHeight()
	{
		return height;
	}
	
	/*****
	 * The get method for the bounds of this window
	 *
	 * @return the bounds (as a java.awt.Rectangle) of this window
	 *****/
	public Rectangle getBounds()
	{
		// Returns the stored Rectangle itself, so changes a caller makes to it alter this pref but
		// not the double fields.
		return bounds;
	}

	/*****
	 * The get method for the type of this window.
	 *
	 * @return the type of this window
	 *****/
	public int getWindowType()
	{
		return windowType;
	}
	
	// Some Debugging Methods *****
	
		/** Printing method to write when the Debug level is >= LOW. */
		public static void debugOut(String message)
		{
			debugOut(message, Debug.MEDIUM);
		}
	
		/**
		 * The prefix names this class in the shared debug log.
		 */
		public static void debugOut(String string, int debugVal)
		{
			Debug.debugOut("WindowPref: " + string, debugVal);
		}
}
