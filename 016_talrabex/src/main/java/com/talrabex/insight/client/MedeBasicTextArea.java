/*
 * Builds a word-wrapping text area styled with MedeMetalTheme colours and font. It records its
 * initial text so callers can later ask whether it changed. Any text counts as an acceptable
 * value. Focus-listener setup is signalled through property-change events, and scrollRectToVisible
 * passes scroll requests up to an enclosing viewport.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.client.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;

import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JViewport;

public class MedeBasicTextArea extends JTextArea
{
	protected String startingValue;

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int priorityLevel)
	{
		Debug.debugOut("MedeBasicTextArea: " + s, priorityLevel);
	}

	public MedeBasicTextArea()
	{
		this("");
	}

	public MedeBasicTextArea(String value)
	{
		super(value);
		// Puts the caret at the start with nothing selected after super has set the text.
		select(0, 0);

		// Baseline for hasValueChanged. updateValues does not reset it, so text set there
		// afterwards counts as a change.
		startingValue = value;

		setForeground(MedeMetalTheme.TEXT_AREA_FOREGROUND);
		setBackground(MedeMetalTheme.TEXT_AREA_BACKGROUND);
		setFont(MedeMetalTheme.TEXT_AREA_FONT);
		setSelectionColor(MedeMetalTheme.HIGHLIGHT_COLOR);
		setSelectedTextColor(MedeMetalTheme.TEXT_AREA_BACKGROUND);
		setCaretColor(MedeMetalTheme.TEXT_AREA_FOREGROUND);
		setLineWrap(true);
		setWrapStyleWord(true);

		addUIFocusListeners();
	}

	public boolean isValueAcceptable() {
		return true;
	}

	public String getValue() { // returns anything as a text area should be able to store
		return getText();
	}

	public boolean hasValueChanged() {
		return !getValue().equals(startingValue);
	}

	public void updateValues(Object toSelect) {
		// Throws ClassCastException if toSelect is not a String.
		setText((String) toSelect);
		selectAll();
	}

	public boolean isManagingFocus() {
		return(false);
	}

	/**
	* Fire property changes so that UIFocusListener can be added/removed
	*/
	public void addUIFocusListeners()
	{
		// The boolean firePropertyChange only fires when old and new differ, so false to true
		// makes sure the event is delivered.
		firePropertyChange("ADD_UI_FOCUS_LISTENERS", false, true);
	}

	public void removeUIFocusListeners()
	{
		firePropertyChange("REMOVE_UI_FOCUS_LISTENERS", false, true);
	}

	// DELEGATE SCROLLING OF RECTANGLE UP THROUGH VIEW HIERARCHY
	public void scrollRectToVisible(Rectangle aRect)
	{
		Container parent;
		// Adds up the offsets of non-JComponent containers, giving the rectangle in the
		// coordinates of the first JComponent or CellRendererPane ancestor.
		int dx = getX(), dy = getY();
		for(parent = getParent(); parent != null
				&& !(parent instanceof JComponent)
				&& !(parent instanceof CellRendererPane); parent = parent.getParent()) {

			Rectangle bounds = parent.getBounds();
			dx += bounds.x;
			dy += bounds.y;
		}

		if(parent != null) {

			// Only a JViewport ancestor scrolls; any other stopping ancestor makes this call do
			// nothing. Example: area at (5,10) directly in a viewport turns rect (0,20) into
			// (5,30).
			if(parent instanceof JViewport) {

				aRect.x += dx;
				aRect.y += dy;
				((JComponent) parent).scrollRectToVisible(aRect);
				// Restores the caller's rectangle, which was changed in place.
				aRect.x -= dx;
				aRect.y -= dy;
			}
		}
	}

	public String toString() {

		return "MedeBasicTextArea [Starting = " + startingValue + "; Value = " + getValue() + "]";
	}
}
