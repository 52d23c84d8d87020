package com.talrabex.insight.client;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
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

public class BasicTextArea extends JTextArea
    implements FocusListener
{
    public static final Border NORMAL_BORDER =
        BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(Color.white, 1),
        BorderFactory.createEmptyBorder(2, 2, 2, 2));

    public static final Border FOCUS_BORDER =
        BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(new Color(0xff, 0xbc, 0x37), 1),
        BorderFactory.createEmptyBorder(2, 2, 2, 2));

    protected String startingValue;


    public BasicTextArea()
    {
        this("");
    }


    public BasicTextArea(String startingValue)
    {
        super(startingValue);

        // Collapses the selection to the start so the initial text is not shown highlighted.
        this.select(0, 0);
        this.startingValue = startingValue;

        setBorder(NORMAL_BORDER);
        setForeground(Color.white);
        setBackground(Color.black);
        setFont(new Font("Dialog", Font.BOLD, 12));
        setSelectionColor(new Color(0xff, 0xbc, 0x37));
        setSelectedTextColor(Color.black);
        setCaretColor(Color.white);

        addFocusListener(this);

        setLineWrap(true);
        setWrapStyleWord(true);
    }


    /**
 *  Gets the valueAcceptable attribute of the BasicTextArea object
 *
 *@return    The valueAcceptable value
 */
    public boolean isValueAcceptable()
    {
        return true;
    }


    /**
 *  Moves the caret to the end of the text and scrolls the enclosing
 *  viewport so that the area is visible with a small margin.
 *
 *@param  event  the focus event
 */
    public void focusGained(FocusEvent event)
    {
		// Puts the caret after the last character so typing on focus appends rather than replacing
		// text.
		this.setCaretPosition(this.getText().length());

		JViewport vp = this.getViewPort();

		if(vp != null)
		{
			Rectangle r = this.getBounds();
			// Offset of this area's origin within the viewport's view, less the scroll position
			// and a 5-pixel top margin; height grows by 10 to leave 5 pixels below as well.
			r.y = SwingUtilities.convertPoint(this, 0, 0, vp.getView()).y - (vp.getViewPosition().y + 5);
			r.height += 10;
			
			vp.scrollRectToVisible(r);
		}

        updateBorder(true);
    }


    public void focusLost(FocusEvent event)
    {
        // Clears any selection, including the one made by updateValues, when focus leaves.
        this.select(0, 0);
        updateBorder(false);
    }


    protected void updateBorder(boolean hasFocus)
    {
        if(hasFocus)
        {
            setBorder(FOCUS_BORDER);
        }
        else
        {
            setBorder(NORMAL_BORDER);
        }
    }


    /**
 *  Gets the value attribute of the BasicTextArea object
 *
 *@return    The value value
 */
    public String getValue()
    {
        return getText();
    }


    /**
 *  Gets the valueChanged attribute of the BasicTextArea object
 *
 *@return    The valueChanged value
 */
    public boolean hasValueChanged()
    {
        // Compares against the text given at construction; setText and updateValues do not move
        // this baseline.
        return (getValue().equals(startingValue) == false);
    }


    /**
 *  Sets the text to the given value and selects it.
 *
 *@param  values  The new value, a String
 */
    public void updateValues(Object values)
    {
        // Throws ClassCastException unless values is a String.
        setText((String) values);
        selectAll();
    }


    public String toString()
    {
        return "MedeBasicTextArea [Starting = " + startingValue + "; Value = " + getValue() + "]";
    }


    /**
	 *  Forwards the request to the nearest enclosing viewport, translating
	 *  the rectangle through any non-Swing parents on the way.
	 *
	 *@param  aRect  the rectangle to make visible
	 */
	public void scrollRectToVisible(Rectangle aRect)
	{
		int dx = this.getX();
		int dy = this.getY();
		Container p;

		// Sums the offsets of non-Swing parents until the first JComponent or CellRendererPane, so
		// the rectangle can be given in that ancestor's coordinates.
		for(p = this.getParent(); p != null; p = p.getParent())
		{
			if(p instanceof JComponent)
			{
				break;
			}
			else if(p instanceof CellRendererPane)
			{
				break;
			}

			Rectangle r = p.getBounds();
			dx += r.x;
			dy += r.y;
		}

		// The first Swing ancestor reached is asked to scroll, passing the request up to the
		// viewport; a CellRendererPane leaves it unhandled.
		if(p instanceof JComponent)
		{
			aRect.x += dx;
			aRect.y += dy;
			((JComponent) p).scrollRectToVisible(aRect);
			// The shift is undone so the caller's rectangle comes back in this area's own
			// coordinates.
			aRect.x -= dx;
			aRect.y -= dy;
		}
	}
	
	public boolean isManagingFocus()
	{
		return false;
	}

	/**
	 * Walks all ancestors, not just the parent, so the area may sit inside intermediate panels of
	 * a scroll pane.
	 */
	private JViewport getViewPort()
	{
		Container parent = getParent();
		boolean found = false;
		
		while(parent != null && found == false)
		{
			if(parent instanceof JViewport)
			{
				found = true;
			}
			else
			{
				parent = parent.getParent();
			}
		}
		
		if(found)
		{
			return (JViewport)parent;
		}
		
		return null;
	}
}
