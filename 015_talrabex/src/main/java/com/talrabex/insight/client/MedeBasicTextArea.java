package com.talrabex.insight.client;

import com.talrabex.insight.client.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;

import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JViewport;

/**
 *  JTextArea replacement using the MedeMetal theme
 */
public class MedeBasicTextArea extends JTextArea
{
    protected String startingValue;


    /*
	 *  Prints debug messages
	*/
	public static void debugOut(String message) { debugOut(message, 2); }
	public static void debugOut(String message, int loggingLevel)
	{
		Debug.debugOut("MedeBasicTextArea: " + message, loggingLevel);
	}


    /**
     * Get a new MedeBasicTextArea with no starting text.
     */
    public MedeBasicTextArea() { this(""); }


    /**
     * Gets a new MedeBasicTextArea with the specified starting text
     */
    public MedeBasicTextArea(String startingText)
    {
        super(startingText);
        // This collapses any selection and puts the caret at the start of the initial text.
        select(0, 0);
        // The starting text is the baseline that hasValueChanged compares against.
        startingValue = startingText;

        setForeground(MedeMetalTheme.TEXT_AREA_FOREGROUND);
		setBackground(MedeMetalTheme.TEXT_AREA_BACKGROUND);
		setFont(MedeMetalTheme.TEXT_AREA_FONT);
		setSelectionColor(MedeMetalTheme.HIGHLIGHT_COLOR);
		setSelectedTextColor(MedeMetalTheme.TEXT_AREA_BACKGROUND);
		setCaretColor(MedeMetalTheme.TEXT_AREA_FOREGROUND);
		setLineWrap(true);
		setWrapStyleWord(true);

		// Ask listening containers to add their UI focus listeners
		addUIFocusListeners();

    }

    
	/** 
	 * Reports whether the current value is acceptable.
	 * 
	 * @return true always.
	 */
    public boolean isValueAcceptable() { return true; }

    
	/**
	 * Returns the current value of the component.
	 * 
	 * @return the component's data value
	 */
	public String getValue() { return getText(); }

	
	/**
	 * Returns a boolean as to whether this components value has changed since it was created.
	 * 
	 * @return true if the components current data value is different from the starting value.
	 */
	public boolean hasValueChanged() { return !getValue().equals(startingValue); }


	/**
	 * Updates the current data value to the specified value.
	 * 
	 * @param newValue the new value for this component
	 */
    public void updateValues(Object newValue)
    {
        setText((String) newValue);
        // Selecting everything means the next keystroke replaces the new value.
        selectAll();
    }
    
    
	/**
	 * @return Whether this component manages the tab focus policy within it
	 */
	public boolean isManagingFocus()
	{
		// JTextArea reports true here. Returning false states that this area does not manage Tab
		// focus itself.
		return false;
	}

	/**
	 * These two methods fire custom property change events so a
	 * containing pane knows when to add/remove UIFocusListeners
	 * to this text area.
	 */
	public void addUIFocusListeners(){
		// The old and new values differ, so the property change is always delivered. With equal
		// values no event would fire.
		firePropertyChange("ADD_UI_FOCUS_LISTENERS",false,true);
	}

	public void removeUIFocusListeners(){
		firePropertyChange("REMOVE_UI_FOCUS_LISTENERS",false,true);
	}


	/**
	 * This method helps bridge the gap between JViewPort's concept of location and components
	 * concept of location.
	 */
	public void scrollRectToVisible(Rectangle aRect)
	{
		// The rectangle is in this component's coordinates. Starting from its own location
		// converts it to coordinates of the parent.
		int myX = getX();
		int myY = getY();

		Container jComponentOrViewport = getParent();
		// This walks up through plain AWT containers, adding their offsets. It stops at the first
		// JComponent, or at a CellRendererPane, which is not a JComponent.
		while (jComponentOrViewport != null && !(jComponentOrViewport instanceof JComponent) && !(jComponentOrViewport instanceof CellRendererPane))
		{
			myX +=  jComponentOrViewport.getBounds().x;
			myY +=  jComponentOrViewport.getBounds().y;
			jComponentOrViewport = jComponentOrViewport.getParent();
		}

		// Scrolling happens only if that ancestor is a viewport. For example, an area at (5, 10)
		// in a viewport turns a rect at (0, 20) into (5, 30).
		if (jComponentOrViewport instanceof JViewport)
		{
			aRect.x += myX;
			aRect.y += myY;

			((JComponent)jComponentOrViewport).scrollRectToVisible(aRect);

			// The offsets are undone so the caller's rectangle is returned unchanged.
			aRect.x -= myX;
			aRect.y -= myY;
		}
	}

	public String toString(){
		return "MedeBasicTextArea [Starting = " + startingValue +
				"; Value = " + getValue() + "]";
	}
}
