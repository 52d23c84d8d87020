/*
 * Provides a word-wrapping, white-on-black text area that remembers its construction text so
 * callers can ask whether it was edited. On focus gain it moves the caret to the end, scrolls the
 * nearest enclosing viewport to show the field with a small margin, and switches to the
 * highlighted border. On focus loss it clears the selection and restores the plain border. Its
 * scrollRectToVisible forwards a request only when the first Swing ancestor is a viewport;
 * otherwise it does nothing.
 */
package com.talrabex.insight.client;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class BasicTextArea extends JTextArea implements FocusListener
{
    /**
     * Both borders are a 1-pixel line plus 2 pixels of padding, so swapping them keeps the insets
     * at 3 pixels and the text does not shift.
     */
    public static final Border NORMAL_BORDER = BorderFactory.createCompoundBorder(
                                                            	BorderFactory.createLineBorder(Color.white, 1),
                                                            	BorderFactory.createEmptyBorder(2, 2, 2, 2));

    public static final Border FOCUS_BORDER = BorderFactory.createCompoundBorder(
                                                            	BorderFactory.createLineBorder(new Color(255, 188, 55), 1),
                                                            	BorderFactory.createEmptyBorder(2, 2, 2, 2));

    protected String startingValue;

	public BasicTextArea()
		{ this(""); }

	public BasicTextArea(String value)
	{
		super(value);
		// Leaves the caret at the start with nothing selected after the initial text is set.
		select(0, 0);

		// This is the baseline for hasValueChanged; updateValues does not move it, so text set
		// that way counts as a change.
		startingValue = value;
		setBorder(NORMAL_BORDER);
		setForeground(Color.white);
		setBackground(Color.black);
		setFont(new Font("Dialog", Font.BOLD, 12));
		setSelectionColor(new Color(255, 188, 55));
		setSelectedTextColor(Color.black);
		setCaretColor(Color.white);
		addFocusListener(this);
		setLineWrap(true);
		setWrapStyleWord(true);
	}

    public boolean isValueAcceptable()
        { return true; }

	public void focusGained(FocusEvent e)
	{
		setCaretPosition(getText().length());
		JViewport viewport = getViewPort();

		if (viewport != null)
		{
			// The rectangle is rebuilt in viewport coordinates with a 5-pixel margin above and
			// below. For example, with the field at view y 300 and the view scrolled to 200, y
			// becomes 300 - 205 = 95 and the height grows by 10.
			Rectangle scrollTo = getBounds();
			Point converted = SwingUtilities.convertPoint(this, 0, 0, viewport.getView());
			scrollTo.y = converted.y - (viewport.getViewPosition().y + 5);
			scrollTo.height += 10;
			viewport.scrollRectToVisible(scrollTo);
		}
		
		updateBorder(true);
	}

	public void focusLost(FocusEvent e)
	{
		// Clearing the selection on exit stops text highlighted by updateValues from staying
		// marked while another control has focus.
		select(0, 0);
		updateBorder(false);
	}

	protected void updateBorder(boolean focused)
	{
		if (focused)
			setBorder(FOCUS_BORDER);
		else
			setBorder(NORMAL_BORDER);
	}
	
	public String getValue()
		{ return getText(); }

	public boolean hasValueChanged()
		{ return !getValue().equals(startingValue); }
	
	public void updateValues(Object toSelect)
	{
		// Any argument that is not a String throws ClassCastException here.
		setText((String)toSelect);
	    selectAll();
	}

	public String toString()
		{ return "MedeBasicTextArea [Starting = " + startingValue + "; Value = " + getValue() + "]"; }

	public void scrollRectToVisible(Rectangle aRect)
	{
        int dx = getX();
        int dy = getY();

        Container parent;

        // Climbs through plain AWT containers, adding each one's offset, and stops at the first
        // Swing component or renderer pane.
        for (parent = getParent(); (parent != null) && !(parent instanceof JComponent) &&
                                                       !(parent instanceof CellRendererPane); 
                                                parent = parent.getParent())
        {
                Rectangle bounds = parent.getBounds();
                dx += bounds.x;
                dy += bounds.y;
        }

        if ((parent instanceof JViewport))
        {
                aRect.x += dx;
                aRect.y += dy;

                ((JComponent)parent).scrollRectToVisible(aRect);

                // The caller's rectangle is shifted in place, so it is moved back to its original
                // coordinates afterwards.
                aRect.x -= dx;
                aRect.y -= dy;
        }
	}

	public boolean isManagingFocus()
		{ return false; }

    /**
     * Returns the JViewport that contains this view.
     * @return the viewport, containing the view
     */
    private JViewport getViewPort()
    {
        // Unlike scrollRectToVisible, this search passes over Swing components and returns the
        // first viewport at any depth, or null if there is none.
        Container parent = getParent();
        boolean foundParent = false;

        while ((parent!=null) && (!foundParent))
        {
            if (parent instanceof JViewport)
                foundParent = true;
            else
                parent = parent.getParent();
        }
        if (foundParent)
            return (JViewport)parent;
        else
            return null;
    }
}
